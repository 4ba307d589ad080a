/*
 * Stand-in (stubs/) for the report engine's error, written for Red Kite from its callers: thrown
 * by the Crystal Reports stand-in when a report cannot be opened, printed or exported.
 */
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception
{
	public ReportSDKException(String message)
	{
		super(message);
	}

	public ReportSDKException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
