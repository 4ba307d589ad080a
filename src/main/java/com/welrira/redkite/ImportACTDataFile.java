package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportACTDataFile {
	private String										ACTDataFilename	= null;
	private File										ACTDataFile				= null;
	private ImportACTDataFileThread					importACTDataFileThread = null;
	private EscapeDialog								dialog = null;
	private JProgressBar									progressBar = null;
	private JLabel										progressLabel = null;
	private JButton									cancelButton = null;
	private int											numberOfLines = 0;
	private int											lineCount = 0;
	private int											commitRate = 100;
	private int											commitCount = 0;
	private SimpleDateFormat							dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat							dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss");
	
	public ImportACTDataFile() throws Exception
	{
		// Choose the filename
		chooseFilename();
		if(ACTDataFilename != null) {
			// Create a file handle
			ACTDataFile = new File(ACTDataFilename);
			// Carry out initialisation
			try {
				init();
				// Import ACT data
				importACTData();	
			}
			catch(Exception ex) {
				throw ex;
			}
		}		
	}
	
	private void chooseFilename() {
		ACTDataFilename = null;
		// Create the dialog
		EscapeDialog dialog = new EscapeDialog(Params.frame, "Import ACT Data", true);
		// Create the file chooser
		JFileChooser fc = new JFileChooser();
		// Set up the file filter
		FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV Files", "csv");
		fc.setFileFilter(filter);
		// Set the selection mode
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Set multiple selection false
		fc.setMultiSelectionEnabled(false);
		// Set the control buttons to not appear
		fc.setControlButtonsAreShown(false);
		// Set the starting directory
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		// Create the two buttons
		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				File selectedFile = fc.getSelectedFile();
				if(selectedFile == null) {
					JOptionPane.showMessageDialog(Params.frame, "Please select a data file", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				ACTDataFilename = fc.getSelectedFile().getPath();
				dialog.dispose();
			}
			});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});
		// Display the buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 10, 10));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		JPanel buttonDetailPanel = new JPanel();
		buttonDetailPanel.setLayout(new BorderLayout());
		buttonDetailPanel.add(buttonPanel, BorderLayout.NORTH);
		buttonDetailPanel.setBorder(new EmptyBorder(12, 0, 0, 0));
		// Set up the layout of the dialog
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		dialogPanel.add(fc, BorderLayout.CENTER);
		dialogPanel.add(buttonDetailPanel, BorderLayout.EAST);
		dialogPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
		dialog.addWindowListener(new WindowAdapter(){ 
			public void windowOpened(WindowEvent e)
			{ 
			}
			public void windowClosing(WindowEvent e)
			{ 
			}
			});
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.pack();
		// Get the size of the screen and the dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height ) dialogSize.height = screenSize.height / 2;
		if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		// Set the dialog in the centre of the screen
		dialog.setLocation((screenSize.width - dialogSize.width) /2, (screenSize.height - dialogSize.height) /2);
		// Show the dialog
		dialog.setVisible(true);
	}
	
	private void init() throws Exception {
		
	}
	
	private void importACTData() {
		// Open the progress dialog
		progressDialog();
	}
	
	private void progressDialog() {
		// Create the dialog
		dialog = new EscapeDialog(Params.frame, "Importing ACT Data", true);
		dialog.addWindowListener(new WindowAdapter(){ 
			public void windowOpened(WindowEvent e)
			{ 
				// Get the thread that is going to load the data
				importACTDataFileThread = new ImportACTDataFileThread();
				// Start the loading
				importACTDataFileThread.start();
			}
			public void windowClosing(WindowEvent e)
			{ 
				if(importACTDataFileThread != null) importACTDataFileThread.cancel();
			}
			public void windowClosed(WindowEvent e)
			{ 
				if(importACTDataFileThread != null) importACTDataFileThread.cancel();
			}
			});
		// Create the progress bar
		progressBar  = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		// Create the progress label
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		// Create the cancel button
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setToolTipText("Cancel the importation of the data");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(importACTDataFileThread != null) importACTDataFileThread.cancel();
			}
			});
		// Layout the dialog
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(cancelButton);
		// Layout the label
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		// Create the overall structure
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		// Show the progress bar
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();
		// Get the size of the screen and the dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height ) dialogSize.height = screenSize.height / 2;
		if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		// Set the dialog in the centre of the screen
		dialog.setLocation((screenSize.width - dialogSize.width) /2, (screenSize.height - dialogSize.height) /2);
		// Show the dialog
		dialog.setVisible(true);
	}
	
	private void setProgress() {
		final int count = lineCount;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Display the percentage
				Double progressPct = new Double(Math.round(((double) count / (double) numberOfLines) * 100));
				int progress = progressPct.intValue();
				progressBar.setValue(progress);
				progressBar.setString(progress + "%");	
				// Display the lines processed
				NumberFormat numberFormat = NumberFormat.getInstance();
				progressLabel.setText("    " + numberFormat.format(count) + " lines processed [out of " + numberFormat.format(numberOfLines) + "]"); 
			}
		});
	}
	
	private void setProgressLabel(final String label) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText(label);
			}
		});
	}
	
	private void loadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Dispose of the dialog
				dialog.dispose();
				// Show the error message
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);				
			}
		});
	}
	
	// Class to import the ACT data file
	class ImportACTDataFileThread extends Thread  {

		private boolean keepRunning = true;

		public void run() {			
			try {
				// Carry out initialisation
				init();
				// Import the data
				importACTData();
				// Once the loading is complete, get rid of the loading dialog
				dialog.dispose();
			} 
			catch(Exception ex) {
				loadException(ex.getMessage(), "Importing ACT Data");											
			}
		}

		public void cancel() { keepRunning = false; }

		private void init() throws Exception {
			// Get the number of lines to be imported
			numberOfLines = getRecordCount(ImportACTDataFile.this.ACTDataFile);
		}
		
		private int getRecordCount(File f) throws Exception {
			String loadLine = null;
			int lineCount = 0;
			BufferedReader fReader = null;
			NumberFormat numberFormat = NumberFormat.getInstance();
			try {
				fReader = new BufferedReader(new FileReader(f));
				do {
					// Get the next line from the file
					loadLine = fReader.readLine();
					if(loadLine != null && loadLine.length() > 0) lineCount++;
					if(lineCount % 100 == 0) setProgressLabel("Preparing to load ... [" + numberFormat.format(lineCount) + "]");
				} while(loadLine != null);
			}
			catch(IOException e) {
				throw e;
			}
			catch(Exception e) {
				throw e;
			}
			fReader.close();
			// Return the number of lines in the file
			return lineCount;
		}

		private void importACTData() throws Exception {
			String ACTDataFileLine = null;
			try {
				BufferedReader br = new BufferedReader(new FileReader(ACTDataFile));
				do {
					// Get the next data file line
					ACTDataFileLine = br.readLine();
					// Skip empty lines; the loop ends when there is no line
					if(ACTDataFileLine == null || ACTDataFileLine.equals("")) continue;
					// Extract the data
					// Miss out the first line
					if(lineCount > 0)extractACTData(ACTDataFileLine);
					// Increase the number of lines processed
					lineCount++;
					// Show the progress
					setProgress();
					// Increase the commit count
					commitCount++;
					// If the commit to the database is required, do it now
					if(commitCount == commitRate) {
						DatabaseManager.commit("db");
						commitCount = 0;
					}
					if(keepRunning) sleep(0,1); else break;
				} while(ACTDataFileLine != null);
				br.close();
				setProgress();
				DatabaseManager.commit("db");
			}
			catch(FileNotFoundException e) {
				try 
				{
					DatabaseManager.rollback("db");
				}
				catch(Exception e1) {}
				throw new Exception("Error opening data file " + ACTDataFilename + "\n" + e.getMessage());
			}
			catch(IOException e) {
				try 
				{
					DatabaseManager.rollback("db");
				}
				catch(Exception e1) {}
				throw new Exception("Error reading data file " + ACTDataFilename + "\nLine:" + (lineCount + 1) + "\n" + e.getMessage());
			}
			catch(Exception e) {
				try 
				{
					DatabaseManager.rollback("db");
				}
				catch(Exception e1) {}
				throw new Exception("Error loading data file " + ACTDataFilename + "\nLine:" + (lineCount + 1) + "\n" + e.getMessage());
			}
		}
		
		private void extractACTData(String ACTDataFileLine) throws Exception {
			int dataElementNumber = 0;
			String dataElementDelimiter = ",";
			String dataElement = null;
			// Starts as a delimiter, so a line that begins with one has an empty first data element
			String prevDataElement = dataElementDelimiter;
			String addToACTNote = "";
			String alternatePhone = "";
			String alternateExtension = "";
			String birthDate = "";
			String city = "";
			String country = "";
			String email = "";
			String address1 = "";
			String address2 = "";
			String address3 = "";
			String phoneNumber = "";
			String postcode = "";
			String county = "";
			String phoneExtension = "";
			String idstatus = "";
			String company = "";
			String website = "";
			String recordCreator = "";
			String department = "";
			String faxNumber = "";
			String faxExtension = "";
			String firstName = "";
			String contact = "";
			String homeCity = "";
			String homeCountry = "";
			String homeAddress1 = "";
			String homeAddress2 = "";
			String homeAddress3 = "";
			String homePhone = "";
			String homePostcode = "";
			String homeCounty = "";
			String homeExtension = "";
			String messengerID = "";
			String privateContact = "";
			String title = "";
			String lastAttempt = "";
			String letterDate = "";
			String lastMeeting = "";
			String surname = "";
			String lastReach = "";
			String lastResults = "";
			String middleName = "";
			String mobilePhone = "";
			String mobileExtension = "";
			String namePrefix = "";
			String nameSuffix = "";
			String pagerPhone = "";
			String pagerExtension = "";
			String personalEmail = "";
			String referredBy = "";
			String salutation = "";
			String spouse = "";
			String contactType = "";
			String user10 = "";
			String generalComments = "";
			String totalPurchases = "";
			String salesPerson = "";
			String directLine = "";
			String user6 = "";
			String user7 = "";
			String user8 = "";
			String user9 = "";
			// Parse the data file line
			StringTokenizer t = new StringTokenizer(ACTDataFileLine, dataElementDelimiter, true);
			while(t.hasMoreTokens()) {
				dataElement = t.nextToken();
				if(dataElement == null) dataElement = "";
				// A quoted data element may contain delimiters, so join tokens until its closing quote
				while(dataElement.trim().startsWith("\"") && (dataElement.length() - dataElement.replace("\"", "").length()) % 2 == 1 && t.hasMoreTokens()) dataElement = dataElement + t.nextToken();
				// If the data element is the delimiter
				if(dataElement.equals(dataElementDelimiter)) {
					// If the previous data element was not a delimiter, ignore and carry on
					if(prevDataElement == null || !prevDataElement.equals(dataElementDelimiter)) {
						prevDataElement = dataElement;
						continue;
					}
					// Set the marker to the last data element
					prevDataElement = dataElement;
					// Two delimiters in a row mean an empty data element
					dataElement = "";
				}
				else {
					// Set the marker to the last data element
					prevDataElement = dataElement;
				}
				
				dataElement = dataElement.trim();
				
				// Increase the data element number
				dataElementNumber++;
				
				if(dataElement.equals("")) continue;
				
				switch(dataElementNumber) 
				{	case 1 :						// Add to ACT
						addToACTNote = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 2 :						// Alternate Phone
						alternatePhone = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 3 :						// Alternate Ext
						alternateExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 4 :						// Birth Date
						birthDate = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 5 :						// City
						city = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 6 :						// Country
						country = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 7 :						// E-mail
						email = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 8 :						// Address 1
						address1 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 9 :						// Address 2
						address2 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 10 :						// Address 3
						address3 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 11 :						// Phone Number
						phoneNumber = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 12 :						// Postal Code
						postcode = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 13 :						// Region
						county = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 14 :						// Ext
						phoneExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 15 :						// Status
						idstatus = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 16 :						// Company Name
						company = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 17 :						// Company Web
						website = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 18 :						// Creator
						recordCreator = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 19 :						// Department
						department = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 20 :						// Fax Number
						faxNumber = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 21 :						// Fax Ext
						faxExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 22 :						// First Name
						firstName = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 23 :						// Full Name
						contact = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 24 :						// Home City
						homeCity = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 25 :						// Home Country
						homeCountry = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 26 :						// Home Address 1
						homeAddress1 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 27 :						// Home Address 2
						homeAddress2 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 28 :						// Home Address 3
						homeAddress3 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 29 :						// Home Phone
						homePhone = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 30 :						// Home Postal Code
						homePostcode = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 31 :						// Home Region
						homeCounty = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 32 :						// Home Ext
						homeExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 33 :						// IM
						messengerID = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 34 :						// Private Contact
						privateContact = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 35 :						// Job Description
						title = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 36 :						// Last Attempt
						lastAttempt = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 37 :						// Last Letter
						letterDate = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 38 :						// Last Meeting
						lastMeeting = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 39 :						// Last Name
						surname = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 40 :						// Last Reach
						lastReach = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 41 :						// Last Results
						lastResults = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 42 :						// Middle Name
						middleName = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 43 :						// Mobile Phone
						mobilePhone = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 44 :						// Mobile Ext
						mobileExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 45 :						// Name Prefix
						namePrefix = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 46 :						// Name Suffix
						nameSuffix = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 47 :						// Pager
						pagerPhone = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 48 :						// Pager Ext
						pagerExtension = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 49 :						// Personal E-mail
						personalEmail = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 50 :						// Referred By
						referredBy = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 51 :						// Salutation
						salutation = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 52 :						// Spouse
						spouse = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 53 :						// Type
						contactType = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 54 :						// User 10
						user10 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 55 :						// User Comments
						generalComments = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 56 :						// Total Purchases
						totalPurchases = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 57 :						// Sales Person
						salesPerson = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 58 :						// Direct Line
						directLine = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 59 :						// User 6
						user6 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 60 :						// User 7
						user7 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 61 :						// User 8
						user8 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
					case 62 :						// User 9
						user9 = StringManager.replaceChar(dataElement.trim(), '"', ""); break;
				}
			}
			
			// Get the salutation and surname from the contact name
			salutation = "";
			surname = "";
			if(!contact.equals("")) {
				// Go through the tokens
				dataElementNumber = 0;
				StringTokenizer t1 = new StringTokenizer(contact, " ", false);
				while(t1.hasMoreTokens()) {
					dataElement = t1.nextToken();
					// Add one to the data element number
					dataElementNumber++;
					// The first element is the salutation
					if(dataElementNumber == 1) {
						for(int i=0; i<Contact.salutations.length; i++) {
							if(dataElement.equalsIgnoreCase(Contact.salutations[i])) {
								salutation = Contact.salutations[i]; 
								break;
							}
						}
						continue;
					}
					else {
						if(!dataElement.equalsIgnoreCase(firstName)) {
							if(!surname.equals("")) surname = surname + " ";
							surname = surname + dataElement;
						}
					}
				}
			}
			
			// If the phone number is empty, use the alternate phone number 
			if(phoneNumber.equals("") && !alternatePhone.equals("")) {
				phoneNumber = alternatePhone;
			}
			// If the phone number and extension are specified, add the extension 
			if(!phoneNumber.equals("") && !phoneExtension.equals("")) {
				phoneNumber = phoneNumber + " ext. " + phoneExtension;
			}
			
			// Add the ID status to the comments
			if(!idstatus.equals("")) {
				generalComments = generalComments + idstatus;
			}
			
			// Only save the data row if it has organisation, address or contact details
			if(company.equals("") && address1.equals("") && address2.equals("") && address3.equals("") && 
					city.equals("") && county.equals("") && postcode.equals("") && salutation.equals("") &&
					firstName.equals("") && surname.equals("") && title.equals("")) return;
			// Store the data in the database
			saveData(company, address1, address2, address3, city, county, postcode, salutation, firstName, surname, title, phoneNumber, faxNumber, mobilePhone, email, salesPerson, generalComments);
		}
		
		private void saveData(String organisationName, String addressLine1, String addressLine2, String addressLine3, String town, String county, String postcode, String salutation, String forenames, String surname, String positionInOrganisation, String phoneNumber, String faxNumber, String mobileNumber, String emailAddress, String salesPerson, String comments) throws Exception 
		{
			String saveStatement = "";
			if(organisationName != null) organisationName = "'" + StringManager.SQLStringFormat(organisationName) + "'";
			if(comments != null) comments = "'" + StringManager.SQLStringFormat(comments) + "'";
			try {
				long customerID = 0;
				String query =  " select ID from" +
								"\t tblCustomer where" +
								"\t OrganisationName = " + organisationName;
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// A row with no organisation name is a customer of its own
				if(resultSet.next() && !organisationName.equals("''")) customerID = resultSet.getLong(1); 
				resultSet.close();
				long contactID = 0;
				// Check if the customer has been found
				if(customerID <= 0) {
					customerID = IDGenerator.getID("tblCustomer", "ID");
					long addressID = 0;
					// Add the address and then the customer
					// Find the sales person
					if(salesPerson != null) {
						boolean exists = false;
						query = " select UserID from" + 
								"\t tblUser where" +
								"\t UserName = '" + StringManager.SQLStringFormat(salesPerson) + "'";
						resultSet = DatabaseManager.executeQuery("db_statement2", query);
						if(resultSet.next()) exists = true;
						resultSet.close();
						if(!exists) {
							System.out.println("No user record found for sales person: " + salesPerson);
							salesPerson = null;
						}
						else 
							salesPerson = "'" + StringManager.SQLStringFormat(salesPerson) + "'";
					}
					if(!addressLine1.equals("") || !addressLine2.equals("") || !addressLine3.equals("") || 
							!town.equals("") || !county.equals("") || !postcode.equals("")) {
						addressID = IDGenerator.getID("tblAddress", "ID");
						// Format the strings if necessary
						if(addressLine1 != null) addressLine1 = "'" + StringManager.SQLStringFormat(addressLine1) + "'";
						if(addressLine2 != null) addressLine2 = "'" + StringManager.SQLStringFormat(addressLine2) + "'";
						if(addressLine3 != null) addressLine3 = "'" + StringManager.SQLStringFormat(addressLine3) + "'";
						if(town != null) town = "'" + StringManager.SQLStringFormat(town) + "'";
						if(county != null) county = "'" + StringManager.SQLStringFormat(county) + "'";
						if(postcode != null) postcode = "'" + StringManager.SQLStringFormat(postcode) + "'";
						// Save the address
						saveStatement =	" insert into" +
										" tblAddress" +
										"\t(ID," +
										"\t Line1," +
										"\t Line2," + 
										"\t Line3," + 
										"\t Town," + 
										"\t County," +
										"\t Postcode," +
										"\t Country) values (" +
										addressID + "," +
										addressLine1 + "," +
										addressLine2 + "," +
										addressLine3 + "," +
										town + "," +
										county + "," +
										postcode + "," +
										null + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					saveStatement = " insert into" +
									" tblCustomer" +
									"\t(ID," +
									"\t OrganisationName," +
									"\t AddressID," + 
									"\t Salesperson," + 
									"    Notes) values (" +
									customerID + "," +
									organisationName + "," +
									addressID + "," +
									salesPerson + "," +
									comments + ")";
					DatabaseManager.executeUpdate("db_statement", saveStatement);
				}
				// If the contact values are specified, save the contact, also for a customer found by name
					if(!salutation.equals("") || !forenames.equals("") || !surname.equals("") || !positionInOrganisation.equals("") || !phoneNumber.equals("") || !faxNumber.equals("") || !mobileNumber.equals("") || !emailAddress.equals("")) {
						contactID = IDGenerator.getID("tblContact", "ID");
						// Format the strings if necessary
						if(salutation != null) salutation = "'" + StringManager.SQLStringFormat(salutation) + "'";
						if(forenames != null) forenames = "'" + StringManager.SQLStringFormat(forenames) + "'";
						if(surname != null) surname = "'" + StringManager.SQLStringFormat(surname) + "'";
						if(positionInOrganisation != null) positionInOrganisation = "'" + StringManager.SQLStringFormat(positionInOrganisation) + "'";
						if(phoneNumber != null) phoneNumber = "'" + StringManager.SQLStringFormat(phoneNumber) + "'";
						if(faxNumber != null) faxNumber = "'" + StringManager.SQLStringFormat(faxNumber) + "'";
						if(mobileNumber != null) mobileNumber = "'" + StringManager.SQLStringFormat(mobileNumber) + "'";
						if(emailAddress != null) emailAddress = "'" + StringManager.SQLStringFormat(emailAddress) + "'";
						// Save the contact
						saveStatement =	" insert into" +
										" tblContact" +
										"\t(ID," +
										"\t CustomerID," +
										"\t Salutation," + 
										"\t Forenames," + 
										"\t Surname," + 
										"\t PositionInOrganisation," + 
										"\t PhoneNumber," + 
										"\t FaxNumber," + 
										"\t MobileNumber," + 
										"\t EmailAddress) values (" +
										contactID + "," +
										customerID + "," +
										salutation + "," +
										forenames + "," +
										surname + "," +
										positionInOrganisation + "," +
										phoneNumber + "," +
										faxNumber + "," +
										mobileNumber + "," +
										emailAddress + ")";
										DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
			}
			catch(SQLException ex) {
				System.out.println(saveStatement); 
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				throw ex;
			}
		}
	}
}
