/*
 * Stand-in (stubs/) for an outside Windows shell-link library that can't be had (it needs a native
 * Windows library), written for Red Kite from its caller Shortcut: it writes no link and says so.
 */
package com.xlnt.utils.win32;

public class LinkWin32
{
	public void createLink(String target, String path, String description, String arguments,
		String workingDirectory, String iconFile, int iconIndex) throws Exception
	{
		// Every call throws; the library writes the link.
		throw new Exception("Windows shell links are not available in this build: " + path);
	}
}
