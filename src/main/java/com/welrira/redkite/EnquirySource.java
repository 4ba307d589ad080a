/*
 * Shows the names in tblEnquirySource in a single-column table, one page at a time, and lets the
 * user add, edit, save and delete them in place. The panel owns the table, the navigation bar and
 * the inner model EnquirySourceModel. find (also reached through init and header clicks) has the
 * model rebuild its query, count the rows and load the first page. The back and forward buttons
 * load other pages the same way. Edits go into modifiedRows through setValueAt and addRow, and
 * save writes them. Every full model refresh rebuilds the table's columns, so the panel re-applies
 * widths, renderers and editors after each one.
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
 * Panel listing the enquiry sources of tblEnquirySource in one editable column, 50 rows a page, with back and
 * forward buttons. Rows are added, edited, saved and deleted in place.
 */
class EnquirySource extends JPanel {
	private EnquirySourceModel enquirySourceModel = new EnquirySourceModel();
	private JTable enquirySourceTable = new JTable(enquirySourceModel);
	private JScrollPane enquirySourceTableScrollPane = new JScrollPane(enquirySourceTable);
	private JButton navigateBack,navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index and direction ("asc" or "desc"). Header clicks change them and the
	 * model's executeQuery reads them to build its order by clause.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Builds the navigation panel here, so navigateBack, navigateForward and navigateLabel exist
	 * before find or clear touch them.
	 */
	EnquirySource() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox     = Box.createVerticalBox();
		Box detailBox   = Box.createHorizontalBox();
		Box navigationBox   = Box.createHorizontalBox();
		detailBox.add(enquirySourceTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	private void resultsTable() {
		enquirySourceTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		enquirySourceTable.setShowHorizontalLines(false);

		JTableHeader th = enquirySourceTable.getTableHeader();
		// A single click on the column already sorted flips its direction. A click on another
		// column sorts that column ascending. For example, clicking column 0 while it is "asc"
		// gives "desc", and find then reloads from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = enquirySourceTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = enquirySourceTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX returns -1 when the click is past the last column, so such
				// clicks are ignored.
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

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons start disabled. find and the button handlers enable them from the model's
		// paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet does nothing on the first page or when saveModifications
					// refuses, but the button states are still recomputed below.
					enquirySourceModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a whole-table change, which recreates the columns and
					// clears the selection. So the sizes, cells and first-row selection are
					// applied again.
					setColumnSizes();
					setColumnCells();
					enquirySourceTable.addRowSelectionInterval(0,0);
					enquirySourceTable.requestFocus();
					// Back is usable only when the page doesn't start at result row 1. Forward is
					// usable only while the last load found more rows.
					if(enquirySourceModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(enquirySourceModel.getEndOfRecords()) {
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
					// Same steps as the back button, only moving to the following page.
					enquirySourceModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					enquirySourceTable.addRowSelectionInterval(0,0);
					enquirySourceTable.requestFocus();
					if(enquirySourceModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(enquirySourceModel.getEndOfRecords()) {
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
		// Two equal cells: the record-range label on the left and the buttons pushed to the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Needed after every fireTableChanged(null), because JTable then recreates its columns from
	 * the model and drops the width set here.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = enquirySourceTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * The renderer and editor set here live on the column objects. They are lost whenever the
	 * columns are recreated, which is why every caller runs this after a full model refresh.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = enquirySourceTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Enquiry Sources");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Enquiry source");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		enquirySourceTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField enquirySource = new TextField();
		enquirySource.setFont(enquirySource.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(enquirySource);
		// Editing starts after Params.editTableCellClickCount clicks, not the default.
		editor.setClickCountToStart(Params.editTableCellClickCount);
		enquirySourceTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area, where the
	 * scroll range allows it.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = enquirySourceTableScrollPane.getViewport();
		Rectangle rect = enquirySourceTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Queued with invokeLater so the edit begins after the current event and the table updates it
	 * caused are handled. Focus is then passed into the editor's component so typing goes straight
	 * into the cell.
	 */
	private void editCell(final int row,final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				enquirySourceTable.editCellAt(row,column);
				enquirySourceTable.requestFocus();
				((DefaultCellEditor)enquirySourceTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	/**
	 * Empties the table and hides the whole navigation bar, as find does when a query returns
	 * nothing.
	 */
	public void clear() {
		enquirySourceModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * The wait cursor is set on the frame, the panel and the header, and always restored at the
	 * end. Errors from executeQuery are shown in a dialog rather than thrown, and the row count
	 * decides what is shown.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		enquirySourceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			enquirySourceModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// Zero rows hides the navigation bar and reports through Params.navigation's status line
		// instead of leaving an empty page with a range label.
		if(enquirySourceModel.getRowCount() < 1) {
			enquirySourceModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			enquirySourceTable.addRowSelectionInterval(0,0);
			enquirySourceTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back is enabled only off the first page. Forward is enabled only when more rows
			// follow the loaded page.
			navigateBack.setEnabled(enquirySourceModel.getFirstRecordSetRow() != 1);
			if(!enquirySourceModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		enquirySourceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any open edit is committed first, so its value reaches the model before indices shift.
	 */
	public void add() {
		if(enquirySourceTable.isEditing()) {
			((DefaultCellEditor)enquirySourceTable.getCellEditor()).stopCellEditing();
		}
		// The new row goes just below the first selected row, or at the top when nothing is
		// selected. For example, with row 3 selected the new row is inserted at 4.
		int rowId = 0;
		if(enquirySourceTable.getSelectedRowCount() > 0) {
			rowId = enquirySourceTable.getSelectedRow();
			rowId = rowId + 1;
		}
		enquirySourceModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// addRow's full-table change cleared the selection, so only the new row ends up selected
		// before it is scrolled to and opened for editing.
		enquirySourceTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	/**
	 * The open edit must be stopped first, or the text still in the editor would not be in the
	 * model when it is written.
	 */
	public void save() throws Exception {
		if(enquirySourceTable.isEditing()) {
			((DefaultCellEditor)enquirySourceTable.getCellEditor()).stopCellEditing();
		}
		enquirySourceModel.save();
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Each deleted row moves the selection to the row above it, or to row 0 when the top row was
	 * deleted, so the user keeps a selection. A row that deleteRow refuses stops the loop with its
	 * exception, and the rows already handled stay deleted.
	 */
	public void delete() throws Exception {
		if(enquirySourceTable.isEditing()) {
			((DefaultCellEditor)enquirySourceTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if(enquirySourceTable.getSelectedRowCount() > 0) {
			int [] selectRows = enquirySourceTable.getSelectedRows();
			// From the last selected row to the first, so the lower indices stay valid.
			for(int i=selectRows.length-1;i>=0;i--) {
				rowId = selectRows[i];
				enquirySourceModel.deleteRow(rowId);
				if(enquirySourceModel.getRowCount() > 0) {
					enquirySourceTable.clearSelection();
					if(rowId == 0) {
						enquirySourceTable.addRowSelectionInterval(0,0);
					} else {
						enquirySourceTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			// Callers get this as an exception rather than a silent no-op.
			throw new Exception ("No Row Selected");
		}
	}

	public boolean modified() {
		return enquirySourceModel.modified();
	}

	/**
	 * Holds the current page as two parallel vectors: rows holds the displayed name and keys holds
	 * the database ID, with the same index in both. Pages are read by re-running the full query
	 * and stepping past earlier rows. The paging counters record where the page sits in that
	 * result.
	 */
	class EnquirySourceModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {"Enquiry Source"} ;
		/**
		 * Each element is a one-item vector, since the model has one column.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indices into rows of the rows added or edited since the last load or save. Each index
		 * appears at most once, because every add checks indexOf first.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * 1-based positions in the query result of the page's first and last rows.
		 * lastRecordSetRow is 0 before anything is loaded.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query, used only in the navigation label.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = Params.tableRecordSetSize;

		public EnquirySourceModel() {}

		public void executeQuery() throws Exception {
			// Pending edits are saved first; if saving is refused the current page and its paging
			// state stay as they are.
			if(!Params.navigation.saveModifications()) {
				return;
			}
			// Edits not written by saveModifications are dropped here along with the old page.
			modifiedRows = new Vector<Integer>();
			query =
			" select ID,        Name" +
			" from   tblEnquirySource";
			countQuery =
			" select count(*)" +
			" from   tblEnquirySource";
			// Only column 0 exists, so the sort is always by Name, in sortDirection.
			if(sortColumn == 0) query += " order by Name " + sortDirection;
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			// Resetting to before row 1 lets nextRecordSet load the first page without skipping
			// anything.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			nextRecordSet();
		}

		/**
		 * If the count query returns no row, numRecords keeps its previous value. SQL errors are
		 * rethrown with their state and vendor code in the message.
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
		 * Returns without reloading when the last load already reached the end, or when pending
		 * modifications are not saved.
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
				// For example, with a page size of 50 after the first page (lastRecordSetRow 50),
				// 50 rows are skipped and firstRecordSetRow ends at 51. Loading then advances
				// lastRecordSetRow to 100.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			loadRecordSet();
			resultSet.close();
		}

		public void previousRecordSet() throws Exception {
			// On the first page there is nothing before it, so the page is kept unchanged.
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
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back over the current page and one full page. For example, showing 101 to
				// 130 (30 rows) with a page size of 50 skips 130 - 80 = 50 rows, so the page
				// reloads as 51 to 100. From 51 to 100 the target is 0, so nothing is skipped and
				// row 1 follows.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the row just before the new page so that
				// loadRecordSet can count it up again.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			loadRecordSet();
			resultSet.close();
		}

		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			// Reads at most numRecordSetRows rows. A short page means the result ran out, which
			// sets endOfRecords.
			for(int row=0;row<numRecordSetRows;row++) {
				if(!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				// Names are trimmed before display, and null names stay null.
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
			// After a full page, one more row is read only to learn whether any follow. The result
			// set is closed straight after, so that row isn't lost for the next page.
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable treat it as a full structure change: selection cleared
				// and columns recreated.
				fireTableChanged(null);
			} catch(Exception e) { }
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Indices of modified rows at or after the insertion point move up by one. For example,
		 * with modifiedRows [2, 5], inserting at 3 gives [2, 6] before 3 itself is added.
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
			// A new row is always marked modified, so save gives it an ID and inserts it.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) { }
		}

		/**
		 * Only a row still present in tblEnquirySource is deleted from the database, and only if
		 * no tblCustomer row refers to its ID. A row never saved is simply dropped from the page.
		 */
		public void deleteRow(int rowId) throws Exception {
			if(checkDBRow(rowId)) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				String name = (String)getValueAt(rowId,0);
				if(name != null) name = name.trim();
				try {
					boolean assigned = false;
					PreparedStatement statement = DatabaseManager.db.prepareStatement(
					" select 0" +
					" from   tblCustomer" +
					" where  EnquirySourceID = ?");
					statement.setLong(1,ID);
					ResultSet resultSet = statement.executeQuery();
					if(resultSet.next()) {
						assigned = true;
					}
					resultSet.close();
					statement.close();
					// This plain Exception isn't caught by the SQLException handler below, so it
					// reaches the caller with the source's name and nothing is deleted.
					if(assigned) throw new Exception("Enquiry source '" + name + "' has been assigned to one or more customer");
					PreparedStatement delete = DatabaseManager.db.prepareStatement(
					" delete from tblEnquirySource" +
					" where  ID = ?");
					delete.setLong(1,ID);
					delete.executeUpdate();
					delete.close();
					// Keeps the paging counters in line with the shorter result. For example, with
					// lastRecordSetRow 50, deleting one row makes it 49. The next page then skips
					// 49 rows, and the row that was 51st appears first.
					numCurrentSetRows--;
					lastRecordSetRow--;
					numRecords--;
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			// Removes the deleted row's own index, then moves later indices down by one so they
			// still point at the same rows.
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
			// A row-level event keeps the table's columns, so no column setup is needed after a
			// delete.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Writes each modified row in modifiedRows order. An empty or null name throws at that
		 * row. Rows written before it stay written, and modifiedRows isn't cleared, so they are
		 * written again on the next save.
		 */
		public void save() throws Exception {
			for(int row=0;row<modifiedRows.size();row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				String name = (String)getValueAt(rowId,0);
				if(name == null || name.equals("")) throw new Exception("Enter an enquiry source");
				name = name.trim();
				PreparedStatement saveStatement;
				try {
					// A row whose key isn't found in the table, including a new row with a null
					// key, takes the insert branch under a fresh ID.
					if(checkDBRow(rowId)) {
						long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						saveStatement = DatabaseManager.db.prepareStatement(
						" update tblEnquirySource" +
						" set    Name = ?" +
						" where	 ID = ?");
						saveStatement.setString(1,name);
						saveStatement.setLong(2,ID);
					} else {
						long ID = IDGenerator.getID("tblEnquirySource","ID");
						// The new ID is stored in keys before the insert, so later saves and
						// deletes of this row take the update and delete paths.
						setKeyValueAt(new Long(ID),rowId,0);
						saveStatement = DatabaseManager.db.prepareStatement(
						" insert into tblEnquirySource" +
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
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True when the row has a key and that ID is still in tblEnquirySource.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null key means the row was added on this page and never saved, so no query is run.
			if(getKeyValueAt(rowId,0) != null) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				try {
					PreparedStatement statement = DatabaseManager.db.prepareStatement(
					" select 0" +
					" from   tblEnquirySource" +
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

		/**
		 * Every cell is reported as a String, which fits the single name column and the String
		 * casts in save and deleteRow.
		 */
		public Class getColumnClass(int column) {
			return String.class;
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
		 * Any edit, even to an identical value, marks the row as modified. The same row is
		 * recorded only once.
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
		 * Keys aren't displayed, so no table event is fired.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		/**
		 * True while any row is waiting to be saved. The panel's modified() passes this on.
		 */
		public boolean modified() {
			return !modifiedRows.isEmpty();
		}

	}

}
