/*
 * Shows the rows of tblOrderStatus in a one-column editable table, one page at a time, and writes
 * additions, edits and deletions back to the database. The outer panel builds the table, the sort
 * handler on header clicks and the back/forward buttons. It passes find, add, save and delete to
 * the inner OrderStatusModel, which holds the page's names, their IDs and the indexes of edited
 * rows. Paging re-runs the full query and skips rows already passed, using first/last counters
 * that the model shares with the buttons and label. Most model reloads fire a null table event, so
 * the panel re-applies column width, renderer and editor after each one.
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

class OrderStatus extends JPanel {
	private OrderStatusModel orderStatusModel = new OrderStatusModel();
	private JTable orderStatusTable = new JTable(orderStatusModel);
	private JScrollPane orderStatusTableScrollPane = new JScrollPane(orderStatusTable);
	private JButton navigateBack,navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model index of the column the query sorts on, and the keyword placed after it in the ORDER
	 * BY clause; executeQuery reads both.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	OrderStatus() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox     = Box.createVerticalBox();
		Box detailBox   = Box.createHorizontalBox();
		Box navigationBox   = Box.createHorizontalBox();
		detailBox.add(orderStatusTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	private void resultsTable() {
		orderStatusTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		orderStatusTable.setShowHorizontalLines(false);

		JTableHeader th = orderStatusTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = orderStatusTable.getColumnModel();
				// The click's x position is mapped to a view column, then to a model index, so the
				// sort follows the right column even if columns are reordered; -1 means the click
				// hit no column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = orderStatusTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column toggles the direction, and clicking another
					// column starts it ascending. Example: from the initial state, two clicks on
					// Order Status give desc, then asc.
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
					// find reloads from record 1, so a sort change always returns to the first
					// page.
					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons start disabled; find enables them once a page has loaded.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet may return without changing the page when pending edits
					// are not saved; the enable checks below then reflect the unchanged page.
					orderStatusModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The reload fires a null table event, which makes JTable rebuild its columns
					// and clear the selection, so width, cells and the first-row selection must be
					// applied again.
					setColumnSizes();
					setColumnCells();
					orderStatusTable.addRowSelectionInterval(0,0);
					orderStatusTable.requestFocus();
					// Back is usable only when the page does not start at record 1; forward is
					// usable only while the model has not reached the end of the result.
					if(orderStatusModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(orderStatusModel.getEndOfRecords()) {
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
					// Same sequence as the back button, one page forward; nextRecordSet does
					// nothing once endOfRecords is set.
					orderStatusModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					orderStatusTable.addRowSelectionInterval(0,0);
					orderStatusTable.requestFocus();
					if(orderStatusModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(orderStatusModel.getEndOfRecords()) {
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
		// Two grid columns split the row evenly: the record label sits left-aligned in one half
		// and the buttons right-aligned in the other.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Only column 0 exists. This runs after every null table event because JTable recreates the
	 * column and drops its preferred width.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = orderStatusTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * The header renderer serves the whole header, so it is adjusted only when it is a
	 * DefaultTableCellRenderer. A new renderer and editor are built on each call and attached to
	 * whatever column the last rebuild produced.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = orderStatusTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Order Status");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Order status");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		orderStatusTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField orderStatus = new TextField();
		orderStatus.setFont(orderStatus.getFont().deriveFont(11.0F));
  	// The editor wraps a TextField with an 11-point font; Params sets how many clicks start
  	// editing.
  	CellEditor editor = new CellEditor(orderStatus);
  	editor.setClickCountToStart(Params.editTableCellClickCount);
		orderStatusTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area, then
	 * repaints the main frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = orderStatusTableScrollPane.getViewport();	
		Rectangle rect = orderStatusTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation() );
		Params.frame.repaint();
	}

	/**
	 * This runs later on the event thread, so editing starts after the table has handled the
	 * pending insertion and selection. The cast requires the column's editor to be a
	 * DefaultCellEditor.
	 */
	private void editCell(final int row,final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				orderStatusTable.editCellAt(row,column);
				orderStatusTable.requestFocus();
				((DefaultCellEditor)orderStatusTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	/**
	 * Empties the table and hides the paging controls; the model's paging counters keep their
	 * values.
	 */
	public void clear() {
		orderStatusModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Wait cursors on the frame, the panel and the header last for the whole query. They are
	 * restored even when the query fails, because the failure is shown in a dialog and not
	 * rethrown.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		orderStatusTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			orderStatusModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result hides the paging controls and reports through the shared navigation
		// status; otherwise the first row is selected and the controls are shown.
		if(orderStatusModel.getRowCount() < 1) {
			orderStatusModel.clear();
			orderStatusModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			orderStatusTable.addRowSelectionInterval(0,0);
			orderStatusTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Forward is switched on here only when rows remain beyond this page.
			navigateBack.setEnabled(orderStatusModel.getFirstRecordSetRow() != 1);
			if(!orderStatusModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}		
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		orderStatusTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * An active edit is committed first so its value is in the model before rows shift. The new
	 * row goes just below the selected one, or at index 0 when nothing is selected. Example: with
	 * row 3 selected, the row is inserted at 4, which is then selected, scrolled into view and
	 * opened for editing.
	 */
	public void add() {
		if(orderStatusTable.isEditing()) {
			((DefaultCellEditor)orderStatusTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if(orderStatusTable.getSelectedRowCount() > 0) {
			rowId = orderStatusTable.getSelectedRow();
			rowId = rowId + 1;
		}
		orderStatusModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		orderStatusTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	/**
	 * Stops any active edit so the typed value reaches the model before it is written; a failure
	 * reaches the caller and leaves the model's edited-row list as it was.
	 */
	public void save() throws Exception {
		if(orderStatusTable.isEditing()) {
			((DefaultCellEditor)orderStatusTable.getCellEditor()).stopCellEditing();
		}
		try {
			orderStatusModel.save();
		} catch(Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Walks the selected indexes from highest to lowest, so removing one row does not shift the
	 * indexes still to be processed. Example: with rows 2 and 5 selected, row 5 is deleted first,
	 * then row 2. After each removal the selection moves to the row above, or stays on row 0. A
	 * failure stops the loop, and rows removed before it stay removed.
	 */
	public void delete() throws Exception {
		if(orderStatusTable.isEditing()) {
			((DefaultCellEditor)orderStatusTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if(orderStatusTable.getSelectedRowCount() > 0) {
			rowId = orderStatusTable.getSelectedRow();
			int [] selectRows = orderStatusTable.getSelectedRows();
			for(int i=orderStatusTable.getSelectedRowCount()-1;i>=0;i--) {
				rowId = selectRows[i];
				try {
					orderStatusModel.deleteRow(rowId);
				} catch(Exception e) {
					throw e;
				}
				if(orderStatusModel.getRowCount() > 0) {
					orderStatusTable.clearSelection();
					if(rowId == 0) {
						orderStatusTable.addRowSelectionInterval(0,0);
					} else {
						orderStatusTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			// With no selection nothing is removed, and the caller receives this exception.
			throw new Exception ("No Row Selected");
		}
	}

	public boolean modified() {
		return orderStatusModel.modified();
	}
	
	/**
	 * Holds one page of the query result. rows and keys are parallel vectors holding each row's
	 * Name and ID; a null ID marks a row not yet inserted.
	 */
	class OrderStatusModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {"Order Status"} ;
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * View-row indexes of rows added or edited since the last load or save. save writes
		 * exactly these rows, and addRow and deleteRow shift them so they keep pointing at the
		 * same rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * 1-based position in the result of the page's first row, and of the last row read so far,
		 * which is 0 before any load. Paging skips rows by counting up to these values; the SQL
		 * has no offset.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Rows on the current page, and the page size, which Params supplies when the model is
		 * created.
		 */
		int numCurrentSetRows = 0;
		int numRecordSetRows = Params.tableRecordSetSize;
			
		public OrderStatusModel() {}

		public void executeQuery() throws Exception {
			// Pending edits are saved first; if saving is refused the current page and its paging
			// state stay as they are.
			if(!Params.navigation.saveModifications()) {
				return;
			}
			modifiedRows = new Vector<Integer>();
			query =
			" select ID,        Name" +
			" from   tblOrderStatus";
			countQuery =
			" select count(*)" +
			" from   tblOrderStatus";
			// The direction string goes straight into the SQL. Only column 0 gets a sort clause,
			// so any other index gives an unsorted query.
			if(sortColumn == 0) query += " order by Name " + sortDirection;
			// A failed count is reported but does not stop the page load; numRecords then keeps
			// its previous value.
			try {
				getNumRecords();			
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);			
			}
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch(Exception e) {
				throw e;
			}	
		}

		/**
		 * Stores the total shown in the navigation label. A result with no row leaves numRecords
		 * unchanged, and SQL errors are rewrapped with their SQL state and vendor error code.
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
		
		public void nextRecordSet() throws Exception {
			// Past the last page, or when pending edits cannot be saved, the current rows stay
			// loaded.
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
				// Leaves firstRecordSetRow at lastRecordSetRow + 1. Example with page size 10:
				// after records 1 to 10 the loop skips 10 rows, first becomes 11, and loading
				// raises last to 20.
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}	
			resultSet.close();
		}
		
		public void previousRecordSet() throws Exception {
			// The first page has no earlier page.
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
			// Rewinds by this page's rows plus one full page, and clears endOfRecords because a
			// later page now exists. Example with page size 10 on the last page of 25 records (21
			// to 25, 5 rows): the bound is 25 - (5 + 10) = 10, so 10 rows are skipped, first
			// becomes 11, last is set to 10, and loading brings it to 20.
			if(firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) { 
					resultSet.next();
					firstRecordSetRow++;
				} 
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}	
			resultSet.close();
		}

		/**
		 * The result set's cursor must sit just before the page's first row. Each row read adds
		 * its trimmed Name to rows and its ID as a Long to keys, and advances lastRecordSetRow by
		 * one.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for(int row=0;row<numRecordSetRows;row++) {
				// endOfRecords is set only when a read finds no row. A page filled to the
				// 50-row limit reads one row further to see whether any remain.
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
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable treat the whole table as changed and rebuild its
				// columns; any exception from a listener is swallowed.
				fireTableChanged(null);
			} catch(Exception e) { }
			// Example: the second page of 25 records with page size 10 reads "Records 11 to 20 [of
			// 25]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]"); 
		}

		/**
		 * Drops the page and the edit list; the paging counters keep their values.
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
		 * Edited indexes at or after the insertion point move down by one. Example: with rows 2
		 * and 5 edited, inserting at 3 turns them into 2 and 6, then adds 3. The blank row has a
		 * null name and a null key, so save will insert it.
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
		 * A row found in the database is deleted there, but only if tblOrder has no order using
		 * the status; a used status raises an error naming it and stays in place. A row with no
		 * database match is only dropped from memory. The paging counters drop by one only on a
		 * database delete.
		 */
		public void deleteRow(int rowId) throws Exception {
			String name = new String();
			try {
				if(checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
					name = (String)getValueAt(rowId,0);
					if(name != null) name = name.trim();
					boolean assigned = false;
					String query =
					" select 0" +
					" from   tblOrder" +
					" where  OrderStatusID = " + ID;
					try {
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
						if(resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
					}
					if(assigned) throw new Exception("Order status '" + name + "' has been assigned to one or more order");
					String delete =
					" delete from tblOrderStatus" +
					" where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement",delete);
						numCurrentSetRows--;
						lastRecordSetRow--;
						numRecords--;
					} catch(SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}	
				}
			} catch(Exception e) {
				throw e;
			}	
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer object selects Vector.remove(Object), which removes the
				// matching value, not the element at that index.
				modifiedRows.remove(new Integer(rowId));
			}
			// Indexes above the removed row move up by one, so they stay aligned with rows after
			// removeElementAt.
			for(int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event keeps the existing columns, so the panel's delete does not
			// re-apply the cell setup.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Rows are written in the order they were marked: a row whose key matches a database row
		 * is updated, and any other row gets a new ID and is inserted. An empty name stops the
		 * loop with an error. Rows written before it stay written, and the edit list is kept, so a
		 * retry writes them again.
		 */
		public void save() throws Exception {
			String saveStatement = new String();
			for(int row=0;row<modifiedRows.size();row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				if((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals("")) throw new Exception("Enter an order status");
				String name = (String)getValueAt(rowId,0);
				// The trimmed name passes through StringManager.SQLStringFormat and is wrapped in
				// single quotes before it goes into the statement.
				if(name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				long ID = 0;
				try {
					if(checkDBRow(rowId)) {
						ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						saveStatement =
						" update tblOrderStatus" +
						" set    Name = " + name +
						" where	 ID = " + ID;
						try {
							DatabaseManager.executeUpdate("db_statement",saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}	
					} else {
						try {
							ID = IDGenerator.getID("tblOrderStatus","ID");
							// The new ID is stored in the key before the insert runs, so later
							// saves or deletes of this row refer to it by that ID.
							setKeyValueAt(new Long(ID),rowId,0);
						} catch(Exception e) {
							throw e;
						}
						saveStatement =
						" insert into tblOrderStatus" +
						"   (ID,    Name)" +
						" values (" + ID + "," + name + ")";
						try {
							DatabaseManager.executeUpdate("db_statement",saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}	
					}
				} catch(Exception e) {
					throw e;
				}	
			}
			// Reached only when every marked row was written.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A null key means the row was never inserted, and the method returns false without a
		 * query. Otherwise the row counts as stored only while tblOrderStatus still has that ID.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if(getKeyValueAt(rowId,0) != null) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue(); 	
				try {
					String query =
					" select 0" +
					" from   tblOrderStatus" +
					" where  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement",query);
					if(resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();						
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
			if(columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
		
		public Class getColumnClass(int column) {
			if(column == 0) {
				return String.class;
			} else {
	   		return Object.class;
			}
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
		 * Each edited row is recorded once; save and modified() read this list.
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
		 * Changes only a row's ID; it neither marks the row modified nor fires a table event.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}
		
		/**
		 * True while any added or edited row is still unsaved.
		 */
		public boolean modified() {
			if(modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}			
		}

	}

}
