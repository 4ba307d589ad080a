/*
 * Shows a vehicle's history entries in an editable four-column table (date, description, ad hoc
 * amount, scheduled amount), with add and delete buttons above and running totals below. The inner
 * VehicleHistoryModel loads rows for the current vehicleID, and header clicks re-query it in a new
 * order. It records which row indices were edited or inserted so save() can write only those rows
 * as updates or inserts. Each model change that fires a whole-table event rebuilds the JTable's
 * columns, so callers then reapply widths, renderers and editors through setColumnSizes and
 * setColumnCells.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class VehicleHistory extends JPanel {
  private Object parent;
    
  /**
   * Vehicle whose entries are loaded and written; set by find(long) and save(long) and placed in
   * every SQL statement the model builds.
   */
  private long                      vehicleID = 0;

  private VehicleHistoryModel       vehicleHistoryModel = new VehicleHistoryModel();
  private JTable                    vehicleHistoryTable = new JTable(vehicleHistoryModel);
  private JScrollPane               vehicleHistoryTableScrollPane = new JScrollPane(vehicleHistoryTable);

  /**
   * Model column used by executeQuery to pick the ORDER BY field; with sortDirection it starts as
   * newest date first.
   */
  private int sortColumn            = 0;
  private String sortDirection      = "desc";
  
  /**
   * Shared by all four editors' key listeners; each listener stores the key event here and clears
   * it once a Tab has been handled.
   */
  private KeyEvent lastKeyEvent;
  
  private JButton add               = new JButton(Images.addIcon);
  private JButton delete            = new JButton(Images.deleteIcon);

  /**
   * Read-only totals for the two amount columns, refreshed by executeQuery after a load and by
   * updateTotals after an edit or delete.
   */
  private AmountField totalAdHocAmount = new AmountField(9);
  private AmountField totalScheduledAmount = new AmountField(9);
  
  VehicleHistory(Object parent) {
  	this.parent = parent;
  	
    // Renderers and editors are installed on the table columns before the table's scroll pane is
    // added to the layout.
    resultsTable();

    totalAdHocAmount.setEditable(false);
    totalScheduledAmount.setEditable(false);

    JPanel totalsPanel = new JPanel();
    totalsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
    totalsPanel.add(new JLabel("Total: "));
    totalsPanel.add(totalAdHocAmount);
    totalsPanel.add(totalScheduledAmount);
    
    setLayout(new BorderLayout(0,5));
    // Toolbar at the top, table in the centre, totals at the bottom, with 5-pixel gaps and
    // padding.
    add(controlPanel(),BorderLayout.NORTH);
    add(vehicleHistoryTableScrollPane,BorderLayout.CENTER);
    add(totalsPanel,BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5,5,5,5));
 	  }

  // ========================================================================
  // Components
  // ========================================================================
  private JPanel controlPanel() {
    add.setToolTipText("Add record");
    add.setPreferredSize(new Dimension(22,22));
    add.setMaximumSize(new Dimension(22,22));
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        add();
 	  	  }
      });

    delete.setToolTipText("Delete record");
    delete.setPreferredSize(new Dimension(22,22));
    delete.setMaximumSize(new Dimension(22,22));
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Errors from delete, such as having no row selected, are shown in a dialog here instead
        // of being passed on.
        try {delete();}
        catch(Exception ex) {
          JOptionPane.showMessageDialog(Params.frame,
                                        ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
 	  	  	}
 	  	  }
      });

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    controlPanel.add(add);
    controlPanel.add(delete);
    
    return controlPanel;
  	}
    
  // ========================================================================
  // Tables
  // ========================================================================
  private void resultsTable() {
    // A 70-pixel-high viewport gives room for only a few rows; the 690 width matches the sum of
    // the column widths set in setColumnSizes.
    vehicleHistoryTable.setPreferredScrollableViewportSize(new Dimension(690,70));

    setColumnSizes();
    setColumnCells();
    vehicleHistoryTable.setShowHorizontalLines(false);

    //Listen for column header mouse event
    JTableHeader th = vehicleHistoryTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = vehicleHistoryTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = vehicleHistoryTable.convertColumnIndexToModel(viewColumn);

        // A single click re-sorts only when no row has unsaved edits, because executeQuery
        // replaces the rows and the edit list and would lose them.
        if(e.getClickCount() == 1 && column != -1 && vehicleHistoryModel.modifiedRows.isEmpty()) {
          // Clicking the current sort column flips the direction; clicking another column always
          // starts ascending. For example, with the table sorted on column 0, clicking column 2
          // gives ascending, and clicking column 2 again gives descending.
          if(column == sortColumn) {
            if(sortDirection.equals("asc")) sortDirection = "desc";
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
   * Widths are by view index and add up to 690: 80 for the date, 410 for the description, 100 for
   * each amount.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = vehicleHistoryTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(80);
    column = vehicleHistoryTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(410);
    column = vehicleHistoryTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(100);
    column = vehicleHistoryTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(100);
  	}

  /**
   * Must be run again after each whole-table model event, because that event makes the JTable
   * create new default columns without these renderers and editors.
   */
  private void setColumnCells() {
    //Column header
    TableCellRenderer headerRenderer =
      vehicleHistoryTable.getTableHeader().getDefaultRenderer();
    // The header's default renderer is shared by every column, so its tooltip and centring apply
    // to all headers.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle History");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }

    //Column 0
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    DateCellRenderer dateRenderer = new DateCellRenderer();
    dateRenderer.setToolTipText("Date");
    dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    vehicleHistoryTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

    JDatePicker entryDate = 
      new JDatePicker()
      {
      // Before committing, a month or year that was not typed is filled from
      // Params.getCurrentDate, so typing only a day gives that day in the current month and year.
      public void commitEdit() {
        if(!dateModel.isSet(Calendar.MONTH)) {
          try{dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));}
          catch(Exception e) {;}
 	  	  	}
        if(!dateModel.isSet(Calendar.YEAR)) {
          try{dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));}
          catch(Exception e) {;}
 	  	  	}
        super.commitEdit();
 	  	  	}    
      };
    entryDate.setEditable(true);
    DateCellEditor dateEditor = new DateCellEditor(entryDate);
    // Tab moves editing to the next column and Shift+Tab to the previous one. Across the four
    // listeners the order wraps 0→1→2→3→0, and the key is consumed so the table's own Tab handling
    // does not run as well.
    dateEditor.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if(ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(vehicleHistoryTable.getSelectedRow(),3);
            }
          else {
            editCell(vehicleHistoryTable.getSelectedRow(),1);
            }
          lastKeyEvent = null;
 	  	  	  }
 	  	  	}    
      });
    vehicleHistoryTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

    //Column 1
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Description");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    vehicleHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    TextField description = new TextField();
    description.setFont(description.getFont().deriveFont(11f));
    CellEditor editor = new CellEditor(description);
    // Editing starts after the number of clicks set in Params.editTableCellClickCount.
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if(ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(vehicleHistoryTable.getSelectedRow(),0);
            }
          else {
            editCell(vehicleHistoryTable.getSelectedRow(),2);
            }
          lastKeyEvent = null;
 	  	  	  }
 	  	  	}    
      });
    vehicleHistoryTable.getColumnModel().getColumn(1).setCellEditor(editor);
  
    //Column 2
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Ad hoc amount");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    vehicleHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    // Amounts are shown in Params.amountFormat, the same format setValueAt and the model use to
    // reformat stored text.
    AmountField adHocAmount = new AmountField();
    adHocAmount.setAmountFormat(Params.amountFormat);
    adHocAmount.setFont(adHocAmount.getFont().deriveFont(11f));
    editor = new CellEditor(adHocAmount);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if(ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(vehicleHistoryTable.getSelectedRow(),1);
            }
          else {
            editCell(vehicleHistoryTable.getSelectedRow(),3);
            }
          lastKeyEvent = null;
 	  	  	  }
 	  	  	}    
      });
    vehicleHistoryTable.getColumnModel().getColumn(2).setCellEditor(editor);

    //Column 3
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Scheduled amount");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    vehicleHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    AmountField scheduledAmount = new AmountField();
    scheduledAmount.setAmountFormat(Params.amountFormat);
    scheduledAmount.setFont(scheduledAmount.getFont().deriveFont(11f));
    editor = new CellEditor(scheduledAmount);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if(ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(vehicleHistoryTable.getSelectedRow(),2);
            }
          else {
            editCell(vehicleHistoryTable.getSelectedRow(),0);
            }
          lastKeyEvent = null;
 	  	  	  }
 	  	  	}    
      });
    vehicleHistoryTable.getColumnModel().getColumn(3).setCellEditor(editor);
  	}
  
  /**
   * Moves the viewport so the top-left of the row's first cell sits at the top of the visible
   * area, then repaints the main frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = vehicleHistoryTableScrollPane.getViewport();    
    Rectangle rect = vehicleHistoryTable.getCellRect(row,0,true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
 	  }
 	
  /**
   * Deferred with invokeLater so it runs after the current key or action event has finished,
   * including a cell editor stopping. The row is selected, editing starts, and focus goes to the
   * editor component. Column 0 is cast to DateCellEditor and every other column to
   * DefaultCellEditor.
   */
  private void editCell(int row,int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        vehicleHistoryTable.clearSelection();
        vehicleHistoryTable.addRowSelectionInterval(row,row);
        vehicleHistoryTable.editCellAt(row,column);
        vehicleHistoryTable.requestFocus();
        if(column == 0)
          ((DateCellEditor)vehicleHistoryTable.getCellEditor(row,column)).getComponent().requestFocus();
        else
          ((DefaultCellEditor)vehicleHistoryTable.getCellEditor(row,column)).getComponent().requestFocus();
 	  	  	}
      });
 	  }
  
 	// ========================================================================
 	// Methods
 	// ========================================================================
  // Initialise
  public void init() {
    // Only the two total fields get the amount format here; the cell editors pick it up in
    // setColumnCells.
    totalAdHocAmount.setAmountFormat(Params.amountFormat);
    totalScheduledAmount.setAmountFormat(Params.amountFormat);
 	  } 

  // Clear the form
  public void clear() {
    // The model's clear fires a whole-table event, so the columns are set up again afterwards.
    vehicleHistoryModel.clear();
    totalAdHocAmount.setAmount(0f);
    totalScheduledAmount.setAmount(0f);
    setColumnSizes();
    setColumnCells();
 	  } 
 	
  // Find the record
  public void find(long vehicleID) {
    // Stores the vehicle before the private find reads it through executeQuery.
    this.vehicleID = vehicleID;
    find();
 	  } 

  // Find the record
  private void find() {
    // A wait cursor is set on the frame, the panel and the header while the query runs, and all
    // three are reset at the end whether or not the query failed.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    vehicleHistoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // A query error is shown as a dialog and does not stop the method, so the table is still
    // rebuilt and the cursors are reset.
    try{vehicleHistoryModel.executeQuery();}
    catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
 	  	  } 

    setColumnSizes();
    setColumnCells();

    if(vehicleHistoryModel.getRowCount() < 1) {
      vehicleHistoryModel.clear();
      vehicleHistoryModel.clear();
      setColumnSizes();
      setColumnCells();
      }
    else { 
      // Selects the first row after a load; the whole-table event has already cleared any earlier
      // selection.
      vehicleHistoryTable.addRowSelectionInterval(0,0);
      vehicleHistoryTable.requestFocus();
 	  	  }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    vehicleHistoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
 	  } 
  
  //  Add a record
 	public void add() {
    // Ends any edit in progress so the typed value reaches the model before rows shift under it.
    if(vehicleHistoryTable.isEditing()) {
      if(vehicleHistoryTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
      if(vehicleHistoryTable.getCellEditor() instanceof DateCellEditor)
        ((DateCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
 	  	  }

 	  // The new row goes just below the selected row, or at index 0 when nothing is selected. With
 	  // row 2 selected, the blank row becomes row 3.
 	  int rowId = 0;

    if(vehicleHistoryTable.getSelectedRowCount() > 0) {
      rowId = vehicleHistoryTable.getSelectedRow();
      rowId += 1;
 	  	  }

 	  // addRow fires a whole-table event that clears the selection and rebuilds the columns, so
 	  // both are restored next.
 	  vehicleHistoryModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();

 	  vehicleHistoryTable.addRowSelectionInterval(rowId,rowId);		 
    scrollRowToVisible(rowId);

    // Starts editing the new row's date cell once pending events have run.
    editCell(rowId,0);
 	  }

  //  Save the form
  public void save(long vehicleID) throws Exception {
    // The id is stored before saving so inserts and updates target this vehicle.
    this.vehicleID = vehicleID;
 	  	 
    // Commits any open edit so its value is in the model and in modifiedRows before save runs.
    if(vehicleHistoryTable.isEditing()) {
      if(vehicleHistoryTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
      if(vehicleHistoryTable.getCellEditor() instanceof DateCellEditor)
        ((DateCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
 	  	  }

    try{vehicleHistoryModel.save();}
    catch(Exception e) {throw e;} 

    // Columns are set up again after the save.
    setColumnSizes();
    setColumnCells();
  		}   

  //  Delete a record
  public void delete() throws Exception {
    if(vehicleHistoryTable.isEditing()) {
      if(vehicleHistoryTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
      if(vehicleHistoryTable.getCellEditor() instanceof DateCellEditor)
        ((DateCellEditor)vehicleHistoryTable.getCellEditor()).stopCellEditing();
 	  	  }

    // Stays 0 until a row is found to be selected; with no selection the method throws instead of
    // deleting.
    int rowId = 0;
    
    if(vehicleHistoryTable.getSelectedRowCount() > 0){
      rowId = vehicleHistoryTable.getSelectedRow();

      int[] selectRows = vehicleHistoryTable.getSelectedRows();

      // Selected rows are deleted from last to first so the lower indices still point at the same
      // rows. With rows 1 and 3 selected, row 3 goes first and row 1 is still row 1.
      for(int i=vehicleHistoryTable.getSelectedRowCount()-1;i>=0;i--) {
        rowId = selectRows[i];
        try{vehicleHistoryModel.deleteRow(rowId);}
          catch(Exception e) {throw e;}

        // After each deletion the row above the deleted one is selected, or row 0 when the first
        // row was removed; nothing is selected once the table is empty.
        if(vehicleHistoryModel.getRowCount() > 0) {
          vehicleHistoryTable.clearSelection();
          if(rowId == 0) vehicleHistoryTable.addRowSelectionInterval(0,0);
          else vehicleHistoryTable.addRowSelectionInterval(rowId-1,rowId-1);
          } 
 	  	  	} 
 	  	  } 
    else throw new Exception("No Row Selected");
  	}

  // Modified ?
  public boolean modified() {return vehicleHistoryModel.modified();} 
  
  // Editing
  public void setEditable(boolean editable) {
    // Turns the buttons and the table on or off together.
    add.setEnabled(editable);
    delete.setEnabled(editable);
    vehicleHistoryTable.setEnabled(editable);
 	  } 
 	
 	// ========================================================================
 	// Table models
 	// ========================================================================
  class VehicleHistoryModel extends AbstractTableModel {
    /**
     * The last SELECT built by executeQuery.
     */
    String query;
    String[] columnNames = {"Date",
                            "Description",
                            "Ad Hoc Amount",
                            "Scheduled Amount"};
    /**
     * Each row is a four-element vector: a Date or null, a description String, and two amount
     * Strings in display format.
     */
    Vector<Vector<Object>> rows = new Vector();
    /**
     * Kept parallel to rows: each entry is a one-element vector holding the database ID as an
     * Integer, or null for a row not yet inserted.
     */
    Vector<Vector<Object>> keys = new Vector();
    /**
     * Model indices of inserted or edited rows waiting to be saved. The header listener reads it,
     * and addRow and deleteRow shift it to keep it in line with rows.
     */
    Vector<Integer> modifiedRows = new Vector();

    public VehicleHistoryModel() {;}

    // Find
    public void executeQuery() throws Exception {
      // Starting fresh vectors drops any rows and pending edits from before.
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

      LightAmountField adHocAmount = new LightAmountField();
      LightAmountField scheduledAmount = new LightAmountField();
      adHocAmount.setAmountFormat(Params.amountFormat);
      scheduledAmount.setAmountFormat(Params.amountFormat);   
        
      float  totalAdHocAmnt = 0f;
      float  totalScheduledAmnt = 0f;

      query =
        " select ID,\t EntryDate,\t Description,\t AdHocAmount,\t ScheduledAmount" +
        " from   tblVehicleHistory" +
        " where\t VehicleID = " + vehicleID;
      
      // sortColumn is matched to the database column of the same meaning, and sortDirection is
      // appended as asc or desc.
      if(sortColumn == 0)
        query += " order by EntryDate " + sortDirection;
      if(sortColumn == 1)
        query += " order by Description " + sortDirection;
      if(sortColumn == 2)
        query += " order by AdHocAmount " + sortDirection;
      if(sortColumn == 3)
        query += " order by ScheduledAmount " + sortDirection;
      
      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

        while(resultSet.next()) {
          int ID = resultSet.getInt(1);
          Date entryDate = resultSet.getDate(2);
          String description = resultSet.getString(3);
          // Each amount goes through a LightAmountField so the text stored in the row is in the
          // display format, and the total adds the amount that field returns.
          adHocAmount.setAmount(resultSet.getFloat(4));
          scheduledAmount.setAmount(resultSet.getFloat(5));
            
          // Descriptions are trimmed as they are loaded; a null description stays null.
          if(description != null) description = description.trim();   
            
          totalAdHocAmnt += adHocAmount.getAmount();
          totalScheduledAmnt += scheduledAmount.getAmount();
            
          Vector<Object> newRow = new Vector();
          newRow.addElement(entryDate);
          newRow.addElement(description);
          newRow.addElement(adHocAmount.getText());
          newRow.addElement(scheduledAmount.getText());
          rows.addElement(newRow);
          
          Vector<Object> newKey = new Vector();
          newKey.addElement(new Integer(ID));
          keys.addElement(newKey);
 	  	  		}
          
        resultSet.close();
        
        totalAdHocAmount.setAmount(totalAdHocAmnt);
        totalScheduledAmount.setAmount(totalScheduledAmnt);
        }
      catch(SQLException ex) {
        // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
        // vendor error code; the same wrapping is used for every statement in this model.
        throw new Exception(ex.getMessage()
                            + " [" + ex.getSQLState() + "]"
                            + " Database error code:" + ex.getErrorCode());
 	  	  	} 
    
      // A null event is handled by JTable as a full structural change, which clears the selection
      // and rebuilds the columns.
      try{fireTableChanged(null);}
      catch(Exception e) {;} 
  
  		}
  
  	// Clear rows
  	public void clear() {
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();
        
      try{fireTableChanged(null);}
      catch(Exception e) {;} 
  		}
  
  	// Add a row
  	public void addRow(int rowId) {
      // Pending indices at or after the insert point move down one. For example, [2,5] with an
      // insert at 3 becomes [2,6], and then 3 is added for the new row.
      for(int i=0;i<modifiedRows.size();i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if(row >= rowId)
          modifiedRows.setElementAt(new Integer(row + 1),i);
 	  	  	}
    	
      // The new row starts with all four values null and a null key, so checkDBRow treats it as
      // not in the database and save inserts it.
      Vector<Object> newRow = new Vector();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);
    	
      Vector<Object> newKey = new Vector();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);
      
      if(modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
    
      try{fireTableChanged(null);}
        catch(Exception e) {;}
  		}

  	// Delete a row
  	public void deleteRow(int rowId) throws Exception {
      try {
        // Only rows whose key matches a stored record send a DELETE; unsaved rows are just removed
        // from the model.
        if(checkDBRow(rowId)) {
          int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();

          String delete =
            " delete from tblVehicleHistory" +
            " where  VehicleID = " + vehicleID +
            " and    ID = " + ID;
          
          try{DatabaseManager.executeUpdate("db_statement",delete);}
          catch(SQLException ex) {
            throw new Exception(ex.getMessage()
                                + " [" + ex.getSQLState() + "]"
                                + " Database error code:" + ex.getErrorCode());
 	  	  	    }
   	  	  	}
 	  	  	}
      catch(Exception e){throw e;}
            
      // The cast to Integer selects Vector.remove(Object), so the index value is removed rather
      // than the element at that position.
      if(modifiedRows.indexOf(rowId) >= 0)
        modifiedRows.remove((Integer)rowId);
      
      // Pending indices after the deleted row move up one. For example, [1,4,6] with row 4 deleted
      // becomes [1,5].
      for(int i=0;i<modifiedRows.size();i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if(row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1),i);
        }
    	
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // Only a row-deleted event is fired here, so the table keeps its columns and the caller can
      // set a new selection.
      fireTableRowsDeleted(rowId,rowId);

      // Totals are recalculated from the rows that remain.
      updateTotals();
  		}

  	// Save rows
  	public void save() throws Exception {
      LightDateField entryDate = new LightDateField();
      LightAmountField adHocAmount = new LightAmountField();
      LightAmountField scheduledAmount = new LightAmountField();
      entryDate.setDisplayFormat(Params.dateFormat,
                                 Params.dateDelimiter,
                                 Params.dateDBFormat);
      adHocAmount.setAmountFormat(Params.amountFormat);
      scheduledAmount.setAmountFormat(Params.amountFormat);
        
      String saveStatement = "";

      // Each pending row is checked and written in turn. An exception stops the loop with
      // modifiedRows unchanged; rows written before the failure already have keys, so a later save
      // finds them with checkDBRow and updates them.
      for(int row=0;row<modifiedRows.size();row++) {
        int rowId = modifiedRows.elementAt(row).intValue();

        if((Date)getValueAt(rowId,0) == null)
          throw new Exception("Enter a date");
        if((String)getValueAt(rowId,1) == null || ((String)getValueAt(rowId,1)).equals(""))
          throw new Exception("Enter a description");
        
        // Both amounts are reset to zero for each row so text that will not parse saves as 0 and
        // not as the previous row's value.
        adHocAmount.setAmount(0d);
        scheduledAmount.setAmount(0d);
        
        entryDate.setDate((Date)getValueAt(rowId,0));
        String description = (String)getValueAt(rowId,1);
        try {adHocAmount.setAmount((String)getValueAt(rowId,2));}
        catch(Exception e) {;}
        try{scheduledAmount.setAmount((String)getValueAt(rowId,3));}
        catch(Exception e) {;}
            
        // The description is passed through StringManager.SQLStringFormat and wrapped in single
        // quotes for the statement.
        if(description != null)
          description = "'" + StringManager.SQLStringFormat(description) + "'";

        int ID = 0;

        try {
          // A key that matches a stored record means an UPDATE; a missing key, or one no longer in
          // the table, means an INSERT with a new ID.
          if(checkDBRow(rowId)) {
            ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
            
            saveStatement =
              " update tblVehicleHistory" +
              " set    EntryDate = " + entryDate.getDBDate() + ",\t" +
              " Description = " + description + ",\t" +
              " AdHocAmount = " + adHocAmount.getAmount() + ",\t" +
              " ScheduledAmount = " + scheduledAmount.getAmount() +
              " where\t VehicleID = " + vehicleID +
              " and\t ID = " + ID;
            
            try{DatabaseManager.executeUpdate("db_statement",saveStatement);}
            catch(SQLException ex) {
              throw new Exception(ex.getMessage()
                                  + " [" + ex.getSQLState() + "]"
                                  + " Database error code:" + ex.getErrorCode());
     	  	  	     }
   	  	  	  }
          else {
            try {
              // The new ID is stored in the key before the INSERT runs, so the row counts as a
              // database row from then on.
              ID = getID();
              setKeyValueAt(new Integer(ID),rowId,0);
     	  	  	    }
            catch(Exception e){throw e;}

            saveStatement =
              " insert into tblVehicleHistory" +
              "   (VehicleID," +
              "    ID," +
              "    EntryDate," +
              "    Description," +
              "    AdHocAmount," +
              "    ScheduledAmount)" +
              " values (" +
              vehicleID + "," +
              ID + "," +
              entryDate.getDBDate() + "," +
              description + "," +
              adHocAmount.getAmount() + "," +
              scheduledAmount.getAmount() + ")";
            
            try{DatabaseManager.executeUpdate("db_statement",saveStatement);}
            catch(SQLException ex) {
              throw new Exception(ex.getMessage()
                                  + " [" + ex.getSQLState() + "]"
                                  + " Database error code:" + ex.getErrorCode());
 	  	  	     }
 	  	  	  }
 	  	  	}
        catch(Exception e) {throw e;}
  	  	}

      // The list is cleared only after every pending row has been written.
      modifiedRows = new Vector();
  		} 

    // Check if DB row exists
  	private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord=false;

      // A row with a null key is new and is reported as not stored without running a query.
      if(getKeyValueAt(rowId,0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();

        try {
          String query =
            " select 0" +
            " from   tblVehicleHistory" +
            " where  VehicleID = " + vehicleID +
            " and    ID = " + ID;
            
          ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

          if(resultSet.next()) DBrecord = true;
          
          resultSet.close();
 	  	    }
        catch(SQLException ex) {
          throw new Exception(ex.getMessage()
                              + " [" + ex.getSQLState() + "]"
                              + " Database error code:" + ex.getErrorCode());
 	  	  	}
 	  	  	}
      
 	  	  return DBrecord;
      }

    // Get next ID
  	private int getID() throws Exception {
      int ID = 0;
    
      try {
        String query =
          " select max(ID)" +
          " from   tblVehicleHistory" +
          " where  VehicleID = " + vehicleID;

        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
        if(resultSet.next()) ID = resultSet.getInt(1);

        resultSet.close();
 	  	  	}
      catch(SQLException ex) {
        throw new Exception(ex.getMessage()
                            + " [" + ex.getSQLState() + "]"
                            + " Database error code:" + ex.getErrorCode());
   	  	  }
    
      ID += 1;
      return ID;
  		}
  
   	 // Count columns
  	public int getColumnCount() {return columnNames.length;}
  
   	 // Count rows
  	public int getRowCount() {return rows.size();}
  
  	// Column name
  	public String getColumnName(int column) {
      if(columnNames[column] != null)
        return columnNames[column];
      else
        return "";
  		}
  
  	// Column class
  	public Class getColumnClass(int column) {
      // The date column reports Date and the amount columns report String, because the amounts are
      // stored as formatted text.
      if(column == 0) return java.util.Date.class;
      if(column == 1) return String.class;
      if(column == 2) return String.class;
      if(column == 3) return String.class;
      return Object.class;
  		}
  
  	// Cell editable
  	public boolean isCellEditable(int row,int column) {
      // All cells can always be edited; setEditable limits editing by disabling the whole table
      // instead.
      return true;
  		}

  	// Get key value
  	public Object getKeyValueAt(int aRow,int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
  		}

  	// Get cell value
  	public Object getValueAt(int aRow,int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
  		}
    
  	// Set key value
  	public void setKeyValueAt(Object value,int row,int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value,column);
  		}

  	// Set cell value
  	public void setValueAt(Object value,int row,int column) {
      // Any edit, even one to the same value, puts the row on the pending-save list.
      if(modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
      
      // Amount text is parsed and stored in reformatted form. If parsing fails, an error dialog is
      // shown, the cell is reopened for editing and the value is not stored.
      if(column == 2 || column == 3) {
        LightAmountField amnt = new LightAmountField();
        amnt.setAmountFormat(Params.amountFormat);
        try{
          amnt.setAmount((String)value);
          value = amnt.getText();
          }
        catch(Exception ex) {
          JOptionPane.showMessageDialog(Params.frame,
                                        ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          editCell(row,column);
          return;
          }          
        }
      
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row,column);     
      
      // Only amount edits change the totals, so only they trigger a new sum.
      if(column == 2 || column == 3) updateTotals();
  		} 
  
   	// Modified ?
   	public boolean modified() {
      if(modifiedRows.isEmpty()) return false;
      return true;
  		} 
  
   	// Update Totals
   	private void updateTotals() {
      // Totals are rebuilt from scratch by parsing each row's stored amount text, not adjusted by
      // the size of the change.
      LightAmountField adHocAmount = new LightAmountField();
      LightAmountField scheduledAmount = new LightAmountField();
      adHocAmount.setAmountFormat(Params.amountFormat);
      scheduledAmount.setAmountFormat(Params.amountFormat);
        
      float  totalAdHocAmnt = 0f;
      float  totalScheduledAmnt = 0f;
      
      for(int i=0;i<rows.size();i++) {
        try {adHocAmount.setAmount((String)getValueAt(i,2));}
        catch(Exception e) {;}
        try{scheduledAmount.setAmount((String)getValueAt(i,3));}
        catch(Exception e) {;}
 	  	  	
        totalAdHocAmnt += adHocAmount.getAmount();
        totalScheduledAmnt += scheduledAmount.getAmount();
   	  	  }
        
      totalAdHocAmount.setAmount(totalAdHocAmnt);
      totalScheduledAmount.setAmount(totalScheduledAmnt);
      }
      
  	}
 	
  }
