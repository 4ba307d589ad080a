/*
 * Stand-in (stubs/) for the parameters of a report, written for Red Kite from its callers: the
 * values set, for the main report ("") and for each subreport by its name, in the order set.
 */
package com.crystaldecisions.reports.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterFieldController
{
	private final Map<String, Map<String, Object>> values = new LinkedHashMap<String, Map<String, Object>>();

	public void setCurrentValue(String reportName, String fieldName, Object value)
	{
		values.computeIfAbsent(reportName, k -> new LinkedHashMap<String, Object>()).put(fieldName, value);
	}

	Map<String, Object> getCurrentValues(String reportName)
	{
		Map<String, Object> reportValues = values.get(reportName);
		return (reportValues != null) ? reportValues : Collections.<String, Object>emptyMap();
	}
}
