/*
 * Shows, edits and stores the vehicle specification lines of one order quote in a two-column Swing
 * table with add and delete buttons. The outer panel owns the table, the sort state and the
 * current quote id, and the inner model keeps parallel row and key vectors plus a list of modified
 * row indexes and runs all SQL. find(id) loads rows, edits mark rows modified, and save(id) writes
 * only those rows as updates or inserts. Every model query filters on orderQuoteID, so find or
 * save must set it before any SQL runs.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class OrderQuoteVehicleSpecification extends JPanel {

	private Object                                  parent;
    /**
     * Quote whose rows the model reads and writes. It is 0 until find or save sets it, and copy
     * resets it to 0.
     */
    private long                                    orderQuoteID                            = 0;

	private OrderQuoteVehicleSpecificationModel		orderQuoteVehicleSpecificationModel		= new OrderQuoteVehicleSpecificationModel();
	private JTable										orderQuoteVehicleSpecificationTable		= new JTable(orderQuoteVehicleSpecificationModel);
	private JScrollPane									orderQuoteVehicleSpecificationTableScrollPane = new JScrollPane(orderQuoteVehicleSpecificationTable);

	/**
	 * Model column index to sort on. The model only adds an order clause for 0 and 1.
	 */
	private int                                     sortColumn                              = 0;
	/**
	 * Appended as text to the order by clause, so it must stay either "asc" or "desc".
	 */
	private String                                  sortDirection                           = "asc";										   

    /**
     * Key event the cell editors' listeners are handling. It is set back to null once a Tab has
     * been handled.
     */
    private java.awt.event.KeyEvent                 lastKeyEvent;


	private JButton                                 add                                     = new JButton(Images.addIcon); 
	private JButton                                 delete                                  = new JButton(Images.deleteIcon);

	/**
	 * The table is built and given its widths, editors and header listener before the panel lays
	 * out the button bar above it.
	 */
	OrderQuoteVehicleSpecification (Object parent) {

		this.parent	= parent;
       
        // create table
        resultsTable();
        
        // add components to the panel
        setLayout(new BorderLayout(0, 5));
        add(controlPanel(), BorderLayout.NORTH);
        add(orderQuoteVehicleSpecificationTableScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5 ));
	}


	/**
	 * Builds the two 22x22 icon buttons in a left-aligned row with no gaps.
	 */
	private JPanel controlPanel() {

        // create the buttons
		add.setToolTipText("Add record");
		add.setPreferredSize(new Dimension(22, 22));
		add.setMaximumSize(new Dimension(22, 22));
		add.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { add(); }} );
		
        delete.setToolTipText("Delete record");
		delete.setPreferredSize(new Dimension(22, 22));
		delete.setMaximumSize(new Dimension(22, 22));
		// Any exception from delete, including the one for an empty selection, is shown as an
		// error dialog and not passed on.
		delete.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { try { delete(); } catch(Exception ex) {	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } }});

 
		// add the buttons to the control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);
        
		return controlPanel;
	}
 
	private void resultsTable() {

        // add properties to the table
		orderQuoteVehicleSpecificationTable.setPreferredScrollableViewportSize(new Dimension(400, 70));
        setColumnSizes();
		setColumnCells();
				
        // hide horizontal line
		orderQuoteVehicleSpecificationTable.setShowHorizontalLines(false);

        // listener for header - mouse clicked
		JTableHeader th = orderQuoteVehicleSpecificationTable.getTableHeader();
		// A single click on a header sorts by that column by reloading from the database.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = orderQuoteVehicleSpecificationTable.getColumnModel();
				// The x position is turned into a view column and then into a model index, so
				// sorting still follows the right field if columns are reordered. A click outside
				// every column gives -1 and is ignored.
				int column = columnModel.getColumnIndexAtX(e.getX());
				column = orderQuoteVehicleSpecificationTable.convertColumnIndexToModel(column);
				if (e.getClickCount() == 1 && column != -1) {
					// Commits an open edit first so modified() can see it.
					if (orderQuoteVehicleSpecificationTable.isEditing() && orderQuoteVehicleSpecificationTable.getCellEditor() instanceof DefaultCellEditor) {
						((DefaultCellEditor)orderQuoteVehicleSpecificationTable.getCellEditor()).stopCellEditing();
					}
					// find() replaces every row from the database, so unsaved edits would be lost.
					// Sorting is refused while any row is marked modified.
					if (modified()) {
						JOptionPane.showMessageDialog(Params.frame, "Save the changes before sorting", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Clicking the current sort column flips the direction, and any other column
					// starts at asc. For example, with column 0 asc, clicking 0 gives desc and
					// clicking 1 gives column 1 asc.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))  sortDirection = "desc";
						else sortDirection = "asc";
					}
                    else sortDirection = "asc";
					sortColumn = column;
			        find();
				}
			}
		});
	}
	
	/**
	 * Called after every full model reload, because fireTableChanged(null) makes JTable rebuild
	 * its columns from the model and drop the widths set here.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = orderQuoteVehicleSpecificationTable.getColumnModel().getColumn(0);	column.setPreferredWidth(200);
		column = orderQuoteVehicleSpecificationTable.getColumnModel().getColumn(1);	column.setPreferredWidth(200);
	}

	/**
	 * Centres the header text and installs text editors with an 11 point font and a click count
	 * taken from Params. Like the widths, these editors are lost whenever the columns are rebuilt,
	 * so this runs after each full reload.
	 */
	private void setColumnCells() {

		// center the headers
		TableCellRenderer headerRenderer = orderQuoteVehicleSpecificationTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Order Quote Vehicle Specification");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		new MyDefaultCellRenderer();

		TextField description                  = new TextField();
        description.setFont(description.getFont().deriveFont(11f));
		CellEditor editor4Description             = new CellEditor(description);
		editor4Description.setClickCountToStart(Params.editTableCellClickCount);  
		// event listener to jump to the next cell on tab
		editor4Description.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) { 
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) editCell(orderQuoteVehicleSpecificationTable.getSelectedRow(), 1);
                    else editCell(orderQuoteVehicleSpecificationTable.getSelectedRow(), 1);
                    lastKeyEvent = null;
                }
           }
        });
		orderQuoteVehicleSpecificationTable.getColumnModel().getColumn(0).setCellEditor(editor4Description);
		
		TextField additionalInformation       = new TextField();
        additionalInformation.setFont(additionalInformation.getFont().deriveFont(11f));
		CellEditor editor4AdditionalInformation= new CellEditor(additionalInformation);
		editor4AdditionalInformation.setClickCountToStart(Params.editTableCellClickCount);  
		// event listener to jump to the next cell on tab
		editor4AdditionalInformation.addKeyListener(new KeyAdapter() {
			// Tab in column 1 goes back to column 0 of the same row.
			public void keyPressed(KeyEvent ke) { 
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) editCell(orderQuoteVehicleSpecificationTable.getSelectedRow(), 0);
                    else editCell(orderQuoteVehicleSpecificationTable.getSelectedRow(), 0);
                    lastKeyEvent = null;
                }
           }
        });
		orderQuoteVehicleSpecificationTable.getColumnModel().getColumn(1).setCellEditor(editor4AdditionalInformation);
	}

	/**
	 * Moves the viewport so that the top-left corner of the row's first cell becomes the top of
	 * the visible area, as far as the scroll range allows.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = orderQuoteVehicleSpecificationTableScrollPane.getViewport();
		Rectangle rect = orderQuoteVehicleSpecificationTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Runs later on the event thread so that the key or button event now being handled finishes
	 * before the editor opens. Otherwise focus and selection changes from that event could end the
	 * new edit at once.
	 */
	private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() { 
               public void run() {
                       // Selects only the target row, opens the cell editor and gives focus to the
                       // editor component so typing goes straight into the cell.
                       orderQuoteVehicleSpecificationTable.clearSelection();
                       orderQuoteVehicleSpecificationTable.addRowSelectionInterval(row, row);
                       orderQuoteVehicleSpecificationTable.editCellAt(row, column);
                       orderQuoteVehicleSpecificationTable.requestFocus();
                       ((DefaultCellEditor) orderQuoteVehicleSpecificationTable.getCellEditor(row, column)).getComponent().requestFocus();
               }
        });
    }

    public void init() {
    }

	/**
	 * Empties the model and puts back the widths and editors that the full-table change event
	 * removes.
	 */
	public void clear() {
		orderQuoteVehicleSpecificationModel.clear();
		setColumnSizes();
		setColumnCells();
	}
    
    /**
     * Stores the quote id that every later query and save filters on, then reloads.
     */
    public void find(long orderQuoteID) {
        this.orderQuoteID = orderQuoteID;
        find();
    }

	/**
	 * Shows a wait cursor on the frame, this panel and the header while the query runs. A query
	 * error is shown in a dialog and not thrown, and the cursors are reset in both cases.
	 */
	private void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		orderQuoteVehicleSpecificationTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// execute the query
		try { orderQuoteVehicleSpecificationModel.executeQuery(); } catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		setColumnSizes();
		setColumnCells();

		// set the table to show no rows found
		if (orderQuoteVehicleSpecificationModel.getRowCount() < 1) {
			orderQuoteVehicleSpecificationModel.clear();
			orderQuoteVehicleSpecificationModel.clear();
			setColumnSizes();
			setColumnCells();
			}
        else {
            // When rows were found, the first row is selected and the table takes focus.
            orderQuoteVehicleSpecificationTable.addRowSelectionInterval(0, 0);
			orderQuoteVehicleSpecificationTable.requestFocus();
        }
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		orderQuoteVehicleSpecificationTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// add a row to the table
	public void add() {

		// if you are editing a row then update the cell in the model for the editing row before adding a new row
		if (orderQuoteVehicleSpecificationTable.isEditing() && orderQuoteVehicleSpecificationTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)orderQuoteVehicleSpecificationTable.getCellEditor()).stopCellEditing();
		}

		// add a row to the table
		int rowID = 0;
    	// The new row goes just below the first selected row, or at the top if nothing is
    	// selected. For example, with row 2 selected the row is inserted at index 3, and with no
    	// selection at index 0.
    	if (orderQuoteVehicleSpecificationTable.getSelectedRowCount() > 0) {
            rowID = orderQuoteVehicleSpecificationTable.getSelectedRow();
            rowID++;
        }

		// addRow fires a full-table change, which clears the selection and rebuilds the columns.
		// Widths, editors and selection are set again after it.
		orderQuoteVehicleSpecificationModel.addRow(rowID);
		setColumnSizes();
		setColumnCells();
		orderQuoteVehicleSpecificationTable.addRowSelectionInterval(rowID, rowID);
        scrollRowToVisible(rowID);
        // Opens the description cell of the new row for typing straight away.
        editCell(rowID, 0);
    }

    // save the table
    public void save(long orderQuoteID) throws Exception {

        // Stored before the model saves, since the update and insert statements use it. After
        // copy() this is how the new quote id reaches the rows.
        this.orderQuoteID = orderQuoteID;

		// if you are editing a row then update the cell in the model for the editing row before saving
		if (orderQuoteVehicleSpecificationTable.isEditing() && orderQuoteVehicleSpecificationTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)orderQuoteVehicleSpecificationTable.getCellEditor()).stopCellEditing();
		}
		
		// save the table rows which have modifications
		try { orderQuoteVehicleSpecificationModel.save(); } catch (Exception e) { throw e; }
		// Widths and editors are applied again after the model writes.
		setColumnSizes();
		setColumnCells();
		
	}

	// delete the table rows which are selected
	public void delete() throws Exception {
	
		// if you are editing a row then update the cell in the model for the editing row before deleting
		if (orderQuoteVehicleSpecificationTable.isEditing() && orderQuoteVehicleSpecificationTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)orderQuoteVehicleSpecificationTable.getCellEditor()).stopCellEditing();
		}
		// Holds the index of the row being deleted.
		int rowID = 0;
		
		// delete rows selected in reverse order
		if (orderQuoteVehicleSpecificationTable.getSelectedRowCount() > 0) {
			rowID = orderQuoteVehicleSpecificationTable.getSelectedRow();
			int[] selectRows = orderQuoteVehicleSpecificationTable.getSelectedRows();
			// getSelectedRows is ascending, so walking it from the end deletes higher indexes
			// first, and each deletion does not shift rows still waiting. For example, with {1, 3}
			// selected, row 3 goes before row 1.
			for(int row = orderQuoteVehicleSpecificationTable.getSelectedRowCount() - 1; row >= 0; row--) {
				rowID = selectRows[row];
				// delete the row from the model and rearrange the modifications and results arrays
                try { orderQuoteVehicleSpecificationModel.deleteRow(rowID); } catch(Exception e) { throw e; }
                
				// After each deletion the row above the deleted one is selected, or row 0 if the
				// first row went. The selection after the loop follows the last (lowest) deleted
				// index.
				if (orderQuoteVehicleSpecificationModel.getRowCount() > 0) {
                    orderQuoteVehicleSpecificationTable.clearSelection();
                    if (rowID == 0) {
                        orderQuoteVehicleSpecificationTable.addRowSelectionInterval(0, 0);
                    }
                    else {
                        orderQuoteVehicleSpecificationTable.addRowSelectionInterval(rowID - 1, rowID - 1);
                    }
                }
			}
		}
		else throw 
        new Exception("No Row Selected");
	}
	
	// return true if the models are modified
	public boolean modified() {
		// True while any row has changes not yet written.
		return orderQuoteVehicleSpecificationModel.modified();
	}

	// set that all the rows are new and need to be saved
    public void copy() {

        // A quote id of 0 and null keys make checkDBRow report no database row. The next save(id)
        // therefore inserts every row under the id it is given, and touchRows marks them all for
        // saving.
        orderQuoteID = 0;
        for (int i = 0; i < orderQuoteVehicleSpecificationModel.getRowCount(); i++)
            orderQuoteVehicleSpecificationModel.setKeyValueAt(null, i, 0);
        orderQuoteVehicleSpecificationModel.touchRows();
    }
    
	// load the table from the template table
    public void loadFromTemplate(long quoteTemplateID) throws Exception {

		// if you are editing a row then update the cell in the model for the editing row before loading
		if (orderQuoteVehicleSpecificationTable.isEditing() && orderQuoteVehicleSpecificationTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor)orderQuoteVehicleSpecificationTable.getCellEditor()).stopCellEditing();
        }

        // delete all the rows
        try { orderQuoteVehicleSpecificationModel.deleteAllRows(); }
		catch(Exception e) { throw e; }
		
        // get the template rows
        try {
            // Loaded rows have null keys and are all marked modified, so they reach the database
            // only as inserts on the next save. deleteAllRows above has already removed the
            // quote's stored rows from the database.
            orderQuoteVehicleSpecificationModel.loadFromTemplate(quoteTemplateID);
            setColumnSizes();
            setColumnCells();
        	// Selects the first loaded row, if there is one.
        	if (orderQuoteVehicleSpecificationModel.getRowCount() > 0) orderQuoteVehicleSpecificationTable.addRowSelectionInterval(0, 0);
        }
        catch(Exception e) { throw e; }
    }
    

	/**
	 * rows and keys are parallel vectors indexed by table row. Each rows entry is [description,
	 * additional information], and each keys entry is [ID], or [null] for a row not yet stored.
	 * modifiedRows lists row indexes to save and is shifted on every insert and delete so that it
	 * stays aligned.
	 */
	class OrderQuoteVehicleSpecificationModel extends AbstractTableModel {
	
		/**
		 * Last SELECT built by executeQuery or loadFromTemplate.
		 */
		String 		query;
		// setup table headings
		String[] columnNames = {"Vehicle Specification", "Additional Information"};
		// vector to hold the data
	    Vector<Vector<Object>> rows 			= new Vector<Vector<Object>>();
		// vector to hold the database keys
	    Vector<Vector<Object>> keys 			= new Vector<Vector<Object>>(); 
		// vector to hold the rows which have been modified
	    Vector<Integer>      modifiedRows	= new Vector<Integer>();

	 	public OrderQuoteVehicleSpecificationModel() {}

		// execute the query
		public void executeQuery() throws Exception {

			// New vectors replace the old ones, so any pending modification marks are dropped with
			// the old rows.
			rows 			= new Vector<Vector<Object>>();
			keys 			= new Vector<Vector<Object>>();
			modifiedRows	= new Vector<Integer>();
			
			query = " select ID,\t" 					+								// 1
					" Description,\t" +										// 2
					" AdditionalInformation " + 								// 3
					"from   tblQuoteVehicleSpecification " +
					"where\t QuoteID = " + orderQuoteID;

            // Any other sortColumn value leaves the result order up to the database.
            if (sortColumn == 0)	query += " order by Description " + sortDirection;
            if (sortColumn == 1)	query += " order by AdditionalInformation " + sortDirection;

			try {
				ResultSet result = DatabaseManager.executeQuery("db_statement", query);
				while(result.next()) {
					//1
					int ID 							= result.getInt(1); 
					//2
					String description    			= result.getString(2);
					//3
					String additionalInformation 	= result.getString(3);

					// trim empty characters
					if (description != null)    	description = description.trim();
					// Both text fields are trimmed, and null database values stay null.
					if (additionalInformation != null)additionalInformation = additionalInformation.trim();
					
					Vector<Object> v = new Vector<Object>();
					v.addElement(description);										// 1
					v.addElement(additionalInformation);							// 2
					rows.addElement(v);
					v = new Vector<Object>();
					// The ID is kept as an Integer key, and checkDBRow, deleteRow and save cast it
					// back to Integer.
					v.addElement(new Integer(ID));									// 1
					keys.addElement(v);
				}
				result.close();
			}
			catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			// update the number of rows in the table
			try { fireTableChanged(null); } catch (Exception e) {}
		}

		// load the template rows as new rows
		public void loadFromTemplate(long quoteTemplateID) throws Exception {

			// Template rows replace the current contents wholesale.
			rows 			= new Vector<Vector<Object>>();
			keys 			= new Vector<Vector<Object>>();
			modifiedRows	= new Vector<Integer>();

			
			// Reads only the two text columns from the template table, in the same sort order as
			// the quote rows.
			query = " select Description,\t" + 				// 1
					" AdditionalInformation " +						// 2
					"from   tblQuoteTemplateVehicleSpecification " +
					"where\t QuoteTemplateID = " + quoteTemplateID;

            if (sortColumn == 0)	query += " order by Description " + sortDirection;
            if (sortColumn == 1)	query += " order by AdditionalInformation " + sortDirection;

			try {
				ResultSet result = DatabaseManager.executeQuery("db_statement", query);
				while(result.next()) {
					// 1
					String description    			= result.getString(1);
					// 2
					String additionalInformation 	= result.getString(2);

					// trim empty characters
					if (description != null)    	description = description.trim();
					if (additionalInformation != null)additionalInformation = additionalInformation.trim();
					
					Vector<Object> v = new Vector<Object>();
					v.addElement(description);										// 1
					v.addElement(additionalInformation);							// 2
					rows.addElement(v);
					v = new Vector<Object>();
					// A null key means the row has no database row yet.
					v.addElement(null);
					keys.addElement(v);
				}
				result.close();
			}
			catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
			// update the number of rows in the table
			try { fireTableChanged(null); } catch (Exception e) {}
            // Called after the change event so that every template row is marked for insertion on
            // the next save.
            touchRows();
		}
	    
	    // clear all table rows
	    public void clear() {
			
			// Resets data, keys and modification marks together so the parallel vectors stay the
			// same length.
			rows 			= new Vector<Vector<Object>>();
			keys 			= new Vector<Vector<Object>>();
			modifiedRows	= new Vector<Integer>();
			
			try { fireTableChanged(null); } catch (Exception e) {}
	    }

		// add a row to the table
		public void addRow(int rowID) {

			// shift the modified row indexes at or below the inserted row
			for (int i = 0;  i < modifiedRows.size(); i++) {
				// Marks at or after the insertion point are shifted up by one so they stay with
				// their rows. For example, marks {0, 2} with an insert at 1 become {0, 3}, and
				// then 1 is added.
				int changedI = modifiedRows.elementAt(i).intValue();
				if (changedI >= rowID) modifiedRows.setElementAt(new Integer(changedI + 1), i);
			}

			Vector<Object> v = new Vector<Object>();
			// The new row starts with both cells null. save rejects it until a description is
			// entered.
			v.addElement(null);
			v.addElement(null);
	
			rows.insertElementAt(v, rowID);

			// dummy keys
			v = new Vector<Object>();
			// Null key, so save will insert the row and not update it.
			v.addElement(null);
			keys.insertElementAt(v, rowID);
	
			// The new row is marked modified, so it is written on the next save.
			if (modifiedRows.indexOf(new Integer(rowID)) < 0) modifiedRows.addElement(new Integer(rowID));

			try { fireTableChanged(null); } catch (Exception e) {}
		}

		// delete a row from the table
		public void deleteRow(int rowID) throws Exception {

			String delete;
			int ID;

			// A database delete happens only when the row has a key that still matches a stored
			// row. A failure is thrown before the model is touched, so the row stays in the table.
			try {
                // if the record is in the database, delete the database row
                if (checkDBRow(rowID) == true) {
                    ID = ((Integer)getKeyValueAt(rowID, 0)).intValue();
				
                    delete = " delete from tblQuoteVehicleSpecification" +
                             " where  QuoteID = " + orderQuoteID +
                             " and    ID = " + ID;
				
                    try { DatabaseManager.executeUpdate("db_statement", delete); }
                    catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
                }
            }
            catch(Exception e) {  throw e;  }
			
			// remove the modification to the row
			if (modifiedRows.indexOf(new Integer(rowID)) >= 0) modifiedRows.remove(new Integer(rowID));

			// rearrange the modified rows when the row was deleted
			for (int i = 0;  i < modifiedRows.size(); i++) {
				// Marks above the deleted row move down one. For example, marks {0, 2, 4} with row
				// 2 deleted become {0, 4} and then {0, 3}.
				int changedI = modifiedRows.elementAt(i).intValue();
				if (changedI > rowID) modifiedRows.setElementAt(new Integer(changedI - 1), i);
			}

			// remove the row from the jtable
			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);

			// Only a row-deleted event is sent, so JTable keeps its columns, widths and editors.
			fireTableRowsDeleted(rowID, rowID);
		}

		// delete all rows from the table
		public void deleteAllRows() throws Exception {

			// Index 0 is deleted each time because every removal shifts the rest up, and the loop
			// ends when the vector is empty. An exception stops it part way, leaving the remaining
			// rows in place.
			for (int i = 0; i < rows.size();) deleteRow(i);
		}
		
		// save the table to the database
		public void save() throws Exception {

			String save = "";
			// Rows are written in the order they were marked. An error part way leaves the earlier
			// writes in the database and every mark in place.
			for(int i = 0; i < modifiedRows.size(); i++) {

				int rowID = modifiedRows.elementAt(i).intValue();

                // An empty or null description stops the whole save with this message.
                if ((String)getValueAt(rowID, 0) == null || ((String)getValueAt(rowID, 0)).equals("")) {
                    throw new Exception("Enter a description");
                }
				String description = (String)getValueAt(rowID, 0);
				String additionalInformation = (String)getValueAt(rowID, 1);

				// Non-null text is passed through StringManager.SQLStringFormat and put in quotes.
				// A null value is concatenated as the word null and so becomes SQL NULL.
				if (description != null) description = "'" + StringManager.SQLStringFormat(description) + "'";
				if (additionalInformation != null) additionalInformation = "'" + StringManager.SQLStringFormat(additionalInformation) + "'";
				
                int ID = 0;
				try {
					// if the record is in the database then update the database row
					if (checkDBRow(rowID) == true) {
						// A row already in the database is updated by its quote id and ID.
						ID = ((Integer)getKeyValueAt(rowID, 0)).intValue();
						save = 	" update tblQuoteVehicleSpecification set " +
								"   Description = " + description + ",\t" +
								" AdditionalInformation = " + additionalInformation +
								" where\t QuoteID = " + orderQuoteID +
								" and\t ID = " + ID;
						try { DatabaseManager.executeUpdate("db_statement", save); }
						catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
					}
					// else insert a database row
					else {
						// get the next available id
						try {
							// Rows not in the database get the next free ID for this quote. The
							// key is stored before the insert, so a later save or delete can find
							// the row through checkDBRow.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowID, 0);
						}
						catch(Exception e) { throw e; }
						
						save = 	" insert into tblQuoteVehicleSpecification" +
								"   (QuoteID," +
								"    ID," +
								"    Description," +
								"    AdditionalInformation)" +
								" values (" + orderQuoteID + "," +
                                             ID + "," +
										     description + "," +
										     additionalInformation + ")";

						try { DatabaseManager.executeUpdate("db_statement", save); }
						catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }
					}
				}
				catch (Exception e) { throw e; }
			}

			// Marks are cleared only after every modified row has been written.
			modifiedRows	= new Vector<Integer>();
		}

		/**
		 * Returns false at once for a null key without querying. Otherwise it returns true only if
		 * a row with this quote id and key ID exists, so a key left by a failed insert still
		 * counts as not stored.
		 */
		private boolean checkDBRow(int rowID) throws Exception {

			// does the table contain a database row with the current key
			boolean DBrecord = false;
			try {
				if (getKeyValueAt(rowID, 0) != null) {
					int ID = ((Integer)getKeyValueAt(rowID, 0)).intValue();

                    String query = " select 0" +
					    	" from   tblQuoteVehicleSpecification" +
						    " where  QuoteID = " + orderQuoteID +
						    " and    ID = " + ID;
				

					ResultSet result = DatabaseManager.executeQuery("db_statement", query);
					if (result.next()) DBrecord = true;
					result.close();
				}
			}
			catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}
			return DBrecord;
		}

		// return a unique id
		private int getID() throws Exception {
			// Stays 0 when the quote has no rows, because max returns SQL NULL and getInt reads
			// NULL as 0.
			int ID = 0;
			// what is the highest id
			try {

				String query = " select max(ID)" + 
							   " from   tblQuoteVehicleSpecification" +
							   " where  QuoteID = " + orderQuoteID;

				ResultSet result = DatabaseManager.executeQuery("db_statement", query);
				while(result.next()) { ID = result.getInt(1); break; }
				result.close();
			}
			catch(SQLException ex) { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }

			// add one on
			ID = ID + 1;
			return ID;
		}


		public int getColumnCount() { return columnNames.length; }

		public int getRowCount() { return rows.size(); }

		public String getColumnName(int column) { if (columnNames[column] != null) { return columnNames[column]; } else { return ""; } }
	
		/**
		 * Both columns report String, so JTable picks its string renderer for them.
		 */
		public Class getColumnClass(int column) { 
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			return Object.class; 
		}
	
		/**
		 * Every cell can be edited, and each committed edit goes through setValueAt.
		 */
		public boolean isCellEditable(int row, int column) { return true; }

		// get the database key value of the current row
		public Object getKeyValueAt(int aRow, int aColumn) { 
			// Each key vector holds one element, so aColumn is only ever 0 in the shown calls.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// get the columns data of the current row
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Changing a key does not mark the row modified. copy() calls touchRows separately for
		 * that.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		// set the column data of the current row
		public void setValueAt(Object value, int row, int column) {

			// The row is marked on every committed edit, even if the value is unchanged, and each
			// row index is recorded only once.
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		// touch all rows in the table
		public void touchRows() {
			// Marks every current row for saving, without adding any index twice.
			for (int i = 0; i < rows.size(); i++) {
				if (modifiedRows.indexOf(new Integer(i)) < 0) modifiedRows.addElement(new Integer(i));
			}
		}

		// return true if the table is modified
		public boolean modified() {
			// Any mark at all counts as modified, including rows whose values equal what is
			// stored.
			if (modifiedRows.isEmpty()) return false;
			return true;
		}
	}	
}
