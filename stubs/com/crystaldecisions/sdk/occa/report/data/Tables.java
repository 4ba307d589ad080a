/*
 * Stand-in (stubs/) for the tables of a report's data source, written for Red Kite from its
 * callers: a list of tables in the order the report file names them.
 */
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Tables extends ArrayList<ITable>
{
	public ITable getTable(int index)
	{
		return get(index);
	}
}
