/*
 * One read-only text area in a scroll pane serves every cell. getTableCellEditorComponent loads
 * the cell value into it and, when editable, queues editInDialog. The dialog edits its own copy of
 * the text. On OK the copy is written back into the shared area before stopCellEditing, so
 * getCellEditorValue, which reads that area, returns the new text.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor for text of several lines. The cell shows the text in a read-only,
 * scrollable text area, so it can be read, selected and copied in place. When editable is true,
 * editing the cell opens a dialog over owner, with the given title, in which the text can be
 * changed; OK stores the new text and Cancel keeps the old.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private Frame owner;
	private String title;
	private boolean editable;
	private JTextArea textArea = new JTextArea();
	private JScrollPane scrollPane = new JScrollPane(textArea);

	public MultiLineCellEditor(Frame owner, String title, boolean editable, boolean lineWrap)
	{
		this.owner = owner;
		this.title = title;
		this.editable = editable;
		// The area is always read-only, so text changes only through the dialog.
		textArea.setEditable(false);
		textArea.setLineWrap(lineWrap);
		textArea.setWrapStyleWord(true);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Selection colours mark the area as the cell being edited.
		textArea.setForeground(table.getSelectionForeground());
		textArea.setBackground(table.getSelectionBackground());
		textArea.setText(value == null ? "" : value.toString());
		// Puts the caret at the start, so the scroll pane shows the beginning of long text.
		textArea.setCaretPosition(0);
		if (editable)
		{
			// Queued so the dialog opens only after the table has finished starting the edit and
			// has placed the editor.
			EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						editInDialog();
					}
				});
		}
		return scrollPane;
	}

	private void editInDialog()
	{
		// Ten rows by forty columns. It copies the shared area's font and wrapping, so the text
		// looks the same as in the cell.
		JTextArea dialogText = new JTextArea(textArea.getText(), 10, 40);
		dialogText.setFont(textArea.getFont());
		dialogText.setLineWrap(textArea.getLineWrap());
		dialogText.setWrapStyleWord(true);
		if (JOptionPane.showConfirmDialog(owner, new JScrollPane(dialogText), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			textArea.setText(dialogText.getText());
			stopCellEditing();
		}
		else
		{
			// Cancel, or closing the dialog, cancels editing, so the table keeps the old value.
			cancelCellEditing();
		}
	}

	public Object getCellEditorValue()
	{
		// When editable is false, this is the cell's unchanged text as a String.
		return textArea.getText();
	}

	public Font getFont()
	{
		return textArea.getFont();
	}

	public void setFont(Font font)
	{
		textArea.setFont(font);
	}

	/**
	 * The listener goes on the text area, which receives the clicks while a cell is edited.
	 */
	public void addMouseListener(MouseListener l)
	{
		textArea.addMouseListener(l);
	}

	/**
	 * The listener goes on the text area, which receives the keys while a cell is edited.
	 */
	public void addKeyListener(KeyListener l)
	{
		textArea.addKeyListener(l);
	}
}
