/*
 * Shows and edits the vehicle options attached to one quote: a table backed by an inner model
 * whose rows hold display strings and whose parallel keys hold each option's ID and weight, with
 * add and delete buttons above it. Callers load a quote with find(orderQuoteID) and persist it
 * with save(orderQuoteID); both store the ID in a field that every model query reads, so it must
 * be set before the model talks to the database. Added rows and quantity edits only mark row
 * indices in modifiedRows and are written on save as inserts or updates, while deletes reach the
 * database at once. Whenever the priced total can change, it is pushed to the parent object
 * through a reflectively called updateTotalOptionCost(Float) method.
 */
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
 * Vehicle options panel
 */
class OrderQuoteOptions extends JPanel {

    // panel variables

    private Object parent;
    /**
     * Owner for every error message and for the option picker dialog; it is also repainted after
     * scrolling a new row into view.
     */
    private EscapeDialog parentDialog;

    /**
     * Make and model IDs only filter the catalogue query in add(); they do not affect the options
     * already stored on the quote.
     */
    private long vehicleMakeID;
    private long vehicleModelID;

    /**
     * Inner (non-static) model, so its queries read this panel's orderQuoteID, sortColumn and
     * sortDirection, and deleteRow sets the panel's deletedRows flag.
     */
    private OrderQuoteOptionsModel orderQuoteOptionsModel =
        new OrderQuoteOptionsModel();

    /**
     * Table and scroll pane are built over the model at field initialisation, before the
     * constructor body runs, so resultsTable can configure them straight away.
     */
    private JTable orderQuoteOptionsTable = new JTable(orderQuoteOptionsModel);
    private JScrollPane orderQuoteOptionsTablePane =
        new JScrollPane(orderQuoteOptionsTable);

    /**
     * Model column index (0 Option, 1 Price, 2 Qty) used by executeQuery to choose its order by
     * column; sortDirection is appended to the SQL as is and only ever holds "asc" or "desc".
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    /**
     * Set by find(long) and save(long) and zeroed by copy(); every select, insert, update and
     * delete in the model filters on this value.
     */
    private long orderQuoteID;

    /* panel states */

    private boolean deletedRows = false;

    /**
     * Panel constructor
     * @param  parent    Parent quote panel
     * @param  vehicleMakeID   The car make ID
     * @param  vehicleModelID  The car model ID
     */
    OrderQuoteOptions(Object parent, EscapeDialog parentDialog,
        long vehicleMakeID, long vehicleModelID) {

        // The constructor stores its arguments and builds the widgets, but loads no data; the
        // table stays empty until find(long) is called.
        this.parent = parent;
        this.parentDialog = parentDialog;
        this.vehicleMakeID = vehicleMakeID;
        this.vehicleModelID = vehicleModelID;

        // Configures columns and the sort listener first, then lays out the buttons above the
        // scrollable table.
        resultsTable();

        setLayout(new BorderLayout(0, 5));

        add(setupControlPanel(), BorderLayout.NORTH);
        add(orderQuoteOptionsTablePane, BorderLayout.CENTER);
    }

    /**
     * <code>setupControlPanel</code> method
     *
     * @return Jpanel
     */
    private JPanel setupControlPanel() {

        // Icon buttons are held at a fixed 22 by 22 pixels so the left-aligned flow layout packs
        // them tightly.
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add vehicle option");
        addButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Any exception from add(), including one rethrown from the parent's total
                    // update, is shown to the user instead of propagating into the event thread.
                    try {
                        add();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentDialog,
                                                      ex.getMessage(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete vehicle option");
        deleteButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // delete() throws "No Row Selected" when nothing is selected; that message
                        // also ends up in this dialog.
                        delete();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentDialog,
                                                      ex.getMessage(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        JPanel controlPanel = new JPanel();

        // Left alignment with zero gaps keeps the two buttons flush together in the top left
        // corner.
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        return controlPanel;

    }

    /**
     * <code>resultsTable<code> method
     */
    private void resultsTable() {

        // Preferred viewport of 380 by 100 pixels; the three preferred column widths below add up
        // to this width.
        orderQuoteOptionsTable.setPreferredScrollableViewportSize(new Dimension(
                380, 100));
        // Widths and renderers must be applied to the current column model; they are reapplied
        // after every full table refresh for the same reason.
        setColumnSizes();
        setColumnCells();

        orderQuoteOptionsTable.setShowHorizontalLines(false);

        /* sort data */

        JTableHeader th = orderQuoteOptionsTable.getTableHeader();
        th.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    TableColumnModel columnModel = orderQuoteOptionsTable.
                        getColumnModel();
                    // getColumnIndexAtX gives -1 when the click lies past the last column, and the
                    // converted value stays negative, so the check below ignores it.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = orderQuoteOptionsTable.
                        convertColumnIndexToModel(viewColumn);

                    if ( (e.getClickCount() == 1) && (column != -1) &&
                        orderQuoteOptionsModel.modifiedRows.isEmpty()) {

                        // Clicking the same header again flips the direction, a different header
                        // starts ascending; for example, clicking Price twice from the default
                        // Option sort gives Price asc, then Price desc.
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
                        // Sorting is done by the database. executeQuery reloads every row and
                        // resets modifiedRows, so the sort is skipped while rows added or edited
                        // since the last save are still unsaved.
                        find();
                    }
                }
            });

    }

    /**
     * <code>setColumnSizes</code> method
     */
    private void setColumnSizes() {

        TableColumn column = null;

        // Preferred widths of 250, 80 and 50 pixels for Option, Price and Qty.
        column = orderQuoteOptionsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);

        column = orderQuoteOptionsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);

        column = orderQuoteOptionsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50);

    }

    /**
     * <code>setColumnCells</code> method
     */
    private void setColumnCells() {

        /* set column header renderer */

        TableCellRenderer headerRenderer = orderQuoteOptionsTable.getTableHeader().
            getDefaultRenderer();
        // The tooltip and centring are only applied when the look and feel supplies a
        // DefaultTableCellRenderer for headers; otherwise headers keep their default look.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ( (DefaultTableCellRenderer) headerRenderer).
                setToolTipText("Vehicle Options");
            ( (DefaultTableCellRenderer) headerRenderer).
                setHorizontalAlignment(SwingConstants.CENTER);
        }

        /* set column cell renderers */

        MyDefaultCellRenderer renderer; // default column cell renderer

        /* option column */

        renderer = new MyDefaultCellRenderer();
        // Each column gets its own renderer instance so tooltips and alignment differ per column:
        // text left, numbers right.
        renderer.setToolTipText("Option");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        orderQuoteOptionsTable.getColumnModel().getColumn(0).setCellRenderer(
            renderer);

        /* option price column */

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Option price");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        orderQuoteOptionsTable.getColumnModel().getColumn(1).setCellRenderer(
            renderer);

        /* quantity column */

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Quantity");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        orderQuoteOptionsTable.getColumnModel().getColumn(2).setCellRenderer(
            renderer);

        // Quantity cells are edited through an AmountField using the same quantity format that
        // setValueAt uses to reformat the value, with the click count to start editing taken from
        // Params.
        AmountField quantity = new AmountField();
        quantity.setAmountFormat(Params.quantityFormat);
        quantity.setFont(quantity.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(quantity);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        orderQuoteOptionsTable.getColumnModel().getColumn(2).setCellEditor(
            editor);

    }

    /**
     * <code>scrollRowToVisible</code> method
     * @param  row int
     */
    private void scrollRowToVisible(int row) {

        // Moves the viewport so the row's top edge becomes the top of the visible area, which
        // brings a freshly inserted row into view.
        JViewport viewport = orderQuoteOptionsTablePane.getViewport();
        Rectangle rect = orderQuoteOptionsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        parentDialog.repaint();

    }

    /**
     * <code>updateTotalOptionCost</code> method
     * @exception  Exception   an exception generated by the method
     */
    public void updateTotalOptionCost() throws Exception {

        // get total option cost

        float totalOptionCost = orderQuoteOptionsModel.getTotalPrice();

        // execute method

        try {

            // getMethod only finds a public method whose single parameter is declared as Float
            // exactly; a parent declaring a primitive float parameter would not match and gives
            // the "No updateTotalOptionCost method found" error.
            Class[] parameterTypes = {
                Float.class
            };
            Object[] arguments = {
                new Float(totalOptionCost)
            };
            Method updateTotalOptionCostMethod =
                parent.getClass().getMethod("updateTotalOptionCost",
                                            parameterTypes);
            updateTotalOptionCostMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            throw new Exception("No updateTotalOptionCost method found");
        } catch (IllegalAccessException e) {
            throw new Exception(
                "The updateTotalOptionCost method could not be accessed");
        } catch (InvocationTargetException e) {
            // The exception thrown inside the parent's method is unwrapped so callers see its own
            // message rather than the reflection wrapper.
            throw (Exception) e.getCause();
        }

    }

    /**
     * <code>init</code> method
     */
    public void init() {

    }

    /**
     * <code>clear</code> method
     */
    public void clear() {

        // clear vehicle table

        orderQuoteOptionsModel.clear();

        // clear() fires a table changed event with no details, which makes JTable rebuild its
        // column model from the model, so widths and renderers must be set again afterwards.
        setColumnSizes();
        setColumnCells();

        // reset panel states

        deletedRows = false;

    }

    /**
     * <code>find</code> method
     * @param  orderQuoteID  quote ID
     */
    public void find(long orderQuoteID) {

        // The ID is stored first because the model's query reads it from the field rather than
        // taking a parameter.
        this.orderQuoteID = orderQuoteID;
        find();

    }

    /**
     * <code>find</code> method
     */
    private void find() {

        // execute query

        try {

            // A failed load is reported here and not rethrown, so callers of find never see
            // database errors.
            orderQuoteOptionsModel.executeQuery();

            setColumnSizes();
            setColumnCells();

        } catch (Exception e) {

            JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error",
                                          JOptionPane.ERROR_MESSAGE);

        }

        // With no rows the model is reset and columns reconfigured; otherwise the first row is
        // selected so delete has a target and focus moves to the table.
        if (orderQuoteOptionsModel.getRowCount() < 1) {

            orderQuoteOptionsModel.clear();
            orderQuoteOptionsModel.clear();

            setColumnSizes();
            setColumnCells();

        } else {

            // addRowSelectionInterval adds to the selection, but the full refresh in executeQuery
            // has already cleared it, so only row 0 ends up selected.
            orderQuoteOptionsTable.addRowSelectionInterval(0, 0);
            orderQuoteOptionsTable.requestFocus();

        }

    }

    /**
     * <code>add</code> method
     * @exception  Exception   an exception generated by the method
     */
    private void add() throws Exception {

        // get vehicle options

        Vector<Long> optionIDs = new Vector<Long>();
        // Four parallel vectors share one index: position i in each describes the i-th entry shown
        // in the picker list.
        Vector<String> optionNames = new Vector<String>();
        Vector<Float> optionPrices = new Vector<Float>();
        Vector<Float> optionWeights = new Vector<Float>();

        // Lists the catalogue options of Type 3 for this make and model, ordered by description so
        // the list shows them alphabetically and indexes stay aligned with the vectors.
        String query = " select ID," +
                       "\t Description," +
                       "\t Price," +
                       "\t Weight " +
                       "from" +
                       "\t tblVehicleOption " +
                       "where" +
                       "\t Type = 3 and" +
                       "\t VehicleMakeID = " + vehicleMakeID + " and" +
                       "\t VehicleModelID = " + vehicleModelID + " " +
                       "order by Description";

        try {

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                query);
            while (resultSet.next()) {

                long optionID = resultSet.getLong(1);
                String optionName = resultSet.getString(2);
                float optionPrice = resultSet.getFloat(3);
                float weight = resultSet.getFloat(4);

                // Descriptions are trimmed only when not null; a null name is still added and
                // shows as an empty entry.
                if (optionName != null) {
                    optionName = optionName.trim();
                }

                optionIDs.addElement(new Long(optionID));
                optionNames.addElement(optionName);
                optionPrices.addElement(new Float(optionPrice));
                optionWeights.addElement(new Float(weight));

            }
            resultSet.close();

        } catch (SQLException ex) {
            // A query failure is shown with its SQL state and vendor code, and add returns before
            // any dialog is opened or row changed.
            JOptionPane.showMessageDialog(parentDialog,
                                          ex.getMessage() + " [" +
                                          ex.getSQLState() +
                                          "] Database error code:" +
                                          ex.getErrorCode(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // display option selection dialog

        // create frame

        final EscapeDialog dialog = new EscapeDialog(parentDialog, "Vehicle Options",
            true);

        // create interface

        final JList options = new JList(optionNames);
        // The JList is built straight from the names vector, so a selected index maps directly to
        // the same index in the ID, price and weight vectors.
        JScrollPane optionsPane = new JScrollPane(options);
        JButton okay = new JButton("Ok");

        // set interface sizes

        int height = (int) optionsPane.getPreferredSize().getHeight();
        // The list pane is held to at least 300 by 150 pixels; a longer list keeps its larger
        // preferred size.
        int width = (int) optionsPane.getPreferredSize().getWidth();

        if (height < 150) {
            height = 150;
        }

        if (width < 300) {
            width = 300;
        }

        optionsPane.setPreferredSize(new Dimension(width, height));

        // okay button

        okay.setMnemonic('O');

        okay.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // OK only closes the dialog; which options are added is decided afterwards
                    // from the list selection.
                    dialog.dispose();
                }
            });

        // add intrface elements to panel layout

        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialogPanel.setLayout(layout);

        // The list sits at the top of its cell and the button goes into the next cell on its
        // right, offset 5 pixels down and 10 across by the insets.
        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(optionsPane, constraints);
        dialogPanel.add(optionsPane);

        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(okay, constraints);
        dialogPanel.add(okay);

        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

        // add panel to dialog

        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0,
                0));
        dialog.getContentPane().add(dialogPanel);

        // centre dialog within screen

        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // These adjusted sizes only feed the centring calculation: a dialog 1200 pixels tall on a
        // 1080 pixel screen is treated as 540 tall and placed at y = (1080 - 540) / 2 = 270.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation( (screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 2);

        // show dialog

        dialog.setVisible(true);

        // check user select a option

        if (options.getSelectedIndices().length == 0) {
            // Nothing selected means the table and the parent's total are left untouched.
            return;
        }

        // update panel

        Vector<Vector<Object>> keys = orderQuoteOptionsModel.getKeys();

        // One formatter is reused for every selected option to turn its float price into the
        // display text stored in the Price column.
        LightAmountField optionPrice = new LightAmountField();
        optionPrice.setAmountFormat(Params.amountFormat);

        for (int i = 0; i < options.getSelectedIndices().length; i++) {

            // get option details

            int row = options.getSelectedIndices()[i];

            // row is an index into the picker list, so it picks the matching entry from each
            // parallel vector.
            Long optionID = optionIDs.elementAt(row);
            String optionName = optionNames.elementAt(row);
            optionPrice.setAmount( optionPrices.elementAt(row).
                                  floatValue());
            Float optionWeight = optionWeights.elementAt(row);

            // check the row doesn't already exist

            boolean added = false;

            // An option whose ID is already present in any row's key is skipped without a message,
            // so one option appears at most once per quote.
            for (int j = 0; j < keys.size(); j++) {

                Vector<Object> key = keys.elementAt(j);

                if (key.indexOf(optionID) >= 0) {

                    added = true;
                    break;
                }
            }

            if (added == false) {

                // set new row ID

                int rowID = 0;

                // The new row goes just below the table's lowest selected row, or at the top when
                // nothing is selected; for example with row 2 selected and options A and B picked,
                // A lands at row 3 and, because the refresh clears the selection before A is
                // selected, B lands at row 4.
                if (orderQuoteOptionsTable.getSelectedRowCount() > 0) {

                    rowID = orderQuoteOptionsTable.getSelectedRow();
                    rowID++;
                }

                // add new option row

                orderQuoteOptionsModel.addRow(rowID);

                // Keys are filled directly; addRow has already marked this row as modified, so
                // setKeyValueAt does not need to.
                orderQuoteOptionsModel.setKeyValueAt(optionID, rowID, 0);
                orderQuoteOptionsModel.setKeyValueAt(optionWeight, rowID, 1);
                orderQuoteOptionsModel.setValueAt(optionName, rowID, 0);
                // Name and price are set before the quantity because setting column 2 recalculates
                // the total over all rows, which needs this row's price text to be present.
                orderQuoteOptionsModel.setValueAt(optionPrice.getText(), rowID, 1);
                // Each new option starts with quantity 1; this call reformats it, refreshes the
                // cell and pushes the running total to the parent.
                orderQuoteOptionsModel.setValueAt("1", rowID, 2);

                // addRow fired a full table change, so column widths and renderers are reapplied
                // before selecting and scrolling.
                setColumnSizes();
                setColumnCells();

                // highlight input row

                orderQuoteOptionsTable.addRowSelectionInterval(rowID, rowID);

                // scroll row to visible

                scrollRowToVisible(rowID);
            }
        }

        // update total option cost

        updateTotalOptionCost();

    }

    /**
     * <code>save</code> method
     * @param  orderQuoteID  quote ID
     * @exception  Exception   an exception generated by the method
     */
    public void save(long orderQuoteID) throws Exception {

        // The ID is stored first because the model's insert, update and existence check read it
        // from the field.
        this.orderQuoteID = orderQuoteID;

        save();

    }

    /**
     * <code>save</code> method
     * @exception  Exception   an exception generated by the method
     */
    private void save() throws Exception {

        try {
            // Exceptions reach the caller unchanged; column refresh and the deletedRows reset only
            // happen when every marked row was written.
            orderQuoteOptionsModel.save();

        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();

        // reset panel states

        deletedRows = false;

    }

    /**
     * <code>delete</code> method
     * @exception  Exception   an exception generated by the method
     */
    private void delete() throws Exception {

        // set delete row ID

        int rowID = 0;
        // Without a selection nothing is deleted and the exception below is shown by the button
        // handler.
        if (orderQuoteOptionsTable.getSelectedRowCount() > 0) {

            rowID = orderQuoteOptionsTable.getSelectedRow();

            // delete selected rows

            int[] selectRows = orderQuoteOptionsTable.getSelectedRows();

            // Selected rows are deleted from the highest index down so the earlier indexes in
            // selectRows stay valid; with rows 1 and 3 selected, row 3 goes first, then row 1.
            for (int i = orderQuoteOptionsTable.getSelectedRowCount() - 1;
                 i >= 0; i--) {

                // set row selection

                rowID = selectRows[i];

                // delete row

                try {
                    // Each row is removed from the database straight away when it has already been
                    // stored, not deferred to save.
                    orderQuoteOptionsModel.deleteRow(rowID);
                } catch (Exception e) {
                    throw e;
                }

                // reset row selection

                if (orderQuoteOptionsModel.getRowCount() > 0) {

                    // After each removal the row above the deleted one is selected, or row 0 when
                    // the first row was removed, so a following delete click has a target.
                    orderQuoteOptionsTable.clearSelection();

                    if (rowID == 0) {
                        orderQuoteOptionsTable.addRowSelectionInterval(0, 0);
                    } else {
                        orderQuoteOptionsTable.addRowSelectionInterval(rowID -
                            1, rowID - 1);
                    }
                }
            }

            // update total option cost

            updateTotalOptionCost();

        } else {

            throw new Exception("No Row Selected");
        }

    }

    /**
     * <code>modified</code> method
     * @return boolean
     */
    public boolean modified() {

        // True when any row is marked for saving or any stored row was deleted since the last
        // clear or save.
        return orderQuoteOptionsModel.modified();

    }

    /**
     * <code>copy<<code> method
     */
    public void copy() {

        // touch rows

        orderQuoteID = 0;

        // Zeroing the ID and marking every row makes the next save(newID) find no stored rows
        // under the new quote and insert all of them.
        orderQuoteOptionsModel.touchRows();

    }

    /**
     * <code>getTotalOptionWeight<<code> method
     */
    public float getTotalOptionWeight() {

        // Total weight is each row's key weight times its parsed quantity; a weight of 2.5 with
        // quantity 4 adds 10.
        float totalWeight = 0;

        LightAmountField quantity = new LightAmountField();
        quantity.setAmountFormat(Params.quantityFormat);

        Vector<Vector<Object>> keys = orderQuoteOptionsModel.getKeys();

        for (int j = 0; j < keys.size(); j++) {

            // Keys and rows share the same index j, so the weight from key slot 1 pairs with the
            // quantity in column 2 of row j.
            Vector<Object> key = keys.elementAt(j);
            float weight = ( (Float) key.elementAt(1)).floatValue();

            try {
                quantity.setAmount( (String) orderQuoteOptionsModel.getValueAt(j, 2));
            } catch (Exception e) {
            }

            totalWeight += (weight * quantity.getAmount());

        }

        return totalWeight;

    }

    /**
     * Vehicle quote options table model
     */
    class OrderQuoteOptionsModel extends AbstractTableModel {

        /**
         * All three columns hold formatted strings; numbers are parsed back with LightAmountField
         * whenever totals or saves need them.
         */
        String[] columnNames = {
            "Option",
            "Price",
            "Qty"
        };

        /**
         * rows and keys are parallel: index i of each describes table row i, with keys holding the
         * Long option ID and the Float option weight.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); // row values
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // row keys
        /**
         * Indexes of rows added or edited since the last load or save; insertions and deletions
         * shift these values so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>(); // modified rows

        // constructor

        public OrderQuoteOptionsModel() {

        }

        // executeQuery method

        public void executeQuery() throws Exception {

            // initialise table model

            rows = new Vector<Vector<Object>>();
            // A reload replaces all three vectors, so any unsaved marks are dropped together with
            // the old rows.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            // formatting objects

            LightAmountField optionPrice = new LightAmountField();
            // Prices and quantities read as floats are converted to display text with the amount
            // and quantity formats from Params.
            optionPrice.setAmountFormat(Params.amountFormat);

            LightAmountField quantity = new LightAmountField();
            quantity.setAmountFormat(Params.quantityFormat);

            // build query statement

            String query = " select tblVehicleOption.ID, " +
                           "       tblVehicleOption.Description, " +
                           "       tblVehicleOption.Price, " +
                           "       tblQuoteVehicleOptions.Quantity," +
                           "\t     tblVehicleOption.Weight " +
                           "from " +
                           "  tblQuoteVehicleOptions," +
                           "\t     tblVehicleOption " +
                           "where " +
                           " tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and " +
                           "   tblQuoteVehicleOptions.QuoteID = " + orderQuoteID;

            // add sort clause

            if (sortColumn == 0) {
                // Only model columns 0 to 2 add an order by clause; the sorted column follows the
                // header that was clicked.
                query += " order by tblVehicleOption.Description " +
                    sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblVehicleOption.Price " +
                    sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblQuoteVehicleOptions.Quantity " +
                    sortDirection;
            }

            // execute query statement

            try {

                ResultSet resSet =
                    DatabaseManager.executeQuery("db_statement", query);
                // Each result row produces one display row and one key at the same index, keeping
                // the two vectors aligned.
                while (resSet.next()) {

                    long optionID = resSet.getLong(1);
                    String optionName = resSet.getString(2);
                    optionPrice.setAmount(resSet.getFloat(3));
                    quantity.setAmount(resSet.getFloat(4));
                    float weight = resSet.getFloat(5);

                    if (optionName != null) {
                        optionName = optionName.trim();
                    }

                    // create new row

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(optionName);
                    newRow.addElement(optionPrice.getText());
                    newRow.addElement(quantity.getText());
                    rows.addElement(newRow);

                    // create new row key

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Long(optionID));
                    newKey.addElement(new Float(weight));
                    keys.addElement(newKey);

                }
                resSet.close();

                try {
                    // A null event makes JTable treat the whole model, including its columns, as
                    // changed; callers reapply column settings after this.
                    fireTableChanged(null);
                } catch (Exception e) {
                }

            } catch (SQLException ex) {
                // SQL failures are rewrapped with their SQL state and vendor code so the message
                // shown to the user carries both.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }
        }

        // clear method

        public void clear() {

            // Clearing swaps in new empty vectors instead of emptying the old ones, so a keys
            // vector handed out earlier by getKeys keeps its old contents.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // addRow method

        public void addRow(int rowID) {

            /* reset modified rows index */

            for (int i = 0; i < modifiedRows.size(); i++) {

                // Existing marks at or below the insertion point move down one row; marks [1, 3]
                // with an insert at 2 become [1, 4], then 2 is added.
                int row = modifiedRows.elementAt(i).intValue();

                if (row >= rowID) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            /* add table row */

            // create new row

            Vector<Object> newRow = new Vector<Object>();
            // The new row starts with three null cells and a key of two nulls until the caller
            // fills them in.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            // insert new row

            rows.insertElementAt(newRow, rowID);

            // create new row key

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);

            // insert new row key

            keys.insertElementAt(newKey, rowID);

            // update modified rows index

            if (modifiedRows.indexOf(new Integer(rowID)) < 0) {
                // The inserted row is marked so the next save writes it as an insert.
                modifiedRows.addElement(new Integer(rowID));
            }

            // flag data change

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }

        }

        // deleteRow method

        public void deleteRow(int rowID) throws Exception {

            // delete row from database table

            try {

                // Only rows already stored for this quote are deleted in the database; a row added
                // since the last save is simply dropped from memory.
                if (checkDBRow(rowID) == true) {

                    // get keys

                    long optionID = ( (Long) getKeyValueAt(rowID, 0)).longValue();

                    // delete table row

                    String delete = " delete from tblQuoteVehicleOptions " +
                                    "where " +
                                    " QuoteID = " + orderQuoteID + " and " +
                                    "   VehicleOptionID = " + optionID;
                    DatabaseManager.executeUpdate("db_statement", delete);
                    // deletedRows belongs to the outer panel and keeps modified() true after a
                    // delete even when no rows remain marked.
                    deletedRows = true;
                }

            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());

            } catch (Exception e) {
                throw e;
            }

            // reset modified rows index

            if (modifiedRows.indexOf(new Integer(rowID)) >= 0) {
                // remove with an Integer object removes that value from the list, not the element
                // at that position.
                modifiedRows.remove(new Integer(rowID));
            }

            for (int i = 0; i < modifiedRows.size(); i++) {

                int row = modifiedRows.elementAt(i).intValue();
                // Marks below the deleted row move up one; marks [1, 4] after deleting row 2
                // become [1, 3].
                if (row > rowID) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            // remove table row and row key

            rows.removeElementAt(rowID);
            // Row and key are removed together so the two vectors stay parallel.
            keys.removeElementAt(rowID);

            // flag data change

            fireTableRowsDeleted(rowID, rowID);

        }

        // save method

        public void save() throws Exception {

            // update modified rows

            String saveStatement = "";

            // formatting objects

            LightAmountField quantity = new LightAmountField();
            // One formatter parses every marked row's quantity text back into a number for the SQL
            // statement.
            quantity.setAmountFormat(Params.quantityFormat);

            int row = 0;
            // Rows are written in the order they were marked; if one throws, the rows before it
            // are already stored and all marks remain, so the next save writes them again as
            // updates.
            while (row < modifiedRows.size()) {

                // get modified row details

                int rowID = modifiedRows.elementAt(row).intValue();

                // check data have been entered in a row

                if ( ( (String) getValueAt(rowID, 2)) == null || ( (String) getValueAt(rowID, 2)).equals("")) {

                    // A row with a null or empty quantity stops the save with this message.
                    throw new Exception("Enter a quantity");

                } else {

                    // get keys

                    long optionID = ( (Long) getKeyValueAt(rowID, 0)).longValue();

                    // get amounts

                    try {
                        // Parses the formatted quantity text so quantity.getAmount() gives the
                        // number written by the statement below.
                        quantity.setAmount( (String) getValueAt(rowID, 2));
                    } catch (Exception e) {
                    }

                    // save changes

                    try {

                        // Inserts when this quote has no record for the option yet, as after add()
                        // or copy(), and otherwise only updates the quantity.
                        if (checkDBRow(rowID) == false) {

                            // insert row into table

                            saveStatement = " insert into tblQuoteVehicleOptions " +
                                            "  (QuoteID, " +
                                            "   VehicleOptionID, " +
                                            "   Quantity)" +
                                " values " +
                                "(" + orderQuoteID + "," +
                                optionID + "," +
                                quantity.getAmount() +
                                ")";

                        } else {

                            // update row in table

                            saveStatement = " update tblQuoteVehicleOptions set" +
                                            "\t Quantity = " + quantity.getAmount() + " " +
                                "where" +
                                "\t QuoteID = " + orderQuoteID + " and" +
                                "\t VehicleOptionID = " + optionID;
                        }

                        try {
                            // Each statement runs on its own; database errors are rewrapped with
                            // SQL state and vendor code like the other queries.
                            DatabaseManager.executeUpdate("db_statement",
                                                          saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                                ex.getSQLState() +
                                                "] Database error code:" +
                                                ex.getErrorCode());
                        }

                    } catch (Exception e) {
                        throw e;
                    }
                }

                // increment row

                row++;

            }

            // initialise modified rows

            modifiedRows = new Vector<Integer>();

        }

        // checkDBRow method

        private boolean checkDBRow(int rowID) throws Exception {

            // Reports whether a record exists for this quote and the row's option ID.
            boolean DBrecord = false;

            // A row whose option ID key is still null cannot be stored, so the database is not
            // queried and false is returned.
            if (getKeyValueAt(rowID, 0) != null) {

                // get keys

                long optionID = ( (Long) getKeyValueAt(rowID, 0)).longValue();

                try {

                    // build query statement

                    String query = " select 0 " +
                                   "from " +
                                   "  tblQuoteVehicleOptions " +
                                   "where " +
                                   " QuoteID = " + orderQuoteID + " and " +
                                   "   VehicleOptionID = " + optionID;

                    // execute statement

                    ResultSet resSet =
                        DatabaseManager.executeQuery("db_statement", query);

                    // return result

                    if (resSet.next()) {
                        // Any returned record counts; the selected constant is never read.
                        DBrecord = true;
                    }
                    resSet.close();

                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                        "] Database error code:" +
                                        ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        @Override
        public int getColumnCount() {
            // Column count follows the name array, three here.
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            // Row count comes from the display rows; keys always holds the same number of entries.
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            // A null header name would show as an empty string rather than null.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        @Override
        public Class getColumnClass(int column) {

            // Every column reports String because cells hold formatted text even for price and
            // quantity.
            if (column == 0) {
                return String.class;

            } else if (column == 1) {
                return String.class;
            } else if (column == 2) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {

            // allow editing on selected columns

            if (column == 2) {
                // Only the Qty column can be edited; option and price come from the catalogue.
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            // Row and column index straight into the display vectors; an out of range index throws
            // from Vector.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Reads the key vector with the same row index as getValueAt: column 0 is the option ID, 1
         * the weight.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {

            // record changed rows

            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                // The row is marked before the value is validated, so a rejected quantity still
                // leaves the row marked for saving.
                modifiedRows.addElement(new Integer(row));
            }

            // validate data

            if (column == 2) {

                // Quantities are parsed and reformatted, so an entry such as "2" is stored in the
                // quantity format; a value that fails to parse shows an error on Params.frame and
                // leaves the cell unchanged.
                LightAmountField quantity = new LightAmountField();
                quantity.setAmountFormat(Params.quantityFormat);

                try {
                    quantity.setAmount( (String) value);
                    value = quantity.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // update cell value

            Vector<Object> dataRow = rows.elementAt(row);
            // The cell is written in place and only that cell is reported, so the column settings
            // stay in place without a full refresh.
            dataRow.setElementAt(value, column);

            // Only quantity edits push a new total to the parent, because they are the only
            // editable cells and add() sets quantity last.
            fireTableCellUpdated(row, column);

            // update total option cost

            if (column == 2) {
                try {
                    // A failure in the parent's update is shown here instead of propagating back
                    // into the table editor.
                    updateTotalOptionCost();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }

        }

        public void setKeyValueAt(Object value, int row, int column) {

            // Key changes do not mark the row modified; callers are expected to have marked it
            // through addRow or setValueAt.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);

        }

        // touchRows method

        public void touchRows() {

            // Marks every current row, so the next save checks and writes each one, inserting
            // those missing under the current quote ID.
            for (int i = 0; i < rows.size(); i++) {
                if (modifiedRows.indexOf(new Integer(i)) < 0) {
                    modifiedRows.addElement(new Integer(i));
                }
            }
        }

        // modified method

        public boolean modified() {
            // Combines the model's marks with the panel's deletedRows flag.
            if (modifiedRows.isEmpty() == false || deletedRows == true) {
                return true;
            } else {
                return false;
            }
        }

        // getKeys method

        public Vector<Vector<Object>> getKeys() {
            // Returns the model's own vector, indexed like the table rows.
            return keys;
        }

        /**
         * <code>getTotalPrice<<code> method
         * @return float
         */
        public float getTotalPrice() throws Exception {

            // Sums price times quantity over all rows, for example 150 times 2 plus 40 times 1
            // gives 340.
            float totalPrice = 0;

            // formatting objects

            LightAmountField optionPrice = new LightAmountField();
            optionPrice.setAmountFormat(Params.amountFormat);

            LightAmountField quantity = new LightAmountField();
            quantity.setAmountFormat(Params.quantityFormat);

            // total option amounts

            for (int i = 0; i < rows.size(); i++) {

                // Both cells are parsed back from their display text; a parse failure is not
                // caught here and reaches updateTotalOptionCost's caller.
                optionPrice.setAmount( (String) getValueAt(i, 1));
                quantity.setAmount( (String) getValueAt(i, 2));

                totalPrice += (optionPrice.getAmount() * quantity.getAmount());
            }

            return totalPrice;

        }

    }

}
