/*
 * Holds one parsed element as two maps keyed by name. One maps a name to a single value; the other
 * maps a name to an ordered list of child objects. Lists are created on first add, and
 * getDuplicateObjects never returns null, so callers can loop without checking.
 */
package com.welrira.redkite;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named object read from an XML document: named parameters (attribute values or other
 * objects) and named lists of child objects, e.g. a database with its "tables" and a table with
 * its "fields" and its "primarykey".
 */
public class GenericObject
	{
	private String objectName;
	/**
	 * Hashtable rejects null keys and values, so setParameter with a null value throws
	 * NullPointerException.
	 */
	private Hashtable<String, Object> parameters = new Hashtable<String, Object>();
	private Hashtable<String, Vector<GenericObject>> duplicateObjects = new Hashtable<String, Vector<GenericObject>>();

	public GenericObject()
		{
		this("");
		}

	public GenericObject(String objectName)
		{
		this.objectName = objectName;
		}

	public void setObjectName(String objectName)
		{
		this.objectName = objectName;
		}

	public String getObjectName()
		{
		return objectName;
		}

	public void setParameter(String name, Object value)
		{
		parameters.put(name, value);
		}

	public Object getParameter(String name)
		{
		return parameters.get(name);
		}

	/**
	 * The parameter as text; null when it is not set.
	 */
	public String getString(String name)
		{
		Object value = parameters.get(name);

		if (value == null)
			{
			return null;
			}

		return value.toString();
		}

	/**
	 * Adds the object to the list of that name, after the objects already there.
	 */
	public void addDuplicateObject(String name, GenericObject object)
		{
		Vector<GenericObject> objects = duplicateObjects.get(name);

		if (objects == null)
			{
			objects = new Vector<GenericObject>();
			duplicateObjects.put(name, objects);
			}

		objects.addElement(object);
		}

	/**
	 * The objects added under that name in the order added; empty when there are none.
	 */
	public Vector<GenericObject> getDuplicateObjects(String name)
		{
		Vector<GenericObject> objects = duplicateObjects.get(name);

		if (objects == null)
			{
			// This fresh empty Vector is not stored, so adding to it registers nothing.
			return new Vector<GenericObject>();
			}

		// The stored Vector itself is returned, so changing it changes this object's list.
		return objects;
		}
	}
