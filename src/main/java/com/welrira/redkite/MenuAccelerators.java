/*
 * Lets the logged-on user pick a shortcut key for each configurable menu item and stores the
 * choices in tblMenuShortcuts. The constructor builds two parallel lists of key values and key
 * names; init loads the model from Params.navigation.configurableAcceleratorMenuItems and the
 * user's stored rows, showing each key as its name, and the table's dropdown edits that name. save
 * stops any edit, deletes all the user's rows, inserts one per row that has a shortcut, converting
 * names back to keys, and rebuilds the frame's menu bar. The model's modified flag tracks edits
 * since the last load, clear or save.
 */
package com.welrira.redkite;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The logged-on user's shortcut key for each item of Navigation.configurableAcceleratorMenuItems,
 * stored in tblMenuShortcuts. AcceleratorKey is keyCode | (modifiers << 16), as
 * MenuItemAccelerator reads it.
 */
class MenuAccelerators extends JPanel {
	private MenuAcceleratorsModel menuAcceleratorsModel = new MenuAcceleratorsModel();
	private JTable menuAcceleratorsTable = new JTable(menuAcceleratorsModel);
	private JScrollPane menuAcceleratorsTableScrollPane = new JScrollPane(menuAcceleratorsTable);

	/**
	 * Parallel lists of the shortcuts offered: entry 0 is the blank choice, no shortcut.
	 */
	private Vector<Integer> acceleratorKeys = new Vector<Integer>();
	/**
	 * Same length and order as acceleratorKeys; the names are what the table shows and the
	 * dropdown offers.
	 */
	private Vector<String> acceleratorNames = new Vector<String>();

	MenuAccelerators() {
		// The key lists must exist before setColumnCells, because the dropdown editor is given
		// acceleratorNames.
		setupAcceleratorKeys();
		menuAcceleratorsTable.setPreferredScrollableViewportSize(new Dimension(550, 370));
		menuAcceleratorsTable.setShowHorizontalLines(false);
		setColumnCells();
		Box workBox     = Box.createVerticalBox();
		Box detailBox   = Box.createHorizontalBox();
		detailBox.add(menuAcceleratorsTableScrollPane);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		add(workBox);
	}

	/**
	 * F2 to F12 alone, with Shift and with Ctrl, and Ctrl+Shift with a letter; the fixed
	 * shortcuts of the File and Edit menus use none of these.
	 */
	private void setupAcceleratorKeys() {
		// Key 0 with a blank name is the no-shortcut choice; save skips rows whose name maps to 0.
		acceleratorKeys.addElement(new Integer(0));
		acceleratorNames.addElement("");
		// F2 to F12 are 11 keys, each with 3 modifier sets, giving 33, plus 26 Ctrl+Shift letters
		// and the blank: 60 entries.
		int[] modifiers = {0, InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK};
		for (int m = 0; m < modifiers.length; m++) {
			for (int keyCode = KeyEvent.VK_F2; keyCode <= KeyEvent.VK_F12; keyCode++) {
				addAcceleratorKey(keyCode, modifiers[m]);
			}
		}
		for (int keyCode = KeyEvent.VK_A; keyCode <= KeyEvent.VK_Z; keyCode++) {
			addAcceleratorKey(keyCode, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		}
	}

	private void addAcceleratorKey(int keyCode, int modifiers) {
		String name = KeyEvent.getKeyText(keyCode);
		// With modifiers the name reads as modifier text, a plus and the key, e.g. Shift+F5.
		if (modifiers != 0) name = KeyEvent.getModifiersExText(modifiers) + "+" + name;
		// Example: VK_F5 is 116 and SHIFT_DOWN_MASK is 64, so 116 | (64 << 16) = 116 + 4194304 =
		// 4194420.
		acceleratorKeys.addElement(new Integer(keyCode | (modifiers << 16)));
		acceleratorNames.addElement(name);
	}

	private int getAcceleratorKey(String acceleratorName) {
		// A blank or unknown name gives 0, which means no shortcut.
		int i = acceleratorNames.indexOf(acceleratorName);
		if (i >= 0) return acceleratorKeys.elementAt(i).intValue();
		return 0;
	}

	private String getAcceleratorName(int acceleratorKey) {
		// A stored key not in the list shows as blank, so the next save drops it.
		int i = acceleratorKeys.indexOf(new Integer(acceleratorKey));
		if (i >= 0) return acceleratorNames.elementAt(i);
		return "";
	}

	private void setColumnCells() {
		menuAcceleratorsTable.getColumnModel().getColumn(0).setPreferredWidth(400);
		menuAcceleratorsTable.getColumnModel().getColumn(1).setPreferredWidth(150);
		TableCellRenderer headerRenderer = menuAcceleratorsTable.getTableHeader().getDefaultRenderer();
		// The header gets a tooltip and centring only when its renderer is a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Shortcuts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		menuAcceleratorsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Shortcut key");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		menuAcceleratorsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		// The dropdown offers only acceleratorNames, so any chosen value maps back to a key.
		DropdownCellEditor editor = new DropdownCellEditor(acceleratorNames);
		editor.getComponent().setFont(editor.getComponent().getFont().deriveFont(11F));
		menuAcceleratorsTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}

	public void init() {
		try {
			menuAcceleratorsModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		// Firing a change with a null event makes JTable rebuild its columns from the model,
		// losing widths, renderers and the editor, so they are set again here and in clear.
		setColumnCells();
		if(menuAcceleratorsModel.getRowCount() > 0) {
			menuAcceleratorsTable.addRowSelectionInterval(0,0);
			// The first row is selected so the user can start at the top.
			menuAcceleratorsTable.requestFocus();
		}
	}

	public void clear() {
		menuAcceleratorsModel.clear();
		setColumnCells();
	}

	/**
	 * Rewrites the user's shortcuts, then rebuilds the menu bar so that they take effect.
	 */
	public void save() throws Exception {
		// A dropdown choice still being edited is committed first, so save sees it.
		if(menuAcceleratorsTable.isEditing()) {
			((DefaultCellEditor)menuAcceleratorsTable.getCellEditor()).stopCellEditing();
		}
		menuAcceleratorsModel.save();
		// The menu bar is rebuilt and reinstalled so the new shortcuts take effect at once.
		Params.navigation.createMenuBar();
		Params.frame.setJMenuBar(Params.navigation.getMenuBar());
		Params.frame.validate();
	}

	public boolean modified() {
		return menuAcceleratorsModel.modified();
	}

	/**
	 * One row per configurable menu item: its path and its shortcut name. items holds the
	 * item's path, menu name and item name.
	 */
	class MenuAcceleratorsModel extends AbstractTableModel {
		String[] columnNames = {"Menu Item", "Shortcut"} ;
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Holds, by the same index as rows, the menu item each row stands for; save reads
		 * items.elementAt(row).
		 */
		Vector<Vector> items = new Vector<Vector>();
		boolean modified = false;

		public MenuAcceleratorsModel() {}

		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			items = new Vector<Vector>();
			// A load starts with no edits, so the flag is reset.
			modified = false;
			Vector<Object> configurableItems = Params.navigation.configurableAcceleratorMenuItems;
			Vector<Vector<Object>> shortcuts = new Vector<Vector<Object>>();
			try {
				PreparedStatement statement = DatabaseManager.db.prepareStatement(
				" select AcceleratorKey," +
				"        MenuName," +
				"        MenuItemName" +
				" from   tblMenuShortcuts" +
				" where  UserID = ?");
				statement.setString(1,Params.userID);
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
					Vector<Object> shortcut = new Vector<Object>();
					// The key is kept as an Integer; names are trimmed and a null name stays null.
					shortcut.addElement(new Integer(resultSet.getInt(1)));
					String menuName = resultSet.getString(2);
					String menuItemName = resultSet.getString(3);
					shortcut.addElement(menuName == null ? null : menuName.trim());
					shortcut.addElement(menuItemName == null ? null : menuItemName.trim());
					shortcuts.addElement(shortcut);
				}
				resultSet.close();
				statement.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			for (int i = 0; i < configurableItems.size(); i++) {
				Vector item = (Vector)configurableItems.elementAt(i);
				// As Navigation does, the menu and item names find the shortcut; the path does not.
				String acceleratorName = "";
				for (int j = 0; j < shortcuts.size(); j++) {
					Vector<Object> shortcut = shortcuts.elementAt(j);
					// Elements 1 and 2 of the item are its menu and item names; the first stored
					// row that matches both wins.
					if (item.elementAt(1).equals(shortcut.elementAt(1)) && item.elementAt(2).equals(shortcut.elementAt(2))) {
						acceleratorName = getAcceleratorName(((Integer)shortcut.elementAt(0)).intValue());
						break;
					}
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(item.elementAt(0));
				newRow.addElement(acceleratorName);
				rows.addElement(newRow);
				// rows and items grow together, keeping their indexes aligned.
				items.addElement(item);
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			items = new Vector<Vector>();
			modified = false;
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void save() throws Exception {
			try {
				// All the user's rows are deleted and rewritten, so a row set back to blank leaves
				// no stored shortcut.
				PreparedStatement delete = DatabaseManager.db.prepareStatement(
				" delete from tblMenuShortcuts" +
				" where  UserID = ?");
				delete.setString(1,Params.userID);
				delete.executeUpdate();
				delete.close();
				for (int row = 0; row < rows.size(); row++) {
					int acceleratorKey = getAcceleratorKey((String)getValueAt(row,1));
					// Blank or unknown names give 0, and no row is inserted for them.
					if (acceleratorKey == 0) continue;
					Vector item = items.elementAt(row);
					PreparedStatement insert = DatabaseManager.db.prepareStatement(
					" insert into tblMenuShortcuts" +
					"   (UserID,    AcceleratorKey,    MenuItemPath,    MenuName,    MenuItemName)" +
					" values (?,?,?,?,?)");
					insert.setString(1,Params.userID);
					insert.setInt(2,acceleratorKey);
					insert.setString(3,(String)item.elementAt(0));
					insert.setString(4,(String)item.elementAt(1));
					insert.setString(5,(String)item.elementAt(2));
					insert.executeUpdate();
					insert.close();
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// The flag is cleared only after every insert succeeded.
			modified = false;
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

		public boolean isCellEditable(int row, int column) {
			// Only the shortcut column can be edited; the menu item path is fixed.
			return column == 1;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			// Null is stored as an empty string, which means no shortcut and keeps the comparison
			// below from failing.
			if (value == null) value = "";
			// The flag is set only when the value differs, so choosing the same shortcut again
			// does not mark a change.
			if (!value.equals(dataRow.elementAt(column))) modified = true;
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}

		public boolean modified() {
			return modified;
		}

	}

}
