/*
 * A TextAction, so getTextComponent finds the target from the event source or from the text
 * component that last had the focus.
 */
package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: clears all the text in the text component that has, or last had, the focus.
 */
public class ClearAllAction extends TextAction
{
	public ClearAllAction()
	{
		super("Clear all");
	}

	public void actionPerformed(ActionEvent e)
	{
		JTextComponent textComponent = getTextComponent(e);
		// Read-only or disabled components are left untouched, so the menu cannot erase text the
		// user could not edit.
		if (textComponent != null && textComponent.isEditable() && textComponent.isEnabled())
		{
			textComponent.setText("");
		}
	}
}
