/*
 * Lays the text out in the given font with a LineBreakMeasurer and collects one TextLayout per
 * line until all the text is used.
 */
package com.welrira.utils;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Vector;

/**
 * Breaks text into lines that fit a given width when drawn in a given font.
 */
public class StringBreaker
{
	/**
	 * Returns the lines of s, broken at word boundaries where possible, each no wider than
	 * lineLength points in font. Empty text gives no lines.
	 */
	public static Vector<TextLayout> breakString(String s, Font font, float lineLength)
	{
		Vector<TextLayout> lines = new Vector<TextLayout>();
		// Returns early because an empty AttributedString cannot take the font attribute.
		if (s.length() == 0)
		{
			return lines;
		}

		AttributedString text = new AttributedString(s);
		text.addAttribute(TextAttribute.FONT, font);
		// A null transform means identity. The two flags turn on anti-aliasing and fractional
		// metrics, which set the widths used for measuring.
		LineBreakMeasurer measurer = new LineBreakMeasurer(text.getIterator(), new FontRenderContext(null, true, true));
		// Each nextLayout moves the position forward past the line it returns, so the loop ends
		// once the last character is placed.
		while (measurer.getPosition() < s.length())
		{
			lines.addElement(measurer.nextLayout(lineLength));
		}
		return lines;
	}
}
