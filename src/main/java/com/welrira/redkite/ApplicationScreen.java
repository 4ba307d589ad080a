/*
 * Holds the four values that describe one screen; they are given together to the constructor and
 * only read back through the getters, since nothing here changes them.
 */
package com.welrira.redkite;

import javax.swing.AbstractAction;

/**
 * One screen that Navigation can show: the screen object (a Component, added as a card), the
 * title shown after the application title, the help file name (null for none) and the actions
 * that are enabled while the screen shows.
 */
public class ApplicationScreen
	{
	private Object screenObject;
	private String screenTitle;
	private String helpURL;
	private AbstractAction[] enabledActions;

	public ApplicationScreen(Object screenObject, String screenTitle, String helpURL, AbstractAction[] enabledActions)
		{
		this.screenObject = screenObject;
		this.screenTitle = screenTitle;
		this.helpURL = helpURL;
		this.enabledActions = enabledActions;
		}

	public Object getScreenObject()
		{
		return screenObject;
		}

	public String getScreenTitle()
		{
		return screenTitle;
		}

	public String getHelpURL()
		{
		return helpURL;
		}

	/**
	 * The stored array itself is returned, so a change made through it shows in this screen's
	 * actions.
	 */
	public AbstractAction[] getEnabledActions()
		{
		return enabledActions;
		}
	}
