/*
 * Small static string helpers for SQL, file path, padding and replacement text. Each method works
 * on its argument alone and keeps no state between calls.
 */
package com.welrira.utils;

import java.io.File;

/**
 * String helpers used when building SQL, file names and letter text.
 */
public class StringManager
{
	/**
	 * Doubles each single quote so the text can stand inside a quoted SQL string literal; the
	 * caller adds the enclosing quotes. For example O'Neil becomes O''Neil. Null stays null.
	 */
	public static String SQLStringFormat(String s)
	{
		if (s == null)
		{
			return null;
		}
		return s.replace("'", "''");
	}

	/**
	 * Writes a file path with forward slashes in place of the system's separator, so that the
	 * path stored in the database reads the same for File on any system.
	 */
	public static String slashStringFormat(String path)
	{
		// Only the current system's separator is swapped, so on a system whose separator is
		// already '/', the path comes back as it was.
		return path.replace(File.separatorChar, '/');
	}

	/**
	 * Pads s on the left with padChar up to length characters. A longer s is returned unchanged.
	 * For example ("7", 3, '0') gives "007".
	 */
	public static String padStringLeft(String s, int length, char padChar)
	{
		StringBuilder padded = new StringBuilder();
		// The loop starts at the current length, so it appends length minus s.length() pad
		// characters, and none when s is already that long or longer.
		for (int i = s.length(); i < length; i++)
		{
			padded.append(padChar);
		}
		return padded.append(s).toString();
	}

	/**
	 * Replaces every occurrence of the character c in s with the text replaceWith, which may be
	 * empty to remove it.
	 */
	public static String replaceChar(String s, char c, String replaceWith)
	{
		return s.replace(String.valueOf(c), replaceWith);
	}

	/**
	 * Replaces every occurrence of searchFor in s, taken literally, with replaceWith. Null stays
	 * null.
	 */
	public static String replaceString(String s, String searchFor, String replaceWith)
	{
		if (s == null)
		{
			return null;
		}
		return s.replace(searchFor, replaceWith);
	}
}
