/*
 * One label serves every header cell it renders. It carries the icon and border set once and
 * ignores the cell value, so the column's title text is never shown.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table column header that shows an image instead of text.
 */
public class ImageTableHeaderRenderer extends DefaultTableCellRenderer
{
	public ImageTableHeaderRenderer(Icon icon)
	{
		super();
		setIcon(icon);
		setHorizontalAlignment(SwingConstants.CENTER);
		// The border comes from the look and feel, so this header matches the table's other
		// headers.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return this;
	}
}
