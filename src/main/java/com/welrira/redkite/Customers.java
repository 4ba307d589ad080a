/*
 * Shows a paged, filterable list of customers read from the database in a Swing panel, and turns
 * the same filter into email, letter, label and CSV jobs. The filter fields and the sort state
 * held by the panel are read by three query builders: the inner table model, the contact collector
 * behind the Email, Letter and Labels buttons, and the CSV export. The model holds one page of
 * display rows plus a parallel vector of customer IDs, and moves between pages by running the
 * whole query again and stepping the cursor past the rows it has already shown. After each reload
 * the panel reapplies column widths and renderers, selects the first row and enables the back and
 * forward buttons from the model's paging counters. init must run before the panel is used,
 * because it fills the salesperson list and then runs the first find.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Customers 

class Customers extends JPanel {
	/**
	 * The model both feeds the table and keeps the customer ID for each row, so every row index
	 * used by this panel is an index into the model.
	 */
	private CustomersModel customersModel = new CustomersModel();
	private JTable customersTable = new JTable(customersModel);
	private JScrollPane customersTableScrollPane = new JScrollPane(customersTable);

	/**
	 * Both buttons are created in setupNavigationPanel, which the constructor runs before find,
	 * clear or customerAdded can touch them.
	 */
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	private int sortColumn = 0;
	/**
	 * Appended directly after the order by column in the SQL, so it must only ever hold "asc" or
	 * "desc", the two values the header listener sets.
	 */
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;
	/**
	 * Kept current by the selection listener; previousSelectedRow holds the value from before the
	 * most recent selection change and is used by the Enter key handlers.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	/**
	 * Read by executeQuery, getSelectedContacts and exportToCSV each time they run, so all three
	 * use whatever the user has typed at that moment.
	 */
	private TextField organisationName = new TextField(20);
	private TextField county = new TextField(10);
	private TextField postcode = new TextField(6);
	/**
	 * Item 0 is the blank entry that getUsers adds first; the filters only test the salesperson
	 * when the selected index is above 0, so the blank entry means any salesperson.
	 */
	private JComboBox soldBy = new JComboBox();

	/**
	 * Each of these buttons reruns the current filter and sends every matching customer, not just
	 * the selected table rows.
	 */
	private JButton emailContact = new JButton("Email");
	private JButton contactLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	private JButton exportToCSV = new JButton("Export");

	/**
	 * Builds the three areas in order and places them north, center and south; no data is loaded
	 * here, which is left to init.
	 */
	Customers() {

		// The filter panel also holds the contact action buttons, which setupFilterPanel obtains
		// from setupContactPanel.
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// add the components to this panel
		setLayout(new BorderLayout(0, 10));
		// The BorderLayout has a 10 pixel vertical gap between the filter, table and navigation
		// areas.
		add(filterPanel, BorderLayout.NORTH);
		add(customersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	//----------------------------------------------------------------------------
	//
	//	Setup Filter
	//
	//----------------------------------------------------------------------------

	private JPanel setupFilterPanel() {

		// A non-editable combo only lets the user pick names that getUsers loaded.
		soldBy.setEditable(false);
		soldBy.setBackground(Color.white);
		soldBy.setFont(soldBy.getFont().deriveFont(java.awt.Font.PLAIN));		

		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel1.add(new JLabel("Customer:"));
		filterPanel1.add(organisationName);
		filterPanel1.add(new JLabel("    County:"));
		filterPanel1.add(county);
		filterPanel1.add(new JLabel("    Postcode:"));
		filterPanel1.add(postcode);
		filterPanel1.add(new JLabel("    Sales person:"));
		filterPanel1.add(soldBy);

        // Stacks the filter row above the button row, with a 3 pixel strut between them.
        Box filterBox = Box.createVerticalBox();
		filterBox.add (filterPanel1);
		filterBox.add (Box.createVerticalStrut(3));
		filterBox.add (setupContactPanel());

		// Wrapping the box in a left-aligned FlowLayout keeps it at its preferred size instead of
		// letting BorderLayout.NORTH stretch it across the width.
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(filterBox);

		return filterPanel;
	}

	/**
	 * Each listener catches any exception from its action and shows its message in an error dialog
	 * on Params.frame, so a failed query or dialog ends the action without leaving the event
	 * handler by an exception.
	 */
	private JPanel setupContactPanel() {
		
		emailContact.setPreferredSize(new Dimension(70,21));
		// Mnemonics are M, T and L for the three contact buttons; the export button has none.
		emailContact.setMnemonic('M');
		emailContact.setToolTipText("Email the customer contacts");
		emailContact.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						emailContact();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		// Same pattern as the email button, running contactLetter instead.
		contactLetter.setPreferredSize(new Dimension(70,21));
		contactLetter.setMnemonic('T');
		contactLetter.setToolTipText("Write a letter to the customer contacts");
		contactLetter.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						contactLetter();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		// The label and export buttons are 80 by 22 pixels, a little larger than the 70 by 21
		// email and letter buttons.
		addressLabel.setPreferredSize(new Dimension(80,22));
		addressLabel.setMnemonic('L');
		addressLabel.setToolTipText("Print address labels for the customer contacts");
		addressLabel.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					try {
						addressLabels();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		// The export action opens its own file chooser before doing anything, so cancelling there
		// exports nothing.
		exportToCSV.setPreferredSize(new Dimension(80,22));
		exportToCSV.setToolTipText("Export all selected customers to CSV");
		exportToCSV.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					try {
						exportToCSV();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add (emailContact);
		filterPanel.add (contactLetter);
		filterPanel.add (addressLabel);
		// A label of spaces sets the export button apart from the three contact buttons.
		filterPanel.add (new JLabel("  "));
		filterPanel.add (exportToCSV);

		return filterPanel;
	}

    //----------------------------------------------------------------------------
	//
	//	Setup Customers Table
	//
	//----------------------------------------------------------------------------

	private void resultsTable() {

		// The viewport asks for 700 pixels of width, the sum of the preferred column widths of
		// 200, 200, 200 and 100 set in setColumnSizes.
		customersTable.setPreferredScrollableViewportSize(new Dimension(700, 265));
		customersTableScrollPane.setPreferredSize(new Dimension(710, 320));

		// These two calls are repeated after every full model reload, because JTable rebuilds its
		// columns on such a change and loses widths and renderers set on them.
		setColumnSizes();
		setColumnCells();

		customersTable.setShowHorizontalLines(false);
		// Triple height gives the multi-line address and contact cells room for about three lines
		// each.
		customersTable.setRowHeight(customersTable.getRowHeight() * 3);

		JTableHeader th = customersTable.getTableHeader();

		// Header clicks change the sort and reload from the first page.
		th.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {

					TableColumnModel columnModel = customersTable.getColumnModel();
					// getColumnIndexAtX returns -1 when the click is past the last column, and
					// converting -1 to a model index returns -1 again, which the test below
					// rejects.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = customersTable.convertColumnIndexToModel(viewColumn);

					// Clicked once in column header action
					if (e.getClickCount() == 1 && column != -1) {

						if (column == sortColumn) {
							if (sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc";
						}
						else {
							sortDirection = "asc";
						}
						sortColumn = column;

						// find rebuilds the query with the new order and shows page one.
						find();
					}
				}
			}
		);

		customersTable.getSelectionModel().addListSelectionListener
		(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					previousSelectedRow = selectedRow;
					// getMinSelectionIndex gives -1 when nothing is selected; customerDetails
					// treats a negative row as row 0.
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			}
		);

		// A double click opens the details of the row the selection listener last recorded.
		customersTable.addMouseListener
		(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {					
					if (e.getClickCount() == 2) {
						try {
							// The wait cursor is set on the table only while the details dialog is
							// being built.
							customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							customerDetails(selectedRow);
							customersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);

		customersTable.addKeyListener
		(
			new KeyAdapter() {

				public void keyTyped(KeyEvent ke) {

					// Only the Enter character opens details; other typed keys are ignored here.
					if (ke.getKeyChar() == '\n') {
						try {
							customersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));						
							// Enter's default table binding moves the selection down a row on key
							// press, before this key-typed event arrives, so the row the user was
							// on is now previousSelectedRow rather than selectedRow.
							customerDetails(previousSelectedRow);
							customersTable.setCursor(Cursor.getDefaultCursor());
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
	}

	//----------------------------------------------------------------------------
	//
	//	Setup Navigation
	//
	//----------------------------------------------------------------------------

	private JPanel setupNavigationPanel() {

		// Paging buttons use icons from Images and start disabled until find has loaded a page.
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					try {
						// The wait cursor is on the button only during the model call that reloads
						// the page.
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						customersModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());

						setColumnSizes();
						setColumnCells();

						// The full reload clears the selection, so the first row of the new page
						// is selected and focused.
						customersTable.addRowSelectionInterval(0,0);
						customersTable.requestFocus();

						// Back is enabled only when the page does not start at row 1; forward is
						// disabled once the model has read its last matching row.
						if (customersModel.getFirstRecordSetRow() == 1) {
						    navigateBack.setEnabled(false);
						}
						else {
						    navigateBack.setEnabled(true);
						}

						if (customersModel.getEndOfRecords()) {
						    navigateForward.setEnabled(false);
						}
						else {
						    navigateForward.setEnabled(true);
						}
					}
					catch (Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		navigateForward.addActionListener
		(
			new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					try {
						// Forward paging mirrors the back handler, with the same column setup,
						// selection and button updates afterwards.
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));						
						customersModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());						

						setColumnSizes();
						setColumnCells();

						customersTable.addRowSelectionInterval(0,0);
						customersTable.requestFocus();

						if (customersModel.getFirstRecordSetRow() == 1) {
							navigateBack.setEnabled(false);
						}
						else {
							navigateBack.setEnabled(true);
						}

						if (customersModel.getEndOfRecords()) {
							navigateForward.setEnabled(false);
						}
						else {
							navigateForward.setEnabled(true);
						}
					}
					catch (Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

        // A two-column grid puts the "Records x to y" label in the left half and the paging
        // buttons right-aligned in the right half.
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add (navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add (navigateBack);
		navButtonPanel.add (navigateForward);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
	}

    //----------------------------------------------------------------------------
	//
	//	Set Column Siziing + renderers
	//
	//----------------------------------------------------------------------------

	private void setColumnSizes() {

		TableColumn column = null;

		// Columns 0 to 3 are organisation, address, contacts and salesperson, matching the model's
		// column order.
		column = customersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);

		column = customersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);

		column = customersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);

		column = customersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
	}

	private void setColumnCells() {

		// The header's shared default renderer gets a centred alignment and a tooltip only when it
		// is a DefaultTableCellRenderer; other renderer types are left alone.
		TableCellRenderer headerRenderer = customersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer ) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Customers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// These first instances are replaced below before any of them is installed on a column.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Organisation name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		customersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Address");
		customersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// The address column also gets a MultiLineCellEditor in 11 point type, carrying the same
		// double-click and Enter handling as the table itself.
		editor = new MultiLineCellEditor(Params.frame, "Address", false, false);
		editor.setFont(editor.getFont().deriveFont((float) 11.0));
		// A double click inside the editor opens the details of selectedRow, as on the table.
		editor.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						try {
							customerDetails(selectedRow);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		// Enter inside the editor uses previousSelectedRow, matching the table's Enter handler.
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					if (ke.getKeyChar() == '\n') {
						try {
							customerDetails(previousSelectedRow);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		customersTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// The contacts column is set up the same way as the address column, with its own renderer
		// and editor instances.
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Contacts");
		customersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Contacts", false, false);
		editor.setFont(editor.getFont().deriveFont((float) 11.0));
		editor.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						try {
							customerDetails(selectedRow);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					if (ke.getKeyChar() == '\n') {
						try {
							customerDetails(previousSelectedRow);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		customersTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Salesperson is plain single-line text, rendered left-aligned like the organisation name.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Salesperson");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		customersTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

    //------------------------------------------------------------------------------------------------
	//
	//	scrollRowToVisible
	//
	//------------------------------------------------------------------------------------------------

	private void scrollRowToVisible(int row) {

		// Scroll the table so that the given row is in view

		JViewport viewport = customersTableScrollPane.getViewport();
		// getCellRect with spacing included gives the row's top-left corner in table coordinates,
		// and moving the viewport there scrolls that row to the top of the visible area.
		Rectangle rect = customersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		// The whole frame is repainted after the viewport moves.
		Params.frame.repaint();
	}

	//------------------------------------------------------------------------------------------------
	//
	//	getUsers
	//
	//------------------------------------------------------------------------------------------------

	private void getUsers() throws Exception {

		soldBy.removeAllItems();
		// The blank entry goes in before the query runs, so index 0 exists even if the query
		// fails; clearFilter relies on that when it selects index 0.
		soldBy.addItem("");

		// Names come back in alphabetical order, which becomes the order of the drop-down list.
		String query = " select UserName from	 tblUser order by UserName";

		// Catch SQL Exceptions
		try {

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {

       			String userName = resultSet.getString(1);
       			if (userName != null)
       				userName = userName.trim();

  	     	    // Names are trimmed; a null name is added as a null item.
  	     	    soldBy.addItem(userName);
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		// Keeps the width the combo computed from its longest name but fixes the height at 21
		// pixels.
		soldBy.setPreferredSize(new Dimension((int)soldBy.getPreferredSize().getWidth(), 21));
    }

    //-----------------------------------------------------------------------------
 	//
	//	customerDetails
	//
	//-----------------------------------------------------------------------------

	private void customerDetails(int rowID) throws Exception {

		// A negative row, such as -1 from an empty selection, is moved to row 0.
		if (rowID < 0) rowID = 0;
		// The key column holds a Long; a row whose key is still null makes this unboxing throw,
		// and the callers show the resulting message in an error dialog.
		long customerID = (Long)customersModel.getKeyValueAt(rowID, 0);

		try {
			// A new details dialog is created on each call with this panel as its owner, and is
			// given both the table row index and the customer ID.
			CustomerDetails customerDetails = new CustomerDetails(this);
			customerDetails.find(rowID, customerID);
		}
		catch (Exception e) {
            throw e;
		}
	}

    //-----------------------------------------------------------------------------
 	//
	//	checkFilter
	//
	//-----------------------------------------------------------------------------

	private void checkFilter() throws Exception {
	}

	// Double single quotes so a filter value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		// For example, a filter of Smith's becomes Smith''s, so the quote stays inside the
		// surrounding '%...%' literal.
		return value.replace("'", "''");
	}
	
    //-----------------------------------------------------------------------------
	//
	//	FUNCTIONS FOR MATCHING CUSTOMERS
	//
	//-----------------------------------------------------------------------------

	private Vector<SelectedContact> getSelectedContacts() throws Exception {

		// Returns one entry per contact of each matching customer; a customer with no contacts
		// adds nothing to the vector.
		Vector<SelectedContact> selectedContacts = new Vector<SelectedContact>();

		String contactName = "";
		String contactAddress = "";
		String contactEmailAddress = "";

		// The left join keeps customers that have no address row, with their address columns
		// returned as null.
		String query =
			" select tblCustomer.ID," +
			"	 tblCustomer.OrganisationName," +
     		"        tblAddress.Line1," +
     		"        tblAddress.Line2," +
     		"        tblAddress.Line3," +
     		"        tblAddress.Town," +
     		"        tblAddress.County," +
     		"        tblAddress.Postcode," +
     		"        tblAddress.Country" +
			" from   tblCustomer" +
     		" left join tblAddress on" +
     		"     tblAddress.ID = tblCustomer.AddressID";

        // Stays null until the first non-empty filter, which starts the clause with where; later
        // filters append and. For example, customer "ab" and county "Kent" give where
        // OrganisationName like '%ab%' and County like '%Kent%'.
        String whereClause = null;

		if (!organisationName.getText().equals("")) {

			if (whereClause == null)
				whereClause = " where	 tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
			else
				whereClause = whereClause + " and    tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
		}

		if (!county.getText().equals("")) {

			if (whereClause == null)
				whereClause = " where	 tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
			else
				whereClause = whereClause + " and    tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
		}

		if (!postcode.getText().equals("")) {

			if (whereClause == null)
				whereClause = " where	 tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
			else
				whereClause = whereClause + " and    tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
		}

  		// A selected index above 0 means a real salesperson, matched exactly rather than with
  		// like.
  		if (soldBy.getSelectedIndex() > 0) {

  			if (whereClause == null)
				whereClause = " where	 tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
  			else
				whereClause = whereClause + " and    tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
		}

		if (whereClause != null) {
			query = query + whereClause;
		}

		// The same sort rules as the table model, so contacts come back in the order the table
		// shows their customers.
		if (sortColumn == 0) {
			query = query + " order by tblCustomer.OrganisationName " + sortDirection;
		}

		if (sortColumn == 1) {
			query = query + " order by tblAddress.Line1 " + sortDirection;
		}

		if (sortColumn == 3) {
			query = query + " order by tblCustomer.Salesperson " + sortDirection;
		}

		// Catch SQL Exceptions
		try {

			// The customer rows stay open on db_statement while each customer's contacts are read
			// through db_statement2.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next()) {

				long customerID = resultSet.getLong(1);
   				String organisationName = resultSet.getString(2);

     	     	String addressLine1 = resultSet.getString(3);
       			String addressLine2 = resultSet.getString(4);
       			String addressLine3 = resultSet.getString(5);
       			String addressTown = resultSet.getString(6);
       			String addressCounty = resultSet.getString(7);
       			String addressPostcode = resultSet.getString(8);
       			String addressCountry = resultSet.getString(9);

      			// Only non-null, non-empty address parts are trimmed; nulls go on to formatAddress
      			// unchanged.
      			if (addressLine1 != null && !addressLine1.equals(""))
      				addressLine1 = addressLine1.trim();
      			if (addressLine2 != null && !addressLine2.equals(""))
      				addressLine2 = addressLine2.trim();
      			if (addressLine3 != null && !addressLine3.equals(""))
      				addressLine3 = addressLine3.trim();
      			if (addressTown != null && !addressTown.equals(""))
      				addressTown = addressTown.trim();
      			if (addressCounty != null && !addressCounty.equals(""))
      				addressCounty = addressCounty.trim();
      			if (addressPostcode != null && !addressPostcode.equals(""))
      				addressPostcode = addressPostcode.trim();
      			if (addressCountry != null && !addressCountry.equals(""))
      				addressCountry = addressCountry.trim();

				// The address is formatted once per customer and shared by every contact of that
				// customer.
				contactAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

				// now get the contacts for the current customer
				String query2 =
					" select ID," +
					"	 Salutation," +
					"	 Forenames," +
					"	 Surname," +
					"	 EmailAddress" +
					" from   tblContact" +
		     		" where  CustomerID = " + customerID;

				// The customer ID is a long read from the database, placed into the query as a
				// number.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

				while (resultSet2.next()) {

				    long contactID = resultSet2.getLong(1);
       				String salutation = resultSet2.getString(2);
       				String forenames = resultSet2.getString(3);
       				String surname = resultSet2.getString(4);
       				// The email address is overwritten for each contact, so each entry gets its
       				// own contact's address.
       				contactEmailAddress = resultSet2.getString(5);

      				if (salutation != null)
      					salutation = salutation.trim();
      				if (forenames != null)
      					forenames = forenames.trim();
      				if (surname != null)
      					surname = surname.trim();

	 				contactName = Params.formatName(salutation, forenames, surname);

					// The organisation goes on its own line under the contact name, or stands
					// alone when the formatted name is empty.
					if (organisationName != null && !organisationName.equals("")) {
						if (!contactName.equals("")) contactName = contactName + "\n";
						contactName = contactName + organisationName;
					}

					// The first value, the order ID, is always 0 for entries built from customers.
					selectedContacts.addElement
						(
							new SelectedContact
								(
								   0L,
								   customerID,
								   contactID,
								   contactName,
								   contactAddress,
								   contactEmailAddress
								)
						);
				}

				resultSet2.close();
			}

			resultSet.close();

			// The contact vector is returned after both result sets are closed.
			return selectedContacts;
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	//-----------------------------------------------------------------------------
	//
	//	Email Contact
	//
	//-----------------------------------------------------------------------------

	private void emailContact() throws Exception {

		// Each detail vector holds the order ID, customer ID, contact ID, then the name and email
		// joined by a newline.
		Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();

		Vector<SelectedContact> selectedContacts = getSelectedContacts();

		for (int i = 0; i < selectedContacts.size(); i++) {

	        SelectedContact contact = selectedContacts.elementAt(i);

	        long orderID = contact.getOrderID();
	        long customerID = contact.getCustomerID();
	        long contactID = contact.getContactID();
			String contactName = contact.getContactName();
			String contactEmailAddress = contact.getContactEmailAddress();

			// Contacts with a null or empty email address are left out, so the mailshot can
			// receive fewer entries than getSelectedContacts returned, or none.
			if (contactEmailAddress != null && !contactEmailAddress.equals(""))
			{
				Vector<Object> contactDetail = new Vector<Object>();
				contactDetail.addElement (orderID);
				contactDetail.addElement (customerID);
				contactDetail.addElement (contactID);
       	     	contactDetail.addElement (contactName + "\n" + contactEmailAddress);
       	     	contactDetails.addElement (contactDetail);
	 		}
		}

		// Mailshot is given this panel with the email mode and the collected rows.
		new Mailshot(this, Mailshot.mode_EMAIL, contactDetails);
	}

	//-----------------------------------------------------------------------------
	//
	//	Contact Letter
	//
	//-----------------------------------------------------------------------------

	private void contactLetter() throws Exception {

		// Unlike the email list, every contact is included, and each detail vector has five
		// values: the three IDs, the name and address block, and the email, which may be null.
		Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();

		Vector<SelectedContact> selectedContacts = getSelectedContacts();

		for (int i = 0; i < selectedContacts.size(); i++) {

	        SelectedContact contact = selectedContacts.elementAt(i);

	        long orderID = contact.getOrderID();
	        long customerID = contact.getCustomerID();
	        long contactID = contact.getContactID();
			String contactName = contact.getContactName();
			String contactAddress = contact.getContactAddress();
			String contactEmailAddress = contact.getContactEmailAddress();

			Vector<Object> contactDetail = new Vector<Object>();
			contactDetail.addElement (orderID);
			contactDetail.addElement (customerID);
			contactDetail.addElement (contactID);

			// When the name is empty the letter block is the address alone, without a leading
			// blank line.
			if (contactName != null && !contactName.equals(""))
     	    	contactDetail.addElement (contactName + "\n" + contactAddress);
     	    else
      	    	contactDetail.addElement (contactAddress);

	 	    contactDetail.addElement (contactEmailAddress);
       	    contactDetails.addElement (contactDetail);
		}

		new Mailshot(this, Mailshot.mode_LETTER, contactDetails);
	}

	//-----------------------------------------------------------------------------
	//
	//	Address Labels
	//
	//-----------------------------------------------------------------------------

	private void addressLabels() throws Exception {

		// Labels need only text, so each entry is the name and address block as a single string.
		Vector<String> labelDetails = new Vector<String>();

		Vector<SelectedContact> selectedContacts = getSelectedContacts();

		for (int i = 0; i < selectedContacts.size(); i++) {

			SelectedContact contact = selectedContacts.elementAt(i);

			String contactName = contact.getContactName();
			String contactAddress = contact.getContactAddress();

			// The name already carries the organisation on a second line, so a label reads name,
			// organisation, then the address lines.
			if (contactName != null && !contactName.equals(""))
     	    	labelDetails.addElement (contactName + "\n" + contactAddress);
     	    else
      	    	labelDetails.addElement (contactAddress);
		}

		new AddressLabel(labelDetails, this);
	}

	//-----------------------------------------------------------------------------
	//
	//	Export to CSV
	//
	//-----------------------------------------------------------------------------

	private void exportToCSV() throws Exception {

		// A single-file chooser with a CSV filter added; the file name is checked below rather
		// than relying on the filter.
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle ("Choose An Export File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.addChoosableFileFilter(new CSVFileFilter());

		// Only the approve button continues; cancelling or closing the chooser does nothing.
		if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {

			File f = fc.getSelectedFile();

			// A missing or different extension is replaced by csv. For example, list.txt becomes
			// list.csv and list.CSV is kept, since the comparison ignores case.
			String extension = FileManager.getFileExtension(f);

			if (extension == null || !extension.equalsIgnoreCase("csv")) {
				f = FileManager.changeFileExtension(f, "csv");
			}

			// Builds the same where clause as the table and passes it, with the order by, for the
			// exporter to use.
			String whereClause = null;

			if (!organisationName.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
			}

			if (!county.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
			}

			if (!postcode.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
			}

	  		if (soldBy.getSelectedIndex() > 0) {

	  			if (whereClause == null)
					whereClause = " where	 tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
	  			else
					whereClause = whereClause + " and    tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
			}

			// Stays null when the sort column is 2, because no order by is defined for the
			// contacts column.
			String orderBy = null;

			if (sortColumn == 0) {
				orderBy = " order by tblCustomer.OrganisationName " + sortDirection;
			}

			if (sortColumn == 1) {
				orderBy = " order by tblAddress.Line1 " + sortDirection;
			}

			if (sortColumn == 3) {
				orderBy = " order by tblCustomer.Salesperson " + sortDirection;
			}

			// List Exporter
			new ExportCustomersToCSV
				(
					ExportCustomersToCSV.mode_CUSTOMER,
				    whereClause,
				    orderBy,
				    f
				);
		}
	}

	//------------------------------------------------------------------------------------------------
	//
	//	customerAdded
	//
	//------------------------------------------------------------------------------------------------

	public void customerAdded(Long customerID, String organisationName, Address address, String contacts, String salesperson)
		throws Exception {

		// The new row goes right after the first selected row, or at the top when nothing is
		// selected. For example, with row 4 selected it is inserted at row 5.
		int rowId = 0;

		if (customersTable.getSelectedRowCount() > 0) {
			rowId = customersTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a full table change, so columns are set up again and the selection is
		// cleared.
		customersModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// The key is stored first so customerDetails and delete can read the ID; the visible cells
		// follow, each firing a cell update.
		customersModel.setKeyValueAt(customerID, rowId, 0);
		customersModel.setValueAt(organisationName, rowId, 0);
		customersModel.setValueAt(Params.formatAddress(address), rowId, 1);
		customersModel.setValueAt(contacts, rowId, 2);
		customersModel.setValueAt(salesperson, rowId, 3);

		// The new row is selected and scrolled to the top of the view.
		customersTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		save();
	}

	//------------------------------------------------------------------------------------------------
	//
	//	customerSaved
	//
	//------------------------------------------------------------------------------------------------

	public void customerSaved(Integer rowId, Long customerID, String organisationName, Address address, String contacts, String salesperson)
		throws Exception {

		// rowId must still point at the row for this customer; the stored key is not updated here.
		customersModel.setValueAt(organisationName, rowId, 0);
		customersModel.setValueAt(Params.formatAddress(address), rowId, 1);
		customersModel.setValueAt(contacts, rowId, 2);
		customersModel.setValueAt(salesperson, rowId, 3);

		save();
	}

	// ----------------------------------------------------------------------------
	//
	//	FUNCTIONS FOR CURRENT TAB
	//
	// ----------------------------------------------------------------------------

	public void init() {

		// Users are loaded first so that the combo has its entries before the filter is cleared
		// and a salesperson is selected.
		try {
		    getUsers();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		clearFilter();

		// With security on and a user other than SYSTEM, the list starts filtered to that user's
		// own customers. On this non-editable combo, a name that is not in the list leaves the
		// blank entry selected.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			soldBy.setSelectedItem(Params.userName);

		// Runs the first query with the filter just set.
		find();
	}

	public void clearFilter() {

		organisationName.setText("");
		county.setText("");
		postcode.setText("");
		// Index 0 is the blank any-salesperson entry that getUsers adds.
		soldBy.setSelectedIndex(0);
	}

	/**
	 * Empties the filter and the table and hides the paging controls; no query is run.
	 */
	public void clear() {

		clearFilter();
		customersModel.clear();

		setColumnSizes();
		setColumnCells();

        navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// Called by Mailshot when it has sent, to reload the rows.
	public void refreshRows() {
		// Reruns the query with the current filter and sort, starting again from page one.
		find();
	}

	/**
	 * Wait cursors go on the frame, the panel and the header while the query runs. A query failure
	 * is shown in a dialog but does not stop the rest of the method, so the panel still resets its
	 * columns and controls.
	 */
	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		customersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			checkFilter();
			customersModel.executeQuery();
		}
		catch (Exception e) {
       		JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// An empty result hides the paging controls and reports the empty result on the status
		// line instead of showing an empty page.
		if (customersModel.getRowCount() < 1) {

			customersModel.clear();
			customersModel.clear();

			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else {

			// The reload cleared the selection, so the first row is selected and the table focused
			// for keyboard use.
			customersTable.addRowSelectionInterval(0,0);
			customersTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// executeQuery always loads the first page, so back starts disabled. With a page size
			// of 50, 230 matches leave forward enabled, while 30 matches set endOfRecords during
			// loading and disable it.
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!customersModel.getEndOfRecords());
       	}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		customersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {

		// Any cell edit in progress is stopped first; both editor types used by the table are
		// checked.
		if (customersTable.isEditing()) {

			if (customersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing();

		    if (customersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing();
		}

		try {
			// A new details dialog opens in add mode with this panel as its owner.
			CustomerDetails customerDetails = new CustomerDetails(this);
			customerDetails.add();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void editCell(final int row, final int column) {

		// The work is queued to run later on the event thread, after the event being handled has
		// finished.
		EventQueue.invokeLater
			(
				new Runnable() {

					public void run() {

						// The selection is reset to the single target row before editing starts,
						// and focus then goes to the editor's component.
						customersTable.clearSelection();
						customersTable.addRowSelectionInterval(row, row);
						customersTable.editCellAt(row, column);
						customersTable.requestFocus();
						((DefaultCellEditor)customersTable.getCellEditor(row,column)).getComponent().requestFocus();
					}
				}
			);
    }

	public void save() throws Exception {
	}

	public void delete() throws Exception {

		// A cell edit in progress is stopped before any row is removed.
		if (customersTable.isEditing()) {

			if (customersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing();

		    if (customersTable.getCellEditor() instanceof MultiLineCellEditor)
		    	((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;

		if (customersTable.getSelectedRowCount() > 0) {

			rowId = customersTable.getSelectedRow();
			int[] selectRows = customersTable.getSelectedRows();

			// Selected rows are deleted from the highest index down, so earlier indices stay
			// valid. For example, with rows 2 and 5 selected, 5 goes first; deleting 2 first would
			// move the old row 5 to 4.
			for (int j = customersTable.getSelectedRowCount() - 1; j >= 0; j--) {

				rowId = selectRows[j];

				try {
					customersModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}

				// After each deletion the row above the removed one is selected, or row 0 when row
				// 0 was removed, as long as any rows remain.
				if (customersModel.getRowCount() > 0) {
					customersTable.clearSelection();
					if (rowId == 0)
						customersTable.addRowSelectionInterval(0, 0);
					else
						customersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else {
			// With nothing selected, no row is deleted and the exception is thrown to the caller.
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return false;
	}

    //------------------------------------------------------------------------------------------------
	//
	//	dialogClosed
	//
	//------------------------------------------------------------------------------------------------

	public void dialogClosed() {
    	// Focus returns to the panel when a dialog opened from it closes.
    	requestFocus();
	}

    //----------------------------------------------------------------------------------------
	//
	//	Customers Table Model
	//
	//----------------------------------------------------------------------------------------

	class CustomersModel extends AbstractTableModel {

		/**
		 * Both queries are built together by executeQuery and kept for paging, so later pages use
		 * the filter and sort in force when the search ran.
		 */
		String query;
		String countQuery;
        /**
         * One shared cursor field, reused by the count query, the paging methods and checkDBRow.
         */
        ResultSet resultSet;

		String columnNames[] = { "Organisation Name", "Address", "Contact(s)", "Sales Person"};

		/**
		 * rows and keys are parallel: element i of keys holds a single Long customer ID for
		 * element i of rows, so every insertion or removal must change both.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// paging variables
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based position of the first row on the page, lastRecordSetRow
		 * counts the rows read up to the end of it, numRecords is the count query's total, and
		 * numCurrentSetRows is the number of rows on the page.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * The page size comes from Params and is fixed when the model is created.
		 */
		int numRecordSetRows = Params.tableRecordSetSize;

		// All Customers Constructor
		public CustomersModel() {}

		// Standard Query
		public void executeQuery() throws Exception {

			// The same select and left join as the contact query, with the salesperson column
			// added for display.
			query =
				" select tblCustomer.ID," +
				"	     tblCustomer.OrganisationName," +
				"	     tblCustomer.Salesperson," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country" +
				" from   tblCustomer" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID";

			// The count query shares the from clause and where clause but has no order by, since
			// order does not change a count.
			countQuery =
				" select count(*)" + 
				" from   tblCustomer" + 
				" left join tblAddress on" + 
				"     tblAddress.ID = tblCustomer.AddressID";

			// Filters are combined in the same order and form as in getSelectedContacts, where for
			// the first and and for the rest.
			String whereClause = null;

			if (!organisationName.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblCustomer.OrganisationName like '%" + escapeQuotes(organisationName.getText()) + "%'";
			}

			if (!county.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblAddress.County like '%" + escapeQuotes(county.getText()) + "%'";
			}

			if (!postcode.getText().equals("")) {

				if (whereClause == null)
					whereClause = " where	 tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
				else
					whereClause = whereClause + " and    tblAddress.Postcode like '%" + escapeQuotes(postcode.getText()) + "%'";
			}

	  		if (soldBy.getSelectedIndex() > 0) {

	  			if (whereClause == null)
					whereClause = " where	 tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
	  			else
				    whereClause = whereClause + " and    tblCustomer.Salesperson = '" + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
			}

			// The where clause goes on both queries so the total in the "of N" label counts the
			// same rows that are paged through.
			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			if (sortColumn == 0) {
				query = query + " order by tblCustomer.OrganisationName " + sortDirection;
			}

			if (sortColumn == 1) {
			  	query = query + " order by tblAddress.Line1 " + sortDirection;
			}

			if (sortColumn == 3) {
  				query = query + " order by tblCustomer.Salesperson " + sortDirection;
    	    }

			// A failed count is shown to the user but does not stop the load; numRecords then
			// keeps its previous value.
			try {
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting the counters makes nextRecordSet skip nothing and load from the first row.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
				
			}
			catch (Exception e) {
				throw e;
			}
		}

		// Count number of records
		public void getNumRecords() throws Exception {

			try {

		        // The count comes back as a single row; with no row, numRecords is left unchanged.
		        resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

		        if (resultSet.next()) {
		            numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch (Exception ex) {
				throw ex;
			}
		}

		// Navigate forward
		public void nextRecordSet() throws Exception {

			// At the end of the records there is nothing to load. If saveModifications reports
			// false, the method also returns and the current page stays as it is.
			if (endOfRecords) return;

			// Make sure pending modifications are saved first
			if (!Params.navigation.saveModifications()) return;

			// Make a new Vector of Vectors for the data
			rows = new Vector<Vector<Object>>();
			// Fresh vectors replace the old ones, so the old page stays intact until this method
			// replaces it.
			keys = new Vector<Vector<Object>>();

			try {
				// Each page reruns the full query and steps forward over the rows already shown.
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch (Exception ex) {
				throw ex;
			}

			// skip past the records already shown
			if (lastRecordSetRow > 0) {
				// After the loop firstRecordSetRow is one past lastRecordSetRow. For example, with
				// last at 50 it steps over 50 rows and ends at 51, the first row of page two.
				firstRecordSetRow = 1;					
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
                throw e;
			}

			resultSet.close();
		}

		// Navigate back
		public void previousRecordSet() throws Exception {

			// Already on the first page, so there is nothing before it.
			if (firstRecordSetRow == 1) return;

			// Make sure pending modifications are saved first
			if (!Params.navigation.saveModifications()) return;

			// Make a new Vector of Vectors for the data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch (Exception ex) {
				throw ex;
			}

			// skip to the start of the previous record set
			// and reset the last row accordingly
 			if (firstRecordSetRow > 1) {

				// Going back means rows remain after this page, so the end flag is cleared.
				endOfRecords = false;
    		    firstRecordSetRow = 1;

        		// Steps over every row before the previous page. For example, on page 3 (rows 101
        		// to 150, page size 50) the target is 150 - (50 + 50) = 50, so it skips 50 rows
        		// and firstRecordSetRow ends at 51. On a short last page of rows 201 to 230 the
        		// target is 230 - (30 + 50) = 150, which also lands on the start of the page
        		// before it.
        		while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
        			resultSet.next();
        			firstRecordSetRow++;
        		}

        		// lastRecordSetRow is moved back to the same point, so loadRecordSet counts up
        		// from there to the end of the loaded page.
        		lastRecordSetRow =  lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				// The page is read by the same loader used for forward paging.
				loadRecordSet();
			}
			catch (Exception e) {
                throw e;
			}

			resultSet.close();
		}
        
		// Load next record set (repeating code)
		private void loadRecordSet() throws Exception {

			LightDateField requiredDeliveryDate = new LightDateField();
			requiredDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            // Create record set
			numCurrentSetRows = 0;

			// Reads at most one page; numCurrentSetRows restarts at 0 for each page.
			while (numCurrentSetRows < numRecordSetRows) {

				// Running out of rows before the page is full marks the end. For example, 30
				// matches with a page size of 50 stop after 30 rows.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
		
				long ID = resultSet.getLong(1);
	
   			    String organisationName = resultSet.getString(2);
       			String salesperson = resultSet.getString(3);

     	     	String addressLine1 = resultSet.getString(4);
       			String addressLine2 = resultSet.getString(5);
       			String addressLine3 = resultSet.getString(6);
       			String addressTown = resultSet.getString(7);
       			String addressCounty = resultSet.getString(8);
       			String addressPostcode = resultSet.getString(9);
       			String addressCountry = resultSet.getString(10);

      			if (organisationName != null)
      				organisationName = organisationName.trim();
      			if (salesperson != null)
      				salesperson = salesperson.trim();
      			if (addressLine1 != null && !addressLine1.equals(""))
      				addressLine1 = addressLine1.trim();
      			if (addressLine2 != null && !addressLine2.equals(""))
      				addressLine2 = addressLine2.trim();
      			if (addressLine3 != null && !addressLine3.equals(""))
      				addressLine3 = addressLine3.trim();
      			if (addressTown != null && !addressTown.equals(""))
      				addressTown = addressTown.trim();
      			if (addressCounty != null && !addressCounty.equals(""))
      				addressCounty = addressCounty.trim();
      			if (addressPostcode != null && !addressPostcode.equals(""))
      				addressPostcode = addressPostcode.trim();
      			if (addressCountry != null && !addressCountry.equals(""))
      				addressCountry = addressCountry.trim();

				// Address parts are trimmed only when non-empty and then joined by formatAddress
				// into one multi-line cell value.
				String address = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

				// now get the contacts
				String contacts = "";
    			
				// One contact query per customer on the page, run on the second statement name
				// while the page cursor is still open.
				String query2 =
					" select ID," +
					"        Salutation," +
					"        Forenames," +
					"        Surname," +
					"        PositionInOrganisation" +
					" from   tblContact" + 
					" where  CustomerID = " + ID;

				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

				while (resultSet2.next()) {

					resultSet2.getLong(1);
       				String salutation = resultSet2.getString(2);
       				String forenames = resultSet2.getString(3);
       				String surname = resultSet2.getString(4);
       				String position = resultSet2.getString(5);

      				if (salutation != null)
      					salutation = salutation.trim();
      				if (forenames != null)
      					forenames = forenames.trim();
      				if (surname != null)
      					surname = surname.trim();
      				if (position != null)
      					position = position.trim();

					// The position is added in parentheses after the formatted name, and contacts
					// are separated by newlines, giving one line per contact in the cell.
					String contactName = Params.formatName(salutation, forenames, surname);
					if (position != null && !position.equals("")) contactName += " (" + position + ")";
					if (!contacts.equals("")) contacts += "\n";
					contacts += contactName;
				}

				resultSet2.close();

                //	Populate data vector
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(organisationName);
				newRow.addElement(address);
				newRow.addElement(contacts);
				newRow.addElement(salesperson);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				// The customer ID is stored as a Long, which customerDetails and deleteRow cast
				// back and unbox.
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				// lastRecordSetRow counts across pages, which is what the skip loops and the
				// "Records x to y" label rely on.
				numCurrentSetRows++;
				lastRecordSetRow++;

				// Reaching the count also marks the end, even when the page fills exactly. For
				// example, with 100 matches and a page size of 50, page two ends with
				// lastRecordSetRow at 100 and forward is disabled without another read.
				if (lastRecordSetRow == numRecords) endOfRecords = true;
			}

			try {
				// A null event is treated by JTable as a change to the whole table, which clears
				// the selection and rebuilds the columns; exceptions raised by listeners here are
				// ignored.
				fireTableChanged(null);
			}
			catch (Exception e) {}
			          
		    // Example: the second page of 230 matches reads "Records 51 to 100 [of 230]".
		    // getTotalRecords returns the total match count, not the page size.
		    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
		}

		// Clear data model
		public void clear() {

			// Only the data is emptied; the paging counters keep their values until the next
			// executeQuery resets them.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		// Add row to data model
		public void addRow(int rowId) {

			// Four empty cells and a null key are inserted at rowId; the caller fills them in
			// afterwards with setKeyValueAt and setValueAt.
			Vector<Object> newRow = new Vector<Object>();

			newRow.addElement(null);
   			newRow.addElement(null);
   			newRow.addElement(null);
   			newRow.addElement(null);

   			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			// The key is inserted at the same index so rows and keys stay aligned.
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		// Delete a row from the data model, removing the customer
		// from the database if it is stored there
		public void deleteRow(int rowId) throws Exception {

			try {
				// Only rows whose ID is found in tblCustomer are deleted from the database and
				// change the paging counters; a row with a null key is only removed from the
				// table.
				if (checkDBRow(rowId)) {
					long customerID = (Long)getKeyValueAt(rowId, 0);
					try {
						Customer.deleteCustomer(customerID);
					}
					catch (Exception ex) {
						throw ex;
					}
					// The record has left the query result, so the page counters move back by one
					// and the next page skips the right number of rows.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (Exception e) {
				throw e;
			}

			// Both vectors lose the row at the same index, so keys stay aligned with rows.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event leaves the table's columns in place, so no column setup is
			// needed after a delete.
			fireTableRowsDeleted(rowId, rowId);
		}

		// Check if data model row is in database (determined by ID)
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// A null key, as left by addRow, counts as not stored and no query is run.
			if (getKeyValueAt(rowId, 0) != null) {

				long ID = (Long)getKeyValueAt(rowId, 0);

				try {
					// The query selects a constant, so only whether a row exists is checked.
					String query =
						" select 0" +
						" from   tblCustomer" + 
						" where  ID = " + ID;

					// The shared cursor field and db_statement are reused here, the same ones the
					// paging methods use.
					resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next()) DBrecord = true;

					resultSet.close();
				}
				catch (Exception ex) {
					throw ex;
				}
			}

			return DBrecord;
	 	}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		public int getTotalRecords() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() {
    		return columnNames.length;
		}

		public int getRowCount() {
    		return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) return columnNames[column]; else return "";
		}

		/**
		 * Columns 0 to 2 report String and the salesperson column reports Object.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 2) return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Keys have a single element, so aColumn must be 0; an index out of range throws from
		 * Vector.elementAt.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * No table event is fired, since keys are not displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public void setValueAt(Object value, int row, int column) {

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// A cell event is enough for a single value change, so the column widths and renderers
			// are kept.
			fireTableCellUpdated(row, column);
		}
	}

	//--------------------------------------------------------------
	//
	//	CSV File Filter
	//
	//--------------------------------------------------------------

	public class CSVFileFilter extends FileFilter {

		/**
		 * Accepts directories so the user can move through folders, and otherwise only names whose
		 * extension is csv in any case.
		 */
		public boolean accept(File f) {

		    if (f.isDirectory()) return true;

			String extension = getExtension(f);

			if (extension != null) {
				if (extension.equalsIgnoreCase("csv")) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}

		public String getDescription() {
			return "CSV Files (*.csv)";
		}

		/**
		 * Returns the text after the last dot in lower case, or null when there is none. For
		 * example, data.CSV gives csv, while .csv (dot at the start) and file. (dot at the end)
		 * both give null.
		 */
		private String getExtension(File f) {

			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}

			return ext;
		}
	}

    //------------------------------------------------------------------------------------------------

}
