/*
 * Stand-in (stubs/) for Outlook's attachment types, written for Red Kite from its callers.
 * BY_VALUE: the file is copied with the mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType
{
	BY_VALUE
}
