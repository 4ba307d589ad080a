/*
 * Stand-in (stubs/) for a subreport of a report, written for Red Kite from its callers: its data
 * source. See ReportClientDocument for what the Crystal Reports stand-in does.
 */
package com.crystaldecisions.reports.sdk;

public interface ISubreportClientDocument
{
	DatabaseController getDatabaseController();
}
