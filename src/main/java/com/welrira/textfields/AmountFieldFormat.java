/*
 * Nothing is cached: each call builds what it needs from the current fields, so a setter takes
 * effect on the next call. format rounds with round, writes the absolute value through a
 * DecimalFormat using these separators, then puts the symbol and the minus sign in front. parse
 * undoes those steps and reads the remaining digits with BigDecimal. AmountField uses allows for
 * its input filter, and round, format and parse for display and reading.
 */
package com.welrira.textfields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * How amount fields show and read amounts: a DecimalFormat pattern (its ',' and '.' stand for the
 * grouping and decimal separators given here), the minus sign, and an optional currency symbol
 * before the digits. A negative amount shows as minus sign, symbol, digits ("-£1,234.50"). The
 * format is shared, so a setter call changes every field that uses it from its next display.
 */
public class AmountFieldFormat
{
	private String	formatPattern;
	private char	decimalSeparator;
	private char	groupingSeparator;
	private char	minusSign;
	private boolean	showMinusSign;
	private String	currencySymbol;
	private boolean	showCurrencySymbol;
	private boolean	showNegativeInRed;

	/**
	 * No value is checked; a null currency symbol is treated as none, and parse strips the symbol
	 * even when showCurrencySymbol is false.
	 */
	public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
			char minusSign, boolean showMinusSign, String currencySymbol, boolean showCurrencySymbol,
			boolean showNegativeInRed)
	{
		this.formatPattern = formatPattern;
		this.decimalSeparator = decimalSeparator;
		this.groupingSeparator = groupingSeparator;
		this.minusSign = minusSign;
		this.showMinusSign = showMinusSign;
		this.currencySymbol = currencySymbol;
		this.showCurrencySymbol = showCurrencySymbol;
		this.showNegativeInRed = showNegativeInRed;
	}

	public void setFormatPattern(String formatPattern)
	{
		this.formatPattern = formatPattern;
	}

	public void setDecimalSeparator(char decimalSeparator)
	{
		this.decimalSeparator = decimalSeparator;
	}

	public void setGroupingSeparator(char groupingSeparator)
	{
		this.groupingSeparator = groupingSeparator;
	}

	public void setShowMinusSign(boolean showMinusSign)
	{
		this.showMinusSign = showMinusSign;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		this.currencySymbol = currencySymbol;
	}

	public void setShowCurrencySymbol(boolean showCurrencySymbol)
	{
		this.showCurrencySymbol = showCurrencySymbol;
	}

	public void setShowNegativeInRed(boolean showNegativeInRed)
	{
		this.showNegativeInRed = showNegativeInRed;
	}

	// ======================================

	// Methods used by the amount fields
	// =================================

	boolean getShowMinusSign()
	{
		return showMinusSign;
	}

	boolean getShowNegativeInRed()
	{
		return showNegativeInRed;
	}

	/**
	 * Whether c is one of this format's separators, its minus sign or in its currency symbol.
	 */
	boolean allows(char c)
	{
		// Every character of a multi-character symbol passes on its own.
		return c == decimalSeparator || c == groupingSeparator || c == minusSign
				|| (currencySymbol != null && currencySymbol.indexOf(c) >= 0);
	}

	/**
	 * The amount rounded half up to the decimal places of the pattern, so 2.675 with "0.00" gives
	 * 2.68. Amounts that are not finite are returned as they are.
	 */
	double round(double amount)
	{
		if (Double.isNaN(amount) || Double.isInfinite(amount))
		{
			return amount;
		}

		// The pattern's maximum fraction digits set the scale: 2 for ###,##0.00, and 0 for a
		// pattern without a fraction, where 2.5 gives 3. BigDecimal.valueOf starts from the
		// double's shortest decimal text, so 2.675 is rounded as written rather than as its
		// slightly smaller binary value.
		int places = new DecimalFormat(formatPattern).getMaximumFractionDigits();
		return BigDecimal.valueOf(amount).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The text of the amount, rounded as round() does. withMinusSign says whether a negative
	 * amount gets the minus sign; an amount that rounds to zero never does.
	 */
	String format(double amount, boolean withMinusSign)
	{
		double rounded = round(amount);

		// Locale.ENGLISH fixes the other symbols whatever the default locale; only the two
		// separators come from this format.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		symbols.setDecimalSeparator(decimalSeparator);
		symbols.setGroupingSeparator(groupingSeparator);
		DecimalFormat decimalFormat = new DecimalFormat(formatPattern, symbols);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		// The absolute value keeps DecimalFormat from writing its own minus, so this format's sign
		// can go before the symbol: -1234.5 with symbol £ gives 1,234.50, then £1,234.50, then
		// -£1,234.50.
		String text = decimalFormat.format(Math.abs(rounded));

		if (showCurrencySymbol && currencySymbol != null)
		{
			text = currencySymbol + text;
		}

		if (rounded < 0 && withMinusSign)
		{
			text = minusSign + text;
		}

		return text;
	}

	/**
	 * Reads an amount typed or shown in this format: spaces, the currency symbol and grouping
	 * separators are ignored, a leading minus sign (or '-') makes it negative, and the decimal
	 * separator marks the fraction. Blank text reads as 0. The result is rounded as round() does.
	 */
	double parse(String text) throws ParseException
	{
		// Spaces go first, so 1 234.50 reads as 1234.5.
		String digits = text.replace(" ", "");

		if (currencySymbol != null && !currencySymbol.equals(""))
		{
			digits = digits.replace(currencySymbol, "");
		}

		digits = digits.replace(String.valueOf(groupingSeparator), "");

		boolean negative = false;

		// Only a leading sign counts, checked after the symbol and grouping separators are gone:
		// -£1,234.50 becomes -1234.50 and then 1234.50 with negative set. A sign anywhere else
		// fails the pattern check below.
		if (digits.length() > 0 && (digits.charAt(0) == minusSign || digits.charAt(0) == '-'))
		{
			negative = true;
			digits = digits.substring(1);
		}

		// With ',' as decimal and '.' as grouping, 1.234,50 has lost its '.' above and becomes
		// 1234.50 here, which BigDecimal can read.
		digits = digits.replace(decimalSeparator, '.');

		// Blank text, or only a sign or symbol, reads as 0.
		if (digits.equals(""))
		{
			return 0;
		}

		// Digits with at most one point; 5. and .5 pass, but a lone point does not, since
		// BigDecimal cannot read it.
		if (!digits.matches("[0-9]*\\.?[0-9]*") || digits.equals("."))
		{
			throw new ParseException("'" + text.trim() + "' is not a valid amount", 0);
		}

		BigDecimal value = new BigDecimal(digits);

		if (negative)
		{
			value = value.negate();
		}

		return round(value.doubleValue());
	}
}
