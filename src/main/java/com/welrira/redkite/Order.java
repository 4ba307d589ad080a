package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import net.tplusplus.van.desktop.VanDesktopPane;

/**
 * Order panel holding the order header fields over a tabbed set of sub-panels, each built here and
 * given this panel and the parent dialog.
 */
class Order extends JPanel {

	// parent object
	private Object parent;

	// components defined elsewhere
	private Customer customer;
	private Vehicle vehicleSold;
	private Vehicle vehicleStock;
	private VanDesktopPane seatingPlan;
	private VehicleSale vehicleSale;
	private OrderQuotes quotes;
	private OrderBuildOptions buildOptions;
	private OrderBuildOptions seatingBuildOptions;
	private OrderBillOfMaterials billOfMaterials;

	/**
	 * Draws each model entry in the type-approved colour or, otherwise, in the make combo's
	 * foreground colour, so approved models stand out in the drop-down list.
	 */
	class VehicleModelComboBoxRenderer extends JLabel implements ListCellRenderer {
		public VehicleModelComboBoxRenderer() {
			this.setOpaque(true);
		}
		public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus) {
			// The value is cast to String, so the model combo must only ever hold String items.
			this.setText((String) value);

			boolean typeApproved = getVehicleModelTypeApproved((String) value);
			if (typeApproved == true)
				this.setForeground(Params.typeApprovedModelColor);
			else
				this.setForeground(vehicleMake.getForeground());

			// The background follows the list's own selection colours, because setOpaque(true)
			// means this label paints its background itself.
			if (isSelected)
				this.setBackground(list.getSelectionBackground());
			else
				this.setBackground(list.getBackground());

			return this;
		}
	}

	/**
	 * Editor that shows the chosen model with the same type-approved colouring as the list
	 * renderer.
	 */
	class VehicleModelComboBoxEditor extends JLabel implements ComboBoxEditor {
		private Object item;

		VehicleModelComboBoxEditor() {
			this.setBackground(Color.white);
		}
		@Override
		public Component getEditorComponent() {
			return this;
		}
		@Override
		public void setItem(Object item) {
			// Colour is set before the text so the item never shows in the previous item's colour.
			boolean typeApproved = getVehicleModelTypeApproved((String) item);
			if (typeApproved == true)
				this.setForeground(Params.typeApprovedModelColor);
			else
				this.setForeground(vehicleMake.getForeground());

			this.item = item;
			this.setText((String) item);
		}	
		@Override
		public Object getItem() {
			return item;
		}
		@Override
		public void selectAll() {
		}
		/**
		 * The action listener methods do nothing, so this editor never fires action events into
		 * the combo box.
		 */
		@Override
		public void addActionListener(ActionListener l) {
		}
		@Override
		public void removeActionListener(ActionListener l) {
		}
	}

	// component for the order details
	private TextField orderReference = new TextField(6);
	private JDatePicker enquiryReceivedDate;
	private JComboBox orderStatus = new JComboBox();
	private JComboBox soldBy = new JComboBox();
	private JComboBox newUsedType = new JComboBox(Params.newUsedTypes);
	private JComboBox vehicleMake = new JComboBox();
	private JComboBox vehicleModel = new JComboBox();
	private NumberField numberOfSeats = new NumberField(3);
	private JComboBox paymentType = new JComboBox(Params.paymentTypes);
	private JDatePicker expectedPurchaseDate;
	private JDatePicker requiredDeliveryDate;
	private TextField budget = new TextField(10);
	private JComboBox standardSeatingPlan = new JComboBox();

	// dialog parent
	private EscapeDialog parentDialog;

	// stock type of vehicle selected
	private byte vehicleStockType = Vehicle.stockType_SOLD;

	// order components
	private long orderID;
	private boolean foundOrder = false;

	// components for the requirements panel
	private OrderRequirementHTMLEditor requirementNotes;
	private TextArea orderNotes = new TextArea(16, 70);

	// combo box/check box fields group -- bottom part of seating and upholstery panel
	private JComboBox floorType = new JComboBox(Params.floorTypes);
	private TextField floorTypeComment = new TextField(25);
	private JComboBox softTrimType = new JComboBox(Params.softTrimTypes);
	private TextField softTrimTypeComment = new TextField(25);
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
	private NumberField wheelchairSpaces = new NumberField(3);

	// components for the vehicle panel
	private CardLayout vehicleLayout;
	private JPanel vehiclePanel;
	private AmountField totalWeight = new AmountField(5);
	private JCheckBox upRateChassis = new JCheckBox(" Up-rate chassis", false);
	private AmountField upRateChassisFrom = new AmountField(5);
	private AmountField upRateChassisTo = new AmountField(5);
	private JCheckBox inHousePDI = new JCheckBox(" P.D.I. to be done in-house", false);
	private JCheckBox tachographAndCalibration = new JCheckBox(" Tachograph & Calibration", false);
	private JCheckBox signwriting = new JCheckBox(" Sign writing / logos", false);
	private TextField paintCode = new TextField(20);
	private TextField paintShop = new TextField(20);
	private TextArea paintworkInstructions = new TextArea(3, 5);

	// job card component
	private TextField finalisedJobCardFile = new TextField(25);
	private JButton getFinalisedJobCardFile = new JButton(Images.moreIcon);
	private JButton viewFinalisedJobCardFile = new JButton(Images.openIcon);

	// customer survey components
	private JDatePicker custSatisfactionSurveySent;
	private TextField completedCustSatisfactionSurveyFile = new TextField(25);
	private JButton getCompletedCustSatisfactionSurveyFile = new JButton(Images.moreIcon);
	private JButton viewCompletedCustSatisfactionSurveyFile = new JButton(Images.openIcon);

	// vehicle selector component
	private ChooseVehicle chooseVehicle;
	private JButton getVehicle = new JButton("Choose");

	// button to add/delete a build option
	private JButton addBuildOptions = new JButton(Images.addIcon);
	private JButton deleteBuildOptions = new JButton(Images.deleteIcon);
	private JButton addSeatingBuildOptions = new JButton(Images.addIcon);
	private JButton deleteSeatingBuildOptions = new JButton(Images.deleteIcon);

	// Vectors for component data
	private Vector<Integer> orderStatusIDs = new Vector<Integer>();
	private Vector<String> orderStatusNames = new Vector<String>();
	private Vector<Integer> vehicleMakeIDs = new Vector<Integer>();
	private Vector<String> vehicleMakeNames = new Vector<String>();
	private Vector<Integer> vehicleModelIDs = new Vector<Integer>();
	private Vector<String> vehicleModelNames = new Vector<String>();
	private Vector<Boolean> vehicleModelTypeApproved = new Vector<Boolean>();
	private Vector<Integer> standardSeatingPlanIDs = new Vector<Integer>();
	private Vector<String> standardSeatingPlanNames = new Vector<String>();

	// variables for keeping track of selected items in combo boxes
	private int currMakeIndex = 0;
	private int currModelIndex = 0;

	private String blankSeatingPlanText = "";
	private boolean seatingPlanModified = false;

	// constructor
	Order(Object parent, EscapeDialog parentDialog) throws Exception {

		this.parent = parent;
		this.parentDialog = parentDialog;

		// Every sub-panel must exist before setupPanel runs, because setupPanel wires listeners to
		// them and adds them to tabs. Any failure here is passed to the caller unchanged, so a
		// half-built Order is never laid out.
		try {
			// create components
			requirementNotes = new OrderRequirementHTMLEditor(Params.frame);
			customer = new Customer(this, this.parentDialog, true, true, false);
			vehicleSold = new Vehicle(Vehicle.stockType_SOLD, this, this.parentDialog, false, 4);
			vehicleStock = new Vehicle(Vehicle.stockType_INSTOCK, this, this.parentDialog, false, 4);
			seatingPlan = new VanDesktopPane(Images.smallIconIcon);
			vehicleSale = new VehicleSale(this, this.parentDialog, false);
			quotes = new OrderQuotes(this, this.parentDialog);
			buildOptions = new OrderBuildOptions((byte) 1, this, this.parentDialog);
			seatingBuildOptions = new OrderBuildOptions((byte) 2, this, this.parentDialog);
			billOfMaterials = new OrderBillOfMaterials(this);

			// create layout for vehicle panel
			vehicleLayout = new CardLayout();
			vehiclePanel = new JPanel();
			vehiclePanel.setLayout(vehicleLayout);
			// Card names are the stock type byte turned into a string. Any later call that
			// switches cards must build the name the same way ("" + type) or the card will not be
			// found.
			vehiclePanel.add(vehicleSold, "" + Vehicle.stockType_SOLD);
			vehiclePanel.add(vehicleStock, "" + Vehicle.stockType_INSTOCK);
			// vehicleStockType starts as stockType_SOLD, so the sold-vehicle card shows first.
			vehicleLayout.show(vehiclePanel, "" + vehicleStockType);
		}
		catch (Exception e) {
			// throw the exception to the calling process
			throw e;
		}

		// setup the panel
		setupPanel();
	}

	private void setupPanel() {

		// initialise components
		orderStatus.setEditable(false);
		orderStatus.setBackground(Color.white);
		orderStatus.setFont(orderStatus.getFont().deriveFont(Font.PLAIN));

		soldBy.setEditable(false);
		soldBy.setBackground(Color.white);
		soldBy.setFont(soldBy.getFont().deriveFont(Font.PLAIN));
		// The chosen salesperson is pushed to both the customer and the sale panels, so the two
		// stay in step with this combo box.
		soldBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				customer.setSalesperson((String) soldBy.getSelectedItem());
				vehicleSale.setSoldBy((String) soldBy.getSelectedItem());
			}});

		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Color.white);
		vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN));
		vehicleMake.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index check skips the -1 "no selection" state. It also skips re-selecting
				// the same make, because JComboBox fires an action event even when the selection
				// has not changed.
				if ((vehicleMake.getSelectedIndex() >= 0) && (vehicleMake.getSelectedIndex() != currMakeIndex)) {
					// populate the vehicle models and seating plans comboboxes
					try {
						// The quotes panel gets the new make ID before models and seating plans
						// are reloaded. Models are loaded before seating plans.
						quotes.setVehicleMakeID(getVehicleMakeID((String) vehicleMake.getSelectedItem()));

						getVehicleModels();
						getStandardSeatingPlans();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// The stored index is updated even when loading failed, so selecting the same
					// make again will not retry the load.
					currMakeIndex = vehicleMake.getSelectedIndex();
				}
			}});

		vehicleModel.setRenderer(new VehicleModelComboBoxRenderer());
		vehicleModel.setEditor(new VehicleModelComboBoxEditor());
		vehicleModel.setEditable(false);
		vehicleModel.setBackground(Color.white);
		vehicleModel.setFont(vehicleModel.getFont().deriveFont(Font.PLAIN));
		// The closed combo box is recoloured on every item change, because the renderer only
		// colours list cells and the editor only colours its own label.
		vehicleModel.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean typeApproved = getVehicleModelTypeApproved((String) vehicleModel.getSelectedItem());
				if (typeApproved == true)
					vehicleModel.setForeground(Params.typeApprovedModelColor);
				else
					vehicleModel.setForeground(vehicleMake.getForeground());
			}
		});
		vehicleModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same guard as for the make: only a real change to a selected model refreshes the
				// quotes model and the seating plans.
				if ((vehicleModel.getSelectedIndex() >= 0) && (vehicleModel.getSelectedIndex() != currModelIndex)) {
					// update the quotes model and the seating plans combobox
					try {
						quotes.setVehicleModelID(getVehicleModelID((String) vehicleModel.getSelectedItem()));

						getStandardSeatingPlans();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// Updated even after an error, as with the make index.
					currModelIndex = vehicleModel.getSelectedIndex();
				}
			}});

		paymentType.setEditable(false);
		paymentType.setBackground(Color.white);
		paymentType.setFont(paymentType.getFont().deriveFont(Font.PLAIN));
		// The height is fixed at 21 to match the date pickers' preferred height, so the header
		// fields line up.
		paymentType.setPreferredSize(new Dimension((int) paymentType.getPreferredSize().getWidth(), 21));

		// Before committing a date typed without a month or year, the missing parts are filled
		// from the current date. For example, with only the day entered, the current month and
		// year are used. If the current date cannot be read, the exception is swallowed and the
		// part is left unset for super.commitEdit. The same override is repeated for the other two
		// date pickers.
		enquiryReceivedDate = new JDatePicker() {
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false)
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
				if (dateModel.isSet(Calendar.YEAR) == false)
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
				// Must run after the defaults are set so the committed value includes them.
				super.commitEdit();
			}};
		enquiryReceivedDate.setPreferredSize(new Dimension(110, 21));
		enquiryReceivedDate.setEditable(true);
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

		orderReference.setEditable(false);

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

		// Each label grid pairs row for row with the field grid after it: three rows, labels
		// spaced 8 and fields spaced 2. Adding or reordering a row in one grid means doing the
		// same in its partner, or the labels no longer sit beside their fields.
		JPanel orderLabelsPanel1 = new JPanel(); orderLabelsPanel1.setLayout(new GridLayout(3, 0, 0, 8));
		orderLabelsPanel1.add(new JLabel("Reference: "));
		orderLabelsPanel1.add(new JLabel("New or used: "));
		orderLabelsPanel1.add(new JLabel("Payment type: "));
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

		billOfMaterials.setBorder(new EmptyBorder(5, 5, 5, 5));

		// main order panel
		JTabbedPane tabbedPane = new JTabbedPane();
		// The tab setup methods run here, in tab order, after all header components are
		// configured.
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

		JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new BorderLayout(0, 5));
		orderPanel.add(orderDetailsTopPanel, BorderLayout.NORTH);
		orderPanel.add(tabbedPane, BorderLayout.CENTER);
		orderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// setup the order panel
		this.setLayout(new BorderLayout(0, 0));
		this.add(orderPanel, BorderLayout.CENTER);
		this.setBorder(new EmptyBorder(3, 3, 3, 3));
	}

} // Order class
