/*
 * Stand-in (stubs/) for the report engine's print options, written for Red Kite from its callers:
 * the name of the printer to print on.
 */
package com.crystaldecisions.sdk.occa.report.document;

public class PrintReportOptions
{
	private String printerName = null;

	public void setPrinterName(String printerName)
	{
		this.printerName = printerName;
	}

	public String getPrinterName()
	{
		return printerName;
	}
}
