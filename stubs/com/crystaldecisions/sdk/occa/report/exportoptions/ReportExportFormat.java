/*
 * Stand-in (stubs/) for the report engine's export formats, written for Red Kite from its
 * callers. The Crystal Reports stand-in exports the same plain text document in every format.
 */
package com.crystaldecisions.sdk.occa.report.exportoptions;

public enum ReportExportFormat
{
	PDF,
	MSWord,
	text
}
