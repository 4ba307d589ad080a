/*
 * Drives the Vehicles screens end to end through Swing. Each test seeds rows with SQL, works the
 * lists and detail dialogs by their labels, then checks both the database and the list table.
 * setUp seeds makes, models, a body type and one customer with a contact once for the whole class,
 * and tearDown calls reset after every test. The helpers read and change components inside edt and
 * pace themselves with waitFor and idle. Nearly every step goes through set, which finds an input
 * by where its label sits in the container (field).
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.AmountField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Vehicles menu: pipeline, stock and sold vehicles, each vehicle's details, history and sale.
 */
class VehicleJobsTest
	{
	/**
	 * Shared by all tests: every vehicle made by vehicle() gets makeA, and every order made by
	 * order() belongs to customer.
	 */
	private static long makeA, makeB, customer, contact;

	@BeforeAll
	static void setUp() throws Exception
		{
		start();
		makeA = id("tblVehicleMake");
		makeB = id("tblVehicleMake");
		// These names are the exact combo items the tests pick, and set asserts that the selection
		// took, so renaming them breaks those steps.
		update("insert into tblVehicleMake (ID, Name) values (?, 'TD Make A'), (?, 'TD Make B')", makeA, makeB);
		// Model A1 belongs to make A and B1 to make B, which is why the list shows "TD Make B - TD
		// Model B1" for TDP2.
		update("insert into tblVehicleModel (ID, VehicleMakeID, Name, TypeApproved) values (?, ?, 'TD Model A1', 'T'), (?, ?, 'TD Model B1', 'F')",
			id("tblVehicleModel"), makeA, id("tblVehicleModel"), makeB);
		update("insert into tblVehicleBodyType (ID, Name) values (?, 'TD Single Deck')", id("tblVehicleBodyType"));
		// These ids are taken first because the customer row below refers to all three.
		long type = id("tblCustomerType"), source = id("tblEnquirySource"), address = id("tblAddress");
		customer = id("tblCustomer");
		contact = id("tblContact");
		update("insert into tblCustomerType (ID, Name) values (?, 'TD Operator')", type);
		update("insert into tblEnquirySource (ID, Name) values (?, 'TD Show')", source);
		update("insert into tblAddress (ID, Line1, Town, Postcode) values (?, '1 Depot Road', 'Tdtown', 'TD1 1AA')", address);
		// This OrganisationName is what the Sold list shows in column 7, and what return to stock
		// copies into PurchasedFrom.
		update("insert into tblCustomer (ID, OrganisationName, AddressID, CustomerTypeID, EnquirySourceID) values (?, 'TD Buses Ltd', ?, ?, ?)",
			customer, address, type, source);
		update("insert into tblContact (ID, CustomerID, Forenames, Surname) values (?, ?, 'Tess', 'Driver')", contact, customer);
		}

	@AfterEach
	void tearDown() throws Exception
		{
		reset();
		}

	// ---------------------------------------------------------------- jobs

	@Test
	void pipelineVehiclesAddedThroughTheDialogAndFound() throws Exception
		{
		Container screen = vehicles("Pipeline vehicles");
		addVehicle("Pipeline Vehicle Details", "Ford", "Order number:", "TDP1", "TD Make A", "TD Model A1", "Red", "Date ordered:", "3/2/2024");
		set(dialog("Pipeline Vehicle Details"), "Purchased for:", "TD Coaches");
		ok("Pipeline Vehicle Details");
		addVehicle("Pipeline Vehicle Details", "Peugeot", "Order number:", "TDP2", "TD Make B", "TD Model B1", "Blue", "Date ordered:", "4/2/2024");
		ok("Pipeline Vehicle Details");
		assertEquals(2, count("select count(*) from tblVehicle where RKSOrderNumber in ('TDP1', 'TDP2') and PipelineVehicle = 'T' and StockVehicle = 'F'"));
		// "3/2/2024" is read day first: it is saved as 2024-02-03 and listed as 03-Feb-2024.
		assertEquals(makeA + " 1 2024-02-03 TD Coaches", value("select VehicleMakeID || ' ' || Type || ' ' || cast(DateOrdered as date) || ' ' || PurchasedFor from tblVehicle where RKSOrderNumber = 'TDP1'"));

		set(screen, "Make:", "TD Make B");
		action("Find");
		assertEquals(List.of("Peugeot|TDP2|TD Make B - TD Model B1|Blue|"), rows(screen, 0, 1, 2, 3, 4));
		// The filter is cleared so the make filter does not also apply to the order number search.
		action("Clear filter");
		set(screen, "Order no.:", "TDP1");
		action("Find");
		assertEquals(List.of("TDP1|TD Coaches|03-Feb-2024"), rows(screen, 1, 4, 6));
		}

	@Test
	void stockVehiclesFromThePipelineAndAdded() throws Exception
		{
		// Pipeline vehicle: it has an order number and no stock number yet.
		long id = vehicle("T", "F", "TDS1", null, 0);
		Container screen = vehicles("Pipeline vehicles");
		set(screen, "Order no.:", "TDS1");
		action("Find");
		open(screen, 0);
		click(dialog("Pipeline Vehicle Details"), "To Stock");
		Window toStock = dialog("Add Vehicle To Stock");
		set(toStock, "Stock number:", "TDS100");
		set(toStock, "Date in stock:", "14/3/2024");
		set(toStock, "Sale price:", "12,345.50");
		click(toStock, "Ok");
		waitFor(() -> !toStock.isShowing());
		// Moving to stock swaps the two flags, stores the typed stock number and date, and saves
		// "12,345.50" as 12345.5000; OrderID stays 0.
		assertEquals("F T TDS100 2024-03-14 12345.5000 0", value("select PipelineVehicle || ' ' || StockVehicle || ' ' || StockNumber || ' ' || cast(DateInStock as date) || ' ' || StockInValue || ' ' || OrderID from tblVehicle where ID = ?", id));
		action("Find");
		// A fresh Find shows the vehicle has left the pipeline list.
		assertEquals(0, rows(screen, 1).size());

		screen = vehicles("Stock vehicles");
		addVehicle("Stock Vehicle Details", "Other", "Stock number:", "TDS200", "TD Make A", "TD Model A1", "White", "Date in stock:", "15/3/2024");
		set(dialog("Stock Vehicle Details"), "Registration number:", "td24 abc");
		ok("Stock Vehicle Details");
		set(screen, "Stock no.:", "TDS");
		action("Find");
		// Filter "TDS" matches both numbers; the registration typed in lower case is listed in
		// upper case, and TDS100 has none.
		assertEquals(List.of("TDS100||14-Mar-2024", "TDS200|TD24 ABC|15-Mar-2024"), rows(screen, 1, 4, 6));
		}

	@Test
	void soldVehiclesSoldThroughAnOrder() throws Exception
		{
		// A stock vehicle and an order that has no vehicle yet (0).
		long id = vehicle("F", "T", null, "TDX1", 0);
		long order = order("TDO1", 0);
		screen("Orders", "Orders & enquiries");
		set(Params.navigation.getNavigationPanel(), "Reference:", "TDO1");
		action("Find");
		open(Params.navigation.getNavigationPanel(), 0);
		Window details = dialog("Order Details");
		tab(details, "Vehicle");
		// Choose opens the Stock Vehicles chooser, and Find there leaves the one match for Ok to
		// take.
		click(details, "Choose");
		Window chooser = dialog("Stock Vehicles");
		set(chooser, "Stock number:", "TDX1");
		click(chooser, "Find");
		click(chooser, "Ok");
		click(details, "Ok");
		waitFor(() -> !details.isShowing());
		// Selling clears both flags and links vehicle and order both ways; count is used here only
		// to read VehicleID as a number.
		assertEquals("F F " + order, value("select PipelineVehicle || ' ' || StockVehicle || ' ' || OrderID from tblVehicle where ID = ?", id));
		assertEquals(id, count("select VehicleID from tblOrder where ID = ?", order));

		Container screen = vehicles("Stock vehicles");
		set(screen, "Stock no.:", "TDX1");
		action("Find");
		// The sold vehicle no longer appears in the Stock list.
		assertEquals(0, rows(screen, 1).size());
		screen = vehicles("Sold vehicles");
		set(screen, "Customer:", "TD Buses");
		set(screen, "Stock no.:", "TDX1");
		action("Find");
		assertEquals(List.of("TDX1|TD Buses Ltd"), rows(screen, 1, 7));
		}

	@Test
	void vehicleHistoryEntriesTypedInTheDatePicker() throws Exception
		{
		// The order's own VehicleID stays 0; only the vehicle points at it.
		long id = vehicle("F", "F", null, "TDH1", order("TDO2", 0));
		Window details = openSold("TDH1");
		tab(details, "History");
		historyRow(details, "7/1/2024", "First service", "120.50", "");
		historyRow(details, "20/2/2024", "New tyres", "", "1,080.00");
		// Only the two typed amounts are expected among the showing AmountFields, and the second
		// keeps its grouping.
		assertEquals("[120.50, 1,080.00]", edt(() -> findAll(details, AmountField.class, f -> f.isShowing()).stream().map(f -> f.getText()).toList()).toString());
		ok("Sold Vehicle Details");
		// A blank amount is saved as 0.0000, so each row carries exactly one non-zero amount.
		assertEquals("2024-01-07 First service 120.5000 0.0000|2024-02-20 New tyres 0.0000 1080.0000", String.join("|",
			values("select cast(EntryDate as date) || ' ' || Description || ' ' || AdHocAmount || ' ' || ScheduledAmount from tblVehicleHistory where VehicleID = ? order by EntryDate", id)));
		}

	@Test
	void vehicleSaleTermsSavedOnTheOrder() throws Exception
		{
		long order = order("TDO3", 0);
		vehicle("F", "F", null, "TDV1", order);
		Window details = openSold("TDV1");
		tab(details, "Sale");
		set(details, "Payment type:", "Lease-purchase");
		set(details, "Finance company:", "TD Finance plc");
		set(details, "Payment start date:", "1/4/2024");
		set(details, "Contract mileage:", "60000");
		ok("Sold Vehicle Details");
		// "Lease-purchase" is stored as PaymentType 2, replacing the 1 that order() wrote.
		assertEquals("2 TD Finance plc 2024-04-01 60000", value("select PaymentType || ' ' || FinanceCompany || ' ' || cast(PaymentStartDate as date) || ' ' || ContractMileage from tblOrder where ID = ?", order));
		Container screen = vehicles("Sold vehicles");
		set(screen, "Payment type:", "Lease-purchase");
		set(screen, "Stock no.:", "TDV1");
		action("Find");
		// Columns 6 and 7 are the finance company and the customer.
		assertEquals(List.of("TDV1|TD Finance plc|TD Buses Ltd"), rows(screen, 1, 6, 7));
		}

	// ---------------------------------------------------------------- rules

	@Test
	void eachListShowsOnlyItsStockStateAndReturnToStockMovesASoldVehicle() throws Exception
		{
		// One vehicle in each state, all recoloured TD Lilac so the Colour filter separates them
		// from every other TD Grey row.
		vehicle("T", "F", "TDL1", null, 0);
		vehicle("F", "T", null, "TDL2", 0);
		long order = order("TDO4", 0);
		long sold = vehicle("F", "F", null, "TDL3", order);
		// The order points back at the sold vehicle, as selling through the Order dialog leaves
		// it.
		update("update tblOrder set VehicleID = ? where ID = ?", sold, order);
		update("update tblVehicle set Colour = 'TD Lilac' where StockNumber in ('TDL2', 'TDL3') or RKSOrderNumber = 'TDL1'");
		for (String[] list : new String[][] {{"Pipeline vehicles", "TDL1"}, {"Stock vehicles", "TDL2"}, {"Sold vehicles", "TDL3"}})
			{
			Container screen = vehicles(list[0]);
			set(screen, "Colour:", "TD Lilac");
			action("Find");
			// list[0] names the list in the failure message.
			assertEquals(List.of(list[1]), rows(screen, 1), list[0]);
			}
		Window details = openSold("TDL3");
		click(details, "To Stock");
		Window back = dialog("Return Sold Vehicle To Stock");
		set(back, "New stock number:", "TDL4");
		click(back, "Ok");
		waitFor(() -> !back.isShowing());
		// Return to stock sets the flags to F T, keeps the old number in PreviousStockNumber,
		// copies the customer name into PurchasedFrom and sets OrderID back to 0.
		assertEquals("F T TDL4 TDL3 TD Buses Ltd 0", value("select PipelineVehicle || ' ' || StockVehicle || ' ' || StockNumber || ' ' || PreviousStockNumber || ' ' || PurchasedFrom || ' ' || OrderID from tblVehicle where ID = ?", sold));
		Container screen = vehicles("Stock vehicles");
		set(screen, "Colour:", "TD Lilac");
		action("Find");
		// The returned vehicle is now listed beside the one that was always in stock.
		assertEquals(List.of("TDL2", "TDL4"), rows(screen, 1));
		}

	@Test
	void datesTypedInThePickersAreSavedAndSearchedAsTyped() throws Exception
		{
		long id = vehicle("F", "T", null, "TDD1", 0);
		vehicle("F", "T", null, "TDD2", 0);
		// TDD2 expires a day after the searched range ends, so only TDD1 should be found.
		update("update tblVehicle set MOTExpiryDate = '2023-09-01' where StockNumber = 'TDD2'");
		Container screen = vehicles("Stock vehicles");
		set(screen, "Stock no.:", "TDD1");
		action("Find");
		open(screen, 0);
		Window details = dialog("Stock Vehicle Details");
		set(details, "Last MOT date:", "7/8/2023");
		set(details, "Last service date:", "14");
		ok("Stock Vehicle Details");
		LocalDate today = LocalDate.now();
		assertEquals("2023-08-07 " + today.withDayOfMonth(14), value("select cast(LastMOTDate as date) || ' ' || cast(LastServiceDate as date) from tblVehicle where ID = ?", id));

		update("update tblVehicle set MOTExpiryDate = '2023-08-31' where ID = ?", id);
		set(screen, "Stock no.:", "TDD");
		set(screen, "MOT due from:", "1/8/2023");
		set(field(screen, "MOT due from:").getParent(), "to:", "31/8/2023");
		action("Find");
		assertEquals(List.of("TDD1"), rows(screen, 1));
		}

	@Test
	void amountsTypedWithGroupingAreSavedAndSearched() throws Exception
		{
		Container screen = vehicles("Stock vehicles");
		// Model, colour and date are left blank; set still passes "" to each.
		addVehicle("Stock Vehicle Details", "Renault", "Stock number:", "TDA1", "TD Make A", "", "", "Date in stock:", "");
		set(dialog("Stock Vehicle Details"), "Sale price:", "23,456.78");
		set(dialog("Stock Vehicle Details"), "Gross vehicle weight:", "3,500.00");
		ok("Stock Vehicle Details");
		long other = vehicle("F", "T", null, "TDA2", 0);
		// 19,999.99 sits just under the 20,000.00 lower bound, so only TDA1 should match.
		update("update tblVehicle set StockInValue = 19999.99 where ID = ?", other);
		// The grouped "3,500.00" is stored as the whole number 3500.
		assertEquals("23456.7800 3500", value("select StockInValue || ' ' || GrossVehicleWeight from tblVehicle where StockNumber = 'TDA1'"));
		set(screen, "Stock no.:", "TDA");
		set(screen, "Sale price from:", "20,000.00");
		action("Find");
		assertEquals(List.of("TDA1|TD Make A - 3500"), rows(screen, 1, 2));
		}

	@Test
	void aVehicleWithoutItsNumberIsRefused() throws Exception
		{
		vehicles("Pipeline vehicles");
		// The order number is blank, which the save must refuse.
		addVehicle("Pipeline Vehicle Details", "Ford", "Order number:", "", "TD Make A", "", "TD Refused", "Date ordered:", "");
		click(dialog("Pipeline Vehicle Details"), "Ok");
		// The refusal message is answered with OK, and no row with this colour may exist
		// afterwards.
		assertEquals("Enter an order number", answer("OK"));
		assertEquals(0, count("select count(*) from tblVehicle where Colour = 'TD Refused'"));
		click(dialog("Pipeline Vehicle Details"), "Cancel");
		// Cancel on an edited dialog raises a question, and it is answered No.
		answer("No");

		long id = vehicle("T", "F", "TDE1", null, 0);
		Container screen = vehicles("Pipeline vehicles");
		set(screen, "Order no.:", "TDE1");
		action("Find");
		open(screen, 0);
		click(dialog("Pipeline Vehicle Details"), "To Stock");
		click(dialog("Add Vehicle To Stock"), "Ok");
		// The stock number is left blank, so the move is refused and the flags stay T F.
		assertEquals("Enter a stock number", answer("OK"));
		assertEquals("T F", value("select PipelineVehicle || ' ' || StockVehicle from tblVehicle where ID = ?", id));
		// Closes the details dialog still open behind the refused move.
		closeDialogs();
		}

	// ---------------------------------------------------------------- helpers

	private static long id(String table) throws Exception
		{
		return IDGenerator.getID(table, "ID");
		}

	/** A vehicle row of the given state, made here where another job makes it in the program. */
	private static long vehicle(String pipeline, String stock, String orderNumber, String stockNumber, long order) throws Exception
		{
		// Every vehicle gets Type 5, makeA, colour TD Grey and Flag 0; an order of 0 means unsold,
		// matching the OrderID 0 checks elsewhere.
		long id = id("tblVehicle");
		update("insert into tblVehicle (ID, Type, PipelineVehicle, StockVehicle, RKSOrderNumber, StockNumber, VehicleMakeID, Colour, OrderID, Flag)"
			+ " values (?, 5, ?, ?, ?, ?, ?, 'TD Grey', ?, 0)", id, pipeline, stock, orderNumber, stockNumber, makeA, order);
		return id;
		}

	private static long order(String reference, long vehicle) throws Exception
		{
		long id = id("tblOrder");
		// Every order starts with PaymentType 1 and this test customer; a vehicle of 0 means none
		// is chosen.
		update("insert into tblOrder (ID, Reference, CustomerID, VehicleID, PaymentType) values (?, ?, ?, ?, 1)", id, reference, customer, vehicle);
		return id;
		}

	private static Container vehicles(String list) throws Exception
		{
		screen("Vehicles", list);
		// The navigation panel holds the chosen list's filters and table, so it is the root for
		// set, rows and open.
		return Params.navigation.getNavigationPanel();
		}

	/** Clicks Add record on the vehicle list and fills the dialog's main fields. */
	private static void addVehicle(String title, String type, String numberLabel, String number, String make, String model,
		String colour, String dateLabel, String date) throws Exception
		{
		action("Add record");
		Window dialog = dialog(title);
		set(dialog, "Type:", type);
		set(dialog, numberLabel, number);
		set(dialog, "Make:", make);
		set(dialog, "Model:", model);
		set(dialog, "Colour:", colour);
		set(dialog, dateLabel, date);
		}

	private static void ok(String title) throws Exception
		{
		Window dialog = dialog(title);
		click(dialog, "Ok");
		// The wait ends when the dialog closes or a message appears, so a refused save cannot hang
		// the test; the empty-list check then fails it.
		waitFor(() -> !dialog.isShowing() || !messages().isEmpty());
		idle();
		assertEquals(List.of(), messages());
		}

	private static Window openSold(String stockNumber) throws Exception
		{
		Container screen = vehicles("Sold vehicles");
		set(screen, "Stock no.:", stockNumber);
		action("Find");
		open(screen, 0);
		return dialog("Sold Vehicle Details");
		}

	/** Adds a row on the History tab: the date typed into the DateCellEditor's picker, then the other cells. */
	private static void historyRow(Window details, String date, String description, String adHoc, String scheduled) throws Exception
		{
		click(details, "Add record");
		JTable table = edt(() -> find(details, JTable.class, t -> t.isShowing()));
		// Add record starts editing the new row's date column, and the cells below must not be
		// touched before then.
		waitFor(() -> table.isEditing() && table.getEditingColumn() == 0);
		edt(() -> {
			int row = table.getEditingRow();
			JDatePicker picker = (JDatePicker) table.getEditorComponent();
			((JTextField) ((JComboBox<?>) picker.getComponent(0)).getEditor().getEditorComponent()).setText(date);
			String[] cells = {description, adHoc, scheduled};
			// Columns 1 to 3 take description, ad hoc and scheduled amounts. JTable's editCellAt
			// stops the current editor first, which commits the previous cell.
			for (int column = 1; column < 4; column++)
				{
				table.editCellAt(row, column);
				((JTextField) table.getEditorComponent()).setText(cells[column - 1]);
				}
			// Commits the last cell, the scheduled amount.
			table.getCellEditor().stopCellEditing();
			return null;
			});
		}

	private static Window dialog(String title) throws Exception
		{
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(() -> {
			// If several showing dialogs share the title, the last one found wins.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found.set(w);
			return found.get() != null;
			});
		idle();
		return found.get();
		}

	private static void tab(Container root, String title) throws Exception
		{
		edt(() -> {
			// Takes the first tabbed pane that has a tab with this title.
			JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return null;
			});
		idle();
		}

	/** The field beside a label: the next one in a row of label and field, or the same row of the fields grid beside a labels grid. */
	private static Component field(Container root, String label) throws Exception
		{
		return edt(() -> {
			// The first showing label whose trimmed text equals the label exactly.
			JLabel l = find(root, JLabel.class, x -> x.isShowing() && x.getText() != null && label.equals(x.getText().trim()));
			Container p = l.getParent();
			int i = Arrays.asList(p.getComponents()).indexOf(l);
			Component c;
			// A labels grid sits beside a fields grid in the same parent. For example, a label at
			// index 2 of the labels grid maps to component 2 of the next sibling panel.
			if (p.getLayout() instanceof GridLayout)
				{
				Container q = p.getParent();
				c = ((Container) q.getComponent(Arrays.asList(q.getComponents()).indexOf(p) + 1)).getComponent(i);
				}
			else
				c = p.getComponent(i + 1);
			// Descends through plain JPanel wrappers by their first child, stopping at a
			// JDatePicker so the picker itself is returned.
			while (c instanceof JPanel && !(c instanceof JDatePicker))
				c = ((Container) c).getComponent(0);
			return c;
			});
		}

	/** Types into a field, a date picker's text field, or picks from a list. */
	private static void set(Container root, String label, String text) throws Exception
		{
		Component c = field(root, label);
		edt(() -> {
			if (c instanceof JDatePicker)
				((JTextField) ((JComboBox<?>) ((JDatePicker) c).getComponent(0)).getEditor().getEditorComponent()).setText(text);
			else if (c instanceof JComboBox)
				{
				((JComboBox<?>) c).setSelectedItem(text);
				// JComboBox ignores a value outside its list when it is not editable, so the check
				// fails with the label's name instead of passing silently.
				assertEquals(text, ((JComboBox<?>) c).getSelectedItem(), label);
				}
			else
				((JTextComponent) c).setText(text);
			return null;
			});
		}

	/** The rows of the table showing under root, the given columns joined by |. */
	private static List<String> rows(Container root, int... columns) throws Exception
		{
		idle();
		return edt(() -> {
			JTable table = find(root, JTable.class, t -> t.isShowing());
			List<String> rows = new ArrayList<String>();
			for (int r = 0; r < table.getRowCount(); r++)
				{
				List<String> cells = new ArrayList<String>();
				for (int c : columns)
					{
					Object v = table.getValueAt(r, c);
					// A null cell reads as "", and other cells are trimmed, so an empty column
					// still leaves its | separator.
					cells.add(v == null ? "" : v.toString().trim());
					}
				rows.add(String.join("|", cells));
				}
			return rows;
			});
		}

	/** Double-clicks a row of the table showing under root. */
	private static void open(Container root, int row) throws Exception
		{
		JTable table = edt(() -> find(root, JTable.class, t -> t.isShowing()));
		edt(() -> {
			// The row is selected before the double-click, which opens the selected record.
			table.setRowSelectionInterval(row, row);
			return null;
			});
		Rectangle r = edt(() -> table.getCellRect(row, 1, true));
		// The double-click (click count 2 at column 1) is posted with invokeLater instead of run
		// through edt, so the test thread does not wait for the handler that opens the details
		// dialog.
		EventQueue.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
			r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1)));
		idle();
		}

	private static List<String> values(String sql, Object... params) throws Exception
		{
		List<String> values = new ArrayList<String>();
		// Each call opens its own connection, binds params in order and collects only the first
		// column of every row as a string.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "redkite", "redkite");
			java.sql.PreparedStatement ps = c.prepareStatement(sql))
			{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (java.sql.ResultSet rs = ps.executeQuery())
				{
				while (rs.next())
					values.add(rs.getString(1));
				}
			}
		return values;
		}
	}
