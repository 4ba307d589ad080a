/*
 * Stand-in (stubs/) for the subreports of a report, written for Red Kite from its callers: the
 * subreports named in the report file, in that order, each with its own data source.
 */
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubreportController
{
	private final Map<String, DatabaseController> subreports = new LinkedHashMap<String, DatabaseController>();

	public IStrings getSubreportNames()
	{
		final List<String> names = getNames();

		return new IStrings()
		{
			public int size()
			{
				return names.size();
			}

			public String getString(int index)
			{
				return names.get(index);
			}
		};
	}

	public ISubreportClientDocument getSubreport(String name) throws ReportSDKException
	{
		final DatabaseController controller = getDatabaseController(name);
		if (controller == null)
		{
			throw new ReportSDKException("No subreport " + name);
		}

		return () -> controller;
	}

	void addSubreport(String name, DatabaseController controller)
	{
		subreports.put(name, controller);
	}

	List<String> getNames()
	{
		return new ArrayList<String>(subreports.keySet());
	}

	DatabaseController getDatabaseController(String name)
	{
		return subreports.get(name);
	}
}
