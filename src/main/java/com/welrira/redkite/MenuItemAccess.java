/*
 * Holds the path and both names of one stored row; the constructor sets them and only the menu
 * name and item name have getters.
 */
package com.welrira.redkite;

/**
 * One row of tblMenuAccess: a menu item that the users of a user type may use. Navigation matches
 * it on the menu name and item name.
 */
class MenuItemAccess
	{
	private String menuItemPath;
	private String menuName;
	private String menuItemName;

	MenuItemAccess(String menuItemPath, String menuName, String menuItemName)
		{
		this.menuItemPath = menuItemPath;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
		}

	public String getMenuName()
		{
		return menuName;
		}

	public String getMenuItemName()
		{
		return menuItemName;
		}
	}
