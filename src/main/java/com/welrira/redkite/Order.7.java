package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.CardLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.tplusplus.van.desktop.VanDesktopPane;

/**
 * Panel for one enquiry or order and its customer, vehicle, quotes, build options and bill of
 * materials sub panels.
 */
class Order extends JPanel
{
	private long orderID;
	private TextField orderReference = new TextField(6);
	private JDatePicker enquiryReceivedDate;
	private JComboBox orderStatus = new JComboBox<>();
	private JComboBox soldBy = new JComboBox<>();
	private JComboBox newUsedType = new JComboBox<>(Params.newUsedTypes);
	private JComboBox vehicleMake = new JComboBox<>();
	private JComboBox vehicleModel = new JComboBox<>();
	private NumberField numberOfSeats = new NumberField(3);
	private JComboBox paymentType = new JComboBox<>(Params.paymentTypes);
	private JDatePicker expectedPurchaseDate;
	private JDatePicker requiredDeliveryDate;
	private TextField budget = new TextField(10);
	private JComboBox standardSeatingPlan = new JComboBox<>();
	private OrderRequirementHTMLEditor requirementNotes;
	private TextArea orderNotes = new TextArea(16, 70);

	private JComboBox floorType = new JComboBox<>(Params.floorTypes);
	private TextField floorTypeComment = new TextField(25);
	private JComboBox softTrimType = new JComboBox<>(Params.softTrimTypes);
	private TextField softTrimTypeComment = new TextField(25);

	private JCheckBox seatbelts = new JCheckBox(" Seatbelts - Black", false);
	private JCheckBox headrests = new JCheckBox(" Headrests - Grey P.U. (Fixed)", false);
	private JCheckBox hardbacksToAllRearSeats = new JCheckBox(" Hardbacks to all rear seats", false);
	private JCheckBox armrestToSeatOne = new JCheckBox(" Armrest to seat no. 1", false);
	private TextArea seatingAndUpholsteryNotes = new TextArea(5, 5);

	private TextArea buildNotes = new TextArea(5, 5);
	private AmountField totalWeight = new AmountField(5);
	private JCheckBox upRateChassis = new JCheckBox(" Up-rate chassis", false);
	private AmountField upRateChassisFrom = new AmountField(5);
	private AmountField upRateChassisTo = new AmountField(5);
	private JCheckBox inHousePDI = new JCheckBox(" P.D.I. to be done in-house", false);
	private JCheckBox tachographAndCalibration = new JCheckBox(" Tachograph & Calibration", false);

	private JCheckBox signwriting = new JCheckBox(" Sign writing / logos", false);
	private TextField paintCode = new TextField(20);
	private TextField paintShop = new TextField(20);
	private TextArea paintworkInstructions = new TextArea(3, 5);
	private TextField finalisedJobCardFile = new TextField(25);
	private JDatePicker custSatisfactionSurveySent;
	private TextField completedCustSatisfactionSurveyFile = new TextField(25);

	private Customer customer;
	private Vehicle vehicleSold;
	private Vehicle vehicleStock;
	private VehicleSale vehicleSale;
	private VanDesktopPane seatingPlan;
	private OrderQuotes quotes;
	private OrderBuildOptions buildOptions;
	private OrderBuildOptions seatingBuildOptions;
	private OrderBillOfMaterials billOfMaterials;

	private JPanel  vehiclePanel;
	private CardLayout vehicleLayout;
	/**
	 * Chooses which vehicle card is shown and which vehicle panel find() loads. It is reset to
	 * stockType_SOLD whenever no order is found.
	 */
	private byte    vehicleStockType = Vehicle.stockType_SOLD;

	// A boolean which indicates whether the order was found when 'find()' was called.
    private boolean foundOrder       = false;

    // A string which is set to the text of the standard blank seating plan prior to the loading of any other plan.
    private String  blankSeatingPlanText = "";

    // A boolean which indicates whether changes have been made to the seating plan.
    private boolean seatingPlanModified = false;

	/**
	 * Resets the panel to a blank order. setSelectedIndex(0) throws IllegalArgumentException on an
	 * empty combo, so every combo here must already hold at least one item.
	 */
	public void clear()
	{
        //  Clear the user fields.
        orderID                   = 0;
        orderReference            .setText("");
        enquiryReceivedDate       .setSelectedDate(null);
        orderStatus               .setSelectedIndex(0);
        soldBy                    .setSelectedIndex(0);
        newUsedType               .setSelectedIndex(0);
        vehicleMake               .setSelectedIndex(0);
        vehicleModel              .setSelectedIndex(0);
        // Errors from blanking the number and amount fields are ignored so the rest of the reset
        // still runs.
        try  { numberOfSeats      .setNumber("");    } catch (Exception e) {}
        paymentType               .setSelectedIndex(0);
        expectedPurchaseDate      .setSelectedDate(null);
        requiredDeliveryDate      .setSelectedDate(null);
        budget                    .setText("");
        standardSeatingPlan       .setSelectedIndex(0);
        requirementNotes          .setText("");
        orderNotes                .setText("");

        floorType                 .setSelectedIndex(0);
        floorTypeComment          .setText("");
        softTrimType              .setSelectedIndex(0);
        softTrimTypeComment       .setText("");

        seatbelts                 .setSelected(false);
        headrests                 .setSelected(false);
        hardbacksToAllRearSeats   .setSelected(false);
        armrestToSeatOne          .setSelected(false);
        seatingAndUpholsteryNotes .setText("");

        buildNotes                .setText("");
        upRateChassis             .setSelected(false);
        try  { upRateChassisFrom  .setAmount(""); } catch (Exception e) {}
        try  { upRateChassisTo    .setAmount(""); } catch (Exception e) {}
        try  { totalWeight        .setAmount(""); } catch (Exception e) {}
        inHousePDI                .setSelected(false);
        tachographAndCalibration  .setSelected(false);
        signwriting               .setSelected(false);
        paintCode                 .setText("");
        paintShop                 .setText("");
        paintworkInstructions     .setText("");
        finalisedJobCardFile              .setText("");
            custSatisfactionSurveySent        .setSelectedDate(null);
            completedCustSatisfactionSurveyFile        .setText("");

        //  Clear all the sub components.
        customer.clear();

        vehicleSold.clear();
        // The vehicle panels stay read-only until find() loads a vehicle into one of them.
        vehicleSold.setEditable(false);
        vehicleStock.clear();
        vehicleStock.setEditable(false);

        // Load the standard blank seating plan text.
	    seatingPlan.loadSavedLayout(blankSeatingPlanText);

	    vehicleSale         .clear();
	    quotes              .clear();
	    buildOptions        .clear();
	    seatingBuildOptions .clear();
	    billOfMaterials     .clear();
	    // Clearing these flags makes the blank panel report no found order and no unsaved plan
	    // change.
	    foundOrder          = false;
	    seatingPlanModified = false;

		// Puts the cursor on the first date field ready for entry.
		enquiryReceivedDate.requestFocus();
	}

	/**
	 * Defaults the sold-by choice for a new order. The SYSTEM user, or a user whose name is not in
	 * the list, keeps the current selection.
	 */
	public void add()
	{
		// If security is enabled then set the sold by name to that of the logged in user as the
		// default.  if not then just leave at the top of the drop down list.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			soldBy.setSelectedItem(Params.userName);
	}

    /**
     * Stores the ID first because find() reads it from the field.
     */
    public void find(long orderID) throws Exception
    {
        this.orderID = orderID;
        find();
    }

    /**
     * Loads the order whose ID is in orderID into every field and sub panel. SQL errors are
     * rethrown as Exception with their state and code, and errors from the sub panels are rethrown
     * unchanged.
     */
    public void find() throws Exception
    {
	    long   customerID  = 0, vehicleID = 0;
	    String stockVehicleFlag;
	    String make         = "";
	    String model        = "";
	    String planText     = "";

		// Reset first so a failed lookup or exception leaves foundOrder false.
		foundOrder = false;
        // Both vehicle panels stay read-only until one is loaded for this order.
        vehicleSold.setEditable(false);
        vehicleStock.setEditable(false);

        // Columns are read back by position, so getX indexes below must follow this select list
        // exactly. Adding or moving a column means renumbering every later read. The left joins
        // keep the order row even when its status, make, model or vehicle row is missing; those
        // columns then read as null.
        String query
            = " select tblOrder.CustomerID,"
            + "\t tblOrder.VehicleID,"
            + "        tblVehicle.StockVehicle,"
            + "\t tblOrder.Reference,"
            + "\t tblOrder.EnquiryReceivedDate,"
            + "\t tblOrderStatus.Name,"
            + "\t tblOrder.SoldBy,"
            + "\t tblOrder.NewOrUsed,"
            + "\t tblVehicleMake.Name,"
            + "\t tblVehicleModel.Name,"
            + "\t tblOrder.NumberOfSeats,"
            + "\t tblOrder.PaymentType,"
            + "\t tblOrder.ExpectedPurchaseDate,"
            + "\t tblOrder.RequiredDeliveryDate,"
            + "\t tblOrder.Budget,"
            + "\t tblOrder.RequirementNotes,"
            + "\t tblOrder.Notes,"
            + "\t tblOrder.SeatingPlanText,"
            + "\t tblOrder.FloorType,"
            + "\t tblOrder.FloorTypeComment,"
            + "\t tblOrder.SoftTrimType,"
            + "\t tblOrder.SoftTrimTypeComment,"
            + "\t tblOrder.Seatbelts,"
            + "\t tblOrder.Headrests,"
            + "\t tblOrder.HardbacksToAllRearSeats,"
            + "\t tblOrder.ArmrestToSeatOne,"
            + "\t tblOrder.UpRateChassis,"
            + "\t tblOrder.UpRateChassisFrom,"
            + "\t tblOrder.UpRateChassisTo,"
            + "\t tblOrder.InHousePDI,"
            + "\t tblOrder.TachographAndCalibration,"
            + "\t tblOrder.Signwriting,"
            + "\t tblOrder.PaintCode,"
            + "\t tblOrder.PaintShop,"
            + "\t tblOrder.PaintworkInstructions,"
            + "\t tblOrder.SeatingAndUpholsteryNotes,"
            + "\t tblOrder.BuildNotes,"
            + "        tblOrder.FinalisedJobCardFile,"
            + "        tblOrder.CustSatisfactionSurveySent,"
            + "        tblOrder.CompletedCustSatisfactionSurvey"

            + " from\t (((tblOrder left join tblOrderStatus on\t tblOrderStatus.ID = tblOrder.OrderStatusID)"
            + " left join tblVehicleMake on\t tblVehicleMake.ID = tblOrder.VehicleMakeID)"
            + " left join tblVehicleModel on\t tblVehicleModel.ID = tblOrder.VehicleModelID)"
            + " left join tblVehicle on     tblVehicle.ID = tblOrder.VehicleID"

            + " where\t tblOrder.ID = " + orderID;

	    try
	    {
		    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		    // Only the first matching row is used. When no row matches, foundOrder stays false and
		    // the fields keep whatever they showed before this call.
		    if (resultSet.next())
		    {
		        customerID              =           resultSet.getLong(1);
		    	vehicleID               =           resultSet.getLong(2);
		        stockVehicleFlag        =           resultSet.getString(3);
            	orderReference          .setText(   resultSet.getString(4));
		    	enquiryReceivedDate     .setSelectedDate(resultSet.getDate(5) );
            	// Status and sold-by are matched by name. A name missing from a non-editable combo
            	// leaves the current selection unchanged.
            	orderStatus             .setSelectedItem(   resultSet.getString(6));
            	soldBy                  .setSelectedItem(   resultSet.getString(7));
        		// NewOrUsed, PaymentType, FloorType and SoftTrimType are stored as list indexes,
        		// so the order of the matching Params arrays must not change. getInt returns 0 for
        		// a NULL column, which selects the first entry.
        		newUsedType             .setSelectedIndex(  resultSet.getInt(8));
        		make                    =           resultSet.getString(9);
        		model                   =           resultSet.getString(10);
        		numberOfSeats           .setNumber( resultSet.getInt(11));
        		paymentType             .setSelectedIndex(  resultSet.getInt(12));
	            expectedPurchaseDate    .setSelectedDate(resultSet.getDate(13));
	            requiredDeliveryDate    .setSelectedDate(resultSet.getDate(14));
        		budget                  .setText(           resultSet.getString(15));
        		String requirementsNotes=                   resultSet.getString(16);
        		orderNotes              .setText(           resultSet.getString(17));
        		planText                =           		resultSet.getString(18);
        		floorType               .setSelectedIndex(  resultSet.getInt(19));
        		floorTypeComment        .setText(           resultSet.getString(20));
        		softTrimType            .setSelectedIndex(  resultSet.getInt(21));
        		softTrimTypeComment     .setText(           resultSet.getString(22));

        		String seatbelts                =           resultSet.getString(23);
        		String headrests                =           resultSet.getString(24);
        		String hardbacksToAllRearSeats  =           resultSet.getString(25);
        		String armrestToSeatOne         =           resultSet.getString(26);
        		String upRateChassis            =           resultSet.getString(27);

        		// getFloat returns 0 for a NULL column, so an unset chassis rating shows as 0
        		// rather than blank.
        		upRateChassisFrom               .setAmount( resultSet.getFloat(28));
        		upRateChassisTo                 .setAmount( resultSet.getFloat(29));
        		String inHousePDI               =           resultSet.getString(30);
        		String tachographAndCalibration =           resultSet.getString(31);
        		String signwriting              =           resultSet.getString(32);

        		paintCode                       .setText(   resultSet.getString(33));
        		paintShop                       .setText(   resultSet.getString(34));
        		paintworkInstructions           .setText(   resultSet.getString(35));

        		seatingAndUpholsteryNotes       .setText(   resultSet.getString(36));
        		buildNotes                      .setText(   resultSet.getString(37));

        		finalisedJobCardFile	            				    .setText(resultSet.getString(38));

		    	custSatisfactionSurveySent    							    .setSelectedDate(resultSet.getDate(39) );
        		completedCustSatisfactionSurveyFile        				.setText(resultSet.getString(40));
		        // Trim the loaded text, skipping fields that are already empty.
		        if (!orderReference.    getText().equals(""))    orderReference.    setText(orderReference.    getText().trim());
		        if (!budget.            getText().equals(""))    budget.            setText(budget.            getText().trim());
		        if (!orderNotes.        getText().equals(""))    orderNotes.        setText(orderNotes.        getText().trim());
		        if (!floorTypeComment.  getText().equals(""))    floorTypeComment.  setText(floorTypeComment.  getText().trim());
		        if (!softTrimTypeComment.getText().equals(""))    softTrimTypeComment.setText(softTrimTypeComment.getText().trim());
		        if (!paintCode.         getText().equals(""))    paintCode.         setText(paintCode.         getText().trim());
		        if (!paintShop.         getText().equals(""))    paintShop.         setText(paintShop.         getText().trim());
		        if (!paintworkInstructions. getText().equals(""))paintworkInstructions.setText(paintworkInstructions.getText().trim());
		        if (!seatingAndUpholsteryNotes.  getText().equals(""))    seatingAndUpholsteryNotes.  setText(seatingAndUpholsteryNotes.  getText().trim());
		        if (!buildNotes.        getText().equals(""))    buildNotes.        setText(buildNotes.        getText().trim());
		        
		        if (!finalisedJobCardFile.      getText().equals(""))    finalisedJobCardFile.      setText(finalisedJobCardFile.      getText().trim());
		        if (!completedCustSatisfactionSurveyFile. getText().equals(""))    completedCustSatisfactionSurveyFile.setText(completedCustSatisfactionSurveyFile.getText().trim());
		        
            	// place the requirements notes into the editor
	            if ((requirementsNotes != null) && !requirementsNotes.equals("")) {
		            requirementNotes.setText(requirementsNotes.trim());
	            	requirementNotes.setCaretPosition(0);	// set to top
	            }
            	
        		// Check whether there is a saved seating plan text value.
        		if (planText != null)
        		{
        		    planText = planText.trim();
        		}
        		else planText = "";

        		// Set the built in options checkboxes.
        		if ((seatbelts != null)               && seatbelts              .equals("T")) this.seatbelts              .setSelected(true); else this.seatbelts              .setSelected(false);
        		if ((headrests != null)               && headrests              .equals("T")) this.headrests              .setSelected(true); else this.headrests              .setSelected(false);
        		if ((hardbacksToAllRearSeats != null) && hardbacksToAllRearSeats.equals("T")) this.hardbacksToAllRearSeats.setSelected(true); else this.hardbacksToAllRearSeats.setSelected(false);
        		if ((armrestToSeatOne != null)        && armrestToSeatOne       .equals("T")) this.armrestToSeatOne       .setSelected(true); else this.armrestToSeatOne       .setSelected(false);
        		if ((upRateChassis != null)           && upRateChassis          .equals("T")) this.upRateChassis          .setSelected(true); else this.upRateChassis          .setSelected(false);
        		if ((inHousePDI != null)              && inHousePDI             .equals("T")) this.inHousePDI             .setSelected(true); else this.inHousePDI             .setSelected(false);
        		if ((tachographAndCalibration != null)&& tachographAndCalibration.equals("T")) this.tachographAndCalibration.setSelected(true); else this.tachographAndCalibration.setSelected(false);
        		if ((signwriting != null)             && signwriting            .equals("T")) this.signwriting            .setSelected(true); else this.signwriting            .setSelected(false);

        		// This flag comes from tblVehicle through the left join, so an order with no
        		// vehicle reads null and falls back to stockType_SOLD.
        		if ((stockVehicleFlag != null)&& stockVehicleFlag.equals("T"))
	   	    		vehicleStockType = Vehicle.stockType_INSTOCK;
        		else
	   	    		vehicleStockType = Vehicle.stockType_SOLD;
        		foundOrder = true;
		    }
  	        resultSet.close();
	    }
	    catch (SQLException e)
	    {
			// The SQLException is rewrapped as a plain Exception carrying its message, SQL state
			// and vendor error code. The original exception is not attached as the cause.
			throw new Exception(e.getMessage() +" ["+e.getSQLState()+"] Database error code:"+e.getErrorCode());
	    }

        // If an order is found then update the data in the navigation panels.
        if (foundOrder)
        {
	        // Make and model are applied only after the query succeeds and only for a found order.
	        this.vehicleMake .setSelectedItem(make);
	        this.vehicleModel.setSelectedItem(model);

	        try
	        {
	        	// A NULL CustomerID or VehicleID reads as 0 and skips that lookup, leaving the
	        	// customer or vehicle panel as it was.
	        	if (customerID > 0)
	        	{
			        customer.find(customerID, orderID);
            		quotes.setCustomerID(customerID);
	        	}
	        	if (vehicleID > 0)
			    {
	            	// Only the panel matching the stock type is loaded and made editable. The
	            	// other stays non-editable, as set at the start of find().
	            	if      (vehicleStockType == Vehicle.stockType_SOLD)
			        {
			            vehicleSold.find(vehicleID);
			            vehicleSold.setEditable(true);
			        }
		            else if (vehicleStockType == Vehicle.stockType_INSTOCK)
		            {
		                vehicleStock.find(vehicleID);
		                vehicleStock.setEditable(true);
		            }
			    }

			    // Load the seating plan for this enquiry/order from the current plan text.
			    seatingPlan.loadSavedLayout(planText);
			    // The plan just loaded from the database counts as unmodified.
			    seatingPlanModified = false;

    		    vehicleSale     .find(orderID);
    		    quotes          .find(orderID);
    		    buildOptions    .find(orderID);
    		    seatingBuildOptions .find(orderID);
    		    billOfMaterials .find(orderID);

    		    // Runs after every sub panel has been found for this order.
    		    setTotalWeight();

	        }
	        catch (Exception e)
            {
		        // Rethrow the error message so that can be intercepted by the caller.
		    	throw e;
	        }

        }
        else
        	vehicleStockType = Vehicle.stockType_SOLD;

        // Show the vehicle card that matches the stock type.
        vehicleLayout.show(vehiclePanel, ""+vehicleStockType);

		enquiryReceivedDate.requestFocus();
    }
}
