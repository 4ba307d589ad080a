/*
 * Drives the customer and prospect screens end to end through the ProgramDriver helpers: each test
 * opens windows, fills fields by name or by searching for components, presses buttons and answers
 * message boxes, then checks database rows, table cells, written files, outbox mails or new PDF
 * files. setUp starts the program once and creates one customer type and one enquiry source that
 * every customer made here uses, and tearDown runs reset after each test. Most data is inserted
 * directly with IDGenerator IDs and SQL, and only the screen under test is driven by hand. All
 * names share one prefix so a search finds only test records.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customers and prospects (addresses, contacts, history, letters, emails, tasks, sales history,
 * CSV export, mailshots, address labels) and the ACT data import, driven through the real screens.
 */
class CustomerJobsTest
{
	/**
	 * Folder under the user's home where printed PDFs are looked for; pdfs and waitForPdf compare
	 * its listings before and after printing.
	 */
	private static final File PDF = new File(System.getProperty("user.home"), "PDF");
	/**
	 * IDs of the type and source made in setUp; makeCustomer stores them, and the first test
	 * filters on them.
	 */
	private static long typeID, sourceID;

	@BeforeAll
	static void setUp() throws Exception
	{
		start();
		// Email attachments are kept under the work directory, in a subfolder named by the email
		// ID, as the email test checks.
		Params.attachmentDirectory = new File(workDir, "Email Attachments").getPath();
		typeID = IDGenerator.getID("tblCustomerType", "ID");
		// These names are the items fillCustomer selects in the customer's combos.
		update("insert into tblCustomerType (ID, Name) values (?, 'Tekite Operator')", typeID);
		sourceID = IDGenerator.getID("tblEnquirySource", "ID");
		update("insert into tblEnquirySource (ID, Name) values (?, 'Tekite Web')", sourceID);
	}

	@AfterEach
	void tearDown() throws Exception
	{
		reset();
	}

	// ---- jobs

	@Test
	void addCustomerWithAddressAndTwoContactsThenFindIt() throws Exception
	{
		Customers list = (Customers) screen("Customers", "Customers & prospects");
		action("Add record");
		Window d = waitForWindow("Customer Details");
		// The Customer panel is looked up inside the dialog before any of its fields are filled.
		Customer c = edt(() -> find(d, Customer.class, x -> true));
		// The second contact tab exists only after this click; contact(c, 1) reads tab 1.
		click(d, "Add contact");
		edt(() -> {
			fillCustomer(c, "Tekite O'Hare Coaches");
			fillContact(contact(c, 0), "Mr", "John", "Smith", "Director", "");
			fillContact(contact(c, 1), "Mrs", "Ann", "Jones", "", "");
			return null;
		});
		click(d, "Ok");
		waitFor(() -> !d.isShowing());
		// The row is found by name together with the test's type and source IDs.
		String id = value("select ID from tblCustomer where OrganisationName = ? and CustomerTypeID = ? and EnquirySourceID = ?",
			"Tekite O'Hare Coaches", typeID, sourceID);
		assertEquals("1 Kite Lane|Leeds|LS1 1AA", value("select a.Line1 || '|' || a.Town || '|' || a.Postcode from tblAddress a, tblCustomer c"
			+ " where a.ID = c.AddressID and c.ID = ?", Long.parseLong(id)));
		// Ordered by surname, Jones comes before Smith; coalesce drops the position when it is
		// NULL, and the expected value shows the blank position stored as NULL.
		assertEquals("Mrs Ann Jones|Mr John Smith Director", value("select string_agg(Salutation || ' ' || Forenames || ' ' || Surname"
			+ " || coalesce(' ' || PositionInOrganisation, ''), '|' order by Surname) from tblContact where CustomerID = ?", Long.parseLong(id)));

		JTable table = search(list, "O'Hare");
		assertEquals(1, table.getRowCount());
		// The list shows the county in the address and a full stop before the postcode, and the
		// contacts in entry order, positions in brackets, one per line.
		assertEquals("1 Kite Lane, Leeds, West Yorkshire. LS1 1AA", table.getValueAt(0, 1));
		assertEquals("Mr John Smith (Director)\nMrs Ann Jones", table.getValueAt(0, 2));
	}

	@Test
	void contactHistoryKeepsTwoCalls() throws Exception
	{
		// contactIDs sorts by ID, so [0] is the customer's only contact.
		long contactID = contactIDs(makeCustomer("Tekite History Coaches", "Mr,Tom,Caller,,"))[0];
		Window d = openCustomer("Tekite History");
		// The tab holding the history is selected first, as a user would before adding calls.
		ContactHistory history = field(contact(d, 0), "contactHistory");
		edt(() -> {
			((JTabbedPane) history.getParent()).setSelectedComponent(history);
			return null;
		});
		for (String note : new String[] { "Asked for a quote", "Booked a demo" })
		{
			click(history, "Add a call, fax or meeting");
			Window notes = waitForWindow("Contact Notes");
			edt(() -> {
				find(notes, JTextArea.class, a -> a.isEditable()).setText(note);
				return null;
			});
			click(notes, "OK");
			waitFor(() -> !notes.isShowing());
		}
		click(d, "Ok");
		waitFor(() -> !d.isShowing());
		// Each call is expected with ContactType 3 and MadeOrReceived 1, its ID numbered 1 and 2
		// in the order entered.
		assertEquals("1 3 1 Asked for a quote|2 3 1 Booked a demo", value("select string_agg(ID || ' ' || ContactType || ' ' || MadeOrReceived"
			+ " || ' ' || ContactNotes, '|' order by ID) from tblContactHistory where ContactID = ?", contactID));
	}

	@Test
	void letterIsPrintedAndKeptInTheHistory() throws Exception
	{
		long contactID = contactIDs(makeCustomer("Tekite Letter Coaches", "Mr,Len,Letterman,Fleet Manager,"))[0];
		Window d = openCustomer("Tekite Letter");
		// The PDF listing is taken before printing so the new file can be told from older ones.
		Set<String> before = pdfs();
		click(d, "Letter");
		Window letter = waitForWindow("Write A Letter To The Contact");
		click(letter, "Print");
		printDialog();
		waitFor(() -> !letter.isShowing());
		// The letter is found through its history entry with ContactType 2 and the fixed note.
		String text = value("select l.LetterText from tblLetter l, tblContactHistory h where h.LetterID = l.ID"
			+ " and h.ContactID = ? and h.ContactType = 2 and h.ContactNotes = 'Letter sent to the contact'", contactID);
		// Tags become spaces and runs of whitespace collapse to one, so the address block reads as
		// one line of words.
		String plain = text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(plain.contains("Mr Len Letterman Fleet Manager Tekite Letter Coaches 1 Kite Lane, Leeds, West Yorkshire. LS1 1AA "), plain);
		assertTrue(plain.contains("Dear Mr Letterman"), plain);
		waitForPdf(before);
		closeDetails(d);
	}

	@Test
	void emailWithTwoAttachmentsGoesToTheOutbox() throws Exception
	{
		long contactID = contactIDs(makeCustomer("Tekite Mail Coaches", "Mrs,Ann,Mailer,,ann@tekite.example"))[0];
		Window d = openCustomer("Tekite Mail");
		click(d, "Email");
		Window w = waitForWindow("Send An Email To The Contact");
		List<File> files = attach(w);
		edt(() -> {
			// Text fields are picked by position: index 1 takes the CC address and index 3 the
			// subject, as the mail checks below show.
			List<com.welrira.textfields.TextField> fields = findAll(w, com.welrira.textfields.TextField.class, x -> true);
			fields.get(1).setText("fleet@tekite.example");
			fields.get(3).setText("Tekite quote");
			find(w, JCheckBox.class, x -> x.getText().contains("Keep the attachments")).setSelected(true);
			return null;
		});
		click(w, "Ok");
		assertEquals("The email has been sent", answer("OK"));
		waitFor(() -> !w.isShowing());
		String mail = mail("ann@tekite.example");
		assertTrue(mail.contains("CC: fleet@tekite.example\n") && mail.contains("Subject: Tekite quote\n")
			&& mail.contains("Attachment: " + files.get(0).getName() + "\nAttachment: " + files.get(1).getName() + "\n"), mail);
		assertTrue(mail.contains("Dear Mrs Mailer"), mail);
		String emailID = value("select EmailID from tblContactHistory where ContactID = ? and ContactType = 1", contactID);
		// Attachments 'T' with the subject, and two attachment rows, show that both files were
		// recorded for this email.
		assertEquals("T Tekite quote", value("select Attachments || ' ' || Subject from tblEmail where ID = ?", Long.parseLong(emailID)));
		assertEquals(2, count("select count(*) from tblEmailAttachment where EmailID = ?", Long.parseLong(emailID)));
		// With the keep box ticked, the second file is expected in the attachment folder named by
		// the email ID.
		assertTrue(new File(new File(Params.attachmentDirectory, emailID), files.get(1).getName()).isFile());
		closeDetails(d);
	}

	@Test
	void taskFromContactIsSavedWithItsReminder() throws Exception
	{
		long contactID = contactIDs(makeCustomer("Tekite Task Coaches", "Ms,Tara,Tasker,,"))[0];
		Window d = openCustomer("Tekite Task");
		click(d, "Task");
		Window t = waitForWindow("Task Details");
		assertEquals("Ms Tara Tasker", edt(() -> find(t, JTextArea.class, a -> !a.isEditable()).getText()));
		edt(() -> {
			// The task-type combo is told apart from the others by having three items with Meeting
			// at index 1.
			find(t, JComboBox.class, x -> x.getItemCount() == 3 && "Meeting".equals(x.getItemAt(1))).setSelectedItem("Meeting");
			find(t, JCheckBox.class, x -> x.getText().contains("Reminder")).setSelected(true);
			find(t, com.welrira.textfields.TextArea.class, x -> true).setText("Show the new minibus");
			return null;
		});
		click(t, "Save");
		waitFor(() -> !t.isShowing());
		// The reminder is expected with ReminderValue 15, and the next check shows it falls 15
		// minutes before the task.
		assertEquals("1 T 15 Show the new minibus", value("select TaskType || ' ' || Reminder || ' ' || ReminderValue || ' ' || Notes"
			+ " from tblTask where ContactID = ? and Closed = 'F'", contactID));
		// extract(epoch ...) gives the gap in seconds; dividing by 60 gives minutes, so 15 means
		// the reminder time is 15 minutes before TaskTime.
		assertEquals(15, count("select (extract(epoch from TaskTime - ReminderDateTime) / 60)::int from tblTask where ContactID = ?", contactID));
		closeDetails(d);
	}

	@Test
	void salesHistoryListsTheCustomersVehicles() throws Exception
	{
		long id = makeCustomer("Tekite Sales Coaches", "Mr,Sam,Seller,,");
		// Payment types 1 and 3 are expected to show in column 5 as Cash and Contract hire.
		sellVehicle(id, "TK1", 1);
		sellVehicle(id, "TK2", 3);
		Window d = openCustomer("Tekite Sales");
		JTable table = edt(() -> find(find(d, CustomerSalesHistory.class, x -> true), JTable.class, x -> true));
		assertEquals(2, table.getRowCount());
		assertEquals("Tekite Make - Tekite Model|TK1|Cash", table.getValueAt(0, 1) + "|" + table.getValueAt(0, 2) + "|" + table.getValueAt(0, 5));
		assertEquals("TK2|Contract hire", table.getValueAt(1, 2) + "|" + table.getValueAt(1, 5));
		closeDetails(d);
	}

	@Test
	void exportToCsvWritesTheFoundCustomers() throws Exception
	{
		makeCustomer("Tekite CSV Beta", "Dr,Bea,Brown,Owner,bea@tekite.example");
		// The comma in this name tests quoting in the export; makeCustomer splits only the contact
		// strings, not the name.
		makeCustomer("Tekite CSV Alpha, Ltd", "Mr,Al,Adams,,", "Mr,Zed,Zulu,,");
		Customers list = (Customers) screen("Customers", "Customers & prospects");
		search(list, "Tekite CSV");
		click(list, "Export");
		// The name chosen ends in .txt but the file read back ends in .csv, so the export is
		// expected to write under a .csv extension.
		File file = new File(workDir, "tekite-customers.txt");
		choose("Choose An Export File", file);
		Window done = waitForWindow("Exported File");
		click(done, "Ok");
		List<String> lines = Files.readAllLines(new File(workDir, "tekite-customers.csv").toPath());
		// Three lines: the header and one per customer, so Alpha's second contact, Zed Zulu, gives
		// no line, and Alpha comes before Beta.
		assertEquals(3, lines.size());
		// The header ends with a comma, an empty last field, matching the eleven fields of each
		// data row.
		assertEquals("\"Name\",\"Position\",\"Organisation\",\"Address 1\",\"Address 2\",\"Address 3\",\"Town\",\"County\",\"Postcode\",\"Email Address\",", lines.get(0));
		assertEquals(Arrays.asList("Mr Al Adams", "", "Tekite CSV Alpha, Ltd", "1 Kite Lane", "", "", "Leeds", "West Yorkshire", "LS1 1AA", "", ""), csv(lines.get(1)));
		assertEquals(Arrays.asList("Dr Bea Brown", "Owner", "Tekite CSV Beta"), csv(lines.get(2)).subList(0, 3));
		assertEquals("bea@tekite.example", csv(lines.get(2)).get(9));
	}

	@Test
	void emailMailshotGoesToTheTickedContacts() throws Exception
	{
		// ids holds both contacts of the first customer and others both of the second.
		long[] ids = contactIDs(makeCustomer("Tekite Shot One", "Mr,Ed,Ones,,ed@tekite.example", "Mr,No,Mail,,"));
		long[] others = contactIDs(makeCustomer("Tekite Shot Two", "Mrs,Di,Twos,,di@tekite.example", "Ms,Un,Ticked,,un@tekite.example"));
		Customers list = (Customers) screen("Customers", "Customers & prospects");
		search(list, "Tekite Shot");
		click(list, "Email");
		Window w = waitForWindow("Send An Email To The Contacts");
		JTable contacts = edt(() -> find(find(w, MailshotContacts.class, x -> true), JTable.class, x -> true));
		// Three rows, since the contact with no email address is not listed.
		assertEquals(3, contacts.getRowCount());
		assertEquals("Ms Un Ticked\nTekite Shot Two\nun@tekite.example", contacts.getValueAt(2, 1));
		List<File> files = attach(w);
		edt(() -> {
			// Unticking row 2 (Un Ticked) leaves two recipients.
			contacts.setValueAt(Boolean.FALSE, 2, 0);
			find(w, com.welrira.textfields.TextField.class, x -> true).setText("Tekite open day");
			return null;
		});
		click(w, "Ok");
		assertEquals("The emails have been sent", answer("OK"));
		// Each recipient receives one of the two files: the first to Ed, the second to Di.
		assertTrue(mail("ed@tekite.example").contains("Subject: Tekite open day\nImportance: NORMAL\nAttachment: " + files.get(0).getName()));
		assertTrue(mail("di@tekite.example").contains("Attachment: " + files.get(1).getName()));
		assertEquals(null, mail("un@tekite.example"));
		// Two history entries with attachments across the four contact IDs confirm that the
		// unticked and mail-less contacts got none.
		assertEquals(2, count("select count(*) from tblContactHistory h, tblEmail e where e.ID = h.EmailID and e.Attachments = 'T'"
			+ " and h.ContactType = 1 and h.ContactID in (?, ?, ?, ?)", ids[0], ids[1], others[0], others[1]));
		click(w, "Cancel");
	}

	@Test
	void addressLabelsArePrintedForEveryContact() throws Exception
	{
		makeCustomer("Tekite Label One", "Mr,Lee,Label,,", "Mrs,Lou,Label,,");
		makeCustomer("Tekite Label Two", "Dr,Liz,Lane,,");
		Customers list = (Customers) screen("Customers", "Customers & prospects");
		search(list, "Tekite Label");
		Set<String> before = pdfs();
		click(list, "Labels");
		Window w = waitForWindow("Address Labels");
		// Three labels, one per contact across both customers.
		assertTrue(edt(() -> find(w, JLabel.class, l -> "3 labels to print".equals(l.getText())) != null));
		edt(() -> {
			((JComboBox<?>) find(w, JComboBox.class, x -> x.isEditable())).getEditor().setItem("Tekite sheet");
			return null;
		});
		click(w, "Print");
		printDialog();
		waitFor(() -> !w.isShowing());
		// The new sheet is expected stored as 3 labels across and 7 down.
		assertEquals(1, count("select count(*) from tblAddressLabel where Name = 'Tekite sheet' and LabelsAcross = 3 and LabelsDown = 7"));
		assertTrue(waitForPdf(before).getName().contains("address_labels"));
	}

	@Test
	void importActDataAddsCustomersAddressesAndContacts() throws Exception
	{
		// Six values per contact: organisation, full name, forenames, surname, town, position; the
		// third organisation is quoted because it holds a comma.
		File file = actFile("Tekite ACT North", "Mr John Norris", "John", "Norris", "Leeds", "Sales Director",
			"Tekite ACT South", "Mrs Sue Southey", "Sue", "Southey", "Bristol", "",
			"\"Tekite ACT East, Ltd\"", "Mr Ed East", "Ed", "East", "Hull", "");
		importAct(file);
		// The email address comes from actFile, built from the lower-cased forename.
		assertEquals("Leeds|Mr John Norris Sales Director|john@tekite.example", value("select a.Town || '|' || k.Salutation || ' ' || k.Forenames"
			+ " || ' ' || k.Surname || ' ' || k.PositionInOrganisation || '|' || k.EmailAddress from tblCustomer c, tblAddress a, tblContact k"
			+ " where a.ID = c.AddressID and k.CustomerID = c.ID and c.OrganisationName = 'Tekite ACT North'"));
		assertEquals("Bristol|Mrs Sue Southey", value("select a.Town || '|' || k.Salutation || ' ' || k.Forenames || ' ' || k.Surname"
			+ " from tblCustomer c, tblAddress a, tblContact k where a.ID = c.AddressID and k.CustomerID = c.ID"
			+ " and c.OrganisationName = 'Tekite ACT South'"));
		assertEquals("Hull|Mr Ed East", value("select a.Town || '|' || k.Salutation || ' ' || k.Forenames || ' ' || k.Surname"
			+ " from tblCustomer c, tblAddress a, tblContact k where a.ID = c.AddressID and k.CustomerID = c.ID"
			+ " and c.OrganisationName = 'Tekite ACT East, Ltd'"));
	}

	// ---- rules

	@Test
	void addressAndNameFormatRules()
	{
		// Empty and null parts are both skipped; the postcode follows a full stop, and the country
		// another.
		assertEquals("1 Kite Lane, Leeds. LS1 1AA. UK", Params.formatAddress("1 Kite Lane", "", null, "Leeds", "", "LS1 1AA", "UK"));
		assertEquals("LS1 1AA", Params.formatAddress(null, "", "", null, null, "LS1 1AA", ""));
		// An address whose parts are all empty formats as an empty string.
		assertEquals("", Params.formatAddress(new Address("", "", "", "", "", "", "")));
		// A missing forename leaves just one space between salutation and surname.
		assertEquals("Dr Smith", Params.formatName("Dr", "", "Smith"));
		assertEquals("Ann Jones", Params.formatName(null, "Ann", "Jones"));
	}

	@Test
	void customerWithAnOrderIsKeptButAProspectIsDeleted() throws Exception
	{
		long customer = makeCustomer("Tekite Keep Customer", "Mr,Kay,Keeper,,");
		sellVehicle(customer, "TK9", 1);
		long prospect = makeCustomer("Tekite Keep Prospect", "Mr,Pat,Prospect,,");
		// The prospect's address ID is read first, because the customer row that points to it is
		// deleted.
		String addressID = value("select AddressID from tblCustomer where ID = ?", prospect);
		Customers list = (Customers) screen("Customers", "Customers & prospects");
		JTable table = search(list, "Tekite Keep");
		// Row 0 is expected to be the customer with the order, whose deletion is refused with a
		// message; row 1, the prospect, is deleted.
		for (int row = 0; row < 2; row++)
		{
			int r = row;
			edt(() -> {
				table.setRowSelectionInterval(r, r);
				return null;
			});
			action("Delete record");
			assertEquals("Delete the selected record(s)", answer("Yes"));
			if (row == 0)
				assertEquals("Customer 'Tekite Keep Customer' has been assigned to one or more order", answer("OK"));
		}
		assertEquals(1, count("select count(*) from tblCustomer where ID = ?", customer));
		assertEquals(1, count("select count(*) from tblContact where CustomerID = ?", customer));
		assertEquals(0, count("select count(*) from tblCustomer where ID = ?", prospect));
		assertEquals(0, count("select count(*) from tblContact where CustomerID = ?", prospect));
		// The prospect's address goes with it, while the customer with an order keeps its
		// contacts.
		assertEquals(0, count("select count(*) from tblAddress where ID = ?", Long.parseLong(addressID)));
	}

	@Test
	void actImportAddsEveryContactOfAnOrganisationAndReadsEmptyFirstFields() throws Exception
	{
		makeCustomer("Tekite ACT Known", "Mr,Old,Known,,");
		File file = actFile("Tekite ACT Known", "Mr New Known", "New", "Known", "York", "",
			"\"Tekite ACT Quoted\"", "Dr Dee Quote", "Dee", "Quote", "Hull", "",
			"Tekite ACT Quoted", "Mrs Sue Second", "Sue", "Second", "Hull", "",
			"", "Mr Pat Private", "Pat", "Private", "Ely", "",
			"", "Ms Nell Private", "Nell", "Private", "Bath", "");
		List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
		// Cuts the first field ("Yes") from the second contact line, leaving it to start with a
		// comma, so the import meets an empty first field.
		lines.set(2, lines.get(2).substring(lines.get(2).indexOf(',')));
		Files.write(file.toPath(), lines);
		importAct(file);
		// The known organisation gains the new contact instead of a second customer, giving New
		// and Old.
		assertEquals("New,Old", value("select string_agg(k.Forenames, ',' order by k.Forenames) from tblContact k, tblCustomer c"
			+ " where k.CustomerID = c.ID and c.OrganisationName = 'Tekite ACT Known'"));
		// Two lines with the same organisation, quoted and unquoted, both land under one customer.
		assertEquals("Hull|Dr Dee Quote,Hull|Mrs Sue Second", value("select string_agg(a.Town || '|' || k.Salutation || ' ' || k.Forenames"
			+ " || ' ' || k.Surname, ',' order by k.Surname) from tblCustomer c, tblAddress a, tblContact k where a.ID = c.AddressID"
			+ " and k.CustomerID = c.ID and c.OrganisationName = 'Tekite ACT Quoted'"));
		// Contacts with no organisation are found by surname, each with its own town.
		assertEquals("Bath Nell,Ely Pat", value("select string_agg(a.Town || ' ' || k.Forenames, ',' order by a.Town) from tblCustomer c,"
			+ " tblAddress a, tblContact k where a.ID = c.AddressID and k.CustomerID = c.ID and k.Surname = 'Private'"));
	}

	@Test
	void customerWithoutNameOrContactSurnameIsRefused() throws Exception
	{
		screen("Customers", "Customers & prospects");
		action("Add record");
		Window d = waitForWindow("Customer Details");
		Customer c = edt(() -> find(d, Customer.class, x -> true));
		click(d, "Ok");
		// An empty dialog fails first on the organisation name; once that is filled it fails on
		// the contact surname.
		assertEquals("Enter an organisation name", answer("OK"));
		edt(() -> {
			fillCustomer(c, "Tekite Refused Coaches");
			return null;
		});
		click(d, "Ok");
		assertEquals("Enter a contact surname", answer("OK"));
		assertEquals(0, count("select count(*) from tblCustomer where OrganisationName = 'Tekite Refused Coaches'"));
		click(d, "Cancel");
		// Cancelling with unsaved entries asks whether to save, and No discards them.
		assertEquals("Do you want to save the changes made", answer("No"));
		waitFor(() -> !d.isShowing());
		closeDialogs();
	}

	// ---- helpers


	private static void text(Object object, String name, String text) throws Exception
	{
		((JTextComponent) field(object, name)).setText(text);
	}

	/**
	 * Sets Customer's fields by their field names; the combo items are the type and source made in
	 * setUp.
	 */
	private static void fillCustomer(Customer c, String name) throws Exception
	{
		text(c, "organisationName", name);
		((JComboBox<?>) field(c, "customerType")).setSelectedItem("Tekite Operator");
		((JComboBox<?>) field(c, "enquirySource")).setSelectedItem("Tekite Web");
		Object address = field(c, "customerAddress");
		text(address, "line1", "1 Kite Lane");
		text(address, "town", "Leeds");
		text(address, "county", "West Yorkshire");
		text(address, "postcode", "LS1 1AA");
	}

	private static void fillContact(Contact k, String salutation, String forenames, String surname, String position, String email)
		throws Exception
	{
		((JComboBox<?>) field(k, "salutation")).setSelectedItem(salutation);
		text(k, "forenames", forenames);
		text(k, "surname", surname);
		text(k, "positionInOrganisation", position);
		text(k, "emailAddress", email);
	}

	private static Contact contact(Customer c, int i) throws Exception
	{
		// Contacts are the tabs of customerContacts, in the order they were added.
		return (Contact) ((JTabbedPane) field(c, "customerContacts")).getComponentAt(i);
	}

	private static Contact contact(Window d, int i) throws Exception
	{
		return edt(() -> contact(find(d, Customer.class, x -> true), i));
	}

	/** A customer with the standard address and contacts given as "salutation,forenames,surname,position,email". */
	private static long makeCustomer(String name, String... contacts) throws Exception
	{
		// Every customer gets the same address, which the list, letter and export checks expect.
		long addressID = IDGenerator.getID("tblAddress", "ID");
		update("insert into tblAddress (ID, Line1, Town, County, Postcode) values (?, '1 Kite Lane', 'Leeds', 'West Yorkshire', 'LS1 1AA')", addressID);
		long id = IDGenerator.getID("tblCustomer", "ID");
		update("insert into tblCustomer (ID, OrganisationName, AddressID, CustomerTypeID, EnquirySourceID) values (?, ?, ?, ?, ?)",
			id, name, addressID, typeID, sourceID);
		for (String contact : contacts)
		{
			// The extra ",x" stops split from dropping trailing empty fields: "Mr,Tom,Caller,,"
			// gives six parts with p[3] and p[4] empty, which nullif stores as NULL.
			String[] p = (contact + ",x").split(",");
			update("insert into tblContact (ID, CustomerID, Salutation, Forenames, Surname, PositionInOrganisation, EmailAddress)"
				+ " values (?, ?, ?, ?, ?, nullif(?, ''), nullif(?, ''))", IDGenerator.getID("tblContact", "ID"), id, p[0], p[1], p[2], p[3], p[4]);
		}
		return id;
	}

	private static long[] contactIDs(long customerID) throws Exception
	{
		// IDs are joined in ID order, then split and parsed, so index 0 is the oldest contact.
		String ids = value("select string_agg(ID::text, ',' order by ID) from tblContact where CustomerID = ?", customerID);
		return Arrays.stream(ids.split(",")).mapToLong(Long::parseLong).toArray();
	}

	/** An order of the customer for a new vehicle of that registration, paid by that payment type. */
	private static void sellVehicle(long customerID, String registration, int paymentType) throws Exception
	{
		// The make and model are created on the first call and reused by later ones.
		if (value("select ID from tblVehicleMake where Name = 'Tekite Make'") == null)
		{
			long make = IDGenerator.getID("tblVehicleMake", "ID");
			update("insert into tblVehicleMake (ID, Name) values (?, 'Tekite Make')", make);
			update("insert into tblVehicleModel (ID, VehicleMakeID, Name) values (?, ?, 'Tekite Model')", IDGenerator.getID("tblVehicleModel", "ID"), make);
		}
		long order = IDGenerator.getID("tblOrder", "ID");
		long vehicle = IDGenerator.getID("tblVehicle", "ID");
		update("insert into tblOrder (ID, CustomerID, VehicleID, PaymentType) values (?, ?, ?, ?)", order, customerID, vehicle, paymentType);
		// The vehicle takes its make and model IDs from the model row found by name; stock number
		// and registration get the same value.
		update("insert into tblVehicle (ID, OrderID, StockNumber, RegistrationNumber, VehicleMakeID, VehicleModelID)"
			+ " select ?, ?, ?, ?, m.VehicleMakeID, m.ID from tblVehicleModel m where m.Name = 'Tekite Model'", vehicle, order, registration, registration);
	}

	/** Finds the customers whose name holds the text, on the Customers screen, and returns its table. */
	private static JTable search(Customers list, String name) throws Exception
	{
		edt(() -> {
			text(list, "organisationName", name);
			return null;
		});
		action("Find");
		return field(list, "customersTable");
	}

	/** Opens the first customer found by name as a user does: a double click on its row. */
	private static Window openCustomer(String name) throws Exception
	{
		JTable table = search((Customers) screen("Customers", "Customers & prospects"), name);
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			// A MOUSE_CLICKED event with click count 2 at (5, 5) serves as the double click that
			// opens the selected row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
			return null;
		});
		return waitForWindow("Customer Details");
	}

	private static void closeDetails(Window d) throws Exception
	{
		click(d, "Cancel");
		waitFor(() -> !d.isShowing());
		closeDialogs();
	}

	/** Picks files in the file chooser of the window with that title and approves them. */
	private static void choose(String title, File... files) throws Exception
	{
		Window w = waitForWindow(title);
		edt(() -> {
			JFileChooser chooser = find(w, JFileChooser.class, x -> true);
			// Handles both single- and multi-select choosers; a single-select chooser gets only
			// the first file.
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			// approveSelection is called only when the chooser shows its own buttons.
			if (chooser.getControlButtonsAreShown())
				chooser.approveSelection();
			return null;
		});
		idle();
	}

	/** Adds two attachment files through the Add attachment(s) button of the window. */
	private static List<File> attach(Container w) throws Exception
	{
		List<File> files = new ArrayList<File>();
		for (String name : new String[] { "tekite-brochure", "tekite-prices" })
		{
			// Temporary files in the work directory get unique names, each holding its own name as
			// one line.
			File file = File.createTempFile(name, ".txt", workDir);
			Files.write(file.toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8));
			files.add(file);
		}
		click(w, "Add attachment(s)");
		choose("Choose Attachment File(s)", files.toArray(new File[0]));
		return files;
	}

	/** The mail in the Outlook stand-in's outbox addressed to that address, or null. */
	private static String mail(String to) throws Exception
	{
		// Reads the .txt files in the outbox and returns the first holding that exact To header
		// line, or null, also when the folder does not exist.
		File[] mails = new File(workDir, "outbox").listFiles((dir, n) -> n.endsWith(".txt"));
		for (File file : mails == null ? new File[0] : mails)
		{
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			if (text.contains("\nTo: " + to + "\n"))
				return text;
		}
		return null;
	}

	private static void printDialog() throws Exception
	{
		click(waitForWindow("Print"), "Print");
	}

	private static Set<String> pdfs()
	{
		// list returns null when the folder does not exist, which is treated as empty.
		String[] names = PDF.list();
		return new HashSet<String>(Arrays.asList(names == null ? new String[0] : names));
	}

	/** Waits for a whole new PDF document from the PDF printer. */
	private static File waitForPdf(Set<String> before) throws Exception
	{
		AtomicReference<File> found = new AtomicReference<File>();
		waitFor(() -> {
			for (String name : pdfs())
			{
				File file = new File(PDF, name);
				// A file counts only when it is new and ends with the PDF end marker %%EOF, so a
				// half-written file is passed over; ISO-8859-1 maps every byte to a char, so the
				// binary content always decodes.
				if (!before.contains(name) && new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF"))
					found.set(file);
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** A file as ACT exports it: a header line, then a line of 62 fields for each contact (six values each). */
	private static File actFile(String... values) throws Exception
	{
		List<String> lines = new ArrayList<String>();
		lines.add("Add to ACT,Alternate Phone,...");
		for (int i = 0; i < values.length; i += 6)
		{
			// Field indices used: 0 the add flag, 4 town, 6 email from the lower-cased forename, 7
			// and 11 a fixed street and postcode, 15 organisation, 21 forenames, 22 full name, 34
			// position, 38 surname.
			String[] fields = new String[62];
			Arrays.fill(fields, "");
			fields[0] = "Yes";
			fields[4] = values[i + 4];
			fields[6] = values[i + 2].toLowerCase() + "@tekite.example";
			fields[7] = "2 Act Road";
			fields[11] = "AC1 1AA";
			fields[15] = values[i];
			fields[21] = values[i + 2];
			fields[22] = values[i + 1];
			fields[34] = values[i + 5];
			fields[38] = values[i + 3];
			// Values are joined as they are, so any value holding a comma must be passed already
			// quoted.
			lines.add(String.join(",", fields));
		}
		File file = File.createTempFile("tekite-act", ".csv", workDir);
		Files.write(file.toPath(), lines);
		return file;
	}

	private static void importAct(File file) throws Exception
	{
		menu("Customers", "Import ACT data");
		Window w = waitForWindow("Import ACT Data");
		choose("Import ACT Data", file);
		click(w, "Okay");
		// Waits until both the import window and the window showing import progress have closed.
		waitFor(() -> !w.isShowing() && windowTitles().stream().noneMatch(t -> t.contains("Importing ACT Data")));
		closeDialogs();
	}

	/** The fields of a CSV line whose values are all in double quotes. */
	private static List<String> csv(String line)
	{
		List<String> fields = new ArrayList<String>();
		// Splits only on commas followed by an even number of quotes, so commas inside quotes stay
		// put; -1 keeps trailing empty fields, e.g. "\"A, Ltd\",\"x\"," gives A, Ltd, then x, then
		// an empty field.
		for (String field : line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1))
			fields.add(field.replaceAll("^\"|\"$", ""));
		return fields;
	}
}
