/*
 * Shows and edits one contact's history in a table panel; the inner model keeps the shown text and
 * the database keys in two parallel vectors, row for row. find loads the rows for a contact, add
 * puts an unsaved row at the top, and delete removes the selected rows, with their database
 * records, at once. save writes only the rows whose indices are in modifiedRows, so the owner
 * calls save with the contact and order IDs before it commits. Every full reload of the model
 * makes the table rebuild its columns, so setColumnCells runs after each one.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The contact's history from tblContactHistory, newest first: emails and letters recorded when
 * they were sent, and calls, faxes and meetings added here. A row added here gets the current
 * date-time and user; its type, direction and notes can be edited, and the notes of any row. The
 * rows are written by save(); a deleted row goes at once, with its email or letter. The caller
 * commits.
 */
class ContactHistory extends JPanel
{
    /**
     * Owner of the error message shown when a delete fails.
     */
    private EscapeDialog parentDialog;
    /**
     * Set by find and save and reset to 0 by clear; the model filters every query and delete by
     * contactID, while orderID is written only into newly inserted rows.
     */
    private long contactID = 0, orderID = 0;

    /**
     * The table is built on this model, so every change the model fires reaches the table.
     */
    private ContactHistoryModel contactHistoryModel = new ContactHistoryModel();
    private JTable contactHistoryTable = new JTable(contactHistoryModel);
    private JButton add = new JButton(Images.addIcon),
                    delete = new JButton(Images.deleteIcon);

    ContactHistory(EscapeDialog parentDialog)
    {
        this.parentDialog = parentDialog;

        contactHistoryTable.setPreferredScrollableViewportSize(new Dimension(560, 110));
        // Doubling the row height lets the multi-line notes renderer show two lines in each row.
        contactHistoryTable.setRowHeight(contactHistoryTable.getRowHeight() * 2);
        contactHistoryTable.setShowHorizontalLines(false);
        // The empty model already gives five columns, so they can take their widths and editors
        // before any rows load.
        setColumnCells();

        add.setToolTipText("Add a call, fax or meeting");
        add.setPreferredSize(new Dimension(22, 22));
        add.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                add();
            }});

        delete.setToolTipText("Delete the selected entries");
        delete.setPreferredSize(new Dimension(22, 22));
        delete.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    delete();
                }

                catch (Exception ex)
                {
                    // The message is either "No Row Selected" or a wrapped database error from the
                    // model.
                    JOptionPane.showMessageDialog(ContactHistory.this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        controlPanel.add(add);
        controlPanel.add(delete);

        setLayout(new BorderLayout(0, 3));
        add(controlPanel, BorderLayout.NORTH);
        add(new JScrollPane(contactHistoryTable), BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Sets the column widths, renderers and editors; needed again after each null table event,
     * which makes the table rebuild its columns.
     */
    private void setColumnCells()
    {
        // Indexed by column in the order of columnNames; the widths add up to 130 + 70 + 80 + 60 +
        // 220 = 560, the width of the viewport set in the constructor.
        int[] widths = {130, 70, 80, 60, 220};
        String[] toolTips = {"Date-time of contact", "Type of contact", "Sent/made or received", "User", "Notes"};

        for (int i = 0; i < widths.length; i++)
        {
            contactHistoryTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

            // Columns 0 to 3 get a plain renderer, with only User left-aligned; Notes, column 4,
            // gets the multi-line renderer below.
            if (i < 4)
            {
                MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
                renderer.setToolTipText(toolTips[i]);
                renderer.setHorizontalAlignment(i == 3 ? SwingConstants.LEFT : SwingConstants.CENTER);
                contactHistoryTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
        }

        MultiLineCellRenderer notesRenderer = new MultiLineCellRenderer();
        notesRenderer.setToolTipText(toolTips[4]);
        contactHistoryTable.getColumnModel().getColumn(4).setCellRenderer(notesRenderer);

        // The dropdowns list each array from element 1 on, so element 0 can't be picked; save
        // still stores a value as its index in the full array.
        contactHistoryTable.getColumnModel().getColumn(1).setCellEditor(new DropdownCellEditor(Arrays.copyOfRange(Params.contactTypes, 1, Params.contactTypes.length)));
        contactHistoryTable.getColumnModel().getColumn(2).setCellEditor(new DropdownCellEditor(Arrays.copyOfRange(Params.contactDirections, 1, Params.contactDirections.length)));
        contactHistoryTable.getColumnModel().getColumn(4).setCellEditor(new MultiLineCellEditor(Params.frame, "Contact Notes", true, true));
    }

    /**
     * Stopping the editor makes the table pass the typed value to setValueAt, so the row is marked
     * before add, delete or save change or read the rows.
     */
    private void stopEditing()
    {
        if (contactHistoryTable.isEditing())
            contactHistoryTable.getCellEditor().stopCellEditing();
    }

    public void init()
    {
        clear();
    }

    /**
     * Both IDs go back to 0, and the model drops its rows and its marks without touching the
     * database.
     */
    public void clear()
    {
        contactID = 0;
        orderID = 0;
        contactHistoryModel.clear();
        setColumnCells();
    }

    /**
     * The IDs are set first because executeQuery reads contactID; orderID is not part of the query
     * and is kept only for rows inserted later.
     */
    public void find(long contactID, long orderID) throws Exception
    {
        this.contactID = contactID;
        this.orderID = orderID;
        contactHistoryModel.executeQuery();
        setColumnCells();
    }

    /**
     * Adds a telephone call made now by the current user at the top, and opens its notes.
     */
    private void add()
    {
        // A notes edit in progress is stored on its own row before the new row shifts every index
        // down by one.
        stopEditing();

        Calendar contactDateTime = null;

        try
        {
            // If the time can't be read, the row is still added with a null date-time, which save
            // writes as a null ContactDateTime.
            contactDateTime = Params.getCurrentTime();
        }

        catch (Exception e) {}

        contactHistoryModel.addRow(contactDateTime);
        setColumnCells();
        // The null table event cleared the selection, so only the new top row ends up selected.
        contactHistoryTable.addRowSelectionInterval(0, 0);
        // The new columns take their widths before the notes are edited: a width change stops
        // the edit, and the notes typed afterwards would be lost.
        contactHistoryTable.validate();
        // Opens the notes editor on the new row, which is at index 0.
        contactHistoryTable.editCellAt(0, 4);
    }

    private void delete() throws Exception
    {
        stopEditing();

        // The selected indices come back in ascending order, which the backward loop below depends
        // on.
        int[] selectedRows = contactHistoryTable.getSelectedRows();

        if (selectedRows.length == 0)
            throw new Exception("No Row Selected");

        // From the last row back, so the rows still to go keep their indices.
        for (int i = selectedRows.length - 1; i >= 0; i--)
            contactHistoryModel.deleteRow(selectedRows[i]);
    }

    /**
     * The IDs are set before the model writes because inserts and updates use them; nothing is
     * committed here.
     */
    public void save(long contactID, long orderID) throws Exception
    {
        this.contactID = contactID;
        this.orderID = orderID;
        stopEditing();
        contactHistoryModel.save();
    }

    /**
     * True while any row is new or has an edited cell that save has not yet written.
     */
    public boolean modified()
    {
        return !contactHistoryModel.modifiedRows.isEmpty();
    }

    /**
     * Sends key listeners to the table, which holds the focus, instead of to the panel.
     */
    @Override
    public void addKeyListener(KeyListener l)
    {
        contactHistoryTable.addKeyListener(l);
    }

    /**
     * Table model whose rows vector holds the five shown strings of each row, while keys holds the
     * matching database keys at the same index.
     */
    class ContactHistoryModel extends AbstractTableModel
    {
        String[] columnNames = {"Date-time", "Type", "Direction", "User", "Notes"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // per row: history ID (null until saved), email ID, letter ID, contact date-time
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indices into rows of new or edited rows, each at most once; addRow and deleteRow shift
         * them whenever rows move.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * A fresh field set to the display and database formats, used to turn database timestamps
         * and Calendars into the shown date-time text.
         */
        private LightDateTimeField dateTimeField()
        {
            LightDateTimeField dateTime = new LightDateTimeField();
            dateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            return dateTime;
        }

        public void executeQuery() throws Exception
        {
            // All three vectors are replaced before the query, so a new search starts with no rows
            // and no marks.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // One field serves every row: its text and date-time are read before the next row
            // overwrites them.
            LightDateTimeField contactDateTime = dateTimeField();

            try
            {
                PreparedStatement statement = DatabaseManager.db.prepareStatement(
                        " select ID, " +
                        "        ContactDateTime, " +
                        "        ContactType, " +
                        "        MadeOrReceived, " +
                        "        UserID, " +
                        "        ContactNotes, " +
                        "        EmailID, " +
                        "        LetterID " +
                        " from   tblContactHistory " +
                        " where  ContactID = ? " +
                        " order by ContactDateTime desc, ID desc");
                statement.setLong(1, contactID);
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next())
                {
                    contactDateTime.setDateTime(resultSet.getTimestamp(2));
                    int contactType = resultSet.getInt(3),
                        madeOrReceived = resultSet.getInt(4);
                    String userID = resultSet.getString(5),
                           notes = resultSet.getString(6);

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(contactDateTime.getText());
                    // Type and direction are stored as indices into the Params arrays; an index
                    // outside the array shows as blank instead of throwing.
                    newRow.addElement(contactType >= 0 && contactType < Params.contactTypes.length ? Params.contactTypes[contactType] : "");
                    newRow.addElement(madeOrReceived >= 0 && madeOrReceived < Params.contactDirections.length ? Params.contactDirections[madeOrReceived] : "");
                    newRow.addElement(userID == null ? "" : userID.trim());
                    newRow.addElement(notes == null ? "" : notes.trim());
                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    // getLong gives 0 for a SQL NULL, so an email or letter ID of 0 means the row
                    // records neither.
                    newKey.addElement(new Integer(resultSet.getInt(1)));
                    newKey.addElement(new Long(resultSet.getLong(7)));
                    newKey.addElement(new Long(resultSet.getLong(8)));
                    newKey.addElement(contactDateTime.getDateTime());
                    keys.addElement(newKey);
                }

                resultSet.close();
                statement.close();
            }

            catch (SQLException ex)
            {
                // Every database method in this class wraps a SQLException this way, adding its
                // SQL state and vendor error code to the message.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // A null event makes the table rebuild its columns, which is why find calls
            // setColumnCells next.
            fireTableChanged(null);
        }

        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            fireTableChanged(null);
        }

        /**
         * The new row is a call made by the current user with empty notes; its null ID marks it
         * unsaved, and its zero email and letter IDs leave type and direction editable.
         */
        public void addRow(Calendar contactDateTime)
        {
            LightDateTimeField dateTime = dateTimeField();
            dateTime.setDateTime(contactDateTime);

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(dateTime.getText());
            newRow.addElement(Params.contactTypes[Params.contactType_PHONE]);
            newRow.addElement(Params.contactDirections[Params.contactDirection_SENT_MADE]);
            newRow.addElement(Params.userID);
            newRow.addElement("");
            rows.insertElementAt(newRow, 0);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(new Long(0));
            newKey.addElement(new Long(0));
            newKey.addElement(contactDateTime);
            keys.insertElementAt(newKey, 0);

            // The marked rows move down one, and the new row is marked.
            for (int i = 0; i < modifiedRows.size(); i++)
                modifiedRows.setElementAt(new Integer(modifiedRows.elementAt(i).intValue() + 1), i);

            modifiedRows.addElement(new Integer(0));
            fireTableChanged(null);
        }

        /**
         * A saved row is deleted from the table at once, with the email (and the copies of its
         * attachments) or the letter that it records.
         */
        public void deleteRow(int rowId) throws Exception
        {
            Vector<Object> key = keys.elementAt(rowId);

            // Only a row with an ID exists in the database; an unsaved row just leaves the
            // vectors.
            if (key.elementAt(0) != null)
            {
                long emailID = ((Long)key.elementAt(1)).longValue(),
                     letterID = ((Long)key.elementAt(2)).longValue();

                try
                {
                    // History IDs are numbered per contact, as save shows, so the delete needs
                    // both the contact and the ID.
                    PreparedStatement delete = DatabaseManager.db.prepareStatement(
                            " delete from tblContactHistory where ContactID = ? and ID = ?");
                    delete.setLong(1, contactID);
                    delete.setInt(2, ((Integer)key.elementAt(0)).intValue());
                    delete.executeUpdate();
                    delete.close();

                    if (letterID != 0)
                    {
                        delete = DatabaseManager.db.prepareStatement(" delete from tblLetter where ID = ?");
                        delete.setLong(1, letterID);
                        delete.executeUpdate();
                        delete.close();
                    }
                }

                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                // The email goes through Email.deleteEmail after the SQL deletes have run on this
                // connection.
                if (emailID != 0)
                    Email.deleteEmail(emailID);
            }

            // The row is unmarked, and the marked rows below it move up one.
            modifiedRows.remove(new Integer(rowId));

            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();

                if (row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-delete event doesn't rebuild the columns, so setColumnCells isn't needed here.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Inserts each new row under the next ID for the contact (one more than the highest), and
         * updates the type, direction and notes of each changed one.
         */
        public void save() throws Exception
        {
            try
            {
                for (int i = 0; i < modifiedRows.size(); i++)
                {
                    int rowId = modifiedRows.elementAt(i).intValue();
                    Vector<Object> key = keys.elementAt(rowId),
                                   row = rows.elementAt(rowId);
                    PreparedStatement statement;
                    int ID = 0;

                    // A null ID means the row was added here and never saved, so it is inserted
                    // instead of updated.
                    if (key.elementAt(0) == null)
                    {
                        // max() always returns one row; for a contact with no history it is NULL,
                        // read as 0, so the first ID is 1, and a contact with IDs 1 to 5 gets 6.
                        statement = DatabaseManager.db.prepareStatement(" select max(ID) from tblContactHistory where ContactID = ?");
                        statement.setLong(1, contactID);
                        ResultSet resultSet = statement.executeQuery();

                        if (resultSet.next())
                            ID = resultSet.getInt(1);

                        resultSet.close();
                        statement.close();
                        ID++;

                        statement = DatabaseManager.db.prepareStatement(
                                " insert into tblContactHistory " +
                                "(ContactType, " +
                                " MadeOrReceived, " +
                                " ContactNotes, " +
                                " ContactID, " +
                                " ID, " +
                                " OrderID, " +
                                " ContactDateTime, " +
                                " UserID) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?)");
                        statement.setLong(4, contactID);
                        statement.setInt(5, ID);
                        statement.setLong(6, orderID);
                        Calendar contactDateTime = (Calendar)key.elementAt(3);
                        statement.setTimestamp(7, contactDateTime == null ? null : new Timestamp(contactDateTime.getTimeInMillis()));
                        // The User column comes from addRow and can't be edited, so it always
                        // holds the user who added the row.
                        statement.setString(8, (String)row.elementAt(3));
                    }

                    else
                    {
                        statement = DatabaseManager.db.prepareStatement(
                                " update tblContactHistory set " +
                                "    ContactType = ?, " +
                                "    MadeOrReceived = ?, " +
                                "    ContactNotes = ? " +
                                " where ContactID = ? and ID = ?");
                        statement.setLong(4, contactID);
                        statement.setInt(5, ((Integer)key.elementAt(0)).intValue());
                    }

                    // A value is stored as its index in the full array: the first dropdown entry
                    // is contactTypes[1], so it is stored as 1.
                    statement.setInt(1, Arrays.asList(Params.contactTypes).indexOf(row.elementAt(1)));
                    statement.setInt(2, Arrays.asList(Params.contactDirections).indexOf(row.elementAt(2)));
                    statement.setString(3, (String)row.elementAt(4));

                    statement.executeUpdate();
                    statement.close();

                    // A new row's key takes its ID once the row is written, so a later save
                    // updates it.
                    if (ID != 0)
                        key.setElementAt(new Integer(ID), 0);
                }
            }

            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Marks are cleared only after every row is written; if a statement fails they all
            // stay, and rows already inserted have their ID, so a retry updates them instead of
            // inserting them again.
            modifiedRows = new Vector<Integer>();
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        @Override
        public Class getColumnClass(int column)
        {
            return String.class;
        }

        /**
         * The notes of any row; the type and direction only of a row that records no email or
         * letter.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            Vector<Object> key = keys.elementAt(row);

            if (column == 4)
                return true;

            // Rows loaded from an email or letter keep their type and direction, while rows added
            // here have both IDs 0.
            if (column == 1 || column == 2)
                return ((Long)key.elementAt(1)).longValue() == 0 && ((Long)key.elementAt(2)).longValue() == 0;

            return false;
        }

        public Object getValueAt(int row, int column)
        {
            return rows.elementAt(row).elementAt(column);
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            // A row is marked at most once, however many of its cells change.
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            rows.elementAt(row).setElementAt(value, column);
            // A single-cell event keeps the columns and their editors in place.
            fireTableCellUpdated(row, column);
        }
    }
}
