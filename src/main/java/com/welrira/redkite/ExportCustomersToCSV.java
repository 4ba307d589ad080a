/*
 * Exports customers and their first contact to a CSV file while a modal progress dialog is on
 * screen. The constructor builds and shows the dialog, and the dialog's window-opened event starts
 * a WriteFileThread. That thread first counts the matching rows in init, then writes the header
 * and one line per row in createFile, and finally disposes the dialog. Progress moves from the
 * worker to the event thread through setProgress, and errors through threadException. The Cancel
 * button and the window events stop the export by clearing the worker's keepRunning flag.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class ExportCustomersToCSV {

	/**
	 * The mode picks the join chain used by both the count query and the data query; any other
	 * value leaves both query strings empty.
	 */
	public static final int mode_CUSTOMER = 1;
	public static final int mode_ORDER = 2;
	
	private String reportTitle = "Exporting Customers ...";
	
	private int mode;
	/**
	 * Both clauses are appended verbatim right after the last join condition, so each must begin
	 * with a space and its own keyword, for example " where tblCustomer.ID > 10".
	 */
	private String whereClause;
	private String orderBy;
	private File exportFile;
	
	/**
	 * numberOfRecords is filled in by init before any row is written, and recordCount goes up once
	 * per exported row; setProgress reads both.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton cancel = new JButton("Cancel");
	
	/**
	 * Stays null until the dialog opens, which is why the window listeners check it before
	 * cancelling.
	 */
	private WriteFileThread writeFileThread = null;
	
	/**
	 * Because the dialog is modal and createDialog ends with setVisible(true), this constructor
	 * does not return until the worker disposes the dialog, so the whole export happens during
	 * construction.
	 */
	public ExportCustomersToCSV(int mode, 
		String whereClause, String orderBy, File exportFile) {
	
		this.mode = mode;
		this.whereClause = whereClause;
		this.orderBy = orderBy;
		this.exportFile = exportFile;
		
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					try {
						// The worker is started only once the window is open, so its first
						// progress updates go to components that are already on screen.
						writeFileThread = new WriteFileThread();
						writeFileThread.start();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				public void windowClosing(WindowEvent e) {
					if (writeFileThread != null) writeFileThread.cancel();
				}
				// Closing also fires after the worker itself calls dispose; by then writing has
				// finished, so clearing the flag has no further effect.
				public void windowClosed(WindowEvent e) {
					if (writeFileThread != null) writeFileThread.cancel();
				}
			}
		);
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		cancel.setEnabled(false);
		cancel.addActionListener(
			new ActionListener() {
            	public void actionPerformed(ActionEvent ae) {
					writeFileThread.cancel();
				}
			}
		);
		JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(
			new EmptyBorder(5, 5, 0, 5)
		);
		JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(cancel);
		controlPanel.setBorder(
			new EmptyBorder(10, 0, 10, 5)
		);
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// getSize returns a copy, so these clamps only change the values used to centre the
		// dialog, not the dialog's actual size.
		if (dialogSize.height > screenSize.height)	dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// On a modal dialog this call blocks the calling thread until the dialog is disposed.
		dialog.setVisible(true);
	}
	
	private void setProgress() {
		// The counter is copied into a final local so the queued runnable shows the count from
		// this call, even if the worker has moved on by the time it runs.
		final int count = recordCount;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// For example, 250 of 1000 rows gives 25.0, shown as 25%, and 1 of 3 rounds 33.3
				// down to 33%; numberOfRecords is never zero here because init throws in that
				// case.
				Double progressPct = new Double(Math.round((double) count / (double) numberOfRecords * 100));
				int progress = progressPct.intValue();
				progressBar.setValue(progress);
				progressBar.setString(progress+"%");
				NumberFormat numberFormat = NumberFormat.getInstance();
				progressLabel.setText("    "+numberFormat.format(count)+" records exported"+" [out of "+numberFormat.format(numberOfRecords)+"]");
			}
		});
	}
	
	/**
	 * Doubles every quote so a value can sit inside a quoted CSV field, for example He said "hi"
	 * becomes He said ""hi"". A null input returns null, which string concatenation would write as
	 * the text null.
	 */
	private static String csv(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	/**
	 * Runs only after an export that was not cancelled, handing the finished file to
	 * ExportedFileList.
	 */
	private void exportComplete() {
		new ExportedFileList(exportFile);
	}
	
	/**
	 * Called from the worker thread, so the error dialog is queued onto the event thread instead
	 * of being shown directly.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }
	

	class WriteFileThread extends Thread {
	
		/**
		 * Written by cancel from the event thread and read once per row by createFile.
		 */
		private boolean keepRunning = true;
		
		private PrintWriter fileWriter = null;
		
		public void run() {
			try {
				// init must run first, because it sets numberOfRecords, which the progress
				// calculation divides by. dispose is reached only if both steps return normally,
				// and it releases the blocked constructor.
				init();
				createFile();
				dialog.dispose();
			// Any thread exception is captured and passed to the parent thread for handling.
			}
			catch(Exception e) {
				threadException(e.getMessage(), "Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Counts rows with the same whereClause as the data query, so the progress bar has a total
		 * to measure against.
		 */
		private void init() throws Exception {
	        // Count number of records
	        String countQuery = "";
	        if (mode == mode_CUSTOMER) {
	     	 countQuery = " select count(*)"
	     	 	            + " from   tblCustomer"
			                + " left join tblAddress on"
    			            + "     tblAddress.ID = tblCustomer.AddressID";
	        }
	        else if (mode == mode_ORDER) {
	   	       countQuery = " select count(*)"
	   	        			+ " from   ((((tblOrder"
   	        				+ " left join tblCustomer on"
    		    	        + "     tblCustomer.ID = tblOrder.CustomerID)"
        			        + " left join tblVehicle on"
                			+ "     tblVehicle.ID = tblOrder.VehicleID)"
		                    + " left join tblVehicleMake on"
            		        + "     tblVehicleMake.ID = tblVehicle.VehicleMakeID)"
                    		+ " left join tblVehicleModel on"
		                    + "     tblVehicleModel.ID = tblVehicle.VehicleModelID)"
            		        + " left join tblOrderStatus on"
		                    + "     tblOrderStatus.ID = tblOrder.OrderStatusID";
	        }
	        if (whereClause != null) countQuery += whereClause;
        	try {
	    	    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
    	    	if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
            	}
        		resultSet.close();
			}
        	catch (SQLException ex) {
        		// Wraps the SQL failure so the message the user sees includes the SQL state and
        		// the vendor error code.
        		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	       	}
    	    // An empty selection stops the export before any file is touched, and it also rules
    	    // out a division by zero in setProgress.
    	    if (numberOfRecords == 0) {
	            throw new Exception("No matching records found");
	        }
		}
		
		private void createFile() throws Exception {
			try {
    			// Any existing file is removed first, so the new export replaces it instead of
    			// appending to it.
    			if (exportFile.exists()) exportFile.delete();
    			fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(exportFile)));
			}
			catch (IOException e) {
				throw e;
			}
			// Create the header line.
			fileWriter.println("\"Name\",\"Position\",\"Organisation\",\"Address 1\",\"Address 2\",\"Address 3\",\"Town\",\"County\",\"Postcode\",\"Email Address\",");
			try {
				String query = "";
				if (mode == mode_CUSTOMER) {
	    		   // Column 1 is the customer ID, used later for the contact lookup; columns 2 to
	    		   // 9 are the organisation name and address fields.
	    		   query = " select tblCustomer.ID,"
	   	        				+ "        tblCustomer.OrganisationName,"
   	    	    					+ "        tblAddress.Line1,"
		        				+ "        tblAddress.Line2,"
	        	    				+ "        tblAddress.Line3,"
		            			+ "        tblAddress.Town,"
    		        				+ "        tblAddress.County,"
        		    	    				+ "        tblAddress.Postcode,"
		            			+ "        tblAddress.Country"
	            				+ " from   tblCustomer"
		                    + " left join tblAddress on"
	    	                + "     tblAddress.ID = tblCustomer.AddressID";
	    	    }
			    else if (mode == mode_ORDER) {
	    		   query = " select tblCustomer.ID,"
	   	        				+ "        tblCustomer.OrganisationName,"
   	    	    					+ "        tblAddress.Line1,"
	        					+ "        tblAddress.Line2,"
            						+ "        tblAddress.Line3,"
	        	        			+ "        tblAddress.Town,"
								+ "        tblAddress.County,"
								+ "        tblAddress.Postcode,"
								+ "        tblAddress.Country"
		                    + " from   (((((tblOrder"
	        	            + " left join tblCustomer on"
    		    	            + "     tblCustomer.ID = tblOrder.CustomerID)"
    		    	        	+ " left join tblAddress on"
        			        	+ "     tblAddress.ID = tblCustomer.AddressID)"
        			        + " left join tblVehicle on"
                			    + "     tblVehicle.ID = tblOrder.VehicleID)"
		                    + " left join tblVehicleMake on"
            		            + "     tblVehicleMake.ID = tblVehicle.VehicleMakeID)"
                    			+ " left join tblVehicleModel on"
		                    	+ "     tblVehicleModel.ID = tblVehicle.VehicleModelID)"
            			        	+ " left join tblOrderStatus on"
		                    	    + "     tblOrderStatus.ID = tblOrder.OrderStatusID";
		        }
		        // orderBy comes after whereClause, so any filter is in place before the ordering
		        // is applied.
		        if (whereClause != null) query += whereClause;
		        if (orderBy != null) query += orderBy;
	    	    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
    	    	while (resultSet.next()) {
    	    	   	long ID = resultSet.getLong(1);
					String organisationName = resultSet.getString(2);
					String addressLine1 = resultSet.getString(3);
					String addressLine2 = resultSet.getString(4);
					String addressLine3 = resultSet.getString(5);
					String addressTown = resultSet.getString(6);
					String addressCounty = resultSet.getString(7);
					String addressPostcode = resultSet.getString(8);
					String addressCountry = resultSet.getString(9);
					// A null or empty field becomes an empty string, and other values are trimmed,
					// so a field of only spaces ends up empty too.
					if (organisationName != null) { 
						organisationName = organisationName.trim();
					}	
					else {
						organisationName = "";
					}
					if (addressLine1 != null && !addressLine1.equals("")) {
						addressLine1 = addressLine1.trim();
					}
					else {
						addressLine1 = "";
					}
					if (addressLine2 != null && !addressLine2.equals("")) {
						addressLine2 = addressLine2.trim();
					}
					else {
						addressLine2 = "";
					}
					if (addressLine3 != null && !addressLine3.equals("")) {
						addressLine3 = addressLine3.trim();
					}
					else {
						addressLine3 = "";
					}
					if (addressTown != null && !addressTown.equals("")) {
						addressTown = addressTown.trim();
					}
					else {
						addressTown = "";
					}
					if (addressCounty != null && !addressCounty.equals("")) {
						addressCounty = addressCounty.trim();
					}
					else {
						addressCounty = "";
					}
					if (addressPostcode != null && !addressPostcode.equals("")) {
						addressPostcode = addressPostcode.trim();
					}
					else {
						addressPostcode = "";
					}
					if (addressCountry != null && !addressCountry.equals("")) {
						addressCountry = addressCountry.trim();
					}
					String position = "";
					String contactName = "";
					String contactEmailAddress = "";
   					// The customer ID is joined in as a number, and only the first contact row
   					// returned is used; a customer with no contact gets an empty name, position
   					// and email.
   					String query2 = " select ID,"
		        	    	            + "        PositionInOrganisation,"
                		    	        + "        Salutation,"
                        	        	+ "        Forenames,"
		                            + "        Surname,"
        	    		        	    + "        EmailAddress"
	        	                		+ " from   tblContact"
    		        	                + " where  CustomerID = "+ID;
	    	    	    // This lookup runs on a different statement name from the outer query,
	    	    	    // whose result set is still being read in this loop.
	    	    	    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
		            	if (resultSet2.next()) {
    	        			resultSet2.getLong(1);
							position = resultSet2.getString(2);
							String salutation = resultSet2.getString(3);
							String forenames = resultSet2.getString(4);
							String surname = resultSet2.getString(5);
							contactEmailAddress = resultSet2.getString(6);
							if (position != null) { 
								position = position.trim();
							}	
							else {
								position = "";
							}
							if (salutation != null) {
								salutation = salutation.trim();
							}
							if (forenames != null) {
								forenames = forenames.trim();
							}
							if (surname != null) {
								surname = surname.trim();
							}
							if (contactEmailAddress != null) {
								contactEmailAddress = contactEmailAddress.trim();
							}	
							else {
								contactEmailAddress = "";
							}
							// salutation, forenames and surname may still be null here;
							// Params.formatName combines them into the single Name column.
							contactName = Params.formatName(salutation, forenames, surname);
						}
						resultSet2.close();
						// Output the record to the csv file.
						fileWriter.println("\"" + csv(contactName) + "\"" + ","
									+ "\"" + csv(position) + "\"" + ","
									+ "\"" + csv(organisationName) + "\"" + ","
									+ "\"" + csv(addressLine1) + "\"" + ","
									+ "\"" + csv(addressLine2) + "\"" + ","
									+ "\"" + csv(addressLine3) + "\"" + ","
									+ "\"" + csv(addressTown) + "\"" + ","
									+ "\"" + csv(addressCounty) + "\"" + ","
									+ "\"" + csv(addressPostcode) + "\"" + ","
									+ "\"" + csv(contactEmailAddress) + "\"" + ",");
		            	// The cancel flag is checked only after the current line has been written,
		            	// so a cancelled row still appears in the file but is not counted.
		            	if (!keepRunning) break;
    	    				recordCount++;
        				setProgress();
						// A pause of one nanosecond after each row, before the next result row is
						// read.
						sleep(0, 1);
        			}
        			resultSet.close();
				}
				catch (SQLException ex) {
		    		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception e) {
					throw e;
				}
        		// Closing flushes the buffered writer, and this point is reached only when no
        		// exception occurred. After a cancel the partial file is closed and kept, but
        		// exportComplete is skipped.
        		fileWriter.close();
		        if (keepRunning) {
					exportComplete();
    		    }
			}
	   	}
    
}
