/*
 * Holds the three values given to the constructor and returns them as they are; the key array is
 * stored and returned as the same array, so changes made through it show here too.
 */
package com.welrira.redkite.dataxfer;

/**
 * A database table that is exported, imported or cleared as a whole: its name, the label shown
 * to the user and its key columns in key order.
 */
public class DataTable
	{
	private String tableName;
	private String description;
	private String[] keyFields;

	public DataTable(String tableName, String description, String[] keyFields)
		{
		this.tableName = tableName;
		this.description = description;
		this.keyFields = keyFields;
		}

	public String getTableName()
		{
		return tableName;
		}

	public String getDescription()
		{
		return description;
		}

	public String[] getKeyFields()
		{
		return keyFields;
		}
	}
