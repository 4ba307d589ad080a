/*
 * A Swing panel that loads, edits and saves one row of tblContact and records emails, letters and
 * tasks sent to that contact. The owning object is reached only through reflection: its public
 * no-argument actionSave, getOrganisationName and getAddress methods are called before a letter,
 * label or email is built. find() and save() fill and store the fields, and they enable the Email,
 * Letter, Label and Task buttons only once a contact row exists. Outgoing emails, letters and
 * tasks are written as new rows keyed by the current contactID and orderID, and each of those
 * paths commits or rolls back on "db" itself. A ContactHistory tab shows those rows and is
 * refreshed after each one is added.
 */
package com.welrira.redkite;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class Contact extends JPanel
{
    /**
     * Index 0 is the blank entry, meaning no salutation; save() stores SQL NULL for it and
     * emailContact() adds no greeting for it, because both test getSelectedIndex() > 0.
     */
    public static final String[] salutations = {"", "Mr", "Mrs", "Miss", "Ms", "Mr & Mrs", "Mr & Miss", "Messrs", "Dr", "Prof.", "Sir"};

    /**
     * Any object with public no-argument getOrganisationName, getAddress and actionSave methods;
     * they are found by name at run time, so a missing one fails only when a button is pressed.
     */
    private Object parent;
    private EscapeDialog parentDialog;
    /**
     * All three are 0 after clear(); contactID is set by find(long...) or by save() when it
     * inserts, and customerID and orderID are taken from the latest find or save call.
     */
    private long contactID, customerID, orderID;
    private JComboBox salutation = new JComboBox<>(salutations);
    private FormattedTextField forenames;
    private FormattedTextField surname;
    private TextField positionInOrganisation, phoneNumber, faxNumber, mobileNumber, emailAddress;
    private JButton emailContact = new JButton("Email"),
                    contactLetter = new JButton("Letter"),
                    addressLabel = new JButton("Label"),
                    task = new JButton("Task");
    private ContactHistory contactHistory;
    /**
     * True only after find() read a row or save() wrote one; modified() uses it to decide whether
     * to compare the fields against the stored row or against blanks.
     */
    private boolean foundContact = false;
    /**
     * The open task dialog, if any; addTask() closes the old one before opening another, and
     * dialogClosed(Byte, Integer) clears it.
     */
    private TaskDetails taskDetails;

    /**
     * The ContactHistory shares the owning dialog so its messages have the same parent window;
     * setupPanel() must run after it exists because it adds it as the second tab.
     */
    Contact(Object parent, EscapeDialog parentDialog)
    {
        this.parent = parent;
        this.parentDialog = parentDialog;
        contactHistory = new ContactHistory(this.parentDialog);
        setupPanel();
    }

    private void setupPanel()
    {
        forenames = new FormattedTextField(12);
        surname = new FormattedTextField(17);
        positionInOrganisation = new TextField(27);
        phoneNumber = new TextField(10);
        faxNumber = new TextField(10);
        mobileNumber = new TextField(10);
        emailAddress = new TextField(25);

        salutation.setEditable(false);
        // Keeps the combo box's natural width but fixes its height at 21, the same height given to
        // the four action buttons below.
        salutation.setPreferredSize(new Dimension((int)salutation.getPreferredSize().getWidth(), 21));
        salutation.setBackground(Color.white);
        salutation.setFont(salutation.getFont().deriveFont(Font.PLAIN));

        emailContact.setPreferredSize(new Dimension(70, 21));
        emailContact.setMnemonic('M');
        emailContact.setToolTipText("Email the contact");
        emailContact.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The wait cursor is set before the work and reset on both the success and the
                // failure path, so an exception from the save, the mail application or the dialog
                // never leaves the button showing a busy cursor.
                try
                {
                    emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    emailContact();
                    emailContact.setCursor(Cursor.getDefaultCursor());
                }

                catch (Exception ex)
                {
                    emailContact.setCursor(Cursor.getDefaultCursor());
                    // Any failure, including an exception thrown by the parent's own actionSave,
                    // is shown as a message box rather than passed on to the event thread.
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        contactLetter.setPreferredSize(new Dimension(70, 21));
        contactLetter.setMnemonic('T');
        contactLetter.setToolTipText("Write a letter to the contact");
        contactLetter.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                try
                {
                    contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    contactLetter();
                    contactLetter.setCursor(Cursor.getDefaultCursor());
                }

                catch (Exception ex)
                {
                    contactLetter.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        addressLabel.setPreferredSize(new Dimension(70, 21));
        addressLabel.setMnemonic('L');
        addressLabel.setToolTipText("Create an address label for the contact");
        addressLabel.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // No wait cursor is used here; the label is built locally after the parent save,
                // and errors are reported the same way as for the other buttons.
                try
                {
                    addressLabel();
                }

                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        task.setPreferredSize(new Dimension(70, 21));
        task.setMnemonic('T');
        task.setToolTipText("Add a task for the contact");
        task.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae)
            {
                // addTask() throws nothing checked, so no try block is needed; task saving errors
                // are handled later in saveDetails().
                addTask();
            }});

        JPanel contactNamePanel = new JPanel();
        contactNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactNamePanel.add(salutation);
        contactNamePanel.add(new JLabel("    Forenames: "));
        contactNamePanel.add(forenames);
        contactNamePanel.add(new JLabel("    Surname: "));
        contactNamePanel.add(surname);

        JPanel positionInOrganisationPanel = new JPanel();
        positionInOrganisationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        positionInOrganisationPanel.add(positionInOrganisation);

        JPanel phonePanel = new JPanel();
        phonePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        phonePanel.add(phoneNumber);

        JPanel faxPanel = new JPanel();
        faxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        faxPanel.add(faxNumber);

        JPanel mobilePanel = new JPanel();
        mobilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mobilePanel.add(mobileNumber);

        JPanel emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddress);

        JPanel makeContactPanel = new JPanel();
        makeContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        makeContactPanel.add(emailContact);
        makeContactPanel.add(new JLabel("  "));
        makeContactPanel.add(contactLetter);
        makeContactPanel.add(new JLabel("  "));
        makeContactPanel.add(addressLabel);
        makeContactPanel.add(new JLabel("  "));
        makeContactPanel.add(task);

        JPanel contactLabelsPanel = new JPanel();
        // Zero columns with five rows makes GridLayout derive the column count from the five
        // labels, giving one column; the 8-pixel vertical gap spaces the labels differently from
        // the 3-pixel gap of the field grid.
        contactLabelsPanel.setLayout(new GridLayout(5, 0, 0, 8));
        contactLabelsPanel.add(new JLabel("Telephone: "));
        contactLabelsPanel.add(new JLabel("Fax: "));
        contactLabelsPanel.add(new JLabel("Mobile: "));
        contactLabelsPanel.add(new JLabel("Email: "));
        contactLabelsPanel.add(new JLabel("Contact: "));

        JPanel contactFieldsPanel = new JPanel();
        contactFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
        contactFieldsPanel.add(phonePanel);
        contactFieldsPanel.add(faxPanel);
        contactFieldsPanel.add(mobilePanel);
        contactFieldsPanel.add(emailAddressPanel);
        contactFieldsPanel.add(makeContactPanel);

        JPanel contactPanel = new JPanel();
        contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactPanel.add(contactLabelsPanel);
        contactPanel.add(contactFieldsPanel);
        contactPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        // The first tab holds the phone, fax, mobile and email fields plus the action buttons; the
        // second is the ContactHistory panel built in the constructor.
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Contact Details", contactPanel);
        tabbedPane.add("Contact History", contactHistory);

        Box contactDetailsBox = Box.createVerticalBox(),
            contactNameBox = Box.createHorizontalBox(),
            positionBox = Box.createHorizontalBox(),
            tabBox = Box.createHorizontalBox();
        contactNameBox.add(new JLabel("Salutation:"));
        // The 11- and 21-pixel struts pad the "Salutation:" and "Position:" labels so the controls
        // after them start further along the row.
        contactNameBox.add(Box.createHorizontalStrut(11));
        contactNameBox.add(contactNamePanel);
        positionBox.add(new JLabel("Position:"));
        positionBox.add(Box.createHorizontalStrut(21));
        positionBox.add(positionInOrganisationPanel);
        tabBox.add(tabbedPane);
        contactDetailsBox.add(contactNameBox);
        contactDetailsBox.add(Box.createVerticalStrut(3));
        contactDetailsBox.add(positionBox);
        contactDetailsBox.add(Box.createVerticalStrut(3));
        contactDetailsBox.add(tabBox);

        // A centred FlowLayout keeps the vertical box at its preferred size instead of stretching
        // it to the panel width.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        add(contactDetailsBox);
        setBorder(new EmptyBorder(5, 5, 0, 5));
    }

    /**
     * Looks up the parent's public no-argument getOrganisationName by reflection; the null
     * parameter and argument arrays are treated as empty. A missing or non-public method becomes a
     * plain Exception with a readable message, and an exception thrown inside the parent's method
     * is unwrapped and rethrown as it was.
     */
    private String getCustomerOrganisationName() throws Exception
    {
        String customerOrganisationName = null;

        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getOrganisationNameMethod = parent.getClass().getMethod("getOrganisationName", parameterTypes);
            customerOrganisationName = (String)getOrganisationNameMethod.invoke(parent, arguments);
            
            return customerOrganisationName;
        }

        catch (NoSuchMethodException e)
        {
            throw new Exception("No getOrganisationName method found");
        }

        catch (IllegalAccessException e)
        {
            throw new Exception("The getOrganisationName method could not be accessed");
        }

        catch (InvocationTargetException e)
        {
            // Rethrowing the cause lets the caller show the parent's own message instead of a
            // reflection wrapper.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Same reflective pattern as getCustomerOrganisationName, but the result is cast to Address,
     * so the parent's getAddress must return that type or a ClassCastException is thrown.
     */
    private Address getCustomerAddress() throws Exception
    {
        Address customerAddress = null;

        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getAddressMethod = parent.getClass().getMethod("getAddress", parameterTypes);
            customerAddress = (Address)getAddressMethod.invoke(parent, arguments);
            return customerAddress;
        }

        catch (NoSuchMethodException e)
        {
            throw new Exception("No getAddress method found");
        }

        catch (IllegalAccessException e)
        {
            throw new Exception("The getAddress method could not be accessed");
        }

        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Asks the parent to save before any outgoing item is built, so the contact row and its
     * contactID exist and hold what is on screen; contactLetter(), addressLabel() and
     * emailContact() all call this first and stop if it throws.
     */
    private void actionSave() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }

        catch (NoSuchMethodException e)
        {
            throw new Exception("No actionSave method found");
        }

        catch (IllegalAccessException e)
        {
            throw new Exception("The actionSave method could not be accessed");
        }

        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Saves through the parent, then opens an EmailParameterDialog prefilled with the contact's
     * IDs, the current mail user and the address from the Email field. A greeting is added only
     * when a real salutation and a surname are present, e.g. "Mr" and "Smith" give "Dear Mr
     * Smith".
     */
    private void emailContact() throws Exception
    { 
        actionSave();

        String emailName = "", emailAddress = "";
        // A new mail application object is created and stored in the shared Params field on every
        // email, so any other code reading Params.outlookApplication sees this latest one.
        Params.outlookApplication = new Outlook();
        emailName = Params.outlookApplication.getCurrentUser().getName();
        emailAddress = Params.outlookApplication.getCurrentUser().getName();
        String emailMessage = "";

        if (salutation.getSelectedIndex() > 0 && !surname.getText().equals(""))
            emailMessage = "Dear " + (String)salutation.getSelectedItem() + " " + surname.getText();

        EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
        emailParameterDialog.setContactID(contactID);
        emailParameterDialog.setCustomerID(customerID);
        emailParameterDialog.setOrderID(orderID);
        emailParameterDialog.setFromName(emailName);
        emailParameterDialog.setFromList(emailAddress);
        // The "this." prefix is needed because the local emailAddress string declared above hides
        // the text field of the same name.
        emailParameterDialog.setToList(this.emailAddress.getText());
        emailParameterDialog.setMessage(emailMessage);
        emailParameterDialog.getParameters();
    }

    /**
     * Saves through the parent, then builds an HTML letter header: contact name and position,
     * organisation, address, today's date and an optional "Dear ..." line, followed by an empty
     * paragraph for the body, and hands it to a LetterDialog.
     */
    private void contactLetter() throws Exception
    {
        actionSave();

        String customerOrganisationName = getCustomerOrganisationName();
        Address customerAddress = getCustomerAddress();
        String line1 = customerAddress.getLine1(),
               line2 = customerAddress.getLine2(),
               line3 = customerAddress.getLine3(),
               town = customerAddress.getTown(),
               county = customerAddress.getCounty(),
               postcode = customerAddress.getPostcode(),
               country = customerAddress.getCountry();
        
        if (line1 != null)
            line1 = line1.trim();

        // Every address part after line1 gets a leading <br> so the parts stack on separate lines;
        // parts that are null stay null and are passed on as null to Params.formatAddress.
        if (line2 != null)
            line2 = "<br>" + line2.trim();

        if (line3 != null)
            line3 = "<br>" + line3.trim();

        if (town != null)
            town = "<br>" + town.trim();

        if (county != null)
            county = "<br>" + county.trim();

        if (postcode != null)
            postcode = "<br>" + postcode.trim();

        if (country != null)
            country = "<br>" + country.trim();

        String contactName = Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText()),
               contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

        // The position goes on its own line under the name; when the formatted name is empty no
        // <br> is added, so the position is the first line.
        if (!positionInOrganisation.getText().equals(""))
        {
            if (!contactName.equals(""))
                contactName += "<br>";

            contactName += positionInOrganisation.getText();
        }

        String today = "";
        // The pattern gives a two-digit day, the full month name and a four-digit year, using the
        // default locale for the month name.
        SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
        today = todayFormat.format(Params.getCurrentDate().getTime());

        // This local String hides the salutation combo box, so the combo is reached below only
        // through this.salutation.
        String salutation = "";
        
        // Unlike emailContact(), this tests only for a non-null item, so the blank entry at index
        // 0 still yields a greeting with an empty salutation between "Dear" and the surname.
        if ((String)this.salutation.getSelectedItem() != null && !surname.getText().equals(""))
            salutation = "Dear " + (String)this.salutation.getSelectedItem() + " " + surname.getText();

        String letterText = "<p>" + contactName + "<br>" + customerOrganisationName + "<br>" + contactAddress + "</p>" +
                "<p>" + today + "</p>";

        if (!salutation.equals(""))
            letterText += "<p>" + salutation + "</p>";
        
        letterText += "<p></p>";

        LetterDialog letter = new LetterDialog(this);
        letter.setContactID(contactID);
        letter.setCustomerID(customerID);
        letter.setOrderID(orderID);
        letter.setMessage(letterText);
        letter.createLetter();
    }

    /**
     * Builds the same name, position, organisation and address block as contactLetter() but
     * separated by newline characters instead of <br>, and hands the text to AddressLabel; no date
     * or greeting is added.
     */
    private void addressLabel() throws Exception
    {
        actionSave();

        String customerOrganisationName = getCustomerOrganisationName();
        Address customerAddress = getCustomerAddress();
        String line1 = customerAddress.getLine1(),
               line2 = customerAddress.getLine2(),
               line3 = customerAddress.getLine3(),
               town = customerAddress.getTown(),
               county = customerAddress.getCounty(),
               postcode = customerAddress.getPostcode(),
               country = customerAddress.getCountry();

        if (line1 != null)
            line1 = line1.trim();

        if (line2 != null)
            line2 = "\n" + line2.trim();

        if (line3 != null)
            line3 = "\n" + line3.trim();

        if (town != null)
            town = "\n" + town.trim();

        if (county != null)
            county = "\n" + county.trim();

        if (postcode != null)
            postcode = "\n" + postcode.trim();

        if (country != null)
            country = "\n" + country.trim();

        String contactName = Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText()),
               contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

        if (!positionInOrganisation.getText().equals(""))
        {
            if (!contactName.equals(""))
                contactName += "\n";

            contactName += positionInOrganisation.getText();
        }

        new AddressLabel(contactName + "\n" + customerOrganisationName + "\n" + contactAddress, this);
    }

    /**
     * Only one task dialog is kept per panel: an earlier one is closed before the new one replaces
     * it, and the contact's ID, its formatted name from getName() and the current order ID are
     * shown in it.
     */
    public void addTask()
    {
        if (taskDetails != null)
            taskDetails.close();

        taskDetails = new TaskDetails(this, (byte)1, 0, parentDialog, false);
        taskDetails.addDetails();
        taskDetails.showContact(new Long(contactID), getName(), new Long(orderID));
    }

    /**
     * Sends the message described by parameters and then records it. A null parameters object does
     * nothing. Every null text value is turned into an empty string, and the overload with
     * attachments is used only when the vector is non-null and non-empty. If sending throws,
     * nothing is recorded and no confirmation is shown.
     */
    public void sendEmail(SendEmailParameters parameters) throws Exception
    {
        if (parameters == null)
            return;

        String emailFromName = null,
               emailFromList = null,
               emailToList = null,
               emailCCList = null,
               emailBCCList = null,
               emailSubject = null,
               emailMessage = null;
        Vector<File> emailAttachments = null;
        int importanceType = 0;
        String standardLetterName = "";
        Dispatch outlookAccount = null;
        boolean includeAttachmentsInHistory = false;
        
        emailFromName = parameters.getFromName();
        emailFromList = parameters.getFromList();
        emailToList = parameters.getToList();
        emailCCList = parameters.getCCList();
        emailBCCList = parameters.getBCCList();
        emailSubject = parameters.getSubject();
        emailMessage = parameters.getMessage();
        emailAttachments = parameters.getAttachments();
        importanceType = parameters.getImportanceType();
        standardLetterName = parameters.getStandardLetterName();
        outlookAccount = parameters.getOutlookAccount();
        includeAttachmentsInHistory = parameters.getIncludeAttachmentsInHistory();

        if (emailFromName == null) emailFromName = "";
        if (emailFromList == null) emailFromList = "";
        if (emailToList == null) emailToList = "";
        if (emailCCList == null) emailCCList = "";
        if (emailBCCList == null) emailBCCList = "";
        if (emailSubject == null) emailSubject = "";
        if (emailMessage == null) emailMessage = "";

        if (emailAttachments != null && !emailAttachments.isEmpty())
            SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount);

        else
            SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount);

        // History is written only after the send call returns, so a failed send leaves no tblEmail
        // or tblContactHistory rows; the confirmation box appears only after the history has also
        // been saved.
        contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, includeAttachmentsInHistory);
        JOptionPane.showMessageDialog(parentDialog, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Public entry point that records a letter; the work is done in contactLetterCreated().
     */
    public void letterCreated(String standardLetterName, String letterText) throws Exception
    {
        contactLetterCreated(standardLetterName, letterText);
    }

    /**
     * Writes one tblEmail row, one tblEmailAttachment row per copied attachment and one
     * tblContactHistory row, then commits "db" and reloads the history tab. On any failure it
     * rolls back, ignores a failing rollback, and rethrows the first exception.
     */
    public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList,
            String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType,
            String standardLetterName, boolean includeAttachmentsInHistory) throws Exception
    {
        String saveStatement = null;

        // Each non-null value is escaped and wrapped in quotes for the statement; a null value
        // stays null and is concatenated as the bare word null, which stores SQL NULL.
        if (emailFromList != null)
            emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";

        if (emailToList != null)
            emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";

        if (emailCCList != null)
            emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";

        if (emailBCCList != null)
            emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";

        if (emailSubject != null)
            emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";

        if (emailMessage != null)
            emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";

        // Unboxes the Integer parameter, so a null importanceType throws NullPointerException
        // here, before any database work.
        int emailImportance = importanceType;
        String attachments = "'F'";

        // 'T' is written only when attachments exist and the caller asked to keep them; with
        // includeAttachmentsInHistory false, an email sent with files is still recorded as having
        // none.
        if (emailAttachments != null && !emailAttachments.isEmpty() && includeAttachmentsInHistory)
            attachments = "'T'";
            
        LightDateTimeField emailSentDate = new LightDateTimeField();
        emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        emailSentDate.setDateTime(Params.getCurrentTime());
        
        try
        {
            // The new email ID is taken before the insert because it is needed again for the
            // attachment rows, the attachment folder name and the history row's EmailID.
            long emailID = IDGenerator.getID("tblEmail", "ID");

            saveStatement = " insert into tblEmail " +
                            "(ID, " +
                            "  Status, " +
                            "  FromList, " +
                            "  ToList, " +
                            "  CCList, " +
                            "  BCCList, " +
                            "  Subject, " +
                            "  SentReceivedDate, " +
                            "  MessageContentType, " +
                            "  Attachments, " +
                            "  Importance, " +
                            "  MessageText) " +
                            "values (" +
                            emailID + "," +
                            1 + "," +
                            emailFromList + "," +
                            emailToList + "," +
                            emailCCList + "," +
                            emailBCCList + "," +
                            emailSubject + "," +
                            emailSentDate.getDBDateTime() + "," +
                            "'text/html'," +
                            attachments + "," +
                            emailImportance + "," +
                            emailMessage +
                            ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);

            if (emailAttachments != null && !emailAttachments.isEmpty() && includeAttachmentsInHistory)
            {
                // Copies go into a folder named after the email ID under
                // Params.attachmentDirectory, e.g. email ID 57 uses attachmentDirectory/57;
                // deleteContact() later removes the files and this folder.
                File directory = new File(Params.attachmentDirectory, "" + emailID);
                FileManager.createDirectory(directory);

                for (int i = 0; i < emailAttachments.size(); i++)
                {
                    File emailAttachment = emailAttachments.elementAt(i);
                    File attachmentFile = new File(directory, emailAttachment.getName());
                    FileManager.copyFile(emailAttachment, attachmentFile);
                    // Attachment IDs are numbered from 1 in vector order, so three files get IDs
                    // 1, 2 and 3 under the same EmailID.
                    int attachmentID = i + 1;

                    saveStatement = " insert into tblEmailAttachment " +
                            "(EmailID, " +
                            " AttachmentID, " +
                            " Filename) " +
                            "values (" +
                            emailID + "," +
                            attachmentID + "," +
                            "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
            }

            // Taken inside the same try block as the inserts, so the next history number is read
            // from the same connection that later commits.
            int ID = getContactHistoryID();
            String notes = "";
        
            // emailSubject was already quoted and escaped above, so the quoted form is what
            // appears in the note text.
            if (standardLetterName != null && !standardLetterName.equals(""))
                notes = standardLetterName + " email sent to the contact\nSubject: " + emailSubject;

            else
                notes = "Email sent to the contact\nSubject: " + emailSubject;
                
            notes = "'" + StringManager.SQLStringFormat(notes) + "'";
            
            saveStatement = " insert into tblContactHistory " +
                            "(ContactID, " +
                            " ID, " +
                            " OrderID, " +
                            " ContactDateTime, " +
                            " ContactType, " +
                            " MadeOrReceived, " +
                            " UserID, " +
                            " ContactNotes, " +
                            " EmailID) " +
                            "values (" +
                            contactID + "," +
                            ID + "," +
                            orderID + "," +
                            emailSentDate.getDBDateTime() + "," +
                            Params.contactType_EMAIL + "," +
                            Params.contactDirection_SENT_MADE + "," +
                            "'" + StringManager.SQLStringFormat(String.valueOf(Params.userID)) + "'," +
                            notes + "," +
                            emailID + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            // One commit covers the email, its attachments and the history row, so they are stored
            // together or, after the rollback below, not at all.
            DatabaseManager.commit("db");
            refreshContactHistory();
        }

        catch (Exception ex)
        {
            try
            {
                DatabaseManager.rollback("db");
            }

            catch (Exception e) {}

            throw ex;
        }
    }

    /**
     * Stores the letter HTML in tblLetter and links it from a new tblContactHistory row,
     * committing both together; on failure it rolls back "db", ignores a failing rollback and
     * rethrows.
     */
    private void contactLetterCreated(String standardLetterName, String letterText) throws Exception
    {
        String saveStatement = null;

        if (letterText != null)
            letterText = "'"+StringManager.SQLStringFormat(letterText)+"'";

        LightDateTimeField contactDateTime = new LightDateTimeField();
        contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        contactDateTime.setDateTime(Params.getCurrentTime());
        
        try
        {
            long letterID = IDGenerator.getID("tblLetter", "ID");

            saveStatement = " insert into tblLetter " +
                            "(ID, " +
                            " LetterText) " +
                            "values (" +
                            letterID + "," +
                            letterText + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);

            int ID = getContactHistoryID();
            String notes = "";
        
            // With a standard letter name the note reads "<name> letter sent to the contact";
            // otherwise a fixed note is used.
            if (standardLetterName != null && !standardLetterName.equals(""))
                notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to the contact") + "'";

            else
                notes = "'Letter sent to the contact'";
            
            // The literals 2 and 1 fill ContactType and MadeOrReceived; deleteContact() treats
            // contact type 2 as a letter when it removes the linked tblLetter row.
            saveStatement = " insert into tblContactHistory " +
                            "(ContactID, " +
                            " ID, " +
                            " OrderID, " +
                            " ContactDateTime, " +
                            " ContactType, " +
                            " MadeOrReceived, " +
                            " UserID, " +
                            " ContactNotes, " +
                            " LetterID) " +
                            "values (" +
                            contactID + "," +
                            ID + "," +
                            orderID + "," +
                            contactDateTime.getDBDateTime() + "," +
                            2 + "," +
                            1 + "," +
                            "'" + StringManager.SQLStringFormat(String.valueOf(Params.userID)) + "'," +
                            notes + "," +
                            letterID + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            DatabaseManager.commit("db");
            refreshContactHistory();
        }

        catch (Exception ex)
        {
            try
            {
                DatabaseManager.rollback("db");
            }

            catch (Exception e) {}

            throw ex;
        }
    }

    /**
     * History IDs are numbered per contact: the next one is the current maximum plus one, e.g. a
     * maximum of 4 gives 5. With no rows the aggregate returns NULL, getInt reads it as 0, and the
     * result is 1.
     */
    private int getContactHistoryID() throws Exception
    {
        int contactHistoryID = 0;
        String query = " select max(ID) from " +
                       "        tblContactHistory where " +
                       "        ContactID = " + contactID;
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        
            if (resultSet.next())
                contactHistoryID = resultSet.getInt(1);

            resultSet.close();
        }

        catch (Exception ex)
        {
            throw ex;
        }

        contactHistoryID++;
        return contactHistoryID;
    }
    
    // Callbacks from the TaskDetails dialog opened by addTask()
    public void dialogClosed(Byte taskModeParam, Integer rowParam)
    {
        taskDetails = null;
    }
    
    /**
     * Inserts the task from the open task dialog and commits "db" in one step. On success the
     * shared task list is reloaded if one is open; on failure the transaction is rolled back, a
     * failed rollback is ignored, and the message is shown instead of thrown.
     */
    public void saveDetails(Byte modeParam, Integer rowParam)
    {
        try
        {
            saveTaskDetails();
            DatabaseManager.commit("db");
            
            if (Params.myTasks != null)
                Params.myTasks.refresh(true);
                
            requestFocus();
        }

        catch (Exception ex)
        {
            try
            {
                DatabaseManager.rollback("db");
            }
            
            catch (Exception e) {}
            
            JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Reads every value from taskDetails, so it must run while that dialog is still open and
     * referenced. The contact and order IDs come from the dialog rather than from this panel's
     * fields.
     */
    private void saveTaskDetails() throws Exception
    {
        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField(), reminderDateTime = new LightDateTimeField();
        taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        long contactID = taskDetails.getContactID(), orderID = taskDetails.getOrderID();
        int taskType = taskDetails.getTaskType();
        taskDate.setDate(taskDetails.getTaskDate());
        taskTime.setDateTime(taskDetails.getTaskTime());
        int taskDuration = taskDetails.getTaskDuration();
        String userID = taskDetails.getUserID(), taskNotes = taskDetails.getTaskNotes();
        boolean rem = taskDetails.getReminder();
        int reminderValue = taskDetails.getReminderValue();
        boolean dismissed = taskDetails.getReminderDismissed(),
                taskClosed = taskDetails.getClosed();
        
        // Null user ID or notes stay null and are concatenated as SQL NULL; non-null values are
        // trimmed, escaped and quoted.
        if (userID != null)
            userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";

        if (taskNotes != null)
            taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";

        String closed = "'F'";
        if (taskClosed) closed = "'T'";
        String reminder = "'F'";
        if (rem) reminder = "'T'";
        String reminderDismissed = "'F'";
        if (dismissed) reminderDismissed = "'T'";
        // The reminder starts as a copy of the task's date-time text and is moved back by
        // reminderValue minutes, e.g. a task at 14:00 with reminderValue 30 gives a 13:30
        // reminder.
        reminderDateTime.setDateTime(taskTime.getText());
        reminderDateTime.getDateTime().add(GregorianCalendar.MINUTE, reminderValue * -1);

        try
        {
            // IDGenerator supplies the next tblTask ID; the insert is not committed here, as
            // saveDetails() does that.
            long ID = IDGenerator.getID("tblTask", "ID");
            String saveStatement = " insert into tblTask " +
                                   "(ID, " +
                                   " ContactID, " +
                                   " OrderID, " +
                                   " TaskType, " +
                                   " TaskDate, " +
                                   " TaskTime, " +
                                   " TaskDuration, " +
                                   " UserID, " +
                                   " Reminder, " +
                                   " ReminderValue, " +
                                   " ReminderDateTime, " +
                                   " ReminderDismissed, " +
                                   " Closed, " +
                                   " Notes) " +
                                   "values (" +
                                   ID + "," +
                                   contactID + "," +
                                   orderID + "," +
                                   taskType + "," +
                                   taskDate.getDBDate() + "," +
                                   taskTime.getDBDateTime() + "," +
                                   taskDuration + "," +
                                   userID + "," +
                                   reminder + "," +
                                   reminderValue + "," +
                                   reminderDateTime.getDBDateTime() + "," +
                                   reminderDismissed + "," +
                                   closed + "," +
                                   taskNotes + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);
        }

        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * The surname is the only required field; focus moves to it before throwing so the user lands
     * on the empty field when the message is shown.
     */
    public void checkMand() throws Exception
    {
        if (surname.getText().equals(""))
        {
            surname.requestFocus();
            throw new Exception("Enter a surname");
        }
    }

    /**
     * Sets the name fields' format style and resets the history tab before clear() empties
     * everything, so the panel starts blank with the focus on the salutation.
     */
    public void init()
    {
        forenames.setFormatStyle((byte)2);
        surname.setFormatStyle((byte)2);
        contactHistory.init();
        clear();
        salutation.requestFocus();
    }

    /**
     * Returns the panel to the "no contact" state: all IDs become 0, every field is blanked and
     * the four action buttons are disabled until find() or save() succeeds.
     */
    public void clear()
    {
        contactID = 0;
        customerID = 0;
        orderID = 0;
        salutation.setSelectedItem("");
        forenames.setText("");
        surname.setText("");
        positionInOrganisation.setText("");
        phoneNumber.setText("");
        faxNumber.setText("");
        mobileNumber.setText("");
        emailAddress.setText("");
        emailContact.setEnabled(false);
        contactLetter.setEnabled(false);
        addressLabel.setEnabled(false);
        task.setEnabled(false);
        contactHistory.clear();
        foundContact = false;
        salutation.requestFocus();
    }

    /**
     * Looks up a contact by ID alone, keeping the customer and order IDs already held.
     */
    public void find(long contactID) throws Exception
    {
        this.contactID = contactID;
        find();
    }

    public void find(long contactID, long customerID, long orderID) throws Exception
    {
        this.contactID = contactID;
        this.customerID = customerID;
        this.orderID = orderID;
        find();
    }

    /**
     * Loads the row for the current contactID. Loaded text is trimmed. When no row matches,
     * foundContact stays false, the fields keep what they held before and the action buttons are
     * disabled. The history tab is loaded only when the row was found, for the current contact and
     * order.
     */
    public void find() throws Exception
    {
        foundContact = false;
        String query = " select Salutation, " +
                       "        Forenames, " +
                       "        Surname, " +
                       "        PositionInOrganisation, " +
                       "        PhoneNumber, " +
                       "        FaxNumber, " +
                       "        MobileNumber, " +
                       "        EmailAddress from " +
                       "        tblContact where " +
                       "        ID = " + contactID;

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        
            if (resultSet.next())
            {
                salutation.setSelectedItem(resultSet.getString(1));
                forenames.setText(resultSet.getString(2));
                surname.setText(resultSet.getString(3));
                positionInOrganisation.setText(resultSet.getString(4));
                phoneNumber.setText(resultSet.getString(5));
                faxNumber.setText(resultSet.getString(6));
                mobileNumber.setText(resultSet.getString(7));
                emailAddress.setText(resultSet.getString(8));

                // The empty check avoids trimming text that is already empty; trimming here lets
                // modified() compare the fields with the trimmed database values it reads.
                if (!forenames.getText().equals(""))
                    forenames.setText(forenames.getText().trim());

                if (!surname.getText().equals(""))
                    surname.setText(surname.getText().trim());

                if (!positionInOrganisation.getText().equals(""))
                    positionInOrganisation.setText(positionInOrganisation.getText().trim());

                if (!phoneNumber.getText().equals(""))
                    phoneNumber.setText(phoneNumber.getText().trim());

                if (!faxNumber.getText().equals(""))
                    faxNumber.setText(faxNumber.getText().trim());

                if (!mobileNumber.getText().equals(""))
                    mobileNumber.setText(mobileNumber.getText().trim());

                if (!emailAddress.getText().equals(""))
                    emailAddress.setText(emailAddress.getText().trim());

                foundContact = true;
            }

            resultSet.close();
        }

        catch (Exception ex)
        {
            throw ex;
        }

        if (foundContact)
        {
            try
            {
                contactHistory.find(contactID, orderID);
            }

            catch (Exception ex)
            {
                throw ex;
            }

            emailContact.setEnabled(true);
            contactLetter.setEnabled(true);
            addressLabel.setEnabled(true);
            task.setEnabled(true);
        }

        else
        {
            emailContact.setEnabled(false);
            contactLetter.setEnabled(false);
            addressLabel.setEnabled(false);
            task.setEnabled(false);
        }

        salutation.requestFocus();
    }

    /**
     * Inserts or updates the contact depending on whether a row with the current contactID exists,
     * then saves the history tab. On insert a new contactID is generated and returned. The surname
     * must be set first. Unlike the email, letter and task paths, this method calls no commit or
     * rollback.
     */
    public long save(long customerID, long orderID) throws Exception
    {
        this.customerID = customerID;
        this.orderID = orderID;
        boolean insert = true;

        try
        {
            checkMand();
        }

        catch (Exception me)
        {
            throw me;
        }

        // After clear() sets contactID to 0, this finds a row only if a contact with ID 0 exists;
        // otherwise the save becomes an insert with a new ID.
        String select = "select 0 from tblContact where ID = " + contactID;
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
        
            if (resultSet.next())
                insert = false;

            resultSet.close();
        }

        catch (Exception ex)
        {
            throw ex;
        }

        // These locals hide the fields of the same names; each stays null when its field is empty
        // and is then concatenated as SQL NULL, so blank fields clear the column on update.
        String salutation = null,
               forenames = null,
               surname = null,
               positionInOrganisation = null,
               phoneNumber = null,
               faxNumber = null, 
               mobileNumber = null,
               emailAddress = null;

        if (this.salutation.getSelectedIndex() > 0 && !((String)this.salutation.getSelectedItem()).equals(""))
            salutation = "'" + StringManager.SQLStringFormat((String)this.salutation.getSelectedItem()) + "'";

        if (!this.forenames.getText().equals(""))
            forenames = "'" + StringManager.SQLStringFormat(this.forenames.getText()) + "'";

        if (!this.surname.getText().equals(""))
            surname = "'" + StringManager.SQLStringFormat(this.surname.getText()) + "'";

        if (!this.positionInOrganisation.getText().equals(""))
            positionInOrganisation = "'" + StringManager.SQLStringFormat(this.positionInOrganisation.getText()) + "'";

        if (!this.phoneNumber.getText().equals(""))
            phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";

        if (!this.faxNumber.getText().equals(""))
            faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";

        if (!this.mobileNumber.getText().equals(""))
            mobileNumber = "'" + StringManager.SQLStringFormat(this.mobileNumber.getText()) + "'";

        if (!this.emailAddress.getText().equals(""))
            emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";

        String saveStatement = "";

        if (insert)
        {
            try
            {
                // The new ID is stored in the field before the insert, so contactHistory.save and
                // the return value both use it.
                contactID = IDGenerator.getID("tblContact", "ID");
            }

            catch (Exception ex)
            {
                throw ex;
            }

            saveStatement = " insert into tblContact " +
                            "(ID, " +
                            " CustomerID, " +
                            " Salutation, " +
                            " Forenames, " +
                            " Surname, " +
                            " PositionInOrganisation, " +
                            " PhoneNumber, " +
                            " FaxNumber, " +
                            " MobileNumber, " +
                            " EmailAddress) " +
                            "values (" +
                            contactID + "," +
                            this.customerID + "," +
                            salutation + "," +
                            forenames + "," +
                            surname + "," +
                            positionInOrganisation + "," +
                            phoneNumber + "," +
                            faxNumber + "," +
                            mobileNumber + "," +
                            emailAddress + ")";
        }

        else
        {
            saveStatement = " update tblContact set " +
                            "    Salutation = " + salutation + "," +
                            "    Forenames = " + forenames + "," +
                            "    Surname = " + surname + "," +
                            "    PositionInOrganisation = " + positionInOrganisation + "," +
                            "    PhoneNumber = " + phoneNumber + "," +
                            "    FaxNumber = " + faxNumber + "," +
                            "    MobileNumber = " + mobileNumber + "," +
                            "    EmailAddress = " + emailAddress +
                            " where " +
                            " ID = " + contactID;
        }

        try
        {
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            contactHistory.save(contactID, this.orderID);
        }

        catch (Exception ex)
        {
            throw ex;
        }

        // Once the row is written, the panel counts as a found contact, so the action buttons
        // become usable and modified() compares against the stored row.
        foundContact = true;
        emailContact.setEnabled(true);
        contactLetter.setEnabled(true);
        addressLabel.setEnabled(true);
        task.setEnabled(true);
        return contactID;
    }

    /**
     * Compares the on-screen values with the stored row, or with blanks when no contact is loaded,
     * so any text typed into a new contact counts as a change. Database values are trimmed and
     * nulls read as empty strings before comparing. A failed query returns false. The history
     * tab's own modified() result is also included.
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;
        String salutation = "",
               forenames = "",
               surname = "",
               positionInOrganisation = "",
               phoneNumber = "",
               faxNumber = "",
               mobileNumber = "",
               emailAddress = "";

        if (foundContact)
        {
            String query = " select Salutation, " +
                           "        Forenames, " +
                           "        Surname, " +
                           "        PositionInOrganisation, " +
                           "        PhoneNumber, " +
                           "        FaxNumber, " +
                           "        MobileNumber, " +
                           "        EmailAddress from " +
                           "        tblContact where " +
                           "        ID = " + contactID;
            
            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                if (resultSet.next())
                {
                    salutation = resultSet.getString(1);
                    forenames = resultSet.getString(2);
                    surname = resultSet.getString(3);
                    positionInOrganisation = resultSet.getString(4);
                    phoneNumber = resultSet.getString(5);
                    faxNumber = resultSet.getString(6);
                    mobileNumber = resultSet.getString(7);
                    emailAddress = resultSet.getString(8);

                    if (salutation != null)
                        salutation = salutation.trim();

                    else
                        salutation = "";

                    if (forenames != null)
                        forenames = forenames.trim();

                    else
                        forenames = "";

                    if (surname != null)
                        surname = surname.trim();

                    else
                        surname = "";

                    if (positionInOrganisation != null)
                        positionInOrganisation = positionInOrganisation.trim();

                    else
                        positionInOrganisation = "";

                    if (phoneNumber != null)
                        phoneNumber = phoneNumber.trim();

                    else
                        phoneNumber = "";

                    if (faxNumber != null)
                        faxNumber = faxNumber.trim();

                    else
                        faxNumber = "";

                    if (mobileNumber != null)
                        mobileNumber = mobileNumber.trim();

                    else
                        mobileNumber = "";

                    if (emailAddress != null)
                        emailAddress = emailAddress.trim();

                    else
                        emailAddress = "";
                }

                resultSet.close();
            }

            catch (Exception ex)
            {
                // A database error is reported as "not modified" rather than thrown, so callers
                // cannot tell a failure from an unchanged contact.
                return false;
            }
        }

        // The combo box can return null when nothing is selected; treating that as "" matches the
        // blank salutation read from the database.
        String sal = (String)this.salutation.getSelectedItem();

        if (sal == null)
            sal = "";

        if (!salutation.equals(sal))
            modifiedFlag = true;

        if (!forenames.equals(this.forenames.getText()))
            modifiedFlag = true;

        if (!surname.equals(this.surname.getText()))
            modifiedFlag = true;

        if (!positionInOrganisation.equals(this.positionInOrganisation.getText()))
            modifiedFlag = true;

        if (!phoneNumber.equals(this.phoneNumber.getText()))
            modifiedFlag = true;

        if (!faxNumber.equals(this.faxNumber.getText()))
            modifiedFlag = true;

        if (!emailAddress.equals(this.emailAddress.getText()))
            modifiedFlag = true;

        if (!mobileNumber.equals(this.mobileNumber.getText()))
            modifiedFlag = true;

        if (contactHistory.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Registers the listener on each input field and on the history tab instead of on the panel,
     * so key presses in those children reach the caller; the panel itself gets no listener because
     * super is not called.
     */
    @Override
    public void addKeyListener(KeyListener l)
    {
        salutation.addKeyListener(l);
        forenames.addKeyListener(l);
        surname.addKeyListener(l);
        positionInOrganisation.addKeyListener(l);
        phoneNumber.addKeyListener(l);
        faxNumber.addKeyListener(l);
        mobileNumber.addKeyListener(l);
        emailAddress.addKeyListener(l);
        contactHistory.addKeyListener(l);
    }

    public long getContactID()
    {
        return contactID;
    }

    /**
     * Overrides Component.getName, so any Swing code asking this panel for its name gets the
     * formatted contact name built from the salutation, forenames and surname.
     */
    @Override
    public String getName()
    {
        return Params.formatName((String)salutation.getSelectedItem(), forenames.getText(), surname.getText());
    }

    public String getPositionInOrganisation()
    {
        return positionInOrganisation.getText();
    }

    public String getPhoneNumber()
    {
        return phoneNumber.getText();
    }

    public String getFaxNumber()
    {
        return faxNumber.getText();
    }

    public String getMobileNumber()
    {
        return mobileNumber.getText();
    }

    public String getEmailAddress()
    {
        return emailAddress.getText();
    }
    
    /**
     * Reloads the history tab for the current contact and order; called after each new email or
     * letter row is committed.
     */
    public void refreshContactHistory() throws Exception
    {
        try
        {
            contactHistory.find(contactID, orderID);
        }
        
        catch (Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Removes a contact and everything linked to it: per history row the email with its attachment
     * rows, copied files and folder, or the letter, then the history row itself, then all tasks
     * and finally the contact row. It neither commits nor rolls back. Separate statement names are
     * used for the outer history query, the inner attachment query and the deletes while both
     * result sets are still being read.
     */
    public static void deleteContact(long contactID) throws Exception
    {
        String query = "", query2 = "", query3 = "", delete = "";
        Vector<File> attachmentFiles = new Vector<File>();

        try
        {
            query3 = " select ID, " +
                     "        ContactType, " +
                     "        EmailID, " +
                     "        LetterID from " +
                     "        tblContactHistory where " +
                     "        ContactID = " + contactID;
            ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
            
            while (resultSet3.next())
            {
                int contactHistoryID = resultSet3.getInt(1),
                    contactType = resultSet3.getInt(2);
                long emailID = resultSet3.getLong(3),
                     letterID = resultSet3.getLong(4);

                // Contact type 1 is an email
                if (contactType == 1)
                {
                    // A fresh list for each email, so only the files of that email are deleted in
                    // the loop below.
                    attachmentFiles = new Vector<File>();
                    query2 = " select AttachmentID, " +
                             "        Filename from " +
                             "        tblEmailAttachment where " +
                             "        EmailID = " + emailID;
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                    while (resultSet2.next())
                    {
                        int attachmentID = resultSet2.getInt(1);
                        String filename = resultSet2.getString(2);

                        delete = " delete from tblEmailAttachment where " +
                                 "    EmailID = " + emailID +
                                 " and " +
                                 "    AttachmentID = " + attachmentID;
                        DatabaseManager.executeUpdate("db_statement", delete);

                        // Only non-null filenames are collected; their rows are deleted above
                        // whether or not a filename was stored.
                        if (filename != null)
                        {
                            File attachmentFile = new File(filename.trim());
                            attachmentFiles.addElement(attachmentFile);
                        }
                    }

                    resultSet2.close();
                    
                    delete = " delete from tblEmail where " +
                             "    ID = " + emailID;
                    DatabaseManager.executeUpdate("db_statement", delete);

                    // Files are deleted after their database rows; the return value of File.delete
                    // is ignored, so a missing or locked file does not stop the removal.
                    for (int i = 0; i < attachmentFiles.size(); i++)
                    {
                        File attachmentFile = attachmentFiles.elementAt(i);
                        attachmentFile.delete();
                    }

                    File directory = new File(Params.attachmentDirectory, "" + emailID);
                    // File.delete removes a directory only when it is empty, so this folder stays
                    // if any file in it could not be deleted.
                    directory.delete();
                }

                // Contact type 2 is a letter
                if (contactType == 2)
                {
                    delete = " delete from tblLetter where " +
                             "    ID = " + letterID;
                    DatabaseManager.executeUpdate("db_statement", delete);
                }

                // The history row is deleted for every contact type, after any linked email or
                // letter rows, so nothing is left pointing at it.
                delete = " delete from tblContactHistory where " +
                         "    ContactID = " + contactID +
                         " and " +
                         "    ID = " + contactHistoryID;
                DatabaseManager.executeUpdate("db_statement", delete);
            }

            resultSet3.close();
            
            delete = " delete from tblTask where " +
                     "    ContactID = " + contactID;
            DatabaseManager.executeUpdate("db_statement", delete);
            
            // The contact row is removed last, after its history and tasks.
            delete = " delete from tblContact where " +
                     "    ID = " + contactID;
            DatabaseManager.executeUpdate("db_statement", delete);
        }
        
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Changes the order that new history, email, letter and task rows and the history reload are
     * keyed to, without reloading anything.
     */
    public void setOrderID(long orderID)
    {
        this.orderID = orderID;
    }

    /**
     * The no-argument form only returns keyboard focus to this panel.
     */
    public void dialogClosed()
    {
        requestFocus();
    }
}
