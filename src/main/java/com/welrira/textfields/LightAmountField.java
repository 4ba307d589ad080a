/*
 * Keeps an amount and an empty flag side by side. Every amount stored goes through the current
 * format's round. Text comes in through the format's parse and goes out through its format.
 */
package com.welrira.textfields;

/**
 * An amount held as a value, not shown on screen, for table cells and SQL: it gives the text of
 * the amount in an AmountFieldFormat and reads such text back. The text has no colour, so a
 * negative amount always has the minus sign, and the text reads back to the same amount.
 */
public class LightAmountField
{
	private AmountFieldFormat	amountFormat	= new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	private double				amount			= 0;
	/**
	 * Starts true and goes false on any successful set. While it is true, getText gives "" even
	 * though getAmount gives 0.
	 */
	private boolean				empty			= true;

	public void setAmountFormat(AmountFieldFormat amountFormat)
	{
		this.amountFormat = amountFormat;
		// Re-rounds the held amount so it fits the new format. The empty flag is left as it was,
		// so an empty value stays empty.
		amount = amountFormat.round(amount);
	}

	public void setAmount(double amount)
	{
		this.amount = amountFormat.round(amount);
		empty = false;
	}

	/**
	 * Blank text empties the value, which then reads as 0. Text that is not an amount throws and
	 * leaves the value as it was.
	 */
	public void setAmount(String amount) throws Exception
	{
		if (amount == null || amount.trim().equals(""))
		{
			this.amount = 0;
			empty = true;
		}
		else
		{
			// Parsing happens before either field changes, so a parse failure leaves both fields
			// untouched; the overload then rounds the amount and clears empty.
			setAmount(amountFormat.parse(amount));
		}
	}

	public double getAmount()
	{
		return amount;
	}

	/**
	 * The amount in the format, or "" when empty.
	 */
	public String getText()
	{
		if (empty)
		{
			return "";
		}

		return amountFormat.format(amount, true);
	}
}
