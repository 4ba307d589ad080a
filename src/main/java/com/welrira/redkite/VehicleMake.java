/*
 * Pages through tblVehicleMake in a one-column JTable backed by the inner VehicleMakeModel. Each
 * page turn reruns the full query, moves the cursor past the records already shown, then loads up
 * to Params.tableRecordSetSize rows. The panel's public methods are the entry points: find resets
 * paging to record 1, while add, save and delete first commit any open cell edit and then work on
 * the model. Header clicks change the sort and call find. Every load or whole-table change in the
 * model is followed by setColumnSizes and setColumnCells, and every page load first asks
 * Params.navigation.saveModifications, leaving the page untouched when that returns false.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel listing the vehicle makes of tblVehicleMake in one editable column, 50 rows a page, with back and
 * forward buttons. Rows are added, edited, saved and deleted in place.
 */
class VehicleMake extends JPanel {
	private VehicleMakeModel vehicleMakeModel = new VehicleMakeModel();
	private JTable vehicleMakeTable = new JTable(vehicleMakeModel);
	private JScrollPane vehicleMakeTableScrollPane = new JScrollPane(vehicleMakeTable);
	private JButton navigateBack,navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index to sort on; executeQuery adds an order by Name only for 0, so any other
	 * value leaves the order to the database.
	 */
	private int sortColumn = 0;
	/**
	 * Either asc or desc, appended to the query text as it stands.
	 */
	private String sortDirection = "asc";

	VehicleMake() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox     = Box.createVerticalBox();
		Box detailBox   = Box.createHorizontalBox();
		Box navigationBox   = Box.createHorizontalBox();
		detailBox.add(vehicleMakeTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	private void resultsTable() {
		vehicleMakeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		vehicleMakeTable.setShowHorizontalLines(false);

		// A single click on the current sort column flips the direction, and a click on another
		// column starts ascending; both then reload from record 1. Since the one column starts as
		// the sort column in asc, the first click gives desc.
		JTableHeader th = vehicleMakeTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = vehicleMakeTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = vehicleMakeTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a point past the last column, and
				// convertColumnIndexToModel passes -1 through, so such clicks are ignored.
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

	/**
	 * Both buttons start disabled; find and the two listeners enable them from the model's paging
	 * state after each load.
	 */
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without loading when already on the first page or
					// when saving pending edits is refused, so the states set below then simply
					// reflect the unchanged page.
					vehicleMakeModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					vehicleMakeTable.addRowSelectionInterval(0,0);
					vehicleMakeTable.requestFocus();
					// Back is enabled only when the page starts after record 1, and Forward only
					// while the model has not reached the last record.
					if(vehicleMakeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(vehicleMakeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet returns at once when endOfRecords is already set, which is why
					// Forward is disabled on the last page.
					vehicleMakeModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					vehicleMakeTable.addRowSelectionInterval(0,0);
					vehicleMakeTable.requestFocus();
					if(vehicleMakeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(vehicleMakeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal cells: the record count label on the left, the buttons right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * The model signals loads with a null event, which JTable treats as a structure change; it
	 * answers by rebuilding its columns from the model, dropping the width, renderer and editor
	 * set here, so these two methods are rerun after each such change.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = vehicleMakeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * Header tooltip and centring go on the header's shared default renderer; cells get a
	 * left-aligned renderer and an editor wrapping an 11-point TextField that starts after
	 * Params.editTableCellClickCount clicks.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = vehicleMakeTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle Makes");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle make");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		vehicleMakeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField vehicleMake = new TextField();
		vehicleMake.setFont(vehicleMake.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(vehicleMake);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		vehicleMakeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Puts the row's top-left corner at the top-left of the viewport, so the row becomes the first
	 * one visible when enough rows follow it.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = vehicleMakeTableScrollPane.getViewport();
		Rectangle rect = vehicleMakeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so editing starts after the events queued by the row insert are
	 * handled; focus then moves to the editor's component so typing goes straight into the cell.
	 */
	private void editCell(final int row,final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				vehicleMakeTable.editCellAt(row,column);
				vehicleMakeTable.requestFocus();
				((DefaultCellEditor)vehicleMakeTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	/**
	 * Empties the table and hides the paging controls without touching the database or the model's
	 * record counters.
	 */
	public void clear() {
		vehicleMakeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Wait cursors go on the frame, the panel and the header while the query runs. A failed query
	 * is shown in a dialog, and the method carries on with whatever rows the model holds.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		vehicleMakeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			vehicleMakeModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// No rows: the model is emptied again, the paging controls hidden and the status line set.
		if(vehicleMakeModel.getRowCount() < 1) {
			vehicleMakeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			vehicleMakeTable.addRowSelectionInterval(0,0);
			vehicleMakeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// After a fresh query firstRecordSetRow is 1, so Back is off; it stays on only when
			// executeQuery returned early because saving was refused and a later page is still
			// shown.
			navigateBack.setEnabled(vehicleMakeModel.getFirstRecordSetRow() != 1);
			if(!vehicleMakeModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		vehicleMakeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Stopping the edit first writes the typed value into the model under the old row indices,
	 * before addRow shifts them.
	 */
	public void add() {
		if(vehicleMakeTable.isEditing()) {
			((DefaultCellEditor)vehicleMakeTable.getCellEditor()).stopCellEditing();
		}
		// The new row goes below the first selected row, or at the top when nothing is selected;
		// with row 4 selected it is inserted at 5, selected, scrolled to and opened for editing.
		int rowId = 0;
		if(vehicleMakeTable.getSelectedRowCount() > 0) {
			rowId = vehicleMakeTable.getSelectedRow();
			rowId = rowId + 1;
		}
		vehicleMakeModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		vehicleMakeTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	/**
	 * The open edit is stopped first so the value being typed is part of what the model saves.
	 */
	public void save() throws Exception {
		if(vehicleMakeTable.isEditing()) {
			((DefaultCellEditor)vehicleMakeTable.getCellEditor()).stopCellEditing();
		}
		vehicleMakeModel.save();
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
		if(vehicleMakeTable.isEditing()) {
			((DefaultCellEditor)vehicleMakeTable.getCellEditor()).stopCellEditing();
		}
		// While rows remain, each deleted row moves the selection to the row above it, or to row
		// 0. When the model refuses a row, for example a make still in use, the exception ends the
		// loop and the rows below it stay deleted.
		int rowId = 0;
		if(vehicleMakeTable.getSelectedRowCount() > 0) {
			int [] selectRows = vehicleMakeTable.getSelectedRows();
			// From the last selected row to the first, so the lower indices stay valid.
			for(int i=selectRows.length-1;i>=0;i--) {
				rowId = selectRows[i];
				vehicleMakeModel.deleteRow(rowId);
				if(vehicleMakeModel.getRowCount() > 0) {
					vehicleMakeTable.clearSelection();
					if(rowId == 0) {
						vehicleMakeTable.addRowSelectionInterval(0,0);
					} else {
						vehicleMakeTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			throw new Exception ("No Row Selected");
		}
	}

	/**
	 * True while the model has any row index waiting to be saved, including newly added blank
	 * rows.
	 */
	public boolean modified() {
		return vehicleMakeModel.modified();
	}

	/**
	 * Holds one page of makes as parallel vectors: rows has the shown name and keys the ID at the
	 * same index, with a null key for a row not yet saved. modifiedRows lists the row indices to
	 * write on save and is kept in step when rows are inserted or removed. Paging counters are
	 * 1-based record numbers in the query's order.
	 */
	class VehicleMakeModel extends AbstractTableModel {
		String query;
		String countQuery;
		/**
		 * Shared by the paging methods and getNumRecords, each of which opens and closes it within
		 * one call.
		 */
		ResultSet resultSet;
		String[] columnNames = {"Vehicle Make"} ;
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		/**
		 * Record number of the last row loaded, 0 before any load; nextRecordSet skips this many
		 * records and previousRecordSet steps back from it.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Rows loaded into the current page; deletes lower it, added rows do not raise it.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size, read once when the model is built.
		 */
		int numRecordSetRows = Params.tableRecordSetSize;

		public VehicleMakeModel() {}

		public void executeQuery() throws Exception {
			// Pending edits are saved first; if saving is refused the current page and its paging
			// state stay as they are.
			if(!Params.navigation.saveModifications()) {
				return;
			}
			modifiedRows = new Vector<Integer>();
			query =
			" select ID,        Name" +
			" from   tblVehicleMake";
			countQuery =
			" select count(*)" +
			" from   tblVehicleMake";
			if(sortColumn == 0) query += " order by Name " + sortDirection;
			try {
				// A failed count is shown but not thrown, so the page still loads and numRecords
				// keeps its previous value for the label.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			// Resetting to before record 1 makes nextRecordSet skip nothing and load the first
			// page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			nextRecordSet();
		}

		/**
		 * Leaves numRecords unchanged when the count query returns no row; SQL errors are rethrown
		 * with their SQLState and error code in the message.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
				if(resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Reruns the query, walks the cursor past every record already shown, then loads the next
		 * page. With a page size of 50, after page one lastRecordSetRow is 50; the loop advances
		 * the cursor 50 times and leaves firstRecordSetRow at 51, and loadRecordSet reads records
		 * 51 to 100, bringing lastRecordSetRow to 100.
		 */
		public void nextRecordSet() throws Exception {
			if(endOfRecords) return;
			if(!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// skip the rows already shown in earlier record sets
			if(lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			loadRecordSet();
			resultSet.close();
		}

		/**
		 * Steps back one page by subtracting the current page's rows plus one page size from
		 * lastRecordSetRow and skipping that many records. Showing 51 to 100 of 120 with pages of
		 * 50 gives 100 - (50 + 50) = 0 and reloads 1 to 50; showing 101 to 120 gives 120 - (20 +
		 * 50) = 50 and reloads 51 to 100.
		 */
		public void previousRecordSet() throws Exception {
			if(firstRecordSetRow == 1) return;
			if(!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// skip the rows before the previous record set
			if(firstRecordSetRow > 1) {
				// A page exists after the one being loaded, so Forward becomes available again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			loadRecordSet();
			resultSet.close();
		}

		/**
		 * Appends up to numRecordSetRows records to rows and keys, trimming each name and
		 * advancing lastRecordSetRow once per record.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for(int row=0;row<numRecordSetRows;row++) {
				if(!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if(name != null) name = name.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// One more read tells whether the page ended exactly at the last record: with 100
			// records, loading 51 to 100 fills the page and this read fails, so endOfRecords is
			// set and Forward turns off. When more records exist, the row this reads is not used,
			// since the next page reruns the query.
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable rebuild its columns, which is why the panel re-applies
				// column settings after loads; exceptions thrown by listeners are ignored.
				fireTableChanged(null);
			} catch(Exception e) { }
			// With 120 records and the second page of 50 this reads Records 51 to 100 [of 120].
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
		}

		/**
		 * Paging counters are left as they are; only the shown rows and pending edits go.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Indices at or after the insert point move down one so each still names its row: with {3,
		 * 7} marked, inserting at 5 gives {3, 8, 5}. The new row has a null name and key and is
		 * marked for saving, but is not counted in the paging counters.
		 */
		public void addRow(int rowId) {
			for(int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			// A null key marks a row as never saved, so save inserts it.
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Only a row whose key is still in tblVehicleMake is checked and deleted in the database;
		 * an unsaved row is just removed from the page.
		 */
		public void deleteRow(int rowId) throws Exception {
			if(checkDBRow(rowId)) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				String name = (String)getValueAt(rowId,0);
				if(name != null) name = name.trim();
				try {
					// a make still used by a model, vehicle or order is not deleted
					String[] assignedTables = {"tblVehicleModel","tblVehicle","tblOrder"};
					String[] assignedNames = {"vehicle model","vehicle","order"};
					for(int i=0;i<assignedTables.length;i++) {
						PreparedStatement statement = DatabaseManager.db.prepareStatement(
						" select 0" +
						" from   " + assignedTables[i] +
						" where  VehicleMakeID = ?");
						statement.setLong(1,ID);
						ResultSet resultSet = statement.executeQuery();
						boolean assigned = resultSet.next();
						resultSet.close();
						statement.close();
						// This plain Exception is not an SQLException, so it leaves the method
						// unwrapped and the row stays in the table.
						if(assigned) throw new Exception("Vehicle make '" + name + "' has been assigned to one or more " + assignedNames[i]);
					}
					PreparedStatement delete = DatabaseManager.db.prepareStatement(
					" delete from tblVehicleMake" +
					" where  ID = ?");
					delete.setLong(1,ID);
					delete.executeUpdate();
					delete.close();
					// The counters follow the database: deleting one row on page 1 to 50 leaves
					// lastRecordSetRow at 49, so the next page skips the 49 remaining records and
					// starts with the one that followed the page.
					numCurrentSetRows--;
					lastRecordSetRow--;
					numRecords--;
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			// The row's own index is dropped and higher indices move up one, the reverse of
			// addRow: {2, 5, 8} with row 5 deleted gives {2, 7}.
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
			// A rows-deleted event, unlike the null event, does not make JTable rebuild its
			// columns, so delete needs no column setup afterwards.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Writes every row in modifiedRows, in the order they were marked, each with its own
		 * statement. A blank name stops the save with an error; rows written before it stay
		 * written and the list is kept, so a retry writes them again as updates.
		 */
		public void save() throws Exception {
			for(int row=0;row<modifiedRows.size();row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				String name = (String)getValueAt(rowId,0);
				if(name == null || name.equals("")) throw new Exception("Enter a vehicle make");
				name = name.trim();
				PreparedStatement saveStatement;
				try {
					// A row whose key is missing, or no longer in the table, is inserted under a
					// new ID from IDGenerator.
					if(checkDBRow(rowId)) {
						long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						saveStatement = DatabaseManager.db.prepareStatement(
						" update tblVehicleMake" +
						" set    Name = ?" +
						" where	 ID = ?");
						saveStatement.setString(1,name);
						saveStatement.setLong(2,ID);
					} else {
						long ID = IDGenerator.getID("tblVehicleMake","ID");
						// The key is stored before the insert runs, so after a failed insert the
						// row holds an ID the table lacks and a later save inserts it under yet
						// another ID.
						setKeyValueAt(new Long(ID),rowId,0);
						saveStatement = DatabaseManager.db.prepareStatement(
						" insert into tblVehicleMake" +
						"   (ID,    Name)" +
						" values (?,?)");
						saveStatement.setLong(1,ID);
						saveStatement.setString(2,name);
					}
					saveStatement.executeUpdate();
					saveStatement.close();
				} catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			// Cleared only once every row has been written.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True when the row has a key and that ID is still in tblVehicleMake.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if(getKeyValueAt(rowId,0) != null) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				try {
					PreparedStatement statement = DatabaseManager.db.prepareStatement(
					" select 0" +
					" from   tblVehicleMake" +
					" where  ID = ?");
					statement.setLong(1,ID);
					ResultSet resultSet = statement.executeQuery();
					if(resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
			return columnNames[column];
		}

		public Class getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Every cell can be edited, and each edit marks its row through setValueAt.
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

		/**
		 * Called by the table when an edit stops; the row is marked once however often it is
		 * edited, even when the value did not change.
		 */
		public void setValueAt(Object value, int row, int column) {
			if(modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}

		/**
		 * Keys are not shown, so no event is fired and the row is not marked.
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
