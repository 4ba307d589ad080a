/*
 * A Swing panel that shows, edits and stores the vehicle specification rows of one quote template,
 * each with a description and additional information. The owner calls find(long) to load the rows
 * for a template ID and save(long) to write changed rows back. The inner table model keeps three
 * vectors: row cells, database keys at the same indices, and the indices of modified rows, which
 * decides what save writes. Header clicks change the sort and reload through find(), but only
 * while nothing is modified. Add inserts a blank row, delete removes selected rows from the
 * database at once, and copy() prepares all rows to be inserted under a new template ID.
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

/**
 * Panel listing the vehicle specifications of a quote template.
 */
class QuoteTemplateVehicleSpecification extends JPanel {

    // Application globals
    //   Parent container
    private Object parent;

    // Page controls and data
    private long quoteTemplateID = 0;
    /**
     * The model is created before the table so the table takes its two columns from the model's
     * column names; all record state lives in the model and the panel reaches it only through the
     * model's methods.
     */
    private QuoteTemplateVehicleSpecificationModel
            quoteTemplateVehicleSpecificationModel = new QuoteTemplateVehicleSpecificationModel();
    /**
     * No row sorter is installed, so view and model row indices are the same; add, delete and the
     * tab handlers rely on this when they pass selected row numbers straight to the model.
     */
    private JTable quoteTemplateVehicleSpecificationTable = new JTable(
            quoteTemplateVehicleSpecificationModel);
    /**
     * scrollRowToVisible moves this scroll pane's viewport to bring a row into view.
     */
    private JScrollPane quoteTemplateVehicleSpecificationTableScrollPane = new
            JScrollPane(quoteTemplateVehicleSpecificationTable);

    // Variables for sort clickable column headings
    private int sortColumn = 0;
    /**
     * sortColumn and sortDirection are spliced into the ORDER BY clause of executeQuery:
     * sortColumn 0 sorts by Description and 1 by AdditionalInformation, and the header listener
     * only ever sets the direction to "asc" or "desc".
     */
    private String sortDirection = "asc";

    // Variables for keyboard editing
    private KeyEvent lastKeyEvent;

    // Control buttons
    private JButton add = new JButton(Images.addIcon);
    /**
     * Both icon buttons are sized and wired in controlPanel(); the delete button's listener calls
     * the public delete() method, whose name it shares.
     */
    private JButton delete = new JButton(Images.deleteIcon);

    /**
     * Constructor
     *
     * @param parent Object - parent container reference
     */
    QuoteTemplateVehicleSpecification(Object parent) {
        // Set the parent container
        this.parent = parent;

        // Setup application components
        resultsTable();

        // Add to this panel
        this.setLayout(new BorderLayout(0, 5));
        // The button strip sits on top and the scrolled table takes the remaining space;
        // resultsTable() has already run, so the table's column widths and editors are set before
        // the panel is shown.
        this.add(controlPanel(), BorderLayout.NORTH);
        this.add(quoteTemplateVehicleSpecificationTableScrollPane, BorderLayout.CENTER);

        // Set widget design parameters
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Sets up the control buttons Method referenced in the method: Constructor
     * - QuoteTemplateVehicleSpecification
     */
    private JPanel controlPanel() {
        // -Add
        add.setToolTipText("Add record");
        // Preferred and maximum size pin the button to 22 by 22 pixels, so the zero-gap FlowLayout
        // packs the two icons side by side.
        add.setPreferredSize(new Dimension(22, 22));
        add.setMaximumSize(new Dimension(22, 22));

        // Wire-in button action
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // add() throws nothing; it inserts a blank row after the current selection and
                // starts editing it.
                add();
            }
        });

        // -Delete
        delete.setToolTipText("Delete record");
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setMaximumSize(new Dimension(22, 22));

        // Wire-in button action
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // delete() throws when no row is selected or a database delete fails; the
                    // message is shown in an error dialog over the main frame rather than leaving
                    // the event handler.
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame,
                            ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Place the controls in the panel
        JPanel controlPanel = new JPanel();
        // Left alignment with zero horizontal and vertical gaps keeps the buttons flush with the
        // table's left edge.
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);

        // return the panel
        return controlPanel;
    }

    /**
     * Sets up the browse table Method referenced in the method: Constructor -
     * QuoteTemplateVehicleSpecification
     */
    private void resultsTable() {

        // Setup the table
        quoteTemplateVehicleSpecificationTable.setPreferredScrollableViewportSize(new Dimension(
                400, 70));
        // The model signals reloads with fireTableChanged(null), and JTable treats a null event as
        // a structure change and rebuilds its columns, which drops these widths and editors; that
        // is why clear, find, add and save call setColumnSizes and setColumnCells again after
        // changing the model.
        setColumnSizes();
        setColumnCells();

        // No horizontal grid
        quoteTemplateVehicleSpecificationTable.setShowHorizontalLines(false);

        // Define and wireup tableHeader mouseClick events
        JTableHeader th = quoteTemplateVehicleSpecificationTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = quoteTemplateVehicleSpecificationTable.
                        getColumnModel();
                // getColumnIndexAtX returns -1 when the click lies past the last column, and
                // convertColumnIndexToModel passes a negative index through unchanged, so the
                // check below ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = quoteTemplateVehicleSpecificationTable.convertColumnIndexToModel(
                        viewColumn);
                // Sorting reloads from the database through find(), which replaces the model's
                // data and would discard unsaved edits, so header clicks are ignored while any row
                // is flagged as modified.
                if (e.getClickCount() == 1 && column != -1 &&
                    quoteTemplateVehicleSpecificationModel.modifiedRows.isEmpty()) {
                    // Clicking the current sort column toggles the direction, and a different
                    // column always starts ascending. Example: sorted by column 0 ascending, a
                    // click on column 0 gives descending; a click on column 1 then gives column 1
                    // ascending.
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
                    // The no-argument find() reuses the quoteTemplateID stored by the last
                    // find(long), save(long) or copy().
                    find();
                }
            }
        });
    }

    /**
     * Sets up the columnn widths
     */
    private void setColumnSizes() {
        TableColumn column = null;

        // Column-1-Vehicle Specification
        column = quoteTemplateVehicleSpecificationTable.getColumnModel().getColumn(0);
        // Both columns start at 200 pixels, twice the 400-pixel preferred viewport width set in
        // resultsTable() split evenly.
        column.setPreferredWidth(200);

        // Column-2-Additional Information
        column = quoteTemplateVehicleSpecificationTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
    }

    /**
     * Sets up the table header renderer and the cell editors
     */
    private void setColumnCells() {
        // Set up table header renderer
        TableCellRenderer headerRenderer = quoteTemplateVehicleSpecificationTable.
                getTableHeader().
                getDefaultRenderer();
        // The tooltip and centred header text are applied only when the header's default renderer
        // is a DefaultTableCellRenderer, since only that class offers these setters.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).
                    setToolTipText("Quote Template Vehicle Specification");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(
                    JLabel.CENTER);
        }

        // Create a default cell renderer
        new MyDefaultCellRenderer();

        // Set up the Description cell editor
        CellEditor editor;
        // Column 0 is edited in a TextField with an 11-point font; editing starts after
        // Params.editTableCellClickCount clicks.
        TextField description = new TextField();
        description.setFont(description.getFont().deriveFont(11f));
        editor = new CellEditor(description);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        // Tab in the description editor is consumed so focus does not leave the table, and editing
        // moves to column 1 of the selected row, with or without Shift; editCell defers the switch
        // until this key event has been handled.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                // lastKeyEvent is shared by both editors' listeners; it holds the current event
                // during tab handling and is reset to null once the move is queued.
                lastKeyEvent = ke;
                // The Tab key's character is '\t', whose value equals KeyEvent.VK_TAB, so this
                // test matches both Tab and Shift+Tab presses.
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(
                                quoteTemplateVehicleSpecificationTable.
                                getSelectedRow(),
                                1);
                    }

                    else {
                        editCell(
                                quoteTemplateVehicleSpecificationTable.
                                getSelectedRow(),
                                1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        quoteTemplateVehicleSpecificationTable.getColumnModel().getColumn(0).
                setCellEditor(editor);

        // Set up the Additional Information cell editor
        TextField additionalInformation = new TextField();
        additionalInformation.setFont(additionalInformation.getFont().
                deriveFont(11f));
        editor = new CellEditor(additionalInformation);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        // Mirror of the description handler: Tab in the additional information editor moves
        // editing back to column 0 of the same row.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(
                                quoteTemplateVehicleSpecificationTable.
                                getSelectedRow(),
                                0);
                    }

                    else {
                        editCell(
                                quoteTemplateVehicleSpecificationTable.
                                getSelectedRow(),
                                0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        quoteTemplateVehicleSpecificationTable.getColumnModel().getColumn(1).
                setCellEditor(editor);

    }

    /**
     * Scrolls the given row into view
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = quoteTemplateVehicleSpecificationTableScrollPane.getViewport();
        // getCellRect with includeSpacing true gives the full area of the row's first cell; moving
        // the viewport to its top-left corner places that row at the top of the visible area, then
        // the frame is repainted.
        Rectangle rect = quoteTemplateVehicleSpecificationTable.getCellRect(row,
                0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Begins edit mode on a specified cell
     */
    private void editCell(int row, int column) {

        // Begin edit on a specific row/column
        final int r = row;
        final int c = column;
        // invokeLater runs the edit after pending events such as the current key press or the
        // model change from addRow are processed; the selection is reset to row r alone, editing
        // starts, and focus goes to the editor's component so typing lands in the cell.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                quoteTemplateVehicleSpecificationTable.clearSelection();
                quoteTemplateVehicleSpecificationTable.addRowSelectionInterval(r, r);
                quoteTemplateVehicleSpecificationTable.editCellAt(r, c);
                quoteTemplateVehicleSpecificationTable.requestFocus();
                ((DefaultCellEditor) quoteTemplateVehicleSpecificationTable.
                 getCellEditor(r, c)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Initializes this panel
     */
    public void init() {
    }

    /**
     * Clears this panel
     */
    public void clear() {
        // The model fires a null change event, so the column widths and editors are installed
        // again after clearing.
        quoteTemplateVehicleSpecificationModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Finds records specific to the quote template ID
     */
    public void find(long quoteTemplateID) {
        // Store the quote template ID into the class
        this.quoteTemplateID = quoteTemplateID;

        // Find this template's data
        find();
    }

    /**
     * Finds records using the sort criteria
     */
    private void find() {
        // Visual clues
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The wait cursor is shown on the frame, the panel and the header during the synchronous
        // query and reset to the default at the end.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.quoteTemplateVehicleSpecificationTable.getTableHeader().setCursor(Cursor.
                getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Find this template's data
        try {
            // A query failure is reported in a dialog and the method carries on, so the columns
            // are rebuilt and the cursors are still restored.
            quoteTemplateVehicleSpecificationModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // With no rows there is nothing to select; otherwise the first row is selected and the
        // table takes focus so keyboard navigation starts at the top.
        if (quoteTemplateVehicleSpecificationModel.getRowCount() < 1) {
            quoteTemplateVehicleSpecificationModel.clear();
            // EMPTY RECORD
            quoteTemplateVehicleSpecificationModel.clear();
            setColumnSizes();
            setColumnCells();

        } else {
            // Make the first row selected
            quoteTemplateVehicleSpecificationTable.addRowSelectionInterval(0, 0);
            quoteTemplateVehicleSpecificationTable.requestFocus();
        }

        // Visual clues
        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        this.quoteTemplateVehicleSpecificationTable.getTableHeader().setCursor(Cursor.
                getDefaultCursor());
    }

    /**
     * Add an empty row Method referenced in the button - add (control panel)
     */
    public void add() {
        // Stop any editor
        if (quoteTemplateVehicleSpecificationTable.isEditing() &&
            quoteTemplateVehicleSpecificationTable.getCellEditor() instanceof
            DefaultCellEditor) {
            ((DefaultCellEditor) quoteTemplateVehicleSpecificationTable.
             getCellEditor()).
                    stopCellEditing();
        }

        // Determine the position for the new row
        int rowId = 0;
        // The editor stopped above commits its typed value through setValueAt before rows shift.
        // The new row goes just below the first selected row, or at index 0 when nothing is
        // selected. Example: with row 2 selected rowId becomes 3; with rows 1 and 4 selected it
        // becomes 2.
        if (quoteTemplateVehicleSpecificationTable.getSelectedRowCount() > 0) {
            rowId = quoteTemplateVehicleSpecificationTable.getSelectedRow();
            rowId++;
        }

        // Add to the data model
        quoteTemplateVehicleSpecificationModel.addRow(rowId);
        // addRow fires a null change event, so column widths and editors must be installed again
        // before the new row is selected and edited.
        setColumnSizes();
        setColumnCells();

        // Display selected Row
        quoteTemplateVehicleSpecificationTable.addRowSelectionInterval(rowId,
                rowId);
        // The new row is scrolled into view and editing starts in its description column.
        scrollRowToVisible(rowId);

        // Use rowId
        editCell(rowId,
                0);
    }

    /**
     * Saves the data to the database
     *
     * @param quoteTemplateID
     */
    public void save(long quoteTemplateID) throws Exception {

        // Store the quoteTemplateID into the class
        this.quoteTemplateID = quoteTemplateID;

        // Stop any editor
        if (quoteTemplateVehicleSpecificationTable.isEditing() &&
            quoteTemplateVehicleSpecificationTable.getCellEditor() instanceof
            DefaultCellEditor) {
            ((DefaultCellEditor) quoteTemplateVehicleSpecificationTable.
             getCellEditor()).
                    stopCellEditing();
        }

        // The ID stored above is read by every statement the model builds, so saving a new or
        // copied template writes its rows under the ID passed here; the editor was stopped first
        // so the cell being typed in is included.
        try {
            quoteTemplateVehicleSpecificationModel.save();
        } catch (Exception e) {
            throw e;
        }
        // The model's save fires no event, but the column setup is refreshed as after every other
        // model operation.
        setColumnSizes();
        setColumnCells();

    }

    /**
     * Deletes the selected record from the quoteTemplateVehicleSpecificationTable and record from the data model
     * quoteTemplateVehicleSpecificationTable Method referenced in the button - delete (control panel)
     */
    public void delete() throws Exception {
        // Stop any editor
        if (quoteTemplateVehicleSpecificationTable.isEditing() &&
            quoteTemplateVehicleSpecificationTable.getCellEditor() instanceof
            DefaultCellEditor) {
            ((DefaultCellEditor) quoteTemplateVehicleSpecificationTable.
             getCellEditor()).
                    stopCellEditing();
        }

        // Delete the record from the quoteTemplateVehicleSpecificationModel
        int rowId = 0;
        // With no selection the method throws "No Row Selected". Otherwise selected rows are
        // deleted from the highest index down, so removing one row never shifts the indices still
        // to be deleted. Example: with rows 1 and 3 selected, row 3 goes first and row 1 is still
        // at index 1.
        if (quoteTemplateVehicleSpecificationTable.getSelectedRowCount() > 0) {
            rowId = quoteTemplateVehicleSpecificationTable.getSelectedRow();
            int[] selectRows = quoteTemplateVehicleSpecificationTable.
                               getSelectedRows();
            for (int i = quoteTemplateVehicleSpecificationTable.
                         getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    // deleteRow removes the stored record at once, without waiting for save; if it
                    // throws, rows already removed in this loop stay removed and the rest remain.
                    quoteTemplateVehicleSpecificationModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the row above the deleted one is selected, or row 0 when the
                // first row went; this does not disturb the loop because the indices were captured
                // in selectRows beforehand.
                if (quoteTemplateVehicleSpecificationModel.getRowCount() > 0) {
                    // Re-assign the selected row
                    quoteTemplateVehicleSpecificationTable.clearSelection();
                    if (rowId == 0) {
                        quoteTemplateVehicleSpecificationTable.addRowSelectionInterval(
                                0, 0);
                    } else {
                        quoteTemplateVehicleSpecificationTable.addRowSelectionInterval(
                                rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Are there any modifications for this panel? Queries the model
     */
    public boolean modified() {
        // True as soon as any row is flagged, including rows added but not yet typed in.
        return quoteTemplateVehicleSpecificationModel.modified();
    }

    /**
     * Prepares the rows to be saved as a copy
     */
    public void copy() {
        // Resetting the ID, dropping the old keys and flagging all rows makes the next save(long)
        // insert every row under the ID it is given, each with a new ID.
        quoteTemplateID = 0;
        // With a null key checkDBRow returns false without querying, so save takes the insert
        // branch and getID computes each new ID from the rows already stored under the target
        // template.
        for (int i = 0; i < quoteTemplateVehicleSpecificationModel.getRowCount(); i++) {
            quoteTemplateVehicleSpecificationModel.setKeyValueAt(null, i, 0);
        }
        // touchRows flags rows that were never edited as well, so every row is written on the next
        // save.
        quoteTemplateVehicleSpecificationModel.touchRows();
    }

    /**
     * <p>
     * Description: Model for QuoteTemplateVehicleSpecification table data
     * </p>
     */

    class QuoteTemplateVehicleSpecificationModel extends AbstractTableModel {

        /**
         * Holds the text of the last load query; deleteRow, save, checkDBRow and getID build their
         * statements in local variables.
         */
        String query;

        /**
         * Index 0 maps to the Description column in the database and index 1 to
         * AdditionalInformation.
         */
        String[] columnNames = {"Vehicle Specification", "Additional Information"
        };
        /**
         * rows and keys run in parallel: index i in both describes the same table row, so every
         * insert or removal must touch both at the same index. Each key vector holds one element,
         * the row's database ID as an Integer, or null for a row not yet stored.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>> ();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>> ();
        /**
         * modifiedRows lists model row indices changed since the last load or save, without
         * duplicates; addRow and deleteRow shift its entries so they keep pointing at the same
         * rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer> ();

        public QuoteTemplateVehicleSpecificationModel() {}

        // Run the query and load the results
        // Called from - this - find()
        public void executeQuery() throws Exception {
            // Loading replaces all three vectors, so unsaved edits and modification flags are
            // discarded.
            rows = new Vector<Vector<Object>> ();
            keys = new Vector<Vector<Object>> ();
            modifiedRows = new Vector<Integer> ();

            // Rows are filtered by the stored template ID, and the ORDER BY clause follows the
            // header's sortColumn and sortDirection.
            query = " select ID," +
                    "\t Description," +
                    "\t AdditionalInformation" +
                    " from   tblQuoteTemplateVehicleSpecification" +
                    " where" +
                    "\t QuoteTemplateID = " +
                    quoteTemplateID;
            if (sortColumn == 0) {
                query += " order by Description " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by AdditionalInformation " + sortDirection;
            }
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                // Process the result set
                while (resultSet.next()) {
                    // The ID becomes the row's key, and later updates and deletes use it together
                    // with QuoteTemplateID.
                    int ID = resultSet.getInt(1);

                    String description = resultSet.getString(2);
                    String additionalInformation = resultSet.getString(3);

                    // Text is trimmed on load; null database values stay null in the cell.
                    if (description != null) {
                        description = description.trim();
                    }
                    if (additionalInformation != null) {
                        additionalInformation = additionalInformation.trim();
                    }

                    Vector<Object> newRow = new Vector<Object> ();
                    newRow.addElement(description);
                    newRow.addElement(additionalInformation);
                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object> ();
                    newKey.addElement(new Integer(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // The SQLException becomes a plain Exception whose message carries the SQL state
                // and vendor error code, the text the panel shows in its error dialogs.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                    "] " + "Database error code:" +
                                    ex.getErrorCode());
            }
            try {
                // A null event tells listeners that everything changed, and JTable rebuilds its
                // columns in response.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Clear this model
        public void clear() {
            // Same reset as the start of executeQuery, without touching the database.
            rows = new Vector<Vector<Object>> ();
            keys = new Vector<Vector<Object>> ();
            modifiedRows = new Vector<Integer> ();
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        // Add a row to this model
        // Called from - this - add()
        public void addRow(int rowId) {
            // Change the modified rows
            for (int i = 0; i < modifiedRows.size(); i++) {
                // Flags at or after the insertion point move down one. Example: flags {1, 3} and a
                // new row at 2 give {1, 4}, and the new row's 2 is then added, giving {1, 4, 2}.
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }
            // Add a new row to the table model
            Vector<Object> newRow = new Vector<Object> ();
            // A blank row has null cells and a null key, so checkDBRow returns false for it and
            // save inserts it.
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            // Add a key at the same position as the row
            Vector<Object> newKey = new Vector<Object> ();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            // Is this row going to be flagged as modified
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }

        // Delete a row from this model
        // Called from - this - delete()
        public void deleteRow(int rowId) throws Exception {
            // Delete the record from the database
            try {
                // Only rows whose ID exists under the current template are deleted from the
                // database; unsaved rows are simply dropped from the model.
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String delete = " delete from tblQuoteTemplateVehicleSpecification" +
                                    " where " +
                                    " QuoteTemplateID = " + quoteTemplateID +
                                    " and " +
                                    "   ID = " + ID;
                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" +
                                ex.getSQLState() +
                                "] " + "Database error code:" +
                                ex.getErrorCode());
                    }
                }
            } catch (Exception e) {
                // Just throw the exception
                throw e;
            }
            // The row is no longer flagged as modified
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }
            // Change the modified rows
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            // Remove the row from the data vector
            rows.removeElementAt(rowId);
            // Remove the row from the key vector
            keys.removeElementAt(rowId);
            // Update the table
            fireTableRowsDeleted(rowId, rowId);
        }

        // Save this model to the database
        // Called from - this - save()
        public void save() throws Exception {
            String saveStatement = "";

            // Check and save each modfied row
            for (int row = 0; row < modifiedRows.size(); row++) {
                // Flagged rows are written in the order they were flagged, not in table order.
                int rowId = modifiedRows.elementAt(row).intValue();
                // Each row needs a description
                if ((String) getValueAt(rowId, 0) == null || ((String)
                        getValueAt(rowId,
                                   0)).
                        equals("")) {
                    // A flagged row with a null or empty description stops the save with this
                    // message; rows written earlier in this loop stay written, and all flags are
                    // kept because the list is reset only after the loop.
                    throw new Exception("Enter a description");
                }

                String description = (String) getValueAt(rowId, 0);
                String additionalInformation = (String) getValueAt(rowId, 1);

                // Values are quoted after passing through StringManager.SQLStringFormat; a null
                // additional information is concatenated as the text null, which the SQL reads as
                // a NULL value.
                if (description != null) {
                    description = "'" +
                                  StringManager.SQLStringFormat(description) +
                                  "'";
                }
                if (additionalInformation != null) {
                    additionalInformation = "'" + StringManager.SQLStringFormat(
                            additionalInformation) + "'";
                }

                // Save the database record
                int ID = 0;
                try {
                    // An update is used only when the row has a key and that ID exists under the
                    // current quoteTemplateID. Otherwise the row is inserted with a fresh ID.
                    if (checkDBRow(rowId)) {
                        // The key is the ID stored when the row was loaded or first inserted.
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                        saveStatement = " update tblQuoteTemplateVehicleSpecification" +
                                        " set " +
                                        "   Description = " + description +
                                        ",\t AdditionalInformation = " +
                                        additionalInformation +
                                        " where" +
                                        "\t QuoteTemplateID = " +
                                        quoteTemplateID + " and\t ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("db_statement",
                                    saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() + "] " +
                                    "Database error code:" +
                                    ex.getErrorCode());
                        }
                    } else {
                        // Get the next ID for a new database row
                        try {
                            // getID gives one more than the largest ID under this template. The
                            // key is stored before the insert, so a later save of this row finds
                            // it in the database and updates it.
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblQuoteTemplateVehicleSpecification" +
                                        "   (QuoteTemplateID," +
                                        "    ID," +
                                        "    Description," +
                                        "    AdditionalInformation)" +
                                        " values (" +
                                        quoteTemplateID +
                                        "," +
                                        ID +
                                        "," +
                                        description +
                                        "," +
                                        additionalInformation +
                                        ")";
                        try {
                            DatabaseManager.executeUpdate("db_statement",
                                    saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() + "] " +
                                    "Database error code:" +
                                    ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // Flags are cleared only after every flagged row has been written.
            modifiedRows = new Vector<Integer> ();
        }

        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            // A null key returns false without querying; otherwise only the existence of a
            // matching row matters, so the query selects a constant.
            if (getKeyValueAt(rowId, 0) != null) {

                // Check whether the row's ID already exists in the database
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                try {
                    String query = " select 0" +
                                   " from   tblQuoteTemplateVehicleSpecification" +
                                   " where" +
                                   "  QuoteTemplateID = " + quoteTemplateID +
                                   " and" +
                                   "    ID = " + ID;
                    ResultSet resultSet = DatabaseManager.executeQuery(
                            "db_statement", query);

                    if (resultSet.next()) {
                        // The record exists in the database
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                        "] " + "Database error code:" +
                                        ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        private int getID() throws Exception {
            int ID = 0;
            try {
                // IDs are numbered per template, so rows are always addressed by QuoteTemplateID
                // and ID together. With no rows max(ID) is SQL NULL, getInt returns 0 and the
                // first ID is 1. Example: stored IDs 1, 2 and 5 give 6.
                String query = " select max(ID)" +
                               " from   tblQuoteTemplateVehicleSpecification" +
                               " where" +
                               "  QuoteTemplateID = " +
                               quoteTemplateID;
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                        query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                    "Database error code:" + ex.getErrorCode());
            }
            ID++;
            return ID;
        }

        // Methods required by the Interface / Abstract class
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
         * Both columns report String, so JTable uses its String renderer and editor unless the
         * columns carry their own.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            }

            return Object.class;
        }

        /**
         * Every cell is editable, so any cell can start an edit after the configured click count.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Keys have a single column, so column 0 is the only valid index here.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * The row is flagged before the value is stored, so any committed edit, even one that
         * leaves the text unchanged, marks the row for saving and blocks header sorting.
         */
        public void setValueAt(Object value, int row, int column) {

            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Flags every row not yet flagged; copy() uses this so the next save inserts each row.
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
