/*
 * Lets the user pick a user type and edit the list of menu items its users may use, stored as rows
 * of tblMenuAccess. getUserTypes fills the combo from tblUserType. find copies the chosen type's
 * ID into shownUserTypeID and has the inner MenuAccessModel load that type's rows, so every later
 * query, delete and insert in the model is bound to shownUserTypeID and not to the combo. The
 * single column is edited with a dropdown of the configurable item paths from Params.navigation.
 * add, delete and save stop any open cell edit first. The model remembers inserted and edited row
 * indices in modifiedRows and writes only those on save, while delete removes a stored row from
 * the database at once.
 */
package com.welrira.redkite;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The menu items that users of one user type may use, the rows of tblMenuAccess for that type.
 * Each row is one item of Navigation.configurableAccessMenuItems, picked from a list.
 */
class MenuAccess extends JPanel {
	private MenuAccessModel menuAccessModel = new MenuAccessModel();
	private JTable menuAccessTable = new JTable(menuAccessModel);
	private JScrollPane menuAccessTableScrollPane = new JScrollPane(menuAccessTable);
	private JComboBox userType = new JComboBox();

	/**
	 * Model column index the rows are ordered by; the model has only column 0, so header clicks
	 * keep it 0 and executeQuery orders by MenuItemPath.
	 */
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc"; executeQuery appends it to the order by clause as text, so only those
	 * two values may be stored here.
	 */
	private String sortDirection = "asc";

	/**
	 * The user type whose rows are shown and saved; the combo may already show another one.
	 */
	private int shownUserTypeID = 0;
	/**
	 * Set while getUserTypes refills the combo, so the action events the combo fires during
	 * removeAllItems and addItem do not reach the listener and start a search.
	 */
	private boolean loadingUserTypes = false;

	/**
	 * Parallel lists: entry i of userTypeIDs belongs to entry i of userTypeNames and to item i of
	 * the combo. Entry 0 is the blank choice with ID 0.
	 */
	private Vector<Integer> userTypeIDs = new Vector<Integer>();
	private Vector<String> userTypeNames = new Vector<String>();

	/**
	 * Stacks a 30-pixel gap, the filter row, an 8-pixel gap and the table in one vertical box.
	 */
	MenuAccess() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		Box workBox     = Box.createVerticalBox();
		Box filterBox   = Box.createHorizontalBox();
		Box detailBox   = Box.createHorizontalBox();
		filterBox.add(filterPanel);
		detailBox.add(menuAccessTableScrollPane);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(8));
		workBox.add(detailBox);
		add(workBox);
	}

	/**
	 * Builds the left-aligned "User type:" row around the combo and hooks the combo's listener.
	 */
	private JPanel setupFilterPanel() {
		userType.setEditable(false);
		userType.setBackground(Color.white);
		userType.setFont(userType.getFont().deriveFont(Font.PLAIN));
		userType.setPreferredSize(new Dimension(200, 20));
		// Picking another type shows its items, once the changes to the shown type are saved or
		// dropped; cancelling puts the shown type back.
		userType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(loadingUserTypes) return;
				// Reselecting the type already shown needs no search; this also ends the loop
				// started by the revert below, whose reselection fires another event that lands
				// here.
				if(getUserTypeID((String)userType.getSelectedItem()) == shownUserTypeID) return;
				// When actionFind returns false the combo is set back to the shown type's name, so
				// the combo never stays on a type whose rows are not loaded.
				if(!Params.navigation.actionFind()) {
					userType.setSelectedItem(getUserTypeName(shownUserTypeID));
				}
			}
		});
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filterPanel.add(new JLabel("User type: "));
		filterPanel.add(userType);
		return filterPanel;
	}

	/**
	 * Sizes the table, installs the column renderer and editor, and makes a single header click
	 * toggle or reset the sort.
	 */
	private void resultsTable() {
		menuAccessTable.setPreferredScrollableViewportSize(new Dimension(400, 370));
		setColumnCells();
		menuAccessTable.setShowHorizontalLines(false);

		JTableHeader th = menuAccessTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = menuAccessTable.getColumnModel();
				// The x position gives the view column, converted to the model index so a moved
				// column still sorts by its own data; -1 means the click was past the last column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = menuAccessTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips the direction; another column starts
					// ascending. Example: from the start, two clicks on column 0 give desc, then
					// asc.
					if(column == sortColumn) {
						if(sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// The new order takes effect only when the rows are read again, since
					// executeQuery reads sortColumn and sortDirection.
					Params.navigation.actionFind();
				}
			}
		});
	}

	/**
	 * Runs again after each full model refresh, because fireTableChanged(null) makes the JTable
	 * rebuild its columns and drop the width, renderer and editor set here; the dropdown list is
	 * also rebuilt from Navigation each time.
	 */
	private void setColumnCells() {
		menuAccessTable.getColumnModel().getColumn(0).setPreferredWidth(400);
		TableCellRenderer headerRenderer = menuAccessTable.getTableHeader().getDefaultRenderer();
		// Only a DefaultTableCellRenderer header takes the tooltip and centring; any other header
		// renderer is left unchanged.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Access");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		DropdownCellEditor editor = new DropdownCellEditor(getMenuItemPaths());
		editor.getComponent().setFont(editor.getComponent().getFont().deriveFont(11F));
		menuAccessTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Element 0 of each configurable item, in Navigation's order; empty while Params.navigation is
	 * null, leaving the dropdown with no choices.
	 */
	private Vector<String> getMenuItemPaths() {
		Vector<String> menuItemPaths = new Vector<String>();
		if (Params.navigation == null) return menuItemPaths;
		for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++) {
			menuItemPaths.addElement((String)Params.navigation.configurableAccessMenuItems.elementAt(i).elementAt(0));
		}
		return menuItemPaths;
	}

	/**
	 * The path, menu name and item name of the configurable item with this path, or null.
	 */
	private Vector getMenuItem(String menuItemPath) {
		// Returns the first item whose path equals the cell text; a null cell path matches
		// nothing, so save rejects a new row left blank.
		for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++) {
			Vector menuItem = Params.navigation.configurableAccessMenuItems.elementAt(i);
			if (menuItem.elementAt(0).equals(menuItemPath)) return menuItem;
		}
		return null;
	}

	/**
	 * Gives the ID at the first index of an equal name; a name not in the list gives 0, the same
	 * as the blank choice, and two types with the same name both map to the first one's ID.
	 */
	private int getUserTypeID(String userTypeName) {
		int i = userTypeNames.indexOf(userTypeName);
		if (i >= 0) return userTypeIDs.elementAt(i).intValue();
		return 0;
	}

	/**
	 * The reverse lookup; an ID not in the list gives the empty name, which selects the blank
	 * item.
	 */
	private String getUserTypeName(int userTypeID) {
		int i = userTypeIDs.indexOf(new Integer(userTypeID));
		if (i >= 0) return userTypeNames.elementAt(i);
		return "";
	}

	/**
	 * Rebuilds the combo and both parallel lists together, blank entry first and then the types in
	 * name order, so an index means the same in all three.
	 */
	private void getUserTypes() throws Exception {
		// Cleared in the finally block, so the listener works again even when the query fails.
		loadingUserTypes = true;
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
				// The same trimmed string goes into the combo and userTypeNames, so getUserTypeID
				// finds the selected item.
				String userTypeName = resultSet.getString(2); if (userTypeName != null) userTypeName = userTypeName.trim();
				userType.addItem(userTypeName);
				userTypeIDs.addElement(new Integer(userTypeID));
				userTypeNames.addElement(userTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		finally {loadingUserTypes = false;}
	}

	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area, then
	 * repaints the whole frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = menuAccessTableScrollPane.getViewport();
		Rectangle rect = menuAccessTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Editing starts on a later pass of the event queue, after the row insert and selection have
	 * been handled, and focus then goes to the editor's component so typing reaches it; the cast
	 * expects the column's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row,final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				menuAccessTable.editCellAt(row,column);
				menuAccessTable.requestFocus();
				((DefaultCellEditor)menuAccessTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * A failure to load the types is shown in a dialog; find still runs, with the blank item
	 * selected after the refill, so it queries user type 0.
	 */
	public void init() {
		try {
			getUserTypes();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	/**
	 * shownUserTypeID is zeroed before the combo is reset, so the event from setSelectedIndex(0)
	 * meets the equal-ID check and starts no search.
	 */
	public void clear() {
		menuAccessModel.clear();
		setColumnCells();
		shownUserTypeID = 0;
		if (userType.getItemCount() > 0) userType.setSelectedIndex(0);
	}

	/**
	 * The combo's choice becomes the shown type before the query, since executeQuery, deleteRow
	 * and save all bind shownUserTypeID.
	 */
	public void find() {
		shownUserTypeID = getUserTypeID((String)userType.getSelectedItem());
		try {
			menuAccessModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		// Runs after the query because the model refresh recreates the column.
		setColumnCells();
		// Selecting the first row gives add an insert point and delete a target; an empty result
		// reports a status only when a real type is chosen.
		if(menuAccessModel.getRowCount() > 0) {
			menuAccessTable.addRowSelectionInterval(0,0);
			menuAccessTable.requestFocus();
		} else if(shownUserTypeID != 0) {
			Params.navigation.setStatus("No matching entries found");
		}
	}

	/**
	 * A type must be shown because the new row is saved under shownUserTypeID. The row goes just
	 * below the selected row, or at the top when none is selected. Example: with row 2 selected
	 * the blank row becomes row 3 and the old rows from 3 on move down one; the model refresh
	 * clears the old selection, so only the new row ends up selected.
	 */
	public void add() throws Exception {
		if(shownUserTypeID == 0) throw new Exception("Select a user type");
		// The open edit is stopped so its value reaches the model before rows shift.
		if(menuAccessTable.isEditing()) {
			((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if(menuAccessTable.getSelectedRowCount() > 0) {
			rowId = menuAccessTable.getSelectedRow() + 1;
		}
		menuAccessModel.addRow(rowId);
		setColumnCells();
		menuAccessTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	public void save() throws Exception {
		// Stopping the edit commits the dropdown value through setValueAt, which marks the row
		// modified before the model saves.
		if(menuAccessTable.isEditing()) {
			((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();
		}
		menuAccessModel.save();
	}

	public void delete() throws Exception {
		// A pending edit is committed before its row may be removed.
		if(menuAccessTable.isEditing()) {
			((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();
		}
		if(menuAccessTable.getSelectedRowCount() > 0) {
			int [] selectRows = menuAccessTable.getSelectedRows();
			// Rows are deleted from the highest index down, so a removal never shifts the indices
			// still to be deleted. Example: with rows 1 and 3 selected, row 3 goes first and row 1
			// is still row 1.
			for(int i=selectRows.length-1;i>=0;i--) {
				int rowId = selectRows[i];
				menuAccessModel.deleteRow(rowId);
				// The selected indices were read before the loop, so resetting the selection here
				// only decides which row stays selected at the end: the one above the last row
				// removed, or row 0.
				if(menuAccessModel.getRowCount() > 0) {
					menuAccessTable.clearSelection();
					if(rowId == 0) {
						menuAccessTable.addRowSelectionInterval(0,0);
					} else {
						menuAccessTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			throw new Exception ("No Row Selected");
		}
	}

	/**
	 * True while any row is added or edited and not yet saved; deletions do not count because
	 * deleteRow writes to the database at once.
	 */
	public boolean modified() {
		return menuAccessModel.modified();
	}

	/**
	 * rows hold the item path; keys hold the MenuName and MenuItemName stored for the row, null
	 * for a row not saved yet.
	 */
	class MenuAccessModel extends AbstractTableModel {
		String[] columnNames = {"Menu Item"} ;
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Row indices, each listed once, of rows inserted or edited since the last load or save;
		 * addRow and deleteRow shift them so they keep pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public MenuAccessModel() {}

		public void executeQuery() throws Exception {
			// All three lists are replaced before reading, so unsaved edits of the previous type
			// are dropped.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			String query =
			" select MenuItemPath," +
			"        MenuName," +
			"        MenuItemName" +
			" from   tblMenuAccess" +
			" where  UserType = ?";
			if(sortColumn == 0) query += " order by MenuItemPath " + sortDirection;
			try {
				PreparedStatement statement = DatabaseManager.db.prepareStatement(query);
				statement.setInt(1,shownUserTypeID);
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
					String menuItemPath = resultSet.getString(1);
					String menuName = resultSet.getString(2);
					String menuItemName = resultSet.getString(3);
					if(menuItemPath != null) menuItemPath = menuItemPath.trim();
					if(menuName != null) menuName = menuName.trim();
					if(menuItemName != null) menuItemName = menuItemName.trim();
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(menuItemPath);
					rows.addElement(newRow);
					// The key keeps the names the row is stored under, which save and deleteRow
					// use to find it in the table even after the path cell has changed.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(menuName);
					newKey.addElement(menuItemName);
					keys.addElement(newKey);
				}
				resultSet.close();
				statement.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			try {
				// A null event tells the JTable that everything changed.
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Empties the model without a query and forgets unsaved changes.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void addRow(int rowId) {
			// Indices at or past the insert point move down one first, so earlier edits still
			// point at their rows; the new row is then marked itself. Example: modifiedRows [1, 4]
			// and an insert at 2 give [1, 5, 2].
			for(int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			// The null path and null keys mark a row never stored: deleteRow skips the database
			// for it and save only inserts it.
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void deleteRow(int rowId) throws Exception {
			// A stored row is deleted from tblMenuAccess at once, matched on the type and its
			// stored names; a row with a null key only leaves the lists.
			if(getKeyValueAt(rowId,0) != null) {
				try {
					PreparedStatement delete = DatabaseManager.db.prepareStatement(
					" delete from tblMenuAccess" +
					" where  UserType = ?" +
					" and    MenuName = ?" +
					" and    MenuItemName = ?");
					delete.setInt(1,shownUserTypeID);
					delete.setString(2,(String)getKeyValueAt(rowId,0));
					delete.setString(3,(String)getKeyValueAt(rowId,1));
					delete.executeUpdate();
					delete.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			// The row's own entry is dropped and higher indices move up one. Example: [1, 3, 5]
			// after deleting row 3 gives [1, 4].
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for(int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event leaves the table's columns in place, so delete needs no
			// setColumnCells call.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * The changed rows are deleted under their stored names and inserted again, so two rows
		 * may swap items.
		 */
		public void save() throws Exception {
			// Every changed row is checked against Navigation's items first, so a row with an
			// unknown or blank path stops the save before anything is written.
			Vector<Vector> menuItems = new Vector<Vector>();
			for(int row=0;row<modifiedRows.size();row++) {
				Vector menuItem = getMenuItem((String)getValueAt(modifiedRows.elementAt(row).intValue(),0));
				if(menuItem == null) throw new Exception("Select a menu item");
				menuItems.addElement(menuItem);
			}
			try {
				for(int row=0;row<modifiedRows.size();row++) {
					int rowId = modifiedRows.elementAt(row).intValue();
					// Rows with a null key were never stored and have nothing to delete.
					if(getKeyValueAt(rowId,0) == null) continue;
					PreparedStatement delete = DatabaseManager.db.prepareStatement(
					" delete from tblMenuAccess" +
					" where  UserType = ?" +
					" and    MenuName = ?" +
					" and    MenuItemName = ?");
					delete.setInt(1,shownUserTypeID);
					delete.setString(2,(String)getKeyValueAt(rowId,0));
					delete.setString(3,(String)getKeyValueAt(rowId,1));
					delete.executeUpdate();
					delete.close();
				}
				for(int row=0;row<modifiedRows.size();row++) {
					int rowId = modifiedRows.elementAt(row).intValue();
					// menuItems was filled in the same order as modifiedRows, so entry row belongs
					// to rowId.
					Vector menuItem = menuItems.elementAt(row);
					PreparedStatement insert = DatabaseManager.db.prepareStatement(
					" insert into tblMenuAccess" +
					"   (MenuItemPath,    MenuName,    MenuItemName,    UserType)" +
					" values (?,?,?,?)");
					// The stored path, menu name and item name come from Navigation's item, not
					// from the cell text.
					insert.setString(1,(String)menuItem.elementAt(0));
					insert.setString(2,(String)menuItem.elementAt(1));
					insert.setString(3,(String)menuItem.elementAt(2));
					insert.setInt(4,shownUserTypeID);
					insert.executeUpdate();
					insert.close();
					// The key takes the new names, so a later save or delete of this row targets
					// what was just inserted.
					setKeyValueAt(menuItem.elementAt(1),rowId,0);
					setKeyValueAt(menuItem.elementAt(2),rowId,1);
				}
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Reached only when every statement succeeded; after an SQL error the rows stay marked
			// modified.
			modifiedRows = new Vector<Integer>();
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

		public Class getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Every cell is editable, so a stored row can be given another item, which save then
		 * stores in place of the old one.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			// Any edit marks the row once, even when the new value equals the old one.
			if(modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}

		/**
		 * Changes the stored names only and fires no event, since keys are not shown.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		public boolean modified() {
			return !modifiedRows.isEmpty();
		}

	}

}
