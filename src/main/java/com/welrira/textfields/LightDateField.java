/*
 * Holds one day as a Calendar, or null for empty, and converts it through static helpers that
 * LightDateTimeField also uses. datePattern builds a SimpleDateFormat pattern from the display
 * code and delimiter, format and parse apply that pattern with English month names, and dbLiteral
 * wraps the value in the SQL literal for the database code. Every setter ends in
 * setDate(Calendar), which copies the date and truncates it to midnight, so the held value never
 * carries a time. setDisplayFormat only stores the codes, which are read again on each call, so
 * changing them changes how the same date reads.
 */
package com.welrira.textfields;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date held as a value, not shown on screen: it gives the date as display text and as the date
 * literal of the database in use, since the program builds its SQL as text, and reads display
 * text back. The time of day is dropped. An empty value gives "" and the literal NULL.
 * <p>
 * Display format codes (d is the date delimiter): 0 dd d MM d yyyy, 1 MM d dd d yyyy, 2 yyyy d MM d
 * dd, 3 dd d MMM d yyyy ("14-Dec-2026"), 4 MMM d dd d yyyy, 5 yyyy d MMM d dd; any other code
 * acts as 0. Month names are English.
 * <p>
 * Database codes and their literals for a date (with a time, see LightDateTimeField): 1 Microsoft
 * Access #12/14/2026#, 3 SQL Server '20261214', 4 MySQL and 6 PostgreSQL '2026-12-14', 5 Derby
 * DATE('2026-12-14'), and any other code the JDBC escape {d '2026-12-14'}.
 */
public class LightDateField
{
	/**
	 * Code 3 with '-' reads as "14-Dec-2026". Database code 0 falls to the default branch of
	 * dbLiteral, the JDBC escape.
	 */
	private byte		displayFormat	= 3;
	private char		dateDelimiter	= '-';
	private byte		dbFormat		= 0;
	private Calendar	date			= null;

	public void setDisplayFormat(byte displayFormat, char dateDelimiter, byte dbFormat)
	{
		this.displayFormat = displayFormat;
		this.dateDelimiter = dateDelimiter;
		this.dbFormat = dbFormat;
	}

	/**
	 * Holds a copy of the day of date; null empties the value.
	 */
	public void setDate(Calendar date)
	{
		if (date == null)
		{
			this.date = null;
		}
		else
		{
			// The clone keeps later changes to the caller's calendar from reaching the held date.
			// The time fields are then zeroed in the calendar's own zone, so 14 Dec 2026 10:30
			// becomes 14 Dec 2026 00:00:00.000.
			this.date = (Calendar) date.clone();
			this.date.set(Calendar.HOUR_OF_DAY, 0);
			this.date.set(Calendar.MINUTE, 0);
			this.date.set(Calendar.SECOND, 0);
			this.date.set(Calendar.MILLISECOND, 0);
		}
	}

	/**
	 * Takes java.util, java.sql dates and timestamps; null empties the value.
	 */
	public void setDate(Date date)
	{
		setDate(toCalendar(date));
	}

	/**
	 * Reads text in the display format; blank text empties the value. Other text throws and
	 * leaves the value as it was.
	 */
	public void setDate(String date) throws ParseException
	{
		// parse gives null for blank text, which setDate(Calendar) stores as empty. If parse
		// throws, no setter runs.
		setDate(parse(date, datePattern(displayFormat, dateDelimiter), "date"));
	}

	/**
	 * The date held (not a copy), or null when empty.
	 */
	public Calendar getDate()
	{
		return date;
	}

	public String getText()
	{
		if (date == null)
		{
			return "";
		}

		return format(date, datePattern(displayFormat, dateDelimiter));
	}

	public String getDBDate()
	{
		return dbLiteral(date, dbFormat, false);
	}

	/**
	 * The same literal as getDBDate, for the where clause of a query.
	 */
	public String getDBQueryDate()
	{
		return getDBDate();
	}

	// ======================================

	// Methods shared with LightDateTimeField
	// ======================================

	static String datePattern(byte displayFormat, char delimiter)
	{
		// The delimiter is quoted so that a letter is taken as literal text, not as a pattern
		// letter. A single quote must be doubled because in SimpleDateFormat a lone quote opens a
		// quoted run. For example '/' with code 0 gives dd'/'MM'/'yyyy.
		String d = (delimiter == '\'') ? "''" : "'" + delimiter + "'";

		switch (displayFormat)
		{
			case 1:
				return "MM" + d + "dd" + d + "yyyy";
			case 2:
				return "yyyy" + d + "MM" + d + "dd";
			case 3:
				return "dd" + d + "MMM" + d + "yyyy";
			case 4:
				return "MMM" + d + "dd" + d + "yyyy";
			case 5:
				return "yyyy" + d + "MMM" + d + "dd";
			default:
				return "dd" + d + "MM" + d + "yyyy";
		}
	}

	static Calendar toCalendar(Date date)
	{
		if (date == null)
		{
			return null;
		}

		// The new calendar is in the default time zone. It keeps the instant in milliseconds, so
		// its fields show that instant in the default zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		return calendar;
	}

	static String format(Calendar calendar, String pattern)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		// Uses the calendar's own zone, so the fields printed are the ones the calendar holds,
		// such as the midnight set by setDate.
		dateFormat.setTimeZone(calendar.getTimeZone());
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Reads the whole of text by pattern, strictly; blank text gives null.
	 */
	static Calendar parse(String text, String pattern, String what) throws ParseException
	{
		if (text == null || text.trim().equals(""))
		{
			return null;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		// Strict reading rejects dates such as 31-02-2026 instead of rolling them into March.
		dateFormat.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// This form of parse does not throw. It returns null on failure and moves the position
		// only over the text it read.
		Date date = dateFormat.parse(text.trim(), position);

		// Requires the whole trimmed text to be read, so "14-Dec-2026x" is rejected even though
		// its start parses.
		if (date == null || position.getIndex() != text.trim().length())
		{
			throw new ParseException("'" + text.trim() + "' is not a valid " + what, position.getErrorIndex());
		}

		return toCalendar(date);
	}

	/**
	 * The SQL literal of calendar, with its time when withTime is true, for the database code
	 * dbFormat; NULL when calendar is null.
	 */
	static String dbLiteral(Calendar calendar, byte dbFormat, boolean withTime)
	{
		if (calendar == null)
		{
			return "NULL";
		}

		// Added to every database pattern, so withTime puts a 24-hour " 10:30:00" after the date
		// part.
		String time = withTime ? " HH:mm:ss" : "";

		switch (dbFormat)
		{
			case 1:
				return "#" + format(calendar, "MM/dd/yyyy" + time) + "#";
			case 3:
				return "'" + format(calendar, "yyyyMMdd" + time) + "'";
			case 4:
			case 6:
				return "'" + format(calendar, "yyyy-MM-dd" + time) + "'";
			case 5:
				return (withTime ? "TIMESTAMP('" : "DATE('") + format(calendar, "yyyy-MM-dd" + time) + "')";
			default:
				return (withTime ? "{ts '" : "{d '") + format(calendar, "yyyy-MM-dd" + time) + "'}";
		}
	}
}
