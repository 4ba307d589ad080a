/*
 * Keeps a help file location with the menu name, item name and path of its item, all set only by
 * the constructor.
 */
package com.welrira.redkite;

/**
 * The help file of a menu item, recorded by Navigation while the menus are built.
 */
class MenuItemHelpTopic
	{
	private String helpURL;
	private String menuName;
	private String menuItemName;
	private String menuItemPath;

	MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath)
		{
		this.helpURL = helpURL;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
		this.menuItemPath = menuItemPath;
		}
	}
