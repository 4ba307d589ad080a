/*
 * Shows the rows of tblVehicleBodyType as a one-column editable Swing table, one page at a time,
 * and writes inserts, renames and deletes back to the database. The outer panel lays out the table
 * and the back and forward buttons, and turns header clicks into a sort order. The inner table
 * model runs the count and select queries, loads each page, and keeps a list of the edited rows
 * until save writes them. A load runs init or find, then executeQuery, nextRecordSet and
 * loadRecordSet, and ends in a table-changed event. After that event the panel puts its column
 * settings back and updates the buttons. Before a page is replaced,
 * Params.navigation.saveModifications() is called, and the load is skipped when it returns false.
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

class VehicleBodyType extends JPanel 
{
  /**
   * The panel, its header listener and both navigation listeners share this model, so its paging
   * counters drive the button states and the label text.
   */
  private VehicleBodyTypeModel vehicleBodyTypeModel = new VehicleBodyTypeModel();
  private JTable vehicleBodyTypeTable = new JTable(vehicleBodyTypeModel);
  private JScrollPane vehicleBodyTypeTableScrollPane = new JScrollPane(vehicleBodyTypeTable);  
  private JButton navigateBack;
  private JButton navigateForward;
  /**
   * Shows the page range built in loadRecordSet. It is hidden whenever the table is empty.
   */
  private JLabel navigateLabel = new JLabel();
  /**
   * Model index of the column the query sorts on. The model has one column, so this stays 0 and
   * executeQuery always adds an order by Name clause.
   */
  private int sortColumn = 0;
  /**
   * Holds only "asc" or "desc". It is added to the end of the order by clause as it stands.
   */
  private String sortDirection = "asc";
  
  /**
   * Lays out a 30 pixel gap, then the table, then a 5 pixel gap, then the navigation row, stacked
   * vertically. No data is loaded here; init or find must be called to fill the table.
   */
  VehicleBodyType() {

    resultsTable();   
 
    JPanel navigationPanel = setupNavigationPanel();
    
    Box workBox         = Box.createVerticalBox();
    Box detailBox       = Box.createHorizontalBox(); 
    Box navigationBox   = Box.createHorizontalBox(); 

    detailBox.add(vehicleBodyTypeTableScrollPane);
    navigationBox.add(navigationPanel);
    
    workBox.add(Box.createVerticalStrut(30));
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);
    
    add(workBox);
  }
  
  /**
   * Sets up the table once: a 250 by 370 viewport, the column width, the renderer and editor, no
   * horizontal grid lines, and a header listener that re-sorts.
   */
  private void resultsTable() {
    vehicleBodyTypeTable.setPreferredScrollableViewportSize(new Dimension(250,370));
    setColumnSizes();
    setColumnCells();
    vehicleBodyTypeTable.setShowHorizontalLines(false);

    // Add header listener
    JTableHeader th = vehicleBodyTypeTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = vehicleBodyTypeTable.getColumnModel();
        // A click to the right of the last column gives -1 here, and convertColumnIndexToModel
        // passes -1 through, so the column != -1 test ignores that click.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = vehicleBodyTypeTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the column already sorted flips the direction, so the first click on column 0
          // after start-up gives desc and a second click gives asc. A different column always
          // starts at asc.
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
          // find re-runs the query from page one, so a re-sort always goes back to records 1
          // onward.
          find();
        }
      }
    });    
  }
      
  /**
   * Builds the back and forward buttons, both disabled until find shows a page, and the label.
   * Each button handler loads a page and then sets the button states from the model's paging
   * counters.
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
      public void actionPerformed(ActionEvent ae){
      
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // previousRecordSet returns without loading when already on the first page or when
          // Params.navigation.saveModifications() returns false. The table is then left as it was.
          vehicleBodyTypeModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor()); 
          
          // The model signals a null change event, and JTable treats that as a structure change:
          // it rebuilds its columns and clears the selection. So the width, renderer and editor
          // are set again, and row 0 is selected again.
          setColumnSizes();
          setColumnCells(); 
          vehicleBodyTypeTable.addRowSelectionInterval(0,0);
          vehicleBodyTypeTable.requestFocus(); 
          
          // Back stays enabled only while the page does not start at record 1. Forward stays
          // enabled only while loadRecordSet has not hit the end of the results.
          if (vehicleBodyTypeModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          }
          else {
            navigateBack.setEnabled(true); 
          }          
          
          if (vehicleBodyTypeModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);     
          }
          else {
            navigateForward.setEnabled(true); 
          }
          
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }  
    });

    navigateForward.addActionListener(new ActionListener() {  
      public void actionPerformed(ActionEvent ae){
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // nextRecordSet returns without loading when endOfRecords is already set. The buttons
          // are recomputed either way.
          vehicleBodyTypeModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          
          setColumnSizes();
          setColumnCells();
          vehicleBodyTypeTable.addRowSelectionInterval(0,0);
          vehicleBodyTypeTable.requestFocus(); 
 
          if (vehicleBodyTypeModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);        
          }
          else {
            navigateBack.setEnabled(true); 
          }   
      
          if (vehicleBodyTypeModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);    
          }
          else {
            navigateForward.setEnabled(true); 
          }
          
        }
        catch (Exception e) {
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
    
    // GridLayout(0,2) with two children gives one row of two equal cells: the label is
    // left-aligned in the first and the buttons right-aligned in the second.
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    
    return navPanel;
  }
    
  /**
   * Must follow every model reload, because the rebuilt column loses the preferred width of 250.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = vehicleBodyTypeTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(250); 
  }
  
  /**
   * Puts the header tooltip and centring, the cell renderer and the text-field editor on column 0.
   * It is called after every reload, because a rebuilt column drops its renderer and editor.
   */
  private void setColumnCells() {

    // Set header tool tips and alignments
    TableCellRenderer headerRenderer = vehicleBodyTypeTable.getTableHeader().getDefaultRenderer();
    // The header change is applied only when the header's default renderer is a
    // DefaultTableCellRenderer. Otherwise the header keeps its look.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle Body Types");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
                        
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Vehicle body type");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    vehicleBodyTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    TextField vehicleBodyType = new TextField();
    vehicleBodyType.setFont(vehicleBodyType.getFont().deriveFont((float)11));
    CellEditor editor = new CellEditor(vehicleBodyType);
    // The number of clicks that starts editing comes from Params.editTableCellClickCount, so it
    // matches the other tables that use that setting.
    editor.setClickCountToStart(Params.editTableCellClickCount);    
    vehicleBodyTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);    
    
  }  
  

  /**
   * Moves the viewport so the row's top-left corner sits at the top of the visible area, instead
   * of only scrolling just far enough to show it. The whole frame is then repainted.
   */
  private void scrollRowToVisible( int row ) {
    JViewport viewport = vehicleBodyTypeTableScrollPane.getViewport();
    Rectangle rect = vehicleBodyTypeTable.getCellRect( row, 0, true );
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }  
  
  /**
   * Editing starts in a later event-queue task, after the table has finished handling the insert
   * and selection. The table's cell editor for that cell must be a DefaultCellEditor, or the cast
   * fails.
   */
  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // editCellAt alone leaves focus on the table, so the editor's component is also given
        // focus so that typing goes into the field.
        vehicleBodyTypeTable.editCellAt(row, column);
        vehicleBodyTypeTable.requestFocus();         
        ((DefaultCellEditor)vehicleBodyTypeTable.getCellEditor(row, column)).getComponent().requestFocus();        
      }
    });        
  }
  

  /**
   * First load of the panel: a full query from page one with the current sort.
   */
  public void init() {
    find();
  }
  
  /**
   * Empties the table without touching the database, and hides the navigation controls until the
   * next find that returns rows.
   */
  public void clear() {
    vehicleBodyTypeModel.clear();

    setColumnSizes();
    setColumnCells(); 
    
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);    
    navigateLabel.setVisible(false);
    
  }

  /**
   * Re-queries from page one and then sets the visible state of the panel. Wait cursors are set on
   * the frame, the panel and the header while it runs. A query error is shown in a dialog, and the
   * panel then reflects whatever the model holds.
   */
  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    vehicleBodyTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));  
      
    try {
      vehicleBodyTypeModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }

    setColumnSizes();
    setColumnCells(); 

    // An empty result hides the controls and puts a message in the status bar through
    // Params.navigation. The model is cleared and the column settings are applied again, so the
    // table is left with no rows.
    if (vehicleBodyTypeModel.getRowCount() < 1) {
      vehicleBodyTypeModel.clear();

      vehicleBodyTypeModel.clear();

      setColumnSizes();
      setColumnCells(); 
 
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);    
      navigateLabel.setVisible(false);
      
      Params.navigation.setStatus("No matching entries found");
    }
    else {
      // Selects first row
      vehicleBodyTypeTable.addRowSelectionInterval(0,0);
      // Row 0 is selected because the null change event cleared the selection, and the table gets
      // focus for keyboard use.
      vehicleBodyTypeTable.requestFocus(); 

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);      
      navigateLabel.setVisible(true);
 
      // Back is enabled unless the page showing starts at row 1; a refused save keeps the old page.
      navigateBack.setEnabled(vehicleBodyTypeModel.getFirstRecordSetRow() != 1);
      
      // Forward is enabled when more records follow. It is not set to disabled in this method.
      if (!vehicleBodyTypeModel.getEndOfRecords()) {
        navigateForward.setEnabled(true); 
      }
    }
    
    // The cursors are reset after both branches and after a dialog, so they are restored even when
    // the query failed.
    Params.frame.setCursor(Cursor.getDefaultCursor()); 
    this.setCursor(Cursor.getDefaultCursor());
    vehicleBodyTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  } 

  /**
   * Inserts a blank unsaved row just below the selected row, or at the top when nothing is
   * selected. It then selects the row, scrolls to it and opens it for editing. Example: with row 3
   * selected, the new row goes in at index 4.
   */
  public void add() {
    // stop editing if in progress    
    if (vehicleBodyTypeTable.isEditing()) {    
      ((DefaultCellEditor)vehicleBodyTypeTable.getCellEditor()).stopCellEditing();
    }
 
    // Insert new row after selected row
    int rowId = 0;    
    if (vehicleBodyTypeTable.getSelectedRowCount() > 0) {
      rowId = vehicleBodyTypeTable.getSelectedRow();
      rowId++;
    } 
    
    // The model also moves pending-edit indexes at or after rowId down one place, so they still
    // point at the same rows.
    vehicleBodyTypeModel.addRow(rowId);
    
    setColumnSizes();
    setColumnCells();

    // Selects new row
    vehicleBodyTypeTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell(rowId,0);
  }
    
  /**
   * Commits any open cell edit and then writes every pending row through the model. A failure is
   * passed on to the caller, and the pending list is then kept.
   */
  public void save() throws Exception {
 
    // stop editing if in progress    
    if (vehicleBodyTypeTable.isEditing()) {    
      ((DefaultCellEditor)vehicleBodyTypeTable.getCellEditor()).stopCellEditing();
    }
        
    try {    
      vehicleBodyTypeModel.save();
    }
    catch (Exception e) {
      throw e;
    }

    setColumnSizes();
    setColumnCells();
  }
 
  /**
   * Deletes the selected rows from the table and, for rows already stored, from the database. It
   * throws when nothing is selected or when a row cannot be deleted.
   */
  public void delete() throws Exception {
 
    // stop editing if in progress    
    if (vehicleBodyTypeTable.isEditing()) {    
      ((DefaultCellEditor)vehicleBodyTypeTable.getCellEditor()).stopCellEditing();
    }
    
    int rowId = 0;
    if (vehicleBodyTypeTable.getSelectedRowCount() > 0) {
      rowId = vehicleBodyTypeTable.getSelectedRow();      
      int[] selectRows = vehicleBodyTypeTable.getSelectedRows();

      // Works from the last selected index back to the first, so that removing a row does not
      // shift the rows still to be removed. Example: with rows 2 and 5 selected, row 5 goes first
      // and then row 2. A failure stops the loop, and rows already removed stay removed.
      for (int i = (vehicleBodyTypeTable.getSelectedRowCount() - 1) ; i >= 0 ; i--) {
        rowId = selectRows[i];

        try {
          vehicleBodyTypeModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }
        
        if (vehicleBodyTypeModel.getRowCount() > 0) {
          vehicleBodyTypeTable.clearSelection();
          // After each removal the row above the deleted one is selected, or row 0 when the first
          // row was removed. Nothing is selected once the table is empty.
          if (rowId == 0) {
            vehicleBodyTypeTable.addRowSelectionInterval(0,0);
          }
          else {
            vehicleBodyTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }  
      }
    }
    else {
      throw new Exception("No Row Selected");
    }  
  }  
  
  /**
   * True while any row has edits that save has not written yet.
   */
  public boolean modified() {
    return vehicleBodyTypeModel.modified();
  }

  /**
   * Holds one page of body types in parallel vectors and tracks its place in the full result
   * through 1-based record counters. Each page is read again from the start of a fresh query, and
   * rows are skipped until the page's start is reached.
   */
  class VehicleBodyTypeModel extends AbstractTableModel {

    /**
     * The select and count statements are rebuilt by each executeQuery. Paging re-runs query, so
     * the sort stays fixed until the next executeQuery.
     */
    String query;
    String countQuery;
    /**
     * Shared by the page loads, the count query and checkDBRow. Each of them replaces it and
     * closes it before returning, unless an error is thrown.
     */
    ResultSet resultSet; 

    String columnNames[] = {
      "Vehicle Body Type"
    };
    
    /**
     * rows and keys share one index per table row. rows holds the shown name, and keys holds the
     * database ID, which is null for a row not yet inserted.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Indexes of rows edited or added since the last load or save. Each index appears once, and
     * addRow and deleteRow shift the indexes to keep them pointing at the same rows.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();

    /**
     * Set once a read finds no more result rows. It stops nextRecordSet and disables the forward
     * button, and previousRecordSet clears it.
     */
    boolean endOfRecords = false;
    /**
     * 1-based position of the first row on the page.
     */
    int firstRecordSetRow = 1;
    /**
     * 1-based position of the last row shown, 0 before any row has loaded. For example, after the
     * second page of 20 rows it is 40.
     */
    int lastRecordSetRow = 0;
    int numRecords = 0;
    /**
     * Number of rows loaded on the current page. previousRecordSet uses it to step back from
     * lastRecordSetRow.
     */
    int numCurrentSetRows = 0;
    /**
     * Page size read from Params once, when the model is created.
     */
    int numRecordSetRows = Params.tableRecordSetSize;
    
    public VehicleBodyTypeModel() {
    }    
     
    /**
     * Starts a fresh result from the first page. It rebuilds the SQL with the current sort, reads
     * the total count, resets the counters and loads page one. If
     * Params.navigation.saveModifications() returns false, nothing changes.
     */
    public void executeQuery() throws Exception { 

      // Pending edits are saved first; if saving is refused the current page and its paging
      // state stay as they are.
      if (!Params.navigation.saveModifications()) {
        return;
      }
      modifiedRows = new Vector<Integer>();

      query =  " select ID, " +
               "        Name " +
               "from   tblVehicleBodyType";

      countQuery = " select count(*) " +
                   "from   tblVehicleBodyType";
  
      // Example: with sortDirection desc, the query ends with order by Name desc.
      if (sortColumn == 0) {
        query = query + " order by Name " + sortDirection;
      }

      // A failed count is shown in a dialog, and the page still loads. The total in the label then
      // keeps its previous value.
      try {
        getNumRecords();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);      
      }

      // Reset navigation params
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      
      // Load first recordset
      try {
        nextRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
    }

    /**
     * Stores the first column of the count query's first row in numRecords. If the query returns
     * no row, numRecords is left as it was.
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
          if (resultSet.next()) {
            numRecords = resultSet.getInt(1);
          }  
        resultSet.close();
      } 
      catch (SQLException ex) {
        // Every SQLException in this model is turned into a plain Exception whose message adds the
        // SQL state and the vendor error code.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    } 
        
    /**
     * Loads the page after the current one by re-running the query and skipping the rows shown so
     * far.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) {
        return;
      }
      
      if (!Params.navigation.saveModifications()) {
        return;
      }

      // Create new recordset vectors
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      
      // Run query
      try {
        resultSet = DatabaseManager.executeQuery("db_statement",query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Skip the rows already shown
      if (lastRecordSetRow > 0) {
        // Example with a page size of 20: after page one, lastRecordSetRow is 20, so 20 rows are
        // skipped and firstRecordSetRow ends at 21. Loading then raises lastRecordSetRow to 40.
        firstRecordSetRow = 1;
        while ( firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }
          
      try {
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
          
      resultSet.close();
    }
        
    /**
     * Loads the page before the current one by re-running the query, skipping to that page's start
     * and then loading it.
     */
    public void previousRecordSet() throws Exception {
      if (  firstRecordSetRow == 1) {
        return;
      }
      
      if (!Params.navigation.saveModifications()) {
        return;
      }      
      
      // Create new recordset vectors
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      
      // Run query
      try {
        resultSet = DatabaseManager.executeQuery("db_statement",query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }    
 
      // Go to previous record set
      if (firstRecordSetRow > 1) {
        // Resets endOfRecords flag
        endOfRecords = false;
        
        firstRecordSetRow = 1;
        // Back-steps by the rows on this page plus one page size. Example with 45 records and a
        // page size of 20: on the last page (41 to 45, 5 rows), 45 - (5 + 20) = 20 rows are
        // skipped. firstRecordSetRow becomes 21 and lastRecordSetRow 20, and the load then shows
        // 21 to 40.
        while ( firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
          
      try {
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
          
      resultSet.close();
    }
        
    /**
     * Reads up to numRecordSetRows rows from the open result into fresh rows and keys entries.
     * lastRecordSetRow advances once for each row read, and numCurrentSetRows counts the rows on
     * the page.
     */
    private void loadRecordSet() throws Exception {
      numCurrentSetRows = 0;
      
      for (int row = 0 ; row < numRecordSetRows ; row++) {
        // A short read marks the end of the results, as does a full page with no rows after it.
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
            
        int ID         = resultSet.getInt(1);
        // Only the name goes into rows. The ID is kept in keys, so the table shows no ID column.
        String name    = resultSet.getString(2);
          
        // Trim padding from database values
        if (name != null) { name = name.trim(); }

        // Add column fields
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(name);
        rows.addElement(newRow);
              
        // Add key fields
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Integer(ID));
        keys.addElement(newKey);
          
        numCurrentSetRows++;
        lastRecordSetRow++;

        // After a full page, one more read shows whether any rows follow.
        if (row == numRecordSetRows - 1 && !resultSet.next()) {
          endOfRecords = true;
        }
      }        
     
      try {
        // A null event makes the JTable rebuild its columns, so the panel applies its column
        // settings again afterwards. Any exception from the listeners is ignored. The label then
        // reads, for example, Records 21 to 40 [of 45].
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
        
      // Update navigation label
      navigateLabel.setText("Records " + 
        getFirstRecordSetRow() + " to " +
        getLastRecordSetRow() + " [of " +
        getTotalRecords() + "]");
    }

    /**
     * Drops the page data and pending edits. The paging counters and endOfRecords are left
     * unchanged.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    /**
     * Inserts a blank row with a null name and a null key at rowId and marks it as pending, so
     * save will insert it. Example: pending rows [4, 6] with rowId 4 become [5, 7], and then 4 is
     * added.
     */
    public void addRow(int rowId) {      

      // increase modifiedRows that are >= new row index
      for (int i=0 ; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1),i);
        } 
      }

      // Add column fields
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);  
                   
      // Add key fields
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);
           
      // Adds to modifiedRows
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }  

      try {          
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    } 

    /**
     * Removes a row from the page. A stored row is first deleted from the database, unless any
     * vehicle still refers to it, in which case an exception naming it is thrown and nothing is
     * removed. An unsaved row is only dropped from the vectors.
     */
    public void deleteRow(int rowId) throws Exception { 

      try {
        if (checkDBRow(rowId)) {
            
          int ID         = ((Integer)getKeyValueAt(rowId, 0)).intValue();  
          String name    = ((String)getValueAt(rowId,0));
          if (name != null) { 
            name = name.trim(); 
          }
          
          // Check if assigned to any vehicle
          boolean assigned = false;
          String assignedQuery = " select 0 "  +
                    "from   tblVehicle " +
                    "where  VehicleBodyTypeID = " + ID;  
          try {
              ResultSet resultSet = DatabaseManager.executeQuery("db_statement",assignedQuery);
              if (resultSet.next()) {
                assigned = true;
              } 
              resultSet.close();
          } 
          catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
          
          if (assigned) {
            throw new Exception("Vehicle body type '" + name + "' has been assigned to one or more vehicle");
          } 
          else {
            String delete = " delete from tblVehicleBodyType " +
                            "where  ID = " + ID;

            try {
              DatabaseManager.executeUpdate("db_statement",delete);
              // The counters drop by one only after the database delete succeeds, so the label
              // total and the page range still match the data.
              numCurrentSetRows--;
              lastRecordSetRow--;
              numRecords--;
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }  
          }            
        }
      }
      catch (Exception e) {
        throw e;
      }
            
      // The deleted index leaves the pending list, and later indexes move up one place. Example:
      // pending [2, 5] with row 2 deleted becomes [4].
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }
	
      // decrease modifiedRows that are > deleted row index
      for (int i=0 ; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1),i);
        } 
      }
      
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      
      // Unlike the other changes, this sends a row-deleted event, so the table keeps its columns
      // and the remaining selection.
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Writes each pending row in the order it was edited, as an update when its ID is already
     * stored and as an insert otherwise. The pending list is cleared only after every row
     * succeeds.
     */
    public void save() throws Exception {

      String saveStatement = new String();

      for (int row = 0 ; row < modifiedRows.size() ; row++) {
        int rowId = modifiedRows.elementAt(row).intValue();

        // A blank name stops the save with an exception. Rows earlier in the list have already
        // been written, and the whole list stays pending.
        if (((String)getValueAt(rowId,0)) == null || ((String)getValueAt(rowId,0)).equals("")) {
          throw new Exception("Enter an vehicle body type");
        }
        
        String name    = ((String)getValueAt(rowId, 0));                            
        // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in single
        // quotes, and the result is placed directly into the SQL text.
        if ( name != null) { name = "'" + StringManager.SQLStringFormat(name.trim()) + "'"; }
     
        int ID = 0;
        
        try {
          if (checkDBRow(rowId)) {
            // Update record if it exists
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

            saveStatement = " update tblVehicleBodyType " +
                            " set    Name = " + name + " " +
                            "where	 ID = " + ID;
      
            try {
              DatabaseManager.executeUpdate("db_statement",saveStatement);  
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
          }
          else {
            // Create new record if it does not exist yet
            try {
              // A new row gets its ID from IDGenerator.getID for this table's ID column. The ID is
              // stored in keys before the insert, so a later save of the same row runs an update.
              ID = (int)IDGenerator.getID("tblVehicleBodyType","ID");
              setKeyValueAt(new Integer(ID), rowId, 0);
            }
            catch (Exception e) {
              throw e;
            }

            saveStatement = " insert into tblVehicleBodyType " +
                            "   (ID, " +
                            "    Name) " +
                            "values (" + ID + "," + 
                            name + ")";
      
            try {
              DatabaseManager.executeUpdate("db_statement",saveStatement);
            }
            catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }  
          } 
        }
        catch (Exception e) {
          throw e;
        }
      }

      // Clear modifiedRows vector
      modifiedRows = new Vector<Integer>();
    }

    // check if row exists in database
    private boolean checkDBRow(int rowId) throws Exception {  

      // False when the row has no key yet, or when no tblVehicleBodyType row has its ID. save then
      // inserts the row, and deleteRow skips the database delete.
      boolean DBrecord = false;
      
      if (((Integer)getKeyValueAt(rowId, 0)) != null) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
       
        // Checks if record exists in database already
        try {
          
          String checkQuery = " select 0 " +
                  "from   tblVehicleBodyType " +
                  "where  ID = " + ID;
          
          resultSet = DatabaseManager.executeQuery("db_statement",checkQuery);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        } 
        catch (SQLException ex) {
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
   
    /**
     * Counts only the rows on the loaded page, including added rows not yet saved. It is not the
     * total in numRecords.
     */
    public int getRowCount() {
      return rows.size();
    }
    
    /**
     * Returns an empty string instead of null for a missing header entry.
     */
    public String getColumnName(int column) {
      String result = "";
      if (columnNames[column] != null) {
        result = columnNames[column];
      }
      return result;
    }
   
    public Class getColumnClass(int column) {  
      if (column ==0) { 
        return String.class;
      } 
      
      return Object.class;
    }
   
    /**
     * Every cell can be edited. Whether a click starts editing depends on the click count set on
     * the editor.
     */
    public boolean isCellEditable(int row, int column) { 
      return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    
    /**
     * Reads the key vector that runs alongside rows. Column 0 is the ID, which is null for unsaved
     * rows.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }
   
    /**
     * Called by the table when an edit is committed. The row index is added to the pending list
     * once, however many times the row is edited.
     */
    public void setValueAt(Object value, int row, int column) {

      // Adds to modifiedRows
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      
      fireTableCellUpdated(row, column);
    }

    /**
     * Changes only the key and sends no table event, because keys are never shown.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      }
     else {
        return true;
      }
    }
  }
}
