package com.welrira.redkite;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class OrderQuotes extends JPanel {
  
  private Object parent;
  private EscapeDialog parentDialog;

  /** Quotes table data */
  private OrderQuotesModel orderQuotesModel=new OrderQuotesModel();

  /** Quotes table */
  private JTable orderQuotesTable=new JTable(orderQuotesModel);
   
  /** For the table */
  private JScrollPane orderQuotesTableScrollPane=new JScrollPane(orderQuotesTable);
  
  /** The column on which to sort */
  private int sortColumn = 2;
  
  /** The direction of sort */
  private String sortDirection = "desc";

  /** Table key event */
  private KeyEvent lastKeyEvent;

  /** Holds index of the row selected in the Quotes table */
  private int selectedRow=0;
  private int previousSelectedRow=0;

  /** The orders primary key */
  private long orderID;
  
  /** The vehicle make primary key */
  private long vehicleMakeID;

  /** The vehicle model primary key */
  private long vehicleModelID;

  /** The customer primary key */
  private long customerID;
  
    /**
   * Constructor Create the panel
   * @param parent parent
   * @param parentDialog parent dialog
   */    
  OrderQuotes(Object parent,EscapeDialog parentDialog) {
    this.parent=parent;
    this.parentDialog=parentDialog;
    
    // Set up results table
    resultsTable();

    setLayout(new BorderLayout(0,10));
    add(orderQuotesTableScrollPane,"Center");
    setBorder(new EmptyBorder(5,5,8,5));
  }
  
  /** Format the results table */
  private void resultsTable() {
    
    // Table defaults
    orderQuotesTable.setPreferredScrollableViewportSize(new Dimension(730,50));
    
    // Set the column sizes, cell formats and cell editors
    setColumnSizes();
    setColumnCells();

    // Set the options
    orderQuotesTable.setShowHorizontalLines(false);

    // Add mouse listener to table header for column sort
    JTableHeader th = orderQuotesTable.getTableHeader();
    th.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {

        TableColumnModel columnModel = orderQuotesTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = orderQuotesTable.convertColumnIndexToModel(viewColumn);
        // Clicking the sorted column flips its direction; clicking another column starts it
        // ascending. A click past the last column gives -1 and is ignored. Sorting is done by the
        // database through find(), not by the table.
        if (e.getClickCount() == 1 && column != -1) {
          if(column==sortColumn) {
            if(sortDirection.equals("asc"))
              sortDirection="desc";
            else
              sortDirection="asc";          
          }
          else {
            sortDirection="asc";            
          }
          sortColumn=column;
          find();
        }
      }
    });
    orderQuotesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Every selection change shifts the old row into previousSelectedRow, which lets the Enter
        // handler recover the row selected before Enter moved it. An empty selection stores -1.
        previousSelectedRow=selectedRow;
        selectedRow=((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });
    orderQuotesTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount()==2) {
          try {
            // selectedRow holds the lowest selected index at the time of the double click.
            orderQuoteDetails(selectedRow);
          }
          catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);            
          }
        }
      }
    });
    orderQuotesTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if(ke.getKeyChar()=='\n') {
          try {
            // Enter is handled on key typed, after JTable's own Enter binding has already moved
            // the selection down one row. The row the user was on is therefore the one the
            // selection listener saved as previous.
            orderQuoteDetails(previousSelectedRow);
          }
          catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);            
          }
        }
      }
    });
  }
  
  /** Set the column widths */
  private void setColumnSizes() {
    TableColumn column = null;
    column = orderQuotesTable.getColumnModel().getColumn(0);
    // Preferred widths total 810 pixels against a 730 pixel viewport, so the table's default
    // auto-resize shrinks the columns to fit.
    column.setPreferredWidth(80);
    column = orderQuotesTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(330);
    column = orderQuotesTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);
    column = orderQuotesTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(100);
    column = orderQuotesTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(80);
    column = orderQuotesTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(80);
    column = orderQuotesTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(60);
  }
  
  /** Set the column cell formats */
  private void setColumnCells() {

    TableCellRenderer headerRenderer=orderQuotesTable.getTableHeader().getDefaultRenderer();    
    // The default header renderer is shared by every column header, so this tooltip and centring
    // apply to all headers. Other renderer types are left unchanged.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Order Quotes");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    
    // Reference
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Our reference");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    orderQuotesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    
    // Vehicle Description
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Vehicle description heading");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    orderQuotesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    
    // Date Prepared
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date prepared");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    orderQuotesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    
    // Prepared by
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Prepared by");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    orderQuotesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    
    // Date sent
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date sent to customer");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    orderQuotesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    
    // Total
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total cost");
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    orderQuotesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
    
    // Accepted
    CheckBoxRenderer checkBoxRenderer=new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Accepted by customer");
    orderQuotesTable.getColumnModel().getColumn(6).setCellRenderer(checkBoxRenderer);
  }
  
  /**
   * Scroll the table row to the top of scroller
   * @param row row to scroll to
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport=orderQuotesTableScrollPane.getViewport();
    Rectangle rect=orderQuotesTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }
  
  /**
   * Pop up quote details dialog
   * @param rowID index of the row to view
   * @exception an exception
   */
  private void orderQuoteDetails(int rowID) throws Exception {
    // An empty selection reports -1, which is taken as row 0. On an empty table the key lookup
    // below then throws, and the caller shows the message.
    if(rowID<0) rowID=0;
    // The parent is saved before the details dialog opens. A failed save throws, and the dialog is
    // not opened.
    actionSave();
    long orderQuoteID=((Long)orderQuotesModel.getKeyValueAt(rowID,0)).longValue();
    try {
      // The dialog is built from the current order, make, model and customer keys, so the setters
      // must have been called before this point.
      OrderQuoteDetails orderQuoteDetails=new OrderQuoteDetails(this,orderID,vehicleMakeID,vehicleModelID,customerID);
      orderQuoteDetails.find(rowID,orderQuoteID);
    }
    catch(Exception e) {
      throw e;
    }
  }
  
  /**
   * Sets details onto the row from the details dialog and sets the row selected
   * @param orderQuoteID The primary key
   * @param reference Our reference
   * @param vehicleDescriptionHeading The vehicle description heading
   * @param preparedDate The date prepared
   * @param preparedBy Prepared by
   * @param sentDate The date sent to the customer
   * @param total The total cost
   * @param accepted Whether the quote has been accepted by the customer
   * @return The index of the added row
   * @exception an exception
   */
  public int orderQuoteAdded(Long orderQuoteID,
                         String reference,
                         String vehicleDescriptionHeading,
                         String preparedDate,
                         String preparedBy,
                         String sentDate,
                         Float total,
                         Boolean accepted) throws Exception {

    // Find row
    int rowId = 0;
    // The new row goes just below the first selected row, or at the top when nothing is selected.
    // Example: with row 3 selected the quote is inserted at index 4.
    if(orderQuotesTable.getSelectedRowCount()>0) {
      rowId=orderQuotesTable.getSelectedRow();
      rowId++;
    }

    // Create a new row in the table
    orderQuotesModel.addRow(rowId);

    // Re-set the column sizes and cell formats - it seems the insert row replaces columnds with defaults 
    setColumnSizes();
    setColumnCells();
    
    // Amount read only field
    LightAmountField totalCost = new LightAmountField();
    totalCost.setAmountFormat(Params.amountFormat);
    // total is unboxed here, so a null total throws after the empty row has already been inserted.
    totalCost.setAmount(total.floatValue());

    // Set the details on the row
    orderQuotesModel.setKeyValueAt(orderQuoteID,rowId,0);
    orderQuotesModel.setValueAt(reference,rowId,0);
    orderQuotesModel.setValueAt(vehicleDescriptionHeading,rowId,1);
    orderQuotesModel.setValueAt(preparedDate,rowId,2);
    orderQuotesModel.setValueAt(preparedBy,rowId,3);
    orderQuotesModel.setValueAt(sentDate,rowId,4);
    orderQuotesModel.setValueAt(totalCost.getText(),rowId,5);
    orderQuotesModel.setValueAt(accepted,rowId,6);
    
    // Set row selected
    orderQuotesTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);
    
    // Set totals on the orders table
    setTotalWeight();
    
    return rowId;
  }

  /**
   * Updates details onto the row from the details dialog
   * @param rowId The row or index on which to update the details
   * @param orderQuoteID The primary key
   * @param reference Our reference
   * @param vehicleDescriptionHeading The vehicle description heading
   * @param preparedDate The date prepared
   * @param preparedBy Prepared by
   * @param sentDate The date sent to the customer
   * @param total The total cost
   * @param accepted Whether the quote has been accepted by the customer
   * @exception an exception
   */
  public void orderQuoteSaved(Integer rowId,
                         Long orderQuoteID,
                         String reference,
                         String vehicleDescriptionHeading,
                         String preparedDate,
                         String preparedBy,
                         String sentDate,
                         Float total,
                         Boolean accepted) throws Exception {

    // Amount read only field
    LightAmountField totalCost = new LightAmountField();
    totalCost.setAmountFormat(Params.amountFormat);
    totalCost.setAmount(total.floatValue());

    // Set the details onto the row
    orderQuotesModel.setValueAt(reference,rowId,0);
    orderQuotesModel.setValueAt(vehicleDescriptionHeading,rowId,1);
    orderQuotesModel.setValueAt(preparedDate,rowId,2);
    orderQuotesModel.setValueAt(preparedBy,rowId,3);
    orderQuotesModel.setValueAt(sentDate,rowId,4);
    orderQuotesModel.setValueAt(totalCost.getText(),rowId,5);
    orderQuotesModel.setValueAt(accepted,rowId,6);
    
    // Set totals on the orders table
    setTotalWeight();
  }
  
  /** 
   * Set the vehicle make
   * @param vehicleMakeID Vehicle make primary key
   */
  public void setVehicleMakeID(long vehicleMakeID) {
    this.vehicleMakeID=vehicleMakeID;
  }
  
  /** 
   * Set the vehicle model
   * @param vehicleModelID Vehicle model primary key
   */
  public void setVehicleModelID(long vehicleModelID) {
    this.vehicleModelID=vehicleModelID;
  }
  
  /** 
   * Set the customer
   * @param customerID Customer primary key
   */
  public void setCustomerID(long customerID) {
    this.customerID=customerID;
  }
  
  /** Initialise */
  public void init() {
  }
  
  /** Clear the quotes tab */
  public void clear() {
    orderQuotesModel.clear();
    setColumnSizes();
    setColumnCells(); 
  }
  
  /** 
   * Retrieve tab details for the supplied order
   * @param orderID primary key of the order
   */
  public void find(long orderID) {
    this.orderID=orderID;
    find();
  }

  /** Retrieve tab details for the order */
  public void find() {
    
    // The wait cursor is set on the frame, this panel and the header. Query errors are shown in a
    // dialog rather than thrown, so the reset at the end is still reached.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    orderQuotesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Execute the query
    try {
      orderQuotesModel.executeQuery();
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }

    // Set column sizes and cells
    setColumnSizes();
    setColumnCells();
    
    // Select first row
    if(orderQuotesModel.getRowCount()<1) {
      orderQuotesModel.clear();
      orderQuotesModel.clear();
      setColumnSizes();
      setColumnCells(); 
    }
    else {
      // The first row is selected and focused so that Enter and double-click act on it straight
      // away.
      orderQuotesTable.addRowSelectionInterval(0,0);
      orderQuotesTable.requestFocus();
    }
    
    Params.frame.setCursor(Cursor.getDefaultCursor());
    this.setCursor(Cursor.getDefaultCursor());
    orderQuotesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    
  }
  
  /** Add a quote */
  public void add() {
    
    // Stop cell editing
    if(orderQuotesTable.isEditing())
      ((DefaultCellEditor)orderQuotesTable.getCellEditor()).stopCellEditing();
    
    try {
      OrderQuoteDetails orderQuoteDetails=new OrderQuoteDetails(this,orderID,vehicleMakeID,vehicleModelID,customerID);
      orderQuoteDetails.add();
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**Create a thread that selects an editable field
   * @param row Row number for the edit
   * @param column Column number for the edit
   */
  private void editCell(final int row,final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        orderQuotesTable.clearSelection();
        orderQuotesTable.addRowSelectionInterval(row,row);
        orderQuotesTable.editCellAt(row,column);
        orderQuotesTable.requestFocus();
        ((DefaultCellEditor)orderQuotesTable.getCellEditor(row,column)).getComponent().requestFocus();
      }
    });
  }
  
  /** 
   * Set the orderID
   * @param orderID The primary key to save
   * @exception an exception is thrown
   */
  public void save(long orderID) throws Exception {
    // Only records the key of the saved order for later queries and dialogs; nothing is written
    // here.
    this.orderID=orderID;
  }
  
  /** 
   * Delete the selected quote rows
   * @exception an exception
   */
  public void delete() throws Exception {

    // Stop cell editing
    if(orderQuotesTable.isEditing())
      ((DefaultCellEditor)orderQuotesTable.getCellEditor()).stopCellEditing();

    // Set row
    int rowId = 0;
    if(orderQuotesTable.getSelectedRowCount()>0) {
      rowId=orderQuotesTable.getSelectedRow();
      
      // Multiple rows selected
      int[] selectRows=orderQuotesTable.getSelectedRows();
      // Rows are removed from the highest selected index downwards, so the indices still waiting
      // in selectRows keep pointing at the same rows. The index array is taken before the loop, so
      // clearing the selection inside it does not change which rows are deleted.
      for(int i=orderQuotesTable.getSelectedRowCount()-1;i>=0;i--) {
        rowId=selectRows[i];
        
        // Delete without confirmation
        try {
          orderQuotesModel.deleteRow(rowId);
        }
        catch(Exception e) {
          throw e;
        }
        // After each removal the row above the deleted one is selected, or row 0 when the first
        // row went. Nothing is selected once the table is empty. If a delete throws, rows removed
        // earlier in the loop stay removed.
        if(orderQuotesModel.getRowCount()>0) {
          orderQuotesTable.clearSelection();
          if(rowId==0) {
            orderQuotesTable.addRowSelectionInterval(0,0);
          }
          else {
            orderQuotesTable.addRowSelectionInterval(rowId-1,rowId-1);
          }
        }
      }
    }
    else {
      throw new Exception("No Row Selected");
    }
  }

  // Has the quotes table been modified
  public boolean modified() {
    return false;
  }

  /** Return the accepted quote ID
   * @return long quote id
   * @exception an error
   */
  public long getAcceptedQuoteID() throws Exception {
    return(orderQuotesModel.getAcceptedQuoteID());
  }
  
  /**
   * Do something when the dialog has been closed
   */
  public void dialogClosed() {
    this.requestFocus();
  }
  
  /** Call the save method of the parent */
  public void actionSave() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // Looks up a public no-argument save method on whatever class the parent is; a null
      // parameter array means no parameters. An exception thrown inside save is unwrapped and
      // rethrown as is.
      Method saveMethod=parent.getClass().getMethod("save",parameterTypes);
      saveMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No save method found");
    }
    catch(IllegalAccessException e) {
      throw new Exception("The save method could not be accessed");
    }
    catch(java.lang.reflect.InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
  
  /** Call the refresh contact history method of the parent */
  public void refreshContactHistory() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method refreshContactHistoryMethod=parent.getClass().getMethod("refreshContactHistory",parameterTypes);
      refreshContactHistoryMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No refreshContactHistory method found");
    }
    catch(IllegalAccessException e) {
      throw new Exception("The refreshContactHistory method could not be accessed");
    }
    catch(java.lang.reflect.InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

  /** Call the get order reference method of the parent */
  public String getOrderReference() throws Exception {
    String orderReference=null;
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method getOrderReferenceMethod=parent.getClass().getMethod("getOrderReference",parameterTypes);
      // The result is cast to String, so the parent's method must return a String or null.
      orderReference=(String)getOrderReferenceMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No getOrderReference method found");
    }
    catch(IllegalAccessException e) {
      throw new Exception("The getOrderReference method could not be accessed");
    }
    catch(java.lang.reflect.InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
    return(orderReference);
  }
  
  /** Call the getSeatingPlanImageFile method of the parent */
  public File getSeatingPlanImageFile() throws Exception {
    File imageFile=null;
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method getSeatingPlanImageFileMethod=parent.getClass().getMethod("getSeatingPlanImageFile",parameterTypes);
      // The result is cast to File, so the parent's method must return a File or null.
      imageFile=(File)getSeatingPlanImageFileMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No getSeatingPlanImageFile method found");
    }
    catch(IllegalAccessException e) {
      throw new Exception("The getSeatingPlanImageFile method could not be accessed");
    }
    catch(java.lang.reflect.InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
    return(imageFile);
  }
  
  /** Call the setTotalWeight method of the parent */
  public void setTotalWeight() throws Exception {
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method setTotalWeightMethod=parent.getClass().getMethod("setTotalWeight",parameterTypes);
      setTotalWeightMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw new Exception("No setTotalWeight method found");
    }
    catch(IllegalAccessException e) {
      throw new Exception("The setTotalWeight method could not be accessed");
    }
    catch(java.lang.reflect.InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
  
  class OrderQuotesModel extends AbstractTableModel {

    String[] columnNames = { "Reference",
                             "Vehicle Description",
                             "Prepared",
                             "Prepared By",
                             "Sent",
                             "Total",
                             "Accepted"
                           };

    /** Holds the values */
    Vector<Vector<Object>> rows=new Vector<Vector<Object>>();

    /** Holds the primary keys */
    Vector<Vector<Object>> keys=new Vector<Vector<Object>>();

    /** Constructor for the model */
    public OrderQuotesModel() {
    }

    /** Query the database and retrieve the primary keys */
    public void executeQuery() throws Exception {

      rows=new Vector<Vector<Object>>();
      keys=new Vector<Vector<Object>>();

      // So we get the dates in the correct format
      LightDateField preparedDate = new LightDateField();
      preparedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      LightDateField sentDate = new LightDateField();
      sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

      // So we get the amounts formatted correctly
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(Params.amountFormat);

      boolean accepted;
      long ID;
      // orderID is a long, so only digits and a sign can reach the query text.
      String query=
        " select ID," +
        "\t     Reference," +
        "\t     VehicleDescriptionHeading," +
        "\t     DatePrepared," +
        "\t     PreparedBy," +
        "\t     DateSentToCustomer," +
        "\t     OTRPrice," +
        "\t     Accepted" +
        " from   tblQuote" +
        " where  OrderID = " + orderID;

      // Sort column
      if(sortColumn==0)
        query=query+" order by Reference "+sortDirection;
      if(sortColumn==1)
        query=query+" order by VehicleDescriptionHeading "+sortDirection;
      if(sortColumn==2)
        query=query+" order by DatePrepared "+sortDirection;
      if(sortColumn==3)
        query=query+" order by PreparedBy "+sortDirection;
      if(sortColumn==4)
        query=query+" order by DateSentToCustomer "+sortDirection;
      if(sortColumn==5)
        query=query+" order by OTRPrice "+sortDirection;
      if(sortColumn==6)
        query=query+" order by Accepted "+sortDirection;
      
      try{
        ResultSet resultSet=DatabaseManager.executeQuery("db_statement",query);
        while (resultSet.next()) {

          // The date and amount fields are reused across rows. Each value is read into its field,
          // and the formatted text is copied into the row before the next record overwrites it.
          ID=resultSet.getLong(1);
          String reference=resultSet.getString(2);
          String vehicleDescriptionHeading=resultSet.getString(3);
          preparedDate.setDate(resultSet.getDate(4));
          String preparedBy=resultSet.getString(5);
          sentDate.setDate(resultSet.getDate(6));
          totalCost.setAmount(resultSet.getFloat(7));
          String accept=resultSet.getString(8);

          // Trim strings
          if(reference!=null) reference=reference.trim();
          if(vehicleDescriptionHeading!=null) vehicleDescriptionHeading=vehicleDescriptionHeading.trim();
          if(preparedBy!=null) preparedBy=preparedBy.trim();

          // Accepted
          accepted = false;
          // Accepted is stored as text. Only an exact "T" counts as accepted, so null, lower case
          // or padded values read as false.
          if(accept!=null&&accept.equals("T"))
            accepted=true;
          
          // The column values
          Vector<Object> newRow= new Vector<Object>();
          newRow.addElement(reference);
          newRow.addElement(vehicleDescriptionHeading);       
          newRow.addElement(preparedDate.getText());
          newRow.addElement(preparedBy);
          newRow.addElement(sentDate.getText());
          newRow.addElement(totalCost.getText());
          newRow.addElement(new Boolean(accepted));
          rows.addElement(newRow);

          // The primary key
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(ID));
          keys.addElement(newKey);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        // SQL failures are rewrapped with the SQL state and vendor error code appended to the
        // message.
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      try {
        // A null event makes JTable treat the whole model as changed: it clears the selection and,
        // with auto-created columns, rebuilds the column model, dropping the custom widths and
        // renderers. Every caller that fires this must reapply setColumnSizes and setColumnCells
        // afterwards.
        fireTableChanged(null);  // null indicates that the entire table has changed
      }
      catch(Exception e) {
      }
    }

    /** Clear the table elements */
    public void clear() {
      rows=new Vector<Vector<Object>>();
      keys=new Vector<Vector<Object>>();
      try {
        fireTableChanged(null);  // null indicates that the entire table has changed
      }
      catch(Exception e) {
      }
    }

    /**
     * Add a new empty row to the table
     * @param rowId The index at which to insert the row
     */
    public void addRow(int rowId) {

      Vector<Object> newRow= new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      // A new row starts with six null cells and Accepted false, so column 6 always holds a
      // Boolean. Its key stays null until setKeyValueAt fills it.
      newRow.addElement(new Boolean(false));
      rows.insertElementAt(newRow,rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);
      // null indicates that the entire table has changed
      try {
        fireTableChanged(null);
      }
      catch(Exception e) {
      }
    }
    
    /**
     * Delete a row from the model
     * @param rowId The row ID
     * @exception an exception
     */
    public void deleteRow(int rowId) throws Exception {
      
      // Check database record exists
      try {
        // Only a row whose key matches an existing tblQuote record is deleted from the database;
        // an unsaved row with a null key is just dropped from the table. The database delete runs
        // first, so if it fails the row stays in the table.
        if(checkDBRow(rowId)) {
          long ID=((Long)getKeyValueAt(rowId,0)).longValue();
          try {
            OrderQuote.deleteOrderQuote(ID);
          }
          catch(Exception ex) {
            throw ex;
          }
        }
      }
      catch(Exception e) {
        throw e;
      }
     
      // Delete row from the virtual table
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId,rowId);
    }
    
    /**
     * Checks whether a database record exists for a row
     * @param rowId The row ID in the model
     * @return true if the database record exists
     * @exception an exception
     */
    private boolean checkDBRow(int rowId) throws Exception {
      
      boolean DBrecord=false;
      
      if(getKeyValueAt(rowId,0) !=null) {
        long ID=((Long)getKeyValueAt(rowId,0)).longValue();

        try {
          
          String query=" select 0"+
          " from   tblQuote"+
          " where  ID = " + ID;

          ResultSet resultSet=DatabaseManager.executeQuery("db_statement",query); 
          if(resultSet.next()) {
            DBrecord=true;
          }
          resultSet.close();
        }
        catch (SQLException ex) {
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
      }
      return DBrecord;
    }

    /**
     * Get the number of columns
     * @return The number of columns
     */
    public int getColumnCount() {
      return columnNames.length;
    }

    /**
     * Get the number of rows
     * @return The number of rows
     */
    public int getRowCount() {
      return rows.size();
    }

    /**
     * Get the name of a column
     * @param column The column number of the column concerned
     * @return The column name
     */
    public String getColumnName(int column) {

      if(columnNames[column]!=null)
        return columnNames[column];
      else
        return "";
    }

    /**
     * Get the column class for a cell
     * @param column The column number of the column concerned
     * @return The class
     */
    public Class getColumnClass(int column) {

      if(column==0)
        return String.class;
      if(column==1)
        return String.class;
      if(column==2)
        return String.class;
      if(column==3)
        return String.class;
      if(column==4)
        return String.class;
      if(column==5)
        return String.class;
      if(column==6)
        return Boolean.class;
      
      return Object.class;
    }

    /**
     * Check whether a cell is editable 
     * @param row The row number of the column concerned
     * @param column The column number of the column concerned
     * @return Boolean editable 
     */
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    /**
     * Get the value of the primary key for a row
     * @param aRow The row
     * @param aColumn The column (should be 0)
     * @return The value
     */
    public Object getKeyValueAt(int aRow, int aColumn) {

      Vector<Object> key= keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Get the value of a cell
     * @param aRow The row
     * @param aColumn The column
     * @return The value
     */
    public Object getValueAt(int aRow, int aColumn) {

      Vector<Object> row= rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Set the value of a primary key
     * @param value The value
     * @param row The row
     * @param column The column (should be 0)
     */
    public void setKeyValueAt(Object value, int row, int column) {

      Vector<Object> keyRow= keys.elementAt(row);
      keyRow.setElementAt(value,column);
    }

    /**
     * Set the value of a cell.
     * @param value The value
     * @param row The row
     * @param column The column
     */
    public void setValueAt(Object value, int row, int column) {

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row, column);
    }

    /** Return the accepted quote ID
     * @return long quote id
     * @exception an error
     */
    public long getAcceptedQuoteID() throws Exception {

      long ID;
      boolean accepted;
      long acceptedQuoteID=0;
      // Exactly one row must be accepted. 0 marks "none found yet", so a second accepted row
      // throws, and no accepted row throws after the loop. Example: keys 5, 7, 9 with only the
      // middle row accepted returns 7.
      for(int i=0;i<rows.size();i++) {
        ID=((Long)getKeyValueAt(i,0)).longValue();
        accepted=((Boolean)getValueAt(i,6)).booleanValue();
        if(accepted) {         
          if(acceptedQuoteID!=0)
            throw new Exception("More than one quote has been accepted");
          acceptedQuoteID=ID;        
        }
      }
      if(acceptedQuoteID==0)
        throw new Exception("No quote has been accepted");
      
      return acceptedQuoteID;
    }
  }
}
