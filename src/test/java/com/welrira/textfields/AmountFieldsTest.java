/*
 * Checks AmountFieldFormat through LightAmountField and AmountField: amounts are turned into text
 * with the chosen separators, rounding and currency symbol, and that text is read back to the same
 * rounded amount. The negative-in-red mode and the case styles of FormattedTextField are checked
 * as well.
 */
package com.welrira.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/**
 * Amounts shown and read by an AmountFieldFormat: separators, rounding, currency symbol and
 * negatives, and the case styles of FormattedTextField.
 */
class AmountFieldsTest
{
	/**
	 * Each row: pattern, decimal and grouping separators, currency symbol, amount, text shown; the
	 * text must read back to the rounded amount.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"###,##0.00 | . | , |   | 1234.5      | 1,234.50",
			"###,##0.00 | . | , | £ | -1234.5     | -£1,234.50",
			"###,##0.00 | , | . |   | 1234567.891 | 1.234.567,89",
			"#####0     | . | , |   | 2.5         | 3",
			"##0.00     | . | , |   | -0.001      | 0.00" })
	void amountsAreShownInTheFormatAndReadBack(String pattern, char decimal, char grouping, String symbol,
			double amount, String text) throws Exception
	{
		// A blank symbol column arrives as null, which gives an empty symbol and turns off the
		// flag that follows it.
		AmountFieldFormat format = new AmountFieldFormat(pattern, decimal, grouping, '-', true,
				symbol == null ? "" : symbol, symbol != null, false);
		LightAmountField field = new LightAmountField();
		field.setAmountFormat(format);

		field.setAmount(amount);
		// Pattern #####0 rounds 2.5 up to 3, and -0.001 shows as 0.00 with no minus sign.
		assertEquals(text, field.getText());

		double rounded = field.getAmount();
		field.setAmount(text);
		// Reading the shown text back must give the amount as rounded for display, not the
		// original amount.
		assertEquals(rounded, field.getAmount());
		assertEquals(text, field.getText());
	}

	@Test
	void typedTextIsReadLooselyAndBadTextIsRefused() throws Exception
	{
		LightAmountField field = new LightAmountField();
		field.setAmountFormat(new AmountFieldFormat("###,##0.00", ',', '.', '-', true, "€", true, false));

		// Outer spaces, the symbol and the minus before it are all accepted, and -1000.005 rounds
		// to -1000.01.
		field.setAmount(" -€ 1.000,005 ");
		assertEquals(-1000.01, field.getAmount());

		assertThrows(Exception.class, () -> field.setAmount("1,2,3"));
		// Refused text throws and leaves the earlier amount in place.
		assertEquals(-1000.01, field.getAmount());

		field.setAmount("");
		assertEquals("", field.getText());
		// Empty text shows as empty and reads as 0.
		assertEquals(0, field.getAmount());
	}

	@Test
	void negativeInRedHidesTheMinusSignOnlyOnScreen() throws Exception
	{
		AmountFieldFormat format = new AmountFieldFormat("###,##0.00", '.', ',', '-', false, "", false, true);
		AmountField field = new AmountField(8);
		field.setAmountFormat(format);
		Color normal = field.getForeground();

		field.setAmount(-5);
		// With the last flag true, AmountField drops the minus from its text and turns red, but it
		// still holds -5.
		assertEquals("5.00", field.getText());
		assertEquals(Color.red, field.getForeground());
		assertEquals(-5, field.getAmount());

		// setText drops characters that cannot be part of an amount, so 7x.5 becomes 7.5.
		field.setText("7x.5");
		assertEquals("7.5", field.getText());
		assertEquals(7.5, field.getAmount());

		field.setAmount(field.getAmount());
		assertEquals(normal, field.getForeground());

		LightAmountField light = new LightAmountField();
		light.setAmountFormat(format);
		light.setAmount(-5);
		// LightAmountField with the same format keeps the minus sign in its text.
		assertEquals("-5.00", light.getText());
	}

	@ParameterizedTest
	@CsvSource({
			"0, ab12 cde,       AB12 CDE",
			"1, AB12 Cde,       ab12 cde",
			"2, o'brien-smith,  O'Brien-Smith",
			"2, mcDonald,       McDonald" })
	void formattedTextFieldChangesCaseByStyle(byte style, String typed, String shown)
	{
		// Style 0 gives upper case and style 1 lower case. Style 2 capitalises each word part
		// after an apostrophe or hyphen, and the letter after Mc.
		FormattedTextField field = new FormattedTextField(10);
		field.setFormatStyle(style);
		field.setText(typed);
		assertEquals(shown, field.getText());
	}
}
