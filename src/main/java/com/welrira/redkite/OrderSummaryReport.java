/*
 * Shows a dialog that collects an enquiry-received date range and an optional sales person, then
 * counts the matching orders and passes the range, name and count to Params.crystalReport for
 * preview. The constructor loads user names into the soldBy combo, then builds, centres and shows
 * the dialog. The Ok button calls runReport, which fills any blank date from the earliest or
 * latest EnquiryReceivedDate in tblOrder, runs the count query and disposes the dialog before
 * starting the report. Any exception from loading or running is shown in an error message box.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OrderSummaryReport {	

	 private JFrame 							frame;
	 private EscapeDialog						dialog;
	 private JButton							ok;

	 private JDatePicker						enquiryReceivedDateFrom;
	 private JDatePicker						enquiryReceivedDateTo;
	 /**
	  * Created with the field rather than in createDialog because the constructor fills it through
	  * init before the dialog is built.
	  */
	 private JComboBox							soldBy = new JComboBox();

	 
 	 /**
 	  * init must run before createDialog, because getUsers sets soldBy's preferred width and
 	  * dialog.pack sizes the window from it.
 	  */
 	 OrderSummaryReport(JFrame frame) {
 	   
 	   	 this.frame = frame;
 	   
 	   	 init();
  	   
 	   	 createDialog();   
     }

 	 private void createDialog() {
 	   
 	  	 dialog = new EscapeDialog(frame,"Red Kite - Order Summary Report",true);		
     	 
 	     ok = new JButton("Ok");
 	     ok.setMnemonic('O');
 	     
 	     ok.setPreferredSize(new Dimension(80,25));
 	     ok.addActionListener(new ActionListener() {
		     	public void actionPerformed(ActionEvent e) 	{ 	
		     		try {
		     			// A failure in runReport is caught and shown here. Because dispose is the
		     			// last step before the report call, a failed count leaves the dialog open
		     			// for another try.
		     			runReport();
		      		}
		     		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
		         }
 	     });
 	     
 	     // Missing month and year are taken from the current date before committing
 	     enquiryReceivedDateFrom = new JDatePicker() {   
 	    	 public void commitEdit() {
 	    		// A failure while setting a field is ignored, so the commit still runs with
 	    		// whatever the model holds.
 	    		if (!this.dateModel.isSet(Calendar.MONTH)) { try {this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception ex) {}}
 	    		if (!this.dateModel.isSet(Calendar.YEAR)) { try {this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception ex) {}}
 	    		super.commitEdit();
 	    	 }
 	     }; 	     
 	     enquiryReceivedDateFrom.setPreferredSize(new Dimension(110,21));
 	     enquiryReceivedDateFrom.setEditable(true);		     
 	     
 	     enquiryReceivedDateTo = new JDatePicker() {   
  	    	 public void commitEdit() {
 	    		if (!this.dateModel.isSet(Calendar.MONTH)) { try {this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception ex) {}}
 	    		if (!this.dateModel.isSet(Calendar.YEAR)) { try {this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception ex) {}}
 	    		super.commitEdit();
 	    	 }
  	     }; 	 	 	     
	     enquiryReceivedDateTo.setPreferredSize(new Dimension(110,21));
	     enquiryReceivedDateTo.setEditable(true);	 	     
 	     
	     soldBy.setEditable(false);	     
	     soldBy.setBackground(Color.white);  
	     soldBy.setFont(soldBy.getFont().deriveFont(Font.PLAIN));
	     
	     // Both pickers start blank, and runReport reads blank text as "use the earliest or latest
	     // order date".
	     enquiryReceivedDateFrom.setSelectedDate(null);
	     enquiryReceivedDateTo.setSelectedDate(null);
	     
	     JPanel filterPanel1 = new JPanel();
		 filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		 filterPanel1.add(new JLabel("Enquiry received from:"));
		 filterPanel1.add(enquiryReceivedDateFrom);
		 filterPanel1.add(new JLabel("  to:"));
		 filterPanel1.add(enquiryReceivedDateTo);		     
		 		     
	     JPanel filterPanel2 = new JPanel();
		 filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		 
		 filterPanel2.add(new JLabel("Sales person:"));
		 filterPanel2.add(soldBy);
		 
	     JPanel filterPanel = new JPanel();
		 filterPanel.setLayout(new GridLayout(2,0,0,5));
		 filterPanel.add(filterPanel1);
		 filterPanel.add(filterPanel2);
		 filterPanel.setBorder(new EmptyBorder(5,5,5,5));

	     JPanel  controlPanel = new JPanel();
	     controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	     
	     controlPanel.add(ok);

	     controlPanel.setBorder(new EmptyBorder(5,0,5,5));
		     
		 dialog.getContentPane().add(filterPanel,BorderLayout.CENTER);
		 dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
 	  	 dialog.pack();
 	   
		 // Position it in the centre of the frame
		
		 Point point = frame.getLocation();
		 int frameHeight = frame.getHeight();
		 int frameWidth = frame.getWidth();
		 int dialogHeight = dialog.getHeight();
		 int dialogWidth = dialog.getWidth();
		 // Integer halves centre the dialog on the frame. For example, a 800x600 frame at (100,50)
		 // and a 400x100 dialog give a shift of (200,250), which places the dialog at (300,300).
		 // If the dialog is larger than the frame, the shift is negative and the dialog starts
		 // above and left of the frame.
		 int translateX = frameWidth/2 - dialogWidth/2;
		 int translateY = frameHeight/2 - dialogHeight/2;
		 point.translate(translateX,translateY);
		 dialog.setLocation(point);
		 dialog.setVisible(true);
 	}
	 
	private void init() {
	
		 try {getUsers();}
		 catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);}
	}   

	private void getUsers() throws Exception {

		 // Cleared first so that a repeat call does not append duplicates. The blank item added
		 // next sits at index 0 and means no sales person filter.
		 soldBy.removeAllItems();
		 
		 soldBy.addItem("");
		 
		 String query;

		 query = " select UserName from\t tblUser order by UserName";
			
		 try {
		 
			 ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			
			 while (resultSet.next()) {
			 
				 // Names are trimmed so that padded database values show without trailing spaces.
				 String userName = resultSet.getString(1); if (userName != null) userName = userName.trim();
				 soldBy.addItem(userName);
			 }
			
			 resultSet.close();
		 }
		 catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}	     
			
		 int width = (int)(soldBy.getPreferredSize().getWidth());
		 // The combo is at least 100 pixels wide, so a preferred width of 80 becomes 100 while a
		 // wider one is kept. Its height is fixed at 21 to match the date pickers.
		 if (width < 100) width = 100;
		 soldBy.setPreferredSize(new Dimension(width, 21));
	}   
   
	
    private void runReport() throws Exception {

       	 LightDateField  fromDate = new LightDateField();
    	 LightDateField  toDate = new LightDateField();

    	 fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
     	 toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);     		
	    	 
	     String salesPerson = "";
	     int numOrders = 0;
       	 
	    // With a blank from date, the earliest EnquiryReceivedDate in tblOrder becomes the lower
	    // bound, so the range reaches back to the first order.
	    if (enquiryReceivedDateFrom.getSelectedDateAsText().equals("")) {
	    	
	        String query = " select MIN(EnquiryReceivedDate)" +
	        			   " from   tblOrder";
	           	 
	    	try {
				 		 
				 ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
				 
				 if (resultSet.next()) fromDate.setDate(resultSet.getDate(1));	
				 
				 resultSet.close();
			}

			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
	    }
		else fromDate.setDate(enquiryReceivedDateFrom.getSelectedDate());	    

	    	    
	    // With a blank to date, the latest EnquiryReceivedDate becomes the upper bound, in the
	    // same way as the from date.
	    if (enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
	    	
	        String query = " select MAX(EnquiryReceivedDate)" +
		   			   	   " from   tblOrder";
		    	
		    try {
						 
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
				
				if (resultSet.next()) toDate.setDate(resultSet.getDate(1));	
				
				resultSet.close();
			}

			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
	    }
		else toDate.setDate(enquiryReceivedDateTo.getSelectedDate());	    

		// Index 0 is the blank entry, so only a real user name becomes a filter. Otherwise
		// salesPerson stays empty and is passed to the report as empty.
		if (soldBy.getSelectedIndex() > 0) salesPerson = (String)(soldBy.getSelectedItem());
		
        // SQL between is inclusive, so orders received on either boundary date are counted. The
        // dates are rendered in the database format set on the two fields above.
        String query = " select count(*)" +
        			   " from   tblOrder" +
			   		   " where  EnquiryReceivedDate between "	+	fromDate.getDBQueryDate() +
					   "                            and " + toDate.getDBQueryDate();
        
		// The name passes through StringManager.SQLStringFormat before it is quoted into the
		// statement.
		if (!salesPerson.equals("")) query = query + " and    SoldBy = '" + StringManager.SQLStringFormat(salesPerson)  + "'";
			
		try {
			 
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			
			if (resultSet.next()) numOrders = resultSet.getInt(1);	
			
			resultSet.close();
		}

		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
	    	    
		// The dialog is disposed only after the count succeeds. The report then receives both
		// dates as millisecond values.
		dialog.dispose();
		
		Params.crystalReport.runOrderSummaryReport(fromDate.getDate().getTime(),toDate.getDate().getTime(),salesPerson,numOrders,CrystalReport.PREVIEW_REPORT,"");		    
	}	   
}
