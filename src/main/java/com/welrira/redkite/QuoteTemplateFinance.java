/*
 * A Swing panel for editing the finance lines of one quote template and one finance type. Each
 * line holds a description, an amount and a VAT amount, and is stored in tblQuoteTemplateFinance.
 * The inner table model keeps three things: the display rows, a parallel list of database keys,
 * and the indexes of rows not yet saved. A header click or find reloads the rows from the
 * database. Adding, deleting or editing a cell keeps the modified indexes in step, and save writes
 * only those rows, as updates or inserts. The sort column and direction and the quote template ID
 * live on the panel and are read by the model's SQL, so find(long) or save(long) must set the ID
 * first.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.NumberField;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class QuoteTemplateFinance extends JPanel {

    /**
     * Finance type codes, written into the FinanceType column and used to filter loaded rows; the
     * contract type also shows an annual mileage field.
     */
    public static final byte financeType_CONTRACT = 0;
    public static final byte financeType_LEASE = 1;

    private Object parent;

    /**
     * Fixed at construction; it filters the query, goes into inserted rows and picks the header
     * tooltip and whether the mileage field appears.
     */
    private byte financeType;

    /**
     * Stays 0 until find(long) or save(long) sets it, and copy() resets it to 0; every statement
     * the model builds filters on it.
     */
    private long quoteTemplateID = 0;

    private QuoteTemplateFinanceModel quoteTemplateFinanceModel = new QuoteTemplateFinanceModel();

    private JTable quoteTemplateFinanceTable = new JTable(quoteTemplateFinanceModel);

    private JScrollPane quoteTemplateFinanceTableScrollPane = new JScrollPane(quoteTemplateFinanceTable);

    /**
     * Model column index 0 to 2, turned into an order-by clause by executeQuery; the first load
     * sorts by LineAmount, descending.
     */
    private int sortColumn = 1;

    private String sortDirection = "desc";

    /**
     * Holds the key event while a Tab press is handled and is set back to null afterwards.
     */
    private KeyEvent lastKeyEvent;

    private JButton add = new JButton(Images.addIcon);

    private JButton delete = new JButton(Images.deleteIcon);

    /**
     * Shown only for the contract finance type; its value is read and written through the mileage
     * getter and setter, not by this class's SQL.
     */
    private NumberField contractHireMileage = new NumberField(5);

    /**
     * A percentage: entering an amount sets VAT to amount * rate / 100, so while it stays 0 every
     * computed VAT is 0.
     */
    private float defaultVATRate = 0;

    /**
     * The table is configured before the layout is built; the control bar goes above the scrolling
     * table.
     */
    QuoteTemplateFinance(Object parent, byte financeType) {
        super();

        this.parent = parent;
        this.financeType = financeType;

        resultsTable();

        setLayout(new BorderLayout(0, 5));
        add(controlPanel(), BorderLayout.NORTH);
        add(quoteTemplateFinanceTableScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private JPanel controlPanel() {
        add.setToolTipText("Add record");
        add.setPreferredSize(new Dimension(22, 22));
        add.setMaximumSize(new Dimension(22, 22));
        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                add();
            }
        });
        delete.setToolTipText("Delete record");
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setMaximumSize(new Dimension(22, 22));
        // Errors from delete, such as "No Row Selected" or a database failure, are shown in a
        // dialog rather than passed on.
        delete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);
        // Only the contract type gets the mileage label and field.
        if (financeType == financeType_CONTRACT) {
            controlPanel.add(new JLabel("     Annual mileage: "));
            controlPanel.add(contractHireMileage);
        }

        return controlPanel;
    }

    private void resultsTable() {
        quoteTemplateFinanceTable.setPreferredScrollableViewportSize(new Dimension(360, 70));
        setColumnSizes();
        setColumnCells();
        quoteTemplateFinanceTable.setShowHorizontalLines(false);
        // clicking a column header sorts by that column, toggling the direction
        JTableHeader th = quoteTemplateFinanceTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = quoteTemplateFinanceTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = quoteTemplateFinanceTable.convertColumnIndexToModel(viewColumn);
                // A reload replaces every row, so sorting only starts on a single click, over a
                // real column, when no edits are pending.
                if ((e.getClickCount() == 1) && (column != -1) &&
                    quoteTemplateFinanceModel.modifiedRows.isEmpty()) {
                    // Clicking the current sort column flips its direction; clicking another
                    // column starts ascending. With Amount sorted descending, clicking Amount
                    // gives ascending, and clicking Description then gives Description ascending.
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
                    find();
                }
            }
        });
    }

    /**
     * Widths are applied by column position. A table change event with a null argument makes
     * JTable rebuild its columns, which loses these settings, so they are reapplied after each
     * reload, clear, add and save.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        // 0 description
        column = quoteTemplateFinanceTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
        // 1 amount
        column = quoteTemplateFinanceTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        // 2 VAT amount
        column = quoteTemplateFinanceTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
    }

    /**
     * Installs a header tooltip that depends on the finance type, plus an editor for each column.
     * Tab moves the editor on from column 0 to 1 to 2 and back to 0, and Shift+Tab goes the other
     * way. Like the sizes, these are lost when JTable rebuilds its columns and must be reapplied.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = quoteTemplateFinanceTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Quote Template Finance");
            if (financeType == financeType_CONTRACT) {
                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contract Hire Finance");
            }
            if (financeType == financeType_LEASE) {
                ((DefaultTableCellRenderer) headerRenderer).setToolTipText(
                        "Lease Purchase Finance");
            }
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // 0 description
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        TextField description = new TextField();
        description.setFont(description.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(description);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // VK_TAB equals the tab character code, so comparing it with the key char detects
                // Tab. Consuming the event stops normal focus traversal, so the deferred editCell
                // decides where focus goes.
                if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 2);
                    } else {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        quoteTemplateFinanceTable.getColumnModel().getColumn(0).setCellEditor(editor);
        // 1 amount
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        quoteTemplateFinanceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        AmountField lineAmount = new AmountField();
        lineAmount.setAmountFormat(Params.amountFormat);
        lineAmount.setFont(lineAmount.getFont().deriveFont(11.0f));
        editor = new CellEditor(lineAmount);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 0);
                    } else {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 2);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        quoteTemplateFinanceTable.getColumnModel().getColumn(1).setCellEditor(editor);
        // 2 VAT amount
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("VAT amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        quoteTemplateFinanceTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        AmountField vatAmount = new AmountField();
        vatAmount.setAmountFormat(Params.amountFormat);
        vatAmount.setFont(vatAmount.getFont().deriveFont(11.0f));
        editor = new CellEditor(vatAmount);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 1);
                    } else {
                        editCell(quoteTemplateFinanceTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        quoteTemplateFinanceTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Moves the viewport so the row's first cell sits at the top-left of the visible area, then
     * repaints the frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = quoteTemplateFinanceTableScrollPane.getViewport();
        Rectangle rect = quoteTemplateFinanceTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * The work is posted with invokeLater, so it runs after the current event, such as a key press
     * or a model change, has finished. It then selects just that row, opens the editor and moves
     * focus into it. The cast relies on the column editors being DefaultCellEditor instances.
     */
    private void editCell(int row, int column) {
        class SetCellFocus implements Runnable {

            public void run() {
                quoteTemplateFinanceTable.clearSelection();
                quoteTemplateFinanceTable.addRowSelectionInterval(row, row);
                quoteTemplateFinanceTable.editCellAt(row, column);
                quoteTemplateFinanceTable.requestFocus();
                ((DefaultCellEditor) quoteTemplateFinanceTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        }
        EventQueue.invokeLater(new SetCellFocus());
    }

    /**
     * Only later amount entries use the new rate; VAT values already in the table are not
     * recalculated.
     */
    public void setDefaultVATRate(float defaultVATRate) {
        this.defaultVATRate = defaultVATRate;
    }

    public void init() {
    }

    /**
     * Empties the model without touching the database and blanks the mileage field; an exception
     * from the field is ignored.
     */
    public void clear() {
        quoteTemplateFinanceModel.clear();
        setColumnSizes();
        setColumnCells();
        try {
            contractHireMileage.setNumber("");
        } catch (Exception e) {
        }
    }

    public void find(long quoteTemplateID) {
        this.quoteTemplateID = quoteTemplateID;
        find();
    }

    /**
     * A wait cursor is set on the frame, the panel and the header, and the default cursor is
     * restored at the end. If the query fails, its message is shown and the method goes on with
     * whatever rows the model holds.
     */
    private void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        quoteTemplateFinanceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            quoteTemplateFinanceModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // An empty result leaves a cleared model. Otherwise the first row is selected and the
        // table takes focus, because the null-event reload cleared the selection.
        if (quoteTemplateFinanceModel.getRowCount() < 1) {
            quoteTemplateFinanceModel.clear();
            quoteTemplateFinanceModel.clear();
            setColumnSizes();
            setColumnCells();
        } else {
            quoteTemplateFinanceTable.addRowSelectionInterval(0, 0);
            quoteTemplateFinanceTable.requestFocus();
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        quoteTemplateFinanceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Any open edit is stopped first, so its value is stored through setValueAt before rows shift.
     */
    public void add() {
        if (quoteTemplateFinanceTable.isEditing()
                && (quoteTemplateFinanceTable.getCellEditor() instanceof DefaultCellEditor)) {
            ((DefaultCellEditor) quoteTemplateFinanceTable.getCellEditor()).stopCellEditing();
        }
        // The new row goes just after the selected row, or at the top when nothing is selected.
        // With row 2 selected, the row is inserted at 3.
        int rowId = 0;
        if (quoteTemplateFinanceTable.getSelectedRowCount() > 0) {
            rowId = quoteTemplateFinanceTable.getSelectedRow();
            rowId++;
        }
        quoteTemplateFinanceModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The model's change event cleared the selection, so the new row is selected again,
        // scrolled into view, and its description cell is opened for editing.
        quoteTemplateFinanceTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * The ID is stored before the model saves because every update and insert uses it. Stopping
     * the open edit first makes sure its text is included. Exceptions from the model, such as
     * validation messages, reach the caller unchanged.
     */
    public void save(long quoteTemplateID) throws Exception {
        this.quoteTemplateID = quoteTemplateID;
        if (quoteTemplateFinanceTable.isEditing()
                && (quoteTemplateFinanceTable.getCellEditor() instanceof DefaultCellEditor)) {
            ((DefaultCellEditor) quoteTemplateFinanceTable.getCellEditor()).stopCellEditing();
        }
        try {
            quoteTemplateFinanceModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Rows that already exist in the database are deleted from it here, straight away, not at the
     * next save.
     */
    public void delete() throws Exception {
        if (quoteTemplateFinanceTable.isEditing()
                && (quoteTemplateFinanceTable.getCellEditor() instanceof DefaultCellEditor)) {
            ((DefaultCellEditor) quoteTemplateFinanceTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (quoteTemplateFinanceTable.getSelectedRowCount() > 0) {
            rowId = quoteTemplateFinanceTable.getSelectedRow();
            int[] selectRows = quoteTemplateFinanceTable.getSelectedRows();
            // Selected rows are removed from the last to the first, so the indexes still to be
            // processed are not shifted. For a selection of rows 1 and 3, row 3 goes first, then
            // row 1.
            for (int i=quoteTemplateFinanceTable.getSelectedRowCount()-1; i>=0; i--) {
                rowId = selectRows[i];
                try {
                    quoteTemplateFinanceModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the row above is selected, or row 0 when the removed row was
                // the first; nothing is selected once the table is empty.
                if (quoteTemplateFinanceModel.getRowCount() > 0) {
                    quoteTemplateFinanceTable.clearSelection();
                    if (rowId == 0) {
                        quoteTemplateFinanceTable.addRowSelectionInterval(0, 0);
                    } else {
                        quoteTemplateFinanceTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }                 
            }
            
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row has been added, edited or marked by copy() and not yet saved.
     */
    public boolean modified() {
        return quoteTemplateFinanceModel.modified();
    }

    /**
     * Prepares the rows to be saved under another template. The ID is reset and every row is
     * marked modified. At the next save(long) the existence check uses the new ID, so the old rows
     * are not found and are inserted with new keys.
     */
    public void copy() {
        quoteTemplateID = 0;
        quoteTemplateFinanceModel.touchRows();
    }

    /**
     * The mileage only lives in the field; nothing in this class stores it.
     */
    public void setContractHireMileage(int contractHireMileage) {
        this.contractHireMileage.setNumber(contractHireMileage);
    }

    public int getContractHireMileage() {
        return this.contractHireMileage.getNumber();
    }

    /**
     * A Swing table model over in-memory vectors. Cells hold formatted strings, not numbers, and
     * no row sorter is installed, so view and model row indexes match.
     */
    class QuoteTemplateFinanceModel extends AbstractTableModel {

        /**
         * The last select statement built by executeQuery.
         */
        String query;
        // table header
        String[] columnNames = {"Description", "Amount", "VAT Amount"};
        // data rows
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // database keys
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        // modified row data
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Rows and keys start empty until executeQuery or addRow fills them.
         */
        public QuoteTemplateFinanceModel() {
        }

        public void executeQuery() throws Exception {
            // Reloading replaces the rows, the keys and the modified list together. Edits and
            // added rows not yet saved are dropped, so a header click does not reload while any
            // are pending.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            // Database floats are turned into text in the configured amount format before they go
            // into the string cells.
            LightAmountField lineAmount = new LightAmountField();
            LightAmountField vatAmount = new LightAmountField();
            lineAmount.setAmountFormat(Params.amountFormat);
            vatAmount.setAmountFormat(Params.amountFormat);

            query = " select ID,"
                    + "\t Description,"
                    + "\t LineAmount,"
                    + "\t VATAmount"
                    + " from   tblQuoteTemplateFinance"
                    + " where\t QuoteTemplateID = " + quoteTemplateID
                    + " and\t FinanceType = " + financeType;
            // Only sort columns 0 to 2 add an order-by clause; any other value leaves the database
            // order.
            if (sortColumn == 0) {
                query += " order by Description " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by LineAmount " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by VATAmount " + sortDirection;
            }
            try {
                String description = null;
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next()) {
                    // Nulls in the description are kept, and other descriptions are trimmed; the
                    // ID goes into a parallel key row at the same index.
                    int ID = resultSet.getInt(1);
                    description = resultSet.getString(2);
                    lineAmount.setAmount(resultSet.getFloat(3));
                    vatAmount.setAmount(resultSet.getFloat(4));
                    if (description != null) {
                        description = description.trim();
                    }
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(description);
                    newRow.addElement(lineAmount.getText());
                    newRow.addElement(vatAmount.getText());
                    rows.addElement(newRow);
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
                resultSet = null;
            } catch (SQLException ex) {
                // SQL errors are re-thrown with the SQL state and vendor error code appended.
                throw new Exception(ex.getMessage()
                        + " [" + ex.getSQLState() + "]"
                        + " Database error code:" + ex.getErrorCode());
            }
            try {
                // A null event tells JTable everything changed, so it rebuilds columns and clears
                // the selection.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Resets rows, keys and pending changes together without any database access.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Pending indexes at or after the insert point shift up by one so they still point at the
         * same rows. With modified rows [1, 4] and an insert at 2, the list becomes [1, 5] and
         * then gets 2.
         */
        public void addRow(int rowId) {
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }
            // A new row has null cells and a null key, so the existence check reports it as not in
            // the database and save inserts it.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void deleteRow(int rowId) throws Exception {
            try {
                // Only rows whose key is found in the database for this template cause a delete
                // statement; unsaved rows are just dropped from memory.
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String delete = " delete from tblQuoteTemplateFinance where "
                            + " QuoteTemplateID = " + quoteTemplateID
                            + " and    ID = " + ID;
                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage()
                                + " [" + ex.getSQLState() + "]"
                                + " Database error code:" + ex.getErrorCode());
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer selects remove(Object), which removes by value; remove(int)
                // would remove by position.
                modifiedRows.remove(new Integer(rowId));
            }
            // Pending indexes above the removed row shift down by one. With modified rows [1, 3,
            // 5] and row 3 deleted, the list becomes [1, 4].
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-deleted event keeps the column setup, unlike the null event used elsewhere.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each modified row in the order it was marked. The description and amount must not
         * be blank. A VAT text that fails to parse saves as 0. If a row fails, the method throws
         * straight away: rows written before it stay written, and the pending list is left
         * unchanged.
         */
        public void save() throws Exception {

            LightAmountField lineAmount = new LightAmountField();
            LightAmountField vatAmount = new LightAmountField();
            lineAmount.setAmountFormat(Params.amountFormat);
            vatAmount.setAmountFormat(Params.amountFormat);

            String saveStatement = "";

            // The loop counter walks the pending list; rowId is the table row it names.
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                if ((getValueAt(rowId, 0) == null)
                        || ((String) getValueAt(rowId, 0)).equals("")) {
                    // blank row
                    throw new Exception("Enter a description");
                }
                if ((getValueAt(rowId, 1) == null)
                        || ((String) getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Enter an amount");
                }
                // save the row to the database
                lineAmount.setAmount(0.0);
                vatAmount.setAmount(0.0);
                String description = (String) getValueAt(rowId, 0);
                try {
                    lineAmount.setAmount((String) getValueAt(rowId, 1));
                } catch (Exception e) {
                }
                try {
                    vatAmount.setAmount((String) getValueAt(rowId, 2));
                } catch (Exception e) {
                }
                // The description is escaped by StringManager.SQLStringFormat and wrapped in
                // quotes for the statement text.
                if (description != null) {
                    description = "'" + StringManager.SQLStringFormat(description) + "'";
                }
                int ID = 0;
                try {
                    if (checkDBRow(rowId)) {
                        // database update
                        // get the key
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                        saveStatement = " update tblQuoteTemplateFinance set "
                                + "   Description = " + description
                                + ",\t LineAmount = " + lineAmount.getAmount()
                                + ",\t VATAmount = " + vatAmount.getAmount()
                                + " where\t QuoteTemplateID = " + quoteTemplateID
                                + " and\t ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()
                                    + " [" + ex.getSQLState() + "]"
                                    + " Database error code:" + ex.getErrorCode());
                        }
                    } else {
                        // database insert
                        // get the next key
                        try {
                            // The new key is stored in the key row before the insert, so later
                            // saves of this row become updates.
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblQuoteTemplateFinance"
                                + "   ("
                                + "QuoteTemplateID,"
                                + "    ID,"
                                + "    FinanceType,"
                                + "    Description,"
                                + "    LineAmount,"
                                + "    VATAmount) values ("
                                + quoteTemplateID
                                + "," + ID
                                + "," + financeType
                                + "," + description
                                + "," + lineAmount.getAmount()
                                + "," + vatAmount.getAmount()
                                + ")";
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage()
                                    + " [" + ex.getSQLState() + "]"
                                    + " Database error code:" + ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // Cleared only after every pending row was written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * A null key means a row never saved and gives false with no query. Otherwise it checks
         * that a row with this key exists under the current template ID.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                String query;
                try {
                    query = " select 0 from   tblQuoteTemplateFinance where "
                            + " QuoteTemplateID = " + quoteTemplateID
                            + " and    ID = " + ID;
                    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                    resultSet = null;
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage()
                            + " [" + ex.getSQLState() + "]"
                            + " Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        /**
         * Returns the highest ID for the template plus one, whatever the finance type. With IDs 1,
         * 2 and 5 it returns 6. With no rows, max gives SQL NULL, which getInt reads as 0, so the
         * result is 1.
         */
        private int getID() throws Exception {

            int ID = 0;
            try {
                String query = " select max(ID) from   tblQuoteTemplateFinance where "
                        + " QuoteTemplateID = " + quoteTemplateID;
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
                resultSet = null;
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()
                        + " [" + ex.getSQLState() + "]"
                        + " Database error code:" + ex.getErrorCode());
            }
            ID++;
            return ID;
        }

        // TableModel Methods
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
         * Every column reports String because cells hold formatted text, including the amounts.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else if (column == 2) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * Every cell can be edited, including the VAT amount, which amount edits also overwrite.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Keys use the same row index as the display rows, with the ID in column 0.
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
         * No event is fired because keys are not displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * The row is marked modified before the value is checked, so a rejected entry still counts
         * as a pending change.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            // Amount text is parsed and stored back in the configured format. If parsing fails, an
            // error is shown, the cell editor is reopened and nothing is stored.
            if ((column == 1)
                    || (column == 2)) {
                LightAmountField amnt = new LightAmountField();
                amnt.setAmountFormat(Params.amountFormat);
                try {
                    amnt.setAmount((String) value);
                    value = amnt.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
            // setting the the vat amount
            if (column == 1) {
                LightAmountField lineAmount = new LightAmountField();
                LightAmountField vatAmount = new LightAmountField();
                lineAmount.setAmountFormat(Params.amountFormat);
                vatAmount.setAmountFormat(Params.amountFormat);
                try {
                    lineAmount.setAmount((String) getValueAt(row, 1));
                } catch (Exception e) {
                }
                vatAmount.setAmount(lineAmount.getAmount() * defaultVATRate / 100);
                setValueAt(vatAmount.getText(), row, 2);
            }
        }

        /**
         * Marks every row as pending without adding duplicate indexes.
         */
        public void touchRows() {
            for (int i = 0; i < rows.size(); i++) {
                if (modifiedRows.indexOf(new Integer(i)) < 0) {
                    modifiedRows.addElement(new Integer(i));
                }
            }
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
