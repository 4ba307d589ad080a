/*
 * Builds and shows a non-modal dialog for sending one email or printed letter, as typed or from a
 * stored standard letter, to each contact chosen in a MailshotContacts list. The constructor fills
 * the contact list, the standard-letter lookup and, in email mode, the Outlook accounts, then lays
 * out the dialog. Pressing Ok snapshots the inputs into a MailshotThread, which is started when a
 * modal progress dialog opens. The worker processes one contact at a time and commits its database
 * history rows per contact. It posts progress and its final outcome back to the event thread,
 * where threadCompleted or threadException restore the editor; the parent is called back by
 * reflection.
 */
package com.welrira.redkite;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

class Mailshot {
  /**
   * Only these two values are tested against mode; any other value leaves the dialog title blank
   * and the label and field panels empty.
   */
  public static final byte mode_EMAIL      = 0;
  public static final byte mode_LETTER     = 1;
  
  /**
   * The parent must expose public no-argument dialogClosed and refreshRows methods, which are
   * looked up reflectively when the dialog closes and after a completed run.
   */
  private Object                parent               = null;
  private byte                  mode;
  private Vector<Vector<Object>> contactDetails;
  private EscapeDialog           dialog;
  private MailshotContacts      contacts;
  private JComboBox             standardLetter           = new JComboBox();
  private JCheckBox             removeContactsWithEmail  = new JCheckBox(" Remove contacts with an email address", false);
  private TextField             emailSubject             = new TextField(30);
  private JComboBox             importanceType           = new JComboBox(Params.emailImportanceTypes);
  private JComboBox             outlookAccount           = new JComboBox();
  private EmailMessageAttachments messageAttachments   = new EmailMessageAttachments();
  private JButton               addAttachment            = new JButton(Images.addIcon);
  private JButton               deleteAttachment         = new JButton(Images.deleteIcon);
  private OrderRequirementHTMLEditor          mailshotText;
  private JButton               okay;
  private JButton               cancel;
  /**
   * The two standard-letter vectors run parallel to the combo items: position i holds the ID and
   * the trimmed name of combo item i, and position 0 is always the blank entry with ID 0.
   */
  private Vector<Integer>       standardLetterIDs        = new Vector<Integer>();
  private Vector<String>        standardLetterNames      = new Vector<String>();
  /**
   * Parallel to the Outlook combo items in the same way; position 0 pairs the blank name with a
   * null Dispatch.
   */
  private Vector<Dispatch>      outlookAccounts          = new Vector<Dispatch>();
  private Vector<String>        outlookAccountNames      = new Vector<String>();
  /**
   * Editor text captured just before sending, because the worker overwrites the editor with each
   * contact's text; both completion callbacks put it back.
   */
  private String                origText                 = "";
  private MailshotThread        mailshotThread;
  private EscapeDialog          progressDialog;
  private JProgressBar          progressBar;
  private JLabel                progressLabel;
  
  
  /**
   * Constructor method 
   *
   */
  Mailshot(Object parent,byte mode,Vector<Vector<Object>> contactDetails) {
    this.parent              = parent;
    this.mode                = mode;
    this.contactDetails      = contactDetails;
    
    // The contact list is built before the dialog, since createDialog places it directly in the
    // west of the layout.
    contacts = new MailshotContacts(this.mode);
    contacts.find(this.contactDetails);
    
    // Any exception from loading letters or Outlook accounts is dropped, so the dialog still
    // opens; both lists already hold their blank first entry before any query or COM call.
    try {
      getStandardLetters();
      
      if (this.mode == mode_EMAIL) {
        // The Outlook instance is shared through Params, so it is created here only when no
        // earlier code has set one.
        if (Params.outlookApplication == null) {
          Params.outlookApplication = new Outlook();
        }
        
        getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());
      }
    }
    catch (Exception exc) {}
    
    createDialog();
  }
  
  
  /**
   * Initialises the mailshot dialog and displays it on the screen.
   *
   */
  private void createDialog() {
    String dialogTitle = "";
    if (mode == mode_EMAIL) {dialogTitle = "Send An Email To The Contacts";}
    if (mode == mode_LETTER) {dialogTitle = "Send A Letter To The Contacts";}
     
    // Non-modal, so setVisible returns and the constructor completes while the dialog stays open.
    dialog = new EscapeDialog(Params.frame,dialogTitle,false);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
           standardLetter.requestFocus();
         }
      // Fires once the dialog is disposed, for example by Cancel, and passes the close on to the
      // parent.
      public void windowClosed(WindowEvent we) {dialogClosed();}
      });
      
    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new BorderLayout(10,5));
    dialogPanel.add(contacts,BorderLayout.WEST);
    dialogPanel.add(setupMailshotPanel(),BorderLayout.CENTER);
    dialogPanel.setBorder(new EmptyBorder(5,5,5,5));
    // Add the dialog to the screen.   
    dialog.getContentPane().add(dialogPanel,BorderLayout.CENTER);
    // Packing first makes getSize report the laid-out size used for centring below.
    dialog.pack();
    // Set-up the screen size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();     
    Dimension dialogSize = dialog.getSize();   
    // Clamping only affects the centring arithmetic, because the dialog is never resized. For
    // example, on a 1080-high screen a 1200-high dialog is treated as 540, giving a top edge of
    // (1080 - 540) / 2 = 270.
    if (dialogSize.height > screenSize.height) {dialogSize.height = screenSize.height / 2;}
    if (dialogSize.width > screenSize.width) {dialogSize.width = screenSize.width;}
    // Position the dialog and display it.
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }
  
  
  /**
   * Initialises the mailshot panel.
   *
   * @return mailshotPanel - the JPanel.
   */
  private JPanel setupMailshotPanel() {
    // Set-up the mailshot text
    mailshotText = new OrderRequirementHTMLEditor(Params.frame);
    // Letter mode has no subject or attachment rows above the editor, so the editor gets 100 extra
    // pixels of height.
    if (mode == mode_EMAIL) {mailshotText.setPreferredSize(new Dimension(800,400));}
    if (mode == mode_LETTER) {mailshotText.setPreferredSize(new Dimension(800,500));}
    
    // Set-up the Outlook account selection.
    outlookAccount.setEditable(false);
    outlookAccount.setBackground(Color.white);
    outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
    // Keeps the width the combo computes from its items and fixes only the height at 20, matching
    // the other single-line fields.
    outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(),20));
    
    // Set-up the standard letter selection.
    standardLetter.setEditable(false);
    standardLetter.setBackground(Color.white);
    standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
    standardLetter.setPreferredSize(new Dimension(400,20));
    // This listener is added after getStandardLetters has already filled the combo in the
    // constructor, so that initial load does not replace the editor text. Each later selection
    // loads the chosen letter's text, and any failure is shown in an error box.
    standardLetter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
          mailshotText.setText(StandardLetterDetails.getStandardLetterText(standardLetterID));
          mailshotText.setCaretPosition(0);
        }
        catch (Exception exc) {JOptionPane.showMessageDialog(dialog,exc.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
      } 
    });   
    
    // Init. the Outlook E-mail Importance types selection.
    importanceType.setEditable(false);
    importanceType.setPreferredSize(new Dimension(80,20));
    importanceType.setMaximumSize(new Dimension(80,20));
     
    // Check box for removing contacts that have an email address.
    removeContactsWithEmail.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        contacts.find(contactDetails,removeContactsWithEmail.isSelected());
      }
    });
   
    // Set-up the label panel.    
    JPanel labelPanel = new JPanel();
    if (mode == mode_EMAIL) {
      // The label grid has the same row count as the field grid built below, so each label lines
      // up with its field.
      labelPanel.setLayout(new GridLayout(3,0,0,7));
      labelPanel.add(new JLabel("Standard letter: "));
      labelPanel.add(new JLabel("Email subject: "));
      labelPanel.add(new JLabel("Email importance: "));
    }
    
    if (mode == mode_LETTER) {
      labelPanel.setLayout(new GridLayout(1,0,0,7));
      labelPanel.add(new JLabel("Standard letter: "));
    }
    
    JPanel fieldPanel = new JPanel();
    if (mode == mode_EMAIL) {
      fieldPanel.setLayout(new GridLayout(3,0,0,3));
      JPanel standardLetterPanel = new JPanel();
      standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      standardLetterPanel.add(standardLetter);
      fieldPanel.add(standardLetterPanel);
      
      JPanel emailSubjectPanel = new JPanel();
      emailSubjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      emailSubjectPanel.add(emailSubject);
      fieldPanel.add(emailSubjectPanel);
      
      JPanel emailImportancePanel = new JPanel();
      emailImportancePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      emailImportancePanel.add(importanceType);
      emailImportancePanel.add(new JLabel("    Outlook account: "));
      emailImportancePanel.add(outlookAccount);
      fieldPanel.add(emailImportancePanel);
    }
    
    if (mode == mode_LETTER) {
      fieldPanel.setLayout(new GridLayout(1,0,0,3));
      JPanel standardLetterPanel = new JPanel();
      standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      standardLetterPanel.add(standardLetter);
      fieldPanel.add(standardLetterPanel);
    }
    
    // Set-up the detail panel.    
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailPanel.add(labelPanel);
    detailPanel.add(fieldPanel);
    
    // Set-up the top mailshot panel.
    JPanel topDetailPanel = new JPanel();
    topDetailPanel.setLayout(new BorderLayout(0,10));
    topDetailPanel.add(detailPanel,BorderLayout.WEST);
    // Email mode puts the attachment row under the fields. Letter mode puts the
    // remove-email-contacts checkbox there instead, because that option only makes sense when
    // printing.
    if (mode == mode_EMAIL) {topDetailPanel.add(setupEmailAttachmentPanel(),BorderLayout.SOUTH);}
    if (mode == mode_LETTER) {
      JPanel removeContactsWithEmailPanel = new JPanel();
      removeContactsWithEmailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      removeContactsWithEmailPanel.add(removeContactsWithEmail);
      topDetailPanel.add(removeContactsWithEmailPanel,BorderLayout.SOUTH);
    }
    topDetailPanel.add(setupControlPanel(),BorderLayout.EAST);
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0,0));
    topPanel.add(topDetailPanel,BorderLayout.CENTER);
    // Set-up and return the mailshot panel.
    JPanel mailshotPanel = new JPanel();
    mailshotPanel.setLayout(new BorderLayout());
    mailshotPanel.add(topPanel,BorderLayout.NORTH);
    mailshotPanel.add(mailshotText,BorderLayout.CENTER);

    return mailshotPanel;
  }
  
  
  /**
   * Initialises the e-mail attachment panel.
   *
   * @return attachmentPanel - the JPanel.
   */
  private JPanel setupEmailAttachmentPanel() {
    //
    // Create the attachment panel.
    //
    addAttachment.setPreferredSize(new Dimension(22,22));
    addAttachment.setToolTipText("Add attachment(s)");
    addAttachment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The chooser starts in the working directory and allows several files at once; every
        // approved file is handed to the attachment list in one call.
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        if (fc.showDialog(dialog,"Ok") == JFileChooser.APPROVE_OPTION) {
          messageAttachments.addAttachments(fc.getSelectedFiles());
        }
      }
    });
    
    deleteAttachment.setPreferredSize(new Dimension(22,22));
    deleteAttachment.setToolTipText("Delete attachment(s)");
    deleteAttachment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Errors from removing attachments are shown in a dialog, so they cannot escape from the
        // listener.
        try {messageAttachments.delete();}
        catch (Exception exc) {JOptionPane.showMessageDialog(dialog,exc.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
      }
    });
      
    
    JPanel attachmentControlPanel = new JPanel();
    attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,1,0));
    attachmentControlPanel.add(addAttachment);
    attachmentControlPanel.add(deleteAttachment);
    
    JPanel attachmentPanel = new JPanel();
    attachmentPanel.setLayout(new BorderLayout());
    attachmentPanel.add(attachmentControlPanel,BorderLayout.WEST);
    attachmentPanel.add(messageAttachments,BorderLayout.CENTER);
    
    return attachmentPanel;
  }
  
  
  /**
   * Initialises the control panel.
   *
   * @return controlPanel - the JPanel.
   */
  private JPanel setupControlPanel() {
    okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(80,25));
    okay.setMaximumSize(new Dimension(80,25));
    okay.setMnemonic('O');
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The wait cursor stays on while okayAction runs. okayAction ends by showing the modal
          // progress dialog and does not return until that dialog is disposed, so the cursor
          // covers the whole send.
          okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          okayAction();
          okay.setCursor(Cursor.getDefaultCursor());  
          dialog.setCursor(Cursor.getDefaultCursor());  
        }
        catch (Exception exc) { 
          okay.setCursor(Cursor.getDefaultCursor());  
          dialog.setCursor(Cursor.getDefaultCursor());  
          JOptionPane.showMessageDialog(dialog,exc.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      } 
    });
    
    cancel = new JButton("Cancel");
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.setMaximumSize(new Dimension(80,25));
    cancel.setMnemonic('C');
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Disposing rather than hiding makes windowClosed fire, which triggers the parent's
        // dialogClosed callback.
        dialog.dispose();
      } 
    });
      
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(2,0,0,5));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);
    buttonPanel.setBorder(new EmptyBorder(5,5,0,5));
       
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout());
    controlPanel.add(buttonPanel,BorderLayout.NORTH);
    
    return controlPanel;
  }
  
  
  /**
   * Method returns a standard letter name given its ID.
   * 
   * @param standardLetterID - standard letter ID.
   * @return standardLetterName - standard letter name.
   */
  private String getStandardLetterName(Integer standardLetterID) {
    String standardLetterName = null;
    // The name is taken from the same position as the ID in the parallel vector.
    int    i                  = standardLetterIDs.indexOf(standardLetterID);
    standardLetterName        = standardLetterNames.elementAt(i);
    return standardLetterName;
  }
  
  
  /**
   * Method returns a standard letter ID given its name.
   * 
   * @param standardLetterName - standard letter name.
   * @return standardLetterID - standard letter ID.
   */
  private int getStandardLetterID(String standardLetterName) {
    Integer standardLetterID = null;
    // indexOf returns the first match, so when two letters share a trimmed name, the one earlier
    // in the name-ordered query always wins.
    int     i                = standardLetterNames.indexOf(standardLetterName);
    if (i >= 0) {
      standardLetterID = standardLetterIDs.elementAt(i);
    }
    return standardLetterID;
  }
  
  
  /**
   * Method get a list of the standard letters.
   *
   */
  private void getStandardLetters() throws Exception {
    // All three lists are cleared together so their positions stay aligned.
    standardLetter.removeAllItems();
    standardLetterIDs.removeAllElements();
    standardLetterNames.removeAllElements();
    
    // Add blank value to list.
    standardLetter.addItem("");
    standardLetterIDs.addElement(new Integer(0));
    standardLetterNames.addElement("");
    
    String query = " select ID," + 
                   "\t Name from" + 
                   "\t tblStandardLetter order by Name";
    try {
      // Create and execute the SQL SELECT statement.
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
      while (resultSet.next()) {
        int standardLetterID     = resultSet.getInt(1);
        String standardLetterName = resultSet.getString(2);
        // Names are trimmed so lookups by the combo's selected item match the stored names
        // exactly; a null name is added as it is.
        if (standardLetterName != null) {standardLetterName = standardLetterName.trim();}
        standardLetter.addItem(standardLetterName);
        standardLetterIDs.addElement(new Integer(standardLetterID));
        standardLetterNames.addElement(standardLetterName);
      }
      resultSet.close();
    }
    catch (java.sql.SQLException exc) { 
      // SQL failures are rethrown as plain exceptions whose message carries the SQL state and
      // vendor error code, the form the error dialogs display. The same pattern is used
      // throughout.
      throw new Exception(exc.getMessage() + 
                          " [" + exc.getSQLState() + "] Database error code:" + exc.getErrorCode());
    }
    
    return;
  }
  
  
  /**
   * Method returns a Outlook account Dispatch using its name.
   * 
   * @param outlookAccountName - Outlook account name.
   * @return outlookAccount - Outlook account Dispatch, if not found then null is returned.
   */
  private Dispatch getOutlookAccount(String outlookAccountName) {
    Dispatch outlookAccount = null;
    // Selecting the blank entry maps to position 0, so the worker passes a null account to
    // SendEmail.
    int      i              = outlookAccountNames.indexOf(outlookAccountName);
    if (i >= 0) {
      outlookAccount = outlookAccounts.elementAt(i);
    }
    return outlookAccount;
  }
  
  
  /**
   * Method gets a list of the Outlook accounts.
   *
   * @param application - handle to the application.
   */
  private void getOutlookAccounts(Dispatch application) {
    outlookAccount.removeAllItems();
    outlookAccounts.removeAllElements();
    outlookAccountNames.removeAllElements();
    
    // Add blank value to list.
    outlookAccount.addItem("");
    outlookAccounts.addElement(null);
    outlookAccountNames.addElement("");
    
    // The account list is reached through the Outlook Session and its Accounts collection. If
    // either is missing, the combo keeps only its blank entry.
    Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
    if (namespaceDispatch == null) {return;}

    Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
    if (accountsDispatch == null) {return;} 
    
    int accountCount = accountsDispatch.invokeGetter("Count").getInt();
    // Outlook COM collections are indexed from 1, so the loop runs from 1 to Count inclusive; for
    // example, with Count 2 it asks for Item(1) and Item(2).
    for (int i = 1; i <= accountCount; i++) {
      Dispatch accountDispatch = accountsDispatch.invokeMethod("Item",new Variant[] {ComUtil.createVariant(accountsDispatch,i)}).getDispatch();
      if (accountDispatch != null) {
        String displayName = accountDispatch.invokeGetter("DisplayName").getString();
        accountDispatch.invokeGetter("SmtpAddress").getString();
        accountDispatch.invokeGetter("UserName").getString();
        
        outlookAccount.addItem(displayName);
        outlookAccounts.addElement(accountDispatch);
        outlookAccountNames.addElement(displayName);
      }
    }   
  }
  
  
  /**
   * Method performs the callback on the parent object when the dialog is closed..
   *
   */
  private void dialogClosed() {
    try {
      Class  []cls = null;
      Object []obj = null;
      // Get the parent's dialogClosed method.
      Method mthd = parent.getClass().getMethod("dialogClosed",cls);
      // Execute the dialogClosed method.
      mthd.invoke(parent,obj);        
    }
    catch (java.lang.NoSuchMethodException exc) {exc.printStackTrace();}
    catch (java.lang.IllegalAccessException exc) {exc.printStackTrace();}
    catch (java.lang.reflect.InvocationTargetException exc) {exc.printStackTrace();}
    
    return;
  }
  
  
  /**
   * Method performs the callback on the parent object to have the row tables refreshed.
   *
   */
  private void refreshRows() {
    try {
      Class  []cls = null;
      Object []obj = null;
      // Get the parent's refreshRows method.
      Method mthd = parent.getClass().getMethod("refreshRows",cls);
      // Execute the refreshRows method.
      mthd.invoke(parent,obj);        
    }
    catch (java.lang.NoSuchMethodException exc) {exc.printStackTrace();}
    catch (java.lang.IllegalAccessException exc) {exc.printStackTrace();}
    catch (java.lang.reflect.InvocationTargetException exc) {exc.printStackTrace();}
    
    return;
  }
  
  
  /**
   * Method performs the ok action. Sends the mailshot emails or letters and updates
   * the contact details with this event.
   *
   */
  private void okayAction() throws Exception {
    Vector<Vector<Object>> selectedContactDetails = contacts.getContacts();
    // An empty selection ends the action silently, with no message and nothing sent.
    if (selectedContactDetails.isEmpty()) {
      return;
    }
    
    int     standardLetterID   = 0;
    String  standardLetterName = "";
    // Index 0 is the blank entry, so ID 0 and an empty name are kept, and the editor text is sent
    // as typed.
    if (standardLetter.getSelectedIndex() > 0) {
      standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
      standardLetterName = (String)standardLetter.getSelectedItem();
    }
    
    String emailFrom = "";
    Vector<File> emailAttachments = null;
    if (mode == mode_EMAIL) {
      // An empty subject asks for confirmation. Yes returns focus to the subject without sending,
      // while No or closing the question carries on with a blank subject.
      if (emailSubject.getText().equals("")) {
        int option = JOptionPane.showConfirmDialog(dialog,"No subject has been entered, do you want to enter one before sending the email","Warning",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
          emailSubject.requestFocus();
          return;
        } 
      }
      
      // A new Outlook instance replaces the shared one. Its current user's name becomes the From
      // value recorded in tblEmail for every contact.
      Params.outlookApplication = new Outlook(); 
      emailFrom = Params.outlookApplication.getCurrentUser().getName();
      emailAttachments = messageAttachments.getAttachments();
    }
    
    // Send mailshot emails or letters to all selected contacts.
    origText = mailshotText.getText();
    mailshotText.setEditable(false);;
    okay.setEnabled(false);
    // The worker is built here on the event thread, so its field initialisers read the editor,
    // subject, importance and account from Swing before the thread starts.
    mailshotThread = new MailshotThread(selectedContactDetails,standardLetterID,standardLetterName,emailFrom,emailAttachments);
    createProgressDialog();
    
    return;
  }
  
  /**
   * Displays the mailshot progress to the user.
   *
   */
  private void createProgressDialog() {   
    //   
    // Create the dialog.
    //
    progressDialog = new EscapeDialog(Params.frame,"Red Kite - Send Mailshot",true);
    progressDialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // Starting the worker only once the window is open means the progress bar and label
        // already exist when the first progress update is posted.
        mailshotThread.start();
      }
      
      // Closing the window only raises the cancel flag. The worker still finishes its current
      // contact, and the loop then ends normally, so threadCompleted is what finally disposes the
      // dialog.
      public void windowClosing(WindowEvent e) {
        if (mailshotThread != null) {mailshotThread.cancel();}
      }
      
      public void windowClosed(WindowEvent e) {
        // This also runs after threadCompleted or threadException dispose the dialog; the worker
        // has finished by then, so clearing the flag has no further effect.
        if (mailshotThread != null) {mailshotThread.cancel();}
      }
    });
    
    //
    // Create close dialog button.
    //
    JButton cancel = new JButton("Cancel");
    cancel.setPreferredSize(new Dimension(75,25));
    cancel.setToolTipText("Cancel the mailshot");
    cancel.setMnemonic('C');
    //
    // Cancel mailshot button pressed.
    //
    cancel.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         // Like closing the window, this only asks the worker to stop after the contact it is on;
         // the dialog stays open until the worker's final callback.
         mailshotThread.cancel();
      }
    });
    
    //
    // Create progress bar.
    //
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize(new Dimension(422,25));
    progressBar.setStringPainted(true);
    
    //
    // Create progress label.
    //
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);
    //
    // Create dialog message panel.
    //
    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);
    progressPanel.add(new JLabel("  "));
    progressPanel.add(cancel);
    
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);
    
    JPanel mailshotPanel = new JPanel();
    mailshotPanel.setLayout(new BorderLayout());
    mailshotPanel.add(progressPanel,BorderLayout.NORTH);
    mailshotPanel.add(labelPanel,BorderLayout.SOUTH);
    mailshotPanel.setBorder(new EmptyBorder(0,0,5,0));

    //
    // Add dialog panel to the screen.
    //
    progressDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    progressDialog.getContentPane().add(mailshotPanel);
    progressDialog.pack();

    //
    // Calculate the screen positioning.
    //
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();      
    Dimension dialogSize = progressDialog.getSize();
     
    if (dialogSize.height > screenSize.height) {dialogSize.height = screenSize.height / 2;} 
    if (dialogSize.width  > screenSize.width)  {dialogSize.width  = screenSize.width;}   
    
    progressDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    //
    // Display the dialog.
    //
    progressDialog.setVisible(true);
  }
  
  
  /**
   * The mailshot send thread has failed with an exception.
   *
   */
  public void threadException(String exceptionMessage) {
    // Runs on the event thread, posted by the worker's run method. Disposing the progress dialog
    // releases the modal setVisible call in okayAction. The error box is posted again with
    // invokeLater so it appears after that unwinding. Parent rows are not refreshed on this path.
    progressDialog.dispose();
    mailshotText.setText(origText);
    mailshotText.setCaretPosition(0);
    mailshotText.setEditable(true);;
    okay.setEnabled(true);
    
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,exceptionMessage,"Error",JOptionPane.ERROR_MESSAGE);
      }
    });
    
    return;
  }
  
  
  /**
   * The mailshot send thread has completed.
   *
   */
  public void threadCompleted() {
    // Also reached after a cancel, because a cancelled loop ends normally, so the sent or printed
    // message shows even when only some contacts were processed.
    progressDialog.dispose();
    mailshotText.setText(origText);
    mailshotText.setCaretPosition(0);
    mailshotText.setEditable(true);;
    okay.setEnabled(true);
    
    if (mode == mode_EMAIL) {
      JOptionPane.showMessageDialog(dialog,"The emails have been sent","Emails Sent",JOptionPane.INFORMATION_MESSAGE);
    }
    if (mode == mode_LETTER) {
      JOptionPane.showMessageDialog(dialog,"The letters have been sent to the printer","Letters Sent",JOptionPane.INFORMATION_MESSAGE);
    }
    
    refreshRows(); // Have the parent refresh its rows.
    
    return;
  } 
  
  
  //  ----------------------------------------------------------------------------
  //
  //  MailshotThread INNER CLASS.
  //  
  //  ----------------------------------------------------------------------------
  //
  class MailshotThread extends Thread {
    /**
     * A snapshot of the selected rows. Each row is read by position as Long order ID, customer ID
     * and contact ID at 0, 1 and 2.
     */
    private Vector<Vector<Object>> selectedContactDetails;
    private int                  standardLetterID;
    private String               standardLetterName; 
    private String               emailFrom;
    private Vector<File>         emailAttachments;
    
    /**
     * Cleared by cancel from the event thread and checked by the loop once per contact.
     */
    private boolean              keepRunning     = true;
    /**
     * Used as nanoseconds in sleep(0, sleepTime), which gives a very short pause between contacts.
     */
    private int                  sleepTime       = 1;
    private long                 numberOfRecords = 0;
    private long                 recordCount     = 0;
    /**
     * These initialisers run inside the constructor on the event thread, so the worker never has
     * to read these Swing components itself.
     */
    private String               editorText       = mailshotText.getText();
    private String               subjectText      = emailSubject.getText();
    private int                  selectedImportance = importanceType.getSelectedIndex();
    /**
     * This is null when the blank account entry is selected.
     */
    private Dispatch             selectedAccount  = getOutlookAccount((String)outlookAccount.getSelectedItem());
    
      
    MailshotThread(Vector<Vector<Object>> selectedContactDetails,int standardLetterID,String standardLetterName,
                   String emailFrom,Vector<File> emailAttachments) {
      this.selectedContactDetails  = selectedContactDetails;
      this.standardLetterID        = standardLetterID;
      this.standardLetterName      = standardLetterName;
      this.emailFrom               = emailFrom;
      this.emailAttachments        = emailAttachments;
                                   
      // Fixed at the start and used as the divisor for the progress percentage and as the total in
      // the progress label.
      numberOfRecords              = this.selectedContactDetails.size();
    }
    
    
    /**
     * Main thread method.
     *
     */
    public void run() {
      // Both outcomes are passed to the event thread with invokeLater because the callbacks update
      // Swing components. Any exception ends the whole run after the last committed contact.
      try {
        sendMailshot();
        EventQueue.invokeLater(new Runnable() {
          public void run() {threadCompleted();}
        });
      }
      catch (final Exception exc) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {threadException(exc.getMessage());}
        });
      }

      return;
    }
     
    
    /**
     * Method cancels the thread.
     *
     */
    public void cancel() {
      keepRunning = false;
      return;
    }
    
    
    /**
     * Method displays the text in the editor, and prints it if required, on the event thread.
     *
     */
    private void showText(final String text,final boolean print) throws Exception {
      // invokeAndWait blocks the worker until the editor shows the text and, for letters, printing
      // has returned. The one-element array carries a print failure out of the Runnable, which
      // cannot throw checked exceptions, so it can be rethrown here and stop the loop.
      final Exception[] printException = new Exception[1];
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          mailshotText.setText(text);
          mailshotText.setCaretPosition(0);
          if (print) {
            try {mailshotText.print();}
            catch (Exception exc) {printException[0] = exc;}
          }
        }
      });
      if (printException[0] != null) {throw printException[0];}
    }
    
    
    //
    // PRIVATE METHODS
    //
    //
    /**
     * Method sends the mailshot emails or letters and updates the contact details with this event.
     *
     */
    private void sendMailshot() throws Exception {
      try {
        // For each contact, in order: read the email address, build the text, show it and send or
        // print it, write and commit the history, post progress, then check for cancel.
        for (int i = 0; i < selectedContactDetails.size(); i++) {
          Vector<Object> selectedContactDetail = selectedContactDetails.elementAt(i);
          // Each row must hold Long objects at positions 0 to 2; the casts assume that layout.
          long orderID       = ((Long)selectedContactDetail.elementAt(0)).longValue();
          long customerID    = ((Long)selectedContactDetail.elementAt(1)).longValue();
          long contactID     = ((Long)selectedContactDetail.elementAt(2)).longValue();

          String emailAddress = "";
          String query = " select EmailAddress" + 
                         " from   tblContact" + 
                         " where  ID = " + contactID;
                       
          ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
          // When the contact row is missing the address stays empty, and a null column stays null.
          if (resultSet.next()) {
            // Get the email address.
            emailAddress = resultSet.getString(1);
            if (emailAddress != null) {emailAddress = emailAddress.trim();}
          }
          resultSet.close();

          String mailshotTxt = "";
          // ID 0 sends the same editor snapshot to everyone. Otherwise the standard letter text is
          // built per contact from the contact, customer and order IDs.
          if (standardLetterID == 0) {mailshotTxt = editorText;} 
          else {mailshotTxt = StandardLetterDetails.getStandardLetterText(standardLetterID,contactID,customerID,orderID);}
         
          if (mode == mode_EMAIL) {
            showText(mailshotTxt,false);
            // The attachment overload is used only when there is a non-empty list; letter mode and
            // email without attachments take the shorter call.
            if (emailAttachments != null && !emailAttachments.isEmpty()) {
              SendEmail.sendOutlookMsg(emailAddress,"","",subjectText,mailshotTxt,emailAttachments,selectedImportance,selectedAccount);
            }
            else {
              SendEmail.sendOutlookMsg(emailAddress,"","",subjectText,mailshotTxt,selectedImportance,selectedAccount);
            }
            // History is recorded only after the send call returns. A send failure therefore
            // leaves no row for that contact and ends the run through threadException.
            contactEmailSent(contactID,customerID,orderID,emailAddress,"","",emailFrom,subjectText,mailshotTxt,emailAttachments,selectedImportance,standardLetterName);
          }
          if (mode == mode_LETTER) {
            showText(mailshotTxt,true);
            contactLetterCreated(contactID,customerID,orderID,standardLetterName,mailshotTxt);
          }
     
          recordCount++;
          // Display progress bar.
          Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
          final int progress = progressPct.intValue();
          // The count is copied into a final local because recordCount keeps changing on the
          // worker before the posted Runnable runs.
          final long sentCount = recordCount;
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              progressBar.setValue(progress);
              progressBar.setString(progress + "%");
              if (mode == mode_EMAIL) {progressLabel.setText("  " + sentCount + " emails sent out of " + numberOfRecords);}
              else {progressLabel.setText("  " + sentCount + " letters printed out of " + numberOfRecords);}
            }
          });
          
          // Check cancelled button pressed.
          if (!keepRunning) {break;}
          sleep(0,sleepTime);
        }
      }
      catch (java.sql.SQLException exc) { 
        // Only SQL failures from the address query reach here; failures inside the history methods
        // have already been rethrown as plain exceptions and pass through the branch below
        // unchanged.
        throw new Exception(exc.getMessage() + " [" + exc.getSQLState() + "] Database error code:" + exc.getErrorCode());
      }
      catch (Exception exc) { 
        throw exc;
      }
    
      return;
    }
    
    
    /**
     * Method adds the details of the sent e-mail to the contact details.
     *
     * @param contactID        - contact ID.
     * @param customerID       - customer ID.
     * @param orderID          - order ID
     * @param emailToList      - e-mail to list.
     * @param emailCCList      - e-mail CC list.
     * @param emailBCCList     - e-mail BCC list.
     * @param emailFromList    - e-mail from list.
     * @param emailSubject     - e-mail subject.
     * @param emailMessage     - e-mail message.
     * @param emailAttachments - e-mail attachment files.
     * @param emailImportance  - e-mail importance.
     * @param standardLetterName - The name if the standard letter used in the email.
     */
    private void contactEmailSent(long contactID,long customerID,long orderID,String emailToList,String emailCCList,
                                  String emailBCCList,String emailFromList,String emailSubject,
                                  String emailMessage,Vector<File> emailAttachments,int emailImportance,String standardLetterName) throws Exception {
      // Each text value is escaped with SQLStringFormat and wrapped in quotes. A null value is
      // left as it is, so string concatenation writes the bare word null, which the insert stores
      // as SQL NULL.
      String saveStatement = null;
      
      // Format the from list.
      if (emailFromList != null) {emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";}
      // Format the to list.
      if (emailToList != null) {emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";}
      // Format the CC list.
      if (emailCCList != null) {emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";}
      // Format the BCC list.
      if (emailBCCList != null) {emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";}
      // Format the subject.
      if (emailSubject != null) {emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";}
      // Format the message.
      if (emailMessage != null) {emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";}
      
      // The 'T' or 'F' flag records whether this email carried any attachments.
      String attachments = "'F'";
      if (emailAttachments != null && !emailAttachments.isEmpty()) {attachments = "'T'";}
      
      // Date and time of email sent.
      LightDateTimeField emailSentDate = new LightDateTimeField();
      emailSentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
      emailSentDate.setDateTime(Params.getCurrentTime());

      try {
        // The same generated ID is used as the tblEmail key, the name of the attachment folder and
        // the EmailID in the contact history row.
        long emailID = IDGenerator.getID("tblEmail","ID");
        // Save the e-mail details.
        saveStatement = " insert into tblEmail " + 
                        "   (ID," + 
                        "    Status," + 
                        "    FromList," + 
                        "    ToList," + 
                        "    CCList," + 
                        "    BCCList," + 
                        "    Subject," + 
                        "    SentReceivedDate," + 
                        "    MessageContentType," + 
                        "    Attachments," + 
                        "    Importance," + 
                        "    MessageText) values (" + 
                        emailID               + "," +
                        1                     + "," +
                        emailFromList         + "," +
                        emailToList           + "," +
                        emailCCList           + "," + 
                        emailBCCList          + "," + 
                        emailSubject          + "," + 
                        emailSentDate.getDBDateTime() + "," + 
                        "'text/html'" + "," + 
                        attachments           + "," +
                        emailImportance       + "," +
                        emailMessage          + ")";

        // Create and execute the SQL statement.
        DatabaseManager.executeUpdate("db_statement",saveStatement);
        
        // Save the e-mail attachments.
        if (emailAttachments != null && !emailAttachments.isEmpty()) {
          // Attachments are copied into a folder named after the email ID under the attachment
          // directory. Rows are numbered from 1 in list order, and two files sharing a name map to
          // the same target path.
          File directory = new File(Params.attachmentDirectory,"" + emailID);
          FileManager.createDirectory(directory);
          for (int i = 0; i < emailAttachments.size(); i++) {
            File emailAttachment = emailAttachments.elementAt(i);
            File attachmentFile  = new File(directory,emailAttachment.getName());
            FileManager.copyFile(emailAttachment,attachmentFile);
            
            int attachmentID = i + 1;
            saveStatement = " insert into tblEmailAttachment " + 
                            "   (EmailID," + 
                            "    AttachmentID," + 
                            "    Filename) values (" + 
                            emailID + "," +
                            attachmentID + "," +
                            "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
            
            DatabaseManager.executeUpdate("db_statement",saveStatement);
          } 
        }
        
        // The history ID is counted per contact, so it is unique only together with ContactID.
        int    ID   = getContactHistoryID(contactID);
        String notes = "";
        // The standard letter name, when there is one, is escaped and included in the history
        // note.
        if (standardLetterName != null && !standardLetterName.equals("")) {notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " email sent to the contact'";}
        else {notes = "'Email sent to the contact'";}
        
        // Save the e-mail history details.
        saveStatement = " insert into tblContactHistory " + 
                        "   (ContactID," + 
                        "    ID," + 
                        "    OrderID," + 
                        "    ContactDateTime," + 
                        "    ContactType," + 
                        "    MadeOrReceived," + 
                        "    UserID," + 
                        "    ContactNotes," +       
                        "    EmailID) values (" + 
                        contactID                     + "," +
                        ID                            + "," + 
                        orderID                       + "," + 
                        emailSentDate.getDBDateTime() + "," + 
                        Params.contactType_EMAIL      + "," + 
                        Params.contactDirection_SENT_MADE + "," + 
                        "'" + Params.userID           + "',"  + 
                        notes                         + "," + 
                        emailID                       + ")";               

        // Create and execute the SQL statement.
        DatabaseManager.executeUpdate("db_statement",saveStatement);
        
         // One commit covers the email row, its attachment rows and the history row. A failure
         // before it rolls all of them back for this contact, while contacts committed earlier
         // stay saved.
         DatabaseManager.commit("db");
      }
      catch (java.sql.SQLException exc) { 
        // A failure during rollback is ignored so that the original error is the one reported.
        try {DatabaseManager.rollback("db");} catch (Exception logExc) {}
        throw new Exception(exc.getMessage() + " [" + exc.getSQLState() + "] Database error code:" + exc.getErrorCode());
      }
      catch (Exception exc) { 
        try {DatabaseManager.rollback("db");} catch (Exception logExc) {}
        throw exc;
      }
    
      return;
    }
    
    
    /**
     * Method adds the details of the created letter to the contact details.
     *
     * @param contactID    - contact ID.
     * @param customerID   - customer ID.
     * @param orderID      - order ID.
     * @param standardLetterName - The name if the standard letter used in the letter.
     * @param letterText   - letter text.
     */
    private void contactLetterCreated(long contactID,long customerID,long orderID,String standardLetterName,String letterText) throws Exception {
      String saveStatement = null;
      
      // The letter text is escaped and quoted in the same way as the email fields; null becomes
      // SQL NULL.
      if (letterText != null) {letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";}
  
      // Date and time of letter details.
      LightDateTimeField contactDateTime = new LightDateTimeField();
      contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
      contactDateTime.setDateTime(Params.getCurrentTime());

      try {
        // The letter row is inserted first so its ID can be stored as LetterID in the history row
        // below.
        long letterID = IDGenerator.getID("tblLetter","ID");
        // Save the letter details.
        saveStatement = " insert into tblLetter " + 
                        "   (ID," + 
                        "    LetterText) values (" + 
                        letterID            + "," +
                        letterText          + ")";

        // Create and execute the SQL statement.
        DatabaseManager.executeUpdate("db_statement",saveStatement);
                                       
        int    ID    = getContactHistoryID(contactID);
        String notes = "";
        if (standardLetterName != null && !standardLetterName.equals("")) {notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact'";}
        else {notes = "'Letter sent to the contact'";}
        
        // Save the letter history details.
        saveStatement = " insert into tblContactHistory " + 
                        "   (ContactID," + 
                        "    ID," + 
                        "    OrderID," + 
                        "    ContactDateTime," + 
                        "    ContactType," + 
                        "    MadeOrReceived," + 
                        "    UserID," + 
                        "    ContactNotes," +       
                        "    LetterID) values (" + 
                        contactID                     + "," +
                        ID                            + "," + 
                        orderID                       + "," + 
                        contactDateTime.getDBDateTime() + "," + 
                        Params.contactType_LETTER     + "," + 
                        Params.contactDirection_SENT_MADE + "," + 
                        "'" + Params.userID           + "',"  + 
                        notes                         + "," + 
                        letterID                      + ")";               

         // Create and execute the SQL statement.
         DatabaseManager.executeUpdate("db_statement",saveStatement);
         
         // One commit covers the letter and history rows together; a failure rolls both back for
         // this contact only.
         DatabaseManager.commit("db");
      }
      catch (java.sql.SQLException exc) { 
        try {DatabaseManager.rollback("db");} catch (Exception logExc) {}
        throw new Exception(exc.getMessage() + " [" + exc.getSQLState() + "] Database error code:" + exc.getErrorCode());
      }
      catch (Exception exc) { 
        try {DatabaseManager.rollback("db");} catch (Exception logExc) {}
        throw exc;
      }
    
      return;
    }
    
    
    /**
     * Method returns the next available contact history ID.
     *
     */
    private int getContactHistoryID(long contactID) throws Exception {
      // Returns one more than the contact's highest history ID. When the contact has no rows, max
      // gives NULL, getInt reads 0, and the first ID is 1; existing IDs 1, 2 and 5 give 6.
      int    contactHistoryID = 0;
      String query     = " select max(ID)" + 
                         " from   tblContactHistory" + 
                         " where  ContactID = " + contactID;
                     
      try {                  
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
        if (resultSet.next()) {
          contactHistoryID = resultSet.getInt(1); 
        }
        // The result set is closed before the increment; a missing row, like NULL, leaves the base
        // at 0.
        resultSet.close();
      }
      catch (java.sql.SQLException exc) { 
        throw new Exception(exc.getMessage() + " [" + exc.getSQLState() + "] Database error code:" + exc.getErrorCode());
      }
      
      ++contactHistoryID;
      return contactHistoryID;
    }
  } 
}
