package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.tplusplus.van.desktop.VanDesktopPane;

class Order extends JPanel {

  private long                         orderID;

  private TextField                    orderReference              = new TextField(6);
  private JDatePicker                  enquiryReceivedDate;
  private JComboBox                    orderStatus                 = new JComboBox();
  private JComboBox                    soldBy                      = new JComboBox();
  private JComboBox                    newUsedType                 = new JComboBox(Params.newUsedTypes);

  private JComboBox                    vehicleMake                 = new JComboBox();
  private JComboBox                    vehicleModel                = new JComboBox();
  private NumberField                  numberOfSeats               = new NumberField(3);

  private JComboBox                    paymentType                 = new JComboBox(Params.paymentTypes);
  private JDatePicker                  expectedPurchaseDate;
  private JDatePicker                  requiredDeliveryDate;
  private TextField                    budget                      = new TextField(10);

  private OrderRequirementHTMLEditor   requirementNotes;
  private TextArea                     orderNotes                  = new TextArea(16, 70);

  private JComboBox                    floorType                   = new JComboBox(Params.floorTypes);
  private TextField                    floorTypeComment            = new TextField(25);

  private JComboBox                    softTrimType                = new JComboBox(Params.softTrimTypes);
  private TextField                    softTrimTypeComment         = new TextField(25);

  private JCheckBox                    seatbelts                   = new JCheckBox(" Seatbelts - Black", false);
  private JCheckBox                    headrests                   = new JCheckBox(" Headrests - Grey P.U. (Fixed)", false);
  private JCheckBox                    hardbacksToAllRearSeats     = new JCheckBox(" Hardbacks to all rear seats", false);
  private JCheckBox                    armrestToSeatOne            = new JCheckBox(" Armrest to seat no. 1", false);
  private TextArea                     seatingAndUpholsteryNotes   = new TextArea(5, 5);

  private TextArea                     buildNotes                  = new TextArea(5, 5);

  private JCheckBox                    upRateChassis               = new JCheckBox(" Up-rate chassis", false);
  private AmountField                  upRateChassisFrom           = new AmountField(5);
  private AmountField                  upRateChassisTo             = new AmountField(5);
  private JCheckBox                    inHousePDI                  = new JCheckBox(" P.D.I. to be done in-house", false);
  private JCheckBox                    tachographAndCalibration    = new JCheckBox(" Tachograph & Calibration", false);
  private JCheckBox                    signwriting                 = new JCheckBox(" Sign writing / logos", false);
  private TextField                    paintCode                   = new TextField(20);
  private TextField                    paintShop                   = new TextField(20);
  private TextArea                     paintworkInstructions       = new TextArea(3, 5);

  private TextField                    finalisedJobCardFile        = new TextField(25);
  private JDatePicker                  custSatisfactionSurveySent;
  private TextField                    completedCustSatisfactionSurveyFile = new TextField(25);

  private Customer                     customer;

  private Vehicle                      vehicleSold;
  private Vehicle                      vehicleStock;
  private VehicleSale                  vehicleSale;

  private VanDesktopPane               seatingPlan;

  private OrderQuotes                  quotes;
  private OrderBuildOptions            buildOptions;
  private OrderBuildOptions            seatingBuildOptions;
  private OrderBillOfMaterials         billOfMaterials;

  private byte                         vehicleStockType            = Vehicle.stockType_SOLD;
  private boolean                      foundOrder                  = false;
  private boolean                      seatingPlanModified         = false;

  public long save() throws Exception {

    boolean insert = true;
    try {
      checkMand();
    }
    catch (Exception me) {
      throw me;
    }

    // Search for current order. Does order already exist ?

    String select = "select 0 from tblOrder where ID = " + orderID;
    ResultSet resultSet;
    try {
      resultSet = DatabaseManager.executeQuery("db_statement",
                                               select);
      if (resultSet.next()) {
        insert = false;
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }

    long customerID = 0;
    long vehicleID = 0;

    // save customer
    try {
      customerID = customer.save();
      quotes.setCustomerID(customerID);

      // vehicle has been sold
      if (vehicleStockType == Vehicle.stockType_SOLD) {

        // save the vehicle only if it already has an ID
        if (vehicleSold.getVehicleID() > 0) {
          vehicleID = vehicleSold.save();
        }

        // vehicle is still in stock
      }
      else if (vehicleStockType == Vehicle.stockType_INSTOCK) {

        // save the vehicle only if it already has an ID
        if (vehicleStock.getVehicleID() > 0) {
          vehicleID = vehicleStock.save();
        }
      }
    }
    catch (Exception ex) {
      throw ex;
    }

    /*
     * Do the actual saving of the details of the order
     */

    String orderReference = null;
    String budget = null;
    String requirementNotes = null;
    String orderNotes = null;
    String seatingPlanText = seatingPlan.getSavedLayout();
    String floorTypeComment = null;
    String softTrimTypeComment = null;
    String paintCode = null;
    String paintShop = null;
    String paintworkInstructions = null;
    String seatingAndUpholsteryNotes = null;
    String buildNotes = null;
    String finalisedJobCardFile = null;
    String completedCustSatisfactionSurveyFile = null;

    // clean fields ready for sql insertion
    if (!this.orderReference.getText().equals("")) {
      orderReference = "'" +
          StringManager.SQLStringFormat(this.orderReference.getText()) + "'";
    }

    if (!this.budget.getText().equals("")) {
      budget = "'" +
          StringManager.SQLStringFormat(this.budget.getText()) + "'";
    }

    if (!this.requirementNotes.getText().equals("")) {
      requirementNotes = "'" +
          StringManager.SQLStringFormat(this.requirementNotes.getText()) + "'";
    }

    if (!this.orderNotes.getText().equals("")) {
      orderNotes = "'" +
          StringManager.SQLStringFormat(this.orderNotes.getText()) + "'";
    }

    if (seatingPlanText != null) {
      seatingPlanText = "'" + StringManager.SQLStringFormat(seatingPlanText) +
          "'";
    }

    if (!this.floorTypeComment.getText().equals("")) {
      floorTypeComment = "'" +
          StringManager.SQLStringFormat(this.floorTypeComment.getText()) + "'";
    }

    if (!this.softTrimTypeComment.getText().equals("")) {
      softTrimTypeComment = "'" +
          StringManager.SQLStringFormat(this.softTrimTypeComment.getText()) +
          "'";
    }

    if (!this.paintCode.getText().equals("")) {
      paintCode = "'" +
          StringManager.SQLStringFormat(this.paintCode.getText()) + "'";
    }

    if (!this.paintShop.getText().equals("")) {
      paintShop = "'" +
          StringManager.SQLStringFormat(this.paintShop.getText()) + "'";
    }

    if (!this.paintworkInstructions.getText().equals("")) {
      paintworkInstructions = "'" +
          StringManager.SQLStringFormat(this.paintworkInstructions.getText()) +
          "'";
    }

    if (!this.seatingAndUpholsteryNotes.getText().equals("")) {
      seatingAndUpholsteryNotes = "'" +
          StringManager.SQLStringFormat(this.seatingAndUpholsteryNotes.getText()) +
          "'";
    }

    if (!this.buildNotes.getText().equals("")) {
      buildNotes = "'" +
          StringManager.SQLStringFormat(this.buildNotes.getText()) + "'";
    }


    if (!this.finalisedJobCardFile.getText().equals("")) {
      finalisedJobCardFile = "'" +
          StringManager.SQLStringFormat(this.finalisedJobCardFile.getText()) +
          "'";
    }

    if (!this.completedCustSatisfactionSurveyFile.getText().equals("")) {
      completedCustSatisfactionSurveyFile = "'" +
          StringManager.SQLStringFormat(this.completedCustSatisfactionSurveyFile.getText()) +
          "'";
    }

    String soldBy = null;
    if (this.soldBy.getSelectedIndex() > 0) {
      soldBy = "'" +
          StringManager.SQLStringFormat( (String) this.soldBy.getSelectedItem()) +
          "'";
    }

    LightDateField enquiryReceivedDate = new LightDateField();
    enquiryReceivedDate.setDisplayFormat(Params.dateFormat,
                                         Params.dateDelimiter,
                                         Params.dateDBFormat);
    try {
      enquiryReceivedDate.setDate(this.enquiryReceivedDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField expectedPurchaseDate = new LightDateField();
    expectedPurchaseDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
    try {
      expectedPurchaseDate.setDate(this.expectedPurchaseDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField requiredDeliveryDate = new LightDateField();
    requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
    try {
      requiredDeliveryDate.setDate(this.requiredDeliveryDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField custSatisfactionSurveySent = new LightDateField();
    custSatisfactionSurveySent.setDisplayFormat(Params.dateFormat,
                                                Params.dateDelimiter,
                                                Params.dateDBFormat);
    try {
      custSatisfactionSurveySent.setDate(this.custSatisfactionSurveySent.getSelectedDate());
    }
    catch (Exception e) {}

    String seatbelts = "'F'";
    if (this.seatbelts.isSelected()) {
      seatbelts = "'T'";
    }

    String headrests = "'F'";
    if (this.headrests.isSelected()) {
      headrests = "'T'";
    }

    String hardbacksToAllRearSeats = "'F'";
    if (this.hardbacksToAllRearSeats.isSelected()) {
      hardbacksToAllRearSeats = "'T'";
    }

    String armrestToSeatOne = "'F'";
    if (this.armrestToSeatOne.isSelected()) {
      armrestToSeatOne = "'T'";
    }

    String upRateChassis = "'F'";
    if (this.upRateChassis.isSelected()) {
      upRateChassis = "'T'";
    }

    String inHousePDI = "'F'";
    if (this.inHousePDI.isSelected()) {
      inHousePDI = "'T'";
    }

    String tachographAndCalibration = "'F'";
    if (this.tachographAndCalibration.isSelected()) {
      tachographAndCalibration = "'T'";
    }

    String signwriting = "'F'";
    if (this.signwriting.isSelected()) {
      signwriting = "'T'";
    }

    String saveStatement = "";

    // new order
    if (insert) {

      // get a free order unique identifier
      try {
        orderID = IDGenerator.getID("tblOrder", "ID");
        if (this.orderReference.getText().equals("")) {
          this.orderReference.setText(StringManager.padStringLeft(IDGenerator.getReference("tblOrder", "Reference") + "",
              6, '0'));
          orderReference = "'" +
                           StringManager.SQLStringFormat(this.orderReference.
              getText()) + "'";
        }
      }
      catch (Exception ex) {
        throw ex;
      }

      // insert an order row in tblOrder
      saveStatement = " insert into tblOrder " +
          "(ID, " +
          " CustomerID, " +
          " VehicleID, " +
          " Reference, " +
          " EnquiryReceivedDate, " +
          " OrderStatusID, " +
          " SoldBy, " +
          " NewOrUsed, " +
          " VehicleMakeID, " +
          " VehicleModelID, " +
          " NumberOfSeats, " +
          " PaymentType, " +
          " ExpectedPurchaseDate, " +
          " RequiredDeliveryDate, " +
          " Budget, " +
          " RequirementNotes, " +
          " Notes, " +
          " SeatingPlanText, " +
          " FloorType, " +
          " FloorTypeComment, " +
          " SoftTrimType, " +
          " SoftTrimTypeComment, " +
          " Seatbelts, " +
          " Headrests, " +
          " HardbacksToAllRearSeats, " +
          " ArmrestToSeatOne, " +
          " UpRateChassis, " +
          " UpRateChassisFrom, " +
          " UpRateChassisTo, " +
          " InHousePDI, " +
          " TachographAndCalibration, " +
          " Signwriting, " +
          " PaintCode, " +
          " PaintShop, " +
          " PaintworkInstructions, " +
          " SeatingAndUpholsteryNotes, " +
          " BuildNotes, " +
          "    FinalisedJobCardFile, " +
          "    CustSatisfactionSurveySent, " +
          "    CompletedCustSatisfactionSurvey) " +
          "values " +
          "(" + orderID + "," + customerID + "," + vehicleID + "," +
          orderReference + "," +
          enquiryReceivedDate.getDBDate() + ",  " +
          getOrderStatusID( (String) orderStatus.getSelectedItem()) + "," +
          soldBy + "," +
          newUsedType.getSelectedIndex() + "," +
          getVehicleMakeID( (String) vehicleMake.getSelectedItem()) + "," +
          getVehicleModelID( (String) vehicleModel.getSelectedItem()) + "," +
          numberOfSeats.getNumber() + "," +
          paymentType.getSelectedIndex() + "," +
          expectedPurchaseDate.getDBDate() + ",  " +
          requiredDeliveryDate.getDBDate() + ",  " +
          budget + "," +
          requirementNotes + "," +
          orderNotes + "," +
          seatingPlanText + "," +
          floorType.getSelectedIndex() + "," +
          floorTypeComment + "," +
          softTrimType.getSelectedIndex() + "," +
          softTrimTypeComment + "," +
          seatbelts + "," +
          headrests + "," +
          hardbacksToAllRearSeats + "," +
          armrestToSeatOne + "," +
          upRateChassis + "," +
          upRateChassisFrom.getAmount() + "," +
          upRateChassisTo.getAmount() + "," +
          inHousePDI + "," +
          tachographAndCalibration + "," +
          signwriting + "," +
          paintCode + "," +
          paintShop + "," +
          paintworkInstructions + "," +
          seatingAndUpholsteryNotes + "," +
          buildNotes + "," +
          finalisedJobCardFile + "," +
          custSatisfactionSurveySent.getDBDate() + ",  " +
          completedCustSatisfactionSurveyFile + ")";

    } // update existing order
    else {

      // update existing order row in tblOrder
      saveStatement = " update tblOrder set " +
          "    CustomerID = " + customerID + ", " +
          "    VehicleID = " + vehicleID + ", " +
          "    Reference = " + orderReference + ", " +
          "    EnquiryReceivedDate = " + enquiryReceivedDate.getDBDate() +
          ", " +
          "    OrderStatusID = " +
          getOrderStatusID( (String) orderStatus.getSelectedItem()) + ", " +
          "    SoldBy = " + soldBy + ", " +
          "    NewOrUsed = " + newUsedType.getSelectedIndex() + ", " +
          "    VehicleMakeID = " +
          getVehicleMakeID( (String) vehicleMake.getSelectedItem()) + ", " +
          "    VehicleModelID = " +
          getVehicleModelID( (String) vehicleModel.getSelectedItem()) + ", " +
          "    NumberOfSeats = " + numberOfSeats.getNumber() + ", " +
          "    PaymentType = " + paymentType.getSelectedIndex() + ", " +
          "    ExpectedPurchaseDate = " + expectedPurchaseDate.getDBDate() +
          ", " +
          "    RequiredDeliveryDate = " + requiredDeliveryDate.getDBDate() +
          ", " +
          "    Budget = " + budget + ", " +
          "    RequirementNotes = " + requirementNotes + ", " +
          "    Notes = " + orderNotes + ", " +
          "    SeatingPlanText = " + seatingPlanText + ", " +
          "    FloorType = " + floorType.getSelectedIndex() + ", " +
          "    FloorTypeComment = " + floorTypeComment + ", " +
          "    SoftTrimType = " + softTrimType.getSelectedIndex() + ", " +
          "    SoftTrimTypeComment = " + softTrimTypeComment + ", " +
          "    Seatbelts = " + seatbelts + ", " +
          "    Headrests = " + headrests + ", " +
          "    HardbacksToAllRearSeats = " + hardbacksToAllRearSeats + ", " +
          "    ArmrestToSeatOne = " + armrestToSeatOne + ", " +
          "    UpRateChassis = " + upRateChassis + ", " +
          "    UpRateChassisFrom = " + upRateChassisFrom.getAmount() + ", " +
          "    UpRateChassisTo = " + upRateChassisTo.getAmount() + ", " +
          "    InHousePDI = " + inHousePDI + ", " +
          "    TachographAndCalibration = " + tachographAndCalibration + ", " +
          "    Signwriting = " + signwriting + ", " +
          "    PaintCode = " + paintCode + ", " +
          "    PaintShop = " + paintShop + ", " +
          "    PaintworkInstructions = " + paintworkInstructions + ", " +
          "    SeatingAndUpholsteryNotes = " + seatingAndUpholsteryNotes +
          ", " +
          "    BuildNotes = " + buildNotes + ", " +
          "        FinalisedJobCardFile = " + finalisedJobCardFile + ", " +
          "        CustSatisfactionSurveySent = " + custSatisfactionSurveySent.getDBDate() +
          ", " +
          "        CompletedCustSatisfactionSurvey = " + completedCustSatisfactionSurveyFile + " " +
          " where " +
          " ID = " + orderID;
    }

    try {

      // make update of tblOrder
      DatabaseManager.executeUpdate("db_statement", saveStatement);

      // save vehicle sale
      vehicleSale.save(orderID);

      // update tblVehicle
      if (vehicleID > 0) {
        saveStatement = " update tblVehicle set " +
            " OrderID = " + orderID + " where " +
            " ID = " + vehicleID;
        DatabaseManager.executeUpdate("db_statement",
                                      saveStatement);
      }

      // save quotes
      quotes.save(orderID);

      // save build options
      buildOptions.save(orderID);

      // save seating build options
      seatingBuildOptions.save(orderID);

      // save bill of materials
      billOfMaterials.save(orderID);

      if (insert) {
        followUpEmail();
      }

    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }

    seatingPlanModified = false;
    foundOrder = true;
    return orderID;
  }

}
