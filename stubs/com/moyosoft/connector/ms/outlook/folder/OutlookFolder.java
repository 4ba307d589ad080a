/*
 * Stand-in (stubs/) for an Outlook folder, written for Red Kite from its callers: a plain object
 * with a name, a folder on disk that its mail is written into, and subfolders (none here).
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;

public class OutlookFolder
{
	private final String name;
	private final File directory;
	private final Dispatch defaultAccount;
	private final FoldersCollection folders = new FoldersCollection();

	public OutlookFolder(String name, File directory, Dispatch defaultAccount)
	{
		this.name = name;
		this.directory = directory;
		this.defaultAccount = defaultAccount;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasChildren()
	{
		return folders.iterator().hasNext();
	}

	public FoldersCollection getFolders()
	{
		return folders;
	}

	/**
	 * ItemType has only MAIL: the new mail is sent into this folder's directory.
	 */
	public OutlookMail createItem(ItemType type)
	{
		return new OutlookMail(directory, defaultAccount);
	}
}
