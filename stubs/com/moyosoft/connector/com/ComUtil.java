/*
 * Stand-in (stubs/) for the Outlook connector's COM helpers, written for Red Kite from its
 * callers: makes Variants. No COM is used.
 */
package com.moyosoft.connector.com;

public class ComUtil
{
	public static Variant createVariant(Dispatch value)
	{
		return new Variant(value);
	}

	/**
	 * The Dispatch names the object the value is meant for; with no COM it plays no part.
	 */
	public static Variant createVariant(Dispatch owner, int value)
	{
		return new Variant(Integer.valueOf(value));
	}
}
