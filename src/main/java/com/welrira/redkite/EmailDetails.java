/*
 * Shows one email record in its own window beside an Ok/Cancel column, either to add a new email
 * or to view and edit an existing one, and reports each result to an owning object by calling its
 * methods through reflection. add or find builds the window, loads the embedded Email panel and
 * shows it. Ok, Cancel and the close box all lead either to okayAction or to dispose, asking first
 * whether to save when the panel reports changes. save writes through the panel and commits or
 * rolls back "db", then emailSaved or emailAdded hands the field values to the parent. rowID,
 * emailID and mode are shared state set by add, find and actionSave and read by every callback.
 */
package com.welrira.redkite;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class EmailDetails {
    /**
     * mode decides which parent callback follows a successful save: emailAdded while in mode_ADD,
     * emailSaved while in mode_VIEW.
     */
    private static final byte mode_ADD = 0;

    private static final byte mode_VIEW = 1;

    /**
     * Receives every callback by name through getMethod, which finds only public methods whose
     * parameter types match exactly, so the parent must declare them with boxed Integer and Long
     * parameters, not int and long.
     */
    private Object parent;

    /**
     * Used only to centre the window over it when the window is built.
     */
    private JFrame parentFrame;

    private JFrame dialog;

    private JButton okay = new JButton("Ok");

    private JButton cancel = new JButton("Cancel");

    private Email emailDetails;

    /**
     * Key returned by the panel's save; 0 while a new email has not yet been saved.
     */
    private long emailID = 0;

    /**
     * The record's row in the parent's list, sent back so the parent can update that row;
     * emailAdded supplies it for a new record.
     */
    private int rowID = 0;

    private byte mode;

    /**
     * Once false, the close-box handlers stop prompting; each dispose path clears it first so the
     * close events that dispose fires do not ask a second time.
     */
    private boolean checkModified = true;

    public EmailDetails(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
    }

    /**
     * Always builds a fresh frame and panel, and resets both IDs to 0 beforehand so a later save
     * is treated as new.
     */
    public void add() {
        rowID = 0;
        emailID = 0;
        mode = mode_ADD;
        createDialog();
        emailDetails.clear();
        emailDetails.add();
        dialog.setVisible(true);
    }

    /**
     * Reuses the existing frame when there is one, so repeated calls load another record into the
     * same window instead of opening a new one.
     */
    public void find(int rowID, long emailID, boolean enablePrevious, boolean enableNext) throws Exception {
        this.rowID = rowID;
        this.emailID = emailID;
        mode = mode_VIEW;

        if (dialog == null) {
            createDialog();
        }

        emailDetails.find(this.emailID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Email Details");
        dialog.setIconImage(Images.iconImage);
        // The close box does nothing by itself so that windowClosing can offer to save before the
        // window goes away.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        emailDetails = new Email(this, dialog);

        init();

        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                emailDetails.requestFocus();
            }

            // Choosing Yes runs okayAction, which disposes only when the save succeeds, so a
            // failed save leaves the window open with an error message.
            public void windowClosing(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                                "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            checkModified = false;
                            dialog.dispose();
                        }
                    } else {
                        checkModified = false;
                        dialog.dispose();
                    }
                }
            }

            // Repeats the save prompt for closes that did not clear checkModified first, such as
            // the dispose at the end of okayAction.
            public void windowClosed(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                                "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            checkModified = false;
                            dialog.dispose();
                        }
                    } else {
                        checkModified = false;
                        dialog.dispose();
                    }
                }
            }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel follows the same rule as the close box: unsaved changes trigger a prompt,
                // and No discards them.
                if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
                            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (option == JOptionPane.YES_OPTION) {
                        okayAction();
                    } else {
                        checkModified = false;
                        dialog.dispose();
                    }
                } else {
                    checkModified = false;
                    dialog.dispose();
                }
            }
        });

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        // Stacks the two buttons in one column; placing it at NORTH keeps them at the top of the
        // east side instead of stretched to the panel's height.
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(emailDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the packed window over the parent using integer division; a parent at (100,50)
        // sized 800x600 with a 400x300 window gives translations of 200 and 150, so the window
        // lands at (300,200).
        Point point = parentFrame.getLocation();

        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;

        point.translate(translateX, translateY);

        dialog.setLocation(point);
    }

    private void init() {
        emailDetails.init();
    }

    /**
     * True exactly when the panel reports unsaved changes.
     */
    private boolean modified() {
        boolean mod = false;

        if (emailDetails.modified()) {
            mod = true;
        }

        return mod;
    }

    /**
     * Save, notify the parent for the current mode, then close; any exception, including one
     * raised by the parent's callback, is shown in an error box and the window stays open.
     */
    private void okayAction() {
        try {
            save();

            if (mode == mode_VIEW) {
                emailSaved();
            }

            if (mode == mode_ADD) {
                emailAdded();
            }

            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves and notifies like okayAction but keeps the window open; in add mode it stores the
     * returned row and switches to view mode, so a second save goes to emailSaved rather than
     * adding the email again.
     */
    public void actionSave() throws Exception {
        try {
            save();

            if (mode == mode_VIEW) {
                emailSaved();
            }

            if (mode == mode_ADD) {
                rowID = emailAdded();
                mode = mode_VIEW;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Commits only after the panel's save returns the key; any failure rolls back, and errors from
     * the rollback itself are swallowed so the original error is the one reported.
     */
    private void save() throws Exception {
        try {
            emailID = emailDetails.save();

            DatabaseManager.commit("db");
        } catch (SQLException ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (Exception et) {
            }

            // SQL errors are rethrown as plain exceptions whose message carries the SQL state and
            // vendor error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (Exception et) {
            }

            throw ex;
        }
    }

    /**
     * Reads the panel's current values and calls the parent's public emailSaved(Integer, Long,
     * String x8) with rowID and emailID first.
     */
    public void emailSaved() throws Exception {
        String sendDateTime = emailDetails.getSendDateTime();
        String toList = emailDetails.getToList();
        String ccList = emailDetails.getCCList();
        String bccList = emailDetails.getBCCList();
        String subject = emailDetails.getSubject();
        String importance = emailDetails.getImportance();
        String status = emailDetails.getStatus();
        String sentDateTime = emailDetails.getSentDateTime();

        try {
            Class pType[] = { Integer.class, Long.class, String.class, String.class,
                    String.class, String.class, String.class, String.class,
                    String.class, String.class };
            Object argList[] = { new Integer(rowID),
                    new Long(emailID), sendDateTime,
                    toList, ccList, bccList, subject,
                    importance, status, sentDateTime };
            Method emailSavedMethod = parent.getClass().getMethod(
                    "emailSaved", pType);
            emailSavedMethod.invoke(parent, argList);
        } catch (NoSuchMethodException nsme) {
            throw new Exception("No emailSaved method found");
        } catch (IllegalAccessException iae) {
            throw new Exception("The emailSaved method could not be accessed");
        } catch (InvocationTargetException ite) {
            // An exception thrown inside the parent's method arrives wrapped in
            // InvocationTargetException; its cause is rethrown so callers see the parent's own
            // error.
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Calls the parent's public emailAdded(Long, String x8), which has no row argument, and
     * returns the Integer it yields as the new row.
     */
    public int emailAdded() throws Exception {
        String sendDateTime = emailDetails.getSendDateTime();
        String toList = emailDetails.getToList();
        String ccList = emailDetails.getCCList();
        String bccList = emailDetails.getBCCList();
        String subject = emailDetails.getSubject();
        String importance = emailDetails.getImportance();
        String status = emailDetails.getStatus();
        String sentDateTime = emailDetails.getSentDateTime();

        try {
            Class pType[] = { Long.class, String.class, String.class, String.class,
                    String.class, String.class, String.class, String.class,
                    String.class };
            Object argList[] = { new Long(emailID), sendDateTime,
                    toList, ccList, bccList, subject, importance, status,
                    sentDateTime };
            Method emailAddedMethod = parent.getClass().getMethod(
                    "emailAdded", pType);
            Integer rowId = (Integer) emailAddedMethod.invoke(parent, argList);
            return rowId;
        } catch (NoSuchMethodException nsme) {
            throw new Exception("No emailAdded method found");
        } catch (IllegalAccessException iae) {
            throw new Exception("The emailAdded method could not be accessed");
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Calls the parent's public no-argument dialogClosed; failures are only printed and never
     * reach the caller.
     */
    private void dialogClosed() {
        try {
            Class pType[] = {};
            Object argList[] = {};
            Method dialogClosedMethod = parent.getClass().getMethod(
                    "dialogClosed", pType);
            dialogClosedMethod.invoke(parent, argList);
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    /**
     * Passes this window and the current rowID to the parent's previousRecord, so the parent has
     * both the window and the position to move from; lookup and access errors propagate unchanged.
     */
    public void previousRecord() throws Exception {
        try {
            Class pType[] = { EmailDetails.class, Integer.class };
            Object argList[] = { this, new Integer(rowID) };
            Method previousRecordMethod = parent.getClass().getMethod(
                    "previousRecord", pType);
            previousRecordMethod.invoke(parent, argList);
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch (IllegalAccessException iae) {
            throw iae;
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Same contract as previousRecord, calling the parent's nextRecord with this window and the
     * current rowID.
     */
    public void nextRecord() throws Exception {
        try {
            Class pType[] = { EmailDetails.class, Integer.class };
            Object argList[] = { this, new Integer(rowID) };
            Method nextRecordMethod = parent.getClass().getMethod(
                    "nextRecord", pType);
            nextRecordMethod.invoke(parent, argList);
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch (IllegalAccessException iae) {
            throw iae;
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }
}
