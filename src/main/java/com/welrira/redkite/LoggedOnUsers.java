/*
 * Shows in a sortable table the users whose tblUserActivity row has no Logoff time, and logs
 * selected users off. LoggedOnUsersModel runs the query and keeps a display row and a key for each
 * result. A click on a column header changes the sort and runs the query again. delete sets Logoff
 * on the database row and only then removes the row from the model.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Lists the users logged on: the rows of tblUserActivity without a Logoff time. Deleting a row
 * logs that user off by setting its Logoff time.
 */
class LoggedOnUsers extends JPanel {
	private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
	private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);
	private JScrollPane loggedOnUsersTableScrollPane = new JScrollPane(loggedOnUsersTable);

	/**
	 * Column 2 is Logged On, so the list starts ordered by logon time, oldest first.
	 */
	private int sortColumn = 2;
	private String sortDirection = "asc";

	LoggedOnUsers() {
		resultsTable();
		Box workBox     = Box.createVerticalBox();
		Box detailBox   = Box.createHorizontalBox();
		detailBox.add(loggedOnUsersTableScrollPane);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		add(workBox);
	}

	private void resultsTable() {
		loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(500, 370));
		setColumnSizes();
		setColumnCells();
		loggedOnUsersTable.setShowHorizontalLines(false);

		JTableHeader th = loggedOnUsersTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = loggedOnUsersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = loggedOnUsersTable.convertColumnIndexToModel(viewColumn);
				// Clicking the sorted column again flips its direction; clicking another column
				// sorts it ascending. Either way the rows are queried again rather than sorted in
				// memory.
				if (e.getClickCount() == 1 && column != -1) {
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
					find();
				}
			}
		});
	}

	private void setColumnSizes() {
		loggedOnUsersTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		loggedOnUsersTable.getColumnModel().getColumn(1).setPreferredWidth(230);
		loggedOnUsersTable.getColumnModel().getColumn(2).setPreferredWidth(150);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = loggedOnUsersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Logged On Users");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User ID");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		loggedOnUsersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		loggedOnUsersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Logged on at");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		loggedOnUsersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}

	public void init() {
		find();
	}

	public void clear() {
		loggedOnUsersModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			loggedOnUsersModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		// The model's change event makes the table rebuild its columns, so widths and renderers
		// must be set again after each query.
		setColumnSizes();
		setColumnCells();
		if(loggedOnUsersModel.getRowCount() < 1) {
			Params.navigation.setStatus("No matching entries found");
		} else {
			// The first row is selected so that delete has a target at once.
			loggedOnUsersTable.addRowSelectionInterval(0,0);
			loggedOnUsersTable.requestFocus();
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
	}

	public void delete() throws Exception {
		if(loggedOnUsersTable.getSelectedRowCount() > 0) {
			int [] selectRows = loggedOnUsersTable.getSelectedRows();
			// Working from the highest index down keeps the lower selected indices valid after
			// each removal. For selected rows 1 and 3: row 3 goes and 2 is selected, then row 1
			// goes and 0 is selected.
			for(int i=selectRows.length-1;i>=0;i--) {
				int rowId = selectRows[i];
				loggedOnUsersModel.deleteRow(rowId);
				if(loggedOnUsersModel.getRowCount() > 0) {
					loggedOnUsersTable.clearSelection();
					if(rowId == 0) {
						loggedOnUsersTable.addRowSelectionInterval(0,0);
					} else {
						loggedOnUsersTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			// Thrown so that the caller can report that nothing was selected; no row is changed.
			throw new Exception ("No Row Selected");
		}
	}

	class LoggedOnUsersModel extends AbstractTableModel {
		String[] columnNames = {"User ID", "User Name", "Logged On"} ;
		/**
		 * rows and keys are parallel; a key holds the UserID and the Logon time of its row.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		public LoggedOnUsersModel() {}

		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			String query =
			" select tblUserActivity.UserID," +
			"        tblUser.UserName," +
			"        tblUserActivity.Logon" +
			" from   tblUserActivity left join tblUser on" +
			"        tblUser.UserID = tblUserActivity.UserID" +
			" where  tblUserActivity.Logoff is null";
			// Only the three known columns add an order by clause, and sortDirection only ever
			// holds "asc" or "desc".
			if(sortColumn == 0) query += " order by tblUserActivity.UserID " + sortDirection;
			if(sortColumn == 1) query += " order by tblUser.UserName " + sortDirection;
			if(sortColumn == 2) query += " order by tblUserActivity.Logon " + sortDirection;
			// One field is reused for every row, turning each Logon timestamp into display text in
			// the configured format.
			LightDateTimeField logonDateTime = new LightDateTimeField();
			logonDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
				while (resultSet.next()) {
					String userID = resultSet.getString(1);
					String userName = resultSet.getString(2);
					Timestamp logon = resultSet.getTimestamp(3);
					// Trimmed only for display. The key keeps the UserID as read, so the update in
					// deleteRow matches the stored value.
					if(userID != null) userID = userID.trim();
					if(userName != null) userName = userName.trim();
					logonDateTime.setDateTime(logon);
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(userID);
					newRow.addElement(userName);
					newRow.addElement(logonDateTime.getText());
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(resultSet.getString(1));
					// The raw Timestamp is kept rather than the display text, so the update can
					// match Logon exactly.
					newKey.addElement(logon);
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * The Logoff time is set to now on the row with the same UserID and Logon. The model drops
		 * its row only after the update succeeds; on an SQL error the row stays.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				PreparedStatement logoff = DatabaseManager.db.prepareStatement(
				" update tblUserActivity" +
				" set    Logoff = ?" +
				" where  UserID = ?" +
				" and    Logon = ?");
				logoff.setTimestamp(1,new Timestamp(Params.getCurrentTime().getTimeInMillis()));
				logoff.setString(2,(String)getKeyValueAt(rowId,0));
				logoff.setTimestamp(3,(Timestamp)getKeyValueAt(rowId,1));
				logoff.executeUpdate();
				logoff.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId,rowId);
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
			return false;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

	}

}
