/*
 * Stand-in (stubs/) for Outlook's item types, written for Red Kite from its callers.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType
{
	/**
	 * Only MAIL; the library's enum also lists Outlook's other item kinds.
	 */
	MAIL
}
