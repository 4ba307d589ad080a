/*
 * Every constructor binds Escape in the root pane's WHEN_IN_FOCUSED_WINDOW map. The bound action
 * posts a WINDOW_CLOSING event to the dialog, so the key works whichever child has the focus.
 */
package com.welrira.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A JDialog that the Escape key closes. Escape closes it as the window's close button does, so
 * the dialog's window listeners and default close operation apply.
 */
public class EscapeDialog extends JDialog
{
	public EscapeDialog()
	{
		super();
		closeOnEscape();
	}

	public EscapeDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		closeOnEscape();
	}

	public EscapeDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		closeOnEscape();
	}

	private void closeOnEscape()
	{
		// The input map ties the key stroke to the name "closeDialog", and the action map ties
		// that name to the action. Both entries are needed for the key to do anything.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
		getRootPane().getActionMap().put("closeDialog", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Closing through an event rather than dispose lets the default close
					// operation decide; with DO_NOTHING_ON_CLOSE the dialog stays open.
					dispatchEvent(new WindowEvent(EscapeDialog.this, WindowEvent.WINDOW_CLOSING));
				}
			});
	}
}
