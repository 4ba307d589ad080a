/*
 * A JTextArea subclass whose constructors pass their arguments straight to JTextArea.
 */
package com.welrira.textfields;

import javax.swing.JTextArea;

/**
 * The program's multi-line text area.
 */
public class TextArea extends JTextArea
{
	public TextArea()
	{
		super();
	}

	public TextArea(int rows, int columns)
	{
		super(rows, columns);
	}
}
