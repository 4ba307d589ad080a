/*
 * Stand-in (stubs/) for Microsoft Outlook, the host program that Red Kite sends its mail through,
 * written for Red Kite from its callers. No Outlook, COM or network is used.
 *
 * - The current user, and the one mail account (its DisplayName, SmtpAddress and UserName), are
 *   named by the system property redkite.outlook.user, else by user.name.
 * - The outbox is the folder named by the system property redkite.outbox, else the folder
 *   "outbox" in the working folder (user.dir). It is made when the first mail is sent.
 * - Each mail sent is written whole into the outbox as a plain text file; see OutlookMail for the
 *   format.
 * - Folders and accounts are plain objects; the outbox has no subfolders.
 */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.io.File;

public class Outlook
{
	private final String userName = System.getProperty("redkite.outlook.user", System.getProperty("user.name"));
	private final Dispatch application = new Dispatch();
	private final Dispatch account = new Dispatch();

	/**
	 * Builds the application object: its Session holds Accounts, a collection of one account.
	 */
	public Outlook()
	{
		account.setProperty("DisplayName", userName);
		account.setProperty("SmtpAddress", userName);
		account.setProperty("UserName", userName);

		Dispatch accounts = new Dispatch();
		accounts.addItem(account);

		Dispatch session = new Dispatch();
		session.setProperty("Accounts", accounts);

		application.setProperty("Session", session);
	}

	public Dispatch getApplicationDispatch()
	{
		return application;
	}

	public OutlookUser getCurrentUser()
	{
		return new OutlookUser(userName);
	}

	/**
	 * FolderType has only OUTBOX. Mail created in it is sent with the account above unless the
	 * mail is given another.
	 */
	public OutlookFolder getDefaultFolder(FolderType type)
	{
		File outbox = new File(System.getProperty("redkite.outbox", new File(System.getProperty("user.dir"), "outbox").getPath()));

		return new OutlookFolder("Outbox", outbox, account);
	}
}
