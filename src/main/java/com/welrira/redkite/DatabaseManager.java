/*
 * Holds nine shared JDBC connections in static fields, each paired with one Statement, for use
 * across the program. OpenDBConnections checks the settings in Params, builds the driver class and
 * URL for the configured database type, and then opens every connection and statement;
 * CloseDBConnections releases them. Callers run SQL by statement name through executeQuery and
 * executeUpdate, and end transactions by connection name through commit and rollback, because
 * auto-commit is off. Before each call the named object is checked, and a closed or reset
 * connection leads to reStartDBConnections, which stops background work, asks the user, reopens
 * everything and retries the SQL once.
 */
package com.welrira.redkite;

import com.welrira.utils.StringManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class DatabaseManager
    {

    /**
     * Each connection below is paired with the statement of the same prefix in the next group. The
     * private pair can be reached from outside only by name, through executeQuery, executeUpdate,
     * commit and rollback.
     */
    public static Connection db = null;
    public static Connection db2 = null;
    public static Connection db3 = null;
    public static Connection nextID_db = null;
    public static Connection nextID_db2 = null;
    private static Connection synchronizeddb = null;
    public static Connection emailQueue_db = null;
    public static Connection emailQueue_db2 = null;
    private static Connection taskdb = null;

    public static Statement db_statement = null;
    public static Statement db_statement2 = null;
    public static Statement db_statement3 = null;
    public static Statement nextID_db_statement = null;
    public static Statement nextID_db_statement2 = null;
    private static Statement synchronizeddb_statement = null;
    public static Statement emailQueue_db_statement = null;
    public static Statement emailQueue_db_statement2 = null;
    private static Statement taskdb_statement = null;

    /**
     * Passed to SET LOCK_TIMEOUT for "SQLSERVER", which counts in milliseconds, so a blocked
     * statement waits at most 10 seconds for a lock.
     */
    public final static int lockTimeoutTime = 10000;

    /**
     * Re-entry guard for reStartDBConnections, set under the class lock. It is volatile so that
     * the cleared value, which is written outside the lock, is seen by other threads.
     */
    private static volatile boolean reStartingDB = false;


    /**
     * The checks run in order, so a missing type is reported first. A server name is required only
     * for "SQLSERVER" and "POSTGRESQL", a port only for "POSTGRESQL", and createDB only affects
     * "DERBY".
     */
    public static void OpenDBConnections(boolean createDB) throws Exception
	{
	if (Params.database == null)
	    {
	    throw new Exception("No database type found in the definition file");
	    }

	if (Params.database.equalsIgnoreCase("SQLSERVER") || Params.database.equalsIgnoreCase("POSTGRESQL"))
	    {
	    if (Params.db_server == null)
		{
		throw new Exception("No server name found in the definition file");
		}
	    }

	if (Params.database.equalsIgnoreCase("POSTGRESQL"))
	    {
	    if (Params.db_port == null)
		{
		throw new Exception("No port number found in the definition file");
		}
	    }

	if (Params.db_name == null)
	    {
	    throw new Exception("No database name found in the definition file");
	    }

	// The array must be sorted because binarySearch gives defined results only on a sorted array,
	// and the sort reorders Params.supportedDatabases in place. The type is upper-cased before the
	// search, so entries must be upper case to match: "postgresql" is searched as "POSTGRESQL".
	Arrays.sort(Params.supportedDatabases);
	if (Arrays.binarySearch(Params.supportedDatabases, Params.database.toUpperCase()) < 0)
	    {
	    throw new Exception("Un-supported database type: " + Params.database + " found in the definition file");
	    }

	if (Params.database.equalsIgnoreCase("DERBY"))
	    {
	    Params.driver = "org.apache.derby.jdbc.ClientDriver";
	    Params.db_url = "jdbc:derby://" + Params.db_server + ":" + Params.db_port + "/" + Params.db_name + ";user=APP;password=APP";

	    if (createDB)
		{
		// Appended at the end of the URL so that the client driver creates the database if it does
		// not exist.
		Params.db_url = Params.db_url + ";create=true";
		}
	    }
	else if (Params.database.equalsIgnoreCase("SQLSERVER"))
	    {
	    Params.driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	    // Only server names containing this host suffix get trustServerCertificate=true. Both URL
	    // forms set encrypt=false.
	    if (Params.db_server.contains("rds.amazonaws.com"))
		Params.db_url = "jdbc:sqlserver://" + Params.db_server + ";databaseName=" + Params.db_name+";encrypt=false;trustServerCertificate=true";
	    else
		Params.db_url = "jdbc:sqlserver://" + Params.db_server + ";databaseName=" + Params.db_name+";encrypt=false;trustServerCertificate=false";
	    }
	else if (Params.database.equalsIgnoreCase("MSACCESS"))
	    {
	    Params.driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	    Params.db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + Params.db_name;
	    }
	else if (Params.database.equalsIgnoreCase("MYSQL"))
	    {
	    Params.driver = "com.mysql.jdbc.Driver";
	    Params.db_url = "jdbc:mysql://" + Params.db_server + "/" + Params.db_name;
	    }
	else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
	    {
	    Params.driver = "org.postgresql.Driver";
	    Params.db_url = "jdbc:postgresql://" + Params.db_server + ":" + Params.db_port + "/" + Params.db_name;
	    }

	try
	    {
	    // Loading the driver class registers it with DriverManager before any getDBConnection
	    // call.
	    Class.forName(Params.driver);

	    // Every connection is opened before any statement. If one open fails, the fields already
	    // assigned keep their connections, and the error surfaces as the wrapped Exception below.
	    db = getDBConnection();

	    db2 = getDBConnection();

	    db3 = getDBConnection();

	    nextID_db = getDBConnection();

	    nextID_db2 = getDBConnection();

	    synchronizeddb = getDBConnection();

	    emailQueue_db = getDBConnection();

	    emailQueue_db2 = getDBConnection();

	    taskdb = getDBConnection();

	    db_statement = getDBStatement(db);

	    db_statement2 = getDBStatement(db2);

	    db_statement3 = getDBStatement(db3);

	    nextID_db_statement = getDBStatement(nextID_db);

	    nextID_db_statement2 = getDBStatement(nextID_db2);

	    synchronizeddb_statement = getDBStatement(synchronizeddb);

	    emailQueue_db_statement = getDBStatement(emailQueue_db);

	    emailQueue_db_statement2 = getDBStatement(emailQueue_db2);

	    taskdb_statement = getDBStatement(taskdb);

	    }
	catch (ClassNotFoundException e)
	    {
	    throw e;
	    }
	catch (SQLException ex)
	    {
	    // Puts the SQLState and the vendor error code into the message, so callers that only see
	    // an Exception still get them.
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	}


    /**
     * Statements are closed before their connections. Each helper swallows its own SQLException,
     * so one failed close does not stop the rest. The fields keep their references afterwards, so
     * later checks find a closed connection through isClosed rather than through null.
     */
    public static void CloseDBConnections()
	{
	try
	    {
	    if (db_statement != null)
		{
		closeStatement(db_statement);
		}

	    if (db_statement2 != null)
		{
		closeStatement(db_statement2);
		}

	    if (db_statement3 != null)
		{
		closeStatement(db_statement3);
		}

	    if (nextID_db_statement != null)
		{
		closeStatement(nextID_db_statement);
		}

	    if (nextID_db_statement2 != null)
		{
		closeStatement(nextID_db_statement2);
		}

	    if (synchronizeddb_statement != null)
		{
		closeStatement(synchronizeddb_statement);
		}

	    if (emailQueue_db_statement != null)
		{
		closeStatement(emailQueue_db_statement);
		}

	    if (emailQueue_db_statement2 != null)
		{
		closeStatement(emailQueue_db_statement2);
		}

	    if (taskdb_statement != null)
		{
		closeStatement(taskdb_statement);
		}

	    if (db != null)
		{
		closeConnection(db);
		}

	    if (db2 != null)
		{
		closeConnection(db2);
		}

	    if (db3 != null)
		{
		closeConnection(db3);
		}

	    if (nextID_db != null)
		{
		closeConnection(nextID_db);
		}

	    if (nextID_db2 != null)
		{
		closeConnection(nextID_db2);
		}

	    if (synchronizeddb != null)
		{
		closeConnection(synchronizeddb);
		}

	    if (emailQueue_db != null)
		{
		closeConnection(emailQueue_db);
		}

	    if (emailQueue_db2 != null)
		{
		closeConnection(emailQueue_db2);
		}

	    if (taskdb != null)
		{
		closeConnection(taskdb);
		}

	    }
	catch (Exception e)
	    {
	    }
	}


    private static void closeStatement(Statement statement)
	{
	try
	    {
	    statement.close();
	    }
	catch (SQLException e)
	    {
	    }
	}


    private static void closeConnection(Connection connection)
	{
	try
	    {
	    // Auto-commit is off on every connection, so an open transaction is rolled back explicitly
	    // before close rather than left to the driver. Failures are ignored because the connection
	    // may already be unusable.
	    connection.rollback();
	    }
	catch (SQLException e)
	    {
	    }
	try
	    {
	    connection.close();
	    }
	catch (SQLException e)
	    {
	    }
	}


    /**
     * Stops the reminder thread and the email queue, asks the user whether to retry or exit, and
     * then closes and repeatedly reopens all connections. After that it restarts the background
     * work and reports success.
     */
    private static void reStartDBConnections() throws Exception
	{
	ResultSet resultSet;
	String query;
	int option;
	boolean startEmailQueueOnLogin;

	// The flag is checked and set under the class lock so that two threads cannot both begin a
	// reconnect. A caller that finds it set returns at once and carries on with the current
	// statements.
	synchronized (DatabaseManager.class)
	    {
	    if (reStartingDB)
		{
		// Already re-connecting, don't start again from a nested call
		return;
		}
	    reStartingDB = true;
	    }

	// Stop the TaskRemindersThread
	if (Params.myTaskRemindersThread.isAlive())
	    {
	    // Background work is stopped before the connections are torn down, and it is started again
	    // only after they reopen.
	    Params.myTaskRemindersThread.cancel();
	    Params.myTaskReminders = null;
	    }

	// Stop the EmailQueue
	Params.emailQueue.stopEmailQueue();

	option = JOptionPane.showConfirmDialog(Params.frame, "The database connections are closed, please check your internet connection.\nPress Ok to retry or Cancel to close",
		"Database Connections Closed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
	// Only Cancel leads to AppExit. OK, and closing the dialog (which returns CLOSED_OPTION), both
	// go on to reconnect.
	if (option == JOptionPane.CANCEL_OPTION)
	    {
	    Params.navigation.AppExit(false);
	    }

	System.out.println("Re-connecting to the database");
	Params.navigation.statusMessage.setText(" Re-connecting to the database ...");

	// Close the DB connections
	try
	    {
	    CloseDBConnections();
	    }
	catch (Exception ex)
	    {
	    }

	// Re-open them
	int attempt = 0;
	TimeUnit time = TimeUnit.SECONDS;
	// Each failed attempt closes whatever was half-opened and then sleeps one second. After the
	// fifth failure the user chooses OK, which resets the count for five more tries, or Cancel,
	// which exits. For example: attempts 1 to 5 fail, the dialog appears, OK sets attempt to 0,
	// and the next pass counts as attempt 1 again.
	while (true)
	    {
	    attempt++;
	    System.out.println("Attempt to re-connect: " + attempt);
	    try
		{
		OpenDBConnections(false);
		Params.navigation.statusMessage.setText("");
		// Cleared right after the reopen and before the query below. A connection problem inside
		// that query can therefore start a fresh reconnect instead of being skipped by the guard.
		reStartingDB = false;

		// Start the EmailQueue if its set to start automatically
		startEmailQueueOnLogin = false;
		// Reads the current user's setting. Only the value "T" enables the queue; a missing row or
		// a null value leaves it off.
		query = " select StartEmailQueueOnLogin from"
			+ "\t tblAccessRights where"
			+ "\t UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
		resultSet = DatabaseManager.executeQuery("db_statement", query);
		if (resultSet.next())
		    {
		    String startEmailQueueOnLoginStr = resultSet.getString(1);
		    if (startEmailQueueOnLoginStr != null && startEmailQueueOnLoginStr.equals("T"))
			{
			startEmailQueueOnLogin = true;
			}
		    else
			{
			startEmailQueueOnLogin = false;
			}
		    }
		resultSet.close();

		// Start the TaskRemindersThread
		Params.myTaskRemindersThread = new MyTaskRemindersThread();
		Params.myTaskRemindersThread.start();

		if (startEmailQueueOnLogin)
		    {
		    Params.emailQueue.startEmailQueue();
		    }
		break;
		}
	    catch (Exception ex)
		{
		// Closes any connections this attempt opened before the next try.
		CloseDBConnections();
		if (attempt == 5)
		    {
		    option = JOptionPane.showConfirmDialog(Params.frame, "The database connections are closed and can't be re-opened, please check your internet connection.\nPress Ok to retry or Cancel to close",
			    "Database Connections Closed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

		    if (option == JOptionPane.OK_OPTION)
			{
			attempt = 0;
			}
		    else
			{
			Params.navigation.AppExit(false);
			}
		    }
		time.sleep(1);
		}
	    }

	// Show the message
	JOptionPane.showMessageDialog(Params.frame, "Database connections re-established",
					    "Database Connections Re-Opened", JOptionPane.WARNING_MESSAGE);
	}


    /**
     * Auto-commit is off, so every change stays pending until commit or rollback is called with
     * the matching connection name. For "MYSQL" the credentials go into the URL query string;
     * other types pass them as separate arguments.
     */
    public static Connection getDBConnection() throws Exception
	{
	Connection con = null;
	try
	    {
	    if (Params.database.equalsIgnoreCase("MYSQL"))
		{
		con = DriverManager.getConnection(Params.db_url + "?user=" + Params.db_username + "&password=" + Params.db_password);
		}
	    else
		{
		con = DriverManager.getConnection(Params.db_url, Params.db_username, Params.db_password);

		}
	    con.setAutoCommit(false);
	    }
	catch (SQLException ex)
	    {
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	return con;
	}


    /**
     * Applies session settings to each statement right after it is created, chosen by
     * Params.database. "SQLSERVER" gets the lock timeout, read-uncommitted isolation and a
     * 600-second query timeout. "INFORMIX" and "DERBY" get their dirty-read forms, "POSTGRESQL"
     * gets read-uncommitted, and other types get none.
     */
    public static Statement getDBStatement(Connection con) throws Exception
	{
	Statement statement = null;
	try
	    {
	    statement = con.createStatement();

	    if (Params.database.equalsIgnoreCase("SQLSERVER"))
		{
		statement.execute("SET LOCK_TIMEOUT " + lockTimeoutTime);
		statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");

		// default to 10 minute timeout (value in seconds)
		statement.setQueryTimeout(600);
		}

	    if (Params.database.equalsIgnoreCase("INFORMIX"))
		{
		statement.execute("set isolation to dirty read");
		}

	    if (Params.database.equalsIgnoreCase("DERBY"))
		{
		statement.execute("set current isolation dirty read");
		}

	    if (Params.database.equalsIgnoreCase("POSTGRESQL"))
		{
		statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
		}
	    }
	catch (SQLException ex)
	    {
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	return statement;
	}


    /**
     * The statement is looked up by name on every use rather than kept in a local, because a
     * reconnect replaces the static fields. Errors are classed by message prefix. A reset or
     * closed connection triggers a reconnect and one retry. A read timeout gets one plain retry;
     * if that also fails with any of the three prefixes, it gets a reconnect and a final retry.
     * Anything else is rethrown, and the retry after a reconnect is not caught again.
     */
    public static ResultSet executeQuery(String statementName, String query) throws java.sql.SQLException, Exception
	{
	ResultSet resultset = null;
	try
	    {
	    checkConnection(getStatement(statementName));
	    resultset = getStatement(statementName).executeQuery(query);
	    }
	catch (SQLException ex)
	    {

	    if (ex.getMessage().startsWith("Connection reset by peer") || ex.getMessage().startsWith("The connection is closed"))
		{
		System.out.println("Could not connect to the database: " + ex.getMessage());

		reStartDBConnections();

		resultset = getStatement(statementName).executeQuery(query);
		}

	    else if (ex.getMessage().startsWith("Read timed out"))
		{
		System.out.println("Could not connect to the database: " + ex.getMessage() + ", re-trying");

		try
		    {
		    checkConnection(getStatement(statementName));
		    resultset = getStatement(statementName).executeQuery(query);
		    }
		catch (SQLException ex2)
		    {
		    if (ex2.getMessage().startsWith("Connection reset by peer") || ex2.getMessage().startsWith("The connection is closed") || ex2.getMessage().startsWith("Read timed out"))
			{
			System.out.println("Could not connect to the database: " + ex2.getMessage());

			reStartDBConnections();

			resultset = getStatement(statementName).executeQuery(query);
			}
		    else
			{
			throw ex2;
			}
		    }
		}

	    else
		{
		throw ex;
		}
	    }
	return resultset;
	}


    /**
     * Uses the same recovery as executeQuery, except that a read timeout is not retried but
     * rethrown with the other errors.
     */
    public static void executeUpdate(String statementName, String update) throws java.sql.SQLException, Exception
	{
	try
	    {
	    checkConnection(getStatement(statementName));
	    getStatement(statementName).executeUpdate(update);
	    }
	catch (SQLException ex)
	    {

	    if (ex.getMessage().startsWith("Connection reset by peer") || ex.getMessage().startsWith("The connection is closed"))
		{
		System.out.println("Could not connect to the database: " + ex.getMessage());

		reStartDBConnections();

		getStatement(statementName).executeUpdate(update);
		}
	    else
		{
		throw ex;
		}
	    }
	}


    /**
     * Takes a connection name such as "db" or "nextID_db", not a statement name. Work done through
     * "db_statement" runs on connection "db", so it is committed through that paired name.
     */
    public static void commit(String connectionName) throws java.sql.SQLException, Exception
	{
	checkConnection(getConnection(connectionName));
	getConnection(connectionName).commit();
	}


    public static void rollback(String connectionName) throws java.sql.SQLException, Exception
	{
	checkConnection(getConnection(connectionName));
	getConnection(connectionName).rollback();
	}


    /**
     * A null statement has no connection to inspect, so it is treated as closed. This also covers
     * a name that getStatement did not recognise.
     */
    private static void checkConnection(Statement statement) throws Exception
	{
	if (statement == null)
	    {
	    System.out.println("Database statement has been closed");
	    reStartDBConnections();
	    }
	else
	    {
	    checkConnection(statement.getConnection());
	    }
	}


    /**
     * Relies only on isClosed. executeQuery and executeUpdate also react to the driver's error
     * messages for connections that fail during use.
     */
    private static void checkConnection(Connection connection) throws Exception
	{
	if (connection == null || connection.isClosed())
	    {
	    System.out.println("Database connection has been closed");
	    reStartDBConnections();
	    }
	}


    /**
     * Matches the exact, case-sensitive field name to that field's current statement; any other
     * name gives null.
     */
    private static Statement getStatement(String statementName)
	{
	Statement statement = null;
	if (statementName.equals("db_statement"))
	    {
	    statement = db_statement;
	    }
	else if (statementName.equals("db_statement2"))
	    {
	    statement = db_statement2;
	    }
	else if (statementName.equals("db_statement3"))
	    {
	    statement = db_statement3;
	    }
	else if (statementName.equals("nextID_db_statement"))
	    {
	    statement = nextID_db_statement;
	    }
	else if (statementName.equals("nextID_db_statement2"))
	    {
	    statement = nextID_db_statement2;
	    }
	else if (statementName.equals("synchronizeddb_statement"))
	    {
	    statement = synchronizeddb_statement;
	    }
	else if (statementName.equals("emailQueue_db_statement"))
	    {
	    statement = emailQueue_db_statement;
	    }
	else if (statementName.equals("emailQueue_db_statement2"))
	    {
	    statement = emailQueue_db_statement2;
	    }
	else if (statementName.equals("taskdb_statement"))
	    {
	    statement = taskdb_statement;
	    }
	return statement;
	}


    /**
     * Matches the exact, case-sensitive field name to that field's current connection; any other
     * name gives null.
     */
    private static Connection getConnection(String connectionName)
	{
	Connection connection = null;
	if (connectionName.equals("db"))
	    {
	    connection = db;
	    }
	else if (connectionName.equals("db2"))
	    {
	    connection = db2;
	    }
	else if (connectionName.equals("db3"))
	    {
	    connection = db3;
	    }
	else if (connectionName.equals("nextID_db"))
	    {
	    connection = nextID_db;
	    }
	else if (connectionName.equals("nextID_db2"))
	    {
	    connection = nextID_db2;
	    }
	else if (connectionName.equals("synchronizeddb"))
	    {
	    connection = synchronizeddb;
	    }
	else if (connectionName.equals("emailQueue_db"))
	    {
	    connection = emailQueue_db;
	    }
	else if (connectionName.equals("emailQueue_db2"))
	    {
	    connection = emailQueue_db2;
	    }
	else if (connectionName.equals("taskdb"))
	    {
	    connection = taskdb;
	    }
	return connection;
	}
    }
