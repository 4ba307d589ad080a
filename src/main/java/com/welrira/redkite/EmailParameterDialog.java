/*
 * Set the contact, customer, order, sender, recipient, message and attachment values through the
 * setters, then call getParameters, which fills the standard-letter and Outlook-account combos,
 * builds the dialog, copies the values into its fields and shows it modally. Two parallel vectors
 * map combo positions back to what they stand for: standardLetterIDs to letter IDs and
 * outlookAccounts to account Dispatch objects, each with a blank entry at index 0. The Outlook
 * application object is created once in Params.outlookApplication and reused by later dialogs.
 */
package com.welrira.redkite;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that collects the parameters of one email to a contact: recipients, subject, the
 * message (typed, or filled in from a standard letter for the contact), attachments, importance
 * and Outlook account. Ok hands them to the parent's public sendEmail(SendEmailParameters), and
 * the dialog closes once that returns; when it throws, the error is shown and the dialog stays.
 */
class EmailParameterDialog
{
    private Object parent;
    /**
     * Passed to StandardLetterDetails.getStandardLetterText when a letter is chosen; each is 0 if
     * never set.
     */
    private long contactID, customerID, orderID;
    /**
     * message is the text the dialog was given, kept so choosing the blank letter can put it back.
     * fromName and fromList go straight into SendEmailParameters without being shown.
     */
    private String fromName = "", fromList = "", toAddress = "", message = "";
    /**
     * null means no attachments were given; getParameters then adds none.
     */
    private Vector<File> attachments = null;

    private EscapeDialog dialog;
    private JComboBox standardLetter = new JComboBox();
    private TextField toList = new TextField(50),
                      ccList = new TextField(50),
                      bccList = new TextField(50),
                      subject = new TextField(50);
    private JComboBox importanceType = new JComboBox(Params.emailImportanceTypes);
    private JComboBox outlookAccount = new JComboBox();
    /**
     * The attachment list shown under the fields; its contents go to SendEmailParameters on Ok.
     */
    private EmailMessageAttachments messageAttachments = new EmailMessageAttachments();
    private JCheckBox includeAttachmentsInHistory = new JCheckBox(" Keep the attachments in the contact history", false);
    private JButton addAttachment = new JButton(Images.addIcon),
                    deleteAttachment = new JButton(Images.deleteIcon),
                    okay = new JButton("Ok"),
                    cancel = new JButton("Cancel");
    private OrderRequirementHTMLEditor messageText;
    /**
     * Same positions as the standardLetter items: element i is the ID of item i.
     */
    private Vector<Integer> standardLetterIDs = new Vector<Integer>();
    /**
     * Same positions as the outlookAccount items.
     */
    private Vector<Dispatch> outlookAccounts = new Vector<Dispatch>();

    EmailParameterDialog(Object parent)
    {
        this.parent = parent;
    }

    public void setContactID(long contactID)
    {
        this.contactID = contactID;
    }

    public void setCustomerID(long customerID)
    {
        this.customerID = customerID;
    }

    public void setOrderID(long orderID)
    {
        this.orderID = orderID;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    public void setFromList(String fromList)
    {
        this.fromList = fromList;
    }

    public void setToList(String toList)
    {
        // The value goes into the To field when the dialog opens, where the user can still edit
        // it.
        this.toAddress = toList;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setAttachments(Vector<File> attachments)
    {
        this.attachments = attachments;
    }

    /**
     * Shows the dialog with the values set, and returns when it is closed.
     */
    public void getParameters() throws Exception
    {
        // Combos are filled before createDialog lays out the dialog, so the Outlook combo's
        // preferred width, read there, already fits the account names.
        getStandardLetters();

        // Created on first use only and then shared through Params.
        if (Params.outlookApplication == null)
            Params.outlookApplication = new Outlook();

        getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());
        createDialog();

        // These run after createDialog because messageText only exists once createDialog has made
        // it.
        toList.setText(toAddress);
        messageText.setText(message);
        messageText.setCaretPosition(0);

        if (attachments != null)
            messageAttachments.addAttachments(attachments);

        // Modal: returns only after Ok succeeds or the dialog is cancelled or closed.
        dialog.setVisible(true);
    }

    private void createDialog()
    {
        dialog = new EscapeDialog(Params.frame, "Send An Email To The Contact", true);
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                // requestFocus needs the window to be showing, hence windowOpened.
                toList.requestFocus();
            }
        });

        messageText = new OrderRequirementHTMLEditor(Params.frame);
        messageText.setPreferredSize(new Dimension(800, 400));

        standardLetter.setEditable(false);
        standardLetter.setBackground(Color.white);
        standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
        standardLetter.setPreferredSize(new Dimension(400, 20));
        // Choosing a standard letter fills the message in for this contact; the blank entry puts
        // back the message the dialog was given.
        standardLetter.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Index 0 is the blank entry; for others the ID at the same index picks the
                    // letter. Letters A (ID 7) and B (ID 3) give items "", A, B and IDs 0, 7, 3,
                    // so choosing B loads letter 3.
                    if (standardLetter.getSelectedIndex() > 0)
                        messageText.setText(StandardLetterDetails.getStandardLetterText(standardLetterIDs.elementAt(standardLetter.getSelectedIndex()), contactID, customerID, orderID));

                    else
                        messageText.setText(message);

                    messageText.setCaretPosition(0);
                }

                catch (Exception ex)
                {
                    // If the letter cannot be filled in, the error is shown and the message text
                    // stays as it was.
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        importanceType.setEditable(false);
        importanceType.setPreferredSize(new Dimension(80, 20));
        outlookAccount.setEditable(false);
        outlookAccount.setBackground(Color.white);
        outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
        // Keeps the width worked out from the account names but fixes the height at 20 like the
        // other combos.
        outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20));

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(6, 0, 0, 7));
        labelPanel.add(new JLabel("Standard letter: "));
        labelPanel.add(new JLabel("To: "));
        labelPanel.add(new JLabel("CC: "));
        labelPanel.add(new JLabel("BCC: "));
        labelPanel.add(new JLabel("Subject: "));
        labelPanel.add(new JLabel("Importance: "));

        JPanel importancePanel = new JPanel();
        importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        importancePanel.add(importanceType);
        importancePanel.add(new JLabel("    Outlook account: "));
        importancePanel.add(outlookAccount);

        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
        fieldPanel.add(fieldPanel(standardLetter));
        fieldPanel.add(fieldPanel(toList));
        fieldPanel.add(fieldPanel(ccList));
        fieldPanel.add(fieldPanel(bccList));
        fieldPanel.add(fieldPanel(subject));
        fieldPanel.add(importancePanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelPanel);
        detailPanel.add(fieldPanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 10));
        topPanel.add(detailPanel, BorderLayout.WEST);
        topPanel.add(setupAttachmentPanel(), BorderLayout.SOUTH);
        topPanel.add(setupControlPanel(), BorderLayout.EAST);

        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout(0, 5));
        dialogPanel.add(topPanel, BorderLayout.NORTH);
        dialogPanel.add(messageText, BorderLayout.CENTER);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
        dialog.pack();

        // Centres the dialog using a size capped to the screen: a dialog 1200 high on a 1080-high
        // screen is treated as 540 high, giving a top edge at (1080 - 540) / 2 = 270. Only the
        // location uses these numbers.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;

        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    private JPanel fieldPanel(Component field)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(field);
        return panel;
    }

    private JPanel setupAttachmentPanel()
    {
        addAttachment.setPreferredSize(new Dimension(22, 22));
        addAttachment.setToolTipText("Add attachment(s)");
        addAttachment.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
                fc.setApproveButtonMnemonic('O');
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setMultiSelectionEnabled(true);
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

                // Chosen files are appended to the list; cancelling the chooser changes nothing.
                if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
                    messageAttachments.addAttachments(fc.getSelectedFiles());
            }});

        deleteAttachment.setPreferredSize(new Dimension(22, 22));
        deleteAttachment.setToolTipText("Delete attachment(s)");
        deleteAttachment.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    messageAttachments.delete();
                }

                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        JPanel attachmentControlPanel = new JPanel();
        attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        attachmentControlPanel.add(addAttachment);
        attachmentControlPanel.add(deleteAttachment);

        JPanel attachmentPanel = new JPanel();
        attachmentPanel.setLayout(new BorderLayout());
        attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
        attachmentPanel.add(messageAttachments, BorderLayout.CENTER);
        // The checkbox value goes to SendEmailParameters as its last argument; the dialog does
        // nothing else with it.
        attachmentPanel.add(fieldPanel(includeAttachmentsInHistory), BorderLayout.SOUTH);

        return attachmentPanel;
    }

    private JPanel setupControlPanel()
    {
        okay.setPreferredSize(new Dimension(80, 25));
        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The cursor is reset on both the normal and the error path, since okayAction
                    // may throw before or after the send.
                    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    okayAction();
                    dialog.setCursor(Cursor.getDefaultCursor());
                }

                catch (Exception ex)
                {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel sends nothing; getParameters then returns with nothing passed to the
                // parent.
                dialog.dispose();
            }});

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.NORTH);

        return controlPanel;
    }

    private void okayAction() throws Exception
    {
        String standardLetterName = "";

        // The blank entry gives an empty letter name; otherwise the chosen letter's name goes with
        // the parameters.
        if (standardLetter.getSelectedIndex() > 0)
            standardLetterName = (String)standardLetter.getSelectedItem();

        // Importance goes as its index in Params.emailImportanceTypes, and the account as the
        // Dispatch at the same index as the selected combo item.
        SendEmailParameters parameters = new SendEmailParameters(fromName, fromList, toList.getText(), ccList.getText(), bccList.getText(),
                subject.getText(), messageText.getText(), messageAttachments.getAttachments(), importanceType.getSelectedIndex(),
                standardLetterName, outlookAccounts.elementAt(outlookAccount.getSelectedIndex()), includeAttachmentsInHistory.isSelected());

        try
        {
            Class[] parameterTypes = {SendEmailParameters.class};
            Object[] arguments = {parameters};
            // getMethod finds only a public method taking exactly one SendEmailParameters,
            // inherited ones included.
            Method sendEmailMethod = parent.getClass().getMethod("sendEmail", parameterTypes);
            sendEmailMethod.invoke(parent, arguments);
        }

        catch (NoSuchMethodException e)
        {
            throw new Exception("No sendEmail method found");
        }

        catch (IllegalAccessException e)
        {
            throw new Exception("The sendEmail method could not be accessed");
        }

        catch (InvocationTargetException e)
        {
            // Unwrapped so the message shown is the one sendEmail threw.
            throw (Exception)e.getCause();
        }

        dialog.dispose();
    }

    /**
     * Lists the standard letters by name after a blank entry; standardLetterIDs holds the ID of
     * each entry, 0 for the blank one.
     */
    private void getStandardLetters() throws Exception
    {
        standardLetter.addItem("");
        // ID 0 pairs with the blank entry so the two lists keep the same positions.
        standardLetterIDs.addElement(new Integer(0));

        try
        {
            // Ordered by name, so the combo lists letters in the database's name order.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", " select ID, Name from tblStandardLetter order by Name");

            while (resultSet.next())
            {
                String standardLetterName = resultSet.getString(2);

                // Names are trimmed but a null name is added as it is, keeping the ID list in
                // step.
                if (standardLetterName != null)
                    standardLetterName = standardLetterName.trim();

                standardLetter.addItem(standardLetterName);
                standardLetterIDs.addElement(new Integer(resultSet.getInt(1)));
            }

            resultSet.close();
        }

        catch (SQLException ex)
        {
            // Rewrapped with SQL state and vendor error code; the exception stops getParameters
            // before any dialog is built.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Lists the Outlook accounts by display name after a blank entry, which sends with Outlook's
     * own account; outlookAccounts holds the account of each entry, null for the blank one.
     */
    private void getOutlookAccounts(Dispatch application)
    {
        outlookAccount.addItem("");
        outlookAccounts.addElement(null);

        // Each COM step can return no dispatch; then only the blank entry is listed.
        Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();

        if (namespaceDispatch == null)
            return;

        Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();

        if (accountsDispatch == null)
            return;

        int accountCount = accountsDispatch.invokeGetter("Count").getInt();

        // The Accounts collection is indexed from 1 to Count, so with 2 accounts the loop asks for
        // Item(1) and Item(2).
        for (int i = 1; i <= accountCount; i++)
        {
            Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[] {ComUtil.createVariant(accountsDispatch, i)}).getDispatch();

            // A missing account is skipped in both lists, so positions still match.
            if (accountDispatch != null)
            {
                outlookAccount.addItem(accountDispatch.invokeGetter("DisplayName").getString());
                outlookAccounts.addElement(accountDispatch);
            }
        }
    }
}
