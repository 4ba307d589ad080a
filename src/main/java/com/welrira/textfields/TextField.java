/*
 * A JTextField subclass whose constructors pass their arguments straight to JTextField.
 */
package com.welrira.textfields;

import javax.swing.JTextField;

/**
 * The program's single-line text field.
 */
public class TextField extends JTextField
{
	public TextField()
	{
		super();
	}

	public TextField(int columns)
	{
		super(columns);
	}
}
