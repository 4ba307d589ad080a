/*
 * A DefaultCellEditor over a caller's check box, adding a way to attach key listeners to that box.
 */
package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * A table cell editor that edits a Boolean cell with the given check box.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
	public CheckBoxCellEditor(JCheckBox checkBox)
	{
		super(checkBox);
	}

	/**
	 * The listener goes on the check box, which receives the keys while a cell is edited.
	 */
	public void addKeyListener(KeyListener l)
	{
		// editorComponent is DefaultCellEditor's protected field holding the check box passed to
		// the constructor.
		editorComponent.addKeyListener(l);
	}
}
