/*
 * Stand-in (stubs/) for a collection of Outlook folders, written for Red Kite from its callers:
 * a plain list of OutlookFolder objects to iterate over.
 */
package com.moyosoft.connector.ms.outlook.folder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FoldersCollection implements Iterable<OutlookFolder>
{
	private final List<OutlookFolder> folders = new ArrayList<OutlookFolder>();

	public Iterator<OutlookFolder> iterator()
	{
		return folders.iterator();
	}
}
