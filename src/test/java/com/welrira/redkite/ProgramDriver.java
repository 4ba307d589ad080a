/*
 * Starts the Red Kite program once per test JVM on a freshly emptied PostgreSQL schema, then lets
 * tests drive its Swing windows and query the same database. start() must run before anything
 * else, because it fills the shared Params.frame and Params.navigation that the other helpers read
 * and it tees System.err into a buffer that errors() drains. Every Swing lookup goes through edt()
 * so it runs on the event thread. Clicks are posted with invokeLater and followed by idle(), so a
 * modal dialog a click opens never blocks the test thread.
 */
package com.welrira.redkite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Test helper: starts Red Kite once per test JVM as a user does on a first run (the setup wizard
 * creates the tables in the empty PostgreSQL test database, then the main window opens), and
 * drives its menus, dialogs and buttons on the event thread.
 */
final class ProgramDriver
{
	/**
	 * Database name, overridable with the redkite.testdb system property; start() drops and
	 * recreates its public schema, so it must point at a throwaway database.
	 */
	static final String DATABASE = System.getProperty("redkite.testdb", "redkite_test");
	static final String URL = "jdbc:postgresql://localhost:5432/" + DATABASE;
	static File workDir;
	private static boolean started = false;
	/**
	 * Copy of every byte written to System.err since start(); the tee stream writes to it and
	 * errors() reads and clears it, both while locked on it.
	 */
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	private ProgramDriver()
	{
	}

	static synchronized void start() throws Exception
	{
		// Guarded by the synchronized method, so test classes that all call start() share one
		// running program and one setup.
		if (started)
			return;
		started = true;
		try (Connection c = DriverManager.getConnection(URL, "redkite", "redkite"); Statement s = c.createStatement())
		{
			// Leaves the database with no tables, so the program's first-run wizard appears and
			// creates them.
			s.execute("drop schema public cascade");
			s.execute("create schema public");
		}
		workDir = Files.createTempDirectory("redkite").toFile();
		// Keeps the program's definition file in the temporary directory, away from any real one.
		Params.definitionFile = new File(workDir, "default.def").getPath();
		System.setProperty("redkite.outbox", new File(workDir, "outbox").getPath());
		PrintStream err = System.err;
		// Each byte goes to the original stderr first and is then recorded; the true argument
		// makes the PrintStream flush on println.
		System.setErr(new PrintStream(new java.io.OutputStream()
		{
			public void write(int b)
			{
				err.write(b);
				synchronized (errors)
				{
					errors.write(b);
				}
			}
		}, true));

		Application.main(new String[0]);
		Window wizard = waitForWindow("Welcome");
		click(wizard, "Next");
		// The wizard's second page is filled by position: the third and fourth TextField get the
		// database name and the user name redkite, and the password field gets the password.
		List<TextField> fields = findAll(wizard, TextField.class, f -> true);
		edt(() -> {
			fields.get(2).setText(DATABASE);
			fields.get(3).setText("redkite");
			find(wizard, JPasswordField.class, f -> true).setText("redkite");
			return null;
		});
		click(wizard, "Next");
		click(wizard, "Create");
		// Finish only becomes enabled once table creation has run, so the test waits for that
		// before clicking.
		waitFor(() -> button(wizard, "Finish") != null && button(wizard, "Finish").isEnabled());
		click(wizard, "Finish");
		waitFor(() -> Params.navigation != null && Params.frame != null && Params.frame.isShowing()
			&& Params.frame.getJMenuBar() != null);
		// Drains events queued while the main window opened, so the first test starts from a
		// settled screen.
		idle();
	}

	/** Closes the dialogs and other windows a test left open, and shows the title screen. */
	static void reset() throws Exception
	{
		edt(() -> {
			// The main frame is the only window kept, so a dialog a failed test left open cannot
			// catch the next test's lookups.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != Params.frame)
					w.dispose();
			Params.navigation.showScreen("Title", false);
			return null;
		});
		idle();
	}

	/** Runs the callable on the event thread and returns its value. */
	static <T> T edt(Callable<T> callable) throws Exception
	{
		// The value and any exception are handed back across threads through these references; an
		// Exception thrown by the callable is rethrown on the caller's thread, while an Error such
		// as AssertionError reaches the caller wrapped by invokeAndWait.
		AtomicReference<T> value = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				value.set(callable.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return value.get();
	}

	/** Lets the event thread finish what is queued. */
	static void idle() throws Exception
	{
		// Three rounds, each an empty invokeAndWait then a 50 ms sleep, also let events that
		// earlier events queued (for example a dialog opened by a later click) get processed.
		for (int i = 0; i < 3; i++)
		{
			EventQueue.invokeAndWait(() -> {
			});
			Thread.sleep(50);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls the condition on the event thread every 100 ms for up to 20 seconds, then fails,
		// listing the open window titles and option-pane messages to show where the program got
		// stuck.
		long end = System.currentTimeMillis() + 20000;
		while (!edt(condition))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting; open windows: " + windowTitles() + " messages: " + messages());
			Thread.sleep(100);
		}
	}

	/** Clicks the menu item at the path (menu texts) without waiting for what it opens. */
	static void menu(String... path) throws Exception
	{
		JMenuItem item = edt(() -> {
			JMenuItem found = null;
			javax.swing.JMenuBar bar = Params.frame.getJMenuBar();
			// The first level is matched against the menu bar's menus by text; if several match,
			// the last one wins.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (path[0].equals(bar.getMenu(i).getText()))
					found = bar.getMenu(i);
			for (int p = 1; p < path.length && found != null; p++)
			{
				JMenuItem parent = found;
				found = null;
				// Each further path element is looked up among the current menu's items, so every
				// element but the last must be a JMenu.
				for (Component c : ((JMenu) parent).getMenuComponents())
					if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText()))
						found = (JMenuItem) c;
			}
			if (found == null)
				throw new AssertionError("no menu item " + String.join("|", path));
			return found;
		});
		assertTrue(item.isEnabled(), "menu item disabled: " + String.join("|", path));
		// Posted rather than clicked at once, so a modal dialog the item opens does not block the
		// test thread.
		EventQueue.invokeLater(item::doClick);
		idle();
	}

	/** Opens the screen at the menu path and returns the screen object that Navigation shows. */
	static Object screen(String... path) throws Exception
	{
		menu(path);
		// Reads the screen object only after menu() has idled, so Navigation has already switched
		// to the new screen.
		return edt(() -> Params.navigation.getCurrentApplicationScreen().getScreenObject());
	}

	static Window waitForWindow(String title) throws Exception
	{
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(() -> {
			// Matches a substring of the title among showing windows; when several match, the last
			// one in Window.getWindows() order is returned.
			for (Window w : Window.getWindows())
				if (w.isShowing() && title(w).contains(title))
					found.set(w);
			return found.get() != null;
		});
		idle();
		return found.get();
	}

	private static String title(Window w)
	{
		// Windows that are neither a Dialog nor a Frame count as untitled.
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
	}

	static List<String> windowTitles()
	{
		List<String> titles = new ArrayList<String>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				titles.add(title(w));
		return titles;
	}

	/** The messages of the option panes now showing. */
	static List<String> messages() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				for (JOptionPane pane : findAll(w, JOptionPane.class, p -> true))
					messages.add(String.valueOf(pane.getMessage()));
		return messages;
	}

	/** Waits for an option pane, answers it with the button of that text, and returns its message. */
	static String answer(String buttonText) throws Exception
	{
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !findAll(w, JOptionPane.class, p -> true).isEmpty())
					found.set(w);
			return found.get() != null;
		});
		String message = String.valueOf(findAll(found.get(), JOptionPane.class, p -> true).get(0).getMessage());
		click(found.get(), buttonText);
		return message;
	}

	/** Closes every dialog still showing and checks that no option pane was among them. */
	static void closeDialogs() throws Exception
	{
		// The messages are read before the dialogs are disposed, so a pane that was open still
		// fails the assertion after it is closed.
		List<String> messages = messages();
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
			return null;
		});
		idle();
		assertEquals(new ArrayList<String>(), messages, "unexpected messages");
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<T>();
		// Depth-first over the whole tree below root, without root itself, so results follow the
		// order in which the components were added.
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type, test));
		}
		// A JMenu's items live in its popup menu rather than among its own components, so the
		// popup is searched as well.
		if (root instanceof JMenu)
			found.addAll(findAll(((JMenu) root).getPopupMenu(), type, test));
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = findAll(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	static AbstractButton button(Container root, String text)
	{
		// A showing button matches on its text or its tool tip, or on its action command only when
		// it has no text, because && binds tighter than ||.
		return find(root, AbstractButton.class, b -> b.isShowing() && (text.equals(b.getText()) || text.equals(b.getToolTipText())
			|| text.equals(b.getActionCommand()) && b.getText() == null));
	}

	/** Clicks the button with that text or tool tip, without waiting for what it opens. */
	static void click(Container root, String text) throws Exception
	{
		AbstractButton b = edt(() -> button(root, text));
		if (b == null)
			fail("no button " + text + " in " + root.getName() + "; windows " + windowTitles());
		EventQueue.invokeLater(b::doClick);
		idle();
	}

	/** Clicks a tool bar action of the main window (Save, Add, Find...). */
	static void action(String toolTip) throws Exception
	{
		click(Params.navigation.getToolBar(), toolTip);
	}

	static JComponent named(Container root, Class<? extends JComponent> type, int index) throws Exception
	{
		// Index into the depth-first order of findAll; an index past the end throws
		// IndexOutOfBoundsException.
		return edt(() -> findAll(root, type, c -> true).get(index));
	}

	/** The value of a screen's or dialog's own field, private ones included. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception
	{
		// Looks only at fields declared by the object's own runtime class, not inherited ones, and
		// opens private ones to reflection.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** What the program printed to System.err since the last call. */
	static String errors()
	{
		synchronized (errors)
		{
			String text = errors.toString();
			errors.reset();
			return text;
		}
	}

	static int count(String sql, Object... params) throws Exception
	{
		// Reads the first column of the first row as an int; a query that returns no row gives
		// null, and parseInt then throws NumberFormatException.
		return Integer.parseInt(value(sql, params));
	}

	static String value(String sql, Object... params) throws Exception
	{
		// Each query opens its own connection, so it sees whatever the program has committed so
		// far; the parameters are bound in order from index 1.
		try (Connection c = DriverManager.getConnection(URL, "redkite", "redkite");
			PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static void update(String sql, Object... params) throws Exception
	{
		// Same connection and binding as value(), for statements that return no rows.
		try (Connection c = DriverManager.getConnection(URL, "redkite", "redkite");
			PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}
}
