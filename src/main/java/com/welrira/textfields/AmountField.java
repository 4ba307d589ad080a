/*
 * Keeps the last set amount beside the text it produced, so getAmount answers from the stored
 * value until the text is edited and only then asks the format to parse it. A DocumentFilter sends
 * every insertion and replacement, typed or set in code, through allowed, which drops characters
 * the format does not accept. The format is read at each call, so changing it changes how later
 * input is filtered and parsed.
 */
package com.welrira.textfields;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A right-aligned text field for an amount, shown and read by an AmountFieldFormat. Only digits,
 * the separators, the minus sign and the currency symbol can be typed. A negative amount set in a
 * format that shows negatives in red has a red foreground; while its text stays as set, getAmount
 * keeps the sign even if the format hides the minus sign. Typed text is read by the format.
 */
public class AmountField extends JTextField
{
	/**
	 * Default: two decimals, '.' and ',' as separators, '-' shown, no symbol, negatives not red.
	 */
	private AmountFieldFormat	amountFormat	= new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	private double				amount			= 0;
	/**
	 * The text last shown for amount. Any other text is read afresh by getAmount.
	 */
	private String				amountText		= "";
	private Color				normalForeground	= null;

	public AmountField()
	{
		this(0);
	}

	public AmountField(int columns)
	{
		super(columns);
		setHorizontalAlignment(RIGHT);

		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
			{
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException
				{
					fb.insertString(offset, allowed(text), attr);
				}

				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException
				{
					fb.replace(offset, length, text == null ? null : allowed(text), attrs);
				}
			});
	}

	public void setAmountFormat(AmountFieldFormat amountFormat)
	{
		this.amountFormat = amountFormat;

		// Unedited text is redrawn in the new format, so 1234.5 shown as 1,234.50 becomes 1.234,50
		// when the separators swap; edited text is left alone.
		if (!amountText.equals("") && getText().equals(amountText))
		{
			setAmount(amount);
		}
	}

	public void setAmount(double amount)
	{
		this.amount = amountFormat.round(amount);
		setText(amountFormat.format(this.amount, amountFormat.getShowMinusSign()));
		amountText = getText();

		if (normalForeground == null)
		{
			normalForeground = getForeground();
		}

		if (this.amount < 0 && amountFormat.getShowNegativeInRed())
		{
			setForeground(Color.red);
		}
		else
		{
			setForeground(normalForeground);
		}
	}

	/**
	 * Blank text empties the field, which then holds 0. Text that is not an amount throws and
	 * leaves the field as it was.
	 */
	public void setAmount(String amount) throws Exception
	{
		if (amount == null || amount.trim().equals(""))
		{
			setAmount(0);
			// setAmount(0) would show 0.00; blanking both the text and amountText keeps getAmount
			// returning the stored 0.
			setText("");
			amountText = "";
		}
		else
		{
			setAmount(amountFormat.parse(amount));
		}
	}

	/**
	 * The amount shown, or the amount the edited text reads as. Blank text, and text that does
	 * not read as an amount, give 0.
	 */
	public double getAmount()
	{
		if (getText().equals(amountText))
		{
			return amount;
		}

		try
		{
			return amountFormat.parse(getText());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private String allowed(String text)
	{
		StringBuilder allowedText = new StringBuilder();

		for (char c : text.toCharArray())
		{
			// Space and '-' pass in every format, since parse strips spaces and accepts '-' as a
			// sign.
			if (Character.isDigit(c) || c == ' ' || c == '-' || amountFormat.allows(c))
			{
				allowedText.append(c);
			}
		}

		return allowedText.toString();
	}
}
