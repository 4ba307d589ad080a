/*
 * Maintains the system users of tblUser. A read-only table lists each user's ID and name, and
 * selecting a row loads that user's details into the fields and their access rights into the
 * second tab. The orig fields hold the values last read or saved: modified compares the fields
 * with them, and the navigation's saveModifications is consulted before another user is shown or a
 * new one added. save inserts or updates according to whether origUserID is null, writes the
 * access rights, then refreshes the orig values and the list row. init has to run before users are
 * shown, since type IDs and names are matched through the combo it loads.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The system users of tblUser. The list on the left selects a user; the tabs on the right hold
 * the user's details and the access rights of tblAccessRights (AccessRights).
 */
class UserDetails extends JPanel {
	private UserListModel userListModel = new UserListModel();
	private JTable userListTable = new JTable(userListModel);
	private JScrollPane userListTableScrollPane = new JScrollPane(userListTable);

	private JTabbedPane userPane = new JTabbedPane();

	private TextField userID = new TextField(15);
	private TextField userName = new TextField(30);
	private JComboBox userType = new JComboBox();
	private JPasswordField password = new JPasswordField(15);
	private TextField emailAddress = new TextField(30);
	private TextField mobileNumber = new TextField(15);

	/**
	 * Loaded by find(userID) in showUser, written by save(userID) after the tblUser row, and
	 * cleared with the details.
	 */
	private AccessRights accessRights = new AccessRights();

	/**
	 * Parallel lists: entry i of userTypeIDs belongs to entry i of userTypeNames and to item i of
	 * the combo. Entry 0 is the blank choice with ID 0.
	 */
	private Vector<Integer> userTypeIDs = new Vector<Integer>();
	private Vector<String> userTypeNames = new Vector<String>();

	/**
	 * The list row of the user shown, -1 for a new user or none. origUserID is null until a
	 * stored user is shown; the other orig values are what modified compares the fields with.
	 */
	private int currentRow = -1;
	private String origUserID = null;
	private String origUserName = "";
	private int origUserTypeID = 0;
	/**
	 * Holds the password column exactly as read, which for a hashed password is the whole
	 * salt$hash string; save compares the field with it to decide whether to hash.
	 */
	private String origPassword = "";
	private String origEmailAddress = "";
	private String origMobileNumber = "";

	/**
	 * The selection listener is the only path by which picking a list row loads a user.
	 */
	UserDetails() {
		userListTable.setPreferredScrollableViewportSize(new Dimension(300, 370));
		userListTable.setShowHorizontalLines(false);
		userListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnCells();
		userListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the interim events of a selection still being made, and skips re-selecting
				// the row already shown, so the details are not reloaded over unsaved edits.
				if(e.getValueIsAdjusting()) return;
				int row = userListTable.getSelectedRow();
				if(row < 0 || row == currentRow) return;
				// Changes to the user shown are saved or dropped before another is shown.
				if(!Params.navigation.saveModifications()) {
					// When saveModifications returns false the selection goes back to the row
					// shown; clearSelection fires the listener with row -1, and re-adding
					// currentRow fires it with row == currentRow, so both events return without
					// loading.
					userListTable.clearSelection();
					if(currentRow >= 0) userListTable.addRowSelectionInterval(currentRow,currentRow);
					return;
				}
				showUser(row);
			}
		});

		userPane.add("Details",setupDetailPanel());
		userPane.add("Access rights",accessRights);

		Box workBox = Box.createHorizontalBox();
		workBox.add(userListTableScrollPane);
		workBox.add(Box.createHorizontalStrut(10));
		workBox.add(userPane);

		Box screenBox = Box.createVerticalBox();
		screenBox.add(Box.createVerticalStrut(30));
		screenBox.add(workBox);

		// FlowLayout sizes the box to its preferred size and centres it instead of stretching it
		// over the panel.
		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		add(screenBox);
	}

	/**
	 * Labels and fields sit in two six-row grids side by side, so the order of adds in one grid
	 * must match the other row for row.
	 */
	private JPanel setupDetailPanel() {
		userType.setEditable(false);
		userType.setBackground(Color.white);
		userType.setFont(userType.getFont().deriveFont(Font.PLAIN));
		userType.setPreferredSize(new Dimension(200, 20));

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(6,0,0,7));
		labelsPanel.add(new JLabel("User ID: "));
		labelsPanel.add(new JLabel("User name: "));
		labelsPanel.add(new JLabel("User type: "));
		labelsPanel.add(new JLabel("Password: "));
		labelsPanel.add(new JLabel("Email address: "));
		labelsPanel.add(new JLabel("Mobile number: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(6,0,0,3));
		fieldsPanel.add(fieldPanel(userID));
		fieldsPanel.add(fieldPanel(userName));
		fieldsPanel.add(fieldPanel(userType));
		fieldsPanel.add(fieldPanel(password));
		fieldsPanel.add(fieldPanel(emailAddress));
		fieldsPanel.add(fieldPanel(mobileNumber));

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

	/**
	 * Each field is wrapped in a left-aligned FlowLayout so its grid cell does not stretch it past
	 * its preferred width.
	 */
	private JPanel fieldPanel(Component field) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(field);
		return panel;
	}

	/**
	 * A table change fired with a null event makes JTable rebuild its columns, dropping these
	 * renderers and widths, so this runs again after each reload in find and clear.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = userListTable.getTableHeader().getDefaultRenderer();
		// Any other kind of header renderer is left unchanged.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("System Users");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User ID");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		userListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		userListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		userListTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		userListTable.getColumnModel().getColumn(1).setPreferredWidth(200);
	}

	/**
	 * Returns 0, the blank entry, for a name not loaded.
	 */
	private int getUserTypeID(String userTypeName) {
		// indexOf finds the first match, so two types with the same name both map to the first
		// one's ID.
		int i = userTypeNames.indexOf(userTypeName);
		if (i >= 0) return userTypeIDs.elementAt(i).intValue();
		return 0;
	}

	private String getUserTypeName(int userTypeID) {
		// The boxed Integer is matched with equals, so by value; an unknown ID gives "", which
		// selects the blank entry at index 0.
		int i = userTypeIDs.indexOf(new Integer(userTypeID));
		if (i >= 0) return userTypeNames.elementAt(i);
		return "";
	}

	/**
	 * The combo and both vectors are emptied and refilled together so their indices stay aligned,
	 * with the blank choice always at index 0.
	 */
	private void getUserTypes() throws Exception {
		userType.removeAllItems();
		userTypeIDs.removeAllElements();
		userTypeNames.removeAllElements();

		userType.addItem("");
		userTypeIDs.addElement(new Integer(0));
		userTypeNames.addElement("");

		String query = " select ID,\t Name" +
						" from\t tblUserType" +
						" order by Name";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next()) {
				int userTypeID = resultSet.getInt(1);
				// Names are trimmed so that the combo item, which getUserTypeID looks up, matches
				// the stored name.
				String userTypeName = resultSet.getString(2); if (userTypeName != null) userTypeName = userTypeName.trim();
				userType.addItem(userTypeName);
				userTypeIDs.addElement(new Integer(userTypeID));
				userTypeNames.addElement(userTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
	}

	/**
	 * Blanks the details and access rights and remembers the blanks as the stored values.
	 */
	private void clearDetails() {
		// With currentRow at -1, any row the list selects next counts as a different row in the
		// listener.
		currentRow = -1;
		origUserID = null;
		origUserName = "";
		origUserTypeID = 0;
		origPassword = "";
		origEmailAddress = "";
		origMobileNumber = "";
		userID.setText("");
		// A new user's ID can be typed; showUser and save lock it once the user is stored.
		userID.setEditable(true);
		userName.setText("");
		// Guarded because the combo is empty until getUserTypes has run, and setSelectedIndex(0)
		// on an empty combo throws IllegalArgumentException.
		if (userType.getItemCount() > 0) userType.setSelectedIndex(0);
		password.setText("");
		emailAddress.setText("");
		mobileNumber.setText("");
		accessRights.clear();
	}

	/**
	 * Clearing first means that when the read fails or finds no row, the fields stay blank and
	 * origUserID stays null.
	 */
	private void showUser(int row) {
		clearDetails();
		String usrID = (String)userListModel.getValueAt(row,0);
		try {
			PreparedStatement statement = DatabaseManager.db.prepareStatement(
			" select UserName," +
			"        UserType," +
			"        Password," +
			"        EmailAddress," +
			"        MobileNumber" +
			" from   tblUser" +
			" where  UserID = ?");
			statement.setString(1,usrID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				origUserID = usrID;
				origUserName = trim(resultSet.getString(1));
				origUserTypeID = resultSet.getInt(2);
				origPassword = trim(resultSet.getString(3));
				origEmailAddress = trim(resultSet.getString(4));
				origMobileNumber = trim(resultSet.getString(5));
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the user details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);}
		// currentRow is set even when nothing was read, so selecting the same row again does not
		// reload it.
		currentRow = row;
		if (origUserID == null) return;
		userID.setText(origUserID);
		// The user ID is the key, so a stored user keeps it.
		userID.setEditable(false);
		userName.setText(origUserName);
		// A type ID no longer in tblUserType yields "", which shows the blank entry.
		userType.setSelectedItem(getUserTypeName(origUserTypeID));
		// The field gets the stored string itself, the hash for hashed passwords, so an untouched
		// field equals origPassword.
		password.setText(origPassword);
		emailAddress.setText(origEmailAddress);
		mobileNumber.setText(origMobileNumber);
		accessRights.find(origUserID);
	}

	private String trim(String value) {
		if (value == null) return "";
		return value.trim();
	}

	/**
	 * An empty field is stored as NULL.
	 */
	private String nullIfEmpty(String value) {
		if (value.trim().equals("")) return null;
		return value.trim();
	}

	/**
	 * Each failure switches to the Details tab and focuses its field before throwing; the checks
	 * run in the order ID, name, type, password and stop at the first one that fails.
	 */
	private void checkMand() throws Exception {
		if (userID.getText().trim().equals("")) {
			userPane.setSelectedIndex(0);
			userID.requestFocus();
			throw new Exception("Enter a user ID");
		}
		if (userName.getText().trim().equals("")) {
			userPane.setSelectedIndex(0);
			userName.requestFocus();
			throw new Exception("Enter a user name");
		}
		// The blank entry and any name not loaded both map to 0, so ID 0 always counts as no type
		// selected.
		if (getUserTypeID((String)userType.getSelectedItem()) == 0) {
			userPane.setSelectedIndex(0);
			userType.requestFocus();
			throw new Exception("Select a user type");
		}
		if (new String(password.getPassword()).equals("")) {
			userPane.setSelectedIndex(0);
			password.requestFocus();
			throw new Exception("Enter a password");
		}
	}

	/**
	 * The types are loaded before find, since showing a user selects its type by name in the
	 * combo.
	 */
	public void init() {
		try {getUserTypes();} catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
		find();
	}

	public void clear() {
		userListModel.clear();
		setColumnCells();
		clearDetails();
	}

	/**
	 * Selecting row 0 after clearDetails (currentRow -1) fires the listener, which loads the first
	 * user.
	 */
	public void find() {
		clearDetails();
		try {
			userListModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
		if(userListModel.getRowCount() < 1) {
			Params.navigation.setStatus("No matching entries found");
		} else {
			userListTable.addRowSelectionInterval(0,0);
			userListTable.requestFocus();
		}
	}

	/**
	 * Clearing the selection lets a later click on any row, even the one shown before, pass the
	 * listener's currentRow check.
	 */
	public void add() {
		if(!Params.navigation.saveModifications()) return;
		userListTable.clearSelection();
		clearDetails();
		userPane.setSelectedIndex(0);
		userID.requestFocus();
	}

	/**
	 * Nothing in this method commits; the insert or update and the access rights are left in the
	 * open transaction for the caller.
	 */
	public void save() throws Exception {
		checkMand();
		String usrID = userID.getText().trim();
		// A password typed in is stored hashed; the stored value that the field shows is kept as it is.
		String storedPassword = new String(password.getPassword());
		// For example, a stored hash with the field untouched gives equal strings, so the same
		// hash is written back; typing "abc" gives a new salt and hash. A plain-text password left
		// untouched is also written back as it is.
		if (!storedPassword.equals(origPassword)) storedPassword = Logon.hashPassword(storedPassword);
		PreparedStatement saveStatement;
		try {
			// A null origUserID means the screen holds a new user, so a row is inserted; otherwise
			// the row with the locked ID is updated.
			if (origUserID != null) {
				saveStatement = DatabaseManager.db.prepareStatement(
				" update tblUser" +
				" set    UserName = ?," +
				"        UserType = ?," +
				"        Password = ?," +
				"        EmailAddress = ?," +
				"        MobileNumber = ?" +
				" where  UserID = ?");
				// Parameter 6 is the user ID in both statements, so parameters 1 to 5 are set once
				// below for either.
				saveStatement.setString(6,usrID);
			} else {
				saveStatement = DatabaseManager.db.prepareStatement(
				" insert into tblUser" +
				"   (UserName," +
				"    UserType," +
				"    Password," +
				"    EmailAddress," +
				"    MobileNumber," +
				"    UserID)" +
				" values (?,?,?,?,?,?)");
				saveStatement.setString(6,usrID);
			}
			saveStatement.setString(1,userName.getText().trim());
			saveStatement.setInt(2,getUserTypeID((String)userType.getSelectedItem()));
			saveStatement.setString(3,storedPassword);
			saveStatement.setString(4,nullIfEmpty(emailAddress.getText()));
			saveStatement.setString(5,nullIfEmpty(mobileNumber.getText()));
			saveStatement.executeUpdate();
			saveStatement.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		// The access rights are saved after the user row, under the ID typed in the field.
		accessRights.save(usrID);

		origUserName = userName.getText().trim();
		origUserTypeID = getUserTypeID((String)userType.getSelectedItem());
		// The field is reset to the stored hash so modified sees no change, and a second save
		// finds the field equal to origPassword and does not hash the hash.
		origPassword = storedPassword;
		password.setText(storedPassword);
		origEmailAddress = emailAddress.getText().trim();
		origMobileNumber = mobileNumber.getText().trim();
		if (origUserID == null) {
			origUserID = usrID;
			userID.setText(usrID);
			userID.setEditable(false);
			// A new user is appended at the end of the list rather than in UserID order;
			// currentRow is set before the selection, so the listener's event returns without
			// reloading.
			currentRow = userListModel.addRow(usrID,origUserName);
			userListTable.addRowSelectionInterval(currentRow,currentRow);
		} else {
			// Only the name column can change for a stored user, as its ID is locked.
			userListModel.setValueAt(origUserName,currentRow,1);
		}
	}

	/**
	 * A user with any task is refused before anything is deleted; otherwise the rows of all three
	 * tables are deleted with no commit here.
	 */
	public void delete() throws Exception {
		if (origUserID == null) throw new Exception("No Row Selected");
		try {
			PreparedStatement statement = DatabaseManager.db.prepareStatement(
			" select 0" +
			" from   tblTask" +
			" where  UserID = ?");
			statement.setString(1,origUserID);
			ResultSet resultSet = statement.executeQuery();
			boolean assigned = resultSet.next();
			resultSet.close();
			statement.close();
			// This is not an SQLException, so it passes the catch below and reaches the caller
			// with its own message.
			if (assigned) throw new Exception("User '" + origUserName + "' has been assigned to one or more task");
			// the user's access rights and menu shortcuts go with the user
			String[] tables = {"tblAccessRights","tblMenuShortcuts","tblUser"};
			for (int i = 0; i < tables.length; i++) {
				PreparedStatement delete = DatabaseManager.db.prepareStatement(
				" delete from " + tables[i] +
				" where  UserID = ?");
				delete.setString(1,origUserID);
				delete.executeUpdate();
				delete.close();
			}
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		// The row is kept here because clearDetails resets currentRow to -1.
		int row = currentRow;
		clearDetails();
		userListModel.deleteRow(row);
		if (userListModel.getRowCount() > 0) {
			// Selects the row above the deleted one, or row 0 when row 0 was deleted; deleting row
			// 3 of 5 leaves rows 0 to 3 and selects row 2, whose user the listener then loads.
			if (row > 0) row--;
			userListTable.addRowSelectionInterval(row,row);
		}
	}

	/**
	 * Compares the fields with the values last read or saved. A new user counts as modified once
	 * any detail is entered.
	 */
	public boolean modified() {
		boolean modifiedFlag = false;
		// For a new user only a typed ID counts here; the other checks compare with the blanks
		// that clearDetails stored.
		if (origUserID == null && !userID.getText().trim().equals("")) modifiedFlag = true;
		if (!origUserName.equals(userName.getText().trim())) modifiedFlag = true;
		if (origUserTypeID != getUserTypeID((String)userType.getSelectedItem())) modifiedFlag = true;
		// Compared untrimmed, because the password is saved untrimmed.
		if (!origPassword.equals(new String(password.getPassword()))) modifiedFlag = true;
		if (!origEmailAddress.equals(emailAddress.getText().trim())) modifiedFlag = true;
		if (!origMobileNumber.equals(mobileNumber.getText().trim())) modifiedFlag = true;
		// Access rights are compared only for a stored user.
		if (origUserID != null && accessRights.modified()) modifiedFlag = true;
		return modifiedFlag;
	}

	/**
	 * User ID and name of every user, read only.
	 */
	class UserListModel extends AbstractTableModel {
		String[] columnNames = {"User ID", "User Name"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		/**
		 * rows is replaced before the read, so after an SQL error it holds only the rows read up
		 * to the error, and no change event is fired.
		 */
		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			String query =
			" select UserID," +
			"        UserName" +
			" from   tblUser" +
			" order by UserID";
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
				while (resultSet.next()) {
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(trim(resultSet.getString(1)));
					newRow.addElement(trim(resultSet.getString(2)));
					rows.addElement(newRow);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			try {
				// A null event makes JTable treat this as a structure change and rebuild its
				// columns.
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Returns the index of the appended row, which is always the last.
		 */
		public int addRow(String usrID, String usrName) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(usrID);
			newRow.addElement(usrName);
			rows.addElement(newRow);
			fireTableRowsInserted(rows.size()-1,rows.size()-1);
			return rows.size()-1;
		}

		public void deleteRow(int row) {
			rows.removeElementAt(row);
			fireTableRowsDeleted(row,row);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Every column is String, so the table renders each value as text.
		 */
		public Class getColumnClass(int column) {
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getValueAt(int aRow, int aColumn) {
			return rows.elementAt(aRow).elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			rows.elementAt(row).setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}
	}

}
