/*
 * Runs a three-page card wizard: welcome, database details, then create. The Next button turns
 * into Create on the last page and into Finish after success. Create starts a background thread
 * that writes the definition file, has Params read it, opens connections, and creates every schema
 * table and the first parameter rows in one transaction. It then adds Windows shortcuts. The
 * thread touches Swing only through invokeLater. Success sets databaseCreated, which turns the
 * button into the launcher. Failure deletes the definition file and re-enables Back and Next for
 * another attempt.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;

/**
 * The first-run wizard shown by Setup. It asks for the database, writes the definition file,
 * creates the tables described by the schema file (Params.databaseSchemaFile) in the chosen
 * database with version Params.databaseVersion and the first parameter rows, optionally adds
 * Windows shortcuts, and then starts the application.
 */
class SetupWizard extends JPanel
{
  /*
  ================================================================
  Private members
  ================================================================
  */
  private static final String title = "Red Kite - Setup";

  /**
   * The page numbers double as the CardLayout names "0", "1" and "2", and as the order in which
   * Back and Next move.
   */
  private static final int PAGE_WELCOME = 0;
  private static final int PAGE_DATABASE = 1;
  private static final int PAGE_CREATE = 2;

  private Setup setup;
  private int page = PAGE_WELCOME;
  /**
   * Set on the event thread by processCompleted and read by nextPage to choose between Create and
   * Finish.
   */
  private boolean databaseCreated = false;
  /**
   * Decided once from the os.name prefix. It controls both whether the shortcut check boxes are
   * shown and whether the thread creates shortcuts.
   */
  private boolean windows = System.getProperty("os.name").startsWith("Windows");

  /**
   * Copied when the wizard is built: DatabaseManager.OpenDBConnections sorts
   * Params.supportedDatabases in place, which would break its pairing with
   * Params.supportedDatabaseNames.
   */
  private String[] databaseTypes = Params.supportedDatabases.clone();

  private CardLayout pageLayout = new CardLayout();
  private JPanel pages = new JPanel(pageLayout);

  /**
   * Combo box index i names the type databaseTypes[i]. The listener and writeDefinitionFile both
   * rely on that pairing.
   */
  private JComboBox<String> databaseType = new JComboBox<String>(Params.supportedDatabaseNames);
  private TextField dbServer = new TextField(20);
  private TextField dbPort = new TextField(20);
  private TextField dbName = new TextField(20);
  private TextField dbUsername = new TextField(20);
  private JPasswordField dbPassword = new JPasswordField(20);

  private JCheckBox desktopShortcut = new JCheckBox("Create a shortcut on the desktop", true);
  private JCheckBox startMenuShortcut = new JCheckBox("Create a shortcut in the Start menu", true);

  private JProgressBar progressBar;
  private JLabel progressLabel;

  private JButton back;
  private JButton next;
  private JButton cancel;

  /**
   * A new thread is made for each Create, since a Thread can be started only once.
   */
  private SetupWizardThread setupWizardThread = null;

  /*
  ================================================================
   Constructor method.
  ================================================================
  */

  SetupWizard(Setup setup)
  {
    this.setup = setup;

    setLayout(new BorderLayout(0, 10));
    setBackground(Color.white);

    // Each card's name is its page number as a string, the same key showPage uses.
    pages.add(setupWelcomePanel(), "" + PAGE_WELCOME);
    pages.add(setupDatabasePanel(), "" + PAGE_DATABASE);
    pages.add(setupCreatePanel(), "" + PAGE_CREATE);

    add(new JLabel(Images.setupTitleIcon), BorderLayout.NORTH);
    add(pages, BorderLayout.CENTER);
    add(setupButtonPanel(), BorderLayout.SOUTH);

    // showPage touches back, next and the progress bar, so it runs only after the create page and
    // the button panel have been built.
    showPage(PAGE_WELCOME);
  }

  /*
  ================================================================
   The pages of the wizard.
  ================================================================
  */

  private JPanel setupWelcomePanel()
  {
    Box textBox = Box.createVerticalBox();
    textBox.add(new JLabel("Welcome to " + Params.productName + "."));
    textBox.add(Box.createVerticalStrut(10));
    textBox.add(new JLabel("This wizard creates the " + Params.productName + " tables in an empty database"));
    textBox.add(new JLabel("and the definition file " + Params.definitionFile + " that points the program at it."));
    textBox.add(Box.createVerticalStrut(10));
    textBox.add(new JLabel("Press Next to continue."));

    JPanel welcomePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    welcomePanel.add(textBox);
    return welcomePanel;
  }

  private JPanel setupDatabasePanel()
  {
    // A new type fills in its usual port; the port is used by the Internal (Derby) and PostgreSQL
    // connections only.
    databaseType.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String type = databaseTypes[databaseType.getSelectedIndex()];
          if (type.equals("DERBY")) dbPort.setText("1527");
          else if (type.equals("POSTGRESQL")) dbPort.setText("5432");
          else dbPort.setText("");
        }
      });
    // Selecting PostgreSQL fires the listener added just above, so the port starts at 5432. The
    // listener must be registered before this call for that to happen.
    databaseType.setSelectedIndex(Arrays.asList(databaseTypes).indexOf("POSTGRESQL"));
    dbServer.setText("localhost");

    // Six rows in each grid, so each label lines up with its field row by row.
    JPanel labelPanel = new JPanel(new GridLayout(6, 0, 0, 3));
    labelPanel.add(new JLabel("Database type "));
    labelPanel.add(new JLabel("Server "));
    labelPanel.add(new JLabel("Port "));
    labelPanel.add(new JLabel("Database name "));
    labelPanel.add(new JLabel("User "));
    labelPanel.add(new JLabel("Password "));

    JPanel fieldPanel = new JPanel(new GridLayout(6, 0, 0, 3));
    fieldPanel.add(databaseType);
    fieldPanel.add(dbServer);
    fieldPanel.add(dbPort);
    fieldPanel.add(dbName);
    fieldPanel.add(dbUsername);
    fieldPanel.add(dbPassword);

    Box detailBox = Box.createHorizontalBox();
    detailBox.add(labelPanel);
    detailBox.add(Box.createHorizontalStrut(10));
    detailBox.add(fieldPanel);

    Box textBox = Box.createVerticalBox();
    textBox.add(new JLabel("Enter the details of the database. It must exist and hold no " + Params.productName + " tables."));
    textBox.add(Box.createVerticalStrut(10));
    textBox.add(detailBox);

    JPanel databasePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    databasePanel.add(textBox);
    return databasePanel;
  }

  private JPanel setupCreatePanel()
  {
    // The 0 to 100 range matches the whole percentages computed in setProgress.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(300, 25));
    progressBar.setStringPainted(true);
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    Box textBox = Box.createVerticalBox();
    textBox.add(new JLabel("Press Create to create the database tables."));
    textBox.add(Box.createVerticalStrut(10));
    // Shortcuts are Windows shell links, so they are offered on Windows only.
    if (windows)
    {
      textBox.add(desktopShortcut);
      textBox.add(startMenuShortcut);
      textBox.add(Box.createVerticalStrut(10));
    }
    textBox.add(progressBar);
    textBox.add(Box.createVerticalStrut(5));
    textBox.add(progressLabel);

    JPanel createPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    createPanel.add(textBox);
    return createPanel;
  }

  private JPanel setupButtonPanel()
  {
    back = new JButton("Back", Images.backIcon);
    back.setPreferredSize(new Dimension(110, 25));
    back.setMnemonic('B');
    back.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Back is disabled on the welcome page, so page never drops below 0.
          showPage(page - 1);
        }
      });

    next = new JButton("Next", Images.forwardIcon);
    next.setPreferredSize(new Dimension(110, 25));
    next.setMnemonic('N');
    next.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          nextPage();
        }
      });

    cancel = new JButton("Cancel", Images.cancelIcon);
    cancel.setPreferredSize(new Dimension(110, 25));
    cancel.setMnemonic('C');
    cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancel(true);
        }
      });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    buttonPanel.add(back);
    buttonPanel.add(next);
    buttonPanel.add(cancel);
    return buttonPanel;
  }

  /*
  ================================================================
   Page changes
  ================================================================
  */

  private void showPage(int newPage)
  {
    page = newPage;
    pageLayout.show(pages, "" + page);
    // Back stays available on the create page too, until a run disables it.
    back.setEnabled(page > PAGE_WELCOME);
    if (page == PAGE_CREATE)
    {
      next.setText("Create");
      next.setIcon(Images.okayIcon);
      // Entering the create page resets the bar and the label, so a retry after Back starts at 0%.
      progressBar.setValue(0);
      progressBar.setString("0%");
      progressLabel.setText(" ");
    }
    else
    {
      next.setText("Next");
      next.setIcon(Images.forwardIcon);
    }
  }

  private void nextPage()
  {
    // Before the last page, Next only moves on. On the last page it runs Create until the database
    // exists, and after that it launches the application.
    if (page < PAGE_CREATE)
    {
      showPage(page + 1);
    }
    else if (!databaseCreated)
    {
      // One run at a time; the buttons come back when the run fails.
      back.setEnabled(false);
      next.setEnabled(false);
      setupWizardThread = new SetupWizardThread();
      setupWizardThread.start();
    }
    else
    {
      launchApplication();
    }
  }

  /**
   * Closes the wizard and ends the program.
   *
   * @param confirm true to ask the user first
   */
  public void cancel(boolean confirm)
  {
    if (confirm)
    {
      int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to stop the setup?", title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (option != JOptionPane.YES_OPTION)
      {
        return;
      }
    }
    // Connections are closed before the exit, whichever page the wizard was on.
    DatabaseManager.CloseDBConnections();
    setup.dispose();
    System.exit(0);
  }

  private void launchApplication()
  {
    // The setup window is disposed before the application is started from it.
    setup.dispose();
    setup.launchApplication();
  }

  /*
  ================================================================
   These methods are called from inside the setup thread to show its progress and its end.
  ================================================================
  */

  private void setProgress(final String label, final int itemCount, final int numberOfItems)
  {
    // Called from the worker thread, so the Swing components are changed on the event thread. The
    // label and counts are final so the Runnable can read them.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // The ratio is rounded to the nearest whole percent: 1 of 3 gives 33, 2 of 3 gives 67.
        int progress = (int) Math.round(((double) itemCount / (double) numberOfItems) * 100);
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        progressLabel.setText(label);
      }
    });
  }

  /**
   * Back stays disabled from nextPage and Cancel is now disabled as well, so once the tables exist
   * Finish is the only way on.
   */
  private void processCompleted()
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        databaseCreated = true;
        progressLabel.setText("The database has been created. Press Finish to start " + Params.productName + ".");
        next.setText("Finish");
        next.setEnabled(true);
        cancel.setEnabled(false);
      }
    });
  }

  /**
   * databaseCreated stays false, so the next Create reruns the whole sequence, definition file
   * included.
   */
  private void processFailed(final String exceptionMessage)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, title, JOptionPane.ERROR_MESSAGE);
        progressLabel.setText(" ");
        back.setEnabled(true);
        next.setEnabled(true);
      }
    });
  }

  /*
  ====================================================
  INNER CLASS : Setup THREAD
  ====================================================
  */

  class SetupWizardThread extends Thread
  {
    /*
    ================================================================
     Create the definition file, the database and the shortcuts.
    ================================================================
    */

    public void run()
    {
      try
      {
        // The file is written and read back through Params.OpenDefinitionFile before
        // createDatabase connects, so the connection and the column types follow the details just
        // entered.
        writeDefinitionFile();
        Params.OpenDefinitionFile();
        createDatabase();
      }
      catch (Exception e)
      {
        // The definition file is removed again, so that the next start opens the wizard.
        new File(Params.definitionFile).delete();
        // The return skips processCompleted, so a failure never also reports success.
        processFailed(e.getMessage());
        return;
      }
      // The database exists by now, so a shortcut failure is only reported.
      if (windows)
      {
        try
        {
          createShortcuts();
        }
        catch (Exception e)
        {
          // Copied into a final local for the Runnable to read on the event thread.
          final String message = e.getMessage();
          EventQueue.invokeLater(new Runnable()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(Params.frame, message, title, JOptionPane.WARNING_MESSAGE);
            }
          });
        }
      }
      processCompleted();
    }

    /*
    ================================================================
     Write the definition file with the keys that Params.OpenDefinitionFile reads.
    ================================================================
    */

    private void writeDefinitionFile() throws Exception
    {
      try
      {
        // One key=value line for each setting. The text fields are trimmed and the password is
        // written exactly as typed.
        PrintWriter definition = new PrintWriter(new FileWriter(Params.definitionFile));
        definition.println("Database=" + databaseTypes[databaseType.getSelectedIndex()]);
        definition.println("DBServer=" + dbServer.getText().trim());
        definition.println("DBPort=" + dbPort.getText().trim());
        definition.println("DBName=" + dbName.getText().trim());
        definition.println("DBUsername=" + dbUsername.getText().trim());
        definition.println("DBPassword=" + new String(dbPassword.getPassword()));
        definition.close();
      }
      catch (Exception e)
      {
        // The message names the file so the user can see which path could not be written.
        throw new Exception("Error writing definition file " + Params.definitionFile + "\n" + e.getMessage());
      }
    }

    /*
    ================================================================
     Create every table of the schema file, then the first rows, in one transaction.
    ================================================================
    */

    private void createDatabase() throws Exception
    {
      // Zero of one shows 0% while connecting.
      setProgress("Connecting to the database ...", 0, 1);
      try
      {
        DatabaseManager.OpenDBConnections(true);
      }
      catch (Exception e)
      {
        // Connections opened before the failure are closed again.
        DatabaseManager.CloseDBConnections();
        throw e;
      }

      try
      {
        DatabaseParser databaseParser = new DatabaseParser(Params.databaseSchemaFile);
        Vector<GenericObject> tables = databaseParser.getDatabase().getDuplicateObjects("tables");

        // One step per table and one for the first rows.
        for (int i = 0; i < tables.size(); i++)
        {
          GenericObject table = tables.elementAt(i);
          // Example with 3 tables: the steps out of 4 show 0%, 25% and 50% for the tables, 75% for
          // the first rows and 100% after the commit.
          setProgress("Creating table " + table.getObjectName(), i, tables.size() + 1);
          executeUpdate(getCreateTableStatement(table));
        }

        setProgress("Writing the first rows", tables.size(), tables.size() + 1);
        insertFirstRows();
        // Nothing is committed until every table and row has been written. Whether the rollback
        // below also undoes the create table statements depends on the database.
        DatabaseManager.commit("db");
        setProgress(" ", tables.size() + 1, tables.size() + 1);
      }
      catch (Exception e)
      {
        // A failure of the rollback itself is ignored, so the original exception is the one
        // rethrown.
        try {DatabaseManager.rollback("db");} catch (Exception ex) {}
        DatabaseManager.CloseDBConnections();
        throw e;
      }

      // The application opens its own connections.
      DatabaseManager.CloseDBConnections();
    }

    /**
     * For example: create table tblOrderBuildOptions (OrderID INTEGER not null, VehicleOptionID
     * INTEGER not null, Quantity DOUBLE PRECISION, constraint PK_tblOrderBuildOptions primary key
     * (OrderID,VehicleOptionID)) on PostgreSQL.
     */
    private String getCreateTableStatement(GenericObject table)
    {
      String tableName = table.getObjectName();
      // The primary key columns are one comma-separated string. It is split to find the not null
      // columns, and it is also copied verbatim into the constraint.
      String primaryKey = ((GenericObject) table.getParameter("primarykey")).getString("columns");
      List<String> keyColumns = Arrays.asList(primaryKey.split(","));
      Vector<GenericObject> fields = table.getDuplicateObjects("fields");

      String statement = " create table " + tableName + " (";
      for (int i = 0; i < fields.size(); i++)
      {
        GenericObject field = fields.elementAt(i);
        String fieldName = field.getObjectName();
        statement = statement + fieldName + " " + getColumnType(field.getString("type"), field.getString("size"));
        // Key columns must not be null on every database.
        if (keyColumns.contains(fieldName))
        {
          statement = statement + " not null";
        }
        // Every column ends with ", ", and the constraint clause follows the last one, so the list
        // is well formed.
        statement = statement + ", ";
      }
      statement = statement + "constraint PK_" + tableName + " primary key (" + primaryKey + "))";
      return statement;
    }

    /**
     * The schema file gives SQL Server types; this writes each one as the chosen database's type.
     */
    private String getColumnType(String type, String size)
    {
      // Params.database is matched ignoring case. A type with no mapping for that database falls
      // through to the SQL Server form at the end, so MySQL, for example, keeps INT as INT.
      if (Params.database.equalsIgnoreCase("POSTGRESQL"))
      {
        if (type.equals("INT")) return "INTEGER";
        if (type.equals("TINYINT")) return "SMALLINT";
        if (type.equals("FLOAT")) return "DOUBLE PRECISION";
        if (type.equals("MONEY")) return "NUMERIC(19,4)";
        if (type.equals("NVARCHAR")) return "VARCHAR(" + size + ")";
        if (type.equals("NTEXT")) return "TEXT";
        if (type.equals("DATETIME") || type.equals("SMALLDATETIME")) return "TIMESTAMP";
      }
      else if (Params.database.equalsIgnoreCase("MYSQL"))
      {
        if (type.equals("FLOAT")) return "DOUBLE";
        if (type.equals("MONEY")) return "DECIMAL(19,4)";
        if (type.equals("NVARCHAR")) return "VARCHAR(" + size + ")";
        if (type.equals("NTEXT")) return "LONGTEXT";
        if (type.equals("SMALLDATETIME")) return "DATETIME";
      }
      else if (Params.database.equalsIgnoreCase("DERBY"))
      {
        if (type.equals("INT")) return "INTEGER";
        if (type.equals("TINYINT")) return "SMALLINT";
        if (type.equals("FLOAT")) return "DOUBLE";
        if (type.equals("MONEY")) return "DECIMAL(19,4)";
        if (type.equals("NVARCHAR")) return "VARCHAR(" + size + ")";
        if (type.equals("NTEXT")) return "CLOB";
        if (type.equals("DATETIME") || type.equals("SMALLDATETIME")) return "TIMESTAMP";
      }
      else if (Params.database.equalsIgnoreCase("MSACCESS"))
      {
        // Access text columns hold at most 255 characters; longer ones are memos.
        if (type.equals("INT")) return "INTEGER";
        if (type.equals("TINYINT")) return "BYTE";
        if (type.equals("FLOAT")) return "DOUBLE";
        if (type.equals("MONEY")) return "CURRENCY";
        // Example: size 300 gives MEMO and size 50 gives TEXT(50).
        if (type.equals("CHAR") || type.equals("NVARCHAR")) return Integer.parseInt(size) > 255 ? "MEMO" : "TEXT(" + size + ")";
        if (type.equals("NTEXT")) return "MEMO";
        if (type.equals("SMALLDATETIME")) return "DATETIME";
      }

      // SQL Server, and every type that the database above names as SQL Server does
      if (size != null)
      {
        // Example: NVARCHAR with size 50 gives NVARCHAR(50), and INT with a null size stays INT.
        return type + "(" + size + ")";
      }
      return type;
    }

    /*
    ================================================================
     The rows that Params.readParameterDetails and DatabaseVersion.checkVersion read.
    ================================================================
    */

    private void insertFirstRows() throws Exception
    {
      try
      {
        PreparedStatement insert = DatabaseManager.db.prepareStatement(
            " insert into tblDatabaseVersion (ID, Version) values (?, ?)");
        // Each of these parameter tables gets a single row with ID 1.
        insert.setInt(1, 1);
        // The database is stamped with the version this program expects.
        insert.setInt(2, Params.databaseVersion);
        insert.executeUpdate();
        insert.close();

        // The settings that Params starts with: 1,234.56 with grouping, minus sign for negatives,
        // no currency symbol, and its date formats.
        insert = DatabaseManager.db.prepareStatement(
            " insert into tblSystemParameters" +
            "   (ID, GroupDelimiter, DecimalDelimiter, ShowGroupDelimiter, ShowNegativeInRed," +
            "    CurrencySymbol, CurrencyCode, DecimalPlaces, DateInputFormat, DateDelimiter," +
            "    TimeDelimiter, DateFormat, DateTimeFormat)" +
            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        insert.setInt(1, 1);
        insert.setString(2, ",");
        insert.setString(3, ".");
        // Flags are stored as the one-letter strings T and F.
        insert.setString(4, "T");
        insert.setString(5, "F");
        insert.setString(6, "");
        insert.setString(7, Params.currencyCode);
        insert.setInt(8, Params.amountDecimalPlaces);
        insert.setInt(9, Params.dateInputFormat);
        insert.setString(10, "" + Params.dateDelimiter);
        insert.setString(11, "" + Params.timeDelimiter);
        insert.setInt(12, Params.dateFormat);
        insert.setInt(13, Params.dateTimeFormat);
        insert.executeUpdate();
        insert.close();

        insert = DatabaseManager.db.prepareStatement(
            " insert into tblSecurityParameters (ID, EnableSecurity) values (?, ?)");
        insert.setInt(1, 1);
        // Security starts switched off.
        insert.setString(2, "F");
        insert.executeUpdate();
        insert.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Runs one statement and rewraps an SQLException with its SQL state and error code, the same
     * form used throughout the file.
     */
    private void executeUpdate(String update) throws Exception
    {
      try
      {
        PreparedStatement statement = DatabaseManager.db.prepareStatement(update);
        statement.executeUpdate();
        statement.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /*
    ================================================================
     Windows shortcuts to the program, and for the Internal database to its server.
    ================================================================
    */

    private void createShortcuts() throws Exception
    {
      // One of one shows 100% while the shortcuts are made.
      setProgress("Creating the shortcuts", 1, 1);
      if (desktopShortcut.isSelected())
      {
        Shortcut.createShortcut(Shortcut.LOCATION_DESKTOP);
      }
      if (startMenuShortcut.isSelected())
      {
        Shortcut.createShortcut(Shortcut.LOCATION_STARTMENU_PROGRAMS);
        // The server shortcuts for the Internal database go in the Start menu only, and only when
        // that shortcut is chosen.
        if (Params.database.equalsIgnoreCase("DERBY"))
        {
          Shortcut.createStartDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_PROGRAMS);
          Shortcut.createStopDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_PROGRAMS);
        }
      }
      setProgress(" ", 1, 1);
    }
  }
}
