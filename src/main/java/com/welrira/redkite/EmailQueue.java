/*
 * Displays the tblEmail rows that are not marked sent, one page at a time, and runs a background
 * thread that sends emails once their send time arrives. EmailQueueModel builds its SQL from the
 * panel's sortColumn and sortDirection. It pages by re-running that query and skipping rows, and
 * keeps a display vector and a key vector that share the same indexes. find is the entry point
 * that reloads from the first page, and it always does its work on the event dispatch thread. The
 * Queue thread polls every second, sends each due email, marks it sent or failed, and calls back
 * into this panel by reflection to update the status lights, the log and the table. Edits to the
 * Status cell, and status values set through emailAdded and emailSaved, are written to the
 * database at once.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Provides a user interface to the queue of emails. The emails are sent by a
 * separate thread which runs with this dialogue.
 */
class EmailQueue extends JPanel {

    /**
     * Single model instance shared by the table and every refresh path; it holds only the current
     * page.
     */
    private EmailQueueModel emailQueueModel = new EmailQueueModel();
    private JTable emailQueueTable = new JTable(emailQueueModel);
    private JScrollPane emailQueueTableScrollPane = new JScrollPane(emailQueueTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    private JButton startEmailQueue, stopEmailQueue, showLog;
    private JLabel threadNotRunningLabel, threadRunningLabel, threadAsleepLabel, threadProcessingLabel;
    /**
     * Model column index that executeQuery maps to an ORDER BY column; with 0 and "desc" the first
     * load lists the latest send date-time first.
     */
    private int sortColumn = 0;
    /**
     * Holds "asc" or "desc", appended as it stands to each ORDER BY term.
     */
    private String sortDirection = "desc";
    private KeyEvent lastKeyEvent;
    /**
     * Lowest selected row index from the selection listener, -1 when nothing is selected;
     * emailDetails maps -1 to row 0.
     */
    private int selectedRow = 0;
    /**
     * The value selectedRow held before the latest selection change; the Enter key handler opens
     * this row.
     */
    private int previousSelectedRow = 0;
    /**
     * Sender thread, null until Start is first pressed and replaced on each start, since a Java
     * Thread can be started only once.
     */
    private Queue queue;
    /**
     * Last status reported through setThreadStatus; stopEmailQueue reads it to decide whether a
     * sleep must be interrupted.
     */
    private int queueThreadStatus = Queue.NOT_RUNNING;
    /**
     * Text shown by the Log button; startEmailQueue empties it and addLogEntry appends one
     * timestamped line per entry.
     */
    private String emailQueueLog = "";

    /**
     * Builds the table, then the navigation panel, then the control panel as it is added; the
     * navigation buttons and label must exist before find or clear runs, since both change them.
     */
    EmailQueue() {
        JPanel panel1;

        /*====================================================================*/
        // Set up table of current emails
        /*====================================================================*/
        resultsTable();

        /*====================================================================*/
        // Set up buttons to navigate through list of records
        /*====================================================================*/
        panel1 = setupNavigationPanel();

        /*====================================================================*/
        // Do the layout
        /*====================================================================*/
        setLayout(new BorderLayout(0, 10));
        add(setupControlPanel(), BorderLayout.NORTH);
        add(emailQueueTableScrollPane, BorderLayout.CENTER);
        add(panel1, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Creates the Start, Stop and Log buttons, boxes them beside the status grid, and wraps the
     * group in flow panels so it sits at the left of the north area.
     */
    private JPanel setupControlPanel() {
        JPanel buttonPanel, statusPanel, panel1;

        /*====================================================================*/
        // Set the buttons to control the queue
        /*====================================================================*/
        startEmailQueue = new JButton("Start");
        startEmailQueue.setMnemonic('S');
        startEmailQueue.setToolTipText("Start the email queue process");
        startEmailQueue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startEmailQueue();
            }
        });

        stopEmailQueue = new JButton("Stop");
        stopEmailQueue.setMnemonic('T');
        stopEmailQueue.setToolTipText("Stop the email queue process");
        stopEmailQueue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEmailQueue();
            }
        });

        showLog = new JButton("Log");
        showLog.setMnemonic('L');
        showLog.setToolTipText("View the email queue process log");
        showLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showEmailQueueLog();
            }
        });

        // Stop starts disabled because no sender thread exists yet; setThreadStatus enables it
        // once the thread reports that it is running.
        stopEmailQueue.setEnabled(false);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttonPanel.add(startEmailQueue);
        buttonPanel.add(stopEmailQueue);
        buttonPanel.add(showLog);
        buttonPanel.setBorder(new CompoundBorder(new TitledBorder("Process control"), new EmptyBorder(5, 0, 5, 0)));

        /*====================================================================*/
        // Set the thread status
        /*====================================================================*/
        statusPanel = setupThreadStatusPanel();

        /*====================================================================*/
        // Put it on a panel
        /*====================================================================*/
        panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel1.add(buttonPanel);
        panel1.add(statusPanel);
        panel1.setBorder(new CompoundBorder(new TitledBorder("Email Queue Process"), new EmptyBorder(10, 0, 10, 0)));

        /*====================================================================*/
        // Put it on an outer panel
        /*====================================================================*/
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        buttonPanel.add(panel1);

        return buttonPanel;
    }

    /**
     * Builds a 2 by 4 grid: the first row holds the four lights and the second their captions in
     * the same order, so each caption sits under its light and copies its tooltip. The initial
     * icons match the not-running state that setThreadStatus restores.
     */
    private JPanel setupThreadStatusPanel() {
        JPanel panel1;
        JLabel label1, label2, label3, label4;

        /*====================================================================*/
        // Set the icons for each status
        /*====================================================================*/
        threadNotRunningLabel = new JLabel(Images.onLightGreenIcon);
        threadRunningLabel = new JLabel(Images.offLightIcon);
        threadAsleepLabel = new JLabel(Images.offLightIcon);
        threadProcessingLabel = new JLabel(Images.offLightIcon);

        threadNotRunningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        threadRunningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        threadAsleepLabel.setHorizontalAlignment(SwingConstants.CENTER);
        threadProcessingLabel.setHorizontalAlignment(SwingConstants.CENTER);

        threadNotRunningLabel.setToolTipText("Process is not currently running");
        threadRunningLabel.setToolTipText("Process is currently running");
        threadAsleepLabel.setToolTipText("Process is currently running, but is asleep");
        threadProcessingLabel.setToolTipText("Process is currently running and is sending an email");

        panel1 = new JPanel();
        panel1.setLayout(new GridLayout(2, 4, 10, 0));

        panel1.add(threadNotRunningLabel);
        panel1.add(threadRunningLabel);
        panel1.add(threadAsleepLabel);
        panel1.add(threadProcessingLabel);

        label1 = new JLabel("Stopped");
        label2 = new JLabel("Running");
        label3 = new JLabel("Asleep");
        label4 = new JLabel("Active");

        label1.setHorizontalAlignment(SwingConstants.CENTER);
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        label3.setHorizontalAlignment(SwingConstants.CENTER);
        label4.setHorizontalAlignment(SwingConstants.CENTER);

        label1.setToolTipText(threadNotRunningLabel.getToolTipText());
        label2.setToolTipText(threadRunningLabel.getToolTipText());
        label3.setToolTipText(threadAsleepLabel.getToolTipText());
        label4.setToolTipText(threadProcessingLabel.getToolTipText());

        panel1.add(label1);
        panel1.add(label2);
        panel1.add(label3);
        panel1.add(label4);

        panel1.setBorder(new TitledBorder("Process status"));

        return panel1;
    }

    private void resultsTable() {
        // 850 is the sum of the preferred widths in setColumnSizes (120+200+230+90+90+120), so all
        // six columns fit at their preferred size.
        emailQueueTable.setPreferredScrollableViewportSize(new Dimension(850, 150));

        setColumnSizes();
        setColumnCells();

        emailQueueTable.setShowHorizontalLines(false);

        /*====================================================================*/
        // Put listeners on the table
        /*====================================================================*/
        JTableHeader th = emailQueueTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn;

                TableColumnModel columnModel = emailQueueTable.getColumnModel();
                // The x position gives a view column, which is mapped to a model column because
                // sortColumn indexes model columns; -1 means the click hit no column.
                viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = emailQueueTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current sort column flips its direction, and clicking another
                    // column starts it ascending: from the default column 0 desc, one click on To
                    // gives column 1 asc and a second gives column 1 desc.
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
                    // Reloads from the first page so the new order applies to the whole result,
                    // not only the page on screen.
                    find();
                }
            }
        });

        emailQueueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // store the previously selected row because this has been lost
                // by the time the keyTyped event detects the suitable key press
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 for an empty selection.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        emailQueueTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        emailQueueTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Opens the row most recently recorded by the selection listener.
                        emailDetails(selectedRow);
                        emailQueueTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        emailQueueTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        emailQueueTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        emailDetails(previousSelectedRow);
                        emailQueueTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    private JPanel setupNavigationPanel() {
        JPanel panel1, panel2, panel3;

        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both arrows start disabled; find enables Forward when more rows exist, and the arrow
        // handlers recompute both after each page move.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        /*====================================================================*/
        // Listeners for navigation buttons
        /*====================================================================*/
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The page load fires a null table-changed event, which makes JTable clear its
                    // selection and rebuild its columns from the model.
                    emailQueueModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Widths, renderers, the status editor and the first-row selection are
                    // therefore applied again after each page change.
                    setColumnSizes();
                    setColumnCells();
                    emailQueueTable.addRowSelectionInterval(0, 0);
                    emailQueueTable.requestFocus();
                    // Back is available unless the page starts at record 1, Forward unless the
                    // model reached the end of the result; with a page size of 20, moving back
                    // from records 21 to 40 shows 1 to 20 and disables Back.
                    if (emailQueueModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (emailQueueModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Same refresh and button rules as the Back handler, applied after advancing
                    // one page.
                    emailQueueModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    emailQueueTable.addRowSelectionInterval(0, 0);
                    emailQueueTable.requestFocus();
                    if (emailQueueModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (emailQueueModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        /*====================================================================*/
        // Add controls to the panel
        /*====================================================================*/
        // on left of panel there is a label saying what is displayed
        panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel1.add(navigateLabel);

        // on the right there are buttons to navigate forward and backward
        panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel2.add(navigateBack);
        panel2.add(navigateForward);

        // put the 2 panels side by side
        panel3 = new JPanel();
        // Zero rows and two columns give each side half the width: label on the left, arrows on
        // the right.
        panel3.setLayout(new GridLayout(0, 2, 0, 0));
        panel3.add(panel1);
        panel3.add(panel2);

        return panel3;
    }

    /**
     * Indexes 0 to 5 follow EmailQueueModel.columnNames. A full table change rebuilds the columns
     * and drops these widths, so every refresh path calls this again.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = emailQueueTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(120);
        column = emailQueueTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
        column = emailQueueTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(230);
        column = emailQueueTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(90);
        column = emailQueueTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(90);
        column = emailQueueTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(120);
    }

    /**
     * Sets header alignment, one renderer per column with a tooltip naming its content, and the
     * dropdown editor on column 4, the only column isCellEditable allows.
     */
    private void setColumnCells() {
        MyDefaultCellRenderer renderer;

        TableCellRenderer headerRenderer = emailQueueTable.getTableHeader().getDefaultRenderer();
        // The shared header renderer is changed in place, so the "EmailQueue" tooltip and centring
        // apply to every header cell.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("EmailQueue");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Send date-time");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        emailQueueTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("To list");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        emailQueueTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Subject");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        emailQueueTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Importance");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        emailQueueTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Status");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        emailQueueTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // The dropdown lists Email.emailStatus, the same array whose index setValueAt writes back
        // as the numeric status.
        final DropdownCellEditor statusCellEditor = new DropdownCellEditor(Email.emailStatus);
        statusCellEditor.getComponent().setFont(statusCellEditor.getComponent().getFont().deriveFont(11F));
        ((JComboBox) statusCellEditor.getComponent()).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Ending the edit as soon as an item is chosen passes the value to
                // EmailQueueModel.setValueAt, which updates tblEmail at once.
                statusCellEditor.stopCellEditing();
            }
        });
        emailQueueTable.getColumnModel().getColumn(4).setCellEditor(statusCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sent date-time");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        emailQueueTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the row's first cell is at its top-left, which brings the row to the
     * top of the visible area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = emailQueueTableScrollPane.getViewport();
        Rectangle rect = emailQueueTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Opens a new EmailDetails dialog for one row of the current page. Previous and next are
     * judged within the page, not the whole result: with 20 rows shown, row 0 disables previous
     * and row 19 disables next.
     */
    private void emailDetails(int rowID) throws Exception {
        // get the key for the selected row
        if (rowID < 0) {
            // -1 arrives when nothing is selected; the first row is used instead.
            rowID = 0;
        }
        // The key vector shares indexes with the display rows, so the same index gives this row's
        // email ID.
        long emailID = (long) emailQueueModel.getKeyValueAt(rowID, 0);

        boolean enablePrevious = true;
        boolean enableNext = true;
        if (rowID == 0) {
            enablePrevious = false;
        }
        if (rowID == emailQueueModel.getRowCount() - 1) {
            enableNext = false;
        }
        try {
            EmailDetails emailDetails = new EmailDetails(this, Params.frame);
            emailDetails.find(rowID, emailID, enablePrevious, enableNext);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Inserts a row for a newly created email directly below the selection, or at the top when
     * nothing is selected; with row 4 selected the new row is 5. The copy and blind-copy lists are
     * accepted but not shown in any column. Returns the row index so later calls can address the
     * same row.
     */
    public Integer emailAdded(Long emailID, String sendDateTime, String toList,
            String ccList, String bccList, String subject, String importance,
            String status, String sentDateTime) throws Exception {
        int rowId = 0;

        if (emailQueueTable.getSelectedRowCount() > 0) {
            rowId = emailQueueTable.getSelectedRow();
            rowId++;
        }

        emailQueueModel.addRow(rowId); // inserts space in list

        // addRow fires a full table change, so column settings are reapplied before the values are
        // written.
        setColumnSizes();
        setColumnCells();

        // Set the values
        emailQueueModel.setKeyValueAt(emailID, rowId, 0);
        // The key was stored just before this because setting the status column reads it to update
        // that email in tblEmail.
        emailQueueModel.setValueAt(sendDateTime, rowId, 0);
        emailQueueModel.setValueAt(toList, rowId, 1);
        emailQueueModel.setValueAt(subject, rowId, 2);
        emailQueueModel.setValueAt(importance, rowId, 3);
        emailQueueModel.setValueAt(status, rowId, 4);
        emailQueueModel.setValueAt(sentDateTime, rowId, 5);

        // The full change from addRow already cleared the selection, so only the new row ends up
        // selected.
        emailQueueTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        // save does nothing; the only database write here is the status update made inside
        // setValueAt.
        save();

        return new Integer(rowId);
    }

    /**
     * Refreshes the visible cells of an existing row; rowId must still index the same row, and
     * setting the status cell again writes that status to tblEmail.
     */
    public void emailSaved(Integer rowId, Long emailID, String sendDateTime, 
            String toList, String ccList, String bccList, String subject, 
            String importance, String status, String sentDateTime) throws Exception {
        emailQueueModel.setValueAt(sendDateTime, rowId, 0);
        emailQueueModel.setValueAt(toList, rowId, 1);
        emailQueueModel.setValueAt(subject, rowId, 2);
        emailQueueModel.setValueAt(importance, rowId, 3);
        emailQueueModel.setValueAt(status, rowId, 4);
        emailQueueModel.setValueAt(sentDateTime, rowId, 5);
        save();
    }

    /**
     * Moves the selection one row up from rowIdParam and reloads the given dialog with that row's
     * email. Next stays enabled because the row just left lies below; previous is disabled when
     * the new row is the first on the page.
     */
    public void previousRecord(EmailDetails details, Integer rowIdParam) throws Exception {
        int rowId = (rowIdParam.intValue() - 1);
        emailQueueTable.clearSelection();
        emailQueueTable.addRowSelectionInterval(rowId, rowId);
        long emailID = (long) emailQueueModel.getKeyValueAt(rowId, 0);
        boolean enablePrevious = true;
        if (rowId == 0) {
            enablePrevious = false;
        }
        details.find(rowId, emailID, enablePrevious, true);
    }

    /**
     * Mirror of previousRecord one row down: previous stays enabled because the row just left lies
     * above, and next is disabled on the last row of the page.
     */
    public void nextRecord(EmailDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam.intValue() + 1;
        emailQueueTable.clearSelection();
        emailQueueTable.addRowSelectionInterval(rowId, rowId);
        long emailID = (long) emailQueueModel.getKeyValueAt(rowId, 0);
        boolean enableNext = true;
        if (rowId == emailQueueModel.getRowCount() - 1) {
            enableNext = false;
        }
        details.find(rowId, emailID, true, enableNext);
    }

    /**
     * Shows the log text as it is at this moment in a read-only area; entries added while it is
     * open appear only when it is opened again.
     */
    private void showEmailQueueLog() {
        /*====================================================================*/
        // Display email queue log in a dialogue
        /*====================================================================*/
        TextArea logText = new TextArea(20, 70);
        JScrollPane logPane = new JScrollPane(logText);
        logText.setText(emailQueueLog);
        logText.setEditable(false);

        /*====================================================================*/
        // Set up the dialog box
        /*====================================================================*/
        EscapeDialog logDialog = new EscapeDialog(Params.frame,
                "Email Queue Log", true);
        // Gives the text area focus once the window has opened.
        logDialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                logText.requestFocus();
            }
        });

        logDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        logDialog.getContentPane().add(logPane);

        /*====================================================================*/
        // Display the dialog box
        /*====================================================================*/
        logDialog.pack();

        // limit the dialogue size if necessary
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = logDialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        // Centres the dialog on the screen: an 800 by 400 dialog on a 1920 by 1080 screen is
        // placed at (560, 340). A height above the screen height counts as half the screen height,
        // and a width above the screen width counts as the full width.
        logDialog.setLocation((screenSize.width - dialogSize.width) / 2,
                (screenSize.height - dialogSize.height) / 2);

        logDialog.setVisible(true);
    }

    /**
     * A new Queue is needed on every start because a Thread can run only once; its constructor
     * shows the not-running state before the thread begins. Clearing the log first keeps only the
     * current run's entries.
     */
    public void startEmailQueue() {
        emailQueueLog = "";
        queue = new Queue(this);
        queue.start();
    }

    public void stopEmailQueue() {
        // cancel only clears the loop flag; the thread stops after it finishes its current email
        // or check.
        queue.cancel();
        // if the thread is sleeping we should interrupt it otherwise there
        // will be a delay before the cancel check is carried out
        if (queueThreadStatus == Queue.RUNNING_ASLEEP) {
            queue.interrupt();
        }
    }

    /**
     * Called by the sender thread through reflection on each status change. It lights the matching
     * lamps and enables whichever of Start and Stop applies. A value other than the three known
     * constants is stored but changes nothing on screen.
     */
    public void setThreadStatus(Integer statusParam) {
        queueThreadStatus = statusParam.intValue();
        switch (queueThreadStatus) {
            case Queue.NOT_RUNNING:
                threadNotRunningLabel.setIcon(Images.onLightGreenIcon);
                threadRunningLabel.setIcon(Images.offLightIcon);
                threadAsleepLabel.setIcon(Images.offLightIcon);
                threadProcessingLabel.setIcon(Images.offLightIcon);

                startEmailQueue.setEnabled(true);
                stopEmailQueue.setEnabled(false);
                break;
            // Asleep lights both Running and Asleep, because a sleeping process is still running.
            case Queue.RUNNING_ASLEEP:
                threadNotRunningLabel.setIcon(Images.offLightIcon);
                threadRunningLabel.setIcon(Images.onLightGreenIcon);
                threadAsleepLabel.setIcon(Images.onLightGreenIcon);
                threadProcessingLabel.setIcon(Images.offLightIcon);

                startEmailQueue.setEnabled(false);
                stopEmailQueue.setEnabled(true);
                break;
            // Processing lights Running and Active while a pass over due emails is under way.
            case Queue.RUNNING_PROCESSING:
                threadNotRunningLabel.setIcon(Images.offLightIcon);
                threadRunningLabel.setIcon(Images.onLightGreenIcon);
                threadAsleepLabel.setIcon(Images.offLightIcon);
                threadProcessingLabel.setIcon(Images.onLightGreenIcon);

                startEmailQueue.setEnabled(false);
                stopEmailQueue.setEnabled(true);
                break;
        }
    }

    /**
     * Appends a line of the form "time : text". If reading the current time fails, the error is
     * ignored and the line is still added with whatever text the time field holds.
     */
    public void addLogEntry(String text) {
        LightDateTimeField currentTime = new LightDateTimeField();
        currentTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
        try {
            currentTime.setDateTime(Params.getCurrentTime());
        } catch (Exception e) {
        }
        emailQueueLog += currentTime.getText() + " : " + text + "\n";
    }

    public void init() {
        find();
    }

    public void clearFilter() {
        // initialise any filter variables
    }

    /**
     * Empties the table and hides the paging controls without touching the database; the model's
     * paging counters keep their values until the next executeQuery.
     */
    public void clear() {
        clearFilter();
        emailQueueModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Reloads from the first page and redraws the table. The sender thread calls this through
     * reflection, so a call made off the event dispatch thread reposts itself there and returns at
     * once; all table and button changes then run on the dispatch thread.
     */
    public void find() {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    EmailQueue.this.find();
                }
            });
            return;
        }
        // Wait cursors go on the frame, this panel and the header, and are reset at the end.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        emailQueueTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // A failed query is reported, but the method carries on and shows whatever rows the
            // model holds.
            emailQueueModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The load fires a null table-changed event that rebuilds JTable's columns, so sizes and
        // cells are applied again.
        setColumnSizes();
        setColumnCells();

        // With no rows the paging controls are hidden and the navigation status bar reports the
        // empty result.
        if (emailQueueModel.getRowCount() < 1) {
            emailQueueModel.clear();
            emailQueueModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        } else {
            emailQueueTable.addRowSelectionInterval(0, 0);
            emailQueueTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A new query always starts at record 1, so Back is disabled; Forward is enabled only
            // when more rows follow.
            navigateBack.setEnabled(false);
            if (!emailQueueModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        emailQueueTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Opens a new EmailDetails dialog and starts adding an email through it.
     */
    public void add() {
        EmailDetails emailDetails = new EmailDetails(this, Params.frame);
        emailDetails.add();
    }

    /**
     * Queued on the event queue so the selection, editing and focus changes run after the current
     * event finishes. The cell's editor must be a DefaultCellEditor for the final cast to succeed.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                emailQueueTable.clearSelection();
                emailQueueTable.addRowSelectionInterval(row, row);
                emailQueueTable.editCellAt(row, column);
                emailQueueTable.requestFocus();
                ((DefaultCellEditor) emailQueueTable.getCellEditor(row, column)).
                        getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
        // rows are updated immediately
    }

    /**
     * Deletes each selected row, removing it from the database when it exists there, and leaves a
     * nearby row selected.
     */
    public void delete() throws Exception {
        int rowId = 0;

        // An open status edit is ended first, which writes its value through setValueAt before any
        // rows shift.
        if (emailQueueTable.isEditing() &&
                emailQueueTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor) emailQueueTable.getCellEditor()).stopCellEditing();
        }
        if (emailQueueTable.getSelectedRowCount() > 0) {
            rowId = emailQueueTable.getSelectedRow();
            int[] selectRows = emailQueueTable.getSelectedRows();
            // Works from the highest selected index down, so each deletion leaves the indexes
            // still to delete unchanged: with rows 2 and 5 selected, row 5 goes first, then row 2.
            for (int i = emailQueueTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    emailQueueModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above, or to row 0 when the
                // first row went; nothing is selected once the page is empty.
                if (emailQueueModel.getRowCount() > 0) {
                    emailQueueTable.clearSelection();
                    if (rowId == 0) {
                        emailQueueTable.addRowSelectionInterval(0, 0);
                    } else {
                        emailQueueTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Always false: status edits are written as they happen, so this panel never holds unsaved
     * data.
     */
    public boolean modified() {
        return false;
    }

    /**
     * Returns keyboard focus to this panel.
     */
    public void dialogClosed() {
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }

    /**
     * Table model holding one page of tblEmail rows. rows carries the six display strings of each
     * row, and keys holds the email ID at the same index; each method that adds or removes a row
     * changes both vectors together. Paging re-runs the stored query and skips rows, and the
     * counters below record where the page lies in the full result.
     */
    class EmailQueueModel extends AbstractTableModel {

        /**
         * Built by executeQuery and reused by every page move, so page moves keep the sort order
         * in force at the last find.
         */
        String query;
        String countQuery;
        /**
         * Shared by the count, page and row-check queries; each closes it on a normal return.
         */
        ResultSet resultSet;
        String columnNames[] = {"Send Date-time", "To", "Subject",
                                "Importance", "Status", "Sent Date-time"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Set once the result runs out while a page loads; nextRecordSet does nothing while it is
         * set.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position in the result of the first row on the page.
         */
        int firstRecordSetRow = 1;
        /**
         * 1-based position of the last row loaded, 0 before the first page; each loaded row adds
         * 1.
         */
        int lastRecordSetRow = 0;
        /**
         * Total from the count query, shown in the navigation label.
         */
        int numRecords = 0;
        /**
         * Rows on the current page, fewer than the page size on a short last page.
         */
        int numCurrentSetRows = 0;
        int numRecordSetRows = Params.tableRecordSetSize; // number of rows in each record set

        public EmailQueueModel() {
        }

        /*====================================================================*/
        // Query building and execution
        /*====================================================================*/
        public void executeQuery() throws Exception {
            // Builds the list and count queries from the current sort settings, refreshes the
            // total, resets the paging counters and loads the first page.
            String whereClause;

            /*================================================================*/
            // Set up the select statement
            /*================================================================*/
            query = " select ID, " +
                    "       SendDateTime, " +
                    "       ToList, " +
                    "       Subject, " +
                    "       Importance, " +
                    "       Status, " +
                    "       SentReceivedDate " +
                    "from   tblEmail";

            countQuery = " select count(*) " +
                         "from   tblEmail";

            /*================================================================*/
            // Set up the where clause
            /*================================================================*/
            whereClause = " where     Status != 1";
            // The filter hides rows with Status 1, the value the sender sets after a successful
            // send.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            /*================================================================*/
            // Add ordering by column - default is order by send date-time
            /*================================================================*/
            if (sortColumn == 0) {
                // Each model column maps to its database column; only one branch matches, since
                // sortColumn holds a single index.
                query += " order by SendDateTime " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by ToList " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by Subject " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by Importance " + sortDirection;
            }
            if (sortColumn == 4) {
                // Many rows share a status, so SendDateTime in the same direction orders the rows
                // within each status.
                query += " order by Status " + sortDirection + ", SendDateTime " + sortDirection;
            }
            if (sortColumn == 5) {
                query += " order by SentReceivedDate " + sortDirection;
            }

            /*================================================================*/
            // Execute the query - first find the number of matching rows
            /*================================================================*/
            try {
                // A failed count is shown but not thrown, so the page still loads and numRecords
                // keeps its previous value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resetting the counters and the end flag lets nextRecordSet load the first page
            // instead of returning early.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * count(*) yields one row, so numRecords is taken from it; SQL errors are rethrown with
         * their state and vendor code in the message.
         */
        public void getNumRecords() throws Exception {
            // first determine the number of records which will be found
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Loads the next page by re-running the query and skipping the rows already shown. With a
         * page size of 20 after records 1 to 20, lastRecordSetRow is 20, so 20 rows are skipped,
         * firstRecordSetRow ends at 21, and loading 20 more brings lastRecordSetRow to 40.
         */
        public void nextRecordSet() throws Exception {
            /*================================================================*/
            // Check if there are no more records to be returned
            /*================================================================*/
            if (endOfRecords) {
                return;
            }

            /*================================================================*/
            // If the next record set is required, save any modifications to
            // the current record set. The user has a chance to cancel if
            // there are problems with the data in the current rows.
            /*================================================================*/
            if (!Params.navigation.saveModifications()) {
                // Declining to save leaves the current page and counters untouched.
                return;
            }

            /*================================================================*/
            // Clear current records vector
            /*================================================================*/
            rows = new Vector<Vector<Object>>();
            // Fresh vectors replace both old ones together, so rows and keys keep the same length.
            keys = new Vector<Vector<Object>>();

            /*================================================================*/
            // Re-run the query
            /*================================================================*/
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }

            /*================================================================*/
            // Move the resultset cursor to the next record set
            /*================================================================*/
            if (lastRecordSetRow > 0) {
                // The loop advances the cursor once per row already shown and leaves
                // firstRecordSetRow one past them, at the first row about to load. On the first
                // page lastRecordSetRow is 0, so the loop is skipped and firstRecordSetRow stays
                // 1.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            /*================================================================*/
            // Load the next records
            /*================================================================*/
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Loads the page before the current one. The rows to skip are lastRecordSetRow minus the
         * current page's rows minus one full page: with a page size of 20 showing 41 to 55, that
         * is 55 - (15 + 20) = 20, so loading starts at 21 and lastRecordSetRow ends at 20 + 20 =
         * 40.
         */
        public void previousRecordSet() throws Exception {
            /*================================================================*/
            // Check if the first record is displayed, if it is, do nothing
            /*================================================================*/
            if (firstRecordSetRow == 1) {
                // The first page has nothing before it.
                return;
            }

            /*================================================================*/
            // If the previous record set is required, save any modifications
            // to the current record set. The user has a chance to cancel if
            // there are problems with the data in the current rows.
            /*================================================================*/
            if (!Params.navigation.saveModifications()) {
                return;
            }

            /*================================================================*/
            // Clear current records vector
            /*================================================================*/
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            /*================================================================*/
            // Re-run the query
            /*================================================================*/
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }

            /*================================================================*/
            // Move the resultset cursor to the previous record set
            /*================================================================*/
            if (firstRecordSetRow > 1) {
                // Moving back always leaves rows after the page, so the end flag is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow becomes the number of rows skipped; loadRecordSet then adds one
                // for each row it loads.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            /*================================================================*/
            // Load the previous records
            /*================================================================*/
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Reads up to one page from the open result set into the fresh vectors. It counts
         * numCurrentSetRows from zero and advances lastRecordSetRow per row, then notifies the
         * table and updates the label.
         */
        private void loadRecordSet() throws Exception {
            long ID;
            LightDateTimeField sendDateTime = new LightDateTimeField();
            sendDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            LightDateTimeField sentDateTime = new LightDateTimeField();
            sentDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            String toList;
            String subject;
            int importanceTypeID;
            int status;
            Vector<Object> newRow;
            Vector<Object> newKey;

            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // Running out early marks the last page; a short page, such as 15 of 20 rows, ends
                // here.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                // get the data
                ID = resultSet.getLong(1);
                // Columns are read by position in the select-list order of executeQuery: ID,
                // SendDateTime, ToList, Subject, Importance, Status, SentReceivedDate.
                sendDateTime.setDateTime(resultSet.getTimestamp(2));
                toList = resultSet.getString(3);
                subject = resultSet.getString(4);
                importanceTypeID = resultSet.getInt(5);
                status = resultSet.getInt(6);
                sentDateTime.setDateTime(resultSet.getTimestamp(7));

                // format the returned values if necessary
                if (toList != null) {
                    toList = toList.trim();
                }
                if (subject != null) {
                    subject = subject.trim();
                }

                // add data to vector for display
                newRow = new Vector<Object>();
                newRow.addElement(sendDateTime.getText());
                newRow.addElement(toList);
                newRow.addElement(subject);
                // Importance and status are stored as integers and used directly as array indexes
                // for their descriptions; a value outside an array throws.
                newRow.addElement(Params.emailImportanceTypes[importanceTypeID]);
                newRow.addElement(Email.emailStatus[status]);
                newRow.addElement(sentDateTime.getText());
                rows.addElement(newRow);

                // add key to vector for saving corresponding fields
                newKey = new Vector<Object>();
                // The key row holds only the ID, at key column 0.
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page also marks the end when no row follows it.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // A null event makes JTable treat the whole model as changed: it clears the
                // selection and rebuilds its columns, which is why callers reapply column sizes,
                // renderers and selection.
                fireTableChanged(null); // notify the JTable
            } catch (Exception e) {
            }

            // getTotalRecords returns the total count from the count query, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
                                  " to " + getLastRecordSetRow() + " [of " +
                                  getTotalRecords() + "]");
        }

        /*====================================================================*/
        // Methods relating to presentation and input of data
        /*====================================================================*/
        public void clear() {
            // Empties both vectors and fires a full change; the paging counters are left as they
            // are.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null); // notify the JTable
            } catch (Exception e) {
            }
        }

        /**
         * Inserts an all-null display row and a null key at rowId, shifting later rows down; rowId
         * may equal the row count to append. checkDBRow treats the null key as a row with no
         * database record.
         */
        public void addRow(int rowId) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null); // SendDateTime
            newRow.addElement(null); // ToList
            newRow.addElement(null); // Subject
            newRow.addElement(null); // Importance
            newRow.addElement(null); // Status
            newRow.addElement(null); // Sent/Received Date
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null); // ID
            keys.insertElementAt(newKey, rowId);
            try {
                fireTableChanged(null); // notify the JTable
            } catch (Exception e) {
            }
        }

        /**
         * Deletes the email from the database only when checkDBRow finds it there, then removes
         * the row from both vectors either way. fireTableRowsDeleted is a row event, so the table
         * keeps its columns and renderers.
         */
        public void deleteRow(int rowId) throws Exception {
            long emailID;

            try {
                if (checkDBRow(rowId)) {
                    emailID = (long) getKeyValueAt(rowId, 0);
                    try {
                        Email.deleteEmail(emailID);
                    } catch (Exception ex) {
                        throw ex;
                    }
                    // The record has left the query result, so the page counters move back by one
                    // and the next page skips the right number of rows.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                } // no record in DB
            } catch (Exception e) {
                throw e;
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * True only when the row has a non-null ID and a tblEmail record with that ID still
         * exists; a row whose key is null never queries the database.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long emailID = (long) getKeyValueAt(rowId, 0);
                // the record already exists in the database
                try {
                    // This local query hides the model's query field, so the stored page query is
                    // left intact.
                    String query = " select 0 " +
                                   "from   tblEmail " +
                                   "where  ID = " + emailID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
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

        public int getRowCount() {
            return rows.size();
        }

        /**
         * A null entry in columnNames gives an empty header.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Every column is String, matching the formatted text that loadRecordSet stores.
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
         * Only Status, column 4, is editable; its editor is the dropdown set in setColumnCells.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 4) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Key columns are separate from display columns; key column 0 is the ID.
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
         * Stores a cell value; for the status column it also writes the matching numeric status to
         * tblEmail and commits at once. emailAdded, emailSaved and the dropdown editor all update
         * the database through here.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // Save the status while the cell editor is active
            if (column == 4) {
                // The row must already carry an ID; emailAdded sets it before writing the status.
                long emailID = (long) getKeyValueAt(row, 0);

                // get the ID for the description
                int status = 0;
                // The status number is the index of the matching description in Email.emailStatus;
                // with no match it stays 0.
                for (int i = 0; i < Email.emailStatus.length; i++) {
                    if (Email.emailStatus[i].equals((String) value)) {
                        status = i;
                        break;
                    }
                }

                // now update the database
                String update = " update tblEmail " +
                                "set    Status = " + status + " " +
                                "where  ID = " + emailID;

                try {
                    DatabaseManager.executeUpdate("db_statement", update);
                    DatabaseManager.commit("db");
                } catch (SQLException ex) {
                    // rollback if any records have been updated
                    try {
                        // On failure the connection is rolled back and the error is shown, but the
                        // new text stays in the cell.
                        DatabaseManager.rollback("db");
                    } catch (Exception e) {
                    }

                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage() +
                                                  " [" + ex.getSQLState() + "] Database error code:" +
                                                  ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                } catch (Exception ex) {
                    // rollback if any records have been updated
                    try {
                        DatabaseManager.rollback("db");
                    } catch (Exception e) {
                    }

                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            // Reports only the single changed cell, so the table keeps its columns and selection.
            fireTableCellUpdated(row, column);
        }
    }

    /*=========================================================================*/
    // Execute a thread to periodically check the email queue for new emails
    // and send them
    /*=========================================================================*/
    private class Queue extends Thread {

        /**
         * Status codes passed to setThreadStatus and compared as ints there.
         */
        public static final int NOT_RUNNING = 0;
        public static final int RUNNING_ASLEEP = 1;
        public static final int RUNNING_PROCESSING = 2;
        /**
         * Receives the reflective calls, so it must have public methods setThreadStatus(Integer),
         * find() and addLogEntry(String).
         */
        Object parent;
        /**
         * Cleared by cancel; run and checkForEmails test it between steps.
         */
        private boolean keepRunning = true;
        /**
         * Milliseconds slept between passes.
         */
        private int sleepTime = 1000; // one second

        /**
         * Runs on the thread that creates the queue, before start, so the panel shows not running
         * with Start enabled until the thread reports otherwise.
         */
        Queue(Object parent) {
            this.parent = parent;
            try {
                setThreadStatus(NOT_RUNNING);
                init();
            } catch (Exception e) {
                addLogEntry(e.getMessage());
            }
        }

        private void init() throws Exception {
        }

        /**
         * Calls the parent's public setThreadStatus(Integer) by reflection; an exception thrown
         * inside it is unwrapped and rethrown as its cause.
         */
        private void setThreadStatus(int status) throws Exception {
            Integer statusParam = new Integer(status);

            try {
                Class[] parameterTypes = new Class[]{Integer.class};
                Object[] arguments = new Object[]{statusParam};
                Method setThreadStatusMethod = parent.getClass().getMethod("setThreadStatus", parameterTypes);
                setThreadStatusMethod.invoke(parent, arguments);
            } catch (NoSuchMethodException e) {
                throw e;
            } catch (IllegalAccessException e) {
                throw e;
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }

        /**
         * Calls the parent's public find() by reflection; from this thread that call only posts
         * itself to the event dispatch thread.
         */
        private void find() throws Exception {
            try {
                Class[] parameterTypes = null;
                Object[] arguments = null;
                Method findMethod = parent.getClass().getMethod("find", parameterTypes);
                findMethod.invoke(parent, arguments);
            } catch (NoSuchMethodException e) {
                throw e;
            } catch (IllegalAccessException e) {
                throw e;
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }

        /**
         * Passes the text to the parent's addLogEntry(String); an exception thrown inside that
         * method is ignored.
         */
        public void addLogEntry(String text) {
            try {
                Class[] parameterTypes = new Class[]{String.class};
                Object[] arguments = new Object[]{text};
                Method addLogEntryMethod = parent.getClass().getMethod("addLogEntry", parameterTypes);
                addLogEntryMethod.invoke(parent, arguments);
            } catch (NoSuchMethodException e) {
                addLogEntry(e.getMessage());
            } catch (IllegalAccessException e) {
                addLogEntry(e.getMessage());
            } catch (InvocationTargetException e) {
            }
        }

        /**
         * Only clears the flag; stopEmailQueue ends a sleep in progress by interrupting the
         * thread.
         */
        public void cancel() {
            keepRunning = false;
        }

        /**
         * Repeats one pass over due emails followed by one second of sleep until cancelled. An
         * exception from a pass is logged and the loop goes on; an exception while sleeping, such
         * as the interrupt from stopEmailQueue, is logged and ends the loop. Either way the thread
         * reports not running and logs that it stopped.
         */
        public void run() {
            addLogEntry("Process started");

            // repeat the check for emails
            while (keepRunning) {
                try {
                    checkForEmails();
                } catch (Exception e) {
                    addLogEntry(e.getMessage());
                }

                // sleep if necessary
                if (!keepRunning) {
                    // Checking again skips the sleep when cancel arrived during the pass.
                    break;
                }
                try {
                    setThreadStatus(RUNNING_ASLEEP);
                    Thread.currentThread().sleep(sleepTime);
                } catch (Exception e) {
                    addLogEntry(e.getMessage());
                    break;
                }
            }

            try {
                setThreadStatus(NOT_RUNNING);
            } catch (Exception e) {
                addLogEntry(e.getMessage());
            }
            addLogEntry("Process stopped");
        }

        /**
         * One pass: selects each unsent email whose send time has arrived, sends it with its
         * attachments, and records the outcome in tblEmail before moving to the next.
         */
        private void checkForEmails() throws Exception {
            setThreadStatus(RUNNING_PROCESSING);

            LightDateTimeField currentDateTime = new LightDateTimeField();
            currentDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                                             Params.timeDelimiter, Params.dateTimeDBFormat);
            // Read once per pass; it is both the due-time cutoff and the sent time stored for
            // every email sent in this pass.
            currentDateTime.setDateTime(Params.getCurrentTime());

            // Status 0 marks emails waiting to be sent; they are taken in order of send time,
            // earliest first.
            String query = " select ID, " +
                           "       ToList, " +
                           "       CCList, " +
                           "       BCCList, " +
                           "       Subject, " +
                           "       Importance, " +
                           "       MessageText " +
                           "from   tblEmail " +
                           "where  Status = 0 " +
                           "and    SendDateTime <= " + currentDateTime.getDBQueryDateTime() +
                           " order by SendDateTime";
            try {
                String update;

                // The attachment query and the updates below use another statement name, so they
                // do not share a statement with this result set while it is still being read.
                ResultSet resultSet = DatabaseManager.executeQuery("emailQueue_db_statement", query);

                while (resultSet.next()) {
                    long emailID = resultSet.getLong(1);
                    String toList = resultSet.getString(2);
                    String ccList = resultSet.getString(3);
                    String bccList = resultSet.getString(4);
                    String subject = resultSet.getString(5);
                    int importanceType = resultSet.getInt(6);
                    String messageText = resultSet.getString(7);

                    // Null columns become empty strings, so the checks and the send call below
                    // always get text.
                    if (toList != null) {
                        toList = toList.trim();
                    } else {
                        toList = "";
                    }
                    if (ccList != null) {
                        ccList = ccList.trim();
                    } else {
                        ccList = "";
                    }
                    if (bccList != null) {
                        bccList = bccList.trim();
                    } else {
                        bccList = "";
                    }
                    if (subject != null) {
                        subject = subject.trim();
                    } else {
                        subject = "";
                    }
                    if (messageText != null) {
                        messageText = messageText.trim();
                    } else {
                        messageText = "";
                    }

                    // check that there is someone to send it to
                    if (toList.equals("") && ccList.equals("") && bccList.equals("")) {
                        // An email with no recipients is skipped without a status change, so it
                        // keeps Status 0 and is selected again on every later pass.
                        continue;
                    }

                    // get any attachments
                    Vector<String> attachments = new Vector<String>();
                    String query2 = " select Filename " +
                                    "from   tblEmailAttachment " +
                                    "where  EmailID = " + emailID;
                    ResultSet resultSet2 = DatabaseManager.executeQuery("emailQueue_db_statement2", query2);
                    while (resultSet2.next()) {
                        String filename = resultSet2.getString(1);
                        if (filename != null) {
                            attachments.addElement(filename.trim());
                        }
                    }
                    resultSet2.close();

                    // A send exception is logged rather than thrown, so one failed email does not
                    // stop the pass.
                    boolean emailSent = false;
                    try {
                        SendEmail.sendOutlookMsg(toList, ccList, bccList, subject, messageText, attachments, importanceType, null);
                        emailSent = true;
                    } catch (Exception e) {
                        addLogEntry(e.getMessage());
                    }

                    if (emailSent) {
                        // Success sets Status 1, which also drops the email from the table's
                        // Status != 1 filter, and stores the pass time as SentReceivedDate.
                        update = " update tblEmail " +
                                 "set    Status = 1, " +
                                 "       SentReceivedDate = " + currentDateTime.getDBDateTime() + " " +
                                 "where  ID = " + emailID;
                        DatabaseManager.executeUpdate("emailQueue_db_statement2", update);

                        DatabaseManager.commit("emailQueue_db2");
                    } else {
                        // Failure sets Status 2, so the Status = 0 query does not pick the email
                        // up again.
                        update = " update tblEmail " +
                                 "set    Status = 2 " +
                                 "where  ID = " + emailID;
                        DatabaseManager.executeUpdate("emailQueue_db_statement2", update);

                        DatabaseManager.commit("emailQueue_db2");
                    }
                    // The table is refreshed after each email, so changes appear one email at a
                    // time.
                    find();
                    // Cancel takes effect between emails; the current email is always finished
                    // first.
                    if (!keepRunning) {
                        break;
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                // A database error rolls back uncommitted changes and is rethrown with its state
                // and vendor code for run to log.
                DatabaseManager.rollback("emailQueue_db2");
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try {
                setThreadStatus(RUNNING_ASLEEP);
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
