/*
 * Stand-in (stubs/) for the report engine's output, written for Red Kite from its callers. It
 * renders no report design: export gives the report's plain text document (see
 * ReportClientDocument) as UTF-8 bytes in every format, and printReport prints that document's
 * lines, in a monospaced font, on the printer named in the options through java.awt.print.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintOutputController
{
	private final ReportClientDocument document;

	PrintOutputController(ReportClientDocument document)
	{
		this.document = document;
	}

	public ByteArrayInputStream export(ReportExportFormat format)
	{
		// The format argument is ignored, so every format gets the same text bytes. Crystal
		// Reports would instead return the report rendered in the format asked for, such as a PDF
		// file for PDF.
		return new ByteArrayInputStream(document.getDocumentText().getBytes(StandardCharsets.UTF_8));
	}

	public void printReport(PrintReportOptions options) throws ReportSDKException
	{
		PrintService service = null;
		for (PrintService printService : PrintServiceLookup.lookupPrintServices(null, null))
		{
			if (printService.getName().equals(options.getPrinterName()))
			{
				service = printService;
			}
		}
		if (service == null)
		{
			throw new ReportSDKException("Cannot find printer " + options.getPrinterName());
		}

		try
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setJobName(document.getReportName());
			job.setPrintable(new DocumentPrintable(document.getDocumentText().split("\n")));
			job.print();
		}
		catch (PrinterException e)
		{
			Throwable reason = (e.getCause() != null) ? e.getCause() : e;
			throw new ReportSDKException("Cannot print report " + document.getReportName() + ": " + reason.getMessage(), e);
		}
	}

	/**
	 * Prints text lines from the top of each page, breaking lines that are wider than the page.
	 */
	private static class DocumentPrintable implements Printable
	{
		private final String[] lines;

		DocumentPrintable(String[] lines)
		{
			this.lines = lines;
		}

		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		{
			graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
			FontMetrics metrics = graphics.getFontMetrics();
			int lineHeight = metrics.getHeight();
			int charsPerLine = Math.max(1, (int)(pageFormat.getImageableWidth() / metrics.charWidth('M')));
			int linesPerPage = Math.max(1, (int)(pageFormat.getImageableHeight() / lineHeight));

			List<String> printLines = new ArrayList<String>();
			for (String line : lines)
			{
				do
				{
					int end = Math.min(charsPerLine, line.length());
					printLines.add(line.substring(0, end));
					line = line.substring(end);
				}
				while (line.length() > 0);
			}

			int first = pageIndex * linesPerPage;
			if (first >= printLines.size())
			{
				return NO_SUCH_PAGE;
			}

			graphics.setColor(Color.black);
			int x = (int)pageFormat.getImageableX();
			int y = (int)pageFormat.getImageableY() + metrics.getAscent();
			for (int i = first; i < Math.min(first + linesPerPage, printLines.size()); i++)
			{
				graphics.drawString(printLines.get(i), x, y);
				y += lineHeight;
			}
			return PAGE_EXISTS;
		}
	}
}
