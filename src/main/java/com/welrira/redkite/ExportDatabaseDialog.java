/*
 * Exports each table to its own XML file without blocking the window. The constructor builds the
 * dialog and shows it modally, so it returns only once the dialog is disposed. Start checks the
 * folder, locks the inputs and runs ExportDatabaseThread. That thread walks the tables through
 * exportTable, writeColumn and isXMLText, reporting progress back to the dialog. The Stop button
 * and closing the window both only clear the thread's keepRunning flag, which the thread checks
 * between tables. The thread ends with exactly one of processCompleted, processAborted or
 * exportDatabaseException, and each of these disposes the dialog.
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Modal dialog that writes every table of Params.getDataTables to the chosen folder on a
 * background thread, one file per table named after it (e.g. tblCustomer.xml), showing progress
 * and allowing a stop after the current table. Each file reads:
 * <pre>
 * &lt;table name="tblCustomer"&gt;
 * &lt;row&gt;&lt;column name="ID"&gt;1&lt;/column&gt;&lt;column name="Notes" null="true"/&gt;...&lt;/row&gt;
 * &lt;/table&gt;
 * </pre>
 * The columns are those of "select * from" the table. A value is written as text: numbers in
 * plain decimal, dates, times and timestamps as java.sql.Date, Time and Timestamp print them,
 * booleans as true or false. Binary values, and text holding a carriage return or a character
 * that XML 1.0 can't hold, are written as Base64 (of the text's UTF-8 bytes) with base64="true".
 * ImportDatabaseDialog reads the files back.
 */
class ExportDatabaseDialog
{
  /*
  ================================================================
  Private members
  ================================================================
  */
  private EscapeDialog dialog;
  /**
   * Holds the target folder path. It starts as the working directory and is trimmed before use, so
   * surrounding spaces never reach the file system.
   */
  private JTextField folderName;
  private JButton chooseFolder;
  private JButton startProcess;
  private JButton cancelProcess;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  /**
   * Stays null until Start is pressed, which is why the window listener tests it before
   * cancelling.
   */
  private ExportDatabaseThread exportDatabaseThread = null;

  /*
  ================================================================
   Constructor method.
  ================================================================
  */

  ExportDatabaseDialog ()
  {
    // The components must exist before init gives them values. Because the dialog is modal,
    // setVisible blocks here until the export ends or the window is closed.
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
    dialog = new EscapeDialog (Params.frame,"Red Kite - Export Database", true);

    dialog.addWindowListener( new WindowAdapter()
    {
      public void windowOpened  ( WindowEvent e){}
      // Closing the window asks a running export to stop after its current table.
      public void windowClosing ( WindowEvent e){if (exportDatabaseThread != null) exportDatabaseThread.cancel();}
      // Disposing the dialog at the end of an export also fires windowClosed. Cancelling then only
      // clears the flag of a thread that has already finished.
      public void windowClosed  ( WindowEvent e){if (exportDatabaseThread != null) exportDatabaseThread.cancel();}
      });

    dialog.getContentPane().setLayout (new FlowLayout (FlowLayout.CENTER,0,0));
    dialog.getContentPane().add (setupPanel());
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // Component.getSize returns a new Dimension, so these clamps affect only the centring
    // arithmetic, not the dialog's size. For example, a dialog 1200 high on a 1080 screen is
    // treated as 540 high and placed at y = 270.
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
    folderName = new JTextField (30);

    chooseFolder = new JButton ("Browse");
    chooseFolder.setMnemonic ('B');
    chooseFolder.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          chooseFolder();
        }
      });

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
            // Validation failures from startProcess, such as a blank folder or one that can't be
            // made, arrive here. The dialog stays open so the folder can be corrected and Start
            // pressed again.
            JOptionPane.showMessageDialog (dialog,ex.getMessage(),"Red Kite - Export Database",JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    cancelProcess = new JButton ("Stop");
    cancelProcess.setPreferredSize (new Dimension (75,25));
    cancelProcess.setMnemonic ('O');
    // Stop is enabled only after a thread exists, so stopProcess never sees a null thread.
    cancelProcess.setEnabled (false);
    cancelProcess.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          stopProcess();
        }
      });

    // The range 0 to 100 matches the whole percentages that setProgress computes.
    progressBar = new JProgressBar (JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize (new Dimension (300,25));
    progressBar.setStringPainted (true);
    // A single space rather than empty text gives the label a line's height when the dialog is
    // packed, so the layout doesn't jump when the first message appears.
    progressLabel = new JLabel (" ");
    progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
    progressLabel.setForeground (Color.black);

    JPanel folderPanel = new JPanel();
    folderPanel.setLayout (new FlowLayout (FlowLayout.LEFT,5,0));
    folderPanel.add (new JLabel ("Export to folder"));
    folderPanel.add (folderName);
    folderPanel.add (chooseFolder);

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

    topBox.add (folderPanel);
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
    folderName.setText (System.getProperty ("user.dir"));
  }

  /*
  ================================================================
   Choose the folder
  ================================================================
  */

  private void chooseFolder()
  {
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
    fc.setMultiSelectionEnabled (false);
    fc.setCurrentDirectory (new File (folderName.getText()));
    if (fc.showSaveDialog (dialog) == JFileChooser.APPROVE_OPTION)
    {
      // Only an approved choice replaces the typed path; cancelling the chooser keeps it.
      folderName.setText (fc.getSelectedFile().getPath());
    }
  }

  /*
  ================================================================
   Start process
  ================================================================
  */

  private void startProcess() throws Exception
  {
    // A blank or all-space entry is rejected before any directory is touched.
    if (folderName.getText().trim().equals(""))
    {
      throw new Exception ("Please choose a folder");
    }
    File folder = new File (folderName.getText().trim());
    // The result of mkdirs is ignored. The isDirectory check that follows covers a folder that
    // already existed, one just made, and a path that names an ordinary file.
    folder.mkdirs();
    if (!folder.isDirectory())
    {
      throw new Exception ("The folder " + folder.getPath() + " can't be made");
    }

    // These controls are never re-enabled, because every way the thread can end disposes the
    // dialog. This keeps a second export from starting over the first.
    folderName.setEnabled (false);
    chooseFolder.setEnabled (false);
    startProcess.setEnabled (false);
    cancelProcess.setEnabled (true);

    exportDatabaseThread = new ExportDatabaseThread (folder);
    exportDatabaseThread.start();
  }

  /*
  ================================================================
   Stop process
  ================================================================
  */

  private void stopProcess()
  {
    // Only sets the flag. The table being written is finished, and its file completed, before the
    // thread stops.
    exportDatabaseThread.cancel();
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
    // This is the share of tables done, rounded to a whole percent. With 3 tables, 1/3 becomes
    // 33.3 and then 33, and 2/3 becomes 66.7 and then 67.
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
    // The message is only queued, so the dialog is disposed without waiting for it to be
    // acknowledged.
    exportDatabaseMessage ("Process aborted","Red Kite - Export Database");
    dialog.dispose();
  }

  public void processCompleted()
  {
    exportDatabaseMessage ("The database has been exported","Red Kite - Export Database");
    dialog.dispose();
  }

  /**
   * Both the error box and the dispose run later on the event queue, in that order, so the error
   * shows while the dialog still exists.
   */
  public void exportDatabaseException (final String exceptionMessage,final String exceptionTitle)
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

  /**
   * Returns at once. The box appears once the event queue reaches it, and its owner is the main
   * frame rather than this dialog, which may already be gone.
   */
  public void exportDatabaseMessage (final String messageText,final String messageTitle)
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
  INNER CLASS : Export database process THREAD
  ====================================================
  */

  class ExportDatabaseThread extends Thread
    {
      /**
       * Written by cancel from the event thread and read by the export loop after each table.
       */
      private boolean keepRunning = true;
      private File folder;

      ExportDatabaseThread (File folder)
      {
        this.folder = folder;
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
          setProgressLabel ("Preparing ...");
          exportDatabase();
        }
        catch (Exception e)
        {
          // Any failure, including a wrapped SQLException, ends the export here. Files already
          // written stay on disk, and the failing table's file may be partly written. The return
          // skips the completion message.
          exportDatabaseException (e.getMessage(),"Red Kite - Export Database");
          return;
        }
        // If the flag was cleared, exportDatabase has already reported the abort, so completion is
        // not reported a second time.
        if (keepRunning) processCompleted();
      }

      /*
      ================================================================
       This method is used to ask the process to stop from outside the thread;
       it stops after the current table.
      ================================================================
      */

      public void cancel()
      {
        keepRunning = false;
      }

      /*
      ================================================================
       This method is used to export the tables, one file each.
      ================================================================
      */

      private void exportDatabase() throws Exception
      {
        Vector<DataTable> tables = Params.getDataTables();

        for (int i = 0; i < tables.size(); i++)
        {
          setProgressLabel ("Exporting " + tables.elementAt (i).getDescription() + " ...");
          try
          {
            exportTable (tables.elementAt (i));
          }
          catch (SQLException ex)
          {
            // Flattens the SQL error into a single message with its SQL state and vendor code
            // appended, which run shows as-is.
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
          // Progress advances once per finished table; with 4 tables it reads 25, 50, 75 and 100
          // percent.
          setProgress (i + 1,tables.size());
          // The flag is checked only after a table is fully written. A stop pressed during the
          // last table still reports an abort, even though every file was written.
          if (!keepRunning)
          {
            processAborted();
            return;
          }
        }
      }

      /*
      ================================================================
       This method is used to write the rows of a table to its file.
      ================================================================
      */

      private void exportTable (DataTable table) throws Exception
      {
        // The table and key column names come from the program, never from the user.
        String query = " select * from " + table.getTableName() +
                       " order by " + String.join (", ",table.getKeyFields());

        // The statement is prepared before the file is opened, so a query that fails to prepare
        // leaves no file behind.
        PreparedStatement statement = DatabaseManager.db.prepareStatement (query);
        // Creates the file, or overwrites one left by an earlier export, named after the table. It
        // is encoded in UTF-8 to match the bytes that Base64 text is built from.
        Writer out = new OutputStreamWriter (new FileOutputStream (new File (folder,table.getTableName() + ".xml")),StandardCharsets.UTF_8);
        try
        {
          ResultSet resultSet = statement.executeQuery();
          ResultSetMetaData metaData = resultSet.getMetaData();

          // The header goes straight to the Writer before the stream writer exists, so it is the
          // first thing in the file; the stream writer itself never writes a document start.
          out.write (Params.xmlFileHeader + "\n");
          XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter (out);
          xml.writeStartElement ("table");
          xml.writeAttribute ("name",table.getTableName());
          // These newline characters put each row on its own line. A reader sees them as
          // whitespace text between elements.
          xml.writeCharacters ("\n");

          while (resultSet.next())
          {
            xml.writeStartElement ("row");
            for (int column = 1; column <= metaData.getColumnCount(); column++)
            {
              // Each column's name comes from the result metadata, and its JDBC type decides how
              // writeColumn reads the value.
              writeColumn (xml,metaData.getColumnName (column),resultSet,column,metaData.getColumnType (column));
            }
            xml.writeEndElement();
            xml.writeCharacters ("\n");
          }
          resultSet.close();

          xml.writeEndElement();
          xml.writeCharacters ("\n");
          xml.flush();
          // Closing an XMLStreamWriter does not close the underlying Writer, so the finally block
          // closes the file.
          xml.close();
        }
        finally
        {
          // Runs on failure too: the file handle and the statement are always released, though a
          // partial file remains.
          out.close();
          statement.close();
        }
      }

      /*
      ================================================================
       This method is used to write one column's value, read by its JDBC type.
      ================================================================
      */

      private void writeColumn (XMLStreamWriter xml,String name,ResultSet resultSet,int column,int type) throws Exception
      {
        // A null value at the end of the switch means SQL NULL, whatever the type.
        String value;
        boolean base64 = false;

        switch (type)
        {
          case Types.BINARY:
          case Types.VARBINARY:
          case Types.LONGVARBINARY:
          case Types.BLOB:
            // Binary data is always Base64-encoded, even when it is printable; for example, the
            // bytes 1, 2, 3 become "AQID".
            byte[] bytes = resultSet.getBytes (column);
            value = (bytes == null) ? null : Base64.getEncoder().encodeToString (bytes);
            base64 = true;
            break;
          case Types.DATE:
            // Dates print as yyyy-mm-dd and times as hh:mm:ss. Timestamps add a fraction of a
            // second with trailing zeros removed, keeping at least ".0".
            java.sql.Date date = resultSet.getDate (column);
            value = (date == null) ? null : date.toString();
            break;
          case Types.TIME:
            java.sql.Time time = resultSet.getTime (column);
            value = (time == null) ? null : time.toString();
            break;
          case Types.TIMESTAMP:
            java.sql.Timestamp timestamp = resultSet.getTimestamp (column);
            value = (timestamp == null) ? null : timestamp.toString();
            break;
          case Types.REAL:
            // Primitive getters return 0 or false for SQL NULL, so wasNull is what tells a NULL
            // apart from a real zero.
            float floatValue = resultSet.getFloat (column);
            // Float.toString gives the shortest text that reads back as the same float; for
            // example, 0.1f is written as 0.1.
            value = resultSet.wasNull() ? null : Float.toString (floatValue);
            break;
          case Types.FLOAT:
          case Types.DOUBLE:
            double doubleValue = resultSet.getDouble (column);
            value = resultSet.wasNull() ? null : Double.toString (doubleValue);
            break;
          case Types.BIT:
          case Types.BOOLEAN:
            boolean booleanValue = resultSet.getBoolean (column);
            value = resultSet.wasNull() ? null : Boolean.toString (booleanValue);
            break;
          case Types.TINYINT:
          case Types.SMALLINT:
          case Types.INTEGER:
          case Types.BIGINT:
          case Types.DECIMAL:
          case Types.NUMERIC:
            // Reading every integer and decimal type as BigDecimal keeps all digits of BIGINT and
            // wide DECIMAL values. toPlainString avoids exponent form, writing 1E+3 as 1000.
            java.math.BigDecimal number = resultSet.getBigDecimal (column);
            value = (number == null) ? null : number.toPlainString();
            break;
          default:
            // Character, large-text and any other types are read as text.
            value = resultSet.getString (column);
            if (value != null && !isXMLText (value))
            {
              // Text that would not survive XML unchanged is written as the Base64 of its UTF-8
              // bytes. For example, "a\r\nb" is encoded, because a parser would turn its carriage
              // return into a line feed.
              value = Base64.getEncoder().encodeToString (value.getBytes (StandardCharsets.UTF_8));
              base64 = true;
            }
            break;
        }

        if (value == null)
        {
          // A NULL is an empty element marked null="true". This keeps it distinct from an empty
          // string, which is written as a start and end tag with no text.
          xml.writeEmptyElement ("column");
          xml.writeAttribute ("name",name);
          xml.writeAttribute ("null","true");
          return;
        }

        xml.writeStartElement ("column");
        xml.writeAttribute ("name",name);
        // The marker tells the reader to decode; empty binary data still carries it, with empty
        // text.
        if (base64) xml.writeAttribute ("base64","true");
        // The stream writer escapes markup characters such as & and < in the text.
        xml.writeCharacters (value);
        xml.writeEndElement();
      }

      /*
      ================================================================
       True when the text reads back from XML 1.0 as it is: no carriage
       return (a parser turns it into a line feed) and no character that
       XML 1.0 can't hold.
      ================================================================
      */

      private boolean isXMLText (String value)
      {
        for (int i = 0; i < value.length(); i++)
        {
          char c = value.charAt (i);
          // Rejects control characters below 0x20 other than tab and line feed, which includes the
          // carriage return, and the noncharacters U+FFFE and U+FFFF. For example, "a\tb" passes
          // while text holding U+0007 fails.
          if ((c < 0x20 && c != '\t' && c != '\n') || c == 0xFFFE || c == 0xFFFF)
          {
            return false;
          }
        }
        return true;
      }
    }
}
