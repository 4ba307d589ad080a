/*
 * Stand-in (stubs/) for the data source of a report or subreport, written for Red Kite from its
 * callers: its tables.
 */
package com.crystaldecisions.sdk.occa.report.data;

public class Database
{
	private final Tables tables = new Tables();

	public Tables getTables()
	{
		return tables;
	}
}
