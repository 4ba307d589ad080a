/*
 * Stand-in (stubs/) for the report engine's list of strings, written for Red Kite from its
 * callers.
 */
package com.crystaldecisions.sdk.occa.report.lib;

public interface IStrings
{
	int size();

	String getString(int index);
}
