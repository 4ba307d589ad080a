/*
 * Drives the running program through its File|Database, Edit, View, Help and Setup menus, then
 * checks the result both in the database (through the static ProgramDriver helpers and JDBC) and
 * in the Swing components. The program is started once for the class and reset after every test.
 * Tests insert marker rows with fixed IDs so they can find them again. database runs one
 * File|Database dialog and answers its messages. configure saves new formats in System
 * configuration. Before changing them, a test snapshots the ID 1 parameter row with row and puts
 * it back in a finally block with restore, so later tests see the original formats.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.URL;
import static com.welrira.redkite.ProgramDriver.action;
import static com.welrira.redkite.ProgramDriver.answer;
import static com.welrira.redkite.ProgramDriver.click;
import static com.welrira.redkite.ProgramDriver.closeDialogs;
import static com.welrira.redkite.ProgramDriver.count;
import static com.welrira.redkite.ProgramDriver.edt;
import static com.welrira.redkite.ProgramDriver.field;
import static com.welrira.redkite.ProgramDriver.find;
import static com.welrira.redkite.ProgramDriver.idle;
import static com.welrira.redkite.ProgramDriver.menu;
import static com.welrira.redkite.ProgramDriver.reset;
import static com.welrira.redkite.ProgramDriver.screen;
import static com.welrira.redkite.ProgramDriver.update;
import static com.welrira.redkite.ProgramDriver.value;
import static com.welrira.redkite.ProgramDriver.waitFor;
import static com.welrira.redkite.ProgramDriver.workDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.redkite.dataxfer.DataTable;
import com.welrira.textfields.AmountField;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The File|Database, Edit, View, Help and Setup jobs, then the amount and date format rules and
 * an empty name refused on save.
 */
class SetupJobsTest
{
	/**
	 * The order of these columns matters: the same list selects the snapshot, builds the concat_ws
	 * string checked later and becomes the SET list in restore, and the values line up by
	 * position.
	 */
	private static final String SYSTEM_PARAMETERS = "GroupDelimiter, DecimalDelimiter, ShowGroupDelimiter, ShowNegativeInRed, CurrencySymbol,"
		+ " CurrencyCode, DecimalPlaces, DateInputFormat, DateDelimiter, TimeDelimiter, DateFormat, DateTimeFormat";
	/**
	 * The tblParameters columns that the Parameters test changes, used the same way as
	 * SYSTEM_PARAMETERS.
	 */
	private static final String PARAMETERS = "VATRate, EnquiryStandardLetterID1, EnquiryLetter1Days, EnquiryStandardLetterID2, EnquiryLetter2Days";

	@BeforeAll
	static void startProgram() throws Exception
	{
		// All tests share one program and one database, so rows a test inserts stay for later
		// tests unless it deletes them.
		ProgramDriver.start();
	}

	@AfterEach
	void closeAll() throws Exception
	{
		reset();
	}

	// File|Database

	@Test
	void exportWritesAFileOfRowsForEveryTable() throws Exception
	{
		// Two known makes give the export values to look for in tblVehicleMake.xml.
		update("insert into tblVehicleMake (ID, Name) values (7001, '0tb export make 1'), (7002, '0tb export make 2')");
		File folder = new File(workDir, "tb_export");
		database("Export database", "Red Kite - Export Database", folder, "The database has been exported");
		// Every table returned by Params.getDataTables must have its own XML file, named after the
		// table.
		for (DataTable table : Params.getDataTables())
			assertTrue(new File(folder, table.getTableName() + ".xml").isFile(), table.getTableName());
		String makes = Files.readString(new File(folder, "tblVehicleMake.xml").toPath());
		assertTrue(makes.contains(">0tb export make 1<") && makes.contains(">0tb export make 2<"), makes);
		// Counts the "<row>" occurrences by splitting. The limit -1 keeps trailing empty pieces,
		// so "a<row>b<row>" gives three pieces, which is two rows.
		assertEquals(count("select count(*) from tblVehicleMake"), makes.split("<row>", -1).length - 1);
	}

	@Test
	void importPutsTheExportedRowsBack() throws Exception
	{
		update("insert into tblCustomerType (ID, Name) values (7011, '0tb import type 1'), (7012, '0tb import type 2')");
		File folder = new File(workDir, "tb_import");
		database("Export database", "Red Kite - Export Database", folder, "The database has been exported");
		// After the export one row is deleted and the other renamed, so the import must both add a
		// missing row back and overwrite a changed value.
		update("delete from tblCustomerType where ID = 7011");
		update("update tblCustomerType set Name = 'changed' where ID = 7012");
		database("Import database", "Red Kite - Import Database", folder, "The database has been imported");
		assertEquals("0tb import type 1", value("select Name from tblCustomerType where ID = 7011"));
		assertEquals("0tb import type 2", value("select Name from tblCustomerType where ID = 7012"));
	}

	@Test
	void clearDownDeletesTheRowsButKeepsWhatTheProgramNeeds() throws Exception
	{
		// Tables that clear down must leave with the same row count; every other data table must
		// end up empty.
		List<String> kept = List.of("tblDatabaseVersion", "tblSystemParameters", "tblSecurityParameters", "tblNextID", "tblUserType",
			"tblUser", "tblAccessRights", "tblUserActivity", "tblMenuShortcuts", "tblMenuAccess");
		update("insert into tblVehicleBodyType (ID, Name) values (7021, '0tb clear body')");
		File backup = new File(workDir, "tb_backup");
		// Exported first, so that the finally block can import everything back for later tests.
		database("Export database", "Red Kite - Export Database", backup, "The database has been exported");
		Map<String, Integer> before = new HashMap<String, Integer>();
		// Row counts of the kept tables, recorded before the clear down so they can be compared
		// after it.
		for (String table : kept)
			before.put(table, count("select count(*) from " + table));
		try
		{
			// A null folder leaves the path field alone and makes database answer the extra
			// clear-down question.
			database("Clear down database", "Red Kite - Clear Down Database", null, "The database has been cleared down");
			// The expected count is the recorded count for a kept table and 0 for any other.
			for (DataTable table : Params.getDataTables())
				assertEquals(kept.contains(table.getTableName()) ? before.get(table.getTableName()) : 0,
					count("select count(*) from " + table.getTableName()), table.getTableName());
			// The system parameters row with ID 1 must survive the clear down.
			assertEquals(1, count("select count(*) from tblSystemParameters where ID = 1"));
		}
		finally
		{
			// The import runs in finally, so the data comes back even when an assertion above
			// fails.
			database("Import database", "Red Kite - Import Database", backup, "The database has been imported");
		}
		// The body type inserted before the export shows again in its Setup list, which proves the
		// import restored it.
		Object bodyTypes = screen("Setup", "Vehicle body types");
		assertTrue(column(table(bodyTypes), 0).contains("0tb clear body"));
	}

	// Edit and View

	@Test
	void editActionsWorkOnTheFocusedField() throws Exception
	{
		Vehicles stock = (Vehicles) screen("Vehicles", "Stock vehicles");
		JTextField stockNumber = field(stock, "stockNumber");
		// Edit menu actions work on the focused field, so the text is set and focus requested on
		// the event thread, then the test waits until the field really owns focus.
		edt(() -> {
			stockNumber.setText("TB123");
			stockNumber.requestFocusInWindow();
			return null;
		});
		waitFor(stockNumber::isFocusOwner);
		menu("Edit", "Select all");
		assertEquals("TB123", edt(stockNumber::getSelectedText));
		menu("Edit", "Cut");
		assertEquals("", edt(stockNumber::getText));
		// Cut must put the text on the system clipboard as well as emptying the field.
		assertEquals("TB123", edt(() -> java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
		// The caret is at the end after the first paste, so two pastes give the text twice.
		menu("Edit", "Paste");
		menu("Edit", "Paste");
		assertEquals("TB123TB123", edt(stockNumber::getText));
		// Copy then Clear all empties the field while the clipboard keeps the copy, so the final
		// paste brings back the doubled text.
		menu("Edit", "Select all");
		menu("Edit", "Copy");
		menu("Edit", "Clear all");
		assertEquals("", edt(stockNumber::getText));
		menu("Edit", "Paste");
		assertEquals("TB123TB123", edt(stockNumber::getText));
	}

	@Test
	void refreshRepaintsTheMainWindow() throws Exception
	{
		// The open screen is kept so the end of the test can check that Refresh leaves it as the
		// current screen.
		Object makes = screen("Setup", "Vehicle makes");
		AtomicBoolean repainted = new AtomicBoolean();
		// The current repaint manager is saved so the finally block can reinstall it; otherwise
		// the recording manager would stay in place for later tests.
		RepaintManager normal = edt(() -> RepaintManager.currentManager(Params.frame));
		edt(() -> {
			// The replacement manager records whether a dirty region at least as wide as the main
			// frame was added to that frame. compareAndSet leaves the flag true once it has been
			// set.
			RepaintManager.setCurrentManager(new RepaintManager()
			{
				public void addDirtyRegion(Window window, int x, int y, int w, int h)
				{
					repainted.compareAndSet(false, window == Params.frame && w >= Params.frame.getWidth());
					super.addDirtyRegion(window, x, y, w, h);
				}
			});
			return null;
		});
		try
		{
			menu("View", "Refresh");
			waitFor(repainted::get);
		}
		finally
		{
			edt(() -> {
				RepaintManager.setCurrentManager(normal);
				return null;
			});
		}
		// Refresh must repaint the frame without replacing the current application screen.
		assertSame(makes, edt(() -> Params.navigation.getCurrentApplicationScreen().getScreenObject()));
	}

	// Help

	@Test
	void helpTopicsShowTheContentsPage() throws Exception
	{
		menu("Help", "Help topics");
		// helpPage waits until the help pane has loaded this page, then closes the window.
		helpPage("Contents.html");
	}

	@Test
	void screenHelpShowsThePageOfTheScreen() throws Exception
	{
		screen("Setup", "Vehicle makes");
		menu("Help", "Help using this screen");
		helpPage("VehicleMake.html");
	}

	@Test
	void aboutShowsTheVersion() throws Exception
	{
		menu("Help", "About Red Kite...");
		// The About box is the dialog titled exactly "Red Kite"; its editor pane holds the version
		// text.
		Window about = dialog("Red Kite");
		assertTrue(edt(() -> find(about, JEditorPane.class, p -> true).getText()).contains("Version: 4.00.000"));
		click(about, "Ok");
		waitFor(() -> !about.isShowing());
	}

	// Setup

	@Test
	void systemConfigurationSavesTheFormats() throws Exception
	{
		// The snapshot is taken before the formats change; the finally block writes it back.
		Object[] saved = row("select " + SYSTEM_PARAMETERS + " from tblSystemParameters where ID = 1");
		try
		{
			// Decimal comma, group point, three decimal places, date format index 5 and a slash as
			// the date delimiter.
			configure(",", ".", 3, 5, "/");
			// The stored values in SYSTEM_PARAMETERS order: the group and decimal delimiters are
			// the swapped marks, DecimalPlaces is 3, DateDelimiter is the slash and DateFormat
			// holds the chosen index 5.
			assertEquals(".|,|T|F||GBP|3|0|/|:|5|3", value("select concat_ws('|', " + SYSTEM_PARAMETERS + ") from tblSystemParameters where ID = 1"));
			// The screen is reset and opened again so the values checked next are read back from
			// the database, not left over in the fields.
			reset();
			ParameterDetails screen = (ParameterDetails) screen("Setup", "System configuration");
			// Decimal, group and date delimiters followed by the places, read from the reloaded
			// fields.
			assertEquals(",./3", edt(() -> text(screen, "decimalDelimiter") + text(screen, "groupDelimiter") + text(screen, "dateDelimiter")
				+ text(screen, "decimalPlaces")));
			assertEquals("GBP", edt(() -> text(screen, "currencyCode")));
			// A freshly loaded screen must not report itself as modified.
			assertFalse(edt(screen::modified));
			// Index 5 of the date format combo is the item shown here.
			assertEquals("yyyy mmm dd", edt(() -> ((JComboBox<?>) field(screen, "dateFormat")).getSelectedItem()));
		}
		finally
		{
			restore("tblSystemParameters", SYSTEM_PARAMETERS, saved);
		}
	}

	@Test
	void parametersSaveTheVATRateAndEnquiryLetters() throws Exception
	{
		// Two letters give the enquiry letter combos known items to select; their IDs, not their
		// names, are what gets saved.
		update("insert into tblStandardLetter (ID, Name, LetterText) values (7031, '0tb enquiry letter 1', 'a'), (7032, '0tb enquiry letter 2', 'b')");
		Object[] saved = row("select " + PARAMETERS + " from tblParameters where ID = 1");
		try
		{
			Parameters screen = (Parameters) screen("Setup", "Parameters");
			edt(() -> {
				((JTextField) field(screen, "vatRate")).setText("17.5");
				((JComboBox<?>) field(screen, "enquiryStandardLetter1")).setSelectedItem("0tb enquiry letter 1");
				((JTextField) field(screen, "enquiryLetter1Days")).setText("3");
				((JComboBox<?>) field(screen, "enquiryStandardLetter2")).setSelectedItem("0tb enquiry letter 2");
				((JTextField) field(screen, "enquiryLetter2Days")).setText("10");
				return null;
			});
			action("Save");
			closeDialogs();
			// The combos store the letter IDs and the day fields store the numbers as typed.
			assertEquals("17.5|7031|3|7032|10", value("select concat_ws('|', " + PARAMETERS + ") from tblParameters where ID = 1"));
			reset();
			Parameters again = (Parameters) screen("Setup", "Parameters");
			// The reloaded VAT rate is shown with two decimal places, so "17.5" comes back as
			// "17.50".
			assertEquals("17.50 0tb enquiry letter 2 10", edt(() -> text(again, "vatRate") + " "
				+ ((JComboBox<?>) field(again, "enquiryStandardLetter2")).getSelectedItem() + " " + text(again, "enquiryLetter2Days")));
		}
		finally
		{
			restore("tblParameters", PARAMETERS, saved);
		}
	}

	/**
	 * Each row pairs a Setup menu item with the table its list saves into.
	 */
	@ParameterizedTest
	@CsvSource({ "RFL classification types, tblRFLClassificationType", "Vehicle makes, tblVehicleMake",
		"Vehicle body types, tblVehicleBodyType", "Customer types, tblCustomerType", "Enquiry sources, tblEnquirySource",
		"Order status, tblOrderStatus" })
	void setupListSavesTheAddedItems(String item, String tableName) throws Exception
	{
		// The names are built from the menu item, for example "0tb Vehicle makes 1".
		List<String> names = List.of("0tb " + item + " 1", "0tb " + item + " 2");
		JTable list = table(screen("Setup", item));
		for (String name : names)
		{
			// Add record starts editing a new row; the test waits for the cell editor before
			// typing into it, since it sets the editor component's text.
			action("Add record");
			waitFor(list::isEditing);
			edt(() -> {
				((JTextComponent) list.getEditorComponent()).setText(name);
				return null;
			});
		}
		action("Save");
		closeDialogs();
		// Exactly one row per name, so saving a new row twice would also fail here.
		for (String name : names)
			assertEquals(1, count("select count(*) from " + tableName + " where Name = ?", name), name);
		// Find reloads the list from the database, so the added names must appear after a fresh
		// read.
		action("Find");
		assertTrue(column(list, 0).containsAll(names), column(list, 0).toString());
	}

	@Test
	void standardLettersAreAddedAndRenamed() throws Exception
	{
		JTable list = table(screen("Setup", "Standard letters"));
		for (String name : List.of("0tb letter 1", "0tb letter 2"))
		{
			action("Add record");
			// Each Add record opens a Standard Letter dialog. Its first text field is the name and
			// its first editor pane the letter text.
			Window details = dialog("Standard Letter");
			edt(() -> {
				find(details, JTextField.class, f -> true).setText(name);
				find(details, JEditorPane.class, p -> true).replaceSelection("Dear customer of " + name + " ");
				return null;
			});
			// The Today's Date button puts the "@Today" marker into the letter after the typed
			// text, as the query below expects.
			click(details, "Today's Date");
			click(details, "Ok");
			waitFor(() -> !details.isShowing());
		}
		// (?s) lets "." match line breaks, since the letter text may span several lines.
		assertTrue(value("select LetterText from tblStandardLetter where Name = '0tb letter 2'").matches("(?s).*Dear customer of 0tb letter 2 @Today.*"));
		action("Find");
		int row = column(list, 0).indexOf("0tb letter 1");
		edt(() -> {
			list.setRowSelectionInterval(row, row);
			// A synthesized click with a click count of 2 on the selected row opens its details
			// dialog.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
			return null;
		});
		Window details = dialog("Standard Letter");
		edt(() -> {
			find(details, JTextField.class, f -> true).setText("0tb letter 1 renamed");
			return null;
		});
		click(details, "Ok");
		waitFor(() -> !details.isShowing());
		closeDialogs();
		// Renaming keeps the letter text and removes the old name rather than adding a second row.
		assertEquals(1, count("select count(*) from tblStandardLetter where Name = '0tb letter 1 renamed' and LetterText like '%0tb letter 1 @Today%'"));
		assertEquals(0, count("select count(*) from tblStandardLetter where Name = '0tb letter 1'"));
		// The list row is updated in place right after the dialog closes, before any new Find.
		assertEquals("0tb letter 1 renamed", edt(() -> list.getValueAt(row, 0)));
		action("Find");
		assertTrue(column(list, 0).containsAll(List.of("0tb letter 1 renamed", "0tb letter 2")));
	}

	// Rules: amount and date formats, and an empty name refused

	@Test
	void amountsAndDatesFollowTheSystemConfiguration() throws Exception
	{
		Object[] saved = row("select " + SYSTEM_PARAMETERS + " from tblSystemParameters where ID = 1");
		// Two stock vehicles with in-stock values 1000 and 2500 and different dates; the finally
		// block deletes them.
		update("insert into tblVehicle (ID, Type, StockVehicle, PipelineVehicle, StockNumber, StockInValue, DateInStock)"
			+ " values (7041, 0, 'T', 'F', 'TBF1', 1000, '2024-03-05'), (7042, 0, 'T', 'F', 'TBF2', 2500, '2024-11-20')");
		try
		{
			// Decimal comma, group point, three places and date format index 2 with a slash.
			configure(",", ".", 3, 2, "/");
			Vehicles stock = (Vehicles) screen("Vehicles", "Stock vehicles");
			AmountField from = field(stock, "stockInValueFrom");
			edt(() -> {
				((JTextField) field(stock, "stockNumber")).setText("TBF");
				// Under these settings "1.500,000" is 1500, so only the vehicle worth 2500 passes
				// the lower bound, together with the stock number filter "TBF".
				from.setText("1.500,000");
				return null;
			});
			action("Find");
			closeDialogs();
			JTable list = field(stock, "vehiclesTable");
			// Model column 1 is the stock number and column 6 the date in stock, formatted as
			// year/month/day with the configured slash.
			assertEquals(List.of("TBF2 2024/11/20"), edt(() -> {
				List<String> rows = new ArrayList<String>();
				for (int r = 0; r < list.getRowCount(); r++)
					rows.add(list.getModel().getValueAt(r, 1) + " " + list.getModel().getValueAt(r, 6));
				return rows;
			}));
			edt(() -> {
				// -1234567.8915 rounded to three places gives -1234567.892, which is grouped with
				// points and shown with a decimal comma as "-1.234.567,892".
				from.setAmount(-1234567.8915);
				return null;
			});
			assertEquals("-1.234.567,892", edt(from::getText));
		}
		finally
		{
			update("delete from tblVehicle where ID in (7041, 7042)");
			restore("tblSystemParameters", SYSTEM_PARAMETERS, saved);
		}
	}

	@Test
	void anEmptyNameIsRefusedOnSave() throws Exception
	{
		// The count before the attempt must be unchanged after the refused save.
		int before = count("select count(*) from tblCustomerType");
		screen("Setup", "Customer types");
		action("Add record");
		action("Save");
		// Saving the new empty row brings up this message, and the row is not written.
		assertEquals("Enter a customer type", answer("OK"));
		assertEquals(before, count("select count(*) from tblCustomerType"));
		// Clear asks whether to save the pending change; answering No discards it.
		action("Clear");
		assertEquals("Do you want to save the changes made", answer("No"));
		closeDialogs();
	}

	@Test
	void aSetupListEndsOnAFullPageAndADeleteDoesNotSkipTheNextPagesFirstRow() throws Exception
	{
		try
		{
			// Tops tblCustomerType up to exactly 50 rows with IDs 7600+i. For example i = 49 gives
			// ID 7649 and name "0tc page 149", the row deleted below.
			for (int i = count("select count(*) from tblCustomerType"); i < 50; i++)
				update("insert into tblCustomerType (ID, Name) values (?, ?)", 7600 + i, "0tc page " + (100 + i));
			Object screen = screen("Setup", "Customer types");
			JButton forward = field(screen, "navigateForward");
			// 50 rows fill exactly one page, so there is no next group to move to.
			assertFalse(edt(forward::isEnabled), "50 rows make one full page");

			// A 51st row makes a second page that holds only this row.
			update("insert into tblCustomerType (ID, Name) values (7699, 'zzz last type')");
			action("Find");
			JTable list = table(screen);
			int row = column(list, 0).indexOf("0tc page 149");
			edt(() -> {
				list.setRowSelectionInterval(row, row);
				return null;
			});
			// Deleting a row from the first page must not pull the next page's first row forward
			// so that "Next group" passes over it; the second page must still show exactly that
			// row.
			action("Delete record");
			assertEquals("Delete the selected record(s)", answer("Yes"));
			click((Container) screen, "Next group of records");
			assertEquals(List.of("zzz last type"), column(list, 0));
		}
		finally
		{
			// The range includes 7699, so the extra row goes too.
			update("delete from tblCustomerType where ID between 7600 and 7699");
		}
	}

	// helpers

	/** Runs a File|Database dialog on the folder (none for clear down) and answers its messages. */
	private static void database(String item, String title, File folder, String done) throws Exception
	{
		// Opens the item under the File|Database submenu and waits for the dialog with the given
		// title.
		menu("File", "Database", item);
		Window dialog = dialog(title);
		// Export and import take a folder in the dialog's first text field; clear down passes null
		// and leaves it alone.
		if (folder != null)
			edt(() -> {
				find(dialog, JTextField.class, f -> true).setText(folder.getPath());
				return null;
			});
		click(dialog, "Start");
		// Clear down asks a yes or no question first, which is answered Yes before the completion
		// message appears.
		if (folder == null)
			assertTrue(answer("Yes").contains("Do you want to clear down the database?"));
		// Every job ends with a message whose text must equal done; after it is answered the
		// dialog must close.
		assertEquals(done, answer("OK"));
		waitFor(() -> !dialog.isShowing());
	}

	/** Sets the amount and date formats in Setup|System configuration and saves them. */
	private static void configure(String decimal, String group, int places, int dateFormat, String dateDelimiter) throws Exception
	{
		// Fills the System configuration fields on the event thread, then saves and closes any
		// message that follows.
		ParameterDetails screen = (ParameterDetails) screen("Setup", "System configuration");
		edt(() -> {
			((JTextField) field(screen, "decimalDelimiter")).setText(decimal);
			((JTextField) field(screen, "groupDelimiter")).setText(group);
			((JTextField) field(screen, "decimalPlaces")).setText("" + places);
			((JComboBox<?>) field(screen, "dateFormat")).setSelectedIndex(dateFormat);
			((JTextField) field(screen, "dateDelimiter")).setText(dateDelimiter);
			((JTextField) field(screen, "currencyCode")).setText("GBP");
			return null;
		});
		action("Save");
		closeDialogs();
	}

	/** Puts back the row with ID 1 as it was (none: deleted), and has Params read it again. */
	private static void restore(String table, String columns, Object[] row) throws Exception
	{
		// A null snapshot means row found no ID 1 row, so restoring deletes the row.
		if (row == null)
			update("delete from " + table + " where ID = 1");
		else
			update("update " + table + " set " + columns.replace(",", " = ?,") + " = ? where ID = 1", row);
		edt(() -> {
			// Params reads the parameters again so that the program uses the restored values, not
			// the ones the test saved.
			Params.readParameterDetails();
			return null;
		});
	}

	private static Object[] row(String sql) throws Exception
	{
		// Reads the query through its own JDBC connection and keeps only the first row.
		try (Connection c = DriverManager.getConnection(URL, "redkite", "redkite"); ResultSet rs = c.createStatement().executeQuery(sql))
		{
			// No row gives null, which restore treats as "delete".
			if (!rs.next())
				return null;
			// JDBC columns are numbered from 1, so array slot i holds column i + 1.
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			return row;
		}
	}

	private static void helpPage(String page) throws Exception
	{
		Window help = dialog("Red Kite - Help");
		JEditorPane pane = edt(() -> find(help, JEditorPane.class, p -> true));
		// Waits until the pane shows the named page under "/Help/" with a non-empty document,
		// because the page may still be loading when the window appears.
		waitFor(() -> pane.getPage() != null && pane.getPage().toString().endsWith("/Help/" + page) && pane.getDocument().getLength() > 0);
		click(help, "Close");
		waitFor(() -> !help.isShowing());
	}

	/** Waits for the dialog of exactly this title. */
	private static Window dialog(String title) throws Exception
	{
		// Polls every showing Dialog for this exact title; if several match, the last one in
		// Window.getWindows wins. The helper then waits for idle before returning it.
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found.set(w);
			return found.get() != null;
		});
		idle();
		return found.get();
	}

	private static JTable table(Object screen) throws Exception
	{
		// Returns the first JTable found in the screen, searched on the event thread.
		return edt(() -> find((Container) screen, JTable.class, t -> true));
	}

	private static List<Object> column(JTable table, int column) throws Exception
	{
		// Reads the cells on the event thread in view row order.
		return edt(() -> {
			List<Object> values = new ArrayList<Object>();
			for (int r = 0; r < table.getRowCount(); r++)
				values.add(table.getValueAt(r, column));
			return values;
		});
	}


	/**
	 * Must run on the event thread; every caller wraps it in edt.
	 */
	private static String text(Object owner, String name) throws Exception
	{
		return ((JTextField) field(owner, name)).getText();
	}
}
