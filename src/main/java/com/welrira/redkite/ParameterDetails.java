/*
 * Edits the system display settings in two tabs, Amounts and Dates, stored in tblSystemParameters.
 * find loads the row into the fields over the defaults that clear sets. save checks the
 * delimiters, updates the row or inserts it when missing, then calls Params.readParameterDetails.
 * modified reads the row again and compares it field by field with what save would write. The date
 * combos store their selected index as the code, so the order of dateInputFormats and dateFormats
 * is part of the stored data; add, delete and clearFilter are empty.
 */
package com.welrira.redkite;

import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Screen for the single row with ID 1 in tblSystemParameters: how amounts and dates are shown,
 * as Params.readParameterDetails reads them.
 */
class ParameterDetails extends JPanel implements ApplicationScreenInterface {

	/**
	 * The date order for each DateInputFormat code.
	 */
	private static final String[] dateInputFormats = { "Day month year", "Month day year", "Year month day" };
	/**
	 * The display pattern for each DateFormat and DateTimeFormat code, as LightDateField uses them.
	 */
	private static final String[] dateFormats = { "dd mm yyyy", "mm dd yyyy", "yyyy mm dd", "dd mmm yyyy", "mmm dd yyyy", "yyyy mmm dd" };

	/**
	 * Reads row 1, for find and modified.
	 */
	private static final String parameterQuery = " select GroupDelimiter," +
												 "        DecimalDelimiter," +
												 "        ShowGroupDelimiter," +
												 "        ShowNegativeInRed," +
												 "        CurrencySymbol," +
												 "        CurrencyCode," +
												 "        DecimalPlaces," +
												 "        DateInputFormat," +
												 "        DateDelimiter," +
												 "        TimeDelimiter," +
												 "        DateFormat," +
												 "        DateTimeFormat" +
												 " from   tblSystemParameters" +
												 " where  ID = 1";

	/**
	 * Tab 0 is Amounts and tab 1 is Dates; checkMand selects them by these indices.
	 */
	private JTabbedPane parameterDetailsPane = new JTabbedPane();

	/**
	 * Only the first character of each delimiter field is saved.
	 */
	private TextField decimalDelimiter = new TextField(2);
	private TextField groupDelimiter = new TextField(2);
	private JCheckBox showGroupDelimiter = new JCheckBox(" Show group delimiter", false);
	private JCheckBox showNegativeInRed = new JCheckBox(" Show negative amounts in red", false);
	/**
	 * The selected string itself is stored; find selects a stored symbol by equality, which leaves
	 * the first item that clear chose when the symbol is not in the list.
	 */
	private JComboBox currencySymbol = new JComboBox(Params.amountCurrencySymbols);
	private TextField currencyCode = new TextField(4);
	private NumberField decimalPlaces = new NumberField(2);

	private JComboBox dateInputFormat = new JComboBox(dateInputFormats);
	/**
	 * dateFormat and dateTimeFormat share one list, so a code means the same pattern in both
	 * columns.
	 */
	private JComboBox dateFormat = new JComboBox(dateFormats);
	private JComboBox dateTimeFormat = new JComboBox(dateFormats);
	private TextField dateDelimiter = new TextField(2);
	private TextField timeDelimiter = new TextField(2);

	/**
	 * Tabs are added Amounts then Dates, giving the indices checkMand uses; the pane sits 60
	 * pixels below the top, centred.
	 */
	ParameterDetails() {
		parameterDetailsPane.add("Amounts",setupAmountPanel());
		parameterDetailsPane.add("Dates",setupDatePanel());

		Box workBox = Box.createVerticalBox();
		workBox.add(Box.createVerticalStrut(60));
		workBox.add(parameterDetailsPane);

		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		add(workBox);
	}

	private void setupCombo(JComboBox combo) {
		combo.setEditable(false);
		combo.setBackground(Color.white);
		combo.setFont(combo.getFont().deriveFont(Font.PLAIN));
		combo.setPreferredSize(new Dimension(150, 20));
	}

	/**
	 * Wraps a field in a left-aligned panel so the grid cell does not stretch it to full width.
	 */
	private JPanel fieldPanel(Component field) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(field);
		return panel;
	}

	/**
	 * Labels on the left, each beside the field of the same index.
	 */
	private JPanel setupPanel(String[] labels, Component[] fields) {
		JPanel labelsPanel = new JPanel();
		// Both grids need one row per entry and the loop reads fields by the label index, so
		// labels and fields must be the same length.
		labelsPanel.setLayout(new GridLayout(labels.length,0,0,7));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(fields.length,0,0,3));
		for (int i = 0; i < labels.length; i++) {
			labelsPanel.add(new JLabel(labels[i]));
			fieldsPanel.add(fieldPanel(fields[i]));
		}

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0,5));
		panel.add(detailPanel,BorderLayout.NORTH);
		panel.setBorder(new EmptyBorder(5,5,5,5));
		return panel;
	}

	private JPanel setupAmountPanel() {
		setupCombo(currencySymbol);
		// The two empty labels stand beside the check boxes, keeping both arrays the same length.
		return setupPanel(
			new String[] { "Decimal delimiter: ", "Group delimiter: ", "", "", "Currency symbol: ", "Currency code: ", "Decimal places: " },
			new Component[] { decimalDelimiter, groupDelimiter, showGroupDelimiter, showNegativeInRed, currencySymbol, currencyCode, decimalPlaces });
	}

	private JPanel setupDatePanel() {
		setupCombo(dateInputFormat);
		setupCombo(dateFormat);
		setupCombo(dateTimeFormat);
		return setupPanel(
			new String[] { "Date input format: ", "Date format: ", "Date-time format: ", "Date delimiter: ", "Time delimiter: " },
			new Component[] { dateInputFormat, dateFormat, dateTimeFormat, dateDelimiter, timeDelimiter });
	}

	/**
	 * The combo index for a stored code; a code out of range shows the first entry.
	 */
	private int comboIndex(JComboBox combo, int code) {
		// Example: code 7 in the six-item dateFormat list gives 0, code 4 gives 4, and -1 gives 0.
		if (code < 0 || code >= combo.getItemCount()) return 0;
		return code;
	}

	/**
	 * Checks in tab order and stops at the first empty delimiter, showing its tab and focusing it
	 * before throwing. A field of spaces is not empty here, and delimiter then stores a single
	 * space.
	 */
	private void checkMand() throws Exception {
		if (decimalDelimiter.getText().equals("")) {
			parameterDetailsPane.setSelectedIndex(0);
			decimalDelimiter.requestFocus();
			throw new Exception("Enter a decimal delimiter");
		}
		if (groupDelimiter.getText().equals("")) {
			parameterDetailsPane.setSelectedIndex(0);
			groupDelimiter.requestFocus();
			throw new Exception("Enter a group delimiter");
		}
		if (dateDelimiter.getText().equals("")) {
			parameterDetailsPane.setSelectedIndex(1);
			dateDelimiter.requestFocus();
			throw new Exception("Enter a date delimiter");
		}
		if (timeDelimiter.getText().equals("")) {
			parameterDetailsPane.setSelectedIndex(1);
			timeDelimiter.requestFocus();
			throw new Exception("Enter a time delimiter");
		}
	}

	/**
	 * The fields as stored: the first character of each delimiter, "T" or "F" for the boxes.
	 */
	private String delimiter(TextField field) {
		// Trimmed unless the text is only spaces, then cut to one character. Example: " ; " gives
		// ";", two spaces give one space, and "ab" gives "a".
		String text = field.getText();
		if (text.trim().length() > 0) text = text.trim();
		if (text.length() > 1) text = text.substring(0,1);
		return text;
	}

	private String flag(JCheckBox box) {
		if (box.isSelected()) return "T";
		return "F";
	}

	/**
	 * Loads the stored settings and puts the cursor in the first field of the Amounts tab.
	 */
	public void init() {
		find();
		decimalDelimiter.requestFocus();
	}

	public void clearFilter() {
	}

	/**
	 * Shows the settings that Params starts with.
	 */
	public void clear() {
		decimalDelimiter.setText(".");
		groupDelimiter.setText(",");
		showGroupDelimiter.setSelected(true);
		showNegativeInRed.setSelected(false);
		currencySymbol.setSelectedIndex(0);
		currencyCode.setText("");
		decimalPlaces.setNumber(2);
		dateInputFormat.setSelectedIndex(0);
		// Index 3 selects "dd mmm yyyy" in both date lists.
		dateFormat.setSelectedIndex(3);
		dateTimeFormat.setSelectedIndex(3);
		dateDelimiter.setText("-");
		timeDelimiter.setText(":");
	}

	public void find() {
		try {
			// The fields are reset only after the query returns, so a failed query leaves them as
			// they were.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",parameterQuery);
			// Without a row the form shows the starting settings, and save inserts the row.
			clear();
			if (resultSet.next()) {
				groupDelimiter.setText(value(resultSet.getString(1)));
				decimalDelimiter.setText(value(resultSet.getString(2)));
				// Only "T" checks a box; "F", null or any other value clears it.
				showGroupDelimiter.setSelected("T".equals(resultSet.getString(3)));
				showNegativeInRed.setSelected("T".equals(resultSet.getString(4)));
				currencySymbol.setSelectedItem(value(resultSet.getString(5)).trim());
				currencyCode.setText(resultSet.getString(6) == null ? "" : resultSet.getString(6).trim());
				// getInt gives 0 for a null DecimalPlaces.
				decimalPlaces.setNumber(resultSet.getInt(7));
				dateInputFormat.setSelectedIndex(comboIndex(dateInputFormat,resultSet.getInt(8)));
				dateDelimiter.setText(value(resultSet.getString(9)));
				timeDelimiter.setText(value(resultSet.getString(10)));
				dateFormat.setSelectedIndex(comboIndex(dateFormat,resultSet.getInt(11)));
				dateTimeFormat.setSelectedIndex(comboIndex(dateTimeFormat,resultSet.getInt(12)));
			}
			resultSet.close();
		}
		catch (SQLException ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the system parameters\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);}
		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the system parameters\n" + ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
	}

	/**
	 * A stored delimiter is one character, which may be a space, so it is not trimmed.
	 */
	private String value(String stored) {
		if (stored == null) return "";
		// Example: null gives "", a single space stays a space, and "ab" gives "a".
		if (stored.length() > 1) return stored.substring(0,1);
		return stored;
	}

	public void add() {
	}

	public void delete() throws Exception {
	}

	/**
	 * Writes row 1, then has Params read it so that the new formats take effect.
	 */
	public void save() throws Exception {
		// Nothing is written when a delimiter is empty.
		checkMand();

		boolean insert = true;
		try {
			// Checks for row 1 first, since the update would change nothing when the row is
			// missing.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement","select 0 from tblSystemParameters where ID = 1");
			if (resultSet.next()) insert = false;
			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		String saveStatement;
		// The insert takes the same twelve values in the same order as the update, with ID fixed
		// at 1, so one set of bindings serves both.
		if (insert) {
			saveStatement = " insert into tblSystemParameters" +
							"	(GroupDelimiter," +
							"	 DecimalDelimiter," +
							"	 ShowGroupDelimiter," +
							"	 ShowNegativeInRed," +
							"	 CurrencySymbol," +
							"	 CurrencyCode," +
							"	 DecimalPlaces," +
							"	 DateInputFormat," +
							"	 DateDelimiter," +
							"	 TimeDelimiter," +
							"	 DateFormat," +
							"	 DateTimeFormat," +
							"	 ID)" +
							" values(?,?,?,?,?,?,?,?,?,?,?,?,1)";
		}
		else {
			saveStatement = " update tblSystemParameters" +
							" set    GroupDelimiter = ?," +
							"        DecimalDelimiter = ?," +
							"        ShowGroupDelimiter = ?," +
							"        ShowNegativeInRed = ?," +
							"        CurrencySymbol = ?," +
							"        CurrencyCode = ?," +
							"        DecimalPlaces = ?," +
							"        DateInputFormat = ?," +
							"        DateDelimiter = ?," +
							"        TimeDelimiter = ?," +
							"        DateFormat = ?," +
							"        DateTimeFormat = ?" +
							" where  ID = 1";
		}

		try {
			PreparedStatement statement = DatabaseManager.db.prepareStatement(saveStatement);
			// Bindings follow the shared column order, group delimiter before decimal delimiter.
			statement.setString(1,delimiter(groupDelimiter));
			statement.setString(2,delimiter(decimalDelimiter));
			statement.setString(3,flag(showGroupDelimiter));
			statement.setString(4,flag(showNegativeInRed));
			statement.setString(5,(String)currencySymbol.getSelectedItem());
			statement.setString(6,currencyCode.getText().trim());
			statement.setInt(7,decimalPlaces.getNumber());
			// The date combos' indices are the stored codes that comboIndex maps back in find.
			statement.setInt(8,dateInputFormat.getSelectedIndex());
			statement.setString(9,delimiter(dateDelimiter));
			statement.setString(10,delimiter(timeDelimiter));
			statement.setInt(11,dateFormat.getSelectedIndex());
			statement.setInt(12,dateTimeFormat.getSelectedIndex());
			statement.executeUpdate();
			statement.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		// Reached only after the statement succeeded; an SQL error ends the save before Params is
		// read again.
		Params.readParameterDetails();
	}

	/**
	 * Compares the stored row with the fields; without a row, with the starting settings. If the
	 * query fails, the screen reports no change.
	 */
	public boolean modified() {
		// The values for a missing row mirror clear, except that the currency symbol starts as
		// empty text.
		String groupDelim = ",";
		String decimalDelim = ".";
		String showGroupDelim = "T";
		String showNegInRed = "F";
		String currencySym = "";
		String currencyCd = "";
		int decimalPlcs = 2;
		int dateInputFmt = 0;
		String dateDelim = "-";
		String timeDelim = ":";
		int dateFmt = 3;
		int dateTimeFmt = 3;

		try {
			// The row is read again and not remembered from find, so a change stored since the
			// last find also counts as a difference.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",parameterQuery);
			if (resultSet.next()) {
				groupDelim = value(resultSet.getString(1));
				decimalDelim = value(resultSet.getString(2));
				// Anything other than "T" counts as "F", the same rule find applies to the boxes.
				showGroupDelim = "T".equals(resultSet.getString(3)) ? "T" : "F";
				showNegInRed = "T".equals(resultSet.getString(4)) ? "T" : "F";
				currencySym = value(resultSet.getString(5)).trim();
				if (resultSet.getString(6) != null) currencyCd = resultSet.getString(6).trim();
				decimalPlcs = resultSet.getInt(7);
				// Codes pass through comboIndex as in find, so an out-of-range stored code is not
				// a change by itself.
				dateInputFmt = comboIndex(dateInputFormat,resultSet.getInt(8));
				dateDelim = value(resultSet.getString(9));
				timeDelim = value(resultSet.getString(10));
				dateFmt = comboIndex(dateFormat,resultSet.getInt(11));
				dateTimeFmt = comboIndex(dateTimeFormat,resultSet.getInt(12));
			}
			resultSet.close();
		}
		catch (Exception ex) {return false;}

		boolean modifiedFlag = false;
		// Each field is turned into its stored form first, with delimiter and flag as save uses
		// them, so a field that save would write unchanged is no change. Example: a group
		// delimiter typed as " , " matches a stored ",".
		if (!groupDelim.equals(delimiter(groupDelimiter))) modifiedFlag = true;
		if (!decimalDelim.equals(delimiter(decimalDelimiter))) modifiedFlag = true;
		if (!showGroupDelim.equals(flag(showGroupDelimiter))) modifiedFlag = true;
		if (!showNegInRed.equals(flag(showNegativeInRed))) modifiedFlag = true;
		// The selected item is compared with the stored symbol; a null selection counts as a
		// change.
		if (!currencySym.equals(currencySymbol.getSelectedItem())) modifiedFlag = true;
		if (!currencyCd.equals(currencyCode.getText().trim())) modifiedFlag = true;
		if (decimalPlcs != decimalPlaces.getNumber()) modifiedFlag = true;
		if (dateInputFmt != dateInputFormat.getSelectedIndex()) modifiedFlag = true;
		if (!dateDelim.equals(delimiter(dateDelimiter))) modifiedFlag = true;
		if (!timeDelim.equals(delimiter(timeDelimiter))) modifiedFlag = true;
		if (dateFmt != dateFormat.getSelectedIndex()) modifiedFlag = true;
		if (dateTimeFmt != dateTimeFormat.getSelectedIndex()) modifiedFlag = true;
		return modifiedFlag;
	}
}
