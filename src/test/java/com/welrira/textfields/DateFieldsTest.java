/*
 * Checks LightDateField and LightDateTimeField against the fixed calendar built by march4. Each
 * display format code writes that date with its delimiter and reads the text back to midnight of
 * the same day, and each database code yields its own SQL literal. The held values are also
 * checked: a date drops its time, a date-time is held apart from the calendar passed in, and empty
 * text means null.
 */
package com.welrira.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Date and date-time display formats, reading display text back, and the SQL literal of each
 * database code.
 */
class DateFieldsTest
{
	private static Calendar march4()
	{
		// A time of 09:05:07 lets the tests tell a dropped time part from a kept one.
		return new GregorianCalendar(2026, Calendar.MARCH, 4, 9, 5, 7);
	}

	@ParameterizedTest
	@CsvSource({
			"0, -, 04-03-2026",
			"1, /, 03/04/2026",
			"2, ., 2026.03.04",
			"3, -, 04-Mar-2026",
			"4, ' ', Mar 04 2026",
			"5, /, 2026/Mar/04" })
	void eachDisplayFormatShowsAndReadsTheDate(byte format, char delimiter, String text) throws Exception
	{
		LightDateField field = new LightDateField();
		// The third argument is the database code, and 6 gives quoted literals, as the table below
		// shows.
		field.setDisplayFormat(format, delimiter, (byte) 6);
		field.setDate(march4().getTime());
		assertEquals(text, field.getText());

		LightDateField read = new LightDateField();
		read.setDisplayFormat(format, delimiter, (byte) 6);
		read.setDate(text);
		// Text read back holds no time, so it is compared with the same day at midnight.
		assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 4).getTimeInMillis(), read.getDate().getTimeInMillis());
	}

	@Test
	void dateTimeShowsTimeAfterTheDateAndReadsBoth() throws Exception
	{
		LightDateTimeField field = new LightDateTimeField();
		// The date uses / as its delimiter and the time uses a dot.
		field.setDisplayFormat((byte) 0, '/', '.', (byte) 6);
		field.setDateTime(march4());
		assertEquals("04/03/2026 09.05.07", field.getText());

		field.setShowDatePart(false);
		// Hiding the date part leaves only the time in the text.
		assertEquals("09.05.07", field.getText());

		// Feeding a new date together with that time text sets both. The literal uses dashes and
		// colons whatever the display delimiters are.
		field.setDateTime("05/03/2026 " + field.getText());
		assertEquals("'2026-03-05 09:05:07'", field.getDBDateTime());

		// An impossible day throws, and the previous value stays.
		assertThrows(Exception.class, () -> field.setDateTime("31/02/2026 09.05.07"));
		assertEquals("'2026-03-05 09:05:07'", field.getDBDateTime());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
			"1 | #03/04/2026#       | #03/04/2026 09:05:07#",
			"3 | '20260304'         | '20260304 09:05:07'",
			"4 | '2026-03-04'       | '2026-03-04 09:05:07'",
			"5 | DATE('2026-03-04') | TIMESTAMP('2026-03-04 09:05:07')",
			"6 | '2026-03-04'       | '2026-03-04 09:05:07'",
			"0 | {d '2026-03-04'}   | {ts '2026-03-04 09:05:07'}" })
	void eachDatabaseGetsItsLiteral(byte dbFormat, String dateLiteral, String dateTimeLiteral)
	{
		LightDateField date = new LightDateField();
		// Display format 3 with a dash is the same for every code, so only the literal changes.
		// The query variants must equal the plain ones.
		date.setDisplayFormat((byte) 3, '-', dbFormat);
		date.setDate(march4());
		assertEquals(dateLiteral, date.getDBDate());
		assertEquals(dateLiteral, date.getDBQueryDate());

		LightDateTimeField dateTime = new LightDateTimeField();
		dateTime.setDisplayFormat((byte) 3, '-', ':', dbFormat);
		dateTime.setDateTime(march4());
		assertEquals(dateTimeLiteral, dateTime.getDBDateTime());
		assertEquals(dateTimeLiteral, dateTime.getDBQueryDateTime());
	}

	@Test
	void heldValuesDateDropsTimeDateTimeIsChangedInPlaceEmptyIsNull() throws Exception
	{
		Calendar given = march4();
		LightDateField date = new LightDateField();
		date.setDate(given);
		// setDate with a Calendar clears the hour of the held date, while the given calendar still
		// reads hour 9.
		assertEquals(0, date.getDate().get(Calendar.HOUR_OF_DAY));
		assertEquals(9, given.get(Calendar.HOUR_OF_DAY));

		// The cast picks the setDate overload for null. The literal for no date is NULL, without
		// quotes.
		date.setDate((java.sql.Date) null);
		assertEquals("", date.getText());
		assertEquals("NULL", date.getDBDate());

		LightDateTimeField dateTime = new LightDateTimeField();
		dateTime.setDisplayFormat((byte) 3, '-', ':', (byte) 6);
		dateTime.setDateTime(given);
		// getDateTime returns the held calendar itself, so moving it back 15 minutes changes the
		// literal to 08:50:07. The given calendar still reads hour 9, so setDateTime held its own
		// copy.
		dateTime.getDateTime().add(Calendar.MINUTE, -15);
		assertEquals("'2026-03-04 08:50:07'", dateTime.getDBDateTime());
		assertEquals(9, given.get(Calendar.HOUR_OF_DAY));

		// Empty text clears the value to null, and the literal becomes NULL.
		dateTime.setDateTime("");
		assertNull(dateTime.getDateTime());
		assertEquals("NULL", dateTime.getDBDateTime());
	}
}
