package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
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
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.tplusplus.van.desktop.VanDesktopPane;
import net.tplusplus.van.listeners.VanPlanListener;

/**
 * One order screen: owns the order's own input fields and every sub-panel, and tracks the order by
 * orderID, which is 0 after clear() until save() takes a new ID from IDGenerator. The parent
 * object is only used through actionSave(), and parentDialog owns every message box and file
 * chooser shown here.
 */
class Order extends JPanel {

	// parent object
	private Object parent;

	// components defined elsewhere
	private Customer customer;
	/**
	 * Two vehicle panels, one per stock type; only the one matching vehicleStockType is shown in
	 * the card layout and is the one read by save(), modified(), setTotalWeight() and the vehicle
	 * getters near the end of the class.
	 */
	private Vehicle vehicleSold;
	private Vehicle vehicleStock;
	/**
	 * Seating layout editor; its saved-layout text goes to tblOrder.SeatingPlanText, and the
	 * listener added in setupSeatingPlanPanel turns its add and remove events into the seat totals
	 * on the upholstery tab.
	 */
	private VanDesktopPane seatingPlan;
	/**
	 * Sale details; save() and find() pass it the order ID, and the Sold by combo pushes its
	 * selected name into it.
	 */
	private VehicleSale vehicleSale;
	/**
	 * Quotes for this order; it is told the customer, make and model IDs as they change, and its
	 * accepted quote feeds both the total weight and the bill of materials.
	 */
	private OrderQuotes quotes;
	private OrderBuildOptions buildOptions;
	/**
	 * Second build-option list, built with the seating option type; it has its own add and delete
	 * buttons, shares the build-options access right, and its option weight is added into the
	 * total weight alongside the build list.
	 */
	private OrderBuildOptions seatingBuildOptions;
	/**
	 * Bill-of-materials tab; createBOM() rebuilds its rows in the database and then asks it to
	 * find them again.
	 */
	private OrderBillOfMaterials billOfMaterials;

	/**
	 * Draws each entry of the model drop-down list, showing type-approved models in
	 * Params.typeApprovedModelColor and all others in the make combo's foreground so both combos
	 * share one normal text colour.
	 */
	class VehicleModelComboBoxRenderer extends JLabel implements ListCellRenderer {
		public VehicleModelComboBoxRenderer() {
			// A JLabel paints its background only when opaque, so without this the selection
			// colours set below would not show.
			this.setOpaque(true);
		}
		/**
		 * The same label instance is configured and returned for every row, which is how Swing
		 * renderers are meant to be reused.
		 */
		public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus) {
			// Items are always the trimmed names added by getVehicleModels, including the blank
			// first entry, so the cast holds.
			this.setText((String) value);

			// The flag is looked up by name in the parallel Vectors; a blank or null name gives
			// false, and when two models share a name the first one's flag is used.
			boolean typeApproved = getVehicleModelTypeApproved((String) value);
			if (typeApproved == true)
				this.setForeground(Params.typeApprovedModelColor);
			else
				this.setForeground(vehicleMake.getForeground());

			// Selected rows take the list's own selection background so the highlight matches the
			// look and feel.
			if (isSelected)
				this.setBackground(list.getSelectionBackground());
			else
				this.setBackground(list.getBackground());

			return this;
		}
	}

	/**
	 * Label-based editor that shows a model name with the same approval colouring as the renderer;
	 * its selection and listener methods are empty, so it never reports an edit of its own.
	 */
	class VehicleModelComboBoxEditor extends JLabel implements ComboBoxEditor {
		private Object item;

		VehicleModelComboBoxEditor() {
			// White background set once, matching the other combos set up in setupPanel.
			this.setBackground(Color.white);
		}
		@Override
		public Component getEditorComponent() {
			// The label itself is the editing component.
			return this;
		}
		@Override
		public void setItem(Object item) {
			// Colour is chosen before the text is set so the name never appears in the wrong
			// colour.
			boolean typeApproved = getVehicleModelTypeApproved((String) item);
			if (typeApproved == true)
				this.setForeground(Params.typeApprovedModelColor);
			else
				this.setForeground(vehicleMake.getForeground());

			// The object passed in is kept so getItem returns it unchanged, as ComboBoxEditor
			// expects.
			this.item = item;
			this.setText((String) item);
		}	
		@Override
		public Object getItem() {
			// Returns whatever setItem last stored, or null before the first call.
			return item;
		}
		@Override
		public void selectAll() {
		}
		@Override
		public void addActionListener(ActionListener l) {
		}
		@Override
		public void removeActionListener(ActionListener l) {
		}
	}

	// component for the order details
	private TextField orderReference = new TextField(6);
	/**
	 * Created in setupPanel as an anonymous picker that fills a missing month or year from the
	 * current date before committing.
	 */
	private JDatePicker enquiryReceivedDate;
	/**
	 * Status names come from tblOrderStatus via getOrderStatus; the stored ID is found from the
	 * selected name with getOrderStatusID.
	 */
	private JComboBox orderStatus = new JComboBox();
	/**
	 * Filled by getUsers with user names only; the chosen name itself is stored as
	 * tblOrder.SoldBy, and index 0 (blank) is saved as a database null.
	 */
	private JComboBox soldBy = new JComboBox();
	/**
	 * The selected index, not the text, is stored as tblOrder.NewOrUsed, so the order of
	 * Params.newUsedTypes must stay the same for stored orders to read back correctly.
	 */
	private JComboBox newUsedType = new JComboBox(Params.newUsedTypes);
	/**
	 * Index 0 is the blank entry meaning no make; choosing another make reloads the model and
	 * standard seating plan lists through the listener in setupPanel.
	 */
	private JComboBox vehicleMake = new JComboBox();
	/**
	 * Models are restricted to the selected make when one is chosen; index 0 is the blank entry
	 * meaning no model.
	 */
	private JComboBox vehicleModel = new JComboBox();
	/**
	 * The seat count typed for the order, saved as NumberOfSeats; it is separate from totalSeats,
	 * which is worked out from the drawn seating plan.
	 */
	private NumberField numberOfSeats = new NumberField(3);
	/**
	 * Like newUsedType, the selected index is what gets stored, as tblOrder.PaymentType, and
	 * getPaymentType returns the same index.
	 */
	private JComboBox paymentType = new JComboBox(Params.paymentTypes);
	/**
	 * Both dates below use the same month and year filling picker as enquiryReceivedDate.
	 */
	private JDatePicker expectedPurchaseDate;
	private JDatePicker requiredDeliveryDate;
	/**
	 * Free text, saved as a quoted string rather than a number, so any wording typed is kept.
	 */
	private TextField budget = new TextField(10);
	/**
	 * Choosing an entry replaces the current seating layout with the stored standard layout for
	 * that entry.
	 */
	private JComboBox standardSeatingPlan = new JComboBox();

	// dialog parent
	private EscapeDialog parentDialog;

	// stock type of vehicle selected
	private byte vehicleStockType = Vehicle.stockType_SOLD;

	// order components
	private long orderID;
	// A boolean which indicates whether the order was found when 'find()' was called.
	private boolean foundOrder = false;

	// components for the requirements panel
	private OrderRequirementHTMLEditor requirementNotes;
	/**
	 * Saved as tblOrder.Notes; find() trims it on load and modified() compares it trimmed from the
	 * database against the raw text.
	 */
	private TextArea orderNotes = new TextArea(16, 70);

	// combo box/check box fields group -- bottom part of seating and upholstery panel
	private JComboBox floorType = new JComboBox(Params.floorTypes);
	/**
	 * Editable only while the floor type index equals Params.floorType_OTHER, as switched by the
	 * listener in setupUpholsteryPanel.
	 */
	private TextField floorTypeComment = new TextField(25);
	/**
	 * Selected index stored as tblOrder.SoftTrimType, with the same ordering rule as the other
	 * stored indexes.
	 */
	private JComboBox softTrimType = new JComboBox(Params.softTrimTypes);
	/**
	 * Editable only while soft trim type is at Params.softTrimType_OTHER.
	 */
	private TextField softTrimTypeComment = new TextField(25);
	/**
	 * The four check boxes below are stored as 'T' or 'F'; find() treats anything other than 'T',
	 * including null, as unticked.
	 */
	private JCheckBox seatbelts = new JCheckBox(" Seatbelts - Black", false);
	private JCheckBox headrests = new JCheckBox(" Headrests - Grey P.U. (Fixed)", false);
	private JCheckBox hardbacksToAllRearSeats = new JCheckBox(" Hardbacks to all rear seats", false);
	private JCheckBox armrestToSeatOne = new JCheckBox(" Armrest to seat no. 1", false);

	// special upholstery notes
	private TextArea seatingAndUpholsteryNotes = new TextArea(5, 5);

	// build/base notes for BOM
	private TextArea buildNotes = new TextArea(5, 5);

	// components for bottom part of seating and upholstery panel
	private NumberField totalSeats = new NumberField(3);
	/**
	 * Read-only; set by the seating plan listener to the number of disabled seats currently in the
	 * layout.
	 */
	private NumberField wheelchairSpaces = new NumberField(3);

	// components for the vehicle panel
	private CardLayout vehicleLayout;
	/**
	 * Card panel holding vehicleSold and vehicleStock under card names that are the stock type
	 * constants written as text.
	 */
	private JPanel vehiclePanel;
	/**
	 * Read-only; filled by setTotalWeight() from the vehicle's gross weight plus all option
	 * weights.
	 */
	private AmountField totalWeight = new AmountField(5);
	/**
	 * The tick and the two weights are saved independently; nothing here disables the weight
	 * fields when the box is unticked.
	 */
	private JCheckBox upRateChassis = new JCheckBox(" Up-rate chassis", false);
	/**
	 * Stored as a float; modified() compares it rounded to two decimal places.
	 */
	private AmountField upRateChassisFrom = new AmountField(5);
	private AmountField upRateChassisTo = new AmountField(5);
	private JCheckBox inHousePDI = new JCheckBox(" P.D.I. to be done in-house", false);
	private JCheckBox tachographAndCalibration = new JCheckBox(" Tachograph & Calibration", false);
	private JCheckBox signwriting = new JCheckBox(" Sign writing / logos", false);
	/**
	 * Paint code and shop are trimmed on load and saved as quoted text or null when empty.
	 */
	private TextField paintCode = new TextField(20);
	private TextField paintShop = new TextField(20);
	private TextArea paintworkInstructions = new TextArea(3, 5);

	// job card component
	private TextField finalisedJobCardFile = new TextField(25);
	/**
	 * Opens a chooser filtered to PDF files; the view button opens the path with the desktop's
	 * default application.
	 */
	private JButton getFinalisedJobCardFile = new JButton(Images.moreIcon);
	private JButton viewFinalisedJobCardFile = new JButton(Images.openIcon);

	// customer survey components
	private JDatePicker custSatisfactionSurveySent;
	/**
	 * Path of the returned survey file, saved in tblOrder.CompletedCustSatisfactionSurvey.
	 */
	private TextField completedCustSatisfactionSurveyFile = new TextField(25);
	private JButton getCompletedCustSatisfactionSurveyFile = new JButton(Images.moreIcon);
	private JButton viewCompletedCustSatisfactionSurveyFile = new JButton(Images.openIcon);

	// vehicle selector component
	private ChooseVehicle chooseVehicle;
	/**
	 * Enabled or disabled by getUserAccessRights according to the AddVehicleToOrder right.
	 */
	private JButton getVehicle = new JButton("Choose");

	// button to add/delete a build option
	private JButton addBuildOptions = new JButton(Images.addIcon);
	/**
	 * Both delete buttons and both add buttons are enabled together from the
	 * ChangeOrderBuildOptions right.
	 */
	private JButton deleteBuildOptions = new JButton(Images.deleteIcon);
	private JButton addSeatingBuildOptions = new JButton(Images.addIcon);
	private JButton deleteSeatingBuildOptions = new JButton(Images.deleteIcon);

	// Vectors for component data
    // IDs and names backing the drop-down lists, index-aligned with their combo box items
	private Vector<Integer> orderStatusIDs = new Vector<Integer>();
	/**
	 * Each pair of Vectors is rebuilt together with its combo, so element i always describes combo
	 * item i.
	 */
	private Vector<String> orderStatusNames = new Vector<String>();
	private Vector<Integer> vehicleMakeIDs = new Vector<Integer>();
	private Vector<String> vehicleMakeNames = new Vector<String>();
	private Vector<Integer> vehicleModelIDs = new Vector<Integer>();
	private Vector<String> vehicleModelNames = new Vector<String>();
	/**
	 * Type-approval flags for the models, parallel to vehicleModelNames; the blank entry is false.
	 */
	private Vector<Boolean> vehicleModelTypeApproved = new Vector<Boolean>();
	/**
	 * IDs and descriptions for the standard seating plan drop-down, rebuilt by
	 * getStandardSeatingPlans.
	 */
	private Vector<Integer> standardSeatingPlanIDs = new Vector<Integer>();
	private Vector<String> standardSeatingPlanNames = new Vector<String>();

	// variables for keeping track of selected items in combo boxes
	private int currMakeIndex = 0;
	/**
	 * Last selected make and model indexes; the combo listeners compare against these so a reload
	 * runs only when the selection really moves to a different entry.
	 */
	private int currModelIndex = 0;

    // A string which is set to the text of the standard blank seating plan prior to the loading of any other plan.
	private String blankSeatingPlanText = "";
    // A boolean which indicates whether changes have been made to the seating plan.
	private boolean seatingPlanModified = false;

	// constructor
	Order(Object parent, EscapeDialog parentDialog) throws Exception {

		// Kept for actionSave(), which looks up and calls a save method on this object.
		this.parent = parent;
		this.parentDialog = parentDialog;

		// Each sub-panel is given this Order and the same dialog; if any construction fails the
		// exception is passed straight up and setupPanel never runs, so no half-built panel is
		// laid out.
		try {
			// create components
			requirementNotes = new OrderRequirementHTMLEditor(Params.frame);
			customer = new Customer(this, this.parentDialog, true, true, false);
			vehicleSold = new Vehicle(Vehicle.stockType_SOLD, this, this.parentDialog, false, JTabbedPane.RIGHT);
			vehicleStock = new Vehicle(Vehicle.stockType_INSTOCK, this, this.parentDialog, false, JTabbedPane.RIGHT);
			// The seating layout editor takes only the small application icon here.
			seatingPlan = new VanDesktopPane(Images.smallIconIcon);
			vehicleSale = new VehicleSale(this, this.parentDialog, false);
			quotes = new OrderQuotes(this, this.parentDialog);
			// The two option lists differ only in the option type constant passed in.
			buildOptions = new OrderBuildOptions(Params.vehicleOptionType_BUILD, this, this.parentDialog);
			seatingBuildOptions = new OrderBuildOptions(Params.vehicleOptionType_SEATING, this, this.parentDialog);
			billOfMaterials = new OrderBillOfMaterials(this);

			// create layout for vehicle panel
			vehicleLayout = new CardLayout();
			// The card names are the stock type constants as text, the same strings later passed
			// to vehicleLayout.show by showVehicle and find.
			vehiclePanel = new JPanel();
			vehiclePanel.setLayout(vehicleLayout);
			vehiclePanel.add(vehicleSold, "" + Vehicle.stockType_SOLD);
			vehiclePanel.add(vehicleStock, "" + Vehicle.stockType_INSTOCK);
			// vehicleStockType starts as the sold type, so the sold vehicle card is shown first.
			vehicleLayout.show(vehiclePanel, "" + vehicleStockType);
		}
		catch (Exception e) {
			// throw the exception to the calling process
			throw e;
		}

		// setup the panel
		setupPanel();
	}

	/**
	 * Configures the combos and date pickers, wires their listeners, builds the header as four
	 * label and field column pairs, and adds the eleven tabs in display order; the tab builders
	 * also attach the seating plan listener and record the blank layout that clear() restores.
	 */
	private void setupPanel() {

		// initialise components
		orderStatus.setEditable(false);
		// Each combo gets a white background and a plain font, the same treatment used for every
		// drop-down in the class.
		orderStatus.setBackground(Color.white);
		orderStatus.setFont(orderStatus.getFont().deriveFont(Font.PLAIN));

		soldBy.setEditable(false);
		soldBy.setBackground(Color.white);
		soldBy.setFont(soldBy.getFont().deriveFont(Font.PLAIN));
		// Selecting a name, including by code in getUsers, clear, find or add, copies it into the
		// customer and sale panels, so they always follow whatever the combo ends up showing.
		soldBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				customer.setSalesperson((String) soldBy.getSelectedItem());
				vehicleSale.setSoldBy((String) soldBy.getSelectedItem());
			}});

		// Not editable, so only names loaded from tblVehicleMake can be chosen.
		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Color.white);
		vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN));
		// Events also fire while getVehicleMakes rebuilds the list or clear and find set a
		// selection, which is why the guard below is needed.
		vehicleMake.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index -1 occurs while the list is empty during a rebuild; comparing with
				// currMakeIndex stops a requery when the same make is reselected. Example: moving
				// from index 0 to index 3 reloads models and seating plans for that make and
				// records 3.
				if ((vehicleMake.getSelectedIndex() >= 0) && (vehicleMake.getSelectedIndex() != currMakeIndex)) {
					// populate the vehicle models and seating plans comboboxes
					try {
						// The quotes panel is told the new make ID before the dependent lists are
						// reloaded.
						quotes.setVehicleMakeID(getVehicleMakeID((String) vehicleMake.getSelectedItem()));

						// Models must be reloaded before seating plans, because
						// getStandardSeatingPlans filters on both the make and the model
						// selection.
						getVehicleModels();
						getStandardSeatingPlans();
					}
					catch (Exception ex) {
						// Database failures are shown to the user rather than thrown, since a
						// listener has no caller to handle them.
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// Recorded even when the reload failed, so the same make is not retried until
					// another make is chosen.
					currMakeIndex = vehicleMake.getSelectedIndex();
				}
			}});

		// Renderer colours the open list; the editor below follows the same colour rule.
		vehicleModel.setRenderer(new VehicleModelComboBoxRenderer());
		vehicleModel.setEditor(new VehicleModelComboBoxEditor());
		vehicleModel.setEditable(false);
		vehicleModel.setBackground(Color.white);
		vehicleModel.setFont(vehicleModel.getFont().deriveFont(Font.PLAIN));
		// Recolours the closed combo whenever the selected model changes, so a type-approved model
		// stays highlighted after the list closes.
		vehicleModel.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A blank or null selection gives false, which resets the foreground to the make
				// combo's colour.
				boolean typeApproved = getVehicleModelTypeApproved((String) vehicleModel.getSelectedItem());
				if (typeApproved == true)
					vehicleModel.setForeground(Params.typeApprovedModelColor);
				else
					vehicleModel.setForeground(vehicleMake.getForeground());
			}
		});
		// Same guard pattern as the make listener, using currModelIndex.
		vehicleModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((vehicleModel.getSelectedIndex() >= 0) && (vehicleModel.getSelectedIndex() != currModelIndex)) {
					// update the quotes model and the seating plans combobox
					try {
						// The quotes panel gets the model ID, then the seating plan list is
						// narrowed to the make and model.
						quotes.setVehicleModelID(getVehicleModelID((String) vehicleModel.getSelectedItem()));

						getStandardSeatingPlans();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// Recorded after the reload, even if it failed, so only a move to a different
					// model triggers another query.
					currModelIndex = vehicleModel.getSelectedIndex();
				}
			}});

		paymentType.setEditable(false);
		paymentType.setBackground(Color.white);
		paymentType.setFont(paymentType.getFont().deriveFont(Font.PLAIN));
		// Height fixed at 21 pixels to match the other header fields while keeping the width the
		// combo asks for.
		paymentType.setPreferredSize(new Dimension((int) paymentType.getPreferredSize().getWidth(), 21));

		// When the typed date lacks a month or year, the current date's month or year is filled in
		// before the picker parses and commits; errors from filling are ignored so the commit
		// still goes ahead.
		enquiryReceivedDate = new JDatePicker() {
			public void commitEdit() {
				// dateModel belongs to the date picker; isSet reports whether the user's entry
				// supplied that field.
				if (dateModel.isSet(Calendar.MONTH) == false)
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
				if (dateModel.isSet(Calendar.YEAR) == false)
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
				// The parent commit runs last so it sees the completed date.
				super.commitEdit();
			}};
		// Each picker is 110 by 21 pixels and editable, so dates can be typed as well as picked.
		enquiryReceivedDate.setPreferredSize(new Dimension(110, 21));
		enquiryReceivedDate.setEditable(true);
		// Same month and year filling rule as enquiryReceivedDate.
		expectedPurchaseDate = new JDatePicker() {
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false)
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
				if (dateModel.isSet(Calendar.YEAR) == false)
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
				super.commitEdit();
			}};
		expectedPurchaseDate.setPreferredSize(new Dimension(110, 21));
		expectedPurchaseDate.setEditable(true);
		// Same month and year filling rule as enquiryReceivedDate.
		requiredDeliveryDate = new JDatePicker() {
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false)
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
				if (dateModel.isSet(Calendar.YEAR) == false)
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
				super.commitEdit();
			}};
		requiredDeliveryDate.setPreferredSize(new Dimension(110, 21));
		requiredDeliveryDate.setEditable(true);

		// The reference is set only by find() and by save() when a new order is inserted, never
		// typed.
		orderReference.setEditable(false);

		// Each field sits in a left-aligned zero-gap FlowLayout so the grid cells below do not
		// stretch it to the cell width.
		JPanel orderReferencePanel = new JPanel(); orderReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); orderReferencePanel.add(orderReference);
		JPanel enquiryReceivedDatePanel = new JPanel(); enquiryReceivedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); enquiryReceivedDatePanel.add(enquiryReceivedDate);
		JPanel orderStatusPanel = new JPanel(); orderStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); orderStatusPanel.add(orderStatus);
		JPanel soldByPanel = new JPanel(); soldByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); soldByPanel.add(soldBy);
		JPanel newUsedTypePanel = new JPanel(); newUsedTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); newUsedTypePanel.add(newUsedType);
		JPanel vehicleMakePanel = new JPanel(); vehicleMakePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); vehicleMakePanel.add(vehicleMake);
		JPanel vehicleModelPanel = new JPanel(); vehicleModelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); vehicleModelPanel.add(vehicleModel);
		JPanel numberOfSeatsPanel = new JPanel(); numberOfSeatsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); numberOfSeatsPanel.add(numberOfSeats);
		JPanel paymentTypePanel = new JPanel(); paymentTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); paymentTypePanel.add(paymentType);
		JPanel expectedPurchaseDatePanel = new JPanel(); expectedPurchaseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); expectedPurchaseDatePanel.add(expectedPurchaseDate);
		JPanel requiredDeliveryDatePanel = new JPanel(); requiredDeliveryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); requiredDeliveryDatePanel.add(requiredDeliveryDate);
		JPanel budgetPanel = new JPanel(); budgetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); budgetPanel.add(budget);

		// Labels use an 8-pixel row gap against 2 in the field columns; changing either gap moves
		// the labels off their fields.
		JPanel orderLabelsPanel1 = new JPanel(); orderLabelsPanel1.setLayout(new GridLayout(3, 0, 0, 8));
		orderLabelsPanel1.add(new JLabel("Reference: "));
		orderLabelsPanel1.add(new JLabel("New or used: "));
		orderLabelsPanel1.add(new JLabel("Payment type: "));
		// Field column one: reference, new or used, payment type, in the same row order as its
		// label column.
		JPanel orderFieldsPanel1 = new JPanel(); orderFieldsPanel1.setLayout(new GridLayout(3, 0, 0, 2));
		orderFieldsPanel1.add(orderReferencePanel);
		orderFieldsPanel1.add(newUsedTypePanel);
		orderFieldsPanel1.add(paymentTypePanel);
		JPanel orderLabelsPanel2 = new JPanel(); orderLabelsPanel2.setLayout(new GridLayout(3, 0, 0, 8));
		orderLabelsPanel2.add(new JLabel("Enquiry received: "));
		orderLabelsPanel2.add(new JLabel("Make: "));
		orderLabelsPanel2.add(new JLabel("Budget: "));
		JPanel orderFieldsPanel2 = new JPanel(); orderFieldsPanel2.setLayout(new GridLayout(3, 0, 0, 2));
		orderFieldsPanel2.add(enquiryReceivedDatePanel);
		orderFieldsPanel2.add(vehicleMakePanel);
		orderFieldsPanel2.add(budgetPanel);
		JPanel orderLabelsPanel3 = new JPanel(); orderLabelsPanel3.setLayout(new GridLayout(3, 0, 0, 8));
		orderLabelsPanel3.add(new JLabel("Status: "));
		orderLabelsPanel3.add(new JLabel("Model: "));
		orderLabelsPanel3.add(new JLabel("Purchase: "));
		JPanel orderFieldsPanel3 = new JPanel(); orderFieldsPanel3.setLayout(new GridLayout(3, 0, 0, 2));
		orderFieldsPanel3.add(orderStatusPanel);
		orderFieldsPanel3.add(vehicleModelPanel);
		orderFieldsPanel3.add(expectedPurchaseDatePanel);
		JPanel orderLabelsPanel4 = new JPanel(); orderLabelsPanel4.setLayout(new GridLayout(3, 0, 0, 8));
		orderLabelsPanel4.add(new JLabel("Sales person: "));
		orderLabelsPanel4.add(new JLabel("Seats:"));
		orderLabelsPanel4.add(new JLabel("Delivery: "));
		JPanel orderFieldsPanel4 = new JPanel(); orderFieldsPanel4.setLayout(new GridLayout(3, 0, 0, 2));
		orderFieldsPanel4.add(soldByPanel);
		orderFieldsPanel4.add(numberOfSeatsPanel);
		orderFieldsPanel4.add(requiredDeliveryDatePanel);

		// order details top panel
		JPanel orderDetailsTopPanel = new JPanel(); orderDetailsTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Four label and field pairs, separated by blank labels used as spacers.
		orderDetailsTopPanel.add(orderLabelsPanel1);
		orderDetailsTopPanel.add(orderFieldsPanel1);
		orderDetailsTopPanel.add(new JLabel("     "));
		orderDetailsTopPanel.add(orderLabelsPanel2);
		orderDetailsTopPanel.add(orderFieldsPanel2);
		orderDetailsTopPanel.add(new JLabel("     "));
		orderDetailsTopPanel.add(orderLabelsPanel3);
		orderDetailsTopPanel.add(orderFieldsPanel3);
		orderDetailsTopPanel.add(new JLabel("     "));
		orderDetailsTopPanel.add(orderLabelsPanel4);
		orderDetailsTopPanel.add(orderFieldsPanel4);

		// Only the bill of materials tab is added directly, so it gets its padding here.
		billOfMaterials.setBorder(new EmptyBorder(5, 5, 5, 5));

		// main order panel
		JTabbedPane tabbedPane = new JTabbedPane();
		// The setup methods run in this order, and setupSeatingPlanPanel records the blank layout
		// before any other plan can be loaded.
		tabbedPane.add("Customer", customer);
		tabbedPane.add("Requirements", setupRequirementsPanel());
		tabbedPane.add("Vehicle", setupVehiclePanel());
		tabbedPane.add("Seating & Upholstery", setupSeatingPlanPanel());
		tabbedPane.add("Quotes", setupQuotesPanel());
		tabbedPane.add("Build Options", setupBuildOptionsPanel());
		tabbedPane.add("Bill of Materials", billOfMaterials);
		tabbedPane.add("Job Card", setupJobCardPanel());
		tabbedPane.add("Sale", setupVehicleSalePanel());
		tabbedPane.add("Follow Up", setupFollowUpPanel());
		tabbedPane.add("Notes", setupNotesPanel());

		// The header strip sits at the top and the tabs fill the rest.
		JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new BorderLayout(0, 5));
		orderPanel.add(orderDetailsTopPanel, BorderLayout.NORTH);
		orderPanel.add(tabbedPane, BorderLayout.CENTER);
		orderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// setup the order panel
		this.setLayout(new BorderLayout(0, 0));
		// The whole order panel fills this component.
		this.add(orderPanel, BorderLayout.CENTER);
		this.setBorder(new EmptyBorder(3, 3, 3, 3));
	}

    /**
     * Wraps the rich text requirements editor in a scroll pane with a 10-pixel margin.
     */
    private JPanel setupRequirementsPanel() {

        // A tiny preferred size lets the BorderLayout centre and the scroll pane decide the
        // editor's size instead of its content.
        requirementNotes.setPreferredSize(new Dimension(10, 10));
        JScrollPane requirementNotesPane = new JScrollPane(requirementNotes);

        JPanel requirementNotesPanel = new JPanel();
        requirementNotesPanel.add(requirementNotesPane);

        JPanel requirementsPanel = new JPanel();
        // The scroll pane fills the centre so the editor grows with the tab.
        requirementsPanel.setLayout(new BorderLayout(5, 5));
        requirementsPanel.add(requirementNotesPane, BorderLayout.CENTER);
        requirementsPanel.setBorder(new EmptyBorder(10,10,10,10));

        return requirementsPanel;
    }

    /**
     * Puts the Choose button above the vehicle card panel.
     */
    private JPanel setupVehiclePanel() {
        getVehicle.setPreferredSize(new Dimension(80, 22));
        getVehicle.setToolTipText("Choose a stock vehicle");
        // Opens the stock vehicle selection dialog through chooseAVehicle().
        getVehicle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseAVehicle();
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(getVehicle);
        controlPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        // This local vehiclePanel shadows the field; this.vehiclePanel below is the card panel
        // with the two vehicle views.
        JPanel vehiclePanel = new JPanel();
        vehiclePanel.setLayout(new BorderLayout());
        vehiclePanel.add(controlPanel, BorderLayout.NORTH);
        vehiclePanel.add(this.vehiclePanel, BorderLayout.CENTER);

        return vehiclePanel;
    }

    /**
     * Builds the seating tab: attaches the listener that counts seats, records the pane's empty
     * layout in blankSeatingPlanText before anything else is loaded (clear() reloads it), then
     * adds the standard plan chooser, the editor's own controls and the upholstery tab.
     */
    private JPanel setupSeatingPlanPanel() {

        // seating plan panel
        seatingPlan.setPreferredSize(new Dimension(580, 440));

        // The counters start at zero and only track add and remove events received after
        // registration; doors and tail lifts are counted but do not change either total.
        seatingPlan.addVanPlanListener(new VanPlanListener() {
            // Running counts of each kind of element currently in the layout.
            private int disabledSeats, doubleSeats, singleSeats,
                    removableDoubleSeats, removableSingleSeats, tailLifts,
                    slidingDoors, openingDoors;

            // Recomputes both read-only totals from the counters on every change.
            public void printContents() {

                // Front passenger seats come from the selected van type rather than from placed
                // elements.
                int numFrontPassengerSeats =
                        seatingPlan.getNumFrontPassengerSeats();

                // Double seats count twice and the final 1 is the driver. Example: 3 double, 2
                // single and 1 front passenger seat give 6 + 2 + 1 + 1 = 10.
                totalSeats.setNumber(doubleSeats * 2 +
                        removableDoubleSeats * 2 +
                        singleSeats + removableSingleSeats +
                        numFrontPassengerSeats + 1);
                // Each disabled seat counts as one wheelchair space.
                wheelchairSpaces.setNumber(disabledSeats);
            }

            // Each add and remove handler adjusts one counter by one and refreshes the totals.
            public void disabledSeatAdded() {
                disabledSeats++;
                printContents();
            }

            public void disabledSeatRemoved() {
                disabledSeats--;
                printContents();
            }

            public void doubleSeatAdded() {
                doubleSeats++;
                printContents();
            }

            public void doubleSeatRemoved() {
                doubleSeats--;
                printContents();
            }

            // Door and tail lift changes also trigger a refresh, though the totals do not depend
            // on them.
            public void openingDoorAdded() {
                openingDoors++;
                printContents();
            }

            public void openingDoorRemoved() {
                openingDoors--;
                printContents();
            }

            public void removableDoubleSeatAdded() {
                removableDoubleSeats++;
                printContents();
            }

            public void removableDoubleSeatRemoved() {
                removableDoubleSeats--;
                printContents();
            }

            public void removableSingleSeatAdded() {
                removableSingleSeats++;
                printContents();
            }

            public void removableSingleSeatRemoved() {
                removableSingleSeats--;
                printContents();
            }

            public void singleSeatAdded() {
                singleSeats++;
                printContents();
            }

            public void singleSeatRemoved() {
                singleSeats--;
                printContents();
            }

            public void slidingDoorAdded() {
                slidingDoors++;
                printContents();
            }

            public void slidingDoorRemoved() {
                slidingDoors--;
                printContents();
            }

            public void tailLiftAdded() {
                tailLifts++;
                printContents();
            }

            public void tailLiftRemoved() {
                tailLifts--;
                printContents();
            }

            // Any change to the layout marks it as modified; save(), find() and clear() reset the
            // flag, and the image export methods restore it.
            public void stateChanged() {
                seatingPlanModified = true;
            }
        });

        // save this for later
        blankSeatingPlanText = seatingPlan.getSavedLayout();

        // top panel
        standardSeatingPlan.setEditable(false);
        // White background and plain font, as for the other combos.
        standardSeatingPlan.setBackground(Color.white);
        Font f = standardSeatingPlan.getFont();
        standardSeatingPlan.setFont(f.deriveFont(Font.PLAIN));
        // Also fires when the list is rebuilt or reset by code, so a standard layout can be loaded
        // during those changes; find() and clear() load their own layout afterwards, which wins.
        standardSeatingPlan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Replaces the drawn layout with the stored standard layout for the selected
                    // entry.
                    loadStandardSeatingPlan();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // The standard plan chooser sits above the editor's control row.
        JPanel standardSeatingPlanPanel = new JPanel();
        standardSeatingPlanPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        standardSeatingPlanPanel.add(new JLabel("Standard seating plan: "));
        standardSeatingPlanPanel.add(standardSeatingPlan);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        // Van type selector, grid line toggle and slider, and snap-to-grid button are all supplied
        // by the seating plan pane.
        controlPanel.add(seatingPlan.getVanSelector());
        controlPanel.add(new JLabel("    "));
        controlPanel.add(seatingPlan.getGridLinesButton());
        controlPanel.add(seatingPlan.getGridLinesSlider());
        controlPanel.add(seatingPlan.getSnapToGridButton());

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 5));
        topPanel.add(standardSeatingPlanPanel, BorderLayout.NORTH);
        topPanel.add(controlPanel, BorderLayout.SOUTH);
        topPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        JPanel seatingPlanPanel = new JPanel();
        seatingPlanPanel.setLayout(new BorderLayout());
        seatingPlanPanel.add(topPanel, BorderLayout.NORTH);
        seatingPlanPanel.add(seatingPlan, BorderLayout.CENTER);
        seatingPlanPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

        // Seating plan and upholstery share the tab as two side tabs on the right.
        JTabbedPane seatingAndUpholsteryPane = new JTabbedPane();
        seatingAndUpholsteryPane.setTabPlacement(JTabbedPane.RIGHT);
        seatingAndUpholsteryPane.add("Seating Plan", seatingPlanPanel);
        seatingAndUpholsteryPane.add("Upholstery", setupUpholsteryPanel());

        JPanel seatingAndUpholsteryPanel = new JPanel();
        seatingAndUpholsteryPanel.setLayout(new BorderLayout());
        seatingAndUpholsteryPanel.add(seatingAndUpholsteryPane, BorderLayout.CENTER);

        return seatingAndUpholsteryPanel;
    }

    /**
     * Builds the upholstery tab: seat totals, floor and trim types with their comments, four
     * option check boxes and a notes area.
     */
    private JPanel setupUpholsteryPanel() {
        // Both totals are worked out from the drawn plan, so they cannot be typed.
        totalSeats.setEditable(false);
        wheelchairSpaces.setEditable(false);

        // The comment field is editable only while the floor type's index matches the OTHER
        // constant.
        floorType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (floorType.getSelectedIndex() == Params.floorType_OTHER) {
                    floorTypeComment.setEditable(true);
                } else {
                    floorTypeComment.setEditable(false);
                }
            }
        });

        // Same rule for soft trim, using Params.softTrimType_OTHER.
        softTrimType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (softTrimType.getSelectedIndex() == Params.softTrimType_OTHER) {
                    softTrimTypeComment.setEditable(true);
                } else {
                    softTrimTypeComment.setEditable(false);
                }
            }
        });

        // Total seats, the driver note and wheelchair spaces share one row.
        JPanel numberOfSeatsPanel = new JPanel();
        numberOfSeatsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        numberOfSeatsPanel.add(totalSeats);
        numberOfSeatsPanel.add(new JLabel(" (inc driver)   Wheelchair spaces: "));
        numberOfSeatsPanel.add(wheelchairSpaces);

        JPanel floorTypePanel = new JPanel();
        floorTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        floorTypePanel.add(floorType);
        floorTypePanel.add(new JLabel("  "));
        floorTypePanel.add(floorTypeComment);

        JPanel softTrimTypePanel = new JPanel();
        softTrimTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        softTrimTypePanel.add(softTrimType);
        softTrimTypePanel.add(new JLabel("  "));
        softTrimTypePanel.add(softTrimTypeComment);

        // Labels use an 8-pixel row gap against 2 for the fields so each label lines up with its
        // row.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 8));
        labelsPanel.add(new JLabel(" Total seats: "));
        labelsPanel.add(new JLabel(" Floor type: "));
        labelsPanel.add(new JLabel(" Soft trim & vinyl: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 2));
        fieldsPanel.add(numberOfSeatsPanel);
        fieldsPanel.add(floorTypePanel);
        fieldsPanel.add(softTrimTypePanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(labelsPanel);
        topPanel.add(fieldsPanel);

        JPanel seatbeltsAndHeadrestsPanel = new JPanel();
        seatbeltsAndHeadrestsPanel.setLayout(new GridLayout(2, 0, 0, 0));
        seatbeltsAndHeadrestsPanel.add(seatbelts);
        seatbeltsAndHeadrestsPanel.add(headrests);
        seatbeltsAndHeadrestsPanel.setBorder(new TitledBorder("Seat belts / Headrests"));

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridLayout(2, 0, 0, 0));
        optionsPanel.add(hardbacksToAllRearSeats);
        optionsPanel.add(armrestToSeatOne);
        optionsPanel.setBorder(new TitledBorder("Options"));

        // A vertical box stacks the three rows with 5-pixel struts between them.
        Box workBox = Box.createVerticalBox();
        Box topBox = Box.createHorizontalBox();
        Box seatbeltsAndHeadrestsBox = Box.createHorizontalBox();
        Box optionsBox = Box.createHorizontalBox();

        topBox.add(topPanel);
        seatbeltsAndHeadrestsBox.add(seatbeltsAndHeadrestsPanel);
        optionsBox.add(optionsPanel);
        workBox.add(topBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(seatbeltsAndHeadrestsBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(optionsBox);

        // Notes wrap at word boundaries, so no horizontal scrolling is needed.
        seatingAndUpholsteryNotes.setLineWrap(true);
        seatingAndUpholsteryNotes.setWrapStyleWord(true);
        JScrollPane seatingAndUpholsteryNotesPane =
                new JScrollPane(seatingAndUpholsteryNotes);
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(seatingAndUpholsteryNotesPane, BorderLayout.CENTER);
        notesPanel.setBorder(new TitledBorder("Notes / Special Instructions"));

        JPanel upholsteryPanel = new JPanel();
        upholsteryPanel.setLayout(new BorderLayout(0, 10));
        upholsteryPanel.add(workBox, BorderLayout.NORTH);
        upholsteryPanel.add(notesPanel, BorderLayout.CENTER);
        upholsteryPanel.setBorder(new EmptyBorder(10, 5, 5, 5));

        return upholsteryPanel;
    }

    /**
     * Builds the quotes tab with add and delete buttons above the quotes list.
     */
    private JPanel setupQuotesPanel() {
        JButton add = new JButton(Images.addIcon);
        add.setMaximumSize(new Dimension(22, 22));
        add.setPreferredSize(new Dimension(22, 22));
        add.setToolTipText("Add");
        // Adding a quote needs a make and a model chosen, saves the order first so it has a stored
        // ID, then passes the current make and model IDs to the quotes panel before it adds.
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Index 0 is the blank entry, so these checks require a real make and model.
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog,
                                "Select a vehicle make", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog,
                                "Select a vehicle model", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // save this order first
                    actionSave();

                    // set the vehicle make and model in quote
                    quotes.setVehicleMakeID(
                            getVehicleMakeID(
                                    (String)vehicleMake.getSelectedItem()));
                    // Make and model IDs are set again after the save in case the selection
                    // changed since the listeners last told the quotes panel.
                    quotes.setVehicleModelID(
                            getVehicleModelID(
                                    (String)vehicleModel.getSelectedItem()));

                    // add the quote
                    quotes.add();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog,
                            e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Delete works on the quotes panel's own selection; errors are shown rather than thrown.
        JButton delete = new JButton(Images.deleteIcon);
        delete.setMaximumSize(new Dimension(22, 22));
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setToolTipText("Delete");
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    quotes.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog,
                            e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);
        controlPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel quotesPanel = new JPanel();
        quotesPanel.setLayout(new BorderLayout(0, 5));
        quotesPanel.add(controlPanel, BorderLayout.NORTH);
        quotesPanel.add(quotes, BorderLayout.CENTER);

        return quotesPanel;
    }
//*********************************************************************************************************************************************************************************

//*********************************************************************************************************************************************************************************
//Component arrangement code is defined here
//*********************************************************************************************************************************************************************************

    private JPanel setupBuildOptionsPanel() {
        // Build and seating option lists share one side-tabbed pane.
        JTabbedPane optionsPane = new JTabbedPane();
        optionsPane.setTabPlacement(JTabbedPane.RIGHT);
        optionsPane.add("Build", setupBuildOptions());
        optionsPane.add("Seating", setupSeatingBuildOptions());
        // Total weight is worked out by setTotalWeight, so it cannot be typed.
        totalWeight.setEditable(false);

        // Each detail row is wrapped in a left-aligned zero-gap FlowLayout so it keeps its natural
        // size inside the box.
        JPanel totalWeightPanel = new JPanel();
        totalWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalWeightPanel.add(new JLabel(" Total vehicle weight: "));
        totalWeightPanel.add(totalWeight);
        totalWeightPanel.add(new JLabel("Kg"));
        JPanel upRateChassisPanel = new JPanel();
        upRateChassisPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        upRateChassisPanel.add(upRateChassis);
        upRateChassisPanel.add(new JLabel("from: "));
        upRateChassisPanel.add(upRateChassisFrom);
        upRateChassisPanel.add(new JLabel("Kg  to: "));
        upRateChassisPanel.add(upRateChassisTo);
        upRateChassisPanel.add(new JLabel("Kg"));
        JPanel inHousePDIPanel = new JPanel();
        inHousePDIPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inHousePDIPanel.add(inHousePDI);
        JPanel tachographAndCalibrationPanel = new JPanel();
        tachographAndCalibrationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tachographAndCalibrationPanel.add(tachographAndCalibration);
        JPanel signwritingPanel = new JPanel();
        signwritingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        signwritingPanel.add(signwriting);
        JPanel paintCodePanel = new JPanel();
        paintCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paintCodePanel.add(new JLabel("Paint code: "));
        paintCodePanel.add(paintCode);
        JPanel paintShopPanel = new JPanel();
        paintShopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paintShopPanel.add(new JLabel("Paint shop: "));
        paintShopPanel.add(paintShop);
        JPanel paintworkTopPanel = new JPanel();
        paintworkTopPanel.setLayout(new GridLayout(2, 0, 0, 3));
        paintworkTopPanel.add(paintCodePanel);
        paintworkTopPanel.add(paintShopPanel);
        JPanel paintworkBottomPanel = new JPanel();
        paintworkBottomPanel.setLayout(new BorderLayout());
        paintworkBottomPanel.add(new JScrollPane(paintworkInstructions), BorderLayout.CENTER);
        JPanel paintworkPanel = new JPanel();
        paintworkPanel.setLayout(new BorderLayout(0, 3));
        paintworkPanel.add(paintworkTopPanel, BorderLayout.NORTH);
        paintworkPanel.add(paintworkBottomPanel, BorderLayout.CENTER);
        paintworkPanel.setBorder(new TitledBorder("Paintwork Instructions"));

        // The detail rows are stacked vertically; only the first gap has a strut.
        Box workBox = Box.createVerticalBox();
        Box totalWeightBox = Box.createHorizontalBox();
        Box upRateChassisBox = Box.createHorizontalBox();
        Box inHousePDIBox = Box.createHorizontalBox();
        Box tachographAndCalibrationBox = Box.createHorizontalBox();
        Box signwritingBox = Box.createHorizontalBox();
        Box paintworkBox = Box.createHorizontalBox();

        totalWeightBox.add(totalWeightPanel);
        upRateChassisBox.add(upRateChassisPanel);
        inHousePDIBox.add(inHousePDIPanel);
        tachographAndCalibrationBox.add(tachographAndCalibrationPanel);
        signwritingBox.add(signwritingPanel);
        paintworkBox.add(paintworkPanel);

        workBox.add(totalWeightBox);
        workBox.add(Box.createVerticalStrut(2));
        workBox.add(upRateChassisBox);
        workBox.add(inHousePDIBox);
        workBox.add(tachographAndCalibrationBox);
        workBox.add(signwritingBox);
        workBox.add(paintworkBox);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 0));
        detailsPanel.add(workBox, BorderLayout.NORTH);
        detailsPanel.setBorder(new EmptyBorder(3, 15, 0, 0));

        // The option lists fill the centre and the weight and paintwork details sit to their
        // right.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(optionsPane, BorderLayout.CENTER);
        panel.add(detailsPanel, BorderLayout.EAST);

        // Build notes wrap at word boundaries like the other notes areas.
        buildNotes.setLineWrap(true);
        buildNotes.setWrapStyleWord(true);
        JScrollPane buildNotesPane = new JScrollPane(buildNotes);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(buildNotesPane, BorderLayout.CENTER);
        notesPanel.setBorder(new TitledBorder("Notes / Special Instructions"));

        JPanel buildOptionsPanel = new JPanel();
        buildOptionsPanel.setLayout(new BorderLayout(0, 10));
        buildOptionsPanel.add(panel, BorderLayout.NORTH);
        buildOptionsPanel.add(notesPanel, BorderLayout.CENTER);
        buildOptionsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return buildOptionsPanel;
    }


//*********************************************************************************************************************************************************************************

    private JPanel setupBuildOptions() {
        // Both buttons are 22 pixels square to match the other icon buttons.
        addBuildOptions.setMaximumSize(new Dimension(22, 22));
        addBuildOptions.setPreferredSize(new Dimension(22, 22));
        addBuildOptions.setToolTipText("Add build option");
        // A build option needs a make and a model chosen, since the option list is offered for
        // that make and model; no save is made first here.
        addBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Index 0 is the blank entry, so the user is sent back to the make or model
                    // combo.
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle make", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle model", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // IDs come from the selected names through the parallel Vectors.
                    long vehicleMakeID = getVehicleMakeID((String) vehicleMake.getSelectedItem());
                    long vehicleModelID = getVehicleModelID((String) vehicleModel.getSelectedItem());

                    buildOptions.add(vehicleMakeID, vehicleModelID);

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        deleteBuildOptions.setMaximumSize(new Dimension(22, 22));
        deleteBuildOptions.setPreferredSize(new Dimension(22, 22));
        deleteBuildOptions.setToolTipText("Delete build option");
        // Deletes whatever is selected in the build option list; errors are shown rather than
        // thrown.
        deleteBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    buildOptions.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(addBuildOptions);
        controlPanel.add(deleteBuildOptions);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BorderLayout(0, 5));
        optionsPanel.add(controlPanel, BorderLayout.NORTH);
        optionsPanel.add(buildOptions, BorderLayout.WEST);
        optionsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

        return optionsPanel;
    }

    /**
     * Same layout and rules as setupBuildOptions, applied to the seating option list.
     */
    private JPanel setupSeatingBuildOptions() {
        addSeatingBuildOptions.setMaximumSize(new Dimension(22, 22));
        addSeatingBuildOptions.setPreferredSize(new Dimension(22, 22));
        addSeatingBuildOptions.setToolTipText("Add build option");
        // Same make and model checks as for build options before adding a seating option.
        addSeatingBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle make", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle model", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    long vehicleMakeID = getVehicleMakeID((String) vehicleMake.getSelectedItem());
                    long vehicleModelID = getVehicleModelID((String) vehicleModel.getSelectedItem());

                    seatingBuildOptions.add(vehicleMakeID, vehicleModelID);

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        deleteSeatingBuildOptions.setMaximumSize(new Dimension(22, 22));
        deleteSeatingBuildOptions.setPreferredSize(new Dimension(22, 22));
        deleteSeatingBuildOptions.setToolTipText("Delete build option");
        // Deletes whatever is selected in the seating option list.
        deleteSeatingBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    seatingBuildOptions.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(addSeatingBuildOptions);
        controlPanel.add(deleteSeatingBuildOptions);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BorderLayout(0, 5));
        optionsPanel.add(controlPanel, BorderLayout.NORTH);
        optionsPanel.add(seatingBuildOptions, BorderLayout.WEST);
        optionsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

        return optionsPanel;
    }
	
	/**
	 * Builds nine rows of preview and print buttons, each calling previewJobCard or printJobCard
	 * with eight section flags in this order: cover page, seating and upholstery, QC sign off, BOM
	 * build, BOM options, BOM seating, chassis up-rate, screen ID card. The first row passes all
	 * eight as true, and each later row sets only its own section. A last row holds the finalised
	 * job card file path with find and view buttons.
	 */
	private JPanel setupJobCardPanel(){
		
		//Create the buttons
		JButton previewJobCard = new JButton(Images.previewIcon);
		// Every other button here follows the same icon pattern: preview icon first, print icon
		// second.
		JButton printJobCard = new JButton(Images.printIcon);
		
		JButton previewCoverPage = new JButton(Images.previewIcon);
		JButton printCoverPage = new JButton(Images.printIcon);
		
		JButton previewSeatingAndUpholsteryPage = new JButton(Images.previewIcon);
		JButton printSeatingAndUpholsteryPage = new JButton(Images.printIcon);
		
		JButton previewQCSignOffPage = new JButton(Images.previewIcon);
		JButton printQCSignOffPage = new JButton(Images.printIcon);
				
		JButton previewBOMBuildPage = new JButton(Images.previewIcon);
		JButton printBOMBuildPage = new JButton(Images.printIcon);
		
		JButton previewBOMOptionsPage = new JButton(Images.previewIcon);
		JButton printBOMOptionsPage = new JButton(Images.printIcon);
		
		JButton previewBOMSeatingPage = new JButton(Images.previewIcon);
		JButton printBOMSeatingPage = new JButton(Images.printIcon);
		
		JButton previewChassisUpRatePage = new JButton(Images.previewIcon);
		JButton printChassisUpRatePage = new JButton(Images.printIcon);
		
		JButton previewScreenIDCardPage = new JButton(Images.previewIcon);
		JButton printScreenIDCardPage = new JButton(Images.printIcon);
		
		// All the icon buttons are 22 pixels square.
		previewJobCard.setPreferredSize(new Dimension(22,22));
		printJobCard.setPreferredSize(new Dimension(22,22));
		
		previewCoverPage.setPreferredSize(new Dimension(22,22));
		printCoverPage.setPreferredSize(new Dimension(22,22));
		
		previewSeatingAndUpholsteryPage.setPreferredSize(new Dimension(22,22));
		printSeatingAndUpholsteryPage.setPreferredSize(new Dimension(22,22));
		
		previewQCSignOffPage.setPreferredSize(new Dimension(22,22));
		printQCSignOffPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMBuildPage.setPreferredSize(new Dimension(22,22));
		printBOMBuildPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMOptionsPage.setPreferredSize(new Dimension(22,22));
		printBOMOptionsPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMSeatingPage.setPreferredSize(new Dimension(22,22));
		printBOMSeatingPage.setPreferredSize(new Dimension(22,22));
		
		previewChassisUpRatePage.setPreferredSize(new Dimension(22,22));
		printChassisUpRatePage.setPreferredSize(new Dimension(22,22));
		
		previewScreenIDCardPage.setPreferredSize(new Dimension(22,22));
		printScreenIDCardPage.setPreferredSize(new Dimension(22,22));
		
		// Full job card: all eight sections; the wait cursor is reset in both branches so a
		// failure does not leave it showing.
		previewJobCard.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewJobCard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The seat totals are read from the upholstery tab at the moment of the click.
				previewJobCard(true, true, true, true, true, true, true, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewJobCard.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewJobCard.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printJobCard.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printJobCard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(true, true, true, true, true, true, true, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printJobCard.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printJobCard.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// Cover page only: first flag true, the other seven false.
		previewCoverPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewCoverPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(true, false, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewCoverPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewCoverPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printCoverPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printCoverPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(true, false, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printCoverPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printCoverPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// Seating and upholstery page only: second flag true.
		previewSeatingAndUpholsteryPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, true, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printSeatingAndUpholsteryPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printSeatingAndUpholsteryPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, true, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
								
		// QC sign off page only: third flag true.
		previewQCSignOffPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewQCSignOffPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, true, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewQCSignOffPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewQCSignOffPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printQCSignOffPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printQCSignOffPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, true, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printQCSignOffPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printQCSignOffPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		// BOM build page only: fourth flag true.
		previewBOMBuildPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMBuildPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, true, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMBuildPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMBuildPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMBuildPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMBuildPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, true, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMBuildPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMBuildPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		// BOM options page only: fifth flag true.
		previewBOMOptionsPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMOptionsPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, true, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMOptionsPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMOptionsPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, true, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// BOM seating page only: sixth flag true.
		previewBOMSeatingPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMSeatingPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, true, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMSeatingPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMSeatingPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, true, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		
		// Chassis up-rate page only: seventh flag true.
		previewChassisUpRatePage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewChassisUpRatePage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, false, true, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printChassisUpRatePage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printChassisUpRatePage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, false, true, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// Screen ID card only: eighth flag true.
		previewScreenIDCardPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewScreenIDCardPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, false, false, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printScreenIDCardPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printScreenIDCardPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, false, false, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// Picks a PDF file through getFinalisedJobCardFile(), which writes the chosen path into
		// the text field.
		getFinalisedJobCardFile.setPreferredSize(new Dimension(22,22));
		getFinalisedJobCardFile.setToolTipText("Find a file");
		getFinalisedJobCardFile.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			getFinalisedJobCardFile();	
		}});
		
		viewFinalisedJobCardFile.setPreferredSize(new Dimension(22,22));
		viewFinalisedJobCardFile.setToolTipText("View the file");
		// Opens the path in the text field with the desktop's default application.
		viewFinalisedJobCardFile.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			viewFinalisedJobCardFile();
		}});
		
		//Build the panels
		JPanel jobCardPanel = new JPanel();
		// Each row's buttons sit in a left-aligned FlowLayout with 10-pixel gaps.
		jobCardPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		jobCardPanel.add(previewJobCard);
		jobCardPanel.add(printJobCard);
		
		JPanel coverPagePanel = new JPanel();
		coverPagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		coverPagePanel.add(previewCoverPage);
		coverPagePanel.add(printCoverPage);
		
		JPanel seatingAndUpholsteryPanel = new JPanel();
		seatingAndUpholsteryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		seatingAndUpholsteryPanel.add(previewSeatingAndUpholsteryPage);
		seatingAndUpholsteryPanel.add(printSeatingAndUpholsteryPage);
		
		JPanel qcSignOffPanel = new JPanel();
		qcSignOffPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		qcSignOffPanel.add(previewQCSignOffPage);
		qcSignOffPanel.add(printQCSignOffPage);
				
		JPanel bomBuildPanel = new JPanel();
		bomBuildPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomBuildPanel.add(previewBOMBuildPage);
		bomBuildPanel.add(printBOMBuildPage);
		
		JPanel bomOptionsPanel = new JPanel();
		bomOptionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomOptionsPanel.add(previewBOMOptionsPage);
		bomOptionsPanel.add(printBOMOptionsPage);
		
		JPanel bomSeatingPanel = new JPanel();
		bomSeatingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomSeatingPanel.add(previewBOMSeatingPage);
		bomSeatingPanel.add(printBOMSeatingPage);
		
		JPanel chassisUpratePanel = new JPanel();
		chassisUpratePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		chassisUpratePanel.add(previewChassisUpRatePage);
		chassisUpratePanel.add(printChassisUpRatePage);
		
		JPanel screenIDCardPanel = new JPanel();
		screenIDCardPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		screenIDCardPanel.add(previewScreenIDCardPage);
		screenIDCardPanel.add(printScreenIDCardPage);
		
		// Blank labels pad the file row so it lines up under the button rows.
		JPanel finalisedJobCardFilePanel = new JPanel();
		finalisedJobCardFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));		
		finalisedJobCardFilePanel.add(new JLabel("    "));
		finalisedJobCardFilePanel.add(finalisedJobCardFile);
		finalisedJobCardFilePanel.add(new JLabel(" "));
		finalisedJobCardFilePanel.add(getFinalisedJobCardFile);
		finalisedJobCardFilePanel.add(new JLabel(" "));
		finalisedJobCardFilePanel.add(viewFinalisedJobCardFile);
		
		JPanel labelsPanel = new JPanel();
		// Ten label rows against ten field rows; the 10 and 4 pixel gaps keep each label level
		// with its buttons.
		labelsPanel.setLayout(new GridLayout(10, 0, 0, 10));
		labelsPanel.add(new JLabel("Job card"));
		labelsPanel.add(new JLabel("Cover page"));
		labelsPanel.add(new JLabel("Seating and upholstery"));
		labelsPanel.add(new JLabel("QC sign off"));
		labelsPanel.add(new JLabel("Bill of materials - Build"));
		labelsPanel.add(new JLabel("Bill of materials - Options"));
		labelsPanel.add(new JLabel("Bill of materials - Seating"));
		labelsPanel.add(new JLabel("Innotrax / Chassis up-rate"));
		labelsPanel.add(new JLabel("Screen ID card"));
		labelsPanel.add(new JLabel("Finalised job card:"));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(10, 0, 0, 4));
		fieldsPanel.add(jobCardPanel);
		fieldsPanel.add(coverPagePanel);
		fieldsPanel.add(seatingAndUpholsteryPanel);
		fieldsPanel.add(qcSignOffPanel);
		fieldsPanel.add(bomBuildPanel);
		fieldsPanel.add(bomOptionsPanel);
		fieldsPanel.add(bomSeatingPanel);
		fieldsPanel.add(chassisUpratePanel);
		fieldsPanel.add(screenIDCardPanel);
		fieldsPanel.add(finalisedJobCardFilePanel);
		
		// The labels and fields are centred with a 50-pixel top margin.
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.add(labelsPanel);		
		panel.add(fieldsPanel);
		panel.setBorder(new EmptyBorder(50, 0, 0, 0));
		
		return panel;
		
	}
  
   
    // private methods
    private JPanel setupVehicleSalePanel()
    {
        // The sale panel sits at the top left, keeping its preferred size.
        JPanel vehicleSaleTopPanel = new JPanel();
        vehicleSaleTopPanel.setLayout(new BorderLayout(5,5));
        vehicleSaleTopPanel.add(vehicleSale,BorderLayout.WEST);
        
        JPanel vehicleSalePanel = new JPanel();
        vehicleSalePanel.setLayout(new BorderLayout(5,5));
        vehicleSalePanel.add(vehicleSaleTopPanel,BorderLayout.NORTH);
        
        return(vehicleSalePanel);
    }
    
    /**
     * Builds the follow-up tab: preview and print buttons for the satisfaction survey report, the
     * date it was sent and the path of the completed form.
     */
    private JPanel setupFollowUpPanel()
    {
        // The same preview and print icons as the job card rows.
        JButton previewCustomerSatisfactionSurvey = new JButton(Images.previewIcon);
        JButton printCustomerSatisfactionSurvey = new JButton(Images.printIcon);

        previewCustomerSatisfactionSurvey.setPreferredSize(new Dimension(22,22));
        printCustomerSatisfactionSurvey.setPreferredSize(new Dimension(22,22));
        
        // Runs the survey report in preview mode for this order and the contact selected on the
        // customer tab.
        previewCustomerSatisfactionSurvey.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {                    
                    try
                    {
                        // Run report
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Uses the current orderID as it stands; no save is made first, so unsaved
                        // edits are not in the report.
                        Params.crystalReport.runCustomerSatisfactionSurveyReport(orderID,customer.getSelectedContactID(),CrystalReport.PREVIEW_REPORT,"");
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());                  
                    }
                    catch (Exception ex)
                    {
                        previewCustomerSatisfactionSurvey.setCursor(Cursor.getDefaultCursor());
                        JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        // Same report in print mode.
        printCustomerSatisfactionSurvey.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {                    
                    try
                    {
                        // Run report
                        printCustomerSatisfactionSurvey.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        Params.crystalReport.runCustomerSatisfactionSurveyReport(orderID,customer.getSelectedContactID(),CrystalReport.PRINT_REPORT,"");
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
            // Fills a missing month or year from the current date before the picker commits, as
            // the header date pickers do.
            public void commitEdit()
            {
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
                
                // The parent commit runs after the missing fields are filled.
                super.commitEdit();
            }
            
        };
        
        // Same size as the other date pickers.
        custSatisfactionSurveySent.setPreferredSize(new Dimension(110,21));
        custSatisfactionSurveySent.setEditable(true);               
        
        // Find and view buttons call the file methods near the end of the class.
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
                                       
        // Each field is wrapped in a left-aligned zero-gap FlowLayout so it keeps its own size
        // inside the grid.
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
                    
        // Labels use a 7-pixel row gap against 3 for the fields so they stay level.
        JPanel customerSatisfactionSurveyLabelsPanel = new JPanel();
        customerSatisfactionSurveyLabelsPanel.setLayout(new GridLayout(2,0,0,7));
        customerSatisfactionSurveyLabelsPanel.add(new JLabel("Sent to customer: "));
        customerSatisfactionSurveyLabelsPanel.add(new JLabel("Completed form: "));
        
        JPanel customerSatisfactionSurveyFieldsPanel = new JPanel();
        customerSatisfactionSurveyFieldsPanel.setLayout(new GridLayout(2,0,0,3));
        customerSatisfactionSurveyFieldsPanel.add(custSatisfactionSurveySentPanel);        
        customerSatisfactionSurveyFieldsPanel.add(completedCustSatisfactionSurveyPanel);
                
        JPanel customerSatisfactionSurveyDetailsPanel = new JPanel();
        customerSatisfactionSurveyDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        customerSatisfactionSurveyDetailsPanel.add(customerSatisfactionSurveyLabelsPanel);
        customerSatisfactionSurveyDetailsPanel.add(customerSatisfactionSurveyFieldsPanel);
        
        JPanel customerSatisfactionSurveyPanel = new JPanel();
        customerSatisfactionSurveyPanel.setLayout(new BorderLayout(0,10));
        customerSatisfactionSurveyPanel.add(printCustomerSatisfactionSurveyPanel,BorderLayout.NORTH);
        customerSatisfactionSurveyPanel.add(customerSatisfactionSurveyDetailsPanel,BorderLayout.CENTER);
        // The survey group gets a title and 5-pixel inner padding, and is centred 50 pixels down
        // the tab.
        customerSatisfactionSurveyPanel.setBorder(new CompoundBorder(new TitledBorder("Customer Satisfaction Survey"),new EmptyBorder(5,5,5,5)));
        
        // Main
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        panel.add(customerSatisfactionSurveyPanel);
        panel.setBorder(new EmptyBorder(50,0,0,0));        
        
        return(panel);
    }
        
    /**
     * Builds the free notes tab: a word-wrapping text area in a scroll pane with a 10-pixel
     * margin.
     */
    private JPanel setupNotesPanel()
    {
        // Notes wrap at word boundaries so long lines need no horizontal scrolling.
        orderNotes.setLineWrap(true);
        orderNotes.setWrapStyleWord(true);
        
        // The scroll pane ends up in the centre of notesPanel, which fills the tab.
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
     * Reloads the status drop-down from tblOrderStatus sorted by name, putting a blank entry with
     * ID 0 first so combo indexes and Vector indexes stay aligned; an SQLException is rethrown as
     * an Exception carrying its SQL state and vendor code.
     */
    private void getOrderStatus() throws Exception
    {
        // The combo and both Vectors are emptied together so none keeps entries from an earlier
        // load.
        orderStatus.removeAllItems();
        orderStatusIDs.removeAllElements();
        orderStatusNames.removeAllElements();
        
        // Blank 'option'
        orderStatus.addItem("");
        // ID 0 stands for no status and is what save() stores when the blank entry is chosen.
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
            // Runs on the shared db_statement statement and reads the rows to the end before
            // closing.
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            int orderStatusID;
            String orderStatusName;
        
            while (resultSet.next())
            {            
                orderStatusID = resultSet.getInt(1);
                
                orderStatusName = resultSet.getString(2);
                // Names are trimmed, so the combo items, the Vector names and later lookups all
                // use the trimmed form.
                if (orderStatusName != null) orderStatusName = orderStatusName.trim();
                
                orderStatus.addItem(orderStatusName);
                orderStatusIDs.addElement(new Integer(orderStatusID));
                orderStatusNames.addElement(orderStatusName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] "  + "Database error code:" + ex.getErrorCode());        
        }
        
        int width = (int)orderStatus.getPreferredSize().getWidth();
        if (width < 100) width = 100;
        orderStatus.setPreferredSize(new Dimension(160,21));
    }
    
    /**
     * Turns a status name into its ID by a linear search of the parallel Vectors, returning 0 for
     * null or an unknown name; the first match wins. Example: names "", "Open", "Won" with IDs 0,
     * 4, 7 give 7 for "Won" and 0 for "".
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
     * Reloads the sales person drop-down from tblUser sorted by name, with a blank entry first;
     * only names are kept because SoldBy is stored as a name.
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
            // Read to the end and closed before the combo is sized.
            resultSet = DatabaseManager.executeQuery("db_statement",query);
        
            String userName;
        
            while (resultSet.next())
            {                                    
                userName = resultSet.getString(1);
                // Names are trimmed so find() can match the stored SoldBy text with
                // setSelectedItem.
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
        // At least 100 pixels wide, at the combo's preferred width otherwise, and 21 pixels high.
        if (width < 100) width = 100;
        soldBy.setPreferredSize(new Dimension(width,21));
    }
    
    /**
     * Reloads the make drop-down from tblVehicleMake sorted by name, with a blank entry and ID 0
     * first; rebuilding fires the make listener, whose index guard decides whether models are
     * reloaded.
     */
    private void getVehicleMakes() throws Exception
    {
        vehicleMake.removeAllItems();
        vehicleMakeIDs.removeAllElements();
        vehicleMakeNames.removeAllElements();
       
        // Blank 'option'
        vehicleMake.addItem("");
        // ID 0 stands for no make and is what save() stores for the blank entry.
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
                // Trimmed so that names from find()'s joined read match these items.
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
        // At least 100 pixels wide, 21 pixels high.
        if (width < 100) width = 100;
        vehicleMake.setPreferredSize(new Dimension(width,21));
    }
    
    /**
     * Turns a make name into its ID by a linear search, returning 0 for null or an unknown name;
     * the first match wins.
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
     * Reloads the model drop-down and its three parallel Vectors from tblVehicleModel sorted by
     * name, restricted to the selected make when one is chosen, otherwise listing every model.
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
        // The blank entry is never type approved, so it is never highlighted.
        vehicleModelTypeApproved.addElement(new Boolean(false));

        String query = 
            " select ID,\t Name,\t TypeApproved" +
            " from" +
            "\t tblVehicleModel";
            
        // The where clause is built up only from the selections that are set, so an unset make
        // leaves the query unfiltered.
        String whereClause = null;
        
        // Restrict to the selected make
        if (vehicleMake.getSelectedIndex() > 0)
        {
            // With make ID 5 selected the query ends in " where VehicleMakeID = 5 order by Name".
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
                
                // The flag column is text; only "T" counts as approved, and null or any other
                // value is read as not approved.
                typeApvd = resultSet.getString(3);
                
                typeApproved = false;
                
                if (typeApvd != null && typeApvd.equals("T")) typeApproved = true;
                
                // Name, ID and flag are appended at the same position in all three lists so the
                // index lookups stay aligned.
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
     * Turns a model name into its ID by a linear search, returning 0 for null or an unknown name;
     * the first match wins, so models sharing a name under different makes resolve to the first
     * loaded.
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
    
    /**
     * Looks up the approval flag for a model name; null or blank names return false at once.
     */
    private boolean getVehicleModelTypeApproved(String vehicleModelName)
    {
        boolean typeApproved = false;
                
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
    
    /**
     * Reloads the standard seating plan drop-down from tblStandardSeatingPlan sorted by
     * description, filtered by the selected make and model where each is chosen; rebuilding fires
     * the chooser's listener.
     */
    private void getStandardSeatingPlans() throws Exception
    {
        standardSeatingPlan.removeAllItems();
        standardSeatingPlanIDs.removeAllElements();
        standardSeatingPlanNames.removeAllElements();
       
        // Blank 'option'
        standardSeatingPlan.addItem("");
        // ID 0 stands for no standard plan.
        standardSeatingPlanIDs.addElement(new Integer(0));
        standardSeatingPlanNames.addElement("");

        String query = 
            " select ID,\t Description" +
            " from" +
            "\t tblStandardSeatingPlan";
            
        // Each selection that is set adds one condition. Example: make ID 2 and model ID 9 give "
        // where VehicleMakeID = 2 and VehicleModelID = 9"; only the model set gives just the model
        // condition.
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
                // Descriptions are trimmed, as they are in the lookup Vector.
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
        // At least 100 pixels wide, 21 pixels high.
        if (width < 100) width = 100;
        standardSeatingPlan.setPreferredSize(new Dimension(width,21));
    }
    
    /**
     * Turns a plan description into its ID by a linear search, returning 0 for null or an unknown
     * description.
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
    
    /**
     * Loads the stored layout text for the selected standard plan into the seating pane; a null
     * selection, as while the list is being rebuilt, looks up ID 0.
     */
    private void loadStandardSeatingPlan() throws Exception
    {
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
        
            // When no row matches, the current layout is left as it is.
            if (resultSet.next())
            {
                seatingPlanText = resultSet.getString(1);
                
                // A null stored text is passed on as an empty string rather than null.
                if (seatingPlanText != null)
                    seatingPlanText = seatingPlanText.trim();
                else
                    seatingPlanText = "";
                
                // Loading replaces the drawn layout and, through the pane's events, updates the
                // seat totals.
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

    /**
     * Sets which order controls the user may change. With security off every right is granted;
     * with it on, the five rights come from the tblAccessRights row for Params.userID, each
     * granted only when its column is "T", and all five are refused when no row exists.
     */
    private void getUserAccessRights() throws Exception
    {
        boolean addVehicleToOrder = false;
        boolean changeOrderSeatingPlan = false;
        boolean changeOrderBuildOptions = false;
        boolean generateOrderBOM = false;
        boolean changeOrderBOM = false;

        if (Params.securityEnabled)
        {
            // The user ID is escaped with SQLStringFormat and quoted before going into the query.
            String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'";

            String query = " select AddVehicleToOrder,\t" +
                    "     ChangeOrderSeatingPlan,\t" +
                    "     ChangeOrderBuildOptions,\t" +
                    "     GenerateOrderBOM,\t" +
                    "     ChangeOrderBOM " +
                    "from   tblAccessRights " +
                    "where  UserID = "
                    + usrID;

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                // Only the first matching row is read.
                if (resultSet.next())
                {
                    String addVehicleToOrdr = resultSet.getString(1);
                    String changeOrdrSeatingPlan = resultSet.getString(2);
                    String changeOrdrBuildOptions = resultSet.getString(3);
                    String generateOrdrBOM = resultSet.getString(4);
                    String changeOrdrBOM = resultSet.getString(5);

                    if ((addVehicleToOrdr != null) && addVehicleToOrdr.equals("T"))
                        addVehicleToOrder = true;
                    else
                        addVehicleToOrder = false;

                    if ((changeOrdrSeatingPlan != null) && changeOrdrSeatingPlan.equals("T"))
                        changeOrderSeatingPlan = true;
                    else
                        changeOrderSeatingPlan = false;

                    if ((changeOrdrBuildOptions != null) && changeOrdrBuildOptions.equals("T"))
                        changeOrderBuildOptions = true;
                    else
                        changeOrderBuildOptions = false;

                    if ((generateOrdrBOM != null) && generateOrdrBOM.equals("T"))
                        generateOrderBOM = true;
                    else
                        generateOrderBOM = false;

                    if ((changeOrdrBOM != null) && changeOrdrBOM.equals("T"))
                        changeOrderBOM = true;
                    else
                        changeOrderBOM = false;
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        else
        {
            // Without security every control stays usable.
            addVehicleToOrder = true;
            changeOrderSeatingPlan = true;
            changeOrderBuildOptions = true;
            generateOrderBOM = true;
            changeOrderBOM = true;
        }

        // Applied after both branches, so the controls always reflect the rights just worked out.
        getVehicle.setEnabled(addVehicleToOrder);

        seatingPlan.setEditable(changeOrderSeatingPlan);

        // The one build options right controls both option lists and all four of their add and
        // delete buttons.
        addBuildOptions.setEnabled(changeOrderBuildOptions);
        deleteBuildOptions.setEnabled(changeOrderBuildOptions);
        buildOptions.setEditable(changeOrderBuildOptions);

        seatingBuildOptions.setEditable(changeOrderBuildOptions);
        addSeatingBuildOptions.setEnabled(changeOrderBuildOptions);
        deleteSeatingBuildOptions.setEnabled(changeOrderBuildOptions);

        // Generating and changing the bill of materials are separate rights passed to its panel.
        billOfMaterials.setAccess(generateOrderBOM, changeOrderBOM);
    }

    /**
     * Lets the user pick a PDF for the finalised job card. The chooser opens on the current file
     * when that path exists, and otherwise in the working directory; cancelling leaves the field
     * unchanged.
     */
    private void getFinalisedJobCardFile()
    {
        JFileChooser fc = new JFileChooser();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "PDF Files", "pdf");

        fc.setFileFilter(filter);

        if (!finalisedJobCardFile.getText().equals(""))
        {
            File currentFile = new File(finalisedJobCardFile.getText());

            // A path that no longer exists falls back to the working directory rather than being
            // preselected.
            if (currentFile.exists())
                fc.setSelectedFile(currentFile);
            else
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        // Only an approved choice writes the full path into the field, which save() later stores.
        if (fc.showOpenDialog(this.parentDialog) == JFileChooser.APPROVE_OPTION)
            finalisedJobCardFile.setText(fc.getSelectedFile().getPath());
    }

    /**
     * Opens the stored job card file with the desktop's default application; an empty field does
     * nothing, and failures such as a missing file are shown in a message box.
     */
    private void viewFinalisedJobCardFile()
    {
        if (!finalisedJobCardFile.getText().equals(""))
        {
            try
            {
                File f = new File(finalisedJobCardFile.getText());
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Same chooser rules as getFinalisedJobCardFile, for the completed survey form.
     */
    private void getCompletedCustSatisfactionSurveyFile()
    {
        JFileChooser fc = new JFileChooser();

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "PDF Files", "pdf");

        fc.setFileFilter(filter);

        if (!completedCustSatisfactionSurveyFile.getText().equals(""))
        {
            File currentFile = new File(completedCustSatisfactionSurveyFile.getText());

            if (currentFile.exists())
                fc.setSelectedFile(currentFile);
            else
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (fc.showOpenDialog(this.parentDialog) == JFileChooser.APPROVE_OPTION)
            completedCustSatisfactionSurveyFile.setText(fc.getSelectedFile().getPath());
    }

    /**
     * Same viewing rules as viewFinalisedJobCardFile, for the completed survey form.
     */
    private void viewCompletedCustSatisfactionSurveyFile()
    {
        if (!completedCustSatisfactionSurveyFile.getText().equals(""))
        {
            try
            {
                File f = new File(completedCustSatisfactionSurveyFile.getText());
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Maps the seating pane's wheelbase text to a count of front passenger seats: each Double text
     * gives 2, Single gives 1, No Front Passenger gives 0, and any other text, including null,
     * gives 0.
     */
    private int getWheelbaseFrontSeats()
    {
        int frontSeats = 0;
        String wheelbase = seatingPlan.getWheelbase();

        // The literal is on the left of equals, so a null wheelbase simply matches nothing.
        if ("Standard Wheelbase, Double Front Passenger".equals(wheelbase))
            frontSeats = 2;
        else if ("Standard Wheelbase, Single Front Passenger".equals(wheelbase))
            frontSeats = 1;
        else if ("Standard Wheelbase, No Front Passenger".equals(wheelbase))
            frontSeats = 0;
        else if ("Long Wheelbase, Double Front Passenger".equals(wheelbase))
            frontSeats = 2;
        else if ("Long Wheelbase, Single Front Passenger".equals(wheelbase))
            frontSeats = 1;
        else if ("Long Wheelbase, No Front Passenger".equals(wheelbase))
            frontSeats = 0;

        return frontSeats;
    }

    /**
     * Rewrites the editor's body HTML into simpler tags for the job card report. Example: a colour
     * span for #ff0000 becomes <font color="#ff0000">, <strong> becomes <b> and <em> becomes <i>;
     * closing span tags are left unchanged. An empty body returns an empty string.
     */
    private String getHTMLRequirements()
    {
        // get bodytext of JEditor panel and do some replacements to get appear correctly in Crystal Reports
        String requirements = "";

        // The body text is read twice; the conversions work on the second copy.
        if (!requirementNotes.getBodyText().equals(""))
        {
            requirements = requirementNotes.getBodyText();

            // replace everything after font color but before the ;
            requirements = requirements.replaceAll("<span style=\" color: ([^<]*);\">", "<font color=\"$1\">");
            // Only spans whose style is exactly this underline text are converted.
            requirements = requirements.replaceAll("<span style=\" text-decoration: underline;\">", "<u>");
            requirements = requirements.replaceAll("<strong>", "<b>");
            requirements = requirements.replaceAll("</strong>", "</b>");
            requirements = requirements.replaceAll("<em>", "<i>");
            requirements = requirements.replaceAll("</em>", "</i>");
        }

        return requirements;
    }

    /**
     * Called by save() only after a new order is inserted. It does nothing without an enquiry date
     * or when all four follow-up settings are zero; otherwise it asks the user, then queues one
     * email in tblEmail for each letter whose ID and day count are both non-zero.
     */
    private void followUpEmail() throws Exception
    {
        // check if we have a receieved date, if not there is nothing to do
        //
        if (enquiryReceivedDate.getSelectedDate() == null)
            return;

        // check if we have follow-ups setup, if not then no followup
        //
        int enquiryStandardLetterID1 = 0;
        // Zero means a setting is not configured, and stays zero when no parameters row exists.
        int enquiryLetter1Days = 0;
        int enquiryStandardLetterID2 = 0;
        int enquiryLetter2Days = 0;

        // Settings come from the single tblParameters row with ID 1.
        String query = " select EnquiryStandardLetterID1, " +
                "       EnquiryLetter1Days, " +
                "       EnquiryStandardLetterID2, " +
                "       EnquiryLetter2Days " +
                "from   tblParameters " +
                "where  ID = 1";

        try
        {
            // Read on db_statement2, leaving db_statement free for the inserts below.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

            if (resultSet.next())
            {
                enquiryStandardLetterID1 = resultSet.getInt(1);
                enquiryLetter1Days = resultSet.getInt(2);
                enquiryStandardLetterID2 = resultSet.getInt(3);
                enquiryLetter2Days = resultSet.getInt(4);
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // With nothing configured the user is not asked at all.
        if ((enquiryStandardLetterID1 == 0) && (enquiryLetter1Days == 0) && (enquiryStandardLetterID2 == 0) && (enquiryLetter2Days == 0))
            return;

        // got here then we have followups setup, so ask the user if they want to automatically send followups
        //
        int option = JOptionPane.showConfirmDialog(Params.frame,
                "Do you want to automatically send follow-up emails",
                "Follow-up Emails",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        // Any answer other than Yes, including closing the box, sends nothing.
        if (option != JOptionPane.YES_OPTION)
            return;

        // A letter is queued only when both its ID and its day count are set; a half-set letter is
        // skipped even though the question was asked.
        if ((enquiryStandardLetterID1 != 0) && (enquiryLetter1Days != 0))
        {
            try
            {
                // format send date
                LightDateTimeField sendDateTime = new LightDateTimeField();
                // LightDateTimeField produces the database form of the send time used in the
                // insert.
                sendDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                // The send time is the current time moved on by the day count, then set to
                // 09:00:00; Calendar.add carries across months. Example: 28 January plus 7 days
                // gives 4 February at 09:00.
                sendDateTime.setDateTime(Params.getCurrentTime());

                // now add the number of days on
                sendDateTime.getDateTime().add(Calendar.DATE, enquiryLetter1Days);

                // now set the time to 9am
                sendDateTime.getDateTime().set(Calendar.HOUR_OF_DAY, 9);
                sendDateTime.getDateTime().set(Calendar.MINUTE, 0);
                sendDateTime.getDateTime().set(Calendar.SECOND, 0);

                // Message text is built from the standard letter for the customer's first contact,
                // the customer and this order.
                String messageText = StandardLetterDetails.getStandardLetterText(enquiryStandardLetterID1, customer.getFirstContactID(), customer.getCustomerID(), this.orderID);
                // The subject carries the order reference, which save() has already set for a new
                // order.
                String subject = "Red Kite Enquiry Ref:" + orderReference.getText();

                // A fresh ID for the email row comes from IDGenerator.
                long emailID = IDGenerator.getID("tblEmail", "ID");

                // save the custom text to the email queue
                String saveStatement = " insert into tblEmail" +
                        "   (ID," +
                        "    SendDateTime," +
                        "    ToList," +
                        "    Subject," +
                        "    Importance," +
                        "    Status," +
                        "    MessageText)" +
                        " values (" +
                        emailID + "," +
                        sendDateTime.getDBDateTime() + "," +
                        "'" + StringManager.SQLStringFormat(customer.getFirstContactEmailAddress()) + "'," +
                        "'" + StringManager.SQLStringFormat(subject) + "'," +
                        0 + "," +
                        0 + "," +
                        "'" + StringManager.SQLStringFormat(messageText) + "')";

                // The email goes to the first contact's address, with importance and status both
                // written as 0.
                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        // Second letter, with the same rules and timing as the first but its own day count.
        if ((enquiryStandardLetterID2 != 0) && (enquiryLetter2Days != 0))
        {
            try
            {
                // format send date
                LightDateTimeField sendDateTime = new LightDateTimeField();
                sendDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                sendDateTime.setDateTime(Params.getCurrentTime());

                // now add the number of days on
                sendDateTime.getDateTime().add(Calendar.DATE, enquiryLetter2Days);

                // now set the time to 9am
                sendDateTime.getDateTime().set(Calendar.HOUR_OF_DAY, 9);
                sendDateTime.getDateTime().set(Calendar.MINUTE, 0);
                sendDateTime.getDateTime().set(Calendar.SECOND, 0);

                String messageText = StandardLetterDetails.getStandardLetterText(enquiryStandardLetterID2, customer.getFirstContactID(), customer.getCustomerID(), this.orderID);
                String subject = "Red Kite Enquiry Ref:" + orderReference.getText();

                long emailID = IDGenerator.getID("tblEmail", "ID");

                // save the custom text to the email queue
                String saveStatement = " insert into tblEmail" +
                        "   (ID," +
                        "    SendDateTime," +
                        "    ToList," +
                        "    Subject," +
                        "    Importance," +
                        "    Status," +
                        "    MessageText)" +
                        " values (" +
                        emailID + "," +
                        sendDateTime.getDBDateTime() + "," +
                        "'" + StringManager.SQLStringFormat(customer.getFirstContactEmailAddress()) + "'," +
                        "'" + StringManager.SQLStringFormat(subject) + "'," +
                        0 + "," +
                        0 + "," +
                        "'" + StringManager.SQLStringFormat(messageText) + "')";

                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
    }

    /**
     * Sets the read-only total weight to the shown vehicle's gross weight plus both option lists'
     * weights plus the accepted quote's options. Example: 3500 kg vehicle, 120 kg build options,
     * 45 kg seating options and a quote with 2 × 10 kg and 1 × 30 kg options gives 3715 kg.
     */
    public void setTotalWeight() throws Exception
    {
        // get gross weight of vehicle
        float grossVehicleWeight = 0.0f;

        // Only the vehicle panel matching the shown stock type contributes.
        if (vehicleStockType == Vehicle.stockType_SOLD)
            grossVehicleWeight = vehicleSold.getGrossVehicleWeight();

        if (vehicleStockType == Vehicle.stockType_INSTOCK)
            grossVehicleWeight = vehicleStock.getGrossVehicleWeight();

        // get total build option weight
        float buildOptionWeight = buildOptions.getTotalOptionWeight();

        // get total seating build option weight
        float seatingOptionWeight = seatingBuildOptions.getTotalOptionWeight();

        // see if we have an accepted quote and get the weight of the vehicle options for that
        //
        long acceptedQuoteID = 0;

        // A failure finding the accepted quote is ignored and treated as no accepted quote, so the
        // rest of the total is still shown.
        try
        {
            acceptedQuoteID = quotes.getAcceptedQuoteID();
        }
        catch (Exception ex) {}

        // Stays 0 when there is no accepted quote.
        float acceptedQuoteOptionWeight = 0.0f;

        if (acceptedQuoteID > 0)
        {
            // Joins the accepted quote's selected options to their option weights.
            String query = " select tblQuoteVehicleOptions.Quantity,\t" +
                    "     tblVehicleOption.Weight " +
                    "from   tblVehicleOption, " +
                    "       tblQuoteVehicleOptions " +
                    "where  tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and " +
                    "   tblQuoteVehicleOptions.QuoteID = " + acceptedQuoteID;

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

                while (resultSet.next())
                {
                    float quantity = resultSet.getFloat(1);
                    float weight = resultSet.getFloat(2);
                    // Each option adds quantity times its unit weight.
                    acceptedQuoteOptionWeight += (quantity * weight);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        // add them all together
        totalWeight.setAmount(grossVehicleWeight + buildOptionWeight + seatingOptionWeight + acceptedQuoteOptionWeight);
    }

    /**
     * Passes the refresh on to the customer panel's contact history.
     */
    public void refreshContactHistory() throws Exception
    {
        this.customer.refreshContactHistory();
    }
    
    /**
     * save() calls this first, so a throw here stops the save before any database work.
     */
    public void checkMand() throws Exception
    {
        this.customer.checkMand();
    }
    
    /**
     * Opens the stock vehicle chooser with this Order as its owner.
     */
    private void chooseAVehicle()
    {
        this.chooseVehicle = new ChooseVehicle(this, this.parentDialog);
    }
    
    /**
     * Shows a chosen vehicle: keepInStock picks the in-stock card, otherwise the sold card; that
     * panel loads the vehicle and becomes editable, and errors are shown rather than thrown.
     */
    public void showVehicle(Long vehicleID, Boolean keepInStock)
    {
        if (keepInStock)
            this.vehicleStockType = Vehicle.stockType_INSTOCK;
        else
            this.vehicleStockType = Vehicle.stockType_SOLD;

        // The card name is the stock type as text, matching the names used in the constructor.
        vehicleLayout.show(vehiclePanel, "" + this.vehicleStockType);

        try
        {
            if (this.vehicleStockType == Vehicle.stockType_SOLD)
            {
                this.vehicleSold.find(vehicleID);
                this.vehicleSold.setEditable(true);
            }
            else if (this.vehicleStockType == Vehicle.stockType_INSTOCK)
            {
                this.vehicleStock.find(vehicleID);
                this.vehicleStock.setEditable(true);
            }
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves through the parent first so the report reads the stored order, exports the seating
     * plan as a rotated image file, then runs the job card report in preview mode with the chosen
     * sections, seat totals and converted requirements HTML.
     */
    private void previewJobCard(boolean coverPage, boolean seatingAndUpholstery, boolean qcSignOff, boolean bomBuild, boolean bomOptions,
                                boolean bomSeating, boolean chassisUpRate, boolean screenIDCard, int totalSeats, int wheelchairSpaces) throws Exception
    {
        // save any changes before running report
        actionSave();

        // get the seating plan image file
        File seatingPlanImageFile = getJobCardSeatingPlanImageFile();

        Params.crystalReport.runJobCardReport(orderID, coverPage, seatingAndUpholstery, qcSignOff, bomBuild, bomOptions, bomSeating, chassisUpRate, screenIDCard, seatingPlanImageFile.getPath(), totalSeats, wheelchairSpaces, getHTMLRequirements(), CrystalReport.PREVIEW_REPORT, "");
    }

    /**
     * Same steps as previewJobCard, running the report in print mode.
     */
    private void printJobCard(boolean coverPage, boolean seatingAndUpholstery, boolean qcSignOff, boolean bomBuild, boolean bomOptions,
                              boolean bomSeating, boolean chassisUpRate, boolean screenIDCard, int totalSeats, int wheelchairSpaces) throws Exception
    {
        // save any changes before running report
        actionSave();

        // get the seating plan image file
        File seatingPlanImageFile = getJobCardSeatingPlanImageFile();

        Params.crystalReport.runJobCardReport(orderID, coverPage, seatingAndUpholstery, qcSignOff, bomBuild, bomOptions, bomSeating, chassisUpRate, screenIDCard, seatingPlanImageFile.getPath(), totalSeats, wheelchairSpaces, getHTMLRequirements(), CrystalReport.PRINT_REPORT, "");
    }

    /**
     * Returns the reference text as shown, which is blank for an order not yet saved.
     */
    public String getOrderReference()
    {
        return orderReference.getText();
    }

    /**
     * Prepares the screen for use. The lookup lists load in dependency order (makes before models
     * before seating plans, since each filter reads the previous selection), then access rights; a
     * failure there is shown and the remaining loads are skipped, but the sub-panel inits and
     * clear() still run.
     */
    public void init()
    {
        try
        {
            // Statuses and users have no dependencies; makes must be loaded before models.
            getOrderStatus();
            getUsers();
            getVehicleMakes();
            getVehicleModels();
            getStandardSeatingPlans();
            getUserAccessRights();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this.parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Each sub-panel runs its own initialisation after the lookup lists are in place.
        customer.init();
        vehicleSold.init();
        vehicleStock.init();
        vehicleSale.init();
        quotes.init();
        buildOptions.init();
        seatingBuildOptions.init();
        billOfMaterials.init();
        
        // Leaves a blank new order with the enquiry date focused.
        clear();
        this.enquiryReceivedDate.requestFocus();
    }

	/**
	 * Resets the screen to a new blank order: orderID back to 0 so the next save inserts, every
	 * field emptied or set to its first entry, each sub-panel cleared, the vehicle panels locked,
	 * and the blank seating layout reloaded.
	 */
	public void clear()
	{
        //  Clear the user fields.
        orderID                   = 0;
        // The reference is emptied; save() sets a new one on insert.
        orderReference            .setText("");
        enquiryReceivedDate       .setSelectedDate(null);
        // Index 0 is the blank entry in the loaded lists and the first fixed choice in the Params
        // lists.
        orderStatus               .setSelectedIndex(0);
        soldBy                    .setSelectedIndex(0);
        newUsedType               .setSelectedIndex(0);
        // When the make index changes, its listener reloads models and seating plans for no make,
        // and the model reset below then lands on the reloaded blank entry.
        vehicleMake               .setSelectedIndex(0);
        vehicleModel              .setSelectedIndex(0);
        // Failures from clearing number and amount fields are ignored so the rest of the clear
        // still runs.
        try  { numberOfSeats      .setNumber("");    } catch (Exception e) {}
        paymentType               .setSelectedIndex(0);
        expectedPurchaseDate      .setSelectedDate(null);
        requiredDeliveryDate      .setSelectedDate(null);
        budget                    .setText("");
        // Resetting the chooser may load a layout through its listener; the blank layout loaded
        // below replaces it.
        standardSeatingPlan       .setSelectedIndex(0);
        requirementNotes          .setText("");
        orderNotes                .setText("");

        // Floor and soft trim return to index 0; the comment fields are emptied but their
        // editability only changes through the combo listeners.
        floorType                 .setSelectedIndex(0);
        floorTypeComment          .setText("");
        softTrimType              .setSelectedIndex(0);
        softTrimTypeComment       .setText("");

        seatbelts                 .setSelected(false);
        headrests                 .setSelected(false);
        hardbacksToAllRearSeats   .setSelected(false);
        armrestToSeatOne          .setSelected(false);
        seatingAndUpholsteryNotes .setText("");

        buildNotes                .setText("");
        upRateChassis             .setSelected(false);
        // Amount fields are cleared with empty strings; failures are ignored.
        try  { upRateChassisFrom  .setAmount(""); } catch (Exception e) {}
        try  { upRateChassisTo    .setAmount(""); } catch (Exception e) {}
        try  { totalWeight        .setAmount(""); } catch (Exception e) {}
        inHousePDI                .setSelected(false);
        tachographAndCalibration  .setSelected(false);
        signwriting               .setSelected(false);
        paintCode                 .setText("");
        paintShop                 .setText("");
        paintworkInstructions     .setText("");
        finalisedJobCardFile              .setText("");
            custSatisfactionSurveySent        .setSelectedDate(null);
            completedCustSatisfactionSurveyFile        .setText("");

        //  Clear all the sub components.
        customer.clear();

        // Both vehicle panels are emptied and locked until a vehicle is found or chosen.
        vehicleSold.clear();
        vehicleSold.setEditable(false);
        vehicleStock.clear();
        vehicleStock.setEditable(false);

        // Load the standard blank seating plan text.
	    seatingPlan.loadSavedLayout(blankSeatingPlanText);

	    // Sub-panels are cleared after the blank seating layout is in place.
	    vehicleSale         .clear();
	    quotes              .clear();
	    buildOptions        .clear();
	    seatingBuildOptions .clear();
	    billOfMaterials     .clear();
	    // Not found, so modified() compares against empty defaults rather than a stored row.
	    foundOrder          = false;
	    // Reset after the layout loads so any change events fired by loading do not count as
	    // edits.
	    seatingPlanModified = false;

		enquiryReceivedDate.requestFocus();
	}

	/**
	 * Called for a new order: with security on and a user other than SYSTEM logged in, the sales
	 * person defaults to that user's name.
	 */
	public void add()
	{
		// If security is enabled then set the sold by name to that of the logged in user as the
		// default.  if not then just leave at the top of the drop down list.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			soldBy.setSelectedItem(Params.userName);
	}

    /**
     * Sets the order to load, then reads it.
     */
    public void find(long orderID) throws Exception
    {
        this.orderID = orderID;
        find();
    }

    /**
     * Loads the order with the current orderID. One query reads the tblOrder row with its status,
     * make and model names and the linked vehicle's stock flag through left joins, so a missing
     * lookup gives null rather than no row. When found, the sub-panels load their parts and the
     * total weight is worked out; when not found, the fields are left as they were and the sold
     * vehicle card is shown.
     */
    public void find() throws Exception
    {
	    // Make, model and plan text are read now but applied after the query, in the order the
	    // listeners require.
	    long   customerID  = 0, vehicleID = 0;
	    String stockVehicleFlag;
	    String make         = "";
	    String model        = "";
	    String planText     = "";

		// Reset first so a missing row or a failure leaves the order marked as not found.
		foundOrder = false;
        // Both vehicle panels are locked until the matching one loads a vehicle below.
        vehicleSold.setEditable(false);
        vehicleStock.setEditable(false);

        // The column order here must match the index reads below, 1 to 40, one for one.
        String query
            = " select tblOrder.CustomerID,"
            + "\t tblOrder.VehicleID,"
            + "        tblVehicle.StockVehicle,"
            + "\t tblOrder.Reference,"
            + "\t tblOrder.EnquiryReceivedDate,"
            + "\t tblOrderStatus.Name,"
            + "\t tblOrder.SoldBy,"
            + "\t tblOrder.NewOrUsed,"
            + "\t tblVehicleMake.Name,"
            + "\t tblVehicleModel.Name,"
            + "\t tblOrder.NumberOfSeats,"
            + "\t tblOrder.PaymentType,"
            + "\t tblOrder.ExpectedPurchaseDate,"
            + "\t tblOrder.RequiredDeliveryDate,"
            + "\t tblOrder.Budget,"
            + "\t tblOrder.RequirementNotes,"
            + "\t tblOrder.Notes,"
            + "\t tblOrder.SeatingPlanText,"
            + "\t tblOrder.FloorType,"
            + "\t tblOrder.FloorTypeComment,"
            + "\t tblOrder.SoftTrimType,"
            + "\t tblOrder.SoftTrimTypeComment,"
            + "\t tblOrder.Seatbelts,"
            + "\t tblOrder.Headrests,"
            + "\t tblOrder.HardbacksToAllRearSeats,"
            + "\t tblOrder.ArmrestToSeatOne,"
            + "\t tblOrder.UpRateChassis,"
            + "\t tblOrder.UpRateChassisFrom,"
            + "\t tblOrder.UpRateChassisTo,"
            + "\t tblOrder.InHousePDI,"
            + "\t tblOrder.TachographAndCalibration,"
            + "\t tblOrder.Signwriting,"
            + "\t tblOrder.PaintCode,"
            + "\t tblOrder.PaintShop,"
            + "\t tblOrder.PaintworkInstructions,"
            + "\t tblOrder.SeatingAndUpholsteryNotes,"
            + "\t tblOrder.BuildNotes,"
            + "        tblOrder.FinalisedJobCardFile,"
            + "        tblOrder.CustSatisfactionSurveySent,"
            + "        tblOrder.CompletedCustSatisfactionSurvey"

            + " from\t (((tblOrder left join tblOrderStatus on\t tblOrderStatus.ID = tblOrder.OrderStatusID)"
            + " left join tblVehicleMake on\t tblVehicleMake.ID = tblOrder.VehicleMakeID)"
            + " left join tblVehicleModel on\t tblVehicleModel.ID = tblOrder.VehicleModelID)"
            + " left join tblVehicle on     tblVehicle.ID = tblOrder.VehicleID"

            + " where\t tblOrder.ID = " + orderID;

	    try
	    {
		    // Only the first row is read; ID is expected to pick out one order.
		    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		    // Fields are filled straight from the row; text values are trimmed afterwards.
		    if (resultSet.next())
		    {
		        customerID              =           resultSet.getLong(1);
		    	vehicleID               =           resultSet.getLong(2);
		        // StockVehicle comes from the joined vehicle and is null when the order has no
		        // vehicle.
		        stockVehicleFlag        =           resultSet.getString(3);
            	orderReference          .setText(   resultSet.getString(4));
		    	enquiryReceivedDate     .setSelectedDate(resultSet.getDate(5) );
            	// Status and sales person are selected by name, so they show only if the stored
            	// names match loaded entries.
            	orderStatus             .setSelectedItem(   resultSet.getString(6));
            	soldBy                  .setSelectedItem(   resultSet.getString(7));
        		// Stored indexes go straight back into their combos, so they rely on the Params
        		// list order staying fixed.
        		newUsedType             .setSelectedIndex(  resultSet.getInt(8));
        		make                    =           resultSet.getString(9);
        		model                   =           resultSet.getString(10);
        		numberOfSeats           .setNumber( resultSet.getInt(11));
        		paymentType             .setSelectedIndex(  resultSet.getInt(12));
	            expectedPurchaseDate    .setSelectedDate(resultSet.getDate(13));
	            requiredDeliveryDate    .setSelectedDate(resultSet.getDate(14));
        		budget                  .setText(           resultSet.getString(15));
        		String requirementsNotes=                   resultSet.getString(16);
        		orderNotes              .setText(           resultSet.getString(17));
        		// Seating plan text is held until the make and model have been set.
        		planText                =           		resultSet.getString(18);
        		floorType               .setSelectedIndex(  resultSet.getInt(19));
        		floorTypeComment        .setText(           resultSet.getString(20));
        		softTrimType            .setSelectedIndex(  resultSet.getInt(21));
        		softTrimTypeComment     .setText(           resultSet.getString(22));

        		// Check box flags are read as text and turned into ticks below.
        		String seatbelts                =           resultSet.getString(23);
        		String headrests                =           resultSet.getString(24);
        		String hardbacksToAllRearSeats  =           resultSet.getString(25);
        		String armrestToSeatOne         =           resultSet.getString(26);
        		String upRateChassis            =           resultSet.getString(27);

        		// Chassis up-rate weights are read as floats; a database null reads as 0.
        		upRateChassisFrom               .setAmount( resultSet.getFloat(28));
        		upRateChassisTo                 .setAmount( resultSet.getFloat(29));
        		String inHousePDI               =           resultSet.getString(30);
        		String tachographAndCalibration =           resultSet.getString(31);
        		String signwriting              =           resultSet.getString(32);

        		paintCode                       .setText(   resultSet.getString(33));
        		paintShop                       .setText(   resultSet.getString(34));
        		paintworkInstructions           .setText(   resultSet.getString(35));

        		seatingAndUpholsteryNotes       .setText(   resultSet.getString(36));
        		buildNotes                      .setText(   resultSet.getString(37));

        		finalisedJobCardFile	            				    .setText(resultSet.getString(38));

		    	custSatisfactionSurveySent    							    .setSelectedDate(resultSet.getDate(39) );
        		completedCustSatisfactionSurveyFile        				.setText(resultSet.getString(40));
		        // Text fields are trimmed after loading, skipping those already empty, so trailing
		        // padding from the database is not shown or saved back.
		        if (!orderReference.    getText().equals(""))    orderReference.    setText(orderReference.    getText().trim());
		        if (!budget.            getText().equals(""))    budget.            setText(budget.            getText().trim());
		        if (!orderNotes.        getText().equals(""))    orderNotes.        setText(orderNotes.        getText().trim());
		        if (!floorTypeComment.  getText().equals(""))    floorTypeComment.  setText(floorTypeComment.  getText().trim());
		        if (!softTrimTypeComment.getText().equals(""))    softTrimTypeComment.setText(softTrimTypeComment.getText().trim());
		        if (!paintCode.         getText().equals(""))    paintCode.         setText(paintCode.         getText().trim());
		        if (!paintShop.         getText().equals(""))    paintShop.         setText(paintShop.         getText().trim());
		        if (!paintworkInstructions. getText().equals(""))paintworkInstructions.setText(paintworkInstructions.getText().trim());
		        if (!seatingAndUpholsteryNotes.  getText().equals(""))    seatingAndUpholsteryNotes.  setText(seatingAndUpholsteryNotes.  getText().trim());
		        if (!buildNotes.        getText().equals(""))    buildNotes.        setText(buildNotes.        getText().trim());
		        
		        if (!finalisedJobCardFile.      getText().equals(""))    finalisedJobCardFile.      setText(finalisedJobCardFile.      getText().trim());
		        if (!completedCustSatisfactionSurveyFile. getText().equals(""))    completedCustSatisfactionSurveyFile.setText(completedCustSatisfactionSurveyFile.getText().trim());
		        
            	// place the requirements notes into the editor
	            if ((requirementsNotes != null) && !requirementsNotes.equals("")) {
		            // Empty or null stored notes skip this, leaving whatever text the editor
		            // already holds.
		            requirementNotes.setText(requirementsNotes.trim());
	            	// Moves the caret to the start so the top of long notes is shown.
	            	requirementNotes.setCaretPosition(0);	// set to top
	            }
            	
        		// Check whether there is a saved seating plan text value.
        		if (planText != null)
        		{
        		    // Null plan text becomes an empty string so loadSavedLayout always gets a
        		    // value.
        		    planText = planText.trim();
        		}
        		else planText = "";

        		// Set the built in options checkboxes.
        		if ((seatbelts != null)               && seatbelts              .equals("T")) this.seatbelts              .setSelected(true); else this.seatbelts              .setSelected(false);
        		// Each option is ticked only when its stored flag is exactly "T"; null or anything
        		// else unticks it.
        		if ((headrests != null)               && headrests              .equals("T")) this.headrests              .setSelected(true); else this.headrests              .setSelected(false);
        		if ((hardbacksToAllRearSeats != null) && hardbacksToAllRearSeats.equals("T")) this.hardbacksToAllRearSeats.setSelected(true); else this.hardbacksToAllRearSeats.setSelected(false);
        		if ((armrestToSeatOne != null)        && armrestToSeatOne       .equals("T")) this.armrestToSeatOne       .setSelected(true); else this.armrestToSeatOne       .setSelected(false);
        		if ((upRateChassis != null)           && upRateChassis          .equals("T")) this.upRateChassis          .setSelected(true); else this.upRateChassis          .setSelected(false);
        		if ((inHousePDI != null)              && inHousePDI             .equals("T")) this.inHousePDI             .setSelected(true); else this.inHousePDI             .setSelected(false);
        		if ((tachographAndCalibration != null)&& tachographAndCalibration.equals("T")) this.tachographAndCalibration.setSelected(true); else this.tachographAndCalibration.setSelected(false);
        		if ((signwriting != null)             && signwriting            .equals("T")) this.signwriting            .setSelected(true); else this.signwriting            .setSelected(false);

        		// A vehicle flagged "T" is in stock; no vehicle or any other value means sold.
        		if ((stockVehicleFlag != null)&& stockVehicleFlag.equals("T"))
	   	    		vehicleStockType = Vehicle.stockType_INSTOCK;
        		else
	   	    		vehicleStockType = Vehicle.stockType_SOLD;
        		// Set only after every column has been read without error.
        		foundOrder = true;
		    }
  	        // Closed whether or not a row was found.
  	        resultSet.close();
	    }
	    catch (SQLException e)
	    {
			throw new Exception(e.getMessage() +" ["+e.getSQLState()+"] Database error code:"+e.getErrorCode());
	    }

        // If an order is found then update the data in the navigation panels.
        if (foundOrder)
        {
	        // Make first: its listener reloads the model list for that make, so the model name set
	        // next can be found.
	        this.vehicleMake .setSelectedItem(make);
	        // Setting the model rebuilds the standard plan list, which may load a standard layout;
	        // the saved layout below replaces it.
	        this.vehicleModel.setSelectedItem(model);

	        try
	        {
	        	// Customer ID 0 means no customer is linked, so nothing is loaded or passed to the
	        	// quotes panel.
	        	if (customerID > 0)
	        	{
			        customer.find(customerID, orderID);
            		quotes.setCustomerID(customerID);
	        	}
	        	// Only the panel matching the stock flag loads the vehicle and is unlocked.
	        	if (vehicleID > 0)
			    {
	            	if      (vehicleStockType == Vehicle.stockType_SOLD)
			        {
			            vehicleSold.find(vehicleID);
			            vehicleSold.setEditable(true);
			        }
		            else if (vehicleStockType == Vehicle.stockType_INSTOCK)
		            {
		                vehicleStock.find(vehicleID);
		                vehicleStock.setEditable(true);
		            }
			    }

			    // Load the seating plan for this enquiry/order from the current plan text.
			    seatingPlan.loadSavedLayout(planText);
			    // Cleared after the stored layout loads, so loading is not counted as an edit.
			    seatingPlanModified = false;

    		    // Each sub-panel loads its own rows for this order.
    		    vehicleSale     .find(orderID);
    		    quotes          .find(orderID);
    		    buildOptions    .find(orderID);
    		    seatingBuildOptions .find(orderID);
    		    billOfMaterials .find(orderID);

    		    // Worked out last, because it reads weights from the vehicle panel and both option
    		    // lists just loaded.
    		    setTotalWeight();

	        }
	        catch (Exception e)
            {
		        // Rethrow the error message so that can be intercepted by the caller.
		    	throw e;
	        }

        }
        else
        	vehicleStockType = Vehicle.stockType_SOLD;

        // Show the vehicle card that matches the stock type.
        vehicleLayout.show(vehiclePanel, ""+vehicleStockType);

		// Focus returns to the enquiry date after every find.
		enquiryReceivedDate.requestFocus();
    }

  /**
   * Saves the order and returns its ID. It checks mandatory fields, decides insert or update by
   * whether a tblOrder row already has orderID, saves the customer and any linked vehicle, writes
   * the order row, then saves the sale, vehicle link, quotes, both option lists and bill of
   * materials, and queues follow-up emails only for a new order.
   */
  public long save() throws Exception {

    // Insert unless the lookup below finds an existing row.
    boolean insert = true;
    try {
      // A mandatory field failure stops the save before any database work.
      checkMand();
    }
    catch (Exception me) {
      throw me;
    }

    // Search for current order. Does order already exist ?

    String select = "select 0 from tblOrder where ID = " + orderID;
    // Any row for this ID means the order already exists and is updated.
    ResultSet resultSet;
    try {
      resultSet = DatabaseManager.executeQuery("db_statement",
                                               select);
      if (resultSet.next()) {
        insert = false;
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }

    // Stay 0 when the customer or vehicle save gives nothing; 0 is written to the row as no link.
    long customerID = 0;
    long vehicleID = 0;

    // save customer
    try {
      // The customer is saved first because its ID goes into the order row, and the quotes panel
      // is told it.
      customerID = customer.save();
      quotes.setCustomerID(customerID);

      // vehicle has been sold
      if (vehicleStockType == Vehicle.stockType_SOLD) {

        // save the vehicle only if it already has an ID
        if (vehicleSold.getVehicleID() > 0) {
          // A vehicle with no ID is not saved, leaving vehicleID 0 in the order row.
          vehicleID = vehicleSold.save();
        }

        // vehicle is still in stock
      }
      else if (vehicleStockType == Vehicle.stockType_INSTOCK) {

        // save the vehicle only if it already has an ID
        if (vehicleStock.getVehicleID() > 0) {
          vehicleID = vehicleStock.save();
        }
      }
    }
    catch (Exception ex) {
      throw ex;
    }

    /*
     * Do the actual saving of the details of the order
     */

    String orderReference = null;
    // Each text column starts as null and becomes a quoted, escaped literal only when its field
    // has text. Example: budget "5000" becomes '5000', while an empty budget stays null and is
    // written as SQL NULL.
    String budget = null;
    String requirementNotes = null;
    String orderNotes = null;
    // The layout text always comes from the pane, so it is quoted whenever the pane returns text.
    String seatingPlanText = seatingPlan.getSavedLayout();
    String floorTypeComment = null;
    String softTrimTypeComment = null;
    String paintCode = null;
    String paintShop = null;
    String paintworkInstructions = null;
    String seatingAndUpholsteryNotes = null;
    String buildNotes = null;
    String finalisedJobCardFile = null;
    String completedCustSatisfactionSurveyFile = null;

    // clean fields ready for sql insertion
    if (!this.orderReference.getText().equals("")) {
      orderReference = "'" +
          StringManager.SQLStringFormat(this.orderReference.getText()) + "'";
    }

    if (!this.budget.getText().equals("")) {
      budget = "'" +
          StringManager.SQLStringFormat(this.budget.getText()) + "'";
    }

    if (!this.requirementNotes.getText().equals("")) {
      requirementNotes = "'" +
          StringManager.SQLStringFormat(this.requirementNotes.getText()) + "'";
    }

    if (!this.orderNotes.getText().equals("")) {
      orderNotes = "'" +
          StringManager.SQLStringFormat(this.orderNotes.getText()) + "'";
    }

    if (seatingPlanText != null) {
      seatingPlanText = "'" + StringManager.SQLStringFormat(seatingPlanText) +
          "'";
    }

    if (!this.floorTypeComment.getText().equals("")) {
      floorTypeComment = "'" +
          StringManager.SQLStringFormat(this.floorTypeComment.getText()) + "'";
    }

    if (!this.softTrimTypeComment.getText().equals("")) {
      softTrimTypeComment = "'" +
          StringManager.SQLStringFormat(this.softTrimTypeComment.getText()) +
          "'";
    }

    if (!this.paintCode.getText().equals("")) {
      paintCode = "'" +
          StringManager.SQLStringFormat(this.paintCode.getText()) + "'";
    }

    if (!this.paintShop.getText().equals("")) {
      paintShop = "'" +
          StringManager.SQLStringFormat(this.paintShop.getText()) + "'";
    }

    if (!this.paintworkInstructions.getText().equals("")) {
      paintworkInstructions = "'" +
          StringManager.SQLStringFormat(this.paintworkInstructions.getText()) +
          "'";
    }

    if (!this.seatingAndUpholsteryNotes.getText().equals("")) {
      seatingAndUpholsteryNotes = "'" +
          StringManager.SQLStringFormat(this.seatingAndUpholsteryNotes.getText()) +
          "'";
    }

    if (!this.buildNotes.getText().equals("")) {
      buildNotes = "'" +
          StringManager.SQLStringFormat(this.buildNotes.getText()) + "'";
    }


    if (!this.finalisedJobCardFile.getText().equals("")) {
      finalisedJobCardFile = "'" +
          StringManager.SQLStringFormat(this.finalisedJobCardFile.getText()) +
          "'";
    }

    if (!this.completedCustSatisfactionSurveyFile.getText().equals("")) {
      completedCustSatisfactionSurveyFile = "'" +
          StringManager.SQLStringFormat(this.completedCustSatisfactionSurveyFile.getText()) +
          "'";
    }

    // Index 0 is the blank entry, so it is stored as NULL rather than an empty name.
    String soldBy = null;
    if (this.soldBy.getSelectedIndex() > 0) {
      soldBy = "'" +
          StringManager.SQLStringFormat( (String) this.soldBy.getSelectedItem()) +
          "'";
    }

    // Each picker date is turned into its database form through a LightDateField; setDate failures
    // are ignored and the field is used as it stands.
    LightDateField enquiryReceivedDate = new LightDateField();
    enquiryReceivedDate.setDisplayFormat(Params.dateFormat,
                                         Params.dateDelimiter,
                                         Params.dateDBFormat);
    try {
      enquiryReceivedDate.setDate(this.enquiryReceivedDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField expectedPurchaseDate = new LightDateField();
    expectedPurchaseDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
    try {
      expectedPurchaseDate.setDate(this.expectedPurchaseDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField requiredDeliveryDate = new LightDateField();
    requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
    try {
      requiredDeliveryDate.setDate(this.requiredDeliveryDate.getSelectedDate());
    }
    catch (Exception e) {}

    LightDateField custSatisfactionSurveySent = new LightDateField();
    custSatisfactionSurveySent.setDisplayFormat(Params.dateFormat,
                                                Params.dateDelimiter,
                                                Params.dateDBFormat);
    try {
      custSatisfactionSurveySent.setDate(this.custSatisfactionSurveySent.getSelectedDate());
    }
    catch (Exception e) {}

    // Check boxes are written as quoted 'T' or 'F', the values find() and modified() read back.
    String seatbelts = "'F'";
    if (this.seatbelts.isSelected()) {
      seatbelts = "'T'";
    }

    String headrests = "'F'";
    if (this.headrests.isSelected()) {
      headrests = "'T'";
    }

    String hardbacksToAllRearSeats = "'F'";
    if (this.hardbacksToAllRearSeats.isSelected()) {
      hardbacksToAllRearSeats = "'T'";
    }

    String armrestToSeatOne = "'F'";
    if (this.armrestToSeatOne.isSelected()) {
      armrestToSeatOne = "'T'";
    }

    String upRateChassis = "'F'";
    if (this.upRateChassis.isSelected()) {
      upRateChassis = "'T'";
    }

    String inHousePDI = "'F'";
    if (this.inHousePDI.isSelected()) {
      inHousePDI = "'T'";
    }

    String tachographAndCalibration = "'F'";
    if (this.tachographAndCalibration.isSelected()) {
      tachographAndCalibration = "'T'";
    }

    String signwriting = "'F'";
    if (this.signwriting.isSelected()) {
      signwriting = "'T'";
    }

    // Built as either an insert with the column list and values in matching order, or an update of
    // the same columns; a change to one list must be made in the same place in the other.
    String saveStatement = "";

    // new order
    if (insert) {

      // get a free order unique identifier
      try {
        // A new order takes a fresh ID from IDGenerator, which becomes orderID for the rest of the
        // save and for later saves of this order.
        orderID = IDGenerator.getID("tblOrder", "ID");
        // Always a new reference: one still shown after a failed save went back to
        // tblNextReference in its rollback, and would be handed out twice.
        this.orderReference.setText(StringManager.padStringLeft(IDGenerator.getReference("tblOrder", "Reference") + "",
            6, '0'));
        // The new reference is zero-padded to six characters, so 42 becomes 000042, then quoted
        // for the insert.
        orderReference = "'" +
                         StringManager.SQLStringFormat(this.orderReference.
            getText()) + "'";
      }
      catch (Exception ex) {
        throw ex;
      }

      // insert an order row in tblOrder
      saveStatement = " insert into tblOrder " +
          "(ID, " +
          " CustomerID, " +
          " VehicleID, " +
          " Reference, " +
          " EnquiryReceivedDate, " +
          " OrderStatusID, " +
          " SoldBy, " +
          " NewOrUsed, " +
          " VehicleMakeID, " +
          " VehicleModelID, " +
          " NumberOfSeats, " +
          " PaymentType, " +
          " ExpectedPurchaseDate, " +
          " RequiredDeliveryDate, " +
          " Budget, " +
          " RequirementNotes, " +
          " Notes, " +
          " SeatingPlanText, " +
          " FloorType, " +
          " FloorTypeComment, " +
          " SoftTrimType, " +
          " SoftTrimTypeComment, " +
          " Seatbelts, " +
          " Headrests, " +
          " HardbacksToAllRearSeats, " +
          " ArmrestToSeatOne, " +
          " UpRateChassis, " +
          " UpRateChassisFrom, " +
          " UpRateChassisTo, " +
          " InHousePDI, " +
          " TachographAndCalibration, " +
          " Signwriting, " +
          " PaintCode, " +
          " PaintShop, " +
          " PaintworkInstructions, " +
          " SeatingAndUpholsteryNotes, " +
          " BuildNotes, " +
          "    FinalisedJobCardFile, " +
          "    CustSatisfactionSurveySent, " +
          "    CompletedCustSatisfactionSurvey) " +
          "values " +
          "(" + orderID + "," + customerID + "," + vehicleID + "," +
          orderReference + "," +
          enquiryReceivedDate.getDBDate() + ",  " +
          getOrderStatusID( (String) orderStatus.getSelectedItem()) + "," +
          soldBy + "," +
          newUsedType.getSelectedIndex() + "," +
          getVehicleMakeID( (String) vehicleMake.getSelectedItem()) + "," +
          getVehicleModelID( (String) vehicleModel.getSelectedItem()) + "," +
          numberOfSeats.getNumber() + "," +
          paymentType.getSelectedIndex() + "," +
          expectedPurchaseDate.getDBDate() + ",  " +
          requiredDeliveryDate.getDBDate() + ",  " +
          budget + "," +
          requirementNotes + "," +
          orderNotes + "," +
          seatingPlanText + "," +
          floorType.getSelectedIndex() + "," +
          floorTypeComment + "," +
          softTrimType.getSelectedIndex() + "," +
          softTrimTypeComment + "," +
          seatbelts + "," +
          headrests + "," +
          hardbacksToAllRearSeats + "," +
          armrestToSeatOne + "," +
          upRateChassis + "," +
          upRateChassisFrom.getAmount() + "," +
          upRateChassisTo.getAmount() + "," +
          inHousePDI + "," +
          tachographAndCalibration + "," +
          signwriting + "," +
          paintCode + "," +
          paintShop + "," +
          paintworkInstructions + "," +
          seatingAndUpholsteryNotes + "," +
          buildNotes + "," +
          finalisedJobCardFile + "," +
          custSatisfactionSurveySent.getDBDate() + ",  " +
          completedCustSatisfactionSurveyFile + ")";

    } // update existing order
    else {

      // update existing order row in tblOrder
      saveStatement = " update tblOrder set " +
          "    CustomerID = " + customerID + ", " +
          "    VehicleID = " + vehicleID + ", " +
          "    Reference = " + orderReference + ", " +
          "    EnquiryReceivedDate = " + enquiryReceivedDate.getDBDate() +
          ", " +
          "    OrderStatusID = " +
          getOrderStatusID( (String) orderStatus.getSelectedItem()) + ", " +
          "    SoldBy = " + soldBy + ", " +
          "    NewOrUsed = " + newUsedType.getSelectedIndex() + ", " +
          "    VehicleMakeID = " +
          getVehicleMakeID( (String) vehicleMake.getSelectedItem()) + ", " +
          "    VehicleModelID = " +
          getVehicleModelID( (String) vehicleModel.getSelectedItem()) + ", " +
          "    NumberOfSeats = " + numberOfSeats.getNumber() + ", " +
          "    PaymentType = " + paymentType.getSelectedIndex() + ", " +
          "    ExpectedPurchaseDate = " + expectedPurchaseDate.getDBDate() +
          ", " +
          "    RequiredDeliveryDate = " + requiredDeliveryDate.getDBDate() +
          ", " +
          "    Budget = " + budget + ", " +
          "    RequirementNotes = " + requirementNotes + ", " +
          "    Notes = " + orderNotes + ", " +
          "    SeatingPlanText = " + seatingPlanText + ", " +
          "    FloorType = " + floorType.getSelectedIndex() + ", " +
          "    FloorTypeComment = " + floorTypeComment + ", " +
          "    SoftTrimType = " + softTrimType.getSelectedIndex() + ", " +
          "    SoftTrimTypeComment = " + softTrimTypeComment + ", " +
          "    Seatbelts = " + seatbelts + ", " +
          "    Headrests = " + headrests + ", " +
          "    HardbacksToAllRearSeats = " + hardbacksToAllRearSeats + ", " +
          "    ArmrestToSeatOne = " + armrestToSeatOne + ", " +
          "    UpRateChassis = " + upRateChassis + ", " +
          "    UpRateChassisFrom = " + upRateChassisFrom.getAmount() + ", " +
          "    UpRateChassisTo = " + upRateChassisTo.getAmount() + ", " +
          "    InHousePDI = " + inHousePDI + ", " +
          "    TachographAndCalibration = " + tachographAndCalibration + ", " +
          "    Signwriting = " + signwriting + ", " +
          "    PaintCode = " + paintCode + ", " +
          "    PaintShop = " + paintShop + ", " +
          "    PaintworkInstructions = " + paintworkInstructions + ", " +
          "    SeatingAndUpholsteryNotes = " + seatingAndUpholsteryNotes +
          ", " +
          "    BuildNotes = " + buildNotes + ", " +
          "        FinalisedJobCardFile = " + finalisedJobCardFile + ", " +
          "        CustSatisfactionSurveySent = " + custSatisfactionSurveySent.getDBDate() +
          ", " +
          "        CompletedCustSatisfactionSurvey = " + completedCustSatisfactionSurveyFile + " " +
          " where " +
          " ID = " + orderID;
    }

    // After the order row is written, every dependent save uses the same orderID, and the vehicle
    // row is linked back to the order.
    try {

      // make update of tblOrder
      DatabaseManager.executeUpdate("db_statement", saveStatement);

      // save vehicle sale
      vehicleSale.save(orderID);

      // update tblVehicle
      if (vehicleID > 0) {
        // Points the vehicle row at this order.
        saveStatement = " update tblVehicle set " +
            " OrderID = " + orderID + " where " +
            " ID = " + vehicleID;
        DatabaseManager.executeUpdate("db_statement",
                                      saveStatement);
      }

      // save quotes
      quotes.save(orderID);

      // save build options
      buildOptions.save(orderID);

      // save seating build options
      seatingBuildOptions.save(orderID);

      // save bill of materials
      billOfMaterials.save(orderID);

      // Follow-up emails are queued only for a newly inserted order.
      if (insert) {
        followUpEmail();
      }

    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }

    // After a full save the layout is no longer modified and the order counts as found, so
    // modified() compares against this stored row.
    seatingPlanModified = false;
    foundOrder = true;
    return orderID;
  }

    /**
     * Reports whether anything differs from the stored order. When an order is found it reads the
     * stored row as the baseline; otherwise the baseline is empty text, zero indexes and IDs,
     * unticked boxes and unset dates. Each field is compared, then the seating plan flag and each
     * sub-panel's own modified() result; a failure reading the row returns false.
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;

        String orderReference = "";
        String soldBy = "";
        int orderStatusID = 0;
        int newUsedType = 0;
        int vehicleMakeID = 0;
        int vehicleModelID = 0;
        int numberOfSeats = 0;
        int paymentType = 0;
        String budget = "";
        String requirementNotes = "";
        String orderNotes = "";
        int floorType = 0;
        String floorTypeComment = "";
        int softTrimType = 0;
        String softTrimTypeComment = "";
        String paintCode = "";
        String paintShop = "";
        String paintworkInstructions = "";
        String seatingAndUpholsteryNotes = "";
        String buildNotes = "";
        String finalisedJobCardFile = "";
        String completedCustSatisfactionSurveyFile = "";

        // Each date has two fields: one from the database and one ending in Dt from the picker,
        // compared through their formatted text.
        LightDateField enquiryReceivedDate = new LightDateField();
        enquiryReceivedDate.setDisplayFormat(Params.dateFormat,
                                             Params.dateDelimiter,
                                             Params.dateDBFormat);

        // Picker value for comparison; setDate failures are ignored.
        LightDateField enquiryReceivedDt = new LightDateField();
        enquiryReceivedDt.setDisplayFormat(Params.dateFormat,
                                           Params.dateDelimiter,
                                           Params.dateDBFormat);
        try
        {
            enquiryReceivedDt.setDate(this.enquiryReceivedDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField expectedPurchaseDate = new LightDateField();
        expectedPurchaseDate.setDisplayFormat(Params.dateFormat,
                                              Params.dateDelimiter,
                                              Params.dateDBFormat);

        LightDateField expectedPurchaseDt = new LightDateField();
        expectedPurchaseDt.setDisplayFormat(Params.dateFormat,
                                            Params.dateDelimiter,
                                            Params.dateDBFormat);
        try
        {
            expectedPurchaseDt.setDate(this.expectedPurchaseDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField requiredDeliveryDate = new LightDateField();
        requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                                              Params.dateDelimiter,
                                              Params.dateDBFormat);

        LightDateField requiredDeliveryDt = new LightDateField();
        requiredDeliveryDt.setDisplayFormat(Params.dateFormat,
                                            Params.dateDelimiter,
                                            Params.dateDBFormat);
        try
        {
            requiredDeliveryDt.setDate(this.requiredDeliveryDate.getSelectedDate());
        }
        catch (Exception e) {}

        LightDateField custSatisfactionSurveySent = new LightDateField();
        custSatisfactionSurveySent.setDisplayFormat(Params.dateFormat,
                                                    Params.dateDelimiter,
                                                    Params.dateDBFormat);

        LightDateField custSatisfactionSurveySentDt = new LightDateField();
        custSatisfactionSurveySentDt.setDisplayFormat(Params.dateFormat,
                                                      Params.dateDelimiter,
                                                      Params.dateDBFormat);
        try
        {
            custSatisfactionSurveySentDt.setDate(this.custSatisfactionSurveySent.getSelectedDate());
        }
        catch (Exception e) {}

        boolean seatbelts = false;
        boolean headrests = false;
        boolean hardbacksToAllRearSeats = false;
        boolean armrestToSeatOne = false;
        boolean upRateChassis = false;
        boolean inHousePDI = false;
        boolean tachographAndCalibration = false;
        boolean signwriting = false;
        float upRateChassisFrom = 0;
        float upRateChassisTo = 0;

        // Only a found order has a stored row to compare against.
        if (foundOrder)
        {
            // Same columns as the find query, without the joined names.
            String query =
                " select Reference," +
                "\t     EnquiryReceivedDate," +
                "\t     OrderStatusID," +
                "\t     SoldBy," +
                "\t     NewOrUsed," +
                "\t     VehicleMakeID," +
                "\t     VehicleModelID," +
                "\t     NumberOfSeats," +
                "\t     PaymentType," +
                "\t     ExpectedPurchaseDate," +
                "\t     RequiredDeliveryDate," +
                "\t     Budget," +
                "\t     RequirementNotes," +
                "\t     Notes," +
                "\t     FloorType," +
                "\t     FloorTypeComment," +
                "\t     SoftTrimType," +
                "\t     SoftTrimTypeComment," +
                "\t     Seatbelts," +
                "\t     Headrests," +
                "\t     HardbacksToAllRearSeats," +
                "\t     ArmrestToSeatOne," +
                "\t     UpRateChassis," +
                "\t     UpRateChassisFrom," +
                "\t     UpRateChassisTo," +
                "\t     InHousePDI," +
                "\t     TachographAndCalibration," +
                "\t     Signwriting," +
                "\t     PaintCode," +
                "\t     PaintShop," +
                "\t     PaintworkInstructions," +
                "\t     SeatingAndUpholsteryNotes," +
                "\t     BuildNotes," +
                "        FinalisedJobCardFile," +
                "        CustSatisfactionSurveySent," +
                "        CompletedCustSatisfactionSurvey" +
                " from   tblOrder" +
                " where  ID = " + orderID;

            try
            {
                ResultSet resultSet =
                    DatabaseManager.executeQuery("db_statement", query);

                // A missing row leaves the empty defaults in place.
                if (resultSet.next())
                {
                    orderReference = resultSet.getString(1);
                    enquiryReceivedDate.setDate(resultSet.getDate(2));
                    orderStatusID = resultSet.getInt(3);
                    soldBy = resultSet.getString(4);
                    newUsedType = resultSet.getInt(5);
                    vehicleMakeID = resultSet.getInt(6);
                    vehicleModelID = resultSet.getInt(7);
                    numberOfSeats = resultSet.getInt(8);
                    paymentType = resultSet.getInt(9);
                    expectedPurchaseDate.setDate(resultSet.getDate(10));
                    requiredDeliveryDate.setDate(resultSet.getDate(11));
                    budget = resultSet.getString(12);
                    requirementNotes = resultSet.getString(13);
                    orderNotes = resultSet.getString(14);
                    floorType = resultSet.getInt(15);
                    floorTypeComment = resultSet.getString(16);
                    softTrimType = resultSet.getInt(17);
                    softTrimTypeComment = resultSet.getString(18);
                    String seatbelt = resultSet.getString(19);
                    String headrest = resultSet.getString(20);
                    String hardbacksToAllRearSeat = resultSet.getString(21);
                    String armrestToSeat1 = resultSet.getString(22);
                    String uprateChass = resultSet.getString(23);
                    upRateChassisFrom = resultSet.getFloat(24);
                    upRateChassisTo = resultSet.getFloat(25);
                    String inHousepdi = resultSet.getString(26);
                    String tachographAndCalib = resultSet.getString(27);
                    String signwrtng = resultSet.getString(28);
                    paintCode = resultSet.getString(29);
                    paintShop = resultSet.getString(30);
                    paintworkInstructions = resultSet.getString(31);
                    seatingAndUpholsteryNotes = resultSet.getString(32);
                    buildNotes = resultSet.getString(33);
                    finalisedJobCardFile = resultSet.getString(34);
                    custSatisfactionSurveySent.setDate(resultSet.getDate(35));
                    completedCustSatisfactionSurveyFile = resultSet.getString(36);

                    // Stored text is trimmed and null becomes empty, matching how find() fills the
                    // fields.
                    if (orderReference != null) orderReference = orderReference.trim();
                    else orderReference = "";

                    if (soldBy != null) soldBy = soldBy.trim();
                    else soldBy = "";

                    if (budget != null) budget = budget.trim();
                    else budget = "";

                    if (requirementNotes != null)
                        requirementNotes = requirementNotes.trim();
                    else requirementNotes = "";

                    if (orderNotes != null)
                        orderNotes = orderNotes.trim();
                    else orderNotes = "";

                    if (floorTypeComment != null)
                        floorTypeComment = floorTypeComment.trim();
                    else floorTypeComment = "";

                    if (softTrimTypeComment != null)
                        softTrimTypeComment = softTrimTypeComment.trim();
                    else softTrimTypeComment = "";

                    if (paintCode != null) paintCode = paintCode.trim();
                    else paintCode = "";

                    if (paintShop != null) paintShop = paintShop.trim();
                    else paintShop = "";

                    if (paintworkInstructions != null)
                        paintworkInstructions = paintworkInstructions.trim();
                    else paintworkInstructions = "";

                    if (seatingAndUpholsteryNotes != null)
                        seatingAndUpholsteryNotes = seatingAndUpholsteryNotes.trim();
                    else seatingAndUpholsteryNotes = "";

                    if (buildNotes != null)
                        buildNotes = buildNotes.trim();
                    else buildNotes = "";

                    if (finalisedJobCardFile != null)
                        finalisedJobCardFile = finalisedJobCardFile.trim();
                    else finalisedJobCardFile = "";

                    if (completedCustSatisfactionSurveyFile != null)
                        completedCustSatisfactionSurveyFile = completedCustSatisfactionSurveyFile.trim();
                    else completedCustSatisfactionSurveyFile = "";

                    // Only "T" counts as ticked, the same rule find() uses.
                    if (seatbelt != null && seatbelt.equals("T"))
                        seatbelts = true;
                    else
                        seatbelts = false;

                    if (headrest != null && headrest.equals("T"))
                        headrests = true;
                    else
                        headrests = false;

                    if (hardbacksToAllRearSeat != null && hardbacksToAllRearSeat.equals("T"))
                        hardbacksToAllRearSeats = true;
                    else
                        hardbacksToAllRearSeats = false;

                    if (armrestToSeat1 != null && armrestToSeat1.equals("T"))
                        armrestToSeatOne = true;
                    else
                        armrestToSeatOne = false;

                    if (uprateChass != null && uprateChass.equals("T"))
                        upRateChassis = true;
                    else
                        upRateChassis = false;

                    if (inHousepdi != null && inHousepdi.equals("T"))
                        inHousePDI = true;
                    else
                        inHousePDI = false;

                    if (tachographAndCalib != null && tachographAndCalib.equals("T"))
                        tachographAndCalibration = true;
                    else
                        tachographAndCalibration = false;

                    if (signwrtng != null && signwrtng.equals("T"))
                        signwriting = true;
                    else
                        signwriting = false;
                }

                resultSet.close();
            }
            catch (Exception ex)
            {
                // Any failure reading the stored row reports no changes.
                return false;
            }
        }

        // An empty combo returns null, treated as the blank name.
        String soldByUser = (String)this.soldBy.getSelectedItem();
        if (soldByUser == null) soldByUser = "";

        // Every comparison below only sets the flag; none clears it.
        if (!orderReference.equals(this.orderReference.getText()))
            modifiedFlag = true;

        // Dates are compared as formatted text, so an unset date on both sides matches.
        if (!enquiryReceivedDate.getText().equals(enquiryReceivedDt.getText()))
            modifiedFlag = true;

        if (orderStatusID != getOrderStatusID((String)orderStatus.getSelectedItem()))
            modifiedFlag = true;

        if (!soldBy.equals(soldByUser))
            modifiedFlag = true;

        if (newUsedType != this.newUsedType.getSelectedIndex())
            modifiedFlag = true;

        if (vehicleMakeID != getVehicleMakeID((String)vehicleMake.getSelectedItem()))
            modifiedFlag = true;

        if (vehicleModelID != getVehicleModelID((String)vehicleModel.getSelectedItem()))
            modifiedFlag = true;

        // Compared as numbers, so an empty seat field is compared by whatever getNumber returns
        // for it.
        if (numberOfSeats != this.numberOfSeats.getNumber())
            modifiedFlag = true;

        if (paymentType != this.paymentType.getSelectedIndex())
            modifiedFlag = true;

        if (!expectedPurchaseDate.getText().equals(expectedPurchaseDt.getText()))
            modifiedFlag = true;

        if (!requiredDeliveryDate.getText().equals(requiredDeliveryDt.getText()))
            modifiedFlag = true;

        if (!budget.equals(this.budget.getText()))
            modifiedFlag = true;

        // A found order compares stored notes with the editor text; a new order compares against
        // the editor's body text.
        if (foundOrder)
        {
            if (!requirementNotes.equals(this.requirementNotes.getText()))
                modifiedFlag = true;
        }
        else
        {
            // An empty editor holds a single blank paragraph; treat it as no text
            String bodyText = "";
            if(!this.requirementNotes.getBodyText().equals("\n<p>&#160;</p>\n"))
                bodyText = this.requirementNotes.getBodyText();

            if (!requirementNotes.equals(bodyText))
                modifiedFlag = true;
        }

        if (!orderNotes.equals(this.orderNotes.getText()))
            modifiedFlag = true;

        if (floorType != this.floorType.getSelectedIndex())
            modifiedFlag = true;

        if (!floorTypeComment.equals(this.floorTypeComment.getText()))
            modifiedFlag = true;

        if (softTrimType != this.softTrimType.getSelectedIndex())
            modifiedFlag = true;

        if (!softTrimTypeComment.equals(this.softTrimTypeComment.getText()))
            modifiedFlag = true;

        if (seatbelts != this.seatbelts.isSelected())
            modifiedFlag = true;

        if (headrests != this.headrests.isSelected())
            modifiedFlag = true;

        if (hardbacksToAllRearSeats != this.hardbacksToAllRearSeats.isSelected())
            modifiedFlag = true;

        if (armrestToSeatOne != this.armrestToSeatOne.isSelected())
            modifiedFlag = true;

        if (upRateChassis != this.upRateChassis.isSelected())
            modifiedFlag = true;

        // Rounded to two decimals before comparing. Example: a stored 3500.0 and a typed 3500.004
        // both round to 3500.0 and count as unchanged.
        if ((float)Params.round(upRateChassisFrom, 2) != (float)Params.round(this.upRateChassisFrom.getAmount(), 2))
            modifiedFlag = true;

        if ((float)Params.round(upRateChassisTo, 2) != (float)Params.round(this.upRateChassisTo.getAmount(), 2))
            modifiedFlag = true;

        if (inHousePDI != this.inHousePDI.isSelected())
            modifiedFlag = true;

        if (tachographAndCalibration != this.tachographAndCalibration.isSelected())
            modifiedFlag = true;

        if (signwriting != this.signwriting.isSelected())
            modifiedFlag = true;

        if (!paintCode.equals(this.paintCode.getText()))
            modifiedFlag = true;

        if (!paintShop.equals(this.paintShop.getText()))
            modifiedFlag = true;

        if (!paintworkInstructions.equals(this.paintworkInstructions.getText()))
            modifiedFlag = true;

        if (!seatingAndUpholsteryNotes.equals(this.seatingAndUpholsteryNotes.getText()))
            modifiedFlag = true;

        if (!buildNotes.equals(this.buildNotes.getText()))
            modifiedFlag = true;

        if (!finalisedJobCardFile.equals(this.finalisedJobCardFile.getText()))
            modifiedFlag = true;

        if (!custSatisfactionSurveySent.getText().equals(custSatisfactionSurveySentDt.getText()))
            modifiedFlag = true;

        if (!completedCustSatisfactionSurveyFile.equals(this.completedCustSatisfactionSurveyFile.getText()))
            modifiedFlag = true;

        // Sub-panels report their own edits; any one of them marks the order as modified.
        if (customer.modified())
            modifiedFlag = true;

        // Only the vehicle panel matching the shown stock type is checked.
        if (vehicleStockType == Vehicle.stockType_SOLD && vehicleSold.modified())
            modifiedFlag = true;

        if (vehicleStockType == Vehicle.stockType_INSTOCK && vehicleStock.modified())
            modifiedFlag = true;

        // Set by the seating pane's change events and cleared by find, save and clear.
        if (seatingPlanModified)
            modifiedFlag = true;

        if (vehicleSale.modified())
            modifiedFlag = true;

        if (quotes.modified())
            modifiedFlag = true;

        if (buildOptions.modified())
            modifiedFlag = true;

        if (seatingBuildOptions.modified())
            modifiedFlag = true;

        if (billOfMaterials.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Attaches the listener to every input field and sub-panel instead of to this panel, so key
     * presses in any field reach it; the panel itself does not receive it.
     */
    @Override
    public void addKeyListener(KeyListener l)
    {
        orderReference.addKeyListener(l);
        enquiryReceivedDate.addKeyListener(l);
        orderStatus.addKeyListener(l);
        soldBy.addKeyListener(l);
        newUsedType.addKeyListener(l);
        vehicleMake.addKeyListener(l);
        vehicleModel.addKeyListener(l);
        numberOfSeats.addKeyListener(l);
        paymentType.addKeyListener(l);
        expectedPurchaseDate.addKeyListener(l);
        requiredDeliveryDate.addKeyListener(l);
        budget.addKeyListener(l);
        standardSeatingPlan.addKeyListener(l);
        requirementNotes.addKeyListener(l);
        orderNotes.addKeyListener(l);
        floorType.addKeyListener(l);
        floorTypeComment.addKeyListener(l);
        softTrimType.addKeyListener(l);
        softTrimTypeComment.addKeyListener(l);
        seatbelts.addKeyListener(l);
        headrests.addKeyListener(l);
        hardbacksToAllRearSeats.addKeyListener(l);
        armrestToSeatOne.addKeyListener(l);
        upRateChassis.addKeyListener(l);
        upRateChassisFrom.addKeyListener(l);
        upRateChassisTo.addKeyListener(l);
        inHousePDI.addKeyListener(l);
        tachographAndCalibration.addKeyListener(l);
        signwriting.addKeyListener(l);
        paintCode.addKeyListener(l);
        paintShop.addKeyListener(l);
        paintworkInstructions.addKeyListener(l);
        seatingAndUpholsteryNotes.addKeyListener(l);
        buildNotes.addKeyListener(l);
        finalisedJobCardFile.addKeyListener(l);
        custSatisfactionSurveySent.addKeyListener(l);
        completedCustSatisfactionSurveyFile.addKeyListener(l);
        // Sub-panels and the seating pane receive the same listener.
        customer.addKeyListener(l);
        vehicleSold.addKeyListener(l);
        vehicleStock.addKeyListener(l);
        seatingPlan.addKeyListener(l);
        vehicleSale.addKeyListener(l);
        quotes.addKeyListener(l);
        buildOptions.addKeyListener(l);
        seatingBuildOptions.addKeyListener(l);
        billOfMaterials.addKeyListener(l);
    }

	/**
	 * Rebuilds the bill of materials from scratch. It saves the order, deletes the old parts and
	 * entries, then adds one entry per selected build option with that option's parts, then one
	 * per option in the accepted quote with its parts, and finally reloads the tab. Example:
	 * starting empty, two build options with 3 and 2 parts give entries 1 and 2, with parts
	 * numbered 1 to 3 and 1 to 2.
	 */
	public void createBOM() throws Exception {
		// Save any of the modified order data.
		actionSave();
		
		// Get the accepted quote for this order (if there is one).
		long acceptedQuoteID = quotes.getAcceptedQuoteID();

		// Delete previous BOM data.
		String delete = " delete from tblOrderBillOfMaterialsParts where\t OrderID = "+orderID;		
		// Parts are deleted before their entries, children first.
		try {
			DatabaseManager.executeUpdate("db_statement",delete);
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		// Entries deleted second, once no parts point at them.
		delete = " delete from tblOrderBillOfMaterials where  OrderID = "+orderID;		
		try {
			DatabaseManager.executeUpdate("db_statement",delete);
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		// Add the vehicle build options selected from the vehicle configurator 
		// and all included parts to the BOM.
		String saveStatement = "";
		
		// Build options are read from tblOrderBuildOptions with their option details and quantity.
		String query = " select tblVehicleOption.ID,\t tblVehicleOption.Type,\t tblVehicleOption.ProductCode,\t tblVehicleOption.CostCode,\t tblVehicleOption.Description,\t tblOrderBuildOptions.Quantity from\t tblVehicleOption,\t tblOrderBuildOptions where\t tblVehicleOption.ID = tblOrderBuildOptions.VehicleOptionID and\t tblOrderBuildOptions.OrderID = "+orderID;		
		try {
			// The outer read uses db_statement2 so the inserts on db_statement do not disturb the
			// open result set.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2",query);
			while(resultSet.next()) {
				int vehicleOptionID = resultSet.getInt(1);
				int type = resultSet.getInt(2);
				String bomProductCode = resultSet.getString(3);
				String bomCostCode = resultSet.getString(4);
				String bomDescription = resultSet.getString(5);
				float bomQuantity = resultSet.getFloat(6);

				// Null product codes, cost codes and descriptions stay null and are written as SQL
				// NULL; others are trimmed, escaped and quoted.
				if(bomProductCode != null)
					bomProductCode = "'"+StringManager.SQLStringFormat(bomProductCode.trim())+"'";
				if(bomCostCode != null)
					bomCostCode = "'"+StringManager.SQLStringFormat(bomCostCode.trim())+"'";
				if(bomDescription != null)
					bomDescription = "'"+StringManager.SQLStringFormat(bomDescription.trim())+"'";
								
				// Add the selected build option to the parts list.
				int BOMID = getBOMID();
				// Part numbers restart at 1 for each new entry.
				int ID = 0;
				// The entry takes the option's type, codes, description and ordered quantity.
				saveStatement = " insert into tblOrderBillOfMaterials   (OrderID,    ID,    Type,    ProductCode,    CostCode,    Description,    Quantity) values ("+orderID+","+BOMID+","+type+","+bomProductCode+","+bomCostCode+","+bomDescription+","+bomQuantity+")";				
				// Save the BOM entry.
				DatabaseManager.executeUpdate("db_statement",saveStatement);		
	
				// Get the parts associated with this option and add 
				// them to the BOM.
				String query2 = " select tblPart.ProductCode,\t tblPart.CostCode,\t tblPart.Description,\t tblPart.UnitCost,\t tblPart.Quantity,\t tblPart.TotalCost from\t tblPart,\t tblVehicleOptionPart,\t tblVehicleOption,\t tblOrderBuildOptions where\t tblPart.ID = tblVehicleOptionPart.PartID and\t tblVehicleOptionPart.VehicleOptionID = tblVehicleOption.ID and\t tblVehicleOption.ID = tblOrderBuildOptions.VehicleOptionID and\t tblOrderBuildOptions.OrderID = "+orderID+" and\t tblVehicleOption.ID = "+vehicleOptionID;		
				// This uses a different statement name from the outer query, which is still being
				// read.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3",query2);
				// Parts are read from the option's part list with their own unit cost, quantity
				// and total.
				while(resultSet2.next()) {
					String partProductCode = resultSet2.getString(1);
					String partCostCode = resultSet2.getString(2);
					String partDescription = resultSet2.getString(3);
					float partUnitCost = resultSet2.getFloat(4);
					float partQuantity = resultSet2.getFloat(5);
					float partTotalCost  = resultSet2.getFloat(6);
					
					if(partProductCode != null)
						partProductCode = "'"+StringManager.SQLStringFormat(partProductCode.trim())+"'";
					if(partCostCode != null)
						partCostCode = "'"+StringManager.SQLStringFormat(partCostCode.trim())+"'";
					if(partDescription != null)
						partDescription = "'"+StringManager.SQLStringFormat(partDescription.trim())+"'";
							
					// Incremented before use, so the first part of each entry is number 1.
					ID++;
					// Each part row carries the order, its entry's ID and its own number.
					saveStatement = " insert into tblOrderBillOfMaterialsParts   (OrderID,    BOMID,    ID,    ProductCode,    CostCode,    Description,    UnitCost,    Quantity,    TotalCost) values ("+orderID+","+BOMID+","+ID+","+partProductCode+","+partCostCode+","+partDescription+","+partUnitCost+","+partQuantity+","+partTotalCost+")";				
					// Save the BOM part.
					DatabaseManager.executeUpdate("db_statement",saveStatement);		
				}
				resultSet2.close();		
			}
			resultSet.close();		
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}
		
		// Add quote options for the accepted quote (if selected)
		// to the BOM.
		query = " select tblVehicleOption.ID,\t tblVehicleOption.Type,\t tblVehicleOption.ProductCode,\t tblVehicleOption.CostCode,\t tblVehicleOption.Description,\t tblQuoteVehicleOptions.Quantity from\t tblVehicleOption,\t tblQuoteVehicleOptions where\t tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and\t tblQuoteVehicleOptions.QuoteID = "+acceptedQuoteID;		
		// Same steps for options in the accepted quote; entry IDs continue from the build options
		// because getBOMID reads the current maximum.
		try {
			// Read on db_statement2 while inserts go through db_statement, as in the first pass.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2",query);
			while(resultSet.next()) {
				int vehicleOptionID = resultSet.getInt(1);
				int type = resultSet.getInt(2);
				String bomProductCode = resultSet.getString(3);
				String bomCostCode = resultSet.getString(4);
				String bomDescription = resultSet.getString(5);
				float bomQuantity = resultSet.getFloat(6);

				if(bomProductCode != null)
					bomProductCode = "'"+StringManager.SQLStringFormat(bomProductCode.trim())+"'";
				if(bomCostCode != null)
					bomCostCode = "'"+StringManager.SQLStringFormat(bomCostCode.trim())+"'";
				if(bomDescription != null)
					bomDescription = "'"+StringManager.SQLStringFormat(bomDescription.trim())+"'";
								
				// Add the selected build option to the parts list.
				int BOMID = getBOMID();
				// Part numbers again restart for each entry.
				int ID = 0;
				// Quote option entries use the quote's quantity.
				saveStatement = " insert into tblOrderBillOfMaterials   (OrderID,    ID,    Type,    ProductCode,    CostCode,    Description,    Quantity) values ("+orderID+","+BOMID+","+type+","+bomProductCode+","+bomCostCode+","+bomDescription+","+bomQuantity+")";				
				// Save the BOM entry.
				DatabaseManager.executeUpdate("db_statement",saveStatement);		
	
				// Get the parts associated with this option and add 
				// them to the BOM.
				String query2 = " select tblPart.ProductCode,\t tblPart.CostCode,\t tblPart.Description,\t tblPart.UnitCost,\t tblPart.Quantity,\t tblPart.TotalCost from\t tblPart,\t tblVehicleOptionPart,\t tblVehicleOption,\t tblQuoteVehicleOptions where\t tblPart.ID = tblVehicleOptionPart.PartID and\t tblVehicleOptionPart.VehicleOptionID = tblVehicleOption.ID and\t tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and\t tblQuoteVehicleOptions.QuoteID = "+acceptedQuoteID+" and\t tblVehicleOption.ID = "+vehicleOptionID;		
				// Parts joined through the accepted quote's options.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3",query2);
				while(resultSet2.next()) {
					String partProductCode = resultSet2.getString(1);
					String partCostCode = resultSet2.getString(2);
					String partDescription = resultSet2.getString(3);
					float partUnitCost = resultSet2.getFloat(4);
					float partQuantity = resultSet2.getFloat(5);
					float partTotalCost  = resultSet2.getFloat(6);
					
					if(partProductCode != null)
						partProductCode = "'"+StringManager.SQLStringFormat(partProductCode.trim())+"'";
					if(partCostCode != null)
						partCostCode = "'"+StringManager.SQLStringFormat(partCostCode.trim())+"'";
					if(partDescription != null)
						partDescription = "'"+StringManager.SQLStringFormat(partDescription.trim())+"'";
							
					// Part numbers start at 1 for each entry.
					ID++;
					saveStatement = " insert into tblOrderBillOfMaterialsParts   (OrderID,    BOMID,    ID,    ProductCode,    CostCode,    Description,    UnitCost,    Quantity,    TotalCost) values ("+orderID+","+BOMID+","+ID+","+partProductCode+","+partCostCode+","+partDescription+","+partUnitCost+","+partQuantity+","+partTotalCost+")";				
					// Save the BOM part.
					DatabaseManager.executeUpdate("db_statement",saveStatement);		
				}
				resultSet2.close();		
			}
			resultSet.close();		
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch(Exception ex) {
			throw ex;
		}
		
		// Refind the BOM data for the final list.
		billOfMaterials.find(orderID);
	}
	
	/**
	 * Returns one more than the highest entry ID already stored for this order. Example: stored
	 * IDs up to 4 give 5; with no rows max(ID) is NULL, getInt reads 0, and the result is 1.
	 */
	private int getBOMID() throws Exception {
		int ID = 0;
		
		try {
			// Scoped to this order, so entry IDs count from 1 within each order.
			String query = " select max(ID) from   tblOrderBillOfMaterials where  OrderID = "+orderID;
			// Read on the connection that inserts the BOM rows, which alone sees them before the
			// commit where the database has no dirty reads (PostgreSQL).
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			if(resultSet.next()) {
				ID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		// Incremented after the read so the result is always at least 1.
		ID++;
		
		return ID;
	}
	
	/**
	 * Same text as getOrderReference().
	 */
	public String getReference() {
		return orderReference.getText();
	}
	
	public String getCustomerOrganisationName() {
		return customer.getOrganisationName();
	}
	
	/**
	 * Stock number of the vehicle on the shown card; stays null if the stock type matches neither
	 * constant.
	 */
	public String getVehicleStockNumber() {
		String stockNumber = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			stockNumber = vehicleSold.getStockNumber();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			stockNumber = vehicleStock.getStockNumber();	
		}
		
		return stockNumber;
	}
	
	/**
	 * Make as held by the shown vehicle panel, not the order's make combo.
	 */
	public String getVehicleMake() {
		String vehicleMake = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleMake = vehicleSold.getVehicleMake();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleMake = vehicleStock.getVehicleMake();	
		}
		
		return vehicleMake;
	}
	
	/**
	 * Model as held by the shown vehicle panel.
	 */
	public String getVehicleModel() {
		String vehicleModel = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleModel = vehicleSold.getVehicleModel();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleModel = vehicleStock.getVehicleModel();	
		}
		
		return vehicleModel;
	}
	
	/**
	 * Approval flag from the shown vehicle panel, unlike the private name-based lookup used by the
	 * model combo.
	 */
	public boolean getVehicleModelTypeApproved() {
		boolean vehicleModelTypeApproved = false;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleModelTypeApproved = vehicleSold.getVehicleModelTypeApproved();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleModelTypeApproved = vehicleStock.getVehicleModelTypeApproved();	
		}
		
		return vehicleModelTypeApproved;
	}
	
	/**
	 * Gross weight from the shown vehicle panel; 0 when neither card matches.
	 */
	public float getGrossVehicleWeight() {
		float grossVehicleWeight = 0;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			grossVehicleWeight = vehicleSold.getGrossVehicleWeight();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			grossVehicleWeight = vehicleStock.getGrossVehicleWeight();	
		}
		
		return grossVehicleWeight;
	}
	
	/**
	 * Seat count from the shown vehicle panel, not the order's own seat field.
	 */
	public int getNumberOfSeats() {
		int numberOfSeats = 0;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			numberOfSeats = vehicleSold.getNumberOfSeats();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			numberOfSeats = vehicleStock.getNumberOfSeats();	
		}
		
		return numberOfSeats;
	}
	
	/**
	 * Registration of the shown vehicle, or null when neither card matches.
	 */
	public String getVehicleRegistrationNumber()  {
		String registrationNumber = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			registrationNumber = vehicleSold.getRegistrationNumber();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			registrationNumber = vehicleStock.getRegistrationNumber();	
		}
		
		return registrationNumber;
	}
	
	/**
	 * The required delivery date as the picker's own text.
	 */
	public String getRequiredDeliveryDate() {
		return requiredDeliveryDate.getSelectedDateAsText();
	}
	
	/**
	 * The selected sales person name, which may be the blank entry.
	 */
	public String getSoldBy() {
		return (String)soldBy.getSelectedItem();
	}
	
	/**
	 * The selected status name, which may be the blank entry.
	 */
	public String getStatus() {
		return (String)orderStatus.getSelectedItem();
	}
	
	/**
	 * The selected index, the same value saved as tblOrder.PaymentType.
	 */
	public int getPaymentType() {
		return paymentType.getSelectedIndex();
	}
		
	/**
	 * Export the current seating plan layout as a scaled
	 * image to a temporary file.
	 * 
	 * @return Exported image file.
	 * @throws Exception Thrown for any error during the conversion process.
	 */
	public File getSeatingPlanImageFile() throws Exception {
		// A new temporary JPEG is created for each call and recorded in Params.tempFiles.
		File imageFile = File.createTempFile("Red Kite", ".jpg");
		Params.tempFiles.addElement(imageFile);
		
		boolean mod = seatingPlanModified; // Stop modifying the modified flag.
		// Rendered from the current layout text at 300 by 300 pixels.
		seatingPlan.createScaledImage(seatingPlan.getSavedLayout(),imageFile, new Dimension(300,300));
		seatingPlanModified = mod;
		
		return imageFile;
	}
	
	/**
	 * Export the current seating plan layout as a rotated, scaled
	 * image to a temporary file for incorporation onto
	 * the job card.
	 * 
	 * @return Exported image file.
	 * @throws Exception Thrown for any error during the conversion process.
	 */
	public File getJobCardSeatingPlanImageFile() throws Exception {
		// A new temporary JPEG for each call, recorded like the plain export.
		File imageFile = File.createTempFile("Red Kite", ".jpg");
		Params.tempFiles.addElement(imageFile);
		
		// Keeps the modified flag so the export does not mark the order as edited.
		boolean mod = seatingPlanModified; // Stop modifying the modified flag.
		// The layout is drawn at 400 by 400 pixels and rotated 270 degrees for the job card page.
		seatingPlan.rotateScaledImage(seatingPlan.getSavedLayout(),imageFile, new Dimension(400,400), 270);
		seatingPlanModified = mod;
		
		return imageFile;
	}
	
	/**
	 * Delete an existing order.
	 * 
	 * @param orderID The ID of the order to delete.
	 * @throws Exception Thrown if there is a problem deleting the order.
	 */
	public static void deleteOrder(long orderID) throws Exception {
		// Deletes child rows before their parents: each quote's options, finance, contract hire
		// and lease purchase rows, then the quotes, build options, bill of materials parts and
		// entries, tasks, and finally the order row.
		String query = "";
		String delete = "";
		
		// Remove any quote associated with the order first.
		try {
			query = " select ID from   tblQuote where  OrderID = "+orderID;
			// Quote IDs are read on db_statement2 so the deletes on db_statement do not disturb
			// the open result set.
			ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query);
			while(resultSet2.next()) {
				int quoteID = resultSet2.getInt(1);

				// Remove any quote options selected for this quote.
				delete = " delete from tblQuoteVehicleOptions where  QuoteID = "+quoteID;
				// Every quote-level table is cleared for each quote before the quote itself is
				// removed.
				DatabaseManager.executeUpdate("db_statement",delete);
				
				// Remove any quote finance.
				delete = " delete from tblQuoteFinance where  QuoteID = "+quoteID;
				DatabaseManager.executeUpdate("db_statement",delete);
				
				// Remove any contract hire.
				delete = " delete from tblQuoteContractHire where  QuoteID = "+quoteID;
				DatabaseManager.executeUpdate("db_statement",delete);
				
				// Remove any lease purchase.
				delete = " delete from tblQuoteLeasePurchase where  QuoteID = "+quoteID;
				DatabaseManager.executeUpdate("db_statement",delete);
			}
			resultSet2.close();

			// Remove any quote associated with the order.
			delete = " delete from tblQuote where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);

			// Remove any build options associated with this order.
			delete = " delete from tblOrderBuildOptions where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
			// Remove the BOM parts for all BOM entries.
			delete = " delete from tblOrderBillOfMaterialsParts where  OrderID = "+orderID;
			// Parts go before the entries they belong to.
			DatabaseManager.executeUpdate("db_statement",delete);

			// Remove any BOM entries
			delete = " delete from tblOrderBillOfMaterials where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
			// Remove any tasks associated with this order.
			delete = " delete from tblTask where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
			// Remove the order itself.
			delete = " delete from tblOrder where  ID = "+orderID;
			// The order row is removed last, once nothing else for it remains in these tables.
			DatabaseManager.executeUpdate("db_statement",delete);
			
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Returns keyboard focus to this panel after a child dialog closes.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Saves through the parent: finds a public method named save with no parameters on the
	 * parent's class and calls it. A missing or inaccessible method becomes an Exception with a
	 * short message, and an exception thrown by the save itself is unwrapped and rethrown so
	 * callers see the parent's own error.
	 */
	public void actionSave() throws Exception {
		// Null parameter types and arguments mean no parameters, so only the no-argument save is
		// found.
		Class[] parameterTypes = null;
		Object[] arguments = null;
		
		try {
			// getMethod finds public methods only, including ones the parent inherits.
			Method saveMethod = parent.getClass().getMethod("save",parameterTypes);
			saveMethod.invoke(parent,arguments);
		}
		catch(NoSuchMethodException e) {
			throw new Exception("No save method found");
		}
		catch(IllegalAccessException e1) {
			throw new Exception("The save method could not be accessed");
		}
		catch(InvocationTargetException e3) {
			// The cause is the exception the parent's save actually threw.
			Throwable t = e3.getCause();
			throw (Exception)t;
		}		
	}
} // Order class
