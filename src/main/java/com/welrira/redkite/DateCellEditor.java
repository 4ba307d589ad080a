/*
 * Lends one shared date picker to whichever cell is being edited: it loads the picker with the
 * cell's value and returns the picker's date when editing stops.
 */
package com.welrira.redkite;

import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Date cell of a table with a date picker. The value is the picker's selected date, or
 * null when the cell is left empty.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor
	{
	private JDatePicker datePicker;

	public DateCellEditor(JDatePicker datePicker)
		{
		this.datePicker = datePicker;
		}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
		// The cast means the column must hold Date values or null; any other value throws a
		// ClassCastException.
		datePicker.setSelectedDate((Date) value);
		return datePicker;
		}

	/**
	 * The picker takes a date typed into it when its selected date is read.
	 */
	public Object getCellEditorValue()
		{
		return datePicker.getSelectedDate();
		}

	/**
	 * The text field of the picker, which takes the typing.
	 */
	public Component getComponent()
		{
		// Reaches the text field by taking the picker's first child as a JComboBox and returning
		// its editor component; any other first child makes the cast throw.
		return ((JComboBox) datePicker.getComponent(0)).getEditor().getEditorComponent();
		}

	/**
	 * Listens to the keys typed into the picker's text field.
	 */
	public void addKeyListener(KeyListener l)
		{
		getComponent().addKeyListener(l);
		}
	}
