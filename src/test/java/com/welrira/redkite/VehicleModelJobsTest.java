/*
 * Drives the vehicle model setup screens, the option and part dialogs, the seating plan and quote
 * template editors and the two bulk price and cost update dialogs as a user would, then checks the
 * stored rows with SQL through value and count. Each test first inserts its own make, and where
 * needed its models, options and parts, straight into the tables with the helpers at the end. It
 * then works through the screens with click, action, type, row and set, and answers any message
 * with answer. Cell edits, field exits and double-clicks are posted to the event queue and
 * followed by idle, so a message they raise is still open when the test answers it.
 */
package com.welrira.redkite;

import static com.welrira.redkite.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Setup|Vehicle models with its options, parts, standard seating plans and quote templates, and
 * Setup|Update vehicle option price(s) / part cost(s), driven through the program's own screens.
 */
class VehicleModelJobsTest
{
	@BeforeAll
	static void startProgram() throws Exception
	{
		// Runs once for the whole class, so every test shares one running program. Each test
		// therefore uses its own make name and TC codes, and filters its queries by them.
		start();
	}

	@AfterEach
	void closeAll() throws Exception
	{
		// JUnit runs this after every test, whether it passed or failed.
		reset();
	}

	// ---------------------------------------------------------------------------------------------
	// Jobs

	@Test
	void vehicleModelsAreAddedSavedAndFoundByMake() throws Exception
	{
		// The make must exist before the screen opens, since modelsOf picks it by name from the
		// screen's combo box.
		make("TC Models Make");
		VehicleModel screen = modelsOf("TC Models Make");
		JTable table = find(screen, JTable.class, t -> true);
		action("Add record");
		type(table, 0, 0, "TC Models Make");
		type(table, 0, 1, "TC Coach");
		// Column 2 is edited through a check box, so a Boolean is passed. The checked TC Coach is
		// stored as T and the unchecked TC Minibus as F, as the query below expects.
		type(table, 0, 2, true);
		action("Add record");
		type(table, 1, 0, "TC Models Make");
		type(table, 1, 1, "TC Minibus");
		action("Save");
		// The query joins through the make name because the screen, not the test, chose the model
		// IDs.
		assertEquals("TC Coach T,TC Minibus F", value("select string_agg(m.Name || ' ' || m.TypeApproved, ',' order by m.Name)"
			+ " from tblVehicleModel m join tblVehicleMake k on k.ID = m.VehicleMakeID where k.Name = ?", "TC Models Make"));
		VehicleModel found = modelsOf("TC Models Make");
		// A fresh screen for the same make lists both saved models, so they are found by make and
		// not just held in the first screen.
		assertEquals(2, edt(() -> find(found, JTable.class, t -> true).getRowCount()));
	}

	@Test
	void vehicleOptionsAndTheirPartsAreSavedWithTheirTotals() throws Exception
	{
		int make = make("TC Options Make");
		int model = model(make, "TC Options Model");
		VehicleModel screen = modelsOf("TC Options Make");
		click(screen, "Options");
		Dialog dialog = dialog("Vehicle Option Items");
		VehicleOption options = find(dialog, VehicleOption.class, o -> true);
		JTable table = find(options, JTable.class, t -> true);
		click(options, "Add");
		// Cells run product code, a second code, description, price, then two more values. The
		// price 1234.565 is shown as 1,234.57, rounded to two places with the group separator.
		row(table, 0, "TC-OPT1", "C1", "Wheelchair lift", "1234.565", "2", "85");
		click(options, "Add");
		row(table, 1, "TC-OPT2", "C2", "Tail lift", "99.5", "1", "40");
		assertEquals("1,234.57", edt(() -> table.getValueAt(0, 3)));
		// The Parts button works on the selected option, so row 0 (TC-OPT1) is selected first.
		edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		click(dialog, "Parts");
		Dialog partsDialog = dialog("Vehicle Item Parts");
		VehicleOptionPart parts = find(partsDialog, VehicleOptionPart.class, p -> true);
		JTable partTable = find(parts, JTable.class, t -> true);
		click(parts, "Add");
		row(partTable, 0, "TC-PART1", "P1", "Lift unit", "33.335", "3");
		click(parts, "Add");
		row(partTable, 1, "TC-PART2", "P2", "Bolts", "0.10", "1.5");
		// The unit cost 33.335 is kept as 33.34, so the total is 3 × 33.34 = 100.02, not 100.005
		// rounded to 100.01. The second row is 1.5 × 0.10 = 0.15.
		assertEquals("100.02", edt(() -> partTable.getValueAt(0, 5)));
		assertEquals("0.15", edt(() -> partTable.getValueAt(1, 5)));
		// The read-only amount field is the sum of the part totals: 100.02 + 0.15 = 100.17.
		assertEquals("100.17", edt(() -> find(parts, AmountField.class, a -> !a.isEditable()).getText()));
		click(partsDialog, "Ok");
		click(dialog, "Ok");
		closeDialogs();
		// Both options come back with Type 3, a value no cell typed here, and with the price
		// rounded to two places.
		assertEquals("TC-OPT1 3 1234.57,TC-OPT2 3 99.50", value("select string_agg(ProductCode || ' ' || Type || ' ' || round(Price, 2), ','"
			+ " order by ProductCode) from tblVehicleOption where VehicleMakeID = ? and VehicleModelID = ?", make, model));
		// Only TC-OPT1's parts are joined. Quantities are stored as entered (3 and 1.5), and the
		// unit cost is stored already rounded to 33.34.
		assertEquals("TC-PART1 3 33.34 100.02,TC-PART2 1.5 0.10 0.15", value("select string_agg(p.ProductCode || ' ' || p.Quantity"
			+ " || ' ' || round(p.UnitCost, 2) || ' ' || round(p.TotalCost, 2), ',' order by p.ProductCode) from tblPart p"
			+ " join tblVehicleOptionPart vp on vp.PartID = p.ID join tblVehicleOption o on o.ID = vp.VehicleOptionID"
			+ " where o.ProductCode = 'TC-OPT1'"));
	}

	@Test
	void standardSeatingPlansAreDrawnAndSaved() throws Exception
	{
		int make = make("TC Seating Make");
		int model = model(make, "TC Seating Model");
		click(modelsOf("TC Seating Make"), "Seating plans");
		Dialog plans = dialog("Standard Seating Plans");
		// Each palette button clicked adds one item to the drawn plan, so TC 16 seat gets two
		// single seats and one double seat.
		plan(plans, "TC 16 seat", "Add a single seat", "Add a single seat", "Add a double seat");
		plan(plans, "TC 12 seat", "Add a disabled seat", "Add a tail lift");
		assertEquals(2, edt(() -> find(plans, JTable.class, t -> true).getRowCount()));
		click(plans, "Ok");
		closeDialogs();
		assertEquals("TC 12 seat,TC 16 seat", value("select string_agg(Description, ',' order by Description)"
			+ " from tblStandardSeatingPlan where VehicleMakeID = ? and VehicleModelID = ?", make, model));
		String layout = value("select SeatingPlanText from tblStandardSeatingPlan where Description = 'TC 16 seat'");
		// Counting by split with limit -1 keeps trailing empty strings, so a match at the very end
		// still counts. For example, "xSingleSeat" splits into two pieces, giving one match, where
		// the default limit would give zero.
		assertEquals(2, layout.split("SingleSeat", -1).length - 1, layout);
		assertEquals(1, layout.split("DoubleSeat", -1).length - 1, layout);
		assertTrue(value("select SeatingPlanText from tblStandardSeatingPlan where Description = 'TC 12 seat'").contains("TailLift"));

		click(modelsOf("TC Seating Make"), "Seating plans");
		Dialog again = dialog("Standard Seating Plans");
		// A new plan copied and then cancelled, and one copied and then saved: each saved plan is
		// listed once.
		click(again, "Add");
		Dialog cancelled = dialog("Standard Seating Plan");
		edt(() -> { find(cancelled, TextField.class, f -> true).setText("TC 20 seat"); return null; });
		click(cancelled, "Copy");
		click(cancelled, "Cancel");
		// Cancel on a changed plan asks whether to save. Answering No drops TC 20 seat.
		assertEquals("Do you want to save the changes made", answer("No"));
		waitFor(() -> !cancelled.isShowing());
		click(again, "Add");
		Dialog saved = dialog("Standard Seating Plan");
		edt(() -> { find(saved, TextField.class, f -> true).setText("TC 24 seat"); return null; });
		click(saved, "Copy");
		click(saved, "Ok");
		waitFor(() -> !saved.isShowing());
		assertEquals(5, edt(() -> find(again, JTable.class, t -> true).getRowCount()));
		click(again, "Ok");
		closeDialogs();
	}

	@Test
	void quoteTemplatesAreSavedWithSpecificationContractHireAndLeasePurchase() throws Exception
	{
		int make = make("TC Quotes Make");
		int model = model(make, "TC Quotes Model");
		click(modelsOf("TC Quotes Make"), "Quotes");
		Dialog templates = dialog("Quote Templates");
		click(templates, "Add");
		Dialog dialog = dialog("Quote Template");
		// The quote fields are private members of the contract hire panel's parent, reached by
		// name through field.
		Object details = field(find(dialog, QuoteTemplateContractHire.class, c -> true), "parent");
		set(details, "description", "TC Standard");
		set(details, "retailPrice", "45000");
		// The check box is found by its full label, spaces included. Ticking it makes the discount
		// apply and stores ApplyDiscount as T.
		click(dialog, " Apply discount: ");
		set(details, "discount", "1500");
		set(details, "deliveryCharge", "750");
		set(details, "rflFee", "55");
		// Leaving the fields updates the cash price: 45000 − 1500 = 43,500.00. The delivery charge
		// of 750 and the RFL fee of 55 are not added to it.
		assertEquals("43,500.00", edt(() -> ((AmountField) field(details, "cashPrice")).getText()));
		Object hire = field(details, "contractHireDetails");
		set(hire, "term1", "36 months", "initialRental1", "3000", "numMonthlyPayments1", "35", "monthlyPayment1", "1100");
		set(hire, "term2", "48 months", "initialRental2", "2500", "numMonthlyPayments2", "47", "monthlyPayment2", "950");
		Object lease = field(details, "leasePurchaseDetails");
		set(lease, "customerDeposit1", "5000", "numMonthlyPayments1", "36", "monthlyPayment1", "1200", "balloonPayment1", "8000");
		set(lease, "customerDeposit2", "4000", "numMonthlyPayments2", "48", "monthlyPayment2", "990.5", "balloonPayment2", "6000");
		QuoteTemplateVehicleSpecification specification = field(details, "vehicleSpecificationDetails");
		JTable specTable = find(specification, JTable.class, t -> true);
		// add is called on the specification panel directly. It adds the empty row that row then
		// fills.
		edt(() -> { specification.add(); return null; });
		row(specTable, 0, "Euro 6 engine", "2.3 litre");
		edt(() -> { specification.add(); return null; });
		row(specTable, 1, "Air conditioning", "Rear only");
		// Copy before Ok leaves two templates in the list, the original and one whose description
		// gains the prefix "Copy ".
		click(dialog, "Copy");
		click(dialog, "Ok");
		assertEquals(2, edt(() -> find(templates, JTable.class, t -> true).getRowCount()));
		click(templates, "Ok");
		closeDialogs();
		String template = "select ID from tblQuoteTemplate where VehicleMakeID = ? and VehicleModelID = ? and Description = ?";
		int id = Integer.parseInt(value(template, make, model, "TC Standard"));
		int copy = Integer.parseInt(value(template, make, model, "Copy TC Standard"));
		// The original and the copy are checked with the same expected strings, so the copy must
		// carry every section: prices, specification lines, hire terms and lease terms.
		for (int t : new int[] { id, copy })
		{
			assertEquals("45000.00 T 1500.00 43500.00 750.00 55.00", value("select round(RetailPrice, 2) || ' ' || ApplyDiscount || ' '"
				+ " || round(Discount, 2) || ' ' || round(CashPrice, 2) || ' ' || round(DeliveryCharge, 2) || ' ' || round(RFLFee, 2)"
				+ " from tblQuoteTemplate where ID = ?", t));
			// Specification, hire and lease rows are numbered 1 and 2 in entry order within their
			// template.
			assertEquals("1 Euro 6 engine 2.3 litre,2 Air conditioning Rear only", value("select string_agg(ID || ' ' || Description"
				+ " || ' ' || AdditionalInformation, ',' order by ID) from tblQuoteTemplateVehicleSpecification where QuoteTemplateID = ?", t));
			assertEquals("1 36 months 3000.00 35 1100.00,2 48 months 2500.00 47 950.00", value("select string_agg(ID || ' ' || Term"
				+ " || ' ' || round(InitialRental, 2) || ' ' || NumMonthlyPayments || ' ' || round(MonthlyPayment, 2), ',' order by ID)"
				+ " from tblQuoteTemplateContractHire where QuoteTemplateID = ?", t));
			assertEquals("1 5000.00 36 1200.00 8000.00,2 4000.00 48 990.50 6000.00", value("select string_agg(ID || ' '"
				+ " || round(CustomerDeposit, 2) || ' ' || NumMonthlyPayments || ' ' || round(MonthlyPayment, 2) || ' '"
				+ " || round(BalloonPayment, 2), ',' order by ID) from tblQuoteTemplateLeasePurchase where QuoteTemplateID = ?", t));
		}
	}

	@Test
	void updateVehicleOptionPricesSetsThePriceOfEveryOptionWithTheCode() throws Exception
	{
		int make = make("TC Price Make");
		int model1 = model(make, "TC Price Model 1");
		int model2 = model(make, "TC Price Model 2");
		// TC-UPA exists on both models with different prices, and TC-UPC is never listed in the
		// dialog.
		option(make, model1, "TC-UPA", 100);
		option(make, model2, "TC-UPA", 110);
		option(make, model1, "TC-UPB", 50);
		option(make, model2, "TC-UPC", 70);
		option(make, model2, "TC-UPD", 80);
		menu("Setup", "Update vehicle option price(s)");
		Dialog dialog = dialog("Red Kite - Update Vehicle Option Price");
		JTable table = find(dialog, JTable.class, t -> true);
		click(dialog, "Add");
		row(table, 0, "TC-UPA", "1234.565");
		click(dialog, "Add");
		row(table, 1, "TC-UPB", "2500");
		// The price 2500 is shown formatted as 2,500.00 once the cell edit ends.
		assertEquals("2,500.00", edt(() -> table.getValueAt(1, 1)));
		click(dialog, "Add");
		row(table, 2, "TC-UPD", "1234567.89");
		click(dialog, "Start");
		assertEquals("The vehicle option prices have been updated", answer("OK"));
		closeDialogs();
		// Both TC-UPA rows get 1234.57, whatever model they belong to. TC-UPC keeps 70.00, and the
		// large TC-UPD price is stored without loss.
		assertEquals("TC-UPA 1234.57,TC-UPA 1234.57,TC-UPB 2500.00,TC-UPC 70.00,TC-UPD 1234567.89", value("select string_agg(ProductCode || ' '"
			+ " || round(Price, 2), ',' order by ProductCode, ID) from tblVehicleOption where VehicleMakeID = ?", make));
	}

	@Test
	void updateVehicleOptionPartCostsSetsUnitCostsAndRecomputesTotals() throws Exception
	{
		int make = make("TC Cost Make");
		int model = model(make, "TC Cost Model");
		int option1 = option(make, model, "TC-CO1", 500);
		int option2 = option(make, model, "TC-CO2", 600);
		// TC-UCA is linked to both options with different quantities, and TC-UCC is never listed
		// in the dialog.
		part(option1, "TC-UCA", 3, 10);
		part(option2, "TC-UCA", 2.5, 10);
		part(option2, "TC-UCB", 4, 1);
		part(option1, "TC-UCC", 2, 7);
		part(option2, "TC-UCD", 1, 3);
		menu("Setup", "Update vehicle option part cost(s)");
		Dialog dialog = dialog("Red Kite - Update Vehicle Option Part Cost");
		JTable table = find(dialog, JTable.class, t -> true);
		click(dialog, "Add");
		row(table, 0, "TC-UCA", "12.34");
		click(dialog, "Add");
		row(table, 1, "TC-UCB", "0.5");
		click(dialog, "Add");
		row(table, 2, "TC-UCD", "1234567.89");
		click(dialog, "Start");
		assertEquals("The vehicle option part costs have been updated", answer("OK"));
		closeDialogs();
		// Each total is recomputed from the stored quantity: 3 × 12.34 = 37.02, 2.5 × 12.34 =
		// 30.85 and 4 × 0.50 = 2.00. TC-UCC keeps 2 × 7.00 = 14.00.
		assertEquals("TC-UCA 3 12.34 37.02,TC-UCA 2.5 12.34 30.85,TC-UCB 4 0.50 2.00,TC-UCC 2 7.00 14.00,TC-UCD 1 1234567.89 1234567.89", value("select string_agg("
			+ "p.ProductCode || ' ' || p.Quantity || ' ' || round(p.UnitCost, 2) || ' ' || round(p.TotalCost, 2), ',' order by p.ProductCode, p.ID)"
			+ " from tblPart p join tblVehicleOptionPart vp on vp.PartID = p.ID where vp.VehicleOptionID in (?, ?)", option1, option2));
	}

	// ---------------------------------------------------------------------------------------------
	// Rules

	@Test
	void amountsAreShownAndReadInTheConfiguredAmountFormat() throws Exception
	{
		int make = make("TC Format Make");
		int model = model(make, "TC Format Model");
		option(make, model, "TC-FMT", 1999.5);
		// The current delimiters are saved first so the finally block can put them back for the
		// tests that follow.
		String group = value("select GroupDelimiter from tblSystemParameters where ID = 1");
		String decimal = value("select DecimalDelimiter from tblSystemParameters where ID = 1");
		update("update tblSystemParameters set GroupDelimiter = '.', DecimalDelimiter = ',' where ID = 1");
		try
		{
			// The parameters are read again so that the screens opened next use '.' to group
			// digits and ',' for decimals.
			edt(() -> { Params.readParameterDetails(); return null; });
			click(modelsOf("TC Format Make"), "Options");
			Dialog options = dialog("Vehicle Option Items");
			// The stored 1999.5 is shown as 1.999,50 under the swapped delimiters.
			assertEquals("1.999,50", edt(() -> find(options, JTable.class, t -> true).getValueAt(0, 3)));
			click(options, "Cancel");
			menu("Setup", "Update vehicle option price(s)");
			Dialog dialog = dialog("Red Kite - Update Vehicle Option Price");
			JTable table = find(dialog, JTable.class, t -> true);
			click(dialog, "Add");
			// Typed input is read with the same delimiters: "2.345,675" is 2345.675, shown rounded
			// as 2.345,68 and stored as 2345.68.
			row(table, 0, "TC-FMT", "2.345,675");
			assertEquals("2.345,68", edt(() -> table.getValueAt(0, 1)));
			click(dialog, "Start");
			answer("OK");
			closeDialogs();
			assertEquals("2345.68", value("select round(Price, 2) from tblVehicleOption where ProductCode = 'TC-FMT'"));
		}
		finally
		{
			// Restored even if an assertion failed, because every later test expects the original
			// delimiters.
			update("update tblSystemParameters set GroupDelimiter = ?, DecimalDelimiter = ? where ID = 1", group, decimal);
			edt(() -> { Params.readParameterDetails(); return null; });
		}
	}

	@Test
	void optionsCopyToNewRowsAndReferencedModelsAndPartsAreKept() throws Exception
	{
		int make = make("TC Ref Make");
		int source = model(make, "TC Ref A");
		int target = model(make, "TC Ref B");
		int sourceOption = option(make, source, "TC-REF", 300);
		part(sourceOption, "TC-REFP1", 2, 5);
		part(sourceOption, "TC-REFP2", 1, 8);
		VehicleModel screen = modelsOf("TC Ref Make");
		JTable models = find(screen, JTable.class, t -> true);
		// Options open for the selected model, so TC Ref B is the target of the copy.
		select(models, 1, "TC Ref B");
		click(screen, "Options");
		Dialog dialog = dialog("Vehicle Option Items");
		VehicleOption options = find(dialog, VehicleOption.class, o -> true);
		edt(() -> {
			// The first combo box picks the make to copy from and the second the model. Here that
			// is TC Ref A, which holds the one source option.
			findAll(options, JComboBox.class, c -> true).get(0).setSelectedItem("TC Ref Make");
			findAll(options, JComboBox.class, c -> true).get(1).setSelectedItem("TC Ref A");
			return null;
		});
		click(options, "Copy");
		assertEquals(1, edt(() -> find(options, JTable.class, t -> true).getRowCount()));
		click(dialog, "Ok");
		// Only the copy belongs to TC Ref B. Its new ID shows the copy is a new row, not a move of
		// the source option.
		int copied = Integer.parseInt(value("select ID from tblVehicleOption where VehicleModelID = ?", target));
		assertTrue(copied != sourceOption);
		// The copied parts keep their totals: 2 × 5 = 10.00 and 1 × 8 = 8.00.
		assertEquals("TC-REFP1 10.00,TC-REFP2 8.00", value("select string_agg(p.ProductCode || ' ' || round(p.TotalCost, 2), ','"
			+ " order by p.ProductCode) from tblPart p join tblVehicleOptionPart vp on vp.PartID = p.ID where vp.VehicleOptionID = ?", copied));
		// No part row is linked to both options, so the copy got its own part rows.
		assertEquals(0, count("select count(*) from tblVehicleOptionPart a join tblVehicleOptionPart b on b.PartID = a.PartID"
			+ " where a.VehicleOptionID = ? and b.VehicleOptionID = ?", sourceOption, copied));

		select(models, 1, "TC Ref A");
		action("Delete record");
		answer("Yes");
		// Deleting a model still referenced by an option is refused after the Yes, and the model
		// row stays.
		assertEquals("Vehicle model 'TC Ref A' has been assigned to one or more vehicle option", answer("OK"));
		assertEquals(1, count("select count(*) from tblVehicleModel where ID = ?", source));

		select(models, 1, "TC Ref B");
		click(screen, "Options");
		Dialog again = dialog("Vehicle Option Items");
		click(find(again, VehicleOption.class, o -> true), "Delete");
		click(again, "Ok");
		closeDialogs();
		assertEquals(0, count("select count(*) from tblVehicleOption where VehicleModelID = ?", target));
		assertEquals(0, count("select count(*) from tblVehicleOptionPart where VehicleOptionID = ?", copied));
		// The copy had its own part rows, so a count of two means they went with the deleted
		// option while the source's two parts stay.
		assertEquals(2, count("select count(*) from tblPart where ProductCode like 'TC-REFP%'"));
	}

	@Test
	void aSavedQuoteTemplateReopensUnchangedAndSavesInPlace() throws Exception
	{
		int make = make("TC Reopen Make");
		int model = model(make, "TC Reopen Model");
		// The ID comes from the program's own generator so the directly inserted row fits its
		// numbering.
		int id = id("tblQuoteTemplate");
		update("insert into tblQuoteTemplate (ID, VehicleMakeID, VehicleModelID, Description, RetailPrice, ApplyDiscount, Discount,"
			+ " CashPrice, DeliveryCharge, RFLFee, ContractHireTermType, ContractHireMileage) values (?, ?, ?, 'TC Reopen', 30000, 'T',"
			+ " 1000, 29000, 500, 55, 1, 12000)", id, make, model);
		update("insert into tblQuoteTemplateContractHire (QuoteTemplateID, ID, Term, InitialRental, NumMonthlyPayments, MonthlyPayment)"
			+ " values (?, 1, '36 months', 2000, 35, 800), (?, 2, '48 months', 1500, 47, 650)", id, id);
		update("insert into tblQuoteTemplateLeasePurchase (QuoteTemplateID, ID, CustomerDeposit, NumMonthlyPayments, MonthlyPayment,"
			+ " BalloonPayment) values (?, 1, 3000, 36, 700.25, 5000)", id);
		click(modelsOf("TC Reopen Make"), "Quotes");
		Dialog templates = dialog("Quote Templates");
		JTable table = find(templates, JTable.class, t -> true);
		doubleClick(table, 0);
		Dialog dialog = dialog("Quote Template");
		Object details = field(find(dialog, QuoteTemplateContractHire.class, c -> true), "parent");
		Object hire = field(details, "contractHireDetails");
		Object lease = field(details, "leasePurchaseDetails");
		// The stored amounts come back formatted with group separators. Term 2 and monthly payment
		// 2 come from contract hire row 2, and monthly payment 1 from lease row 1.
		assertEquals("TC Reopen 30,000.00 1,000.00 29,000.00 48 months 650.00 700.25", texts(details, "description", "retailPrice",
			"discount", "cashPrice") + " " + texts(hire, "term2", "monthlyPayment2") + " " + texts(lease, "monthlyPayment1"));
		click(dialog, "Cancel");
		waitFor(() -> !dialog.isShowing());
		// Cancelling a template that was not changed raises no message.
		assertEquals("[]", messages().toString());

		doubleClick(table, 0);
		Dialog reopened = dialog("Quote Template");
		Object details2 = field(find(reopened, QuoteTemplateContractHire.class, c -> true), "parent");
		set(field(details2, "contractHireDetails"), "monthlyPayment2", "675.5");
		click(reopened, "Ok");
		// Changing one payment and pressing Ok updates the template in place: the list still holds
		// one row and the table one template.
		assertEquals(1, edt(() -> table.getRowCount()));
		click(templates, "Ok");
		closeDialogs();
		assertEquals(1, count("select count(*) from tblQuoteTemplate where VehicleModelID = ?", model));
		// Concatenating '' turns the rounded number into text for string_agg. Only hire row 2
		// changed, to 675.50.
		assertEquals("800.00,675.50", value("select string_agg(round(MonthlyPayment, 2) || '', ',' order by ID)"
			+ " from tblQuoteTemplateContractHire where QuoteTemplateID = ?", id));
	}

	@Test
	void aCopiedQuoteTemplateKeepsEverySpecificationLine() throws Exception
	{
		int make = make("TC Copy Make");
		int model = model(make, "TC Copy Model");
		int id = id("tblQuoteTemplate");
		update("insert into tblQuoteTemplate (ID, VehicleMakeID, VehicleModelID, Description, RetailPrice, ApplyDiscount, Discount,"
			+ " CashPrice, DeliveryCharge, RFLFee) values (?, ?, ?, 'TC Copied', 30000, 'F', 0, 30000, 0, 0)", id, make, model);
		update("insert into tblQuoteTemplateVehicleSpecification (QuoteTemplateID, ID, Description) values (?, 1, 'Engine 2.1 litre 163 bhp'),"
			+ " (?, 2, '12 high-back seats with belts')", id, id);
		click(modelsOf("TC Copy Make"), "Quotes");
		Dialog templates = dialog("Quote Templates");
		doubleClick(find(templates, JTable.class, t -> true), 0);
		Dialog dialog = dialog("Quote Template");
		click(dialog, "Copy");
		click(dialog, "Ok");
		click(templates, "Ok");
		closeDialogs();
		// Both specification lines are found under the copy's description, so Copy keeps every
		// line.
		assertEquals("12 high-back seats with belts,Engine 2.1 litre 163 bhp", value("select string_agg(s.Description, ',' order by s.Description)"
			+ " from tblQuoteTemplateVehicleSpecification s join tblQuoteTemplate t on t.ID = s.QuoteTemplateID where t.Description = ?",
			"Copy TC Copied"));
	}

	@Test
	void emptyRequiredFieldsAndBadAmountsAreRefused() throws Exception
	{
		make("TC Errors Make");
		VehicleModel screen = modelsOf("TC Errors Make");
		JTable models = find(screen, JTable.class, t -> true);
		action("Add record");
		type(models, 0, 0, "TC Errors Make");
		action("Save");
		// A model row with no name is refused, and nothing is stored for the make.
		assertEquals("Enter a vehicle model", answer("OK"));
		assertEquals(0, count("select count(*) from tblVehicleModel m join tblVehicleMake k on k.ID = m.VehicleMakeID where k.Name = ?",
			"TC Errors Make"));
		// With the name filled in, the save goes through, so the Options button below has a saved
		// model to work on.
		type(models, 0, 1, "TC Errors Model");
		action("Save");

		click(screen, "Options");
		Dialog options = dialog("Vehicle Option Items");
		VehicleOption option = find(options, VehicleOption.class, o -> true);
		JTable table = find(option, JTable.class, t -> true);
		click(option, "Add");
		// The price cell is skipped, leaving the option without a price.
		row(table, 0, "TC-ERR", "", "No price");
		click(options, "Ok");
		assertEquals("Enter a price", answer("OK"));
		type(table, 0, 3, "1.2.3");
		// An amount the format cannot read is refused and the cell is left empty, so it reads
		// null.
		assertEquals("'1.2.3' is not a valid amount", answer("OK"));
		assertEquals(null, edt(() -> table.getValueAt(0, 3)));
		click(options, "Cancel");
		assertEquals("Do you want to save the changes made", answer("No"));
		assertEquals(0, count("select count(*) from tblVehicleOption where ProductCode = 'TC-ERR'"));

		click(screen, "Seating plans");
		Dialog plans = dialog("Standard Seating Plans");
		click(plans, "Add");
		Dialog plan = dialog("Standard Seating Plan");
		click(plan, "Ok");
		// A plan with no description is refused, and its Cancel then saves nothing for the model.
		assertEquals("Enter a description", answer("OK"));
		click(plan, "Cancel");
		click(plans, "Ok");
		closeDialogs();
		assertEquals(0, count("select count(*) from tblStandardSeatingPlan p join tblVehicleModel m on m.ID = p.VehicleModelID"
			+ " where m.Name = 'TC Errors Model'"));
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	/** Opens Setup|Vehicle models and shows the models of the make. */
	private static VehicleModel modelsOf(String make) throws Exception
	{
		VehicleModel screen = (VehicleModel) screen("Setup", "Vehicle models");
		// The make is chosen in the screen's only or first combo box. idle lets the screen load
		// that make's models before it is used.
		edt(() -> { find(screen, JComboBox.class, c -> true).setSelectedItem(make); return null; });
		idle();
		return screen;
	}

	/** Adds a standard seating plan with the palette items through the seating plan editor. */
	private static void plan(Dialog plans, String description, String... items) throws Exception
	{
		click(plans, "Add");
		Dialog dialog = dialog("Standard Seating Plan");
		// The description is set directly, not through set, because no focus-lost handling is
		// needed for it.
		edt(() -> { find(dialog, TextField.class, f -> true).setText(description); return null; });
		for (String item : items)
			click(dialog, item);
		click(dialog, "Ok");
		// Waiting for the editor to close keeps a second plan's Add from being clicked while this
		// one is still open.
		waitFor(() -> !dialog.isShowing());
	}

	/** Selects the row whose cell in the column holds the text. */
	private static void select(JTable table, int column, String text) throws Exception
	{
		edt(() -> {
			// Every matching row is selected in turn, so with several matches the last one stays
			// selected. With none, the selection is left as it was.
			for (int row = 0; row < table.getRowCount(); row++)
				if (text.equals(table.getValueAt(row, column)))
					table.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** Double-clicks the row, as a user opens a list entry. */
	private static void doubleClick(JTable table, int row) throws Exception
	{
		edt(() -> { table.setRowSelectionInterval(row, row); return null; });
		Rectangle cell = edt(() -> table.getCellRect(row, 0, true));
		// The click is posted with invokeLater, which returns at once, so this thread is not held
		// by a modal dialog the double-click opens. Click count 2 is placed 5 pixels inside the
		// first cell of the row.
		EventQueue.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
			cell.x + 5, cell.y + 5, 2, false)));
		idle();
	}

	/** The texts of the named fields of the panel, joined by spaces. */
	private static String texts(Object panel, String... names) throws Exception
	{
		return edt(() -> {
			StringBuilder texts = new StringBuilder();
			for (String name : names)
				texts.append(texts.length() > 0 ? " " : "").append(((JTextComponent) field(panel, name)).getText());
			return texts.toString();
		});
	}

	/** Waits for the dialog with exactly this title. */
	private static Dialog dialog(String title) throws Exception
	{
		AtomicReference<Dialog> found = new AtomicReference<Dialog>();
		waitFor(() -> {
			// Polling picks the last showing dialog with exactly this title in window order. Once
			// set, found keeps that dialog for later polls.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found.set((Dialog) w);
			return found.get() != null;
		});
		// idle lets the dialog finish filling its contents before the caller looks inside it.
		idle();
		return found.get();
	}

	/** Types the values into the cells of the row, from column 0, as a user does. */
	private static void row(JTable table, int row, Object... values) throws Exception
	{
		// Values fill columns 0, 1, 2 and so on. Columns past the last value are left untouched.
		for (int column = 0; column < values.length; column++)
			type(table, row, column, values[column]);
	}

	/** Edits the cell in its own editor and ends the edit as Enter does. */
	private static void type(JTable table, int row, int column, Object value) throws Exception
	{
		edt(() -> {
			// Any edit still open is cancelled first so that editCellAt starts on the wanted cell.
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			table.editCellAt(row, column);
			Component editor = table.getEditorComponent();
			// The editor decides the value's type: a combo box takes any item, a check box needs a
			// Boolean and a text editor needs a String. Any other type fails the cast.
			if (editor instanceof JComboBox)
				((JComboBox<?>) editor).setSelectedItem(value);
			else if (editor instanceof JCheckBox)
				((JCheckBox) editor).setSelected((Boolean) value);
			else
				((JTextComponent) editor).setText((String) value);
			return null;
		});
		// Stopping the edit is posted, as Enter would do, because validation may show a modal
		// message. That message stays open for the test to answer.
		EventQueue.invokeLater(() -> {
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
		});
		idle();
	}

	/** Sets the text of the named fields of the panel, and leaves each field as Tab does. */
	private static void set(Object panel, String... namesAndTexts) throws Exception
	{
		// Names and texts are taken in pairs, so the array length must be even.
		for (int i = 0; i < namesAndTexts.length; i += 2)
		{
			JTextComponent text = field(panel, namesAndTexts[i]);
			String value = namesAndTexts[i + 1];
			edt(() -> {
				text.setText(value);
				// The focus-lost event runs the field's exit handling, which is what updates
				// derived values such as the cash price.
				text.dispatchEvent(new FocusEvent(text, FocusEvent.FOCUS_LOST));
				return null;
			});
		}
	}


	/**
	 * The generator's number is unboxed as a long and narrowed to int, so a value beyond int range
	 * would wrap.
	 */
	private static int id(String table) throws Exception
	{
		return (int) (long) edt(() -> IDGenerator.getID(table, "ID"));
	}

	/**
	 * Inserts the make straight into its table so a test need not use the make screen. Returns its
	 * new ID.
	 */
	private static int make(String name) throws Exception
	{
		int id = id("tblVehicleMake");
		update("insert into tblVehicleMake (ID, Name) values (?, ?)", id, name);
		return id;
	}

	/**
	 * New models are inserted as not type approved ('F').
	 */
	private static int model(int make, String name) throws Exception
	{
		int id = id("tblVehicleModel");
		update("insert into tblVehicleModel (ID, VehicleMakeID, Name, TypeApproved) values (?, ?, ?, 'F')", id, make, name);
		return id;
	}

	/**
	 * Options are inserted with Type 3, zero points and zero weight, and a description made from
	 * the code.
	 */
	private static int option(int make, int model, String code, double price) throws Exception
	{
		int id = id("tblVehicleOption");
		update("insert into tblVehicleOption (ID, VehicleMakeID, VehicleModelID, Type, ProductCode, Description, Price, Points, Weight)"
			+ " values (?, ?, ?, 3, ?, ?, ?, 0, 0)", id, make, model, code, code + " option", price);
		return id;
	}

	private static void part(int option, String code, double quantity, double unitCost) throws Exception
	{
		int id = id("tblPart");
		update("insert into tblPart (ID, ProductCode, Description, Quantity, UnitCost, TotalCost) values (?, ?, ?, ?, ?, ?)",
			id, code, code + " part", quantity, unitCost, quantity * unitCost);
		// The part is linked to its option only through this row, which the option queries above
		// join on.
		update("insert into tblVehicleOptionPart (VehicleOptionID, PartID) values (?, ?)", option, id);
	}
}
