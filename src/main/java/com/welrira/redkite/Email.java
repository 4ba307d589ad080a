/*
 * Edits one tblEmail row: find loads it into the fields, save inserts or updates it, and
 * deleteEmail removes it with its attachment rows and stored files. Every clear, add, find and
 * save ends by copying the fields into the orig* snapshot, and modified() compares the fields with
 * that snapshot and also asks EmailAttachments, which gets the matching init, clear, find and save
 * calls. The parent object is reached only by reflection, through its public no-argument
 * actionSave, previousRecord and nextRecord.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * One email of tblEmail, shown and edited in the EmailDetails window: when and to whom it is sent,
 * its subject, importance, status, message and attachments. The Previous and Next buttons call the
 * parent's previousRecord and nextRecord, after offering its actionSave for unsaved changes.
 */
class Email extends JPanel {
    /**
     * The index is the Status code stored in tblEmail: the queue sends status 0 and sets 1 when
     * the email is sent or 2 when sending failed.
     */
    public static final String[] emailStatus = {"Queued", "Sent", "Failed"};

    /**
     * Any object with public no-argument actionSave, previousRecord and nextRecord methods;
     * callParent looks them up by name at each click.
     */
    private Object parent;
    private JFrame parentFrame;

    /**
     * 0 until find or save gives an ID; save chooses insert or update by whether a row with this
     * ID exists, not by whether it is 0.
     */
    private long emailID = 0;

    /**
     * Holds display text; save parses it with a LightDateTimeField and rejects it when it is
     * unparsable or gives no date-time.
     */
    private TextField sendDateTime = new TextField(14);
    private TextField toList = new TextField(50);
    private TextField ccList = new TextField(50);
    private TextField bccList = new TextField(50);
    private TextField subject = new TextField(50);
    private JComboBox importance = new JComboBox(Params.emailImportanceTypes);
    private JComboBox status = new JComboBox(emailStatus);
    private TextField sentDateTime = new TextField(14);
    /**
     * Holds the message as HTML; save writes its text, and a newly inserted row is marked
     * 'text/html'.
     */
    private OrderRequirementHTMLEditor messageText;
    private EmailAttachments attachments;
    private JButton addAttachment = new JButton(Images.addIcon);
    private JButton deleteAttachment = new JButton(Images.deleteIcon);
    private JButton previous = new JButton(Images.backIcon);
    private JButton next = new JButton(Images.forwardIcon);

    // the values as last loaded or saved, for modified()
    private String origSendDateTime = "";
    private String origToList = "";
    private String origCCList = "";
    private String origBCCList = "";
    private String origSubject = "";
    private int origImportance = 0;
    private int origStatus = 0;
    private String origMessageText = "";

    Email(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;

        messageText = new OrderRequirementHTMLEditor(parentFrame);
        messageText.setPreferredSize(new Dimension(700, 300));
        attachments = new EmailAttachments(this, parentFrame);

        // Both combos are choose-only, with a white background and plain font.
        importance.setEditable(false);
        importance.setBackground(Color.white);
        importance.setFont(importance.getFont().deriveFont(Font.PLAIN));
        status.setEditable(false);
        status.setBackground(Color.white);
        status.setFont(status.getFont().deriveFont(Font.PLAIN));
        // The sent time is display only: save never writes SentReceivedDate.
        sentDateTime.setEditable(false);

        setLayout(new BorderLayout(0, 5));
        add(setupDetailPanel(), BorderLayout.NORTH);
        add(messageText, BorderLayout.CENTER);
        add(setupNavigationPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private JPanel setupDetailPanel() {
        JPanel labelPanel = new JPanel();
        // Six label rows match the six field rows in fieldPanel, so each label sits beside its
        // field.
        labelPanel.setLayout(new GridLayout(6, 0, 0, 7));
        labelPanel.add(new JLabel("Send date-time: "));
        labelPanel.add(new JLabel("To: "));
        labelPanel.add(new JLabel("CC: "));
        labelPanel.add(new JLabel("BCC: "));
        labelPanel.add(new JLabel("Subject: "));
        labelPanel.add(new JLabel("Importance: "));

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        datePanel.add(sendDateTime);
        datePanel.add(new JLabel("    Status: "));
        datePanel.add(status);
        datePanel.add(new JLabel("    Sent: "));
        datePanel.add(sentDateTime);

        JPanel importancePanel = new JPanel();
        importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        importancePanel.add(importance);

        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
        fieldPanel.add(datePanel);
        fieldPanel.add(fieldPanel(toList));
        fieldPanel.add(fieldPanel(ccList));
        fieldPanel.add(fieldPanel(bccList));
        fieldPanel.add(fieldPanel(subject));
        fieldPanel.add(importancePanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelPanel);
        detailPanel.add(fieldPanel);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));
        panel.add(detailPanel, BorderLayout.NORTH);
        panel.add(setupAttachmentPanel(), BorderLayout.CENTER);

        return panel;
    }

    private JPanel fieldPanel(TextField field) {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(field);
        return panel;
    }

    private JPanel setupAttachmentPanel() {
        addAttachment.setPreferredSize(new Dimension(22, 22));
        addAttachment.setToolTipText("Add attachment(s)");
        addAttachment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
                fc.setApproveButtonMnemonic('O');
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setMultiSelectionEnabled(true);
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                if (fc.showDialog(parentFrame, "Ok") == JFileChooser.APPROVE_OPTION) {
                    attachments.addAttachments(fc.getSelectedFiles());
                }
            }
        });

        deleteAttachment.setPreferredSize(new Dimension(22, 22));
        deleteAttachment.setToolTipText("Delete attachment(s)");
        deleteAttachment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Any error from the attachment list is shown as a message and nothing else
                    // changes.
                    attachments.delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        controlPanel.add(addAttachment);
        controlPanel.add(deleteAttachment);

        JPanel attachmentPanel = new JPanel();
        attachmentPanel.setLayout(new BorderLayout());
        attachmentPanel.add(controlPanel, BorderLayout.WEST);
        attachmentPanel.add(attachments, BorderLayout.CENTER);

        return attachmentPanel;
    }

    private JPanel setupNavigationPanel() {
        previous.setToolTipText("Previous email");
        previous.setPreferredSize(new Dimension(22, 22));
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The name is the parent's method to call once unsaved changes have been dealt
                // with.
                navigate("previousRecord");
            }
        });

        next.setToolTipText("Next email");
        next.setPreferredSize(new Dimension(22, 22));
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                navigate("nextRecord");
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(previous);
        panel.add(next);

        return panel;
    }

    /**
     * Unsaved changes are saved through the parent's actionSave when the user says so; a failed
     * save shows the error and stays on this email.
     */
    private void navigate(String methodName) {
        try {
            // Answering No, or closing the question, leaves the changes unsaved and still calls
            // the parent's method.
            if (modified()) {
                int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
                        "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (option == JOptionPane.YES_OPTION) {
                    callParent("actionSave");
                }
            }

            callParent(methodName);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Looks up a public no-argument method by name on the parent's runtime class, inherited ones
     * included, and calls it; null parameter types and arguments stand for no parameters.
     */
    private void callParent(String methodName) throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method method = parent.getClass().getMethod(methodName, parameterTypes);
            method.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No " + methodName + " method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The " + methodName + " method could not be accessed");
        } catch (InvocationTargetException e) {
            // Unwrapped so the user sees the parent's own error message rather than the reflection
            // wrapper.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Converts between display text and date-times using the display and database formats and
     * delimiters set in Params.
     */
    private LightDateTimeField dateTimeField() {
        LightDateTimeField dateTime = new LightDateTimeField();
        dateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        return dateTime;
    }

    public void init() {
        attachments.init();
    }

    public void clear() {
        // Resetting the ID makes a later save insert a new row unless a row with ID 0 exists.
        emailID = 0;
        sendDateTime.setText("");
        toList.setText("");
        ccList.setText("");
        bccList.setText("");
        subject.setText("");
        // A cleared email starts at normal importance and status 0, which emailStatus shows as
        // Queued.
        importance.setSelectedIndex(Params.emailImportanceType_NORMAL);
        status.setSelectedIndex(0);
        sentDateTime.setText("");
        messageText.setText("");
        attachments.clear();
        // The cleared state becomes the baseline, so a blank form is not counted as modified.
        setOriginalValues();
    }

    /**
     * A new email is queued to go now, so an unchanged new email is not counted as modified.
     */
    public void add() {
        LightDateTimeField now = dateTimeField();

        try {
            now.setDateTime(Params.getCurrentTime());
        } catch (Exception e) {
        }

        sendDateTime.setText(now.getText());
        // Previous and Next stay off for a new email; only find sets them again, from its
        // arguments.
        previous.setEnabled(false);
        next.setEnabled(false);
        setOriginalValues();
    }

    public void find(long emailID, boolean enablePrevious, boolean enableNext) throws Exception {
        // clear runs first so a missing row leaves blank fields rather than values from the email
        // shown before; the ID is still set afterwards.
        clear();
        this.emailID = emailID;

        LightDateTimeField sendDate = dateTimeField();
        LightDateTimeField sentDate = dateTimeField();

        try {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(
                    " select SendDateTime, " +
                    "        ToList, " +
                    "        CCList, " +
                    "        BCCList, " +
                    "        Subject, " +
                    "        Importance, " +
                    "        Status, " +
                    "        SentReceivedDate, " +
                    "        MessageText " +
                    "from    tblEmail " +
                    "where   ID = ?");
            statement.setLong(1, emailID);
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                // Each timestamp goes through its own LightDateTimeField to get display text in
                // Params.dateTimeFormat.
                sendDate.setDateTime(resultSet.getTimestamp(1));
                sendDateTime.setText(sendDate.getText());
                // trim turns null columns into empty strings, so the fields and the snapshot never
                // hold null.
                toList.setText(trim(resultSet.getString(2)));
                ccList.setText(trim(resultSet.getString(3)));
                bccList.setText(trim(resultSet.getString(4)));
                subject.setText(trim(resultSet.getString(5)));
                // Importance and Status are stored as the combo indexes, so the stored numbers
                // must stay within Params.emailImportanceTypes and emailStatus.
                importance.setSelectedIndex(resultSet.getInt(6));
                status.setSelectedIndex(resultSet.getInt(7));
                sentDate.setDateTime(resultSet.getTimestamp(8));
                sentDateTime.setText(sentDate.getText());
                messageText.setText(trim(resultSet.getString(9)));
                // The caret goes to the start so the message opens scrolled to its top.
                messageText.setCaretPosition(0);
            }

            resultSet.close();
            statement.close();
        } catch (SQLException ex) {
            // SQL errors are rewrapped with the SQL state and vendor error code so the message
            // shown carries both.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Attachments load after the email's columns, and the snapshot is taken last so everything
        // just loaded counts as unchanged.
        attachments.find(emailID);
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        setOriginalValues();
    }

    private String trim(String value) {
        if (value == null) {
            return "";
        }

        return value.trim();
    }

    /**
     * Inserts the email under a new ID, or updates the row it was loaded from, then saves its
     * attachments. Returns the email's ID. The caller commits.
     */
    public long save() throws Exception {
        LightDateTimeField sendDate = dateTimeField();

        try {
            // An unparsable text and a missing date-time get different messages; both move focus
            // back to the field.
            sendDate.setDateTime(sendDateTime.getText());
        } catch (Exception e) {
            sendDateTime.requestFocus();
            throw new Exception("Enter a valid send date-time");
        }

        if (sendDate.getDateTime() == null) {
            sendDateTime.requestFocus();
            throw new Exception("Enter the send date-time");
        }

        boolean insert = true;

        // An existing row means update; otherwise a new ID comes from IDGenerator and the row is
        // inserted. So a cleared email (ID 0) inserts, and an email whose row was deleted
        // elsewhere is inserted again under a new ID.
        try {
            PreparedStatement statement = DatabaseManager.db.prepareStatement(
                    " select 0 from tblEmail where ID = ?");
            statement.setLong(1, emailID);
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                insert = false;
            }

            resultSet.close();
            statement.close();

            if (insert) {
                // The new ID is kept in emailID, so a second save of the same panel updates this
                // row instead of inserting again.
                emailID = IDGenerator.getID("tblEmail", "ID");

                statement = DatabaseManager.db.prepareStatement(
                        " insert into tblEmail " +
                        "   (SendDateTime, " +
                        "    ToList, " +
                        "    CCList, " +
                        "    BCCList, " +
                        "    Subject, " +
                        "    Importance, " +
                        "    Status, " +
                        "    MessageText, " +
                        "    MessageContentType, " +
                        "    ID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, 'text/html', ?)");
            } else {
                statement = DatabaseManager.db.prepareStatement(
                        " update tblEmail " +
                        "set    SendDateTime = ?, " +
                        "       ToList = ?, " +
                        "       CCList = ?, " +
                        "       BCCList = ?, " +
                        "       Subject = ?, " +
                        "       Importance = ?, " +
                        "       Status = ?, " +
                        "       MessageText = ? " +
                        "where  ID = ?");
            }

            // Both statements take the same nine parameters in the same order, with ID last, so
            // one set of bindings serves insert and update.
            statement.setTimestamp(1, new Timestamp(sendDate.getDateTime().getTimeInMillis()));
            statement.setString(2, toList.getText());
            statement.setString(3, ccList.getText());
            statement.setString(4, bccList.getText());
            statement.setString(5, subject.getText());
            statement.setInt(6, importance.getSelectedIndex());
            statement.setInt(7, status.getSelectedIndex());
            // MessageContentType is only set on insert; an update leaves it as stored.
            statement.setString(8, messageText.getText());
            statement.setLong(9, emailID);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Attachments are saved after the email row exists, under the ID just given to it.
        attachments.save(emailID);
        setOriginalValues();

        return emailID;
    }

    /**
     * Deletes an email and its attachment rows, and the copies of its attachments that were kept
     * in its folder under Params.attachmentDirectory when it was recorded as sent. The caller
     * commits.
     */
    public static void deleteEmail(long emailID) throws Exception {
        try {
            // Attachment rows go first so none is left naming an email that no longer exists.
            PreparedStatement delete = DatabaseManager.db.prepareStatement(
                    " delete from tblEmailAttachment where EmailID = ?");
            delete.setLong(1, emailID);
            delete.executeUpdate();
            delete.close();

            delete = DatabaseManager.db.prepareStatement(
                    " delete from tblEmail where ID = ?");
            delete.setLong(1, emailID);
            delete.executeUpdate();
            delete.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Files are only touched once both deletes have succeeded; a database error leaves them in
        // place. listFiles returns null when the folder is missing, so an email with no kept
        // copies skips this.
        File directory = new File(Params.attachmentDirectory, "" + emailID);
        File[] files = directory.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }

            // Runs after the files are removed because File.delete only removes an empty
            // directory.
            directory.delete();
        }
    }

    /**
     * Called at the end of clear, add, find and save; these values are what modified() compares
     * against.
     */
    private void setOriginalValues() {
        origSendDateTime = sendDateTime.getText();
        origToList = toList.getText();
        origCCList = ccList.getText();
        origBCCList = bccList.getText();
        origSubject = subject.getText();
        origImportance = importance.getSelectedIndex();
        origStatus = status.getSelectedIndex();
        origMessageText = messageText.getText();
    }

    /**
     * Text fields compare exactly, so an edit typed and then typed back counts as unmodified;
     * importance and status compare by index.
     */
    public boolean modified() {
        return !origSendDateTime.equals(sendDateTime.getText())
                || !origToList.equals(toList.getText())
                || !origCCList.equals(ccList.getText())
                || !origBCCList.equals(bccList.getText())
                || !origSubject.equals(subject.getText())
                || origImportance != importance.getSelectedIndex()
                || origStatus != status.getSelectedIndex()
                || !origMessageText.equals(messageText.getText())
                || attachments.modified();
    }

    /**
     * Overrides the panel's focus request so focus lands in the To field.
     */
    public void requestFocus() {
        toList.requestFocus();
    }

    /**
     * Getters return the field text as displayed, e.g. the send date-time in
     * Params.dateTimeFormat, not as stored.
     */
    public String getSendDateTime() {
        return sendDateTime.getText();
    }

    public String getToList() {
        return toList.getText();
    }

    public String getCCList() {
        return ccList.getText();
    }

    public String getBCCList() {
        return bccList.getText();
    }

    public String getSubject() {
        return subject.getText();
    }

    /**
     * Returns the label shown, one of Params.emailImportanceTypes, not the stored index.
     */
    public String getImportance() {
        return (String) importance.getSelectedItem();
    }

    /**
     * Returns the status label, e.g. "Sent" for stored status 1.
     */
    public String getStatus() {
        return (String) status.getSelectedItem();
    }

    public String getSentDateTime() {
        return sentDateTime.getText();
    }
}
