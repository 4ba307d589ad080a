/*
 * Checks order quotes and the production schedule end to end: reference rows are inserted once by
 * SQL, each test adds its own order, drives the order, quote, email and schedule screens through
 * ProgramDriver, then checks both what the screens show and the rows saved in the database. The
 * helpers run in a fixed order: order() inserts the row, openOrder() finds and opens it,
 * addQuote() and template() fill a quote, and okQuote() and closeOrder() save it and close it
 * again. Before each test the amount format and a 20% VAT rate are set; after each test reset()
 * closes leftover windows and the saved format comes back. The nested classes share these fixtures
 * and the order counter.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Order quotes and the production schedule, driven through the order and schedule screens. */
class QuoteJobsTest
{
	/**
	 * Unique per run; it is the template's image filename and later the marker that tells this
	 * test's printed PDF apart from other PDFs.
	 */
	static final String PHOTO = "/tmp/tgphoto" + System.nanoTime() + ".jpg";
	/**
	 * Shared by every test, the nested ones included, so each order gets a new reference and ID.
	 */
	static int orders = 0;
	AmountFieldFormat savedFormat;

	/**
	 * All reference rows use ID 7301 and are inserted once for the whole class, so every order and
	 * quote built later points at the same customer, contact, make, model, body type and template.
	 */
	@BeforeAll
	static void data() throws Exception
	{
		start();
		update("insert into tblCustomerType (ID, Name) values (7301, 'TG Operator')");
		update("insert into tblEnquirySource (ID, Name) values (7301, 'TG Show')");
		update("insert into tblAddress (ID, Line1, Town) values (7301, '1 Kite Lane', 'Tgton')");
		update("insert into tblCustomer (ID, OrganisationName, AddressID, CustomerTypeID, EnquirySourceID) values (7301, 'TG Coaches Ltd', 7301, 7301, 7301)");
		update("insert into tblContact (ID, CustomerID, Forenames, Surname, EmailAddress) values (7301, 7301, 'Tess', 'Kite', 'tess@tg-coaches.example')");
		update("insert into tblVehicleMake (ID, Name) values (7301, 'TG Make')");
		update("insert into tblVehicleModel (ID, VehicleMakeID, Name, TypeApproved) values (7301, 7301, 'TG Model', 'F')");
		update("insert into tblVehicleBodyType (ID, Name) values (7301, 'TG Welfare bus')");
		update("insert into tblOrderStatus (ID, Name) values (7301, 'TG Build')");
		update("insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, Description, Price, Weight) values (7301, 7301, 7301, 3, 'TG Air conditioning', 1200, 40)");
		update("insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, Description, Price, Weight) values (7302, 7301, 7301, 3, 'TG Wheelchair lift', 3500, 150)");
		// With these template figures the expected OTR price is (42000 − 2000 + 600) × 1.2 + 165 =
		// 48885: retail less discount, plus delivery, plus 20% VAT, plus the RFL fee.
		update("insert into tblQuoteTemplate (ID, VehicleMakeID, VehicleModelID, Description, RetailPrice, ApplyDiscount, Discount, DeliveryCharge, RFLFee,"
			+ " VehicleDescriptionHeading, VehicleImageFilename, ContractHireTermType, ContractHireMileage, ContractHireExcessMileage)"
			+ " values (7301, 7301, 7301, 'TG Template', 42000, 'T', 2000, 600, 165, 'TG Minibus 16 seats', ?, 1, 30000, '12p a mile')", PHOTO);
		update("insert into tblQuoteTemplateVehicleSpecification values (7301, 1, 'Engine', '2.3 litre'), (7301, 2, 'Seats', '16 coach seats')");
		update("insert into tblQuoteTemplateContractHire values (7301, 1, '36 months', 1500, 35, 890), (7301, 2, '48 months', 1200, 47, 760)");
		update("insert into tblQuoteTemplateLeasePurchase (QuoteTemplateID, ID, CustomerDeposit, NumMonthlyPayments, MonthlyPayment, BalloonPayment)"
			+ " values (7301, 1, 5000, 36, 1100, 8000), (7301, 2, 3000, 48, 900, 6000)");
	}

	@BeforeEach
	void format() throws Exception
	{
		savedFormat = Params.amountFormat;
		// Full stop as the decimal separator and comma as the grouping separator with no currency
		// sign, so the screens show amounts such as 8,200.00.
		Params.amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
		// The upsert puts the rate back to 20 even after a nested test has changed it to 17.5.
		update("insert into tblParameters (ID, VATRate) values (1, 20) on conflict (ID) do update set VATRate = 20");
	}

	@AfterEach
	void close() throws Exception
	{
		// Closes leftover windows before the format comes back, so no open screen redraws with the
		// other format.
		reset();
		Params.amountFormat = savedFormat;
	}

	/** Adds an order of TG Coaches Ltd for a TG Make TG Model and returns its reference. */
	static String order() throws Exception
	{
		// Worked example: the first call gives reference TGQ001 and order ID 7311, the second
		// TGQ002 and 7312.
		orders++;
		String reference = String.format("TGQ%03d", orders);
		update("insert into tblOrder (ID, Reference, CustomerID, VehicleMakeID, VehicleModelID, OrderStatusID) values (?, ?, 7301, 7301, 7301, 7301)",
			7310 + orders, reference);
		return reference;
	}

	/** Finds the order on Orders & enquiries, opens it with a double click and shows its Quotes tab. */
	static Window openOrder(String reference) throws Exception
	{
		Orders screen = (Orders) screen("Orders", "Orders & enquiries");
		// Types into the screen's private reference field and runs Find; references are unique, so
		// exactly one row is waited for.
		edt(() -> {
			((JTextComponent) field(screen, "orderReference")).setText(reference);
			return null;
		});
		action("Find");
		JTable table = field(screen, "ordersTable");
		waitFor(() -> table.getRowCount() == 1);
		doubleClick(table, 0);
		Window order = waitForWindow("Order Details");
		edt(() -> {
			// Picks the tabbed pane that has a Quotes tab, since the dialog may hold several
			// tabbed panes.
			JTabbedPane tabs = find(order, JTabbedPane.class, t -> t.indexOfTab("Quotes") >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab("Quotes"));
			return null;
		});
		idle();
		return order;
	}

	/** Clicks the Quotes tab's Add button and returns the new quote's panel. */
	static OrderQuote addQuote(Window order) throws Exception
	{
		click(order, "Add");
		Window dialog = waitForWindow("Order Quote Details");
		return edt(() -> find(dialog, OrderQuote.class, q -> true));
	}

	static void template(OrderQuote quote) throws Exception
	{
		edt(() -> {
			((JComboBox) field(quote, "quoteTemplate")).setSelectedItem("TG Template");
			return null;
		});
		idle();
	}

	/** Types the text into the quote's field and leaves it, as a user tabbing on does. */
	static void type(Object owner, String name, String text) throws Exception
	{
		edt(() -> {
			JTextComponent f = field(owner, name);
			f.setText(text);
			// setText alone fires no focus event, so each focusLost listener is called directly,
			// making the field's recalculation run just as when a user tabs away.
			for (FocusListener l : f.getFocusListeners())
				l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
			return null;
		});
		idle();
	}

	static String text(Object owner, String name) throws Exception
	{
		return edt(() -> ((JTextComponent) field(owner, name)).getText());
	}

	static void doubleClick(JTable table, int row) throws Exception
	{
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			// The click point is always (5, 5) with a click count of 2, so which row is opened
			// comes from the selection set just before it.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
			return null;
		});
		idle();
	}

	static Window window(Component c)
	{
		return SwingUtilities.getWindowAncestor(c);
	}

	/** Clicks Ok on the quote's dialog and waits for it to close. */
	static void okQuote(OrderQuote quote) throws Exception
	{
		Window dialog = window(quote);
		click(dialog, "Ok");
		waitFor(() -> !dialog.isShowing());
	}

	/** Closes the order dialog with Cancel, answering No if it asks to save. */
	static void closeOrder(Window order) throws Exception
	{
		click(order, "Cancel");
		// Cancel only asks about saving when something changed; any option pane showing then is
		// answered No.
		if (!messages().isEmpty())
			answer("No");
		waitFor(() -> !order.isShowing());
	}


	/** Quote ID of the one quote with that reference. */
	static int quoteID(String reference) throws Exception
	{
		return count("select ID from tblQuote where Reference = ?", reference);
	}

	/** Adds a saved quote, at a VAT rate of 17.5%, to the order and returns its ID. */
	static int quote(String order, String reference) throws Exception
	{
		// The new ID is 1000 above the highest existing quote ID (1000 when there is none), and
		// the quote carries its own 17.5% VAT rate, unlike the 20% in tblParameters.
		update("insert into tblQuote (ID, OrderID, Reference, DatePrepared, RetailPrice, CashPrice, VATRate, OTRPrice, Accepted, ApplyDiscount)"
			+ " select (select coalesce(max(ID), 0) + 1000 from tblQuote), ID, ?, '2026-01-05', 30000, 30000, 17.5, 35250, 'F', 'F' from tblOrder where Reference = ?",
			reference, order);
		return quoteID(reference);
	}

	/** Adds two orders of the status, each with its vehicle, for the production schedule. */
	static void scheduleOrders(int status, String name) throws Exception
	{
		update("insert into tblOrderStatus (ID, Name) values (?, ?)", status, name);
		for (int i = 1; i <= 2; i++)
		{
			// Worked example: status 7302 gives orders and vehicles 73021 and 73022, stock numbers
			// TGS73021 and TGS73022, and delivery dates on 1 and 2 March 2027.
			int id = status * 10 + i;
			update("insert into tblVehicle (ID, StockNumber, VehicleMakeID, VehicleModelID, VehicleBodyTypeID, RegistrationNumber, ChassisNumber)"
				+ " values (?, ?, 7301, 7301, 7301, ?, ?)", id, "TGS" + id, "TG0" + i + " KTE", "CH" + id);
			// Only the first order is marked floor-fitted, has PDI Booked and stores a colour
			// list: the RGB of cellColours[3] followed by -1 for each remaining column; the second
			// has F and nulls.
			update("insert into tblOrder (ID, Reference, CustomerID, VehicleID, OrderStatusID, RequiredDeliveryDate, FloorFitted, PDIService, ProdSchedCellColours)"
				+ " values (?, ?, 7301, ?, ?, '2027-03-0" + i + "', ?, ?, ?)", id, "TGP" + id, id, status, i == 1 ? "T" : "F", i == 1 ? "Booked" : null,
				i == 1 ? ProductionSchedule.cellColours[3].getRGB() + ",-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1" : null);
		}
	}

	/** Opens the production schedule and picks the status in its filter list. */
	static JTable schedule(String status) throws Exception
	{
		ProductionSchedule screen = (ProductionSchedule) screen("Orders", "Production schedule");
		edt(() -> {
			((JList) field(screen, "orderStatus")).setSelectedValue(status, true);
			return null;
		});
		idle();
		return field(screen, "productionScheduleTable");
	}

	@Test
	void orderQuotesAreAddedAndListedOnTheOrder() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote first = addQuote(order);
		// The first quote's reference is the order reference followed by /001, the next one /002.
		assertEquals(reference + "/001", text(first, "reference"));
		template(first);
		okQuote(first);
		OrderQuote second = addQuote(order);
		assertEquals(reference + "/002", text(second, "reference"));
		template(second);
		type(second, "deliveryCharge", "1000");
		okQuote(second);
		JTable quotes = find(order, JTable.class, t -> t.getModel() instanceof OrderQuotes.OrderQuotesModel);
		assertEquals(2, quotes.getRowCount());
		assertEquals("TG Minibus 16 seats", quotes.getValueAt(1, 1));
		// 48885 = (42000 − 2000 + 600) × 1.2 + 165; the second quote with delivery 1000 gives
		// (40000 + 1000) × 1.2 + 165 = 49365.
		assertEquals("48885.0000", value("select OTRPrice from tblQuote where Reference = ?", reference + "/001"));
		assertEquals("49365.0000", value("select OTRPrice from tblQuote where Reference = ?", reference + "/002"));
		assertEquals(2, count("select count(*) from tblQuote q join tblOrder o on o.ID = q.OrderID where o.Reference = ?", reference));
		closeOrder(order);
	}

	@Test
	void specificationIsTakenFromTheTemplate() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		okQuote(quote);
		int id = quoteID(reference + "/001");
		assertEquals("Engine: 2.3 litre", value("select Description || ': ' || AdditionalInformation from tblQuoteVehicleSpecification where QuoteID = ? and ID = 1", id));
		assertEquals("Seats: 16 coach seats", value("select Description || ': ' || AdditionalInformation from tblQuoteVehicleSpecification where QuoteID = ? and ID = 2", id));
		closeOrder(order);
	}

	@Test
	void optionsArePickedFromTheModelAndTotalled() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		click(window(quote), "Add vehicle option");
		Window pick = waitForWindow("Vehicle Options");
		edt(() -> {
			// Picks both of the model's options; the assertion below shows the wheelchair lift in
			// the second row.
			find(pick, JList.class, l -> true).setSelectedIndices(new int[] {0, 1});
			return null;
		});
		click(pick, "Ok");
		JTable options = field(field(quote, "vehicleOptions"), "orderQuoteOptionsTable");
		waitFor(() -> options.getRowCount() == 2);
		assertEquals("TG Wheelchair lift", options.getValueAt(1, 0));
		edt(() -> {
			// Column 2 is the quantity; committing 2 for the lift makes the total 1200 + 2 × 3500
			// = 8200.
			options.editCellAt(1, 2);
			((JTextComponent) options.getEditorComponent()).setText("2");
			options.getCellEditor().stopCellEditing();
			return null;
		});
		assertEquals("8,200.00", text(quote, "totalOptionCost"));
		okQuote(quote);
		int id = quoteID(reference + "/001");
		assertEquals("1 2", value("select string_agg(Quantity::text, ' ' order by VehicleOptionID) from tblQuoteVehicleOptions where QuoteID = ?", id));
		// The options enter the OTR price before VAT: (40000 + 8200 + 600) × 1.2 + 165 = 58725.
		assertEquals("8200.0000 58725.0000", value("select TotalCostOfOptions || ' ' || OTRPrice from tblQuote where ID = ?", id));
		closeOrder(order);
	}

	@Test
	void aNewQuoteCopiedBeforeItsFirstOkIsListedWithItsCopy() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		click(window(quote), "Add vehicle option");
		Window pick = waitForWindow("Vehicle Options");
		edt(() -> {
			find(pick, JList.class, l -> true).setSelectedIndex(0);
			return null;
		});
		click(pick, "Ok");
		JTable options = field(field(quote, "vehicleOptions"), "orderQuoteOptionsTable");
		waitFor(() -> options.getRowCount() == 1);
		// Copy is clicked before the quote's first Ok, yet both the quote and its copy are
		// expected in the list afterwards.
		click(window(quote), "Copy");
		okQuote(quote);
		JTable quotes = find(order, JTable.class, t -> t.getModel() instanceof OrderQuotes.OrderQuotesModel);
		assertEquals(2, quotes.getRowCount());
		// The copy is taken to be the order's quote with the highest ID; its specification lines
		// and its single option 7301 must match the original's.
		int copy = count("select max(q.ID) from tblQuote q join tblOrder o on o.ID = q.OrderID where o.Reference = ?", reference);
		assertEquals("Engine,Seats", value("select string_agg(Description, ',' order by ID) from tblQuoteVehicleSpecification where QuoteID = ?", copy));
		assertEquals("7301", value("select string_agg(VehicleOptionID::text, ',') from tblQuoteVehicleOptions where QuoteID = ?", copy));
		closeOrder(order);
	}

	@Test
	void financeLinesAreShownAndTheirVATWorkedOutAtTheQuotesRate() throws Exception
	{
		String reference = order();
		int id = quote(reference, reference + "/001");
		// The third column splits the lines: the two with 0 appear in the contract hire table and
		// the one with 1 in the lease purchase table, as the assertions below expect.
		update("insert into tblQuoteFinance values (?, 1, 0, 'TG Maintenance', 400, 70), (?, 2, 0, 'TG Tyres', 200, 35), (?, 3, 1, 'TG Arrangement fee', 150, 0)", id, id, id);
		Window order = openOrder(reference);
		JTable quotes = find(order, JTable.class, t -> t.getModel() instanceof OrderQuotes.OrderQuotesModel);
		doubleClick(quotes, 0);
		Window dialog = waitForWindow("Order Quote Details");
		OrderQuote quote = edt(() -> find(dialog, OrderQuote.class, q -> true));
		JTable contractHire = field(field(quote, "oldContractHireDetails"), "orderQuoteFinanceTable");
		JTable leasePurchase = field(field(quote, "oldLeasePurchaseDetails"), "orderQuoteFinanceTable");
		assertEquals(2, contractHire.getRowCount());
		assertEquals("TG Maintenance 400.00 70.00", contractHire.getValueAt(0, 0) + " " + contractHire.getValueAt(0, 1) + " " + contractHire.getValueAt(0, 2));
		assertEquals("TG Arrangement fee", leasePurchase.getValueAt(0, 0));
		edt(() -> {
			// The VAT is recalculated at the quote's own 17.5%, not at the 20% in parameters: 1000
			// × 0.175 = 175.00.
			contractHire.getModel().setValueAt("1000", 0, 1);
			return null;
		});
		assertEquals("175.00", contractHire.getValueAt(0, 2));
		okQuote(quote);
		assertEquals("1000.0000 175.0000", value("select LineAmount || ' ' || VATAmount from tblQuoteFinance where QuoteID = ? and ID = 1", id));
		closeOrder(order);
	}

	@Test
	void contractHireOptionsAreSavedWithTheQuote() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		Object contractHire = field(quote, "contractHireDetails");
		// Comes from the template's first contract hire row (monthly payment 890).
		assertEquals("890.00", text(contractHire, "monthlyPayment1"));
		edt(() -> {
			((JComboBox) field(contractHire, "contractHireTermType")).setSelectedIndex(OrderQuote.contractHireTermType_ANNUAL);
			return null;
		});
		assertEquals("Annual payment: ", ((JLabel) field(contractHire, "monthlyPaymentLabel")).getText());
		type(contractHire, "term2", "4 years");
		type(contractHire, "monthlyPayment2", "9500");
		type(contractHire, "contractHireMileage", "25000");
		okQuote(quote);
		int id = quoteID(reference + "/001");
		// The first row is saved as the template gave it; the second keeps its initial rental and
		// payment count but takes the typed term and payment.
		assertEquals("36 months 1500.0000 35 890.0000|4 years 1200.0000 47 9500.0000", value("select string_agg(Term || ' ' || InitialRental || ' ' || NumMonthlyPayments || ' ' || MonthlyPayment, '|' order by ID)"
			+ " from tblQuoteContractHire where QuoteID = ?", id));
		assertEquals("2 25000 12p a mile", value("select ContractHireTermType || ' ' || ContractHireMileage || ' ' || ContractHireExcessMileage from tblQuote where ID = ?", id));
		closeOrder(order);
	}

	@Test
	void leasePurchaseOptionsTakeTheQuotesPriceAndVAT() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		Object leasePurchase = field(quote, "leasePurchaseDetails");
		// The second option's OTR price is the quote's 48885; payment due on the first is deposit
		// plus VAT, 5000 + 8120 = 13120.
		assertEquals("48,885.00", text(leasePurchase, "otrPrice2"));
		assertEquals("13,120.00", text(leasePurchase, "totalPaymentDue1"));
		type(leasePurchase, "customerDeposit2", "4000");
		// Lowering the deposit to 4000 gives 4000 + 8120 = 12120.
		assertEquals("12,120.00", text(leasePurchase, "totalPaymentDue2"));
		okQuote(quote);
		assertEquals("5000.0000 8120.0000 13120.0000 36 1100.0000 8000.0000|4000.0000 8120.0000 12120.0000 48 900.0000 6000.0000",
			value("select string_agg(CustomerDeposit || ' ' || VAT || ' ' || TotalPaymentDue || ' ' || NumMonthlyPayments || ' ' || MonthlyPayment || ' ' || BalloonPayment, '|' order by ID)"
				+ " from tblQuoteLeasePurchase where QuoteID = ?", quoteID(reference + "/001")));
		closeOrder(order);
	}

	@Test
	void printedQuoteGoesToThePrinter() throws Exception
	{
		// PDFs older than the test start, less one second of tolerance, are ignored.
		long since = System.currentTimeMillis();
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		edt(() -> {
			((JComboBox) field(quote, "reportFormat")).setSelectedIndex(OrderQuote.reportFormat_CASH_PURCHASE);
			return null;
		});
		click(window(quote), "Print");
		int id = quoteID(reference + "/001");
		AtomicReference<String> printed = new AtomicReference<String>();
		waitFor(() -> {
			// Scans the PDF folder in the user's home directory, extracts each recent PDF's text
			// with pdftotext and keeps the one whose text contains this run's PHOTO path.
			for (File pdf : new File(System.getProperty("user.home"), "PDF").listFiles())
				if (pdf.lastModified() >= since - 1000 && pdf.getName().endsWith(".pdf"))
				{
					String text = new String(new ProcessBuilder("pdftotext", pdf.getPath(), "-").start().getInputStream().readAllBytes());
					if (text.contains(PHOTO))
						printed.set(text);
				}
			return printed.get() != null;
		});
		// The printed text must list the quote ID, the cash purchase format and the template's
		// mileage of 30000.
		assertTrue(printed.get().contains("Parameter: QuoteID = " + id), printed.get());
		assertTrue(printed.get().contains("Parameter: ReportFormat = 1"), printed.get());
		assertTrue(printed.get().contains("Parameter: AnnualMileage = 30000"), printed.get());
		click(window(quote), "Cancel");
		closeOrder(order);
	}

	@Test
	void emailedQuoteLandsInTheOutboxWithTheQuoteAttached() throws Exception
	{
		String reference = order();
		Window order = openOrder(reference);
		OrderQuote quote = addQuote(order);
		template(quote);
		edt(() -> {
			((JComboBox) field(quote, "reportFormat")).setSelectedIndex(OrderQuote.reportFormat_CONTRACT_HIRE);
			return null;
		});
		click(window(quote), "Email");
		Window email = waitForWindow("Send An Email To The Contact");
		List<TextField> fields = edt(() -> findAll(email, TextField.class, f -> true));
		// The first field holds the contact's address filled in from tblContact; the fourth takes
		// the subject.
		assertEquals("tess@tg-coaches.example", fields.get(0).getText());
		edt(() -> {
			fields.get(3).setText("Your TG quote " + reference);
			return null;
		});
		click(email, "Ok");
		assertEquals("The email has been sent", answer("OK"));
		// The attachment is named from the quote reference with the slash turned into an
		// underscore, and any copy of it is removed from the working directory.
		String pdfName = "Quote" + reference + "_001.pdf";
		new File(System.getProperty("user.dir"), pdfName).delete();
		// The outbox directory is the one start() set through the redkite.outbox property; only
		// .txt files in it are read.
		File[] mails = new File(workDir, "outbox").listFiles((d, n) -> n.endsWith(".txt"));
		String mail = null;
		for (File f : mails)
			if (Files.readString(f.toPath()).contains("Subject: Your TG quote " + reference))
				mail = Files.readString(f.toPath());
		assertTrue(mail != null && mail.contains("To: tess@tg-coaches.example") && mail.contains("Attachment: " + pdfName), String.valueOf(mail));
		int id = quoteID(reference + "/001");
		// Sending must also record one history entry for the contact, linked to the email with
		// this subject and to the quote's order.
		assertEquals(1, count("select count(*) from tblContactHistory h join tblEmail e on e.ID = h.EmailID where h.ContactID = 7301 and e.Subject = ?"
			+ " and h.OrderID = (select OrderID from tblQuote where ID = ?)", "Your TG quote " + reference, id));
		click(window(quote), "Cancel");
		closeOrder(order);
	}

	@Test
	void productionScheduleShowsTheOrdersAndSavesTheirProgress() throws Exception
	{
		scheduleOrders(7302, "TG Schedule");
		JTable table = schedule("TG Schedule");
		waitFor(() -> table.getRowCount() == 2);
		// Row 0 is order 73021: stock number, customer, make and model joined with " - ", and body
		// type; column 7 shows its floor-fitted flag.
		assertEquals("TGS73021 TG Coaches Ltd TG Make - TG Model TG Welfare bus", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3));
		assertEquals(Boolean.TRUE, table.getValueAt(0, 7));
		edt(() -> {
			// Column 9 is a check box and column 14 a text cell; editing stops only if still
			// active, since the click may already have ended it.
			table.editCellAt(1, 9);
			((AbstractButton) table.getEditorComponent()).doClick();
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			table.editCellAt(1, 14);
			((JTextComponent) table.getEditorComponent()).setText("Done");
			table.getCellEditor().stopCellEditing();
			return null;
		});
		Rectangle cell = table.getCellRect(1, 0, true);
		edt(() -> {
			// A right click on the second row's first cell, with BUTTON3_MASK as modifiers, opens
			// the colour popup.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_MASK, cell.x + 5, cell.y + 5, 1, false));
			return null;
		});
		// The popup is searched for under the main frame's layered pane.
		JPopupMenu colours = edt(() -> find(Params.frame.getLayeredPane(), JPopupMenu.class, p -> p.isShowing()));
		edt(() -> {
			((AbstractButton) colours.getComponent(7)).doClick();
			return null;
		});
		action("Save");
		// Save must write the ticked column 9 as WindowsFitted and the typed column 14 as
		// PDIService for order 73022.
		assertEquals("T Done", value("select WindowsFitted || ' ' || PDIService from tblOrder where ID = 73022"));
		// The chosen colour is stored as the first entry of the comma-separated colour list.
		assertTrue(value("select ProdSchedCellColours from tblOrder where ID = 73022").startsWith(ProductionSchedule.cellColours[7].getRGB() + ",-1,"));
	}

	@Test
	void productionScheduleIsExportedToExcel() throws Exception
	{
		scheduleOrders(7303, "TG Export");
		JTable table = schedule("TG Export");
		waitFor(() -> table.getRowCount() == 2);
		// Only temporary files added after this point are searched for the exported .xls file.
		int files = Params.tempFiles.size();
		click(Params.frame, "Export the production schedule to Excel");
		answer("OK");
		File xls = null;
		for (int i = files; i < Params.tempFiles.size(); i++)
			if (Params.tempFiles.get(i).getName().endsWith(".xls"))
				xls = Params.tempFiles.get(i);
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls)))
		{
			HSSFSheet sheet = book.getSheetAt(0);
			assertEquals("Production Schedule", sheet.getRow(0).getCell(0).getStringCellValue());
			// Data starts at row 4 of the sheet; the floor-fitted flag shows as X, and cells the
			// second order leaves empty come out as empty strings.
			assertEquals("TGS73031|TG Coaches Ltd|TG Make - TG Model|TG Welfare bus|TG01 KTE|CH73031|X|Booked", cells(sheet.getRow(4), 0, 1, 2, 3, 4, 5, 7, 14));
			assertEquals("TGS73032|TG Coaches Ltd|TG Make - TG Model|TG Welfare bus|TG02 KTE|CH73032||", cells(sheet.getRow(5), 0, 1, 2, 3, 4, 5, 7, 14));
			// No row 6 shows that only the two orders of this status were exported.
			assertEquals(null, sheet.getRow(6));
			// The first order's stored colour shows as a green fill, and the order with no colours
			// has a white fill.
			assertEquals(HSSFColor.GREEN.index, sheet.getRow(4).getCell(0).getCellStyle().getFillForegroundColor());
			assertEquals(HSSFColor.WHITE.index, sheet.getRow(5).getCell(0).getCellStyle().getFillForegroundColor());
		}
	}

	/** Cancels the quote dialog, answering No to saving it. */
	static void cancelQuote(OrderQuote quote) throws Exception
	{
		Window dialog = window(quote);
		click(dialog, "Cancel");
		// Cancel on a quote with changes asks this question; No discards the quote.
		assertEquals("Do you want to save the changes made", answer("No"));
		waitFor(() -> !dialog.isShowing());
	}

	@Nested
	class QuoteRules
	{
		@Test
		void totalsTakeTheVATRateFromParametersAndShowInTheAmountFormat() throws Exception
		{
			// Worked example: 10000 less discount 500 gives a cash price of 9500; adding delivery
			// 250 gives 9750; VAT at 17.5% is 1706.25; OTR is 11456.25.
			update("update tblParameters set VATRate = 17.5 where ID = 1");
			// Comma as decimal separator, full stop as grouping separator and a euro prefix, so
			// the same amounts show as €9.500,00.
			Params.amountFormat = new AmountFieldFormat("###,##0.00", ',', '.', '-', true, "€", true, false);
			String reference = order();
			Window order = openOrder(reference);
			OrderQuote quote = addQuote(order);
			assertEquals("17.50", text(quote, "vatRate"));
			type(quote, "retailPrice", "10000");
			edt(() -> {
				((AbstractButton) field(quote, "applyDiscount")).doClick();
				return null;
			});
			type(quote, "discount", "500");
			type(quote, "deliveryCharge", "250");
			assertEquals("€9.500,00 €1.706,25 €11.456,25", text(quote, "cashPrice") + " " + text(quote, "vatAmount") + " " + text(quote, "otrPrice"));
			okQuote(quote);
			JTable quotes = find(order, JTable.class, t -> t.getModel() instanceof OrderQuotes.OrderQuotesModel);
			assertEquals("€11.456,25", quotes.getValueAt(0, 5));
			assertEquals("17.5 1706.2500 11456.2500", value("select VATRate || ' ' || VATAmount || ' ' || OTRPrice from tblQuote where Reference = ?", reference + "/001"));
			closeOrder(order);
		}

		@Test
		void quoteReferencesCountOnFromTheOrdersHighestNumber() throws Exception
		{
			String reference = order();
			// With /002 and /07A already on the order, the next new quote is expected to be /008.
			quote(reference, reference + "/002");
			quote(reference, reference + "/07A");
			Window order = openOrder(reference);
			OrderQuote quote = addQuote(order);
			assertEquals(reference + "/008", text(quote, "reference"));
			cancelQuote(quote);
			closeOrder(order);
		}
	}

	@Nested
	class ErrorPaths
	{
		@Test
		void aQuoteWithoutARetailPriceIsRefused() throws Exception
		{
			String reference = order();
			Window order = openOrder(reference);
			OrderQuote quote = addQuote(order);
			// Ok on a quote with no retail price must show the message and save nothing.
			click(window(quote), "Ok");
			assertEquals("Enter a retail price", answer("OK"));
			assertEquals(0, count("select count(*) from tblQuote where Reference = ?", reference + "/001"));
			cancelQuote(quote);
			closeOrder(order);
		}

		@Test
		void aQuoteIsNotPrintedWithoutAReportFormat() throws Exception
		{
			String reference = order();
			Window order = openOrder(reference);
			OrderQuote quote = addQuote(order);
			template(quote);
			// Print without a report format is refused, and the quote is not saved either.
			click(window(quote), "Print");
			assertEquals("Select a report format", answer("OK"));
			assertEquals(0, count("select count(*) from tblQuote where Reference = ?", reference + "/001"));
			cancelQuote(quote);
			closeOrder(order);
		}
	}

	static String cells(HSSFRow row, int... columns)
	{
		StringBuilder text = new StringBuilder();
		// Joins the string values of the given columns with |, in the order the columns are
		// passed.
		for (int c : columns)
			text.append(text.length() > 0 ? "|" : "").append(row.getCell(c).getStringCellValue());
		return text.toString();
	}
}
