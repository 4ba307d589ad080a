/*
 * Edits the standard letter templates stored in tblStandardLetter and fills a template in for a
 * given customer, contact and order. An instance opens its dialog through add or find. Both build
 * the widgets in createDialog, and find also loads the stored name and text and keeps them as the
 * baseline that modified compares against. The OK, Cancel and window-closing paths can lead into
 * okayAction, and the Copy button leads into copy; both validate with checkMand, write through
 * save, and then report to the parent object by reflection, through standardLetterSaved in view
 * mode or standardLetterAdded in add mode. The placeholder buttons insert @ tokens into the text,
 * and the four-argument static getStandardLetterText queries the customer, address, contact and
 * order tables and puts each looked-up value in place of its token.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Holds the state of one open dialog: the letter ID being edited (0 until a row exists), the
 * parent's row index, the mode, the baseline name and text used to detect edits, and the inserted
 * letters not yet reported to the parent.
 */
public class StandardLetterDetails
{
    /**
     * The mode only decides which parent callback runs after a save. find sets VIEW, add sets ADD,
     * and copy switches to ADD so that the duplicate is reported as an addition.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    /**
     * Used only through reflection. Class.getMethod finds public methods only, so the parent must
     * declare public standardLetterSaved(Integer, Long, String) and standardLetterAdded(Vector)
     * for the callbacks to succeed.
     */
    private Object parent;
    private EscapeDialog dialog;
    private JButton okay;
    private JButton cancel;
    /**
     * The name field and the text editor are replaced with new instances each time createDialog
     * runs, so they exist only after add or find.
     */
    private TextField standardLetterName;
    private OrderRequirementHTMLEditor standardLetterText;
    /**
     * Saves the current letter and then turns the open dialog into an unsaved duplicate; see copy.
     */
    private JButton copy;
    private JButton todaysDate;
    private JButton organisationName;
    private JButton customerAddress;
    private JButton contactName;
    private JButton contactSalutaton;
    private JButton contactTelephone;
    private JButton contactFax;
    private JButton contactMobilePhone;
    private JButton contactEmailAddress;
    private JButton positionInOrganisation;
    private JButton vehicleMake;
    private JButton vehicleModel;
    private JButton registrationNumber;
    private JButton motExpiryDate;
    private JButton rflExpiryDate;
    private JButton serviceDueDate;
    private JButton orderReference;
    private JButton enquiryReceivedDate;
    /**
     * Zero means no database row exists yet. save inserts when it is 0 and updates otherwise, and
     * it stores the generated ID here after a successful insert.
     */
    private long standardLetterID;
    /**
     * This class never reads it except to pass it back unchanged as the first argument of the
     * parent's standardLetterSaved.
     */
    private int rowID;
    private byte mode;
    /**
     * Baseline for modified. find sets it on load, each successful save resets it, and clear and
     * copy set it to empty.
     */
    private String origName;
    private String origLetterText;
    /**
     * Each element is a two-item Vector holding the new Long ID and the letter name. save appends
     * one only on a committed insert, and standardLetterAdded empties the list after the parent
     * accepts it.
     */
    private Vector<Vector<Object>> standardLettersAdded;
    
    /**
     * Builds only the fixed buttons and stores the parent. No dialog or text fields exist until
     * add or find runs, so clear, modified and save must not be called before one of them.
     */
    public StandardLetterDetails(final Object parent) {
        this.okay = new JButton("Ok");
        this.cancel = new JButton("Cancel");
        this.copy = new JButton("Copy");
        this.todaysDate = new JButton("Today's Date");
        this.organisationName = new JButton("Organisation Name");
        this.customerAddress = new JButton("Address");
        this.contactName = new JButton("Contact Name");
        this.contactSalutaton = new JButton("Contact Salutation");
        this.contactTelephone = new JButton("Contact Telephone");
        this.contactFax = new JButton("Contact Fax");
        this.contactMobilePhone = new JButton("Contact Mobile");
        this.contactEmailAddress = new JButton("Contact Email");
        this.positionInOrganisation = new JButton("Position");
        this.vehicleMake = new JButton("Vehicle Make");
        this.vehicleModel = new JButton("Vehicle Model");
        this.registrationNumber = new JButton("Reg. No.");
        this.motExpiryDate = new JButton("M.O.T. Date");
        this.rflExpiryDate = new JButton("R.F.L. Date");
        this.serviceDueDate = new JButton("Service Date");
        this.orderReference = new JButton("Reference");
        this.enquiryReceivedDate = new JButton("Received Date");
        this.standardLetterID = 0L;
        this.rowID = 0;
        this.origName = "";
        this.origLetterText = "";
        this.standardLettersAdded = new Vector<Vector<Object>>();
        this.parent = parent;
    }
    
    /**
     * Opens the dialog for a new letter. With the ID at zero, the first save inserts a new row and
     * the letter is reported through standardLetterAdded.
     */
    public void add() {
        this.rowID = 0;
        this.standardLetterID = 0L;
        this.mode = mode_ADD;
        // createDialog must run before init and setVisible, because it creates the dialog and the
        // fields they use.
        this.createDialog();
        this.init();
        this.dialog.setVisible(true);
    }
    
    public void clear() {
        this.standardLetterName.setText("");
        this.standardLetterText.setText("");
        this.origName = "";
        this.origLetterText = "";
    }
    
    /**
     * Loads letter standardLetterID into a new dialog and shows it. If no row matches, the fields
     * stay empty and the baselines keep their earlier values. An SQL error is rethrown as a plain
     * Exception with the SQL state and vendor code appended, and the dialog is then not shown.
     */
    public void find(final int rowID, final long standardLetterID) throws Exception {
        this.rowID = rowID;
        this.standardLetterID = standardLetterID;
        // okayAction picks the parent callback by the mode.
        this.mode = mode_VIEW;
        this.createDialog();
        this.init();
        // The ID is a long, so the concatenation adds only digits to the query.
        final String query = " select Name,        LetterText from   tblStandardLetter where  ID = " + this.standardLetterID;
        try {
            final ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                this.standardLetterName.setText(resultSet.getString(1));
                this.standardLetterText.setText(resultSet.getString(2));
                // The baseline is read back from the fields after trimming rather than taken from
                // the result set, so an untouched dialog compares equal in modified.
                if (!this.standardLetterName.getText().equals("")) {
                    this.standardLetterName.setText(this.standardLetterName.getText().trim());
                }
                if (!this.standardLetterText.getText().equals("")) {
                    this.standardLetterText.setText(this.standardLetterText.getText().trim());
                }
                this.origName = this.standardLetterName.getText();
                this.origLetterText = this.standardLetterText.getText();
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Puts the caret at the start of the loaded text before the dialog appears.
        this.standardLetterText.setCaretPosition(0);
        this.dialog.setVisible(true);
    }
    
    /**
     * Builds fresh fields and a new dialog on every call, wires the window events and the OK,
     * Cancel and Copy buttons, and lays out the letter in the centre with the controls on the east
     * side.
     */
    private void createDialog() {
        this.standardLetterName = new TextField(30);
        this.standardLetterText = new OrderRequirementHTMLEditor(Params.frame);
        // This preferred size is what pack uses to size the dialog around the editor.
        this.standardLetterText.setPreferredSize(new Dimension(800, 550));
        (this.dialog = new EscapeDialog(Params.frame, "Standard Letter", false)).addWindowListener(new WindowAdapter() {
            // Puts the cursor in the name field as soon as the dialog first appears.
            @Override
            public void windowOpened(final WindowEvent windowEvent) {
                StandardLetterDetails.this.standardLetterName.requestFocus();
            }
            
            @Override
            public void windowClosing(final WindowEvent windowEvent) {
                // Offers a save when either field differs from the values last loaded, saved or
                // cleared.
                if (StandardLetterDetails.this.modified()) {
                    final int option = JOptionPane.showConfirmDialog(StandardLetterDetails.this.dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        StandardLetterDetails.this.okayAction();
                    }
                }
            }
            
            // Runs after the dialog is disposed. A successful okayAction has already reset the
            // baselines through save, and Cancel's No branch resets them through clear, so after
            // those paths modified is false and this prompt does not appear again.
            @Override
            public void windowClosed(final WindowEvent windowEvent) {
                if (StandardLetterDetails.this.modified()) {
                    final int option = JOptionPane.showConfirmDialog(StandardLetterDetails.this.dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        StandardLetterDetails.this.okayAction();
                    }
                }
            }
        });
        this.copy.setMnemonic('Y');
        this.copy.setPreferredSize(new Dimension(80, 25));
        this.copy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                StandardLetterDetails.this.copy();
            }
        });
        this.okay.setPreferredSize(new Dimension(80, 25));
        this.okay.setToolTipText("Save the changes");
        this.okay.setMnemonic('O');
        this.okay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                StandardLetterDetails.this.okayAction();
            }
        });
        this.cancel.setPreferredSize(new Dimension(80, 25));
        this.cancel.setMnemonic('C');
        this.cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // With no edits, or when the user answers No, the dialog is disposed. Answering No
                // first clears the fields and baselines, so the later windowClosed check finds
                // nothing changed. Yes hands over to okayAction and returns, so the dialog closes
                // only if that save succeeds.
                if (StandardLetterDetails.this.modified()) {
                    final int option = JOptionPane.showConfirmDialog(StandardLetterDetails.this.dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        StandardLetterDetails.this.okayAction();
                        return;
                    }
                    else {
                        StandardLetterDetails.this.clear();
                    }
                }
                StandardLetterDetails.this.dialog.dispose();
            }
        });
        final JPanel buttonDetailPanel = new JPanel();
        // Two rows, any number of columns and a 3-pixel vertical gap, which stacks OK above
        // Cancel.
        buttonDetailPanel.setLayout(new GridLayout(2, 0, 0, 3));
        buttonDetailPanel.add(this.okay);
        buttonDetailPanel.add(this.cancel);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonDetailPanel, BorderLayout.EAST);
        // From the top: a 30-pixel gap, the OK and Cancel buttons, a 40-pixel gap, then the tabbed
        // placeholder buttons.
        final Box controlBox = Box.createVerticalBox();
        controlBox.add(Box.createVerticalStrut(30));
        controlBox.add(buttonPanel);
        controlBox.add(Box.createVerticalStrut(40));
        controlBox.add(this.variablePanel());
        final JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        // Placing the box in NORTH keeps it at its preferred height at the top of the panel
        // instead of stretching it to the dialog's height.
        controlPanel.add(controlBox, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        final JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        namePanel.add(new JLabel("Standard letter name: "));
        namePanel.add(this.standardLetterName);
        namePanel.add(new JLabel("  "));
        namePanel.add(this.copy);
        final JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(5, 5));
        detailPanel.add(namePanel, BorderLayout.NORTH);
        detailPanel.add(new JScrollPane(this.standardLetterText), BorderLayout.CENTER);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        this.dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // pack must come before the position is worked out, because the centring uses the packed
        // width and height.
        this.dialog.pack();
        // centre the dialog over the main frame
        final Point point = Params.frame.getLocation();
        // Example: a frame at (100, 50) sized 1200x900 and a dialog sized 1000x700 give offsets
        // 600-500=100 and 450-350=100, so the dialog goes to (200, 150). The offset is negative
        // when the dialog is larger than the frame.
        point.translate(Params.frame.getWidth() / 2 - this.dialog.getWidth() / 2, Params.frame.getHeight() / 2 - this.dialog.getHeight() / 2);
        this.dialog.setLocation(point);
    }
    
    /**
     * Each button inserts one @ token into the editor through insertString and returns focus to
     * the text. If the insert throws, the exception is ignored and focus is not moved. The tokens
     * must match the ones replaced in the four-argument getStandardLetterText exactly, or they
     * stay in the generated letter as typed.
     */
    private JTabbedPane variablePanel() {
        this.todaysDate.setToolTipText("Add the current date");
        this.todaysDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    // When the letter is generated, this token becomes the current date as full
                    // weekday name, two-digit day, full month name and four-digit year.
                    StandardLetterDetails.this.standardLetterText.insertString("@Today");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.organisationName.setToolTipText("Add the customer organisation name");
        this.organisationName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@OrganisationName");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.customerAddress.setToolTipText("Add the customer address");
        this.customerAddress.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@CustomerAddress");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactName.setToolTipText("Add the contact name");
        this.contactName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactName");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactSalutaton.setToolTipText("Add the contact salutation");
        this.contactSalutaton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    // Generated as the trimmed salutation, a space and the surname, unlike
                    // @ContactName, which comes from Params.formatName.
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactSalutation");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactTelephone.setToolTipText("Add the contact telephone number");
        this.contactTelephone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactTelephone");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactFax.setToolTipText("Add the contact fax number");
        this.contactFax.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactFax");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactMobilePhone.setToolTipText("Add the contact mobile number");
        this.contactMobilePhone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactMobile");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.contactEmailAddress.setToolTipText("Add the contact email address");
        this.contactEmailAddress.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ContactEmail");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.positionInOrganisation.setToolTipText("Add the contact's position in the organisation");
        this.positionInOrganisation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    // No token is a prefix of another one, so the token-by-token replacement
                    // cannot cut a longer token short. New tokens need to keep that property.
                    StandardLetterDetails.this.standardLetterText.insertString("@Position");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.vehicleMake.setToolTipText("Add the vehicle make");
        this.vehicleMake.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@VehicleMake");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.vehicleModel.setToolTipText("Add the vehicle model");
        this.vehicleModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@VehicleModel");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.registrationNumber.setToolTipText("Add the vehicle registration number");
        this.registrationNumber.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@RegistrationNumber");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.motExpiryDate.setToolTipText("Add the vehicle M.O.T. expiry date");
        this.motExpiryDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@MOTDate");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.rflExpiryDate.setToolTipText("Add the vehicle R.F.L. expiry date");
        this.rflExpiryDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@RFLDate");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.serviceDueDate.setToolTipText("Add the vehicle service due date");
        this.serviceDueDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ServiceDate");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.orderReference.setToolTipText("Add the order reference");
        this.orderReference.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@OrderReference");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        this.enquiryReceivedDate.setToolTipText("Add the enquiry received date");
        this.enquiryReceivedDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    StandardLetterDetails.this.standardLetterText.insertString("@ReceivedDate");
                    StandardLetterDetails.this.standardLetterText.requestFocus();
                }
                catch (Exception ex) {}
            }
        });
        final JPanel generalPanel = new JPanel();
        // Every tab uses nine rows because the Customer tab has nine buttons. Blank labels fill
        // the remaining cells in the other tabs, so buttons are the same height on every tab.
        generalPanel.setLayout(new GridLayout(9, 0, 0, 1));
        generalPanel.add(this.todaysDate);
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        generalPanel.add(new JLabel(""));
        final JPanel customerPanel = new JPanel();
        customerPanel.setLayout(new GridLayout(9, 0, 0, 1));
        customerPanel.add(this.organisationName);
        customerPanel.add(this.customerAddress);
        customerPanel.add(this.contactName);
        customerPanel.add(this.contactSalutaton);
        customerPanel.add(this.contactTelephone);
        customerPanel.add(this.contactFax);
        customerPanel.add(this.contactMobilePhone);
        customerPanel.add(this.contactEmailAddress);
        customerPanel.add(this.positionInOrganisation);
        final JPanel vehiclePanel = new JPanel();
        vehiclePanel.setLayout(new GridLayout(9, 0, 0, 1));
        vehiclePanel.add(this.vehicleMake);
        vehiclePanel.add(this.vehicleModel);
        vehiclePanel.add(this.registrationNumber);
        vehiclePanel.add(this.motExpiryDate);
        vehiclePanel.add(this.rflExpiryDate);
        vehiclePanel.add(this.serviceDueDate);
        vehiclePanel.add(new JLabel(""));
        vehiclePanel.add(new JLabel(""));
        vehiclePanel.add(new JLabel(""));
        final JPanel orderPanel = new JPanel();
        orderPanel.setLayout(new GridLayout(9, 0, 0, 1));
        orderPanel.add(this.orderReference);
        orderPanel.add(this.enquiryReceivedDate);
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        orderPanel.add(new JLabel(""));
        final JTabbedPane tabbedPane = new JTabbedPane();
        // Puts the tab titles on the right edge of the pane.
        tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
        tabbedPane.add("General", generalPanel);
        tabbedPane.add("Customer", customerPanel);
        tabbedPane.add("Vehicle", vehiclePanel);
        tabbedPane.add("Order", orderPanel);
        return tabbedPane;
    }
    
    /**
     * Has no body. add and find both call it after createDialog and before the dialog is shown, so
     * setup placed here would run once the widgets exist.
     */
    private void init() {
    }
    
    /**
     * Name and text are required. The check is against the exact empty string, so a name of only
     * spaces passes. Focus moves to the empty field before the message.
     */
    private boolean checkMand() {
        if (this.standardLetterName.getText().equals("")) {
            this.standardLetterName.requestFocus();
            JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter name", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (this.standardLetterText.getText().equals("")) {
            this.standardLetterText.requestFocus();
            JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter text", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Compares both fields with their baselines by exact string equality. Typing a character and
     * then deleting it therefore counts as unmodified, and so does changing only the letter case
     * back and forth.
     */
    private boolean modified() {
        boolean modifiedFlag = false;
        if (!this.standardLetterName.getText().equals(this.origName)) {
            modifiedFlag = true;
        }
        if (!this.standardLetterText.getText().equals(this.origLetterText)) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }
    
    /**
     * Validates, saves, notifies the parent according to the mode and disposes the dialog. A
     * failure in save or in the callback is shown in a message box and the dialog stays open with
     * its edits. Because save has already committed, a failing callback still leaves the row
     * written.
     */
    private void okayAction() {
        if (this.checkMand()) {
            try {
                this.save();
                if (this.mode == mode_VIEW) {
                    this.standardLetterSaved();
                }
                // The two modes are exclusive, so exactly one of these callbacks runs.
                if (this.mode == mode_ADD) {
                    this.standardLetterAdded();
                }
                this.dialog.dispose();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Saves and reports the current letter, then keeps the dialog open as a new unsaved letter
     * with the same text. For example, a letter named Reminder becomes Copy of Reminder. The zero
     * ID makes the next save an insert, and the empty baselines make modified true, so closing
     * prompts the user to save the duplicate.
     */
    private void copy() {
        // Only the Copy button shows the wait cursor. Every exit path restores it below, and the
        // catch restores it before the message so the cursor is not left busy while the error box
        // waits.
        this.copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (this.checkMand()) {
            try {
                this.save();
                // The saved letter is reported here, so it is listed even if the copy is never
                // saved.
                if (this.mode == mode_VIEW) {
                    this.standardLetterSaved();
                }
                else {
                    this.standardLetterAdded();
                }
                // From here on the dialog describes the duplicate. The original row keeps its
                // committed name and text, and the next save inserts a new row.
                this.standardLetterID = 0L;
                this.standardLetterName.setText("Copy of " + this.standardLetterName.getText());
                this.origName = "";
                this.origLetterText = "";
                this.mode = mode_ADD;
            }
            catch (Exception ex) {
                this.copy.setCursor(Cursor.getDefaultCursor());
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        this.copy.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Writes the dialog contents as an insert when standardLetterID is 0 and as an update
     * otherwise, then commits on the db connection. A field left empty keeps its variable null,
     * which concatenates as the word null and so is sent as SQL NULL.
     */
    private void save() throws Exception {
        String saveStatement = "";
        String letterName = null;
        if (!this.standardLetterName.getText().equals("")) {
            // The text is passed through SQLStringFormat and then wrapped in single quotes to form
            // the SQL literal.
            letterName = "'" + StringManager.SQLStringFormat(this.standardLetterName.getText()) + "'";
        }
        String letterText = null;
        if (!this.standardLetterText.getText().equals("")) {
            letterText = "'" + StringManager.SQLStringFormat(this.standardLetterText.getText()) + "'";
        }
        try {
            long newID = 0L;
            if (this.standardLetterID == 0L) {
                // The new ID is taken before the insert. Once the commit succeeds, the letter is
                // recorded with that ID and its name for the parent's standardLetterAdded callback.
                newID = IDGenerator.getID("tblStandardLetter", "ID");
                // Example: newID 42 and the name Reminder produce values (42,'Reminder','...')
                // with the formatted letter text as the third value.
                saveStatement = " insert into tblStandardLetter   (ID,    Name,    LetterText) values (" + newID + "," + letterName + "," + letterText + ")";
            }
            else {
                // An update keeps the existing ID and adds nothing to standardLettersAdded, so
                // only inserts are reported as additions.
                saveStatement = " update tblStandardLetter set    Name = " + letterName + ",\t LetterText = " + letterText + " where  ID = " + this.standardLetterID;
            }
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            DatabaseManager.commit("db");
            // Reached only after the commit succeeds. If the update or the commit fails,
            // standardLetterID stays 0 and the generated ID is discarded, so a retry inserts again
            // with a fresh ID.
            if (newID != 0L) {
                this.standardLetterID = newID;
                final Vector<Object> addedLetter = new Vector<Object>();
                addedLetter.addElement(new Long(this.standardLetterID));
                addedLetter.addElement(this.standardLetterName.getText());
                this.standardLettersAdded.addElement(addedLetter);
            }
            // A new baseline is set only on success, so a failed save still counts as modified.
            this.origName = this.standardLetterName.getText();
            this.origLetterText = this.standardLetterText.getText();
        }
        catch (SQLException ex) {
            // Any failure of the rollback is ignored, so the caller sees the original database
            // error, reworded in the same way as in find. Other exceptions are rethrown unchanged
            // after the rollback.
            try {
                DatabaseManager.rollback("db");
            }
            catch (Exception rollbackEx) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            }
            catch (Exception rollbackEx) {}
            throw ex;
        }
    }
    
    // Notifies the parent through reflection that an existing letter was saved.
    public void standardLetterSaved() throws Exception {
        try {
            // The parameter types must be declared exactly as Integer, Long and String. A parent
            // method taking int or long is not found and produces the No standardLetterSaved
            // method found message. The current name in the field is sent, not the baseline.
            this.parent.getClass().getMethod("standardLetterSaved", Integer.class, Long.class, String.class).invoke(this.parent, new Integer(this.rowID), new Long(this.standardLetterID), this.standardLetterName.getText());
        }
        catch (NoSuchMethodException ex) {
            throw new Exception("No standardLetterSaved method found");
        }
        catch (IllegalAccessException ex) {
            throw new Exception("The standardLetterSaved method could not be accessed");
        }
        catch (InvocationTargetException ex) {
            // Rethrows the exception raised inside the parent's method, so okayAction's message
            // box shows the parent's own error rather than the reflection wrapper.
            throw (Exception)ex.getCause();
        }
    }
    
    // Notifies the parent through reflection of the letters added so far.
    public void standardLetterAdded() throws Exception {
        // The parent needs a public standardLetterAdded(Vector). The list holds the letters
        // inserted since the last report, and is emptied once the parent has them.
        try {
            this.parent.getClass().getMethod("standardLetterAdded", Vector.class).invoke(this.parent, this.standardLettersAdded);
            // The list is emptied only after invoke returns normally. If the parent throws, the
            // entries remain and are delivered again with the next report.
            this.standardLettersAdded.removeAllElements();
        }
        catch (NoSuchMethodException ex) {
            throw new Exception("No standardLetterAdded method found");
        }
        catch (IllegalAccessException ex) {
            throw new Exception("The standardLetterAdded method could not be accessed");
        }
        catch (InvocationTargetException ex) {
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Returns the stored text trimmed, with its @ tokens still in place. It returns an empty
     * string when no row matches, and null when the row's LetterText is SQL NULL, since getString
     * returns null and the trim is skipped.
     */
    public static String getStandardLetterText(final long standardLetterID) throws Exception {
        String standardLetterText = "";
        try {
            final String query = " select LetterText from   tblStandardLetter where  ID = " + standardLetterID;
            final ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                standardLetterText = resultSet.getString(1);
                if (standardLetterText != null) {
                    standardLetterText = standardLetterText.trim();
                }
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        return standardLetterText;
    }
    
    // Loads the letter text and replaces its @ placeholders with the customer, contact and order details.
    public static String getStandardLetterText(final long standardLetterID, final long contactID, final long customerID, final long orderID) throws Exception {
        // Every value starts out empty, so a missing row or a NULL column leaves its token
        // replaced by nothing rather than left in the text.
        String standardLetterText = "";
        String today = "";
        String organisationName = "";
        long customerAddressID = 0L;
        String customerAddress = "";
        String positionInOrganisation = "";
        String contactTelephone = "";
        String contactFax = "";
        String contactMobilePhone = "";
        String contactEmailAddress = "";
        String contactName = "";
        String contactSalutation = "";
        String orderReference = "";
        String vehicleMake = "";
        String vehicleModel = "";
        final LightDateField motExpiryDt = new LightDateField();
        String motExpiryDate = "";
        final LightDateField rflExpiryDt = new LightDateField();
        String rflExpiryDate = "";
        final LightDateField serviceDueDt = new LightDateField();
        String serviceDueDate = "";
        String registrationNumber = "";
        final LightDateField enquiryReceivedDt = new LightDateField();
        String enquiryReceivedDate = "";
        // All five formats use the same pattern: full weekday name, two-digit day, full month name
        // and four-digit year, in the default locale.
        final SimpleDateFormat todayFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        final SimpleDateFormat enquiryReceivedDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        final SimpleDateFormat motExpiryDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        final SimpleDateFormat rflExpiryDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        final SimpleDateFormat serviceDueDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        try {
            today = todayFormat.format(Params.getCurrentDate().getTime());
            String query = " select LetterText from   tblStandardLetter where  ID = " + standardLetterID;
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                standardLetterText = resultSet.getString(1);
                if (standardLetterText != null) {
                    standardLetterText = standardLetterText.trim();
                }
            }
            resultSet.close();
            // If no customer row matches, customerAddressID stays 0 and the address query below
            // looks up ID 0.
            query = " select OrganisationName,\t     AddressID from   tblCustomer where  ID = " + customerID;
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                organisationName = resultSet.getString(1);
                customerAddressID = resultSet.getLong(2);
                if (organisationName != null) {
                    organisationName = organisationName.trim();
                }
                else {
                    organisationName = "";
                }
            }
            resultSet.close();
            query = " select Line1,\t     Line2,\t     Line3,\t     Town,\t     County,\t     Postcode,\t     Country from   tblAddress where  ID = " + customerAddressID;
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                String line1 = resultSet.getString(1);
                String line2 = resultSet.getString(2);
                String line3 = resultSet.getString(3);
                String town = resultSet.getString(4);
                String county = resultSet.getString(5);
                String postcode = resultSet.getString(6);
                String country = resultSet.getString(7);
                // Each part after line1 gets a <br> prefix when it is non-empty, so the parts read
                // as separate HTML lines. Null or empty parts are passed to formatAddress as they
                // are. Example: line1 1 High St and town Leeds become 1 High St and <br>Leeds.
                if (line1 != null && !line1.equals("")) {
                    line1 = line1.trim();
                }
                if (line2 != null && !line2.equals("")) {
                    line2 = "<br>" + line2.trim();
                }
                if (line3 != null && !line3.equals("")) {
                    line3 = "<br>" + line3.trim();
                }
                if (town != null && !town.equals("")) {
                    town = "<br>" + town.trim();
                }
                if (county != null && !county.equals("")) {
                    county = "<br>" + county.trim();
                }
                if (postcode != null && !postcode.equals("")) {
                    postcode = "<br>" + postcode.trim();
                }
                if (country != null && !country.equals("")) {
                    country = "<br>" + country.trim();
                }
                customerAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
            }
            resultSet.close();
            query = " select Salutation,\t     Forenames,\t     Surname,\t     PositionInOrganisation,\t     PhoneNumber,\t     FaxNumber,\t     MobileNumber,\t     EmailAddress from   tblContact where  ID = " + contactID;
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                String salutation = resultSet.getString(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                positionInOrganisation = resultSet.getString(4);
                contactTelephone = resultSet.getString(5);
                contactFax = resultSet.getString(6);
                contactMobilePhone = resultSet.getString(7);
                contactEmailAddress = resultSet.getString(8);
                if (salutation != null) {
                    salutation = salutation.trim();
                }
                else {
                    salutation = "";
                }
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                else {
                    forenames = "";
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                else {
                    surname = "";
                }
                if (positionInOrganisation != null) {
                    positionInOrganisation = positionInOrganisation.trim();
                }
                else {
                    positionInOrganisation = "";
                }
                if (contactTelephone != null) {
                    contactTelephone = contactTelephone.trim();
                }
                else {
                    contactTelephone = "";
                }
                if (contactFax != null) {
                    contactFax = contactFax.trim();
                }
                else {
                    contactFax = "";
                }
                if (contactMobilePhone != null) {
                    contactMobilePhone = contactMobilePhone.trim();
                }
                else {
                    contactMobilePhone = "";
                }
                if (contactEmailAddress != null) {
                    contactEmailAddress = contactEmailAddress.trim();
                }
                else {
                    contactEmailAddress = "";
                }
                contactName = Params.formatName(salutation, forenames, surname);
                // Example: salutation Mr and surname Jones give Mr Jones. An empty salutation
                // gives a leading space before the surname.
                contactSalutation = salutation + " " + surname;
            }
            resultSet.close();
            // Left joins keep the order row when it has no vehicle, make or model. The reference
            // and received date still come back, and the vehicle columns are NULL and so become
            // empty strings.
            query = " select tblOrder.Reference,\t     tblOrder.EnquiryReceivedDate,\t     tblVehicleMake.Name,\t     tblVehicleModel.Name,\t     tblVehicle.RegistrationNumber,\t     tblVehicle.MOTExpiryDate,\t     tblVehicle.RFLRenewalDate,\t     tblVehicle.NextServiceDate from   ((tblOrder left join tblVehicle on     tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on     tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on     tblVehicleModel.ID = tblVehicle.VehicleModelID where  tblOrder.ID = " + orderID;
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                orderReference = resultSet.getString(1);
                enquiryReceivedDt.setDate(resultSet.getDate(2));
                vehicleMake = resultSet.getString(3);
                vehicleModel = resultSet.getString(4);
                registrationNumber = resultSet.getString(5);
                motExpiryDt.setDate(resultSet.getDate(6));
                rflExpiryDt.setDate(resultSet.getDate(7));
                serviceDueDt.setDate(resultSet.getDate(8));
                if (orderReference != null) {
                    orderReference = orderReference.trim();
                }
                else {
                    orderReference = "";
                }
                if (vehicleMake != null) {
                    vehicleMake = vehicleMake.trim();
                }
                else {
                    vehicleMake = "";
                }
                if (vehicleModel != null) {
                    vehicleModel = vehicleModel.trim();
                }
                else {
                    vehicleModel = "";
                }
                if (registrationNumber != null) {
                    registrationNumber = registrationNumber.trim();
                }
                else {
                    registrationNumber = "";
                }
            }
            resultSet.close();
            // A date is formatted only when its field has text, which the code takes to mean a
            // date was set. Otherwise that date's token is replaced by an empty string.
            if (!enquiryReceivedDt.getText().equals("")) {
                enquiryReceivedDate = enquiryReceivedDateFormat.format(enquiryReceivedDt.getDate().getTime());
            }
            if (!motExpiryDt.getText().equals("")) {
                motExpiryDate = motExpiryDateFormat.format(motExpiryDt.getDate().getTime());
            }
            if (!rflExpiryDt.getText().equals("")) {
                rflExpiryDate = rflExpiryDateFormat.format(rflExpiryDt.getDate().getTime());
            }
            if (!serviceDueDt.getText().equals("")) {
                serviceDueDate = serviceDueDateFormat.format(serviceDueDt.getDate().getTime());
            }
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The replacements run only after every query has succeeded, because an SQL error leaves
        // the method through the catch above. Tokens are replaced one at a time across the whole
        // text in this order.
        standardLetterText = StringManager.replaceString(standardLetterText, "@Today", today);
        standardLetterText = StringManager.replaceString(standardLetterText, "@OrganisationName", organisationName);
        standardLetterText = StringManager.replaceString(standardLetterText, "@CustomerAddress", customerAddress);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactName", contactName);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactSalutation", contactSalutation);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactTelephone", contactTelephone);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactFax", contactFax);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactMobile", contactMobilePhone);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ContactEmail", contactEmailAddress);
        standardLetterText = StringManager.replaceString(standardLetterText, "@Position", positionInOrganisation);
        standardLetterText = StringManager.replaceString(standardLetterText, "@VehicleMake", vehicleMake);
        standardLetterText = StringManager.replaceString(standardLetterText, "@VehicleModel", vehicleModel);
        standardLetterText = StringManager.replaceString(standardLetterText, "@RegistrationNumber", registrationNumber);
        standardLetterText = StringManager.replaceString(standardLetterText, "@MOTDate", motExpiryDate);
        standardLetterText = StringManager.replaceString(standardLetterText, "@RFLDate", rflExpiryDate);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ServiceDate", serviceDueDate);
        standardLetterText = StringManager.replaceString(standardLetterText, "@OrderReference", orderReference);
        standardLetterText = StringManager.replaceString(standardLetterText, "@ReceivedDate", enquiryReceivedDate);
        return standardLetterText;
    }
}
