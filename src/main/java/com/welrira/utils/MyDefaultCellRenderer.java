/*
 * A DefaultTableCellRenderer subclass that changes only the selected flag it passes on.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The default table cell renderer, except that a focused cell is shown in the selection colours
 * even when it is not selected, as DateCellRenderer does, so a row reads alike in every column.
 */
public class MyDefaultCellRenderer extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Passing isSelected || hasFocus makes the superclass choose selection colours for a
		// focused cell even when it is not selected.
		return super.getTableCellRendererComponent(table, value, isSelected || hasFocus, hasFocus, row, column);
	}
}
