/*
 * Renders a table cell's Date value as text, formatted by LightDateField with the Params date
 * settings. One label inside one panel is reused for every cell, so each call overwrites the
 * fonts, colours and text left by the previous call. Alignment is applied through the panel's
 * FlowLayout.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class DateCellRenderer
	implements TableCellRenderer 
{
	/**
	 * The panel wraps the label so that the FlowLayout, with a 2-pixel horizontal gap and no
	 * vertical gap, places the label left, right or centre.
	 */
	protected
		JPanel labelPanel = new JPanel();
	protected JLabel
		label = new JLabel();

	public DateCellRenderer()
	{
		super();
		labelPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 2, 0));
		labelPanel.add(label);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, 
			Object value,
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) 
	{
		label.setFont(table.getFont());
		// A focused but unselected cell also gets the selection colours.
		if (isSelected || hasFocus)
		{
			label.setForeground(table.getSelectionForeground());
			label.setBackground(table.getSelectionBackground());
			labelPanel.setForeground(table.getSelectionForeground());
			labelPanel.setBackground(table.getSelectionBackground());
		}
		else
		{
			label.setForeground(table.getForeground());
			label.setBackground(table.getBackground());
			labelPanel.setForeground(table.getForeground());
			labelPanel.setBackground(table.getBackground());
		}

		// A null value clears the old text, so the previous cell's date is not shown.
		if (value == null)
		{
			label.setText("");
		}
		else
		{
			// A new LightDateField is made for each non-null cell. The value must be a Date for
			// the cast to succeed.
			LightDateField
				dt = new LightDateField();
			   dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dt.setDate((Date)value);
			label.setText(dt.getText());
		}

		return labelPanel;
	}

	public void setToolTipText(String tt)
	{
		labelPanel.setToolTipText(tt);
	}

	/**
	 * An alignment other than LEFT, RIGHT or CENTER changes only the label and leaves the panel's
	 * current layout in place.
	 */
	public void setHorizontalAlignment(int alignment)
	{
		label.setHorizontalAlignment(alignment);
		if (alignment == SwingConstants.LEFT)
		{
			labelPanel.setLayout (new FlowLayout(FlowLayout.LEFT, 2, 0));
		}
		else
		if (alignment == SwingConstants.RIGHT)
		{
			labelPanel.setLayout (new FlowLayout(FlowLayout.RIGHT, 2, 0));
		}
		else
		if (alignment == SwingConstants.CENTER)
		{
			labelPanel.setLayout (new FlowLayout(FlowLayout.CENTER, 2, 0));
		}
	}

}
