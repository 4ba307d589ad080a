/*
 * The constructor builds, centres and shows the modal dialog, and since the dialog is modal it
 * returns only once the dialog is disposed. Start asks for confirmation and then runs one
 * DeleteDatabaseThread. Stop and closing the window only clear that thread's flag, which it checks
 * after each table. The thread calls back into the dialog to set the label and the progress bar,
 * and the end messages and the closing of the dialog on an error are posted to the event queue.
 */
package com.welrira.redkite;

import com.welrira.redkite.dataxfer.DataTable;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog that, after a confirmation, deletes the rows of the tables of
 * Params.getDataTables on a background thread, in reverse order so that a table goes before
 * those its keys refer to, showing progress and allowing a stop after the current table. The
 * deletes are one transaction on the db connection, committed only when every table is
 * cleared, so a stop or an error leaves the database as it was. The tables in keptTables keep
 * their rows.
 */
class DeleteDatabaseDialog
{
  /*
  ================================================================
  Private members
  ================================================================
  */
  /**
   * The tables that the program needs to run, which keep their rows: the schema version that
   * DatabaseVersion checks at the start; the number, date and currency formats and the security
   * switch that Params loads at the start; the key counters of IDGenerator, so keys are not
   * handed out again and an export taken before the clear down can still be imported without
   * replacing newer rows; and the users with their types, access rights, menu access, menu
   * shortcuts and logons, so the user who clears down (and the others) can still log on and
   * reach the menus.
   */
  private static final List<String> keptTables = Arrays.asList (
    "tblDatabaseVersion",
    "tblSystemParameters",
    "tblSecurityParameters",
    "tblNextID",
    "tblUserType",
    "tblUser",
    "tblAccessRights",
    "tblUserActivity",
    "tblMenuShortcuts",
    "tblMenuAccess");

  private EscapeDialog dialog;
  private JButton startProcess;
  private JButton cancelProcess;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  /**
   * Null until Start is confirmed; the window listeners and stopProcess call cancel on it.
   */
  private DeleteDatabaseThread deleteDatabaseThread = null;

  /*
  ================================================================
   Constructor method.
  ================================================================
  */

  DeleteDatabaseDialog ()
  {
    // The panel must exist before init resets its bar; setVisible blocks here until the dialog is
    // disposed.
    createDialog();
    init();
    dialog.setVisible (true);
  }

  /*
  ================================================================
   Create the modal dialog and centre it on the screen.
  ================================================================
  */

  private void createDialog()
  {
    dialog = new EscapeDialog (Params.frame,"Red Kite - Clear Down Database", true);

    dialog.addWindowListener( new WindowAdapter()
    {
      public void windowOpened  ( WindowEvent e){}
      // Closing the window asks a running clear down to stop after its current table;
      // all its deletes then roll back.
      public void windowClosing ( WindowEvent e){if (deleteDatabaseThread != null) deleteDatabaseThread.cancel();}
      // Disposing the dialog also clears the flag; a thread that has already finished no longer
      // reads it.
      public void windowClosed  ( WindowEvent e){if (deleteDatabaseThread != null) deleteDatabaseThread.cancel();}
      });

    dialog.getContentPane().setLayout (new FlowLayout (FlowLayout.CENTER,0,0));
    dialog.getContentPane().add (setupPanel());
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // Only the copy used for centring is adjusted, not the dialog itself: with a screen 1080 high
    // and a dialog 1200 high, the height counts as 540 and the top goes at (1080 - 540) / 2 = 270.
    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
    dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
  }

  /*
  ================================================================
   This method setup the panel that will be display in the JDialog.
  ================================================================
  */

  private JPanel setupPanel()
  {
    startProcess = new JButton ("Start");
    startProcess.setPreferredSize (new Dimension (75,25));
    startProcess.setMnemonic ('A');
    startProcess.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          try
          {
            startProcess();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog (dialog,ex.getMessage(),"Red Kite - Clear Down Database",JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    cancelProcess = new JButton ("Stop");
    cancelProcess.setPreferredSize (new Dimension (75,25));
    cancelProcess.setMnemonic ('O');
    // Stop stays disabled until a thread is running, so stopProcess never finds
    // deleteDatabaseThread null.
    cancelProcess.setEnabled (false);
    cancelProcess.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          stopProcess();
        }
      });

    // A horizontal bar from 0 to 100, the range of the percentage that setProgress computes.
    progressBar = new JProgressBar (0,0,100);
    progressBar.setPreferredSize (new Dimension (300,25));
    progressBar.setStringPainted (true);
    progressLabel = new JLabel (" ");
    progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
    progressLabel.setForeground (Color.black);

    JPanel messagePanel = new JPanel();
    messagePanel.setLayout (new FlowLayout (FlowLayout.LEFT,0,0));
    messagePanel.add (new JLabel ("<html>Deletes the customers, vehicles, orders, quotes, letters, emails, tasks,<br>" +
                                  "vehicle models, options, parts and the other setup lists.<br>" +
                                  "The users, their access rights and the system parameters are kept.</html>"));

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT,0,0));
    progressPanel.add (progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT,0,0));
    labelPanel.add (progressLabel);

    Box detailBox = Box.createVerticalBox();
    Box topBox = Box.createHorizontalBox();
    Box bottomBox = Box.createVerticalBox();
    Box buttonBox = Box.createVerticalBox();

    buttonBox.add (startProcess);
    buttonBox.add (Box.createVerticalStrut (5));
    buttonBox.add (cancelProcess);

    topBox.add (messagePanel);
    topBox.add (Box.createHorizontalStrut (10));
    topBox.add (buttonBox);

    bottomBox.add (progressPanel);
    bottomBox.add (Box.createVerticalStrut (5));
    bottomBox.add (labelPanel);

    detailBox.add (topBox);
    detailBox.add (Box.createVerticalStrut (5));
    detailBox.add (bottomBox);

    JPanel detailPanel = new JPanel ();
    detailPanel.add (detailBox);

    return detailPanel;
  }

  /*
  ================================================================
   This method initialise process object
  ================================================================
  */

  private void init()
  {
    progressBar.setValue (0);
  }

  /*
  ================================================================
   Start process
  ================================================================
  */

  private void startProcess() throws Exception
  {
    int option = JOptionPane.showConfirmDialog (dialog,"This deletes the data of the database and can't be undone.\nDo you want to clear down the database?",
                                                "Red Kite - Clear Down Database",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
    // Any answer but Yes, including closing the confirmation, leaves the database untouched.
    if (option != JOptionPane.YES_OPTION)
    {
      return;
    }

    // Start stays disabled from here on, so only one thread ever runs; the dialog is disposed when
    // it ends.
    startProcess.setEnabled (false);
    cancelProcess.setEnabled (true);

    deleteDatabaseThread = new DeleteDatabaseThread();
    deleteDatabaseThread.start();
  }

  /*
  ================================================================
   Stop process
  ================================================================
  */

  private void stopProcess()
  {
    deleteDatabaseThread.cancel();
  }

  /*
  ================================================================
   This method is called from inside the process thread to update the different variables (label, status bars, percentage, etc...).
  ================================================================
  */

  public void setProgressLabel (String s)
  {
    progressLabel.setText (s);
  }

  public void setProgress (long itemCount,long numberOfItems)
  {
    // Rounded percentage of tables passed: 3 of 40 gives 7.5, which rounds to 8%.
    int progress = (int) Math.round (((double) itemCount / (double) numberOfItems) * 100);
    progressBar.setValue (progress);
    progressBar.setString (progress + "%");
  }

  /*
  ================================================================
   These methods are called from inside the process thread when
   the process is aborted, completed or fails.
  ================================================================
  */

  public void processAborted()
  {
    // The message is only queued, so the dialog is disposed before the message shows.
    deleteDatabaseMessage ("Process aborted","Red Kite - Clear Down Database");
    dialog.dispose();
  }

  public void processCompleted()
  {
    deleteDatabaseMessage ("The database has been cleared down","Red Kite - Clear Down Database");
    dialog.dispose();
  }

  public void deleteDatabaseException (final String exceptionMessage,final String exceptionTitle)
  {
    // Both the message and the dispose run on the event thread, the dispose after the message is
    // closed.
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog (Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
        dialog.dispose();
      }
    });
  }

  public void deleteDatabaseMessage (final String messageText,final String messageTitle)
  {
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog (Params.frame,messageText,messageTitle,JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }

  /*
  ====================================================
  INNER CLASS : Clear down database process THREAD
  ====================================================
  */

  class DeleteDatabaseThread extends Thread
    {
      /**
       * Cleared by cancel from the event thread and read by this thread after each table.
       */
      private boolean keepRunning = true;

      /*
      ================================================================
       This method is automatically called when tread starts.
      ================================================================
      */

      public void run()
      {
        try
        {
          setProgressLabel ("Preparing ...");
          deleteDatabase();
        }
        catch (Exception e)
        {
          deleteDatabaseException (e.getMessage(),"Red Kite - Clear Down Database");
          return;
        }
        // A failure has already been reported and returned above; success is reported only if no
        // stop was asked for.
        if (keepRunning) processCompleted();
      }

      /*
      ================================================================
       This method is used to ask the process to stop from outside the thread;
       it stops after the current table, and all the deletes roll back.
      ================================================================
      */

      public void cancel()
      {
        keepRunning = false;
      }

      /*
      ================================================================
       This method is used to delete the rows of the tables, last table first.
      ================================================================
      */

      private void deleteDatabase() throws Exception
      {
        // Deleting from the end of this list means a table goes before the tables its keys refer
        // to.
        Vector<DataTable> tables = Params.getDataTables();

        try
        {
          for (int i = tables.size() - 1; i >= 0; i--)
          {
            DataTable table = tables.elementAt (i);
            // Kept tables are passed over but still count in the progress.
            if (!keptTables.contains (table.getTableName()))
            {
              setProgressLabel ("Deleting " + table.getDescription() + " ...");
              // The table name comes from the program, never from the user.
              PreparedStatement delete = DatabaseManager.db.prepareStatement (" delete from " + table.getTableName());
              delete.executeUpdate();
              delete.close();
            }
            // Tables passed so far: with 40 tables the first pass, i = 39, shows 1 of 40.
            setProgress (tables.size() - i,tables.size());
            // The flag is checked only between tables, so a stop waits for the current delete to
            // finish.
            if (!keepRunning)
            {
              // A failed rollback is ignored so that the abort is still reported and the dialog
              // closed.
              try {DatabaseManager.rollback ("db");} catch (Exception ex) {}
              processAborted();
              return;
            }
          }
          // Reached only when every table has been passed with no stop asked for, so all the
          // deletes commit together.
          DatabaseManager.commit ("db");
        }
        catch (SQLException ex)
        {
          // Every delete made so far is undone before the error is passed to run, which reports
          // it.
          try {DatabaseManager.rollback ("db");} catch (Exception x) {}
          throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
    }
}
