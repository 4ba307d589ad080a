/*
 * Shows, edits and stores the parts of one bill of materials for one order, kept in the table
 * tblOrderBillOfMaterialsParts, as a Swing panel with add and delete buttons, a six-column table
 * and a read-only total. find(orderID, bomID) records the two keys and has the inner model load
 * the rows, sorted by the column and direction chosen by header clicks. Cell edits go through the
 * model's setValueAt, which formats amounts, recomputes the line total and records the row index
 * in modifiedRows. save writes only those rows, as an update or an insert, while delete removes
 * saved rows from the database at once. Whenever the model fires a null change event, the caller
 * re-runs setColumnSizes and setColumnCells, because the table rebuilds its columns on that event.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A panel with the add/delete toolbar at the top, the parts table in the centre and the read-only
 * total at the bottom; the inner model reads this panel's orderID, bomID, sort and editable fields
 * and writes its total field directly.
 */
class OrderBillOfMaterialsParts extends JPanel {
  /**
   * The single model behind the table; it is an inner class, so every query and statement it
   * builds uses this panel's current orderID and bomID.
   */
  private OrderBillOfMaterialsPartsModel orderBillOfMaterialsPartsModel = new OrderBillOfMaterialsPartsModel();
  private JTable
  orderBillOfMaterialsPartsTable = new JTable(orderBillOfMaterialsPartsModel);
  private JScrollPane
  orderBillOfMaterialsPartsTableScrollPane =
  new JScrollPane(orderBillOfMaterialsPartsTable);
  /**
   * Model column index from 0 to 5; executeQuery maps each value to one database column in its
   * ORDER BY clause, and any other value adds no ordering.
   */
  private int sortColumn = 0;
  /**
   * Holds only "asc" or "desc", as set by the header click handler, and is appended as it stands
   * to the ORDER BY clause.
   */
  private String sortDirection = "asc";
  /**
   * The most recent key press seen by any cell editor; the Tab handlers read it for the Shift
   * state and set it back to null once the Tab is handled.
   */
  private KeyEvent lastKeyEvent;
  /**
   * Lowest selected row index, updated by the selection listener; it is -1 while nothing is
   * selected, because getMinSelectionIndex returns -1 for an empty selection.
   */
  private int selectedRow = 0;
  /**
   * Target of actionSave, which looks up and calls a public no-argument save method on whatever
   * object is passed here.
   */
  private Object parent;
  /**
   * Together with bomID, this limits every select, insert, update and delete to one order's bill;
   * both are set by find(long, long) and save(long, long) and reset to 0 by clear.
   */
  private long orderID;
  private long bomID;
  /**
   * Footer total, eight columns wide; executeQuery and updateTotals write to it, and the
   * constructor makes it read-only.
   */
  private AmountField totalBOMCostAmount = new AmountField(8);
  private JButton add = new JButton(Images.addIcon);
  private JButton delete = new JButton(Images.deleteIcon);
  /**
   * Shared switch: the model's isCellEditable returns it for every cell, and setEditable also
   * enables or disables both buttons with it.
   */
  private boolean editable = true;

  /**
   * Builds the toolbar, table and footer; the footer's amount format is applied separately by
   * init.
   */
  OrderBillOfMaterialsParts(Object parent) {
    this.parent = parent;
    JPanel controlPanel = setupControlPanel();
    resultsTable();
    totalBOMCostAmount.setEditable(false);
    JPanel totalPanel = new JPanel();
    totalPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    totalPanel.add(new JLabel("Total: "));
    totalPanel.add(totalBOMCostAmount);
    setLayout(new BorderLayout(0, 5));
    add(controlPanel, BorderLayout.NORTH);
    add(orderBillOfMaterialsPartsTableScrollPane, BorderLayout.CENTER);
    add(totalPanel, BorderLayout.SOUTH);
  }
  private JPanel setupControlPanel() {
    add.setMaximumSize(new Dimension(22, 22));
    add.setPreferredSize(new Dimension(22, 22));
    add.setToolTipText("Add");
    // The Add button inserts a blank row below the selection through add().
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        add();
      }
    });
    delete.setMaximumSize(new Dimension(22, 22));
    delete.setPreferredSize(new Dimension(22, 22));
    delete.setToolTipText("Delete");
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Any failure from delete(), such as no selected row or a database error, is shown in an
        // error dialog instead of being thrown out of the button handler.
        try {
          delete();
        } catch (Exception e) {
          JOptionPane.showMessageDialog(
            Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.add(add);
    controlPanel.add(delete);
    return controlPanel;
  }
  /**
   * Sets the table size, columns and selection tracking, and makes header clicks sort by reloading
   * from the database.
   */
  private void resultsTable() {
    orderBillOfMaterialsPartsTable.setPreferredScrollableViewportSize(
      new Dimension(470, 360));
    setColumnSizes();
    setColumnCells();
    orderBillOfMaterialsPartsTable.setShowHorizontalLines(false);
    orderBillOfMaterialsPartsTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // The source is the table's selection model, so the cast holds; the value is -1 when the
          // selection becomes empty.
          selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
        }
      });
    JTableHeader th = orderBillOfMaterialsPartsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel =
          orderBillOfMaterialsPartsTable.getColumnModel();
        // getColumnIndexAtX returns -1 for a click beyond the last column, and
        // convertColumnIndexToModel passes negative values through, so the -1 test below filters
        // such clicks; converting to the model index keeps sorting right after columns are dragged
        // into a new order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column =
          orderBillOfMaterialsPartsTable.convertColumnIndexToModel(viewColumn);
        // A single click sorts by that column, and another click on the same column flips between
        // ascending and descending. A different column starts ascending. Sorting reloads from the
        // database, so it is skipped while edits are unsaved.
        if (e.getClickCount() == 1 && column != -1 &&
            orderBillOfMaterialsPartsModel.modifiedRows.isEmpty()) {
          // Example: sorted on column 2 ascending, a click on column 2 gives descending, and a
          // following click on column 4 gives column 4 ascending.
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
          // Reloads through the model's executeQuery, which builds its ORDER BY from sortColumn
          // and sortDirection.
          find();
        }
      }
    });
  }
  /**
   * Widths are preferred sizes only. They must be set again after every fireTableChanged(null),
   * because the table then rebuilds its columns from the model and loses these settings.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    // Product Code
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(60);
    // Cost Code
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(60);
    // Description
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(200);
    // Cost
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(50);
    // Quantity
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(40);
    // Total Cost
    column = orderBillOfMaterialsPartsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(60);
    // adjust header height
    JTableHeader header = orderBillOfMaterialsPartsTable.getTableHeader();
    // A 32-pixel header leaves room for the two-line HTML titles of the code columns, such as
    // Product above Code.
    header.setPreferredSize(
      new Dimension(header.getWidth(), 32));
  }
  /**
   * Installs a renderer and an editor on each of the six columns. In every editor, Tab moves
   * editing to the next column and Shift+Tab to the previous one, wrapping from column 5 to 0 and
   * from 0 to 5. Like setColumnSizes, it has to be re-run whenever the table rebuilds its columns.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer =
      orderBillOfMaterialsPartsTable.getTableHeader().getDefaultRenderer();
    // Tooltip and centring are applied only when the header's default renderer is a
    // DefaultTableCellRenderer; any other renderer keeps its own look.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
        "Order Bill of Materials Parts");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(
        SwingConstants.CENTER);
    }

    // Product Code
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product code");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(0).setCellRenderer(
      renderer);
    TextField productCode = new TextField();
    productCode.setFont(productCode.getFont().deriveFont(11f));
    CellEditor
    editor = new com.welrira.utils.CellEditor(productCode);
    // Every editor here uses the same click count from Params to start editing.
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          // The Tab is consumed so that the table's own focus traversal does not act on it as
          // well, and editing moves within the same row to the chosen column.
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            // lastKeyEvent was just set to ke, so this tests whether Shift is held on the current
            // key press.
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       5);
            } else {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       1);
            }
            // Clearing it leaves no stale key event for the next key press in any editor.
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(0).setCellEditor(
      editor);
    // Cost code
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Cost code");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(1).setCellRenderer(
      renderer);
    TextField costCode = new TextField();
    costCode.setFont(costCode.getFont().deriveFont(11f));
    editor = new com.welrira.utils.CellEditor(costCode);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       0);
            } else {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       2);
            }
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(1).setCellEditor(
      editor);
    // Description
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Description");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(2).setCellRenderer(
      renderer);
    TextField description = new TextField();
    description.setFont(description.getFont().deriveFont(11f));
    editor = new com.welrira.utils.CellEditor(description);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       1);
            } else {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       3);
            }
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(2).setCellEditor(
      editor);
    // Unit Cost
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Unit cost");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(3).setCellRenderer(
      renderer);
    // Unit cost is entered through an AmountField with the amount format, while quantity below
    // uses the separate quantity format.
    AmountField unitCost = new AmountField();
    unitCost.setAmountFormat(Params.amountFormat);
    unitCost.setFont(unitCost.getFont().deriveFont(11f));
    editor = new com.welrira.utils.CellEditor(unitCost);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       2);
            } else {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       4);
            }
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(3).setCellEditor(
      editor);
    // Quantity
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(4).setCellRenderer(
      renderer);
    AmountField quantity = new AmountField();
    quantity.setAmountFormat(Params.quantityFormat);
    quantity.setFont(quantity.getFont().deriveFont(11f));
    editor = new com.welrira.utils.CellEditor(quantity);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       3);
            } else {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       5);
            }
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(4).setCellEditor(
      editor);
    // Total Cost
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total cost");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(5).setCellRenderer(
      renderer);
    // The total column is editable as well, even though a change to cost or quantity overwrites
    // it.
    AmountField totalCost = new AmountField();
    totalCost.setAmountFormat(Params.amountFormat);
    totalCost.setFont(totalCost.getFont().deriveFont(11f));
    editor = new com.welrira.utils.CellEditor(totalCost);
    editor.setClickCountToStart(Params.editTableCellClickCount);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null) {
          if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            ke.consume();
            if (lastKeyEvent.isShiftDown()) {
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       4);
            } else {
              // Tab on the last column wraps back to the product code of the same row.
              editCell(orderBillOfMaterialsPartsTable.getSelectedRow(),
                       0);
            }
            lastKeyEvent = null;
          }
        }
      }
    });
    orderBillOfMaterialsPartsTable.getColumnModel().getColumn(5).setCellEditor(
      editor);
  }
  /**
   * Places the top-left corner of the row's first cell at the viewport origin, so that row becomes
   * the top visible row, then repaints the main frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = orderBillOfMaterialsPartsTableScrollPane.getViewport();
    Rectangle rect = orderBillOfMaterialsPartsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }
  /**
   * Starts editing a given cell later on the event queue, so the switch happens after the current
   * event (a key press, or the setValueAt call made while an editor stops) has finished. Focus
   * goes to the table first and then to the editor's component, so typing lands in the cell. The
   * cast requires the column's editor to be a DefaultCellEditor.
   */
  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        orderBillOfMaterialsPartsTable.editCellAt(row, column);
        orderBillOfMaterialsPartsTable.requestFocus();
        ((DefaultCellEditor)orderBillOfMaterialsPartsTable.getCellEditor(row,
                                                                         column)).
        getComponent().requestFocus();
      }
    });
  }
  /**
   * Calls the parent's public no-argument save method through reflection; null parameter types and
   * arguments mean an empty parameter list. A missing or inaccessible method becomes an exception
   * with a message, and an exception thrown inside save is unwrapped and rethrown as its own type.
   */
  public void actionSave() throws Exception {
    try {
      Class parameterTypes[] = null;
      Object arguments[] = null;
      Method method = parent.getClass().getMethod("save", parameterTypes);
      method.invoke(parent, arguments);
      return;
    } catch (NoSuchMethodException e) {
      throw new Exception("No save method found");
    } catch (IllegalAccessException e) {
      throw new Exception("The save method could not be accessed");
    } catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
  /**
   * Sets the footer's amount format; it must run before the footer shows a value for that value to
   * be formatted.
   */
  public void init() {
    totalBOMCostAmount.setAmountFormat(Params.amountFormat);
  }
  /**
   * Has no body; clear calls it as its filter reset step.
   */
  public void clearFilter() {
  }
  /**
   * Empties the panel: the keys go back to 0, the model drops all rows and pending changes, and
   * the columns are set up again after the model's null change event. A failure while blanking the
   * footer is ignored.
   */
  public void clear() {
    orderID = 0;
    bomID = 0;
    clearFilter();
    orderBillOfMaterialsPartsModel.clear();
    setColumnSizes();
    setColumnCells();
    try {
      totalBOMCostAmount.setAmount("");
    } catch (Exception e) {
    }
  }
  /**
   * Stores the order and bill keys used by every later query, then loads with the current sort.
   */
  public void find(long orderID, long bomID) {
    this.orderID = orderID;
    this.bomID = bomID;
    find();
  }
  /**
   * Reloads rows for the current keys and sort. A query failure is shown in a dialog rather than
   * thrown, so the columns are still rebuilt and the wait cursors on the frame, panel and header
   * are still reset afterwards.
   */
  public void find() {
    // cursor stuff
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    orderBillOfMaterialsPartsTable.getTableHeader().setCursor(
      Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      orderBillOfMaterialsPartsModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // Select the first row.
    if (orderBillOfMaterialsPartsModel.getRowCount() < 1) {
      // With no rows, the model is cleared and the columns set up again, leaving an empty table
      // with its renderers and editors in place.
      orderBillOfMaterialsPartsModel.clear();
      orderBillOfMaterialsPartsModel.clear();
      setColumnSizes();
      setColumnCells();
    } else {
      // The model's null change event cleared the selection, so the first row is selected again
      // here and the table takes focus.
      orderBillOfMaterialsPartsTable.addRowSelectionInterval(0, 0);
      orderBillOfMaterialsPartsTable.requestFocus();
    }
    // Cursor stuff
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    orderBillOfMaterialsPartsTable.getTableHeader().
    setCursor(Cursor.getDefaultCursor());
  }
  /**
   * Inserts a blank row just below the selection and opens its product code for editing.
   */
  public void add() {
    // Stop current editing.
    if (orderBillOfMaterialsPartsTable.isEditing()) {
      ((DefaultCellEditor)orderBillOfMaterialsPartsTable.getCellEditor()).
      stopCellEditing();
    }
    // Example: with row 2 selected, the new row goes to index 3; with nothing selected, it goes to
    // index 0 at the top.
    int rowId = 0;
    // Get selected row.
    if (orderBillOfMaterialsPartsTable.getSelectedRowCount() > 0) {
      rowId = orderBillOfMaterialsPartsTable.getSelectedRow();
      rowId++;
    }
    // Add row.
    orderBillOfMaterialsPartsModel.addRow(rowId);
    // addRow fired a null change event, so the columns have been rebuilt and need their sizes,
    // renderers and editors again.
    setColumnSizes();
    setColumnCells();
    // Select the added rows new position.
    orderBillOfMaterialsPartsTable.addRowSelectionInterval(rowId, rowId);
    // Scroll table to ensure added row is seen.
    scrollRowToVisible(rowId);
    // Editing starts on the product code, column 0, of the new row.
    editCell(rowId, 0);

  }
  /**
   * Sets the order and bill keys that the inserts and updates will carry, then saves.
   */
  public void save(long orderID, long bomID) throws Exception {
    this.orderID = orderID;
    this.bomID = bomID;
    save();
  }
  /**
   * Stops any open editor first so the value being typed reaches the model through setValueAt and
   * is included. A database failure is reported with its SQL state and error code, any other
   * failure such as a validation message is passed on unchanged, and both ask DatabaseManager to
   * roll back the "db" connection, ignoring errors from the rollback itself.
   */
  public void save() throws Exception {
    // Stop current editing.
    if (orderBillOfMaterialsPartsTable.isEditing()) {
      ((DefaultCellEditor)orderBillOfMaterialsPartsTable.getCellEditor()).
      stopCellEditing();
    }
    try {
      orderBillOfMaterialsPartsModel.save();
    } catch (SQLException ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception ex2) {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
        "] Database error code:" + ex.getErrorCode());
    } catch (Exception ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception ex2) {
      }
      throw ex;
    }
    setColumnSizes();
    setColumnCells();
  }
  /**
   * Deletes every selected row, from the database as well when the row has been saved, then
   * selects the row above the last one removed.
   */
  public void delete() throws Exception {
    // Stop current editing.
    if (orderBillOfMaterialsPartsTable.isEditing()) {
      ((DefaultCellEditor)orderBillOfMaterialsPartsTable.getCellEditor()).
      stopCellEditing();
    }
    int rowId = 0;
    if (orderBillOfMaterialsPartsTable.getSelectedRowCount() > 0) {
      rowId = orderBillOfMaterialsPartsTable.getSelectedRow();
      // Delete selected rows.
      int selectRows[] = orderBillOfMaterialsPartsTable.getSelectedRows();
      for (int i = orderBillOfMaterialsPartsTable.getSelectedRowCount() - 1;
           i >= 0; i--) {
        // Going from the highest index down keeps the remaining indexes valid: with rows 1 and 4
        // selected, row 4 is removed first, and index 1 still points at the same row.
        rowId = selectRows[i];
        try {
          // Delete the current row
          orderBillOfMaterialsPartsModel.deleteRow(rowId);
        } catch (Exception e) {
          // A failure stops the loop; rows already removed in earlier passes stay removed from
          // both the model and the database.
          throw e;
        }
        // Select the row above the deleted row.
        if (orderBillOfMaterialsPartsModel.getRowCount() > 0) {
          orderBillOfMaterialsPartsTable.clearSelection();
          // After deleting row 0 the new first row is selected; otherwise the row above is
          // selected. Nothing is selected once the table is empty.
          if (rowId == 0) {
            orderBillOfMaterialsPartsTable.addRowSelectionInterval(0, 0);
          } else {
            orderBillOfMaterialsPartsTable.addRowSelectionInterval(rowId - 1,
              rowId - 1);
          }
        }
      }
    } else {
      // Reached when no row is selected; the Delete button shows this message in a dialog.
      throw new Exception("No Row Selected");
    }
  }
  /**
   * True while any row index is recorded as changed since the last load, clear or successful save.
   */
  public boolean modified() {
    return orderBillOfMaterialsPartsModel.modified();
  }
  /**
   * Enables or disables editing of every cell through the model's isCellEditable, and the Add and
   * Delete buttons with it.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    add.setEnabled(editable);
    delete.setEnabled(editable);
  }
  /**
   * Table data kept in parallel vectors: index i in rows and in keys describes the same line, and
   * modifiedRows holds such indexes, so every insertion or removal must shift all three together.
   */
  class OrderBillOfMaterialsPartsModel extends AbstractTableModel {
    /**
     * The HTML titles break the two code headers onto two lines, which the 32-pixel header height
     * allows for.
     */
    String[]
    columnNames =
    {
    "<html><div align=center>Product<br>Code</div></html>",
    "<html><div align=center>Cost<br>Code</div></html>", "Description",
    "Cost", "Quantity", "Total"};
    /**
     * Each row holds six values in column order: the codes and description as trimmed strings and
     * the three amounts as formatted strings; a new row starts with six nulls.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>> ();
    /**
     * Each key holds a single Integer ID from the database, or null for a row that has not yet
     * been inserted.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>> ();
    /**
     * Indexes of rows that save must write; adds check indexOf first, so an index appears at most
     * once.
     */
    Vector<Integer> modifiedRows = new Vector<Integer> ();

    public OrderBillOfMaterialsPartsModel() {
    }
    /**
     * Replaces rows, keys and modifiedRows with fresh vectors, which discards any unsaved edits,
     * then loads the current order's bill in the requested order. It also sums the total-cost
     * column into the footer and fires a null change event.
     */
    public void executeQuery() throws Exception {
      rows = new Vector<Vector<Object>> ();
      keys = new Vector<Vector<Object>> ();
      modifiedRows = new Vector<Integer> ();
      LightAmountField quantity = new LightAmountField();
      quantity.setAmountFormat(Params.quantityFormat);
      LightAmountField unitCost = new LightAmountField();
      unitCost.setAmountFormat(Params.amountFormat);
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(Params.amountFormat);
      // Running total of the total cost column.
      float totalBOMCostAmnt = 0;
      // The keys are numbers and are joined into the text as they stand; the sort clause is
      // appended below.
      String query =
        " select ID,        ProductCode,        CostCode,        Description," +
        "        UnitCost,        Quantity,        TotalCost from   tblOrderBillOfMaterialsParts where  OrderID = " +
        orderID + " and    BOMID = " + bomID;
      // Model columns 0 to 5 map to ProductCode, CostCode, Description, UnitCost, Quantity and
      // TotalCost, the same order in which the row vectors are filled.
      if (sortColumn == 0) {
        query = query + " order by ProductCode " + sortDirection;
      }
      if (sortColumn == 1) {
        query = query + " order by CostCode " + sortDirection;
      }
      if (sortColumn == 2) {
        query = query + " order by Description " + sortDirection;
      }
      if (sortColumn == 3) {
        query = query + " order by UnitCost " + sortDirection;
      }
      if (sortColumn == 4) {
        query = query + " order by Quantity " + sortDirection;
      }
      if (sortColumn == 5) {
        query = query + " order by TotalCost " + sortDirection;
      }
      try {
        // Execute statement.
        ResultSet resultSet =
          DatabaseManager.executeQuery("db_statement", query);
        // Iterate results.
        while (resultSet.next()) {
          // get each value from tblOrderBillOfMaterialsParts
          int ID = resultSet.getInt(1);
          String productCode = resultSet.getString(2);
          String costCode = resultSet.getString(3);
          String description = resultSet.getString(4);
          // Load the amounts into amount fields so the values are formatted before they get into the cells.
          unitCost.setAmount(resultSet.getFloat(5));
          quantity.setAmount(resultSet.getFloat(6));
          totalCost.setAmount(resultSet.getFloat(7));
          // Trim trailing and leading white space.
          if (productCode != null) {
            // A null column value stays null; only non-null text is trimmed.
            productCode =
              productCode.trim();
          }
          if (costCode != null) {
            costCode = costCode.trim();
          }
          if (description != null) {
            description =
              description.trim();
          }
          // Calculate a running total for the total cost.
          totalBOMCostAmnt += totalCost.getAmount();
          // Create row in correct order to match the columns.
          Vector<Object> newRow = new Vector<Object> ();
          // The amounts are stored as text from the formatting fields, so the table shows them in
          // the configured format and setValueAt and save parse them back from that text.
          newRow.addElement(productCode); // column 0
          newRow.addElement(costCode); // column 1
          newRow.addElement(description); // column 2
          newRow.addElement(unitCost.getText()); // column 3
          newRow.addElement(quantity.getText()); // column 4
          newRow.addElement(totalCost.getText()); // column 5
          // Assign formatted values to formatted table
          rows.addElement(newRow);
          // Keep the row's key alongside the displayed values.
          Vector<Object> newKey = new Vector<Object> ();
          // ID is the first selected column and identifies the line together with OrderID and
          // BOMID in the update, delete and existence queries.
          newKey.addElement(new Integer(ID));
          keys.addElement(newKey);
        } //end while
        resultSet.close();
        // The footer gets the sum of every loaded line's total cost.
        totalBOMCostAmount.setAmount(totalBOMCostAmnt);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      try {
        // A null event tells the JTable that everything changed; it then clears the selection and
        // rebuilds its columns, which is why the callers set up column sizes and cells again.
        fireTableChanged(null);
      } catch (Exception ex) {
      }
      return;
    }
    /**
     * Drops all rows, keys and pending changes and fires the same null change event as a load.
     */
    public void clear() {
      rows = new Vector<Vector<Object>> ();
      keys = new Vector<Vector<Object>> ();
      modifiedRows = new Vector<Integer> ();
      try {
        fireTableChanged(null);
      } catch (Exception ex) {
      }
    }
    /**
     * Inserts a blank row at rowId and shifts the recorded indexes. Example: modifiedRows {2, 5}
     * and an insert at 3 gives {2, 6}, and then 3 is added for the new row, giving {2, 6, 3}.
     */
    public void addRow(int rowId) {
      // modifiedRows.
      //  If an added row is added then subsequent modified rows
      //  need to be incremented.
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }
      // tblOrderBillOfMaterialsParts.
      Vector<Object> newRow = new Vector<Object> ();
      // The six nulls leave the row incomplete, so save rejects it until description, unit cost,
      // quantity and total are filled.
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      Vector<Object> newKey = new Vector<Object> ();
      // A null key marks the row as not yet in the database, so checkDBRow answers false and save
      // inserts it.
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      // modifiedRows.
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null);
      } catch (Exception ex) {
      }
      return;
    }
    /**
     * Removes a row; if its key exists in the database for this order and bill, the database
     * delete runs at once rather than at save. A delete failure is thrown before the model
     * changes, so the row stays in place.
     */
    public void deleteRow(int rowId) throws Exception {
      // Is the row in the db.
      try {
        if (checkDBRow(rowId)) {
          // Get key value
          int ID = ( (Integer)getKeyValueAt(rowId, 0)).intValue();
          // Build delete statement.
          String delete =
            " delete from tblOrderBillOfMaterialsParts where " +
            " OrderID = " + orderID +
            " and    BOMID = " + bomID +
            " and    ID = " + ID;
          try {
            DatabaseManager.executeUpdate("db_statement", delete);
          } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
          }
        }
      } catch (Exception ex) {
        throw ex;
      }
      // modifiedRows.
      //  If a deleted row is in the list then delete it
      //  and decrement subsequent rows.
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        // Passing an Integer selects Vector.remove(Object), which removes that value, not the
        // element at that position.
        modifiedRows.remove(new Integer(rowId));
      }
      // Example: modifiedRows {1, 3, 5} and deleting row 3 gives {1, 4}; index 1 is below the
      // deleted row and stays.
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      // Delete the row from the table model
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // Tell the listeners a row has been deleted.
      fireTableRowsDeleted(rowId, rowId);
      // The footer is recomputed from the lines that remain.
      updateTotals();
      return;
    }
    /**
     * Writes each recorded row in the order it was recorded and throws at the first row that fails
     * validation or the database. Rows handled before the failure have already been written and
     * inserted rows already carry their new key, while modifiedRows is emptied only after every
     * row succeeds, so a retry covers the same rows and turns those inserts into updates.
     */
    public void save() throws Exception {
      // Build save statement.
      String saveStatement = "";
      // These three formatting fields are reused for every row; each row's values are parsed into
      // them before its statement is built.
      LightAmountField quantity = new LightAmountField();
      quantity.setAmountFormat(Params.quantityFormat);
      LightAmountField unitCost = new LightAmountField();
      unitCost.setAmountFormat(Params.amountFormat);
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(Params.amountFormat);
      // Only go through the modified rows
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();
        // Validate the row before saving.
        if ( (String)getValueAt(rowId, 2) == null ||
             ( (String)getValueAt(rowId, 2)).equals("")) {
          throw new Exception("Enter a description");
        }
        if ( (String)getValueAt(rowId, 3) == null ||
             ( (String)getValueAt(rowId, 3)).equals("")) {
          throw new Exception("Enter a unit cost");
        }
        if ( (String)getValueAt(rowId, 4) == null ||
             ( (String)getValueAt(rowId, 4)).equals("")) {
          throw new Exception("Enter a quantity");
        }
        if ( (String)getValueAt(rowId, 5) == null ||
             ( (String)getValueAt(rowId, 5)).equals("")) {
          throw new Exception("Enter a total cost");
        }
        // Put the table model values into variables.
        String productCode = (String)getValueAt(rowId, 0);
        String costCode = (String)getValueAt(rowId, 1);
        String description = (String)getValueAt(rowId, 2);
        try {
          unitCost.setAmount( (String)getValueAt(rowId, 3));
        } catch (Exception ex) {
        }
        try {
          quantity.setAmount( (String)getValueAt(rowId, 4));
        } catch (Exception ex) {
        }
        try {
          totalCost.setAmount( (String)getValueAt(rowId, 5));
        } catch (Exception ex) {
        }
        // Format character fields.
        if (productCode != null) {
          // Non-null text is trimmed, passed through StringManager.SQLStringFormat and wrapped in
          // single quotes; a null value stays null, and string concatenation writes it as the word
          // null, giving SQL NULL in that column.
          productCode = "'" +
            StringManager.SQLStringFormat(productCode.trim())
            +
            "'";
        }
        if (costCode != null) {
          costCode = "'" +
            StringManager.SQLStringFormat(costCode.trim()) + "'";
        }
        if (description != null) {
          description = "'" +
            StringManager.SQLStringFormat(description.trim())
            +
            "'";
        }
        // Get the key value.
        int ID = 0;
        // Whether the row is updated or inserted depends on checkDBRow, which queries the database
        // for the row's key.
        try {
          // If reference to the table is in the Database then this is an update.
          if (checkDBRow(rowId)) {
            // Get key value
            ID =
              ( (Integer)getKeyValueAt(rowId, 0)).
              intValue();
            // Build update query.
            saveStatement =
              " update tblOrderBillOfMaterialsParts set " +
              "   ProductCode = " + productCode +
              ",        CostCode = " + costCode +
              ",        Description = " + description +
              ",        UnitCost = " + unitCost.getAmount() +
              ",        Quantity = " + quantity.getAmount() +
              ",\t TotalCost = " + totalCost.getAmount() +
              " where\t OrderID = " + orderID +
              " and\t BOMID = " + bomID +
              " and\t ID = " + ID;
            // Execute update.
            try {
              // Failures are rethrown with the SQL state and error code added to the message.
              DatabaseManager.executeUpdate(
                "db_statement", saveStatement);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                  "] Database error code:" + ex.getErrorCode());
            }
          } else {
            // If reference to the table is not in the Database then this is an insert.
            // Get next key value from the table.
            // Select max(ID)+1 from table.
            try {
              // A new row gets the next ID for this order and bill, and that ID is stored in its
              // key so a later save finds the row and updates it.
              ID = getID();
              // Assign to the table model.
              setKeyValueAt(new Integer(ID), rowId, 0);
            } catch (Exception ex) {
              throw ex;
            }
            // Build insert statement.
            saveStatement =
              " insert into " +
              "tblOrderBillOfMaterialsParts" +
              "   (OrderID," +
              "    BOMID," +
              "    ID," +
              "    ProductCode," +
              "    CostCode," +
              "    Description," +
              "    UnitCost," +
              "    Quantity," +
              "    TotalCost)" +
              " values (" + orderID +
              "," + bomID +
              "," + ID +
              "," + productCode +
              "," + costCode +
              "," + description +
              "," + unitCost.getAmount() +
              "," + quantity.getAmount() +
              "," + totalCost.getAmount() + ")";
            // Execute update.
            try {
              // Failures are rethrown with the SQL state and error code added to the message.
              DatabaseManager.executeUpdate("db_statement",
                saveStatement);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                  "] Database error code:" + ex.getErrorCode());
            }
          }
        } catch (Exception ex) {
          throw ex;
        }
      }
      // Reached only after every recorded row is written, so a failed save keeps the full list for
      // the next attempt.
      modifiedRows = new Vector<Integer> ();
    }
    /**
     * Reports whether a row exists in the database: a null key answers false without a query, and
     * otherwise a select on OrderID, BOMID and the key confirms it.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        // A key is set, so the row may be in the DB.
        // Check DB to confirm.
        int ID = ( (Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
          // Select records which match key.
          String query =
            " select 0 from " +
            "  tblOrderBillOfMaterialsParts" +
            " where  OrderID = " + orderID +
            " and    BOMID = " + bomID +
            " and    ID = " + ID;
          // Execute query.
          ResultSet resultSet =
            DatabaseManager.executeQuery("db_statement", query);
          // Did we find the row?
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                              "] Database error code:" + ex.getErrorCode());
        }
      } // if
      return DBrecord;
    }
    /**
     * Returns the highest existing ID for this order and bill plus 1. Example: IDs 1, 2 and 7 give
     * 8. With no rows, max returns SQL NULL, getInt reads it as 0, and the result is 1.
     */
    private int getID() throws Exception {
      int ID = 0;
      try {
        // Get max value from table.
        String query =
          " select max(ID) from " +
          "  tblOrderBillOfMaterialsParts" +
          " where  OrderID = " + orderID +
          " and\t BOMID = " + bomID;
        // Execute query.
        ResultSet resultSet =
          DatabaseManager.executeQuery("db_statement", query);
        // Move cursor to first row in result set.
        if (resultSet.next()) {
          ID = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }
      // Add 1 to it for the return value.
      ID++;
      return ID;
    }
    /**
     * Six columns, one per title in columnNames.
     */
    public int getColumnCount() {
      return columnNames.length;
    }
    public int getRowCount() {
      return rows.size();
    }
    /**
     * Returns an empty title for a null entry; the index must be between 0 and 5.
     */
    public String getColumnName(int column) {
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }
    /**
     * Every column, amounts included, is String, which is why amounts are formatted to text before
     * they are stored in the rows.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      }
      if (column == 1) {
        return String.class;
      }
      if (column == 2) {
        return String.class;
      }
      if (column == 3) {
        return String.class;
      }
      if (column == 4) {
        return String.class;
      }
      if (column == 5) {
        return String.class;
      }
      return Object.class;
    }
    /**
     * Gives the same answer for every cell, the total column included, based on the panel's
     * editable flag.
     */
    public boolean isCellEditable(int row, int column) {
      return editable;
    }
    /**
     * Reads from the row vectors; a row index outside the vector makes Vector.elementAt throw.
     */
    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    /**
     * Keys hold one element, so only column 0 is valid here.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }
    /**
     * Called when an editor commits a value. The row is recorded as modified before validation, so
     * a rejected value still marks it. Amounts are parsed and stored as formatted text, and a
     * change to cost or quantity recomputes the line total and the footer.
     */
    public void setValueAt(Object value, int row, int column) {
      // modifiedRows.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      // Perform automatic validation on numeric fields
      if (column == 4) {
        LightAmountField quantity = new LightAmountField();
        quantity.setAmountFormat(Params.quantityFormat);
        try {
          quantity.setAmount( (String)value);
          value = quantity.getText();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
          editCell(row, column);
          return;
        }

      }
      // Unit cost and total use the amount format; the handling of errors is the same as for
      // quantity.
      if (column == 3 || column == 5) {
        LightAmountField cost = new LightAmountField();
        cost.setAmountFormat(Params.amountFormat);
        try {
          cost.setAmount( (String)value);
          value = cost.getText();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
          editCell(row, column);
          return;
        }
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      // Only this cell is announced as changed, so the table keeps its columns and selection.
      fireTableCellUpdated(row, column);
      // Recomputes the total as quantity times unit cost. Example: unit cost 2.50 and quantity 4
      // give 10, stored in the amount format. The nested call for column 5 goes through the amount
      // branch and stops there, because 5 is neither 3 nor 4.
      if (column == 3 || column == 4) {
        LightAmountField unitCost = new LightAmountField();
        unitCost.setAmountFormat(Params.amountFormat);
        LightAmountField quantity = new LightAmountField();
        quantity.setAmountFormat(Params.quantityFormat);
        LightAmountField totalCost = new LightAmountField();
        totalCost.setAmountFormat(Params.amountFormat);
        try {
          // Parse failures here are ignored, and the product is taken from whatever amounts the
          // fields then hold.
          unitCost.setAmount( (String)getValueAt(row, 3));
        } catch (Exception ex) {
        }
        try {
          quantity.setAmount( (String)getValueAt(row, 4));
        } catch (Exception ex) {
        }
        totalCost.setAmount(quantity.getAmount() * unitCost.getAmount());
        setValueAt(totalCost.getText(), row, 5);
        // Only cost and quantity changes refresh the footer at this point; a direct edit of column
        // 5 reaches it the next time updateTotals runs or the data is reloaded.
        updateTotals();
      }

    }
    /**
     * Changes the stored key without firing an event or recording a modification, since keys are
     * never displayed.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }
    /**
     * True while any row index is recorded, whether from addRow or from setValueAt.
     */
    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      }
      return true;
    }
    /**
     * Parses the total-cost text of every row and writes the float sum to the footer; save and
     * deleteRow keep row order, so the sum covers every current line.
     */
    private void updateTotals() {
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(Params.amountFormat);
      float totalBOMCostAmnt = 0;
      for (int i = 0; i < rows.size(); i++) {
        try {
          totalCost.setAmount( (String)getValueAt(i, 5));
        } catch (Exception ex) {
        }
        totalBOMCostAmnt += totalCost.getAmount();
      }
      totalBOMCostAmount.setAmount(totalBOMCostAmnt);
    }
  }
}
