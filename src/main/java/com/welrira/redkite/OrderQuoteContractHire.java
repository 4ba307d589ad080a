/*
 * Edits the contract hire part of an order quote: a term-type combo, two side-by-side columns of
 * term, advance payment, payment count and payment amount that map to rows with ID 1 and ID 2 in
 * tblQuoteContractHire, and mileage allowance and excess charge fields. find loads both rows into
 * the columns, save writes each column back as a delete, update or insert, and modified re-reads
 * the table and compares it with the screen. orderQuoteID is the shared key: find and save set it,
 * modified reads it, and copy zeroes it. Term type and the mileage fields are never queried here
 * and are reached only through the getters and setters.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class OrderQuoteContractHire extends JPanel {
	
	private Object                                  parent;
    /**
     * Quote key used in every tblQuoteContractHire query; it is zero until find or save sets it,
     * and copy puts it back to zero.
     */
    private long                                    orderQuoteID              = 0;
    /**
     * The selected index, not the item text, drives the payment label wording in the listener and
     * is what the getter returns.
     */
    private JComboBox                               contractHireTermType      = new JComboBox(OrderQuote.contractHireTermTypes);
    /**
     * Both labels are fields rather than locals because the combo listener rewrites their text
     * after detailsPanel has placed them.
     */
    private JLabel                                  numMonthlyPaymentsLabel   = new JLabel("Number of payments: "); 
    private JLabel                                  monthlyPaymentLabel       = new JLabel("Payment amount: "); 
    
    /**
     * Column 1 fields; find, save and modified pair them with the row whose ID is 1.
     */
    private TextField                               term1                     = new TextField(10); 
    private AmountField                             initialRental1            = new AmountField(10);
    private NumberField                             numMonthlyPayments1       = new NumberField(10);
    private AmountField                             monthlyPayment1           = new AmountField(10);
    
    /**
     * Column 2 fields, paired with the row whose ID is 2 in the same way.
     */
    private TextField                               term2                     = new TextField(10); 
    private AmountField                             initialRental2            = new AmountField(10);
    private NumberField                             numMonthlyPayments2       = new NumberField(10);
    private AmountField                             monthlyPayment2           = new AmountField(10);
    
    /**
     * No query in this class reads or writes these two fields, so their values leave the panel
     * only through the getters below.
     */
    private NumberField                             contractHireMileage       = new NumberField(10);
    private TextField                               contractHireExcessMileage = new TextField(10); 
    

    OrderQuoteContractHire(Object parent) {
    
    	this.parent = parent;
    	
    	// A non-editable combo keeps typed text from becoming the selection, so the selection is
    	// always one of the listed items or none.
    	contractHireTermType.setEditable(false);
    	contractHireTermType.setBackground(Color.white);
    	
    	contractHireTermType.setFont(contractHireTermType.getFont().deriveFont(Font.PLAIN));
    	// The combo's own preferred width is kept, but its height is pinned to 21 pixels.
    	contractHireTermType.setPreferredSize(new Dimension((int)contractHireTermType.getPreferredSize().getWidth(),21));
    	
    	contractHireTermType.addActionListener(new ActionListener() {
    		
    		@Override
    		public void actionPerformed(ActionEvent ae) {
    			
    			// Index 1 gives month wording and index 2 gives year wording; index 0, and -1 when
    			// nothing is selected, fall to the generic wording. setContractHireTermType goes
    			// through setSelectedIndex, which fires this listener, so the labels follow
    			// programmatic changes as well as user picks.
    			if (contractHireTermType.getSelectedIndex() == 1) {
    				
    				numMonthlyPaymentsLabel.setText("Number of months: "); 
    				monthlyPaymentLabel.setText("Monthly payment: ");
    				
    			}
    			else if (contractHireTermType.getSelectedIndex() == 2) {
    				
    				numMonthlyPaymentsLabel.setText("Number of years: "); 
    				monthlyPaymentLabel.setText("Annual payment: ");
    				
    			}
    			else {
    				
    				numMonthlyPaymentsLabel.setText("Number of payments: "); 
    				monthlyPaymentLabel.setText("Payment amount: ");
    				
    			}
    			
    		}
    		
    	});
    	
    	// Fixing both labels at 121 pixels wide stops the label column resizing when the listener
    	// swaps in longer or shorter text, so the field columns beside it do not shift.
    	numMonthlyPaymentsLabel.setPreferredSize(new Dimension(121,(int)numMonthlyPaymentsLabel.getPreferredSize().getHeight()));
    	monthlyPaymentLabel.setPreferredSize(new Dimension(121,(int)monthlyPaymentLabel.getPreferredSize().getHeight()));
        
    	/*
    	 * Top and bottom panels
    	 */
    	
    	JPanel contractHireTermTypePanel = new JPanel();
    	// Each field sits in its own left-aligned, gap-free FlowLayout wrapper so the GridLayout
    	// cell stretches the wrapper, not the field, and the field keeps its preferred size.
    	contractHireTermTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	contractHireTermTypePanel.add(contractHireTermType);
    	JPanel contractHireMileagePanel = new JPanel();
    	contractHireMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	contractHireMileagePanel.add(contractHireMileage);
    	JPanel contractHireExcessMileagePanel = new JPanel();
    	contractHireExcessMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	contractHireExcessMileagePanel.add(contractHireExcessMileage);
    	
        JPanel topLabelsPanel = new JPanel();
        // One row with as many columns as needed; the vertical gap has no effect with a single
        // row, and the 60-pixel right border sets the space between the caption and the combo.
        topLabelsPanel.setLayout(new GridLayout(1,0,0,7));
        topLabelsPanel.add(new JLabel("Term type: "));
        topLabelsPanel.setBorder(new EmptyBorder(0,0,0,60));
        
        JPanel topFieldsPanel = new JPanel();
        topFieldsPanel.setLayout(new GridLayout(1,0,0,3));
        topFieldsPanel.add(contractHireTermTypePanel);
    	
    	JPanel topPanel = new JPanel();
    	topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	topPanel.add(topLabelsPanel);
    	topPanel.add(topFieldsPanel);
    	topPanel.setBorder(new EmptyBorder(5,5,5,5));
    	
    	JPanel bottomLabelsPanel = new JPanel();
        // Labels and fields sit in separate grids, so the first label pairs with the first field
        // purely by position; adding a row means adding it to both grids in the same order.
        bottomLabelsPanel.setLayout(new GridLayout(2,0,0,7));
        bottomLabelsPanel.add(new JLabel("Annual mileage allowance: "));
        bottomLabelsPanel.add(new JLabel("Excess mileage charge: "));
        
        JPanel bottomFieldsPanel = new JPanel();
        bottomFieldsPanel.setLayout(new GridLayout(2,0,0,3));
        bottomFieldsPanel.add(contractHireMileagePanel);
        bottomFieldsPanel.add(contractHireExcessMileagePanel);
    	
    	JPanel bottomPanel = new JPanel();
    	bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	bottomPanel.add(bottomLabelsPanel);
    	bottomPanel.add(bottomFieldsPanel);
    	bottomPanel.setBorder(new EmptyBorder(5,5,5,5));

	    // North holds the term type, center the two detail columns and south the mileage fields,
	    // with a 5-pixel gap between them.
	    setLayout(new BorderLayout(0,5));
	    
	    add(topPanel, BorderLayout.NORTH);
	    // Built during construction, after both payment labels have their fixed width, so the
	    // sized label objects are the ones placed in the grid.
	    add(detailsPanel(), BorderLayout.CENTER);
	    add(bottomPanel, BorderLayout.SOUTH);
	    this.setBorder(new EmptyBorder(5,5,5,5));
	        
	}
	

	/**
	 * Completes the construction of the details panel.
	 */
	private JPanel detailsPanel() {
		
        // Wraps every column field in the same left-aligned, gap-free FlowLayout used in the
        // constructor, so each field keeps its preferred size inside its grid cell.
        JPanel term1Panel = new JPanel();
        term1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        term1Panel.add(term1);
        JPanel initialRental1Panel = new JPanel();
        initialRental1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        initialRental1Panel.add(initialRental1);
        JPanel numMonthlyPayments1Panel = new JPanel();
        numMonthlyPayments1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        numMonthlyPayments1Panel.add(numMonthlyPayments1);
        JPanel monthlyPayment1Panel = new JPanel();
        monthlyPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        monthlyPayment1Panel.add(monthlyPayment1);
        
        JPanel term2Panel = new JPanel();
        term2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        term2Panel.add(term2);
        JPanel initialRental2Panel = new JPanel();
        initialRental2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        initialRental2Panel.add(initialRental2);
        JPanel numMonthlyPayments2Panel = new JPanel();
        numMonthlyPayments2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        numMonthlyPayments2Panel.add(numMonthlyPayments2);
        JPanel monthlyPayment2Panel = new JPanel();
        monthlyPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        monthlyPayment2Panel.add(monthlyPayment2);

    	// One label column serves both field columns; its four rows must stay in the same order as
    	// fieldsPanel1 and fieldsPanel2, because GridLayout lines them up by index alone.
    	JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(4,0,0,7));
        labelsPanel.add(new JLabel("Term: "));
        labelsPanel.add(new JLabel("Advanced payment: "));
        // The live label fields are added, not copies, so text set later by the combo listener
        // shows here.
        labelsPanel.add(numMonthlyPaymentsLabel);
        labelsPanel.add(monthlyPaymentLabel);
        
        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(4,0,0,3));
        fieldsPanel1.add(term1Panel);
        fieldsPanel1.add(initialRental1Panel);
        fieldsPanel1.add(numMonthlyPayments1Panel);
        fieldsPanel1.add(monthlyPayment1Panel);
        
        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(4,0,0,3));
        fieldsPanel2.add(term2Panel);
        fieldsPanel2.add(initialRental2Panel);
        fieldsPanel2.add(numMonthlyPayments2Panel);
        fieldsPanel2.add(monthlyPayment2Panel);
        // The 10-pixel left border separates column 2 from column 1; column 1 sits directly
        // against the labels.
        fieldsPanel2.setBorder(new EmptyBorder(0,10,0,0));
    	
    	JPanel detailsPanel = new JPanel();
    	detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	detailsPanel.add(labelsPanel);
    	detailsPanel.add(fieldsPanel1);
    	detailsPanel.add(fieldsPanel2);
    	detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

    	return detailsPanel;
    	
	}

	
    /*
     * Screen methods
     */

	public void init() {

		// Not called by the constructor, so the owner must call it to right-align the text and
		// number fields and to give the amount fields Params.amountFormat.
		term1.setHorizontalAlignment(SwingConstants.RIGHT);
		initialRental1.setAmountFormat(Params.amountFormat);
		numMonthlyPayments1.setHorizontalAlignment(SwingConstants.RIGHT);
		monthlyPayment1.setAmountFormat(Params.amountFormat);

		term2.setHorizontalAlignment(SwingConstants.RIGHT);
		initialRental2.setAmountFormat(Params.amountFormat);
		numMonthlyPayments2.setHorizontalAlignment(SwingConstants.RIGHT);
		monthlyPayment2.setAmountFormat(Params.amountFormat);

	}
	
	public void clear() {
    	
    	/* 
    	 * Clear the screen ready to enter a new record.
    	 */
    	
		term1.setText("");
		// Each reset has its own try so an exception from one field does not stop the rest from
		// being blanked; the term type selection is left as it is.
		try {initialRental1.setAmount("");}catch(Exception e){;}
		try {numMonthlyPayments1.setNumber("");}catch(Exception e){;}
		try {monthlyPayment1.setAmount("");}catch(Exception e){;}
		
		term2.setText("");
		try {initialRental2.setAmount("");}catch(Exception e){;}
		try {numMonthlyPayments2.setNumber("");}catch(Exception e){;}
		try {monthlyPayment2.setAmount("");}catch(Exception e){;}

		try {contractHireMileage.setNumber("");}catch(Exception e){;}
		contractHireExcessMileage.setText("");
    
	}
	
    /**
     * The stored ID is what later save, modified and find() calls use until another find, save or
     * copy replaces it.
     */
    public void find(long orderQuoteID) {
        
    	/* 
    	 * Finds and displays details of the order quote contract hire details for order quote ID.
    	 */

        this.orderQuoteID = orderQuoteID;
        find();
        
    }

	/**
	 * Fills the columns from every row for the quote: ID 1 goes to column 1, ID 2 to column 2, and
	 * rows with any other ID are skipped. Fields are not cleared first, so a column with no
	 * matching row keeps whatever the screen already held.
	 */
	private void find() {
        
        int ID;
        String term;
        float initialRental;
        int numMonthlyPayments;
        float monthlyPayment;
    	
        // orderQuoteID is a long, so it goes into the where clause as a plain numeric literal.
        String query = 
            " select ID," +
            "        Term," +
            "        InitialRental," +
            "        NumMonthlyPayments," +
            "        MonthlyPayment " +
            "from   tblQuoteContractHire " +
            "where  QuoteID = " + orderQuoteID;

        try {

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                
        		ID                 = resultSet.getInt(1);
        		term               = resultSet.getString(2);
        		// Under JDBC, getFloat and getInt return 0 for a SQL NULL, so a null amount or
        		// count shows as zero.
        		initialRental      = resultSet.getFloat(3);
        		numMonthlyPayments = resultSet.getInt(4);
        		monthlyPayment     = resultSet.getFloat(5);
        		
    			if (ID == 1) {
    		        term1 .setText(term);
    		        initialRental1.setAmount(initialRental);
    		        numMonthlyPayments1.setNumber(numMonthlyPayments);
    		        monthlyPayment1.setAmount(monthlyPayment);
    			} else if (ID == 2) {
    		        term2 .setText(term);
    		        initialRental2.setAmount(initialRental);
    		        numMonthlyPayments2.setNumber(numMonthlyPayments);
    		        monthlyPayment2.setAmount(monthlyPayment);
    			}
        		
            }
            
            resultSet.close();

        }
        catch (SQLException ex) {
            
        	// Read errors are shown in a dialog rather than thrown, unlike save and
        	// loadFromTemplate, so callers of find are never told that loading failed.
        	JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            
        } catch (Exception ex) {
	        	      	
			JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

		}
        
	}

    public void add() {

    }
	
	/**
	 * Runs two independent passes, first for column 1 with ID 1 and then for column 2 with ID 2. A
	 * column whose term is empty and whose three numbers are all zero is deleted; otherwise a
	 * select decides between update and insert. Every SQLException is rethrown as a plain
	 * Exception carrying the SQL state and error code, so a failure in the column 1 pass stops
	 * column 2 from being written.
	 */
	public void save(long orderQuoteID) throws Exception {
    
		/*
		 * Saves the order quote contract hire details once an add/update has been performed.
		 */

		String saveStatement  = "";
		boolean update = false;
		// The unquoted text null becomes SQL NULL in the statement, which is what a blank term
		// stores.
		String term = "null";

		// Keeping the ID means a later modified call compares against the rows written here.
		this.orderQuoteID = orderQuoteID; 

		/*
		 * Check we have some contract hire details to save
		 */
		
		if (term1.getText().equals("") && initialRental1.getAmount() == 0 && numMonthlyPayments1.getNumber() == 0 && monthlyPayment1.getAmount() == 0) {
			
			/*
			 * No details to save, lets delete the record in the database if there is one there
			 */
			
	        saveStatement = 
	            " delete from tblQuoteContractHire " +
	            "where  QuoteID = " + this.orderQuoteID + " " +
	            "and    ID = 1";

	        // The delete runs even when no row exists; it then affects nothing, so a column left
	        // blank never needs an existence check.
	        try {
	            	            
	            DatabaseManager.executeUpdate("db_statement", saveStatement);
	    
	        } catch (SQLException ex) {

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

	        }
			
		} else {

	        /*
	         * We have some details to save, now we need to work out if we have to update or add.
	         */
	
	        if (!term1.getText().equals("")) {
	
		        // The surrounding single quotes turn the formatted text into a SQL string literal,
		        // in place of the unquoted null.
		        term = "'" + StringManager.SQLStringFormat(term1.getText()) + "'";
	        	
	        }
			
	        update = false;
	
	        // Selecting the constant 0 is enough, since only whether a row exists matters, not its
	        // contents.
	        String query = 
	            " select 0 " +
	            "from tblQuoteContractHire " +
	            "where  QuoteID = " + this.orderQuoteID + " " +
	            "and    ID = 1";
	
	        try {
	        	
	            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
	            // One row found means update; an empty result means insert.
	            if (resultSet.next()) {
	              update = true;
	            }
	            resultSet.close();
	        	
	        } catch (SQLException ex) {
		        	      	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	
			}
	        
	        if (update) {
	
	            saveStatement = 
                    " update tblQuoteContractHire " + 
                    "set    Term = " + term + ", " + 
                    "       InitialRental = " + initialRental1.getAmount() + ", " +
                    "       NumMonthlyPayments = " + numMonthlyPayments1.getNumber() + ", " +
                    "       MonthlyPayment = " + monthlyPayment1.getAmount() + " " +
                    "where  QuoteID = " + this.orderQuoteID + " " +
                    "and    ID = 1";
	          
	        } else {
	        	
	            // The ID is fixed at 1 so find and modified map this row back to column 1.
	            saveStatement = 
	        		" insert into tblQuoteContractHire " + 
	                "  (QuoteID, " +
	                "   ID, " + 
	                "   Term, " + 
	                "   InitialRental, " + 
	                "   NumMonthlyPayments, " + 
	                "   MonthlyPayment) " + 
	                "values (" +
	                 this.orderQuoteID + "," +
	                 1 + "," +
	                 term + "," +
	                 initialRental1.getAmount() + "," + 
                     numMonthlyPayments1.getNumber() + "," +
                     monthlyPayment1.getAmount() + ")";
	
	        }
	
	        try {
	            	            
	            DatabaseManager.executeUpdate("db_statement", saveStatement);
	    
	        }
	        catch (SQLException ex) {
	    
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	
	        }

		}
		
		/*
		 * Check we have some contract hire details to save
		 */
		
		if (term2.getText().equals("") && initialRental2.getAmount() == 0 && numMonthlyPayments2.getNumber() == 0 && monthlyPayment2.getAmount() == 0) {
			
			/*
			 * No details to save, lets delete the record in the database if there is one there
			 */
			
	        saveStatement = 
	            " delete from tblQuoteContractHire " +
	            "where  QuoteID = " + this.orderQuoteID + " " +
	            "and    ID = 2";

	        // Mirrors the column 1 delete with ID 2; the blank test is separate, so a blank column
	        // 1 and a filled column 2 leave only the ID 2 row.
	        try {
	            	            
	            DatabaseManager.executeUpdate("db_statement", saveStatement);
	    
	        } catch (SQLException ex) {

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

	        }
			
		} else {

	        /*
	         * We have some details to save, now we need to work out if we have to update or add.
	         */
	
	        term = "null";

	        // term was set back to "null" on the statement before, so a term quoted for row 1
	        // is not carried into row 2 when the row 2 term is blank.
	        if (!term2.getText().equals("")) {
	
		        term = "'" + StringManager.SQLStringFormat(term2.getText()) + "'";
	        	
	        }
			
	        // Cleared again so the existence result from the column 1 probe cannot carry over into
	        // the column 2 decision.
	        update = false;
	
	        String query = 
	            " select 0 " +
	            "from tblQuoteContractHire " +
	            "where  QuoteID = " + this.orderQuoteID + " " +
	            "and    ID = 2";
	
	        try {
	        	
	            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
	            if (resultSet.next()) {
	              update = true;
	            }
	            resultSet.close();
	        	
	        } catch (SQLException ex) {
		        	      	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	
			}
	        
	        // Same choice as for column 1, made only from the ID 2 probe just above.
	        if (update) {
	
	            saveStatement = 
                    " update tblQuoteContractHire " + 
                    "set    Term = " + term + ", " + 
                    "       InitialRental = " + initialRental2.getAmount() + ", " +
                    "       NumMonthlyPayments = " + numMonthlyPayments2.getNumber() + ", " +
                    "       MonthlyPayment = " + monthlyPayment2.getAmount() + " " +
                    "where  QuoteID = " + this.orderQuoteID + " " +
                    "and    ID = 2";
	          
	        } else {
	        	
	            // The ID is fixed at 2 so find and modified map this row back to column 2.
	            saveStatement = 
	        		" insert into tblQuoteContractHire " + 
	                "  (QuoteID, " +
	                "   ID, " + 
	                "   Term, " + 
	                "   InitialRental, " + 
	                "   NumMonthlyPayments, " + 
	                "   MonthlyPayment) " + 
	                "values (" +
	                 this.orderQuoteID + "," +
	                 2 + "," +
	                 term + "," +
	                 initialRental2.getAmount() + "," + 
                     numMonthlyPayments2.getNumber() + "," +
                     monthlyPayment2.getAmount() + ")";
	
	        }

	        try {
	            	            
	            DatabaseManager.executeUpdate("db_statement", saveStatement);
	    
	        }
	        catch (SQLException ex) {
	    
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	
	        }

		}

    }
	
	public void delete() throws Exception {

	}

	/**
	 * Re-reads the stored rows for orderQuoteID and checks every screen value against them, with
	 * no early exit, so one difference is enough for true. A column with no stored row compares as
	 * an empty term and zeros; for example, a blank column 2 with no ID 2 row counts as unchanged.
	 * Term type and the mileage fields are not checked.
	 */
	public boolean modified() {
		
		/*
		 * Check if any Contract Hire details have been modified.
		 */

		boolean modifiedFlag = false;
		
        // These locals share names with the screen fields, so below the bare names mean the stored
        // values and the this. forms mean the screen.
        String 	term1               = "";
        float 	initialRental1      = 0;
        int 	numMonthlyPayments1 = 0;
        float 	monthlyPayment1     = 0;
        
        String 	term2               = "";
        float 	initialRental2      = 0;
        int 	numMonthlyPayments2 = 0;
        float 	monthlyPayment2     = 0;
		
        int ID = 0;
        String term;
        float initialRental;
        int numMonthlyPayments;
        float monthlyPayment;
        
        String query = 
            " select ID," +
            "        Term," +
            "        InitialRental," +
            "        NumMonthlyPayments," +
            "        MonthlyPayment " +
            "from   tblQuoteContractHire " +
            "where  QuoteID = " + orderQuoteID;

        try {

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                
        		ID                 = resultSet.getInt(1);
        		term               = resultSet.getString(2);
        		initialRental      = resultSet.getFloat(3);
        		numMonthlyPayments = resultSet.getInt(4);
        		monthlyPayment     = resultSet.getFloat(5);

    			if (ID == 1) {
                
    				term1               = term;
    				initialRental1      = initialRental;
    				numMonthlyPayments1 = numMonthlyPayments;
    				monthlyPayment1     = monthlyPayment;
    				
    		        // A NULL term from the database becomes empty text so it equals an empty
    		        // field; without this, equals would throw on null.
    		        if (term1 == null) {
    		        	
    		        	term1      = "";
    		        	
    		        }
    		        
    			} else if (ID == 2) {
    				
    				term2               = term;
    				initialRental2      = initialRental;
    				numMonthlyPayments2 = numMonthlyPayments;
    				monthlyPayment2     = monthlyPayment;
    				
    		        if (term2 == null) {
    		        	
    		        	term2      = "";
    		        	
    		        }
    				
    			}
            }
            
            resultSet.close();

        } catch (Exception ex) {
        	
        	// Any failure while reading, SQLException or otherwise, is reported as not modified.
        	return false;
        	
        }

        if (!term1.equals(this.term1.getText())) {

        	modifiedFlag = true;
        	
        }

        // Both sides pass through Params.round with 2 and a float cast before the exact != test,
        // so the stored and screen amounts count as equal whenever those results match.
        if ((float)Params.round(initialRental1, 2) != (float)Params.round(this.initialRental1.getAmount(), 2)) {

        	modifiedFlag = true;
        	
        }
        
        // Payment counts are ints and are compared exactly, with no rounding.
        if (numMonthlyPayments1 != this.numMonthlyPayments1.getNumber()) {

        	modifiedFlag = true;
        	
        }

        if ((float)Params.round(monthlyPayment1, 2) != (float)Params.round(this.monthlyPayment1.getAmount(), 2)) {

        	modifiedFlag = true;
        	
        }
       
        // Column 2 gets the same four checks as column 1, against the ID 2 values.
        if (!term2.equals(this.term2.getText())) {

        	modifiedFlag = true;
        	
        }

        if ((float)Params.round(initialRental2, 2) != (float)Params.round(this.initialRental2.getAmount(), 2)) {

        	modifiedFlag = true;
        	
        }
        
        if (numMonthlyPayments2 != this.numMonthlyPayments2.getNumber()) {

        	modifiedFlag = true;
        	
        }

        if ((float)Params.round(monthlyPayment2, 2) != (float)Params.round(this.monthlyPayment2.getAmount(), 2)) {

        	modifiedFlag = true;
        	
        }
       
		return modifiedFlag;
		
	}
	
    public void copy() {

        /*
         * Reset the order quote ID to 0 so the details are saved afresh.
         */

    	orderQuoteID = 0;
    	
    }

	/**
	 * Clears both columns before loading, unlike find, so a template with no row for a column
	 * leaves that column blank. Rows with IDs 1 and 2 in tblQuoteTemplateContractHire fill columns
	 * 1 and 2. orderQuoteID is unchanged, so modified still compares against the current quote's
	 * stored rows and reports the template values as changes. SQLExceptions are rethrown with
	 * state and code; other exceptions pass through as they are.
	 */
	public void loadFromTemplate(long quoteTemplateID) throws Exception {

		/*
		 * Load the contract hire details from the quote template into the screen fields
		 */
		
        int ID;
		
        String term;
        float initialRental;
        int numMonthlyPayments;
        float monthlyPayment;

        // Only the two columns are cleared here; the term type and mileage fields keep their
        // current values.
        term1.setText("");
		try {initialRental1.setAmount("");}catch(Exception e){;}
		try {numMonthlyPayments1.setNumber("");}catch(Exception e){;}
		try {monthlyPayment1.setAmount("");}catch(Exception e){;}
        
        term2.setText("");
		try {initialRental2.setAmount("");}catch(Exception e){;}
		try {numMonthlyPayments2.setNumber("");}catch(Exception e){;}
		try {monthlyPayment2.setAmount("");}catch(Exception e){;}
		
        String query = 
            " select ID," +
            "        Term," +
            "        InitialRental," +
            "        NumMonthlyPayments," +
            "        MonthlyPayment " +
            "from   tblQuoteTemplateContractHire " +
            "where  QuoteTemplateID = " + quoteTemplateID;

        try {

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                
        		ID                 = resultSet.getInt(1);
        		term               = resultSet.getString(2);
        		initialRental      = resultSet.getFloat(3);
        		numMonthlyPayments = resultSet.getInt(4);
        		monthlyPayment     = resultSet.getFloat(5);
        		
            	if (ID == 1) {
	        		
    		        term1              .setText(term);
    		        initialRental1     .setAmount(initialRental);
    		        numMonthlyPayments1.setNumber(numMonthlyPayments);
    		        monthlyPayment1    .setAmount(monthlyPayment);
    		        
            	} else if (ID == 2) {
        		
			        term2              .setText(term);
			        initialRental2     .setAmount(initialRental);
			        numMonthlyPayments2.setNumber(numMonthlyPayments);
			        monthlyPayment2    .setAmount(monthlyPayment);

            	}
        		
            }
            
            resultSet.close();

        } catch (SQLException ex) {
	        	      	
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}
        
	}
	
	/**
	 * The index goes straight to setSelectedIndex, which rejects anything below -1 or beyond the
	 * last item with an IllegalArgumentException.
	 */
	public void setContractHireTermType(int contractHireTermType) {
		
		this.contractHireTermType.setSelectedIndex(contractHireTermType);
		
	}
	
	public void setContractHireMileage(int contractHireMileage) {
		
		// Setters and getters for term type and mileage only move values between the owner and the
		// screen; save does not persist them.
		this.contractHireMileage.setNumber(contractHireMileage);
		
	}
	
	public void setContractHireExcessMileage(String contractHireExcessMileage) {
		
		this.contractHireExcessMileage.setText(contractHireExcessMileage);
		
	}
	
	public int getContractHireTermType() {
		
		// Returns -1 when nothing is selected.
		return contractHireTermType.getSelectedIndex();
		
	}
	
	public int getContractHireMileage() {
		
		return contractHireMileage.getNumber();
		
	}
	
	public String getContractHireExcessMileage() {
		
		return contractHireExcessMileage.getText();
		
	}
	
}
