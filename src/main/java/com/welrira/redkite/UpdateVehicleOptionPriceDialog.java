/*
 * Shows a dialog that holds an UpdateVehicleOptionPrice component and, when Start is pressed,
 * writes a price for each of its rows to tblVehicleOption on a background thread. The worker reads
 * the product code and price text from columns 0 and 1 of each row, issues one SQL update per row,
 * and commits once after the last row or rolls back when cancelled or failing. Progress, messages
 * and errors travel back to the Swing event thread through the dialog's public methods, which
 * queue their work with EventQueue.invokeLater. The worker reference and its keepRunning flag are
 * the state shared between the buttons, the window listener and the thread.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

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
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Owns the dialog and the worker started from it; Start is disabled once pressed and nothing here
 * enables it again, and the public methods are the callbacks the inner thread uses to report back.
 */
class UpdateVehicleOptionPriceDialog
{
  /*
  ================================================================
  Private members
  ================================================================
  */
  private EscapeDialog dialog;
  /**
   * Created with the field so setupPanel can place it in the layout and init can prepare it before
   * the dialog is shown.
   */
  private UpdateVehicleOptionPrice updateVehicleOptionPrice = new UpdateVehicleOptionPrice();
  private JButton startProcess;
  private JButton cancelProcess;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  /**
   * Stays null until Start is pressed, which is why the window listener checks it before
   * cancelling.
   */
  private UpdateVehicleOptionPriceThread updateVehicleOptionPriceThread = null;

  /*
  ================================================================
   Constructor method.
  ================================================================
  */

  UpdateVehicleOptionPriceDialog ()
  {
    // Order matters: createDialog builds the buttons, progress bar and layout that init then
    // resets, and the dialog is made visible only after both.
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
    dialog = new EscapeDialog (Params.frame,"Red Kite - Update Vehicle Option Price", true);

    dialog.addWindowListener( new WindowAdapter()
    {
      public void windowOpened  ( WindowEvent e){}
      // Closing the window, by its close control or by disposal, only asks a running worker to
      // stop; the worker notices after the row it is writing, rolls back and reports.
      public void windowClosing ( WindowEvent e){if (updateVehicleOptionPriceThread != null) updateVehicleOptionPriceThread.cancel();}
      public void windowClosed  ( WindowEvent e){if (updateVehicleOptionPriceThread != null) updateVehicleOptionPriceThread.cancel();}
      });

    dialog.getContentPane().setLayout (new FlowLayout (FlowLayout.CENTER,0,0));
    dialog.getContentPane().add (setupPanel());
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // dialogSize is a copy returned by getSize, so these clamps change only the centring
    // arithmetic, not the dialog's size; a dialog taller than the screen is placed as if it were
    // half the screen high.
    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
    // Example: on a 1920x1080 screen a 500x400 dialog is placed at (710, 340).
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
            // Exceptions from starting the worker are shown in an error box instead of propagating
            // out of the listener.
            startProcess();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog (Params.frame,ex.getMessage(),"Red Kite - Update Vehicle Option Price",JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    cancelProcess = new JButton ("Stop");
    cancelProcess.setPreferredSize (new Dimension (75,25));
    cancelProcess.setMnemonic ('O');
    // Stop starts disabled so stopProcess cannot run before a worker exists.
    cancelProcess.setEnabled (false);
    cancelProcess.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          stopProcess();
        }
      });

    // Arguments are orientation 0 (horizontal), minimum 0 and maximum 100, matching the
    // whole-number percentages setProgress computes.
    progressBar = new JProgressBar (0,0,100);
    progressBar.setPreferredSize (new Dimension (300,25));
    progressBar.setStringPainted (true);
    progressLabel = new JLabel (" ");
    progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
    progressLabel.setForeground (Color.black);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT,0,0));
    progressPanel.add (progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT,0,0));
    labelPanel.add (progressLabel);

    Box detailBox = Box.createVerticalBox();
    Box topBox = Box.createHorizontalBox();
    Box bottomBox = Box.createVerticalBox();
    Box updateVehicleOptionPriceBox = Box.createVerticalBox();
    Box buttonBox = Box.createVerticalBox();
    Box progressBox = Box.createVerticalBox();
    Box labelBox = Box.createVerticalBox();

    updateVehicleOptionPriceBox.add (updateVehicleOptionPrice);

    progressBox.add (progressPanel);
    labelBox.add (labelPanel);

    buttonBox.add (startProcess);
    buttonBox.add (Box.createVerticalStrut (5));
    buttonBox.add (cancelProcess);
    // Adds 230 pixels of fixed space under Stop, so the button column is at least that tall beside
    // the component.
    buttonBox.add (Box.createVerticalStrut (230));

    topBox.add (updateVehicleOptionPriceBox);
    topBox.add (Box.createHorizontalStrut (10));
    topBox.add (buttonBox);

    bottomBox.add (progressBox);
    bottomBox.add (Box.createVerticalStrut (5));
    bottomBox.add (labelBox);

    // Final layout: the component and the button column side by side on top, then the progress bar
    // and the status label below.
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
    updateVehicleOptionPrice.init();
  }

  /*
  ================================================================
   Start process
  ================================================================
  */

  private void startProcess() throws Exception
  {
    // Disabling Start before launching keeps a second worker from being created by another click.
    startProcess.setEnabled (false);
    cancelProcess.setEnabled (true);
    updateVehicleOptionPriceThread = new UpdateVehicleOptionPriceThread();
    updateVehicleOptionPriceThread.start();
  }

  /*
  ================================================================
   Stop process
  ================================================================
  */

  private void stopProcess()
  {
    // Only reachable after startProcess has assigned the worker, since Stop is enabled only there.
    updateVehicleOptionPriceThread.cancel();
  }

  /*
  ================================================================
   This method is called from inside the process thread to update the different variables (label, status bars, percentage, etc...).
  ================================================================
  */

  public void setProgressLabel (final String s)
  {
    // Called from the worker thread, so the label change is queued onto the event thread rather
    // than applied directly.
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        progressLabel.setText (s);
      }
    });
  }

  public void setProgress (Long itemCountParam,Long numberOfItemsParam)
  {
    // Unboxing happens here on the caller's thread, so a null argument throws NullPointerException
    // before anything is queued, and the runnable captures plain longs.
    final long itemCount = itemCountParam;
    final long numberOfItems = numberOfItemsParam;
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        // Example: 3 of 8 rows gives 0.375 * 100 = 37.5, rounded to 38, so the bar shows 38%; the
        // last row gives 100.
        Double progressPct = new Double (Math.round (((double) itemCount / (double) numberOfItems) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue (progress);
        progressBar.setString (progress + "%");
      }
    });
  }

  /*
  ================================================================
   These methods are called from inside the process thread when
   the process is aborted, completed or fails.
  ================================================================
  */

  public void processAborted()
  {
    // The message is queued to the event thread while dispose runs at once on the calling thread.
    updateVehicleOptionPriceMessage ("Process aborted","Red Kite - Update Vehicle Option Price");
    dialog.dispose();
  }

  public void processCompleted()
  {
    updateVehicleOptionPriceMessage ("The vehicle option prices have been updated","Red Kite - Update Vehicle Option Price");
    dialog.dispose();
  }

  /**
   * Both the error box and the dispose run in one queued task, so the dialog is disposed only
   * after the modal error box is dismissed.
   */
  public void updateVehicleOptionPriceException (final String exceptionMessage,final String exceptionTitle)
  {
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog (Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
        dialog.dispose();
      }
    });
  }

  public void updateVehicleOptionPriceMessage (final String messageText,final String messageTitle)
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
  INNER CLASS : Vehicle option process THREAD
  ====================================================
  */

  class UpdateVehicleOptionPriceThread extends Thread
    {
      /**
       * Set false by cancel from the event thread or the window listener and read by the worker
       * after each row.
       */
      private boolean keepRunning = true;
      /**
       * Passed as the nanosecond argument of sleep, giving a pause of 0 ms plus 1 ns between rows.
       */
      private int sleepTime = 1;
      /**
       * Row total captured once before the loop and used as the progress denominator; the loop
       * itself re-reads getRowCount on each pass.
       */
      private long numberOfRecords = 0;
      private long recordCount = 0;

      /*
      ================================================================
       This method initialises the process thread.
      ================================================================
      */

      private void init() throws Exception
      {
        setProgressLabel ("Preparing ...");
      }

      /*
      ================================================================
       This method is automatically called when tread starts.
      ================================================================
      */

      public void run()
      {
        try
        {
          // init only posts the Preparing label; the row loop follows it.
          init();
          updateVehicleOptionPrice();
        }
        catch (Exception e)
        {
          // Any exception from either step rolls back the db connection, ignoring a failed
          // rollback so the original message is what the user sees, and returns before
          // processCompleted.
          try {DatabaseManager.rollback ("db");} catch (Exception x) {}
          updateVehicleOptionPriceException (e.getMessage(),"Red Kite - Update Vehicle Option Price");
          return;
        }
        // Reached whenever updateVehicleOptionPrice returns without throwing.
        processCompleted();
      }

      /*
      ================================================================
       This method is used to ask the process to stop from outside the thread;
       it stops after the current record.
      ================================================================
      */

      public void cancel()
      {
        keepRunning = false;
      }

      /*
      ================================================================
       This method is used to Update the vehicle option prices.
      ================================================================
      */

      private void updateVehicleOptionPrice() throws Exception
      {
        String productCode;
        // One amount field is reused for every row.
        LightAmountField price = new LightAmountField();
        price.setAmountFormat (Params.amountFormat);

        numberOfRecords = updateVehicleOptionPrice.getRowCount();
        for (int row = 0; row < updateVehicleOptionPrice.getRowCount(); row++)
        {
          // Column 0 must hold a String product code and column 1 the price text; any other cell
          // type throws ClassCastException, which run turns into a rollback and an error box.
          productCode = (String) updateVehicleOptionPrice.getValueAt (row,0);
          price.setAmount (((String) updateVehicleOptionPrice.getValueAt (row,1)));
          // The cell text is parsed with the application amount format for the SQL.
          updateVehicleOptionPrice (productCode,price.getAmount());
          recordCount++;
          setProgress (recordCount,numberOfRecords);
          // The flag is checked after the row's update and progress report, so the row in flight
          // is still sent before db is rolled back; commit is reached only when the loop finishes.
          if (!keepRunning)
          {
            try {DatabaseManager.rollback ("db");} catch (Exception ex) {}
            processAborted();
            return;
          }
          sleep (0,sleepTime);
        }
        try
        {
          // The single commit comes after every row; on failure db is rolled back and the
          // SQLException is rewrapped with its SQL state and vendor error code appended.
          DatabaseManager.commit ("db");
        }
        catch (SQLException ex)
        {
          try {DatabaseManager.rollback ("db");} catch (Exception x) {}
          throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      /*
      ================================================================
       This method is used to Update the vehicle option prices in the database.
      ================================================================
      */

      private void updateVehicleOptionPrice (String productCode,double newPrice) throws Exception
      {
        // The price goes in as the double's string form, and the product code is passed through
        // StringManager.SQLStringFormat before being placed in quotes.
        String update = " update tblVehicleOption" +
                        " set    Price = " + newPrice +
                        " where  ProductCode = '" + StringManager.SQLStringFormat (productCode) + "'";

        // newPrice enters the SQL as Java's string form of the double, so 12.5 becomes 12.5 and
        // 10000000.0 becomes 1.0E7.
        try
        {
          // Issued on the db_statement name while commit and rollback use db; an SQLException is
          // rethrown as a plain Exception in the form message [SQLState] Database error code:N,
          // which run shows to the user.
          DatabaseManager.executeUpdate ("db_statement",update);
        }
        catch (SQLException ex)
        {
          throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
    }
}
