/*
 * Stand-in (stubs/) for Outlook's default folder types, written for Red Kite from its callers.
 */
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType
{
	/**
	 * Only OUTBOX exists here. The connector's FolderType also names Outlook's other default
	 * folders, such as the inbox.
	 */
	OUTBOX
}
