/*
 * Edits the single parameters row (ID 1 in tblParameters): the VAT rate and two enquiry email
 * standard letters, each with a number of days. init loads the standard letters into both combos
 * and two parallel vectors, then find copies the row onto the screen, or clears the screen when no
 * row exists. save inserts or updates row 1 from the screen, and modified compares the stored row
 * with the screen. Letters are shown by name but stored by ID, so every conversion goes through
 * the parallel vectors.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class Parameters extends JPanel implements ApplicationScreenInterface {

	 private	JTabbedPane 	parametersPane = new JTabbedPane();  
	 
	 private    AmountField     vatRate = new AmountField(4);
	 
	 private    JComboBox      enquiryStandardLetter1 = new JComboBox();
	 private    NumberField    enquiryLetter1Days = new NumberField(4);
	 private    JComboBox      enquiryStandardLetter2 = new JComboBox();
	 private    NumberField    enquiryLetter2Days = new NumberField(4);
	 
	    
	 /**
	  * The two vectors are kept index-aligned with each other and with the combo items. Element 0
	  * is ID 0 paired with the blank name, followed by each letter in name order.
	  */
	 private    Vector<Integer> standardLetterIDs = new Vector<Integer>();
	 private    Vector<String>  standardLetterNames = new Vector<String>();
	 
     /**
      * Only the layout is built here; no data is read until init.
      */
     Parameters() {
	     
 		 parametersPane.add("VAT",setupVATPanel());

	 	 parametersPane.add("Enquiry Emails",setupEnquiryEmailPanel());

	
 		 Box workBox = Box.createVerticalBox();
	        
		 workBox.add(Box.createVerticalStrut(60));
		 workBox.add(parametersPane); 

	 	 setLayout(new FlowLayout(FlowLayout.CENTER,0,0));     

	 	 add(workBox);
	 	 
	}
  
    private JPanel setupVATPanel() {
 	   	
    	JPanel vatPanel = new JPanel();
    	vatPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

    	vatPanel.add(new JLabel("VAT rate: "));
    	vatPanel.add(vatRate);
    	vatPanel.add(new JLabel("%"));
     	 
     	JPanel panel = new JPanel();
    	
    	panel.setLayout(new BorderLayout(0,5));
    	
    	panel.add(vatPanel,BorderLayout.NORTH);
     	 
    	panel.setBorder(new EmptyBorder(5,5,5,5));
    	 
    	return panel;
 	}
    
	private JPanel setupEnquiryEmailPanel() {
		enquiryStandardLetter1.setEditable(false);
		enquiryStandardLetter1.setBackground(Color.white);
		enquiryStandardLetter1.setFont(enquiryStandardLetter1.getFont().deriveFont(Font.PLAIN));	  
		enquiryStandardLetter1.setPreferredSize(new Dimension(400, 20));	 

		enquiryStandardLetter2.setEditable(false);
		enquiryStandardLetter2.setBackground(Color.white);
		enquiryStandardLetter2.setFont(enquiryStandardLetter2.getFont().deriveFont(Font.PLAIN));	  
		enquiryStandardLetter2.setPreferredSize(new Dimension(400, 20));	 

		JPanel enquiryStandardLetter1Panel = new JPanel();
		enquiryStandardLetter1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		enquiryStandardLetter1Panel.add(enquiryStandardLetter1);
		enquiryStandardLetter1Panel.add(new JLabel("     After: "));
		enquiryStandardLetter1Panel.add(enquiryLetter1Days);
		enquiryStandardLetter1Panel.add(new JLabel(" days"));

		JPanel enquiryStandardLetter2Panel = new JPanel();
		enquiryStandardLetter2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		enquiryStandardLetter2Panel.add(enquiryStandardLetter2);
		enquiryStandardLetter2Panel.add(new JLabel("     After: "));
		enquiryStandardLetter2Panel.add(enquiryLetter2Days);
		enquiryStandardLetter2Panel.add(new JLabel(" days"));
	   
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2,0,0,7));
		labelsPanel.add(new JLabel("Email standard letter: "));
		labelsPanel.add(new JLabel("Email standard letter: "));		

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2,0,0,3));
		fieldsPanel.add(enquiryStandardLetter1Panel);
		fieldsPanel.add(enquiryStandardLetter2Panel);

		JPanel parameterPanel = new JPanel();
		parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      
		parameterPanel.add(labelsPanel);
		parameterPanel.add(fieldsPanel);
	   	
		parameterPanel.setBorder(new EmptyBorder(5,5,5,5));
	   				
		return parameterPanel;
	}
	
	/**
	 * Returns the name paired with the ID, or null when no letter loaded from tblStandardLetter
	 * has that ID. ID 0 maps to the blank name.
	 */
	private String getStandardLetterName(Integer standardLetterID) {
   	
    	String standardLetterName = null;
    	
    	int i = standardLetterIDs.indexOf(standardLetterID);
    	if (i >= 0) standardLetterName = standardLetterNames.elementAt(i);
    	
    	return standardLetterName;
    }
    
    /**
     * Returns 0 for a blank or unknown name, so an empty selection is stored as 0. When names are
     * duplicated, indexOf finds the first match, so the ID of the first such letter in name order
     * is returned.
     */
    private int getStandardLetterID(String standardLetterName) {
   	
    	int standardLetterID = 0;
    	
    	int i = standardLetterNames.indexOf(standardLetterName);
    	if (i >= 0) standardLetterID = standardLetterIDs.elementAt(i);
    	
    	return standardLetterID;
    }    
	
	private void getStandardLetters() throws Exception {
		  
		 // Combos and vectors are cleared together and refilled in the same order to keep their
		 // indexes aligned.
		 enquiryStandardLetter1.removeAllItems();
		 enquiryStandardLetter2.removeAllItems();
		 
		 standardLetterIDs.removeAllElements();
		 standardLetterNames.removeAllElements();
		 
		 enquiryStandardLetter1.addItem("");
		 enquiryStandardLetter2.addItem("");		 
		 
		 // Pairing ID 0 with the blank entry lets the two lookup methods map "no letter" to 0 and
		 // back.
		 standardLetterIDs.addElement(new Integer(0));
		 standardLetterNames.addElement("");

		 String query = " select ID,\t Name" +
		 				" from\t tblStandardLetter" +
						" order by Name";
		  
		 try {
		 
			 ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);	
			 
			 while (resultSet.next()) {
					
				 int standardLetterID = resultSet.getInt(1);
					
				 String standardLetterName = resultSet.getString(2); if (standardLetterName != null) standardLetterName = standardLetterName.trim();
					
				 enquiryStandardLetter1.addItem(standardLetterName);
				 enquiryStandardLetter2.addItem(standardLetterName);
				 
				 standardLetterIDs.addElement(new Integer(standardLetterID));
				 standardLetterNames.addElement(standardLetterName);				 		    
			 }
			 
			 resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}	     
	}
	  
    private void checkMand() throws Exception {
	    
	    	
    }  
	    
    /**
     * Letters must load before find, because find selects combo items by name. A failure while
     * loading letters is reported, and the combos are then left without the letters.
     */
    public void init() {
    	
		 vatRate.setAmountFormat(Params.percentageFormat);
		 
		 try {getStandardLetters();} catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the standard letters\n" + ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}  
		 
		 find();
		 
		 vatRate.requestFocus(); 
    }
    
    public void clearFilter() {
   	    	
    }

    public void clear() {

    	// Field setters that throw are ignored, so clearing always reaches every field. Index 0
    	// selects the blank letter entry.
    	try {vatRate.setAmount(null);} catch (Exception ex) {}
    	
    	enquiryStandardLetter1.setSelectedIndex(0); 
    	try {enquiryLetter1Days.setNumber("");} catch (Exception ex) {}
    	enquiryStandardLetter2.setSelectedIndex(0);
    	try {enquiryLetter2Days.setNumber("");} catch (Exception ex) {}
    }
    
    /**
     * Selects letters by name through getStandardLetterName, so the vectors must already be
     * filled; a stored ID of 0 selects the blank entry. SQL and other errors are reported in a
     * message box rather than thrown.
     */
    public void find() {
     	    	

    	String query = " select VATRate," +
    				   "        EnquiryStandardLetterID1," +
    				   "        EnquiryLetter1Days," +
    				   "        EnquiryStandardLetterID2," +
    				   "        EnquiryLetter2Days" +
    				   " from   tblParameters" +
    				   " where  ID = 1";
	    
		try {
	   	                 
	     	 ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

	     	 if (resultSet.next()) {
	     	   			     		
	   		 	   vatRate.setAmount(resultSet.getDouble(1));

	   		 	   int enquiryStandardLetterID1 = resultSet.getInt(2);
	   		 	   enquiryLetter1Days.setNumber(resultSet.getInt(3));
	   		 	   int enquiryStandardLetterID2 = resultSet.getInt(4);
	   		 	   enquiryLetter2Days.setNumber(resultSet.getInt(5));
	   		 	   
	   		 	   enquiryStandardLetter1.setSelectedItem(getStandardLetterName(new Integer(enquiryStandardLetterID1)));
	   		 	   enquiryStandardLetter2.setSelectedItem(getStandardLetterName(new Integer(enquiryStandardLetterID2)));	   		 	   
	   		}
	   		else clear();

	     	resultSet.close();
		}
			
		catch (SQLException ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);}
		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,"Could not read the parameter details\n" + ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
    }
    
    public void add() {
   	    	
    }

    public void delete() throws Exception {
 	    	
    }
    
    /**
     * The existence check decides the statement: if row 1 is missing it is inserted with ID 1,
     * otherwise row 1 is updated. Either way, this screen writes only row 1.
     */
    public void save() throws Exception {

    	String select;
    	String saveStatement;
		boolean insert = true;

		try {checkMand(); select = "select 0 from tblParameters where ID = 1";} catch (Exception me) {throw me;}
		 
		try {
			
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",select);
			
			if (resultSet.next()) insert = false;
			
			resultSet.close();
		}
		
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		 
		saveStatement = "";
		
		if (insert) {		
  			saveStatement = " insert into tblParameters" +
  							"\t(ID," +
		  					"\t VATRate," +
		  					"    EnquiryStandardLetterID1," + 		  					
		  					"    EnquiryLetter1Days," +	
		  					"    EnquiryStandardLetterID2," + 		  					
		  					"    EnquiryLetter2Days)" +		  					
		  					" values(1," + 
		  					vatRate.getAmount() + "," +
		  		    		getStandardLetterID((String)(enquiryStandardLetter1.getSelectedItem())) + "," +		  		    		
		  		    		enquiryLetter1Days.getNumber() + "," +
		  		    		getStandardLetterID((String)(enquiryStandardLetter2.getSelectedItem())) + "," +		  		    		  		    		
		  		    		enquiryLetter2Days.getNumber() + ")";
		 }
		 else {
  			saveStatement = " update tblParameters" +
  							" set    VATRate = " + 	vatRate.getAmount() + "," +
  							"        EnquiryStandardLetterID1 = " + getStandardLetterID((String)(enquiryStandardLetter1.getSelectedItem())) + "," +
  							"        EnquiryLetter1Days = " + enquiryLetter1Days.getNumber() + "," +	
		  		    		"        EnquiryStandardLetterID2 = " + getStandardLetterID((String)(enquiryStandardLetter2.getSelectedItem())) + "," +
		  		    		"        EnquiryLetter2Days = " + enquiryLetter2Days.getNumber() +
		  					" where  ID = 1";
		}

		 
		try {DatabaseManager.executeUpdate("db_statement",saveStatement);}
		
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}     
    }
    
    /**
     * Rereads row 1 and returns true if any screen value differs from it. A read failure returns
     * false, and a missing row is compared as all zeros.
     */
    public boolean modified() {
   	   
   	   	boolean modifiedFlag = false;

   	   	// These locals shadow the fields with the same names, which is why the comparisons below
   	   	// reach the fields through this.
   	   	float vatRate = 0;
   	   	int enquiryStandardLetterID1 = 0;
   	   	int enquiryLetter1Days = 0;
   	   	int enquiryStandardLetterID2 = 0;
   	   	int enquiryLetter2Days = 0;
   	   	
   	   	String query = " select VATRate," +
   	   					"        EnquiryStandardLetterID1," +
   	   					"        EnquiryLetter1Days," +
   	   					"        EnquiryStandardLetterID2," +
   	   					"        EnquiryLetter2Days" +
   	   					" from   tblParameters" +
   	   					" where  ID = 1";
		    
   	   	try {
   		   
   	   	     ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
   		     
   	   	     if (resultSet.next()) {
   		      
   	   	    	vatRate = resultSet.getFloat(1);
   		    	enquiryStandardLetterID1 = resultSet.getInt(2);
   		   		enquiryLetter1Days = resultSet.getInt(3);
   		    	enquiryStandardLetterID2 = resultSet.getInt(4);
   		    	enquiryLetter2Days = resultSet.getInt(5);
   		    }

   		    resultSet.close();
   		} 
   			
   	   	catch (SQLException ex) {return false;}
   	   	catch (Exception ex) {return false;}
	    
   	   	// Both sides are compared at float precision: the stored value is read with getFloat and
   	   	// the screen amount is cast to float.
   	   	if(vatRate != ((float)(this.vatRate.getAmount()))) modifiedFlag = true;
   	   	if(enquiryStandardLetterID1 != getStandardLetterID((String)enquiryStandardLetter1.getSelectedItem())) modifiedFlag = true;
   	   	if(enquiryLetter1Days != this.enquiryLetter1Days.getNumber()) modifiedFlag = true;
   	   	if(enquiryStandardLetterID2 != getStandardLetterID((String)enquiryStandardLetter2.getSelectedItem())) modifiedFlag = true;
   	   	if(enquiryLetter2Days != this.enquiryLetter2Days.getNumber()) modifiedFlag = true;
   	   	   		   
   	   	return modifiedFlag;
   	}      
}
