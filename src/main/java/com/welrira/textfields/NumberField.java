/*
 * A JTextField whose document filter strips every character except digits and '-' from typed or
 * pasted text. It converts its text to and from an int through LightNumberField.parse, which trims
 * the text and reads blank as 0.
 */
package com.welrira.textfields;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a whole number. Only digits and '-' can be typed; getNumber reads the text,
 * and blank text reads as 0.
 */
public class NumberField extends JTextField
{
	public NumberField()
	{
		this(0);
	}

	public NumberField(int columns)
	{
		super(columns);

		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
			{
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException
				{
					// Only the characters are limited, not their order, so text such as "1-2" can
					// be entered. getNumber then gives 0.
					fb.insertString(offset, text.replaceAll("[^0-9-]", ""), attr);
				}

				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException
				{
					// Null text is passed on unchanged, so a plain removal stays a removal.
					fb.replace(offset, length, text == null ? null : text.replaceAll("[^0-9-]", ""), attrs);
				}
			});
	}

	public void setNumber(int number)
	{
		setText(String.valueOf(number));
	}

	/**
	 * Blank text empties the field. Text that is not a whole number throws and leaves the field as
	 * it was.
	 */
	public void setNumber(String number) throws Exception
	{
		if (number.trim().equals(""))
		{
			setText("");
		}
		else
		{
			// Parsing comes before setText, so only valid numbers are shown, in canonical form: "
			// 007 " becomes "7".
			setNumber(LightNumberField.parse(number));
		}
	}

	/**
	 * The number in the text; blank text, and text that is not a whole number, give 0.
	 */
	public int getNumber()
	{
		try
		{
			return LightNumberField.parse(getText());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
