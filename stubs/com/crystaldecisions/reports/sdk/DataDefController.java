/*
 * Stand-in (stubs/) for the data definition of a report, written for Red Kite from its callers:
 * its parameter values. See ReportClientDocument for what the Crystal Reports stand-in does.
 */
package com.crystaldecisions.reports.sdk;

public class DataDefController
{
	private final ParameterFieldController parameterFieldController = new ParameterFieldController();

	public ParameterFieldController getParameterFieldController()
	{
		return parameterFieldController;
	}
}
