/*
 * Lists open tasks from tblTask in a dialog table, either as a task list filtered by organisation
 * name or as a reminder window that shows tasks whose reminder time has come and that are not yet
 * dismissed. MyTasksModel builds its query from the window mode, Params.userID and the filter
 * field, and loads two display columns per task plus a parallel key vector holding the task's
 * stored values. Opening the window in list mode starts RefreshThread, which updates the clock
 * label and then calls refresh(false); that re-queries only when checkChanges finds the displayed
 * rows differ. Opening a row creates a TaskDetails dialog through taskDetail, and saveDetails
 * copies its values back into the model before save writes the modified rows and commits. The
 * reminder window's Dismiss, Dismiss All and Snooze buttons update tblTask directly, commit, and
 * then force a refresh.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Owns one EscapeDialog, its table model and an optional detail dialog, and all of them are built
 * in the constructor. The window is not shown until show() is called.
 */
class MyTasks {

    /**
     * Chosen once in the constructor, the mode decides the query filter in getQuery, whether the
     * top control panel is built, which buttons appear, and whether the refresh thread starts.
     */
    public static final byte mode_LIST = 0;
    public static final byte mode_REMINDER = 1;
    /**
     * Passed to taskDetail and back through saveDetails to choose between loading an existing row
     * into the dialog and inserting a new row into the model.
     */
    public static final byte VIEW_TASK = 0;
    public static final byte CREATE_TASK = 1;
    /**
     * The combo box shows these labels, and snooze() looks up snoozeReminderMinutes at the same
     * index, so both arrays must keep the same length and order. For example "0.5 days" is index
     * 17, which maps to 720 minutes.
     */
    public static final String snoozeReminderNames[] = {"5 minutes before start",
        "0 minutes before start",
        "5 minutes",
        "10 minutes",
        "15 minutes",
        "30 minutes",
        "1 hour",
        "2 hours",
        "3 hours",
        "4 hours",
        "5 hours",
        "6 hours",
        "7 hours",
        "8 hours",
        "9 hours",
        "10 hours",
        "11 hours",
        "0.5 days",
        "18 hours",
        "1 day",
        "2 days",
        "3 days",
        "4 days",
        "1 week",
        "2 weeks"
    };
    /**
     * Positive values are offsets in minutes from the current time; for example 10080 is 7 × 1440
     * for "1 week". The values -5 and 0 are handled apart in MyTasksModel.snooze and measured from
     * the task's start time instead of from now.
     */
    public static final int snoozeReminderMinutes[] = {-5,
        0,
        5,
        10,
        15,
        30,
        60,
        120,
        180,
        240,
        300,
        360,
        420,
        480,
        540,
        600,
        660,
        720,
        1080,
        1440,
        2880,
        4320,
        5760,
        10080,
        20160
    };
    /**
     * Never changed after the constructor, so the panels built in getPanel and the query in
     * getQuery always agree on the mode.
     */
    private byte mode;
    private EscapeDialog frame = new EscapeDialog();
    /**
     * The table and scroll pane are bound to this model at field initialisation, so the panels
     * built later all see the same model instance.
     */
    private MyTasksModel myTasksModel = new MyTasksModel();
    private JTable myTasksTable = new JTable(myTasksModel);
    private JScrollPane myTasksTableScrollPane = new JScrollPane(myTasksTable);
    /**
     * Set by the selection listener to the lowest selected index. It becomes -1 when the selection
     * is cleared, and it is used by the Open Task, Dismiss and Snooze actions.
     */
    private int selectedRow = 0;
    /**
     * Holds the value selectedRow had before the latest selection change, so the Enter key
     * handlers can open the row the user was on.
     */
    private int previousSelectedRow = 0;
    /**
     * At most one detail dialog is kept open; show, add and taskDetail close any existing one
     * before going on.
     */
    private TaskDetails details;
    /**
     * ID of the task the detail dialog is showing, or null for a task not yet saved.
     */
    private Long detailsTaskID = null;
    /**
     * Created only in list mode by startRefreshThread, so it stays null in reminder mode;
     * windowClosing checks for null before cancelling it.
     */
    private RefreshThread refreshThread;
    /**
     * Full weekday name, two-digit day, full month name, four-digit year and 12-hour time with
     * AM/PM. The same pattern is used for the first line of each task description.
     */
    private SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
    private JLabel currentDateTime = new JLabel("");
    /**
     * Filter text used only in list mode; getQuery turns a non-empty value into a substring match
     * on the customer's organisation name.
     */
    private TextField organisationName = new TextField(21);
    private JButton dismissButton = new JButton("Dismiss");
    private JButton dismissAllButton = new JButton("Dismiss All");
    private JButton openTaskButton = new JButton("Open Task");
    private JComboBox snoozeReminder = new JComboBox(snoozeReminderNames);
    private JButton snoozeReminderButton = new JButton("Snooze");

    /**
     * Stores the mode, builds the panels, sizes the dialog to its preferred size and centres it.
     * Querying and showing happen later in show().
     */
    MyTasks(byte mode) {

        this.mode = mode;

        // add window event handler
        frame.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                // AWT calls windowOpened only the first time the window is made visible, so a list
                // window starts one refresh thread however often it is shown again.
                startRefreshThread();

            } // end windowOpened()

            public void windowClosing(WindowEvent e) {

                // close screen
                if (refreshThread != null) {
                    // Cancelling only clears the loop flag, so the thread stops at its next check,
                    // up to about a second later.
                    refreshThread.cancel();
                }
                
                try {
                    // In list mode dismissAll returns at once. In reminder mode closing the window
                    // marks every listed reminder as dismissed, just like Dismiss All.
                    dismissAll();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                
            } // end windowClosing()

        }); // end addWindowListener()

        if (mode == mode_LIST) {
            frame.setTitle("My Tasks");
        }

        if (mode == mode_REMINDER) {
            frame.setTitle("Reminder");
        }

        // Packing before centring makes the preferred size below match the laid-out dialog.
        frame.setIconImage(Images.iconImage);
        frame.getContentPane().add(getPanel(), BorderLayout.CENTER);
        frame.pack();

        // centre form on screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Only the position is computed from these clamped sizes; the dialog's own size is left as
        // packed. A dialog taller than the screen is centred as if it were half the screen height.
        Dimension frameSize = frame.getPreferredSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height / 2;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // For example a 1280×800 screen and a 400×300 dialog give a location of (440, 250).
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

    } // end constructor()

    /**
     * Closes an open detail dialog first so it cannot show values from rows about to be replaced,
     * then reloads the table before making the window visible.
     */
    public void show() {

        if (details != null) {
            details.close();
        }

        find();

        frame.setVisible(true);

    } // end show()

    /**
     * Brings the dialog in front of other windows before asking for focus.
     */
    public void requestFocus() {

        frame.toFront();
        frame.requestFocus();

    } // end requestFocus()

    /**
     * Synchronized on this object, like find and checkChanges, so the refresh thread and the event
     * thread cannot query and rebuild the table at the same time. forceRefresh skips the
     * comparison query; otherwise the table is reloaded only when the fresh result differs from
     * what is shown.
     */
    public synchronized void refresh(boolean forceRefresh) {

        try {

            if (forceRefresh || checkChanges()) {

                find();
                // In reminder mode the title tracks the count after the reload, for example 3 rows
                // give "3 Reminders". With no rows left the window is hidden but not disposed, so
                // show() can bring it back.
                if (mode == mode_REMINDER) {

                    if (getNumberOfTasks() < 1) {
                        frame.setVisible(false);
                    } else if (getNumberOfTasks() == 1) {
                        frame.setTitle("1 Reminder");
                    } else {
                        frame.setTitle(getNumberOfTasks() + " Reminders");
                    }
                }
            }

        } catch (Exception ex) {
            // Errors are shown to the user rather than passed up, because the refresh thread calls
            // this method and would otherwise swallow them.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    } // end refresh()

    /**
     * Counts the model's display rows, which always match the key rows by index.
     */
    public int getNumberOfTasks() {

        return myTasksModel.getRowCount();

    } // end getNumberOfTasks()

    /**
     * Delegates to the model's comparison query while holding this object's lock, so it cannot
     * overlap a find or refresh running on another thread.
     */
    public synchronized boolean checkChanges() throws Exception {

        return myTasksModel.checkChanges();

    } // end checkChanges()

    public boolean isVisible() {

        return frame.isVisible();

    } // end isVisible()

    /**
     * Only list mode gets a background refresher; the reminder window is refreshed by whoever
     * calls refresh on it.
     */
    private void startRefreshThread() {

        if (mode == mode_LIST) {
            refreshThread = new RefreshThread();
            refreshThread.start();
        }

    } // end startRefreshThread()

    /**
     * Reminder actions exist only in reminder mode, so in list mode this and the next two methods
     * return without touching the database.
     */
    private void dismissAll() throws Exception {

        if (mode == mode_LIST) {
            return;
        }

        myTasksModel.dismissAll();

    } // end dismissAll()

    private void dismiss() throws Exception {

        if (mode == mode_LIST) {
            return;
        }

        // Uses the row last reported by the selection listener, so the dismissed task is the one
        // highlighted in the table.
        myTasksModel.dismiss(selectedRow);

    } // end dismiss()

    private void snooze() throws Exception {

        if (mode == mode_LIST) {
            return;
        }

        // The combo index selects the matching offset; for example "2 hours" is index 7, which
        // gives 120 minutes.
        int snoozeReminderMinutes = MyTasks.snoozeReminderMinutes[snoozeReminder.getSelectedIndex()];

        myTasksModel.snooze(selectedRow, snoozeReminderMinutes);

    } // end snooze()

    /**
     * Lays out the optional control bar at the top, the table in the centre and the action buttons
     * at the bottom. resultsTable runs first so that the table's renderers, sizes and listeners
     * are set before the scroll pane is added.
     */
    private JPanel getPanel() {

        JPanel panel = new JPanel();

        // create results table
        resultsTable();

        panel.setLayout(new BorderLayout(0, 5));

        if (mode == mode_LIST) {
            panel.add(controlPanel(), BorderLayout.NORTH);
        }

        panel.add(myTasksTableScrollPane, BorderLayout.CENTER);

        panel.add(actionPanel(), BorderLayout.SOUTH);

        // set a small border around the panel
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return panel;

    } // end getPanel()

    /**
     * Builds the list-mode bar with Delete and Clear Filter buttons on the left and the current
     * date and time on the right.
     */
    private JPanel controlPanel() {

        JButton delete = new JButton(Images.deleteIcon);
        delete.setToolTipText("Delete record");
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setMaximumSize(new Dimension(22, 22));
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                // delete the tasks
                try {
                    // delete() issues a database delete for each selected row that exists in
                    // tblTask, and the single commit after it covers all of them, so a failure on
                    // any row rolls back every delete from this click.
                    delete();
                    DatabaseManager.commit("taskdb");
                } catch (Exception ex) {
                    try {
                        // A failure during rollback is ignored so that the original error is still
                        // the one shown.
                        DatabaseManager.rollback("taskdb");
                    } catch (Exception exception) {
                    }
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }

            } // end actionPerformed ()

        });

        JButton clearFilter = new JButton(Images.clearFilterIcon);
        clearFilter.setPreferredSize(new Dimension(22, 22));
        clearFilter.setMaximumSize(new Dimension(22, 22));
        clearFilter.setToolTipText("Clear filter");
        clearFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // clear the filter
                clearFilter();
            } // end actionPerformed ()

        }); // end addActionListener()

        try {
            // Sets the clock label at build time so it is not blank until the refresh thread's
            // first tick; any failure leaves the label empty.
            currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
        } catch (Exception e) {
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(delete);
        buttonPanel.add(new JLabel("  "));
        buttonPanel.add(clearFilter);

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        datePanel.add(currentDateTime);

        JPanel controlPanel = new JPanel();
        // Two equal-width columns place the buttons on the left half and the clock on the right
        // half.
        controlPanel.setLayout(new GridLayout(0, 2, 0, 0));
        controlPanel.add(buttonPanel);
        controlPanel.add(datePanel);

        return controlPanel;

    } // end controlPanel()

    /**
     * Builds the bottom panel. Reminder mode gets Dismiss All, Open Task, Dismiss and the snooze
     * controls; list mode gets the organisation filter field and Open Task.
     */
    private JPanel actionPanel() {

        JPanel actionPanel = new JPanel();

        // button
        openTaskButton.setMnemonic(KeyEvent.VK_O);
        openTaskButton.setToolTipText("Open the selected task");
        // Keeps each button's natural width but fixes its height at 21 pixels so that every button
        // in the panel lines up.
        openTaskButton.setPreferredSize(new Dimension((int) openTaskButton.getPreferredSize().
                getWidth(), 21));
        openTaskButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                // Opens the row last reported by the selection listener.
                taskDetail(VIEW_TASK, selectedRow);

            } // end actionPerformed()

        });

        if (mode == mode_REMINDER) {

            dismissButton.setMnemonic(KeyEvent.VK_D);
            dismissButton.setToolTipText("Dismiss the selected task reminder");
            dismissButton.setPreferredSize(new Dimension((int) dismissButton.getPreferredSize().
                    getWidth(), 21));
            dismissButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {

                    // dismiss
                    try {
                        // After the update the forced refresh re-queries, and the dismissed task
                        // no longer matches ReminderDismissed = 'F', so it leaves the list; the
                        // window hides once none remain.
                        dismiss();
                        refresh(true);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }

                } // end actionPerformed()

            });

            dismissAllButton.setMnemonic(KeyEvent.VK_A);
            dismissAllButton.setToolTipText("Dismiss all task reminders");
            dismissAllButton.setPreferredSize(new Dimension((int) dismissAllButton.getPreferredSize().
                    getWidth(), 21));
            dismissAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {

                    // dismiss all reminders
                    try {
                        // Marks every listed task dismissed, then forces a refresh, which normally
                        // empties the list and hides the window.
                        dismissAll();
                        refresh(true);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } // end actionPerformed()

            });

            snoozeReminderButton.setMnemonic(KeyEvent.VK_S);
            // Uses the Dismiss button's width so the Snooze button matches it.
            snoozeReminderButton.setPreferredSize(new Dimension((int) dismissButton.getPreferredSize().
                    getWidth(), 21));
            snoozeReminderButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {

                    // snooze
                    try {
                        // Snoozing moves ReminderDateTime later, so the forced refresh drops the
                        // task until the new reminder time comes round.
                        snooze();
                        refresh(true);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }

                } // end actionPerformed()

            });

            // A read-only combo box limits the choice to the fixed labels, whose indexes map to
            // the minutes array.
            snoozeReminder.setEditable(false);
            snoozeReminder.setBackground(Color.white);
            snoozeReminder.setFont(snoozeReminder.getFont().deriveFont(Font.PLAIN));
            snoozeReminder.setPreferredSize(new Dimension(280, 21));

            JLabel snoozeLabel = new JLabel("Click Snooze to be reminded again in:");
            snoozeLabel.setFont(snoozeLabel.getFont().deriveFont((float) 11.0));

            JPanel leftPanel = new JPanel();
            leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            leftPanel.add(dismissAllButton);

            JPanel rightPanel = new JPanel();
            rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            rightPanel.add(openTaskButton);
            rightPanel.add(new JLabel("  "));
            rightPanel.add(dismissButton);

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new GridLayout(0, 2, 0, 5));
            topPanel.add(leftPanel);
            topPanel.add(rightPanel);

            JPanel snoozeLabelPanel = new JPanel();
            snoozeLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            snoozeLabelPanel.add(snoozeLabel);

            JPanel snoozePanel = new JPanel();
            snoozePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            snoozePanel.add(snoozeReminder);
            snoozePanel.add(new JLabel("  "));
            snoozePanel.add(snoozeReminderButton);

            // Stacks the button row, the snooze hint and the snooze controls vertically, with 5
            // and 2 pixel gaps between them.
            Box actionBox = Box.createVerticalBox();
            actionBox.add(topPanel);
            actionBox.add(Box.createVerticalStrut(5));
            actionBox.add(snoozeLabelPanel);
            actionBox.add(Box.createVerticalStrut(2));
            actionBox.add(snoozePanel);

            actionPanel.add(actionBox);

        } else {

            JPanel leftPanel = new JPanel();
            leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            leftPanel.add(new JLabel("Organisation:"));
            leftPanel.add(organisationName);

            JPanel rightPanel = new JPanel();
            // A two-row grid with an empty label in the second cell keeps Open Task in the top
            // half of the panel's height.
            rightPanel.setLayout(new GridLayout(2, 0, 0, 0));
            rightPanel.add(openTaskButton);
            rightPanel.add(new JLabel(""));

            actionPanel.setLayout(new BorderLayout());
            actionPanel.add(leftPanel, BorderLayout.WEST);
            actionPanel.add(rightPanel, BorderLayout.EAST);

        }

        return actionPanel;

    } // end actionPanel()

    /**
     * Configures the table once: white empty area, preferred viewport size, column widths and
     * renderers, triple row height and the selection, mouse and key listeners.
     */
    private void resultsTable() {

        // draw table scrolling pane with a white background in case of no
        // record
        myTasksTableScrollPane.getViewport().setBackground(Color.white);

        // set preferred size of table
        myTasksTable.setPreferredScrollableViewportSize(new Dimension(350, 220));

        // set column cell widths
        setColumnSizes();

        // set column cell renderers
        setColumnCells();

        // hide horizontal lines
        myTasksTable.setShowHorizontalLines(false);
        // set row height
        myTasksTable.setRowHeight(myTasksTable.getRowHeight() * 3);

        // add row selection listener to table
        myTasksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // The old value is saved before it is overwritten so that the Enter key handler can
            // still reach it. getMinSelectionIndex returns -1 when the selection is empty.
            public void valueChanged(ListSelectionEvent e) {

                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();

            } // end valueChanged()

        }); // end addListSelectionListener()

        // add mouse listener to table
        myTasksTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                // A double-click opens the detail dialog for the row the first click selected.
                if (e.getClickCount() == 2) {

                    taskDetail(VIEW_TASK, selectedRow);

                } // end if

            } // end mouseClicked()
        }); // end myTasksTable.addMouseListener()

        // add key listener for the return key
        myTasksTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {

                // JTable also binds Enter to moving the selection down a row, which fires the
                // selection listener before this typed event arrives, so previousSelectedRow holds
                // the row the user pressed Enter on.
                if (ke.getKeyChar() == '\n') {

                    // open detail screen
                    taskDetail(VIEW_TASK, previousSelectedRow);

                }
            } // end keyTyped()

        });

    } // end resultsTable()

    /**
     * The widths 130 and 220 add up to the 350-pixel preferred viewport width set in resultsTable.
     * They must be reapplied after every fireTableChanged(null), because that rebuilds the table's
     * columns.
     */
    private void setColumnSizes() {

        TableColumn column = null;

        // Due in
        column = myTasksTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(130);

        // Task
        column = myTasksTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(220);

    } // end setColumnSizes()

    /**
     * Installs the header tooltip and alignment, and each column's multi-line renderer and editor.
     * JTable handles a null table-changed event by clearing the selection and recreating its
     * columns from the model, which discards renderers and editors, so every method that fires one
     * calls this again.
     */
    private void setColumnCells() {

        TableCellRenderer headerRenderer = myTasksTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer) {

            if (mode == mode_LIST) {
                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("My Tasks");
            }
            if (mode == mode_REMINDER) {
                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Task Reminders");
            }
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // set column cell renderers
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Task is due in");
        myTasksTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

        // add a multi-line cell editor
        MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame, "Task Due In", false, false);
        editor.setFont(editor.getFont().deriveFont((float) 11.0));
        // Double-click and Enter inside the editor behave as they do on the table, so an open
        // editor does not block opening the detail dialog.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {

                    taskDetail(VIEW_TASK, selectedRow);

                } // end if

            } // end mouseClicked()

        }); // end editor.addMouseListener()

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {

                if (ke.getKeyChar() == '\n') {

                    // open detail screen
                    taskDetail(VIEW_TASK, previousSelectedRow);

                }
            } // end keyTyped()

        }); // end addKeyListener()

        myTasksTable.getColumnModel().getColumn(0).setCellEditor(editor);

        // set column cell renderers
        multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Task");
        myTasksTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        // add a multi-line cell editor
        editor = new MultiLineCellEditor(Params.frame, "Task", false, false);
        editor.setFont(editor.getFont().deriveFont((float) 11.0));
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {

                    taskDetail(VIEW_TASK, selectedRow);

                } // end if

            } // end mouseClicked()

        }); // end editor.addMouseListener()

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {

                if (ke.getKeyChar() == '\n') {

                    // open detail screen
                    taskDetail(VIEW_TASK, previousSelectedRow);

                }
            } // end keyTyped()

        }); // end addKeyListener()

        myTasksTable.getColumnModel().getColumn(1).setCellEditor(editor);

    } // end setColumnCells()

    /**
     * Closes any open dialog, selects rowId, and then either loads that row's key values into a
     * new TaskDetails in view mode or opens an empty one for a new task. A wait cursor covers the
     * dialog creation.
     */
    private void taskDetail(byte taskMode, int rowId) {

        // create date fields
        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
        taskTime.setShowDatePart(false);

        if (details != null) {
            details.close();
        }

        // select row currently clicked on
        if (myTasksModel.getRowCount() > 0) {
            myTasksTable.clearSelection();
            myTasksTable.addRowSelectionInterval(rowId, rowId);
        }

        // display task details screen
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // get hidden fields
        if (taskMode == VIEW_TASK) {

            // The task ID is kept outside the row index because refresh reloads and reorders rows;
            // saveDetails uses it to find the row again.
            detailsTaskID = (Long) myTasksModel.getKeyValueAt(rowId, 0);
            long contactID = ((Long) myTasksModel.getKeyValueAt(rowId, 1)).longValue();
            long orderID = ((Long) myTasksModel.getKeyValueAt(rowId, 2)).longValue();
            String contactDetails = (String) myTasksModel.getKeyValueAt(rowId, 3);
            try {
                // The key stores date and time as separate display texts; the time text is
                // rejoined with the date text before parsing. A parse failure is ignored and the
                // field keeps its previous value.
                taskDate.setDate((String) myTasksModel.getKeyValueAt(rowId, 4));
            } catch (Exception e) {
            }
            try {
                taskTime.setDateTime(taskDate.getText() + " "
                        + (String) myTasksModel.getKeyValueAt(rowId, 5));
            } catch (Exception e) {
            }
            // These casts assume every key value is set, which holds for rows loaded by
            // executeQuery.
            int taskType = ((Integer) myTasksModel.getKeyValueAt(rowId, 6)).intValue();
            int taskDuration = ((Integer) myTasksModel.getKeyValueAt(rowId, 7)).intValue();
            String userID = (String) myTasksModel.getKeyValueAt(rowId, 8);
            String taskNotes = (String) myTasksModel.getKeyValueAt(rowId, 9);
            boolean closed = ((Boolean) myTasksModel.getKeyValueAt(rowId, 10)).booleanValue();
            boolean reminder = ((Boolean) myTasksModel.getKeyValueAt(rowId, 11)).booleanValue();
            int reminderValue = ((Integer) myTasksModel.getKeyValueAt(rowId, 12)).intValue();
            boolean reminderDismissed = ((Boolean) myTasksModel.getKeyValueAt(rowId, 13)).booleanValue();
            // Whatever the stored flag, a task opened from the reminder window is handed to the
            // dialog as dismissed.
            if (mode == mode_REMINDER) { // only required for reminder viewer
                reminderDismissed = true;
            }

            details = new TaskDetails(this, taskMode, rowId, frame, true);
            details.viewDetails(contactID, contactDetails, orderID, taskType,
                    taskDate.getDate(), taskTime.getDateTime(), taskDuration,
                    userID, taskNotes, reminder, reminderValue, reminderDismissed, closed);

        } else if (taskMode == CREATE_TASK) {

            // A task not yet saved has no ID, so findRow falls back to the row number passed back
            // on save.
            details = new TaskDetails(this, taskMode, rowId, frame, true);
            detailsTaskID = null;
            details.addDetails();

        }

        // Restores the cursors once the dialog has been built.
        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.setCursor(Cursor.getDefaultCursor());

    } // end taskDetail()

    /**
     * Called by the detail dialog's owner side when it closes; only focus goes back to the task
     * list.
     */
    public void dialogClosed(Byte taskModeParam, Integer rowParam) {

        // return focus to tasks list
        frame.requestFocus();

    } // end dialogClosed()

    /**
     * Entry point for the detail dialog with boxed arguments. It reports any failure in a message
     * box on this window instead of passing it up to the dialog.
     */
    public void saveDetails(Byte taskModeParam, Integer rowParam) {

        byte taskMode = taskModeParam.byteValue();
        int row = rowParam.intValue();
        
        try {
            saveDetails(taskMode, row);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    
    } // end saveDetails()

    /**
     * Copies the dialog's values into the model row and adds a second row when the dialog
     * rescheduled the task. It then writes all modified rows in one commit and reloads the list.
     * In CREATE_TASK the new row goes just below the current selection, or at row 0 when nothing
     * is selected. Otherwise the row is found by the task's ID, or row is used for a task not yet
     * saved.
     */
    private void saveDetails(byte taskMode, int row)
            throws Exception {

        // The wait cursor is reset further down only on the path that reaches the database save;
        // an exception before that leaves it showing.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // create date fields
        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                Params.timeDelimiter, Params.dateTimeDBFormat);
        taskTime.setShowDatePart(false);

        // get new data from details
        long contactID = details.getContactID();
        long orderID = details.getOrderID();
        String contactDetails = details.getContactDetails();
        int taskType = details.getTaskType();
        taskDate.setDate(details.getTaskDate());
        taskTime.setDateTime(details.getTaskTime());
        int taskDuration = details.getTaskDuration();
        String userID = details.getUserID();
        String userName = details.getUserName();
        String taskNotes = details.getTaskNotes();
        boolean reminder = details.getReminder();
        int reminderValue = details.getReminderValue();
        boolean reminderDismissed = details.getReminderDismissed();
        boolean closed = details.getClosed();

        // get contact name/address details
        String contactName = "";
        String organisationName = "";
        // The contact ID is a long concatenated into the SQL. A contact with no customer still
        // returns a row through the left join, with a null organisation.
        String query = " select tblContact.Salutation,"
                + "\t tblContact.Forenames,"
                + "\t tblContact.Surname,"
                + "\t tblCustomer.OrganisationName"
                + " from"
                + "\t tblContact left join tblCustomer on"
                + "\t tblCustomer.ID = tblContact.CustomerID"
                + " where"
                + "\t tblContact.ID = " + contactID;

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            // With no matching contact the name and organisation stay empty strings and the
            // description carries just the time and task type.
            if (resultSet.next()) {

                String salutation = resultSet.getString(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                organisationName = resultSet.getString(4);

                if (salutation != null) {
                    salutation = salutation.trim();
                }
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                if (organisationName != null) {
                    organisationName = organisationName.trim();
                }

                // The salutation is read but passed as empty, matching the short name executeQuery
                // puts in descriptions, so saved rows look like reloaded ones.
                contactName = Params.formatName("", forenames, surname);

            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // get task details
        SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
        // The first line is the task's date and time; the second is the task type name, found by
        // taskType as an index into TaskDetails.taskTypes, followed by the contact name.
        String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n"
                + TaskDetails.taskTypes[taskType] + " "
                + contactName;

        if (organisationName != null && !organisationName.equals("")) {
            taskDescription = taskDescription + " at " + organisationName;
        }

        int rowId = 0;

        if (taskMode == CREATE_TASK) {

            // A new task goes just below the selected row; for example with row 4 selected it is
            // inserted as row 5. With nothing selected it becomes row 0.
            if (myTasksTable.getSelectedRowCount() > 0) {
                rowId = myTasksTable.getSelectedRow();
                ++rowId;
            }
            myTasksModel.addRow(rowId);

        } else {

            // When the task's ID is no longer listed, for example after a refresh filtered it out,
            // the row is appended at the end with that ID, so save updates the existing record
            // instead of inserting.
            rowId = findRow(detailsTaskID, row);
            if (rowId < 0) {
                rowId = myTasksModel.getRowCount();
                myTasksModel.addRow(rowId);
                myTasksModel.setKeyValueAt(detailsTaskID, rowId, 0);
            }

        }

        // add task row to tasks model
        myTasksModel.setValueAt(taskDescription, rowId, 1);

        // add key fields
        myTasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
        myTasksModel.setKeyValueAt(new Long(orderID), rowId, 2);
        myTasksModel.setKeyValueAt(contactDetails, rowId, 3);
        myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 4);
        myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 5);
        myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 6);
        myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 7);
        myTasksModel.setKeyValueAt(userID, rowId, 8);
        myTasksModel.setKeyValueAt(taskNotes, rowId, 9);
        myTasksModel.setKeyValueAt(new Boolean(closed), rowId, 10);
        myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 11);
        myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 12);
        myTasksModel.setKeyValueAt(new Boolean(reminderDismissed), rowId, 13);

        // Holds the key vector itself rather than an index, because the second addRow may shift
        // indexes, and save writes a newly made ID into element 0 of this vector.
        Vector<Object> detailsKey = myTasksModel.keys.elementAt(rowId);

        // was the task rescheduled?
        if (details.getNewTask()) {

            // get new task details
            taskType = details.getNewTaskType();
            taskDate.setDate(details.getNewTaskDate());
            taskTime.setDateTime(details.getNewTaskTime());
            taskDuration = details.getNewTaskDuration();
            userID = details.getNewUserID();
            userName = details.getNewUserName();
            taskNotes = details.getNewTaskNotes();
            reminder = details.getNewReminder();
            reminderValue = details.getNewReminderValue();

            taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n"
                    + TaskDetails.taskTypes[taskType] + " "
                    + contactName;

            if (organisationName != null && !organisationName.equals("")) {
                taskDescription = taskDescription + " at " + organisationName;
            }

            // add new task after the selected row
            if (myTasksTable.getSelectedRowCount() > 0) {
                rowId = myTasksTable.getSelectedRow();
                ++rowId;
            }
            myTasksModel.addRow(rowId);

            // add task row to tasks model
            myTasksModel.setValueAt(taskDescription, rowId, 1);

            // add key fields
            myTasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
            myTasksModel.setKeyValueAt(new Long(orderID), rowId, 2);
            myTasksModel.setKeyValueAt(contactDetails, rowId, 3);
            myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 4);
            myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 5);
            myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 6);
            myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 7);
            myTasksModel.setKeyValueAt(userID, rowId, 8);
            myTasksModel.setKeyValueAt(taskNotes, rowId, 9);
            myTasksModel.setKeyValueAt(new Boolean(closed), rowId, 10);
            myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 11);
            myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 12);
            myTasksModel.setKeyValueAt(new Boolean(false), rowId, 13); // new task
            // reminder is not dismissed
        }

        // fire table changed
        myTasksModel.fireTableChanged(null);

        // set column cell sizes
        setColumnSizes();

        // set column cell renderers
        setColumnCells();

        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.setCursor(Cursor.getDefaultCursor());

        // make new row visible
        myTasksTable.addRowSelectionInterval(rowId, rowId);
        if (taskMode == CREATE_TASK
                || details.getNewTask()) {
            // Only inserted rows may lie outside the visible area, so only they are scrolled into
            // view.
            scrollRowToVisible(rowId);
        }

        // set new mode of operation
        details.setMode(VIEW_TASK);

        // set new row of operation
        details.setRow(rowId);
        
        // save
        try {
            // save writes every modified row and the commit covers them all; for a new task the ID
            // is known only after save, so it is read back from the held key vector.
            save();
            DatabaseManager.commit("taskdb");
            detailsTaskID = (Long) detailsKey.elementAt(0);
        } catch (Exception ex) {
            try {
                // Rollback failures are ignored so the caller sees the save error rather than the
                // rollback error.
                DatabaseManager.rollback("taskdb");
            } catch (Exception exception) {
            }
            throw ex;
        }
        
        // Reloads from the database, which reorders rows by date and time; detailsTaskID lets the
        // next save find this task's new row.
        refresh(true);

    } // end saveDetails()

    /**
     * Returns the index of the row whose key 0 equals taskID, -1 when no row has it, or row when
     * taskID is null.
     */
    private int findRow(Long taskID, int row) {

        if (taskID == null) {
            return row;
        }
        // A linear scan over key column 0, stopping at the first match.
        for (int i = 0; i < myTasksModel.getRowCount(); ++i) {
            if (taskID.equals(myTasksModel.getKeyValueAt(i, 0))) {
                return i;
            }
        }
        return -1;

    } // end findRow()

    /**
     * Moves the viewport so the row's top-left corner is at the top of the view, then repaints the
     * dialog.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = myTasksTableScrollPane.getViewport();
        Rectangle rect = myTasksTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        frame.repaint();

    } // end scrollRowToVisible()

    /**
     * Clears the organisation filter; the table reloads on the next refresh that detects a
     * difference.
     */
    public void clearFilter() {

        organisationName.setText("");

    } // end clearFilter()

    /**
     * Empties the model, then reapplies column sizes and renderers because clearing fires a null
     * table-changed event.
     */
    public void clear() {

        myTasksModel.clear();
        setColumnSizes();
        setColumnCells();

    } // end clear()

    /**
     * Synchronized with refresh and checkChanges on this object. executeQuery resets the model's
     * vectors before querying, so a failed query shows an error and leaves an empty table.
     */
    public synchronized void find()
    {

        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // requery table
        try {
            myTasksModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        setColumnSizes();
        setColumnCells();

        // check that at least 1 row has been found
        if (myTasksModel.getRowCount() < 1) {

            // clear screen
            myTasksModel.clear();
            myTasksModel.clear();
            setColumnSizes();
            setColumnCells();

        } else { // select row 0

            myTasksTable.addRowSelectionInterval(0, 0);

        }

        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    } // end find()

    /**
     * Closes any open dialog and opens an empty one; the new row's position is chosen on save from
     * the selection at that time.
     */
    public void add() {

        if (details != null) {
            details.close();
        }

        taskDetail(CREATE_TASK, selectedRow);

    } // end add()

    /**
     * Deletes every selected row from the model, and from tblTask when the row exists there,
     * without committing; the caller commits or rolls back.
     */
    public void delete()
            throws Exception {

        int rowId = 0;

        if (myTasksTable.getSelectedRowCount() > 0) {

            rowId = myTasksTable.getSelectedRow();

            // The selected indexes are copied before the loop because reselecting after each
            // delete changes the table's selection.
            int[] selectRows = myTasksTable.getSelectedRows();
            // Working from the highest index down keeps the lower indexes still to delete valid;
            // for example with rows {2, 5} selected row 5 goes first, then row 2.
            for (int i = myTasksTable.getSelectedRowCount() - 1; i >= 0; --i) {

                rowId = selectRows[i];

                // delete row
                try {
                    myTasksModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                if (myTasksModel.getRowCount() > 0) {

                    myTasksTable.clearSelection();

                    // After each delete the row above becomes selected, or row 0 when the deleted
                    // row was first.
                    if (rowId == 0) {
                        myTasksTable.addRowSelectionInterval(0, 0);
                    } else {
                        myTasksTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }

        } else {
            // An empty selection is reported as an error so the caller rolls back and shows it.
            throw new Exception("No Row Selected");
        }

    } // end delete()

    /**
     * Writes the modified rows through the model without committing, then reapplies column
     * settings.
     */
    public void save()
            throws Exception {

        try {
            myTasksModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();

    } // end save()

    public boolean modified() {

        return false;
        
    } // end modified()

    /**
     * Two visible columns are kept in rows, and the stored task values sit in keys at the same row
     * index. modifiedRows lists the indexes that save must write, and insert and delete keep those
     * indexes in step with the vectors.
     */
    class MyTasksModel extends AbstractTableModel {

        String[] columnNames = {"Due in",
            "Task"
        };
        /**
         * Each entry holds the due text at index 0 and the two-line task description at index 1.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Each entry holds 14 values: task ID, contact ID, order ID, contact details text, date
         * text, time text, task type, duration, user ID, notes, closed, reminder, reminder minutes
         * and reminder dismissed.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Row indexes waiting to be written by save; the list is reset after a successful save and
         * whenever the data is reloaded or cleared.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public MyTasksModel() {
        } // end MyTasksModel()

        /**
         * Selects open tasks (Closed = 'F') and left-joins contact, customer and user, so tasks
         * with missing links still appear with null columns. The extra filters depend on the user
         * and the mode, and the results are ordered by task date and time.
         */
        private String getQuery()
                throws Exception {

            String query = " select tblTask.ID,"
                    + "\t     tblTask.TaskType,"
                    + "\t     tblTask.TaskDate,"
                    + "\t     tblTask.TaskTime,"
                    + "\t     tblTask.TaskDuration,"
                    + "\t     tblContact.ID,"
                    + "\t     tblContact.Salutation,"
                    + "\t     tblContact.Forenames,"
                    + "\t     tblContact.Surname,"
                    + "\t     tblCustomer.OrganisationName,"
                    + "\t     tblContact.PositionInOrganisation,"
                    + "\t     tblTask.OrderID,"
                    + "\t     tblTask.UserID,"
                    + "\t     tblUser.UserName,"
                    + "\t     tblTask.Reminder,"
                    + "\t     tblTask.ReminderValue,"
                    + "\t     tblTask.ReminderDismissed,"
                    + "\t     tblTask.Closed,"
                    + "\t     tblTask.Notes"
                    + " from   ((tblTask left join tblContact on"
                    + "     tblContact.ID = tblTask.ContactID)"
                    + " left join tblCustomer on"
                    + "     tblCustomer.ID = tblContact.CustomerID)"
                    + " left join tblUser on"
                    + "     tblUser.UserID = tblTask.UserID"
                    + " where"
                    + "  tblTask.Closed = 'F'";

            // show tasks assigned to user except when executing under default
            // user
            if (!"SYSTEM".equals(Params.userID)) {
                query = query + " and tblTask.UserID = '" + Params.userID + "'";
            }

            if (mode == mode_REMINDER) {

                LightDateTimeField currDateTime = new LightDateTimeField();
                currDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);
                // The cutoff is now truncated to the minute plus one minute; for example at
                // 10:42:37 it is 10:43:00, so a reminder set for 10:43 is listed during the minute
                // before it.
                currDateTime.setDateTime(Params.getCurrentTime());
                currDateTime.getDateTime().set(Calendar.SECOND, 0);
                currDateTime.getDateTime().set(Calendar.MILLISECOND, 0);
                currDateTime.getDateTime().add(Calendar.MINUTE, 1);

                query = query + " and"
                        + "    tblTask.Reminder = 'T' and"
                        + "    tblTask.ReminderDismissed = 'F' and"
                        + "    tblTask.ReminderDateTime <= " + currDateTime.getDBQueryDateTime();

            } else { // mode_LIST

            // Matches the text anywhere in the organisation name. In SQL a null OrganisationName
            // never satisfies LIKE, so tasks without a customer are hidden while a filter is set.
            if (!organisationName.getText().equals("")) {

                    query = query + " and"
                            + "    tblCustomer.OrganisationName like '%"
                        + StringManager.SQLStringFormat(organisationName.getText())
                        + "%'";

                }

            } // end if

            // order by
            query = query + " order by tblTask.TaskDate, tblTask.TaskTime";

            return query;

        } // end getQuery()

        /**
         * Replaces rows, keys and modifiedRows before running the query, so unsaved edits are
         * dropped and a failed query leaves the model empty. Each result row yields one display
         * row and one key row at the same index.
         */
        public synchronized void executeQuery()
                throws Exception {

            // create date fields
            LightDateField taskDate = new LightDateField();
            taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateTimeField taskTime = new LightDateTimeField();
            taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);
            SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
            // The current time is read once, so every row's due text is measured from the same
            // instant.
            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {

                ResultSet resultSet = DatabaseManager.executeQuery("taskdb_statement", getQuery());

                while (resultSet.next()) {

                    // Column numbers follow the order of the select list in getQuery, so any
                    // change there needs renumbering here and in checkChanges.
                    long ID = resultSet.getLong(1);
                    int taskType = resultSet.getInt(2);
                    taskDate.setDate(resultSet.getDate(3));
                    taskTime.setDateTime(resultSet.getTimestamp(4));
                    int taskDuration = resultSet.getInt(5);
                    long contactID = resultSet.getLong(6);
                    String salutation = resultSet.getString(7);
                    String forenames = resultSet.getString(8);
                    String surname = resultSet.getString(9);
                    String organisationName = resultSet.getString(10);
                    String positionInOrganisation = resultSet.getString(11);
                    long orderID = resultSet.getLong(12);
                    String userID = resultSet.getString(13);
                    String userName = resultSet.getString(14);
                    String rem = resultSet.getString(15);
                    int reminderValue = resultSet.getInt(16);
                    String dismissed = resultSet.getString(17);
                    String taskClosed = resultSet.getString(18);
                    String taskNotes = resultSet.getString(19);

                    if (salutation != null) {
                        salutation = salutation.trim();
                    }
                    if (forenames != null) {
                        forenames = forenames.trim();
                    }
                    if (surname != null) {
                        surname = surname.trim();
                    }
                    if (organisationName != null) {
                        organisationName = organisationName.trim();
                    }
                    if (positionInOrganisation != null) {
                        positionInOrganisation = positionInOrganisation.trim();
                    }
                    if (userID != null) {
                        userID = userID.trim();
                    }
                    if (userName != null) {
                        userName = userName.trim();
                    }
                    if (taskNotes != null) {
                        taskNotes = taskNotes.trim();
                    }

                    // Only the text "T" counts as true; null or any other value gives false.
                    boolean reminder = false;
                    if (rem != null && rem.equals("T")) {
                        reminder = true;
                    }

                    boolean reminderDismissed = false;
                    if (dismissed != null && dismissed.equals("T")) {
                        reminderDismissed = true;
                    }

                    boolean closed = false;
                    if (taskClosed != null && taskClosed.equals("T")) {
                        closed = true;
                    }

                    // The name with salutation goes into the contact details key, and the name
                    // without it goes into the visible description.
                    String contactName = Params.formatName(salutation, forenames, surname);
                    String contactShortName = Params.formatName("", forenames, surname);

                    String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n"
                            + TaskDetails.taskTypes[taskType] + " "
                            + contactShortName;

                    if (organisationName != null && !organisationName.equals("")) {
                        taskDescription = taskDescription + " at " + organisationName;
                    }

                    // get due time
                    long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis()
                            - now.getDateTime().getTimeInMillis();
                    String dueTime = "";
                    if (dueTimeInMillis < 0) {
                        dueTime = Params.formatTime(dueTimeInMillis * -1 / 1000, false) + " overdue";
                    } else {
                        dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                    }

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(dueTime);
                    newRow.addElement(taskDescription);

                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Long(ID));
                    newKey.addElement(new Long(contactID));
                    newKey.addElement(new Long(orderID));
                    // The contact details key is three lines: name with salutation, position and
                    // organisation.
                    newKey.addElement(contactName + "\n" + positionInOrganisation + "\n" + organisationName);
                    newKey.addElement(taskDate.getText());
                    newKey.addElement(taskTime.getText());
                    newKey.addElement(new Integer(taskType));
                    newKey.addElement(new Integer(taskDuration));
                    newKey.addElement(userID);
                    newKey.addElement(taskNotes);
                    newKey.addElement(new Boolean(closed));
                    newKey.addElement(new Boolean(reminder));
                    // Autoboxed to Integer, matching the Integer casts used when keys are read
                    // back.
                    newKey.addElement(reminderValue);
                    newKey.addElement(new Boolean(reminderDismissed));

                    keys.addElement(newKey);

                }
                resultSet.close();

            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // ignore errors while notifying the table
            try {
                // A null event makes JTable rebuild its columns from the model; listener errors
                // are ignored so the data load still counts as done.
                fireTableChanged(null);
            } catch (Exception e) {
            }

        } // end executeQuery()

        /**
         * Runs the same query and builds display rows the same way as executeQuery, without
         * touching the model, then reports whether they differ from the rows shown.
         */
        public synchronized boolean checkChanges()
                throws Exception {

            // create date fields
            LightDateField taskDate = new LightDateField();
            taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateTimeField taskTime = new LightDateTimeField();
            taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);
            SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            // Only display rows are built, so changes that alter neither the due text nor the
            // description go undetected.
            Vector<Vector<Object>> checkRows = new Vector<Vector<Object>>();

            try {

                ResultSet resultSet = DatabaseManager.executeQuery("taskdb_statement", getQuery());

                while (resultSet.next()) {

                    long ID = resultSet.getLong(1);
                    int taskType = resultSet.getInt(2);
                    taskDate.setDate(resultSet.getDate(3));
                    taskTime.setDateTime(resultSet.getTimestamp(4));
                    int taskDuration = resultSet.getInt(5);
                    long contactID = resultSet.getLong(6);
                    String salutation = resultSet.getString(7);
                    String forenames = resultSet.getString(8);
                    String surname = resultSet.getString(9);
                    String organisationName = resultSet.getString(10);
                    String positionInOrganisation = resultSet.getString(11);
                    long orderID = resultSet.getLong(12);
                    String userID = resultSet.getString(13);
                    String userName = resultSet.getString(14);
                    String rem = resultSet.getString(15);
                    int reminderValue = resultSet.getInt(16);
                    String taskClosed = resultSet.getString(17);
                    String taskNotes = resultSet.getString(18);

                    if (salutation != null) {
                        salutation = salutation.trim();
                    }
                    if (forenames != null) {
                        forenames = forenames.trim();
                    }
                    if (surname != null) {
                        surname = surname.trim();
                    }
                    if (organisationName != null) {
                        organisationName = organisationName.trim();
                    }
                    if (positionInOrganisation != null) {
                        positionInOrganisation = positionInOrganisation.trim();
                    }
                    if (userID != null) {
                        userID = userID.trim();
                    }
                    if (userName != null) {
                        userName = userName.trim();
                    }
                    if (taskNotes != null) {
                        taskNotes = taskNotes.trim();
                    }

                    boolean reminder = false;
                    if (rem != null && rem.equals("T")) {
                        reminder = true;
                    }

                    boolean closed = false;
                    if (taskClosed != null && taskClosed.equals("T")) {
                        closed = true;
                    }

                    String contactName = Params.formatName(salutation, forenames, surname);
                    String contactShortName = Params.formatName("", forenames, surname);

                    String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n"
                            + TaskDetails.taskTypes[taskType] + " "
                            + contactShortName;

                    if (organisationName != null && !organisationName.equals("")) {
                        taskDescription = taskDescription + " at " + organisationName;
                    }

                    // get due time
                    long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis()
                            - now.getDateTime().getTimeInMillis();
                    String dueTime = "";
                    if (dueTimeInMillis < 0) {
                        dueTime = Params.formatTime(dueTimeInMillis * -1 / 1000, false) + " overdue";
                    } else {
                        dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                    }

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(dueTime);
                    newRow.addElement(taskDescription);

                    checkRows.addElement(newRow);

                }
                resultSet.close();

            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Vector.equals compares sizes and then each row's values in order, so a reordering
            // also counts as a change.
            if (checkRows.equals(rows)) {
                return false;
            } else {
                return true;
            }

        } // end checkChanges()

        /**
         * Drops all rows, keys and pending modifications and notifies the table with a null event.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            // ignore errors while notifying the table
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }

        } // end clear()

        /**
         * Inserts an empty row at rowId and marks it modified. Existing modified indexes at or
         * above rowId move up by one; for example [2, 5] with addRow(3) becomes [2, 6], and then 3
         * is added.
         */
        public void addRow(int rowId) {

            // add 1 to all modifiedRows values >= current row
            for (int i = 0; i < modifiedRows.size(); ++i) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // Both display cells start null; the caller fills in the description and the due text
            // comes from a later refresh.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            // Key entries 0 to 9 and 12 start null and the three flags start false. save unboxes
            // entries 1, 2, 6, 7 and 12, so callers must set them before saving.
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
                newKey.addElement(null);
                newKey.addElement(null);
                newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(new Boolean(false));
            newKey.addElement(new Boolean(false));
            newKey.addElement(null);
            newKey.addElement(new Boolean(false));
                
            keys.insertElementAt(newKey, rowId);

            // add to modified rows?
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            // ignore errors while notifying the table
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }

        } // end addRow()

        /**
         * Issues a database delete only when the row's ID exists in tblTask, leaving the commit to
         * the caller. It then drops the row from modifiedRows and the vectors.
         */
        public void deleteRow(int rowId)
                throws Exception {

            try {

                // if row is in DB then delete record in DB
                if (checkDBRow(rowId)) {

                    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                    String delete = "";

                    delete = " delete from tblTask"
                            + " where"
                            + "  ID = " + ID;
                    try {

                        DatabaseManager.executeUpdate("taskdb_statement", delete);

                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage()
                                + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }

                }

            } catch (Exception e) {
                throw e;
            }

            // remove from modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            // remove 1 from modified rows > deleted row
            for (int i = 0; i < modifiedRows.size(); ++i) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // A row-deleted event keeps the table's columns, unlike the null event used elsewhere,
            // so no renderers need reapplying.
            fireTableRowsDeleted(rowId, rowId);

        } // end deleteRow()

        /**
         * For each modified row it reads the key values, turns them into SQL literals, and updates
         * the existing record or inserts a new one with a freshly made ID. Nothing is committed
         * here, and modifiedRows is cleared only after every row succeeds.
         */
        public void save()
                throws Exception {

            String saveStatement = "";

            // create date fields
            LightDateField taskDate = new LightDateField();
            // The fields are created once and reused for every row in the loop.
            LightDateTimeField taskTime = new LightDateTimeField();
            LightDateTimeField reminderDateTime = new LightDateTimeField();
            taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);

            for (int row = 0; row < modifiedRows.size(); ++row) {

                int rowId = modifiedRows.elementAt(row).intValue();

                // These casts require keys 1, 2, 6, 7, 10 to 13 to be non-null for every modified
                // row.
                long contactID = ((Long) getKeyValueAt(rowId, 1)).longValue();
                long orderID = ((Long) getKeyValueAt(rowId, 2)).longValue();
                try {
                    taskDate.setDate((String) getKeyValueAt(rowId, 4));
                } catch (Exception e) {
                }
                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String) getKeyValueAt(rowId, 5));
                } catch (Exception e) {
                }
                int taskType = ((Integer) getKeyValueAt(rowId, 6)).intValue();
                int taskDuration = ((Integer) getKeyValueAt(rowId, 7)).intValue();
                String userID = (String) getKeyValueAt(rowId, 8);
                String taskNotes = (String) getKeyValueAt(rowId, 9);
                boolean taskClosed = ((Boolean) getKeyValueAt(rowId, 10)).booleanValue();
                boolean rem = ((Boolean) getKeyValueAt(rowId, 11)).booleanValue();
                int reminderValue = ((Integer) getKeyValueAt(rowId, 12)).intValue();
                boolean dismissed = ((Boolean) getKeyValueAt(rowId, 13)).booleanValue();

                // A null user ID or note stays a null Java string, which concatenates as the text
                // null and so is written as SQL NULL; other values are trimmed and quoted.
                if (userID != null) {
                    userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
                }
                if (taskNotes != null) {
                    taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
                }

                String closed = "'F'";
                if (taskClosed) {
                    closed = "'T'";
                }

                String reminder = "'F'";
                if (rem) {
                    reminder = "'T'";
                }

                String reminderDismissed = "'F'";
                if (dismissed) {
                    reminderDismissed = "'T'";
                }

                // The reminder time is the task time minus reminderValue minutes; for example a
                // task at 09:00 with 15 minutes gives 08:45.
                reminderDateTime.setDateTime(taskTime.getText());
                reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);

                long ID = 0;

                try {

                    // if row is in DB then update old record else insert new record in DB
                    if (checkDBRow(rowId)) {

                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                        saveStatement = " update tblTask set"
                                + "    ContactID = " + contactID + ","
                                + "\t OrderID = " + orderID + ","
                                + "\t TaskType = " + taskType + ","
                                + "\t TaskDate = " + taskDate.getDBDate() + ","
                                + "\t TaskTime = " + taskTime.getDBDateTime() + ","
                                + "\t TaskDuration = " + taskDuration + ","
                                + "\t UserID = " + userID + ","
                                + "\t Reminder = " + reminder + ","
                                + "\t ReminderValue = " + reminderValue + ","
                                + "\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + ","
                                + "\t ReminderDismissed = " + reminderDismissed + ","
                                + "\t Closed = " + closed + ","
                                + "\t Notes = " + taskNotes
                                + " where"
                                + "\t ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("taskdb_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                    } else {

                        try {
                            ID = IDGenerator.getID("tblTask", "ID");
                            // The new ID goes into key 0 before the insert, so saveDetails can
                            // read it after the commit and later saves update this record.
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblTask"
                                + "   (ID,"
                                + "    ContactID,"
                                + "    OrderID,"
                                + "    TaskType,"
                                + "    TaskDate,"
                                + "    TaskTime,"
                                + "    TaskDuration,"
                                + "    UserID,"
                                + "    Reminder,"
                                + "    ReminderValue,"
                                + "    ReminderDateTime,"
                                + "    ReminderDismissed,"
                                + "    Closed,"
                                + "    Notes)"
                                + " values ("
                                + ID + ","
                                + contactID + ","
                                + orderID + ","
                                + taskType + ","
                                + taskDate.getDBDate() + ","
                                + taskTime.getDBDateTime() + ","
                                + taskDuration + ","
                                + userID + ","
                                + reminder + ","
                                + reminderValue + ","
                                + reminderDateTime.getDBDateTime() + ","
                                + reminderDismissed + ","
                                + closed + ","
                                + taskNotes + ")";
                        try {
                            DatabaseManager.executeUpdate("taskdb_statement", saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                    }

                } catch (Exception e) {
                    throw e;
                }

            } // end for (int row=0; row < modifiedRows.size(); ++row)

            // clear all modifiedRow numbers
            modifiedRows = new Vector<Integer>();

        } // end save()

        /**
         * A null key 0 means a row never saved and returns false without querying; otherwise it
         * checks whether tblTask has a record with that ID.
         */
        private boolean checkDBRow(int rowId)
                throws Exception {

            boolean DBrecord = false;

            if (getKeyValueAt(rowId, 0) != null) {

                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                try {

                    String query = " select 0 from   tblTask where  ID = " + ID;

                    ResultSet resultSet = DatabaseManager.executeQuery("taskdb_statement", query);

                    if (resultSet.next()) {
                        DBrecord = true; // if original key values found
                    }

                    resultSet.close();

                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

            }

            return DBrecord;

        } // end checkDBRow()

        /**
         * Marks one task's reminder dismissed and commits at once. On failure it rolls back,
         * ignoring rollback errors, and rethrows, wrapping SQL errors with their state and code.
         */
        public void dismiss(int rowId) throws Exception {

            long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

            String dismissTask = " update tblTask set"
                    + "    ReminderDismissed = 'T'"
                    + " where"
                    + "  ID = " + ID;
            try {
                DatabaseManager.executeUpdate("taskdb_statement", dismissTask);
                DatabaseManager.commit("taskdb");
            } catch (SQLException ex) {
                try {
                    DatabaseManager.rollback("taskdb");
                } catch (Exception exception) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }catch (Exception ex) {
                try {
                    DatabaseManager.rollback("taskdb");
                } catch (Exception exception) {
                }
                throw ex;
            }
    
        } // end dismiss()

        /**
         * Each row is updated and committed on its own, so rows handled before a failure stay
         * dismissed while the failing row is rolled back.
         */
        public void dismissAll() throws Exception {

            for (int rowId = 0; rowId < rows.size(); ++rowId) {

                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                String dismissTask = " update tblTask set"
                        + "    ReminderDismissed = 'T'"
                        + " where"
                        + "  ID = " + ID;

                try {

                    DatabaseManager.executeUpdate("taskdb_statement", dismissTask);
                    DatabaseManager.commit("taskdb");
                    
                } catch (SQLException ex) {
                    try {
                        DatabaseManager.rollback("taskdb");
                    } catch (Exception exception) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                } catch (Exception ex) {
                    try {
                        DatabaseManager.rollback("taskdb");
                    } catch (Exception exception) {
                    }
                    throw ex;
                }

            } // end for (int rowId = 0; rowId < rows.size(); ++rowId)

        } // end dismissAll()

        /**
         * Sets a new ReminderDateTime for one task and commits. -5 means five minutes before the
         * task's start, 0 means the start itself, and any other value is minutes from now; for
         * example 30 at 10:00 gives 10:30. ReminderDismissed is left unchanged.
         */
        public void snooze(int rowId, int snoozeReminderMinutes) throws Exception {

            LightDateTimeField reminderDateTime = new LightDateTimeField();
            reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);

            if (snoozeReminderMinutes == -5) { // remind me 5 mins before task start time

                // create date fields
                LightDateField taskDate = new LightDateField();
                LightDateTimeField taskTime = new LightDateTimeField();
                taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);

                // The task start is rebuilt from the stored date and time texts, as in taskDetail
                // and save.
                try {
                    taskDate.setDate((String) getKeyValueAt(rowId, 4));
                } catch (Exception e) {
                }
                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String) getKeyValueAt(rowId, 5));
                } catch (Exception e) {
                }

                reminderDateTime.setDateTime(taskTime.getText());
                reminderDateTime.getDateTime().add(Calendar.MINUTE, -5);

            } else if (snoozeReminderMinutes == 0) { // remind me at the task start time

                // create date fields
                LightDateField taskDate = new LightDateField();
                LightDateTimeField taskTime = new LightDateTimeField();
                taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);

                try {
                    taskDate.setDate((String) getKeyValueAt(rowId, 4));
                } catch (Exception e) {
                }
                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String) getKeyValueAt(rowId, 5));
                } catch (Exception e) {
                }

                reminderDateTime.setDateTime(taskTime.getText());

            } else {

                // create date fields
                LightDateTimeField now = new LightDateTimeField();
                now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                        Params.timeDelimiter, Params.dateTimeDBFormat);
                now.setDateTime(Params.getCurrentTime());

                // Any other offset counts from the current time read through
                // Params.getCurrentTime.
                reminderDateTime.setDateTime(now.getText());
                reminderDateTime.getDateTime().add(Calendar.MINUTE, snoozeReminderMinutes);

            } // end if

            long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

            String snoozeTask = " update tblTask set"
                    + "    ReminderDateTime = " + reminderDateTime.getDBDateTime()
                    + " where"
                    + "  ID = " + ID;

            try {
                DatabaseManager.executeUpdate("taskdb_statement", snoozeTask);
                DatabaseManager.commit("taskdb");
            } catch (SQLException ex) {
                try {
                    DatabaseManager.rollback("taskdb");
                } catch (Exception exception) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }catch (Exception ex) {
                try {
                    DatabaseManager.rollback("taskdb");
                } catch (Exception exception) {
                }
                throw ex;
            }
    

        } // end snooze()

        public int getColumnCount() {

            return columnNames.length;

        } // end getColumnCount()

        public int getRowCount() {

            return rows.size();

        } // end getRowCount()

        public String getColumnName(int column) {

            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }

        } // end getColumnName()

        public Class getColumnClass(int column) {

            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }

            return Object.class;

        } // end getColumnClass()

        /**
         * Only the description column accepts edits; an edit goes through setValueAt and marks the
         * row for saving.
         */
        public boolean isCellEditable(int row, int column) {

            if (column == 0) {
                return false;
            }

            return true;

        } // end isCellEditable()

        public Object getValueAt(int aRow, int aColumn) {

            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);

        } // end getValueAt()

        /**
         * Reads the stored values parallel to the display rows; column here is the key index, not
         * a table column.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {

            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);

        } // end getKeyValueAt()

        /**
         * Every display-cell write marks the row modified, whether it comes from an editor or from
         * code. A cell-updated event does not rebuild the columns.
         */
        public void setValueAt(Object value, int row, int column) {

            // add to modified rows?
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            fireTableCellUpdated(row, column);

        } // end setValueAt()

        /**
         * Key writes neither mark the row modified nor notify the table, so callers must also
         * write a display cell, as saveDetails does, for save to pick up the change.
         */
        public void setKeyValueAt(Object value, int row, int column) {

            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);

        } // end setKeyValueAt()

        public boolean modified() {

            if (modifiedRows.isEmpty()) {
                return false;
            }

            return true;

        } // end modified()

        /**
         * Recomputes each row's due text from its stored date and time against one reading of the
         * current time. Because it writes through setValueAt, every row becomes modified.
         */
        public void refreshDue() throws Exception {

            // create date fields
            LightDateField taskDate = new LightDateField();
            LightDateTimeField taskTime = new LightDateTimeField();
            taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);
            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            for (int rowId = 0; rowId < rows.size(); ++rowId) {

                try {
                    taskDate.setDate((String) getKeyValueAt(rowId, 4));
                } catch (Exception e) {
                }
                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String) getKeyValueAt(rowId, 5));
                } catch (Exception e) {
                }

                // get due time
                long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis()
                        - now.getDateTime().getTimeInMillis();
                String dueTime = "";
                if (dueTimeInMillis < 0) {
                    dueTime = Params.formatTime(dueTimeInMillis * -1 / 1000, false) + " overdue";
                } else {
                    dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                }
                setValueAt(dueTime, rowId, 0);

            }

        } // end refreshDue()

    } // end MyTasksModel()

    /**
     * Background loop for list mode: it updates the clock label, calls refresh(false), and then
     * sleeps one second, until cancelled or interrupted.
     */
    class RefreshThread extends Thread {

        /**
         * Cleared by cancel; the loop tests it before each pass and again after the work.
         */
        private boolean keepRunning = true;

        public void cancel() {

            keepRunning = false;

        } // end cancel()

        public void run() {

            while (keepRunning) {

                try {

                    // refresh current date/time
                    currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
                    // refresh task list if it has changed
                    refresh(false);

                } catch (Exception e) {
                }

                // Checking again after the work avoids a last one-second sleep once the window has
                // been closed.
                if (!keepRunning) {
                    break;
                }

                // wait
                try {
                    sleep(1000);
                } catch (Exception e) {
                    // An interrupt during the sleep ends the thread.
                    break;
                }

            } // end while (keepRunning)

        } // end run()

    } // end RefreshThread class

} // end MyTasks class
