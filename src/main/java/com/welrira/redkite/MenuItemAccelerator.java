/*
 * Holds one stored shortcut and turns its packed key value into a Swing KeyStroke. Example: key
 * code 83 with modifier mask 128 is stored as 83 | (128 << 16) = 8388691, and getKeyStroke splits
 * it back with & 0xFFFF and >>> 16.
 */
package com.welrira.redkite;

import javax.swing.KeyStroke;

/**
 * One row of tblMenuShortcuts: the shortcut key that a user has given to a menu item.
 * AcceleratorKey holds the key code in its low 16 bits and the InputEvent modifier mask
 * (e.g. InputEvent.CTRL_DOWN_MASK) in its high 16 bits, i.e. keyCode | (modifiers << 16).
 */
class MenuItemAccelerator
	{
	private String menuItemPath;
	private String menuName;
	private String menuItemName;
	private int acceleratorKey;

	MenuItemAccelerator(String menuItemPath, String menuName, String menuItemName, int acceleratorKey)
		{
		this.menuItemPath = menuItemPath;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
		this.acceleratorKey = acceleratorKey;
		}

	public String getMenuName()
		{
		return menuName;
		}

	public String getMenuItemName()
		{
		return menuItemName;
		}

	public KeyStroke getKeyStroke()
		{
		return KeyStroke.getKeyStroke(acceleratorKey & 0xFFFF, acceleratorKey >>> 16);
		}
	}
