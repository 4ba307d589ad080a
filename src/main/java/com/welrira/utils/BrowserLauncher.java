/*
 * The text is made into a URI first, so malformed text throws URISyntaxException before the
 * desktop is asked to browse.
 */
package com.welrira.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the desktop's default browser.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws Exception
	{
		Desktop.getDesktop().browse(new URI(url));
	}
}
