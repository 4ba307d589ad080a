package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.tplusplus.van.desktop.VanDesktopPane;

/**
 * Order entry panel that holds every field of one tblOrder row plus the customer, vehicle, sale,
 * quote, build-option and bill-of-materials sub-panels, and can tell whether any of them differ
 * from what is stored.
 */
class Order extends JPanel
{
    /**
     * Read only when foundOrder is true; it is concatenated straight into the select in
     * modified().
     */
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
    /**
     * Chooses which of vehicleSold or vehicleStock takes part in the change check; the other
     * panel's edits are ignored.
     */
    private byte vehicleStockType = Vehicle.stockType_SOLD;
    /**
     * False means there is no stored row to compare against, so modified() measures the screen
     * against empty defaults instead.
     */
    private boolean foundOrder = false;
    /**
     * The seating plan has no change check of its own here; this flag is the only way its edits
     * count.
     */
    private boolean seatingPlanModified = false;

    /**
     * Returns true if any on-screen value differs from the stored order, or from the defaults
     * below for a new order. Every check runs; there is no early exit once a change is found. A
     * failed query returns false, so a database error reports "not modified". All sub-panels must
     * exist before this is called, or it throws NullPointerException.
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;

        // These locals shadow the widget fields of the same name, which is why the widgets are
        // reached through "this." below. They stay at these defaults for a new order, or when no
        // row matches orderID.
        String orderReference = "";
        String soldBy = "";
        int orderStatusID = 0;
        int newUsedType = 0;
        int vehicleMakeID = 0;
        int vehicleModelID = 0;
        int numberOfSeats = 0;
        int paymentType = 0;
        String budget = "";
        String requirementNotes = "";
        String orderNotes = "";
        int floorType = 0;
        String floorTypeComment = "";
        int softTrimType = 0;
        String softTrimTypeComment = "";
        String paintCode = "";
        String paintShop = "";
        String paintworkInstructions = "";
        String seatingAndUpholsteryNotes = "";
        String buildNotes = "";
        String finalisedJobCardFile = "";
        String completedCustSatisfactionSurveyFile = "";

        // The un-suffixed date fields hold the stored value; the "Dt" fields hold the on-screen
        // value. Both use the same display format so their text can be compared directly.
        LightDateField enquiryReceivedDate = new LightDateField();
        enquiryReceivedDate.setDisplayFormat(Params.dateFormat,
                                             Params.dateDelimiter,
                                             Params.dateDBFormat);

        LightDateField enquiryReceivedDt = new LightDateField();
        enquiryReceivedDt.setDisplayFormat(Params.dateFormat,
                                           Params.dateDelimiter,
                                           Params.dateDBFormat);
        // Any exception while copying the picker's date is swallowed, and the on-screen copy is
        // left as constructed.
        try
        {
            enquiryReceivedDt.setDate(this.enquiryReceivedDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField expectedPurchaseDate = new LightDateField();
        expectedPurchaseDate.setDisplayFormat(Params.dateFormat,
                                              Params.dateDelimiter,
                                              Params.dateDBFormat);

        LightDateField expectedPurchaseDt = new LightDateField();
        expectedPurchaseDt.setDisplayFormat(Params.dateFormat,
                                            Params.dateDelimiter,
                                            Params.dateDBFormat);
        try
        {
            expectedPurchaseDt.setDate(this.expectedPurchaseDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField requiredDeliveryDate = new LightDateField();
        requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                                              Params.dateDelimiter,
                                              Params.dateDBFormat);

        LightDateField requiredDeliveryDt = new LightDateField();
        requiredDeliveryDt.setDisplayFormat(Params.dateFormat,
                                            Params.dateDelimiter,
                                            Params.dateDBFormat);
        try
        {
            requiredDeliveryDt.setDate(this.requiredDeliveryDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField custSatisfactionSurveySent = new LightDateField();
        custSatisfactionSurveySent.setDisplayFormat(Params.dateFormat,
                                                    Params.dateDelimiter,
                                                    Params.dateDBFormat);

        LightDateField custSatisfactionSurveySentDt = new LightDateField();
        custSatisfactionSurveySentDt.setDisplayFormat(Params.dateFormat,
                                                      Params.dateDelimiter,
                                                      Params.dateDBFormat);
        try
        {
            custSatisfactionSurveySentDt.setDate(this.custSatisfactionSurveySent.getSelectedDate());
        }
        catch (Exception e) {}

        boolean seatbelts = false;
        boolean headrests = false;
        boolean hardbacksToAllRearSeats = false;
        boolean armrestToSeatOne = false;
        boolean upRateChassis = false;
        boolean inHousePDI = false;
        boolean tachographAndCalibration = false;
        boolean signwriting = false;
        float upRateChassisFrom = 0;
        float upRateChassisTo = 0;

        if (foundOrder)
        {
            // The getXxx(n) indexes below depend on this column order. Adding or moving a column
            // means renumbering every read after it.
            String query =
                " select Reference," +
                "\t     EnquiryReceivedDate," +
                "\t     OrderStatusID," +
                "\t     SoldBy," +
                "\t     NewOrUsed," +
                "\t     VehicleMakeID," +
                "\t     VehicleModelID," +
                "\t     NumberOfSeats," +
                "\t     PaymentType," +
                "\t     ExpectedPurchaseDate," +
                "\t     RequiredDeliveryDate," +
                "\t     Budget," +
                "\t     RequirementNotes," +
                "\t     Notes," +
                "\t     FloorType," +
                "\t     FloorTypeComment," +
                "\t     SoftTrimType," +
                "\t     SoftTrimTypeComment," +
                "\t     Seatbelts," +
                "\t     Headrests," +
                "\t     HardbacksToAllRearSeats," +
                "\t     ArmrestToSeatOne," +
                "\t     UpRateChassis," +
                "\t     UpRateChassisFrom," +
                "\t     UpRateChassisTo," +
                "\t     InHousePDI," +
                "\t     TachographAndCalibration," +
                "\t     Signwriting," +
                "\t     PaintCode," +
                "\t     PaintShop," +
                "\t     PaintworkInstructions," +
                "\t     SeatingAndUpholsteryNotes," +
                "\t     BuildNotes," +
                "        FinalisedJobCardFile," +
                "        CustSatisfactionSurveySent," +
                "        CompletedCustSatisfactionSurvey" +
                " from   tblOrder" +
                " where  ID = " + orderID;

            try
            {
                ResultSet resultSet =
                    DatabaseManager.executeQuery("db_statement", query);

                // With no matching row, every baseline keeps its default and the result set is
                // still closed.
                if (resultSet.next())
                {
                    orderReference = resultSet.getString(1);
                    enquiryReceivedDate.setDate(resultSet.getDate(2));
                    orderStatusID = resultSet.getInt(3);
                    soldBy = resultSet.getString(4);
                    newUsedType = resultSet.getInt(5);
                    vehicleMakeID = resultSet.getInt(6);
                    vehicleModelID = resultSet.getInt(7);
                    numberOfSeats = resultSet.getInt(8);
                    paymentType = resultSet.getInt(9);
                    expectedPurchaseDate.setDate(resultSet.getDate(10));
                    requiredDeliveryDate.setDate(resultSet.getDate(11));
                    budget = resultSet.getString(12);
                    requirementNotes = resultSet.getString(13);
                    orderNotes = resultSet.getString(14);
                    floorType = resultSet.getInt(15);
                    floorTypeComment = resultSet.getString(16);
                    softTrimType = resultSet.getInt(17);
                    softTrimTypeComment = resultSet.getString(18);
                    String seatbelt = resultSet.getString(19);
                    String headrest = resultSet.getString(20);
                    String hardbacksToAllRearSeat = resultSet.getString(21);
                    String armrestToSeat1 = resultSet.getString(22);
                    String uprateChass = resultSet.getString(23);
                    upRateChassisFrom = resultSet.getFloat(24);
                    upRateChassisTo = resultSet.getFloat(25);
                    String inHousepdi = resultSet.getString(26);
                    String tachographAndCalib = resultSet.getString(27);
                    String signwrtng = resultSet.getString(28);
                    paintCode = resultSet.getString(29);
                    paintShop = resultSet.getString(30);
                    paintworkInstructions = resultSet.getString(31);
                    seatingAndUpholsteryNotes = resultSet.getString(32);
                    buildNotes = resultSet.getString(33);
                    finalisedJobCardFile = resultSet.getString(34);
                    custSatisfactionSurveySent.setDate(resultSet.getDate(35));
                    completedCustSatisfactionSurveyFile = resultSet.getString(36);

                    // Null columns become "" so the equals() calls below cannot throw. Only the
                    // stored side is trimmed, so spaces typed into a field still count as a
                    // change.
                    if (orderReference != null) orderReference = orderReference.trim();
                    else orderReference = "";

                    if (soldBy != null) soldBy = soldBy.trim();
                    else soldBy = "";

                    if (budget != null) budget = budget.trim();
                    else budget = "";

                    if (requirementNotes != null)
                        requirementNotes = requirementNotes.trim();
                    else requirementNotes = "";

                    if (orderNotes != null)
                        orderNotes = orderNotes.trim();
                    else orderNotes = "";

                    if (floorTypeComment != null)
                        floorTypeComment = floorTypeComment.trim();
                    else floorTypeComment = "";

                    if (softTrimTypeComment != null)
                        softTrimTypeComment = softTrimTypeComment.trim();
                    else softTrimTypeComment = "";

                    if (paintCode != null) paintCode = paintCode.trim();
                    else paintCode = "";

                    if (paintShop != null) paintShop = paintShop.trim();
                    else paintShop = "";

                    if (paintworkInstructions != null)
                        paintworkInstructions = paintworkInstructions.trim();
                    else paintworkInstructions = "";

                    if (seatingAndUpholsteryNotes != null)
                        seatingAndUpholsteryNotes = seatingAndUpholsteryNotes.trim();
                    else seatingAndUpholsteryNotes = "";

                    if (buildNotes != null)
                        buildNotes = buildNotes.trim();
                    else buildNotes = "";

                    if (finalisedJobCardFile != null)
                        finalisedJobCardFile = finalisedJobCardFile.trim();
                    else finalisedJobCardFile = "";

                    if (completedCustSatisfactionSurveyFile != null)
                        completedCustSatisfactionSurveyFile = completedCustSatisfactionSurveyFile.trim();
                    else completedCustSatisfactionSurveyFile = "";

                    // Only the exact string "T" means set; null, "F" or any other value reads as
                    // unchecked.
                    if (seatbelt != null && seatbelt.equals("T"))
                        seatbelts = true;
                    else
                        seatbelts = false;

                    if (headrest != null && headrest.equals("T"))
                        headrests = true;
                    else
                        headrests = false;

                    if (hardbacksToAllRearSeat != null && hardbacksToAllRearSeat.equals("T"))
                        hardbacksToAllRearSeats = true;
                    else
                        hardbacksToAllRearSeats = false;

                    if (armrestToSeat1 != null && armrestToSeat1.equals("T"))
                        armrestToSeatOne = true;
                    else
                        armrestToSeatOne = false;

                    if (uprateChass != null && uprateChass.equals("T"))
                        upRateChassis = true;
                    else
                        upRateChassis = false;

                    if (inHousepdi != null && inHousepdi.equals("T"))
                        inHousePDI = true;
                    else
                        inHousePDI = false;

                    if (tachographAndCalib != null && tachographAndCalib.equals("T"))
                        tachographAndCalibration = true;
                    else
                        tachographAndCalibration = false;

                    if (signwrtng != null && signwrtng.equals("T"))
                        signwriting = true;
                    else
                        signwriting = false;
                }

                resultSet.close();
            }
            catch (Exception ex)
            {
                // The result set is not closed on this path.
                return false;
            }
        }

        // The combo may have no selection; "" keeps the equals() below safe.
        String soldByUser = (String)this.soldBy.getSelectedItem();
        if (soldByUser == null) soldByUser = "";

        if (!orderReference.equals(this.orderReference.getText()))
            modifiedFlag = true;

        // Dates are compared by their formatted text, so two values that format the same count as
        // equal.
        if (!enquiryReceivedDate.getText().equals(enquiryReceivedDt.getText()))
            modifiedFlag = true;

        // The combo shows names; the name is mapped back to an ID before comparing with the stored
        // ID.
        if (orderStatusID != getOrderStatusID((String)orderStatus.getSelectedItem()))
            modifiedFlag = true;

        if (!soldBy.equals(soldByUser))
            modifiedFlag = true;

        // The stored value is the position in Params.newUsedTypes, so reordering that array
        // changes what existing rows mean. The same holds for paymentType, floorType and
        // softTrimType.
        if (newUsedType != this.newUsedType.getSelectedIndex())
            modifiedFlag = true;

        if (vehicleMakeID != getVehicleMakeID((String)vehicleMake.getSelectedItem()))
            modifiedFlag = true;

        if (vehicleModelID != getVehicleModelID((String)vehicleModel.getSelectedItem()))
            modifiedFlag = true;

        if (numberOfSeats != this.numberOfSeats.getNumber())
            modifiedFlag = true;

        if (paymentType != this.paymentType.getSelectedIndex())
            modifiedFlag = true;

        if (!expectedPurchaseDate.getText().equals(expectedPurchaseDt.getText()))
            modifiedFlag = true;

        if (!requiredDeliveryDate.getText().equals(requiredDeliveryDt.getText()))
            modifiedFlag = true;

        if (!budget.equals(this.budget.getText()))
            modifiedFlag = true;

        // A stored order is compared on the editor's full text. A new order's baseline is "", so
        // it is compared on body text only.
        if (foundOrder)
        {
            if (!requirementNotes.equals(this.requirementNotes.getText()))
                modifiedFlag = true;
        }
        else
        {
            // An empty editor holds a single blank paragraph; treat it as no text
            String bodyText = "";
            if(!this.requirementNotes.getBodyText().equals("\n<p>&#160;</p>\n"))
                bodyText = this.requirementNotes.getBodyText();

            if (!requirementNotes.equals(bodyText))
                modifiedFlag = true;
        }

        if (!orderNotes.equals(this.orderNotes.getText()))
            modifiedFlag = true;

        if (floorType != this.floorType.getSelectedIndex())
            modifiedFlag = true;

        if (!floorTypeComment.equals(this.floorTypeComment.getText()))
            modifiedFlag = true;

        if (softTrimType != this.softTrimType.getSelectedIndex())
            modifiedFlag = true;

        if (!softTrimTypeComment.equals(this.softTrimTypeComment.getText()))
            modifiedFlag = true;

        if (seatbelts != this.seatbelts.isSelected())
            modifiedFlag = true;

        if (headrests != this.headrests.isSelected())
            modifiedFlag = true;

        if (hardbacksToAllRearSeats != this.hardbacksToAllRearSeats.isSelected())
            modifiedFlag = true;

        if (armrestToSeatOne != this.armrestToSeatOne.isSelected())
            modifiedFlag = true;

        if (upRateChassis != this.upRateChassis.isSelected())
            modifiedFlag = true;

        // Both sides go through the same Params.round(..., 2) and float cast. A stored float and
        // the typed amount are therefore compared at that precision, not on raw float bits.
        if ((float)Params.round(upRateChassisFrom, 2) != (float)Params.round(this.upRateChassisFrom.getAmount(), 2))
            modifiedFlag = true;

        if ((float)Params.round(upRateChassisTo, 2) != (float)Params.round(this.upRateChassisTo.getAmount(), 2))
            modifiedFlag = true;

        if (inHousePDI != this.inHousePDI.isSelected())
            modifiedFlag = true;

        if (tachographAndCalibration != this.tachographAndCalibration.isSelected())
            modifiedFlag = true;

        if (signwriting != this.signwriting.isSelected())
            modifiedFlag = true;

        if (!paintCode.equals(this.paintCode.getText()))
            modifiedFlag = true;

        if (!paintShop.equals(this.paintShop.getText()))
            modifiedFlag = true;

        if (!paintworkInstructions.equals(this.paintworkInstructions.getText()))
            modifiedFlag = true;

        if (!seatingAndUpholsteryNotes.equals(this.seatingAndUpholsteryNotes.getText()))
            modifiedFlag = true;

        if (!buildNotes.equals(this.buildNotes.getText()))
            modifiedFlag = true;

        if (!finalisedJobCardFile.equals(this.finalisedJobCardFile.getText()))
            modifiedFlag = true;

        if (!custSatisfactionSurveySent.getText().equals(custSatisfactionSurveySentDt.getText()))
            modifiedFlag = true;

        if (!completedCustSatisfactionSurveyFile.equals(this.completedCustSatisfactionSurveyFile.getText()))
            modifiedFlag = true;

        // Each sub-panel reports its own changes. Any one of them marks the whole order as
        // modified.
        if (customer.modified())
            modifiedFlag = true;

        // Only the vehicle panel matching vehicleStockType is consulted; edits left in the other
        // one do not count.
        if (vehicleStockType == Vehicle.stockType_SOLD && vehicleSold.modified())
            modifiedFlag = true;

        if (vehicleStockType == Vehicle.stockType_INSTOCK && vehicleStock.modified())
            modifiedFlag = true;

        if (seatingPlanModified)
            modifiedFlag = true;

        if (vehicleSale.modified())
            modifiedFlag = true;

        if (quotes.modified())
            modifiedFlag = true;

        if (buildOptions.modified())
            modifiedFlag = true;

        if (seatingBuildOptions.modified())
            modifiedFlag = true;

        if (billOfMaterials.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Key events go to the focused child, not to this panel, so the listener is forwarded to every
     * editable child and sub-panel. super is never called, so the panel itself gets no listener.
     * Every child must already exist when this runs.
     */
    @Override
    public void addKeyListener(KeyListener l)
    {
        orderReference.addKeyListener(l);
        enquiryReceivedDate.addKeyListener(l);
        orderStatus.addKeyListener(l);
        soldBy.addKeyListener(l);
        newUsedType.addKeyListener(l);
        vehicleMake.addKeyListener(l);
        vehicleModel.addKeyListener(l);
        numberOfSeats.addKeyListener(l);
        paymentType.addKeyListener(l);
        expectedPurchaseDate.addKeyListener(l);
        requiredDeliveryDate.addKeyListener(l);
        budget.addKeyListener(l);
        // This combo gets the listener but is not part of the modified() comparison.
        standardSeatingPlan.addKeyListener(l);
        requirementNotes.addKeyListener(l);
        orderNotes.addKeyListener(l);
        floorType.addKeyListener(l);
        floorTypeComment.addKeyListener(l);
        softTrimType.addKeyListener(l);
        softTrimTypeComment.addKeyListener(l);
        seatbelts.addKeyListener(l);
        headrests.addKeyListener(l);
        hardbacksToAllRearSeats.addKeyListener(l);
        armrestToSeatOne.addKeyListener(l);
        upRateChassis.addKeyListener(l);
        upRateChassisFrom.addKeyListener(l);
        upRateChassisTo.addKeyListener(l);
        inHousePDI.addKeyListener(l);
        tachographAndCalibration.addKeyListener(l);
        signwriting.addKeyListener(l);
        paintCode.addKeyListener(l);
        paintShop.addKeyListener(l);
        paintworkInstructions.addKeyListener(l);
        seatingAndUpholsteryNotes.addKeyListener(l);
        buildNotes.addKeyListener(l);
        finalisedJobCardFile.addKeyListener(l);
        custSatisfactionSurveySent.addKeyListener(l);
        completedCustSatisfactionSurveyFile.addKeyListener(l);
        customer.addKeyListener(l);
        // Both vehicle panels get the listener whatever vehicleStockType is, although modified()
        // consults only one of them.
        vehicleSold.addKeyListener(l);
        vehicleStock.addKeyListener(l);
        seatingPlan.addKeyListener(l);
        vehicleSale.addKeyListener(l);
        quotes.addKeyListener(l);
        buildOptions.addKeyListener(l);
        seatingBuildOptions.addKeyListener(l);
        billOfMaterials.addKeyListener(l);
    }
}
