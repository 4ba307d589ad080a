/*
 * A DefaultCellEditor over a caller's text field, adding a way to attach key listeners to that
 * field.
 */
package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A table cell editor that edits the cell text in the given text field.
 */
public class CellEditor extends DefaultCellEditor
{
	public CellEditor(JTextField textField)
	{
		super(textField);
	}

	/**
	 * The listener goes on the text field, which receives the keys while a cell is edited.
	 */
	public void addKeyListener(KeyListener l)
	{
		// editorComponent is DefaultCellEditor's protected field holding the text field passed to
		// the constructor.
		editorComponent.addKeyListener(l);
	}
}
