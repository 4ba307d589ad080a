/*
 * A DefaultCellEditor over a new combo box built from the items, adding a way to attach key
 * listeners to that box.
 */
package com.welrira.utils;

import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor that chooses the cell value from a drop-down list of the given items.
 */
public class DropdownCellEditor extends DefaultCellEditor
{
	public DropdownCellEditor(Object[] items)
	{
		super(new JComboBox<Object>(items));
	}

	public DropdownCellEditor(Vector<?> items)
	{
		// toArray copies the vector, so later changes to it do not reach the list.
		super(new JComboBox<Object>(items.toArray()));
	}

	/**
	 * The listener goes on the drop-down list, which receives the keys while a cell is edited.
	 */
	public void addKeyListener(KeyListener l)
	{
		// editorComponent is DefaultCellEditor's protected field holding the combo box built in
		// the constructor.
		editorComponent.addKeyListener(l);
	}
}
