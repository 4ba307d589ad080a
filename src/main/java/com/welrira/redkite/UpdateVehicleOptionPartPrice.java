/*
 * Editable two-column grid of product codes and prices, with Add and Delete buttons above the
 * table. Rows are held in memory by the inner table model as vectors of two cells; nothing in this
 * file reads from or writes to a database. Price edits are reformatted through LightAmountField;
 * invalid input shows an error and reopens the editor. Pressing Tab in either editor moves editing
 * to the other column of the selected row. Other code reads the entered rows through getRowCount
 * and getValueAt.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class UpdateVehicleOptionPartPrice extends JPanel {

    /**
     * The model, the table and the scroll pane are built from one another in this order, and all
     * three are used throughout the class.
     */
    private UpdateVehicleOptionPartPriceModel updateVehicleOptionPartPriceModel = new UpdateVehicleOptionPartPriceModel();
    private JTable updateVehicleOptionPartPriceTable = new JTable(updateVehicleOptionPartPriceModel);
    private JScrollPane updateVehicleOptionPartPriceTableScrollPane = new JScrollPane(updateVehicleOptionPartPriceTable);
    /**
     * Holds the key event being handled by an editor and is cleared once a Tab has been acted on.
     */
    private KeyEvent lastKeyEvent;

    UpdateVehicleOptionPartPrice() {
        resultsTable();
        setLayout(new BorderLayout(0, 10));
        add(setupControlPanel(), BorderLayout.NORTH);
        add(updateVehicleOptionPartPriceTableScrollPane, BorderLayout.CENTER);
    }

    private JPanel setupControlPanel() {
        JButton add = new JButton(Images.addIcon);
        add.setMaximumSize(new Dimension(22, 22));
        add.setPreferredSize(new Dimension(22, 22));
        add.setToolTipText("Add");
        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                add();
            }
        });
        JButton delete = new JButton(Images.deleteIcon);
        delete.setMaximumSize(new Dimension(22, 22));
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setToolTipText("Delete");
        delete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);
        return controlPanel;
    }

    private void resultsTable() {
        // Sets the table's preferred visible area to 180 by 300 pixels.
        updateVehicleOptionPartPriceTable.setPreferredScrollableViewportSize(new Dimension(180, 300));
        setColumnSizes();
        setColumnCells();
        updateVehicleOptionPartPriceTable.setShowHorizontalLines(false);
    }

    /**
     * Called again after every whole-table change. JTable rebuilds its columns from the model on a
     * null change event, which discards the widths set here.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = updateVehicleOptionPartPriceTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = updateVehicleOptionPartPriceTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
    }

    /**
     * Installs the header tooltip and each column's renderer and editor. Like the widths, these
     * belong to TableColumn objects that are replaced on a whole-table change, so add() and
     * clear() reinstall them.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = updateVehicleOptionPartPriceTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Vehicle Option Part Cost");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Product code");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        updateVehicleOptionPartPriceTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        final TextField productCode = new TextField();
        productCode.setFont(productCode.getFont().deriveFont(11f));
        CellEditor editor = new CellEditor(productCode);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        editor.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Tab, with or without Shift, is consumed so the table does not move focus itself,
                // and editing jumps to the price cell of the selected row.
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(updateVehicleOptionPartPriceTable.getSelectedRow(), 1);
                    } else {
                        editCell(updateVehicleOptionPartPriceTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        updateVehicleOptionPartPriceTable.getColumnModel().getColumn(0).setCellEditor(editor);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Vehicle option part cost");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        updateVehicleOptionPartPriceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        final AmountField partCost = new AmountField();
        partCost.setAmountFormat(Params.amountFormat);
        partCost.setFont(partCost.getFont().deriveFont(11f));
        editor = new CellEditor(partCost);
        editor.setClickCountToStart(Params.editTableCellClickCount);
        editor.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Tab in the price editor sends editing back to the product code cell of the same
                // row.
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(updateVehicleOptionPartPriceTable.getSelectedRow(), 0);
                    } else {
                        editCell(updateVehicleOptionPartPriceTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        updateVehicleOptionPartPriceTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Scrolls so the row's top-left corner sits at the viewport origin, then repaints the main
     * frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = updateVehicleOptionPartPriceTableScrollPane.getViewport();
        Rectangle rect = updateVehicleOptionPartPriceTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Deferred to the event queue so it runs after the current event has been handled, for example
     * after setValueAt has returned. It then selects only the target row, starts editing, and
     * gives focus to the editor's component, which it reaches through DefaultCellEditor.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                updateVehicleOptionPartPriceTable.clearSelection();
                updateVehicleOptionPartPriceTable.addRowSelectionInterval(row, row);
                updateVehicleOptionPartPriceTable.editCellAt(row, column);
                updateVehicleOptionPartPriceTable.requestFocus();
                ((DefaultCellEditor) updateVehicleOptionPartPriceTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void menuInit() {
    }

    public void init() {
    }

    public void clearFilter() {
    }

    /**
     * Empties the model with a whole-table change, then restores the column setup that this change
     * discards.
     */
    public void clear() {
        clearFilter();
        updateVehicleOptionPartPriceModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    public void find() {
    }

    /**
     * Stops any edit first so the pending value is stored before rows shift. The new row goes just
     * below the first selected row, or at the top if nothing is selected; with row 2 selected, it
     * is inserted at index 3.
     */
    public void add() {
        if (updateVehicleOptionPartPriceTable.isEditing()) {
            ((DefaultCellEditor) updateVehicleOptionPartPriceTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (updateVehicleOptionPartPriceTable.getSelectedRowCount() > 0) {
            rowId = updateVehicleOptionPartPriceTable.getSelectedRow();
            rowId++;
        }
        updateVehicleOptionPartPriceModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The whole-table change from addRow cleared the selection, so the new row is selected
        // again before it is scrolled into view and opened for editing.
        updateVehicleOptionPartPriceTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Removes every selected row and throws "No Row Selected" when there is none; the Delete
     * button catches this and shows it as an error.
     */
    public void delete() throws Exception {
        if (updateVehicleOptionPartPriceTable.isEditing()) {
            ((DefaultCellEditor) updateVehicleOptionPartPriceTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (updateVehicleOptionPartPriceTable.getSelectedRowCount() > 0) {
            rowId = updateVehicleOptionPartPriceTable.getSelectedRow();
            int[] selectRows = updateVehicleOptionPartPriceTable.getSelectedRows();
            // Walks the captured indices from highest to lowest so that each removal leaves the
            // lower indices still to be deleted in place; selecting rows 1 and 3 deletes 3, then
            // 1.
            for (int i = updateVehicleOptionPartPriceTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    updateVehicleOptionPartPriceModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal, the selection moves to the row above the deleted one, or to
                // row 0. Once the model is empty, nothing is selected.
                if (updateVehicleOptionPartPriceModel.getRowCount() > 0) {
                    updateVehicleOptionPartPriceTable.clearSelection();
                    if (rowId == 0) {
                        updateVehicleOptionPartPriceTable.addRowSelectionInterval(0, 0);
                    } else {
                        updateVehicleOptionPartPriceTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Together with getValueAt, exposes the model's cells to outside callers without exposing the
     * table.
     */
    public int getRowCount() {
        return updateVehicleOptionPartPriceModel.getRowCount();
    }

    public Object getValueAt(int aRow, int aColumn) {
        return updateVehicleOptionPartPriceModel.getValueAt(aRow, aColumn);
    }

    /**
     * Keeps one two-element Vector per row, with product code at index 0 and price at index 1.
     */
    class UpdateVehicleOptionPartPriceModel extends AbstractTableModel {

        String[] columnNames = {"Product Code", "Price"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

        public UpdateVehicleOptionPartPriceModel() {
        }

        public void clear() {
            // The row vector is replaced, and a null event makes the table reset completely; any
            // exception from listeners is swallowed.
            rows = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void addRow(int rowId) {
            Vector<Object> newRow = new Vector<Object>();
            // Each new row starts with two null cells.
            newRow.addElement(null);
            newRow.addElement(null);
            // Vector allows rowId to be anything from 0 up to the current size, so add() may
            // append at the end.
            rows.insertElementAt(newRow, rowId);
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void deleteRow(int rowId) throws Exception {
            // Vector throws for an index outside the current rows; only the removed row is
            // reported, so the table keeps its columns and setup.
            rows.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        @Override
        public Class getColumnClass(int column) {
            // Both columns report String, so the editors receive and return text.
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // A price is parsed by LightAmountField using the shared amount format, and its
            // formatted text is what gets stored. On a parse error the message is shown, editing
            // is reopened on the same cell, and the old value is kept. Product codes are stored
            // unchanged.
            if (column == 1) {
                LightAmountField price = new LightAmountField();
                price.setAmountFormat(Params.amountFormat);
                try {
                    price.setAmount((String) value);
                    value = price.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Reports only this cell, so column setup and selection survive the edit.
            fireTableCellUpdated(row, column);
        }
    }
}
