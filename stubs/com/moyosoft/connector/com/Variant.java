/*
 * Stand-in (stubs/) for the Outlook connector's COM variant, written for Red Kite from its
 * callers: a holder of one value (a Dispatch, a number or a string). No COM is used.
 */
package com.moyosoft.connector.com;

public class Variant
{
	private final Object value;

	Variant(Object value)
	{
		this.value = value;
	}

	/**
	 * Null when the value is not a Dispatch.
	 */
	public Dispatch getDispatch()
	{
		return (value instanceof Dispatch) ? (Dispatch)value : null;
	}

	public int getInt()
	{
		return ((Number)value).intValue();
	}

	public String getString()
	{
		return (value != null) ? value.toString() : null;
	}
}
