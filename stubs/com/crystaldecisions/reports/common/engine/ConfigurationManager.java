/*
 * Stand-in (stubs/) for the report engine's settings, written for Red Kite from its callers: named
 * values kept for the engine. The Crystal Reports stand-in renders nothing, so none changes what
 * it writes.
 */
package com.crystaldecisions.reports.common.engine;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationManager
{
	private final Map<String, String> properties = new HashMap<String, String>();

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
