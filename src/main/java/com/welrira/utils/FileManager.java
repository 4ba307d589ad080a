/*
 * Static helpers over java.nio.file.Files and java.io.File. None of them keeps any state.
 */
package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers: copying, making folders, sizes and extensions.
 */
public class FileManager
{
	/**
	 * Copies source to target, replacing target if it exists.
	 */
	public static void copyFile(File source, File target) throws IOException
	{
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Makes the folder, with any missing parent folders. An existing folder is left as it is.
	 */
	public static void createDirectory(File directory) throws IOException
	{
		Files.createDirectories(directory.toPath());
	}

	/**
	 * Returns the size of the file in kilobytes, rounded up, as text such as "12 KB". A file that
	 * does not exist shows as "0 KB".
	 */
	public static String getSize(File file)
	{
		// Adding 1023 before the integer division rounds up: 1 byte gives 1 KB, 1024 gives 1 KB,
		// 1025 gives 2 KB and an empty file gives 0 KB.
		return ((file.length() + 1023) / 1024) + " KB";
	}

	/**
	 * Returns the text after the last dot in the file's name, or null when the name has no
	 * extension. For example report.CSV gives "CSV".
	 */
	public static String getFileExtension(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A dot at index 0, as in ".profile", counts as no extension. A trailing dot, as in
		// "report.", also gives null.
		if (dot <= 0 || dot == name.length() - 1)
		{
			return null;
		}
		return name.substring(dot + 1);
	}

	/**
	 * Returns the file with its extension replaced by extension, or added when it has none. For
	 * example report.txt with "csv" gives report.csv, and report gives report.csv.
	 */
	public static File changeFileExtension(File file, String extension)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is removed, so report.tar.gz becomes report.tar.csv. A
		// leading-dot name such as .profile keeps its whole name and becomes .profile.csv.
		if (dot > 0)
		{
			name = name.substring(0, dot);
		}
		// getParentFile is null for a bare name, and the result is then a relative file with the
		// new name.
		return new File(file.getParentFile(), name + "." + extension);
	}
}
