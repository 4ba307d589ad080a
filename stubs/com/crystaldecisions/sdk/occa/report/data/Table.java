/*
 * Stand-in (stubs/) for a table of a report's data source, written for Red Kite from its callers:
 * a plain holder of its names and connection. A new table's alias and qualified name are its name.
 */
package com.crystaldecisions.sdk.occa.report.data;

public class Table implements ITable
{
	private String name;
	private String alias;
	private String qualifiedName;
	private IConnectionInfo connectionInfo = new ConnectionInfo();

	public Table(String name)
	{
		this.name = name;
		this.alias = name;
		this.qualifiedName = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getQualifiedName()
	{
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName)
	{
		this.qualifiedName = qualifiedName;
	}

	public IConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	public void setConnectionInfo(IConnectionInfo connectionInfo)
	{
		this.connectionInfo = connectionInfo;
	}
}
