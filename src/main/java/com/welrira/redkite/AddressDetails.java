/*
 * Swing panel that loads, edits and saves one row of tblAddress keyed by addressID. find and save
 * each record a snapshot in savedAddress, and modified compares the fields against it. Values are
 * trimmed on the way in and out, and blank fields become null in both the stored row and the
 * snapshot. clear resets the ID to 0, so a save after it inserts under a fresh ID.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to enter one address of tblAddress: three lines, town, county, postcode and country. Its
 * label column is as wide as the "Organisation:" label of the Customer panel and its gap, so the
 * fields line up with the organisation name above them. Saving runs on the "db" connection and
 * the caller commits.
 */
class AddressDetails extends JPanel
	{
	/**
	 * 0 means no row yet; save replaces it with a generated ID and returns it.
	 */
	private long addressID;

	private TextField line1 = new TextField(35);
	private TextField line2 = new TextField(35);
	private TextField line3 = new TextField(35);
	private TextField town = new TextField(25);
	private TextField county = new TextField(25);
	private TextField postcode = new TextField(10);
	private TextField country = new TextField(25);

	/**
	 * The address as last found or saved, to tell whether the fields have been changed.
	 */
	private Address savedAddress = new Address("", "", "", "", "", "", "");

	AddressDetails()
		{
		JPanel labelsPanel = new JPanel();
		// Seven rows with 3-pixel gaps, matching the field grid so that each label sits beside its
		// field; the two blank labels stand beside the second and third address lines.
		labelsPanel.setLayout(new GridLayout(7, 0, 0, 3));
		labelsPanel.add(new JLabel("Address:"));
		labelsPanel.add(new JLabel(""));
		labelsPanel.add(new JLabel(""));
		labelsPanel.add(new JLabel("Town:"));
		labelsPanel.add(new JLabel("County:"));
		labelsPanel.add(new JLabel("Postcode:"));
		labelsPanel.add(new JLabel("Country:"));
		// Only the width is fixed; the height stays what the grid asks for.
		labelsPanel.setPreferredSize(new Dimension(new JLabel("Organisation:").getPreferredSize().width + 3, labelsPanel.getPreferredSize().height));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));
		fieldsPanel.add(fieldPanel(line1));
		fieldsPanel.add(fieldPanel(line2));
		fieldsPanel.add(fieldPanel(line3));
		fieldsPanel.add(fieldPanel(town));
		fieldsPanel.add(fieldPanel(county));
		fieldsPanel.add(fieldPanel(postcode));
		fieldsPanel.add(fieldPanel(country));

		Box addressBox = Box.createHorizontalBox();
		addressBox.add(labelsPanel);
		addressBox.add(fieldsPanel);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(addressBox);
		}

	/**
	 * Wrapping each field in a left-aligned flow panel keeps it at its preferred width instead of
	 * stretching it to the grid cell.
	 */
	private JPanel fieldPanel(TextField field)
		{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(field);
		return panel;
		}

	public void init()
		{
		clear();
		}

	public void clear()
		{
		addressID = 0;
		line1.setText("");
		line2.setText("");
		line3.setText("");
		town.setText("");
		county.setText("");
		postcode.setText("");
		country.setText("");
		// Snapshot of the blank fields (all null), so a cleared panel counts as unmodified.
		savedAddress = getAddress();
		}

	/**
	 * Shows the address with that ID; the fields are left empty when there is none.
	 */
	public void find(long addressID) throws Exception
		{
		clear();
		// Set after clear, which zeroes it; the ID is kept even when no row is found, so a later
		// save inserts under this same ID.
		this.addressID = addressID;

		try
			{
			PreparedStatement statement = DatabaseManager.db.prepareStatement(
				" select Line1, Line2, Line3, Town, County, Postcode, Country from tblAddress where ID = ?");
			statement.setLong(1, addressID);
			ResultSet resultSet = statement.executeQuery();

			if (resultSet.next())
				{
				// Null columns show as empty fields, and stored text is shown trimmed.
				line1.setText(trim(resultSet.getString(1)));
				line2.setText(trim(resultSet.getString(2)));
				line3.setText(trim(resultSet.getString(3)));
				town.setText(trim(resultSet.getString(4)));
				county.setText(trim(resultSet.getString(5)));
				postcode.setText(trim(resultSet.getString(6)));
				country.setText(trim(resultSet.getString(7)));
				}

			resultSet.close();
			statement.close();
			}
		catch (SQLException ex)
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		// Taken after the fields are filled so the loaded address counts as unmodified; an SQL
		// error skips it.
		savedAddress = getAddress();
		}

	/**
	 * Updates the address, or inserts it under a new ID when it is not stored yet, and returns its
	 * ID. Empty fields are stored as null.
	 */
	public long save() throws Exception
		{
		try
			{
			boolean insert = true;

			// An existing row is checked for rather than assumed: a positive ID with no row is
			// inserted under that ID instead of updated.
			if (addressID > 0)
				{
				PreparedStatement select = DatabaseManager.db.prepareStatement("select 0 from tblAddress where ID = ?");
				select.setLong(1, addressID);
				ResultSet resultSet = select.executeQuery();
				if (resultSet.next())
					{
					insert = false;
					}
				resultSet.close();
				select.close();
				}

			PreparedStatement statement;

			if (insert)
				{
				if (addressID == 0)
					{
					// Only an address with no ID gets a generated one.
					addressID = IDGenerator.getID("tblAddress", "ID");
					}

				statement = DatabaseManager.db.prepareStatement(
					" insert into tblAddress (Line1, Line2, Line3, Town, County, Postcode, Country, ID) values (?, ?, ?, ?, ?, ?, ?, ?)");
				}
			else
				{
				statement = DatabaseManager.db.prepareStatement(
					" update tblAddress set Line1 = ?, Line2 = ?, Line3 = ?, Town = ?, County = ?, Postcode = ?, Country = ? where ID = ?");
				}

			// Both statements list the seven values first and the ID eighth, so one set of
			// bindings serves insert and update.
			statement.setString(1, nullIfEmpty(line1.getText()));
			statement.setString(2, nullIfEmpty(line2.getText()));
			statement.setString(3, nullIfEmpty(line3.getText()));
			statement.setString(4, nullIfEmpty(town.getText()));
			statement.setString(5, nullIfEmpty(county.getText()));
			statement.setString(6, nullIfEmpty(postcode.getText()));
			statement.setString(7, nullIfEmpty(country.getText()));
			statement.setLong(8, addressID);
			statement.executeUpdate();
			statement.close();
			}
		catch (SQLException ex)
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		// Reached only after the statement has run, so a failed save leaves the fields counted as
		// modified.
		savedAddress = getAddress();

		return addressID;
		}

	public boolean modified()
		{
		Address address = getAddress();

		// Both sides are trimmed and null for blank, so " Leeds " against a saved "Leeds", or
		// spaces typed into an empty field, is no change.
		return !(Objects.equals(address.getLine1(), savedAddress.getLine1())
			&& Objects.equals(address.getLine2(), savedAddress.getLine2())
			&& Objects.equals(address.getLine3(), savedAddress.getLine3())
			&& Objects.equals(address.getTown(), savedAddress.getTown())
			&& Objects.equals(address.getCounty(), savedAddress.getCounty())
			&& Objects.equals(address.getPostcode(), savedAddress.getPostcode())
			&& Objects.equals(address.getCountry(), savedAddress.getCountry()));
		}

	// Track key events on the address fields
	public void addKeyListener(KeyListener l)
		{
		line1.addKeyListener(l);
		line2.addKeyListener(l);
		line3.addKeyListener(l);
		town.addKeyListener(l);
		county.addKeyListener(l);
		postcode.addKeyListener(l);
		country.addKeyListener(l);
		}

	/**
	 * The address as it is stored: an empty field gives null, so callers leave that part out.
	 */
	public Address getAddress()
		{
		return new Address(nullIfEmpty(line1.getText()), nullIfEmpty(line2.getText()), nullIfEmpty(line3.getText()), nullIfEmpty(town.getText()),
			nullIfEmpty(county.getText()), nullIfEmpty(postcode.getText()), nullIfEmpty(country.getText()));
		}

	private static String trim(String value)
		{
		// A database null becomes the empty string, so setText always gets text.
		if (value == null)
			{
			return "";
			}

		return value.trim();
		}

	private static String nullIfEmpty(String value)
		{
		// Text that is empty or only spaces gives null; anything else is returned trimmed.
		if (value.trim().equals(""))
			{
			return null;
			}

		return value.trim();
		}
	}
