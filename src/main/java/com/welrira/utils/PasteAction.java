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
 * Edit menu action: pastes the clipboard text over the selection in the text component that has,
 * or last had, the focus.
 */
public class PasteAction extends TextAction
{
	public PasteAction(Icon icon)
	{
		super("Paste");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e)
	{
		JTextComponent textComponent = getTextComponent(e);
		// Null when no text component has had the focus; then the action does nothing.
		if (textComponent != null)
		{
			textComponent.paste();
		}
	}
}
