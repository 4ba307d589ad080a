/*
 * Tests the task screens, the My tasks list and its reminder window, the email queue and the order
 * summary report. setUp starts the program once and inserts two users, two customers and one
 * contact for each customer. Before each test the tasks of those contacts are deleted, so task IDs
 * can be reused across tests. After each test the system administrator is logged back on and the
 * program is reset. The helpers task, email and order insert rows whose times come from minutes
 * and today. table, cells and row find rows by cell text, and select, doubleClick and close drive
 * the Swing windows from the test thread.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tasks, My tasks with reminders, the email queue and the order summary report. */
class TaskJobsTest
{
	/**
	 * The two contact IDs inserted in setUp, one per customer.
	 */
	private static final long TOM = 81011, ANN = 81012;

	@BeforeAll
	static void setUp() throws Exception
	{
		start();
		// The users, customers and contacts are inserted once for the whole class and never
		// deleted.
		update("insert into tblUser (UserID, UserName) values ('TH_U1', 'TH One'), ('TH_U2', 'TH Two')");
		update("insert into tblCustomer (ID, OrganisationName) values (81001, 'TH Kite Coaches'), (81002, 'TH Moor Buses')");
		update("insert into tblContact (ID, CustomerID, Salutation, Forenames, Surname, PositionInOrganisation) values"
			+ " (81011, 81001, 'Mr', 'Tom', 'Harper', 'Fleet manager'), (81012, 81002, 'Ms', 'Ann', 'Lee', 'Director')");
	}

	@BeforeEach
	void clearTasks() throws Exception
	{
		// Tasks are removed before each test so that reused IDs, such as 81141, don't collide.
		update("delete from tblTask where ContactID in (81011, 81012)");
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// logOn changes Params directly, so the administrator is put back to stop a test's user
		// leaking into the next one.
		logOn(Params.systemAdminUserID, "System administrator");
		reset();
	}

	// ---- jobs

	@Test
	void myTasksShowDueRemindersThatAreDismissedAndSnoozed() throws Exception
	{
		// Reminders 5 and 1 minutes in the past are both due for the SYSTEM user.
		task(81101, TOM, "SYSTEM", minutes(10), minutes(-5), false, false);
		task(81102, ANN, "SYSTEM", minutes(30), minutes(-1), false, false);
		Window window = remindersShown();
		JTable reminders = table(window);
		// Reminder column 1 reads "Call <contact> at <organisation>".
		assertTrue(row(reminders, 1, "Call Tom Harper at TH Kite Coaches") >= 0, cells(reminders, 1).toString());
		assertTrue(row(reminders, 1, "Call Ann Lee at TH Moor Buses") >= 0);

		menu("Tasks", "My tasks");
		Window myTasks = waitForWindow("My Tasks");
		JTable list = table(myTasks);
		assertTrue(row(list, 1, "Tom Harper") >= 0 && row(list, 1, "Ann Lee") >= 0, cells(list, 1).toString());
		close(myTasks);

		select(reminders, row(reminders, 1, "Tom Harper"));
		click(window, "Dismiss");
		// Dismiss is stored as 'T'; the test polls until the row shows it.
		waitFor(() -> "T".equals(value("select ReminderDismissed from tblTask where ID = 81101")));
		select(reminders, row(reminders, 1, "Ann Lee"));
		// The snooze period is chosen through the model of the window's first combo.
		edt(() -> find(window, JComboBox.class, c -> true).getModel()).setSelectedItem("1 hour");
		click(window, "Snooze");
		// A snoozed reminder leaves the list.
		waitFor(() -> row(reminders, 1, "Ann Lee") < 0);
		String snoozed = value("select ReminderDateTime from tblTask where ID = 81102");
		// The new reminder time must be within two minutes (120000 ms) of one hour from now, which
		// allows for the time the test itself takes.
		assertTrue(Math.abs(Timestamp.valueOf(snoozed).getTime() - minutes(60).getTimeInMillis()) < 120000, snoozed);
		// Snoozing moves the reminder without dismissing it.
		assertEquals("F", value("select ReminderDismissed from tblTask where ID = 81102"));
	}

	@Test
	void tasksAreFoundEditedClosedAndFollowedUp() throws Exception
	{
		task(81111, TOM, "SYSTEM", today(10, 0), null, false, false);
		task(81112, TOM, "SYSTEM", today(11, 0), null, false, false);
		task(81113, ANN, "SYSTEM", today(12, 0), null, false, false);
		// Filtering on "TH Kite" matches only the first customer, so only its two tasks are
		// listed.
		Tasks tasks = tasksFound("TH Kite");
		JTable table = table(tasks);
		// Column 3 stacks salutation and name, position and organisation on separate lines.
		assertEquals(List.of("Mr Tom Harper\nFleet manager\nTH Kite Coaches", "Mr Tom Harper\nFleet manager\nTH Kite Coaches"), cells(table, 3));

		// row matches by containment, so "10:00" finds the "10:00:00" cell.
		int row = row(table, 1, "10:00");
		doubleClick(table, row);
		Window details = waitForWindow("Task Details");
		edt(() -> {
			find(details, TextArea.class, a -> true).setText("Quote sent");
			return null;
		});
		// The check box labels start with a space, and click matches them as written.
		click(details, " Closed");
		edt(() -> {
			// The second tab holds the follow-up task fields.
			find(details, JTabbedPane.class, p -> true).setSelectedIndex(1);
			return null;
		});
		click(details, " Create a follow-up task");
		Calendar tomorrow = today(9, 30);
		tomorrow.add(Calendar.DATE, 1);
		edt(() -> {
			// Index 1 picks the follow-up's date picker, time combo and notes area; the filter
			// leaves out the combos inside date pickers.
			findAll(details, JDatePicker.class, p -> true).get(1).setSelectedDate(tomorrow.getTime());
			findAll(details, JComboBox.class, c -> c.isEditable() && !(c.getParent() instanceof JDatePicker)).get(1).setSelectedItem("09:30");
			findAll(details, TextArea.class, a -> true).get(1).setText("Chase the quote");
			return null;
		});
		click(details, "Save");
		// Polls until the follow-up row is saved before closing the dialog.
		waitFor(() -> count("select count(*) from tblTask where ContactID = ? and Notes = 'Chase the quote'", TOM) == 1);
		click(details, "Close");
		assertEquals("T", value("select Closed from tblTask where ID = 81111 and Notes = 'Quote sent'"));
		// TaskDate is stored at midnight of the follow-up day, under the same SYSTEM user.
		assertEquals("F", value("select Closed from tblTask where Notes = 'Chase the quote' and TaskDate = ? and UserID = 'SYSTEM'",
			new Timestamp(midnight(tomorrow).getTimeInMillis())));
		// TaskTime holds the full date and time, formatted like the text the query returns.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tomorrow.getTime()), value("select TaskTime from tblTask where Notes = 'Chase the quote'"));

		// The new Find lists only the 11:00 task: neither the closed 10:00 task nor tomorrow's
		// follow-up appears.
		action("Find");
		assertEquals(List.of("11:00:00"), cells(table, 1));
		closeDialogs();
	}

	@Test
	void myTasksSavesTheOpenTaskAgainAfterTheListHasReorderedIt() throws Exception
	{
		task(81141, TOM, "SYSTEM", today(9, 0), null, false, false);
		task(81142, ANN, "SYSTEM", today(10, 0), null, false, false);
		menu("Tasks", "My tasks");
		Window myTasks = waitForWindow("My Tasks");
		JTable list = table(myTasks);
		waitFor(() -> row(list, 1, "Tom Harper") >= 0 && row(list, 1, "Ann Lee") >= 0);
		doubleClick(list, row(list, 1, "Tom Harper"));
		Window details = waitForWindow("Task Details");
		edt(() -> {
			// Moving the first contact's task to 11:00 makes the list sort it after the other
			// contact's 10:00 task.
			findAll(details, JComboBox.class, c -> c.isEditable() && !(c.getParent() instanceof JDatePicker)).get(0).setSelectedItem("11:00");
			return null;
		});
		click(details, "Save");
		// Waits until the list has reordered the two tasks after the first save.
		waitFor(() -> row(list, 1, "Tom Harper") > row(list, 1, "Ann Lee"));
		edt(() -> {
			// The second save must still update task 81141 by its ID and must not touch the task
			// that now sits at its old row.
			find(details, TextArea.class, a -> true).setText("Saved twice");
			return null;
		});
		click(details, "Save");
		waitFor(() -> count("select count(*) from tblTask where Notes = 'Saved twice'") == 1);
		assertEquals("Saved twice", value("select Notes from tblTask where ID = 81141"));
		assertEquals("TH task 81142", value("select Notes from tblTask where ID = 81142"));
		click(details, "Close");
		close(myTasks);
	}

	@Test
	void emailQueueListsEditsDeletesAndSendsEmails() throws Exception
	{
		File spec = new File(workDir, "th-spec.txt");
		Files.writeString(spec.toPath(), "Specification");
		// The arguments are ID, recipient, subject, send time, importance and status. Importance 1
		// appears as HIGH in the sent mail and 0 as NORMAL.
		email(81201, "fleet@thkite.example", "TH queue one", minutes(-2), 1, 0);
		update("insert into tblEmailAttachment (EmailID, AttachmentID, Filename) values (81201, 1, ?)", spec.getPath());
		email(81202, "ops@thkite.example", "TH queue two", minutes(-2), 0, 0);
		// These two are due a day from now, so sending leaves them queued.
		email(81203, "later@thkite.example", "TH queue later", minutes(24 * 60), 0, 0);
		email(81204, "gone@thkite.example", "TH queue delete", minutes(24 * 60), 0, 0);
		EmailQueue queue = (EmailQueue) screen("Orders", "Email queue");
		JTable table = table(queue);
		for (String subject : List.of("TH queue one", "TH queue two", "TH queue later", "TH queue delete"))
			assertTrue(row(table, 2, subject) >= 0, subject + " in " + cells(table, 2));

		doubleClick(table, row(table, 2, "TH queue later"));
		Window details = waitForWindow("Email Details");
		edt(() -> {
			// The subject field is found by its current text and edited in place.
			find(details, TextField.class, f -> "TH queue later".equals(f.getText())).setText("TH queue later, edited");
			return null;
		});
		click(details, "Ok");
		waitFor(() -> !details.isShowing());
		assertEquals("TH queue later, edited", value("select Subject from tblEmail where ID = 81203"));
		assertTrue(row(table, 2, "TH queue later, edited") >= 0);

		select(table, row(table, 2, "TH queue delete"));
		action("Delete record");
		assertEquals("Delete the selected record(s)", answer("Yes"));
		assertEquals(0, count("select count(*) from tblEmail where ID = 81204"));
		assertTrue(row(table, 2, "TH queue delete") < 0);

		// Start sends the due emails. Each sent row gets Status 1 and a sent date, and the test
		// polls until both have them.
		click(queue, "Start");
		waitFor(() -> count("select count(*) from tblEmail where ID in (81201, 81202) and Status = 1 and SentReceivedDate is not null") == 2);
		click(queue, "Stop");
		waitFor(() -> button(queue, "Start").isEnabled());
		// The email edited to a later date is still unsent (Status 0).
		assertEquals("0", value("select Status from tblEmail where ID = 81203"));
		// mail reads back the text files written for each sent email.
		String one = mail("TH queue one"), two = mail("TH queue two");
		assertTrue(one.contains("To: fleet@thkite.example\n") && one.contains("Importance: HIGH\n")
			&& one.contains("Attachment: th-spec.txt\n") && one.endsWith("<p>Body of TH queue one</p>"), one);
		assertTrue(two.contains("To: ops@thkite.example\n") && two.contains("Importance: NORMAL\n") && !two.contains("Attachment:"), two);
		// Sent emails drop out of the list while the unsent one stays.
		waitFor(() -> row(table, 2, "TH queue one") < 0 && row(table, 2, "TH queue later, edited") >= 0);
	}

	@Test
	void orderSummaryReportListsTheRangeSalesPersonAndOrderCount() throws Exception
	{
		// Three February orders and one in March; only two fall in February for the first sales
		// person.
		order(81301, "1991-02-05", "TH One");
		order(81302, "1991-02-20", "TH One");
		order(81303, "1991-02-12", "TH Two");
		order(81304, "1991-03-15", "TH One");
		menu("Reports", "Order summary");
		Window dialog = waitForWindow("Order Summary Report");
		Calendar from = new GregorianCalendar(1991, Calendar.FEBRUARY, 1), to = new GregorianCalendar(1991, Calendar.FEBRUARY, 28);
		edt(() -> {
			List<JDatePicker> dates = findAll(dialog, JDatePicker.class, p -> true);
			dates.get(0).setSelectedDate(from.getTime());
			dates.get(1).setSelectedDate(to.getTime());
			// The one combo outside the date pickers is the sales person.
			find(dialog, JComboBox.class, c -> !(c.getParent() instanceof JDatePicker)).setSelectedItem("TH One");
			return null;
		});
		click(dialog, "Ok");
		Window preview = waitForWindow("Report Preview");
		String report = edt(() -> find(preview, JTextArea.class, a -> true).getText());
		assertTrue(report.startsWith("Report: OrderSummary.rpt\n"), report);
		// The preview text lists each report parameter, so TotalNumOrders must be 2, the two
		// matching orders. DATABASE comes from the ProgramDriver static import.
		for (String line : List.of("Parameter: FromDate = " + from.getTime(), "Parameter: ToDate = " + to.getTime(),
			"Parameter: SoldBy = TH One", "Parameter: TotalNumOrders = 2", "Table: tblorder", "/" + DATABASE + "?redkite&"))
			assertTrue(report.contains(line), line + " in " + report);
		// Ok closes the criteria dialog when it opens the preview.
		assertFalse(dialog.isShowing());
		closeDialogs();
	}

	// ---- rules

	@Test
	void reminderIsDueOnlyForTheUsersOpenUndismissedTasksFromItsTime() throws Exception
	{
		// Logged on as the first user before the tasks exist, so the restarted reminder thread
		// checks that user.
		logOn("TH_U1", "TH One");
		// Only 81121 is due: 81122's reminder is in the future, 81123 is dismissed, 81124 is
		// closed, 81125 has no reminder and 81126 belongs to the other user.
		task(81121, TOM, "TH_U1", minutes(20), minutes(-1), false, false);
		task(81122, TOM, "TH_U1", minutes(40), minutes(10), false, false);
		task(81123, TOM, "TH_U1", minutes(20), minutes(-1), true, false);
		task(81124, TOM, "TH_U1", minutes(20), minutes(-1), false, true);
		task(81125, TOM, "TH_U1", minutes(20), null, false, false);
		task(81126, ANN, "TH_U2", minutes(20), minutes(-1), false, false);
		Window window = remindersShown();
		JTable reminders = table(window);
		assertEquals(1, edt(() -> reminders.getRowCount()), cells(reminders, 1).toString());
		// Column 0 shows the time until the task starts, 20 minutes or 19 if a minute has passed.
		assertTrue(edt(() -> reminders.getValueAt(0, 0)).toString().matches("(19|20) minutes"));
		assertEquals("1 Reminder", edt(() -> ((java.awt.Dialog) window).getTitle()));
		click(window, "Dismiss All");
		waitFor(() -> !window.isShowing());
		assertEquals("T", value("select ReminderDismissed from tblTask where ID = 81121"));
		// Dismiss All touches only the listed reminders, not the other user's task.
		assertEquals("F", value("select ReminderDismissed from tblTask where ID = 81126"));
	}

	@Test
	void tasksAreFilteredByUserDateAndClosed() throws Exception
	{
		// A task three days ahead at 15:00, outside the default list but inside the date range set
		// below.
		Calendar inThreeDays = today(15, 0);
		inThreeDays.add(Calendar.DATE, 3);
		task(81131, TOM, "TH_U1", today(9, 0), null, false, false);
		task(81132, TOM, "TH_U1", today(10, 0), null, false, true);
		task(81133, TOM, "TH_U1", inThreeDays, null, false, false);
		task(81134, ANN, "TH_U2", today(11, 0), null, false, false);
		logOn("TH_U1", "TH One");
		Tasks tasks = tasksFound("");
		JTable table = table(tasks);
		// By default only the user's open tasks for today are listed, so the closed 10:00 task and
		// the later task don't appear.
		assertEquals(List.of("09:00:00"), cells(table, 1));
		click(tasks, " Show closed");
		action("Find");
		// The rows are sorted before comparing, since their order isn't part of the check.
		assertEquals(List.of("09:00:00", "10:00:00"), sorted(cells(table, 1)));
		edt(() -> {
			List<JDatePicker> dates = findAll(tasks, JDatePicker.class, p -> true);
			dates.get(0).setSelectedDate(today(0, 0).getTime());
			dates.get(1).setSelectedDate(inThreeDays.getTime());
			return null;
		});
		// Checking the " From: " box makes Find use the two dates set above.
		click(tasks, " From: ");
		action("Find");
		assertEquals(List.of("09:00:00", "10:00:00", "15:00:00"), sorted(cells(table, 1)));

		menu("Tasks", "My tasks");
		Window myTasks = waitForWindow("My Tasks");
		JTable list = table(myTasks);
		// My tasks lists this user's two open tasks; the second is the 15:00 task, shown as "3:00
		// PM".
		waitFor(() -> list.getRowCount() == 2);
		assertTrue(cells(list, 1).get(1).contains("3:00 PM\nCall Tom Harper"), cells(list, 1).toString());
		close(myTasks);
	}

	@Test
	void emailQueueMarksSentFailedAndLeavesUnsendableEmailsQueued() throws Exception
	{
		// The missing attachment file makes the first email fail. An empty recipient list and a
		// send time an hour away both leave their emails queued.
		email(81211, "fail@thkite.example", "TH missing attachment", minutes(-2), 0, 0);
		update("insert into tblEmailAttachment (EmailID, AttachmentID, Filename) values (81211, 1, ?)", new File(workDir, "th-none.pdf").getPath());
		email(81212, "", "TH no recipients", minutes(-2), 0, 0);
		email(81213, "soon@thkite.example", "TH not yet", minutes(60), 0, 0);
		EmailQueue queue = (EmailQueue) screen("Orders", "Email queue");
		JTable table = table(queue);
		click(queue, "Start");
		// Status 2 marks a failure; the test polls for it before stopping the queue.
		waitFor(() -> "2".equals(value("select Status from tblEmail where ID = 81211")));
		click(queue, "Stop");
		waitFor(() -> button(queue, "Start").isEnabled());
		assertEquals(List.of("0", "0"), List.of(value("select Status from tblEmail where ID = 81212"), value("select Status from tblEmail where ID = 81213")));
		// A failed email gets no sent date.
		assertNull(value("select SentReceivedDate from tblEmail where ID = 81211"));
		action("Find");
		assertEquals("Failed", edt(() -> table.getValueAt(row(table, 2, "TH missing attachment"), 4)));
		assertEquals("Queued", edt(() -> table.getValueAt(row(table, 2, "TH no recipients"), 4)));

		int failed = row(table, 2, "TH missing attachment");
		edt(() -> {
			// Setting the status cell's combo editor to Queued writes Status 0 at once, without a
			// Save.
			table.editCellAt(failed, 4);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem("Queued");
			return null;
		});
		assertEquals("0", value("select Status from tblEmail where ID = 81211"));
		assertEquals("Queued", edt(() -> table.getValueAt(failed, 4)));
	}

	@Test
	void taskDetailsRefuseATaskWithoutADate() throws Exception
	{
		// The task is created at 14:00, and its date is then cleared in the details dialog.
		task(81141, TOM, "SYSTEM", today(14, 0), null, false, false);
		Tasks tasks = tasksFound("TH Kite");
		JTable table = table(tasks);
		doubleClick(table, row(table, 1, "14:00"));
		Window details = waitForWindow("Task Details");
		edt(() -> {
			find(details, TextArea.class, a -> true).setText("Never saved");
			// Clearing the date makes Save refuse with a message, and the stored notes stay as
			// inserted.
			find(details, JDatePicker.class, p -> true).setSelectedDate(null);
			return null;
		});
		click(details, "Save");
		assertEquals("Enter a date", answer("OK"));
		assertEquals("TH task 81141", value("select Notes from tblTask where ID = 81141"));
		closeDialogs();
	}

	// ---- helpers

	private static void logOn(String userID, String userName)
	{
		// Only the Params fields change; nothing is written to the database.
		Params.userID = userID;
		Params.userName = userName;
	}

	/**
	 * Now plus the offset, with seconds and milliseconds cleared; a negative offset gives a time
	 * in the past.
	 */
	private static Calendar minutes(int minutes)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static Calendar today(int hour, int minute)
	{
		// Today's date at the given hour and minute, with seconds and milliseconds zero.
		Calendar c = midnight(Calendar.getInstance());
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static Calendar midnight(Calendar time)
	{
		// Works on a clone, so the caller's calendar is left unchanged.
		Calendar c = (Calendar) time.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * TaskDate is midnight of start and TaskTime the full start. Reminder is 'T' only when remind
	 * is given, and ReminderDateTime falls back to start otherwise. Notes are "TH task <id>",
	 * which tests compare against.
	 */
	private static void task(long id, long contact, String user, Calendar start, Calendar remind, boolean dismissed, boolean closed) throws Exception
	{
		update("insert into tblTask (ID, UserID, ContactID, OrderID, TaskType, TaskDate, TaskTime, TaskDuration, Reminder, ReminderValue,"
			+ " ReminderDateTime, ReminderDismissed, Closed, Notes) values (?, ?, ?, 0, 0, ?, ?, 30, ?, 15, ?, ?, ?, ?)",
			id, user, contact, new Timestamp(midnight(start).getTimeInMillis()), new Timestamp(start.getTimeInMillis()),
			remind == null ? "F" : "T", new Timestamp((remind == null ? start : remind).getTimeInMillis()), dismissed ? "T" : "F",
			closed ? "T" : "F", "TH task " + id);
	}

	/**
	 * CC and BCC lists are empty, and the body is a paragraph of the subject that the sent mail
	 * must end with.
	 */
	private static void email(long id, String to, String subject, Calendar send, int importance, int status) throws Exception
	{
		update("insert into tblEmail (ID, Status, ToList, CCList, BCCList, Subject, SendDateTime, Importance, MessageText)"
			+ " values (?, ?, ?, '', '', ?, ?, ?, ?)", id, status, to, subject, new Timestamp(send.getTimeInMillis()), importance,
			"<p>Body of " + subject + "</p>");
	}

	private static void order(long id, String enquiryReceived, String soldBy) throws Exception
	{
		// The order's date string gets a midnight time and becomes a Timestamp, and every order
		// belongs to the first customer.
		update("insert into tblOrder (ID, Reference, CustomerID, EnquiryReceivedDate, SoldBy) values (?, ?, 81001, ?, ?)", id, "TH" + id,
			Timestamp.valueOf(enquiryReceived + " 00:00:00"), soldBy);
	}

	private static Tasks tasksFound(String organisation) throws Exception
	{
		Tasks tasks = (Tasks) screen("Tasks", "Tasks");
		// The filter is cleared first so settings from an earlier search don't narrow this one.
		action("Clear filter");
		edt(() -> {
			find(tasks, TextField.class, f -> true).setText(organisation);
			return null;
		});
		action("Find");
		return tasks;
	}

	/** Starts the reminder thread again, as the program does on reconnecting, and waits for the reminder window. */
	private static Window remindersShown() throws Exception
	{
		// The running reminder thread is cancelled before a new one starts, so only one thread
		// puts up reminders.
		edt(() -> {
			Params.myTaskRemindersThread.cancel();
			Params.myTaskRemindersThread = new MyTaskRemindersThread();
			Params.myTaskRemindersThread.start();
			return null;
		});
		return waitForWindow("Reminder");
	}

	private static String mail(String subject) throws Exception
	{
		// Looks through the .txt files in the folder named by the redkite.outbox property. A
		// missing folder gives an empty list and so ends in fail.
		File[] files = new File(System.getProperty("redkite.outbox")).listFiles((d, n) -> n.endsWith(".txt"));
		for (File f : files == null ? new File[0] : files)
		{
			String text = Files.readString(f.toPath());
			if (text.contains("\nSubject: " + subject + "\n"))
				return text;
		}
		// fail is generic, so its call can stand as the return value.
		return fail("no mail " + subject);
	}

	private static JTable table(Container root) throws Exception
	{
		return edt(() -> find(root, JTable.class, t -> true));
	}

	private static List<String> cells(JTable table, int column) throws Exception
	{
		// When called off the event thread, it calls itself again through edt so that the table is
		// always read on that thread.
		if (!EventQueue.isDispatchThread())
			return edt(() -> cells(table, column));
		List<String> cells = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++)
			cells.add(String.valueOf(table.getValueAt(r, column)));
		return cells;
	}

	private static List<String> sorted(List<String> list)
	{
		list.sort(null);
		return list;
	}

	/**
	 * Returns the first row whose cell contains the text, or -1 when none does.
	 */
	private static int row(JTable table, int column, String text) throws Exception
	{
		List<String> cells = cells(table, column);
		for (int r = 0; r < cells.size(); r++)
			if (cells.get(r).contains(text))
				return r;
		return -1;
	}

	private static void select(JTable table, int row) throws Exception
	{
		// A row of -1 means the text wasn't found, so the test stops here.
		assertTrue(row >= 0);
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			return null;
		});
	}

	private static void doubleClick(JTable table, int row) throws Exception
	{
		select(table, row);
		// The cell bounds are read on the event thread, and the click lands 2 pixels inside the
		// first cell of the row.
		Rectangle cell = edt(() -> table.getCellRect(row, 0, true));
		// The click count of 2 makes the table treat this as a double click; it is queued on the
		// event thread, and idle then lets it run.
		EventQueue.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
			cell.x + 2, cell.y + 2, 2, false)));
		idle();
	}

	private static void close(Window window) throws Exception
	{
		// A WINDOW_CLOSING event closes the window the way the title bar button would, then the
		// test waits until it is hidden.
		EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !window.isShowing());
	}
}
