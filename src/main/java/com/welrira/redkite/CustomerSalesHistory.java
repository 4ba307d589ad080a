/*
 * Lists the vehicles sold to one customer in a read-only six-column table and opens a chosen
 * vehicle's details on request. find(long) stores the customer ID and find() runs the inner
 * model's query. The query adds the current sort, fills matching row and key vectors, and signals
 * a full table change, after which the panel applies column widths and renderers again. Header
 * clicks change sortColumn and sortDirection and run find() again. A double click or Enter looks
 * up the hidden vehicle ID of a row and hands it to VehicleDetails.
 */
package com.welrira.redkite;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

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

class CustomerSalesHistory extends JPanel {

    /**
     * Customer whose sales are listed. Only find(long) sets it and the model reads it for its
     * WHERE clause, so calling find() alone runs the query again for the last customer.
     */
    private long customerID;

    private CustomerSalesHistoryModel customerSalesHistoryModel = new CustomerSalesHistoryModel();
    private JTable customerSalesHistoryTable = new JTable(customerSalesHistoryModel);
    private JScrollPane customerSalesHistoryTableScrollPane = new JScrollPane(customerSalesHistoryTable);

    // sort
    private int sortColumn = 0;
    /**
     * sortColumn is a model column index from 0 to 5 and sortDirection is "asc" or "desc". The
     * model adds both to its ORDER BY, so by default sales are listed by stock number ascending.
     */
    private String sortDirection = "asc";

    /**
     * Written only by the selection listener. selectedRow is the lowest selected index, or -1 when
     * nothing is selected, and previousSelectedRow is the value selectedRow held before the latest
     * selection event.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    /**
     * Sets up the table first, then puts its scroll pane in the center with a 10-pixel vertical
     * gap and an 8-pixel empty margin all round.
     */
    CustomerSalesHistory() {
        resultsTable();
        setLayout(new BorderLayout(0, 10));
        add(customerSalesHistoryTableScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(8, 8, 8, 8));
    }

    private void resultsTable() {
        // The six preferred column widths add up to 80+180+80+150+80+80 = 650, the same as this
        // viewport width, so at preferred size the columns exactly fill the visible area.
        customerSalesHistoryTable.setPreferredScrollableViewportSize(new Dimension(650, 295));
        customerSalesHistoryTableScrollPane.setPreferredSize(new Dimension(660, 350));
        setColumnSizes();
        setColumnCells();
        customerSalesHistoryTable.setShowHorizontalLines(false);
        JTableHeader th = customerSalesHistoryTable.getTableHeader();
        th.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = customerSalesHistoryTable.getColumnModel();
                // getColumnIndexAtX returns -1 for a click to the right of the last column, and
                // converting -1 to the model gives -1 again, which the check below ignores.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = customerSalesHistoryTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current sort column flips the direction, for example column 2
                    // ascending becomes column 2 descending. Clicking another column, for example
                    // column 3, always starts ascending.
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
                    // The database does the sorting, so the query has to be run again. The model
                    // keeps rows only in the order they arrive.
                    find();
                }
            }
        });
        customerSalesHistoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when the selection is empty, which
                // vehicleDetails turns into row 0.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });
        customerSalesHistoryTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        customerSalesHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The first click of the double click has already moved the selection, so
                        // selectedRow is the row that was clicked.
                        vehicleDetails(selectedRow);
                        customerSalesHistoryTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        customerSalesHistoryTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // JTable's default Enter action moves the selection down one row before the typed
                // event arrives. That is why the row the user was on is taken from
                // previousSelectedRow and not from selectedRow.
                if (ke.getKeyChar() == '\n') {
                    try {
                        customerSalesHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        vehicleDetails(previousSelectedRow);
                        customerSalesHistoryTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Called again after every full model change, because that change makes the table rebuild its
     * columns and drop their widths.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = customerSalesHistoryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = customerSalesHistoryTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(180);
        column = customerSalesHistoryTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
        column = customerSalesHistoryTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(150);
        column = customerSalesHistoryTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column = customerSalesHistoryTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);
    }

    private void setColumnCells() {
        // The default header renderer is shared by all headers, so this one tooltip and the
        // centering apply to every column title.
        TableCellRenderer headerRenderer = customerSalesHistoryTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Customer Sales History");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // Each column gets its own renderer because tooltips differ per column. Payment type is
        // left-aligned and all other columns are centered.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Stock number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        customerSalesHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Vehicle make-model");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        customerSalesHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Registration number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        customerSalesHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Chassis number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        customerSalesHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Floor number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        customerSalesHistoryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Payment type");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        customerSalesHistoryTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the top-left corner of the row's first cell sits at the top-left of
     * the visible area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = customerSalesHistoryTableScrollPane.getViewport();
        Rectangle rect = customerSalesHistoryTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    // open the details of the sold vehicle in the given row
    private void vehicleDetails(int rowID) throws Exception {
        // A -1 index from an empty selection is treated as the first row.
        if (rowID < 0) {
            rowID = 0;
        }
        // find the vehicleID
        long vehicleID = (Long) customerSalesHistoryModel.getKeyValueAt(rowID, 0);
        try {
            // Opens the details screen for the sold stock type, with this panel as its parent
            // argument, and gives it the row index and vehicle ID to look up.
            VehicleDetails vehicleDetails = new VehicleDetails(Vehicle.stockType_SOLD, this, false, false);
            vehicleDetails.find(rowID, vehicleID);
        } catch (Exception e) {
            // Any failure goes back to the mouse or key listener that called this method, and that
            // listener shows the message in an error dialog.
            throw e;
        }
    }

    public void init() {

    }

    public void clearFilter() {

    }

    /**
     * Empties both vectors. Widths and renderers are set again because the full table change
     * rebuilds the columns.
     */
    public void clear() {
        customerSalesHistoryModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Stores the customer before searching, because the model reads customerID while it builds the
     * query.
     */
    public void find(long customerID) {
        this.customerID = customerID;
        find();
    }

    public void find() {
        // The wait cursor is set on the frame, the panel and the header separately, because each
        // component shows its own cursor. All three are reset at the end.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        customerSalesHistoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // On a database error the message is shown and the method carries on with whatever
            // rows the model holds.
            customerSalesHistoryModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The model fires fireTableChanged(null), and JTable treats a null event as a structure
        // change. It recreates the columns from the model, so widths and renderers must be applied
        // again here.
        setColumnSizes();
        setColumnCells();
        if (customerSalesHistoryModel.getRowCount() < 1) {
            customerSalesHistoryModel.clear();
            customerSalesHistoryModel.clear();
            setColumnSizes();
            setColumnCells();
        } else {
            // Selecting row 0 also triggers the selection listener, which sets selectedRow to 0.
            // Focus goes to the table so Enter can open that row at once.
            customerSalesHistoryTable.addRowSelectionInterval(0, 0);
            customerSalesHistoryTable.requestFocus();
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        customerSalesHistoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {

    }

    public void save() throws Exception {

    }

    public void delete() throws Exception {

    }

    public boolean modified() {
        return false;
    }

    class CustomerSalesHistoryModel extends AbstractTableModel {

        /**
         * Defines the column count and titles. The order must match the order in which
         * executeQuery fills each row and the cases in getColumnClass.
         */
        String[] columnNames = {"Stock Number", "Make - Model", "Registration", "Chassis Number", "Floor Number", "Payment Type"};

        /**
         * rows holds the displayed values and keys holds the hidden vehicle IDs. Index i in one
         * always belongs with index i in the other, so both are always replaced together.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        public CustomerSalesHistoryModel() {

        }

        public void executeQuery() throws Exception {
            // New empty vectors replace the old ones, so one search never adds to the results of
            // the last.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // get vehicle history
            String query = " select tblVehicle.ID,"
                    + "\t     tblVehicle.StockNumber,"
                    + "\t     tblVehicleMake.Name,"
                    + "\t     tblVehicleModel.Name,"
                    + "\t     tblVehicle.RegistrationNumber,"
                    + "\t     tblVehicle.ChassisNumber,"
                    + "\t     tblVehicle.FloorNumber,"
                    + "\t     tblOrder.PaymentType"
                    + " from   ((tblVehicle left join tblVehicleMake on"
                    + "     tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on"
                    + "     tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrder on"
                    + "     tblOrder.ID = tblVehicle.OrderID "
                    + "where  tblOrder.CustomerID = " + customerID;
            // Maps the clicked model column to a database column. Column 1 is ordered by make name
            // only, so models within one make come back in no set order.
            if (sortColumn == 0) {
                query += " order by tblVehicle.StockNumber " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblVehicleMake.Name " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblVehicle.RegistrationNumber " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by tblVehicle.ChassisNumber " + sortDirection;
            }
            if (sortColumn == 4) {
                query += " order by tblVehicle.FloorNumber " + sortDirection;
            }
            if (sortColumn == 5) {
                query += " order by tblOrder.PaymentType " + sortDirection;
            }
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next()) {
                    long ID = resultSet.getLong(1);
                    String stockNumber = resultSet.getString(2);
                    String vehicleMake = resultSet.getString(3);
                    String vehicleModel = resultSet.getString(4);
                    String registrationNumber = resultSet.getString(5);
                    String chassisNumber = resultSet.getString(6);
                    String floorNumber = resultSet.getString(7);
                    // JDBC getInt returns 0 when PaymentType is SQL NULL.
                    int paymentTypeID = resultSet.getInt(8);
                    // Text columns are trimmed to remove padding. Null values stay null and the
                    // table shows them as blank cells.
                    if (stockNumber != null) {
                        stockNumber = stockNumber.trim();
                    }
                    if (vehicleMake != null) {
                        vehicleMake = vehicleMake.trim();
                    }
                    if (vehicleModel != null) {
                        vehicleModel = vehicleModel.trim();
                    }
                    if (registrationNumber != null) {
                        registrationNumber = registrationNumber.trim();
                    }
                    if (chassisNumber != null) {
                        chassisNumber = chassisNumber.trim();
                    }
                    if (floorNumber != null) {
                        floorNumber = floorNumber.trim();
                    }
                    // Joins make and model with " - " only when both are non-empty. For example
                    // "Ford " and "Focus" give "Ford - Focus", a null make with "Focus" gives
                    // "Focus", and "Ford" with an empty model gives "Ford".
                    String makeAndModel = "";
                    if (vehicleMake != null && !vehicleMake.equals("")) {
                        makeAndModel = vehicleMake;
                    }
                    if (vehicleModel != null && !vehicleModel.equals("")) {
                        if (makeAndModel.equals("")) {
                            makeAndModel = vehicleModel;
                        } else {
                            makeAndModel = makeAndModel + " - " + vehicleModel;
                        }
                    }
                    // The stored payment type number is used as an index into Params.paymentTypes
                    // to get the label shown in the table.
                    String paymentType = Params.paymentTypes[paymentTypeID];
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(stockNumber);
                    newRow.addElement(makeAndModel);
                    newRow.addElement(registrationNumber);
                    newRow.addElement(chassisNumber);
                    newRow.addElement(floorNumber);
                    newRow.addElement(paymentType);
                    rows.addElement(newRow);
                    Vector<Object> newKey = new Vector<Object>();
                    // The ID is stored as a Long object, which vehicleDetails casts back to a
                    // long.
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }

            try {
                // A null event tells JTable to rebuild everything: rows, columns and selection.
                // That is why find() applies widths and renderers again afterwards.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void addRow(int rowId) {

        }

        public void deleteRow(int rowId) throws Exception {

        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Every displayed column holds text. Object is returned only for an index outside 0 to 5.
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
         * The table is read-only, so cells never open an editor.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Reads the hidden key for a row. Only column 0, the vehicle ID, exists.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Key values are never displayed, so unlike setValueAt this method fires no table event.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Replaces one displayed value and repaints only that cell.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
}
