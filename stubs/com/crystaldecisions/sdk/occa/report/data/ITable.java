/*
 * Stand-in (stubs/) for a table of a report's data source, written for Red Kite from its callers.
 * getQualifiedName lets the Crystal Reports stand-in list it in its document.
 */
package com.crystaldecisions.sdk.occa.report.data;

public interface ITable
{
	String getName();

	void setName(String name);

	String getAlias();

	void setAlias(String alias);

	String getQualifiedName();

	void setQualifiedName(String qualifiedName);

	IConnectionInfo getConnectionInfo();

	void setConnectionInfo(IConnectionInfo connectionInfo);
}
