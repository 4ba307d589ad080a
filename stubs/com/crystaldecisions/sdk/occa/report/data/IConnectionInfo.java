/*
 * Stand-in (stubs/) for the connection of a report table, written for Red Kite from its callers.
 * The getters let the Crystal Reports stand-in list the connection in its document.
 */
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo
{
	void setAttributes(PropertyBag attributes);

	PropertyBag getAttributes();

	void setUserName(String userName);

	String getUserName();

	void setPassword(String password);

	void setKind(ConnectionInfoKind kind);

	ConnectionInfoKind getKind();
}
