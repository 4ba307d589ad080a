/*
 * Holds a date and time as a Calendar, or null for empty, keeping the full time unlike
 * LightDateField. It reuses that class's static datePattern, format, parse and dbLiteral and adds
 * its own time pattern. setDisplayFormat only stores the codes and delimiters, which getText,
 * setDateTime(String) and getDBDateTime read again on each call.
 */
package com.welrira.textfields;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time held as a value, not shown on screen: it gives them as display text and as the
 * timestamp literal of the database in use, and reads display text back. The display format code
 * picks the date part as for LightDateField, and the time follows after a space as HH t mm t ss (t
 * is the time delimiter, 24-hour clock). With the date part hidden, getText gives the time only,
 * but setDateTime(String) still reads date and time. Literals are those of LightDateField with the
 * time added: #12/14/2026 10:30:00#, '20261214 10:30:00', '2026-12-14 10:30:00',
 * TIMESTAMP('2026-12-14 10:30:00') and {ts '2026-12-14 10:30:00'}.
 */
public class LightDateTimeField
{
	private byte		displayFormat	= 3;
	private char		dateDelimiter	= '-';
	private char		timeDelimiter	= ':';
	private byte		dbFormat		= 0;
	private boolean		showDatePart	= true;
	private Calendar	dateTime		= null;

	public void setDisplayFormat(byte displayFormat, char dateDelimiter, char timeDelimiter, byte dbFormat)
	{
		this.displayFormat = displayFormat;
		this.dateDelimiter = dateDelimiter;
		this.timeDelimiter = timeDelimiter;
		this.dbFormat = dbFormat;
	}

	public void setShowDatePart(boolean showDatePart)
	{
		this.showDatePart = showDatePart;
	}

	/**
	 * Holds a copy of dateTime; null empties the value.
	 */
	public void setDateTime(Calendar dateTime)
	{
		// Copied but not truncated, so seconds and milliseconds are kept. The milliseconds are
		// never shown, because every pattern stops at ss.
		this.dateTime = (dateTime == null) ? null : (Calendar) dateTime.clone();
	}

	/**
	 * Takes java.util dates and java.sql timestamps; null empties the value.
	 */
	public void setDateTime(Date dateTime)
	{
		// toCalendar already builds a new calendar, so no clone is needed here.
		this.dateTime = LightDateField.toCalendar(dateTime);
	}

	/**
	 * Reads date and time text in the display format; blank text empties the value. Other text
	 * throws and leaves the value as it was.
	 */
	public void setDateTime(String dateTime) throws ParseException
	{
		// The pattern always has the date part. Code 3 with '-' and ':' gives dd'-'MMM'-'yyyy
		// HH':'mm':'ss, which reads "14-Dec-2026 10:30:00". If parse throws, the assignment never
		// happens.
		this.dateTime = LightDateField.parse(dateTime,
				LightDateField.datePattern(displayFormat, dateDelimiter) + " " + timePattern(), "date and time");
	}

	/**
	 * The date and time held (not a copy, so changing it changes the value), or null when empty.
	 */
	public Calendar getDateTime()
	{
		return dateTime;
	}

	public String getText()
	{
		if (dateTime == null)
		{
			return "";
		}

		if (showDatePart)
		{
			return LightDateField.format(dateTime, LightDateField.datePattern(displayFormat, dateDelimiter) + " " + timePattern());
		}

		return LightDateField.format(dateTime, timePattern());
	}

	public String getDBDateTime()
	{
		return LightDateField.dbLiteral(dateTime, dbFormat, true);
	}

	/**
	 * The same literal as getDBDateTime, for the where clause of a query.
	 */
	public String getDBQueryDateTime()
	{
		return getDBDateTime();
	}

	private String timePattern()
	{
		// Quoted as in datePattern, so a letter or a single-quote delimiter stays literal text.
		String t = (timeDelimiter == '\'') ? "''" : "'" + timeDelimiter + "'";
		return "HH" + t + "mm" + t + "ss";
	}
}
