/*
 * Stand-in (stubs/) for Outlook's mail importance, written for Red Kite from its callers. NORMAL
 * is what a new mail has until it is given another.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType
{
	HIGH,
	NORMAL,
	LOW
}
