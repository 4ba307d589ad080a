/*
 * A Swing panel that edits the sale and payment details kept on one row of tblOrder: the seller,
 * payment type, finance company, payment start and end dates, contract term and mileage, mileage
 * on delivery, warranty, and two yes/no extras. init fills the seller list from tblUser. find then
 * loads a row by order ID into the controls, save writes the controls back with an UPDATE, and
 * modified re-reads the row to compare it with what is on screen. The vehicleMode flag, fixed at
 * construction, decides whether the seller and payment type are shown and written. The orderID and
 * foundVehicleSale fields carry state between these calls, so find(long) or save(long) must run
 * before the no-argument versions are meaningful.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Package-private, so only classes in the same package can build it.
 */
class VehicleSale extends JPanel
{
	/****************************************************** 
	* Private Fields 
	******************************************************/

	private Object parent;
	/**
	 * Used only as the owner of the error message box that init shows.
	 */
	private EscapeDialog parentDialog;
	/**
	 * When true, both grids get nine rows (seller and payment type added) and save also writes
	 * SoldBy and PaymentType; when false, both grids get seven rows and those two columns are
	 * never touched.
	 */
	private boolean vehicleMode;
	/**
	 * Row key used in the WHERE clause of find, save and modified; set by find(long) and
	 * save(long), reset to 0 by clear.
	 */
	private long orderID;
	/**
	 * After getUsers, index 0 is always a blank entry followed by user names; index 0 means no
	 * seller and is saved as NULL.
	 */
	private JComboBox		soldBy			   = new JComboBox();
	/**
	 * The selected index itself is what gets stored in PaymentType, so positions in
	 * Params.paymentTypes must match the numbers already in the table.
	 */
	private JComboBox		paymentType 	   = new JComboBox(Params.paymentTypes);
	private TextField       financeCompany     = new TextField(30);
	/**
	 * Both pickers are created in setupPanel rather than here, because each is an anonymous
	 * subclass that overrides commitEdit.
	 */
	private JDatePicker     paymentStartDate;
	private JDatePicker     paymentEndDate;
	private TextField       contractTerm       = new TextField(15);
	private NumberField 	contractMileage    = new NumberField(5);
	private NumberField 	mileageOnDelivery  = new NumberField(5);
	private TextField       warranty           = new TextField(15);
	private JCheckBox		reliefVehicle      = new JCheckBox(" Relief vehicle", false);
	private JCheckBox		breakdownCover     = new JCheckBox(" Breakdown cover", false);
	/**
	 * True after find loads a row or after a successful save; modified queries the database only
	 * when this is true, and otherwise compares the controls against blank defaults.
	 */
	private boolean         foundVehicleSale   = false;

	/****************************************************** 
	* Constructor 
	******************************************************/

	VehicleSale(Object parent,
				EscapeDialog parentDialog,
				boolean vehicleMode)
	{
		this.parent = parent;
		this.parentDialog = parentDialog;
		this.vehicleMode = vehicleMode;
		// Runs last because the layout reads vehicleMode to choose the row count.
		this.setupPanel();        
	}

	/******************************************************
	* Sets up panel components.
	******************************************************/
	
	private void setupPanel()
	{
		/** User */
		this.soldBy.setEditable(false);
		this.soldBy.setBackground(Color.white);
		this.soldBy.setFont(this.soldBy.getFont().deriveFont(Font.PLAIN));

		/** Payment type */
		this.paymentType.setEditable(false);
		this.paymentType.setBackground(Color.white);
		this.paymentType.setFont(this.paymentType.getFont().deriveFont(Font.PLAIN));
		// Keeps the combo box's natural width but forces a height of 21, the same height given to
		// the date pickers.
		this.paymentType.setPreferredSize(new Dimension((int)this.paymentType.getPreferredSize().getWidth(), 21));

		/** Payment start date */
		this.paymentStartDate = new JDatePicker()
		{
		    // Fills in any month or year the user left out, taking it from
		    // Params.getCurrentDate(), before the normal commit; for example, if only day 15 is
		    // set, the committed date becomes the 15th of the current month and year.
		    public void commitEdit()
		    {
		        if(!this.dateModel.isSet(Calendar.MONTH))
		        {
		            // Any exception from the model is swallowed, so the commit still goes ahead
		            // with the fields as they were.
		            try
		            {
		                this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
		            }
		            catch(Exception e) {}
		        }

		        if(!this.dateModel.isSet(Calendar.YEAR))
		        {
		            try
		            {
		                this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
		            }
		            catch(Exception e) {}
		        }
		        
		        // Called after the fill-ins so the parent commits a completed date.
		        super.commitEdit();
		    }
		};

		this.paymentStartDate.setPreferredSize(new Dimension(110, 21));
		this.paymentStartDate.setEditable(true);

		/** Payment end date */
		this.paymentEndDate = new JDatePicker()
		{
		    // Same partial-date completion as the start date picker.
		    public void commitEdit()
		    {
		        if(!this.dateModel.isSet(Calendar.MONTH))
		        {
		            try
		            {
		                this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
		            }
		            catch(Exception e) {}
		        }

		        if(!this.dateModel.isSet(Calendar.YEAR))
		        {
		            try
		            {
		                this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
		            }
		            catch(Exception e) {}
		        }
		        
		        super.commitEdit();
		    }
		};

		this.paymentEndDate.setPreferredSize(new Dimension(110, 21));
		this.paymentEndDate.setEditable(true);

		/** Number fields */
		this.contractMileage.setHorizontalAlignment(SwingConstants.RIGHT);
		this.mileageOnDelivery.setHorizontalAlignment(SwingConstants.RIGHT);

		/** User details */
		JPanel soldByPanel = new JPanel();
		// Each control sits in its own left-aligned FlowLayout panel so that the GridLayout cell
		// stretches the wrapper, not the control, and the control keeps its preferred size.
		soldByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		soldByPanel.add(this.soldBy);

		JPanel paymentTypePanel = new JPanel();
		paymentTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paymentTypePanel.add(this.paymentType);

		JPanel financeCompanyPanel = new JPanel();
		financeCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		financeCompanyPanel.add(this.financeCompany);

		JPanel paymentStartDatePanel = new JPanel();
		paymentStartDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paymentStartDatePanel.add(this.paymentStartDate);

		JPanel paymentEndDatePanel = new JPanel();
		paymentEndDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paymentEndDatePanel.add(this.paymentEndDate);

		JPanel contractTermPanel = new JPanel();
		contractTermPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contractTermPanel.add(this.contractTerm);

		JPanel contractMileagePanel = new JPanel();
		contractMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contractMileagePanel.add(this.contractMileage);

		JPanel mileageOnDeliveryPanel = new JPanel();
		mileageOnDeliveryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mileageOnDeliveryPanel.add(this.mileageOnDelivery);

		JPanel warrantyPanel = new JPanel();
		warrantyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		warrantyPanel.add(this.warranty);

		/** Warranty details */
		JPanel reliefVehiclePanel = new JPanel();
		reliefVehiclePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		reliefVehiclePanel.add(this.reliefVehicle);

		JPanel breakdownCoverPanel = new JPanel();
		breakdownCoverPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		breakdownCoverPanel.add(this.breakdownCover);

		/** Panel labels */
		JPanel labelsPanel = new JPanel();
		// The label grid and the field grid must have the same row count and order, or labels
		// drift out of line with their fields. That is 9 rows with the seller and payment type,
		// and 7 without.
		if(this.vehicleMode)
		{
			labelsPanel.setLayout(new GridLayout(9, 0, 0, 8));
			labelsPanel.add(new JLabel("Sold by: "));
			labelsPanel.add(new JLabel("Payment type: "));
		}
		else
			labelsPanel.setLayout(new GridLayout(7, 0, 0, 8));

		labelsPanel.add(new JLabel("Finance company: "));
		labelsPanel.add(new JLabel("Payment start date: "));
		labelsPanel.add(new JLabel("Payment end date: "));
		labelsPanel.add(new JLabel("Contract term: "));
		labelsPanel.add(new JLabel("Contract mileage: "));
		labelsPanel.add(new JLabel("Mileage on delivery: "));
		labelsPanel.add(new JLabel("Warranty: "));

		/** Panel components */
		JPanel fieldsPanel = new JPanel();
		// Mirrors the label grid: same row count and the same order of additions.
		if(this.vehicleMode)
		{
			fieldsPanel.setLayout(new GridLayout(9, 0, 0, 2));
			fieldsPanel.add(soldByPanel);
			fieldsPanel.add(paymentTypePanel);
		}
		else
			fieldsPanel.setLayout(new GridLayout(7, 0, 0, 2));

		fieldsPanel.add(financeCompanyPanel);
		fieldsPanel.add(paymentStartDatePanel);
		fieldsPanel.add(paymentEndDatePanel);
		fieldsPanel.add(contractTermPanel);
		fieldsPanel.add(contractMileagePanel);
		fieldsPanel.add(mileageOnDeliveryPanel);
		fieldsPanel.add(warrantyPanel);		

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		
		/** Box work area */
		Box workBox = Box.createVerticalBox();
		Box detailsBox = Box.createHorizontalBox();
		Box checkBoxBox = Box.createHorizontalBox();

		detailsBox.add(detailsPanel);
		checkBoxBox.add(reliefVehiclePanel);
		checkBoxBox.add(Box.createHorizontalStrut(3));
		checkBoxBox.add(breakdownCoverPanel);

		workBox.add(detailsBox);   
		workBox.add(Box.createVerticalStrut(3));
		workBox.add(checkBoxBox);
       
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.add(workBox);		
   
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	/******************************************************
	* Gets system users from the database.
	*
	* @exception Exception
	******************************************************/
	
	private void getUsers() throws Exception
	{
		// The list is emptied and a blank entry is added first so that index 0 always means no
		// seller; clear and save both rely on this position.
		this.soldBy.removeAllItems();
		this.soldBy.addItem("");

		String query = 
		" select UserName from\t tblUser order by UserName";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while(resultSet.next())
			{
				String userName = resultSet.getString(1);
			
				// Names are trimmed so they match the trimmed SoldBy value that modified reads
				// back.
				if(userName != null)
					userName = userName.trim();

				this.soldBy.addItem(userName);
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			// SQL failures are rethrown as a plain Exception whose message carries the SQL state
			// and vendor error code; find and save use the same format.
			throw new Exception(ex.getMessage()+
								" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}


	/******************************************************
	 * Payment information mandatory check. 
     *
     * @exception Exception 
	 ******************************************************/

    public void checkMand() throws Exception
    {

    }

    
    /******************************************************
     * Prepares panel for use.
     ******************************************************/
    
    public void init()
    {
    	try
        {
    		// If the query fails, the list keeps the blank entry plus any names read before the
    		// failure.
    		this.getUsers();
        }
        catch(Exception ex)
        {
        	// The error is shown here and not rethrown, so the panel stays usable even without a
        	// full user list.
        	JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
 
    
    /******************************************************
     * Clear fields.
     ******************************************************/
    
    public void clear()
    {
    	/** Order ID */
    	this.orderID = 0;
    	
    	/** Input fields */
    	this.soldBy.setSelectedIndex(0);
    	// Falls back to the first payment type, which is what save would then write as 0.
    	this.paymentType.setSelectedIndex(0);
    	this.financeCompany.setText("");
    	// Passing null empties the picker, so save and modified later see no date.
    	this.paymentStartDate.setSelectedDate(null);
    	this.paymentEndDate.setSelectedDate(null);
    	this.contractTerm.setText("");
    	
    	// Any exception from blanking a number field is ignored so the rest of the reset still
    	// runs.
    	try { this.contractMileage.setNumber(""); } catch(Exception e) {}
    	try { this.mileageOnDelivery.setNumber(""); } catch(Exception e) {}
    	
    	this.warranty.setText("");
    	this.reliefVehicle.setSelected(false);
    	this.breakdownCover.setSelected(false);
    	
    	// Cleared so that modified compares against blank defaults rather than a stale row.
    	this.foundVehicleSale = false;
    	this.soldBy.requestFocus();
    }          


	/******************************************************
	* Finds existing order data for the given order ID.
	*
	* @param orderID
	*
	* @exception Exception
	******************************************************/
	
	public void find(long orderID) throws Exception
	{
		// Stored so that later save() and modified calls act on the same row.
		this.orderID = orderID;
		this.find();
	}    


	/******************************************************
	* Finds existing order data (uses current orderID).
	*
	* @exception Exception
	******************************************************/
	
	public void find() throws Exception
	{
		// Reset before the query; if no row matches, it stays false and the controls keep whatever
		// they held before.
		this.foundVehicleSale = false;

		// The numeric orderID is appended directly to the SQL text.
		String query =
		" select SoldBy,"+
		"\t PaymentType,"+
		"\t FinanceCompany,"+
		"\t PaymentStartDate,"+
		"\t PaymentEndDate,"+
		"\t ContractTerm,"+
		"\t ContractMileage,"+
		"\t MileageOnDelivery,"+
		"\t Warranty,"+
		"\t ReliefVehicle,"+
		"\t BreakdownCover "+
		"from\t tblOrder where"+
		"\t ID = "+this.orderID;
		
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if(resultSet.next())
			{
				// A name not in the loaded list leaves the current selection unchanged, because a
				// non-editable JComboBox only selects existing items.
				this.soldBy.setSelectedItem(resultSet.getString(1));
				// The stored integer is used as the list index directly, mirroring how save writes
				// it.
				this.paymentType.setSelectedIndex(resultSet.getInt(2));
				this.financeCompany.setText(resultSet.getString(3));
				this.paymentStartDate.setSelectedDate(resultSet.getDate(4));
				this.paymentEndDate.setSelectedDate(resultSet.getDate(5));
				this.contractTerm.setText(resultSet.getString(6));
				// JDBC getInt returns 0 for SQL NULL, so a missing mileage shows as 0.
				this.contractMileage.setNumber(resultSet.getInt(7));
				this.mileageOnDelivery.setNumber(resultSet.getInt(8));
				this.warranty.setText(resultSet.getString(9));
			
				String reliefVehicle = resultSet.getString(10);
				String breakdownCover = resultSet.getString(11);
				
				// The loaded text is replaced with a trimmed copy so the field holds the same
				// trimmed value that modified compares against.
				if(!this.financeCompany.getText().equals(""))
					this.financeCompany.setText(this.financeCompany.getText().trim());				
				
				if(!this.contractTerm.getText().equals(""))
					this.contractTerm.setText(this.contractTerm.getText().trim());				
				
				if(!this.warranty.getText().equals(""))
					this.warranty.setText(this.warranty.getText().trim());				
				
				// Only the exact string T checks the box; NULL or any other value clears it.
				if(reliefVehicle != null && reliefVehicle.equals("T"))
					this.reliefVehicle.setSelected(true);
				else
					this.reliefVehicle.setSelected(false);
				
				if(breakdownCover != null && breakdownCover.equals("T"))
					this.breakdownCover.setSelected(true);
				else
					this.breakdownCover.setSelected(false);

				this.foundVehicleSale = true;
			}
			
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage()+
								" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// Runs whether or not a row was found, but is skipped when an exception escapes.
		this.soldBy.requestFocus();
	}    


	/******************************************************
	* Saves vehicle sale information to the database.
	*
	* @param orderID
	*
	* @exception Exception
	******************************************************/
	
	public void save(long orderID) throws Exception
	{
		this.orderID = orderID;

		this.save();
	}


	/******************************************************
	* Saves vehicle sale information to the database.
	*
	* @exception Exception
	******************************************************/

	public void save() throws Exception
	{
		try 
        {
            // An exception from checkMand stops the save before any SQL is built.
            this.checkMand();
        }
        catch(Exception me)
        {
            throw me;
        }

        // A value left null is concatenated into the SQL as the word null, so an empty field
        // writes SQL NULL; for example, a blank finance company gives FinanceCompany = null.
        String soldBy                  = null;
		String financeCompany          = null;
		String contractTerm            = null;
		String warranty                = null;

        // Index 0 is the blank entry, so no seller is saved as NULL.
        if(this.soldBy.getSelectedIndex() > 0)
        	soldBy = "'"+StringManager.SQLStringFormat((String)this.soldBy.getSelectedItem())+"'";

        if(!this.financeCompany.getText().equals(""))
            financeCompany = "'"+StringManager.SQLStringFormat(this.financeCompany.getText())+"'";

        if(!this.contractTerm.getText().equals(""))
            contractTerm = "'"+StringManager.SQLStringFormat(this.contractTerm.getText())+"'";
        
        if(!this.warranty.getText().equals(""))
            warranty = "'"+StringManager.SQLStringFormat(this.warranty.getText())+"'";

        // LightDateField converts the picker's date into database date text with getDBDate, using
        // the Params formats; if setDate throws, the exception is ignored and the field keeps its
        // initial state.
        LightDateField paymentStartDate = new LightDateField();
		paymentStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		try
		{
	       paymentStartDate.setDate(this.paymentStartDate.getSelectedDate());
		}
		catch(Exception e) {}
		
        LightDateField paymentEndDate = new LightDateField();
		paymentEndDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		try
		{
	       paymentEndDate.setDate(this.paymentEndDate.getSelectedDate());
		}
		catch(Exception e) {}

		// The check boxes are stored as the quoted letters T and F, matching what find and
		// modified test for.
		String reliefVehicle = "'F'";
        if(this.reliefVehicle.isSelected())
			reliefVehicle = "'T'";

		String breakdownCover = "'F'";
        if(this.breakdownCover.isSelected())
			breakdownCover = "'T'";

        /** Save */

		String saveStatement = "";        

		// Only vehicle mode writes SoldBy and PaymentType; in the other mode those columns keep
		// their stored values.
		if(this.vehicleMode)
		{
			saveStatement =
	        " update tblOrder set"+
		    "    SoldBy = "+soldBy+","+
		    "\t     PaymentType = "+this.paymentType.getSelectedIndex()+","+
		    "\t     FinanceCompany = "+financeCompany+","+
	       	"\t     PaymentStartDate = "+paymentStartDate.getDBDate()+","+
	     	"\t     PaymentEndDate = "+paymentEndDate.getDBDate()+","+
	     	"\t     ContractTerm = "+contractTerm+","+
	     	"\t     ContractMileage = "+this.contractMileage.getNumber()+","+
	        "\t     MileageOnDelivery = "+this.mileageOnDelivery.getNumber()+","+
	        "\t     Warranty = "+warranty+","+
	        "\t     ReliefVehicle = "+reliefVehicle+","+
	        "\t     BreakdownCover = "+breakdownCover+
	        " where "+
	        " ID = "+this.orderID;
		}
		else
		{
			// Same statement minus the seller and payment type columns.
			saveStatement =
	        " update tblOrder set"+
		    "    FinanceCompany = "+financeCompany+","+
	       	"\t     PaymentStartDate = "+paymentStartDate.getDBDate()+","+
	     	"\t     PaymentEndDate = "+paymentEndDate.getDBDate()+","+
	     	"\t     ContractTerm = "+contractTerm+","+
	     	"\t     ContractMileage = "+this.contractMileage.getNumber()+","+
	        "\t     MileageOnDelivery = "+this.mileageOnDelivery.getNumber()+","+
	        "\t     Warranty = "+warranty+","+
	        "\t     ReliefVehicle = "+reliefVehicle+","+
	        "\t     BreakdownCover = "+breakdownCover+
	        " where "+
	        " ID = "+this.orderID;			
		}

	    // SQL errors are wrapped in the shared message format; any other exception is rethrown
	    // unchanged.
	    try
	    {
	        DatabaseManager.executeUpdate("db_statement", saveStatement);		
	    }
	    catch(SQLException ex)
	    {
	        throw new Exception(ex.getMessage()+
	        					" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	        throw ex;
	    }

	    // Set only after the UPDATE succeeds, so that modified afterwards compares against the row
	    // just written.
	    this.foundVehicleSale = true;
	}	


	/******************************************************
	 * Checks if payment information is changed.
     *
     * @return true if panel contents changed, false otherwise
	 ******************************************************/

	public boolean modified()
	{
		boolean modifiedFlag                 = false;

		// These defaults stand in for an empty record. When no row has been loaded, any non-blank
		// input differs from them and counts as a change.
		String soldBy                = "";
		int    paymentType           = 0;
		String financeCompany        = "";
		String contractTerm          = "";
		int contractMileage 		 = 0;
		int mileageOnDelivery 		 = 0;
		String warranty              = "";
		boolean reliefVehicle        = false;
		boolean breakdownCover 		 = false;

		// Each date gets two LightDateFields with identical formats, one filled from the database
		// and one from the picker, so that their getText values can be compared as strings.
		LightDateField paymentStartDate = new LightDateField();
		paymentStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		LightDateField paymentStartDt = new LightDateField();
		paymentStartDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
       
		try
		{
			paymentStartDt.setDate(this.paymentStartDate.getSelectedDate());
		}
		catch(Exception e) {}		
		
		LightDateField paymentEndDate = new LightDateField();
		paymentEndDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		LightDateField paymentEndDt = new LightDateField();
		paymentEndDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
       
		try
		{
			paymentEndDt.setDate(this.paymentEndDate.getSelectedDate());
		}
		catch(Exception e) {}		

		// The database is read only when find or save has established a row for this orderID.
		if(this.foundVehicleSale)
		{
			String query =
			" select SoldBy,"+
			"\t     PaymentType,"+
			"\t     FinanceCompany,"+
			"\t     PaymentStartDate,"+
			"\t     PaymentEndDate,"+
			"\t     ContractTerm,"+
			"\t     ContractMileage,"+
			"\t     MileageOnDelivery,"+
			"\t     Warranty,"+
			"\t     ReliefVehicle,"+
			"\t     BreakdownCover "+
			"from   tblOrder where "+
			" ID = "+this.orderID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				// If the row no longer exists, the blank defaults stay in place.
				if(resultSet.next())
				{
					soldBy = resultSet.getString(1);
					paymentType = resultSet.getInt(2);
					financeCompany = resultSet.getString(3);
					paymentStartDate.setDate(resultSet.getDate(4));
					paymentEndDate.setDate(resultSet.getDate(5));
					contractTerm = resultSet.getString(6);
					contractMileage = resultSet.getInt(7);
					mileageOnDelivery = resultSet.getInt(8);
					warranty  = resultSet.getString(9);
					String relfVehicle = resultSet.getString(10);
					String bdownCover = resultSet.getString(11);
			
					// NULL text columns become empty strings so the equals calls below cannot fail
					// on null.
					if(soldBy != null)
						soldBy = soldBy.trim();
					else
						soldBy = "";
				
					if(financeCompany != null)
						financeCompany = financeCompany.trim();
					else
						financeCompany = "";
				
					if(contractTerm != null)
						contractTerm = contractTerm.trim();
					else
						contractTerm = "";
				
					if(warranty != null)
						warranty = warranty.trim();
					else
						warranty = "";
				
					if(relfVehicle != null && relfVehicle.equals("T"))
						reliefVehicle = true;

					if(bdownCover != null && bdownCover.equals("T"))
						breakdownCover = true;
				}

				resultSet.close();
			}
			catch(Exception ex)
			{
				// Any failure while reading reports the panel as unchanged rather than raising an
				// error.
				return false;
			}
		}

		// No selection is treated as the blank entry.
		String soldByUser = (String)this.soldBy.getSelectedItem();

		if(soldByUser == null)
			soldByUser = "";

		// Every comparison runs and only sets the flag, so the result is true if any one field
		// differs.
		if(!soldBy.equals(soldByUser))
         		modifiedFlag = true;

		if(paymentType != this.paymentType.getSelectedIndex())
         		modifiedFlag = true;

		// The stored value is trimmed but the field text is not, so typing a trailing space counts
		// as a change (for example "Acme" stored versus "Acme " typed).
		if(!financeCompany.equals(this.financeCompany.getText()))
         		modifiedFlag = true;
		
		if(!paymentStartDate.getText().equals(paymentStartDt.getText()))
				modifiedFlag = true;

		if(!paymentEndDate.getText().equals(paymentEndDt.getText()))
			modifiedFlag = true;
		
		if(!contractTerm.equals(this.contractTerm.getText()))
         		modifiedFlag = true;
		
		// A NULL mileage was read as 0, so it matches a field whose getNumber returns 0.
		if(contractMileage != this.contractMileage.getNumber())
			modifiedFlag = true;
		
		if(mileageOnDelivery != this.mileageOnDelivery.getNumber())
			modifiedFlag = true;

		if(!warranty.equals(this.warranty.getText()))
				modifiedFlag = true;

		if(reliefVehicle != this.reliefVehicle.isSelected())
         		modifiedFlag = true;

		if(breakdownCover != this.breakdownCover.isSelected())
			modifiedFlag = true;

		return modifiedFlag;
	}
    
 
	/******************************************************
	* Add key listener.
	*
	* @param l KeyListener
	******************************************************/

	public void addKeyListener(KeyListener l)
	{
		// Overrides the panel's own addKeyListener to attach the listener to every input control
		// instead, because key events go to the focused control; the panel itself never receives
		// the listener.
		this.soldBy.addKeyListener(l);
		this.paymentType.addKeyListener(l);
		this.financeCompany.addKeyListener(l);
		this.paymentStartDate.addKeyListener(l);
		this.paymentEndDate.addKeyListener(l);
		this.contractTerm.addKeyListener(l);
		this.contractMileage.addKeyListener(l);
		this.mileageOnDelivery.addKeyListener(l);
		this.warranty.addKeyListener(l);
		this.reliefVehicle.addKeyListener(l);
		this.breakdownCover.addKeyListener(l);
	}	
	

	/******************************************************
	* Set soldBy.
	*
	* @param soldBy
	******************************************************/
	
	public void setSoldBy(String soldBy)
	{
		// A name that is not among the loaded users leaves the selection as it was, because the
		// combo box is not editable.
		this.soldBy.setSelectedItem(soldBy);
	}
	

	/******************************************************
	* Get payment type.
	*
	* @return paymentType
	******************************************************/
	
	public int getPaymentType()
	{
		// Returns the index, which is the same number save stores in PaymentType.
		return this.paymentType.getSelectedIndex();
	}
	

	/******************************************************
	* Get finance company.
	*
	* @return financeCompany
	******************************************************/
	
	public String getFinanceCompany()
	{
		// Returns the raw text, without the trimming and quoting that save applies.
		return this.financeCompany.getText();
	}
}
