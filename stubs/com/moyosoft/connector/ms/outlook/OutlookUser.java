/*
 * Stand-in (stubs/) for the Outlook user that Outlook.getCurrentUser gives, written for Red Kite
 * from its callers: a plain object with a name.
 */
package com.moyosoft.connector.ms.outlook;

public class OutlookUser
{
	private final String name;

	OutlookUser(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
