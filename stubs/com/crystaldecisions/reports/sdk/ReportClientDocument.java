/*
 * Stand-in (stubs/) for the Crystal Reports engine, a report renderer, written for Red Kite from
 * its callers. It renders no report design. What it does:
 *
 * - open(path, options) reads the report file as plain text for its data source only: a line
 *   "Table: NAME" adds a table, a line "Subreport: NAME" starts a subreport whose tables follow.
 *   Any other line, and any other content, is ignored. A file that cannot be read is an error.
 * - The program then sets the tables' names and connections and the parameter values, and the
 *   report's document is the plain text below (UTF-8, "\n" line ends), listing them as set:
 *       Report: <report file name>
 *       Parameter: <name> = <value>         (each main report parameter, in the order set)
 *       Table: <name>                       (each table, in the order of the report file)
 *           Alias: <alias>
 *           Qualified name: <qualified name>
 *           User name: <user name>
 *           Kind: <connection kind>
 *           <attribute>: <value>            (each connection attribute, in the order put)
 *       Subreport: <name>                   (then that subreport's parameters and tables, alike)
 *   The password is not listed. A value is written with String.valueOf.
 * - PrintOutputController.export writes that document, whatever the format asked for;
 *   PrintOutputController.printReport prints it, as text lines, on the printer named in the
 *   options, through java.awt.print. A preview shows the same document, which a viewer gets from
 *   export.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class ReportClientDocument
{
	private String reportName = null;
	private DatabaseController databaseController = null;
	private SubreportController subreportController = null;
	private DataDefController dataDefController = null;
	private PrintOutputController printOutputController = null;

	/**
	 * The options are not used.
	 */
	public void open(String reportPath, int openOptions) throws ReportSDKException
	{
		File reportFile = new File(reportPath);
		String content;
		try
		{
			content = new String(Files.readAllBytes(reportFile.toPath()), StandardCharsets.ISO_8859_1);
		}
		catch (IOException e)
		{
			throw new ReportSDKException("Cannot open report " + reportPath + ": " + e.getMessage(), e);
		}

		reportName = reportFile.getName();
		subreportController = new SubreportController();
		dataDefController = new DataDefController();
		printOutputController = new PrintOutputController(this);

		Database database = new Database();
		databaseController = new DatabaseController(database);

		for (String line : content.split("\r\n|\r|\n"))
		{
			line = line.trim();
			if (line.startsWith("Subreport:"))
			{
				database = new Database();
				subreportController.addSubreport(line.substring(10).trim(), new DatabaseController(database));
			}
			else if (line.startsWith("Table:"))
			{
				database.getTables().add(new Table(line.substring(6).trim()));
			}
		}
	}

	/**
	 * Drops the opened report.
	 */
	public void close()
	{
		reportName = null;
		databaseController = null;
		subreportController = null;
		dataDefController = null;
		printOutputController = null;
	}

	public DatabaseController getDatabaseController()
	{
		return databaseController;
	}

	public SubreportController getSubreportController()
	{
		return subreportController;
	}

	public DataDefController getDataDefController()
	{
		return dataDefController;
	}

	public PrintOutputController getPrintOutputController()
	{
		return printOutputController;
	}

	String getReportName()
	{
		return reportName;
	}

	/**
	 * The report's document, as described at the top of this file.
	 */
	String getDocumentText()
	{
		StringBuilder text = new StringBuilder();
		text.append("Report: ").append(reportName).append("\n");
		appendReport(text, "", databaseController);
		for (String subreportName : subreportController.getNames())
		{
			text.append("Subreport: ").append(subreportName).append("\n");
			appendReport(text, subreportName, subreportController.getDatabaseController(subreportName));
		}
		return text.toString();
	}

	private void appendReport(StringBuilder text, String name, DatabaseController controller)
	{
		ParameterFieldController parameters = dataDefController.getParameterFieldController();
		for (Map.Entry<String, Object> parameter : parameters.getCurrentValues(name).entrySet())
		{
			text.append("Parameter: ").append(parameter.getKey()).append(" = ").append(String.valueOf(parameter.getValue())).append("\n");
		}

		for (ITable table : controller.getDatabase().getTables())
		{
			text.append("Table: ").append(table.getName()).append("\n");
			text.append("    Alias: ").append(table.getAlias()).append("\n");
			text.append("    Qualified name: ").append(table.getQualifiedName()).append("\n");
			IConnectionInfo connectionInfo = table.getConnectionInfo();
			text.append("    User name: ").append(connectionInfo.getUserName()).append("\n");
			text.append("    Kind: ").append(connectionInfo.getKind()).append("\n");
			for (Map.Entry<String, Object> attribute : connectionInfo.getAttributes().entrySet())
			{
				text.append("    ").append(attribute.getKey()).append(": ").append(String.valueOf(attribute.getValue())).append("\n");
			}
		}
	}
}
