/*
 * Stand-in (stubs/) for the Crystal Reports engine, written for Red Kite from its callers: one
 * shared engine holding its settings. See ReportClientDocument for what the stand-in does.
 */
package com.crystaldecisions.reports.common.engine;

public class Engine
{
	private static final Engine defaultEngine = new Engine();

	private final ConfigurationManager configurationManager = new ConfigurationManager();

	public static Engine getDefault()
	{
		return defaultEngine;
	}

	public ConfigurationManager getConfigurationManager()
	{
		return configurationManager;
	}
}
