/*
 * Issues numbers from counter rows keyed by table and field name. The public methods pick the
 * connection, counter table and commit policy, and nextValue does the work: it increments the row,
 * creates it when missing, then reads back the number to hand out. Both public methods are
 * synchronized on the class, so within one program the shared connections are used by one caller
 * at a time.
 */
package com.welrira.redkite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out the next key of a table column from tblNextID and the next reference number from
 * tblNextReference. Each counter row is updated before it is read, so the row stays locked until
 * its transaction ends and a second user waits for the first and then gets the following number.
 * <p>
 * getID works on the nextID_db connection and commits at once, so a key is never handed out
 * twice even when the caller's own work is rolled back (that key is then left unused).
 * getReference works on the nextID_db2 connection and does not commit: its caller commits or
 * rolls back "nextID_db2" together with the record that takes the reference, so references
 * leave no gaps.
 * <p>
 * A counter row that does not exist yet is created on first use: a key starts after the
 * highest value in the column, a reference at 1.
 */
class IDGenerator
	{
	public static synchronized long getID(String tableName, String fieldName) throws Exception
		{
		Connection connection = DatabaseManager.nextID_db;

		try
			{
			long id = nextValue(connection, "tblNextID", "NextID", tableName, fieldName, true);
			DatabaseManager.commit("nextID_db");
			return id;
			}
		catch (SQLException ex)
			{
			try
				{
				// The rollback releases the counter row lock. A failure here is ignored so that
				// the original database error is the one reported.
				DatabaseManager.rollback("nextID_db");
				}
			catch (Exception e)
				{
				}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

	public static synchronized long getReference(String tableName, String fieldName) throws Exception
		{
		Connection connection = DatabaseManager.nextID_db2;

		try
			{
			// There is no commit or rollback here, even on error, because the caller owns the
			// nextID_db2 transaction.
			return nextValue(connection, "tblNextReference", "NextReference", tableName, fieldName, false);
			}
		catch (SQLException ex)
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

	/**
	 * Returns the counter's value and leaves it one higher. The value column holds the next number
	 * to hand out.
	 */
	private static long nextValue(Connection connection, String counterTable, String valueColumn, String tableName, String fieldName, boolean startAfterHighest) throws SQLException
		{
		// The first update doubles as an existence test. When it changes no row, the row is
		// inserted and the update is repeated, so both paths end with the counter one past the
		// value returned.
		if (!incrementCounter(connection, counterTable, valueColumn, tableName, fieldName))
			{
			long firstValue = 1;

			// Table and column names come from the program, never from the user.
			if (startAfterHighest)
				{
				PreparedStatement maxStatement = connection.prepareStatement("select max(" + fieldName + ") from " + tableName);
				ResultSet resultSet = maxStatement.executeQuery();
				if (resultSet.next())
					{
					// max over an empty column is SQL NULL, which getLong reads as 0, so an empty
					// table starts at 1. If the highest value is 41, the row is inserted with 42,
					// incremented to 43, and 42 is returned.
					firstValue = resultSet.getLong(1) + 1;
					}
				resultSet.close();
				maxStatement.close();
				}

			PreparedStatement insertStatement = connection.prepareStatement(
				"insert into " + counterTable + " (TableName, FieldName, " + valueColumn + ") values (?, ?, ?)");
			insertStatement.setString(1, tableName);
			insertStatement.setString(2, fieldName);
			insertStatement.setLong(3, firstValue);
			insertStatement.executeUpdate();
			insertStatement.close();

			// A new reference row is inserted with 1 and incremented to 2, so the first reference
			// returned is 1.
			incrementCounter(connection, counterTable, valueColumn, tableName, fieldName);
			}

		// This stays 0 if the select finds no row.
		long value = 0;

		PreparedStatement selectStatement = connection.prepareStatement(
			"select " + valueColumn + " from " + counterTable + " where TableName = ? and FieldName = ?");
		selectStatement.setString(1, tableName);
		selectStatement.setString(2, fieldName);
		ResultSet resultSet = selectStatement.executeQuery();
		if (resultSet.next())
			{
			// The counter was already raised past the value being handed out, so one is
			// subtracted.
			value = resultSet.getLong(1) - 1;
			}
		resultSet.close();
		selectStatement.close();

		return value;
		}

	/**
	 * Adds one to the counter row; false when there is no such row.
	 */
	private static boolean incrementCounter(Connection connection, String counterTable, String valueColumn, String tableName, String fieldName) throws SQLException
		{
		PreparedStatement updateStatement = connection.prepareStatement(
			"update " + counterTable + " set " + valueColumn + " = " + valueColumn + " + 1 where TableName = ? and FieldName = ?");
		updateStatement.setString(1, tableName);
		updateStatement.setString(2, fieldName);
		int rows = updateStatement.executeUpdate();
		updateStatement.close();

		// An update count of zero means no row matched the table and field names.
		return rows > 0;
		}
	}
