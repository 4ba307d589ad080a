/*
 * One check box serves every cell. Each call resets its colours and tick from the table and the
 * value, then returns the box itself for the table to paint.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box, ticked for true. Null shows unticked.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
	public CheckBoxRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A focused cell takes the selection colours even when it is not selected.
		if (isSelected || hasFocus)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// Comparing with Boolean.TRUE means null or a non-Boolean value shows unticked without an
		// exception.
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}
