/*
 * Replacement (stubs/) for an outside date picker component that can't be had, written for Red Kite
 * from its callers: an editable combo box (the picker's first child, as Vehicle expects) where a
 * date is typed as day/month/year or picked from a drop-down list of days. Subclasses override
 * commitEdit() and complete the protected dateModel before the typed date is committed.
 */
package com.standbysoft.component.date.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JDatePicker extends JPanel
{
	/**
	 * The parts of the date being edited, as read from the typed text.
	 */
	protected DateModel dateModel = new DateModel();

	private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	private final SimpleDateFormat textFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	private final JComboBox<String> comboBox = new JComboBox<String>();
	private Date selectedDate;
	private String shownText = "";
	private boolean updating = false;

	public JDatePicker()
	{
		setLayout(new BorderLayout());
		add(comboBox, BorderLayout.CENTER);
		comboBox.setEditable(false);

		// Enter in the editor or a day picked from the list commits the text.
		comboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updating)
					return;
				Object item = comboBox.getSelectedItem();
				if (comboBox.isEditable() && item != null)
					getEditorField().setText(item.toString());
				commitText();
			}
		});
		getEditorField().addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				commitText();
			}
		});
		// The list holds the days of the month before, of and after the date shown.
		comboBox.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				fillList();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
		display(null);
	}

	/**
	 * Commits what dateModel holds: a complete, valid date becomes the selected date, empty text
	 * clears it, and anything else brings back the date selected before.
	 */
	public void commitEdit()
	{
		if (getText().trim().equals(""))
			selectedDate = null;
		else
		{
			Date date = dateModel.getDate();
			if (date != null)
				selectedDate = date;
		}
		display(selectedDate);
	}

	public Date getSelectedDate()
	{
		if (!getText().equals(shownText))
			commitText();
		return selectedDate;
	}

	/**
	 * The date as the program shows dates by default (Params.dateFormat 3, 14-Dec-2026), which is
	 * how its callers read this text back.
	 */
	public String getSelectedDateAsText()
	{
		Date date = getSelectedDate();
		return date == null ? "" : textFormat.format(date);
	}

	public void setSelectedDate(Date date)
	{
		selectedDate = date == null ? null : new Date(date.getTime());
		display(selectedDate);
	}

	public void setEditable(boolean editable)
	{
		comboBox.setEditable(editable);
		display(selectedDate);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled);
	}

	/**
	 * Keys are typed into the editor, so its listeners are the ones that hear them.
	 */
	public void addKeyListener(KeyListener listener)
	{
		getEditorField().addKeyListener(listener);
	}

	public void requestFocus()
	{
		if (comboBox.isEditable())
			getEditorField().requestFocus();
		else
			comboBox.requestFocus();
	}

	private JTextField getEditorField()
	{
		return (JTextField) comboBox.getEditor().getEditorComponent();
	}

	private String getText()
	{
		if (comboBox.isEditable())
			return getEditorField().getText();
		Object item = comboBox.getSelectedItem();
		return item == null ? "" : item.toString();
	}

	private void commitText()
	{
		dateModel.read(getText());
		commitEdit();
	}

	private void display(Date date)
	{
		shownText = date == null ? "" : format.format(date);
		dateModel.read(shownText);
		updating = true;
		comboBox.getModel().setSelectedItem(shownText);
		getEditorField().setText(shownText);
		updating = false;
	}

	private void fillList()
	{
		String text = getText();
		Calendar day = Calendar.getInstance();
		Date date = dateModel.getDate();
		if (date != null)
			day.setTime(date);
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, -1);
		Calendar end = (Calendar) day.clone();
		end.add(Calendar.MONTH, 3);
		Vector<String> days = new Vector<String>();
		while (day.before(end))
		{
			days.addElement(format.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(days);
		model.setSelectedItem(text);
		updating = true;
		comboBox.setModel(model);
		updating = false;
	}

	/**
	 * Day, month and year of the date being edited, each either set or not. Text is read as
	 * day/month/year, with any non-digits between the numbers; a two-digit year is taken in the
	 * century that puts it nearest the current year.
	 */
	public static class DateModel
	{
		private final Integer[] values = new Integer[Calendar.FIELD_COUNT];

		public boolean isSet(int field)
		{
			return values[field] != null;
		}

		public void set(int field, int value)
		{
			values[field] = Integer.valueOf(value);
		}

		void read(String text)
		{
			java.util.Arrays.fill(values, null);
			String[] parts = text.trim().split("\\D+");
			int[] fields = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
			for (int i = 0, f = 0; i < parts.length && f < fields.length; i++)
			{
				if (parts[i].equals(""))
					continue;
				int value = Integer.parseInt(parts[i].length() > 9 ? parts[i].substring(0, 9) : parts[i]);
				if (fields[f] == Calendar.MONTH)
					value--;
				if (fields[f] == Calendar.YEAR && parts[i].length() <= 2)
				{
					int thisYear = Calendar.getInstance().get(Calendar.YEAR);
					value += thisYear - thisYear % 100;
					if (value > thisYear + 50)
						value -= 100;
					else if (value <= thisYear - 50)
						value += 100;
				}
				set(fields[f++], value);
			}
		}

		/**
		 * The date that day, month and year give, or null when one is missing or they make no date.
		 */
		Date getDate()
		{
			if (!isSet(Calendar.DAY_OF_MONTH) || !isSet(Calendar.MONTH) || !isSet(Calendar.YEAR))
				return null;
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setLenient(false);
			calendar.set(values[Calendar.YEAR].intValue(), values[Calendar.MONTH].intValue(),
				values[Calendar.DAY_OF_MONTH].intValue());
			try
			{
				return calendar.getTime();
			}
			catch (IllegalArgumentException ex)
			{
				return null;
			}
		}
	}
}
