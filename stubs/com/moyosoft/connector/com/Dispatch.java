/*
 * Stand-in (stubs/) for the Outlook connector's COM dispatch object, written for Red Kite from
 * its callers. No COM is used: a Dispatch is a plain object holding named properties and, when it
 * stands for a collection, a list of items. invokeGetter reads a property ("Count" gives the
 * number of items), invokeMethod("Item", n) gives the n-th item counted from 1, and any other
 * method given one argument sets the property of that name (as "SendUsingAccount" does on a mail).
 */
package com.moyosoft.connector.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dispatch
{
	private final Map<String, Variant> properties = new HashMap<String, Variant>();
	private final List<Dispatch> items = new ArrayList<Dispatch>();

	/**
	 * A property that was never set gives an empty Variant.
	 */
	public Variant invokeGetter(String name)
	{
		if (name.equals("Count"))
		{
			return new Variant(Integer.valueOf(items.size()));
		}
		Variant value = properties.get(name);
		return (value != null) ? value : new Variant(null);
	}

	public Variant invokeMethod(String name, Variant[] arguments)
	{
		if (name.equals("Item"))
		{
			return new Variant(items.get(arguments[0].getInt() - 1));
		}
		if (arguments.length == 1)
		{
			properties.put(name, arguments[0]);
			return new Variant(null);
		}
		throw new IllegalArgumentException("Unknown method: " + name);
	}

	/**
	 * Used by the stand-in itself to build its plain objects.
	 */
	public void setProperty(String name, Object value)
	{
		properties.put(name, new Variant(value));
	}

	/**
	 * Used by the stand-in itself to fill a collection.
	 */
	public void addItem(Dispatch item)
	{
		items.add(item);
	}
}
