/*
 * Shows the standard seating plans stored for one vehicle make and model in a read-only,
 * one-column table backed by the inner StandardSeatingPlanModel. A caller scopes the panel with
 * find(int, String, int, String), which stores the make and model IDs and runs the model's query
 * with the current sort direction; header clicks flip that direction and query again. Double-click
 * or Enter opens StandardSeatingPlanDetails for the chosen row, and standardSeatingPlanAdded and
 * standardSeatingPlanSaved take new or changed plans back into the table. The model keeps three
 * parallel structures: display rows, key rows holding each plan's database ID, and a list of
 * modified row indexes that addRow and deleteRow shift to stay aligned.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel state shared by the listeners below: the make and model IDs that scope every query, the
 * sort settings read by executeQuery, and the selection tracking used by the mouse and key
 * handlers.
 */
@SuppressWarnings("serial")
class StandardSeatingPlan 
	extends JPanel {

	/**
	 * Instance variables
	 */
	private StandardSeatingPlanModel standardSeatingPlanModel = new StandardSeatingPlanModel();
	private JTable standardSeatingPlanTable = new JTable(standardSeatingPlanModel);
	private JScrollPane standardSeatingPlanTableScrollPane = new JScrollPane(standardSeatingPlanTable);
	/**
	 * Model column index of the current sort; executeQuery adds an order by clause only when this
	 * is 0.
	 */
	private int sortColumn = 0;
	/**
	 * Appended directly into the SQL text, so it must stay either "asc" or "desc".
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Kept up to date by the selection listener; getMinSelectionIndex makes this -1 when nothing
	 * is selected.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Set by find, reset to 0 by clearFilter, and used both in the query's where clause and when
	 * building StandardSeatingPlanDetails.
	 */
	private int vehicleMakeID;
	private int vehicleModelID;
	/**
	 * Display-only copies of the make and model names; the IDs above are what drive queries.
	 */
	private TextField vehicleMake = new TextField(10);
	private TextField vehicleModel = new TextField(11);
	private EscapeDialog parentDialog;

	/**
	 * Constructor
	 */
	StandardSeatingPlan(
		EscapeDialog parentDialog) {
		
		//set link to parent dialog
		this.parentDialog = parentDialog;

		// The table must be configured by resultsTable before its scroll pane is placed in the
		// layout below.
		JPanel filterPanel = setupFilterPanel();
		JPanel controlPanel = setupControlPanel();
		resultsTable();
		
		// Vertical stack: filter row, 8 pixel gap, button row, 5 pixel gap, then the table.
		Box workBox = Box.createVerticalBox();
		
		Box filterBox = Box.createHorizontalBox();
		Box controlBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		controlBox.add(controlPanel);
		detailBox.add(standardSeatingPlanTableScrollPane);

		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(8));
		workBox.add(controlBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		
		add(workBox);
	}

	/**
	 * Setup filter panel
	 */
	private JPanel setupFilterPanel() {

		/**
		 * Vehicle Make
		 */
		vehicleMake.setEditable(false);
		// The no-edit colour marks these fields as display-only; they change only through find and
		// clearFilter.
		vehicleMake.setBackground(Params.noEditColour);

		/**
		 * Vehicle Model
		 */
		vehicleModel.setEditable(false);
		vehicleModel.setBackground(Params.noEditColour);

		/**
		 * Make filter panel
		 */
		JPanel filterPanel = new JPanel();
		// Left-aligned with no gaps, so the labels sit directly against their fields.
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(new JLabel("Make: "));
		filterPanel.add(vehicleMake);
		filterPanel.add(new JLabel("    Model: "));
		filterPanel.add(vehicleModel);

		/**
		 * Return the complete panel
		 */
		return filterPanel;
	}

	/**
	 * Setup control panel
	 */
	private JPanel setupControlPanel() {

		/**
		 * Add
		 */
		JButton add = new JButton(Images.addIcon);
		// The fixed 22 by 22 size keeps the icon buttons square inside the flow layout.
		add.setMaximumSize(new Dimension(22, 22));
		add.setPreferredSize(new Dimension(22, 22));
		add.setToolTipText("Add");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				add();
			}
		});

		/**
		 * Delete
		 */
		JButton delete = new JButton(Images.deleteIcon);
		delete.setMaximumSize(new Dimension(22, 22));
		delete.setPreferredSize(new Dimension(22, 22));
		delete.setToolTipText("Delete");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// delete throws when no row is selected or a database step fails; the message is
				// shown in an error dialog.
				try {
					delete();
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		/**
		 * Add buttons to control panel
		 */
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(add);
		controlPanel.add(delete);

		/**
		 * Return setup control panel
		 */
		return controlPanel;
	}

	/**
	 * Table of standard seating plans 
	 */
	private void resultsTable() {

		/**
		 * Size of the table
		 */
		standardSeatingPlanTable.setPreferredScrollableViewportSize(new Dimension(400, 400));

		/**
		 * Colum width and cell renderers
		 */
		setColumnSizes();
		setColumnCells();

		/**
		 * Turn off horizontal lines
		 */
		standardSeatingPlanTable.setShowHorizontalLines(false);

		/**
		 * Sort on column header clicks
		 */
		JTableHeader th = standardSeatingPlanTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The click's x position is mapped to a view column and then to a model column, so
				// the sort still follows the right data if columns are moved; -1 means no column
				// was hit.
				TableColumnModel tcm = standardSeatingPlanTable.getColumnModel();
				int viewColumn = tcm.getColumnIndexAtX(e.getX());
				int column = standardSeatingPlanTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the sorted column again toggles asc to desc and back, while
					// clicking another column always starts at asc.
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						}
						else {
							sortDirection = "asc";
						}
					}
					else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// Sorting is done by the database, so the query runs again to reorder the
					// rows.
					find();
				}
			}
		});

		/**
		 * Set up a listener on the selection model
		 */
		standardSeatingPlanTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			/**
			 * Selection changed
			 */
			public void valueChanged(ListSelectionEvent e) {
				// The old value is kept because Enter moves the selection before keyTyped runs.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		/**
		 * Mouse listener on the table
		 */
		standardSeatingPlanTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Opens the row most recently recorded by the selection listener.
				if (e.getClickCount() == 2) {
					try {
						standardSeatingPlanDetail(selectedRow);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		/**
		 * Respond to key events
		 */
		standardSeatingPlanTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						// JTable's Enter binding has already moved the selection down one row by
						// the time keyTyped fires, so the row that was selected beforehand is the
						// one opened.
						standardSeatingPlanDetail(previousSelectedRow);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Set column widths
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		// One column, widened to the 400 pixel viewport width.
		column = standardSeatingPlanTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(400);
	}

	/**
	 * Set column cell renderers
	 */
	private void setColumnCells() {

		/**
		 * Set rendering detail for headers
		 */
		TableCellRenderer headerRenderer =standardSeatingPlanTable.getTableHeader().getDefaultRenderer();
		// Some look and feels supply another renderer type, in which case the tooltip and centring
		// are skipped.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Standard Seating Plans");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		/**
		 * Standard seating plans
		 */
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Standard seating plan description");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		// Needs setting again after each column rebuild, which is why this method is called after
		// every full refresh.
		standardSeatingPlanTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}	

	/**
	 * Scroll a row into view
	 */
	private void scrollRowToVisible(int row) {

		/**
		 * Scroll row to visible
		 */
		JViewport viewport = standardSeatingPlanTableScrollPane.getViewport();
		// Moving the viewport to the cell's top-left corner brings the row to the top of the
		// visible area.
		Rectangle rect = standardSeatingPlanTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		parentDialog.repaint();
	}
	
	/**
	 * Display standard seating plan details
	 */
	private void standardSeatingPlanDetail(
		int rowID) 
	throws Exception {
		
		/**
		 * Check for no rows selected
		 */
		if (rowID < 0) {
			// A -1 from an empty selection is treated as the first row; on an empty table the key
			// lookup below throws, and the caller shows the message.
			rowID = 0;
		}
		
		/**
		 * Get the database id for standard seating plan
		 */
		long standardSeatingPlanID = ((Long)standardSeatingPlanModel.getKeyValueAt(rowID, 0)).longValue();
				
		/**
		 * Hourglass cursor
		 */
		parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		standardSeatingPlanTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			
			/**
			 * Create standard seating plan details
			 */
			StandardSeatingPlanDetails standardSeatingPlanDetails = new StandardSeatingPlanDetails(this, parentDialog, vehicleMakeID, vehicleModelID);
			standardSeatingPlanDetails.find(rowID, standardSeatingPlanID);
		}
		catch (Exception e) {
			
			/**
			 * Back to normal cursor
			 */
			parentDialog.setCursor(Cursor.getDefaultCursor());
			// Rethrown so the calling listener can show the message in an error dialog.
			throw e;
		}
		
		/**
		 * Back to normal cursor
		 */
		parentDialog.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		standardSeatingPlanTable.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Process added standard seating plans
	 */
	public void standardSeatingPlanAdded(
		Vector<Vector<Object>> addedSeatingPlans)
	throws Exception {

		/**
		 * Cycle through each added standard seating plan
		 */
		for (int i=0; i<addedSeatingPlans.size(); i++) {
			// Each entry holds the plan's Long ID at index 0 and its description at index 1.
			Vector<Object> addedSeatingPlan = addedSeatingPlans.elementAt(i);
			long standardSeatingPlanID = ((Long)addedSeatingPlan.elementAt(0)).longValue();
			String standardSeatingPlanName = (String)addedSeatingPlan.elementAt(1);
			
			/**
			 * Add the row into the model
			 */
			int rowId = 0;			
			// New rows go right after the selected row, or at the top when nothing is selected;
			// addRow clears the JTable selection through its full change event, so the next pass
			// inserts after the row just added and a batch keeps its order. Example: with row 2
			// selected, two plans land at rows 3 and 4.
			if (standardSeatingPlanTable.getSelectedRowCount() > 0) {
				rowId = standardSeatingPlanTable.getSelectedRow();
				rowId++;
			}
			standardSeatingPlanModel.addRow(rowId);
			// addRow fired a full table change, so the column settings must be applied again.
			setColumnSizes();
			setColumnCells();
			// The key is stored first; setValueAt then updates the row and fires a cell update,
			// and its duplicate check avoids recording the row as modified twice.
			standardSeatingPlanModel.setKeyValueAt(new Long(standardSeatingPlanID), rowId, 0);
			standardSeatingPlanModel.setValueAt(standardSeatingPlanName, rowId, 0);
			
			/*
			 * Select new row
			 */
			standardSeatingPlanTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
		// Runs once after the whole batch and empties the modified-row list.
		save();
	}

	/**
	 * Process a saved standard seating plan
	 */
	public void standardSeatingPlanSaved(
		Integer rowId,
		Long standardSeatingPlanID,
		String standardSeatingPlanName) 
	throws Exception {

		try {
			
			/**
			 * Save changes
			 */
			standardSeatingPlanModel.setValueAt(standardSeatingPlanName, rowId.intValue(), 0);
			save();
		}
		catch (Exception e) {
			
			/**
			 * Back to normal cursor
			 */
			parentDialog.setCursor(Cursor.getDefaultCursor());
			throw e;
		}
			
	}

	/**
	 * Initialise the panel
	 */
	public void init() {
	}	

	/**
	 * Clear vehicle details
	 */
	public void clearFilter() {
		// Zero IDs and empty names leave the panel with no make or model selected.
		vehicleMakeID = 0;
		vehicleModelID = 0;
		vehicleMake.setText("");
		vehicleModel.setText("");
	}	

	/**
	 * Clear the screen details
	 */
	public void clear() {
		clearFilter();
		standardSeatingPlanModel.clear();
		setColumnSizes();
		setColumnCells();
	}	
	
	/**
	 * Enter find mode for a given vehicle make and model
	 */
	public void find(
		int vehicleMakeID,
		String vehicleMake,
		int vehicleModelID,
		String vehicleModel) {

		// The IDs are stored before querying, because executeQuery reads these fields.
		this.vehicleMakeID = vehicleMakeID;
		this.vehicleModelID = vehicleModelID;
		this.vehicleMake.setText(vehicleMake);
		this.vehicleModel.setText(vehicleModel);
		find();
	}
	
	/**
	 * Run a query based on the current table model 
	 */
	public void find() {

		/**
		 * Hourglass cursor
		 */
		parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The header gets the wait cursor as well, since header clicks also start find.
		standardSeatingPlanTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		/**
		 * Run the query
		 */
		try {
			// Errors are shown here rather than thrown, so find always gets to restore the cursors
			// below.
			standardSeatingPlanModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery fires a null table change, which rebuilds the columns, so width and
		// renderer are set again.
		setColumnSizes();
		setColumnCells();
		// No rows found: the model is cleared and the column settings applied again.
		if (standardSeatingPlanModel.getRowCount() < 1) {

			/**
			 * Clear the result table
			 */
			standardSeatingPlanModel.clear();
			standardSeatingPlanModel.clear();
			setColumnSizes();
			setColumnCells();	
		}
		else {

			/**
			 * Set focus to the results table
			 */
			standardSeatingPlanTable.addRowSelectionInterval(0, 0);
			standardSeatingPlanTable.requestFocus();
		}

		/**
		 * Normal cursor
		 */
		parentDialog.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		standardSeatingPlanTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}	

	/**
	 * Add a default row
	 */
	public void add() {
		
		/**
		 * Stop any editing
		 */
		if (standardSeatingPlanTable.isEditing()) {
			((DefaultCellEditor)standardSeatingPlanTable.getCellEditor()).stopCellEditing();
		}

		/**
		 * Add a seating plan
		 */
		StandardSeatingPlanDetails standardSeatingPlanDetails = new StandardSeatingPlanDetails(this, parentDialog, vehicleMakeID, vehicleModelID);
		standardSeatingPlanDetails.add();
	}	
	
	/**
	 * Edit a given cell 
	 */
	private void editCell(
		final int row,
		final int column) { 
	
		// Deferred to the event queue, so the selection and edit start after current event
		// processing; the editor component then takes focus so typing goes straight into the cell.
		EventQueue.invokeLater(new Runnable() {
			public void run () {
				standardSeatingPlanTable.clearSelection();
				standardSeatingPlanTable.addRowSelectionInterval(row, row);
				standardSeatingPlanTable.editCellAt(row, column);
				standardSeatingPlanTable.requestFocus();
				((DefaultCellEditor)standardSeatingPlanTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Save all standard seating plans
	 */
	public void save() 
		throws Exception {

		/**
		 * Stop any editing
		 */
		if (standardSeatingPlanTable.isEditing()) {
			((DefaultCellEditor)standardSeatingPlanTable.getCellEditor()).stopCellEditing();
		}

		try {
			// The model's save empties its list of modified rows, so modified() returns false
			// afterwards.
			standardSeatingPlanModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();	
	}	

	/**
	 * Delete rows
	 */
	public void delete() 
	throws Exception {

		/**
		 * Stop any editing
		 */
		if (standardSeatingPlanTable.isEditing()) {
			((DefaultCellEditor)standardSeatingPlanTable.getCellEditor()).stopCellEditing();
		}
		
		int rowId = 0;
		if (standardSeatingPlanTable.getSelectedRowCount() > 0) {
			rowId = standardSeatingPlanTable.getSelectedRow();

			/**
			 * Delete selected rows
			 */
			int[] selectRows = standardSeatingPlanTable.getSelectedRows();
			// Deletion runs from the highest selected index down, so removing a row never shifts
			// rows still waiting to be deleted. Example: with rows 1 and 3 selected, 3 goes first,
			// then 1; going the other way, old row 3 would have become row 2.
			for (int i=standardSeatingPlanTable.getSelectedRowCount()-1; i>=0; i--) {
				rowId = selectRows[i];
				try {
					standardSeatingPlanModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				
				/**
				 * Try and set the selected row
				 */
				if (standardSeatingPlanModel.getRowCount() > 0) {
					standardSeatingPlanTable.clearSelection();
					if (rowId == 0) {
						standardSeatingPlanTable.addRowSelectionInterval(0, 0);
					}
					else {
						standardSeatingPlanTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		}
		else {
			// Reported through the delete button's error dialog.
			throw new Exception("No Row Selected");
		}
	}	
	
	/**
	 * Any modifications made ?
	 */
	public boolean modified() {
		// True while any row added or edited since the last query, clear or save is still
		// recorded.
		return standardSeatingPlanModel.modified();
	}
	
	/**
	 * Standard seating plan model
	 */
	class StandardSeatingPlanModel 
			extends AbstractTableModel {

		/**
		 * Column names
		 */
		String[] columnNames = {"Standard Seating Plan"};

		/**
		 * Query results
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		/**
		 * Keys
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Vector of modified rows
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Standard seating plan model subclass
		 */
		public StandardSeatingPlanModel() {
		}

		/**
		 * Execute query
		 */
		public void executeQuery() 
				throws Exception {

			/**
			 * Reset model
			 */
			rows = new Vector<Vector<Object>>();			
			// All three vectors are replaced together, so rows, keys and modified indexes stay
			// aligned.
			keys = new Vector<Vector<Object>>();			
			modifiedRows = new Vector<Integer>();			

			/**
			 * Construct sql query
			 */
			String query =
				" select ID," +
				"\t     Description" +
				" from   tblStandardSeatingPlan" +
				" where  VehicleMakeID = " + vehicleMakeID +
				" and    VehicleModelID = " + vehicleModelID;

			/**
			 * Add on the sort clause
			 */
			if (sortColumn == 0) {
				// Description order in the requested direction; without it the database's default
				// row order is used.
				query += 
					" order by Description " + sortDirection;
			}
			ResultSet resultSet;
			try {
				// Runs the query through DatabaseManager using the named statement.
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					// Column 1 is the ID and column 2 the description; descriptions are trimmed,
					// and null descriptions are kept as null.
					long ID = resultSet.getLong(1);
					String description = resultSet.getString(2);
					if (description != null) {
						description = description.trim();
					}
					
					/**
					 * Add new standard seating plan to vector
					 */
					Vector<Object> newRow = new Vector<Object>();
					// Rows and keys are appended in step, so index i in both vectors refers to the
					// same plan.
					newRow.addElement(description);
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			}

			/**
			 * Catch sql exceptions
			 */
			catch (SQLException ex) {
				// The SQL state and vendor error code are added to the message shown in error
				// dialogs.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			/**
			 * Notify listeners of the new data
			 */
			try {
				// A null event makes JTable treat this as a full structure change, clearing the
				// selection and rebuilding the columns; any exception raised while notifying
				// listeners is ignored.
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Clear table
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();			
			keys = new Vector<Vector<Object>>();			
			modifiedRows = new Vector<Integer>();			
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Add a row to the model
		 */
		public void addRow(int rowId) {

			/**
			 * Scan the modified array and shuffle up the references
			 */
			for (int i=0; i<modifiedRows.size(); i++) {
				// Recorded indexes at or after the insertion point move up one. Example: modified
				// {1, 4} with an insert at 2 becomes {1, 5}, and 2 is then added for the new row.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			// Both vectors get a null placeholder; the key stays null until setKeyValueAt stores
			// an ID.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// The new row counts as modified until the next save or query.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {					
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Delete a row from the model 
		 */
		public void deleteRow(
			int rowId) 
		throws Exception {

			/**
			 * Have we already saved this row to the database ?
			 */
			try {
				// Only rows whose ID exists in the table get a database delete; rows never stored
				// are removed from the model alone.
				if (checkDBRow(rowId)) {

					/**
					 * It's a DB record so delete it
					 */
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String delete = 
						" delete from tblStandardSeatingPlan" +
						" where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement", delete);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}				
					// Committed straight after the delete; any failure rolls back and is rethrown
					// before the model is touched, so the row stays in place.
					DatabaseManager.commit("db");
				}
			}
			catch (Exception e) {
				try {
					DatabaseManager.rollback("db");
				}
				catch (Exception e1) {}
				throw e;
			}
			// Passing an Integer object selects Vector.remove(Object), which removes the matching
			// value rather than the entry at that index.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {					
				modifiedRows.remove(new Integer(rowId));
			}

			/**
			 * Scan the modified array and shuffle down the references
			 */
			for (int i=0; i<modifiedRows.size(); i++) {
				// Recorded indexes after the deleted row move down one. Example: modified {1, 5}
				// after deleting row 3 becomes {1, 4}.
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event keeps the existing columns, unlike the null events fired
			// elsewhere.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Save all changed rows 
		 */
		public void save() 
		throws Exception {
			
			/**
			 * Reset modified rows
			 */
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Check that the row is held in the database
		 */
		private boolean checkDBRow(
			int rowId) 
		throws Exception {

			/**
			 * Has record been saved yet ?
			 */
			boolean DBrecord = false;
			// A null key marks a row that was never stored, so no query is needed and the result
			// is false.
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				/**
				 * Construct query
				 */
				try {
					String query = 
						" select 0" +
						" from   tblStandardSeatingPlan" +
						" where  ID = " + ID;
					// Only whether any row comes back matters, so the query selects a constant.
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

					/**
					 * Does the record exist
					 */
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				}

				/**
				 * Catch sql exceptions
				 */
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		 * Get column count
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Get row count
		 */
		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Get column name
		 */
		public String getColumnName(int column) {
			// A null column name is shown as an empty header.
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

		/**
		 * Get column class
		 */
		public Class getColumnClass(int column) {
			// Column 0 holds descriptions, so it reports String to the renderer lookup.
			if (column == 0) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		/**
		 * Is cell editable
		 */
		public boolean isCellEditable(int row, int column) {
			// Every cell is read-only; changes to plans come through the details view.
			if (column == 0) {
				return false;
			}
			else {
				return false;
			}
		}

		/**
		 * Get value of keys
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the model.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * Get value at
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Set value of keys
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Set value At
		 */
		public void setValueAt(Object value, int row, int column) {
			// Each row is recorded once, however many times it is set.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {					
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Only the changed cell is refreshed, so the column settings are kept.
			fireTableCellUpdated(row, column);
		}

		/**
		 * Return true if some data modified
		 */
		public boolean modified() {
			// Any recorded row index counts as a modification.
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
	}
}
