/*
 * Builds a Swing panel for one vehicle quote and keeps it in step with the tblQuote row identified
 * by orderQuoteID. The panel has a control bar for choosing a template and a report format, and
 * tabs for details and prices, the vehicle description, the specification and finance. Field
 * values go into SQL strings in save and come back from the same columns in find and modified. The
 * options, specification and finance sub-panels are initialised, cleared, loaded, saved, copied
 * and checked for changes together with the main record. The owning object is reached only by
 * reflection, to save, copy, supply the order reference and seating plan image, and refresh
 * contact history. init must run after construction and before add or find, because it sets number
 * formats, fills the template and user lists and reads the default VAT rate that clear then puts
 * into the form.
 */
package com.welrira.redkite;

import com.inet.jortho.SpellChecker;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.ImageFileChooser;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Quote order tab
 */
class OrderQuote extends JPanel{
	/**
	 * Entry 0 of reportFormats is blank, and the remaining indices match the reportFormat_
	 * constants. The report buttons refuse to run while index 0 is selected, and otherwise pass
	 * the selected index straight to runQuoteReport, so the array order and the constants must
	 * stay aligned.
	 */
	public static final String[] reportFormats = {"", "Cash Purchase", "Contract Hire", "Lease Purchase"};
	public static final int reportFormat_CASH_PURCHASE  = 1;
	public static final int reportFormat_CONTRACT_HIRE  = 2;
	public static final int reportFormat_LEASE_PURCHASE = 3;
	
	/**
	 * Same layout as reportFormats: a blank entry at 0, then one entry for each constant, so a
	 * stored term type of 1 or 2 can be used directly as a combo index.
	 */
	public static final String[] contractHireTermTypes = {"", "Monthly", "Annual"};
	public static final int contractHireTermType_MONTHLY = 1; // Monthly
	public static final int contractHireTermType_ANNUAL  = 2; // Annual
	
	/**
	 * Owner of this panel, held as a plain Object. Its actionSave, copy, refreshContactHistory,
	 * getSeatingPlanImageFile and getOrderReference methods are found by name at run time, so any
	 * owner must declare them as public methods with no arguments.
	 */
	private Object parent;
	private EscapeDialog parentDialog;
	/**
	 * Key of the tblQuote row being edited. clear and copyQuote reset it to 0, find(long) sets it,
	 * and save replaces it with a newly generated ID when it inserts. Every sub-panel find and
	 * save call receives this value.
	 */
	private long orderQuoteID;
	/**
	 * Filters for the template list. A value of 0 or below adds no condition to the template
	 * query, so a panel opened without a make or model lists every template.
	 */
	private long vehicleMakeID  = 0;
	private long vehicleModelID = 0;
	/**
	 * Used only by email, which picks the contact with the lowest ID for this customer as the
	 * default recipient.
	 */
	private long customerID = 0;
	/**
	 * Passed to the e-mail dialog and written into each contact history row. save takes its own
	 * orderID argument, which is used only when a new row is inserted.
	 */
	private long orderID    = 0;
	/**
	 * Set by email to the first contact of the customer, or 0 if there is none.
	 * getContactHistoryID and contactEmailSent read it later, so it reflects the most recent call
	 * to email.
	 */
	private long contactID = 0;
	
    /**
     * Index 0 is blank. save stores a comment only when the index is above 0, so the blank choice
     * is written as SQL NULL and read back as an empty string.
     */
    private static final String[] vehicleLengthComments = {"", "Excl Rear Step"};
	private static final String[] vehicleWidthComments  = {"", "Excl Mirrors"};
	
	/**
	 * The items of this combo match the two template vectors position by position. Any action
	 * event on it reloads the form from the selected template.
	 */
	private JComboBox quoteTemplate = new JComboBox();
	private JComboBox reportFormat  = new JComboBox(reportFormats);
	private TextField reference     = new TextField(7);
	private JDatePicker preparedDate;
	private JComboBox preparedBy    = new JComboBox();
	private TextField mobileNumber  = new TextField(10);
	private TextField emailAddress  = new TextField(24);
	private JDatePicker sentDate;
	/**
	 * Together with foundOrderQuote, which find and save set to true and clear and copyQuote set
	 * to false, this forms the record state that modified compares against the database.
	 */
	private JCheckBox accepted = new JCheckBox(" Accepted", false);
    /** DB */
	private boolean foundOrderQuote = false; 
    /** Cash */
	private AmountField retailPrice = new AmountField(7);
	private JCheckBox applyDiscount = new JCheckBox(" Apply discount: ", false);
	private AmountField discount    = new AmountField(7);
	private AmountField cashPrice   = new AmountField(7);
	private AmountField totalOptionCost = new AmountField(7);
	private AmountField deliveryCharge  = new AmountField(7);
	/** Params */
	private float paramsVATRate = 0;
	/**
	 * paramsVATRate holds the default rate read from tblParameters in init. clear writes it into
	 * this field, and modified uses it as the baseline rate while no stored quote is loaded.
	 */
	private AmountField vatRate   = new AmountField(4);
	private AmountField vatAmount = new AmountField(7);
	private AmountField rflFee    = new AmountField(7);
	private AmountField otrPrice  = new AmountField(7);
    /** Vehicle description */
	private TextField vehicleDescriptionHeading    = new TextField(20);
	private TextField vehicleDescriptionSubHeading = new TextField(20);
	private TextArea vehicleDescription = new TextArea(5, 5);
	private TextField vehicleLength     = new TextField(5);
	private JComboBox vehicleLengthComment = new JComboBox(vehicleLengthComments);
	private TextField vehicleWidth         = new TextField(5);
	private JComboBox vehicleWidthComment  = new JComboBox(vehicleWidthComments);
	private TextField vehicleHeight        = new TextField(5);
	private TextField vehicleImageFilename = new TextField(40);
	private JButton getVehicleImageFilename = new JButton(Images.moreIcon);

	private TextField signedQuoteFilename = new TextField(25);
	private JButton getSignedQuoteFilename = new JButton(Images.moreIcon);
	/**
	 * The get button fills the signed quote path from a file chooser, and the view button opens
	 * that path with the desktop's default application.
	 */
	private JButton viewSignedQuoteFilename = new JButton(Images.openIcon);
    /** Option */
	private OrderQuoteOptions vehicleOptions;
    /** Specification */
	private OrderQuoteVehicleSpecification vehicleSpecification;
    /** Contract hire details panel */
	private OrderQuoteContractHire contractHireDetails;
    /** Lease purchase details panel */
	private OrderQuoteLeasePurchase leasePurchaseDetails;
    /** Older style finance details panels */
	private OrderQuoteFinance oldContractHireDetails;
	/**
	 * These two older-style finance panels sit under the newer contract hire and lease purchase
	 * panels in the finance tabs. They receive the VAT rate separately from the rest of the form.
	 */
	private OrderQuoteFinance oldLeasePurchaseDetails;
    /** Quote template */
	private Vector<Integer> quoteTemplateIDs = new Vector<Integer>();
	/**
	 * Parallel to quoteTemplateIDs and to the combo items. getQuoteTemplateID looks up a
	 * description here and returns the ID at the same position, so all three lists must be filled
	 * and cleared together.
	 */
	private Vector<String> quoteTemplateDescriptions = new Vector<String>();
	
	/**
	 * Stores the keys and creates every sub-panel before any setup method runs. setupDetailsPanel,
	 * the Specification tab and setupFinancePanel place these objects into layouts, so they must
	 * already exist. The constructor does no database work; number formats, lists and the default
	 * VAT rate come later from init.
	 */
	OrderQuote(
			Object parent, 
			EscapeDialog parentDialog, 
			long vehicleMakeID, 
			long vehicleModelID, 
			long customerID, 
			long orderID) throws Exception{
		this.parent = parent;
		this.parentDialog = parentDialog;
		this.vehicleMakeID = vehicleMakeID;
		this.vehicleModelID = vehicleModelID;
		this.customerID = customerID;
		this.orderID = orderID;
		
		vehicleOptions = new OrderQuoteOptions(
				this, 
				this.parentDialog, 
				this.vehicleMakeID, 
				this.vehicleModelID);
		vehicleSpecification = new OrderQuoteVehicleSpecification(this);
		contractHireDetails = new OrderQuoteContractHire(this);
		leasePurchaseDetails = new OrderQuoteLeasePurchase(this);
		// The two older finance panels differ only in the finance type constant. One goes under
		// each tab of the finance pane.
		oldContractHireDetails = new OrderQuoteFinance(this, OrderQuoteFinance.financeType_CONTRACT);
		oldLeasePurchaseDetails = new OrderQuoteFinance(this, OrderQuoteFinance.financeType_LEASE);
		
		// The Specification tab shows the sub-panel itself. The other three tabs are wrapper
		// panels built by the setup methods below.
		JTabbedPane pane = new JTabbedPane();		
		pane.add("Details", setupDetailsPanel());
		pane.add("Vehicle Description",  setupVehicleDescriptionPanel());
		pane.add("Specification",  vehicleSpecification);
		pane.add("Finance",  setupFinancePanel());
		
		// The control bar sits in the north area, so the template and format choices stay visible
		// whichever tab is open.
		setLayout(new BorderLayout(0, 5));    
		add(setupControlPanel(), BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the Template and Format rows. Each report button checks the format, sets a wait
	 * cursor on itself, and calls the matching public method synchronously. The cursor therefore
	 * stays until the report finishes or its error dialog is dismissed.
	 */
	private JPanel setupControlPanel(){
		reportFormat.setEditable(false);
		reportFormat.setBackground(Color.white);
		reportFormat.setFont(reportFormat.getFont().deriveFont(Font.PLAIN));
		// Only the height is fixed at 21. The combo keeps the width it computes from its longest
		// item.
		reportFormat.setPreferredSize(new Dimension((int)reportFormat.getPreferredSize().getWidth(), 21));
		
		final JButton printPreview = new JButton(Images.previewIcon);
		printPreview.setMaximumSize(new Dimension(22, 22));
		printPreview.setPreferredSize(new Dimension(22, 22));
		printPreview.setToolTipText("Print preview");
		printPreview.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Index 0 is the blank format, so the user is sent back to the combo instead of
				// running a report. The print and email buttons repeat the same check.
				if(reportFormat.getSelectedIndex() == 0){
					reportFormat.requestFocus();
					JOptionPane.showMessageDialog(
					parentDialog,
					"Select a report format",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
				else{
					// printPreview shows its own error dialog and does not throw. The default
					// cursor is restored after it returns, whether the report succeeded or not.
					printPreview.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					printPreview();
					printPreview.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		
		final JButton print = new JButton(Images.printIcon);
		print.setMaximumSize(new Dimension(22, 22));
		print.setPreferredSize(new Dimension(22, 22));
		print.setToolTipText("Print");
		print.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(reportFormat.getSelectedIndex() == 0){
					reportFormat.requestFocus();
					JOptionPane.showMessageDialog(
					parentDialog,
					"Select a report format",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
				else{
					print.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					print();
					print.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		
		final JButton email = new JButton(Images.emailIcon);
		email.setMaximumSize(new Dimension(22, 22));
		email.setPreferredSize(new Dimension(22, 22));
		email.setToolTipText("Email");
		email.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(reportFormat.getSelectedIndex() == 0){
					reportFormat.requestFocus();
					JOptionPane.showMessageDialog(
					parentDialog,
					"Select a report format",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
				else{
					email.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					email();
					email.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		
		final JButton copy = new JButton("Copy");
		copy.setMnemonic('Y');
		copy.setToolTipText("Create a new quote by copying this one");
		copy.setPreferredSize(new Dimension(80, 22));
		// copy reaches the owner through reflection and can throw. The cursor is restored in the
		// catch block as well, because an exception skips the restore that follows the call.
		copy.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					copy();
					copy.setCursor(Cursor.getDefaultCursor());
				}catch(Exception ex){
					copy.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(
					parentDialog,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		quoteTemplate.setEditable(false);
		quoteTemplate.setBackground(Color.white);
		quoteTemplate.setFont(quoteTemplate.getFont().deriveFont(Font.PLAIN));
		// Any action event on the template combo reloads prices, description, dimensions and
		// contract hire terms from the selected template. It also asks the specification and
		// finance sub-panels to load the same template ID. A listener cannot throw checked
		// exceptions, so failures are shown in a dialog.
		quoteTemplate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					loadQuoteTemplate();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(
					parentDialog,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
			}
		});		
		
		JPanel quoteTemplatePanel = new JPanel();
		quoteTemplatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		quoteTemplatePanel.add(quoteTemplate);
		quoteTemplatePanel.add(new JLabel("     "));
		quoteTemplatePanel.add(copy);
		
		JPanel reportPanel = new JPanel();
		reportPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		reportPanel.add(reportFormat);
		reportPanel.add(new JLabel("     "));
		reportPanel.add(printPreview);
		reportPanel.add(print);
		reportPanel.add(email);
		
		JPanel labelsPanel = new JPanel();
		// The labels and fields are two grids of two rows each, placed side by side, so each label
		// lines up with the row at the same index in fieldsPanel.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Template: "));
		labelsPanel.add(new JLabel("Format: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(quoteTemplatePanel);
		fieldsPanel.add(reportPanel);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(labelsPanel);
		controlPanel.add(fieldsPanel);
		
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		return controlPanel;
	}
	
	private JPanel setupDetailsPanel(){
		preparedBy.setEditable(false);
		preparedBy.setBackground(Color.white);		
		preparedBy.setFont(preparedBy.getFont().deriveFont(Font.PLAIN));
		// Choosing a user copies that user's e-mail address and mobile number from tblUser,
		// matched by UserName. If no row matches, both fields keep their current text.
		// String.valueOf turns a null selection into the text "null", and the blank first entry is
		// looked up as an empty name.
		preparedBy.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				String query =
				" select EmailAddress, " +
				"        MobileNumber " +
				" from   tblUser " +
				" where  UserName = " + "'" + StringManager.SQLStringFormat(String.valueOf(preparedBy.getSelectedItem())) + "'";
				
				try{
					// The statement key is separate from "db_statement". find is still reading a
					// "db_statement" result set when it calls preparedBy.setSelectedItem, which
					// can trigger this listener.
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
					if(resultSet.next()){
						emailAddress.setText(resultSet.getString(1));
						mobileNumber.setText(resultSet.getString(2));
					}
					resultSet.close();
				}catch(SQLException ex){
					JOptionPane.showMessageDialog(
					Params.frame, 
					ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}catch(Exception ex){
					JOptionPane.showMessageDialog(
					Params.frame, 
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Before typed text is committed, any month or year the user left out is filled in from
		// Params.getCurrentDate. Typing only a day therefore gives that day in the current month
		// and year. If the current date cannot be read, the commit goes ahead with whatever fields
		// are set.
		preparedDate = new JDatePicker(){
			public void commitEdit(){
				if(!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception e){}
				}
				
				if(!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception e){}
				}
				
				super.commitEdit();
			}
		};
        preparedDate.setPreferredSize(new Dimension(110, 21));
		preparedDate.setEditable(true);
		
		// Same defaulting of the missing month and year as the prepared date picker.
		sentDate = new JDatePicker(){
			public void commitEdit(){
				if(!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception e){}
				}
				
				if(!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception e){}
				}
				
				super.commitEdit();
			}
		};
        sentDate.setPreferredSize(new Dimension(110, 21));
		sentDate.setEditable(true);
		
		// Each price field recalculates the totals when it loses focus, not on every key press.
		// The total price, VAT amount and OTR price only change once the user leaves a field.
		retailPrice.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		// Ticking the box makes the discount editable and moves focus to it. Unticking it blanks
		// the discount before recalculating, so the total price falls back to the retail price.
		applyDiscount.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(applyDiscount.isSelected()){
					discount.setEditable(true);
					discount.setBackground(java.awt.Color.WHITE);
					discount.requestFocus();
				}
				else{
					try{
						discount.setAmount("");
					}catch(Exception e){}
					discount.setEditable(false);
					discount.setBackground(Params.noEditColour);
					updateAmounts();
				}
			}
		});
		
		// The discount starts read-only. After loading a record, find and loadQuoteTemplate apply
		// the same rule again from the checkbox state, because setSelected does not fire this
		// action listener.
		discount.setEditable(false);
    	discount.setBackground(Params.noEditColour);
		discount.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		cashPrice.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		totalOptionCost.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		deliveryCharge.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		// A changed rate is recalculated into the VAT amount and also passed as the default rate
		// to both older finance panels, which do not read this field themselves.
		vatRate.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
				// Update VAT rates in finance details dialogues
				oldContractHireDetails.setDefaultVATRate((float)vatRate.getAmount());
				oldLeasePurchaseDetails.setDefaultVATRate((float)vatRate.getAmount());
			}
		});
		
		// updateAmounts computes the VAT amount again from the rate, so a hand-typed VAT amount is
		// replaced as soon as focus leaves the field.
		vatAmount.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		rflFee.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe){
				updateAmounts();
			}
		});
		
		// These fields are never typed into. The total price and OTR price come from
		// updateAmounts, and the option cost comes from updateTotalOptionCost or from a loaded
		// record.
		cashPrice.setEditable(false);
		totalOptionCost.setEditable(false);
		otrPrice.setEditable(false);
		
		getSignedQuoteFilename.setPreferredSize(new Dimension(22, 22));
		getSignedQuoteFilename.setToolTipText("Find a scanned image file");
		getSignedQuoteFilename.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				getSignedQuoteFile();
			}
		});
		
		viewSignedQuoteFilename.setPreferredSize(new Dimension(22, 22));
		viewSignedQuoteFilename.setToolTipText("View the scanned image file");
		viewSignedQuoteFilename.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				viewSignedQuoteFile();
			}
		});
		
	    JPanel referencePanel = new JPanel();
		referencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		referencePanel.add(reference);
		
	    JPanel preparedDatePanel = new JPanel();
		preparedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		preparedDatePanel.add(preparedDate);
		
	    JPanel preparedByPanel = new JPanel();
		preparedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		preparedByPanel.add(preparedBy);
		
	    JPanel mobilePanel = new JPanel();
		mobilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mobilePanel.add(mobileNumber);
		
	    JPanel emailAddressPanel = new JPanel();
		emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddressPanel.add(emailAddress);
		
	    JPanel sentDatePanel = new JPanel();
		sentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sentDatePanel.add(sentDate);
		
		JPanel panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel0.add(new JLabel("Our reference:   "));
		panel0.add(referencePanel);
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel1.add(new JLabel("Prepared date:  "));
		panel1.add(preparedDatePanel);
		panel1.add(new JLabel("    Prepared by: "));
		panel1.add(preparedByPanel);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel2.add(new JLabel("Email address: "));
		panel2.add(emailAddressPanel);
				
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel3.add(new JLabel("Mobile number: "));
		panel3.add(mobilePanel);
				
		JPanel panel4 = new JPanel();
		panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel4.add(new JLabel("Sent date:           "));
		panel4.add(sentDatePanel);
		panel4.add(new JLabel("        "));
		panel4.add(accepted);
		
		JPanel signedQuoteFilenamePanel = new JPanel();
		signedQuoteFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		signedQuoteFilenamePanel.add(new JLabel("Signed quote:    "));
		signedQuoteFilenamePanel.add(signedQuoteFilename);
		signedQuoteFilenamePanel.add(new JLabel(" "));
		signedQuoteFilenamePanel.add(getSignedQuoteFilename);
		signedQuoteFilenamePanel.add(new JLabel(" "));
		signedQuoteFilenamePanel.add(viewSignedQuoteFilename);
				
		JPanel panel = new JPanel();
		// A grid with six rows gives each detail line the same height, in the order the rows are
		// added below.
		panel.setLayout(new GridLayout(6, 0));
		panel.add(panel0);		
		panel.add(panel1);
		panel.add(panel2);
		panel.add(panel3);
		panel.add(panel4);		
		panel.add(signedQuoteFilenamePanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(0, 5));
		detailsPanel.add(panel, BorderLayout.NORTH);
		// The options panel takes the centre area, which grows with the dialog. The detail rows
		// sit above it and the amounts below.
		detailsPanel.add(vehicleOptions, BorderLayout.CENTER);
		detailsPanel.add(setupAmountPanel(), BorderLayout.SOUTH);
		
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return detailsPanel;
	}
	
	/**
	 * Labels and fields are two parallel grids of eight rows placed side by side, so a label's row
	 * must match its field's row. The Apply discount checkbox and the VAT rate entry sit in the
	 * label column, level with the discount and VAT amount fields they govern.
	 */
	private JPanel setupAmountPanel(){
	    JPanel retailPricePanel = new JPanel();
		retailPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		retailPricePanel.add(retailPrice);
						
	    JPanel discountPanel = new JPanel();
		discountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		discountPanel.add(discount);
						
	    JPanel cashPricePanel = new JPanel();
		cashPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		cashPricePanel.add(cashPrice);
						
	    JPanel totalOptionCostPanel = new JPanel();
		totalOptionCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalOptionCostPanel.add(totalOptionCost);
						
	    JPanel deliveryChargePanel = new JPanel();
		deliveryChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		deliveryChargePanel.add(deliveryCharge);
						
	    JPanel vatRatePanel = new JPanel();
		vatRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vatRatePanel.add(new JLabel("VAT:   "));
		vatRatePanel.add(vatRate);
		vatRatePanel.add(new JLabel("% "));
						
	    JPanel vatAmountPanel = new JPanel();
		vatAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vatAmountPanel.add(vatAmount);
						
	    JPanel rflFeePanel = new JPanel();
		rflFeePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rflFeePanel.add(rflFee);
						
	    JPanel otrPricePanel = new JPanel();
		otrPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		otrPricePanel.add(otrPrice);
						
	    JPanel amountLabelsPanel = new JPanel();
		amountLabelsPanel.setLayout(new GridLayout(8, 0, 0, 0));
		amountLabelsPanel.add(new JLabel("Retail price: "));
		amountLabelsPanel.add(applyDiscount);
		amountLabelsPanel.add(new JLabel("Total price: "));
		amountLabelsPanel.add(new JLabel("Total cost of options: "));
		amountLabelsPanel.add(new JLabel("Delivery charge: "));
		amountLabelsPanel.add(vatRatePanel);
		amountLabelsPanel.add(new JLabel("RFL fee: "));
		amountLabelsPanel.add(new JLabel("OTR price: "));
						
	    JPanel amountFieldsPanel = new JPanel();
		amountFieldsPanel.setLayout(new GridLayout(8, 0, 0, 4));
		amountFieldsPanel.add(retailPricePanel);
		amountFieldsPanel.add(discountPanel);
		amountFieldsPanel.add(cashPricePanel);
		amountFieldsPanel.add(totalOptionCostPanel);
		amountFieldsPanel.add(deliveryChargePanel);
		amountFieldsPanel.add(vatAmountPanel);
		amountFieldsPanel.add(rflFeePanel);
		amountFieldsPanel.add(otrPricePanel);
		
		JPanel amountPanel = new JPanel();
		// Right alignment places the amount block at the right edge of the details tab.
		amountPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		amountPanel.add(amountLabelsPanel);
		amountPanel.add(amountFieldsPanel);
		
		return amountPanel;
	}
	
	/**
	 * Lays out the headings, a wrapping description in a scroll pane, and the dimension and photo
	 * rows. It also registers the description for spell checking.
	 */
	private JPanel setupVehicleDescriptionPanel(){
		vehicleDescription.setLineWrap(true);
		vehicleDescription.setWrapStyleWord(true);
		
		getVehicleImageFilename.setPreferredSize(new Dimension(22, 22));
		getVehicleImageFilename.setToolTipText("Find a photograph");
		getVehicleImageFilename.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				getVehicleImageFile();
			}
		});

		vehicleLengthComment.setPreferredSize(new Dimension(110, 21));
	    vehicleWidthComment.setPreferredSize(new Dimension(90, 21));
	    	        
		try{
			// If dictionary registration or component registration fails, the exception is
			// ignored. The tab is still built, without spell checking.
			SpellChecker.registerDictionaries(new URL("file", null, ""), "en,de", "en");
			SpellChecker.register(vehicleDescription); // register a JTextComponent for spell check
		}catch(Exception e1){};
		
	    JPanel headingPanel = new JPanel();
		headingPanel.setLayout(new GridLayout(2, 0, 0, 3));
		headingPanel.add(vehicleDescriptionHeading);
		headingPanel.add(vehicleDescriptionSubHeading);
		
	    JPanel vehicleLengthPanel = new JPanel();
		vehicleLengthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleLengthPanel.add(vehicleLength);
		vehicleLengthPanel.add(new JLabel("  "));
		vehicleLengthPanel.add(vehicleLengthComment);
		
	    JPanel vehicleWidthPanel = new JPanel();
		vehicleWidthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleWidthPanel.add(vehicleWidth);
		vehicleWidthPanel.add(new JLabel("  "));
		vehicleWidthPanel.add(vehicleWidthComment);
		
	    JPanel vehicleHeightPanel = new JPanel();
		vehicleHeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleHeightPanel.add(vehicleHeight);
		
	    JPanel vehicleImageFilenamePanel = new JPanel();
		vehicleImageFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleImageFilenamePanel.add(vehicleImageFilename);
		vehicleImageFilenamePanel.add(new JLabel(" "));
		vehicleImageFilenamePanel.add(getVehicleImageFilename);
		
		JPanel dimensionLabelsPanel = new JPanel();
		dimensionLabelsPanel.setLayout(new GridLayout(4, 0, 0, 8));
		dimensionLabelsPanel.add(new JLabel("Length: "));
		dimensionLabelsPanel.add(new JLabel("Width: "));
		dimensionLabelsPanel.add(new JLabel("Height: "));
		dimensionLabelsPanel.add(new JLabel("Photo: "));
						
	    JPanel dimensionFieldsPanel = new JPanel();
		dimensionFieldsPanel.setLayout(new GridLayout(4, 0, 0, 2));
		dimensionFieldsPanel.add(vehicleLengthPanel);
		dimensionFieldsPanel.add(vehicleWidthPanel);
		dimensionFieldsPanel.add(vehicleHeightPanel);
		dimensionFieldsPanel.add(vehicleImageFilenamePanel);
						
		JPanel dimensionPanel = new JPanel();
		dimensionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dimensionPanel.add(dimensionLabelsPanel);
		dimensionPanel.add(dimensionFieldsPanel);
		
		JPanel vehicleDescriptionPanel = new JPanel();
		vehicleDescriptionPanel.setLayout(new BorderLayout(3, 3));
		vehicleDescriptionPanel.add(headingPanel, BorderLayout.NORTH);
		vehicleDescriptionPanel.add(new JScrollPane(vehicleDescription), BorderLayout.CENTER);
		vehicleDescriptionPanel.add(dimensionPanel, BorderLayout.SOUTH);
		
		vehicleDescriptionPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		return vehicleDescriptionPanel;
	}
	
	/**
	 * Each finance tab stacks the newer panel above the older one, with a gap of 10 pixels between
	 * them.
	 */
	private JPanel setupFinancePanel(){
		JPanel contractHirePanel = new JPanel();
		contractHirePanel.setLayout(new BorderLayout(0, 10));
		contractHirePanel.add(contractHireDetails, BorderLayout.NORTH);
		contractHirePanel.add(oldContractHireDetails, BorderLayout.SOUTH);
		
		JPanel leasePurchasePanel = new JPanel();
		leasePurchasePanel.setLayout(new BorderLayout(0, 10));
		leasePurchasePanel.add(leasePurchaseDetails, BorderLayout.NORTH);
		leasePurchasePanel.add(oldLeasePurchaseDetails, BorderLayout.SOUTH);
		
		JTabbedPane financePane = new JTabbedPane();
		financePane.add("Contract Hire",  contractHirePanel);	
		financePane.add("Lease Purchase",  leasePurchasePanel);
		
		JPanel financePanel = new JPanel();
		// FlowLayout keeps the tabbed pane at its preferred size instead of stretching it across
		// the tab.
		financePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		financePanel.add(financePane);
		
		financePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return financePanel;
	}

	/**
	 * Rebuilds the template combo and its two vectors together, so position i in each refers to
	 * the same template. Position 0 is a blank entry with ID 0. For example, make 5 and model 0
	 * produce the condition "where VehicleMakeID = 5". Make 5 and model 9 add "and VehicleModelID
	 * = 9" after it.
	 */
	private void getQuoteTemplates() throws Exception{
		quoteTemplate.removeAllItems();
		quoteTemplateIDs.removeAllElements();
		quoteTemplateDescriptions.removeAllElements();
										
		quoteTemplate.addItem("");
		quoteTemplateIDs.addElement(Integer.valueOf(0));
		quoteTemplateDescriptions.addElement("");
		
		String query = 
	   " select ID, " +
		"	Description " +
		" from " +
		"	tblQuoteTemplate";
		
		// A null whereClause means no condition has been added yet. The first condition starts
		// with "where" and any later one is joined with "and".
		String whereClause = null;
		if(vehicleMakeID > 0){
			if(whereClause == null)
				whereClause = " where	VehicleMakeID = " + vehicleMakeID;
			else
				whereClause = whereClause + " and    VehicleMakeID = " + vehicleMakeID;
		}

		if(vehicleModelID > 0){
			if(whereClause == null)
				whereClause = " where	VehicleModelID = " + vehicleModelID;
			else
				whereClause = whereClause + " and    VehicleModelID = " + vehicleModelID;
		}
		
		if(whereClause != null)
			query = query + whereClause;
			
		query = query + " order by Description";

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()){
				int quoteTemplateID = resultSet.getInt(1);
				String quoteTemplateDescription = resultSet.getString(2);
				// Descriptions are trimmed so that the combo item and the stored description are
				// the same string. getQuoteTemplateID depends on that exact match.
				if(quoteTemplateDescription != null)
					quoteTemplateDescription = quoteTemplateDescription.trim();
				quoteTemplate.addItem(quoteTemplateDescription);
				 quoteTemplateIDs.addElement(Integer.valueOf(quoteTemplateID));
				 quoteTemplateDescriptions.addElement(quoteTemplateDescription);
			}
			resultSet.close();
			
		} catch (SQLException ex){
			// The SQL state and vendor error code are added to the message, because callers show
			// only getMessage.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
		// The combo keeps a minimum width of 100. A computed width of 60 becomes 100, while 150
		// stays 150.
		int width = (int)quoteTemplate.getPreferredSize().getWidth();
    	if(width < 100)
    		width = 100;
		quoteTemplate.setPreferredSize(new Dimension(width, 21));
	}
	
	/**
	 * Searches the descriptions from the start, and the first equal description wins. Two
	 * templates with the same description both resolve to the first one's ID. A null, blank or
	 * unknown description gives 0.
	 */
	private int getQuoteTemplateID(String quoteTemplateDescription){
		int quoteTemplateID = 0;
		
		if(quoteTemplateDescription == null)
			return quoteTemplateID;
		
		for(int i = 0; i < quoteTemplateDescriptions.size(); i++){
			if(quoteTemplateDescription.equals(quoteTemplateDescriptions.elementAt(i))){
				quoteTemplateID = quoteTemplateIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return quoteTemplateID;
	}
	
	/**
	 * Looks up the selected template by ID and, if a row exists, copies its prices, description,
	 * dimensions and contract hire terms into the form. The option cost is not part of a template,
	 * so the recalculation at the end uses the option cost already shown. The specification and
	 * finance sub-panels are then told to load the same template ID.
	 */
	private void loadQuoteTemplate() throws Exception{
		String query = 
	   " select RetailPrice, " +
		"	ApplyDiscount, " +
		"	Discount, " +
		"   CashPrice, " +
		"	DeliveryCharge, " +
		"	RFLFee, " +
		"	VehicleDescriptionHeading, " +
		"	VehicleDescriptionSubHeading, " +
		"	VehicleDescription, " +
		"	VehicleLength, " +
		"	VehicleLengthComments, " +
		"	VehicleWidth, " +
		"	VehicleWidthComments, " +
		"	VehicleHeight, " +
		"	VehicleImageFilename, " +
		"   ContractHireTermType, " +
		"   ContractHireMileage, " +
		"   ContractHireExcessMileage " +
		" from " +
		"	tblQuoteTemplate " +
		" where " +
		"	ID = " + getQuoteTemplateID((String)quoteTemplate.getSelectedItem());

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next()){
				retailPrice.setAmount(resultSet.getFloat(1));
				String applyDiscount = resultSet.getString(2);
				discount.setAmount(resultSet.getFloat(3));
				cashPrice.setAmount(resultSet.getFloat(4));
				deliveryCharge.setAmount(resultSet.getFloat(5));
				rflFee.setAmount(resultSet.getFloat(6));
				vehicleDescriptionHeading.setText(resultSet.getString(7));
				vehicleDescriptionSubHeading.setText(resultSet.getString(8));
				vehicleDescription.setText(resultSet.getString(9));
				vehicleLength.setText(resultSet.getString(10));
				String vehicleLengthComment = resultSet.getString(11);
				vehicleWidth.setText(resultSet.getString(12));
				String vehicleWidthComment = resultSet.getString(13);
				vehicleHeight.setText(resultSet.getString(14));
				vehicleImageFilename.setText(resultSet.getString(15));
				int contractHireTermType = resultSet.getInt(16);
				int contractHireMileage = resultSet.getInt(17);
				String contractHireExcessMileage = resultSet.getString(18);
				
				// Trimming is applied only to non-empty text, and the sub-heading is left exactly
				// as stored.
				if(!vehicleDescriptionHeading.getText().equals(""))
			    	vehicleDescriptionHeading.setText(vehicleDescriptionHeading.getText().trim());
				if(!vehicleDescription.getText().equals(""))
			    	vehicleDescription.setText(vehicleDescription.getText().trim());
				if(!vehicleLength.getText().equals(""))
					vehicleLength.setText(vehicleLength.getText().trim());
				if(!vehicleWidth.getText().equals(""))
					vehicleWidth.setText(vehicleWidth.getText().trim());
				if(!vehicleHeight.getText().equals(""))
					vehicleHeight.setText(vehicleHeight.getText().trim());
				if(!vehicleImageFilename.getText().equals(""))
					vehicleImageFilename.setText(vehicleImageFilename.getText().trim());

				// The comment combos are not editable. setSelectedItem therefore leaves the
				// selection unchanged if the stored text is not one of their items. A null comment
				// resets the combo to the blank entry.
				if(vehicleLengthComment != null)
					this.vehicleLengthComment.setSelectedItem(vehicleLengthComment);
				else
					this.vehicleLengthComment.setSelectedIndex(0);
					
				if(vehicleWidthComment != null)
					this.vehicleWidthComment.setSelectedItem(vehicleWidthComment);
				else
					this.vehicleWidthComment.setSelectedIndex(0);
					
				// Only the exact string "T" ticks the box. Null, "F" or any other value leaves it
				// clear.
				if(applyDiscount != null && applyDiscount.equals("T"))
					 this.applyDiscount.setSelected(true);
				else
					 this.applyDiscount.setSelected(false);
					 
				contractHireDetails.setContractHireTermType(contractHireTermType);
				contractHireDetails.setContractHireMileage(contractHireMileage);
				contractHireDetails.setContractHireExcessMileage(contractHireExcessMileage);

				// The discount's editability is applied directly here, because setSelected does
				// not fire the checkbox's action listener.
				if(this.applyDiscount.isSelected()){
					discount.setEditable(true);
					discount.setBackground(java.awt.Color.WHITE);
				}
				else{
					try{
						discount.setAmount("");
					}catch(Exception e){}
					discount.setEditable(false);
					discount.setBackground(Params.noEditColour);
				}
					
				// Recalculating after loading makes the total, VAT and OTR figures match the
				// template's prices, using the VAT rate already on the form.
				updateAmounts();
			}
			resultSet.close();
			
			// The sub-panels are asked to load even when no template row was found. This includes
			// the blank entry, whose ID resolves to 0.
			vehicleSpecification.loadFromTemplate(getQuoteTemplateID((String)
			quoteTemplate.getSelectedItem()));
			
			contractHireDetails.loadFromTemplate(getQuoteTemplateID((String)
			quoteTemplate.getSelectedItem()));
			
			leasePurchaseDetails.loadFromTemplate(getQuoteTemplateID((String)
			quoteTemplate.getSelectedItem()));
			
			
		} catch (SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex){
			throw ex;
		}
	
	}
	
	/**
	 * Fills the Prepared by combo with a blank first entry followed by user names in name order.
	 * save treats index 0 as no user and stores NULL. As with the template list, the combo keeps a
	 * minimum width of 100.
	 */
	private void getUsers() throws Exception{
		preparedBy.removeAllItems();
										
		preparedBy.addItem("");
		
		String query = 
	   " select UserName " +
		" from " +
		"	tblUser " +
		" order by UserName";
		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()){
				String userName = resultSet.getString(1);
				if(userName != null)
					userName = userName.trim();
				preparedBy.addItem(userName);
			}
			resultSet.close();
			
		} catch (SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
		int width = (int)preparedBy.getPreferredSize().getWidth();
    	if(width < 100)
    		width = 100;
		preparedBy.setPreferredSize(new Dimension(width, 21));
	}
	
	/**
	 * Get an image file
	 */
	private void getVehicleImageFile(){
		// The chooser receives a flag that is true only when the application uses the Windows look
		// and feel on Windows XP.
		boolean XPLookAndFeel = false;
		
		if(Params.applicationLF == Params.WINDOWS_LF && Params.opSystem == Params.OS_WINDOWS_XP)
			XPLookAndFeel = true;

		ImageFileChooser fc = new ImageFileChooser(
			parentDialog,
			"Red Kite - Choose An Image File",
			false,
			XPLookAndFeel,
			false, 100);
			
 		// The chooser opens on the current photo if that file exists. Otherwise it opens in the
 		// working directory. If the user cancels, selectFile returns false and the field is left
 		// unchanged.
 		if(!vehicleImageFilename.getText().equals("")){
	        File currentFile = new File(vehicleImageFilename.getText());
	        if(currentFile.exists())
	        	fc.setSelectedFile(currentFile);
	        else
	        	fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
        	fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		if(fc.selectFile())
			vehicleImageFilename.setText(fc.getSelectedFile().getPath());
	}
	
	/**
	 * Get a scanned image file
	 */
	private void getSignedQuoteFile(){
		// Same chooser set-up as for the vehicle photo, applied to the signed quote path.
		boolean XPLookAndFeel = false;
		
		if(Params.applicationLF == Params.WINDOWS_LF && Params.opSystem == Params.OS_WINDOWS_XP)
			XPLookAndFeel = true;

		ImageFileChooser fc = new ImageFileChooser(
			parentDialog,
			"Red Kite - Choose A Scanned Image File",
			false,
			XPLookAndFeel,
			false, 100);
			
 		if(!signedQuoteFilename.getText().equals("")){
	        File currentFile = new File(signedQuoteFilename.getText());
	        if(currentFile.exists())
	        	fc.setSelectedFile(currentFile);
	        else
	        	fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
        	fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		if(fc.selectFile())
			signedQuoteFilename.setText(fc.getSelectedFile().getPath());
	}
	
	/**
	 * View the scanned quote file
	 */
	private void viewSignedQuoteFile(){
		// A blank path does nothing. Otherwise the file is handed to the desktop's default
		// application. A missing file, a platform without Desktop support, or no associated
		// application shows the exception message instead.
		if(!signedQuoteFilename.getText().equals("")){
			try{
				File f = new File(signedQuoteFilename.getText());
				Desktop.getDesktop().open(f);
			}catch(Exception ex){
	 			JOptionPane.showMessageDialog(
				parentDialog, 
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			}
		}
	}
		
	/**
	 * Update amounts
	 */
	private void updateAmounts(){
	    // Works out the prices in a fixed order: total price, then VAT, then OTR. For example,
	    // retail 20000 with a ticked discount of 1000 gives a total price of 19000. Adding options
	    // of 500 and delivery of 300 gives 19800 subject to VAT. At 20% the VAT is 3960, and an
	    // RFL fee of 55 gives an OTR price of 23815.
	    float vatableAmount = 0;
		
		if(applyDiscount.isSelected())
			cashPrice.setAmount(retailPrice.getAmount() - discount.getAmount());
	    else
			cashPrice.setAmount(retailPrice.getAmount());
		
		// The RFL fee is left out of the amount subject to VAT and is only added to the OTR price.
		vatableAmount = (float)cashPrice.getAmount() + (float)totalOptionCost.getAmount() + (float)deliveryCharge.getAmount();
		vatAmount.setAmount((double)vatableAmount * vatRate.getAmount() / 100);
		
		// The OTR price reads the VAT back from its field instead of reusing the product computed
		// above.
		otrPrice.setAmount(cashPrice.getAmount() + totalOptionCost.getAmount() + deliveryCharge.getAmount() + vatAmount.getAmount() + rflFee.getAmount());
		
		// The lease purchase panel receives the new OTR price and VAT on every recalculation, so
		// its figures follow any price edit on the details tab.
		leasePurchaseDetails.setOnTheRoadPrice((float)otrPrice.getAmount());
		leasePurchaseDetails.setVAT((float)vatAmount.getAmount());
	}

	/**
	 * Update the total option cost field from details in the options tab
	 */
	public void updateTotalOptionCost(Float totalOptionCost){
		// Called with the options total. After storing it, the method recalculates so that the VAT
		// and OTR price include the options.
		this.totalOptionCost.setAmount(totalOptionCost.floatValue());
		updateAmounts(); // sets the total price
	}
	
	/**
	 * Call the action save method in the parent object
	 */
	public void actionSave() throws Exception{
		// getMethod with null parameter types finds only a public method named actionSave that
		// takes no arguments, declared on the owner's class or inherited by it. A missing method
		// or an access failure becomes an Exception with a plain message.
		try{
			Class[] parameterTypes;
			parameterTypes = null;
			Object[] arguments;
			arguments = null;

			Method actionSaveMethod = (parent.getClass()).getMethod(
				"actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
				
        } catch(NoSuchMethodException e){
            throw new Exception("No actionSave method found");
        } catch(IllegalAccessException e){
            throw new Exception("The actionSave method could not be accessed");
        } catch (InvocationTargetException e){
            // The exception thrown inside the owner's method is rethrown unwrapped, so callers
            // show the owner's own message rather than the reflection wrapper.
            throw (Exception)e.getCause();
        }
	}
	
	/**
	 * Call the refresh contact history method in the parent object
	 */
	public void refreshContactHistory() throws Exception{
		// Same reflective call pattern as actionSave. contactEmailSent calls it after its commit
		// so that the owner can show the new history row.
		try{
			Class[] parameterTypes;
			parameterTypes = null;
			Object[] arguments;
			arguments = null;

			Method refreshContactHistoryMethod = (parent.getClass()).getMethod(
				"refreshContactHistory", parameterTypes);
			refreshContactHistoryMethod.invoke(parent, arguments);
				
        } catch(NoSuchMethodException e){
            throw new Exception("No refreshContactHistory method found");
        } catch(IllegalAccessException e){
            throw new Exception("The refreshContactHistory method could not be accessed");
        } catch (InvocationTargetException e){
            throw (Exception)e.getCause();
        }
	}
	
	/**
	 * Call the copy method in the parent object
	 */
	public void copy() throws Exception{
		// Same reflective call pattern. The Copy button uses it to pass the request to the owner.
		try{
			Class[] parameterTypes;
			parameterTypes = null;
			Object[] arguments;
			arguments = null;

			Method copyMethod = (parent.getClass()).getMethod(
				"copy", parameterTypes);
			copyMethod.invoke(parent, arguments);
				
        } catch(NoSuchMethodException e){
            throw new Exception("No copy method found");
        } catch(IllegalAccessException e){
            throw new Exception("The copy method could not be accessed");
        } catch (InvocationTargetException e){
            throw (Exception)e.getCause();
        }
	}
	
	/**
	 * Call the get seating plan image file method in the parent object
	 */
	private File getSeatingPlanImageFile() throws Exception{
		// Returns whatever File the owner's public no-argument getSeatingPlanImageFile method
		// returns. The report methods pass its path to the quote report.
		File imageFile = null;
		
		try{
			Class[] parameterTypes;
			parameterTypes = null;
			Object[] arguments;
			arguments = null;

			Method getSeatingPlanImageFileMethod = (parent.getClass()).getMethod(
				"getSeatingPlanImageFile", parameterTypes);
            imageFile = (File)getSeatingPlanImageFileMethod.invoke(parent, arguments);			
				
			return imageFile;
				
        } catch(NoSuchMethodException e){
            throw new Exception("No getSeatingPlanImageFile method found");
        } catch(IllegalAccessException e){
            throw new Exception("The getSeatingPlanImageFile method could not be accessed");
        } catch (InvocationTargetException e){
            throw (Exception)e.getCause();
        }
	}
	
	/**
	 * Call the get order reference method in the parent object
	 */
	public String getOrderReference() throws Exception{
		// Same reflective pattern, returning the owner's order reference. getQuoteReference builds
		// each quote reference from it.
		String orderReference = null;
		
		try{
			Class[] parameterTypes;
			parameterTypes = null;
			Object[] arguments;
			arguments = null;

			Method getOrderReferenceMethod = (parent.getClass()).getMethod(
				"getOrderReference", parameterTypes);
            orderReference = (String)getOrderReferenceMethod.invoke(parent, arguments);			
				
			return orderReference;
				
        } catch(NoSuchMethodException e){
            throw new Exception("No getOrderReference method found");
        } catch(IllegalAccessException e){
            throw new Exception("The getOrderReference method could not be accessed");
        } catch (InvocationTargetException e){
            throw (Exception)e.getCause();
        }
	}
	
	/**
	 * Get a quote reference number
	 */
	private String getQuoteReference() throws Exception{
		// Builds the next reference as the order reference, a slash, and a sequence number one
		// higher than any found under that prefix. For example, with stored references ORD7/001
		// and ORD7/002A, the remainders are "001" and "002A". The trailing A is dropped, the
		// highest value is 2, and padStringLeft is called with 3, width 3 and fill character '0'.
		String quoteRef = getOrderReference() + "/";
		
		int sequence = 0;
		String query =
	   " select Reference " +
	    " from " +
		"	tblQuote " +
		" where " +
		"	Reference like " + "'" + StringManager.SQLStringFormat(quoteRef) + "%" + "'";
		try{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()){
				String ref = resultSet.getString(1);
				// A reference equal to the prefix alone has no sequence part and is skipped. Only
				// one trailing non-digit character is removed before parsing, and a parse failure
				// ends the method with an exception.
				if(ref.length() > quoteRef.length()){
					ref = ref.substring(quoteRef.length());
					// drop a trailing non-digit suffix
					if(!Character.isDigit(ref.charAt(ref.length() - 1)))
						ref = ref.substring(0, ref.length() - 1);
					int seqNum = Integer.parseInt(ref);
					if(seqNum > sequence)
						sequence = seqNum;
				}
			}
			resultSet.close();
		}catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		return quoteRef + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
	}
	
	/**
	 * Check mandatory fields
	 */
	public void checkMand() throws Exception{
		// Checks the two required values in turn. Focus moves to the missing field before the
		// exception is thrown, so the dialog that shows the message leaves the user at that field.
		if (preparedDate.getSelectedDateAsText().equals("")){
			preparedDate.requestFocus();
			throw new Exception("Enter a date prepared");
		}
		if (retailPrice.getText().equals("")){
			retailPrice.requestFocus();
			throw new Exception("Enter a retail price");
		}
	}
	
	/**
	 * Sets the display formats and initialises every sub-panel, then loads the template and user
	 * lists. A failure there is shown but does not stop the rest of the set-up.
	 */
	public void init(){
		retailPrice.setAmountFormat(Params.amountFormat);
		discount.setAmountFormat(Params.amountFormat);
		cashPrice.setAmountFormat(Params.amountFormat);
		totalOptionCost.setAmountFormat(Params.amountFormat);
		deliveryCharge.setAmountFormat(Params.amountFormat);
		vatRate.setAmountFormat(Params.rateFormat);
		vatAmount.setAmountFormat(Params.amountFormat);
		rflFee.setAmountFormat(Params.amountFormat);
		otrPrice.setAmountFormat(Params.amountFormat);
		
		vehicleOptions.init();
		vehicleSpecification.init();
		contractHireDetails.init();
		leasePurchaseDetails.init();
		oldContractHireDetails.init();
		oldLeasePurchaseDetails.init();
		
		try{
			getQuoteTemplates(); // get quotes for the selected make and model
			getUsers(); // Get the list of users
		}catch(Exception ex){
			JOptionPane.showMessageDialog(
			parentDialog, 
			ex.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
		
		// The default VAT rate comes from the tblParameters row with ID 1. If that row is missing,
		// paramsVATRate stays 0 and the older finance panels keep their previous default.
		String query =
	   " select VATRate " +
	   " from   tblParameters " +
	   " where  ID = 1";
		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next()){
				paramsVATRate = resultSet.getFloat(1);
				oldContractHireDetails.setDefaultVATRate(paramsVATRate);
				oldLeasePurchaseDetails.setDefaultVATRate(paramsVATRate);
			}
			resultSet.close();
		} catch (SQLException ex){
	 		JOptionPane.showMessageDialog(Params.frame, 
			"Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex){
	 		JOptionPane.showMessageDialog(Params.frame, 
			"Could not read the parameter details\n" + ex.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
		// clear runs after the VAT rate has been read, so the emptied form shows the default rate.
		clear();
		preparedBy.requestFocus();
	}
	
	/**
	 * Empties every field and sub-panel and marks the form as holding no stored quote. Amount
	 * fields are blanked through setAmount(""), and any exception from that call is ignored.
	 */
	public void clear(){
		orderQuoteID = 0;
		reference.setText("");
		preparedBy.setSelectedIndex(0);
		mobileNumber.setText("");
		emailAddress.setText("");
		preparedDate.setSelectedDate(null);
		sentDate.setSelectedDate(null);
		accepted.setSelected(false);
		
		try{
			retailPrice.setAmount("");
		}catch(Exception e){}
		applyDiscount.setSelected(false);
		try{
			discount.setAmount("");
		}catch(Exception e){}
		try{
			cashPrice.setAmount("");
		}catch(Exception e){}
		try{
			totalOptionCost.setAmount("");
		}catch(Exception e){}
		try{
			deliveryCharge.setAmount("");
		}catch(Exception e){}
		try{
			// The VAT rate is reset to the default rather than blanked. modified uses the same
			// default as its baseline, so a cleared form does not count as changed because of the
			// rate.
			vatRate.setAmount(paramsVATRate);
		}catch(Exception e){}
		try{
			vatAmount.setAmount("");
		}catch(Exception e){}
		try{
			rflFee.setAmount("");
		}catch(Exception e){}
		try{
			otrPrice.setAmount("");
		}catch(Exception e){}
		
		vehicleDescriptionHeading.setText("");
		vehicleDescriptionSubHeading.setText("");
		vehicleDescription.setText("");
		vehicleLength.setText("");
		vehicleLengthComment.setSelectedIndex(0);
		vehicleWidth.setText("");
		vehicleWidthComment.setSelectedIndex(0);
		vehicleHeight.setText("");
		vehicleImageFilename.setText("");
		signedQuoteFilename.setText("");
		vehicleOptions.clear();
		vehicleSpecification.clear();
		contractHireDetails.clear();
		leasePurchaseDetails.clear();
		oldContractHireDetails.clear();
		oldLeasePurchaseDetails.clear();
		
		// With no stored quote, modified compares the form against blanks, zeros and the default
		// VAT rate instead of querying tblQuote.
		foundOrderQuote = false;
	
		preparedBy.requestFocus();
	}
	
	/**
	 * Prepares a new quote. When security is on and the user is not SYSTEM, the user is
	 * preselected and their contact details are loaded. Then a reference is generated and both
	 * dates are set to today.
	 */
	public void add(){
		// Selecting the user may fire the Prepared by listener, which looks the user up by name.
		// The fields are then blanked and filled again from the row matched by UserID.
		if(Params.securityEnabled && !Params.userID.equals("SYSTEM")){
			preparedBy.setSelectedItem(Params.userName);
			mobileNumber.setText("");
			emailAddress.setText("");
			
			String query =
		   " select EmailAddress, " +
		   "        MobileNumber " +
		   " from   tblUser " +
		   " where  UserID = " + "'" + StringManager.SQLStringFormat(Params.userID) + "'";
		   
			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
				if(resultSet.next()){
					emailAddress.setText(resultSet.getString(1));
					mobileNumber.setText(resultSet.getString(2));
				}
				resultSet.close();
			}catch(SQLException ex){
				JOptionPane.showMessageDialog(
				Params.frame, 
				ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			}catch(Exception ex){
				JOptionPane.showMessageDialog(
				Params.frame, 
				ex.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// If the reference cannot be generated, for example when the owner has no order reference
		// method or a stored reference does not parse, the reference field is left as it was.
		try{
			reference.setText(getQuoteReference());
		}catch(Exception e){}
		
		try{
			preparedDate.setSelectedDate(Params.getCurrentDate().getTime());
		}catch(Exception e){}
		try{
			sentDate.setSelectedDate(Params.getCurrentDate().getTime());
		}catch(Exception e){}
	}
	
	/**
	 * Records the quote key before loading, because find() and every sub-panel look up by
	 * orderQuoteID.
	 */
	public void find(long orderQuoteID) throws Exception{
		this.orderQuoteID = orderQuoteID;
		find();
	}

	/**
	 * Loads the tblQuote row into the form and, only when a row was found, asks each sub-panel to
	 * load its own data for the same key. If no row is found, foundOrderQuote stays false and the
	 * fields keep their earlier content.
	 */
	public void find() throws Exception{
		foundOrderQuote = false;
		
		String query =
	   " select Reference, " +
	   "	PreparedBy, " +
	   "	DatePrepared, " +
	   "	EmailAddress, " +
	   "	MobileNumber, " +
	   "	DateSentToCustomer, " +
		"	Accepted, " +
	   "	RetailPrice, " +
		"	ApplyDiscount, " +
	   "	Discount, " +
	   "	CashPrice, " +
	   "	TotalCostOfOptions, " +
	   "	DeliveryCharge, " +
	   "	VATRate, " +
	   "	VATAmount, " +
	   "	RFLFee, " +
	   "	OTRPrice, " +
	   "	VehicleDescriptionHeading, " +
	   "	VehicleDescriptionSubHeading, " +
	   "	VehicleDescription, " +
		"	VehicleLength, " +
		"	VehicleLengthComments, " +
		"	VehicleWidth, " +
		"	VehicleWidthComments, " +
		"	VehicleHeight, " +
		"	VehicleImageFilename, " +
		"	SignedQuoteFilename, " +
		"   ContractHireTermType, " +
		"   ContractHireMileage, " +
		"   ContractHireExcessMileage " +
	   " from " +
	   "	tblQuote " +
	   " where " +
	   " ID = " + orderQuoteID;
	
		try{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next()){
				reference.setText(resultSet.getString(1));
				// When this changes the selection, the Prepared by listener fills the e-mail and
				// mobile fields from tblUser. The lines that follow then overwrite both with the
				// values stored on the quote.
				preparedBy.setSelectedItem(resultSet.getString(2));
				preparedDate.setSelectedDate(resultSet.getDate(3));
				emailAddress.setText(resultSet.getString(4));
				mobileNumber.setText(resultSet.getString(5));
				sentDate.setSelectedDate(resultSet.getDate(6));
				String accepted = resultSet.getString(7);
				retailPrice.setAmount(resultSet.getFloat(8));
				String applyDiscount = resultSet.getString(9);
				discount.setAmount(resultSet.getFloat(10));
				cashPrice.setAmount(resultSet.getFloat(11));
				totalOptionCost.setAmount(resultSet.getFloat(12));
				deliveryCharge.setAmount(resultSet.getFloat(13));
				vatRate.setAmount(resultSet.getFloat(14));
				vatAmount.setAmount(resultSet.getFloat(15));
				rflFee.setAmount(resultSet.getFloat(16));
				otrPrice.setAmount(resultSet.getFloat(17));
				vehicleDescriptionHeading.setText(resultSet.getString(18));
				vehicleDescriptionSubHeading.setText(resultSet.getString(19));
				vehicleDescription.setText(resultSet.getString(20));
				vehicleLength.setText(resultSet.getString(21));
				String vehicleLengthComment = resultSet.getString(22);
				vehicleWidth.setText(resultSet.getString(23));
				String vehicleWidthComment = resultSet.getString(24);
				vehicleHeight.setText(resultSet.getString(25));
				vehicleImageFilename.setText(resultSet.getString(26));
				signedQuoteFilename.setText(resultSet.getString(27));
				int contractHireTermType = resultSet.getInt(28);
				int contractHireMileage = resultSet.getInt(29);
				String contractHireExcessMileage = resultSet.getString(30);
				
				if(!reference.getText().equals(""))
			    	reference.setText(reference.getText().trim());
				if(!emailAddress.getText().equals(""))
			    	emailAddress.setText(emailAddress.getText().trim());
				if(!mobileNumber.getText().equals(""))
			    	mobileNumber.setText(mobileNumber.getText().trim());
				if(!vehicleDescriptionHeading.getText().equals(""))
			    	vehicleDescriptionHeading.setText(vehicleDescriptionHeading.getText().trim());
				if(!vehicleDescription.getText().equals(""))
			    	vehicleDescription.setText(vehicleDescription.getText().trim());
				if(!mobileNumber.getText().equals(""))
			    	mobileNumber.setText(mobileNumber.getText().trim());
				if(!vehicleLength.getText().equals(""))
					vehicleLength.setText(vehicleLength.getText().trim());
				if(!vehicleWidth.getText().equals(""))
					vehicleWidth.setText(vehicleWidth.getText().trim());
				if(!vehicleHeight.getText().equals(""))
					vehicleHeight.setText(vehicleHeight.getText().trim());
				if(!vehicleImageFilename.getText().equals(""))
					vehicleImageFilename.setText(vehicleImageFilename.getText().trim());
				if(!signedQuoteFilename.getText().equals(""))
					signedQuoteFilename.setText(signedQuoteFilename.getText().trim());
								
				if(applyDiscount != null && applyDiscount.equals("T"))
					 this.applyDiscount.setSelected(true);
				else
					 this.applyDiscount.setSelected(false);
					 
				// A null comment leaves the current selection as it is, and clear sets that
				// selection to the blank entry.
				if(vehicleLengthComment != null)
					this.vehicleLengthComment.setSelectedItem(vehicleLengthComment);
				if(vehicleWidthComment != null)
					this.vehicleWidthComment.setSelectedItem(vehicleWidthComment);
				 
				// As with Apply discount, only "T" counts as accepted.
				if(accepted != null && accepted.equals("T"))
					 this.accepted.setSelected(true);
				else
					this.accepted.setSelected(false);
					
				contractHireDetails.setContractHireTermType(contractHireTermType);
				contractHireDetails.setContractHireMileage(contractHireMileage);
				contractHireDetails.setContractHireExcessMileage(contractHireExcessMileage);
					 
				// The lease purchase panel receives the stored OTR price and VAT directly.
				// updateAmounts is not run here, so loaded totals are shown as saved.
				leasePurchaseDetails.setOnTheRoadPrice((float)otrPrice.getAmount());
				leasePurchaseDetails.setVAT((float)vatAmount.getAmount());
					
				foundOrderQuote = true;
			}
			resultSet.close();
		}catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		if(foundOrderQuote){
			// The older finance panels take the quote's own VAT rate, which can differ from the
			// default in tblParameters.
			oldContractHireDetails.setDefaultVATRate((float)vatRate.getAmount());
			oldLeasePurchaseDetails.setDefaultVATRate((float)vatRate.getAmount());
			
			vehicleOptions.find(orderQuoteID);
			vehicleSpecification.find(orderQuoteID);
			contractHireDetails.find(orderQuoteID);
			leasePurchaseDetails.find(orderQuoteID);
			oldContractHireDetails.find(orderQuoteID);
			oldLeasePurchaseDetails.find(orderQuoteID);
		}
		
		// Discount field
		if(applyDiscount.isSelected()){
			// The discount's editability is set from the checkbox state after loading, because
			// setSelected does not fire the checkbox's action listener.
			discount.setEditable(true);
			discount.setBackground(java.awt.Color.WHITE);
		}
		else{
			try{
				discount.setAmount("");
			}catch(Exception e){}
			discount.setEditable(false);
			discount.setBackground(Params.noEditColour);
		}
					
		preparedBy.requestFocus();
	}

	/**
	 * Checks the required fields, then decides between insert and update by looking for a row with
	 * the current orderQuoteID. The main row is written first, then each sub-panel is saved under
	 * the same key. The resulting key is returned, and for an insert this is the newly generated
	 * ID.
	 */
	public long save(long orderID) throws Exception{
	    boolean insert = true;

		try{
			checkMand();
		}catch(Exception me){
			throw me;
		}
		
		// An orderQuoteID of 0, after clear or copyQuote, looks up ID 0. When nothing is found,
		// the quote is inserted.
		String select = "select 0 from tblQuote where ID = " + orderQuoteID;

		try{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
	        if (resultSet.next()){
	        	insert = false;
	        }
	        resultSet.close();
		}catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
				
		// Each text value stays null unless there is something to store. Concatenating a null
		// String gives the text null, which the database reads as SQL NULL. Non-null values are
		// already wrapped in quotes.
		String preparedBy         = null;
		String reference          = null;
		String mobileNumber       = null;
		String emailAddress       = null;
	    String vehicleDescriptionHeading    = null;
	    String vehicleDescriptionSubHeading = null;
	    String vehicleDescription = null; 
	    String vehicleLength      = null;
	    String vehicleLengthComment = null;
	    String vehicleWidth       = null;
	    String vehicleWidthComment  = null;
	    String vehicleHeight      = null;
	    String vehicleImageFilename = null;
		String signedQuoteFilename = null;
		int contractHireTermType = contractHireDetails.getContractHireTermType();
		int contractHireMileage = contractHireDetails.getContractHireMileage();
		String contractHireExcessMileage  = null;
		
		// Index 0 is the blank user, so it is stored as NULL.
		if(this.preparedBy.getSelectedIndex() > 0)
			preparedBy = "'" + StringManager.SQLStringFormat((String)this.preparedBy.getSelectedItem()) + "'";
			
		if(!this.reference.getText().equals(""))
			reference = "'" + StringManager.SQLStringFormat(this.reference.getText()) + "'";
			
		if(!this.mobileNumber.getText().equals(""))
			mobileNumber = "'" + StringManager.SQLStringFormat(this.mobileNumber.getText()) + "'";
			
		if(!this.emailAddress.getText().equals(""))
			emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
			
		if(!this.vehicleDescriptionHeading.getText().equals(""))
			vehicleDescriptionHeading = "'" + StringManager.SQLStringFormat(this.vehicleDescriptionHeading.getText()) + "'";
			
		if(!this.vehicleDescriptionSubHeading.getText().equals(""))
			vehicleDescriptionSubHeading = "'" + StringManager.SQLStringFormat(this.vehicleDescriptionSubHeading.getText()) + "'";
			
		if(!this.vehicleDescription.getText().equals(""))
			vehicleDescription = "'" + StringManager.SQLStringFormat(this.vehicleDescription.getText()) + "'";
			
		if(!this.vehicleLength.getText().equals(""))
			vehicleLength = "'" + StringManager.SQLStringFormat(this.vehicleLength.getText()) + "'";
			
		if(this.vehicleLengthComment.getSelectedIndex() > 0)
			vehicleLengthComment = "'" + StringManager.SQLStringFormat((String)this.vehicleLengthComment.getSelectedItem()) + "'";
			
		if(!this.vehicleWidth.getText().equals(""))
			vehicleWidth = "'" + StringManager.SQLStringFormat(this.vehicleWidth.getText()) + "'";
			
		if(this.vehicleWidthComment.getSelectedIndex() > 0)
			vehicleWidthComment = "'" + StringManager.SQLStringFormat((String)this.vehicleWidthComment.getSelectedItem()) + "'";
			
		if(!this.vehicleHeight.getText().equals(""))
			vehicleHeight = "'" + StringManager.SQLStringFormat(this.vehicleHeight.getText()) + "'";
			
		if(!this.vehicleImageFilename.getText().equals(""))
			vehicleImageFilename = "'" + StringManager.SQLStringFormat(this.vehicleImageFilename.getText()) + "'";
		
		if(!this.signedQuoteFilename.getText().equals(""))
			signedQuoteFilename = "'" + StringManager.SQLStringFormat(this.signedQuoteFilename.getText()) + "'";
		  
		if(!contractHireDetails.getContractHireExcessMileage().equals(""))
			contractHireExcessMileage = "'" + StringManager.SQLStringFormat(contractHireDetails.getContractHireExcessMileage()) + "'";
		  
		// The picker's date is turned into its database form through a LightDateField set up with
		// the application's date formats. Exceptions while copying the date are ignored.
		LightDateField preparedDate = new LightDateField();
		preparedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try{
			preparedDate.setDate(this.preparedDate.getSelectedDate());
		}catch(Exception e){};
			
		LightDateField sentDate = new LightDateField();
		sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
		try{
			sentDate.setDate(this.sentDate.getSelectedDate());
		}catch(Exception e){};
			
		// Booleans are stored as the quoted strings T and F, which is what find and modified test
		// for.
		String applyDiscount = "'F'";
		if(this.applyDiscount.isSelected())
			applyDiscount = "'T'";
			
		String accepted = "'F'";
		if(this.accepted.isSelected())
			accepted = "'T'";
		
		String saveStatement = "";
			
		// A new key is taken from IDGenerator and kept in orderQuoteID, so the sub-panels save
		// under it and later saves update the same row.
		if(insert){
			try{
				orderQuoteID = IDGenerator.getID("tblQuote", "ID");
			}catch(Exception ex){
				throw ex;
			}
 
			saveStatement = 
		   " insert into tblQuote " +
		   "	(ID, " +
		   "	 OrderID, " +
		   "	 Reference, " +
		   "	 PreparedBy, " +
		   "	 MobileNumber, " +
		   "	 EmailAddress, " +
		   "	 DatePrepared, " +
		   "	 DateSentToCustomer, " +
		   "	 Accepted, " +
		   "    RetailPrice, " +
		   "    ApplyDiscount, " +
	   	   "    Discount, " +
		   "	 CashPrice, " +
		   "	 TotalCostOfOptions, " +
		   "	 DeliveryCharge, " +
		   "	 VATRate, " +
		   "	 VATAmount, " +
		   "	 RFLFee, " +
		   "	 OTRPrice, " +	
		   "	 VehicleDescriptionHeading, " +
	   	   "	 VehicleDescriptionSubHeading, " +
		   "	 VehicleDescription, " +
		   "	 VehicleLength, " +
		   "	 VehicleLengthComments, " +
		   "	 VehicleWidth, " +
		   "	 VehicleWidthComments, " +
		   "	 VehicleHeight, " +
		   "	 VehicleImageFilename, " +
		   "	 SignedQuoteFilename, " +
		   "    ContractHireTermType, " +
		   "    ContractHireMileage, " +
		   "    ContractHireExcessMileage) " +
		   " values (" +
		   		 orderQuoteID + "," +
				 orderID + "," +
				 reference + "," +
				 preparedBy + "," +
				 mobileNumber + "," +
				 emailAddress + "," +
				 preparedDate.getDBDate() + "," +
				 sentDate.getDBDate() + "," +
				 accepted + "," +
				 retailPrice.getAmount() + "," +
				 applyDiscount + "," +
				 discount.getAmount() + "," +
				 cashPrice.getAmount() + "," +
				 totalOptionCost.getAmount() + "," +
				 deliveryCharge.getAmount() + "," +
				 vatRate.getAmount() + "," +
				 vatAmount.getAmount() + "," +
				 rflFee.getAmount() + "," +
				 otrPrice.getAmount() + "," +
				 vehicleDescriptionHeading + "," +
				 vehicleDescriptionSubHeading + "," +
				 vehicleDescription + "," +
				 vehicleLength + "," + 
				 vehicleLengthComment + "," +
				 vehicleWidth + "," +
				 vehicleWidthComment + "," +
				 vehicleHeight + "," +
				 vehicleImageFilename + "," +
				 signedQuoteFilename + "," +
				 contractHireTermType + "," +
				 contractHireMileage + "," +
				 contractHireExcessMileage + ")";
		}
		else{
			
			// The update does not change OrderID, so a quote stays with the order it was inserted
			// under, and the orderID argument only matters on insert.
			saveStatement = 
		   " update tblQuote set " +
		   "    Reference = " +  reference + "," +
		   "	 PreparedBy = " + preparedBy + "," +
		   "	 MobileNumber = " + mobileNumber + "," +
		   "	 EmailAddress = " + emailAddress + "," +
		   "	 DatePrepared = " + preparedDate.getDBDate() + "," +
		   "	 DateSentToCustomer = " + sentDate.getDBDate() + "," +
		   "	 Accepted = " + accepted + "," +
		   "    RetailPrice = " + retailPrice.getAmount() + "," +
		   "    ApplyDiscount = " + applyDiscount + "," +
	   	   "    Discount = " + discount.getAmount() + "," +
		   "	 CashPrice = " + cashPrice.getAmount() + "," +
		   "	 TotalCostOfOptions = " + totalOptionCost.getAmount() + "," +
		   "	 DeliveryCharge = " + deliveryCharge.getAmount() + "," +
		   "	 VATRate = " + vatRate.getAmount() + "," +
		   "	 VATAmount = " + vatAmount.getAmount() + "," +
		   "	 RFLFee = " + rflFee.getAmount() + "," +
		   "	 OTRPrice = " + otrPrice.getAmount() + "," +	
		   "	 VehicleDescriptionHeading = " + vehicleDescriptionHeading + "," +
	   	   "	 VehicleDescriptionSubHeading = " + vehicleDescriptionSubHeading + "," +
		   "	 VehicleDescription = " + vehicleDescription + "," +
		   "	 VehicleLength = " + vehicleLength + "," +
		   "	 VehicleLengthComments = " + vehicleLengthComment + "," +
		   "	 VehicleWidth = " + vehicleWidth + "," +
		   "	 VehicleWidthComments = " + vehicleWidthComment + "," +
		   "	 VehicleHeight = " + vehicleHeight + "," +
		   "	 VehicleImageFilename = " + vehicleImageFilename + "," +
		   "	 SignedQuoteFilename = " + signedQuoteFilename + "," +
		   "    ContractHireTermType = " + contractHireTermType + "," +
		   "    ContractHireMileage = " + contractHireMileage + "," +
		   "    ContractHireExcessMileage = " + contractHireExcessMileage +
		   " where " +
		   " ID = " + orderQuoteID;
		}

		// The sub-panels are saved only after the main statement succeeds. An SQLException from
		// any step is rethrown with its SQL state and error code.
		try{
		    DatabaseManager.executeUpdate("db_statement", saveStatement);
			vehicleOptions.save(orderQuoteID);
			vehicleSpecification.save(orderQuoteID);
			contractHireDetails.save(orderQuoteID);
			leasePurchaseDetails.save(orderQuoteID);
			oldContractHireDetails.save(orderQuoteID);
			oldLeasePurchaseDetails.save(orderQuoteID);
			
		}catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}catch(Exception ex){
			throw ex;
		}
		
		// After a save the stored row exists, so modified will compare against the database from
		// now on.
		foundOrderQuote = true;
		
		return orderQuoteID;
	}
	
   	/**
   	 * Reports whether the form differs from what is stored. With a loaded or saved quote, the
   	 * baselines are read again from tblQuote. Otherwise they are blanks, zeros, false and the
   	 * default VAT rate. The sub-panels' own modified results are combined in the same way.
   	 */
   	public boolean modified(){
		boolean modifiedFlag = false;
		String reference     = "";
		String preparedBy    = "";
		String mobileNumber  = "";
		String emailAddress  = "";
	    String vehicleDescriptionHeading    = "";
	    String vehicleDescriptionSubHeading = "";
	    String vehicleDescription = ""; 
	    String vehicleLength      = "";
	    String vehicleLengthComment = "";
	    String vehicleWidth       = "";
	    String vehicleWidthComment  = "";
	    String vehicleHeight      = "";
	    String vehicleImageFilename = "";
		String signedQuoteFilename = "";

		// The stored date and the picker's date are each formatted through a LightDateField with
		// the same settings, and the resulting texts are compared.
		LightDateField preparedDate = new LightDateField();
		preparedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField preparedDt = new LightDateField();
		preparedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		try{
			preparedDt.setDate(this.preparedDate.getSelectedDate());
		}catch(Exception e){}
		
		LightDateField sentDate = new LightDateField();
		sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField sentDt = new LightDateField();
		sentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		try{
			sentDt.setDate(this.sentDate.getSelectedDate());
		}catch(Exception e){}
		
		boolean accepted = false;
	    float retailPrice   = 0;
	    float discount   = 0;
		boolean applyDiscount = false;
	    float cashPrice   = 0;
	    float totalOptionCost   = 0;
	    float deliveryCharge   = 0;
	    // Without a stored quote, the baseline VAT rate is the default that clear puts into the
	    // form.
	    float vatRate   = paramsVATRate;
	    float vatAmount   = 0;
	    float rflFee   = 0;
	    float otrPrice   = 0;
		int contractHireTermType = 0;
		int contractHireMileage = 0;
		String contractHireExcessMileage = "";
		
		if(foundOrderQuote){
			String query =
		   " select Reference, " +
		   "	    PreparedBy, " +
		   "	    MobileNumber, " +
		   "	    EmailAddress, " +
		   "	    DatePrepared, " +
		   "	    DateSentToCustomer, " +
			"	    Accepted, " +
		   "	    RetailPrice, " +
		   "	    ApplyDiscount, " +
		   "	    Discount, " +
		   "	    CashPrice, " +
		   "	    TotalCostOfOptions, " +
		   "	    DeliveryCharge, " +
		   "	    VATRate, " +
		   "	    VATAmount, " +
		   "	    RFLFee, " +
		   "	    OTRPrice, " +
		   "	    VehicleDescriptionHeading, " +
		   "	    VehicleDescriptionSubHeading, " +
		   "	    VehicleDescription, " +
			"	    VehicleLength, " +
			"	    VehicleLengthComments, " +
			"	    VehicleWidth, " +
			"	    VehicleWidthComments, " +
			"	    VehicleHeight, " +
			"	    VehicleImageFilename, " +
			"	    SignedQuoteFilename, " +
			"        ContractHireTermType, " +
			"        ContractHireMileage, " +
			"        ContractHireExcessMileage " +
		   " from   tblQuote " +
		   " where  ID = " + orderQuoteID;
		   
			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next()){
					reference    = resultSet.getString(1);
					preparedBy   = resultSet.getString(2);
					mobileNumber = resultSet.getString(3);
					emailAddress = resultSet.getString(4);
				 	preparedDate.setDate(resultSet.getDate(5));
				 	sentDate.setDate(resultSet.getDate(6));
					String accept = resultSet.getString(7);
					retailPrice   = resultSet.getFloat(8);
					String applyDisc = resultSet.getString(9);
					discount   = resultSet.getFloat(10);
					cashPrice   = resultSet.getFloat(11);
					totalOptionCost   = resultSet.getFloat(12);
					deliveryCharge   = resultSet.getFloat(13);
					vatRate   = resultSet.getFloat(14);
					vatAmount   = resultSet.getFloat(15);
					rflFee   = resultSet.getFloat(16);
					otrPrice   = resultSet.getFloat(17);				
					vehicleDescriptionHeading     = resultSet.getString(18);
					vehicleDescriptionSubHeading  = resultSet.getString(19);
					vehicleDescription = resultSet.getString(20);
					vehicleLength      = resultSet.getString(21);
					vehicleLengthComment = resultSet.getString(22);
					vehicleWidth       = resultSet.getString(23);
					vehicleWidthComment = resultSet.getString(24);
					vehicleHeight      = resultSet.getString(25);
					vehicleImageFilename = resultSet.getString(26);
					signedQuoteFilename = resultSet.getString(27);
					contractHireTermType = resultSet.getInt(28);
					contractHireMileage = resultSet.getInt(29);
					contractHireExcessMileage = resultSet.getString(30);
					
					// Nulls become empty strings and stored text is trimmed, so the baselines
					// compare with the field text in the same way that find trims what it
					// displays.
					if(reference != null)
						reference = reference.trim();
					else
						reference = "";
						
					if(preparedBy != null)
						preparedBy = preparedBy.trim();
					else
						preparedBy = "";

					if(mobileNumber != null)
						mobileNumber = mobileNumber.trim();
					else
						mobileNumber = "";
							
					if(emailAddress != null)
						emailAddress = emailAddress.trim();
					else
						emailAddress = "";
							
					if(vehicleDescriptionHeading != null)
						vehicleDescriptionHeading = vehicleDescriptionHeading.trim();
					else
						vehicleDescriptionHeading = "";
							
					if(vehicleDescriptionSubHeading != null)
						vehicleDescriptionSubHeading = vehicleDescriptionSubHeading.trim();
					else
						vehicleDescriptionSubHeading = "";
							
					if(vehicleDescription != null)
						vehicleDescription = vehicleDescription.trim();
					else
						vehicleDescription = "";
							
					if(vehicleLength != null)
						vehicleLength = vehicleLength.trim();
					else
						vehicleLength = "";
							
					if(vehicleLengthComment != null)
						vehicleLengthComment = vehicleLengthComment.trim();
					else
						vehicleLengthComment = "";
							
					if(vehicleWidth != null)
						vehicleWidth = vehicleWidth.trim();
					else
						vehicleWidth = "";
							
					if(vehicleWidthComment != null)
						vehicleWidthComment = vehicleWidthComment.trim();
					else
						vehicleWidthComment = "";
							
					if(vehicleHeight != null)
						vehicleHeight = vehicleHeight.trim();
					else
						vehicleHeight = "";
							
					if(vehicleImageFilename != null)
						vehicleImageFilename = vehicleImageFilename.trim();
					else
						vehicleImageFilename = "";
						
					if(signedQuoteFilename != null)
						signedQuoteFilename = signedQuoteFilename.trim();
					else
						signedQuoteFilename = "";
							
					if(accept != null && accept.equals("T"))
						accepted = true;
					else
						accepted = false;
							
					if(applyDisc != null && applyDisc.equals("T"))
						applyDiscount = true;
					else
						applyDiscount = false;
						
					if(contractHireExcessMileage != null)
						contractHireExcessMileage = contractHireExcessMileage.trim();
					else
						contractHireExcessMileage = "";
				}
				resultSet.close();
			}catch(Exception ex){
				// Any failure while reading the stored row reports the form as unchanged.
				return false;
			}
		}
		
		// A null selection is treated as the blank user so that it compares equal to an empty
		// stored name.
		String preparedByUser = (String)this.preparedBy.getSelectedItem();
		if(preparedByUser == null)
			preparedByUser = "";

		if(!reference.equals(this.reference.getText()))
			modifiedFlag = true;

		if(!preparedBy.equals(preparedByUser))
			modifiedFlag = true;

		if(!preparedDate.getText().equals(preparedDt.getText()))
			modifiedFlag = true;

		if(!emailAddress.equals(this.emailAddress.getText()))
			modifiedFlag = true;

		if(!mobileNumber.equals(this.mobileNumber.getText()))
			modifiedFlag = true;

		if(!sentDate.getText().equals(sentDt.getText()))
			modifiedFlag = true;
		if(accepted != this.accepted.isSelected())
			modifiedFlag = true;
		// Amounts are compared after Params.round to two places and a cast to float, so
		// differences that disappear at that precision are not counted as changes.
		if((float)Params.round(retailPrice, 2) != (float)Params.round(this.retailPrice.getAmount(), 2))
			modifiedFlag = true;
		if(applyDiscount != this.applyDiscount.isSelected())
			modifiedFlag = true;
		if((float)Params.round(discount, 2) != (float)Params.round(this.discount.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(cashPrice, 2) != (float)Params.round(this.cashPrice.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(totalOptionCost, 2) != (float)Params.round(this.totalOptionCost.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(deliveryCharge, 2) != (float)Params.round(this.deliveryCharge.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(vatRate, 2) != (float)Params.round(this.vatRate.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(vatAmount, 2) != (float)Params.round(this.vatAmount.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(rflFee, 2) != (float)Params.round(this.rflFee.getAmount(), 2))
			modifiedFlag = true;
		if((float)Params.round(otrPrice, 2) != (float)Params.round(this.otrPrice.getAmount(), 2))
			modifiedFlag = true;
		if(!vehicleDescriptionHeading.equals(this.vehicleDescriptionHeading.getText()))
			modifiedFlag = true;
		if(!vehicleDescriptionSubHeading.equals(this.vehicleDescriptionSubHeading.getText()))
			modifiedFlag = true;
		if(!vehicleDescription.equals(this.vehicleDescription.getText()))
			modifiedFlag = true;
		if(!vehicleLength.equals(this.vehicleLength.getText()))
			modifiedFlag = true;
		// The blank comment entry is an empty string, which matches the empty baseline given to a
		// NULL comment.
		if(!vehicleLengthComment.equals((String)this.vehicleLengthComment.getSelectedItem()))
			modifiedFlag = true;
		if(!vehicleWidth.equals(this.vehicleWidth.getText()))
			modifiedFlag = true;
		if(!vehicleWidthComment.equals((String)this.vehicleWidthComment.getSelectedItem()))
			modifiedFlag = true;
		if(!vehicleHeight.equals(this.vehicleHeight.getText()))
			modifiedFlag = true;
		if(!vehicleImageFilename.equals(this.vehicleImageFilename.getText()))
			modifiedFlag = true;
		if(!signedQuoteFilename.equals(this.signedQuoteFilename.getText()))
			modifiedFlag = true;
		if(contractHireTermType != contractHireDetails.getContractHireTermType())
			modifiedFlag = true;
		if(contractHireMileage != contractHireDetails.getContractHireMileage())
			modifiedFlag = true;
		if(!contractHireExcessMileage.equals(contractHireDetails.getContractHireExcessMileage()))
			modifiedFlag = true;
		// The sub-panels are always asked, even when a change has already been found, because the
		// flag is only ever set and never cleared.
		if(vehicleOptions.modified())
			modifiedFlag = true;
		if(vehicleSpecification.modified())
			modifiedFlag = true;
		if(contractHireDetails.modified())
			modifiedFlag = true;
		if(leasePurchaseDetails.modified())
			modifiedFlag = true;
		if(oldContractHireDetails.modified())
			modifiedFlag = true;
		if(oldLeasePurchaseDetails.modified())
			modifiedFlag = true;
		
		return modifiedFlag;
	}
	
	/**
	 * Instead of attaching the listener to the panel, it is forwarded to the editors and to four
	 * of the sub-panels. The template and format combos and the two older finance panels do not
	 * receive it.
	 */
	public void addKeyListener(KeyListener l){
	    reference.addKeyListener(l);
	    preparedBy.addKeyListener(l);
	    preparedDate.addKeyListener(l);
	    mobileNumber.addKeyListener(l);
	    emailAddress.addKeyListener(l);
	    sentDate.addKeyListener(l);
		accepted.addKeyListener(l);
	    retailPrice.addKeyListener(l);
	    applyDiscount.addKeyListener(l);
	    discount.addKeyListener(l);
	    cashPrice.addKeyListener(l);
	    totalOptionCost.addKeyListener(l);
	    deliveryCharge.addKeyListener(l);
	    vatRate.addKeyListener(l);
	    vatAmount.addKeyListener(l);
	    rflFee.addKeyListener(l);
	    otrPrice.addKeyListener(l);
	    vehicleDescriptionHeading.addKeyListener(l);
	    vehicleDescriptionSubHeading.addKeyListener(l);
	    vehicleDescription.addKeyListener(l);
		vehicleOptions.addKeyListener(l);
		vehicleSpecification.addKeyListener(l);
		contractHireDetails.addKeyListener(l);
		leasePurchaseDetails.addKeyListener(l);
	    vehicleLength.addKeyListener(l);
	    vehicleLengthComment.addKeyListener(l);
	    vehicleWidth.addKeyListener(l);
	    vehicleWidthComment.addKeyListener(l);
	    vehicleHeight.addKeyListener(l);
	    vehicleImageFilename.addKeyListener(l);
	    signedQuoteFilename.addKeyListener(l);
	}
	
	/**
	 * Saves through the owner first, so the report reads the current row by orderQuoteID. It then
	 * runs the report in preview mode with the chosen format, the photo and seating plan paths,
	 * and the contract hire mileage. Any failure is shown in a dialog.
	 */
	public void printPreview(){
		try{
			actionSave(); // ensure the quote is saved before printing

			File seatingPlanImageFile = getSeatingPlanImageFile();
			
			Params.crystalReport.runQuoteReport(
			orderQuoteID,
			reportFormat.getSelectedIndex(),
			vehicleImageFilename.getText(),
			seatingPlanImageFile.getPath(),
			contractHireDetails.getContractHireMileage(),
			CrystalReport.PREVIEW_REPORT,
			"");
		}catch(Exception ex){
 			JOptionPane.showMessageDialog(
			parentDialog, 
			ex.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same steps as printPreview, except that the report is sent to the printer.
	 */
	public void print(){
		try{
			actionSave(); // ensure the quote is saved before printing

			File seatingPlanImageFile = getSeatingPlanImageFile();

			Params.crystalReport.runQuoteReport(
			orderQuoteID,
			reportFormat.getSelectedIndex(),
			vehicleImageFilename.getText(),
			seatingPlanImageFile.getPath(),
			contractHireDetails.getContractHireMileage(),
			CrystalReport.PRINT_REPORT,
			"");
		}catch(Exception ex){
 			JOptionPane.showMessageDialog(
			parentDialog, 
			ex.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves through the owner, exports the report to a PDF in the working directory, and opens the
	 * e-mail parameter dialog. The dialog is prefilled with the current Outlook user, the
	 * customer's first contact and the PDF as an attachment.
	 */
	public void email(){
		try{
			actionSave(); // ensure the quote is saved before exporting

			File seatingPlanImageFile = getSeatingPlanImageFile();

			// The file name is built from the quote reference, with every '/' replaced by an
			// underscore, because '/' separates path parts.
			String filename = "Quote" + StringManager.replaceChar(reference.getText(), '/', "_") + ".pdf";
			File exportFile = new File(System.getProperty("user.dir"), filename);
			
			// The export file is registered in Params.tempFiles before the report writes it.
			Params.tempFiles.addElement(exportFile);
			Params.crystalReport.runQuoteReport(
			orderQuoteID,
			reportFormat.getSelectedIndex(),
			vehicleImageFilename.getText(),
			seatingPlanImageFile.getPath(),
			contractHireDetails.getContractHireMileage(),
			CrystalReport.EXPORT_REPORT_TO_PDF,
			exportFile.getPath());

			////// Set the email parameters and display the email dialog
			String emailName = "";
			String emailAddress = "";
			
	        ///// EMAIL PARAMETERS
		   Params.outlookApplication  = new Outlook();
		   emailName = Params.outlookApplication.getCurrentUser().getName();
		   emailAddress = Params.outlookApplication.getCurrentUser().getName();
		   
			String emailMessage = "";
			Vector<File> attachments = new Vector<File>();
			attachments.addElement(exportFile);
			
			//////////////////////////////////////////////////////////////////
			// Get the first contact at this customer
			//////////////////////////////////////////////////////////////////
			
			contactID = 0;
			// contactID is reset before the lookup. A customer with no contacts leaves it at 0,
			// with an empty To list.
			String contactEmailAddress  = "";
		
			// Ordering by ID picks the contact with the lowest ID as the default recipient.
			String query =
		   " select ID, " +
		   "        EmailAddress " +
		   " from   tblContact " +
		   " where  CustomerID = " + customerID +
		   " order by ID";

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next()){
				contactID = resultSet.getLong(1);
				contactEmailAddress = resultSet.getString(2);
				if(contactEmailAddress != null)
					contactEmailAddress = contactEmailAddress.trim();
			}
			
			//////////////////////////////////////////////////////////////////
			// Display the email parameter dialog
			//////////////////////////////////////////////////////////////////
			
			EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
			// The dialog receives this panel along with the contact, customer, order, sender,
			// recipient, message and attachment. getParameters then shows it.
			emailParameterDialog.setContactID(contactID);
			emailParameterDialog.setCustomerID(customerID);
			emailParameterDialog.setOrderID(orderID);
			emailParameterDialog.setFromName(emailName);
			emailParameterDialog.setFromList(emailAddress);
			emailParameterDialog.setToList(contactEmailAddress);
			emailParameterDialog.setMessage(emailMessage);
			emailParameterDialog.setAttachments(attachments);
			emailParameterDialog.getParameters();
			
		}catch(SQLException ex){
 			JOptionPane.showMessageDialog(
			parentDialog, 
	 		ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}catch(Exception ex){
 			JOptionPane.showMessageDialog(
			parentDialog, 
			ex.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Send email
	 */
	public void sendEmail(SendEmailParameters parameters) throws Exception{
		// Get the parameters
		if(parameters == null)
			return;
			
		// Returns at once for null parameters. Otherwise every text value is turned from null into
		// an empty string before sending, so the message and the history record never see null
		// text.
		String emailFromName      = null;
		String emailFromList      = null;
		String emailToList        = null;
		String emailCCList        = null;
		String emailBCCList       = null;
		String emailSubject       = null;
		String emailMessage       = null;
		Vector<File> emailAttachments = null;
		int importanceType        = 0;
		String standardLetterName = "";
		Dispatch outlookAccount   = null;
		boolean includeAttachmentsInHistory = false;
		
		emailFromName      = parameters.getFromName();
		emailFromList      = parameters.getFromList();
		emailToList        = parameters.getToList();
		emailCCList        = parameters.getCCList();
		emailBCCList       = parameters.getBCCList();
		emailSubject       = parameters.getSubject();
		emailMessage       = parameters.getMessage();
		emailAttachments   = parameters.getAttachments();
		importanceType     = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount       = parameters.getOutlookAccount();
		includeAttachmentsInHistory = parameters.getIncludeAttachmentsInHistory();
		
		if(emailFromName == null)
			emailFromName = "";
			
		if(emailFromList == null)
			emailFromList = "";
			
		if(emailToList == null)
			emailToList = "";

		if(emailCCList == null)
			emailCCList = "";
			
		if(emailBCCList == null)
			emailBCCList = "";
			
		if(emailSubject == null)
			emailSubject = "";
			
		if(emailMessage == null)
			emailMessage = "";
		
		// The attachment overload of sendOutlookMsg is used only when the attachment list is
		// non-empty.
		if(emailAttachments != null && !emailAttachments.isEmpty())
			SendEmail.sendOutlookMsg(
			emailToList,
			emailCCList,
			emailBCCList,
			emailSubject,
			emailMessage,
			emailAttachments,
			importanceType,
			outlookAccount);
		else
			SendEmail.sendOutlookMsg(
			emailToList,
			emailCCList,
			emailBCCList,
			emailSubject,
			emailMessage,
			importanceType,
			outlookAccount);
		
		// The history is written only after sendOutlookMsg returns. If the send throws, nothing is
		// recorded and the confirmation dialog is not shown.
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, includeAttachmentsInHistory);
		
		JOptionPane.showMessageDialog(
		parentDialog, 
		"The email has been sent",
		"Email",
		JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Save details of the email sent
	 */
	public void contactEmailSent(
    String emailToList, 
    String emailCCList, 
    String emailBCCList, 
    String emailFromList, 
    String emailSubject, 
    String emailMessage, 
    Vector<File> emailAttachments, 
    Integer importanceType,
    String standardLetterName,  
	boolean includeAttachmentsInHistory
	) throws Exception{
		// Writes one tblEmail row, optional attachment copies and rows, and one tblContactHistory
		// row for contactID, then commits them together. Any failure rolls back and rethrows. The
		// owner's history view is refreshed only after a successful commit.
		String saveStatement = "";
		
		if(emailFromList != null)
			emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
		if(emailToList != null)
			emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
		if(emailCCList != null)
			emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
		if(emailBCCList != null)
			emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
		if(emailSubject != null)
			emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
		if(emailMessage != null)
			emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
		int emailImportance = importanceType;
		// The attachment flag is T only when there are attachments and they are to be kept in the
		// history.
		String attachments = "'F'";
		
		if(emailAttachments != null && !emailAttachments.isEmpty() && includeAttachmentsInHistory)
			attachments = "'T'";

		// The current time is taken once, so the e-mail row and the history row carry the same
		// timestamp.
		LightDateTimeField emailSentDate = new LightDateTimeField();
        emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        emailSentDate.setDateTime(Params.getCurrentTime());
		
		try{
			long emailID = IDGenerator.getID("tblEmail", "ID");
			
			// The e-mail row is stored with status 1, content type text/html and the importance
			// value passed in.
			saveStatement = 
		   " insert into tblEmail " +
		   "	(ID, " +
		   "    Status, " +
		   "	 FromList, " +
		   "	 ToList, " +
		   "	 CCList, " +
		   "	 BCCList, " +
		   "	 Subject, " +
		   "	 SentReceivedDate, " +
		   "	 MessageContentType, " +
		   "	 Attachments, " +
		   "	 Importance, " +
		   "	 MessageText) " +
		   " values (" +
				 emailID + "," +
				 1 + "," +
				 emailFromList + "," +
				 emailToList + "," +
				 emailCCList + "," +
				 emailBCCList + "," +
				 emailSubject + "," +
				 emailSentDate.getDBDateTime() + "," +
				"'text/html'," +
				 attachments + "," + 
				 emailImportance + "," + 
				 emailMessage + ")";

		   DatabaseManager.executeUpdate("db_statement", saveStatement);
		   
		   if(emailAttachments != null && !emailAttachments.isEmpty() && includeAttachmentsInHistory){
			   // Attachments are copied into a folder named after the e-mail ID under
			   // Params.attachmentDirectory. The row for each attachment stores the path of the
			   // copy, not of the original file.
			   File directory = new File(Params.attachmentDirectory, "" + emailID);
			   FileManager.createDirectory(directory);
			   for(int i = 0; i < emailAttachments.size(); i++){
				   File emailAttachment = emailAttachments.elementAt(i);
				   File attachmentFile = new File(directory, emailAttachment.getName());
				   FileManager.copyFile(emailAttachment, attachmentFile);
				   
					// Attachment IDs start at 1 for each e-mail and follow the order of the
					// attachment list.
					int attachmentID = i + 1;
					
					saveStatement = 
				   " insert into tblEmailAttachment " +
				   "	(EmailID, " +
				   "	 AttachmentID, " +
				   "	 Filename) " +
				   " values (" +
						 emailID + "," +
				   		 attachmentID + "," +
						 "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "'" + ")"; 
				   DatabaseManager.executeUpdate("db_statement", saveStatement);
			   }
		   }
		   
		   // Save the contact history record

		   int ID = getContactHistoryID();
		   
		   // When a standard letter name is given, the note starts with that name. Otherwise it
		   // starts with "Email sent to the contact". Both versions include the subject on a
		   // second line.
		   String notes = "";
		   if(standardLetterName != null && !standardLetterName.equals(""))
			   notes = standardLetterName + " email sent to the contact" + "\n" + "Subject: " + emailSubject;
		   else
			   notes = "Email sent to the contact" + "\n" + "Subject: " + emailSubject;
		   
		   notes = "'" + StringManager.SQLStringFormat(notes) + "'";
		   
			saveStatement = 
		   " insert into tblContactHistory " +
		   "	(ContactID, " +
		   "	 ID, " +
		   "	 OrderID, " +
		   "	 ContactDateTime, " +
		   "	 ContactType, " +
		   "	 MadeOrReceived, " +
		   "	 UserID, " +
		   "	 ContactNotes, " +
		   "	 EmailID) " +
		   " values (" +
		   		 contactID + "," +
		   		 ID + "," +
				 orderID + "," +
				 emailSentDate.getDBDateTime() + "," +
				 Params.contactType_EMAIL + "," +
				 Params.contactDirection_SENT_MADE + "," +
				 "'" + Params.userID + "'" + "," +
				 notes + "," + 
				 emailID + ")";

		   DatabaseManager.executeUpdate("db_statement", saveStatement);
		   
			// Committing only after every insert means a failure at any step undoes the whole
			// group.
			DatabaseManager.commit("db");
			
			refreshContactHistory();
			
		}catch(SQLException ex){
			// A failure during the rollback is ignored so that the original error is the one
			// rethrown.
			try{DatabaseManager.rollback("db");}catch(Exception e){}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}catch(Exception ex){
			try{DatabaseManager.rollback("db");}catch(Exception e){}
			throw ex;
		}
	}
	
	/**
	 * Get the next contact history ID
	 */
	private int getContactHistoryID() throws Exception{
		// Returns one more than the highest history ID for the current contact. With no rows,
		// max(ID) is SQL NULL, getInt returns 0, and the first ID is 1.
		int contactHistoryID = 0;
		
		String query = 
	   " select max(ID) " +
	   " from	tblContactHistory " +
	   " where	ContactID = " + contactID;
	
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if(resultSet.next()){
				contactHistoryID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		++contactHistoryID;

		return contactHistoryID;
	}
	
	public String getReference(){
		return reference.getText();
	}
	
	public String getVehicleDescriptionHeading(){
		return vehicleDescriptionHeading.getText();
	}
	
	public String getPreparedBy(){
		return (String)preparedBy.getSelectedItem();
	}
	
	public String getPreparedDate(){
		return preparedDate.getSelectedDateAsText();
	}
	
	public String getSentDate(){
		return sentDate.getSelectedDateAsText();
	}
	
	/**
	 * Returns the OTR price, which is the final total shown on the details tab.
	 */
	public float getTotalCost(){
		return (float)otrPrice.getAmount();
	}
	
	public boolean getAccepted(){
		return accepted.isSelected();
	}
	
	
	/**
	 * Deletes the quote's option, specification and finance rows before the tblQuote row itself.
	 * It works only on the key passed in and does not touch the form.
	 */
	public static void deleteOrderQuote(long orderQuoteID) throws Exception{
		String delete = "";

		try{
			delete = " delete from tblQuoteVehicleOptions where  QuoteID = " + orderQuoteID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " delete from tblQuoteVehicleSpecification where  QuoteID = " + orderQuoteID;
			DatabaseManager.executeUpdate("db_statement", delete);
						
            delete = " delete from tblQuoteFinance where  QuoteID = " + orderQuoteID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " delete from tblQuote where  ID = " + orderQuoteID;
			DatabaseManager.executeUpdate("db_statement", delete);
			
		}catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}catch(Exception e){
			throw e;
		}
		
	}
	
	public void dialogClosed(){
		requestFocus();
	}
	
	/**
	 * Turns the loaded quote into an unsaved copy. The key becomes 0, so the next save inserts a
	 * new row, and the sub-panels prepare their own copies. The reference is blank until one is
	 * entered, the prepared date becomes today, the sent date, accepted flag and signed quote path
	 * are cleared, and modified compares against blanks until the copy is saved.
	 */
	public void copyQuote(){
		orderQuoteID = 0;
		
		vehicleOptions.copy();
		vehicleSpecification.copy();
		contractHireDetails.copy();
		leasePurchaseDetails.copy();
			
		reference.setText("");
		
		if(Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			preparedBy.setSelectedItem(Params.userName);
		else
			preparedBy.setSelectedIndex(0);
		
		try{
			preparedDate.setSelectedDate(Params.getCurrentDate().getTime());
		}catch(Exception e){}
		
		sentDate.setSelectedDate(null);
		accepted.setSelected(false);
		
		signedQuoteFilename.setText("");
		
		foundOrderQuote = false;
	}
}
