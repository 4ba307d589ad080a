package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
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

/**
 * Panel listing the build options of one option type for one order, with an editable quantity per
 * row. The type filters tblVehicleOption.Type in every query, and parent must declare a public
 * no-argument setTotalWeight method.
 */
class OrderBuildOptions extends JPanel
{ private byte type;
  /**
   * Only reached through reflection in setTotalWeight, so any object with a matching public method
   * can be passed.
   */
  private Object parent;
  private EscapeDialog parentDialog;
  // Table model
  private OrderBuildOptionsModel orderBuildOptionsModel = new OrderBuildOptionsModel();
  // Table
  private JTable orderBuildOptionsTable = new JTable(orderBuildOptionsModel);
  // Scroll pane
  private JScrollPane orderBuildOptionsTablePane = new JScrollPane(orderBuildOptionsTable);
  // Store the selected column
  private int sortColumn = 0;
  // Store the sort direction
  private String sortDirection = "asc";
  // Order ID
  private long orderID;
  // Flag for deleted records
  private boolean deletedRows = false;
  // Flag for editable table cell data
  private boolean editable = true;
//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
  OrderBuildOptions(byte type, Object parent, EscapeDialog parentDialog)
  { this.type = type;
    this.parent = parent;
    this.parentDialog = parentDialog;
    // Results table
    resultsTable();
    // Layout
    setLayout(new BorderLayout(0,0));
    add(orderBuildOptionsTablePane, BorderLayout.CENTER);
  }
  //----------------------------------------------------------------------------
  // Table settings
  //----------------------------------------------------------------------------
  private void resultsTable()
  { // Preferred size
    orderBuildOptionsTable.setPreferredScrollableViewportSize(new Dimension(380, 200));
    // Set the column sizes
    setColumnSizes();
    // Set the column cell renderers
    setColumnCells();
    // Table grid lines
    orderBuildOptionsTable.setShowHorizontalLines(false);
    // Add table header mouse listener
    JTableHeader th = orderBuildOptionsTable.getTableHeader();
    th.addMouseListener(
    new MouseAdapter()
    { public void mouseClicked(MouseEvent e)
      { TableColumnModel columnModel = orderBuildOptionsTable.getColumnModel();
        // A click past the last column gives -1, which converts to -1 and is ignored below.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = orderBuildOptionsTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1 && orderBuildOptionsModel.modifiedRows.isEmpty())
        { // Already sorted on this column?
          // A second click on the sorted column reverses the direction, and a click on a new
          // column starts ascending.
          if (column == sortColumn)
          { if (sortDirection.equals("asc"))
            { sortDirection = "desc";
            }
            else
            { sortDirection = "asc";
            }
          }
          else
          { sortDirection = "asc";
          }
          sortColumn = column;
          // Find the sorted records
          find();
        }
      }
    });
  }
//------------------------------------------------------------------------------
// Set the column sizes
//------------------------------------------------------------------------------
  private void setColumnSizes()
  { TableColumn column = null;
    // Column widths
    column = orderBuildOptionsTable.getColumnModel().getColumn(0);
    // The two widths add up to 380, the preferred viewport width set above.
    column.setPreferredWidth(330);
    column = orderBuildOptionsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(50);
  }
//------------------------------------------------------------------------------
// Set the column cell renderers
//------------------------------------------------------------------------------
  private void setColumnCells()
  { MyDefaultCellRenderer renderer;
    CellEditor cellEditor;
    TableCellRenderer tableCellRenderer;
    // Header text alignment
    tableCellRenderer = orderBuildOptionsTable.getTableHeader().getDefaultRenderer();
    // This is the header's shared renderer, so every column header gets the same tooltip and
    // centring.
    if (tableCellRenderer instanceof DefaultTableCellRenderer)
    { ((DefaultTableCellRenderer)tableCellRenderer).setToolTipText("Vehicle Build Options");
      ((DefaultTableCellRenderer)tableCellRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    // Column cell renderers
    // Build Option
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Build option");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    orderBuildOptionsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // Quantity
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    orderBuildOptionsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    // Quantity editor
    AmountField quantity = new AmountField();
    // Edits use the same quantity format as the stored cell text.
    quantity.setAmountFormat(Params.quantityFormat);
    quantity.setFont(quantity.getFont().deriveFont(11f));
    cellEditor = new CellEditor(quantity);
    // A single click starts editing a quantity cell.
    cellEditor.setClickCountToStart(Params.editTableCellClickCount);
    orderBuildOptionsTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
  }
//------------------------------------------------------------------------------
// Scroll the row into view
//------------------------------------------------------------------------------
  private void scrollRowToVisible(int row)
  { // Holds the current viewport to table position
    // Positions the row's top edge at the top of the visible area.
    JViewport viewport = orderBuildOptionsTablePane.getViewport();
    // Calculated the viewport position to make the row visible at the top of the viewport.
    Rectangle rect = orderBuildOptionsTable.getCellRect(row, 0, true);
    // Set table scroll position
    viewport.setViewPosition(rect.getLocation());
    // Repaint parent to allow row to scroll into view
    parentDialog.repaint();
  }
//------------------------------------------------------------------------------
// Initalise new record
//------------------------------------------------------------------------------
  public void init()
  { }
//------------------------------------------------------------------------------
// Clear fields
//------------------------------------------------------------------------------
  public void clear()
  { // Clear table
    // The model fires a full table change, so the column settings are lost and have to be applied
    // again.
    orderBuildOptionsModel.clear();
    // Set the column sizes
    setColumnSizes();
    // Set the column cell renderers
    setColumnCells();
    // Flag for deleted records
    deletedRows = false;
  }
//------------------------------------------------------------------------------
// Find records
//------------------------------------------------------------------------------
  public void find(long orderID)
  { this.orderID = orderID;
    find();
  }
//------------------------------------------------------------------------------
// Find records
//------------------------------------------------------------------------------
  private void find()
  { // Bring all rows back
    // executeQuery ends with fireTableChanged(null), which makes JTable rebuild its columns from
    // the model and clear the selection. Widths, renderers and the quantity editor are therefore
    // re-applied after every reload.
    try
    { orderBuildOptionsModel.executeQuery();
      // Set the column sizes
      setColumnSizes();
      // Set the column cell renderers
      setColumnCells();
    }
    catch (Exception e)
    { JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
    // Any records?
    if (orderBuildOptionsModel.getRowCount() < 1)
    { // Clear table
      orderBuildOptionsModel.clear();
      // Clear table
      orderBuildOptionsModel.clear();
      // Set the column sizes
      setColumnSizes();
      // Set the column cell renderers
      setColumnCells();
    }
    else
    { // Select first row
      // The reload cleared the selection, so the first row is selected again.
      orderBuildOptionsTable.addRowSelectionInterval(0, 0);
      orderBuildOptionsTable.requestFocus();
    }
  }
//------------------------------------------------------------------------------
// Add Build option
//------------------------------------------------------------------------------
  public void add(long vehicleMakeID, long vehicleModelID) throws Exception
  { final EscapeDialog dialog;
    // Parallel vectors: the element at the same index in each belongs to the same option row from
    // the query.
    Vector<Long> optionIDs = new Vector<Long>();
    Vector<String> optionNames = new Vector<String>();
    Vector<Float> optionWeights = new Vector<Float>();
    // SQL
    String query = " select ID,"+
                   "\t Description,"+
                   "\t Weight from"+
                   "\t tblVehicleOption where"+
                   "\t Type = "+type+" and"+
                   "\t VehicleMakeID = "+vehicleMakeID+" and"+
                   "\t VehicleModelID = "+vehicleModelID+
                   " order by Description";
    // Load the available options
    try
    { // Execute the query
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      // Extract the results
      while (resultSet.next())
      { // Extract field values
        long optionID = resultSet.getLong(1);
        String optionName = resultSet.getString(2);
        float weight = resultSet.getFloat(3);
        // Trim the text
        if (optionName != null)
        { optionName = optionName.trim(); }
        // Add to vectors
        optionIDs.addElement(new Long(optionID));
        optionNames.addElement(optionName);
        optionWeights.addElement(new Float(weight));
      }
      // Close the database resources
      resultSet.close();
    }
    catch (SQLException ex)
    { // Display a database error
      // If the option list cannot be loaded, no dialog is shown and the table is unchanged.
      JOptionPane.showMessageDialog(parentDialog, ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
      // Return
      return;
    }
    // Create the master dialog
    dialog = new EscapeDialog(parentDialog, "Vehicle Build Options", true);
    // Create new list
    JList options = new JList<String>(optionNames);
    // Add to scroll pane
    JScrollPane optionsPane = new JScrollPane(options);
    // Ok button
    JButton okay = new JButton("Ok");
    // Get the required width and height of the list
    int height = (int)optionsPane.getPreferredSize().getHeight();
    int width = (int)optionsPane.getPreferredSize().getWidth();
    // Set the min size
    if (height < 150)
    { height = 150;
    }
    if (width < 300)
    { width = 300;
    }
    optionsPane.setPreferredSize(new Dimension(width, height));
    // Set button mnemonics
    okay.setMnemonic('O');
    // Add listeners for buttons
    okay.addActionListener(
      new ActionListener()
      { public void actionPerformed(ActionEvent e)
        { dialog.dispose();
        }
      }
    );
    // Both components share one constraints object with the default relative placement, so the
    // button sits to the right of the list, top-aligned, 5 down and 10 to the left of it.
    JPanel dialogPanel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    // Initialisation
    dialogPanel.setLayout(layout);
    // Options list
    constraints.anchor = GridBagConstraints.NORTH;
    layout.setConstraints(optionsPane, constraints);
    dialogPanel.add(optionsPane);
    // Okay button
    constraints.insets = new Insets(5,10,0,0);
    layout.setConstraints(okay, constraints);
    dialogPanel.add(okay);
    // Add custom border around panel (top, left, bottom, right)
    dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
    // Add panel to dialog content
    dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    // The zero-gap centred flow keeps the panel at its packed size instead of stretching it.
    dialog.getContentPane().add(dialogPanel);
    // Check the size
    dialog.pack();
    // Screen size
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Dialog size
    Dimension dialogSize = dialog.getSize();
    // Check the size of the frame
    if (dialogSize.height > screenSize.height)
    { dialogSize.height = screenSize.height / 2;
    }
    // A dialog taller than the screen is cut to half the screen height, and a wider one to the
    // screen width. For example, on a 1080-high screen a 1200-high dialog becomes 540, and it is
    // then centred.
    if (dialogSize.width > screenSize.width)
    { dialogSize.width = screenSize.width;
    }
    // Set the dialog location to the centre of the screen
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    // Show dialog
    dialog.setVisible(true);
    // Check for any selected rows
    if (options.getSelectedIndices().length == 0)
    { return; }
    // Get the keys
    Vector<Vector<Object>> keys = orderBuildOptionsModel.getKeys();
    // Process each selected record
    for (int i = 0; i < options.getSelectedIndices().length; i++)
    { // Get the row index
      // Selected indices index straight into the three parallel vectors, which were filled in the
      // same order as the list.
      int row = options.getSelectedIndices()[i];
      // Get the record details
      Long optionID = optionIDs.elementAt(row);
      String optionName = optionNames.elementAt(row);
      Float optionWeight = optionWeights.elementAt(row);
      // Already added (loops through each element)
      boolean added = false;
      // Each key holds a Long ID and a Float weight. indexOf compares with equals, so only the ID
      // can match, and an option already in the table is skipped.
      for (int j = 0; j < keys.size(); j++)
      { // Get the key
        Vector<Object> key = keys.elementAt(j);
        // Look for it
        if (key.indexOf(optionID) >= 0)
        { added = true;
          break;
        }
      }
      // Add?
      if (!added)
      { // Add new row after any selected row
        // The new row goes directly below the lowest selected row, or at the top when nothing is
        // selected.
        int rowId = 0;
        if (orderBuildOptionsTable.getSelectedRowCount() > 0)
        { rowId = orderBuildOptionsTable.getSelectedRow();
          rowId++;
        }
        // Add a new row to the model
        orderBuildOptionsModel.addRow(rowId);
        // Set the new row values
        orderBuildOptionsModel.setKeyValueAt(optionID, rowId, 0);
        // The ID and weight keys are set before the quantity, because setting column 1 calls
        // setTotalWeight, and the total reads each row's weight key.
        orderBuildOptionsModel.setKeyValueAt(optionWeight, rowId, 1);
        orderBuildOptionsModel.setValueAt(optionName, rowId, 0);
        // The quantity starts at 1 and is reformatted through Params.quantityFormat. addRow fired
        // a full table change, so the column settings and the new row's selection are re-applied
        // after this.
        orderBuildOptionsModel.setValueAt("1", rowId, 1);
        // Set the column sizes
        setColumnSizes();
        // Set the column cell renderers
        setColumnCells();
        // Select the newly added row
        orderBuildOptionsTable.addRowSelectionInterval(rowId, rowId);
        // Scroll into view
        scrollRowToVisible(rowId);
      }
    }
    // Set the total weight
    setTotalWeight();
  }
//------------------------------------------------------------------------------
// Save the records
//------------------------------------------------------------------------------
  public void save(long orderID) throws Exception
  { this.orderID = orderID;
    save();
  }
//------------------------------------------------------------------------------
// Save the records
//------------------------------------------------------------------------------
  private void save() throws Exception
  { // Save records
    try
    { orderBuildOptionsModel.save(); }
    catch (Exception e)
    { throw e; }
    // Set the column sizes
    setColumnSizes();
    // Set the column cell renderers
    setColumnCells();
    // Flag for deleted records
    deletedRows = false;
  }
//------------------------------------------------------------------------------
// Delete Row
//------------------------------------------------------------------------------
  public void delete() throws Exception
  { int[] selectRows;
    // Get the table row
    int rowId = 0;
    if (orderBuildOptionsTable.getSelectedRowCount() > 0)
    { rowId = orderBuildOptionsTable.getSelectedRow();
      // The selected indices are captured first because the loop clears and resets the selection.
      // Deleting from the highest index down keeps the lower indices valid, so {1, 3} deletes row
      // 3 and then row 1.
      selectRows = orderBuildOptionsTable.getSelectedRows();
      // Delete records, processing in reverse order
      for (int i = orderBuildOptionsTable.getSelectedRowCount()-1; i >= 0; i--)
      { rowId = selectRows[i];
        // Delete row
        try
        { orderBuildOptionsModel.deleteRow(rowId); }
        catch (Exception e)
        { throw e; }
        // Position selected row
        if (orderBuildOptionsModel.getRowCount() > 0)
        { // Clear the selection
          // After each deletion the row above the deleted one is selected, or row 0 when the first
          // row was removed.
          orderBuildOptionsTable.clearSelection();
          // If first record then select the first row
          if (rowId == 0)
          { orderBuildOptionsTable.addRowSelectionInterval(0, 0); }
          else
          { // Select previous row
            orderBuildOptionsTable.addRowSelectionInterval(rowId-1, rowId-1);
          }
        }
      }
      // Set the total weight
      setTotalWeight();
    }
    else
    { // Return error
      // Deleting with nothing selected is reported as an error, not ignored.
      throw new Exception("No Row Selected");
    }
  }
//------------------------------------------------------------------------------
// Return if any records have been modified
//------------------------------------------------------------------------------
  public boolean modified()
  { return orderBuildOptionsModel.modified(); }
//------------------------------------------------------------------------------
// Set table editable
//------------------------------------------------------------------------------
  public void setEditable(boolean editable)
  { this.editable = editable; }
//------------------------------------------------------------------------------
// Return the total option weight
//------------------------------------------------------------------------------
  public float getTotalOptionWeight()
  { float totalWeight = 0;
    // Parses the formatted quantity text back to a number, using the same format as the table.
    LightAmountField quantity = new LightAmountField();
    Vector<Object> key;
    // Set the format
    quantity.setAmountFormat(Params.quantityFormat);
    // Get the keys
    Vector<Vector<Object>> keys = orderBuildOptionsModel.getKeys();
    // Loop through all rows
    for (int j = 0; j < keys.size(); j++)
    { // Get the record
      // Key element 1 holds the option weight as a Float. Each row contributes weight times
      // quantity, so weight 2.5 with quantity 4 adds 10.
      key = keys.elementAt(j);
      // Extract the weight
      float weight = (Float)key.elementAt(1);
      // Get cell value and update amount field
      try
      { quantity.setAmount((String)orderBuildOptionsModel.getValueAt(j, 1));  }
      catch (Exception e)
      {}
      // Calculate weight total
      totalWeight = (float)(totalWeight+(weight*quantity.getAmount()));
    }
    // Return
    return totalWeight;
  }
//------------------------------------------------------------------------------
// Set the total weight
//------------------------------------------------------------------------------
  public void setTotalWeight() throws Exception
  { try
    { // Dynamically find and call the parent method to set the total weight
      Class parameterTypes[] = null;
      Object arguments[] = null;
      // getMethod finds only public methods, including inherited ones, and treats a null parameter
      // array as no parameters. A missing method surfaces as a plain Exception.
      Method setTotalWeightMethod = parent.getClass().getMethod("setTotalWeight", parameterTypes);

      // Any exception thrown by the parent's method is unwrapped from InvocationTargetException
      // and rethrown as it is.
      setTotalWeightMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    { throw new Exception("No setTotalWeight method found"); }
    catch (IllegalAccessException e)
    { throw new Exception("The setTotalWeight method could not be accessed"); }
    catch (InvocationTargetException e)
    { throw (Exception)e.getCause(); }
  }
  // Inner class implements the Table Model
  class OrderBuildOptionsModel extends AbstractTableModel
  { String[] columnNames = {"Build Option", "Qty"};
    // Holds the table data (vectors in a vector)
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    // Holds the record keys (vector of values)
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    // Holds the modified rows
    Vector<Integer> modifiedRows = new Vector<Integer>();
//------------------------------------------------------------------------------
// Default constructor
//------------------------------------------------------------------------------
    public OrderBuildOptionsModel()
    {}
//------------------------------------------------------------------------------
// Table query
//------------------------------------------------------------------------------
    public void executeQuery() throws Exception
    { // SQL
      // Rebuilds rows, keys and modifiedRows from the database, so a header click re-sorts only
      // while no rows are modified. deletedRows is not reset here.
      String query;
      // Create vectors to hold row data
      Vector<Object> newRow;
      // Create vectors to hold key data
      Vector<Object> newKey;
      // Create a new empty vector to hold the rows for the model
      rows = new Vector<Vector<Object>>();
      // Create a new empty vector to hold the keys for the model
      keys = new Vector<Vector<Object>>();
      // Clear the modification flag
      modifiedRows = new Vector<Integer>();
      // Amount field
      LightAmountField quantity = new LightAmountField();
      // Set the format
      quantity.setAmountFormat(Params.quantityFormat);
      // Construct the SQL
      query = " select tblVehicleOption.ID,"+
              "        tblVehicleOption.Description,"+
              "\t     tblOrderBuildOptions.Quantity,"+
              "\t     tblVehicleOption.Weight from"+
              "   tblOrderBuildOptions,"+
              "\t     tblVehicleOption where"+
              "  tblVehicleOption.ID = tblOrderBuildOptions.VehicleOptionID and"+
              "    tblVehicleOption.Type = "+OrderBuildOptions.this.type+" and"+
              "    tblOrderBuildOptions.OrderID = "+OrderBuildOptions.this.orderID;
      // Assemble the order by details
      if (sortColumn == 0)
      { query += " order by tblVehicleOption.Description "+sortDirection; }
      // Only columns 0 and 1 add an order by, and sortDirection only ever holds "asc" or "desc".
      if (sortColumn == 1)
      { query += " order by tblOrderBuildOptions.Quantity "+sortDirection; }
      // Execute database query
      try
      { // Execute the query
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        // Extract the results
        while (resultSet.next())
        { // Extract field values
          long optionID = resultSet.getLong(1);
          String optionName = resultSet.getString(2);
          quantity.setAmount(resultSet.getFloat(3));
          float weight = resultSet.getFloat(4);
          // Trim the text
          if (optionName != null)
          { optionName = optionName.trim(); }
          // Create a new vector and fill values
          newRow = new Vector<Object>();
          newRow.addElement(optionName);
          // Column 1 always holds the quantity as formatted text, never a number.
          newRow.addElement(quantity.getText());
          // Add the Vector to the vector of vectors
          rows.addElement(newRow);
          // Add a new key vector
          newKey = new Vector<Object>();
          // Same key layout as the add method: element 0 is the option ID and element 1 is the
          // weight.
          newKey.addElement(optionID);
          newKey.addElement(weight);
          // Add the Vector to the vector of vectors
          keys.addElement(newKey);
        }
        // Close the database resources
        resultSet.close();
        // Initialise model
        try
        { fireTableChanged(null); }
        catch(Exception e)
        {}
      }
      catch (SQLException ex)
      { // Throw error
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
    }
//------------------------------------------------------------------------------
// Empty Table
//------------------------------------------------------------------------------
    public void clear()
    { // Create a new empty vector to hold the rows for the model
      rows = new Vector<Vector<Object>>();
      // Create a new empty vector to hold the keys for the model
      keys = new Vector<Vector<Object>>();
      // Clear the modification flag
      modifiedRows = new Vector<Integer>();
      // Initialise model
      try
      { fireTableChanged(null); }
      catch(Exception e)
      {}
    }
//------------------------------------------------------------------------------
// Add a row into the model
//------------------------------------------------------------------------------
    public void addRow(int rowId)
    { int i;
      int row;
      // Update the modified rows list
      for (i = 0; i < modifiedRows.size(); i++)
      { row = modifiedRows.elementAt(i).intValue();
        // Modified rows at or below the insertion point move down by one before the new row is
        // recorded. For example, {2, 5} with an insert at 3 becomes {2, 6, 3}.
        if (row >= rowId)
        { modifiedRows.setElementAt(row+1, i);}
      }
      // Create a new row vector
      Vector<Object> newRow = new Vector<Object>();
      // Both cells and both key slots start as null, and the caller fills them. While key 0 is
      // null, checkDBRow reports no database row, and save cannot unbox the ID.
      newRow.addElement(null);
      newRow.addElement(null);
      // Insert new row into the model
      rows.insertElementAt(newRow, rowId);
      // Create a new key vector
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      newKey.addElement(null);
      // Insert key into the model
      keys.insertElementAt(newKey, rowId);
      // Set modifiedRows flag
      if (modifiedRows.indexOf(rowId) < 0)
      { modifiedRows.addElement(rowId); }
      // Notify table model
      try
      { fireTableChanged(null); }
      catch(Exception e)
      {}
    }
//------------------------------------------------------------------------------
// Remove a row from the model
//------------------------------------------------------------------------------
    public void deleteRow(int rowId) throws Exception
    { // Delete the database record, if any
      try
      { // Does the row exist in the database?
        // The database delete runs before any in-memory change, so if it throws, the model and
        // modifiedRows are left as they were.
        if (checkDBRow(rowId))
        { // Extract the key field
          // checkDBRow returned true, so key 0 is a non-null Long here.
          long optionID = ((Long)getKeyValueAt(rowId, 0)).longValue();
          // Delete the row
          String delete = " delete from tblOrderBuildOptions where"+
                          "  OrderID = "+OrderBuildOptions.this.orderID+" and"+
                          "    VehicleOptionID = "+optionID;
          // Run the statement
          DatabaseManager.executeUpdate("db_statement", delete);
          // Flag a record has been deleted
          deletedRows = true;
        }
      }
      catch (SQLException ex)
      { // Throw error
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch (Exception e)
      { throw e; }
      // Remove from modification flag
      if (modifiedRows.indexOf(rowId) >= 0)
      { modifiedRows.remove((Integer)rowId); }
      // Update the modified rows list
      int row;
      // Rows below the deleted one move up by one. For example, modified rows {1, 4, 6} become {1,
      // 5} after row 4 is deleted. The Integer cast in the remove above removes that value, not
      // the element at that index.
      for (int i = 0; i < modifiedRows.size(); i++)
      { row = modifiedRows. elementAt(i).intValue();
        if (row > rowId)
        { modifiedRows.setElementAt(row-1, i);}
      }
      // Remove the row
      rows.removeElementAt(rowId);
      // Remove the key
      keys.removeElementAt(rowId);
      // Notiifty table
      fireTableRowsDeleted(rowId, rowId);
    }
//------------------------------------------------------------------------------
// Save the changes made to the table
//------------------------------------------------------------------------------
    public void save() throws Exception
    { // SQL variable
      // A row leaves the loop only when its statement succeeds, and the first failure throws.
      // modifiedRows is then kept, so a retry updates the rows already inserted, because
      // checkDBRow now finds them.
      String saveStatement = "";
      // Amount field
      LightAmountField quantity = new LightAmountField();
      // Set the format
      quantity.setAmountFormat(Params.quantityFormat);
      // Loop through the modified rows
      for (int j = 0; j < modifiedRows.size();)
      { int rowId = modifiedRows.elementAt(j).intValue();
        // Validation
        // - Quantity
        if ((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
        { throw new Exception("Enter a quantity"); }
        // Get the keys
        long optionID = ((Long)getKeyValueAt(rowId, 0)).longValue();
        // Parse the quantity cell value
        try
        { quantity.setAmount((String)getValueAt(rowId, 1)); }
        catch (Exception e)
        { }
        // Insert or update record
        try
        { // Check whether the record already exists in the database
          // Insert or update is decided per row by querying the database, not by how the row got
          // into the model.
          if (!checkDBRow(rowId))
          { // SQL statement (insert values)
            saveStatement = " insert into tblOrderBuildOptions"+
                            "   (OrderID,"+
                            "    VehicleOptionID,"+
                            "    Quantity)"+
                            " values ("+
                            OrderBuildOptions.this.orderID+","+
                            optionID+","+
                            quantity.getAmount()+
                            ")";
          }
          else
          { // SQL statement (update)
            saveStatement = " update tblOrderBuildOptions set"+
                            "\t Quantity = "+quantity.getAmount()+
                            " where"+
                            "\t OrderID = "+OrderBuildOptions.this.orderID+" and"+
                            "\t VehicleOptionID = "+optionID;
          }
          // Run the statement
          try
          { // Execute the SQL
            // j advances only here, after the statement has run.
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            // Increment counter
            j++;
          }
          catch (SQLException ex)
          { // Throw error
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
          }
        }
        catch (Exception e)
        { throw e; }
      }
      // Clear modification flag
      modifiedRows = new Vector<Integer>();
    }
//------------------------------------------------------------------------------
// Check if the database row exists
//------------------------------------------------------------------------------
    private boolean checkDBRow(int rowId) throws Exception
    { // Flag for record
      // A row with no ID key counts as not saved, and no query is run.
      boolean DBrecord = false;
      // Does a row key exist?
      if (getKeyValueAt(rowId, 0) != null)
      { // Extract the key field
        long optionID = ((Long)getKeyValueAt(rowId, 0)).longValue();
        // Run the query to find row
        try
        { // Construct the SQL
          // Only the existence of a matching row matters, not its contents.
          String query = " select 0 from"+
                         "   tblOrderBuildOptions where"+
                         "  OrderID = "+OrderBuildOptions.this.orderID+" and"+
                         "    VehicleOptionID = "+optionID;
          // Execute the query
          ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
          // Extract value
          if (resultSet.next())
          { DBrecord = true; }
          // Close the database resources
          resultSet.close();
        }
        catch (SQLException ex)
        { // Throw error
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
      }
      // Return
      return DBrecord;
    }
//------------------------------------------------------------------------------
// Standard table model methods
//------------------------------------------------------------------------------
    public int getColumnCount()
    { return columnNames.length; }

    public int getRowCount()
    { return rows.size(); }

    public String getColumnName(int column)
    { if (columnNames[column] != null)
      { return columnNames[column]; }
      else
      { return ""; }
    }

    public Class getColumnClass(int column)
    { if (column == 0)
      { return String.class; }
      if (column == 1)
      { return String.class; }
      else
      { return Object.class; }
    }

    /**
     * Only the quantity column can be edited, and only while editable is true.
     */
    public boolean isCellEditable(int row, int column)
    { if (column == 1)
      { return editable; }
      else
      { return false; }
    }

    public Object getValueAt(int aRow, int aColumn)
    { // Get the row
      Vector<Object> row = rows.elementAt(aRow);
      // Return the data value
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn)
    { // Get the row
      Vector<Object> key = keys.elementAt(aRow);
      // Return the data value
      return key.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column)
    { // Add row to modified rows list
      // The row is marked modified before the value is checked, so it stays marked even if the
      // value is rejected below.
      if (modifiedRows.indexOf(row) < 0)
      { modifiedRows.addElement(row); }
      // Amount field
      LightAmountField quantity;
      // Quantity column
      if (column == 1)
      { // Format the quantity
        quantity = new LightAmountField();
        quantity.setAmountFormat(Params.quantityFormat);
        // An unparsable quantity shows an error and leaves the cell unchanged.
        try
        { quantity.setAmount((String)value);
          value = quantity.getText();
        }
        catch (Exception ex)
        { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      // Update the table row value
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
      // Column check
      if (column == 1)
      { // Set the total weight
        // Only quantity changes affect the total, so only they trigger a weight recalculation.
        try
        { setTotalWeight(); }
        catch(Exception ex)
        { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    }

    public void setKeyValueAt(Object value, int row, int column)
    { // Get the row
      Vector<Object> keyRow = keys.elementAt(row);
      // Update the table row value
      keyRow.setElementAt(value, column);
    }
//------------------------------------------------------------------------------
// Return if any records have been modified
//------------------------------------------------------------------------------
    public boolean modified()
    { if (modifiedRows.isEmpty() && !deletedRows)
      { return false; }
      else
      { return true; }
    }
//------------------------------------------------------------------------------
// Return the keys vector
//------------------------------------------------------------------------------
    public Vector<Vector<Object>> getKeys()
    { return keys; }
  }
}
