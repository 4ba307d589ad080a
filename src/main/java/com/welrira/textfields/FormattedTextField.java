/*
 * A DocumentFilter sends every insertion and replacement, whether typed, pasted or set with
 * setText, through formatted before it reaches the document. Style 2 reads the one character
 * before the insertion point to decide whether the new text starts a word, then walks the new text
 * letter by letter. setFormatStyle runs the current text through the filter again.
 */
package com.welrira.textfields;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that changes the case of the text as it is typed or set: style 0 gives upper case
 * (registration numbers, postcodes), style 1 lower case, and style 2 a capital for the first
 * letter of each word (names: "o'brien-smith" gives "O'Brien-Smith"), leaving the other letters
 * as typed. Until setFormatStyle is called, and for any other style, the text is left as it is.
 */
public class FormattedTextField extends JTextField
{
	/**
	 * -1 matches no style, so text passes unchanged until a style is set.
	 */
	private byte	formatStyle	= -1;

	public FormattedTextField(int columns)
	{
		super(columns);

		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
			{
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException
				{
					fb.insertString(offset, formatted(fb, offset, text), attr);
				}

				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException
				{
					fb.replace(offset, length, formatted(fb, offset, text), attrs);
				}
			});
	}

	/**
	 * Sets the style and applies it to the text already in the field.
	 */
	public void setFormatStyle(byte formatStyle)
	{
		this.formatStyle = formatStyle;
		// setText replaces the whole text, so it reaches the filter at offset 0 and its first
		// letter counts as a word start.
		setText(getText());
	}

	private String formatted(DocumentFilter.FilterBypass fb, int offset, String text)
			throws BadLocationException
	{
		// A replace with null text only deletes, so there is nothing to convert.
		if (text == null)
		{
			return null;
		}

		if (formatStyle == 0)
		{
			return text.toUpperCase();
		}

		if (formatStyle == 1)
		{
			return text.toLowerCase();
		}

		if (formatStyle == 2)
		{
			// In a replace, the character checked is the one just before the replaced range, which
			// stays in the document.
			StringBuilder formattedText = new StringBuilder(text);
			// A letter starts a word when the character before it, in the field or in the new
			// text, is not a letter.
			boolean wordStart = offset == 0 || !Character.isLetter(fb.getDocument().getText(offset - 1, 1).charAt(0));

			for (int i = 0; i < formattedText.length(); i++)
			{
				char c = formattedText.charAt(i);

				if (wordStart && Character.isLetter(c))
				{
					formattedText.setCharAt(i, Character.toUpperCase(c));
				}

				// Any non-letter starts a new word, digits and apostrophes included, so 3rd gives
				// 3Rd.
				wordStart = !Character.isLetter(c);
			}

			return formattedText.toString();
		}

		return text;
	}
}
