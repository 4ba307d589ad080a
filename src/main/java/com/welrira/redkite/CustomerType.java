/*
 * A Swing panel that lists customer type names from tblCustomerType in a one-column editable
 * table, one page at a time, and lets the user page, re-sort, add, save and delete rows. The inner
 * table model holds the current page as parallel row and key vectors and a list of edited row
 * indices, all of which save and delete read. Paging re-runs the sorted query and skips rows with
 * the cursor, using the model's first and last row counters. init or find must run first: they
 * reset those counters through executeQuery before nextRecordSet or previousRecordSet can page
 * correctly.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CustomerType extends JPanel {

	private CustomerTypeModel customerTypeModel = new CustomerTypeModel();
	private JTable customerTypeTable = new JTable(customerTypeModel);
	private JScrollPane customerTypeTableScrollPane = new JScrollPane(customerTypeTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model index of the sorted column; only column 0 exists, so every query is ordered by Name.
	 */
	private int sortColumn = 0;
	/**
	 * Only "asc" or "desc" is ever assigned here, and the value is appended directly to the
	 * query's order by clause.
	 */
	private String sortDirection = "asc";

	CustomerType() {

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(customerTypeTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);

	}

	private void resultsTable() {

		// set table sizes
		customerTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		// Column widths and renderers are applied after the table exists and again after every
		// model reload, because a full table change rebuilds the columns.
		setColumnSizes();

		setColumnCells();

		customerTypeTable.setShowHorizontalLines(false);

		// for sorting columns
		JTableHeader th = customerTypeTable.getTableHeader();

		// A single click on a header reloads from the first page sorted by the clicked column. A
		// second click on the same column flips asc to desc or back, and a click on another column
		// starts at asc.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = customerTypeTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = customerTypeTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click past the last column, and that -1 comes
				// back unchanged from the model conversion, so such clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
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

	private JPanel setupNavigationPanel() {

		// navigation controls
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; find enables them once a page is loaded.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, then reapplies column setup and selects the first row, since
		// the model change drops both. The back button stays enabled only while the page does not
		// start at record 1, and forward only while the end of the records has not been reached.
		// Any failure, including selecting a row on an empty page, is shown as an error dialog.
		navigateBack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					customerTypeModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					customerTypeTable.addRowSelectionInterval(0, 0);
					customerTypeTable.requestFocus();
					if (customerTypeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (customerTypeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}

		});

		navigateForward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					customerTypeModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					customerTypeTable.addRowSelectionInterval(0, 0);
					customerTypeTable.requestFocus();
					if (customerTypeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (customerTypeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}

		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	/**
	 * Sets the single column's preferred width to match the 250-pixel viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes() {

		TableColumn column = null;
		column = customerTypeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);		

	}

	/**
	 * Rebuilds the header, cell renderer and editor for column 0. It must be called again after
	 * each structure change from the model, or the defaults return.
	 */
	private void setColumnCells() {

		// set header cell properties
		TableCellRenderer headerRenderer = customerTypeTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Customer Types");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// set column 0 cell properties
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		customerTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// set column 0 editor properties
		TextField customerType = new TextField();
		customerType.setFont(customerType.getFont().deriveFont(11f));

		// The click count needed to start an edit comes from Params.editTableCellClickCount.
		CellEditor editor = new CellEditor(customerType);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		customerTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);

	}

	/**
	 * Puts the top-left corner of the row's first cell at the top of the viewport, rather than
	 * scrolling only as far as needed.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = customerTypeTableScrollPane.getViewport();
		Rectangle rect = customerTypeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}

	/**
	 * Runs on a later event so the insert and selection from add are processed before editing
	 * starts. It then moves focus into the editor component so typing goes straight into the cell.
	 */
	private void editCell(final int row, final int column) {

		EventQueue.invokeLater(new Runnable() {

			public void run() {
				customerTypeTable.editCellAt(row, column);
				customerTypeTable.requestFocus();
				((DefaultCellEditor) customerTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
			}

		});

	}

	public void init() {

		find();

	}

	/**
	 * Empties the model and hides the paging controls; it does not touch the database.
	 */
	public void clear() {

		customerTypeModel.clear();

		setColumnSizes();

		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}

	/**
	 * Reloads the first page with the current sort and shows the wait cursor until done. A query
	 * error is reported in a dialog and the method continues with whatever the model still holds.
	 */
	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		customerTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			customerTypeModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden and the status bar reports that nothing
		// matched.
		if (customerTypeModel.getRowCount() < 1) {
			customerTypeModel.clear();
			customerTypeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// The reload clears the selection, so the first row is selected again here.
			customerTypeTable.addRowSelectionInterval(0, 0);
			customerTypeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back is enabled only when the page does not start at record 1, which is the case
			// right after executeQuery.
			navigateBack.setEnabled(customerTypeModel.getFirstRecordSetRow() != 1);
			if (!customerTypeModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		customerTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected. It
	 * then selects the row, scrolls to it and opens it for editing. The row reaches the database
	 * only through save.
	 */
	public void add() {

		// An open edit is committed first so its value lands in the model before row indices
		// shift.
		if (customerTypeTable.isEditing()) {
			((DefaultCellEditor) customerTypeTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;

		if (customerTypeTable.getSelectedRowCount() > 0) {
			rowId = customerTypeTable.getSelectedRow();
			rowId++;
		}

		// For example, with row 2 selected the new row goes in at index 3 and the old rows from 3
		// onward move down by one.
		customerTypeModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// set selected row
		customerTypeTable.addRowSelectionInterval(rowId, rowId);

		// scroll added row to visible
		scrollRowToVisible(rowId);

		// open for editing
		editCell(rowId, 0);

	}

	/**
	 * Writes every edited row to the database and then reapplies column setup; errors go to the
	 * caller unchanged.
	 */
	public void save() throws Exception {

		if (customerTypeTable.isEditing()) {
			((DefaultCellEditor) customerTypeTable.getCellEditor()).stopCellEditing();
		}

		try {
			customerTypeModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	}

	/**
	 * Deletes every selected row, both from the page and, for rows already stored, from the
	 * database. With nothing selected it throws "No Row Selected".
	 */
	public void delete() throws Exception {

		if (customerTypeTable.isEditing()) {
			((DefaultCellEditor) customerTypeTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;

		if (customerTypeTable.getSelectedRowCount() > 0) {
			rowId = customerTypeTable.getSelectedRow();
			int[] selectRows = customerTypeTable.getSelectedRows();
			// Rows are taken from the highest index down so that removing one does not shift the
			// indices of selected rows still to be deleted. For example, with rows 1 and 4
			// selected, 4 is removed before 1.
			for (int i = customerTypeTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					customerTypeModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each delete the row above the removed one is selected, or row 0 when the
				// first row went. If a later delete throws, rows already removed stay deleted.
				if (customerTypeModel.getRowCount() > 0) {
					customerTypeTable.clearSelection();
					if (rowId == 0) {
						customerTypeTable.addRowSelectionInterval(0, 0);
					} else {
						customerTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}

	}

	public boolean modified() {
		return customerTypeModel.modified();
	}

	/**
	 * Table model for one page of customer types. rows holds the displayed names, keys holds the
	 * matching database IDs (null for rows not yet inserted), and modifiedRows holds page-relative
	 * indices of rows needing save.
	 */
	class CustomerTypeModel extends AbstractTableModel {

		String query; // records
		String countQuery; // count
		ResultSet resultSet;

		// column names
		String[] columnNames = { "Customer Type" };

		// data, key and modified rows vectors
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Kept index-aligned with rows; every insert or removal is applied to both.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Page-relative indices that addRow, deleteRow and setValueAt shift or add to.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// recordset info
		boolean endOfRecords = false;
		/**
		 * 1-based number of the first record on the current page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Count of records from the start of the result up to and including the last one loaded.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Rows actually loaded into the current page, which can be fewer than the page size on the
		 * last page.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size, read once from Params when the model is created.
		 */
		int numRecordSetRows = Params.tableRecordSetSize;

		public CustomerTypeModel() {
		}

		/**
		 * Builds the record and count queries for the current sort, refreshes the total, then
		 * loads the first page. Resetting first to 1 and last to 0 makes nextRecordSet skip no
		 * rows.
		 */
		public void executeQuery() throws Exception {

			// Pending edits are saved first; if saving is refused the current page and its paging
			// state stay as they are.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			modifiedRows = new Vector<Integer>();

			query = " select ID," + "        Name " + "from   tblCustomerType";

			countQuery = 	" select count(*) "	+ "from   tblCustomerType";

			// Ordering is added only for column 0; without it the row order of the paged queries
			// is left to the database.
			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}

			// A failed count is only shown in a dialog; paging goes on with the previous total.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		public void getNumRecords() throws Exception {

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}

		}

		/**
		 * Loads the next page by re-running the query and skipping the lastRecordSetRow rows
		 * already shown. For example, with a page size of 10 after the first page, last is 10, so
		 * ten rows are skipped. First ends at 11, and loading brings last to 20.
		 */
		public void nextRecordSet() throws Exception {

			// Once the end is reached it does nothing, so the page and counters stay as they are.
			if (endOfRecords) {
				return;
			}

			if (!Params.navigation.saveModifications()) {
				return;
			}

			// initialise vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			// Also sets firstRecordSetRow: the loop leaves it at last + 1, the number of the first
			// row about to be loaded.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				for (; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
					resultSet.next();
				}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Loads the previous page by re-running the query and skipping everything before it. It
		 * does nothing on the first page or when saving pending edits is refused.
		 */
		public void previousRecordSet() throws Exception {

			if (firstRecordSetRow == 1) {
				return;
			}

			if (!Params.navigation.saveModifications()) {
				return;
			}

			// initialise vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Rows to skip are the current last row minus the current page and one full page.
				// For example, with 25 records and page size 10, page three has last 25 and 5
				// current rows. That skips 25 - 15 = 10 rows, so first becomes 11, last becomes
				// 10, and loading brings last back to 20.
				for (; firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows); firstRecordSetRow++) {
					resultSet.next();
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Reads up to one page from the open result set into rows and keys, advancing
		 * lastRecordSetRow per row. It then notifies the table and updates the paging label.
		 */
		private void loadRecordSet() throws Exception {

			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {

				// endOfRecords is set when the result set runs out, including directly after a
				// full page of numRecordSetRows rows.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				// Column 1 is the ID used as the row key and column 2 the name shown; the name is
				// trimmed and may be null.
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if (name != null) {
					name = name.trim();
				}

				// load row with values
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);

				// load row with keys
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

			}

			// A full page only counts as the end if one more read finds no row; that extra read is
			// discarded when the caller closes the result set.
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event makes the JTable treat the whole model as changed, rebuilding its
				// columns and clearing its selection.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// getTotalRecords returns the total count from countQuery, not the page size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " ["
					+ "of " + getTotalRecords() + "]");

		}

		/**
		 * Drops the page data and pending edits without changing the paging counters.
		 */
		public void clear() {

			// initialise vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		/**
		 * Inserts an empty row with a null key at rowId and marks it modified. Edited indices at
		 * or after the insert point move up by one first; for example, modified {2, 5} with an
		 * insert at 3 becomes {2, 6, 3}.
		 */
		public void addRow(int rowId) {

			// update modified rows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// load row with values
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// load row with keys
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		/**
		 * A row with a stored key is deleted from tblCustomerType only when no tblCustomer row
		 * refers to its ID; otherwise an exception naming the type is thrown and nothing is
		 * removed. A row that is not stored yet is only removed from the page.
		 */
		public void deleteRow(int rowId) throws Exception {

			try {
				if (checkDBRow(rowId)) {

					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}

					// check to see if in use
					boolean assigned = false;

					String query = " select 0 " + "from   tblCustomer " + "where  CustomerTypeID = " + ID;
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						assigned = true;
					}

					resultSet.close();

					if (assigned) {
						throw new Exception("Customer type '" + name
								+ "' has been assigned to one or more customer");
					}

					String delete = " delete from tblCustomerType "
							+ "where  ID = " + ID;
					DatabaseManager.executeUpdate("db_statement", delete);
					// The page, last row and total counters drop by one so the paging label and
					// later skips stay aligned.
					numCurrentSetRows--;
					lastRecordSetRow--;
					numRecords--;

				}
			} catch (Exception e) {
				throw e;
			}

			// The deleted index leaves the edited list, and higher indices move down one; for
			// example, modified {1, 4} with row 2 deleted becomes {1, 3}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}

			// update modified rows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// rows and keys are removed together, then a row-level event tells the table which row
			// went.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Saves each edited row in list order: an update when its ID is already stored, otherwise
		 * an insert under a new ID. The list is cleared only after every row succeeds.
		 */
		public void save() throws Exception {

			String saveStatement = new String();

			for (int row = 0; row < modifiedRows.size(); row++) {

				// A null or empty name stops the save with an error. Rows saved earlier in the
				// loop are already written, and the whole list stays pending, so they are written
				// again on the next save.
				int rowId = modifiedRows.elementAt(row).intValue();

				// if name is empty throw an error
				if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter a customer type");
				}

				// The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
				// quotes before going into the statement.
				String name = (String) getValueAt(rowId, 0);
				if (name != null) {
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				}

				long ID = 0;
				try {
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblCustomerType " + "set    Name = " + name + " " + "where\t ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					} else {
						// The new ID is stored as the row's key before the insert runs, so later
						// saves or deletes can find the row by it.
						ID = IDGenerator.getID("tblCustomerType", "ID");
						setKeyValueAt(new Long(ID), rowId, 0);
						saveStatement = " insert into tblCustomerType " + "  (ID,    Name) " + "values (" + ID + ","
								+ name + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				} catch (Exception e) {
					throw e;
				}

			}

			modifiedRows = new Vector<Integer>();

		}

		/**
		 * Returns true only when the row has a key and a tblCustomerType row with that ID exists;
		 * a null key returns false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 " + "from   tblCustomerType " + "where  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (Exception ex) {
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
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			return Object.class;
		}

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

		/**
		 * Every edit through the table marks the row modified, even when the new value equals the
		 * old one.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True while any row has unsaved changes; the navigation code reads this through the
		 * panel's modified method.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

	}

}
