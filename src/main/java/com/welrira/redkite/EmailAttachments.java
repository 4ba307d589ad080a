/*
 * Shows an email's attachments as a two-column table (file name, size) and keeps that table in
 * step with the tblEmailAttachment rows for the current emailID. Rows come either from the
 * database through find, or from files passed to addAttachments; added rows are listed in the
 * model's modifiedRows until save inserts or updates each one and commits. The inner model keeps
 * two parallel vectors: display rows, and key rows holding the attachment ID and the File, which
 * openFile, deleteRow and save read. Every SQL statement uses the emailID field, so find(long) or
 * save(long) must set it before a query runs.
 */
package com.welrira.redkite;

import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class EmailAttachments extends JPanel {
	private Object parent;
	/**
	 * Owner of every error dialog this panel shows.
	 */
	private JFrame parentFrame;

	private EmailAttachmentsModel emailAttachmentsModel = new EmailAttachmentsModel();
	private JTable emailAttachmentsTable = new JTable(emailAttachmentsModel);
	private JScrollPane emailAttachmentsTableScrollPane = new JScrollPane(emailAttachmentsTable);

	/**
	 * Put into every statement the model builds, and reset to 0 by clear.
	 */
	private long emailID;

	/**
	 * Model column index; executeQuery orders by Filename when this is 0, and adds no order clause
	 * for column 1.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * The selection listener copies selectedRow into previousSelectedRow before recording the new
	 * row, so previousSelectedRow always trails by one selection change.
	 */
	private int selectedRow = 0, previousSelectedRow = 0;


	EmailAttachments(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		resultsTable();

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(emailAttachmentsTableScrollPane);
	}

	private void resultsTable() {
		// 560 matches the two preferred column widths, 480 plus 80.
		emailAttachmentsTable.setPreferredScrollableViewportSize(new Dimension(560, 60));
		setColumnSizes();
		setColumnCells();

		emailAttachmentsTable.setShowHorizontalLines(false);

		JTableHeader th = emailAttachmentsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = emailAttachmentsTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and converting a
				// negative index to the model returns it unchanged, so the -1 test below catches
				// it.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = emailAttachmentsTable.convertColumnIndexToModel(viewColumn);
				// Sorting reloads from the database and would drop unsaved rows, so header clicks
				// are ignored while any row is modified.
				if (e.getClickCount() == 1 && column != -1 && emailAttachmentsModel.modifiedRows.isEmpty()) {
					// Clicking the current column flips the direction; another column starts
					// ascending. From the initial state (column 0, asc), one click on Filename
					// gives desc.
					if ( column == sortColumn ) {
						if (sortDirection.equals("asc")) { sortDirection = "desc"; } else { sortDirection = "asc"; }
					}
					else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		emailAttachmentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				if (selectedRow < 0) {
					previousSelectedRow = 0;
				}
				else {
					previousSelectedRow = selectedRow;
				}
				// getMinSelectionIndex is -1 when the selection is empty; selectedRow then keeps
				// its last row.
				int row= ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				if ( row >= 0 ) {
					selectedRow = row;
				}
			}
		});

		emailAttachmentsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try { openFile(selectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		emailAttachmentsTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					// JTable's default Enter binding moves the selection to the next row before
					// keyTyped arrives, so previousSelectedRow still holds the row the user was
					// on.
					try { openFile(previousSelectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
	}

	private void setColumnSizes() {
		TableColumn column = null;

		column = emailAttachmentsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(480);

		column = emailAttachmentsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = emailAttachmentsTable.getTableHeader().getDefaultRenderer();
		// Header alignment and tooltip are changed only when the look and feel supplies a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Email attachment details");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Each column gets its own renderer so each can carry its own tooltip and alignment.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Attachment filename");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		emailAttachmentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Attachment file size");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		emailAttachmentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = emailAttachmentsTableScrollPane.getViewport();
		Rectangle rect = emailAttachmentsTable.getCellRect(row, 0, true);
		// Places the row's first cell at the top-left corner of the viewport.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void openFile(int rowId) throws Exception {
		// Reselects the opened row so that it alone shows as selected.
		if (emailAttachmentsModel.getRowCount() > 0) {
			emailAttachmentsTable.clearSelection();
			emailAttachmentsTable.addRowSelectionInterval(rowId, rowId);
		}

		// Column 1 of the key row holds the File; for a row index outside the table, elementAt
		// throws and the mouse and key handlers show the message in a dialog.
		File attachmentFile = (File) emailAttachmentsModel.getKeyValueAt(rowId, 1);
		try { Desktop.getDesktop().open(attachmentFile); } catch (Exception e) { throw e; }
	}


	public void init() {
	}

	/**
	 * fireTableChanged(null) makes JTable rebuild its columns from the model, dropping widths and
	 * renderers, so both are reapplied after the model is cleared.
	 */
	public void clear() {
		emailID = 0;
		emailAttachmentsModel.clear();
		setColumnSizes();
	    setColumnCells();
	}

	public void find(long emailID) {
		this.emailID = emailID;
		find();
	}

	/**
	 * Errors are reported in a dialog instead of thrown, and the first row is selected when any
	 * rows were loaded.
	 */
	private void find() {
		try {
			emailAttachmentsModel.executeQuery();
			setColumnSizes();
		    setColumnCells();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		if (emailAttachmentsModel.getRowCount() > 0) { emailAttachmentsTable.addRowSelectionInterval(0, 0); }
	}

	/**
	 * Each file is appended as a new row; addRow marks it modified, and its key ID stays null, so
	 * save inserts it. Column settings are reapplied after each addRow because that rebuilds the
	 * columns. After the loop the selection is reset to row 0 alone.
	 */
	public void addAttachments(File[] attachmentFiles) {
		for (int i = 0; i < attachmentFiles.length; i++) {
			int rowId = emailAttachmentsModel.getRowCount();
			emailAttachmentsModel.addRow(rowId);
			setColumnSizes();
		    setColumnCells();
			emailAttachmentsTable.addRowSelectionInterval(rowId, rowId);

			File file = attachmentFiles[i];
			String size = com.welrira.utils.FileManager.getSize(file);
			emailAttachmentsModel.setValueAt(file.getName(), rowId, 0);
			emailAttachmentsModel.setValueAt(size, rowId, 1);
			emailAttachmentsModel.setKeyValueAt(file, rowId, 1);
		}
		if (emailAttachmentsModel.getRowCount() > 0) {
			emailAttachmentsTable.clearSelection();
			emailAttachmentsTable.addRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Same steps as the array overload, for a Vector of files.
	 */
	public void addAttachments(Vector<File> attachmentFiles) {
		for (int i = 0; i < attachmentFiles.size(); i++) {
			int rowId = emailAttachmentsModel.getRowCount();
			emailAttachmentsModel.addRow(rowId);
			setColumnSizes();
		    setColumnCells();
			emailAttachmentsTable.addRowSelectionInterval(rowId, rowId);

			File file = attachmentFiles.elementAt(i);
			String size = com.welrira.utils.FileManager.getSize(file);
			emailAttachmentsModel.setValueAt(file.getName(), rowId, 0);
			emailAttachmentsModel.setValueAt(size, rowId, 1);
			emailAttachmentsModel.setKeyValueAt(file, rowId, 1);
		}
		if (emailAttachmentsModel.getRowCount() > 0) {
			emailAttachmentsTable.clearSelection();
			emailAttachmentsTable.addRowSelectionInterval(0, 0);
		}
	}

	public void save(long emailID) throws Exception {
		this.emailID = emailID;
		save();
	}

	/**
	 * A failing model save throws before any commit or rollback is attempted here. A failing
	 * commit is rolled back, with rollback errors ignored, and reported in a dialog instead of
	 * being thrown.
	 */
	private void save() throws Exception {
		try { emailAttachmentsModel.save(); } catch (Exception e) { throw e; }
		setColumnSizes();
		setColumnCells();

		try {
	    	DatabaseManager.commit("db");
		}
		catch (Exception ce) {
		    try { DatabaseManager.rollback("db"); } catch (Exception e) { }
			JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Selected rows are deleted from last to first so the indices still waiting stay valid; for
	 * selected rows 1 and 3, row 3 goes first. After each delete the row just above the removed
	 * one, or row 0, is selected. Database deletes run at once but are not committed here.
	 */
	public void delete() throws Exception {
		int rowId = 0;
		if (emailAttachmentsTable.getSelectedRowCount() > 0) {
			rowId = emailAttachmentsTable.getSelectedRow();
			int[] selectRows = emailAttachmentsTable.getSelectedRows();
			for (int i = emailAttachmentsTable.getSelectedRowCount() - 1 ; i >= 0 ;i--) {
				rowId = selectRows[i];
				try { emailAttachmentsModel.deleteRow(rowId); } catch (Exception e) { throw e; }
				if (emailAttachmentsModel.getRowCount() > 0) {
					emailAttachmentsTable.clearSelection();
					if (rowId == 0) { 
						emailAttachmentsTable.addRowSelectionInterval(0, 0); 
					}
					else { emailAttachmentsTable.addRowSelectionInterval(rowId - 1, rowId - 1); }
				}
			}
		}
		else { throw new Exception("No Row Selected"); }
	}

	/**
	 * Forwards listeners to the table, which receives the key events, instead of this panel.
	 */
	public void addKeyListener(KeyListener l) {
		emailAttachmentsTable.addKeyListener(l);
	}

	public boolean modified() {
		return emailAttachmentsModel.modified();
	}


	/**
	 * Read-only table model whose rows and keys vectors always have the same length, index for
	 * index.
	 */
	class EmailAttachmentsModel extends AbstractTableModel {
		String query;
		/**
		 * Shared by executeQuery and checkDBRow.
		 */
		ResultSet resultSet;

		String[] columnNames = { "Filename", "Size" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// per row: attachment ID and the attachment File
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Indices of rows that save must write; addRow and deleteRow shift them so they keep
		 * pointing at the same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public EmailAttachmentsModel() {
		}

		public void executeQuery() throws Exception {
		    query =
		    	" select AttachmentID,        " +
	            "Filename " +
	            "from   tblEmailAttachment " +
	            "where  EmailID = " + emailID;

		    // The Size column adds no order clause, so rows keep the database's order.
		    if ( sortColumn == 0 ) { query = query + " order by Filename " + sortDirection; }

		    try {
		    	resultSet = DatabaseManager.executeQuery("db_statement", query);

		    	rows = new Vector<Vector<Object>>();
		    	keys = new Vector<Vector<Object>>();
		    	while (resultSet.next()) {
		    		int attachmentID  = resultSet.getInt(1);

		    		String filename = resultSet.getString(2);
		    		if (filename != null) { filename = filename.trim(); }
		    		File file = new File(filename);
		    		// The shown size is read from the stored path on disk at load time, not from
		    		// the database.
		    		String size = com.welrira.utils.FileManager.getSize(file);

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(file.getName());
					newRow.addElement(size);
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					// Key row layout: index 0 the attachment ID, index 1 the File.
					newKey.addElement(new Integer(attachmentID));
					newKey.addElement(file);
					keys.addElement(newKey);
		    	}

		    	resultSet.close();

				// A null event makes JTable treat the whole table as changed.
				try { fireTableChanged(null); } catch (Exception e) { }
		    }
		    catch (SQLException ex) {
		    	// SQL errors are rethrown with their SQL state and vendor code in the message.
		    	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    }
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try { fireTableChanged(null); } catch (Exception e) { }
		}

		/**
		 * Tracked indices at or after rowId move up one. With modifiedRows [2, 5], inserting at 3
		 * gives [2, 6], then 3 is added. The new row and key hold nulls, so checkDBRow reports it
		 * as new.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) { modifiedRows.setElementAt(new Integer(row + 1), i); }
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) { modifiedRows.addElement(new Integer(rowId)); }

			try { fireTableChanged(null); } catch (Exception e) { }
		}

		public void deleteRow(int rowId) throws Exception {
			try {
				// Only rows whose key ID exists in the database are deleted there; unsaved rows
				// are just dropped from memory.
				if (checkDBRow(rowId)) {
					int attachmentID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

					String delete =
						" delete from tblEmailAttachment" +
                        " where  EmailID = " + emailID + " " +
                        "and    AttachmentID = " + attachmentID;
					DatabaseManager.executeUpdate("db_statement", delete);
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) { throw e; }

			// remove(Object) drops the matching Integer value, not the element at that position.
			// Higher indices then move down: [1, 4] after deleting row 1 becomes [3].
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) { modifiedRows.remove(new Integer(rowId)); }
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) { modifiedRows.setElementAt(new Integer(row - 1), i); }
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deletion event keeps JTable's columns, so no widths or renderers are
			// reapplied.
			fireTableRowsDeleted(rowId, rowId);
		}

		public void save() throws Exception {
			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				// An empty file name stops the loop, leaving earlier rows written and modifiedRows
				// unchanged; rows already inserted keep their new ID in the key, so a retry checks
				// them by that ID.
				if ( getValueAt(rowId, 0) == null || ( (String) getValueAt(rowId, 0) ).equals("" ) ) {
					throw new Exception("Select an attachment file");
				}

				File file = (File) getKeyValueAt(rowId, 1);
				String filename = null;
				// With no File in the key, filename stays null and concatenates into the SQL as
				// the word null.
				if (file != null) { filename = "'" + com.welrira.utils.StringManager.SQLStringFormat(file.getPath()) + "'"; }

				int attachmentID = 0;
				try {
					if (checkDBRow(rowId)) {
						attachmentID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

						saveStatement =
							" update tblEmailAttachment" +
	                        " set    Filename = " + filename + " " +
	                        "where  EmailID = " + emailID + " " +
	                        "and    AttachmentID = " + attachmentID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else {
						// The new ID is stored in the key at once, so later checkDBRow calls find
						// this row by it.
						attachmentID = getID();
						setKeyValueAt(new Integer(attachmentID), rowId, 0);

						saveStatement =
							" insert into tblEmailAttachment" +
							"   (EmailID," +
							"    AttachmentID," +
							"    Filename) " +
							"values (" +
							emailID + "," +
							attachmentID + "," +
							filename +
							")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception e) { throw e; }
			}

			// Cleared only after every tracked row was written without error.
			modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			// A null key ID means the row was never saved, so no query runs.
			if (getKeyValueAt(rowId, 0) != null) {
				int attachmentID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query =
						" select 0 " +
                        "from   tblEmailAttachment " +
                        "where  EmailID = " + emailID + " " +
                        "and    AttachmentID = " + attachmentID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next()) { DBrecord = true; }

					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		private int getID() throws Exception {
			ResultSet resultSet;
			int ID = 0;
			String query =
				" select max(AttachmentID) " +
                "from   tblEmailAttachment " +
                "where  EmailID = " + emailID;
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				// Without rows, max is SQL NULL and getInt returns 0, so the first ID is 1; with
				// IDs 1 and 2, the next is 3.
				if (resultSet.next()) { ID = resultSet.getInt(1); }
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			ID = ID + 1;

			return ID;
		}

		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return rows.size(); }

		public String getColumnName(int column) { if (columnNames[column] != null) { return columnNames[column]; } else { return ""; } }
		public Class getColumnClass(int column) {
			if (column == 0) { return String.class; }
			if (column == 1) { return String.class; }
			return Object.class;
		}

		/**
		 * Cells are never edited in the table; setValueAt is called only by code in this class.
		 */
		public boolean isCellEditable(int row, int column) { return false; }

		public Object getKeyValueAt(int aRow, int aColumn) { Vector<Object> key = keys.elementAt(aRow); return key.elementAt(aColumn); }
		public Object getValueAt(int aRow, int aColumn) { Vector<Object> row = rows.elementAt(aRow); return row.elementAt(aColumn); }

		public void setKeyValueAt(Object value, int row, int column) { Vector<Object> keyRow = keys.elementAt(row); keyRow.setElementAt(value, column); }

		/**
		 * Marks the row for save, once per index.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) { modifiedRows.addElement(new Integer(row)); }
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) { return false; } else { return true; }
		}

	}

}
