/*
 * Edits one tblVehicle row in a tabbed Swing panel whose tabs and order-or-stock fields depend on
 * stockType. Callers construct it, call init to fill the make, model, body type and classification
 * lists and clear the form, then use find, save and modified against the row keyed by vehicleID.
 * Each lookup list is backed by parallel ID and name vectors whose slot 0 is a blank entry with ID
 * 0, so selected names are mapped back to IDs on save and compare. foundVehicle, set by find and
 * save, tells modified whether a stored row exists.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Keeps each input component in a field so that find, save, modified, clear, setEditable and
 * addKeyListener can reach it directly. The layout is built only once, in the constructor, from
 * the stockType, showCustomer and tabPlacement given there, so a later change to stockType does
 * not rebuild it.
 */
class Vehicle
	extends JPanel
{
/**
 * Class variables
 */
	public static byte stockType_INSTOCK  = 0;
	/**
	 * Stock type codes compared against the stockType field: the pipeline code switches the form
	 * to an order number and order date, the others to a stock number and in-stock date, and save
	 * turns the code into the PipelineVehicle and StockVehicle flags.
	 */
	public static byte stockType_SOLD     = 1;
	/**
	 * Any stockType other than the in-stock and pipeline codes gets the History tab; only the sold
	 * code makes save write the customer and sale subpanels and makes modified consult history,
	 * customer and sale.
	 */
	public static byte stockType_PIPELINE = 2;
	/**
	 * The selected index in this list is the value stored in the Type column: save writes
	 * vehicleType.getSelectedIndex() and find selects the index read back, so reordering entries
	 * changes what stored numbers mean. Entry 0 is blank and checkMand rejects it.
	 */
	public static final String[] vehicleTypes =
		{
			"",
			"Ford",
			"Peugeot",
			"Renault",
			"Pre-owned",
			"Other"
		};
	/**
	 * Named indexes into vehicleTypes; each equals the position of the matching entry in that
	 * array.
	 */
	public static final byte vehicleType_FORD     = 1;
	public static final byte vehicleType_PEUGEOT  = 2;
	public static final byte vehicleType_RENAULT  = 3;
	public static final byte vehicleType_PREOWNED = 4;
	public static final byte vehicleType_OTHER    = 5;
	/**
	 * Background colours indexed by the same position as vehicleTypes and looked up in
	 * setBackground from the selected type index. Entry 0 is overwritten at the end of setupPanel
	 * with the panel's own background, so a blank type shows the default colour; as the array is
	 * static, each new panel rewrites that shared entry.
	 */
	public static final Color[] vehicleTypeColours =
		{
			Params.panelColour,
			new Color(167,215,227),
			new Color(254,244,182),
			new Color(253,123,123),
			new Color(253,214,145),
			new Color(255,220,255)
		};

/**
 * Instance variables
 */

	private byte stockType;

	/**
	 * Owner of this panel, reached only through actionSave, which looks up and invokes a public
	 * no-argument save method on its runtime class.
	 */
	private Object parent;

	/**
	 * Parent component for the error message dialogs and the file chooser; it is also handed to
	 * the Customer and Sale subpanels.
	 */
	private EscapeDialog parentDialog;

	/**
	 * When false the Customer and Sale subpanels are never created and those fields stay null;
	 * find, save, modified, init, clear and addKeyListener check this flag before touching them.
	 */
	private boolean showCustomer;

	/**
	 * Passed to each JTabbedPane's setTabPlacement, so it takes the JTabbedPane placement
	 * constants.
	 */
	private int tabPlacement;

	/**
	 * Key of the tblVehicle row this form edits: 0 after clear, set by find(long), and replaced by
	 * a generated ID when save inserts.
	 */
	private long vehicleID;

	/**
	 * Non-editable list of vehicleTypes; its selected index is the stored type code and drives the
	 * Details background colour.
	 */
	private JComboBox          vehicleType           = new JComboBox<>(vehicleTypes);
	private TextField          orderNumber           = new TextField(10);
	private TextField          stockNumber           = new TextField(10);
	/**
	 * Make and model lists are filled from lookup tables; choosing a different make reloads the
	 * model list with that make's models only.
	 */
	private JComboBox          vehicleMake           = new JComboBox<>();
	private JComboBox          vehicleModel          = new JComboBox<>();
	private FormattedTextField registrationNumber    = new FormattedTextField(6);
	/**
	 * The eight date pickers are created in setupPanel as subclasses that complete a missing month
	 * or year before committing.
	 */
	private JDatePicker        dateOfRegistration;
	private TextField          colour                = new TextField(10);
	private TextField          chassisNumber         = new TextField(12);
	private TextField          engineSize            = new TextField(6);
	private TextField          floorNumber          = new TextField(12);
	private JDatePicker        dateOrdered;
	private JDatePicker        dateInStock;
	private NumberField        mileage               = new NumberField(6);
	private AmountField        grossVehicleWeight    = new AmountField(6);
	private TextField          purchasedFrom         = new TextField(12);
	private TextField          purchasedFor          = new TextField(12);
	private AmountField        stockInValue          = new AmountField(7);
	private AmountField        standInValue          = new AmountField(7);
	private TextField          previousStockNumber   = new TextField(10);
	private TextField          radioCode             = new TextField(6);
	private TextField          keyNumber             = new TextField(10);
	private NumberField        numberOfKeySets       = new NumberField(4);
	private JComboBox          vehicleBodyType       = new JComboBox<>();
	private NumberField        numberOfSeats         = new NumberField(4);
	private JComboBox          rflClassificationType = new JComboBox<>();
	private JDatePicker        rflRenewalDate;
	private TextField          motCertificateNumber  = new TextField(10);
	private JDatePicker        motExpiryDate;
	private JDatePicker        lastMOTDate;
	private NumberField        lastMOTMileage        = new NumberField(6);
	private JDatePicker        lastServiceDate;
	private NumberField        lastServiceMileage    = new NumberField(6);
	private JDatePicker        nextServiceDate;
	private NumberField        nextServiceMileage    = new NumberField(6);
	private TextField          comments              = new TextField(30);
	/**
	 * Wraps at word boundaries and sits in a scroll pane that fills the centre of the Details tab.
	 */
	private TextArea           optionalEquipment     = new TextArea(6,5);
	/**
	 * Each document row pairs a path text field with a find button that opens a file chooser and a
	 * view button that opens the path with the desktop's associated application; the path text
	 * itself is what gets stored in the matching tblVehicle column.
	 */
	private TextField          chassisUprateCertificateFile   = new TextField(35);
	private JButton            getChassisUprateCertificateFile    = new JButton(Images.moreIcon);
	private JButton            viewChassisUprateCertificateFile   = new JButton(Images.openIcon);
	private TextField          innotraxFloorCertificateFile   = new TextField(35);
	private JButton            getInnotraxFloorCertificateFile    = new JButton(Images.moreIcon);
	private JButton            viewInnotraxFloorCertificateFile   = new JButton(Images.openIcon);
	private TextField          typeApprovalCertificateFile   = new TextField(35);
	private JButton            getTypeApprovalCertificateFile    = new JButton(Images.moreIcon);
	private JButton            viewTypeApprovalCertificateFile   = new JButton(Images.openIcon);
	private TextField          signedDeliveryNoteFile   = new TextField(35);
	private JButton            getSignedDeliveryNoteFile    = new JButton(Images.moreIcon);
	private JButton            viewSignedDeliveryNoteFile   = new JButton(Images.openIcon);
	private TextField          registrationDocumentFile   = new TextField(35);
	private JButton            getRegistrationDocumentFile    = new JButton(Images.moreIcon);
	private JButton            viewRegistrationDocumentFile   = new JButton(Images.openIcon);

	/**
	 * Content of the Details tab, and the root from which setBackground recolours nested panels
	 * and labels when the type changes.
	 */
	private JPanel             vehiclePanel          = new JPanel();

	/**
	 * Always created, but shown as a tab only for stock types other than in-stock and pipeline;
	 * find, save and clear call it whatever the stock type.
	 */
	private VehicleHistory     vehicleHistory;
	/**
	 * Customer and Sale subpanels exist only when showCustomer is true; otherwise these stay null.
	 */
	private Customer           vehicleCustomer;
	private VehicleSale        vehicleSale;

	/**
	 * True after a find that returned a row or after a successful save; modified re-reads the
	 * stored row only when this is set, and otherwise compares the form against empty and zero
	 * defaults.
	 */
	private boolean foundVehicle = false;

	/**
	 * Parallel lookup vectors: for each list, index i of the ID vector, index i of the name vector
	 * and item i of the combo box describe the same entry, and index 0 is the blank entry with ID
	 * 0 added by the matching loader.
	 */
	private Vector<Integer> vehicleMakeIDs         = new Vector<>();
	private Vector<String>  vehicleMakeNames       = new Vector<>();
	private Vector<Integer> vehicleModelIDs        = new Vector<>();
	private Vector<String>  vehicleModelNames      = new Vector<>();
	/**
	 * Type-approval flag per model, parallel to vehicleModelNames and used to colour model
	 * entries.
	 */
	private Vector<Boolean> vehicleModelTypeApproved    = new Vector<>();
	private Vector<Integer> rflClassificationTypeIDs   = new Vector<>();
	private Vector<String>  rflClassificationTypeNames = new Vector<>();
	private Vector<Integer> vehicleBodyTypeIDs           = new Vector<>();
	private Vector<String>  vehicleBodyTypeNames         = new Vector<>();

	/**
	 * Index of the make whose models were last loaded; the make listener reloads models only when
	 * the selection moves to a different index. It starts at 0, matching the blank make that init
	 * selects first, so that selection does not trigger an extra model load.
	 */
	private int currMakeIndex = 0;

/**
 * Constructor
 */

	Vehicle(final byte stockType,
			Object parent, EscapeDialog parentDialog,
	        boolean showCustomer, int tabPlacement)
	{
		// Fields are stored before setupPanel runs because the layout reads stockType,
		// showCustomer and tabPlacement, and the subpanels created below must exist before they
		// are added as tabs.
		this.stockType    = stockType;
		this.parent       = parent;
		this.parentDialog = parentDialog;
		this.showCustomer = showCustomer;
		this.tabPlacement = tabPlacement;

		vehicleHistory = new VehicleHistory(this);
		if (this.showCustomer)
		{
			vehicleCustomer = new Customer(this,this.parentDialog,true,
			                               false,false);
			vehicleSale     = new VehicleSale(this,this.parentDialog,true);
		}
		// Lookup lists are not filled here; init has to run before find or clear so the combo
		// boxes hold at least their blank entries.
		setupPanel();
	}

/**
 * Setup panel
 */

	private void setupPanel()
	{
		// The type list is fixed and non-editable; its height is forced to 21 pixels while keeping
		// the width Swing computed, the same height used for the date pickers and lookup lists.
		vehicleType.setEditable(false);
		vehicleType.setPreferredSize(
				new Dimension((int) vehicleType.getPreferredSize().getWidth(),21));
		vehicleType.setBackground(Color.white);
		vehicleType.setFont( vehicleType.getFont().deriveFont(Font.PLAIN) );
		// Changing the type recolours the Details tab through the no-argument setBackground.
		vehicleType.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setBackground();
				}
			});

		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Color.white);
		vehicleMake.setFont( vehicleMake.getFont().deriveFont(Font.PLAIN) );
		// Models are reloaded only for a real change of make: an index of -1 occurs while the list
		// has no selection, and an unchanged index occurs when the same make is selected again,
		// for example by find. Load errors are shown in a dialog and currMakeIndex is still
		// updated, so selecting the same make again does not retry the load.
		vehicleMake.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (vehicleMake.getSelectedIndex() >= 0 &&
						vehicleMake.getSelectedIndex() != currMakeIndex)
					{
						try
						{
							getVehicleModels();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(
									parentDialog,ex.getMessage(),"Error",
									JOptionPane.ERROR_MESSAGE);
						}
						currMakeIndex = vehicleMake.getSelectedIndex();
					}
				}
			});

		// The renderer colours each listed model, and the editor the shown value, by the model's
		// type-approval flag, looked up by name in the parallel vectors.
		vehicleModel.setRenderer(new VehicleModelComboBoxRenderer());
		vehicleModel.setEditor(new VehicleModelComboBoxEditor());
		vehicleModel.setEditable(false);
		vehicleModel.setBackground(Color.white);
		vehicleModel.setFont( vehicleModel.getFont().deriveFont(Font.PLAIN) );
		// Also recolours the combo box itself when the selection changes, so the closed box
		// matches the list entry: type-approved models use Params.typeApprovedModelColor and
		// others the make box's foreground.
		vehicleModel.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					boolean typeApproved = getVehicleModelTypeApproved(
							(String) vehicleModel.getSelectedItem());
					if (typeApproved)
					{
						vehicleModel.setForeground(Params.typeApprovedModelColor);
					}
					else
					{
						vehicleModel.setForeground(vehicleMake.getForeground());
					}
				}
			});

		rflClassificationType.setEditable(false);
		rflClassificationType.setBackground(Color.white);
		rflClassificationType.setFont( rflClassificationType.getFont().deriveFont(Font.PLAIN) );

		vehicleBodyType.setEditable(false);
		vehicleBodyType.setBackground(Color.white);
		vehicleBodyType.setFont( vehicleBodyType.getFont().deriveFont(Font.PLAIN) );

		// commitEdit fills in the month and year from Params.getCurrentDate() when the typed date
		// lacks them, then commits; a day typed with no month or year becomes that day in the
		// current month and year. Failures while filling are ignored so the commit itself still
		// runs.
		dateOfRegistration = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		// All date pickers are 110 by 21 pixels and editable, so dates can be typed as well as
		// picked.
		dateOfRegistration.setPreferredSize(new Dimension(110,21));
		dateOfRegistration.setEditable(true);

		// Same month and year completion as the registration picker; each of the eight pickers
		// carries its own copy, so a change to the rule has to be made in every one.
		dateOrdered = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		dateOrdered.setPreferredSize(new Dimension(110,21));
		dateOrdered.setEditable(true);

		dateInStock = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		dateInStock.setPreferredSize(new Dimension(110,21));
		dateInStock.setEditable(true);

		rflRenewalDate = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		rflRenewalDate.setPreferredSize(new Dimension(110,21));
		rflRenewalDate.setEditable(true);

		motExpiryDate = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		motExpiryDate.setPreferredSize(new Dimension(110,21));
		motExpiryDate.setEditable(true);

		lastMOTDate = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		lastMOTDate.setPreferredSize(new Dimension(110,21));
		lastMOTDate.setEditable(true);

		lastServiceDate = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		lastServiceDate.setPreferredSize(new Dimension(110,21));
		lastServiceDate.setEditable(true);

		nextServiceDate = new JDatePicker()
			{
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		nextServiceDate.setPreferredSize(new Dimension(110,21));
		nextServiceDate.setEditable(true);

		// Numbers are right aligned; DefaultTableCellRenderer.RIGHT is the SwingConstants value
		// that setHorizontalAlignment expects.
		mileage.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		lastMOTMileage.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		lastServiceMileage.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		nextServiceMileage.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);

		optionalEquipment.setWrapStyleWord(true);
		optionalEquipment.setLineWrap(true);

		// Each field is wrapped in a left-aligned FlowLayout panel with no gaps because GridLayout
		// stretches whatever fills a cell; the wrapper keeps the field at its preferred width
		// inside the grid row.
		JPanel vehicleTypePanel = new JPanel();
		vehicleTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vehicleTypePanel.add(vehicleType);

		JPanel orderNumberPanel = new JPanel();
		orderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		orderNumberPanel.add(orderNumber);

		JPanel stockNumberPanel = new JPanel();
		stockNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		stockNumberPanel.add(stockNumber);

		JPanel vehicleMakePanel = new JPanel();
		vehicleMakePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vehicleMakePanel.add(vehicleMake);

		JPanel vehicleModelPanel = new JPanel();
		vehicleModelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vehicleModelPanel.add(vehicleModel);

		JPanel registrationNumberPanel = new JPanel();
		registrationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		registrationNumberPanel.add(registrationNumber);

		JPanel dateOfRegistrationPanel = new JPanel();
		dateOfRegistrationPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		dateOfRegistrationPanel.add(dateOfRegistration);

		JPanel colourPanel = new JPanel();
		colourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		colourPanel.add(colour);

		JPanel chassisNumberPanel = new JPanel();
		chassisNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		chassisNumberPanel.add(chassisNumber);

		JPanel engineSizePanel = new JPanel();
		engineSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		engineSizePanel.add(engineSize);

		JPanel floorNumberPanel = new JPanel();
		floorNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		floorNumberPanel.add(floorNumber);

		JPanel dateOrderedPanel = new JPanel();
		dateOrderedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		dateOrderedPanel.add(dateOrdered);

		JPanel dateInStockPanel = new JPanel();
		dateInStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		dateInStockPanel.add(dateInStock);

		JPanel mileagePanel = new JPanel();
		mileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		mileagePanel.add(mileage);

		JPanel grossVehicleWeightPanel = new JPanel();
		grossVehicleWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		grossVehicleWeightPanel.add(grossVehicleWeight);
		grossVehicleWeightPanel.add(new JLabel(" Kg"));

		JPanel purchasedFromPanel = new JPanel();
		purchasedFromPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		purchasedFromPanel.add(purchasedFrom);

		JPanel purchasedForPanel = new JPanel();
		purchasedForPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		purchasedForPanel.add(purchasedFor);

		JPanel stockInValuePanel = new JPanel();
		stockInValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		stockInValuePanel.add(stockInValue);

		JPanel standInValuePanel = new JPanel();
		standInValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		standInValuePanel.add(standInValue);

		JPanel previousStockNumberPanel = new JPanel();
		previousStockNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		previousStockNumberPanel.add(previousStockNumber);

		JPanel radioCodePanel = new JPanel();
		radioCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		radioCodePanel.add(radioCode);

		JPanel keyNumberPanel = new JPanel();
		keyNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		keyNumberPanel.add(keyNumber);

		JPanel numberOfKeySetsPanel = new JPanel();
		numberOfKeySetsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		numberOfKeySetsPanel.add(numberOfKeySets);

		JPanel vehicleBodyTypePanel = new JPanel();
		vehicleBodyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vehicleBodyTypePanel.add(vehicleBodyType);

		JPanel rflClassificationTypePanel = new JPanel();
		rflClassificationTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		rflClassificationTypePanel.add(rflClassificationType);

		JPanel rflRenewalDatePanel = new JPanel();
		rflRenewalDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		rflRenewalDatePanel.add(rflRenewalDate);

		JPanel motCertificateNumberPanel = new JPanel();
		motCertificateNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		motCertificateNumberPanel.add(motCertificateNumber);

		JPanel motExpiryDatePanel = new JPanel();
		motExpiryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		motExpiryDatePanel.add(motExpiryDate);

		JPanel lastMOTDatePanel = new JPanel();
		lastMOTDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lastMOTDatePanel.add(lastMOTDate);

		JPanel lastMOTMileagePanel = new JPanel();
		lastMOTMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lastMOTMileagePanel.add(lastMOTMileage);

		JPanel lastServiceDatePanel = new JPanel();
		lastServiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lastServiceDatePanel.add(lastServiceDate);

		JPanel lastServiceMileagePanel = new JPanel();
		lastServiceMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lastServiceMileagePanel.add(lastServiceMileage);

		JPanel nextServiceDatePanel = new JPanel();
		nextServiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		nextServiceDatePanel.add(nextServiceDate);

		JPanel nextServiceMileagePanel = new JPanel();
		nextServiceMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		nextServiceMileagePanel.add(nextServiceMileage);

		JPanel numberOfSeatsPanel = new JPanel();
		numberOfSeatsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		numberOfSeatsPanel.add(numberOfSeats);

		// The Details tab is three label columns and three field columns, each an eight-row
		// GridLayout; label i of a column describes field i of the matching field column, so rows
		// must be added in the same order to both. Label grids use a vertical gap of 7 and field
		// grids 2, and changing either shifts labels against their fields.
		JPanel vehicleLabelsPanel1 = new JPanel();
		vehicleLabelsPanel1.setLayout(new GridLayout(8,0,0,7));
		vehicleLabelsPanel1.add(new JLabel("Type: "));
		vehicleLabelsPanel1.add(new JLabel("Make: "));
		vehicleLabelsPanel1.add(new JLabel("Date registered: "));
		vehicleLabelsPanel1.add(new JLabel("Engine size: "));
		vehicleLabelsPanel1.add(new JLabel("Gross vehicle weight: "));
		vehicleLabelsPanel1.add(new JLabel("Number of seats: "));
		vehicleLabelsPanel1.add(new JLabel("Body type: "));
		// The eighth label of this column pairs with standInValuePanel, and the fifth label of the
		// middle column pairs with stockInValuePanel.
		vehicleLabelsPanel1.add(new JLabel("SIV (ex VAT): "));

		JPanel vehicleFieldsPanel1 = new JPanel();
		vehicleFieldsPanel1.setLayout(new GridLayout(8,0,0,2));
		vehicleFieldsPanel1.add(vehicleTypePanel);
		vehicleFieldsPanel1.add(vehicleMakePanel);
		vehicleFieldsPanel1.add(dateOfRegistrationPanel);
		vehicleFieldsPanel1.add(engineSizePanel);
		vehicleFieldsPanel1.add(grossVehicleWeightPanel);
		vehicleFieldsPanel1.add(numberOfSeatsPanel);
		vehicleFieldsPanel1.add(vehicleBodyTypePanel);
		vehicleFieldsPanel1.add(standInValuePanel);

		JPanel vehicleLabelsPanel2 = new JPanel();
		vehicleLabelsPanel2.setLayout(new GridLayout(8,0,0,7));
		// For pipeline vehicles the first row of the middle column shows the order date and its
		// last row is blank; other stock types show the in-stock date there and put the order
		// number in that last row.
		if (stockType == stockType_PIPELINE)
		{
			vehicleLabelsPanel2.add(new JLabel("Date ordered: "));
		}
		else
		{
			vehicleLabelsPanel2.add(new JLabel("Date in stock: "));
		}
		vehicleLabelsPanel2.add(new JLabel("Model: "));
		vehicleLabelsPanel2.add(new JLabel("Colour: "));
		vehicleLabelsPanel2.add(new JLabel("Mileage: "));
		vehicleLabelsPanel2.add(new JLabel("Sale price: "));
		vehicleLabelsPanel2.add(new JLabel("Radio code: "));
		vehicleLabelsPanel2.add(new JLabel("Key sets: "));
		if (stockType == stockType_PIPELINE)
		{
			vehicleLabelsPanel2.add(new JLabel(""));
		}
		else
		{
			vehicleLabelsPanel2.add(new JLabel("Order number: "));
		}

		JPanel vehicleFieldsPanel2 = new JPanel();
		vehicleFieldsPanel2.setLayout(new GridLayout(8,0,0,2));
		if (stockType == stockType_PIPELINE)
		{
			vehicleFieldsPanel2.add(dateOrderedPanel);
		}
		else
		{
			vehicleFieldsPanel2.add(dateInStockPanel);
		}
		vehicleFieldsPanel2.add(vehicleModelPanel);
		vehicleFieldsPanel2.add(colourPanel);
		vehicleFieldsPanel2.add(mileagePanel);
		vehicleFieldsPanel2.add(stockInValuePanel);
		vehicleFieldsPanel2.add(radioCodePanel);
		vehicleFieldsPanel2.add(numberOfKeySetsPanel);
		// orderNumberPanel is placed once in each layout, here for non-pipeline stock and in the
		// third column for pipeline; a Swing component has only one parent, so adding it in both
		// places would move it out of the first.
		if (stockType == stockType_PIPELINE)
		{
			vehicleFieldsPanel2.add(new JLabel(""));
		}
		else
		{
			vehicleFieldsPanel2.add(orderNumberPanel);
		}

		JPanel vehicleLabelsPanel3 = new JPanel();
		vehicleLabelsPanel3.setLayout(new GridLayout(8,0,0,7));
		// The third column starts with the order number for pipeline vehicles and the stock number
		// otherwise, so one of the two key numbers always heads it.
		if (stockType == stockType_PIPELINE)
		{
			vehicleLabelsPanel3.add(new JLabel("Order number: "));
		}
		else
		{
			vehicleLabelsPanel3.add(new JLabel("Stock number: "));
		}
		vehicleLabelsPanel3.add(new JLabel("Registration number: "));
		vehicleLabelsPanel3.add(new JLabel("Chassis number: "));
		vehicleLabelsPanel3.add(new JLabel("Floor number: "));
		vehicleLabelsPanel3.add(new JLabel("Purchased from: "));
		vehicleLabelsPanel3.add(new JLabel("Purchased for: "));
		vehicleLabelsPanel3.add(new JLabel("Key number: "));
		vehicleLabelsPanel3.add(new JLabel("Previous stock number: "));

		JPanel vehicleFieldsPanel3 = new JPanel();
		vehicleFieldsPanel3.setLayout(new GridLayout(8,0,0,2));
		if (stockType == stockType_PIPELINE)
		{
			vehicleFieldsPanel3.add(orderNumberPanel);
		}
		else
		{
			vehicleFieldsPanel3.add(stockNumberPanel);
		}
		vehicleFieldsPanel3.add(registrationNumberPanel);
		vehicleFieldsPanel3.add(chassisNumberPanel);
		vehicleFieldsPanel3.add(floorNumberPanel);
		vehicleFieldsPanel3.add(purchasedFromPanel);
		vehicleFieldsPanel3.add(purchasedForPanel);
		vehicleFieldsPanel3.add(keyNumberPanel);
		vehicleFieldsPanel3.add(previousStockNumberPanel);

		// Spacer labels of five spaces separate the three label and field column pairs; the bottom
		// empty border leaves 5 pixels before the boxes below.
		JPanel vehicleDetailsPanel = new JPanel();
		vehicleDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vehicleDetailsPanel.add(vehicleLabelsPanel1);
		vehicleDetailsPanel.add(vehicleFieldsPanel1);
		vehicleDetailsPanel.add(new JLabel("     "));
		vehicleDetailsPanel.add(vehicleLabelsPanel2);
		vehicleDetailsPanel.add(vehicleFieldsPanel2);
		vehicleDetailsPanel.add(new JLabel("     "));
		vehicleDetailsPanel.add(vehicleLabelsPanel3);
		vehicleDetailsPanel.add(vehicleFieldsPanel3);
		vehicleDetailsPanel.setBorder(new EmptyBorder(0,0,5,0));

		// Two blank rows give the RFL box the same four-row grids as the MOT and Servicing boxes
		// beside it.
		JPanel rflLabelsPanel = new JPanel();
		rflLabelsPanel.setLayout(new GridLayout(4,0,0,7));
		rflLabelsPanel.add(new JLabel("Classification type: "));
		rflLabelsPanel.add(new JLabel("Expiry date: "));
		rflLabelsPanel.add(new JLabel(""));
		rflLabelsPanel.add(new JLabel(""));

		JPanel rflFieldsPanel = new JPanel();
		rflFieldsPanel.setLayout(new GridLayout(4,0,0,3));
		rflFieldsPanel.add(rflClassificationTypePanel);
		rflFieldsPanel.add(rflRenewalDatePanel);
		rflFieldsPanel.add(new JLabel());
		rflFieldsPanel.add(new JLabel());

		JPanel rflPanel = new JPanel();
		rflPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		rflPanel.add(rflLabelsPanel);
		rflPanel.add(rflFieldsPanel);
		rflPanel.setBorder(new TitledBorder("RFL"));

		JPanel motLabelsPanel = new JPanel();
		motLabelsPanel.setLayout(new GridLayout(4,0,0,7));
		motLabelsPanel.add(new JLabel("MOT certificate: "));
		motLabelsPanel.add(new JLabel("Expiry date: "));
		motLabelsPanel.add(new JLabel("Last MOT date: "));
		motLabelsPanel.add(new JLabel("Last MOT mileage: "));

		JPanel motFieldsPanel = new JPanel();
		motFieldsPanel.setLayout(new GridLayout(4,0,0,3));
		motFieldsPanel.add(motCertificateNumberPanel);
		motFieldsPanel.add(motExpiryDatePanel);
		motFieldsPanel.add(lastMOTDatePanel);
		motFieldsPanel.add(lastMOTMileagePanel);

		JPanel motPanel = new JPanel();
		motPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		motPanel.add(motLabelsPanel);
		motPanel.add(motFieldsPanel);
		motPanel.setBorder(new TitledBorder("MOT"));

		JPanel serviceLabelsPanel = new JPanel();
		serviceLabelsPanel.setLayout(new GridLayout(4,0,0,7));
		serviceLabelsPanel.add(new JLabel("Last service date: "));
		serviceLabelsPanel.add(new JLabel("Last service mileage: "));
		serviceLabelsPanel.add(new JLabel("Next service date: "));
		serviceLabelsPanel.add(new JLabel("Next service mileage: "));

		JPanel serviceFieldsPanel = new JPanel();
		serviceFieldsPanel.setLayout(new GridLayout(4,0,0,3));
		serviceFieldsPanel.add(lastServiceDatePanel);
		serviceFieldsPanel.add(lastServiceMileagePanel);
		serviceFieldsPanel.add(nextServiceDatePanel);
		serviceFieldsPanel.add(nextServiceMileagePanel);

		JPanel servicePanel = new JPanel();
		servicePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		servicePanel.add(serviceLabelsPanel);
		servicePanel.add(serviceFieldsPanel);
		servicePanel.setBorder(new TitledBorder("Servicing"));

		// RFL, MOT and Servicing boxes sit side by side under the three detail columns.
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailPanel.add(rflPanel);
		detailPanel.add(motPanel);
		detailPanel.add(servicePanel);

		JPanel commentsPanel = new JPanel();
		commentsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		commentsPanel.add(new JLabel("Comments:           "));
		commentsPanel.add(comments);

		// Detail columns on top, the three boxes in the middle and the comments line at the
		// bottom; the optional equipment area below takes the remaining height as the centre of
		// vehiclePanel.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(vehicleDetailsPanel, BorderLayout.NORTH);
		topPanel.add(detailPanel,         BorderLayout.CENTER);
		topPanel.add(commentsPanel,       BorderLayout.SOUTH);

		JPanel optionalEquipmentPanel = new JPanel();
		optionalEquipmentPanel.setLayout(new BorderLayout(0,0));
		optionalEquipmentPanel.add(new JScrollPane(optionalEquipment),BorderLayout.CENTER);
		optionalEquipmentPanel.setBorder(new TitledBorder("Optional Equipment"));

		vehiclePanel.setLayout(new BorderLayout());
		vehiclePanel.add(topPanel,            BorderLayout.NORTH);
		vehiclePanel.add(optionalEquipmentPanel,      BorderLayout.CENTER);
		vehiclePanel.setBorder(new EmptyBorder(5,5,5,5));

		// In-stock and pipeline panels get Details and Documents only; any other stock type also
		// gets History, plus Customer and Sale when showCustomer is set. The tabbed pane is
		// centred with no gaps inside a 3-pixel border.
		if (stockType == stockType_INSTOCK || stockType == stockType_PIPELINE)
		{
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.setTabPlacement(tabPlacement);
			tabbedPane.add("Details",vehiclePanel);
			tabbedPane.add("Documents",setupDocumentsPanel());

			setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
			add(tabbedPane);
			setBorder(new EmptyBorder(3,3,3,3));
		}
		else
		{
			final JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.setTabPlacement(tabPlacement);
			tabbedPane.add("Details",vehiclePanel);
			tabbedPane.add("Documents",setupDocumentsPanel());
			tabbedPane.add("History",vehicleHistory);
			if (showCustomer)
			{
				tabbedPane.add("Customer",vehicleCustomer);
				tabbedPane.add("Sale",vehicleSale);
			}

			setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
			add(tabbedPane);
			setBorder(new EmptyBorder(3,3,3,3));
		}

		// Stores this panel's default background as the colour for the blank type, so selecting no
		// type restores the normal look.
		vehicleTypeColours[0] = getBackground();

		// Focus order is set last because it reaches into the date pickers' child components,
		// which exist only after the pickers are built above.
		setFocusTraversable();
	}

/**
 * Setup documents panel
 */

 private JPanel setupDocumentsPanel()
 {
	// Each of the five document rows gets the same pair of 22-pixel buttons: find runs getFile on
	// that row's path field and view runs viewFile on it.
	getChassisUprateCertificateFile.setPreferredSize(new Dimension(22,22));
	getChassisUprateCertificateFile.setToolTipText("Find a file");
	getChassisUprateCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getFile(chassisUprateCertificateFile);
			}
		});
	viewChassisUprateCertificateFile.setPreferredSize(new Dimension(22,22));
	viewChassisUprateCertificateFile.setToolTipText("View the file");
	viewChassisUprateCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				viewFile(chassisUprateCertificateFile);
			}
		});
	
	getInnotraxFloorCertificateFile.setPreferredSize(new Dimension(22,22));
	getInnotraxFloorCertificateFile.setToolTipText("Find a file");
	getInnotraxFloorCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getFile(innotraxFloorCertificateFile);
			}
		});
	viewInnotraxFloorCertificateFile.setPreferredSize(new Dimension(22,22));
	viewInnotraxFloorCertificateFile.setToolTipText("View the file");
	viewInnotraxFloorCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				viewFile(innotraxFloorCertificateFile);
			}
		});
	
	getTypeApprovalCertificateFile.setPreferredSize(new Dimension(22,22));
	getTypeApprovalCertificateFile.setToolTipText("Find a file");
	getTypeApprovalCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getFile(typeApprovalCertificateFile);
			}
		});
	viewTypeApprovalCertificateFile.setPreferredSize(new Dimension(22,22));
	viewTypeApprovalCertificateFile.setToolTipText("View the file");
	viewTypeApprovalCertificateFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				viewFile(typeApprovalCertificateFile);
			}
		});
	
	getSignedDeliveryNoteFile.setPreferredSize(new Dimension(22,22));
	getSignedDeliveryNoteFile.setToolTipText("Find a file");
	getSignedDeliveryNoteFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getFile(signedDeliveryNoteFile);
			}
		});
	viewSignedDeliveryNoteFile.setPreferredSize(new Dimension(22,22));
	viewSignedDeliveryNoteFile.setToolTipText("View the file");
	viewSignedDeliveryNoteFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				viewFile(signedDeliveryNoteFile);
			}
		});
	
	getRegistrationDocumentFile.setPreferredSize(new Dimension(22,22));
	getRegistrationDocumentFile.setToolTipText("Find a file");
	getRegistrationDocumentFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getFile(registrationDocumentFile);
			}
		});
	viewRegistrationDocumentFile.setPreferredSize(new Dimension(22,22));
	viewRegistrationDocumentFile.setToolTipText("View the file");
	viewRegistrationDocumentFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				viewFile(registrationDocumentFile);
			}
		});
	
	// Each row holds the path field, then the find and view buttons, separated by one-space
	// labels.
	JPanel chassisUprateCertificatePanel = new JPanel();
	chassisUprateCertificatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	chassisUprateCertificatePanel.add(chassisUprateCertificateFile);
	chassisUprateCertificatePanel.add(new JLabel(" "));
	chassisUprateCertificatePanel.add(getChassisUprateCertificateFile);
	chassisUprateCertificatePanel.add(new JLabel(" "));
	chassisUprateCertificatePanel.add(viewChassisUprateCertificateFile);
	
	JPanel innotraxFloorCertificatePanel = new JPanel();
	innotraxFloorCertificatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	innotraxFloorCertificatePanel.add(innotraxFloorCertificateFile);
	innotraxFloorCertificatePanel.add(new JLabel(" "));
	innotraxFloorCertificatePanel.add(getInnotraxFloorCertificateFile);
	innotraxFloorCertificatePanel.add(new JLabel(" "));
	innotraxFloorCertificatePanel.add(viewInnotraxFloorCertificateFile);
	
	JPanel typeApprovalCertificatePanel = new JPanel();
	typeApprovalCertificatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	typeApprovalCertificatePanel.add(typeApprovalCertificateFile);
	typeApprovalCertificatePanel.add(new JLabel(" "));
	typeApprovalCertificatePanel.add(getTypeApprovalCertificateFile);
	typeApprovalCertificatePanel.add(new JLabel(" "));
	typeApprovalCertificatePanel.add(viewTypeApprovalCertificateFile);
	
	JPanel signedDeliveryNotePanel = new JPanel();
	signedDeliveryNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	signedDeliveryNotePanel.add(signedDeliveryNoteFile);
	signedDeliveryNotePanel.add(new JLabel(" "));
	signedDeliveryNotePanel.add(getSignedDeliveryNoteFile);
	signedDeliveryNotePanel.add(new JLabel(" "));
	signedDeliveryNotePanel.add(viewSignedDeliveryNoteFile);
	
	JPanel registrationDocumentPanel = new JPanel();
	registrationDocumentPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	registrationDocumentPanel.add(registrationDocumentFile);
	registrationDocumentPanel.add(new JLabel(" "));
	registrationDocumentPanel.add(getRegistrationDocumentFile);
	registrationDocumentPanel.add(new JLabel(" "));
	registrationDocumentPanel.add(viewRegistrationDocumentFile);
	
	// Label i names row i of filesPanel, so both grids must list the documents in the same order.
	JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(5,0,0,8));
	labelsPanel.add(new JLabel("Chassis uprate certificate: "));
	labelsPanel.add(new JLabel("Innotrax floor certificate: "));
	labelsPanel.add(new JLabel("Type approval certificate: "));
	labelsPanel.add(new JLabel("Signed delivery note: "));
	labelsPanel.add(new JLabel("Registration document: "));
	
	JPanel filesPanel = new JPanel();
	filesPanel.setLayout(new GridLayout(5,0,0,3));
	filesPanel.add(chassisUprateCertificatePanel);
	filesPanel.add(innotraxFloorCertificatePanel);
	filesPanel.add(typeApprovalCertificatePanel);
	filesPanel.add(signedDeliveryNotePanel);
	filesPanel.add(registrationDocumentPanel);
	
	JPanel documentsPanel = new JPanel();
	documentsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	documentsPanel.add(labelsPanel);
	documentsPanel.add(filesPanel);
	documentsPanel.setBorder(new EmptyBorder(5,5,0,0));
	
	return documentsPanel;
}
	
/**
 * Get file
 */
	private void getFile(JTextField field)
	{
		// Opens the chooser on the file named in the field when that path exists, and otherwise in
		// the working directory from user.dir, which also covers an empty field. Only an approved
		// choice writes the chosen path back; cancelling leaves the field as it was.
		JFileChooser fc = new JFileChooser();
		if (!field.getText().equals(""))
		{
			File currentFile = new File(field.getText());
			if (currentFile.exists())
			{
				fc.setSelectedFile(currentFile);
			}
			else
			{
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			}
		}
		else
		{
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		if (fc.showOpenDialog(parentDialog) == JFileChooser.APPROVE_OPTION)
		{
			field.setText( fc.getSelectedFile().getPath() );
		}
	}

/**
 * View file
 */

	private void viewFile(JTextField field)
	{
		// An empty field does nothing. Otherwise the path is opened with the desktop's associated
		// application; a missing file, a platform without Desktop support or any other failure is
		// reported in an error dialog instead of being thrown.
		if (!field.getText().equals(""))
		{
			try
			{
				File  f = new File(field.getText());
				Desktop desktop = Desktop.getDesktop();
				desktop.open(f);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),
										"Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
/**
 * Set the focus traversal order
 */

	private void setFocusTraversable()
	{
		// Relies on each date picker's first child being a combo box whose editor component is a
		// JTextField; the casts fail if that structure differs. Focus is chained to those text
		// fields so tabbing lands where a date is typed.
		JComboBox dateOrderedComboBox =
			(JComboBox) dateOrdered.getComponent(0);
		JTextField dateOrderedTextField =
			(JTextField) dateOrderedComboBox.getEditor().getEditorComponent();

		JComboBox dateInStockComboBox =
			(JComboBox) dateInStock.getComponent(0);
		JTextField dateInStockTextField =
			(JTextField) dateInStockComboBox.getEditor().getEditorComponent();

		JComboBox dateOfRegistrationComboBox =
			(JComboBox) dateOfRegistration.getComponent(0);
		JTextField dateOfRegistrationTextField =
			(JTextField) dateOfRegistrationComboBox.getEditor().getEditorComponent();

		// The chain visits the Details grid row by row, left to right across the three columns,
		// starting with the type, the date in the middle column and the number in the third;
		// pipeline forms use the order date and order number, others the in-stock date and stock
		// number.
		if (stockType == stockType_PIPELINE)
		{
			vehicleType.setNextFocusableComponent(dateOrderedTextField);
			dateOrderedTextField.setNextFocusableComponent(orderNumber);
			orderNumber.setNextFocusableComponent(vehicleMake);
		}
		else
		{
			vehicleType.setNextFocusableComponent(dateInStockTextField);
			dateInStockTextField.setNextFocusableComponent(stockNumber);
			stockNumber.setNextFocusableComponent(vehicleMake);
		}
		// From the second row on the order is the same for every stock type; it ends at the RFL
		// box, and components after rflRenewalDate follow Swing's default focus order.
		vehicleMake.setNextFocusableComponent(vehicleModel);
		vehicleModel.setNextFocusableComponent(registrationNumber);
		registrationNumber.setNextFocusableComponent(dateOfRegistrationTextField);
		dateOfRegistrationTextField.setNextFocusableComponent(colour);
		colour.setNextFocusableComponent(chassisNumber);
		chassisNumber.setNextFocusableComponent(engineSize);
		engineSize.setNextFocusableComponent(mileage);
		mileage.setNextFocusableComponent(floorNumber);
		floorNumber.setNextFocusableComponent(grossVehicleWeight);
		grossVehicleWeight.setNextFocusableComponent(stockInValue);
		stockInValue.setNextFocusableComponent(purchasedFrom);
		purchasedFrom.setNextFocusableComponent(numberOfSeats);
		numberOfSeats.setNextFocusableComponent(radioCode);
		radioCode.setNextFocusableComponent(purchasedFor);
		purchasedFor.setNextFocusableComponent(vehicleBodyType);
		vehicleBodyType.setNextFocusableComponent(numberOfKeySets);
		numberOfKeySets.setNextFocusableComponent(keyNumber);
		keyNumber.setNextFocusableComponent(standInValue);
		standInValue.setNextFocusableComponent(previousStockNumber);
		previousStockNumber.setNextFocusableComponent(rflClassificationType);
		rflClassificationType.setNextFocusableComponent(rflRenewalDate);
	}

/**
 * Set background
 */
	private void setBackground()
	{
		// Recolours only the Details tab content, not the tabbed pane or the other tabs.
		setBackground(vehiclePanel);
	}

/**
 * Set background
 */
	private void setBackground(JPanel panel)
	{
		// Uses the selected type index to pick the colour, so the type list and vehicleTypeColours
		// must have the same length. Nested JPanels are recoloured and descended into, JLabels and
		// JTabbedPanes are recoloured, and everything else, such as text fields and combo boxes,
		// keeps its own background; selecting index 2, for example, paints every panel and label
		// under vehiclePanel with vehicleTypeColours[2].
		Color backgroundColour = vehicleTypeColours[vehicleType.getSelectedIndex()];
		panel.setBackground(backgroundColour);
		Component components[] = panel.getComponents();
		for (int i=0;i<components.length;i++)
		{
			if (components[i] instanceof JTabbedPane ||
				components[i] instanceof JPanel ||
				components[i] instanceof JLabel)
			{
				components[i].setBackground(backgroundColour);
				if (components[i] instanceof JPanel)
				{
					setBackground((JPanel) components[i]);
				}
			}
		}
	}

/**
 * Get vehicle makes
 */

	private void getVehicleMakes()
		throws Exception
	{
		// Rebuilds the make list and both parallel vectors from scratch: the blank entry with ID 0
		// goes in first so index 0 always means no make, then rows follow in name order with names
		// trimmed. A null name is stored as null in both the list and the name vector.
		vehicleMake.removeAllItems();
		vehicleMakeIDs.removeAllElements();
		vehicleMakeNames.removeAllElements();
		vehicleMake.addItem("");
		vehicleMakeIDs.addElement( new Integer(0) );
		vehicleMakeNames.addElement("");

		String query =
			" select ID,\t" +
				" Name" +
			" from\t" +
				" tblVehicleMake" +
			" order by Name";
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next())
			{
				int vehicleMakeID = resultSet.getInt(1);
				String vehicleMakeName = resultSet.getString(2);
				if (vehicleMakeName != null)
				{
					vehicleMakeName = vehicleMakeName.trim();
				}
				vehicleMake.addItem(vehicleMakeName);
				vehicleMakeIDs.addElement( new Integer(vehicleMakeID) );
				vehicleMakeNames.addElement(vehicleMakeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL failures are rethrown as a plain Exception whose message adds the SQL state and
			// vendor error code; other exceptions from the query pass through unchanged. The same
			// wrapping is used by the other loaders, find, save and deleteVehicle.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		// Width is at least 100 pixels and height 21. Once a preferred size is set,
		// getPreferredSize returns that fixed value, so later reloads keep the width from the
		// first load; a first width of 80 becomes 100 and stays 100 even if longer names arrive
		// later.
		int width = (int) vehicleMake.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		vehicleMake.setPreferredSize(new Dimension(width,21));
	}

/**
 * Get vehicle make ID
 */

	private int getVehicleMakeID(String vehicleMakeName)
	{
		// Linear search of the name vector; returns the first matching ID, or 0 for a null, empty
		// or unknown name, which is the same ID as the blank entry. Duplicate names therefore all
		// map to the first one's ID.
		int vehicleMakeID = 0;
		if (vehicleMakeName != null && !vehicleMakeName.equals(""))
		{
			for (int i=0;i<vehicleMakeNames.size();i++)
			{
				if (vehicleMakeName.equals(vehicleMakeNames.elementAt(i)))
				{
					vehicleMakeID = vehicleMakeIDs.elementAt(i);
					break;
				}
			}
		}
		return (vehicleMakeID);
	}

/**
 * Get vehicle models
 */

	private void getVehicleModels()
		throws Exception
	{
		// Resets the model list and its three parallel vectors, seeding the blank entry as not
		// type approved, then reloads models filtered by the selected make. With the blank make or
		// no selection, index 0 or -1, no where clause is added and every model is listed.
		vehicleModel.removeAllItems();
		vehicleModelIDs.removeAllElements();
		vehicleModelNames.removeAllElements();
		vehicleModelTypeApproved.removeAllElements();
		vehicleModel.addItem("");
		vehicleModelIDs.addElement( new Integer(0) );
		vehicleModelNames.addElement("");
		vehicleModelTypeApproved.addElement( new Boolean(false) );

		String query =
			" select ID,\t" +
				" Name,\t" +
				" TypeApproved" +
			" from\t" +
				" tblVehicleModel";
		String whereClause = null;
		// The make's ID is found from its name, so with make ID 7 the query selects from
		// tblVehicleModel where VehicleMakeID = 7, ordered by Name.
		if (vehicleMake.getSelectedIndex() > 0)
		{
			if (whereClause == null) whereClause =
				" where" + 
					"\t VehicleMakeID = " + getVehicleMakeID(
						(String) vehicleMake.getSelectedItem());
			else whereClause = whereClause + 
				" and" + 
					"    VehicleMakeID = " + getVehicleMakeID(
						(String) vehicleMake.getSelectedItem());
		}
		if (whereClause != null) query = query + whereClause;
		query = query + 
			" order by Name";
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next())
			{
				int     vehicleModelID   = resultSet.getInt(1);
				String  vehicleModelName = resultSet.getString(2);
				String  typeApvd         = resultSet.getString(3);
				if (vehicleModelName != null)
				{
					vehicleModelName = vehicleModelName.trim();
				}
				boolean typeApproved = false;
				// Only the exact text T marks a model as type approved; null or any other value
				// counts as not approved.
				if (typeApvd != null && typeApvd.equals("T")) typeApproved = true;
				vehicleModel.addItem(vehicleModelName);
				vehicleModelIDs.addElement( new Integer(vehicleModelID) );
				vehicleModelNames.addElement(vehicleModelName);
				vehicleModelTypeApproved.addElement( new Boolean(typeApproved) );
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		// Same width rule as the make list; the first load in init lists every model, so its
		// widest name fixes the width kept for later, filtered reloads.
		int width = (int) vehicleModel.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		vehicleModel.setPreferredSize(new Dimension(width,21));
	}

/**
 * Get vehicle model ID
 */

	private int getVehicleModelID(String vehicleModelName)
	{
		// Same lookup rule as the make IDs: first match wins, and a null, empty or unknown name
		// gives 0.
		int vehicleModelID = 0;
		if (vehicleModelName != null && !vehicleModelName.equals(""))
		{
			for (int i=0;i<vehicleModelNames.size();i++)
			{
				if (vehicleModelName.equals(vehicleModelNames.elementAt(i)))
				{
					vehicleModelID = vehicleModelIDs.elementAt(i);
					break;
				}
			}
		}
		return (vehicleModelID);
	}

/**
 * Get vehicle model type approved setting
 */

	private boolean getVehicleModelTypeApproved(String vehicleModelName)
	{
		// Looks up by name in the current model vectors, so it only knows models of the loaded
		// make; a null, empty or unknown name gives false. The item listener, the renderer, the
		// editor and the public no-argument overload all rely on it.
		boolean typeApproved = false;
		if (vehicleModelName != null && !vehicleModelName.equals(""))
		{
			for (int i=0;i<vehicleModelNames.size();i++)
			{
				if (vehicleModelName.equals(vehicleModelNames.elementAt(i)))
				{
					typeApproved = vehicleModelTypeApproved.elementAt(i);
					break;
				}
			}
		}
		return (typeApproved);
	}

/**
 * Get vehicle body types
 */

	private void getVehicleBodyTypes()
		throws Exception
	{
		// Same rebuild pattern as the make list, against tblVehicleBodyType.
		vehicleBodyType.removeAllItems();
		vehicleBodyTypeIDs.removeAllElements();
		vehicleBodyTypeNames.removeAllElements();
		vehicleBodyType.addItem("");
		vehicleBodyTypeIDs.addElement( new Integer(0) );
		vehicleBodyTypeNames.addElement("");

		String query =
			" select ID,\t" +
				" Name" +
			" from\t" +
				" tblVehicleBodyType" +
			" order by Name";
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next())
			{
				int vehicleBodyTypeID = resultSet.getInt(1);
				String vehicleBodyTypeName = resultSet.getString(2);
				if (vehicleBodyTypeName != null)
				{
					vehicleBodyTypeName = vehicleBodyTypeName.trim();
				}
				vehicleBodyType.addItem(vehicleBodyTypeName);
				vehicleBodyTypeIDs.addElement( new Integer(vehicleBodyTypeID) );
				vehicleBodyTypeNames.addElement(vehicleBodyTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		int width = (int) vehicleBodyType.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		vehicleBodyType.setPreferredSize(new Dimension(width,21));
	}

/**
 * Get vehicle body type ID
 */

	private int getVehicleBodyTypeID(String vehicleBodyTypeName)
	{
		// Same first-match, default-0 lookup as the other ID lookups.
		int vehicleBodyTypeID = 0;
		if (vehicleBodyTypeName != null && !vehicleBodyTypeName.equals(""))
		{
			for (int i=0;i<vehicleBodyTypeNames.size();i++)
			{
				if (vehicleBodyTypeName.equals(vehicleBodyTypeNames.elementAt(i)))
				{
					vehicleBodyTypeID = vehicleBodyTypeIDs.elementAt(i);
					break;
				}
			}
		}
		return (vehicleBodyTypeID);
	}

/**
 * Get RFL classification types
 */

	private void getRFLClassificationTypes()
		throws Exception
	{
		// Same rebuild pattern as the make list, against tblRFLClassificationType.
		rflClassificationType.removeAllItems();
		rflClassificationTypeIDs.removeAllElements();
		rflClassificationTypeNames.removeAllElements();
		rflClassificationType.addItem("");
		rflClassificationTypeIDs.addElement( new Integer(0) );
		rflClassificationTypeNames.addElement("");

		String query =
			" select ID,\t" +
				" Name" +
			" from\t" +
				" tblRFLClassificationType" +
			" order by Name";
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next())
			{
				int rflClassificationTypeID = resultSet.getInt(1);
				String rflClassificationTypeName = resultSet.getString(2);
				if (rflClassificationTypeName != null)
				{
					rflClassificationTypeName = rflClassificationTypeName.trim();
				}
				rflClassificationType.addItem(rflClassificationTypeName);
				rflClassificationTypeIDs.addElement( new Integer(rflClassificationTypeID) );
				rflClassificationTypeNames.addElement(rflClassificationTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		int width = (int) rflClassificationType.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		rflClassificationType.setPreferredSize(new Dimension(width,21));
	}

/**
 * Get RFL classification type ID
 */

	private int getRFLClassificationTypeID(String rflClassificationTypeName)
	{
		int rflClassificationTypeID = 0;
		// Only null returns early here; an empty name still matches the blank entry at index 0,
		// whose ID is 0, so the result agrees with the other lookups.
		if (rflClassificationTypeName == null) return (rflClassificationTypeID);
		for (int i=0;i<rflClassificationTypeNames.size();i++)
		{
			if (rflClassificationTypeName.equals(rflClassificationTypeNames.elementAt(i)))
			{
				rflClassificationTypeID = rflClassificationTypeIDs.elementAt(i);
				break;
			}
		}
		return (rflClassificationTypeID);
	}

/**
 * Check mandatory fields
 */

	public void checkMand()
		throws Exception
	{
		// Runs at the start of each save and throws the first missing item as a user-facing
		// message after moving focus to the field concerned. The type must be chosen, and pipeline
		// vehicles need an order number while every other stock type needs a stock number; only
		// exactly empty text counts as missing, so spaces pass.
		if (vehicleType.getSelectedIndex() == 0)
		{
			vehicleType.requestFocus();
			throw new Exception("Select a vehicle type");
		}
		if (stockType == stockType_PIPELINE)
		{
			if (orderNumber.getText().equals(""))
			{
				orderNumber.requestFocus();
				throw new Exception("Enter an order number");
			}
		}
		else
		{
			if (stockNumber.getText().equals(""))
			{
				stockNumber.requestFocus();
				throw new Exception("Enter a stock number");
			}
		}
	}

/**
 * Initial method
 */

	public void init()
	{
		// Registration format style and the application's amount format are applied before the
		// lists are loaded and the form cleared.
		registrationNumber.setFormatStyle((byte) 0);
		stockInValue.setAmountFormat(Params.amountFormat);
		standInValue.setAmountFormat(Params.amountFormat);
		
		// The four lookups share one try block, so the first failure skips the lists after it, and
		// the message is shown rather than thrown. clear relies on each list holding at least its
		// blank entry, which each loader adds before it queries.
		try
		{
			getVehicleMakes();
			getVehicleModels();
			getVehicleBodyTypes();
			getRFLClassificationTypes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),
									"Error",JOptionPane.ERROR_MESSAGE);
		}

		vehicleHistory.init();
		if (showCustomer)
		{
			vehicleCustomer.init();
			vehicleSale.init();
		}
		clear();
		vehicleType.requestFocus();
	}

/**
 * Clear method
 */

	public void clear()
	{
		// Resets the key and every field, so a following save inserts a new row. Selecting the
		// blank make fires the make listener, which reloads the full model list if another make
		// was chosen; that is why the model is reset after the make.
		vehicleID = 0;
		vehicleType.setSelectedIndex(0);
		orderNumber.setText("");
		stockNumber.setText("");
		vehicleMake.setSelectedIndex(0);
		vehicleModel.setSelectedIndex(0);
		vehicleBodyType.setSelectedIndex(0);
		registrationNumber.setText("");
		dateOfRegistration.setSelectedDate(null);
		colour.setText("");
		chassisNumber.setText("");
		engineSize.setText("");
		floorNumber.setText("");
		dateOrdered.setSelectedDate(null);
		dateInStock.setSelectedDate(null);
		// Number and amount setters are given an empty string with any exception ignored, so one
		// rejected value does not stop the rest of the reset.
		try {mileage.setNumber("");} catch (Exception e) {}
		try {grossVehicleWeight.setAmount("");} catch (Exception e) {}
		purchasedFrom.setText("");
		purchasedFor.setText("");
		try {stockInValue.setAmount("");} catch (Exception e) {}
		try {standInValue.setAmount("");} catch (Exception e) {}
		previousStockNumber.setText("");
		radioCode.setText("");
		keyNumber.setText("");
		try {numberOfKeySets.setNumber("");} catch (Exception e) {}
		try {numberOfSeats.setNumber("");} catch (Exception e) {}
		rflClassificationType.setSelectedIndex(0);
		rflRenewalDate.setSelectedDate(null);
		motCertificateNumber.setText("");
		motExpiryDate.setSelectedDate(null);
		lastMOTDate.setSelectedDate(null);
		try {lastMOTMileage.setNumber("");} catch (Exception e) {}
		lastServiceDate.setSelectedDate(null);
		try {lastServiceMileage.setNumber("");} catch (Exception e) {}
		nextServiceDate.setSelectedDate(null);
		try {nextServiceMileage.setNumber("");} catch (Exception e) {}
		comments.setText("");
		optionalEquipment.setText("");
		chassisUprateCertificateFile.setText("");
		innotraxFloorCertificateFile.setText("");
		typeApprovalCertificateFile.setText("");
		signedDeliveryNoteFile.setText("");
		registrationDocumentFile.setText("");
		vehicleHistory.clear();
		if (showCustomer)
		{
			vehicleCustomer.clear();
			vehicleSale.clear();
		}
		// With foundVehicle false, modified compares the form against defaults instead of
		// re-reading a row.
		foundVehicle = false;

		vehicleType.requestFocus();
	}

/**
 * Find method
 */

	public void find(long vehicleID)
		throws Exception
	{
		// The key is stored first because find() reads vehicleID.
		this.vehicleID = vehicleID;
		find();
	}

/**
 * Find method
 */

	public void find()
		throws Exception
	{
		// Locals named vehicleMake, vehicleModel and vehicleBodyType hold names and shadow the
		// combo box fields, which this method reaches as this.vehicleMake and so on. The joins are
		// left joins, so a vehicle with no make, model, classification, order or body type row
		// still loads, with null names for the missing lookups.
		foundVehicle = false;
		long orderID = 0;
		long customerID = 0;
		String vehicleMake = "";
		String vehicleModel = "";
		String vehicleBodyType = "";
		
		String query =
		    " select tblVehicle.Type,\t" +
				" tblVehicle.RKSOrderNumber,\t" +
				" tblVehicle.StockNumber,\t" +
				" tblVehicleMake.Name,\t" +
				" tblVehicleModel.Name,\t" +
				" tblVehicleBodyType.Name,\t" +
				" tblVehicle.RegistrationNumber,\t" +
				" tblVehicle.DateOfRegistration,\t" +
				" tblVehicle.Colour,\t" +
				" tblVehicle.ChassisNumber,\t" +
				" tblVehicle.EngineSize,\t" +
				" tblVehicle.FloorNumber,\t" +
				" tblVehicle.DateOrdered,\t" +
				" tblVehicle.DateInStock,\t" +
				" tblVehicle.Mileage,\t" +
				" tblVehicle.GrossVehicleWeight,\t" +
				" tblVehicle.PurchasedFrom,\t" +
				" tblVehicle.PurchasedFor,\t" +
				" tblVehicle.StockInValue,\t" +
				" tblVehicle.StandInValue,\t" +
				" tblVehicle.PreviousStockNumber,\t" +
				" tblVehicle.RadioCode,\t" +
				" tblVehicle.KeyNumber,\t" +
				" tblVehicle.NumberOfKeySets,\t" +
				" tblVehicle.NumberOfSeats,\t" +
				" tblRFLClassificationType.Name,\t" +
				" tblVehicle.RFLRenewalDate,\t" +
				" tblVehicle.MOTCertificateNumber,\t" +
				" tblVehicle.MOTExpiryDate,\t" +
				" tblVehicle.LastMOTDate,\t" +
				" tblVehicle.LastMOTMileage,\t" +
				" tblVehicle.LastServiceDate,\t" +
				" tblVehicle.LastServiceMileage,\t" +
				" tblVehicle.NextServiceDate,\t" +
				" tblVehicle.NextServiceMileage,\t" +
				" tblVehicle.OptionalEquipment,\t" +
				" tblVehicle.ChassisUprateCertificate,\t" +
				" tblVehicle.InnotraxFloorCertificate,\t" +
				" tblVehicle.TypeApprovalCertificate,\t" +
				" tblVehicle.SignedDeliveryNote,\t" +
				" tblVehicle.RegistrationDocument,\t" +
				" tblVehicle.Comments,\t" +
				" tblVehicle.OrderID,\t" +
				" tblOrder.CustomerID" +
		    " from\t" +
				" ((((tblVehicle" +
				" left join tblVehicleMake on\t" +
				" tblVehicleMake.ID = tblVehicle.VehicleMakeID)" +
				" left join tblVehicleModel on\t" +
				" tblVehicleModel.ID = tblVehicle.VehicleModelID)" +
				" left join tblRFLClassificationType on\t" +
				" tblRFLClassificationType.ID = tblVehicle.RFLClassificationTypeID)" +
				" left join tblOrder on\t" +
				" tblOrder.ID = tblVehicle.OrderID)" +
				" left join tblVehicleBodyType on\t" +
				" tblVehicleBodyType.ID = tblVehicle.VehicleBodyTypeID" +
		    " where\t" +
				" tblVehicle.ID = " + vehicleID;
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",query);
			// Columns are read by position, 1 to 44, in the order of the select list, so adding or
			// moving a column means renumbering the reads below. When no row matches nothing is
			// written to the form, so earlier values stay and foundVehicle stays false.
			if (resultSet.next())
			{
				// The stored Type is used directly as the list index. getInt and getFloat return 0
				// for SQL NULL, so empty numeric columns show as zero.
				vehicleType.setSelectedIndex(resultSet.getInt(1));
				orderNumber.setText(resultSet.getString(2));
				stockNumber.setText(resultSet.getString(3));
				vehicleMake = resultSet.getString(4);
				vehicleModel = resultSet.getString(5);
				vehicleBodyType = resultSet.getString(6);
				registrationNumber.setText(resultSet.getString(7));
				dateOfRegistration.setSelectedDate(resultSet.getDate(8));
				colour.setText(resultSet.getString(9));
				chassisNumber.setText(resultSet.getString(10));
				engineSize.setText(resultSet.getString(11));
				floorNumber.setText(resultSet.getString(12));
				dateOrdered.setSelectedDate(resultSet.getDate(13));
				dateInStock.setSelectedDate(resultSet.getDate(14));
				mileage.setNumber(resultSet.getInt(15));
				grossVehicleWeight.setAmount(resultSet.getFloat(16));
				purchasedFrom.setText(resultSet.getString(17));
				purchasedFor.setText(resultSet.getString(18));
				stockInValue.setAmount(resultSet.getFloat(19));
				standInValue.setAmount(resultSet.getFloat(20));
				previousStockNumber.setText(resultSet.getString(21));
				radioCode.setText(resultSet.getString(22));
				keyNumber.setText(resultSet.getString(23));
				numberOfKeySets.setNumber(resultSet.getInt(24));
				numberOfSeats.setNumber(resultSet.getInt(25));
				// The classification is selected by name; a name not in this non-editable list
				// leaves the current selection unchanged.
				rflClassificationType.setSelectedItem(resultSet.getString(26));
				rflRenewalDate.setSelectedDate(resultSet.getDate(27));
				motCertificateNumber.setText(resultSet.getString(28));
				motExpiryDate.setSelectedDate(resultSet.getDate(29));
				lastMOTDate.setSelectedDate(resultSet.getDate(30));
				lastMOTMileage.setNumber(resultSet.getInt(31));
				lastServiceDate.setSelectedDate(resultSet.getDate(32));
				lastServiceMileage.setNumber(resultSet.getInt(33));
				nextServiceDate.setSelectedDate(resultSet.getDate(34));
				nextServiceMileage.setNumber(resultSet.getInt(35));
				optionalEquipment.setText(resultSet.getString(36));
				chassisUprateCertificateFile.setText(resultSet.getString(37));
				innotraxFloorCertificateFile.setText(resultSet.getString(38));
				typeApprovalCertificateFile.setText(resultSet.getString(39));
				signedDeliveryNoteFile.setText(resultSet.getString(40));
				registrationDocumentFile.setText(resultSet.getString(41));
				comments.setText(resultSet.getString(42));
				orderID = resultSet.getLong(43);
				customerID = resultSet.getLong(44);

				// Text is trimmed after loading so padded column values match the trimmed values
				// that modified compares the form against.
				if (!orderNumber.getText().equals("")) orderNumber.setText(
					orderNumber.getText().trim());
				if (!stockNumber.getText().equals("")) stockNumber.setText(
					stockNumber.getText().trim());
				if (!registrationNumber.getText().equals("")) registrationNumber.setText(
					registrationNumber.getText().trim());
				if (!colour.getText().equals("")) colour.setText(
					colour.getText().trim());
				if (!chassisNumber.getText().equals("")) chassisNumber.setText(
					chassisNumber.getText().trim());
				if (!engineSize.getText().equals("")) engineSize.setText(
					engineSize.getText().trim());
				if (!floorNumber.getText().equals("")) floorNumber.setText(
					floorNumber.getText().trim());
				if (!purchasedFrom.getText().equals("")) purchasedFrom.setText(
					purchasedFrom.getText().trim());
				if (!purchasedFor.getText().equals("")) purchasedFor.setText(
					purchasedFor.getText().trim());
				if (!previousStockNumber.getText().equals("")) previousStockNumber.setText(
					previousStockNumber.getText().trim());
				if (!radioCode.getText().equals("")) radioCode.setText(
					radioCode.getText().trim());
				if (!keyNumber.getText().equals("")) keyNumber.setText(
					keyNumber.getText().trim());
				if (!motCertificateNumber.getText().equals("")) motCertificateNumber.setText(
					motCertificateNumber.getText().trim());
				if (!optionalEquipment.getText().equals("")) optionalEquipment.setText(
					optionalEquipment.getText().trim());
				if (!chassisUprateCertificateFile.getText().equals("")) chassisUprateCertificateFile.setText(
					chassisUprateCertificateFile.getText().trim());
				if (!innotraxFloorCertificateFile.getText().equals("")) innotraxFloorCertificateFile.setText(
					innotraxFloorCertificateFile.getText().trim());
				if (!typeApprovalCertificateFile.getText().equals("")) typeApprovalCertificateFile.setText(
					typeApprovalCertificateFile.getText().trim());
				if (!signedDeliveryNoteFile.getText().equals("")) signedDeliveryNoteFile.setText(
					signedDeliveryNoteFile.getText().trim());
				if (!registrationDocumentFile.getText().equals("")) registrationDocumentFile.setText(
					registrationDocumentFile.getText().trim());
				if (!comments.getText().equals("")) comments.setText(
					comments.getText().trim());

				foundVehicle = true;
			}
			resultSet.close();

		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
		// The make is selected after the result set is closed and before the model: selecting it
		// fires its listener, which reloads the model list for that make, so the model name can
		// only be found afterwards. If the make index is unchanged, the model list already loaded
		// is kept.
		if (foundVehicle)
		{
			this.vehicleMake.setSelectedItem(vehicleMake);
			this.vehicleModel.setSelectedItem(vehicleModel);
			this.vehicleBodyType.setSelectedItem(vehicleBodyType);
			try
			{
				// History loads for every found vehicle; customer and sale load only when the row
				// has an order and the subpanels exist, and the customer only when the order
				// carries a customer ID.
				vehicleHistory.find(vehicleID);
				if (orderID > 0 && showCustomer)
				{
					if (customerID > 0) vehicleCustomer.find(customerID,orderID);
					vehicleSale.find(orderID);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		vehicleType.requestFocus();
	}

/**
 * Save method
 */

	public long save()
		throws Exception
	{
		// checkMand runs first, so nothing is read or written when a mandatory field is missing.
		boolean insert = true;
		try
		{
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}
		// Whether a row with this ID exists decides between insert and update; after clear
		// vehicleID is 0, which normally finds no row and so inserts.
		String select =
			"select 0 from tblVehicle" +
			" where ID = " + vehicleID;
		try
		{
			ResultSet resultSet =
				DatabaseManager.executeQuery("db_statement",select);
			if (resultSet.next())
			{
				insert = false;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		// Flags are written as quoted T or F: pipeline sets PipelineVehicle, in-stock sets
		// StockVehicle, and a sold vehicle clears both.
		String pipelineVehicle = "'F'";
		if (stockType == stockType_PIPELINE) pipelineVehicle = "'T'";
		String stockVehicle = "'F'";
		if (stockType == stockType_INSTOCK) stockVehicle = "'T'";
		
		// These locals shadow the text field fields and hold SQL literals. A non-empty field
		// becomes a quoted value passed through StringManager.SQLStringFormat; an empty one stays
		// null, which string concatenation writes as the word null, so the column is stored as SQL
		// NULL. A colour of Red gives 'Red' and an empty colour gives null.
		String orderNumber           = null,
			stockNumber            = null,
			registrationNumber     = null,
			colour                 = null,
			chassisNumber          = null,
			engineSize             = null,
			floorNumber            = null,
			purchasedFrom          = null,
			purchasedFor           = null,
			previousStockNumber    = null,
			radioCode              = null,
			keyNumber              = null,
			motCertificateNumber   = null,
			optionalEquipment      = null,
			chassisUprateCertificateFile = null,
			innotraxFloorCertificateFile = null,
			typeApprovalCertificateFile = null, 
			signedDeliveryNoteFile = null,
			registrationDocumentFile = null,
			comments               = null;
		if (!this.orderNumber.getText().equals("")) orderNumber   ="'" +
			StringManager.SQLStringFormat(this.orderNumber.getText()) + "'";
		if (!this.stockNumber.getText().equals("")) stockNumber   ="'" +
			StringManager.SQLStringFormat(this.stockNumber.getText()) + "'";
		if (!this.registrationNumber.getText().equals("")) registrationNumber   ="'" +
			StringManager.SQLStringFormat(this.registrationNumber.getText()) + "'";
		if (!this.colour.getText().equals("")) colour   ="'" +
			StringManager.SQLStringFormat(this.colour.getText()) + "'";
		if (!this.chassisNumber.getText().equals("")) chassisNumber   ="'" +
			StringManager.SQLStringFormat(this.chassisNumber.getText()) + "'";
		if (!this.engineSize.getText().equals("")) engineSize   ="'" +
			StringManager.SQLStringFormat(this.engineSize.getText()) + "'";
		if (!this.floorNumber.getText().equals("")) floorNumber   ="'" +
			StringManager.SQLStringFormat(this.floorNumber.getText()) + "'";
		if (!this.purchasedFrom.getText().equals("")) purchasedFrom   ="'" +
			StringManager.SQLStringFormat(this.purchasedFrom.getText()) + "'";
		if (!this.purchasedFor.getText().equals("")) purchasedFor   ="'" +
			StringManager.SQLStringFormat(this.purchasedFor.getText()) + "'";
		if (!this.previousStockNumber.getText().equals("")) previousStockNumber   ="'" +
			StringManager.SQLStringFormat(this.previousStockNumber.getText()) + "'";
		if (!this.radioCode.getText().equals("")) radioCode   ="'" +
			StringManager.SQLStringFormat(this.radioCode.getText()) + "'";
		if (!this.keyNumber.getText().equals("")) keyNumber   ="'" +
			StringManager.SQLStringFormat(this.keyNumber.getText()) + "'";
		if (!this.motCertificateNumber.getText().equals("")) motCertificateNumber   ="'" +
			StringManager.SQLStringFormat(this.motCertificateNumber.getText()) + "'";
		if (!this.optionalEquipment.getText().equals("")) optionalEquipment   ="'" +
			StringManager.SQLStringFormat(this.optionalEquipment.getText()) + "'";
		if (!this.chassisUprateCertificateFile.getText().equals("")) chassisUprateCertificateFile   ="'" +
			StringManager.SQLStringFormat(this.chassisUprateCertificateFile.getText()) + "'";
		if (!this.innotraxFloorCertificateFile.getText().equals("")) innotraxFloorCertificateFile   ="'" +
			StringManager.SQLStringFormat(this.innotraxFloorCertificateFile.getText()) + "'";
		if (!this.typeApprovalCertificateFile.getText().equals("")) typeApprovalCertificateFile   ="'" +
			StringManager.SQLStringFormat(this.typeApprovalCertificateFile.getText()) + "'";
		if (!this.signedDeliveryNoteFile.getText().equals("")) signedDeliveryNoteFile   ="'" +
			StringManager.SQLStringFormat(this.signedDeliveryNoteFile.getText()) + "'";
		if (!this.registrationDocumentFile.getText().equals("")) registrationDocumentFile   ="'" +
			StringManager.SQLStringFormat(this.registrationDocumentFile.getText()) + "'";
		if (!this.comments.getText().equals("")) comments   ="'" +
			StringManager.SQLStringFormat(this.comments.getText()) + "'";

		// Each picker's date goes through a LightDateField with the application's date formats,
		// and getDBDate on it supplies the literal spliced into the statement; a failed setDate is
		// ignored and the field's initial value is used.
		LightDateField dateOfRegistration = new LightDateField();
		dateOfRegistration.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dateOfRegistration.setDate(this.dateOfRegistration.getSelectedDate());} catch (Exception e) {}

		LightDateField dateOrdered = new LightDateField();
		dateOrdered.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dateOrdered.setDate(this.dateOrdered.getSelectedDate());} catch (Exception e) {}

		LightDateField dateInStock = new LightDateField();
		dateInStock.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dateInStock.setDate(this.dateInStock.getSelectedDate());} catch (Exception e) {}

		LightDateField rflRenewalDate = new LightDateField();
		rflRenewalDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {rflRenewalDate.setDate(this.rflRenewalDate.getSelectedDate());} catch (Exception e) {}

		LightDateField motExpiryDate = new LightDateField();
		motExpiryDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {motExpiryDate.setDate(this.motExpiryDate.getSelectedDate());} catch (Exception e) {}

		LightDateField lastMOTDate = new LightDateField();
		lastMOTDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {lastMOTDate.setDate(this.lastMOTDate.getSelectedDate());} catch (Exception e) {}

		LightDateField lastServiceDate = new LightDateField();
		lastServiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {lastServiceDate.setDate(this.lastServiceDate.getSelectedDate());} catch (Exception e) {}

		LightDateField nextServiceDate = new LightDateField();
		nextServiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {nextServiceDate.setDate(this.nextServiceDate.getSelectedDate());} catch (Exception e) {}

		String saveStatement = "";
		if (insert)
		{
			try
			{
				// The new ID is stored in vehicleID before the statement is built, so the insert,
				// the history save and the return value all use it.
				vehicleID = IDGenerator.getID("tblVehicle", "ID");
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// The column list and the value list must stay in the same order, 45 entries each. The
			// make, model, body type and classification IDs come from name lookups on the current
			// selections, so a blank selection stores 0.
			saveStatement =
			    " insert into tblVehicle" +
					"\t(" +
						"ID,\t" +
						" PipelineVehicle,\t" +
						" StockVehicle,\t" +
						" Type,\t" +
						" RKSOrderNumber,\t" +
						" StockNumber,\t" +
						" VehicleMakeID,\t" +
						" VehicleModelID,\t" +
						" VehicleBodyTypeID,\t" +
						" RegistrationNumber,\t" +
						" DateOfRegistration,\t" +
						" Colour,\t" +
						" ChassisNumber,\t" +
						" EngineSize,\t" +
						" FloorNumber,\t" +
						" DateOrdered,\t" +
						" DateInStock,\t" +
						" Mileage,\t" +
						" GrossVehicleWeight,\t" +
						" PurchasedFrom,\t" +
						" PurchasedFor,\t" +
						" StockInValue,\t" +
						" StandInValue,\t" +
						" PreviousStockNumber,\t" +
						" RadioCode,\t" +
						" KeyNumber,\t" +
						" NumberOfKeySets,\t" +
						" NumberOfSeats,\t" +
						" RFLClassificationTypeID,\t" +
						" RFLRenewalDate,\t" +
						" MOTCertificateNumber,\t" +
						" MOTExpiryDate,\t" +
						" LastMOTDate,\t" +
						" LastMOTMileage,\t" +
						" LastServiceDate,\t" +
						" LastServiceMileage,\t" +
						" NextServiceDate,\t" +
						" NextServiceMileage,\t" +
						" OptionalEquipment,\t" +
						" ChassisUprateCertificate,\t" +
						" InnotraxFloorCertificate,\t" +
						" TypeApprovalCertificate,\t" +
						" SignedDeliveryNote,\t" +
						" RegistrationDocument,\t" +
						" Comments" +
					") values (" +
						vehicleID + "," +
						pipelineVehicle + "," +
						stockVehicle + "," +
						vehicleType.getSelectedIndex() + "," +
						orderNumber + "," +
						stockNumber + "," +
						getVehicleMakeID(
							(String) vehicleMake.getSelectedItem()) + "," +
						getVehicleModelID(
							(String) vehicleModel.getSelectedItem()) + "," +
						getVehicleBodyTypeID(
							(String) vehicleBodyType.getSelectedItem()) + "," +
						registrationNumber + "," +
						dateOfRegistration.getDBDate() + "," +
						colour + "," +
						chassisNumber + "," +
						engineSize + "," +
						floorNumber + "," +
						dateOrdered.getDBDate() + "," +
						dateInStock.getDBDate() + "," +
						mileage.getNumber() + "," +
						grossVehicleWeight.getAmount() + "," +
						purchasedFrom + "," +
						purchasedFor + "," +
						stockInValue.getAmount() + "," +
						standInValue.getAmount() + "," +
						previousStockNumber + "," +
						radioCode + "," +
						keyNumber + "," +
						numberOfKeySets.getNumber() + "," +
						numberOfSeats.getNumber() + "," +
						getRFLClassificationTypeID(
							(String) rflClassificationType.getSelectedItem()) + "," +
						rflRenewalDate.getDBDate() + "," +
						motCertificateNumber + "," +
						motExpiryDate.getDBDate() + "," +
						lastMOTDate.getDBDate() + "," +
						lastMOTMileage.getNumber() + "," +
						lastServiceDate.getDBDate() + "," +
						lastServiceMileage.getNumber() + "," +
						nextServiceDate.getDBDate() + "," +
						nextServiceMileage.getNumber() + "," +
						optionalEquipment + "," +
						chassisUprateCertificateFile + "," +
						innotraxFloorCertificateFile + "," +
						typeApprovalCertificateFile + "," +
						signedDeliveryNoteFile + "," +
						registrationDocumentFile + "," +
						comments +
					")";
		}
		else
		{
			// The update sets the same columns except ID and does not touch OrderID, so an
			// existing row keeps its order link.
			saveStatement =
				" update tblVehicle" + " set " +
					"   PipelineVehicle = " + pipelineVehicle + ",\t" +
					"     StockVehicle = " + stockVehicle + ",\t" +
					"     Type = " + vehicleType.getSelectedIndex() + ",\t" +
					"     RKSOrderNumber = " + orderNumber + ",\t" +
					"     StockNumber = " + stockNumber + ",\t" +
					"     VehicleMakeID = " +
						getVehicleMakeID((String) vehicleMake.getSelectedItem()) + ",\t" +
					"     VehicleModelID = " +
						getVehicleModelID((String) vehicleModel.getSelectedItem()) + ",\t" +
					"     VehicleBodyTypeID = " +
					    getVehicleBodyTypeID((String) vehicleBodyType.getSelectedItem()) + ",\t" +
					"     RegistrationNumber = " + registrationNumber + ",\t" +
					"     DateOfRegistration = " + dateOfRegistration.getDBDate() + ",\t" +
					"     Colour = " + colour + ",\t" +
					"     ChassisNumber = " + chassisNumber + ",\t" +
					"     EngineSize = " + engineSize + ",\t" +
					"     FloorNumber = " + floorNumber + ",\t" +
					"     DateOrdered = " + dateOrdered.getDBDate() + ",\t" +
					"     DateInStock = " + dateInStock.getDBDate() + ",\t" +
					"     Mileage = " + mileage.getNumber() + ",\t" +
					"     GrossVehicleWeight = " + grossVehicleWeight.getAmount() + ",\t" +
					"     PurchasedFrom = " + purchasedFrom + ",\t" +
					"     PurchasedFor = " + purchasedFor + ",\t" +
					"     StockInValue = " + stockInValue.getAmount() + ",\t" +
					"     StandInValue = " + standInValue.getAmount() + ",\t" +
					"     PreviousStockNumber = " + previousStockNumber + ",\t" +
					"     RadioCode = " + radioCode + ",\t" +
					"     KeyNumber = " + keyNumber + ",\t" +
					"     NumberOfKeySets = " + numberOfKeySets.getNumber() + ",\t" +
					"     NumberOfSeats = " + numberOfSeats.getNumber() + ",\t" +
					"     RFLClassificationTypeID = " +
					    getRFLClassificationTypeID((String) rflClassificationType.getSelectedItem()) + ",\t" +
					"     RFLRenewalDate = " + rflRenewalDate.getDBDate() + ",\t" +
					"     MOTCertificateNumber = " + motCertificateNumber + ",\t" +
					"     MOTExpiryDate = " + motExpiryDate.getDBDate() + ",\t" +
					"     LastMOTDate = " + lastMOTDate.getDBDate() + ",\t" +
					"     LastMOTMileage = " + lastMOTMileage.getNumber() + ",\t" +
					"     LastServiceDate = " + lastServiceDate.getDBDate() + ",\t" +
					"     LastServiceMileage = " + lastServiceMileage.getNumber() + ",\t" +
					"     NextServiceDate = " + nextServiceDate.getDBDate() + ",\t" +
					"     NextServiceMileage = " + nextServiceMileage.getNumber() + ",\t" +
					"     OptionalEquipment = " + optionalEquipment + ",\t" +
					"     ChassisUprateCertificate = " + chassisUprateCertificateFile + ",\t" +
					"     InnotraxFloorCertificate = " + innotraxFloorCertificateFile + ",\t" +
					"     TypeApprovalCertificate = " + typeApprovalCertificateFile + ",\t" +
					"     SignedDeliveryNote = " + signedDeliveryNoteFile + ",\t" +
					"     RegistrationDocument = " + registrationDocumentFile + ",\t" +
					"     Comments = " + comments +
				" where " +
					" ID = " + vehicleID;
		}
		try
		{
			// The vehicle row is written before the history, customer and sale saves; for a sold
			// vehicle with subpanels the customer is saved only when it has a customer ID, while
			// the sale is saved in every such case.
			DatabaseManager.executeUpdate("db_statement",saveStatement);

			vehicleHistory.save(vehicleID);
			if (stockType == stockType_SOLD && showCustomer)
			{
				if (vehicleCustomer.getCustomerID() > 0) vehicleCustomer.save();
				vehicleSale.save();
			}
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Marks the form as matching a stored row so modified compares against what was just
		// written.
		foundVehicle = true;

		return (vehicleID);
	}

/**
 * Modified method
 */

	public boolean modified()
	{
		// Builds a snapshot of the stored values, or defaults when foundVehicle is false, and
		// compares it field by field with the form, setting modified on any difference rather than
		// returning early.
		boolean modified = false;

		int vehicleType           = 0;
		String  orderNumber             = "";
		String  stockNumber             = "";
		int vehicleMakeID         = 0;
		int vehicleModelID        = 0;
		int vehicleBodyTypeID     = 0;
		String  registrationNumber      = "";
		String  colour                  = "";
		String  chassisNumber           = "";
		String  engineSize              = "";
		String  floorNumber             = "";
		int mileage                    = 0;
		float grossVehicleWeight       = 0F;
		String  purchasedFrom           = "";
		String  purchasedFor            = "";
		float stockInValue             = 0F;
		float standInValue             = 0F;
		String  previousStockNumber     = "";
		String  radioCode               = "";
		String  keyNumber               = "";
		int numberOfKeySets           = 0;
		int numberOfSeats             = 0;
		int rflClassificationTypeID   = 0;
		String  motCertificateNumber    = "";
		int lastMOTMileage            = 0;
		int lastServiceMileage        = 0;
		int nextServiceMileage        = 0;
		String optionalEquipment      = "";
		String chassisUprateCertificateFile = "";
		String innotraxFloorCertificateFile = "";
		String typeApprovalCertificateFile = "";
		String signedDeliveryNoteFile = "";
		String registrationDocumentFile = "";
		String comments                 = "";

		// Each date is rendered through two LightDateFields with the same formats, one for the
		// stored value and one for the picker, and the pair is compared as display text, so two
		// dates differ only if they format differently.
		LightDateField dateOfRegistration = new LightDateField();
		dateOfRegistration.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField dtOfRegistration = new LightDateField();
		dtOfRegistration.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dtOfRegistration.setDate(this.dateOfRegistration.getSelectedDate());} catch (Exception e) {}

		LightDateField dateOrdered = new LightDateField();
		dateOrdered.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField dtOrdered = new LightDateField();
		dtOrdered.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dtOrdered.setDate(this.dateOrdered.getSelectedDate());} catch (Exception e) {}

		LightDateField dateInStock = new LightDateField();
		dateInStock.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField dtInStock = new LightDateField();
		dtInStock.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dtInStock.setDate(this.dateInStock.getSelectedDate());} catch (Exception e) {}

		LightDateField rflRenewalDate = new LightDateField();
		rflRenewalDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField rflRenewalDt = new LightDateField();
		rflRenewalDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {rflRenewalDt.setDate(this.rflRenewalDate.getSelectedDate());} catch (Exception e) {}

		LightDateField motExpiryDate = new LightDateField();
		motExpiryDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField motExpiryDt = new LightDateField();
		motExpiryDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {motExpiryDt.setDate(this.motExpiryDate.getSelectedDate());} catch (Exception e) {}

		LightDateField lastMOTDate = new LightDateField();
		lastMOTDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField lastMOTDt = new LightDateField();
		lastMOTDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {lastMOTDt.setDate(this.lastMOTDate.getSelectedDate());} catch (Exception e) {}

		LightDateField lastServiceDate = new LightDateField();
		lastServiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField lastServiceDt = new LightDateField();
		lastServiceDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {lastServiceDt.setDate(this.lastServiceDate.getSelectedDate());} catch (Exception e) {}

		LightDateField nextServiceDate = new LightDateField();
		nextServiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightDateField nextServiceDt = new LightDateField();
		nextServiceDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {nextServiceDt.setDate(this.nextServiceDate.getSelectedDate());} catch (Exception e) {}

		// This select reads the raw make, model, body type and classification IDs, which are
		// compared below with IDs looked up from the selected names.
		if (foundVehicle)
		{
			String query =
				" select Type," +
						"\t     RKSOrderNumber," +
						"\t     StockNumber," +
						"\t     VehicleMakeID," +
						"\t     VehicleModelID," +
						"\t     VehicleBodyTypeID," +
						"\t     RegistrationNumber," +
						"\t     DateOfRegistration," +
						"\t     Colour," +
						"\t     ChassisNumber," +
						"\t     EngineSize," +
						"\t     FloorNumber," +
						"\t     DateOrdered," +
						"\t     DateInStock," +
						"\t     Mileage," +
						"\t     GrossVehicleWeight," +
						"\t     PurchasedFrom," +
						"\t     PurchasedFor," +
						"\t     StockInValue," +
						"\t     StandInValue," +
						"\t     PreviousStockNumber," +
						"\t     RadioCode," +
						"\t     KeyNumber," +
						"\t     NumberOfKeySets," +
						"\t     NumberOfSeats," +
						"\t     RFLClassificationTypeID," +
						"\t     RFLRenewalDate," +
						"\t     MOTCertificateNumber," +
						"\t     MOTExpiryDate," +
						"\t     LastMOTDate," +
						"\t     LastMOTMileage," +
						"\t     LastServiceDate," +
						"\t     LastServiceMileage," +
						"\t     NextServiceDate," +
						"\t     NextServiceMileage," +
						"\t     OptionalEquipment," +
						"        ChassisUprateCertificate," +
						"        InnotraxFloorCertificate," +
						"        TypeApprovalCertificate," +
						"        SignedDeliveryNote," +
						"        RegistrationDocument," +
						"        Comments" +
				" from   " +
						"tblVehicle" +
				" where " +
						" ID = " + vehicleID;
			try
			{
				ResultSet resultSet =
					DatabaseManager.executeQuery("db_statement",query);
				if (resultSet.next())
				{
					vehicleType             = resultSet.getInt(1);
					orderNumber             = resultSet.getString(2);
					stockNumber             = resultSet.getString(3);
					vehicleMakeID           = resultSet.getInt(4);
					vehicleModelID          = resultSet.getInt(5);
					vehicleBodyTypeID       = resultSet.getInt(6);
					registrationNumber      = resultSet.getString(7);
					dateOfRegistration.setDate(resultSet.getDate(8));
					colour                  = resultSet.getString(9);
					chassisNumber           = resultSet.getString(10);
					engineSize              = resultSet.getString(11);
					floorNumber             = resultSet.getString(12);
					dateOrdered.setDate(resultSet.getDate(13));
					dateInStock.setDate(resultSet.getDate(14));
					mileage                 = resultSet.getInt(15);
					grossVehicleWeight      = resultSet.getFloat(16);
					purchasedFrom           = resultSet.getString(17);
					purchasedFor            = resultSet.getString(18);
					stockInValue            = resultSet.getFloat(19);
					standInValue            = resultSet.getFloat(20);
					previousStockNumber     = resultSet.getString(21);
					radioCode               = resultSet.getString(22);
					keyNumber               = resultSet.getString(23);
					numberOfKeySets         = resultSet.getInt(24);
					numberOfSeats           = resultSet.getInt(25);
					rflClassificationTypeID = resultSet.getInt(26);
					rflRenewalDate.setDate(resultSet.getDate(27));
					motCertificateNumber    = resultSet.getString(28);
					motExpiryDate.setDate(resultSet.getDate(29));
					lastMOTDate.setDate(resultSet.getDate(30));
					lastMOTMileage          = resultSet.getInt(31);
					lastServiceDate.setDate(resultSet.getDate(32));
					lastServiceMileage      = resultSet.getInt(33);
					nextServiceDate.setDate(resultSet.getDate(34));
					nextServiceMileage      = resultSet.getInt(35);
					optionalEquipment       = resultSet.getString(36);
					chassisUprateCertificateFile = resultSet.getString(37);
					innotraxFloorCertificateFile = resultSet.getString(38);
					typeApprovalCertificateFile = resultSet.getString(39);
					signedDeliveryNoteFile = resultSet.getString(40);
					registrationDocumentFile = resultSet.getString(41);
					comments                = resultSet.getString(42);
					
					// Stored text is trimmed and nulls become empty strings so they compare equal
					// to the trimmed text that find put in the fields.
					if (orderNumber != null) orderNumber = orderNumber.trim();
					else orderNumber = "";
					if (stockNumber != null) stockNumber = stockNumber.trim();
					else stockNumber= "";
					if (registrationNumber != null) registrationNumber = registrationNumber.trim();
					else registrationNumber = "";
					if (colour != null) colour = colour.trim();
					else colour = "";
					if (chassisNumber != null) chassisNumber = chassisNumber.trim();
					else chassisNumber = "";
					if (engineSize != null) engineSize = engineSize.trim();
					else engineSize = "";
					if (floorNumber != null) floorNumber = floorNumber.trim();
					else floorNumber = "";
					if (purchasedFrom != null) purchasedFrom = purchasedFrom.trim();
					else purchasedFrom = "";
					if (purchasedFor != null) purchasedFor = purchasedFor.trim();
					else purchasedFor = "";
					if (previousStockNumber != null) previousStockNumber = previousStockNumber.trim();
					else previousStockNumber = "";
					if (radioCode != null) radioCode = radioCode.trim();
					else radioCode = "";
					if (keyNumber != null) keyNumber = keyNumber.trim();
					else keyNumber = "";
					if (motCertificateNumber != null) motCertificateNumber = motCertificateNumber.trim();
					else motCertificateNumber = "";
					if (optionalEquipment != null) optionalEquipment = optionalEquipment.trim();
					else optionalEquipment = "";
					if (chassisUprateCertificateFile != null) chassisUprateCertificateFile = chassisUprateCertificateFile.trim();
					else chassisUprateCertificateFile = "";
					if (innotraxFloorCertificateFile != null) innotraxFloorCertificateFile = innotraxFloorCertificateFile.trim();
					else innotraxFloorCertificateFile = "";
					if (typeApprovalCertificateFile != null) typeApprovalCertificateFile = typeApprovalCertificateFile.trim();
					else typeApprovalCertificateFile = "";
					if (signedDeliveryNoteFile != null) signedDeliveryNoteFile = signedDeliveryNoteFile.trim();
					else signedDeliveryNoteFile = "";
					if (registrationDocumentFile != null) registrationDocumentFile = registrationDocumentFile.trim();
					else registrationDocumentFile = "";
					if (comments != null) comments = comments.trim();
					else comments = "";
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// A failed query reports the form as unchanged.
				return (false);
			}
		}

		// Without a stored row each field is compared against empty text, zero or the date field's
		// initial text. With a row, text typed with surrounding spaces differs from the trimmed
		// stored value, so Red with a trailing space counts as a change against a stored Red.
		if (vehicleType != this.vehicleType.getSelectedIndex()) modified = true;
		if (!orderNumber.equals(this.orderNumber.getText())) modified = true;
		if (!stockNumber.equals(this.stockNumber.getText())) modified = true;
		if (vehicleMakeID != getVehicleMakeID(
			(String) vehicleMake.getSelectedItem())) modified = true;
		if (vehicleModelID != getVehicleModelID(
			(String) vehicleModel.getSelectedItem())) modified = true;
		if (vehicleBodyTypeID != getVehicleBodyTypeID(
			(String) vehicleBodyType.getSelectedItem())) modified = true;
		if (!registrationNumber.equals(this.registrationNumber.getText())) modified = true;
		if (!dateOfRegistration.getText().equals(dtOfRegistration.getText())) modified = true;
		if (!colour.equals(this.colour.getText())) modified = true;
		if (!chassisNumber.equals(this.chassisNumber.getText())) modified = true;
		if (!engineSize.equals(this.engineSize.getText())) modified = true;
		if (!floorNumber.equals(this.floorNumber.getText())) modified = true;
		if (!dateOrdered.getText().equals(dtOrdered.getText())) modified = true;
		if (!dateInStock.getText().equals(dtInStock.getText())) modified = true;
		if (mileage != this.mileage.getNumber()) modified = true;
		// The stored amounts are read as float, so the amounts shown are compared as float too.
		if (grossVehicleWeight != (float) this.grossVehicleWeight.getAmount()) modified = true;
		if (!purchasedFrom.equals(this.purchasedFrom.getText())) modified = true;
		if (!purchasedFor.equals(this.purchasedFor.getText())) modified = true;
		if (stockInValue != (float) this.stockInValue.getAmount()) modified = true;
		if (standInValue != (float) this.standInValue.getAmount()) modified = true;
		if (!previousStockNumber.equals(this.previousStockNumber.getText())) modified = true;
		if (!radioCode.equals(this.radioCode.getText())) modified = true;
		if (!keyNumber.equals(this.keyNumber.getText())) modified = true;
		if (numberOfKeySets != this.numberOfKeySets.getNumber()) modified = true;
		if (numberOfSeats != this.numberOfSeats.getNumber()) modified = true;
		if (rflClassificationTypeID != getRFLClassificationTypeID(
			(String) rflClassificationType.getSelectedItem())) modified = true;
		if (!rflRenewalDate.getText().equals(rflRenewalDt.getText())) modified = true;
		if (!motCertificateNumber.equals(this.motCertificateNumber.getText())) modified = true;
		if (!motExpiryDate.getText().equals(motExpiryDt.getText())) modified = true;
		if (!lastMOTDate.getText().equals(lastMOTDt.getText())) modified = true;
		if (lastMOTMileage != this.lastMOTMileage.getNumber()) modified = true;
		if (!lastServiceDate.getText().equals(lastServiceDt.getText())) modified = true;
		if (lastServiceMileage != this.lastServiceMileage.getNumber()) modified = true;
		if (!nextServiceDate.getText().equals(nextServiceDt.getText())) modified = true;
		if (nextServiceMileage != this.nextServiceMileage.getNumber()) modified = true;
		if (!optionalEquipment.equals(this.optionalEquipment.getText())) modified = true;
		if (!chassisUprateCertificateFile.equals(this.chassisUprateCertificateFile.getText())) modified = true;
		if (!innotraxFloorCertificateFile.equals(this.innotraxFloorCertificateFile.getText())) modified = true;
		if (!typeApprovalCertificateFile.equals(
			this.typeApprovalCertificateFile.getText())) modified = true;
		if (!signedDeliveryNoteFile.equals(
			this.signedDeliveryNoteFile.getText())) modified = true;
		if (!registrationDocumentFile.equals(
			this.registrationDocumentFile.getText())) modified = true;
		if (!comments.equals(this.comments.getText())) modified = true;

		// Subpanel checks run only for sold vehicles, and customer and sale only when they exist.
		if (stockType == stockType_SOLD)
		{
			if (vehicleHistory.modified()) modified = true;
			if (showCustomer)
			{
				if (vehicleCustomer.modified()) modified = true;
				if (vehicleSale.modified()) modified = true;
			}
		}

		return (modified);
	}

/**
 * Overidden addKeyListener method
 */

	public void addKeyListener(KeyListener l)
	{
		// Overrides Component.addKeyListener to attach the listener to each input field and
		// subpanel instead of this panel, because key events go to the focused component; the
		// panel itself never receives the listener.
		orderNumber.addKeyListener(l);
		stockNumber.addKeyListener(l);
		vehicleType.addKeyListener(l);
		vehicleMake.addKeyListener(l);
		vehicleModel.addKeyListener(l);
		vehicleBodyType.addKeyListener(l);
		registrationNumber.addKeyListener(l);
		dateOfRegistration.addKeyListener(l);
		colour.addKeyListener(l);
		chassisNumber.addKeyListener(l);
		engineSize.addKeyListener(l);
		floorNumber.addKeyListener(l);
		dateOrdered.addKeyListener(l);
		dateInStock.addKeyListener(l);
		mileage.addKeyListener(l);
		grossVehicleWeight.addKeyListener(l);
		purchasedFrom.addKeyListener(l);
		purchasedFor.addKeyListener(l);
		stockInValue.addKeyListener(l);
		standInValue.addKeyListener(l);
		previousStockNumber.addKeyListener(l);
		radioCode.addKeyListener(l);
		keyNumber.addKeyListener(l);
		numberOfKeySets.addKeyListener(l);
		numberOfSeats.addKeyListener(l);
		rflClassificationType.addKeyListener(l);
		rflRenewalDate.addKeyListener(l);
		motCertificateNumber.addKeyListener(l);
		motExpiryDate.addKeyListener(l);
		lastMOTDate.addKeyListener(l);
		lastMOTMileage.addKeyListener(l);
		lastServiceDate.addKeyListener(l);
		lastServiceMileage.addKeyListener(l);
		nextServiceDate.addKeyListener(l);
		nextServiceMileage.addKeyListener(l);
		optionalEquipment.addKeyListener(l);
		chassisUprateCertificateFile.addKeyListener(l);
		innotraxFloorCertificateFile.addKeyListener(l);
		typeApprovalCertificateFile.addKeyListener(l);
		signedDeliveryNoteFile.addKeyListener(l);
		registrationDocumentFile.addKeyListener(l);
		comments.addKeyListener(l);
		vehicleHistory.addKeyListener(l);
		if (showCustomer)
		{
			vehicleCustomer.addKeyListener(l);
			vehicleSale.addKeyListener(l);
		}
	}

/**
 * Set editable
 */

	public void setEditable(boolean editable)
	{
		// Text fields become read-only while combo boxes and date pickers are disabled. The
		// document find and view buttons and the Customer and Sale subpanels are not changed here;
		// only the history subpanel follows.
		orderNumber.setEditable(editable);
		stockNumber.setEditable(editable);
		vehicleType.setEnabled(editable);
		vehicleMake.setEnabled(editable);
		vehicleModel.setEnabled(editable);
		vehicleBodyType.setEnabled(editable);
		registrationNumber.setEditable(editable);
		dateOfRegistration.setEnabled(editable);
		colour.setEditable(editable);
		chassisNumber.setEditable(editable);
		engineSize.setEditable(editable);
		floorNumber.setEditable(editable);
		dateOrdered.setEnabled(editable);
		dateInStock.setEnabled(editable);
		mileage.setEditable(editable);
		grossVehicleWeight.setEditable(editable);
		purchasedFrom.setEditable(editable);
		purchasedFor.setEditable(editable);
		stockInValue.setEditable(editable);
		standInValue.setEditable(editable);
		previousStockNumber.setEditable(editable);
		radioCode.setEditable(editable);
		keyNumber.setEditable(editable);
		numberOfKeySets.setEditable(editable);
		numberOfSeats.setEditable(editable);
		rflClassificationType.setEnabled(editable);
		rflRenewalDate.setEnabled(editable);
		motCertificateNumber.setEditable(editable);
		motExpiryDate.setEnabled(editable);
		lastMOTDate.setEnabled(editable);
		lastMOTMileage.setEditable(editable);
		lastServiceDate.setEnabled(editable);
		lastServiceMileage.setEditable(editable);
		nextServiceDate.setEnabled(editable);
		nextServiceMileage.setEditable(editable);
		optionalEquipment.setEditable(editable);
		chassisUprateCertificateFile.setEditable(editable);
		innotraxFloorCertificateFile.setEditable(editable);
		typeApprovalCertificateFile.setEditable(editable);
		signedDeliveryNoteFile.setEditable(editable);
		registrationDocumentFile.setEditable(editable);
		comments.setEditable(editable);

		vehicleHistory.setEditable(editable);
	}

/**
 * Get vehicle ID
 */

	public long getVehicleID()
	{
		return (vehicleID);
	}

/**
 * Get stock type
 */

	public byte getStockType()
	{
		return(stockType);
	}

/**
 * Get type
 */

	public String getType()
	{
		// Returns the selected type's text, which is empty for the blank entry, not the stored
		// numeric code.
		return ( (String) vehicleType.getSelectedItem() );
	}

/**
 * Get order number
 */

	public String getOrderNumber()
	{
		return (orderNumber.getText());
	}

/**
 * Get stock number
 */

	public String getStockNumber()
	{
		return (stockNumber.getText());
	}

/**
 * Get vehicle make
 */

	public String getVehicleMake()
	{
		return ( (String) vehicleMake.getSelectedItem() );
	}

/**
 * Get vehicle model
 */

	public String getVehicleModel()
	{
		return ( (String) vehicleModel.getSelectedItem() );
	}

/**
 * Get vehicle model type approved setting
 */

	public boolean getVehicleModelTypeApproved()
	{
		// Looks up the selected model's flag in the currently loaded model vectors.
		return(getVehicleModelTypeApproved(
			(String) vehicleModel.getSelectedItem()));
	}

/**
 * Get registration number
 */

	public String getRegistrationNumber()
	{
		return (registrationNumber.getText());
	}

/**
 * Get chassis number
 */

	public String getChassisNumber()
	{
		return (chassisNumber.getText());
	}

/**
 * Get floor number
 */

	public String getFloorNumber()
	{
		return (floorNumber.getText());
	}

/**
 * Get colour
 */

	public String getColour()
	{
		return (colour.getText());
	}

/**
 * Get stockIn value
 */

	public String getStockInValue()
	{
		// Returns the amount field's raw text rather than a parsed amount.
		return (stockInValue.getText());
	}

/**
 * Get customer organisation name
 */

	public String getCustomerOrganisationName()
	{
		// Empty when the customer subpanel was not created.
		if (vehicleCustomer == null) return ("");
		return (vehicleCustomer.getOrganisationName());
	}

/**
 * Get gross vehicle weight
 */

	public float getGrossVehicleWeight()
	{
		// Narrowed to float, the same precision modified uses when comparing stored amounts.
		return ((float) grossVehicleWeight.getAmount());
	}

/**
 * Get number of seats
 */

	public int getNumberOfSeats()
	{
		return (numberOfSeats.getNumber());
	}

/**
 * Get payment type
 */

	public int getPaymentType()
	{
		// Delegates to the sale subpanel, which exists only when showCustomer was true.
		return (vehicleSale.getPaymentType());
	}

/**
 * Get finance company
 */

	public String getFinanceCompany()
	{
		return (vehicleSale.getFinanceCompany());
	}

/**
 * Get date ordered
 */

	public String getDateOrdered()
	{
		// Formats the picker's date with the application's display format through a temporary
		// LightDateField; if setDate fails, the field's initial text is returned.
		LightDateField dateOrdered = new LightDateField();
		dateOrdered.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dateOrdered.setDate(this.dateOrdered.getSelectedDate());} catch (Exception e) {}

		return (dateOrdered.getText());
	}

/**
 * Get date in stock
 */

	public String getDateInStock()
	{
		LightDateField dateInStock = new LightDateField();
		dateInStock.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		try {dateInStock.setDate(this.dateInStock.getSelectedDate());} catch (Exception e) {}

		return (dateInStock.getText());
	}

/**
 * Get purchased for
 */

	public String getPurchasedFor()
	{
		return (purchasedFor.getText());
	}

/**
 * Get comments
 */

	public String getComments()
	{
		return (comments.getText());
	}

/**
 * Delete method
 */

	public static void deleteVehicle(long vehicleID)
		throws Exception
	{
		// Static, so callers can delete without building a panel. History rows for the vehicle go
		// first, then the vehicle row; if the history delete fails the vehicle row is left in
		// place. Orders, customers and sales are not touched.
		String delete = "";

		try
		{
			delete =
				" delete from " +
				"tblVehicleHistory" +
				" where " +
					" VehicleID = " + vehicleID;
			DatabaseManager.executeUpdate("db_statement",delete);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		try
		{
			delete =
				" delete from " +
				"tblVehicle" +
				" where " +
					" ID = " + vehicleID;
			DatabaseManager.executeUpdate("db_statement",delete);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
	}

/**
 * Give this panel focus
 */

	public void requestFocus()
	{
		// Overrides requestFocus to send focus to the type list, the first stop in the focus
		// chain.
		vehicleType.requestFocus();
	}

/**
 * Method which is executed when a dialog box is closed
 */

	public void dialogClosed()
	{
		// Puts focus back on the type list, the same as requestFocus.
		requestFocus();
	}

/**
 * Set stock type
 */

	public void setStockType(byte stockType)
	{
		// Changes only the field: the layout and tabs built in the constructor stay as they were,
		// while checkMand, save and modified use the new value from their next call.
		this.stockType = stockType;
	}

/**
 * Invoke the parent's save method
 */

	public void actionSave()
		throws Exception
	{
		try
		{

			// Null parameter types and arguments select a public method named save that takes no
			// parameters; getMethod also finds one inherited by the parent's class. Its return
			// value is ignored.
			Class[]  parameterTypes = null;
			Object[] arguments      = null;
			Method saveMethod =
				parent.getClass().getMethod("save",parameterTypes);

			saveMethod.invoke(parent,arguments);

		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No save method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The save method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown inside the parent's save is unwrapped and rethrown as is, so
			// callers see its original message.
			throw (Exception) e.getCause();
		}
	}

/**
 * Inner class VehicleModelComboBoxRenderer
 */

	class VehicleModelComboBoxRenderer
		extends JLabel
		implements ListCellRenderer
	{
	/**
	 * Constructor
	 */

		public VehicleModelComboBoxRenderer()
		{
			// A JLabel paints its background only when opaque, which the selection highlight below
			// needs.
			setOpaque(true);
		}

	/**
	 * Get list cell renderer component
	 */

		public Component getListCellRendererComponent(JList list,
											  Object value,
											  int index,
											  boolean isSelected,
											  boolean cellHasFocus)
		{
			// The same label is reused for every row, so text, type-approval colour and selection
			// background are all reset on each call and nothing carries over from the previous
			// row.
			setText((String) value);

			boolean typeApproved = getVehicleModelTypeApproved((String) value);
			if (typeApproved)
			{
				setForeground(Params.typeApprovedModelColor);
			}
			else
			{
				setForeground(vehicleMake.getForeground());
			}

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
			}
			else
			{
				setBackground(list.getBackground());
			}

			return this;
		}
	}

/**
 * Inner class VehicleModelComboBoxEditor
 */

	class VehicleModelComboBoxEditor
		extends JLabel
		implements ComboBoxEditor
	{
		/**
		 * Last value given to setItem, handed back unchanged by getItem.
		 */
		private Object item;

	/**
	 * Constructor
	 */

		VehicleModelComboBoxEditor()
		{
			// White background to match the list boxes configured in setupPanel.
			setBackground(Color.white);
		}

		public Component getEditorComponent()
		{
			return this;
		}

		public void setItem(Object item)
		{
			// Colours the shown model by its type-approval flag, as the renderer does for list
			// rows.
			boolean typeApproved = getVehicleModelTypeApproved((String) item);
			if (typeApproved)
			{
				setForeground(Params.typeApprovedModelColor);
			}
			else
			{
				setForeground(vehicleMake.getForeground());
			}

			this.item = item;

			setText((String) item);
		}

		public Object getItem()
		{
			return item;
		}

		/**
		 * A label has no text to select and no edit actions to report, so these editor methods do
		 * nothing.
		 */
		public void selectAll()
		{
		}

		public void addActionListener(ActionListener l)
		{
		}

		public void removeActionListener(ActionListener l)
		{
		}
	}

}
