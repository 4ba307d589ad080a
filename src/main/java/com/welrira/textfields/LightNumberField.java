/*
 * Keeps an int and an empty flag. Text is read by the static parse, which NumberField also uses.
 * setNumber(String) changes state only after parsing has succeeded.
 */
package com.welrira.textfields;

/**
 * A whole number held as a value, not shown on screen, for table cells: it gives the text of the
 * number and reads such text back.
 */
public class LightNumberField
{
	private int		number	= 0;
	private boolean	empty	= true;

	public void setNumber(int number)
	{
		this.number = number;
		empty = false;
	}

	/**
	 * Blank text empties the value, which then reads as 0. Text that is not a whole number throws
	 * and leaves the value as it was.
	 */
	public void setNumber(String number) throws Exception
	{
		if (number == null || number.trim().equals(""))
		{
			this.number = 0;
			empty = true;
		}
		else
		{
			setNumber(parse(number));
		}
	}

	public int getNumber()
	{
		return number;
	}

	/**
	 * The number, or "" when empty.
	 */
	public String getText()
	{
		if (empty)
		{
			return "";
		}

		return String.valueOf(number);
	}

	/**
	 * Reads a whole number; blank text reads as 0.
	 */
	static int parse(String text) throws Exception
	{
		// Trimmed first, so " 42 " reads as 42.
		String digits = text.trim();

		if (digits.equals(""))
		{
			// A caller that does not check for blank text itself, such as NumberField.getNumber,
			// gets 0 here.
			return 0;
		}

		try
		{
			// Integer.parseInt accepts a leading sign, so "-7" and "+7" both read. "1,000" and
			// values outside the int range, such as 3000000000, throw.
			return Integer.parseInt(digits);
		}
		catch (NumberFormatException e)
		{
			throw new Exception("'" + digits + "' is not a valid number");
		}
	}
}
