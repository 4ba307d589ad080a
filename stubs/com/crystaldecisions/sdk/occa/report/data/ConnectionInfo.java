/*
 * Stand-in (stubs/) for the connection of a report table, written for Red Kite from its callers:
 * a plain holder of what the program sets.
 */
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public class ConnectionInfo implements IConnectionInfo
{
	private PropertyBag attributes = new PropertyBag();
	private String userName = "";
	private String password = "";
	private ConnectionInfoKind kind = null;

	public void setAttributes(PropertyBag attributes)
	{
		this.attributes = attributes;
	}

	public PropertyBag getAttributes()
	{
		return attributes;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setKind(ConnectionInfoKind kind)
	{
		this.kind = kind;
	}

	public ConnectionInfoKind getKind()
	{
		return kind;
	}
}
