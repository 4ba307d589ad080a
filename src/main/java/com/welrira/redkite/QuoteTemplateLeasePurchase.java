/*
 * A Swing panel that edits two lease-purchase options side by side and keeps them in
 * tblQuoteTemplateLeasePurchase as rows with ID 1 and ID 2 under one QuoteTemplateID. The
 * constructor builds the layout, and init() then applies number formats to the fields. find(long)
 * records the template id and loads the stored rows into the fields. save(long) writes each option
 * column independently: it deletes the row when all four values are zero, and otherwise updates
 * the row or inserts a new one. modified() re-reads the stored rows and compares them with the
 * fields; it and find() both use the quoteTemplateID shared with save() and copy().
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class QuoteTemplateLeasePurchase extends JPanel {
    private Object parent;
    /**
     * Key for every query here; it stays 0 until find(long) or save(long) sets it, and copy() puts
     * it back to 0.
     */
    private long quoteTemplateID = 0;

	/**
	 * First option column, read from and written to the row with ID 1.
	 */
	private AmountField customerDeposit1 = new AmountField(10);
	private NumberField numMonthlyPayments1 = new NumberField(10);
	private AmountField monthlyPayment1 = new AmountField(10);
	private AmountField balloonPayment1 = new AmountField(10);

	/**
	 * Second option column, read from and written to the row with ID 2.
	 */
	private AmountField customerDeposit2 = new AmountField(10);
	private NumberField numMonthlyPayments2 = new NumberField(10);
	private AmountField monthlyPayment2 = new AmountField(10);
	private AmountField balloonPayment2 = new AmountField(10);
	
    /**
     * The details panel goes in BorderLayout.NORTH, so it keeps its preferred height instead of
     * stretching to fill the panel.
     */
    QuoteTemplateLeasePurchase(Object parent) {
        this.parent = parent;

        setLayout(new BorderLayout(0, 5));
        
        add(detailsPanel(), BorderLayout.NORTH);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    private JPanel detailsPanel() {
		// Each field sits in its own left-aligned FlowLayout panel, so the GridLayout cell holding
		// it does not stretch the field to the cell's width.
		JPanel customerDeposit1Panel = new JPanel();
		customerDeposit1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerDeposit1Panel.add(customerDeposit1);

		JPanel numMonthlyPayments1Panel = new JPanel();
		numMonthlyPayments1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		numMonthlyPayments1Panel.add(numMonthlyPayments1);

		JPanel monthlyPayment1Panel = new JPanel();
		monthlyPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		monthlyPayment1Panel.add(monthlyPayment1);

		JPanel balloonPayment1Panel = new JPanel();
		balloonPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		balloonPayment1Panel.add(balloonPayment1);

		JPanel customerDeposit2Panel = new JPanel();
		customerDeposit2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerDeposit2Panel.add(customerDeposit2);

		JPanel numMonthlyPayments2Panel = new JPanel();
		numMonthlyPayments2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		numMonthlyPayments2Panel.add(numMonthlyPayments2);

		JPanel monthlyPayment2Panel = new JPanel();
		monthlyPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		monthlyPayment2Panel.add(monthlyPayment2);

		JPanel balloonPayment2Panel = new JPanel();
		balloonPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		balloonPayment2Panel.add(balloonPayment2);

		JPanel labelsPanel = new JPanel();
		// With 4 rows and 0 columns, GridLayout works out the column count from the component
		// count, so the four labels form a single column, one label per field row.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel.add(new JLabel("Customer deposit: "));
		labelsPanel.add(new JLabel("Number of months: "));
		labelsPanel.add(new JLabel("Monthly payment: "));
		labelsPanel.add(new JLabel("Balloon payment: "));

		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel1.add(customerDeposit1Panel);
		fieldsPanel1.add(numMonthlyPayments1Panel);
		fieldsPanel1.add(monthlyPayment1Panel);
		fieldsPanel1.add(balloonPayment1Panel);

		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel2.add(customerDeposit2Panel);
		fieldsPanel2.add(numMonthlyPayments2Panel);
		fieldsPanel2.add(monthlyPayment2Panel);
		fieldsPanel2.add(balloonPayment2Panel);
		// The 10-pixel left inset separates the second option column from the first.
		fieldsPanel2.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel detailsPanel = new JPanel();
		// Left-aligned flow places the labels, option 1 and option 2 in a row from left to right.
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel1);
		detailsPanel.add(fieldsPanel2);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		return detailsPanel;
    }
    
    /**
     * Reads Params.amountFormat at call time, so that format must already be set in Params when
     * this runs.
     */
    public void init() {
        customerDeposit1.setAmountFormat(Params.amountFormat);
        monthlyPayment1.setAmountFormat(Params.amountFormat);
        balloonPayment1.setAmountFormat(Params.amountFormat);

        customerDeposit2.setAmountFormat(Params.amountFormat);
        monthlyPayment2.setAmountFormat(Params.amountFormat);
        balloonPayment2.setAmountFormat(Params.amountFormat);

        numMonthlyPayments1.setHorizontalAlignment(NumberField.RIGHT);
        numMonthlyPayments2.setHorizontalAlignment(NumberField.RIGHT);
    }
    
    /**
     * Each setter has its own try, so a failure on one field still lets the remaining fields be
     * blanked.
     */
    public void clear() {
    	try {customerDeposit1.setAmount("");} catch (Exception e) {}
    	try {numMonthlyPayments1.setNumber("");} catch (Exception e) {}
    	try {monthlyPayment1.setAmount("");} catch (Exception e) {}
    	try {balloonPayment1.setAmount("");} catch (Exception e) {}

    	try {customerDeposit2.setAmount("");} catch (Exception e) {}
    	try {numMonthlyPayments2.setNumber("");} catch (Exception e) {}
    	try {monthlyPayment2.setAmount("");} catch (Exception e) {}
    	try {balloonPayment2.setAmount("");} catch (Exception e) {}
    }
    
    /**
     * Stores the id first so that the private find() and a later modified() query the same
     * template.
     */
    public void find(long quoteTemplateID) {
		this.quoteTemplateID = quoteTemplateID;
		find();
    }

    private void find() {
    	// Fetches every option row of the template; the ID column decides which column of fields a
    	// row fills.
    	String query =
    			" select ID," +
    			"        CustomerDeposit," +
    			"        NumMonthlyPayments," +
    			"        MonthlyPayment," +
    			"        BalloonPayment " +
    			"from   tblQuoteTemplateLeasePurchase " +
    			"where  QuoteTemplateID = " + quoteTemplateID;

        try {
	        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
    		// Rows with an ID other than 1 or 2 are ignored. If a row is absent, its fields keep
    		// whatever they showed before, so call clear() first when a blank column is wanted.
    		while (resultSet.next()) {
    			int ID = resultSet.getInt(1);
    			float customerDeposit = resultSet.getFloat(2);
    			int numMonthlyPayments = resultSet.getInt(3);
    			float monthlyPayment = resultSet.getFloat(4);
    			float balloonPayment = resultSet.getFloat(5);
    			
    			if (ID == 1) {
	    			customerDeposit1.setAmount(customerDeposit);
	    			numMonthlyPayments1.setNumber(numMonthlyPayments);
	    			monthlyPayment1.setAmount(monthlyPayment);
	    			balloonPayment1.setAmount(balloonPayment);
    			} else if (ID == 2) {
	    			customerDeposit2.setAmount(customerDeposit);
	    			numMonthlyPayments2.setNumber(numMonthlyPayments);
	    			monthlyPayment2.setAmount(monthlyPayment);
	    			balloonPayment2.setAmount(balloonPayment);
    			}
    		}

    		resultSet.close();
        } catch (SQLException ex) {
        	// Errors are shown in a dialog and not passed on. SQL errors also show the SQLState
        	// and vendor error code, and a failure part-way through can leave some fields already
        	// filled.
        	JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error",JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
        	JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    public void add() {
    }

    /**
     * Handles option 1 completely, then option 2. If a statement for option 2 fails, the statement
     * for option 1 has already run. Each SQLException is rethrown as a plain Exception whose
     * message carries the SQLState and error code.
     */
    public void save(long quoteTemplateID) throws Exception {
    	this.quoteTemplateID = quoteTemplateID;

    	// An all-zero column counts as no option, so its row is deleted rather than stored as
    	// zeros. For example, deposit 0, months 0, payment 0 and balloon 0 gives a delete, while
    	// deposit 500 with the other three at 0 is saved.
    	if (customerDeposit1.getAmount() == 0 &&
    		numMonthlyPayments1.getNumber() == 0 &&
    		monthlyPayment1.getAmount() == 0 &&
    		balloonPayment1.getAmount() == 0) {
        	String saveStatement =
        			" delete from tblQuoteTemplateLeasePurchase " +
        			"where  QuoteTemplateID = " + quoteTemplateID + " " +
        			"and    ID = 1";
			try {
				DatabaseManager.executeUpdate("db_statement",saveStatement);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
    	} else {
        	String saveStatement = "";
        	boolean update = false;

        	// Only the existence of a row matters here, so the query selects a constant; finding
        	// any row leads to an update, and finding none leads to an insert.
        	String query = " select 0 from tblQuoteTemplateLeasePurchase where  QuoteTemplateID = " + this.quoteTemplateID + " and    ID = 1";

        	try {
        		ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
        		if (resultSet.next()) {
        			update = true;
        		}
        		resultSet.close();
        	} catch (SQLException ex) {
        		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        	}

        	if (update) {
        		saveStatement = " update tblQuoteTemplateLeasePurchase set" +
        				 		"    CustomerDeposit = " + customerDeposit1.getAmount() + "," +
        				 		"        NumMonthlyPayments = " + numMonthlyPayments1.getNumber() + "," +
        				 		"        MonthlyPayment = " + monthlyPayment1.getAmount() + "," +
        				 		"        BalloonPayment = " + balloonPayment1.getAmount() + " " +
        				 		"where  QuoteTemplateID = " + this.quoteTemplateID + " " +
        				 		"and    ID = 1";
        	} else {
        		// On insert, the literal 1 is the ID that find() and modified() later use to map
        		// this row back to the first column.
        		saveStatement = " insert into tblQuoteTemplateLeasePurchase " +
        						"  (" +
        						"QuoteTemplateID," +
        						"    ID," +
        						"    CustomerDeposit," +
        						"    NumMonthlyPayments," +
        						"    MonthlyPayment," +
        						"    BalloonPayment" +
        						") values (" +
        						this.quoteTemplateID + "," +
        						1 + "," +
        						customerDeposit1.getAmount() + "," +
        						numMonthlyPayments1.getNumber() + "," +
        						monthlyPayment1.getAmount() + "," +
        						balloonPayment1.getAmount() +
        						")";
	        } 

        	try {
        		DatabaseManager.executeUpdate("db_statement",saveStatement);
        	} catch (SQLException ex) {
        		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        	}
    	}

    	// Same delete, update or insert sequence as above, applied to the second column and the
    	// row with ID 2.
    	if (customerDeposit2.getAmount() == 0 &&
        	numMonthlyPayments2.getNumber() == 0 &&
        	monthlyPayment2.getAmount() == 0 &&
        	balloonPayment2.getAmount() == 0) {
    		String saveStatement =
    				" delete from tblQuoteTemplateLeasePurchase " +
    				"where  QuoteTemplateID = " + quoteTemplateID + " " +
    				"and    ID = 2";
    		try {
    			DatabaseManager.executeUpdate("db_statement",saveStatement);
    		} catch (SQLException ex) {
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}
    	} else {
    		String saveStatement = "";
    		boolean update = false;

    		String query = " select 0 from tblQuoteTemplateLeasePurchase where  QuoteTemplateID = " + this.quoteTemplateID + " and    ID = 2";

    		try {
    			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
    			if (resultSet.next()) {
    				update = true;
    			}
    			resultSet.close();
    		} catch (SQLException ex) {
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}

    		if (update) {
    			saveStatement = " update tblQuoteTemplateLeasePurchase set" +
    				 			"    CustomerDeposit = " + customerDeposit2.getAmount() + "," +
    				 			"        NumMonthlyPayments = " + numMonthlyPayments2.getNumber() + "," +
    				 			"        MonthlyPayment = " + monthlyPayment2.getAmount() + "," +
    				 			"        BalloonPayment = " + balloonPayment2.getAmount() + " " +
    				 			"where  QuoteTemplateID = " + this.quoteTemplateID + " " +
    				 			"and    ID = 2";
    		} else {
    			saveStatement = " insert into tblQuoteTemplateLeasePurchase " +
    							"  (" +
    							"QuoteTemplateID," +
    							"    ID," +
    							"    CustomerDeposit," +
    							"    NumMonthlyPayments," +
    							"    MonthlyPayment," +
    							"    BalloonPayment" +
    							") values (" +
    							this.quoteTemplateID + "," +
    							2 + "," +
    							customerDeposit2.getAmount() + "," +
    							numMonthlyPayments2.getNumber() + "," +
    							monthlyPayment2.getAmount() + "," +
    							balloonPayment2.getAmount() +
    							")";
		        } 

    		try {
    			DatabaseManager.executeUpdate("db_statement",saveStatement);
    		} catch (SQLException ex) {
    			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    		}
    	}
    }

    public void delete() throws Exception {
    }

    /**
     * The locals shadow the fields of the same names, so the field values are reached through
     * this. A missing row leaves its locals at 0, which makes an absent row equal to an all-zero
     * column, the same rule save() uses to delete. Any failure while reading returns false,
     * meaning not modified.
     */
    public boolean modified() {
    	boolean modifiedFlag = false;
    	float customerDeposit1 = 0;
    	int numMonthlyPayments1 = 0;
    	float monthlyPayment1 = 0;
    	float balloonPayment1 = 0;

    	float customerDeposit2 = 0;
    	int numMonthlyPayments2 = 0;
    	float monthlyPayment2 = 0;
    	float balloonPayment2 = 0;

		String query =
				" select ID," +
				"        CustomerDeposit," +
				"        NumMonthlyPayments," +
				"        MonthlyPayment," +
				"        BalloonPayment " +
				"from   tblQuoteTemplateLeasePurchase " +
				"where  QuoteTemplateID = " + quoteTemplateID;

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			// A row whose ID is neither 1 nor 2 leaves the locals unchanged.
			while (resultSet.next()) {
				int ID = resultSet.getInt(1);
				float customerDeposit = resultSet.getFloat(2);
				int numMonthlyPayments = resultSet.getInt(3);
				float monthlyPayment = resultSet.getFloat(4);
				float balloonPayment = resultSet.getFloat(5);
				
				if (ID == 1) {
					customerDeposit1 = customerDeposit;
					numMonthlyPayments1 = numMonthlyPayments;
					monthlyPayment1 = monthlyPayment;
					balloonPayment1 = balloonPayment;
				} else if (ID == 2) {
					customerDeposit2 = customerDeposit;
					numMonthlyPayments2 = numMonthlyPayments;
					monthlyPayment2 = monthlyPayment;
					balloonPayment2 = balloonPayment;
				}
			}
			
 			resultSet.close();
		} catch (Exception ex) {
			return false;
		}

		// Both the stored value and the field value go through Params.round(..., 2) and a float
		// cast before the comparison, so they are compared at the same precision.
		if ((float)Params.round(customerDeposit1, 2) != (float)Params.round(this.customerDeposit1.getAmount(), 2)) {
			modifiedFlag = true;
		}
		// Month counts are whole numbers, so they are compared directly without rounding.
		if (numMonthlyPayments1 != this.numMonthlyPayments1.getNumber()) {
			modifiedFlag = true;
		}
		if ((float)Params.round(monthlyPayment1, 2) != (float)Params.round(this.monthlyPayment1.getAmount(), 2)) {
			modifiedFlag = true;
		}
		if ((float)Params.round(balloonPayment1, 2) != (float)Params.round(this.balloonPayment1.getAmount(), 2)) {
			modifiedFlag = true;
		}
		if ((float)Params.round(customerDeposit2, 2) != (float)Params.round(this.customerDeposit2.getAmount(), 2)) {
			modifiedFlag = true;
		}
		if (numMonthlyPayments2 != this.numMonthlyPayments2.getNumber()) {
			modifiedFlag = true;
		}
		if ((float)Params.round(monthlyPayment2, 2) != (float)Params.round(this.monthlyPayment2.getAmount(), 2)) {
			modifiedFlag = true;
		}
		if ((float)Params.round(balloonPayment2, 2) != (float)Params.round(this.balloonPayment2.getAmount(), 2)) {
			modifiedFlag = true;
		}

		// All eight comparisons run, and any single difference makes the result true.
		return modifiedFlag;
    }

    /**
     * Only the id is reset, so the field values stay on screen. A later save(newId) writes them
     * under the new template, inserting rows where none exist for that id. Until then, find() and
     * modified() query QuoteTemplateID 0.
     */
    public void copy() {
    	quoteTemplateID = 0;
    }
}
