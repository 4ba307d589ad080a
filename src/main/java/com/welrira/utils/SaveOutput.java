/*
 * Swaps System.out and System.err through static fields. stop restores the streams saved by the
 * most recent start.
 */
package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Sends System.out and System.err to a log file, and back again.
 */
public class SaveOutput
{
	private static PrintStream oldOut;
	private static PrintStream oldErr;
	private static PrintStream logStream;

	/**
	 * From now on System.out and System.err are written to the end of the named file.
	 */
	public static void start(String filename) throws IOException
	{
		oldOut = System.out;
		oldErr = System.err;
		// Opened for appending with auto-flush, so each println reaches the file at once and
		// earlier logs are kept.
		logStream = new PrintStream(new FileOutputStream(filename, true), true);
		System.setOut(logStream);
		System.setErr(logStream);
	}

	/**
	 * Puts System.out and System.err back as they were before start, and closes the log file.
	 */
	public static void stop()
	{
		// Makes stop do nothing when start has not run, or when stop has already run.
		if (logStream == null)
		{
			return;
		}
		System.setOut(oldOut);
		System.setErr(oldErr);
		logStream.close();
		logStream = null;
	}
}
