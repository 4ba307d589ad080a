/*
 * A TextAction with an icon, so getTextComponent finds the target from the event source or from
 * the last focused text component.
 */
package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action: copies the selected text to the clipboard in the text component that has, or
 * last had, the focus.
 */
public class CopyAction extends TextAction
{
	public CopyAction(Icon icon)
	{
		super("Copy");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e)
	{
		JTextComponent textComponent = getTextComponent(e);
		// Null when no text component has had the focus; then the action does nothing.
		if (textComponent != null)
		{
			textComponent.copy();
		}
	}
}
