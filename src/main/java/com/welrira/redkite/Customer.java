/*
 * Swing panel for entering, loading, checking and saving one customer: organisation name, customer
 * type, enquiry source, salesperson, notes, an address sub-panel and one tab per contact. init
 * must run first: it fills the three combo boxes from lookup tables (the type and source lists
 * also fill parallel ID and name vectors), then clear leaves one blank contact tab. find loads the
 * row for customerID into the controls and rebuilds the contact tabs, while save runs checkMand,
 * writes the address, then inserts or updates the customer row and saves each contact. modified
 * compares the stored row with the controls, and the static deleteCustomer removes address,
 * contacts and customer when no order refers to the customer. customerID, orderID and
 * foundCustomer are the state these methods share.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Holds at most one customer at a time, identified by customerID, and shows it in a tabbed pane
 * with Details, Notes and optionally Sales History.
 */
class Customer extends JPanel {
	/**
	 * Only actionSave uses it, looking up a public no-argument actionSave method on its runtime
	 * class.
	 */
	private Object parent; // Parent, for call back action methods
	private EscapeDialog parentDialog; // Parent dialog

	// whether to show the customer's sales history and to enable Choose
	// customer button
	private boolean showSalesHistory, enableChooseCustomer, showSalesperson;

	/**
	 * customerID is 0 after clear, and save replaces it with a new generated ID when no row with
	 * it exists; orderID is passed on to every contact tab.
	 */
	private long customerID, orderID;

	private TextField organisationName = new TextField(35);
	private JButton getCustomer = new JButton("Choose");
	private JComboBox customerType = new JComboBox(), enquirySource = new JComboBox(), salesperson = new JComboBox();
	/**
	 * Filled by find and used to load the address; save uses the ID returned by
	 * customerAddress.save instead.
	 */
	private long customerAddressID;
	private AddressDetails customerAddress = new AddressDetails();
	private JTabbedPane customerContacts = new JTabbedPane();
	private CustomerSalesHistory customerSalesHistory = new CustomerSalesHistory();
	private TextArea notes = new TextArea();

	/**
	 * modified reads the stored row only when this is true; otherwise it compares the controls
	 * with blank text and zero IDs.
	 */
	private boolean foundCustomer = false; // Flags whether current customer
											// found in db
	private ChooseCustomer chooseCustomer;

	/**
	 * Index i of each combo box matches element i of its ID and name vectors, and element 0 is
	 * always a blank name with ID 0, which checkMand treats as nothing selected.
	 */
	private Vector customerTypeIDs = new Vector(), customerTypeNames = new Vector();
	private Vector enquirySourceIDs = new Vector(), enquirySourceNames = new Vector();

	// Constructor
	Customer(Object parent, EscapeDialog parentDialog, boolean showSalesHistory, boolean enableChooseCustomer,
			boolean showSalesperson) {
		this.parent = parent; // Allows callback action methods of parent to be
								// called using reflection
		this.parentDialog = parentDialog;
		this.showSalesHistory = showSalesHistory;
		this.enableChooseCustomer = enableChooseCustomer;
		this.showSalesperson = showSalesperson;

		// Builds the layout only; the combo boxes and the first contact tab stay empty until init
		// is called.
		setupPanel();
	}

	// Set-up the panel's controls
	private void setupPanel() {
		getCustomer.setPreferredSize(new Dimension(80, 22));
		getCustomer.setToolTipText("Choose an existing customer");
		getCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When a customer is already loaded, the user must confirm before the chooser
				// opens; only NO_OPTION cancels, so closing the confirm dialog still opens the
				// chooser.
				if (customerID > 0) {
					int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to change the existing customer?",
							"Change Customer", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

					if (option == JOptionPane.NO_OPTION)
						return;
				}

				chooseACustomer();
			}
		});

		customerType.setEditable(false);
		customerType.setBackground(Color.white);
		customerType.setFont(customerType.getFont().deriveFont(Font.PLAIN));

		enquirySource.setEditable(false);
		enquirySource.setBackground(Color.white);
		enquirySource.setFont(enquirySource.getFont().deriveFont(Font.PLAIN));

		salesperson.setEditable(false);
		salesperson.setBackground(Color.white);
		salesperson.setFont(salesperson.getFont().deriveFont(Font.PLAIN));

		JPanel organisationNamePanel = new JPanel();
		organisationNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		organisationNamePanel.add(organisationName);
		// The Choose button is added only here, so a later enableGetCustomer call changes nothing
		// when this flag was false.
		if (enableChooseCustomer) {
			organisationNamePanel.add(new JLabel("  "));
			organisationNamePanel.add(getCustomer);
		}
		if (showSalesperson) {
			organisationNamePanel.add(new JLabel("  Sales person: "));
			organisationNamePanel.add(salesperson);
		}

		JPanel customerTypePanel = new JPanel();
		customerTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerTypePanel.add(customerType);
		customerTypePanel.add(new JLabel("    Enquiry source: "));
		customerTypePanel.add(enquirySource);

		JButton addContact = new JButton(Images.addIcon);
		addContact.setPreferredSize(new Dimension(22, 22));
		addContact.setToolTipText("Add contact");
		addContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				addContact();
			}
		});

		JButton deleteContact = new JButton(Images.deleteIcon);
		deleteContact.setPreferredSize(new Dimension(22, 22));
		deleteContact.setToolTipText("Delete contact");
		deleteContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				deleteContact();
			}
		});

		JPanel contactControlPanel = new JPanel();
		contactControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactControlPanel.add(addContact);
		contactControlPanel.add(deleteContact);

		JPanel contactDetailsPanel = new JPanel();
		contactDetailsPanel.setLayout(new BorderLayout());
		contactDetailsPanel.add(contactControlPanel, BorderLayout.NORTH);
		contactDetailsPanel.add(customerContacts, BorderLayout.CENTER);

		Box customerDetailsBox = Box.createVerticalBox();

		Box nameBox = Box.createHorizontalBox();
		Box typeBox = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();
		Box contactsBox = Box.createHorizontalBox();

		nameBox.add(new JLabel("Organisation:"));
		nameBox.add(Box.createHorizontalStrut(3));
		nameBox.add(organisationNamePanel);
		typeBox.add(new JLabel("Type:"));
		typeBox.add(Box.createHorizontalStrut(48));
		typeBox.add(customerTypePanel);
		addressBox.add(customerAddress);
		contactsBox.add(contactDetailsPanel);

		customerDetailsBox.add(nameBox);
		customerDetailsBox.add(Box.createVerticalStrut(3));
		customerDetailsBox.add(typeBox);
		customerDetailsBox.add(Box.createVerticalStrut(3));
		customerDetailsBox.add(addressBox);
		customerDetailsBox.add(Box.createVerticalStrut(3));
		customerDetailsBox.add(contactsBox);

		JPanel customerDetailsPanel = new JPanel();
		customerDetailsPanel.add(customerDetailsBox);
		customerDetailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout());
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JTabbedPane customerPane = new JTabbedPane();
		customerPane.setTabPlacement(JTabbedPane.RIGHT);
		customerPane.add("Details", customerDetailsPanel);
		customerPane.add("Notes", notesPanel);
		// Without this tab the sales history component is still initialised, cleared and loaded by
		// init, clear and find.
		if (showSalesHistory)
			customerPane.add("Sales History", customerSalesHistory);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(customerPane);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	// Get customer types, for combo box, from db
	private void getCustomerTypes() throws Exception {
		String query;
		ResultSet resultSet;
		int customerTypeID, width;
		String customerTypeName;
		// Combo box can be empty or edited accidentally
		customerType.removeAllItems();
		// All three are emptied together so combo indices and vector indices stay aligned.
		customerTypeIDs.removeAllElements();
		customerTypeNames.removeAllElements();

		// The blank entry is added before the query runs, so index 0 exists even when the query
		// fails, which clear's setSelectedIndex(0) and checkMand's index test rely on.
		customerType.addItem("");
		customerTypeIDs.addElement(new Integer(0));
		customerTypeNames.addElement("");

		query = " select ID," + "	 Name" + " from" + "	 tblCustomerType" + " order by Name";

		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {
				customerTypeID = resultSet.getInt(1);
				customerTypeName = resultSet.getString(2);
				// A null name is still added to both the combo box and the name vector, keeping
				// indices aligned.
				if (customerTypeName != null)
					customerTypeName = customerTypeName.trim();

				// Build combo box of names, vector of ids
				customerType.addItem(customerTypeName);
				customerTypeIDs.addElement(new Integer(customerTypeID));
				customerTypeNames.addElement(customerTypeName);
			}

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}

		// Massage combo's display size
		width = (int) customerType.getPreferredSize().getWidth();
		// Widens the combo to at least 100 pixels and fixes its height at 21; a preferred width of
		// 60 becomes 100, while 140 stays 140.
		if (width < 100)
			width = 100;

		customerType.setPreferredSize(new Dimension(width, 21));
	}

	// Get a customer type's id from its name
	private int getCustomerTypeID(String customerTypeName) {
		// Returns 0 when the name is blank or not in the list; if two types share a name, the ID
		// of the first one, in name order, is returned.
		int customerTypeID = 0;

		for (int i = 0; i < customerTypeNames.size(); i++) {
			// equals is called on the argument, so the name passed in must not be null.
			if (customerTypeName.equals(customerTypeNames.elementAt(i))) {
				customerTypeID = ((Integer) customerTypeIDs.elementAt(i)).intValue();
				break;
			}
		}

		return customerTypeID;
	}

	// Get enquiry sources, for combo box, from db
	private void getEnquirySources() throws Exception {
		String query;
		ResultSet resultSet;
		int enquirySourceID, width;
		String enquirySourceName;

		// Combo box can be empty or edited accidentally
		enquirySource.removeAllItems();
		enquirySourceIDs.removeAllElements();
		enquirySourceNames.removeAllElements();

		enquirySource.addItem("");
		enquirySourceIDs.addElement(new Integer(0));
		enquirySourceNames.addElement("");

		query = " select ID," + "	 Name" + " from" + "	 tblEnquirySource" + " order by Name";

		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {
				enquirySourceID = resultSet.getInt(1);
				enquirySourceName = resultSet.getString(2);
				if (enquirySourceName != null)
					enquirySourceName = enquirySourceName.trim();

				// Build combo box of names, vector of ids
				enquirySource.addItem(enquirySourceName);
				enquirySourceIDs.addElement(new Integer(enquirySourceID));
				enquirySourceNames.addElement(enquirySourceName);
			}

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}
		// Massage combo's display size
		width = (int) enquirySource.getPreferredSize().getWidth();
		if (width < 100)
			width = 100;

		enquirySource.setPreferredSize(new Dimension(width, 21));
	}

	// Get a enquiry source's id from its name
	private int getEnquirySourceID(String enquirySourceName) {
		// Same lookup as getCustomerTypeID, over the enquiry source vectors; 0 means blank or not
		// found.
		int enquirySourceID = 0;

		for (int i = 0; i < enquirySourceNames.size(); i++) {
			if (enquirySourceName.equals(enquirySourceNames.elementAt(i))) {
				enquirySourceID = ((Integer) enquirySourceIDs.elementAt(i)).intValue();
				break;
			}
		}

		return enquirySourceID;
	}

	// Get users for combo box
	private void getUsers() throws Exception {
		String query;
		ResultSet resultSet;
		String userName;
		// Combo box can be empty or edited accidentally
		salesperson.removeAllItems();

		// Salespeople keep no ID vector: the username text itself is stored and compared, and
		// index 0 means none.
		salesperson.addItem("");

		query = " select UserName" + " from" + "	 tblUser" + " order by UserName";

		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {
				userName = resultSet.getString(1);
				if (userName != null)
					userName = userName.trim();

				// Build combo box of usernames
				salesperson.addItem(userName);
			}

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}
	}

	// Add a new contact tab
	private void addContact() {
		// The title counts existing tabs, so after deleting a middle tab, a new tab can share a
		// title with an older one: deleting tab 2 of three and adding one gives a second Contact
		// 3.
		int contactNumber = customerContacts.getTabCount() + 1;

		Contact contactDetails = new Contact(this, parentDialog);
		contactDetails.init();
		contactDetails.setOrderID(orderID);
		customerContacts.add("Contact " + contactNumber, contactDetails);
		// Selecting the new tab matters: find reaches the contact just added through
		// getSelectedComponent.
		customerContacts.setSelectedComponent(contactDetails);
	}

	// Delete a contact tab
	private void deleteContact() {
		int selectedContact = customerContacts.getSelectedIndex();

		// At least one tab is always kept; the last one is cleared instead of removed, so
		// getFirstContactID and the other index lookups still find a component.
		if (customerContacts.getTabCount() > 1)
			customerContacts.remove(selectedContact);
		else
			((Contact) customerContacts.getSelectedComponent()).clear();
	}

	// Refresh the sales history of each contact
	public void refreshContactHistory() throws Exception {
		// Calls find on each contact tab in turn; the first exception stops the loop and
		// propagates.
		for (int i = 0; i < customerContacts.getTabCount(); i++)
			((Contact) customerContacts.getComponentAt(i)).find();
	}

	// Check mandatories. Throw informative errors
	public void checkMand() throws Exception {
		// Checks run in a fixed order and stop at the first failure, which moves focus to the
		// offending control and throws a message fit to show the user.
		if (organisationName.getText().equals("")) {
			organisationName.requestFocus();
			throw new Exception("Enter an organisation name");
		}

		// Index 0 is the blank entry added by getCustomerTypes.
		if (customerType.getSelectedIndex() == 0) {
			customerType.requestFocus();
			throw new Exception("Select a customer type");
		}

		if (enquirySource.getSelectedIndex() == 0) {
			enquirySource.requestFocus();
			throw new Exception("Select an enquiry source");
		}

		// Check contacts - any blanks?
		for (int i = 0; i < customerContacts.getTabCount(); i++) {
			try {
				((Contact) customerContacts.getComponentAt(i)).checkMand();
			}

			catch (Exception ex) {
				// The failing contact's tab is selected so the user sees it; its surname message
				// is reworded to name the contact, and any other message passes through unchanged.
				customerContacts.setSelectedIndex(i);

				if (ex.getMessage().equals("Enter a surname"))
					throw new Exception("Enter a contact surname");

				throw ex;
			}
		}
	}

	// Choose an existing customer from customers db
	private void chooseACustomer() {
		// Each press creates a new chooser; the reference is kept so that clear, find and save can
		// close it.
		chooseCustomer = new ChooseCustomer(this, parentDialog);
	}

	// Initialise controls
	public void init() {
		// A failure in any lookup is shown in a dialog but not thrown, so init goes on and later
		// lists may stay empty apart from the blank entry.
		try {
			getCustomerTypes();
			getEnquirySources();
			getUsers();
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		customerAddress.init();

		customerSalesHistory.init();

		// clear depends on every combo box already holding its blank entry at index 0.
		clear();

		organisationName.requestFocus();
	}

	/*
	 * Clear controls. Note that an open chooseCustomer dialog is closed.
	 */
	public void clear() {
		// An open chooser is closed so that it cannot later load a customer over the cleared form.
		if (chooseCustomer != null)
			chooseCustomer.close();

		// With customerID at 0, the next save inserts, unless a row with ID 0 exists.
		customerID = 0;
		orderID = 0;

		organisationName.setText("");
		customerType.setSelectedIndex(0);
		enquirySource.setSelectedIndex(0);
		salesperson.setSelectedIndex(0);
		notes.setText("");
		customerAddressID = 0;
		customerAddress.clear();

		// removeAll followed by addContact always leaves exactly one blank tab, titled Contact 1.
		customerContacts.removeAll();
		addContact();

		customerSalesHistory.clear();

		foundCustomer = false;
		organisationName.requestFocus();
	}

	// Look for customer's ID in customers db
	public void showCustomer(Long customerID, String organisationName) {
		// Sets customerID and loads it; errors are shown in a dialog rather than thrown, and the
		// name argument is not read.
		this.customerID = customerID.longValue();

		try {
			find();
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Similar, but ignores organisation name
	public void showCustomer(Long customerID) {
		// Errors are shown in a dialog instead of being thrown to the caller.
		this.customerID = customerID.longValue();

		try {
			find();
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Find customer in db. If found, retrieve & display
	public void find(long customerID) throws Exception {
		// orderID keeps its previous value with this overload.
		this.customerID = customerID;
		find();
	}

	/**
	 * Sets orderID before find, so each loaded contact receives it.
	 */
	public void find(long customerID, long orderID) throws Exception {
		this.customerID = customerID;
		this.orderID = orderID;
		find();
	}

	// Find customer in db using customerID. If found, retrieve & display
	public void find() throws Exception {
		String query;
		ResultSet resultSet;
		String customerType, enquirySource;

		if (chooseCustomer != null)
			chooseCustomer.close();

		// Reset before the query, so an ID with no row leaves this false and leaves the controls
		// as they were.
		foundCustomer = false;

		// Left joins return the customer even when its type or source ID has no lookup row; those
		// names then come back null.
		query = " select tblCustomer.OrganisationName," + "	 tblCustomerType.Name," + "	 tblEnquirySource.Name,"
				+ "	 tblCustomer.AddressID," + "	 tblCustomer.Salesperson,"
				+ "        tblCustomer.Notes from" + "	 (tblCustomer left join tblCustomerType on"
				+ "     tblCustomerType.ID = tblCustomer.CustomerTypeID) left join tblEnquirySource on"
				+ "     tblEnquirySource.ID = tblCustomer.EnquirySourceID" + " where"
				+ "	 tblCustomer.ID = " + customerID;

		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next()) {
				organisationName.setText(resultSet.getString(1));
				customerType = resultSet.getString(2);
				enquirySource = resultSet.getString(3);
				customerAddressID = resultSet.getLong(4);
				// The combo box is not editable, so a username that is not in the list leaves the
				// previous selection in place; the same holds for the type and source names below.
				salesperson.setSelectedItem(resultSet.getString(5));
				notes.setText(resultSet.getString(6));

				if (!organisationName.getText().equals(""))
					organisationName.setText(organisationName.getText().trim());

				// A null or blank type name leaves the current selection unchanged, so clear
				// should run before find for an unchanged combo to read as blank.
				if (customerType != null && !customerType.equals(""))
					this.customerType.setSelectedItem(customerType);
				if (enquirySource != null && !enquirySource.equals(""))
					this.enquirySource.setSelectedItem(enquirySource);

				if (!notes.getText().equals(""))
					notes.setText(notes.getText().trim());

				foundCustomer = true;
			}

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}

		// Find the customer's address and sales history
		if (foundCustomer) {
			try {
				customerAddress.find(customerAddressID);
				customerSalesHistory.find(customerID);
			}

			catch (Exception ex) {
				throw ex;
			}

			// Find the customer's contacts
			long contactID;
			Vector contacts = new Vector();

			// Contact IDs are collected and the result set is closed before any tab is built; the
			// query has no order by, so tab order follows whatever order the database returns.
			query = " select ID" + " from" + "   tblContact" + " where" + "  CustomerID = " + customerID;
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {
				contactID = resultSet.getLong(1);
				contacts.addElement(new Long(contactID));
			}

			resultSet.close();

			customerContacts.removeAll();

			if (!contacts.isEmpty()) {
				for (int i = 0; i < contacts.size(); i++) {
					contactID = ((Long) contacts.elementAt(i)).longValue();
					// addContact selects the new tab, so the next line loads contact i into it;
					// two IDs give tabs Contact 1 and Contact 2, with tab 0 selected at the end.
					addContact();
					((Contact) customerContacts.getSelectedComponent()).find(contactID, customerID, orderID);
				}
			} else {
				// A customer with no stored contacts still gets one blank tab.
				addContact();
			}

			customerContacts.setSelectedIndex(0);
		}

		organisationName.requestFocus();
	}

	// Save customer to db
	public long save() throws Exception {
		if (chooseCustomer != null)
			chooseCustomer.close();

		boolean insert = true; // inserting or updating?
		String saveStatement, select;
		ResultSet resultSet;
		String organisationName = null, notes = null, salesperson = null;
		long customerAddressID = 0;

		// Mandatories
		try {
			// A failed check aborts before any database write.
			checkMand();
		}

		catch (Exception me) {
			throw me;
		}

		// Is this an update?
		select = "select 0 from tblCustomer where ID = " + customerID;

		// If a row with customerID exists, the customer is updated; otherwise it is inserted, as
		// after clear, when customerID is 0.
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", select);
			if (resultSet.next())
				insert = false;

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}

		// An empty value leaves the local null, which string concatenation writes as the SQL
		// literal null; empty notes therefore give Notes = null in the statement.
		if (!this.organisationName.getText().equals(""))
			organisationName = "'" + StringManager.SQLStringFormat(this.organisationName.getText()) + "'";

		if (!this.notes.getText().equals(""))
			notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";

		// Index 0 is the blank entry, stored as null.
		if (this.salesperson.getSelectedIndex() > 0)
			salesperson = "'" + StringManager.SQLStringFormat((String) this.salesperson.getSelectedItem()) + "'";

		// Save customer's address to db
		saveStatement = "";

		try {
			// The address is saved before the customer so its ID can be written into the customer
			// row; if it throws, no customer statement runs.
			customerAddressID = customerAddress.save();
		}

		catch (Exception ex) {
			throw ex;
		}

		// Save customer to db, and generate a new id if necessary
		if (insert) {
			try {
				// The generated ID replaces the field before the insert is built, so the contacts
				// are saved and the method returns under the new ID.
				customerID = IDGenerator.getID("tblCustomer", "ID");
			}

			catch (Exception ex) {
				throw ex;
			}

			saveStatement = " insert into tblCustomer" + "	(ID," + "	 OrganisationName," + "	 CustomerTypeID,"
					+ "	 EnquirySourceID," + "	 AddressID," + "	 Salesperson,"
					+ "    Notes) values (" + customerID + ","
					+ organisationName + "," + getCustomerTypeID((String) this.customerType.getSelectedItem()) + ","
					+ getEnquirySourceID((String) this.enquirySource.getSelectedItem()) + "," + customerAddressID + ","
					+ salesperson + ","
					+ notes + ")";
		}

		else // Update existing customer
		{
			saveStatement = " update tblCustomer set" + "    OrganisationName = " + organisationName
					+ ","
					+ "        CustomerTypeID = " + getCustomerTypeID((String) this.customerType.getSelectedItem())
					+ ","
					+ "        EnquirySourceID = "
					+ getEnquirySourceID((String) this.enquirySource.getSelectedItem()) + ","
					+ "	     AddressID = " + customerAddressID + ","
					+ "	     Salesperson = " + salesperson + ","
					+ "        Notes = " + notes + " where"
					+ "  ID = " + customerID;
		}

		try {
			// Contacts are saved in tab order after the customer row, each with the final
			// customerID and the current orderID.
			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// ..and for the contacts ...
			for (int i = 0; i < customerContacts.getTabCount(); i++)
				((Contact) customerContacts.getComponentAt(i)).save(customerID, orderID);
		}

		catch (Exception ex) {
			throw ex;
		}

		// Set so that a later modified call compares the controls against the row just written.
		foundCustomer = true;
		return customerID;
	}

	// Has customer changed?
	public boolean modified() {
		// Any difference between the stored values and the controls, or in the address or any
		// contact, returns true.
		boolean modifiedFlag = false;
		String organisationName = "", query, salespersonUser, salesperson = "", notes = "";
		int customerTypeID = 0, enquirySourceID = 0;
		ResultSet resultSet;

		// Get old values from tables
		if (foundCustomer) {
			query = " select OrganisationName," + "        CustomerTypeID," + "        EnquirySourceID,"
					+ "        Salesperson," + "        Notes from"
					+ "   tblCustomer where" + "  ID = " + customerID;

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);

				// When no row exists, the defaults of blank text and zero IDs stay in place for
				// the comparisons.
				if (resultSet.next()) {
					organisationName = resultSet.getString(1);
					customerTypeID = resultSet.getInt(2);
					enquirySourceID = resultSet.getInt(3);
					salesperson = resultSet.getString(4);
					notes = resultSet.getString(5);

					// Null columns become blank and values are trimmed, matching how find filled
					// the controls, so an untouched loaded customer compares equal.
					if (organisationName != null)
						organisationName = organisationName.trim();
					else
						organisationName = "";

					if (salesperson != null)
						salesperson = salesperson.trim();
					else
						salesperson = "";

					if (notes != null)
						notes = notes.trim();
					else
						notes = "";
				}

				resultSet.close();
			}

			catch (Exception ex) {
				// A database error is reported as not modified.
				return false;
			}
		}

		// A null selection is treated as blank so that equals below can run.
		salespersonUser = (String) this.salesperson.getSelectedItem();
		if (salespersonUser == null)
			salespersonUser = "";

		// Stored values are trimmed but control text is not, so adding a trailing space counts as
		// a change.
		if (!organisationName.equals(this.organisationName.getText()))
			modifiedFlag = true;

		// For a customer not yet found, stored IDs are 0, so any type or source other than the
		// blank entry counts as modified.
		if (customerTypeID != getCustomerTypeID((String) this.customerType.getSelectedItem()))
			modifiedFlag = true;

		if (enquirySourceID != getEnquirySourceID((String) this.enquirySource.getSelectedItem()))
			modifiedFlag = true;

		if (!salesperson.equals(salespersonUser))
			modifiedFlag = true;

		if (!notes.equals(this.notes.getText()))
			modifiedFlag = true;

		if (customerAddress.modified())
			modifiedFlag = true;

		// No early exit, so modified is called on every contact even once a change has been found.
		for (int i = 0; i < customerContacts.getTabCount(); i++) {
			if (((Contact) customerContacts.getComponentAt(i)).modified())
				modifiedFlag = true;
		}

		return modifiedFlag;
	}

	// Track key events on this component's controls
	public void addKeyListener(KeyListener l) {
		// Forwards the listener to the child controls instead of registering it on the panel; the
		// contact tabs and the Choose button do not receive it.
		organisationName.addKeyListener(l);
		customerType.addKeyListener(l);
		enquirySource.addKeyListener(l);
		salesperson.addKeyListener(l);
		notes.addKeyListener(l);
		customerAddress.addKeyListener(l);
		customerSalesHistory.addKeyListener(l);
	}

	// Get methods for textfields
	public long getCustomerID() {
		return customerID;
	}

	public String getOrganisationName() {
		return organisationName.getText();
	}

	public Address getAddress() {
		return customerAddress.getAddress();
	}

	// A list of contacts in an organisation
	public String getContacts() {
		// Builds one line per contact tab, joined by newlines, adding the position in parentheses
		// when it is not blank; two contacts give name1 (position1), a newline, then name2.
		Contact c;
		String contacts = "";

		for (int i = 0; i < customerContacts.getTabCount(); i++) {
			c = (Contact) customerContacts.getComponentAt(i);

			if (!contacts.equals(""))
				contacts += "\n";

			contacts += c.getName();

			if (!c.getPositionInOrganisation().equals(""))
				contacts += " (" + c.getPositionInOrganisation() + ")";
		}

		return contacts;
	}

	public long getSelectedContactID() {
		// Assumes init has run so there is at least one tab; with no tabs the selected index is -1
		// and getComponentAt throws.
		int selectedContact = customerContacts.getSelectedIndex();
		Contact c = (Contact) customerContacts.getComponentAt(selectedContact);

		return c.getContactID();
	}

	public long getFirstContactID() {
		// Tab 0 holds the first ID returned by the contact query in find, or the blank contact
		// after clear.
		Contact c = (Contact) customerContacts.getComponentAt(0);

		return c.getContactID();
	}

	public String getFirstContactEmailAddress() {
		Contact c = (Contact) customerContacts.getComponentAt(0);

		return c.getEmailAddress();
	}

	public String getSalesperson() {
		return (String) salesperson.getSelectedItem();
	}

	// Set method for textfields
	public void setSalesperson(String salesperson) {
		// The combo box is not editable, so a name not in the list leaves the selection unchanged.
		this.salesperson.setSelectedItem(salesperson);
	}

	public void enableGetCustomer(boolean enabled) {
		// Only hides or shows the button, and only when the constructor added it.
		this.getCustomer.setVisible(enabled);
	}

	// Set the order id, for this customer and its contacts
	public void setOrderID(long orderID) {
		// Stores the ID for tabs created later by addContact and pushes it to every existing tab.
		this.orderID = orderID;

		for (int i = 0; i < customerContacts.getTabCount(); i++)
			((Contact) customerContacts.getComponentAt(i)).setOrderID(this.orderID);
	}

	// Delete a customer with its address and contacts, unless assigned to an order
	public static void deleteCustomer(long customerID) throws Exception {
		Vector customerContacts = new Vector();
		String query = "", query2 = "", query3 = "", delete = "", customerName = "";
		long addressID, contactID;
		boolean assigned;
		ResultSet resultSet, resultSet2, resultSet3;

		// The name is read only for the error message; if no row exists it stays blank.
		query = " select OrganisationName from" + "	 tblCustomer where" + "  ID = " + customerID;

		// Customer's name, for the error message
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next()) {
				customerName = resultSet.getString(1);
				if (customerName != null)
					customerName = customerName.trim();
			}

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}

		// Assigned to an order?
		assigned = false;
		// Any order that refers to the customer blocks the delete before anything is removed.
		query = " select 0 from" + "   tblOrder where" + "  CustomerID = " + customerID;
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next())
				assigned = true;

			resultSet.close();
		}

		catch (Exception ex) {
			throw ex;
		}

		if (assigned)
			throw new Exception("Customer '" + customerName + "' has been assigned to one or more order");

		// Delete
		// Address, contact, customer
		try {
			// Delete customer's address
			addressID = 0;
			// If the customer row is missing, addressID stays 0 and the address delete targets ID
			// 0.
			query2 = " select AddressID from" + "	 tblCustomer where" + "	 ID = " + customerID;
			resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
			if (resultSet2.next())
				addressID = resultSet2.getLong(1);

			resultSet2.close();
			delete = " delete from tblAddress where" + "  ID = " + addressID;
			DatabaseManager.executeUpdate("db_statement", delete);

			// Delete customer's contacts
			query3 = " select ID from" + "   tblContact where" + "  CustomerID = " + customerID;
			// Contact IDs are all read and the result set is closed before Contact.deleteContact
			// runs for each one.
			resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);

			while (resultSet3.next()) {
				contactID = resultSet3.getLong(1);
				customerContacts.addElement(new Long(contactID));
			}

			// Result set is closed before deleting the contacts
			resultSet3.close();

			for (int i = 0; i < customerContacts.size(); i++) {
				contactID = ((Long) customerContacts.elementAt(i)).longValue();
				Contact.deleteContact(contactID);
			}

			// Delete customer
			delete = " delete from tblCustomer where" + "  ID = " + customerID;
			// The customer row is deleted last, after its address and contacts; an exception at
			// any step stops the steps that follow it.
			DatabaseManager.executeUpdate("db_statement", delete);
		}

		catch (Exception e) {
			throw e;
		}
	}

	// Return the focus when a dialog closes
	public void dialogClosed() {
		// Lets a closing dialog, such as the customer chooser, hand focus back to this panel.
		requestFocus();
	}

	// Calls the actionSave method of the parent
	public void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// getMethod treats null parameter types as an empty array and finds only public
			// methods, including inherited ones, so the parent must declare a public actionSave
			// with no parameters.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}

		catch (NoSuchMethodException e) {
			throw new Exception("No actionSave method found");
		}

		catch (java.lang.IllegalAccessException e) {
			throw new Exception("The actionSave method could not be accessed");
		}

		catch (java.lang.reflect.InvocationTargetException e) {
			// The exception thrown inside the parent's actionSave is unwrapped, so callers see the
			// original exception rather than the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}
}
