/*
 * Stand-in (stubs/) for the report engine's kinds of table connection, written for Red Kite from
 * its callers.
 */
package com.crystaldecisions.sdk.occa.report.data;

public enum ConnectionInfoKind
{
	SQL
}
