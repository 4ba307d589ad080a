/*
 * Stand-in (stubs/) for the data source of a report or subreport, written for Red Kite from its
 * callers: its tables, which the program may replace one by one.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class DatabaseController
{
	private final Database database;

	DatabaseController(Database database)
	{
		this.database = database;
	}

	public Database getDatabase()
	{
		return database;
	}

	/**
	 * Puts newTable where oldTable stands.
	 */
	public void setTableLocation(ITable oldTable, ITable newTable) throws ReportSDKException
	{
		Tables tables = database.getTables();
		int index = tables.indexOf(oldTable);
		if (index < 0)
		{
			throw new ReportSDKException("No table " + oldTable.getName() + " in the report");
		}
		tables.set(index, newTable);
	}
}
