package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.CardLayout;
import java.awt.Desktop;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.tplusplus.van.desktop.VanDesktopPane;

/**
 * Panel for one order: customer, vehicle on a sold or in-stock card, quotes, build options,
 * seating plan, bill of materials and attached PDF files.
 */
class Order extends JPanel {
    private EscapeDialog parentDialog;

    private long orderID;

    private TextField orderReference = new TextField(6);
    private JDatePicker enquiryReceivedDate;
    private OrderRequirementHTMLEditor requirementNotes;
    private AmountField totalWeight = new AmountField(5);

    private TextField finalisedJobCardFile = new TextField(25);
    private JButton getFinalisedJobCardFile = new JButton(Images.moreIcon);
    private JButton viewFinalisedJobCardFile = new JButton(Images.openIcon);

    private TextField completedCustSatisfactionSurveyFile = new TextField(25);
    private JButton getCompletedCustSatisfactionSurveyFile = new JButton(Images.moreIcon);
    private JButton viewCompletedCustSatisfactionSurveyFile = new JButton(Images.openIcon);

    private JButton getVehicle = new JButton("Choose");
    private JButton addBuildOptions = new JButton(Images.addIcon);
    private JButton deleteBuildOptions = new JButton(Images.deleteIcon);

    private JButton addSeatingBuildOptions = new JButton(Images.addIcon);
    private JButton deleteSeatingBuildOptions = new JButton(Images.deleteIcon);

    private Customer customer;

    private Vehicle vehicleSold;
    private Vehicle vehicleStock;
    
    private VehicleSale vehicleSale;
    private VanDesktopPane seatingPlan;
    private OrderQuotes quotes;
    private OrderBuildOptions buildOptions;
    private OrderBuildOptions seatingBuildOptions;
    private OrderBillOfMaterials billOfMaterials;

    private JPanel vehiclePanel;
    private CardLayout vehicleLayout;

    // this is used to hold the stock type of the vehicle currently shown
    private byte vehicleStockType = Vehicle.stockType_SOLD;
    private ChooseVehicle chooseVehicle;

    /**
     * Reads this user's rights from tblAccessRights and enables or locks the vehicle chooser,
     * seating plan, build option lists and BOM. With security off every right is granted; with
     * security on and no row for the user, every right stays false. Must run after seatingPlan,
     * buildOptions, seatingBuildOptions and billOfMaterials exist, since it calls into them.
     */
    private void getUserAccessRights() throws Exception
    {
        boolean addVehicleToOrder = false;
        boolean changeOrderSeatingPlan = false;
        boolean changeOrderBuildOptions = false;
        boolean generateOrderBOM = false;
        boolean changeOrderBOM = false;

        if (Params.securityEnabled)
        {
            String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'";

            String query = " select AddVehicleToOrder,\t" +
                    "     ChangeOrderSeatingPlan,\t" +
                    "     ChangeOrderBuildOptions,\t" +
                    "     GenerateOrderBOM,\t" +
                    "     ChangeOrderBOM " +
                    "from   tblAccessRights " +
                    "where  UserID = "
                    + usrID;

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                if (resultSet.next())
                {
                    String addVehicleToOrdr = resultSet.getString(1);
                    String changeOrdrSeatingPlan = resultSet.getString(2);
                    String changeOrdrBuildOptions = resultSet.getString(3);
                    String generateOrdrBOM = resultSet.getString(4);
                    String changeOrdrBOM = resultSet.getString(5);

                    // Only the exact value "T" grants a right; null, "F", "t" or any other text
                    // denies it.
                    if ((addVehicleToOrdr != null) && addVehicleToOrdr.equals("T"))
                        addVehicleToOrder = true;
                    else
                        addVehicleToOrder = false;

                    if ((changeOrdrSeatingPlan != null) && changeOrdrSeatingPlan.equals("T"))
                        changeOrderSeatingPlan = true;
                    else
                        changeOrderSeatingPlan = false;

                    if ((changeOrdrBuildOptions != null) && changeOrdrBuildOptions.equals("T"))
                        changeOrderBuildOptions = true;
                    else
                        changeOrderBuildOptions = false;

                    if ((generateOrdrBOM != null) && generateOrdrBOM.equals("T"))
                        generateOrderBOM = true;
                    else
                        generateOrderBOM = false;

                    if ((changeOrdrBOM != null) && changeOrdrBOM.equals("T"))
                        changeOrderBOM = true;
                    else
                        changeOrderBOM = false;
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                // The SQL state and vendor error code are folded into the message because the
                // rethrown Exception does not keep the SQLException type.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else
        {
            addVehicleToOrder = true;
            changeOrderSeatingPlan = true;
            changeOrderBuildOptions = true;
            generateOrderBOM = true;
            changeOrderBOM = true;
        }

        getVehicle.setEnabled(addVehicleToOrder);

        seatingPlan.setEditable(changeOrderSeatingPlan);

        addBuildOptions.setEnabled(changeOrderBuildOptions);
        deleteBuildOptions.setEnabled(changeOrderBuildOptions);
        buildOptions.setEditable(changeOrderBuildOptions);

        // Seating build options have no right of their own and follow ChangeOrderBuildOptions.
        seatingBuildOptions.setEditable(changeOrderBuildOptions);
        addSeatingBuildOptions.setEnabled(changeOrderBuildOptions);
        deleteSeatingBuildOptions.setEnabled(changeOrderBuildOptions);

        billOfMaterials.setAccess(generateOrderBOM, changeOrderBOM);
    }

    /**
     * The chooser opens on the stored file if it still exists, otherwise on the working directory.
     * The field changes only on approval; cancelling keeps the old path.
     */
    private void getFinalisedJobCardFile()
    {
        JFileChooser fc = new JFileChooser();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "PDF Files", "pdf");

        fc.setFileFilter(filter);

        if (!finalisedJobCardFile.getText().equals(""))
        {
            File currentFile = new File(finalisedJobCardFile.getText());

            if (currentFile.exists())
                fc.setSelectedFile(currentFile);
            else
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (fc.showOpenDialog(this.parentDialog) == JFileChooser.APPROVE_OPTION)
            finalisedJobCardFile.setText(fc.getSelectedFile().getPath());
    }

    /**
     * Does nothing for an empty path. Failures to open, such as a missing file, no associated
     * application or no desktop support, are shown in a dialog instead of being thrown.
     */
    private void viewFinalisedJobCardFile()
    {
        if (!finalisedJobCardFile.getText().equals(""))
        {
            try
            {
                File f = new File(finalisedJobCardFile.getText());
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Same behaviour as getFinalisedJobCardFile, for the survey field.
     */
    private void getCompletedCustSatisfactionSurveyFile()
    {
        JFileChooser fc = new JFileChooser();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "PDF Files", "pdf");

        fc.setFileFilter(filter);

        if (!completedCustSatisfactionSurveyFile.getText().equals(""))
        {
            File currentFile = new File(completedCustSatisfactionSurveyFile.getText());

            if (currentFile.exists())
                fc.setSelectedFile(currentFile);
            else
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (fc.showOpenDialog(this.parentDialog) == JFileChooser.APPROVE_OPTION)
            completedCustSatisfactionSurveyFile.setText(fc.getSelectedFile().getPath());
    }

    /**
     * Same behaviour as viewFinalisedJobCardFile, for the survey field.
     */
    private void viewCompletedCustSatisfactionSurveyFile()
    {
        if (!completedCustSatisfactionSurveyFile.getText().equals(""))
        {
            try
            {
                File f = new File(completedCustSatisfactionSurveyFile.getText());
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Maps the seating plan's wheelbase label to its number of front passenger seats; standard and
     * long wheelbase give the same count. Matching is on the exact text, so null or any other
     * label gives 0, the same as "No Front Passenger".
     */
    private int getWheelbaseFrontSeats()
    {
        int frontSeats = 0;
        String wheelbase = seatingPlan.getWheelbase();

        if ("Standard Wheelbase, Double Front Passenger".equals(wheelbase))
            frontSeats = 2;
        else if ("Standard Wheelbase, Single Front Passenger".equals(wheelbase))
            frontSeats = 1;
        else if ("Standard Wheelbase, No Front Passenger".equals(wheelbase))
            frontSeats = 0;
        else if ("Long Wheelbase, Double Front Passenger".equals(wheelbase))
            frontSeats = 2;
        else if ("Long Wheelbase, Single Front Passenger".equals(wheelbase))
            frontSeats = 1;
        else if ("Long Wheelbase, No Front Passenger".equals(wheelbase))
            frontSeats = 0;

        return frontSeats;
    }

    private String getHTMLRequirements()
    {
        // get bodytext of JEditor panel and do some replacements to get appear correctly in Crystal Reports
        String requirements = "";

        // An empty body returns "" with no replacements. For example <span style=" color:
        // #ff0000;"> becomes <font color="#ff0000">, <strong> becomes <b> and <em> becomes <i>.
        if (!requirementNotes.getBodyText().equals(""))
        {
            requirements = requirementNotes.getBodyText();

            // replace everything after font color but before the ;
            requirements = requirements.replaceAll("<span style=\" color: ([^<]*);\">", "<font color=\"$1\">");
            requirements = requirements.replaceAll("<span style=\" text-decoration: underline;\">", "<u>");
            requirements = requirements.replaceAll("<strong>", "<b>");
            requirements = requirements.replaceAll("</strong>", "</b>");
            requirements = requirements.replaceAll("<em>", "<i>");
            requirements = requirements.replaceAll("</em>", "</i>");
        }

        return requirements;
    }

    /**
     * Queues up to two follow-up emails in tblEmail for the customer's first contact. Each is
     * scheduled at 09:00:00 the set number of days after the current time, not after the enquiry
     * received date, which only decides whether anything happens. For example, run on a Monday at
     * 14:30 with EnquiryLetter1Days = 3, letter 1 is queued for Thursday 09:00:00.
     */
    private void followUpEmail() throws Exception
    {
        // check if we have a receieved date, if not there is nothing to do
        //
        if (enquiryReceivedDate.getSelectedDate() == null)
            return;

        // check if we have follow-ups setup, if not then no followup
        //
        int enquiryStandardLetterID1 = 0;
        // These stay 0 when tblParameters has no row with ID 1, which then means no follow-ups.
        int enquiryLetter1Days = 0;
        int enquiryStandardLetterID2 = 0;
        int enquiryLetter2Days = 0;

        String query = " select EnquiryStandardLetterID1, " +
                "       EnquiryLetter1Days, " +
                "       EnquiryStandardLetterID2, " +
                "       EnquiryLetter2Days " +
                "from   tblParameters " +
                "where  ID = 1";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

            if (resultSet.next())
            {
                enquiryStandardLetterID1 = resultSet.getInt(1);
                enquiryLetter1Days = resultSet.getInt(2);
                enquiryStandardLetterID2 = resultSet.getInt(3);
                enquiryLetter2Days = resultSet.getInt(4);
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if ((enquiryStandardLetterID1 == 0) && (enquiryLetter1Days == 0) && (enquiryStandardLetterID2 == 0) && (enquiryLetter2Days == 0))
            return;

        // got here then we have followups setup, so ask the user if they want to automatically send followups
        //
        int option = JOptionPane.showConfirmDialog(Params.frame,
                "Do you want to automatically send follow-up emails",
                "Follow-up Emails",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.YES_OPTION)
            return;

        // A letter is queued only when both its ID and its day count are non-zero. If only one of
        // a pair is set, the user is still asked above but that letter is skipped. Letter 1 is
        // written before letter 2, so an error on letter 1 leaves letter 2 unqueued.
        if ((enquiryStandardLetterID1 != 0) && (enquiryLetter1Days != 0))
        {
            try
            {
                // format send date
                LightDateTimeField sendDateTime = new LightDateTimeField();
                sendDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                sendDateTime.setDateTime(Params.getCurrentTime());

                // now add the number of days on
                sendDateTime.getDateTime().add(Calendar.DATE, enquiryLetter1Days);

                // now set the time to 9am
                sendDateTime.getDateTime().set(Calendar.HOUR_OF_DAY, 9);
                sendDateTime.getDateTime().set(Calendar.MINUTE, 0);
                sendDateTime.getDateTime().set(Calendar.SECOND, 0);

                String messageText = StandardLetterDetails.getStandardLetterText(enquiryStandardLetterID1, customer.getFirstContactID(), customer.getCustomerID(), this.orderID);
                String subject = "Red Kite Enquiry Ref:" + orderReference.getText();

                // A fresh ID is taken for each queued email, so the two letters never share a row.
                long emailID = IDGenerator.getID("tblEmail", "ID");

                // save the custom text to the email queue
                String saveStatement = " insert into tblEmail" +
                        "   (ID," +
                        "    SendDateTime," +
                        "    ToList," +
                        "    Subject," +
                        "    Importance," +
                        "    Status," +
                        "    MessageText)" +
                        " values (" +
                        emailID + "," +
                        sendDateTime.getDBDateTime() + "," +
                        "'" + StringManager.SQLStringFormat(customer.getFirstContactEmailAddress()) + "'," +
                        "'" + StringManager.SQLStringFormat(subject) + "'," +
                        0 + "," +
                        0 + "," +
                        "'" + StringManager.SQLStringFormat(messageText) + "')";

                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        if ((enquiryStandardLetterID2 != 0) && (enquiryLetter2Days != 0))
        {
            try
            {
                // format send date
                LightDateTimeField sendDateTime = new LightDateTimeField();
                sendDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                sendDateTime.setDateTime(Params.getCurrentTime());

                // now add the number of days on
                sendDateTime.getDateTime().add(Calendar.DATE, enquiryLetter2Days);

                // now set the time to 9am
                sendDateTime.getDateTime().set(Calendar.HOUR_OF_DAY, 9);
                sendDateTime.getDateTime().set(Calendar.MINUTE, 0);
                sendDateTime.getDateTime().set(Calendar.SECOND, 0);

                String messageText = StandardLetterDetails.getStandardLetterText(enquiryStandardLetterID2, customer.getFirstContactID(), customer.getCustomerID(), this.orderID);
                String subject = "Red Kite Enquiry Ref:" + orderReference.getText();

                long emailID = IDGenerator.getID("tblEmail", "ID");

                // save the custom text to the email queue
                String saveStatement = " insert into tblEmail" +
                        "   (ID," +
                        "    SendDateTime," +
                        "    ToList," +
                        "    Subject," +
                        "    Importance," +
                        "    Status," +
                        "    MessageText)" +
                        " values (" +
                        emailID + "," +
                        sendDateTime.getDBDateTime() + "," +
                        "'" + StringManager.SQLStringFormat(customer.getFirstContactEmailAddress()) + "'," +
                        "'" + StringManager.SQLStringFormat(subject) + "'," +
                        0 + "," +
                        0 + "," +
                        "'" + StringManager.SQLStringFormat(messageText) + "')";

                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
    }

    /**
     * Total weight is the gross weight of the vehicle on the shown card, plus build options, plus
     * seating build options, plus quantity times weight of each vehicle option on the accepted
     * quote. For example 3500 + 120 + 80 + (2 × 15) = 3730.
     */
    public void setTotalWeight() throws Exception
    {
        // get gross weight of vehicle
        float grossVehicleWeight = 0.0f;

        // If the stock type is neither SOLD nor INSTOCK the gross weight stays 0.
        if (vehicleStockType == Vehicle.stockType_SOLD)
            grossVehicleWeight = vehicleSold.getGrossVehicleWeight();

        if (vehicleStockType == Vehicle.stockType_INSTOCK)
            grossVehicleWeight = vehicleStock.getGrossVehicleWeight();

        // get total build option weight
        float buildOptionWeight = buildOptions.getTotalOptionWeight();

        // get total seating build option weight
        float seatingOptionWeight = seatingBuildOptions.getTotalOptionWeight();

        // see if we have an accepted quote and get the weight of the vehicle options for that
        //
        long acceptedQuoteID = 0;

        // Any failure to read the accepted quote is treated as no accepted quote, so its options
        // add nothing rather than blocking the total.
        try
        {
            acceptedQuoteID = quotes.getAcceptedQuoteID();
        }
        catch (Exception ex) {}

        float acceptedQuoteOptionWeight = 0.0f;

        if (acceptedQuoteID > 0)
        {
            String query = " select tblQuoteVehicleOptions.Quantity,\t" +
                    "     tblVehicleOption.Weight " +
                    "from   tblVehicleOption, " +
                    "       tblQuoteVehicleOptions " +
                    "where  tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and " +
                    "   tblQuoteVehicleOptions.QuoteID = " + acceptedQuoteID;

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

                while (resultSet.next())
                {
                    // A NULL Quantity or Weight reads as 0, so such a row adds nothing.
                    float quantity = resultSet.getFloat(1);
                    float weight = resultSet.getFloat(2);
                    acceptedQuoteOptionWeight += (quantity * weight);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        // add them all together
        totalWeight.setAmount(grossVehicleWeight + buildOptionWeight + seatingOptionWeight + acceptedQuoteOptionWeight);
    }

    public void refreshContactHistory() throws Exception
    {
        this.customer.refreshContactHistory();
    }
    
    public void checkMand() throws Exception
    {
        this.customer.checkMand();
    }
    
    private void chooseAVehicle()
    {
        this.chooseVehicle = new ChooseVehicle(this, this.parentDialog);
    }
    
    /**
     * The stock type is set and the matching card shown before the lookup, so a failed find still
     * leaves that card visible with whatever it held, and the error goes to a dialog rather than
     * the caller. keepInStock is unboxed, so null throws NullPointerException.
     */
    public void showVehicle(Long vehicleID, Boolean keepInStock)
    {
        if (keepInStock)
            this.vehicleStockType = Vehicle.stockType_INSTOCK;
        else
            this.vehicleStockType = Vehicle.stockType_SOLD;

        // Cards are named by the string form of the stock type byte, so the cards must be
        // registered under the same text.
        vehicleLayout.show(vehiclePanel, "" + this.vehicleStockType);

        try
        {
            if (this.vehicleStockType == Vehicle.stockType_SOLD)
            {
                this.vehicleSold.find(vehicleID);
                this.vehicleSold.setEditable(true);
            }
            else if (this.vehicleStockType == Vehicle.stockType_INSTOCK)
            {
                this.vehicleStock.find(vehicleID);
                this.vehicleStock.setEditable(true);
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves first so the report reads the current order from the database; if the save throws, no
     * report runs.
     */
    private void previewJobCard(boolean coverPage, boolean seatingAndUpholstery, boolean qcSignOff, boolean bomBuild, boolean bomOptions,
                                boolean bomSeating, boolean chassisUpRate, boolean screenIDCard, int totalSeats, int wheelchairSpaces) throws Exception
    {
        // save any changes before running report
        actionSave();

        // get the seating plan image file
        File seatingPlanImageFile = getJobCardSeatingPlanImageFile();

        // output mode 1: preview
        Params.crystalReport.runJobCardReport(orderID, coverPage, seatingAndUpholstery, qcSignOff, bomBuild, bomOptions, bomSeating, chassisUpRate, screenIDCard, seatingPlanImageFile.getPath(), totalSeats, wheelchairSpaces, getHTMLRequirements(), 1, "");
    }

    /**
     * Same as previewJobCard apart from the output mode.
     */
    private void printJobCard(boolean coverPage, boolean seatingAndUpholstery, boolean qcSignOff, boolean bomBuild, boolean bomOptions,
                              boolean bomSeating, boolean chassisUpRate, boolean screenIDCard, int totalSeats, int wheelchairSpaces) throws Exception
    {
        // save any changes before running report
        actionSave();

        // get the seating plan image file
        File seatingPlanImageFile = getJobCardSeatingPlanImageFile();

        // output mode 2: print
        Params.crystalReport.runJobCardReport(orderID, coverPage, seatingAndUpholstery, qcSignOff, bomBuild, bomOptions, bomSeating, chassisUpRate, screenIDCard, seatingPlanImageFile.getPath(), totalSeats, wheelchairSpaces, getHTMLRequirements(), 2, "");
    }

    public String getOrderReference()
    {
        return orderReference.getText();
    }

    /**
     * Loads the lookup lists, then applies access rights last. If any loader throws, the rest of
     * the try block, including access rights, is skipped and only a dialog is shown; the child
     * panels are still initialised. clear() runs after the children so the form opens empty, with
     * focus on the enquiry date.
     */
    public void init()
    {
        try
        {
            getOrderStatus();
            getUsers();
            getVehicleMakes();
            getVehicleModels();
            getStandardSeatingPlans();
            getUserAccessRights();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        customer.init();
        vehicleSold.init();
        vehicleStock.init();
        vehicleSale.init();
        quotes.init();
        buildOptions.init();
        seatingBuildOptions.init();
        billOfMaterials.init();
        
        clear();
        this.enquiryReceivedDate.requestFocus();
    }
}
