/*
 * Shows a dialog for adding or editing one standard seating plan row in tblStandardSeatingPlan for
 * a fixed vehicle make and model, with a VanDesktopPane as the layout editor. add() or find()
 * builds the dialog, then loads either the pane's blank layout or the stored layout text. Ok,
 * Copy, Cancel and window closing all go through checkMand, save and a reflective callback on the
 * parent object. save() inserts when standardSeatingPlanID is 0 and updates otherwise. The fields
 * origDescription and seatingPlanModified are the baseline that modified() compares against to
 * decide whether to prompt about unsaved changes.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.tplusplus.van.desktop.VanDesktopPane;
import net.tplusplus.van.listeners.VanPlanListener;

public class StandardSeatingPlanDetails {

    /**
     * The mode picks the parent callback after a save: view mode calls standardSeatingPlanSaved
     * and add mode calls standardSeatingPlanAdded.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    /**
     * The parent can be any object; its methods are looked up by name and exact parameter types at
     * call time, not through an interface.
     */
    private Object parent;
    private EscapeDialog parentDialog;
    /**
     * The make and model IDs are written only by the insert statement; an update leaves them
     * unchanged.
     */
    private int vehicleMakeID;
    private int vehicleModelID;

    private EscapeDialog dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");

    /**
     * Each createDialog call replaces this field, along with vanDesktopPane, so the listeners and
     * the dialog always refer to the latest instances.
     */
    private TextField standardSeatingPlanDescription;
    private VanDesktopPane vanDesktopPane;
    private JButton copy = new JButton("Copy");

    /**
     * A value of 0 means no stored row yet; save() then draws a new ID from IDGenerator and
     * inserts.
     */
    private long standardSeatingPlanID = 0;

    /**
     * rowID is passed back to the parent by standardSeatingPlanSaved; add() sets it to 0.
     */
    private int rowID = 0;

    private byte mode;

    // the original description
    private String origDescription = "";

    // the value of the blank seating plan
    private String blankSeatingPlanText = "";

    /**
     * Set by the pane's stateChanged callback, and reset after a layout is loaded, after clear(),
     * and after a successful save.
     */
    private boolean seatingPlanModified = false;

    /**
     * Gets one two-element entry (Long ID, description text) per insert; standardSeatingPlanAdded
     * hands the whole vector to the parent and then empties it.
     */
    private Vector<Vector<Object>> standardSeatingPlansAdded = new Vector<Vector<Object>>();

    /**
     * Only stores the arguments; no UI exists until add() or find() builds it.
     */
    public StandardSeatingPlanDetails(Object parent, EscapeDialog parentDialog, int vehicleMakeID, int vehicleModelID) {
        this.parent = parent;
        this.parentDialog = parentDialog;
        this.vehicleMakeID = vehicleMakeID;
        this.vehicleModelID = vehicleModelID;
    }

    /**
     * Zeroing both IDs makes the first save an insert. If building the dialog fails, the error is
     * shown and the dialog is never displayed.
     */
    public void add() {
        rowID = 0;
        standardSeatingPlanID = 0;
        mode = mode_ADD;

        try {
            createDialog();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        init();

        dialog.setVisible(true);
    }

    /**
     * Resets the description and layout and makes modified() false. Ok and Cancel call this before
     * dispose, so the later windowClosed handler finds nothing to save and does not prompt again.
     */
    public void clear() {
        standardSeatingPlanDescription.setText("");
        vanDesktopPane.loadSavedLayout(blankSeatingPlanText);
        origDescription = standardSeatingPlanDescription.getText();
        seatingPlanModified = false;
    }

    /**
     * Loads the row by ID. If no row matches, the description stays empty and null is passed to
     * loadSavedLayout. SQL errors are rethrown to the caller after the dialog is built but before
     * it is shown.
     */
    public void find(int rowID, long standardSeatingPlanID) throws Exception {
        this.rowID = rowID;
        this.standardSeatingPlanID = standardSeatingPlanID;

        mode = mode_VIEW;

        try {
            createDialog();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        init();

        String standardSeatingPlanText = null;

        // read the standard seating plan details
        String query =
                " select Description,        SeatingPlanText" +
                " from   tblStandardSeatingPlan" +
                " where  ID = " + this.standardSeatingPlanID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            // Only the first row is read; ID is expected to pick at most one.
            if (resultSet.next()) {
                standardSeatingPlanDescription.setText(resultSet.getString(1));
                standardSeatingPlanText = resultSet.getString(2);

                // remove the spaces around the values
                if (!standardSeatingPlanDescription.getText().equals("")) {
                    standardSeatingPlanDescription.setText(standardSeatingPlanDescription.getText().trim());
                }
                if (standardSeatingPlanText != null) {
                    standardSeatingPlanText = standardSeatingPlanText.trim();
                }
            }

            // The result set is closed only on the success path; an SQLException skips straight to
            // the rethrow.
            resultSet.close();
        } catch (SQLException ex) {
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                    "Database error code:" + ex.getErrorCode()));
        }

        // The baseline is taken after the trimmed values are set. Clearing the flag here means any
        // stateChanged fired while loading does not count as a user edit.
        vanDesktopPane.loadSavedLayout(standardSeatingPlanText);
        origDescription = standardSeatingPlanDescription.getText();
        seatingPlanModified = false;

        dialog.setVisible(true);
    }

    /**
     * Builds a fresh text field and desktop pane, wires the buttons and window events, then packs
     * the dialog and centres it on Params.frame.
     */
    private void createDialog() throws Exception {
        standardSeatingPlanDescription = new TextField(30);

        JPanel seatingPlanPanel = seatingPlanPanel();

        dialog = new EscapeDialog(parentDialog, "Standard Seating Plan", true);
        // Closing the window by its frame control asks to save when modified(). Answering Yes runs
        // okayAction, which clears and disposes only if the save succeeds.
        dialog.addWindowListener(
                new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        standardSeatingPlanDescription.requestFocus();
                    }
                    public void windowClosing(WindowEvent e) {
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(dialog,
                                    "Do you want to save the changes made",
                                    "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                okayAction();
                            }
                        }
                    }
                    // Ok and Cancel clear the state before disposing, so modified() is false when
                    // this runs after them.
                    public void windowClosed(WindowEvent e) {
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(dialog,
                                    "Do you want to save the changes made",
                                    "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                okayAction();
                            }
                        }
                    }
                }
        );

        copy.setMnemonic('Y');
        copy.setPreferredSize(new Dimension(80, 25));
        copy.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        copy();
                    }
                }
        );

        okay.setToolTipText("Save the changes");
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        okayAction();
                    }
                }
        );
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(
                new ActionListener() {
                    // If the user answers Yes but okayAction fails (empty description or a save
                    // error), modified() is still true and the dialog stays open. Otherwise the
                    // changes are cleared and the dialog is disposed.
                    public void actionPerformed(ActionEvent ae) {
                        // ask about saving the changes
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(dialog,
                                    "Do you want to save the changes made",
                                    "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                okayAction();
                                if (modified()) {
                                    return;
                                }
                            }
                            else {
                                // Discarding resets the baseline, so the windowClosed handler that
                                // follows dispose does not ask again.
                                clear();
                            }
                        }

                        clear();
                        dialog.dispose();
                    }
                }
        );

        JPanel buttonDetailPanel = new JPanel();
        // Two rows and any number of columns stack Ok above Cancel, with a 3-pixel vertical gap.
        buttonDetailPanel.setLayout(new GridLayout(2, 0, 0, 3));
        buttonDetailPanel.add(okay);
        buttonDetailPanel.add(cancel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonDetailPanel, BorderLayout.EAST);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        namePanel.add(new JLabel("Description: "));
        namePanel.add(standardSeatingPlanDescription);
        namePanel.add(new JLabel("  "));
        namePanel.add(copy);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(5, 5));
        detailPanel.add(namePanel, BorderLayout.NORTH);
        detailPanel.add(new JScrollPane(seatingPlanPanel), BorderLayout.CENTER);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // Centres the dialog over the frame. For example, a frame at (100,50) sized 1000x800 and a
        // dialog sized 700x500 give offsets 500-350=150 and 400-250=150, so the dialog goes to
        // (250,200). A dialog larger than the frame gets negative offsets.
        Point point = Params.frame.getLocation();

        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();

        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private JPanel seatingPlanPanel() throws Exception {
        JPanel seatingPlanPanel = new JPanel();
        seatingPlanPanel.setLayout(new BorderLayout());

        // A new pane is created on every build, and blankSeatingPlanText is captured from it
        // before any stored layout is loaded, so clear() always restores this empty layout.
        vanDesktopPane = new VanDesktopPane(Images.smallIconIcon);

        vanDesktopPane.setEditable(true);
        vanDesktopPane.setPreferredSize(new Dimension(650, 440));
        vanDesktopPane.addVanPlanListener(
                new VanPlanListener() {
                    private int disabledSeats;
                    private int doubleSeats;
                    private int singleSeats;
                    private int removableDoubleSeats;
                    private int removableSingleSeats;
                    private int tailLifts;
                    private int slidingDoors;
                    private int openingDoors;

                    public void printContents() {
                    }

                    public void disabledSeatAdded() {
                        disabledSeats++;
                        printContents();
                    }

                    public void disabledSeatRemoved() {
                        disabledSeats--;
                        printContents();
                    }

                    public void doubleSeatAdded() {
                        doubleSeats++;
                        printContents();
                    }

                    public void doubleSeatRemoved() {
                        doubleSeats--;
                        printContents();
                    }

                    public void openingDoorAdded() {
                        openingDoors++;
                        printContents();
                    }

                    public void openingDoorRemoved() {
                        openingDoors--;
                        printContents();
                    }

                    public void removableDoubleSeatAdded() {
                        removableDoubleSeats++;
                        printContents();
                    }

                    public void removableDoubleSeatRemoved() {
                        removableDoubleSeats--;
                        printContents();
                    }

                    public void removableSingleSeatAdded() {
                        removableSingleSeats++;
                        printContents();
                    }

                    public void removableSingleSeatRemoved() {
                        removableSingleSeats--;
                        printContents();
                    }

                    public void singleSeatAdded() {
                        singleSeats++;
                        printContents();
                    }

                    public void singleSeatRemoved() {
                        singleSeats--;
                        printContents();
                    }

                    public void slidingDoorAdded() {
                        slidingDoors++;
                        printContents();
                    }

                    public void slidingDoorRemoved() {
                        slidingDoors--;
                        printContents();
                    }

                    public void tailLiftAdded() {
                        tailLifts++;
                        printContents();
                    }

                    public void tailLiftRemoved() {
                        tailLifts--;
                        printContents();
                    }

                    // This is the only callback that affects saving; it feeds modified().
                    public void stateChanged() {
                        seatingPlanModified = true;
                    }
                }
        );

        // save the layout to be able to restore it later
        blankSeatingPlanText = vanDesktopPane.getSavedLayout();

        // The toolbar holds the pane's own controls (van selector, grid lines toggle and slider,
        // snap to grid), separated by blank labels.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(vanDesktopPane.getVanSelector());
        buttonPanel.add(new JLabel("    "));
        buttonPanel.add(vanDesktopPane.getGridLinesButton());
        buttonPanel.add(new JLabel("    "));
        buttonPanel.add(vanDesktopPane.getGridLinesSlider());
        buttonPanel.add(new JLabel("    "));
        buttonPanel.add(vanDesktopPane.getSnapToGridButton());
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        seatingPlanPanel.add(buttonPanel, BorderLayout.NORTH);
        seatingPlanPanel.add(vanDesktopPane, BorderLayout.CENTER);

        return seatingPlanPanel;
    }

    private void init() {
    }

    /**
     * Only an exactly empty description is rejected, so a description of only spaces such as "  "
     * passes. On failure, focus moves to the field before the message is shown.
     */
    private boolean checkMand() {
        if (standardSeatingPlanDescription.getText().equals("")) {
            standardSeatingPlanDescription.requestFocus();
            JOptionPane.showMessageDialog(Params.frame, "Enter a description", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * True when the description differs from the loaded or saved text, or when the layout reported
     * a change.
     */
    private boolean modified() {
        boolean modifiedFlag = false;

        if (!standardSeatingPlanDescription.getText().equals(origDescription)) {
            modifiedFlag = true;
        }
        if (seatingPlanModified) {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * On success, saves, reports to the parent by mode, clears and closes. On any exception, it
     * shows the message and leaves the dialog open with its edits and modified state intact.
     */
    private void okayAction() {
        if (checkMand()) {
            try {
                save();

                if (mode == mode_VIEW) {
                    standardSeatingPlanSaved();
                }
                if (mode == mode_ADD) {
                    standardSeatingPlanAdded();
                }

                clear();
                dialog.dispose();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Saves the current plan and reports it, then turns the dialog into an unsaved new record. For
     * example, after saving "Minibus 16" the field shows "Copy of Minibus 16", the ID is 0, and
     * origDescription is empty, so modified() is true and closing will prompt.
     */
    private void copy() {
        copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (checkMand()) {
            try {
                save();

                // save the details and switch to become a new record
                if (mode == mode_VIEW) {
                    standardSeatingPlanSaved();
                } else {
                    standardSeatingPlanAdded();
                }

                standardSeatingPlanID = 0;
                standardSeatingPlanDescription.setText("Copy of " + standardSeatingPlanDescription.getText());
                origDescription = "";
                // A later Ok reports the copy through standardSeatingPlanAdded; the plan inserted
                // here has already been reported.
                mode = mode_ADD;
            } catch (Exception ex) {
                // The wait cursor is reset before the modal message, so it does not stay showing
                // while the error is displayed.
                copy.setCursor(Cursor.getDefaultCursor());
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        copy.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The local description string shadows the field, hence the this. prefixes. An empty
     * description leaves the local null, which concatenates as the SQL keyword null. For example,
     * an insert of ID 7 with no text ends in ",null,'...')".
     */
    private void save() throws Exception {
        String saveStatement = "";
        // Kept so a failed save can restore the ID, letting a retry insert again rather than
        // update a row that was never committed.
        long previousID = standardSeatingPlanID;
        String standardSeatingPlanDescription = null;

        if (!this.standardSeatingPlanDescription.getText().equals("")) {
            standardSeatingPlanDescription = "'" + StringManager.SQLStringFormat(this.standardSeatingPlanDescription.getText()) + "'";
        }

        // read the current state of the seating plan
        String standardSeatingPlanText = vanDesktopPane.getSavedLayout();
        if (standardSeatingPlanText != null) {
            standardSeatingPlanText = "'" + StringManager.SQLStringFormat(standardSeatingPlanText) + "'";
        }

        try {
            // Insert path: the new ID is assigned to the field before the statement runs, which is
            // why failures go through restoreID.
            if (standardSeatingPlanID == 0) {
                // create a new ID to be used for the new standardSeatingPlan
                standardSeatingPlanID = IDGenerator.getID("tblStandardSeatingPlan", "ID");

                // save details of the newly added seating plan
                Vector<Object> addedSeatingPlan = new Vector<Object>();
                // Recorded before the statement runs and removed again if the save fails.
                addedSeatingPlan.addElement(new Long(standardSeatingPlanID));
                addedSeatingPlan.addElement(this.standardSeatingPlanDescription.getText());
                standardSeatingPlansAdded.addElement(addedSeatingPlan);

                saveStatement = " insert into tblStandardSeatingPlan" +
                        "   (ID," +
                        "    VehicleMakeID," +
                        "    VehicleModelID," +
                        "    Description," +
                        "    SeatingPlanText)" +
                        " values (" +
                        standardSeatingPlanID + "," +
                        vehicleMakeID + "," +
                        vehicleModelID + "," +
                        standardSeatingPlanDescription + "," +
                        standardSeatingPlanText + ")";
            } else {
                // Update path: only Description and SeatingPlanText change; the row keeps its make
                // and model.
                saveStatement = " update tblStandardSeatingPlan set" +
                        "    Description = " + standardSeatingPlanDescription + "," +
                        "\t SeatingPlanText = " + standardSeatingPlanText +
                        " where  ID = " + standardSeatingPlanID;
            }

            // The statement runs on the "db_statement" handle, while commit and rollback use "db".
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            DatabaseManager.commit("db");

            // The baseline moves to the saved values, so modified() is false after a successful
            // save.
            origDescription = this.standardSeatingPlanDescription.getText();
            seatingPlanModified = false;
        } catch (SQLException ex) {
            // Any rollback failure is ignored so that the original error is the one reported.
            try {
                DatabaseManager.rollback("db");
            } catch (Exception ignore) { }

            restoreID(previousID);
            throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                    "Database error code:" + ex.getErrorCode()));
        } catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (Exception ignore) { }

            restoreID(previousID);
            throw ex;
        }
    }

    /**
     * An entry is removed only when the failing save was an insert that got as far as assigning an
     * ID. For example, previousID 0 and a new ID 42 removes the entry for 42. If IDGenerator
     * itself threw, the ID is still 0 and nothing was added, so nothing is removed.
     */
    private void restoreID(long previousID) {
        if (previousID == 0 && standardSeatingPlanID != 0) {
            standardSeatingPlansAdded.removeElementAt(standardSeatingPlansAdded.size() - 1);
        }
        standardSeatingPlanID = previousID;
    }

    /**
     * getMethod finds only a public standardSeatingPlanSaved(Integer, Long, String) on the
     * parent's class. An exception thrown inside that method is unwrapped from
     * InvocationTargetException and rethrown as is.
     */
    public void standardSeatingPlanSaved() throws Exception {
        try {
            Class [] parameterTypes = new Class[] {Integer.class, Long.class, String.class};
            Object [] arguments = new Object[] {new Integer(rowID), new Long(standardSeatingPlanID), standardSeatingPlanDescription.getText()};
            Method standardSeatingPlanSavedMethod = parent.getClass().getMethod("standardSeatingPlanSaved", parameterTypes);
            standardSeatingPlanSavedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw(new Exception("No standardSeatingPlanSaved method found"));
        } catch (IllegalAccessException ex) {
            throw(new Exception("The standardSeatingPlanSaved method could not be accessed"));
        } catch (InvocationTargetException ex) {
            throw((Exception)ex.getCause());
        }
    }

    /**
     * The shared vector itself is passed and then emptied after the call returns, so a parent that
     * keeps the reference will see it empty; it has to copy the entries it needs. If the call
     * throws, the entries stay.
     */
    public void standardSeatingPlanAdded() throws Exception {
        try {
            Class [] parameterTypes = new Class[] {Vector.class};
            Object [] arguments = new Object[] {standardSeatingPlansAdded};
            Method standardSeatingPlanAddedMethod = parent.getClass().getMethod("standardSeatingPlanAdded", parameterTypes);
            standardSeatingPlanAddedMethod.invoke(parent, arguments);
            standardSeatingPlansAdded.removeAllElements();
        } catch (NoSuchMethodException ex) {
            throw(new Exception("No standardSeatingPlanAdded method found"));
        } catch (IllegalAccessException ex) {
            throw(new Exception("The standardSeatingPlanAdded method could not be accessed"));
        } catch (InvocationTargetException ex) {
            throw((Exception)ex.getCause());
        }
    }

}
