/*
 * Drives the Order Details dialog tab by tab and checks the rows each save writes. data inserts
 * fixed rows with IDs from 7101, plus customers TF Customer 1 to 6, whose contacts share their
 * IDs; tests pick a customer by its number. newOrder opens a new order with customer, status, make
 * and model chosen, a test changes one tab, and save presses Ok and returns the new order ID for
 * the SQL checks. close shuts any leftover dialogs and resets after every test. The nested Rules
 * tests cover order IDs and references and saves that are refused.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.tplusplus.van.desktop.VanDesktopPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The Orders jobs: orders and enquiries with their tabs, then the ID/reference rules and a refused save. */
class OrderJobsTest
{
	@BeforeAll
	static void data() throws Exception
	{
		start();
		// Options 7101 (weight 60) and 7102 (weight 15) are build options of type 1, and 7103
		// (weight 4) is a seating option of type 2. Option 7101 uses parts 7101 and 7102, 7102
		// uses 7103, and 7103 uses 7102. The plan has three double seats and a disabled seat.
		String[] rows = {
			"insert into tblCustomerType (ID, Name) values (7101, 'TF Operator')",
			"insert into tblEnquirySource (ID, Name) values (7101, 'TF Web')",
			"insert into tblOrderStatus (ID, Name) values (7101, 'TF Enquiry')",
			"insert into tblOrderStatus (ID, Name) values (7102, 'TF Order')",
			"insert into tblVehicleMake (ID, Name) values (7101, 'TF Make')",
			"insert into tblVehicleModel (ID, VehicleMakeID, Name, TypeApproved) values (7101, 7101, 'TF Model', 'T')",
			"insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, ProductCode, Description, Weight) values (7101, 7101, 7101, 1, 'TFB1', 'TF Innotrax floor', 60)",
			"insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, ProductCode, Description, Weight) values (7102, 7101, 7101, 1, 'TFB2', 'TF Tinted windows', 15)",
			"insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, ProductCode, Description, Weight) values (7103, 7101, 7101, 2, 'TFS1', 'TF Lap belts', 4)",
			"insert into tblPart (ID, ProductCode, Description, Quantity, UnitCost, TotalCost) values (7101, 'TFP1', 'TF Floor panel', 2, 50, 100)",
			"insert into tblPart (ID, ProductCode, Description, Quantity, UnitCost, TotalCost) values (7102, 'TFP2', 'TF Fixings', 10, 1.5, 15)",
			"insert into tblPart (ID, ProductCode, Description, Quantity, UnitCost, TotalCost) values (7103, 'TFP3', 'TF Glass', 4, 30, 120)",
			"insert into tblVehicleOptionPart (VehicleOptionID, PartID) values (7101, 7101), (7101, 7102), (7102, 7103), (7103, 7102)",
			"insert into tblStandardSeatingPlan (ID, VehicleMakeID, VehicleModelID, Description, SeatingPlanText) values (7101, 7101, 7101, 'TF 9 seater', "
				+ "'van=Long Wheelbase, Double Front Passenger\nDoubleSeat 10 10\nDoubleSeat 60 10\nDoubleSeat 110 10\nDisabledSeat 200 10')",
			"insert into tblStandardLetter (ID, Name, LetterText) values (7101, 'TF follow-up 1', 'Thank you @OrganisationName'), (7102, 'TF follow-up 2', 'Still interested?')",
			"insert into tblVehicle (ID, Type, PipelineVehicle, StockVehicle, StockNumber, VehicleMakeID, VehicleModelID, GrossVehicleWeight, NumberOfSeats) values "
				+ "(7101, 1, 'F', 'T', 'TF001', 7101, 7101, 3500, 16), (7102, 1, 'F', 'T', 'TF002', 7101, 7101, 3500, 16)"};
		for (String row : rows)
			update(row);
		// Customer, address and contact i all share ID 7100 + i. The contact's surname is Tfield i
		// and its email tf i @example.com.
		for (int i = 1; i <= 6; i++)
		{
			int id = 7100 + i;
			update("insert into tblAddress (ID, Line1, Town) values (?, 'Kite Lane', 'Tfton')", id);
			update("insert into tblCustomer (ID, OrganisationName, AddressID, CustomerTypeID, EnquirySourceID) values (?, ?, ?, 7101, 7101)", id, "TF Customer " + i, id);
			update("insert into tblContact (ID, CustomerID, Surname, EmailAddress) values (?, ?, ?, ?)", id, id, "Tfield" + i, "tf" + i + "@example.com");
		}
	}

	@AfterEach
	void close() throws Exception
	{
		closeDialogs();
		reset();
	}

	@Test
	void ordersAndEnquiries() throws Exception
	{
		long first = save(newOrder(1, "TF Enquiry"));
		long second = save(newOrder(2, "TF Enquiry"));
		// Both orders must be stored with the enquiry status and the chosen make.
		assertEquals(2, count("select count(*) from tblOrder where ID in (?, ?) and OrderStatusID = 7101 and VehicleMakeID = 7101", first, second));

		Order order = open(first);
		pick(field(order, "orderStatus"), "TF Order");
		save(order);
		assertEquals("7102", value("select OrderStatusID from tblOrder where ID = ?", first));
		assertEquals("7101", value("select OrderStatusID from tblOrder where ID = ?", second));
		// open searched by the first order's reference, so row 0 of the list is that order, with
		// its status in column 7.
		JTable list = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "ordersTable");
		assertEquals("TF Customer 1", edt(() -> list.getValueAt(0, 1)));
		assertEquals("TF Order", edt(() -> list.getValueAt(0, 7)));
	}

	@Test
	void vehicleSoldOrKeptInStock() throws Exception
	{
		Order sold = newOrder(1, "TF Order");
		// The vehicle is taken out of stock for one order and kept in stock for the other.
		chooseVehicle(sold, "TF001", false);
		long soldID = save(sold);
		Order kept = newOrder(2, "TF Order");
		chooseVehicle(kept, "TF002", true);
		long keptID = save(kept);

		assertEquals("7101", value("select VehicleID from tblOrder where ID = ?", soldID));
		// A sold vehicle gets StockVehicle 'F'. Both vehicles are linked to their order.
		assertEquals("F " + soldID, value("select StockVehicle || ' ' || OrderID from tblVehicle where ID = 7101"));
		assertEquals("T " + keptID, value("select StockVehicle || ' ' || OrderID from tblVehicle where ID = 7102"));
	}

	@Test
	void requirementsAndNotes() throws Exception
	{
		Order order = newOrder(3, "TF Enquiry");
		tab(order, "Requirements");
		OrderRequirementHTMLEditor requirements = field(order, "requirementNotes");
		edt(() -> {
			requirements.setText("<html><body><p>Wheelchair <b>lift</b> at rear</p></body></html>");
			((TextArea) field(order, "orderNotes")).setText("Call back on Friday");
			return null;
		});
		tab(order, "Notes");
		long id = save(order);
		// The editor may wrap the text in its own markup, so only the fragment is matched.
		assertTrue(value("select RequirementNotes from tblOrder where ID = ?", id).matches("(?s).*Wheelchair <b>lift</b> at rear.*"));
		assertEquals("Call back on Friday", value("select Notes from tblOrder where ID = ?", id));

		// A plain-text row with a newline, and two HTML rows, give UpdateOrderRequirements three
		// cases to convert.
		update("update tblOrder set RequirementNotes = ? where ID = ?", "Twin wheels\nRoof rack", id);
		// IDs far from the saved order keep these extra rows apart from it. They are deleted at
		// the end.
		long other = id + 1000;
		update("insert into tblOrder (ID, Reference, RequirementNotes) values (?, 'TF0002', ?)", other,
			"<html><head></head><body> One\nTwo </body></html>");
		update("insert into tblOrder (ID, Reference, RequirementNotes) values (?, 'TF0003', ?)", other + 1,
			"<html><body>Three\nFour</body></html>");
		// Runnable cannot throw a checked exception, so the constructor's exception is wrapped.
		EventQueue.invokeLater(() -> {
			try
			{
				new UpdateOrderRequirements();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// The wait lasts until a row is converted and the progress window has closed.
		waitFor(() -> value("select RequirementNotes from tblOrder where ID = ?", other).contains("<br>")
			&& !windowTitles().contains("Update Order Requirements"));
		// Plain text becomes an HTML paragraph with <br> for the newline. Inside HTML, the newline
		// also becomes <br> and spaces at the ends of the body are dropped, so " One\nTwo "
		// becomes "One<br>Two".
		assertTrue(value("select RequirementNotes from tblOrder where ID = ?", id).matches("(?s)<html.*<p>Twin wheels<br>Roof rack</p>.*</html>"));
		assertEquals("<html><head></head><body>One<br>Two</body></html>", value("select RequirementNotes from tblOrder where ID = ?", other));
		assertEquals("<html><body>Three<br>Four</body></html>", value("select RequirementNotes from tblOrder where ID = ?", other + 1));
		update("delete from tblOrder where ID in (?, ?)", other, other + 1);
	}

	@Test
	void seatingPlanAndUpholstery() throws Exception
	{
		Order order = newOrder(4, "TF Enquiry");
		tab(order, "Seating & Upholstery");
		pick(field(order, "standardSeatingPlan"), "TF 9 seater");
		VanDesktopPane plan = field(order, "seatingPlan");
		click(plan, "Add a single seat");
		click(plan, "Add a removable double seat");
		NumberField seats = field(order, "totalSeats");
		NumberField wheelchairs = field(order, "wheelchairSpaces");
		// 3*2 + 1 + 2 + 2 + 1 gives 12 seats. The plan's one DisabledSeat gives the single
		// wheelchair space.
		assertEquals(3 * 2 + 1 + 2 + 2 + 1, (int) edt(seats::getNumber));
		assertEquals(1, (int) edt(wheelchairs::getNumber));

		tab(order, "Upholstery");
		pick(field(order, "floorType"), "Other");
		pick(field(order, "softTrimType"), "Sepang (Blue)");
		edt(() -> {
			((TextField) field(order, "floorTypeComment")).setText("Rubber");
			((JCheckBox) field(order, "seatbelts")).doClick();
			((JCheckBox) field(order, "armrestToSeatOne")).doClick();
			((TextArea) field(order, "seatingAndUpholsteryNotes")).setText("Grey piping");
			return null;
		});
		long id = save(order);
		// Seats added on the screen are appended to the standard plan text, one line each at
		// position 10 10.
		assertEquals("van=Long Wheelbase, Double Front Passenger\nDoubleSeat 10 10\nDoubleSeat 60 10\nDoubleSeat 110 10\nDisabledSeat 200 10\n"
			+ "SingleSeat 10 10\nRemovableDoubleSeat 10 10", value("select SeatingPlanText from tblOrder where ID = ?", id));
		// Other is stored as FloorType 2 and Sepang (Blue) as SoftTrimType 2. The clicked boxes
		// read 'T' and the untouched ones 'F'.
		assertEquals("2 Rubber 2 T F F T Grey piping", value("select FloorType || ' ' || FloorTypeComment || ' ' || SoftTrimType || ' ' || Seatbelts || ' '"
			+ " || Headrests || ' ' || HardbacksToAllRearSeats || ' ' || ArmrestToSeatOne || ' ' || SeatingAndUpholsteryNotes from tblOrder where ID = ?", id));
	}

	@Test
	void buildOptions() throws Exception
	{
		Order order = newOrder(5, "TF Order");
		tab(order, "Build Options");
		// Rows 0 and 1 of the build list, then row 0 of the seating list, add all three options.
		addOptions(field(order, "addBuildOptions"), 0, 1);
		tab(order, "Seating");
		addOptions(field(order, "addSeatingBuildOptions"), 0);
		OrderBuildOptions build = field(order, "buildOptions");
		JTable table = field(build, "orderBuildOptionsTable");
		// The table's row order is not fixed, so the floor row is found by its description.
		int floor = edt(() -> "TF Innotrax floor".equals(table.getValueAt(0, 0)) ? 0 : 1);
		edt(() -> {
			table.setValueAt("2", floor, 1);
			return null;
		});
		// The floor's weight counts twice after its quantity is set to 2: 60*2 + 15 + 4 = 139.
		assertEquals(60 * 2 + 15 + 4, ((AmountField) field(order, "totalWeight")).getAmount(), 0.001);
		long id = save(order);
		assertEquals("7101:2 7102:1 7103:1", value("select string_agg(VehicleOptionID || ':' || Quantity, ' ' order by VehicleOptionID)"
			+ " from tblOrderBuildOptions where OrderID = ?", id));
	}

	@Test
	void billOfMaterials() throws Exception
	{
		long id = save(newOrder(6, "TF Order"));
		// Options 7101 and 7103 are on the order itself, while 7102 comes only from the accepted
		// quote. Create must build from both sources.
		update("insert into tblOrderBuildOptions (OrderID, VehicleOptionID, Quantity) values (?, 7101, 2), (?, 7103, 1)", id, id);
		update("insert into tblQuote (ID, OrderID, Reference, Accepted) values (7101, ?, 'TFQ1', 'T')", id);
		update("insert into tblQuoteVehicleOptions (QuoteID, VehicleOptionID, Quantity) values (7101, 7102, 1)");
		Order order = open(id);
		tab(order, "Bill of Materials");
		click(order, "Create");
		OrderBillOfMaterials bom = field(order, "billOfMaterials");
		JTree tree = field(bom, "billOfMaterialsFolderTree");
		edt(() -> {
			DefaultMutableTreeNode build = field(bom, "buildNode");
			// Nodes are labelled "[code] description (quantity)", and the quantity-2 floor node is
			// selected to show its parts.
			for (int i = 0; i < build.getChildCount(); i++)
				if (build.getChildAt(i).toString().equals("[TFB1] TF Innotrax floor (2.0)"))
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) build.getChildAt(i)).getPath()));
			return null;
		});
		OrderBillOfMaterialsParts parts = field(bom, "billOfMaterialsParts");
		JTable table = field(parts, "orderBillOfMaterialsPartsTable");
		// The floor option has two linked parts, TFP1 and TFP2.
		assertEquals(2, (int) edt(table::getRowCount));
		click(parts, "Add");
		edt(() -> {
			// An open cell editor is stopped first, so it cannot overwrite the values set next.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			int row = table.getSelectedRow();
			table.setValueAt("TFX1", row, 0);
			table.setValueAt("TF Bracket", row, 2);
			table.setValueAt("12.50", row, 3);
			table.setValueAt("4", row, 4);
			return null;
		});
		save(order);
		assertEquals("1 TFB1 2, 1 TFB2 1, 2 TFS1 1", value("select string_agg(Type || ' ' || ProductCode || ' ' || Quantity, ', ' order by ProductCode)"
			+ " from tblOrderBillOfMaterials where OrderID = ?", id));
		assertEquals("TFB1:TFP1 TFB1:TFP2 TFB1:TFX1 TFB2:TFP3 TFS1:TFP2", value("select string_agg(b.ProductCode || ':' || p.ProductCode, ' '"
			+ " order by b.ProductCode, p.ProductCode) from tblOrderBillOfMaterials b join tblOrderBillOfMaterialsParts p on p.OrderID = b.OrderID"
			+ " and p.BOMID = b.ID where b.OrderID = ?", id));
		// Worked check: 12.50 each for 4 gives a total of 50. The new part takes ID 3 after the
		// two existing ones.
		assertEquals("3 TF Bracket 12.5000 4 50.0000", value("select ID || ' ' || Description || ' ' || UnitCost || ' ' || Quantity || ' ' || TotalCost"
			+ " from tblOrderBillOfMaterialsParts where OrderID = ? and ProductCode = 'TFX1'", id));
	}

	@Test
	void jobCard() throws Exception
	{
		Order order = newOrder(1, "TF Order");
		pick(field(order, "standardSeatingPlan"), "TF 9 seater");
		OrderRequirementHTMLEditor requirements = field(order, "requirementNotes");
		edt(() -> {
			requirements.setText("<html><body><p>Fit <b>CCTV</b></p></body></html>");
			return null;
		});
		tab(order, "Job Card");
		press(iconButton(order, "Job Card", Images.previewIcon));
		String report = report();
		long id = field(order, "orderID");
		// Seat counts come from the chosen standard plan: 9 seats and 1 wheelchair space.
		for (String line : new String[] {"Report: JobCard.rpt", "Parameter: OrderID = " + id, "Parameter: CoverPage = true",
			"Parameter: ScreenIDCard = true", "Parameter: TotalSeats = 9", "Parameter: WheelchairSpaces = 1"})
			assertTrue(report.contains(line + "\n"), line + " in " + report);
		assertTrue(report.matches("(?s).*Parameter: Requirements = \\s*<p[^>]*>\\s*Fit <b>CCTV</b>.*"), report);
		// The seating plan is handed to the report as a .jpg file name.
		assertTrue(report.matches("(?s).*Parameter: SeatingPlanFilename = .+\\.jpg\n.*"), report);
		save(order);
	}

	@Test
	void followUp() throws Exception
	{
		// The current follow-up settings are kept as four comma-separated numbers, with nulls as
		// 0. The result is null when parameter row 1 is missing.
		String saved = value("select coalesce(EnquiryStandardLetterID1, 0) || ',' || coalesce(EnquiryLetter1Days, 0) || ','"
			+ " || coalesce(EnquiryStandardLetterID2, 0) || ',' || coalesce(EnquiryLetter2Days, 0) from tblParameters where ID = 1");
		if (saved == null)
			update("insert into tblParameters (ID) values (1)");
		update("update tblParameters set EnquiryStandardLetterID1 = 7101, EnquiryLetter1Days = 2, EnquiryStandardLetterID2 = 7102, EnquiryLetter2Days = 7 where ID = 1");
		try
		{
			Order order = newOrder(2, "TF Enquiry");
			edt(() -> {
				((JDatePicker) field(order, "enquiryReceivedDate")).setSelectedDate(new Date());
				return null;
			});
			click(SwingUtilities.getWindowAncestor(order), "Ok");
			// An enquiry with a received date prompts for follow-up emails.
			assertEquals("Do you want to automatically send follow-up emails", answer("Yes"));
			waitFor(() -> !order.isShowing());
			long id = Long.parseLong(value("select max(ID) from tblOrder where CustomerID = 7102"));
			String reference = value("select Reference from tblOrder where ID = ?", id);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE, 2);
			// The first letter goes 2 days on at 09:00, and the second at 2 + 5 = 7 days.
			// @OrganisationName is filled with the customer name.
			String in2 = day.format(date.getTime());
			date.add(Calendar.DATE, 5);
			assertEquals(in2 + " 09:00:00 tf2@example.com Thank you TF Customer 2; " + day.format(date.getTime()) + " 09:00:00 tf2@example.com Still interested?",
				value("select string_agg(to_char(SendDateTime, 'YYYY-MM-DD HH24:MI:SS') || ' ' || ToList || ' ' || MessageText, '; ' order by SendDateTime)"
					+ " from tblEmail where Subject = ?", "Red Kite Enquiry Ref:" + reference));

			Order reopened = open(id);
			tab(reopened, "Follow Up");
			edt(() -> {
				((JDatePicker) field(reopened, "custSatisfactionSurveySent")).setSelectedDate(new Date());
				return null;
			});
			press(iconButton(reopened, "Follow Up", Images.previewIcon));
			String report = report();
			assertTrue(report.startsWith("Report: CustomerSatisfactionSurvey.rpt\nParameter: OrderID = " + id + "\nParameter: ContactID = 7102\n"), report);
			save(reopened);
			assertEquals(day.format(new Date()), value("select to_char(CustSatisfactionSurveySent, 'YYYY-MM-DD') from tblOrder where ID = ?", id));
		}
		finally
		{
			// The finally block restores the old settings whether or not the checks passed. When
			// there was no row, the row inserted above stays, with zeros.
			String[] old = saved == null ? new String[] {"0", "0", "0", "0"} : saved.split(",");
			update("update tblParameters set EnquiryStandardLetterID1 = ?, EnquiryLetter1Days = ?, EnquiryStandardLetterID2 = ?, EnquiryLetter2Days = ? where ID = 1",
				Integer.valueOf(old[0]), Integer.valueOf(old[1]), Integer.valueOf(old[2]), Integer.valueOf(old[3]));
		}
	}

	@Nested
	class Rules
	{
		@Test
		void idsAndReferences() throws Exception
		{
			long first = save(newOrder(3, "TF Order"));
			long second = save(newOrder(4, "TF Order"));
			assertEquals(first + 1, second);
			String reference = value("select Reference from tblOrder where ID = ?", first);
			assertTrue(reference.matches("\\d{6}"), reference);
			// The reference is six digits with leading zeros, so 000041 is followed by 000042.
			assertEquals(String.format("%06d", Integer.parseInt(reference) + 1), value("select Reference from tblOrder where ID = ?", second));
			open(second);
			JTable list = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "ordersTable");
			assertEquals(String.format("%06d", Integer.parseInt(reference) + 1), edt(() -> list.getValueAt(0, 0)));
			closeOrder();

			// a save refused after the reference was taken gives that reference back; it is not used twice
			Order failed = newOrder(5, "TF Order");
			tab(failed, "Build Options");
			addOptions(field(failed, "addBuildOptions"), 0);
			JTable options = field(field(failed, "buildOptions"), "orderBuildOptionsTable");
			edt(() -> {
				// Emptying the quantity makes the save refuse after the reference has been taken.
				options.setValueAt("", 0, 1);
				return null;
			});
			click(SwingUtilities.getWindowAncestor(failed), "Ok");
			assertEquals("Enter a quantity", answer("OK"));
			edt(() -> {
				options.setValueAt("1", 0, 1);
				return null;
			});
			long third = save(failed);
			long fourth = save(newOrder(6, "TF Order"));
			// Four distinct references and IDs show the refused save's reference was not handed
			// out twice.
			assertEquals(4, count("select count(distinct Reference) from tblOrder where ID in (?, ?, ?, ?)", first, second, third, fourth));
			assertEquals(4, count("select count(distinct ID) from tblOrder where ID in (?, ?, ?, ?)", first, second, third, fourth));
		}

		@Test
		void orderWithoutCustomerRefused() throws Exception
		{
			int before = count("select count(*) from tblOrder");
			Order order = newOrder(0, "TF Enquiry");
			Window dialog = SwingUtilities.getWindowAncestor(order);
			click(dialog, "Ok");
			assertEquals("Enter an organisation name", answer("OK"));
			assertTrue(dialog.isShowing());
			click(dialog, "Cancel");
			assertEquals("Do you want to save the changes made", answer("No"));
			waitFor(() -> !dialog.isShowing());
			// The order count is unchanged, so nothing was saved.
			assertEquals(before, count("select count(*) from tblOrder"));
		}
	}

	/** Orders|Orders & enquiries, Add record: the customer chosen (none for 0), the status, make and model picked. */
	private static Order newOrder(int customer, String status) throws Exception
	{
		screen("Orders", "Orders & enquiries");
		action("Add record");
		Window dialog = waitForWindow("Order Details");
		Order order = edt(() -> find(dialog, Order.class, o -> true));
		// Customer 0 skips the chooser, leaving the order without an organisation.
		if (customer > 0)
		{
			Customer panel = field(order, "customer");
			click(panel, "Choose");
			Window choose = waitForWindow("Customers");
			edt(() -> {
				((TextField) field(field(panel, "chooseCustomer"), "organisationName")).setText("TF Customer " + customer);
				return null;
			});
			click(choose, "Find");
			click(choose, "Ok");
			// The wait lasts until the chooser has closed and the panel shows the chosen name.
			waitFor(() -> !choose.isShowing() && ((TextField) field(panel, "organisationName")).getText().equals("TF Customer " + customer));
		}
		pick(field(order, "orderStatus"), status);
		pick(field(order, "vehicleMake"), "TF Make");
		pick(field(order, "vehicleModel"), "TF Model");
		return order;
	}

	/** Ok on the Order Details dialog; returns the saved order's ID. */
	private static long save(Order order) throws Exception
	{
		click(SwingUtilities.getWindowAncestor(order), "Ok");
		waitFor(() -> !order.isShowing());
		// The ID is read from the parent's orderID after the dialog has closed.
		return field(field(order, "parent"), "orderID");
	}

	/** Finds the order on the Orders screen by its reference and opens it with a double click. */
	private static Order open(long id) throws Exception
	{
		Object orders = screen("Orders", "Orders & enquiries");
		edt(() -> {
			((TextField) field(orders, "orderReference")).setText(value("select Reference from tblOrder where ID = ?", id));
			return null;
		});
		action("Find");
		JTable table = field(orders, "ordersTable");
		assertEquals(1, (int) edt(table::getRowCount));
		// The double click is posted with invokeLater rather than run through edt, so this thread
		// does not wait for it and can go on to waitForWindow.
		EventQueue.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
		Window dialog = waitForWindow("Order Details");
		return edt(() -> find(dialog, Order.class, o -> true));
	}

	private static void closeOrder() throws Exception
	{
		Window dialog = waitForWindow("Order Details");
		click(dialog, "Cancel");
		waitFor(() -> !dialog.isShowing());
	}

	private static void chooseVehicle(Order order, String stockNumber, boolean keepInStock) throws Exception
	{
		tab(order, "Vehicle");
		press(field(order, "getVehicle"));
		Window choose = waitForWindow("Stock Vehicles");
		Object chooser = field(order, "chooseVehicle");
		edt(() -> {
			((TextField) field(chooser, "stockNumber")).setText(stockNumber);
			((JCheckBox) field(chooser, "keepInStock")).setSelected(keepInStock);
			return null;
		});
		click(choose, "Find");
		click(choose, "Ok");
		waitFor(() -> !choose.isShowing());
	}

	/** Opens the Vehicle Build Options list, selects the rows and presses Ok. */
	private static void addOptions(JButton add, int... rows) throws Exception
	{
		press(add);
		Window dialog = waitForWindow("Vehicle Build Options");
		edt(() -> {
			// The indices are positions in the list shown, not option IDs.
			find(dialog, JList.class, l -> true).setSelectedIndices(rows);
			return null;
		});
		click(dialog, "Ok");
		waitFor(() -> !dialog.isShowing());
	}

	/** The text of the report preview window, which is then closed. */
	private static String report() throws Exception
	{
		Window frame = waitForWindow("Report Preview");
		return edt(() -> {
			String text = find(frame, JTextArea.class, t -> true).getText();
			// The preview is closed in the same step, after its text has been read.
			frame.dispose();
			return text;
		});
	}

	private static JButton iconButton(Order order, String tab, Icon icon) throws Exception
	{
		return edt(() -> {
			JTabbedPane tabs = find(order, JTabbedPane.class, p -> p.indexOfTab(tab) >= 0);
			// The button is matched by icon identity within the named tab, because several tabs
			// have buttons.
			return find((Container) tabs.getComponentAt(tabs.indexOfTab(tab)), JButton.class, b -> b.getIcon() == icon);
		});
	}

	private static void tab(Container root, String title) throws Exception
	{
		edt(() -> {
			JTabbedPane tabs = find(root, JTabbedPane.class, p -> p.indexOfTab(title) >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return null;
		});
		idle();
	}

	private static void pick(JComboBox<?> combo, String item) throws Exception
	{
		edt(() -> {
			combo.setSelectedItem(item);
			// A combo that cannot be edited ignores an item it does not hold, so this assertion
			// catches a wrong name.
			assertEquals(item, combo.getSelectedItem());
			return null;
		});
		idle();
	}

	private static void press(AbstractButton button) throws Exception
	{
		// The click is posted rather than awaited, since it may open a dialog. idle then lets the
		// queued events run.
		EventQueue.invokeLater(button::doClick);
		idle();
	}

}
