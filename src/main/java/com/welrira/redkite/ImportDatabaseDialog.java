/*
 * Reads the per-table XML files of a chosen folder back into the database on a worker thread,
 * while the modal dialog shows progress and offers Stop. The Start button checks the folder, then
 * hands it to ImportDatabaseThread. The thread walks Params.getDataTables in order and calls
 * importTable for each table that has a file. importTable reads the table's columns and JDBC types
 * from its metadata, then streams the XML row by row, deleting by key and inserting through
 * setValue. The shared keepRunning flag is set by Stop or by closing the window and is checked
 * after every row, so the current table ends and rolls back.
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
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Modal dialog that reads the files that ExportDatabaseDialog writes (one file per table of
 * Params.getDataTables, e.g. tblCustomer.xml) from the chosen folder back into the tables on a
 * background thread, showing progress and allowing a stop after the current row. Tables are read
 * in the order of Params.getDataTables, so a table comes after those its keys refer to; a table
 * without a file is left as it is. Each row of a file replaces the row with the same key columns:
 * that row is deleted and the file's row inserted. Each table is one transaction on the db
 * connection: it is committed when all its rows are in, and rolled back on an error or a stop,
 * leaving the tables before it committed. A column of the table missing from the file's row is
 * inserted as null; each value is converted to the column's JDBC type.
 */
class ImportDatabaseDialog
{
  /*
  ================================================================
  Private members
  ================================================================
  */
  private EscapeDialog dialog;
  /**
   * Field, Browse button and Start button are disabled together once an import starts, and Stop is
   * enabled, so only one thread is ever started per dialog.
   */
  private JTextField folderName;
  private JButton chooseFolder;
  private JButton startProcess;
  private JButton cancelProcess;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  /**
   * Stays null until Start passes its checks; the window listener tests for null because the
   * dialog can be closed before any import runs.
   */
  private ImportDatabaseThread importDatabaseThread = null;

  /*
  ================================================================
   Constructor method.
  ================================================================
  */

  ImportDatabaseDialog ()
  {
    createDialog();
    init();
    // The dialog is modal, so this call returns only after it is disposed. Constructing the object
    // therefore runs the whole import interaction.
    dialog.setVisible (true);
  }

  /*
  ================================================================
   Create the modal dialog and centre it on the screen.
  ================================================================
  */

  private void createDialog()
  {
    dialog = new EscapeDialog (Params.frame,"Red Kite - Import Database", true);

    dialog.addWindowListener( new WindowAdapter()
    {
      public void windowOpened  ( WindowEvent e){}
      // Closing the window asks a running import to stop after its current row; the
      // current table then rolls back.
      public void windowClosing ( WindowEvent e){if (importDatabaseThread != null) importDatabaseThread.cancel();}
      // Cancelling again on windowClosed is harmless because cancel only clears a flag.
      public void windowClosed  ( WindowEvent e){if (importDatabaseThread != null) importDatabaseThread.cancel();}
      });

    dialog.getContentPane().setLayout (new FlowLayout (FlowLayout.CENTER,0,0));
    dialog.getContentPane().add (setupPanel());
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // Only the copy used for the centring sum is clipped; the dialog keeps its packed size. An
    // oversized height is taken as half the screen height.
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
            // Any check that startProcess fails is shown here, and the dialog stays open with its
            // controls unchanged so another folder can be chosen.
            JOptionPane.showMessageDialog (dialog,ex.getMessage(),"Red Kite - Import Database",JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    cancelProcess = new JButton ("Stop");
    cancelProcess.setPreferredSize (new Dimension (75,25));
    cancelProcess.setMnemonic ('O');
    cancelProcess.setEnabled (false);
    cancelProcess.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          stopProcess();
        }
      });

    progressBar = new JProgressBar (JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize (new Dimension (300,25));
    progressBar.setStringPainted (true);
    progressLabel = new JLabel (" ");
    progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
    progressLabel.setForeground (Color.black);

    JPanel folderPanel = new JPanel();
    folderPanel.setLayout (new FlowLayout (FlowLayout.LEFT,5,0));
    folderPanel.add (new JLabel ("Import from folder"));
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
    // The default folder is the process's working directory, and the Browse chooser also opens
    // there.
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
    if (fc.showOpenDialog (dialog) == JFileChooser.APPROVE_OPTION)
    {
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
    // Each failed check throws with a message for the Start listener's error box, before any
    // control is disabled or any thread is started.
    if (folderName.getText().trim().equals(""))
    {
      throw new Exception ("Please choose a folder");
    }
    File folder = new File (folderName.getText().trim());
    if (!folder.isDirectory())
    {
      throw new Exception ("The folder " + folder.getPath() + " does not exist");
    }
    // At least one table must have its file; this also guarantees the table list is not empty, so
    // setProgress never divides by zero.
    boolean found = false;
    for (DataTable table : Params.getDataTables())
    {
      if (new File (folder,table.getTableName() + ".xml").isFile()) found = true;
    }
    if (!found)
    {
      throw new Exception ("The folder " + folder.getPath() + " holds no exported tables");
    }

    folderName.setEnabled (false);
    chooseFolder.setEnabled (false);
    startProcess.setEnabled (false);
    cancelProcess.setEnabled (true);

    importDatabaseThread = new ImportDatabaseThread (folder);
    importDatabaseThread.start();
  }

  /*
  ================================================================
   Stop process
  ================================================================
  */

  private void stopProcess()
  {
    // Reachable only after Start, since the Stop button is enabled only once the thread exists.
    importDatabaseThread.cancel();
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
    // The casts avoid integer division. For example, 3 of 8 tables gives 0.375 × 100 = 37.5, which
    // rounds to 38 and shows "38%".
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
    importDatabaseMessage ("Process aborted","Red Kite - Import Database");
    // The message is queued on the event thread, while the dialog is disposed at once.
    dialog.dispose();
  }

  public void processCompleted()
  {
    importDatabaseMessage ("The database has been imported","Red Kite - Import Database");
    dialog.dispose();
  }

  public void importDatabaseException (final String exceptionMessage,final String exceptionTitle)
  {
    // Called from the worker thread, so the error box is shown on the event thread. The dialog is
    // disposed after the user closes the box.
    EventQueue.invokeLater (new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog (Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
        dialog.dispose();
      }
    });
  }

  public void importDatabaseMessage (final String messageText,final String messageTitle)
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
  INNER CLASS : Import database process THREAD
  ====================================================
  */

  class ImportDatabaseThread extends Thread
    {
      /**
       * Written from the event thread through cancel and read by the worker after each row and
       * each table.
       */
      private boolean keepRunning = true;
      private File folder;

      ImportDatabaseThread (File folder)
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
          importDatabase();
        }
        catch (Exception e)
        {
          importDatabaseException (e.getMessage(),"Red Kite - Import Database");
          return;
        }
        // processCompleted runs only while no stop has been asked. A stop seen inside
        // importDatabase has already led to processAborted there.
        if (keepRunning) processCompleted();
      }

      /*
      ================================================================
       This method is used to ask the process to stop from outside the thread;
       it stops after the current row, and the current table rolls back.
      ================================================================
      */

      public void cancel()
      {
        keepRunning = false;
      }

      /*
      ================================================================
       This method is used to import the tables, one transaction each.
      ================================================================
      */

      private void importDatabase() throws Exception
      {
        Vector<DataTable> tables = Params.getDataTables();

        for (int i = 0; i < tables.size(); i++)
        {
          DataTable table = tables.elementAt (i);
          File file = new File (folder,table.getTableName() + ".xml");
          if (file.isFile())
          {
            setProgressLabel ("Importing " + table.getDescription() + " ...");
            try
            {
              // Tables already committed stay committed whatever happens to this one; only the
              // current table's uncommitted rows are undone.
              importTable (table,file);
              if (!keepRunning)
              {
                // A failed rollback is ignored so that the abort is still reported and the dialog
                // closed.
                try {DatabaseManager.rollback ("db");} catch (Exception ex) {}
                processAborted();
                return;
              }
              DatabaseManager.commit ("db");
            }
            catch (SQLException ex)
            {
              try {DatabaseManager.rollback ("db");} catch (Exception x) {}
              // The SQL state and vendor code are added to the message, and the table's
              // description is put in front, before the exception reaches run's error box.
              throw new Exception (table.getDescription() + ": " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
              try {DatabaseManager.rollback ("db");} catch (Exception x) {}
              throw new Exception (table.getDescription() + ": " + ex.getMessage());
            }
          }
          // Progress counts every listed table, with or without a file, so the bar reaches 100%
          // after the last one.
          setProgress (i + 1,tables.size());
        }
      }

      /*
      ================================================================
       This method is used to replace the table's rows with those of its file.
       It returns early, leaving the work uncommitted, when asked to stop.
      ================================================================
      */

      private void importTable (DataTable table,File file) throws Exception
      {
        String tableName = table.getTableName();
        String[] keyFields = table.getKeyFields();

        // The table and column names come from the program and the table itself, never from the
        // file; the values are parameters.
        PreparedStatement columnsStatement = DatabaseManager.db.prepareStatement (" select * from " + tableName + " where 1 = 0");
        // The query never returns a row; only its metadata is read, giving each column's name and
        // JDBC type in table order.
        ResultSetMetaData metaData = columnsStatement.executeQuery().getMetaData();
        int columnCount = metaData.getColumnCount();
        String[] columnNames = new String[columnCount];
        int[] columnTypes = new int[columnCount];
        for (int column = 0; column < columnCount; column++)
        {
          columnNames[column] = metaData.getColumnName (column + 1);
          columnTypes[column] = metaData.getColumnType (column + 1);
        }
        columnsStatement.close();

        int[] keyColumns = new int[keyFields.length];
        String delete = " delete from " + tableName + " where ";
        for (int key = 0; key < keyFields.length; key++)
        {
          // A key field that is not a column of the table throws "No column" before any row is
          // touched.
          keyColumns[key] = columnIndex (columnNames,keyFields[key]);
          // With key fields ID and Line this builds " delete from tblX where ID = ? and Line = ?".
          // Parameter key+1 then matches the key's position.
          delete += (key == 0 ? "" : " and ") + keyFields[key] + " = ?";
        }

        // The insert lists every column in metadata order, so parameter column+1 always belongs to
        // columnNames[column]. Three columns give "values (?, ?, ?)".
        String insert = " insert into " + tableName + " (" + String.join (", ",columnNames) + ") values (";
        for (int column = 0; column < columnCount; column++)
        {
          insert += (column == 0 ? "?" : ", ?");
        }
        insert += ")";

        PreparedStatement deleteStatement = DatabaseManager.db.prepareStatement (delete);
        PreparedStatement insertStatement = DatabaseManager.db.prepareStatement (insert);
        InputStream in = new FileInputStream (file);
        try
        {
          XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader (in);
          // A row's values by lower-case column name: text, the bytes of a Base64 value, or null
          // for an SQL null.
          HashMap<String,Object> row = null;

          while (xml.hasNext())
          {
            int event = xml.next();
            if (event == XMLStreamConstants.START_ELEMENT && xml.getLocalName().equals ("row"))
            {
              // Each row starts with an empty map, so a value never carries over from the previous
              // row. A column absent from the file reads as null and is set to SQL null.
              row = new HashMap<String,Object>();
            }
            else if (event == XMLStreamConstants.START_ELEMENT && xml.getLocalName().equals ("column"))
            {
              // Names are lower-cased here and on lookup, so the file's column names match the
              // metadata's names without regard to case.
              String name = xml.getAttributeValue (null,"name").toLowerCase();
              boolean isNull = "true".equals (xml.getAttributeValue (null,"null"));
              boolean base64 = "true".equals (xml.getAttributeValue (null,"base64"));
              // getElementText consumes the column's text and its end element, so the loop's next
              // event is the following column or the row's end.
              String text = xml.getElementText();
              Object value = text;
              if (isNull)
              {
                value = null;
              }
              else if (base64)
              {
                value = Base64.getDecoder().decode (text);
              }
              row.put (name,value);
            }
            else if (event == XMLStreamConstants.END_ELEMENT && xml.getLocalName().equals ("row"))
            {
              // A missing or null key value stops the table with an error, since a delete with a
              // null parameter would match no row and the insert could duplicate a key.
              for (int key = 0; key < keyColumns.length; key++)
              {
                String name = columnNames[keyColumns[key]].toLowerCase();
                if (row.get (name) == null)
                {
                  throw new Exception ("A row in " + file.getName() + " has no value for its key " + keyFields[key]);
                }
                setValue (deleteStatement,key + 1,columnTypes[keyColumns[key]],row.get (name));
              }
              // A row that is new to the table deletes nothing; the insert then adds it.
              deleteStatement.executeUpdate();

              for (int column = 0; column < columnCount; column++)
              {
                setValue (insertStatement,column + 1,columnTypes[column],row.get (columnNames[column].toLowerCase()));
              }
              insertStatement.executeUpdate();

              // The stop is checked only after both statements, so a row is never half replaced.
              // The early return leaves the work uncommitted for importDatabase to roll back.
              if (!keepRunning)
              {
                return;
              }
            }
          }
          xml.close();
        }
        finally
        {
          // Runs on a normal end, on an early return for a stop and on any error, so the file and
          // both statements are closed in all three cases.
          in.close();
          deleteStatement.close();
          insertStatement.close();
        }
      }

      /*
      ================================================================
       This method returns the index of the column, matched without case.
      ================================================================
      */

      private int columnIndex (String[] columnNames,String name) throws Exception
      {
        // Returns the first column whose name matches without case; for example, key "id" finds
        // column "ID".
        for (int column = 0; column < columnNames.length; column++)
        {
          if (columnNames[column].equalsIgnoreCase (name)) return column;
        }
        throw new Exception ("No column " + name);
      }

      /*
      ================================================================
       This method sets a parameter from its value in the file, converted
       to the column's JDBC type. A Base64 value gives the bytes of a
       binary column, else the UTF-8 bytes of text.
      ================================================================
      */

      private void setValue (PreparedStatement statement,int parameter,int type,Object fileValue) throws Exception
      {
        if (fileValue == null)
        {
          // The column's own JDBC type is passed with the null, as setNull requires.
          statement.setNull (parameter,type);
          return;
        }

        byte[] bytes = null;
        String text;
        // A Base64 value and plain text are both turned into bytes and text. A binary column then
        // takes the bytes, and any other column takes the text, read as UTF-8.
        if (fileValue instanceof byte[])
        {
          bytes = (byte[]) fileValue;
          text = new String (bytes,StandardCharsets.UTF_8);
        }
        else
        {
          text = (String) fileValue;
          bytes = text.getBytes (StandardCharsets.UTF_8);
        }

        Object value;
        switch (type)
        {
          case Types.BINARY:
          case Types.VARBINARY:
          case Types.LONGVARBINARY:
          case Types.BLOB:
            value = bytes;
            break;
          case Types.DATE:
            // Date.valueOf takes yyyy-[m]m-[d]d, Time.valueOf hh:mm:ss and Timestamp.valueOf
            // yyyy-[m]m-[d]d hh:mm:ss[.f]. Any other form throws IllegalArgumentException, which
            // rolls back the table.
            value = java.sql.Date.valueOf (text);
            break;
          case Types.TIME:
            value = java.sql.Time.valueOf (text);
            break;
          case Types.TIMESTAMP:
            value = java.sql.Timestamp.valueOf (text);
            break;
          case Types.REAL:
            value = Float.valueOf (text);
            break;
          case Types.FLOAT:
          case Types.DOUBLE:
            value = Double.valueOf (text);
            break;
          case Types.BIT:
          case Types.BOOLEAN:
            // Boolean.valueOf gives true only for "true" in any case; any other text, "1"
            // included, gives false.
            value = Boolean.valueOf (text);
            break;
          case Types.TINYINT:
          case Types.SMALLINT:
          case Types.INTEGER:
            // Going through BigDecimal accepts "12.0" and "1E2" (100). A fraction such as "12.5",
            // or a value beyond int range, throws ArithmeticException and the table rolls back.
            value = Integer.valueOf (new java.math.BigDecimal (text).intValueExact());
            break;
          case Types.BIGINT:
            value = Long.valueOf (new java.math.BigDecimal (text).longValueExact());
            break;
          case Types.DECIMAL:
          case Types.NUMERIC:
            value = new java.math.BigDecimal (text);
            break;
          default:
            // Text, character and other types pass the text unchanged, and the driver converts it
            // to the stated type.
            value = text;
            break;
        }
        statement.setObject (parameter,value,type);
      }
    }
}
