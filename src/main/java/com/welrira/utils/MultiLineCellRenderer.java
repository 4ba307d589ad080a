/*
 * One text area serves every cell, loaded each time with that cell's colours, font and text.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell's text over several lines: it breaks at each newline and, when lineWrap is on, also
 * wraps long lines at word boundaries to the column width.
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer
{
	public MultiLineCellRenderer()
	{
		this(true);
	}

	public MultiLineCellRenderer(boolean lineWrap)
	{
		super();
		setLineWrap(lineWrap);
		setWrapStyleWord(true);
		// Opaque, so the background colour set per cell is painted.
		setOpaque(true);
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
		// Taken from the table on every call, so a change to the table's font shows in the cells.
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		return this;
	}
}
