/*
 * Drives the running program through its Swing menus, dialogs, screens and table editors, then
 * checks the effects in the database and in the static Params and DatabaseManager fields. The
 * program is started once for the whole class, so every test shares its frame, connection and
 * logged-on user. Each test seeds its own rows through users(), and end() closes stray dialogs,
 * turns security off, logs back on as SYSTEM and deletes the rows for USERS and the 'TA ' user
 * types, so tests do not depend on their order. logonDialog() repeats the program's start-up logon
 * steps and is how every test changes who is logged on.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.redkite.dataxfer.DataTable;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, setup wizard, logon, security screens and menu shortcuts, then the rules they rest on. */
class SecurityJobsTest
{
	/**
	 * Rows for each of these IDs are deleted from four tables after every test; SYSTEM is listed
	 * because menuShortcuts saves its shortcuts under the SYSTEM user.
	 */
	private static final String[] USERS = { "ta1", "ta2", "ta3", "ta4", "SYSTEM" };
	/**
	 * Fixed ID of the 'TA Clerk' user type that users() inserts; assertions compare
	 * Params.userTypeID and tblUser.UserType with it.
	 */
	private static final int CLERK = 97001;

	@BeforeAll
	static void begin() throws Exception
	{
		// The program stays up for every test, which is why end() must put its state back after
		// each one.
		start();
	}

	/** Logs back on as the built-in system administrator with security off, and drops this class's rows. */
	@AfterEach
	void end() throws Exception
	{
		// Disposes any dialog a failed test left open, so the next waitForWindow call finds a
		// fresh logon window rather than an old one.
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
			return null;
		});
		idle();
		Params.setSecurityEnabled(false);
		logonDialog();
		for (String user : USERS)
			for (String table : new String[] { "tblUserActivity", "tblMenuShortcuts", "tblAccessRights", "tblUser" })
				update("delete from " + table + " where UserID = ?", user);
		// Menu access rows go first because the subquery finds their types by name, and after the
		// next delete it would match nothing.
		update("delete from tblMenuAccess where UserType in (select ID from tblUserType where Name like 'TA %')");
		update("delete from tblUserType where Name like 'TA %'");
		reset();
		assertEquals("SYSTEM", Params.userID);
	}

	// ---- the jobs

	@Test
	void startRunsTheSetupWizard() throws Exception
	{
		// Every data table the program declares must exist exactly once in the public schema;
		// names are compared in lower case because PostgreSQL folds unquoted names.
		for (DataTable table : Params.getDataTables())
			assertEquals(1, count("select count(*) from information_schema.tables where table_schema = 'public'"
				+ " and lower(table_name) = lower(?)", table.getTableName()), table.getTableName());
		assertEquals("23", value("select Version from tblDatabaseVersion where ID = 1"));
		Map<String, String> definition = new TreeMap<String, String>();
		// Each line is split at its first '=', and the TreeMap sorts the keys, so toString gives
		// the fixed order compared below; a line with no '=' makes substring throw.
		for (String line : Files.readAllLines(Paths.get(Params.definitionFile)))
			definition.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		assertEquals("{DBName=" + DATABASE + ", DBPassword=redkite, DBPort=5432, DBServer=localhost, DBUsername=redkite,"
			+ " Database=POSTGRESQL}", definition.toString());
		assertEquals(DATABASE, Params.db_name);
		JMenuBar bar = edt(() -> Params.frame.getJMenuBar());
		// The frame must show the very bar object the navigation built, and the frame itself must
		// be visible.
		assertTrue(bar == Params.navigation.getMenuBar() && Params.frame.isShowing());
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertEquals("[File, Edit, View, Setup, Vehicles, Customers, Orders, Tasks, Reports, Help]", menus.toString());
	}

	@Test
	void enableSecurityThenLogOn() throws Exception
	{
		users();
		menu("Setup", "Security", "Enable security");
		// The menu item stores the flag as 'T', so the next logonDialog reads security as on and
		// shows the logon window.
		assertEquals("T", value("select EnableSecurity from tblSecurityParameters where ID = 1"));
		Window dialog = logonDialog();
		enter(dialog, "ta1", "pw1");
		waitFor(() -> !dialog.isShowing());
		idle();
		// For ta1 the joined fields read "ta1 TA One TA Clerk 97001".
		assertEquals("ta1 TA One TA Clerk " + CLERK, Params.userID + " " + Params.userName + " " + Params.userType + " " + Params.userTypeID);
		assertEquals(1, count("select count(*) from tblUserActivity where UserID = 'ta1' and Logoff is null"));
		assertNotNull(item("Edit", "Change password"));
	}

	@Test
	void changePassword() throws Exception
	{
		users();
		logOn("ta1", "pw1");
		menu("Edit", "Change password");
		Window dialog = waitForWindow("Change Password");
		edt(() -> {
			// The three password fields are taken in component order as old, new and confirm.
			List<JPasswordField> fields = findAll(dialog, JPasswordField.class, f -> true);
			fields.get(0).setText("pw1");
			fields.get(1).setText("pw9");
			fields.get(2).setText("pw9");
			return null;
		});
		click(dialog, "OK");
		waitFor(() -> !dialog.isShowing());
		// No stored password for ta1 still contains 'pw', so neither pw1 nor pw9 is kept as typed.
		assertEquals(0, count("select count(*) from tblUser where UserID = 'ta1' and Password like '%pw%'"));
		Window again = logonDialog();
		enter(again, "ta1", "pw9");
		waitFor(() -> !again.isShowing());
	}

	@Test
	@SuppressWarnings("removal")
	void exitLogsOffAndEnds() throws Exception
	{
		users();
		logOn("ta1", "pw1");
		assertEquals(1, count("select count(*) from tblUserActivity where UserID = 'ta1'"));
		// Kept before the exit so the test can check afterwards that this same connection was
		// closed.
		Connection db = DatabaseManager.db;
		JMenuItem exit = item("File", "Exit");
		// Permits everything except System.exit, which it turns into an exception caught inside
		// the lambda, so the JVM survives and the exit status is returned as "exit 0".
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(java.security.Permission permission)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		String ended;
		try
		{
			ended = edt(() -> {
				try
				{
					exit.doClick();
					return "no exit";
				}
				catch (SecurityException e)
				{
					return e.getMessage();
				}
			});
		}
		finally
		{
			// Runs even if the click fails: removes the manager and reopens the connections the
			// exit closed, so end() and later tests can still query.
			System.setSecurityManager(null);
			DatabaseManager.OpenDBConnections(false);
			errors();
		}
		assertEquals("exit 0", ended);
		assertTrue(db.isClosed());
		assertEquals(1, count("select count(*) from tblUserActivity where UserID = 'ta1' and Logoff is not null"));
	}

	@Test
	void menuShortcuts() throws Exception
	{
		JTable table = find((Container) screen("Edit", "Menu shortcuts"), JTable.class, t -> true);
		// Rows are found by menu path in column 0, and the shortcut text goes into column 1.
		cell(table, row(table, 0, "Setup|Security|User types"), 1, "F5");
		cell(table, row(table, 0, "Vehicles|Stock vehicles"), 1, "Shift+F6");
		action("Save");
		assertEquals(KeyEvent.VK_F5, count("select AcceleratorKey from tblMenuShortcuts where UserID = 'SYSTEM' and MenuItemName = 'User types'"));
		// The stored value packs the modifiers into the upper 16 bits: VK_F6 is 117 and
		// SHIFT_DOWN_MASK 64, so 117 | 64 << 16 gives 4194421 (shift binds tighter than or).
		assertEquals(KeyEvent.VK_F6 | InputEvent.SHIFT_DOWN_MASK << 16,
			count("select AcceleratorKey from tblMenuShortcuts where UserID = 'SYSTEM' and MenuItemName = 'Stock vehicles'"));
		// After the save the menu bar carries the new accelerators, so items do not need
		// rebuilding by hand.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), item("Setup", "User types").getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK), item("Vehicles", "Stock vehicles").getAccelerator());
	}

	@Test
	void userTypes() throws Exception
	{
		JTable table = find((Container) screen("Setup", "Security", "User types"), JTable.class, t -> true);
		for (String name : new String[] { "TA Driver", "TA Fitter" })
		{
			action("Add record");
			// Add record selects the new row, so the name is typed into that row.
			cell(table, table.getSelectedRow(), 0, name);
		}
		action("Save");
		// Saving assigns each new type its own positive ID.
		assertEquals(2, count("select count(distinct ID) from tblUserType where Name in ('TA Driver', 'TA Fitter') and ID > 0"));
	}

	@Test
	void systemUsersWithAccessRights() throws Exception
	{
		users();
		Container screen = (Container) screen("Setup", "Security", "System users");
		// Access right check boxes are clicked by their labels, which begin with a space.
		user(screen, "ta2", "TA Two", " Edit stock vehicles", " Add vehicle to order");
		user(screen, "ta3", "TA Three");
		// Both users were typed with password pw, yet each stored password is 49 characters long
		// and no longer contains 'pw'.
		assertEquals("TA Two " + CLERK + " 49 TA Three " + CLERK + " 49", value("select string_agg(UserName || ' ' || UserType || ' '"
			+ " || length(Password), ' ' order by UserID) from tblUser where UserID in ('ta2', 'ta3') and Password not like '%pw%'"));
		// The eight flags follow the column order listed, so ta2's T at positions one and seven
		// are AddVehicleToOrder and EditStockVehicles; ta3 ticked nothing.
		assertEquals("ta2 TFFFFFTF ta3 FFFFFFFF", value("select string_agg(UserID || ' ' || AddVehicleToOrder || ChangeOrderSeatingPlan"
			+ " || ChangeOrderBuildOptions || GenerateOrderBOM || ChangeOrderBOM || EditPipelineVehicles || EditStockVehicles"
			+ " || StartEmailQueueOnLogin, ' ' order by UserID) from tblAccessRights where UserID in ('ta2', 'ta3')"));
		edt(() -> {
			// The second text field is the user name, as in user().
			findAll(screen, TextField.class, f -> true).get(1).setText("TA Three B");
			return null;
		});
		action("Save");
		// After saving only a name change, ta3 can still log on with pw.
		logOn("ta3", "pw");
	}

	@Test
	void menuAccess() throws Exception
	{
		users();
		Container screen = (Container) screen("Setup", "Security", "Menu access");
		JTable table = find(screen, JTable.class, t -> true);
		edt(() -> {
			// Choosing the type loads its rows; users() gave TA Clerk three menu paths, hence a
			// count of 3.
			find(screen, JComboBox.class, c -> true).setSelectedItem("TA Clerk");
			return null;
		});
		idle();
		assertEquals(3, table.getRowCount());
		for (String path : new String[] { "Setup|Security|Logged on users", "Orders|Production schedule" })
		{
			action("Add record");
			cell(table, table.getSelectedRow(), 0, path);
		}
		action("Save");
		// Saving splits each path and keeps its last two parts: "Setup|Security|Logged on users"
		// stores menu Security and item Logged on users.
		assertEquals("Orders|Production schedule Orders Production schedule,Setup|Security|Logged on users Security Logged on users",
			value("select string_agg(MenuItemPath || ' ' || MenuName || ' ' || MenuItemName, ',' order by MenuItemPath) from tblMenuAccess"
				+ " where UserType = ? and MenuItemPath in ('Setup|Security|Logged on users', 'Orders|Production schedule')", CLERK));
	}

	@Test
	void loggedOnUsers() throws Exception
	{
		users();
		// Two open sessions are inserted directly, ta1 an hour older than ta4.
		update("insert into tblUserActivity (UserID, Logon) values ('ta1', now() - interval '1 hour'), ('ta4', now())");
		JTable table = find((Container) screen("Setup", "Security", "Logged on users"), JTable.class, t -> true);
		int ta4 = row(table, 0, "ta4");
		// The name column shows the user name taken from tblUser, not the ID.
		assertEquals("TA One", table.getValueAt(row(table, 0, "ta1"), 1));
		edt(() -> {
			table.setRowSelectionInterval(ta4, ta4);
			return null;
		});
		action("Delete record");
		assertEquals("Delete the selected record(s)", answer("Yes"));
		idle();
		// Deleting a session stamps its Logoff rather than removing the row, and leaves ta1's
		// session open.
		assertEquals(1, count("select count(*) from tblUserActivity where UserID = 'ta4' and Logoff is not null"));
		assertEquals(1, count("select count(*) from tblUserActivity where UserID = 'ta1' and Logoff is null"));
		assertEquals(-1, row(table, 0, "ta4"));
	}

	// ---- rules: access rights and menu access, the version check, the logon error path

	@Test
	void menuAccessAndAccessRightsTakeEffectAtLogon() throws Exception
	{
		users();
		logOn("ta1", "pw1");
		// Items missing from TA Clerk's menu access are disabled; Vehicle makes is listed, so it
		// stays enabled.
		assertFalse(item("Setup", "User types").isEnabled());
		assertFalse(item("Setup", "Enable security").isEnabled());
		assertTrue(item("Setup", "Vehicle makes").isEnabled());
		menu("Vehicles", "Stock vehicles");
		// The add action follows ta1's access rights: stock vehicles editable, pipeline vehicles
		// not.
		assertTrue(Params.navigation.addAction.isEnabled());
		menu("Vehicles", "Pipeline vehicles");
		assertFalse(Params.navigation.addAction.isEnabled());
	}

	@Test
	void versionCheckUpgradesAVersion22Database() throws Exception
	{
		// A separate schema holds just a version-22 row and the two quote tables, so the upgrade
		// runs without touching the public schema.
		update("drop schema if exists ta_v22 cascade");
		update("create schema ta_v22");
		try
		{
			update("create table ta_v22.tblDatabaseVersion (ID int, Version int)");
			update("insert into ta_v22.tblDatabaseVersion values (1, 22)");
			update("create table ta_v22.tblQuoteTemplate (ID int)");
			update("create table ta_v22.tblQuote (ID int)");
			update("insert into ta_v22.tblQuoteTemplate values (1), (2)");
			update("insert into ta_v22.tblQuote values (1)");
			try (Connection c = DriverManager.getConnection(URL + "?currentSchema=ta_v22", "redkite", "redkite"))
			{
				c.setAutoCommit(false);
				Statement s = c.createStatement();
				// DatabaseManager's static connection and statement are swapped for ones on the
				// test schema, and the finally block restores them even if checkVersion throws.
				edt(() -> {
					Connection db = DatabaseManager.db;
					Statement dbStatement = DatabaseManager.db_statement;
					DatabaseManager.db = c;
					DatabaseManager.db_statement = s;
					try
					{
						DatabaseVersion.checkVersion();
					}
					finally
					{
						DatabaseManager.db = db;
						DatabaseManager.db_statement = dbStatement;
					}
					return null;
				});
			}
			// These checks use the test's own connection, so they see only what the upgrade
			// committed.
			assertEquals("23", value("select Version from ta_v22.tblDatabaseVersion"));
			// Every existing row gets ContractHireTermType 1: both templates and the one quote.
			assertEquals(2, count("select count(*) from ta_v22.tblQuoteTemplate where ContractHireTermType = 1"));
			assertEquals(1, count("select count(*) from ta_v22.tblQuote where ContractHireTermType = 1"));
		}
		finally
		{
			update("drop schema ta_v22 cascade");
		}
	}

	@Test
	void logonRefusesAWrongPassword() throws Exception
	{
		users();
		Params.setSecurityEnabled(true);
		Window dialog = logonDialog();
		enter(dialog, "ta1", "wrong");
		// A wrong password and an unknown user give the same message, the window stays open, the
		// user stays SYSTEM and no session is recorded.
		assertEquals("Invalid user ID or password", answer("OK"));
		enter(dialog, "nobody", "pw1");
		assertEquals("Invalid user ID or password", answer("OK"));
		assertTrue(dialog.isShowing());
		assertEquals("SYSTEM", Params.userID);
		assertEquals(0, count("select count(*) from tblUserActivity where UserID = 'ta1'"));
		// The built-in administrator's credentials still work from the same window.
		enter(dialog, "SYSTEM", "ADMIN");
		waitFor(() -> !dialog.isShowing());
		assertEquals("System administrator", Params.userType);
	}

	// ---- helpers

	/** A user type that may use three menu items, and users ta1 (pipeline vehicles read-only) and ta4. */
	private static void users() throws Exception
	{
		update("insert into tblUserType (ID, Name) values (?, 'TA Clerk')", CLERK);
		for (String path : new String[] { "Setup|Vehicle makes", "Vehicles|Stock vehicles", "Vehicles|Pipeline vehicles" })
			update("insert into tblMenuAccess (MenuItemPath, MenuName, MenuItemName, UserType) values (?, ?, ?, ?)",
				path, path.split("\\|")[0], path.split("\\|")[1], CLERK);
		update("insert into tblUser (UserID, UserName, UserType, Password) values ('ta1', 'TA One', ?, 'pw1'), ('ta4', 'TA Four', ?, 'pw4')",
			CLERK, CLERK);
		// ta1 may edit stock vehicles but not pipeline vehicles; ta4 gets no rights row at all.
		update("insert into tblAccessRights (UserID, EditPipelineVehicles, EditStockVehicles) values ('ta1', 'F', 'T')");
	}

	/** Runs the logon of the program's start (Application): parameters, Logon, the menu bar for the user. */
	private static Window logonDialog() throws Exception
	{
		// The current Logon is remembered so the security-off branch can wait until the queued
		// block has replaced it.
		Logon before = Params.userLogon;
		// invokeLater queues the start-up steps and returns at once; they read the parameters,
		// including the security flag, then build the logon, the user's menu bar and the status
		// labels.
		EventQueue.invokeLater(() -> {
			Params.readParameterDetails();
			Params.userLogon = new Logon();
			Params.navigation.createMenuBar();
			Params.frame.setJMenuBar(Params.navigation.getMenuBar());
			Params.navigation.userId.setText(" " + Params.userID);
			Params.navigation.userType.setText(" " + Params.userType);
		});
		idle();
		// Read after idle, so the flag holds the value readParameterDetails just loaded.
		if (!Params.securityEnabled)
		{
			waitFor(() -> Params.userLogon != before);
			return null;
		}
		return waitForWindow("Red Kite - Logon");
	}

	private static void logOn(String user, String password) throws Exception
	{
		// Security is turned on first so that logonDialog shows a window to type into.
		menu("Setup", "Security", "Enable security");
		Window dialog = logonDialog();
		enter(dialog, user, password);
		// Waits for the user ID too, not only for the window to close, so later checks see the new
		// user.
		waitFor(() -> !dialog.isShowing() && Params.userID.equals(user));
		idle();
	}

	private static void enter(Window dialog, String user, String password) throws Exception
	{
		edt(() -> {
			// The logon window's first text field is taken as the user ID, and its only password
			// field as the password.
			find(dialog, TextField.class, f -> true).setText(user);
			find(dialog, JPasswordField.class, f -> true).setText(password);
			return null;
		});
		click(dialog, "OK");
	}

	/** Adds a user on the System users screen, ticking the named access rights. */
	private static void user(Container screen, String id, String name, String... rights) throws Exception
	{
		action("Add record");
		// The second tab holds the access right check boxes clicked below.
		JTabbedPane tabs = find(screen, JTabbedPane.class, t -> true);
		edt(() -> {
			// Text fields are taken in component order as ID, name and email.
			List<TextField> fields = findAll(screen, TextField.class, f -> true);
			fields.get(0).setText(id);
			fields.get(1).setText(name);
			fields.get(2).setText(id + "@example.com");
			find(screen, JComboBox.class, c -> true).setSelectedItem("TA Clerk");
			find(screen, JPasswordField.class, f -> true).setText("pw");
			tabs.setSelectedIndex(1);
			return null;
		});
		for (String right : rights)
			click(screen, right);
		action("Save");
		assertEquals(1, count("select count(*) from tblUser where UserID = ?", id));
	}

	/** Edits a table cell as the user does, through the cell's editor. */
	private static void cell(JTable table, int row, int column, String value) throws Exception
	{
		edt(() -> {
			// editCellAt installs the column's editor, which is either a combo box or a text
			// field.
			table.editCellAt(row, column);
			Component editor = table.getEditorComponent();
			if (editor instanceof JComboBox)
				((JComboBox<?>) editor).setSelectedItem(value);
			else
				((JTextField) editor).setText(value);
			// stopCellEditing commits the value to the model; it is guarded because choosing a
			// combo item may already have ended editing.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			return null;
		});
		idle();
	}

	private static int row(JTable table, int column, String value) throws Exception
	{
		// Returns the first row whose cell equals value, or -1 when none does, which loggedOnUsers
		// uses to show a row has gone.
		return edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (value.equals(table.getValueAt(r, column)))
					return r;
			return -1;
		});
	}

	private static JMenuItem item(String menu, String name) throws Exception
	{
		// Reads the frame's current bar, so a bar rebuilt at logon is searched; items inside
		// submenus such as Security are found too, and a missing menu gives null.
		return edt(() -> {
			JMenuBar bar = Params.frame.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).getText().equals(menu))
					return find((JMenu) bar.getMenu(i), JMenuItem.class, m -> name.equals(m.getText()));
			return null;
		});
	}

}
