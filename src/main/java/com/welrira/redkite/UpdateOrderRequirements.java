/*
 * Walks every row of tblOrder and rewrites its RequirementNotes as HTML, showing a modal progress
 * dialog while a worker thread does the work. The constructor first counts the orders, since that
 * total is the divisor for every progress update. It then builds and shows the dialog, and the
 * dialog's open event starts the worker. The worker fetches one order at a time in ascending ID
 * order, converts its notes, then updates and commits that row alone. It posts each progress step
 * and any error to the event thread. Closing the dialog only raises a stop flag, which the worker
 * checks after each committed row.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class UpdateOrderRequirements {

   /**
    * Total taken once by init(); it stays 0 if the count query returns no row. With an empty table
    * the worker finds no row and never calls setProgress, so no division by zero occurs.
    */
   private int numberOfRecords = 0;
   /**
    * Incremented only by the worker thread after each commit; setProgress copies it before handing
    * it to the event thread.
    */
   private int recordCount = 0;
   private int commitRate = 100;
   /**
    * Created before the dialog so that both window listeners can reach it; windowClosing still
    * guards against null.
    */
   private UpdateOrderRequirementsThread updateOrderRequirementsThread = null;

   private EscapeDialog dialog;

   private JProgressBar progressBar;
   private JLabel progressLabel;

   UpdateOrderRequirements() throws Exception {
      try {
         init();
      } catch (Exception e) {
         throw e;
      }
      // The worker starts once the dialog has opened: it fills in the dialog's progress bar and
      // disposes of the dialog, and setVisible(true) does not return until the dialog is disposed.
      updateOrderRequirementsThread = new UpdateOrderRequirementsThread();
      progressDialog();
   }

   /**
    * Fills numberOfRecords from a single count query; this must finish before progressDialog()
    * runs, because the dialog's open event starts the worker.
    */
   private void init() throws Exception {

      String query = " select count(*) from\t tblOrder";

      try {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
         if (resultSet.next()) {
            numberOfRecords = resultSet.getInt(1);
         }
         resultSet.close();
      } catch (SQLException ex) {
         // The SQLException is rewrapped into a plain Exception whose message carries the SQL
         // state and vendor code, in the form "message [state] Database error code:n".
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
   }

   private void progressDialog() {

      // Modal and owned by the main frame, so the setVisible(true) at the end of this method
      // blocks the caller.
      dialog = new EscapeDialog(Params.frame, "Update Order Requirements", true);
      dialog.addWindowListener(new WindowAdapter() {
         // The worker starts only once the window is actually open, so its dispose() can never run
         // before the dialog has been shown.
         public void windowOpened(WindowEvent e) {
            updateOrderRequirementsThread.start();
         }
         // Only requests a stop: the worker finishes and commits its current row, then leaves its
         // loop and disposes the dialog itself.
         public void windowClosing(WindowEvent e) {
            if (updateOrderRequirementsThread != null) {
               updateOrderRequirementsThread.cancel();
            }
         }
      });

      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize(new Dimension(400, 25));
      progressBar.setStringPainted(true);

      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      JPanel progressPanel = new JPanel();
      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);

      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel);

      Box detailBox = Box.createVerticalBox();

      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();

      progressBox.add(progressPanel);
      labelBox.add(labelPanel);

      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox);

      dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      dialog.getContentPane().add(detailBox);

      dialog.pack();

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();

      // Centres the packed dialog; a dialog taller than the screen is positioned as if it were
      // half the screen high, and a wider one as if it were screen width.
      if (dialogSize.height > screenSize.height) {
         dialogSize.height = screenSize.height / 2;
      }
      if (dialogSize.width > screenSize.width) {
         dialogSize.width = screenSize.width;
      }
      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      dialog.setVisible(true);
   }

   private void setProgress() {
      // The count is snapshotted here because the runnable runs later, when the worker may already
      // have moved on.
      final int count = recordCount;
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            // Rounds to a whole percent, for example 37 of 150 records gives 24.67, which is shown
            // as 25%.
            Double progressPct = new Double(Math.round((double) count / numberOfRecords * 100));
            int progress = progressPct.intValue();
            progressBar.setValue(progress);
            progressBar.setString(progress + "%");
            NumberFormat numberFormat = NumberFormat.getInstance();
            progressLabel.setText("    " + numberFormat.format(count)
            + " records processed [out of "
            + numberFormat.format(numberOfRecords) + "]");
         }
      });
   }

   /**
    * Runs on the event thread: it shows the error, then disposes the dialog, which lets the
    * blocked constructor return.
    */
   private void updateOrderRequirementsException(final String exceptionMessage, final String exceptionTitle) {
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            dialog.dispose();
         }
      });
   }

   class UpdateOrderRequirementsThread extends Thread {

      /**
       * Cleared by cancel() from the window-closing handler and read by the worker after each
       * committed row.
       */
      private boolean keepRunning = true;

      /**
       * Ends in exactly one of two ways: normal completion disposes the dialog directly, while any
       * exception is reported and the dialog is disposed from the event thread.
       */
      public void run() {
         try {
            updateOrderRequirements();
            dialog.dispose();
         } catch (Exception e) {
            updateOrderRequirementsException(e.getMessage(), "Error");
         }
      }

      public void cancel() {
         keepRunning = false;
      }

      /**
       * Pages through the table by key: each pass asks for rows with an ID above the last one
       * processed and reads only the first. Because currOrderID moves only after a commit, the
       * walk resumes correctly on the next pass and ends when no higher ID remains.
       */
      private void updateOrderRequirements() throws Exception {

         long currOrderID = 0;

         try {
            while (true) {
               boolean run = false;
               long orderID = 0;
               String requirementNotes = "";

               String query = " select ID,        RequirementNotes"
               + " from   tblOrder"
               + " where  ID > " + currOrderID
               + " order by ID";

               ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
               if (resultSet.next()) {
                  orderID = resultSet.getLong(1);
                  requirementNotes = resultSet.getString(2);
                  run = true;
               }
               resultSet.close();

               if (!run) {
                  break;
               }

               // Null notes stay null, so the concatenation below writes the bare word null, for
               // example "RequirementNotes = null where ID = 5", which stores SQL NULL.
               if (requirementNotes != null) {

                  // Plain-text notes are trimmed, their newlines turned into <br>, and the result
                  // is wrapped in a full HTML page inside a single paragraph; for example "a\nb"
                  // becomes "<p>a<br>b</p>" within the body.
                  if (!requirementNotes.startsWith("<html")) {

                     requirementNotes = StringManager.replaceString(requirementNotes.trim(), "\n", "<br>");

                     requirementNotes = "<html xmlns=\"http://www.w3.org/1999/xhtml\"> "
                     + "<head> "
                     + "<style type=\"text/css\"> "
                     + "                    body { "
                     + "                        font-family: Tahoma; "
                     + "                    } "
                     + "                    h1 { "
                     + "                       font-family: Tahoma; "
                     + "                       font-size: 24pt; "
                     + "                       font-weight: normal; "
                     + "                       color: #003366; "
                     + "                       border-bottom: solid 1px #003366; "
                     + "                    } "
                     + "                    p { "
                     + "                       font-family: Tahoma; "
                     + "                       font-size: 10pt; "
                     + "                       font-weight: normal; "
                     + "                    } "
                     + "                    p.fineprint{ "
                     + "                        font-size: 8pt; "
                     + "                        text-align: center; "
                     + "                    } "
                     + "                    span.comment { "
                     + "                        border: solid 1px #FFFF00; "
                     + "                        background-color: #FFFFCC; "
                     + "                    } "
                     + "                 </style> "
                     + " <meta name=\"generator\" content=\"EditLive! 6.5.3.23\" /> <meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" /> "
                     + "</head> "
                     + "<body> "
                     + "<p>" + requirementNotes + "</p> "
                     + "</body> "
                     + "</html>";

                  }
                  else {

                     // Notes that already start with "<html" get newlines converted only between
                     // "<body>" and "</body>". A body tag with attributes, such as "<body
                     // class=x>", does not match, and the notes are left unchanged.
                     int i = requirementNotes.indexOf("<body>");

                     if (i > 0) {
                        // The search starts at the body tag, so an earlier "</body>" is ignored;
                        // with "<html><body>\nx\n</body></html>", i is 6 and the trimmed middle
                        // "x" is spliced back between the tags.
                        int j = requirementNotes.indexOf("</body>", i);
                        if (j > 0) {
                           String s1 = requirementNotes.substring(0, i + 6);
                           String s2 = requirementNotes.substring(i + 6, j);
                           String s3 = requirementNotes.substring(j);

                           s2 = StringManager.replaceString(s2.trim(), "\n", "<br>");
                           requirementNotes = s1
                           + s2
                           + s3;
                        }
                     }
                  }

                  // The converted text is passed through StringManager.SQLStringFormat and wrapped
                  // in single quotes, so it goes into the statement as a string literal.
                  requirementNotes = "'" + StringManager.SQLStringFormat(requirementNotes) + "'";
               }

               String update = " update " + "tblOrder" + " set"
               + "    RequirementNotes = " + requirementNotes
               + " where  ID = " + orderID;
               DatabaseManager.executeUpdate("db_statement", update);
               // Each row is committed on its own, so rows already finished stay converted if the
               // run is cancelled or fails later.
               DatabaseManager.commit("db");
               // The cursor advances only after the commit, so the next query starts just past
               // this row.
               currOrderID = orderID;
               recordCount++;
               setProgress();
               // The stop flag is checked after the row is committed and counted, so a cancelled
               // run never leaves a row half done.
               if (!keepRunning) {
                  break;
               }

               // A 1-nanosecond pause between rows that gives other threads a chance to run.
               sleep(0, 1);
            }
         } catch (SQLException ex) {
            // Rolls back only the current, uncommitted row; any failure of the rollback is
            // swallowed so that the original SQL error is the one reported.
            try {
               DatabaseManager.rollback("db");
            } catch (Exception e) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }
   }
}
