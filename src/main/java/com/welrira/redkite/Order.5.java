package com.welrira.redkite;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.tplusplus.van.desktop.VanDesktopPane;

// Order panel: builds the sale, follow-up and notes panels and loads the
// drop-down lists for order status, sellers, vehicle makes, models and
// standard seating plans from the database.
class Order extends JPanel
{
    private EscapeDialog parentDialog;
    private long orderID;

    // CAR SALE
    private JComboBox orderStatus = new JComboBox();
    private JComboBox soldBy = new JComboBox();
    private JComboBox vehicleMake = new JComboBox();
    private JComboBox vehicleModel = new JComboBox();

    /**
     * The items in this list depend on the make and model selected when getStandardSeatingPlans
     * last ran.
     */
    private JComboBox standardSeatingPlan = new JComboBox();

    // NOTES
    private TextArea orderNotes = new TextArea(16,70);

    // FOLLOW UP
    private JDatePicker custSatisfactionSurveySent;
    private TextField completedCustSatisfactionSurveyFile = new TextField(25);
    /**
     * Opens a search for the completed survey file, whose path is shown in
     * completedCustSatisfactionSurveyFile.
     */
    private JButton getCompletedCustSatisfactionSurveyFile = new JButton(Images.moreIcon);
    private JButton viewCompletedCustSatisfactionSurveyFile = new JButton(Images.openIcon);

    // Personal details
    private com.welrira.redkite.Customer customer;

    // Other tabs/panels
    private com.welrira.redkite.VehicleSale vehicleSale;

    // Seating Plan
    private VanDesktopPane seatingPlan;

    // IDs and names backing the drop-down lists, index-aligned with their combo box items
    private Vector<Integer> orderStatusIDs = new Vector<>();
    private Vector<String> orderStatusNames = new Vector<>();

    private Vector<Integer> vehicleMakeIDs = new Vector<>();
    private Vector<String> vehicleMakeNames = new Vector<>();

    private Vector<Integer> vehicleModelIDs = new Vector<>();
    private Vector<String> vehicleModelNames = new Vector<>();
    /**
     * This list is index-aligned with vehicleModelIDs and vehicleModelNames, and index 0 is the
     * blank entry, which holds false.
     */
    private Vector<Boolean> vehicleModelTypeApproved = new Vector<>();

    private Vector<Integer> standardSeatingPlanIDs = new Vector<>();
    private Vector<String> standardSeatingPlanNames = new Vector<>();
  
   
    // private methods
    private JPanel setupVehicleSalePanel()
    {
        // Placing vehicleSale in WEST and then NORTH keeps it at its preferred size in the top
        // left corner, instead of stretching it to fill the tab.
        JPanel vehicleSaleTopPanel = new JPanel();
        vehicleSaleTopPanel.setLayout(new BorderLayout(5,5));
        vehicleSaleTopPanel.add(vehicleSale,BorderLayout.WEST);
        
        JPanel vehicleSalePanel = new JPanel();
        vehicleSalePanel.setLayout(new BorderLayout(5,5));
        vehicleSalePanel.add(vehicleSaleTopPanel,BorderLayout.NORTH);
        
        return(vehicleSalePanel);
    }
    
    private JPanel setupFollowUpPanel()
    {
        JButton previewCustomerSatisfactionSurvey = new JButton(Images.previewIcon);
        JButton printCustomerSatisfactionSurvey = new JButton(Images.printIcon);

        // The buttons are fixed at 22 by 22 so that they hold just their icon, the same size as
        // the file buttons.
        previewCustomerSatisfactionSurvey.setPreferredSize(new Dimension(22,22));
        printCustomerSatisfactionSurvey.setPreferredSize(new Dimension(22,22));
        
        previewCustomerSatisfactionSurvey.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {                    
                    try
                    {
                        // Run report (1 = preview)
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The contact passed in is the one currently selected in the customer
                        // panel at the moment the button is clicked, not the one selected when the
                        // panel was built.
                        Params.crystalReport.runCustomerSatisfactionSurveyReport(orderID,customer.getSelectdContactID(),1,"");
                        // The cursor is reset on both the success path and the failure path, so a
                        // failed report does not leave the wait cursor showing.
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());                  
                    }
                    catch (Exception ex)
                    {
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());
                        // The error message is shown owned by parentDialog, so it appears over the
                        // order dialog.
                        JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        printCustomerSatisfactionSurvey.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {                    
                    try
                    {
                        // Run report (2 = printer)
                        printCustomerSatisfactionSurvey.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Takes the same arguments as the preview action except for the mode
                        // value, which is 2 here.
                        Params.crystalReport.runCustomerSatisfactionSurveyReport(orderID,customer.getSelectdContactID(),2,"");
                        printCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());                  
                    }
                    catch (Exception ex)
                    {
                        printCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        // Fill in a missing month or year from the current date
        custSatisfactionSurveySent = new JDatePicker()
        {
            public void commitEdit()
            {
                // When the typed date leaves out the month or the year, it is taken from
                // Params.getCurrentDate before the edit is committed. This has to happen before
                // super.commitEdit, which commits whatever dateModel holds at that moment.
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
                }
                
                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
                }
                
                super.commitEdit();
            }
            
        };
        
        custSatisfactionSurveySent.setPreferredSize(new Dimension(110,21));
        // Editable, so a date can be typed in directly, and commitEdit then fills in any missing
        // month or year.
        custSatisfactionSurveySent.setEditable(true);               
        
        getCompletedCustSatisfactionSurveyFile.setPreferredSize(new Dimension(22,22));
        getCompletedCustSatisfactionSurveyFile.setToolTipText("Find a file");
        getCompletedCustSatisfactionSurveyFile.addActionListener(
        	 new ActionListener()
        	 {
        		 public void actionPerformed(ActionEvent ae)
        		 {
        			 getCompletedCustSatisfactionSurveyFile(); 
        		 }
        	 }
        );
        
        viewCompletedCustSatisfactionSurveyFile.setPreferredSize(new Dimension(22,22));
        viewCompletedCustSatisfactionSurveyFile.setToolTipText("View the file");
        viewCompletedCustSatisfactionSurveyFile.addActionListener(
        	 new ActionListener()
        	 {
        		 public void actionPerformed(ActionEvent ae)
        		 {
        			 viewCompletedCustSatisfactionSurveyFile(); 
        		 }
        	 }
        );
                                       
        JPanel custSatisfactionSurveySentPanel = new JPanel();
        custSatisfactionSurveySentPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        custSatisfactionSurveySentPanel.add(custSatisfactionSurveySent);
        
        JPanel completedCustSatisfactionSurveyPanel = new JPanel();
        completedCustSatisfactionSurveyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        completedCustSatisfactionSurveyPanel.add(completedCustSatisfactionSurveyFile);
        completedCustSatisfactionSurveyPanel.add(new JLabel(" "));
        completedCustSatisfactionSurveyPanel.add(getCompletedCustSatisfactionSurveyFile);
        completedCustSatisfactionSurveyPanel.add(new JLabel(" "));
        completedCustSatisfactionSurveyPanel.add(viewCompletedCustSatisfactionSurveyFile);
        
        // ************************************
        // 'Print' Customer Satisfaction Survey
        // ************************************                                
        JPanel printCustomerSatisfactionSurveyPanel = new JPanel();
        printCustomerSatisfactionSurveyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        printCustomerSatisfactionSurveyPanel.add(previewCustomerSatisfactionSurvey);
        printCustomerSatisfactionSurveyPanel.add(new JLabel("  "));
        printCustomerSatisfactionSurveyPanel.add(printCustomerSatisfactionSurvey);        
                    
        JPanel customerSatisfactionSurveyLabelsPanel = new JPanel();
        // Both grids have two rows, and row i of the labels sits beside row i of the fields. The
        // labels and the fields must therefore be added in the same order.
        customerSatisfactionSurveyLabelsPanel.setLayout(new GridLayout(2,0,0,7));
        customerSatisfactionSurveyLabelsPanel.add(new JLabel("Sent to customer: "));
        customerSatisfactionSurveyLabelsPanel.add(new JLabel("Completed form: "));
        
        JPanel customerSatisfactionSurveyFieldsPanel = new JPanel();
        customerSatisfactionSurveyFieldsPanel.setLayout(new GridLayout(2,0,0,3));
        customerSatisfactionSurveyFieldsPanel.add(custSatisfactionSurveySentPanel);        
        customerSatisfactionSurveyFieldsPanel.add(completedCustSatisfactionSurveyPanel);
                
        JPanel customerSatisfactionSurveyDetailsPanel = new JPanel();
        customerSatisfactionSurveyDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        // The labels panel is added before the fields panel, so the labels show on the left.
        customerSatisfactionSurveyDetailsPanel.add(customerSatisfactionSurveyLabelsPanel);
        customerSatisfactionSurveyDetailsPanel.add(customerSatisfactionSurveyFieldsPanel);
        
        JPanel customerSatisfactionSurveyPanel = new JPanel();
        customerSatisfactionSurveyPanel.setLayout(new BorderLayout(0,10));
        customerSatisfactionSurveyPanel.add(printCustomerSatisfactionSurveyPanel,BorderLayout.NORTH);
        customerSatisfactionSurveyPanel.add(customerSatisfactionSurveyDetailsPanel,BorderLayout.CENTER);
        // The titled border frames the group, and the 5 pixel empty border keeps the contents away
        // from the title line.
        customerSatisfactionSurveyPanel.setBorder(new CompoundBorder(new TitledBorder("Customer Satisfaction Survey"),new EmptyBorder(5,5,5,5)));
        
        // Main
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        panel.add(customerSatisfactionSurveyPanel);
        // The 50 pixel top inset moves the survey box down from the top of the tab.
        panel.setBorder(new EmptyBorder(50,0,0,0));        
        
        return(panel);
    }
        
    private JPanel setupNotesPanel()
    {
        // Lines wrap at word boundaries, so the notes never need horizontal scrolling.
        orderNotes.setLineWrap(true);
        orderNotes.setWrapStyleWord(true);
        
        JScrollPane orderNotesPane = new JScrollPane(orderNotes);
        
        JPanel orderNotesPanel = new JPanel();
        orderNotesPanel.add(orderNotesPane);
        
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(5,5));
        notesPanel.add(orderNotesPane,BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(10,10,10,10));
        
        return(notesPanel);
    }
        
    /**
     * Rebuilds the list from scratch each time it is called. Index 0 is always the blank entry
     * with ID 0, and every following index lines up the combo item, orderStatusIDs and
     * orderStatusNames for one table row.
     */
    private void getOrderStatus() throws Exception
    {
        // The three lists are cleared together so their indexes stay aligned. Adding to one
        // without the others would make the ID lookups return the wrong row.
        orderStatus.removeAllItems();
        orderStatusIDs.removeAllElements();
        orderStatusNames.removeAllElements();
        
        // Blank 'option'
        orderStatus.addItem("");
        orderStatusIDs.addElement(new Integer(0));
        orderStatusNames.addElement("");
       
        String query = 
            " select ID," +
            "\t Name" +
            " from" +
            "\t tblOrderStatus" +
            " order by Name";
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            int orderStatusID;
            String orderStatusName;
        
            while (resultSet.next())
            {            
                orderStatusID = resultSet.getInt(1);
                
                orderStatusName = resultSet.getString(2);
                if (orderStatusName != null) orderStatusName = orderStatusName.trim();
                
                orderStatus.addItem(orderStatusName);
                orderStatusIDs.addElement(new Integer(orderStatusID));
                orderStatusNames.addElement(orderStatusName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            // The SQLException is rethrown as a plain Exception whose message carries the SQL
            // state and the vendor error code. Callers therefore only see Exception.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        int width = (int)orderStatus.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        orderStatus.setPreferredSize(new Dimension(160,21));
    }
    
    /**
     * Returns the ID at the first index whose name matches exactly, and 0 for null, no match, or
     * the blank entry. Names are stored trimmed, so if the table holds "Sold " the lookup works
     * for "Sold" but returns 0 for "Sold ". When two rows share a name, the first one in name
     * order wins.
     */
    private int getOrderStatusID(String orderStatusName)
    {
        int orderStatusID = 0;
                
        if (orderStatusName == null) return(orderStatusID);
        
        for (int i=0; i<orderStatusNames.size(); i++)
        {
            if (orderStatusName.equals(orderStatusNames.elementAt(i)))
            {
                orderStatusID = orderStatusIDs.elementAt(i).intValue();
                break;
            }
        }
                
        return(orderStatusID);
    }
    
    /**
     * This list holds user names only, with no ID list behind it, so the selected item is the
     * stored value itself.
     */
    private void getUsers() throws Exception
    {
        soldBy.removeAllItems();
               
        // Blank 'option'
        soldBy.addItem("");
        
        String query = 
            " select UserName" +
            " from" +
            "\t tblUser" +
            " order by UserName";
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            String userName;
        
            while (resultSet.next())
            {                                    
                userName = resultSet.getString(1);
                if (userName != null) userName = userName.trim();
                
                soldBy.addItem(userName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        // At least 100 pixels wide
        int width = (int)soldBy.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        // The box keeps its natural width but never goes below 100 pixels. A box that measures 80
        // wide, for example, is set to 100 by 21.
        soldBy.setPreferredSize(new Dimension(width,21));
    }
    
    private void getVehicleMakes() throws Exception
    {
        vehicleMake.removeAllItems();
        vehicleMakeIDs.removeAllElements();
        vehicleMakeNames.removeAllElements();
       
        // Blank 'option'
        vehicleMake.addItem("");
        vehicleMakeIDs.addElement(new Integer(0));
        vehicleMakeNames.addElement("");

        String query = 
            " select ID,\t Name" +
            " from" +
            "\t tblVehicleMake" +
            " order by Name";
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            int vehicleMakeID;
            String vehicleMakeName;
        
            while (resultSet.next())
            {
                vehicleMakeID = resultSet.getInt(1);
                
                vehicleMakeName = resultSet.getString(2);
                if (vehicleMakeName != null) vehicleMakeName = vehicleMakeName.trim();
                
                vehicleMake.addItem(vehicleMakeName);
                vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
                vehicleMakeNames.addElement(vehicleMakeName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        // At least 100 pixels wide
        int width = (int)vehicleMake.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        vehicleMake.setPreferredSize(new Dimension(width,21));
    }
    
    /**
     * Uses the same matching rule as getOrderStatusID: first exact match on the trimmed name, and
     * 0 when the name is null or unknown. The returned value is pasted straight into the model and
     * seating plan filters.
     */
    private int getVehicleMakeID(String vehicleMakeName)
    {
        int vehicleMakeID = 0;
                
        if (vehicleMakeName == null) return(vehicleMakeID);
        
        for (int i=0; i<vehicleMakeNames.size(); i++)
        {
            if (vehicleMakeName.equals(vehicleMakeNames.elementAt(i)))
            {
                vehicleMakeID = vehicleMakeIDs.elementAt(i).intValue();
                break;
            }
        }
                
        return(vehicleMakeID);
    }
    
    /**
     * Clears the combo box and all three parallel lists together, and then adds a blank entry with
     * ID 0 and TypeApproved false at index 0.
     */
    private void getVehicleModels() throws Exception
    {
        vehicleModel.removeAllItems();
        vehicleModelIDs.removeAllElements();
        vehicleModelNames.removeAllElements();
        vehicleModelTypeApproved.removeAllElements();
       
        // Blank 'option'
        vehicleModel.addItem("");
        vehicleModelIDs.addElement(new Integer(0));
        vehicleModelNames.addElement("");
        vehicleModelTypeApproved.addElement(new Boolean(false));

        String query = 
            " select ID,\t Name,\t TypeApproved" +
            " from" +
            "\t tblVehicleModel";
            
        String whereClause = null;
        
        // Restrict to the selected make
        if (vehicleMake.getSelectedIndex() > 0)
        {
            // The make filter is added only when an entry past the blank one at index 0 is
            // selected, so a blank make loads every model. The make list must already be loaded
            // and selected before this runs, because the ID comes from a lookup in
            // vehicleMakeNames.
            if (whereClause == null)
                whereClause = " where\t VehicleMakeID = "+getVehicleMakeID((String)vehicleMake.getSelectedItem());
            else
                whereClause+= " and    VehicleMakeID = "+getVehicleMakeID((String)vehicleMake.getSelectedItem());
        }
        
        if (whereClause != null) query+= whereClause;
        query+= " order by Name";
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            int vehicleModelID;
            String vehicleModelName;
            String typeApvd;
            boolean typeApproved;
        
            while (resultSet.next())
            {
                vehicleModelID = resultSet.getInt(1);
                
                vehicleModelName = resultSet.getString(2);
                if (vehicleModelName != null) vehicleModelName = vehicleModelName.trim();
                
                typeApvd = resultSet.getString(3);
                
                typeApproved = false;
                
                // Only the exact uppercase value "T" counts as approved. Null, "t", "Y" and every
                // other value give false.
                if (typeApvd != null && typeApvd.equals("T")) typeApproved = true;
                
                vehicleModel.addItem(vehicleModelName);
                vehicleModelIDs.addElement(new Integer(vehicleModelID));
                vehicleModelNames.addElement(vehicleModelName);
                vehicleModelTypeApproved.addElement(new Boolean(typeApproved));
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        int width = (int)vehicleModel.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        vehicleModel.setPreferredSize(new Dimension(160,21));
    }
    
    /**
     * Searches only the models loaded by the last getVehicleModels call, so the result depends on
     * the make that was selected at that time.
     */
    private int getVehicleModelID(String vehicleModelName)
    {
        int vehicleModelID = 0;
                
        if (vehicleModelName == null) return(vehicleModelID);
        
        for (int i=0; i<vehicleModelNames.size(); i++)
        {
            if (vehicleModelName.equals(vehicleModelNames.elementAt(i)))
            {
                vehicleModelID = vehicleModelIDs.elementAt(i).intValue();
                break;
            }
        }
                
        return(vehicleModelID);
    }
    
    private boolean getVehicleModelTypeApproved(String vehicleModelName)
    {
        boolean typeApproved = false;
                
        // The blank entry at index 0 returns false here without scanning the list.
        if (vehicleModelName == null || vehicleModelName.equals("")) return(typeApproved);
        
        for (int i=0; i<vehicleModelNames.size(); i++)
        {
            if (vehicleModelName.equals(vehicleModelNames.elementAt(i)))
            {
                typeApproved = vehicleModelTypeApproved.elementAt(i).booleanValue();
                break;
            }
        }
                
        return(typeApproved);
    }
    
    private void getStandardSeatingPlans() throws Exception
    {
        standardSeatingPlan.removeAllItems();
        standardSeatingPlanIDs.removeAllElements();
        standardSeatingPlanNames.removeAllElements();
       
        // Blank 'option'
        standardSeatingPlan.addItem("");
        standardSeatingPlanIDs.addElement(new Integer(0));
        standardSeatingPlanNames.addElement("");

        String query = 
            " select ID,\t Description" +
            " from" +
            "\t tblStandardSeatingPlan";
            
        String whereClause = null;
        
        // Restrict to the selected make and model
        if (vehicleMake.getSelectedIndex() > 0)
        {
            if (whereClause == null)
                whereClause = " where\t VehicleMakeID = "+getVehicleMakeID((String)vehicleMake.getSelectedItem());
            else
                whereClause+= " and    VehicleMakeID = "+getVehicleMakeID((String)vehicleMake.getSelectedItem());
        }
        
        if (vehicleModel.getSelectedIndex() > 0)
        {
            if (whereClause == null)
                whereClause = " where\t VehicleModelID = "+getVehicleModelID((String)vehicleModel.getSelectedItem());
            else
                whereClause+= " and    VehicleModelID = "+getVehicleModelID((String)vehicleModel.getSelectedItem());
        }
        
        if (whereClause != null) query+= whereClause;
        query+= " order by Description";
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            int standardSeatingPlanID;
            String standardSeatingPlanDescription;
        
            while (resultSet.next())
            {
                standardSeatingPlanID = resultSet.getInt(1);
                
                standardSeatingPlanDescription = resultSet.getString(2);
                if (standardSeatingPlanDescription != null) standardSeatingPlanDescription = standardSeatingPlanDescription.trim();
                
                standardSeatingPlan.addItem(standardSeatingPlanDescription);
                standardSeatingPlanIDs.addElement(new Integer(standardSeatingPlanID));
                standardSeatingPlanNames.addElement(standardSeatingPlanDescription);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        // At least 100 pixels wide
        int width = (int)standardSeatingPlan.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        standardSeatingPlan.setPreferredSize(new Dimension(width,21));
    }
    
    /**
     * Matches on the trimmed Description column, which is held in standardSeatingPlanNames.
     * Returns 0 when nothing matches.
     */
    private int getStandardSeatingPlanID(String standardSeatingPlanDescription)
    {
        int standardSeatingPlanID = 0;
                
        if (standardSeatingPlanDescription == null) return(standardSeatingPlanID);
        
        for (int i=0; i<standardSeatingPlanNames.size(); i++)
        {
            if (standardSeatingPlanDescription.equals(standardSeatingPlanNames.elementAt(i)))
            {
                standardSeatingPlanID = standardSeatingPlanIDs.elementAt(i).intValue();
                break;
            }
        }
                
        return(standardSeatingPlanID);
    }
    
    private void loadStandardSeatingPlan() throws Exception
    {
        // With nothing selected, or the blank entry selected, the lookup yields ID 0 and the query
        // asks for ID = 0. When no row comes back, seatingPlan keeps whatever layout it had
        // before.
        String standardSeatingPlanDescription = (String)standardSeatingPlan.getSelectedItem();
        
        String query = 
            " select SeatingPlanText" +
            " from" +
            "\t tblStandardSeatingPlan" +
            " where" +
            "\t ID = "+getStandardSeatingPlanID(standardSeatingPlanDescription);
        
        ResultSet resultSet;
        
        try
        {
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            String seatingPlanText;
        
            if (resultSet.next())
            {
                seatingPlanText = resultSet.getString(1);
                
                // A null column becomes an empty string, so loadSavedLayout never receives null
                // from here.
                if (seatingPlanText != null)
                    seatingPlanText = seatingPlanText.trim();
                else
                    seatingPlanText = "";
                
                seatingPlan.loadSavedLayout(seatingPlanText);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }  
  
    
}
