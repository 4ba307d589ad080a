/*
 * Declares, package-private, the operations every screen must provide; only delete and save may
 * throw, so only their callers must handle a failure.
 */
package com.welrira.redkite;

/**
 * The methods that Navigation calls by name on every screen: init when the screen is opened,
 * clear and clearFilter, find, add, delete and save from the toolbar and menus, and modified
 * before the screen is left.
 */
interface ApplicationScreenInterface
	{
	public void init();

	public void clearFilter();

	public void clear();

	public void find();

	public void add();

	public void delete() throws Exception;

	public void save() throws Exception;

	public boolean modified();
	}
