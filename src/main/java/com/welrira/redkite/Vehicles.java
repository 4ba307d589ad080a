package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Search and results panel for one vehicle stock type (pipeline, in stock or sold), fixed at
 * construction. The stock type decides which filters and buttons appear, the table's columns, and
 * the record type that every search is limited to. init() loads the make list and the user's edit
 * rights, then runs the first search.
 */
class Vehicles extends JPanel {
	private byte stockType;
	private VehiclesModel vehiclesModel;
	private JTable vehiclesTable;
	private JScrollPane vehiclesTableScrollPane;
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index that chooses the order by clause. Column 0 sorts by type, then by stock
	 * number.
	 */
	private int sortColumn = 0;
	/**
	 * Always "asc" or "desc". It is appended as it stands to the order by clause.
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private TextField orderNumber = new TextField(12);
	private TextField stockNumber = new TextField(12);
	private JComboBox vehicleMake = new JComboBox();
	private FormattedTextField registrationNumber = new FormattedTextField(8);
	private JComboBox vehicleType = new JComboBox(Vehicle.vehicleTypes);
	private TextField chassisNumber = new TextField(12);
	private TextField floorNumber = new TextField(12);
	private TextField organisationName = new TextField(20);
	private JDatePicker motDateFrom;
	private JDatePicker motDateTo;
	private JDatePicker rflDateFrom;
	private JDatePicker rflDateTo;
	private TextField colour = new TextField(10);
	private AmountField stockInValueFrom = new AmountField(6);
	private AmountField stockInValueTo = new AmountField(6);
	private JComboBox paymentType = new JComboBox(Params.paymentTypes);
	private TextField engineSize = new TextField(6);
	private TextField purchasedFor = new TextField(10);
	private Vector<Integer> vehicleMakeIDs = new Vector<Integer>();
	private Vector<String> vehicleMakeNames = new Vector<String>();
	private JButton emailContact = new JButton("Email");
	private JButton contactLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Labels");
	/**
	 * A flag's position in this array is the number written to tblVehicle.Flag by setFlag and read
	 * back in loadRecordSet. Reordering the entries changes the meaning of stored data. Index 0 is
	 * the clear flag.
	 */
	private Flag[] flags = {
	new Flag(Images.flagIcon, new Color(239, 240, 244), "Clear Flag", 'C'),
	new Flag(Images.flagRedIcon, new Color(207, 92, 95), "Red Flag", 'R'),
	new Flag(Images.flagBlueIcon, new Color(93, 131, 180), "Blue Flag", 'B'),
	new Flag(Images.flagYellowIcon, new Color(255, 193, 96), "Yellow Flag", 'Y'),
	new Flag(Images.flagGreenIcon, new Color(138, 179, 101), "Green Flag", 'G'),
	new Flag(Images.flagOrangeIcon, new Color(255, 141, 92), "Orange Flag", 'O'),
	new Flag(Images.flagPurpleIcon, new Color(166, 89, 125), "Purple Flag", 'P')};
	/**
	 * Positions 1 to 6 match those in flags, so the selected index equals the stored Flag value.
	 * The blank entry at index 0 means no flag filter, so vehicles with a cleared flag (value 0)
	 * cannot be searched for.
	 */
	private Flag[] flagFilters = {
	new Flag(Images.blankIcon, Color.WHITE, " ", ' '),
	new Flag(Images.flagRedIcon, new Color(207, 92, 95), "Red Flag", 'R'),
	new Flag(Images.flagBlueIcon, new Color(93, 131, 180), "Blue Flag", 'B'),
	new Flag(Images.flagYellowIcon, new Color(255, 193, 96), "Yellow Flag", 'Y'),
	new Flag(Images.flagGreenIcon, new Color(138, 179, 101), "Green Flag", 'G'),
	new Flag(Images.flagOrangeIcon, new Color(255, 141, 92), "Orange Flag", 'O'),
	new Flag(Images.flagPurpleIcon, new Color(166, 89, 125), "Purple Flag", 'P')};
	private FlagComboBox flagFilter = new FlagComboBox(flagFilters);
	private boolean editVehicles = false;

	/**
	* Construct the vehicles panel
	*
	* @param                   byte stockType
	*/

	Vehicles(byte stockType) {
		// Set the vehicle stock type
		this.stockType = stockType;
		// Create a new vehicles table model
		this.vehiclesModel = new VehiclesModel();
		// Create the vehicles table
		this.vehiclesTable = new JTable(vehiclesModel);
		this.vehiclesTableScrollPane = new JScrollPane(this.vehiclesTable);
		// Setup filter panel
		JPanel filterPanel = this.setupFilterPanel();
		// Format results table
		this.resultsTable();
		// Setup NavigationPanel
		JPanel navigationPanel = this.setupNavigationPanel();
		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(vehiclesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	/**
	* Setup filter panel
	*
	* @param                   nothing
	* @return                  JPanel filterPanel
	*/

	private JPanel setupFilterPanel() {
		// Setup filter panel fields
		///////////////////////////
		// Vehicle make
		///////////////
		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Color.white);
		vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN));
		// Vehicle type
		///////////////
		vehicleType.setEditable(false);
		// Keeps the natural width but fixes the height at 21 pixels, the same as the other filter
		// fields.
		vehicleType.setPreferredSize(new Dimension((int)vehicleType.getPreferredSize().getWidth(), 21));
		vehicleType.setBackground(Color.white);
		vehicleType.setFont(vehicleType.getFont().deriveFont(Font.PLAIN));
		// MOT date from
		///////////////
		motDateFrom = new JDatePicker() {
			//  Overide commit edit method to normalise date
			public void commitEdit() {
				// A date entered without a month or year is completed from the current date before
				// the picker commits. Errors while filling are ignored, and the picker's own
				// commit still runs. The other three pickers repeat this.
				if (dateModel.isSet(Calendar.MONTH) == false) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}
				if (dateModel.isSet(Calendar.YEAR) == false) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		motDateFrom.setPreferredSize(new Dimension(110, 21));
		motDateFrom.setEditable(true);
		// MOT date to
		//////////////
		motDateTo = new JDatePicker() {
			//  Overide commit edit method to normalise date
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}
				if (dateModel.isSet(Calendar.YEAR) == false) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		motDateTo.setPreferredSize(new Dimension(110, 21));
		motDateTo.setEditable(true);
		// RFL date from
		///////////////
		rflDateFrom = new JDatePicker() {
			//  Overide commit edit method to normalise date
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}
				if (dateModel.isSet(Calendar.YEAR) == false) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		rflDateFrom.setPreferredSize(new Dimension(110, 21));
		rflDateFrom.setEditable(true);
		// RFL date to
		//////////////
		rflDateTo = new JDatePicker() {
			//  Overide commit edit method to normalise date
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}
				if (dateModel.isSet(Calendar.YEAR) == false) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		rflDateTo.setPreferredSize(new Dimension(110, 21));
		rflDateTo.setEditable(true);
		// Payment type 
		//////////////
		paymentType.setEditable(false);
		paymentType.setBackground(Color.white);
		paymentType.setFont(paymentType.getFont().deriveFont(Font.PLAIN));
		paymentType.setPreferredSize(new Dimension((int)paymentType.getPreferredSize().getWidth(), 21));
		// Flags 
		/////////
		flagFilter.setEditable(false);
		flagFilter.setBackground(Color.white);
		flagFilter.setFont(flagFilter.getFont().deriveFont(Font.PLAIN));
		flagFilter.setPreferredSize(new Dimension(110, 21));
		// Layout the filter panel fields as panels
		///////////////////////////////////////////
		// Filter panel 1
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Pipeline vehicles are searched by order number, the others by stock number. The field
		// that is not shown stays empty after clearFilter, so it adds no condition.
		if (stockType == Vehicle.stockType_PIPELINE) {
			filterPanel1.add(new JLabel("Order no.:            "));
			filterPanel1.add(orderNumber);
		} else {
			filterPanel1.add(new JLabel("Stock no.:             "));
			filterPanel1.add(stockNumber);
		}
		filterPanel1.add(new JLabel("    Make:"));
		filterPanel1.add(vehicleMake);
		filterPanel1.add(new JLabel("    Registration no.:"));
		filterPanel1.add(registrationNumber);
		filterPanel1.add(new JLabel("    Type:"));
		filterPanel1.add(vehicleType);
		// Filter panel 2
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel2.add(new JLabel("Chassis no.:       "));
		filterPanel2.add(chassisNumber);
		filterPanel2.add(new JLabel("    Floor no.:"));
		filterPanel2.add(floorNumber);
		filterPanel2.add(new JLabel("    Colour:"));
		filterPanel2.add(colour);
		// Filter panel 3
		JPanel filterPanel3 = new JPanel();
		filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel3.add(new JLabel("Sale price from:  "));
		filterPanel3.add(stockInValueFrom);
		filterPanel3.add(new JLabel("  to:"));
		filterPanel3.add(stockInValueTo);
		filterPanel3.add(new JLabel("    Engine size:"));
		filterPanel3.add(engineSize);
		// purchasedFor is offered, and filtered on, only for pipeline vehicles.
		if (stockType == Vehicle.stockType_PIPELINE) {
			filterPanel3.add(new JLabel("    Customer:"));
			filterPanel3.add(purchasedFor);
		}
		// Filter panel 4
		JPanel filterPanel4 = new JPanel();
		filterPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel4.add(new JLabel("MOT due from:    "));
		filterPanel4.add(motDateFrom);
		filterPanel4.add(new JLabel("  to:"));
		filterPanel4.add(motDateTo);
		filterPanel4.add(new JLabel("    RFL due from:"));
		filterPanel4.add(rflDateFrom);
		filterPanel4.add(new JLabel("  to:"));
		filterPanel4.add(rflDateTo);
		// Only pipeline and in-stock tables have a flag column, so only they get the flag filter.
		if (stockType == Vehicle.stockType_PIPELINE || stockType == Vehicle.stockType_INSTOCK) {
			filterPanel4.add(new JLabel("  Flag:"));
			filterPanel4.add(flagFilter);
		}
		// Filter panel 5
		JPanel filterPanel5 = new JPanel();
		filterPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel5.add(new JLabel("Customer:           "));
		filterPanel5.add(organisationName);
		filterPanel5.add(new JLabel("    Payment type:"));
		filterPanel5.add(paymentType);
		// Add sub filter panels to main filter panel
		Box filterBox = Box.createVerticalBox();
		filterBox.add(filterPanel1);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel2);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel3);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel4);
		// The customer and payment type filters and the contact buttons are only for sold
		// vehicles. organisationName and paymentType are also only filtered on for that stock
		// type.
		if (stockType == Vehicle.stockType_SOLD) {
			filterBox.add(Box.createVerticalStrut(3));
			filterBox.add(filterPanel5);
			filterBox.add(Box.createVerticalStrut(3));
			filterBox.add(this.setupContactPanel());
		}
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(filterBox);
		return filterPanel;
	}

	/**
	* Setup contact panel
	*
	* @param                   nothing
	* @return                  JPanel contactPanel
	*/

	private JPanel setupContactPanel() {
		// Setup email contact button
		emailContact.setPreferredSize(new Dimension(70, 21));
		emailContact.setMnemonic('M');
		emailContact.setToolTipText("Email the customer contacts");
		emailContact.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure while gathering contacts or opening the dialog is shown as an
					// error message. The other two buttons do the same.
					emailContact();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Setup contact letter button
		contactLetter.setPreferredSize(new Dimension(70, 21));
		contactLetter.setMnemonic('T');
		contactLetter.setToolTipText("Write a letter to the customer contacts");
		contactLetter.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					contactLetter();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Setup address labels button
		addressLabel.setPreferredSize(new Dimension(80, 22));
		addressLabel.setMnemonic('L');
		addressLabel.setToolTipText("Print address labels for the customer contacts");
		addressLabel.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					addressLabels();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(emailContact);
		filterPanel.add(contactLetter);
		filterPanel.add(addressLabel);
		return filterPanel;
	}

	/**
	* Setup results table
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void resultsTable() {
		// Set preferred scrollable viewport size
		vehiclesTable.setPreferredScrollableViewportSize(new Dimension(780, 295));
		vehiclesTableScrollPane.setPreferredSize(new Dimension(790, 350));
		// Format results table columns
		this.setColumnSizes();
		this.setColumnCells();
		vehiclesTable.setShowHorizontalLines(false);
		// Add table header button press action listeners
		// Get table heading
		JTableHeader th = vehiclesTable.getTableHeader();
		th.addMouseListener(
		new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = vehiclesTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = vehiclesTable.convertColumnIndexToModel(viewColumn);
				// If heading has been clicked once, sort by that column
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
		// Add table row selection listener
		vehiclesTable.getSelectionModel().addListSelectionListener(
		new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				// previousSelectedRow keeps the row that was selected before the latest change.
				// getMinSelectionIndex gives -1 while the selection is empty.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
		// Add table mouse click listener
		vehiclesTable.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Check for double click
					if (e.getClickCount() == 2) {
						// By the second click, the first click has already selected the row under
						// the pointer, so selectedRow is the row that was clicked.
						try {
							// Show wait cursor
							vehiclesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Show vehicle details
							vehicleDetails(selectedRow);
							// Set default cursor
							vehiclesTable.setCursor(Cursor.getDefaultCursor());
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					// Check for right mouse click
					if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
						TableColumnModel columnModel = vehiclesTable.getColumnModel();
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());
						int column = vehiclesTable.convertColumnIndexToModel(viewColumn);
						// Get row selected
						int rowId = vehiclesTable.rowAtPoint(new Point(e.getX(), e.getY()));
						// If selected column is flag, show popup menu
						if (column == 8) {
							try {
								showPopup(e.getX(), e.getY(), rowId);
							} catch (Exception ex) {}
						}
					}
				}
			});
		// Add table key action listener
		vehiclesTable.addKeyListener(
		new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Check whether enter key has been pressed
				if (ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
					// JTable's own Enter binding moves the selection one row down on key press,
					// before keyTyped runs. previousSelectedRow is therefore the row that was
					// selected when Enter was pressed.
					try {
						// Show wait cursor
						vehiclesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Show vehicle details
						vehicleDetails(previousSelectedRow);
						// Set default cursor
						vehiclesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	* Setup navigation panel
	*
	* @param                   nothing
	* @return                  JPanel navigationPanel
	*/

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		// Add action listener to navigate back button
		navigateBack.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Show wait cursor
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Go to previous record set
					vehiclesModel.previousRecordSet();
					// Set back to default cursor
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Check column sizes and cell formatting
					setColumnSizes();
					// The page reload rebuilds the columns and clears the selection, so sizes,
					// renderers and the first-row selection are applied again.
					setColumnCells();
					// Set row selection to be the first row
					vehiclesTable.addRowSelectionInterval(0, 0);
					// Set focus to table
					vehiclesTable.requestFocus();
					// Check if there is a previous record set
					if (vehiclesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// Check if there is a next record set
					if (vehiclesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					// Show error message
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Add action listener to navigate forward button
		navigateForward.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Show wait cursor
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Go to next record set
					vehiclesModel.nextRecordSet();
					// Set back to default cursor
					navigateForward.setCursor(Cursor.getDefaultCursor());
					// Check column sizes and cell formatting
					setColumnSizes();
					// Same reasons as for the back button: the reload rebuilt the columns and
					// cleared the selection.
					setColumnCells();
					// Set row selection to be the first row
					vehiclesTable.addRowSelectionInterval(0, 0);
					// Set focus to table
					vehiclesTable.requestFocus();
					// Check if there is a previous record set
					if (vehiclesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// Check if there is a next record set
					if (vehiclesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					// Show error message
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Format navigation panel
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	* Set relative sizes of columns in the results table
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void setColumnSizes() {
		TableColumn column = null;
		// Type column
		//////////////////////////
		column = vehiclesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		// Order/stock number column 
		//////////////////////////
		column = vehiclesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);
		// Make and model column 
		//////////////////////////
		column = vehiclesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);
		// Colour column 
		//////////////////////////
		column = vehiclesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		//  Registration/purchased for column 
		//////////////////////////
		if (stockType == Vehicle.stockType_PIPELINE) {
			column = vehiclesTable.getColumnModel().getColumn(4);
			column.setPreferredWidth(90);
		} else {
			column = vehiclesTable.getColumnModel().getColumn(4);
			column.setPreferredWidth(70);
		}
		// Chassis column 
		/////////////////
		column = vehiclesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(90);
		// Finance company/date ordered/date in stock column 
		//////////////////////////
		column = vehiclesTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(90);
		// Organisation name/comments column 
		//////////////////////////
		if (stockType == Vehicle.stockType_SOLD) {
			column = vehiclesTable.getColumnModel().getColumn(7);
			column.setPreferredWidth(140);
		} else {
			column = vehiclesTable.getColumnModel().getColumn(7);
			column.setPreferredWidth(70);
			// Flag column
			column = vehiclesTable.getColumnModel().getColumn(8);
			column.setPreferredWidth(20);
			JTableHeader header = vehiclesTable.getTableHeader();
			header.setPreferredSize(new Dimension(header.getWidth(), 20));
		}
	}

	/**
	* Set font styles, cell renderers and tooltips for columns in the results table
	*
	* @param                   none
	* @return                  nothing
	*/

	private void setColumnCells() {
		// Add images to header cells
		if (stockType == Vehicle.stockType_PIPELINE || stockType == Vehicle.stockType_INSTOCK) {
			// Add image to flag cell
			ImageTableHeaderRenderer flagRenderer = new ImageTableHeaderRenderer(Images.flagHeaderIcon);
			flagRenderer.setBackground(new Color(224, 223, 228));
			flagRenderer.setToolTipText("Flag");
			// Set again on every call, because reloading the model rebuilds the columns and drops
			// their renderers.
			vehiclesTable.getColumnModel().getColumn(8).setHeaderRenderer(flagRenderer);
		}
		// The default header renderer serves every column except the flag column, so this tooltip
		// names the whole table. The instanceof check skips header renderers that are not a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = vehiclesTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			if (stockType == Vehicle.stockType_SOLD) {
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sold Vehicles");
			} else if (stockType == Vehicle.stockType_INSTOCK) {
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("Stock Vehicles");
			} else if (stockType == Vehicle.stockType_PIPELINE) {
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("Pipeline Vehicles");
			}
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		// Each column gets its own renderer instance because each carries a different tooltip and
		// alignment.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		// Set column cell renderers
		////////////////////////////
		// Type column renderer
		VehicleTypeTableCellRenderer vehicleTypeRenderer = new VehicleTypeTableCellRenderer();
		vehicleTypeRenderer.setToolTipText("Type");
		vehicleTypeRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		vehiclesTable.getColumnModel().getColumn(0).setCellRenderer(vehicleTypeRenderer);
		// Order/stock number column renderer
		if (stockType == Vehicle.stockType_PIPELINE) {
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Order number");
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			vehiclesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		} else {
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Stock number");
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			vehiclesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		}
		// Make and model column renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle make-model-GVW-#seats");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		vehiclesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// Colour column renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Colour");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		vehiclesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		// Registration/purchased for column renderer
		if (stockType == Vehicle.stockType_PIPELINE) {
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Purchased for");
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
			vehiclesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		} else {
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Registration number");
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			vehiclesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		}
		// Chassis column renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Chassis number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		vehiclesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		// Finance co./date ordered/date in stock column renderer
		if (stockType == Vehicle.stockType_SOLD) {
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Finance company");
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
			vehiclesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
			// Organisation name column renderer
			ContractHireTableCellRenderer contractHireRenderer = new ContractHireTableCellRenderer();
			contractHireRenderer.setToolTipText("Customer organisation name");
			contractHireRenderer.setHorizontalAlignment(SwingConstants.LEFT);
			vehiclesTable.getColumnModel().getColumn(7).setCellRenderer(contractHireRenderer);
		} else {
			if (stockType == Vehicle.stockType_PIPELINE) {
				renderer = new MyDefaultCellRenderer();
				renderer.setToolTipText("Date ordered");
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
				vehiclesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
			} else if (stockType == Vehicle.stockType_INSTOCK) {
				renderer = new MyDefaultCellRenderer();
				renderer.setToolTipText("Date in stock");
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
				vehiclesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
			}
			// Comments column renderer
			renderer = new MyDefaultCellRenderer();
			renderer.setToolTipText("Comments");
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
			vehiclesTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
			// Flag column renderer
			FlagRenderer flagRenderer = new FlagRenderer();
			flagRenderer.setToolTipText("Flag");
			vehiclesTable.getColumnModel().getColumn(8).setCellRenderer(flagRenderer);
		}
	}

	/**
	* Show flag popup menu for a table row
	*
	* @param                   int XPos
	* @param                   int YPos
	* @param                   int row
	* @return                  nothing
	*/

	private void showPopup(int XPos, int YPos, final int row) throws Exception {
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = null;
		for (int i = 0; i < flags.length; i++) {
			// Final copies, so each menu item's listener keeps its own flag and index.
			final Flag flag = flags[i];
			final int flagId = i;
			final int rowId = row;
			menuItem = popupMenu.add(flag.getMenuText());
			menuItem.setIcon(flag.getImage());
			menuItem.setMnemonic(flag.getMenuMnemonic());
			menuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The database is updated before the model, so if the update fails the table
					// keeps showing the old flag.
					try {
						// Update flag in db
						setFlag(flagId, rowId);
						// Set flag in table model
						vehiclesModel.setValueAt(flag, rowId, 8);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		popupMenu.show(vehiclesTable, XPos, YPos);
	}

	/**
	* Scroll table to show specified row
	*
	* @param                   int row
	* @return                  nothing
	*/

	private void scrollRowToVisible(int row) {
		JViewport viewport = vehiclesTableScrollPane.getViewport();
		// getCellRect gives the row's position in table coordinates. Placing it at the viewport
		// origin scrolls the row to the top.
		Rectangle rect = vehiclesTable.getCellRect(row, 0, true); 
		viewport.setViewPosition(rect.getLocation());
		// Update display
		Params.frame.repaint();
	}

	/**
	* Set flag for vehicle
	*
	* @param int flagId
	* @param int rowId
	* @return                  nothing
	*/

	private void setFlag(int flagId, int rowId) throws Exception {
		// Key column 0 holds the vehicle's database ID as a Long. The index into flags is what
		// gets stored, so choosing Blue Flag writes 2.
		long vehicleID = ((Long)vehiclesModel.getKeyValueAt(rowId, 0)).longValue();
		String update = 
			" update tblVehicle set" +
			"	 Flag = " + flagId +
			" where" +
			"	 ID = " + vehicleID;
		try {
			// Update db
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");
		} catch(SQLException ex) {
			// On a database error the transaction is rolled back, and a failure of the rollback
			// itself is ignored. The error is then thrown again with its SQL state and vendor code
			// for the message dialog.
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	* Get vehicle makes and add them to the vehicleMake combo box
	*
	* @param                  nothing
	* @return                  nothing
	*/

	private void getVehicleMakes() throws Exception {
		vehicleMake.removeAllItems();
		vehicleMakeIDs.removeAllElements();
		vehicleMakeNames.removeAllElements();
		// The blank entry is added before the query, so index 0 exists even if the query fails. It
		// carries make ID 0 and means no make filter. The combo items and both vectors stay in
		// step, index for index.
		vehicleMake.addItem("");
		vehicleMakeIDs.addElement(new Integer(0));
		vehicleMakeNames.addElement("");
		String query = 
			" select ID," +
			"	 Name from" +
			"	 tblVehicleMake order by Name";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				int vehicleMakeID = resultSet.getInt(1);
				String vehicleMakeName = resultSet.getString(2);
				// Names are trimmed here, so getVehicleMakeID compares against the same trimmed
				// text the combo shows.
				if (vehicleMakeName != null) vehicleMakeName = vehicleMakeName.trim();
				vehicleMake.addItem(vehicleMakeName);
				vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
				vehicleMakeNames.addElement(vehicleMakeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		int width = (int)vehicleMake.getPreferredSize().getWidth();
		// Keeps the combo at least 100 pixels wide, for example when only short names or just the
		// blank entry are loaded. The height stays 21 like the other filter fields.
		if (width < 100) width = 100;
		vehicleMake.setPreferredSize(new Dimension(width, 21));
	}

	/**
	* Get vehicle make ID for given vehicle make
	*
	* @param                   vehicleMakeName
	* @return                  vehicleMakeID
	*/

	private int getVehicleMakeID(String vehicleMakeName) {
		int vehicleMakeID = 0;
		for (int i=0; i<vehicleMakeNames.size(); i++) {
			// The first exact match wins. A name that is not found gives 0.
			if (vehicleMakeName.equals(vehicleMakeNames.elementAt(i))) {
				vehicleMakeID = vehicleMakeIDs.elementAt(i).intValue();
				break;
			}
		}
		return vehicleMakeID;
	}

	/**
	* Show vehicle details in VehicleDetails dialog
	* 
	* @param  int   rowID
	* @return       nothing
	*/

	private void vehicleDetails(int rowID) throws Exception {
		// With no selection the row index is -1, which is treated as the first row. With no rows
		// at all the key lookup throws, and the caller shows the message.
		if (rowID < 0) rowID = 0;
		// Get vehicle ID
		long vehicleID = ((Long)vehiclesModel.getKeyValueAt(rowID, 0)).longValue();
		try {
			// Open VehicleDetails dialog
			VehicleDetails vehicleDetails = new VehicleDetails(stockType, this, editVehicles);
			vehicleDetails.find(rowID, vehicleID);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	* Check search filters (forces registration number to upper case)
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void checkFilter() throws Exception {
		// Check registration number for lower case
		if (!registrationNumber.getText().equals("")) {
			// Runs before the query is built, so the like clause and the field both use the
			// upper-case text.
			registrationNumber.setText(registrationNumber.getText().toUpperCase());
		}
	}

	/**
	* Get selected contact details 
	*
	* @param                  nothing
	* @return                 Vector of selected contacts
	*/

	private Vector<SelectedContact> getSelectedContacts() throws Exception {
		Vector<SelectedContact> selectedContacts = new Vector<SelectedContact>();
		String contactName = "";
		String contactAddress = "";
		String contactEmailAddress = "";
		// Build search query
		String query = 
			" select tblVehicle.OrderID," +
			"	 tblCustomer.ID," +
			"	 tblCustomer.OrganisationName from" +
			"   (((tblVehicle left join tblVehicleMake on" +
			"     tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on" +
			"     tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrder on" +
			"     tblOrder.ID = tblVehicle.OrderID) left join tblCustomer on" +
			"     tblCustomer.ID = tblOrder.CustomerID";
		String whereClause = null;
		// Get vehicle record type
		String pipelineVehicle = "'F'";
		// Every search is limited to this panel's record type. Pipeline uses StockVehicle 'F' and
		// PipelineVehicle 'T', in stock uses 'T' and 'F', and sold uses 'F' and 'F'.
		if (stockType == Vehicle.stockType_PIPELINE) pipelineVehicle = "'T'";
		String stockVehicle = "'F'";
		if (stockType == Vehicle.stockType_INSTOCK) stockVehicle = "'T'";
		// Add vehicle record type to search clause
		whereClause = 
			" where" +
			"	 tblVehicle.StockVehicle = " + stockVehicle + " and" +
			"	 tblVehicle.PipelineVehicle = " + pipelineVehicle;
		// Check order number filter
		if (!orderNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.RKSOrderNumber like '%" + StringManager.SQLStringFormat(orderNumber.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.RKSOrderNumber like '%" + StringManager.SQLStringFormat(orderNumber.getText()) + "%'";
			}
		}
		// Check stock number filter
		if (!stockNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.StockNumber like '%" + StringManager.SQLStringFormat(stockNumber.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.StockNumber like '%" + StringManager.SQLStringFormat(stockNumber.getText()) + "%'";
			}
		}
		// Check vehicle make filter
		if (vehicleMake.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
			}
		}
		// Check registration number filter
		if (!registrationNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.RegistrationNumber like '%" + StringManager.SQLStringFormat(registrationNumber.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.RegistrationNumber like '%" + StringManager.SQLStringFormat(registrationNumber.getText()) + "%'";
			}
		}
		// Check vehicle type filter
		if (vehicleType.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.Type = " + vehicleType.getSelectedIndex();
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.Type = " + vehicleType.getSelectedIndex();
			}
		}
		// Check chassis number filter
		if (!chassisNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.ChassisNumber like '%" + StringManager.SQLStringFormat(chassisNumber.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.ChassisNumber like '%" + StringManager.SQLStringFormat(chassisNumber.getText()) + "%'";
			}
		}
		// Check floor number filter
		if (!floorNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.FloorNumber like '%" + StringManager.SQLStringFormat(floorNumber.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.FloorNumber like '%" + StringManager.SQLStringFormat(floorNumber.getText()) + "%'";
			}
		}
		// Check organisation name filter
		if (stockType == Vehicle.stockType_SOLD && !organisationName.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
			}
		}
		// Check colour filter
		if (!colour.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.Colour like '%" + StringManager.SQLStringFormat(colour.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.Colour like '%" + StringManager.SQLStringFormat(colour.getText()) + "%'";
			}
		}
		// Check MOT expiry date filter
		if (!motDateFrom.getSelectedDateAsText().equals("")) {
			// Setup light date field to pass date fetched from DatePicker
			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			fromDate.setDate(motDateFrom.getSelectedDate());
			// Check date to filter
			if (!motDateTo.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				toDate.setDate(motDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.MOTExpiryDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.MOTExpiryDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
				}
			} else {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.MOTExpiryDate >= " + fromDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.MOTExpiryDate >= " + fromDate.getDBQueryDate();
				}
			}
		} else {
			if (!motDateTo.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				toDate.setDate(motDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.MOTExpiryDate <= " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.MOTExpiryDate <= " + toDate.getDBQueryDate();
				}
			}
		}
		// Check RFL renewal date filter
		if (!rflDateFrom.getSelectedDateAsText().equals("")) {
			// Setup light date field to pass date fetched from DatePicker
			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			fromDate.setDate(rflDateFrom.getSelectedDate());
			// Check date to filter
			if (!rflDateTo.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				toDate.setDate(rflDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
				}
			} else {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate >= " + fromDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate >= " + fromDate.getDBQueryDate();
				}
			}
		} else {
			if (!rflDateTo.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				toDate.setDate(rflDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate <= " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate <= " + toDate.getDBQueryDate();
				}
			}
		}
		// Check stock value filter
		//////////////////////////
		if (!stockInValueFrom.getText().equals("")) {
			if (!stockInValueTo.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.StockInValue between " + stockInValueFrom.getAmount() + " and " + stockInValueTo.getAmount();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue between " + stockInValueFrom.getAmount() + " and " + stockInValueTo.getAmount();
				}
			} else {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.StockInValue >= " + stockInValueFrom.getAmount();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue >= " + stockInValueFrom.getAmount();
				}
			}
		} else {
			if (!stockInValueTo.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.StockInValue <= " + stockInValueTo.getAmount();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue <= " + stockInValueTo.getAmount();
				}
			}
		}
		// Check payment type filter
		////////////////////////////
		if (stockType == Vehicle.stockType_SOLD && paymentType.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblOrder.PaymentType = " + paymentType.getSelectedIndex();
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblOrder.PaymentType = " + paymentType.getSelectedIndex();
			}
		}
		// Check engine size filter
		///////////////////////////
		if (!engineSize.getText().equals("")) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.EngineSize like '%" + StringManager.SQLStringFormat(engineSize.getText()) + "%'";
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.EngineSize like '%" + StringManager.SQLStringFormat(engineSize.getText()) + "%'";
			}
		}
		// Check flag filter
		////////////////////
		if (flagFilter.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause = 
					" where" +
					"	 tblVehicle.Flag = " + flagFilter.getSelectedIndex();
			} else {
				whereClause = whereClause + 
					" and" +
					"    tblVehicle.Flag = " + flagFilter.getSelectedIndex();
			}
		}
		if (whereClause != null) {
			query = query + whereClause;
		}
		// Check sort column
		if (sortColumn == 0) query = query + " order by tblVehicle.Type " + sortDirection + ", tblVehicle.StockNumber " + sortDirection;
		if (sortColumn == 1) {
			if (stockType == Vehicle.stockType_PIPELINE) {
				query = query + " order by tblVehicle.RKSOrderNumber " + sortDirection;
			} else {
				query = query + " order by tblVehicle.StockNumber " + sortDirection;
			}
		}
		if (sortColumn == 2) query = query + " order by tblVehicleMake.Name " + sortDirection;
		if (sortColumn == 3) query = query + " order by tblVehicle.Colour " + sortDirection;
		if (sortColumn == 4) query = query + " order by tblVehicle.RegistrationNumber " + sortDirection;
		if (sortColumn == 5) query = query + " order by tblVehicle.ChassisNumber " + sortDirection;
		if (stockType == Vehicle.stockType_SOLD) {
			if (sortColumn == 6) query = query + " order by tblOrder.FinanceCompany " + sortDirection;
			if (sortColumn == 7) query = query + " order by tblCustomer.OrganisationName " + sortDirection;
		} else {
			if (sortColumn == 6) {
				if (stockType == Vehicle.stockType_PIPELINE) {
					query = query + " order by tblVehicle.DateOrdered " + sortDirection;
				} else {
					query = query + " order by tblVehicle.DateInStock " + sortDirection;
				}
			}
			if (sortColumn == 7) query = query + " order by tblVehicle.StockInValue " + sortDirection;
			if (sortColumn == 8) query = query + " order by tblVehicle.Flag " + sortDirection;
		}
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				long orderID = resultSet.getLong(1);
				// Each matching vehicle queries its customer's contacts. A customer with several
				// matching vehicles therefore contributes its contacts once per vehicle. A vehicle
				// with no order has a null customer ID, which getLong reads as 0.
				long customerID = resultSet.getLong(2);
				String organisationName = resultSet.getString(3);
				String query2 = 
					" select tblContact.ID," +
					"	 tblContact.Salutation," +
					"	 tblContact.Forenames," +
					"	 tblContact.Surname," +
					"        tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"	 tblContact.EmailAddress from" +
					"   (tblContact left join tblCustomer on" +
					"	 tblCustomer.ID = tblContact.CustomerID) left join tblAddress on" +
					"     tblAddress.ID = tblCustomer.AddressID" +
					" where" +
					"  tblCustomer.ID = " + customerID;
				// Uses a different statement name from the outer query, whose result set is still
				// being read by the enclosing loop.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
				while (resultSet2.next()) {
					long contactID = resultSet2.getLong(1);
					String salutation = resultSet2.getString(2);
					String forenames = resultSet2.getString(3);
					String surname = resultSet2.getString(4);
					String contactLine1 = resultSet2.getString(5);
					String contactLine2 = resultSet2.getString(6);
					String contactLine3 = resultSet2.getString(7);
					String contactTown = resultSet2.getString(8);
					String contactCounty = resultSet2.getString(9);
					String contactPostcode = resultSet2.getString(10);
					String contactCountry = resultSet2.getString(11);
					contactEmailAddress = resultSet2.getString(12);
					// Check for null fields
					if (salutation != null) salutation = salutation.trim();
					if (forenames != null) forenames = forenames.trim();
					if (surname != null) surname = surname.trim();
					if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
					// Every address part after the first gets a leading newline, so the formatted
					// address has one part per line. Null and empty parts are left as they are.
					if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = "\n" + contactLine2.trim();
					if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = "\n" + contactLine3.trim();
					if (contactTown != null && !contactTown.equals("")) contactTown = "\n" + contactTown.trim();
					if (contactCounty != null && !contactCounty.equals("")) contactCounty = "\n" + contactCounty.trim();
					if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = "\n" + contactPostcode.trim();
					if (contactCountry != null && !contactCountry.equals("")) contactCountry = "\n" + contactCountry.trim();
					// Format contact name
					contactName = Params.formatName(salutation, forenames, surname);
					// The organisation name goes on its own line under the contact name, or stands
					// alone when the name is empty.
					if (organisationName != null && !organisationName.equals("")) {
						if (!contactName.equals("")) contactName = contactName + "\n";
						contactName = contactName + organisationName;
					}
					// Format contact address
					contactAddress = Params.formatAddress(contactLine1, contactLine2, contactLine3, contactTown, contactCounty, contactPostcode, contactCountry);
					// Create selected contact vector
					selectedContacts.addElement(new SelectedContact(
					orderID,		// SelectedContact.orderID
					customerID,	// SelectedContact.customerID
					contactID,	// SelectedContact.contactID
					contactName,// String SelectedContact.contactName
					contactAddress,			// String SelectedContact.contactAddress
					contactEmailAddress));		// String SelectedContact.contactEmailAddress
				}
				resultSet2.close();
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		return selectedContacts;
	}

	/**
	* Email contacts
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void emailContact() throws Exception {
		Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
		// Get selected contacts
		Vector<SelectedContact> selectedContacts = getSelectedContacts();
		for (int i=0; i<selectedContacts.size(); i++) {
			SelectedContact contact = selectedContacts.elementAt(i);
			long orderID = contact.getOrderID();
			long customerID = contact.getCustomerID();
			long contactID = contact.getContactID();
			String contactName = contact.getContactName();
			String contactEmailAddress = contact.getContactEmailAddress();
			// Contacts without an email address are left out of the mailshot. Each entry is
			// orderID, customerID, contactID, then the name and email on two lines.
			if (contactEmailAddress != null && !contactEmailAddress.equals("")) {
				// Add contact details to vector
				Vector<Object> contactDetail = new Vector<Object>();
				contactDetail.addElement(orderID);
				contactDetail.addElement(customerID);
				contactDetail.addElement(contactID);
				contactDetail.addElement(contactName + "\n" + contactEmailAddress);
				contactDetails.addElement(contactDetail);
			}
		}
		// Open Mailshot dialog
		new Mailshot(this, Mailshot.mode_EMAIL, contactDetails);
	}

	/**
	* Write a letter to the contacts
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void contactLetter() throws Exception {
		Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
		// Get selected contacts
		Vector<SelectedContact> selectedContacts = getSelectedContacts();
		for (int i=0; i<selectedContacts.size(); i++) {
			SelectedContact contact = selectedContacts.elementAt(i);
			long orderID = contact.getOrderID();
			long customerID = contact.getCustomerID();
			long contactID = contact.getContactID();
			String contactName = contact.getContactName();
			String contactAddress = contact.getContactAddress();
			String contactEmailAddress = contact.getContactEmailAddress();
			// Add contact details to vector
			Vector<Object> contactDetail = new Vector<Object>();
			// Letters keep every contact, with or without email. Each entry is orderID,
			// customerID, contactID, the name above the address, then the email.
			contactDetail.addElement(orderID);
			contactDetail.addElement(customerID);
			contactDetail.addElement(contactID);
			contactDetail.addElement(contactName + "\n" + contactAddress);
			contactDetail.addElement(contactEmailAddress);
			contactDetails.addElement(contactDetail);
		}
		// Open Mailshot dialog
		new Mailshot(this, Mailshot.mode_LETTER, contactDetails);
	}

	/**
	* Create contact address labels
	*
	* @param                   nothing
	* @return                  nothing
	*/

	private void addressLabels() throws Exception {
		Vector<String> labelDetails = new Vector<String>();
		// Get selected contacts
		Vector<SelectedContact> selectedContacts = getSelectedContacts();
		for (int i=0; i<selectedContacts.size(); i++) {
			SelectedContact contact = selectedContacts.elementAt(i);
			// One label text per contact: the name lines followed by the address lines.
			String contactName = contact.getContactName();
			String contactAddress = contact.getContactAddress();
			// Add label details to vector
			labelDetails.addElement(contactName + "\n" + contactAddress);
		}
		// Open Address Label dialog
		new AddressLabel(labelDetails, this);
	}

	/**
	* Update vehicles table with added vehicle details
	* 
	* @param                   added vehicle details
	* @return                  nothing
	*/

	public void vehicleAdded(
	Long vehicleID,
	Byte stockType,
	String type,
	String orderNumber,
	String stockNumber,
	String vehicleMake,
	String vehicleModel,
	Boolean vehicleModelTypeApproved,
	String registrationNumber, 
	String chassisNumber,
	String floorNumber,
	String colour,
	String stockInValue,
	String customerOrganisationName,
	Integer paymentType,
	Float grossVehicleWeight,
	Integer numberOfSeats,
	String financeCompany,
	String dateOrdered,
	String dateInStock,
	String purchasedFor,
	String comments) throws Exception {
		int rowId = 0;
		// Determine if a row is selected
		if (vehiclesTable.getSelectedRowCount() > 0) {
			// Get first selected row and add one
			rowId = vehiclesTable.getSelectedRow();
			// The new row goes directly under the first selected row, or at the top when nothing
			// is selected.
			rowId++;
		}
		// Add new row to vehicles model
		vehiclesModel.addRow(rowId);
		// Check column sizes and cell formatting
		setColumnSizes();
		// addRow fires a structure change that rebuilds the columns, so sizes and renderers are
		// applied again before the new cells are filled.
		setColumnCells();
		// Add new vehicle details to results table
		String makeAndModel = "";
		// Builds the same text as loadRecordSet. Make, model, gross vehicle weight and seats are
		// joined by " - ", and null, empty or zero parts are left out. Example: make MakeA, model
		// ModelB, weight 3500.0 and 3 seats give "MakeA - ModelB - 3500 - 3". With no model and 0
		// seats the result is "MakeA - 3500".
		if (vehicleMake != null && !vehicleMake.equals("")) {
			makeAndModel = vehicleMake;
		}
		if (vehicleModel != null && !vehicleModel.equals("")) {
			if (makeAndModel.equals("")) {
				makeAndModel = vehicleModel;
			} else {
				makeAndModel = makeAndModel + " - " + vehicleModel;
			}
		}
		if (grossVehicleWeight != null && grossVehicleWeight.floatValue() > 0) {
			if (makeAndModel.equals("")) {
				makeAndModel = "" + (int)grossVehicleWeight.floatValue();
			} else {
				makeAndModel = makeAndModel + " - " + (int)grossVehicleWeight.floatValue();
			}
		}
		if (numberOfSeats != null && numberOfSeats.intValue() > 0) {
			if (makeAndModel.equals("")) {
				makeAndModel = "" + numberOfSeats.intValue();
			} else {
				makeAndModel = makeAndModel + " - " + numberOfSeats.intValue();
			}
		}
		// Add row primary key data to table model
		vehiclesModel.setKeyValueAt(vehicleID, rowId, 0);
		// The keys are filled before the visible cells because only setValueAt fires a repaint,
		// and the payment-type and type-approved renderers read these keys. The key layout is 0
		// vehicle ID, 1 payment type, 2 type approved.
		vehiclesModel.setKeyValueAt(paymentType, rowId, 1);
		vehiclesModel.setKeyValueAt(vehicleModelTypeApproved, rowId, 2);
		// Add row data to table model
		vehiclesModel.setValueAt(type, rowId, 0);
		if (this.stockType == Vehicle.stockType_PIPELINE) {
			vehiclesModel.setValueAt(orderNumber, rowId, 1);
		} else {
			vehiclesModel.setValueAt(stockNumber, rowId, 1);
		}
		vehiclesModel.setValueAt(makeAndModel, rowId, 2);
		vehiclesModel.setValueAt(colour, rowId, 3);
		if (this.stockType == Vehicle.stockType_PIPELINE) {
			vehiclesModel.setValueAt(purchasedFor, rowId, 4);
		} else {
			vehiclesModel.setValueAt(registrationNumber, rowId, 4);
		}
		vehiclesModel.setValueAt(chassisNumber, rowId, 5);
		if (this.stockType == Vehicle.stockType_INSTOCK || this.stockType == Vehicle.stockType_PIPELINE) {
			if (this.stockType == Vehicle.stockType_PIPELINE) {
				vehiclesModel.setValueAt(dateOrdered, rowId, 6);
			} else {
				vehiclesModel.setValueAt(dateInStock, rowId, 6);
			}
			vehiclesModel.setValueAt(comments, rowId, 7);
			// New pipeline and in-stock rows start with the clear flag. Sold rows have no flag
			// column.
			vehiclesModel.setValueAt(flags[0], rowId, 8);
		} else {
			vehiclesModel.setValueAt(financeCompany, rowId, 6);
			vehiclesModel.setValueAt(customerOrganisationName, rowId, 7);
		}
		// Select added row
		vehiclesTable.addRowSelectionInterval(rowId, rowId);
		// Scroll to the selected row
		scrollRowToVisible(rowId);
		// Save changes to the database
		save();
	}

	/**
	* Update vehicles table with saved vehicle details
	* 
	* @param                  saved vehicle details
	* @return                  nothing
	*/

	public void vehicleSaved(
	Integer rowId,
	Long vehicleID,
	Byte stockType,
	String type,
	String orderNumber,
	String stockNumber,
	String vehicleMake,
	String vehicleModel,
	Boolean vehicleModelTypeApproved,
	String registrationNumber, 
	String chassisNumber,
	String floorNumber,
	String colour,
	String stockInValue,
	String customerOrganisationName,
	Integer paymentType,
	Float grossVehicleWeight,
	Integer numberOfSeats,
	String financeCompany,
	String dateOrdered,
	String dateInStock,
	String purchasedFor,
	String comments) throws Exception {
		String makeAndModel = "";
		// Add saved vehicle details to results table
		if (vehicleMake != null && !vehicleMake.equals("")) {
			makeAndModel = vehicleMake;
		}
		if (vehicleModel != null && !vehicleModel.equals("")) {
			if (makeAndModel.equals("")) {
				makeAndModel = vehicleModel;
			} else {
				makeAndModel = makeAndModel + " - " + vehicleModel;
			}
		}
		if (grossVehicleWeight != null && grossVehicleWeight.floatValue() > 0) {
			if (makeAndModel.equals("")) {
				makeAndModel = "" + (int)grossVehicleWeight.floatValue();
			} else {
				makeAndModel = makeAndModel + " - " + (int)grossVehicleWeight.floatValue();
			}
		}
		if (numberOfSeats != null && numberOfSeats.intValue() > 0) {
			if (makeAndModel.equals("")) {
				makeAndModel = "" + numberOfSeats.intValue();
			} else {
				makeAndModel = makeAndModel + " - " + numberOfSeats.intValue();
			}
		}
		// Add row data to table model
		vehiclesModel.setKeyValueAt(paymentType, rowId, 1);
		// rowId must still point at the edited vehicle's row. The vehicle ID key is left unchanged
		// and the flag cell is not touched.
		vehiclesModel.setKeyValueAt(vehicleModelTypeApproved, rowId, 2);
		vehiclesModel.setValueAt(type, rowId, 0);
		if (this.stockType == Vehicle.stockType_PIPELINE) {
			vehiclesModel.setValueAt(orderNumber, rowId, 1);
		} else {
			vehiclesModel.setValueAt(stockNumber, rowId, 1);
		}
		vehiclesModel.setValueAt(makeAndModel, rowId, 2);
		vehiclesModel.setValueAt(colour, rowId, 3);
		if (this.stockType == Vehicle.stockType_PIPELINE) {
			vehiclesModel.setValueAt(purchasedFor, rowId, 4);
		} else {
			vehiclesModel.setValueAt(registrationNumber, rowId, 4);
		}
		vehiclesModel.setValueAt(chassisNumber, rowId, 5);
		if (this.stockType == Vehicle.stockType_INSTOCK || this.stockType == Vehicle.stockType_PIPELINE) {
			if (this.stockType == Vehicle.stockType_PIPELINE) {
				vehiclesModel.setValueAt(dateOrdered, rowId, 6);
			} else {
				vehiclesModel.setValueAt(dateInStock, rowId, 6);
			}
			vehiclesModel.setValueAt(comments, rowId, 7);
		} else {
			vehiclesModel.setValueAt(financeCompany, rowId, 6);
			vehiclesModel.setValueAt(customerOrganisationName, rowId, 7);
		}
		// Save changes to the database
		save();
	}

	/**
	* Check user access rights
	* 
	* @param  none
	* @return nothing
	*/

	private void getUserAccessRights() throws Exception {
		boolean editPipelineVehicles = false;
		boolean editStockVehicles = false;
		// With security off, or for the SYSTEM user, both edit rights are granted. Otherwise a
		// user with no tblAccessRights row gets neither right, and only the value T grants one.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
			String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'";
			String query =
				" select EditPipelineVehicles," +
				"	     EditStockVehicles from" +
				"   tblAccessRights where" +
				"  UserID = " + usrID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					String editPipeline = resultSet.getString(1);
					String editStock = resultSet.getString(2);
					// Check permission for editing pipeline vehicles
					if (editPipeline != null && editPipeline.equals("T")) {
						editPipelineVehicles = true;
					} else {
						editPipelineVehicles = false;
					}
					// Check permission for editing stock vehicles
					if (editStock != null && editStock.equals("T")) {
						editStockVehicles = true;
					} else {
						editStockVehicles = false;
					}
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		} else {
			editPipelineVehicles = true;
			editStockVehicles = true;
		}
		// Check access rights for stock type
		if (stockType == Vehicle.stockType_PIPELINE) editVehicles = editPipelineVehicles;
		if (stockType == Vehicle.stockType_INSTOCK) editVehicles = editStockVehicles;
		// Sold vehicles are always editable, whatever the stored rights say.
		if (stockType == Vehicle.stockType_SOLD) editVehicles = true;
	}

	/**
	* Initialise search views
	* 
	* @param                   nothing
	* @return                  nothing.
	*/

	public void init() {
		// Formats are set and the make list is loaded before clearFilter. clearFilter selects
		// index 0 of the make combo, which needs the blank entry that getVehicleMakes adds first.
		registrationNumber.setFormatStyle((byte) 0);
		stockInValueFrom.setAmountFormat(Params.amountFormat);
		stockInValueTo.setAmountFormat(Params.amountFormat);
		// Get vehicle makes and addthem to the vehicleMake combo box
		try {
			// Get vehicle makes
			getVehicleMakes();
			// Get user access rights
			getUserAccessRights();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Check stock type 
		if (stockType == Vehicle.stockType_PIPELINE || stockType == Vehicle.stockType_INSTOCK) {
			// The shared add and delete actions follow this panel's edit right. For sold vehicles
			// they are left as they are.
			Params.navigation.addAction.setEnabled(editVehicles);
			Params.navigation.deleteAction.setEnabled(editVehicles);
		}
		// The first search runs with every filter cleared.
		clearFilter();
		find();
	}

	/**
	* Clear search text fields
	* 
	* @param                   nothing
	* @return                  nothing
	*/

	public void clearFilter() {
		// Clear search text fields
		orderNumber.setText("");
		stockNumber.setText("");
		// Reset vehicle make to first item
		vehicleMake.setSelectedIndex(0);
		registrationNumber.setText("");
		// Reset vehicle type to first item
		vehicleType.setSelectedIndex(0);
		chassisNumber.setText("");
		floorNumber.setText("");
		organisationName.setText("");
		colour.setText("");
		motDateFrom.setSelectedDate(null);
		motDateTo.setSelectedDate(null);
		rflDateFrom.setSelectedDate(null);
		rflDateTo.setSelectedDate(null);
		// A failure to clear an amount field is ignored, so the remaining fields are still reset.
		try {
			stockInValueFrom.setAmount("");
		} catch (Exception e) {}
		try {
			stockInValueTo.setAmount("");
		} catch (Exception e) {}
		engineSize.setText("");
		purchasedFor.setText("");
		// Reset payment type to first item
		paymentType.setSelectedIndex(0);
		// Reset flag to first item
		flagFilter.setSelectedIndex(0);
	}

	/**
	* Clear model and table
	* 
	* @param nothing
	* @return nothing
	*/

	public void clear() {
		clearFilter();
		vehiclesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	* Called by Mailshot when it has sent, to reload the rows.
	*/

	public void refreshRows() {
		find();
	}

	/**
	* Find records
	* 
	* @param                  nothing
	* @return                  nothing
	*/

	public void find() {
		// Show wait cursor
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		vehiclesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Execute search query
		try {
			checkFilter();
			vehiclesModel.executeQuery();
		} catch (Exception e) {
			// Show error message
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Check column sizes and cell formatting
		setColumnSizes();
		setColumnCells();
		// If no rows found, then display message
		if (vehiclesModel.getRowCount() < 1) {
			vehiclesModel.clear();
			vehiclesModel.clear();
			// Check column sizes and cell formatting
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// Set row selection to be the first row
			vehiclesTable.addRowSelectionInterval(0, 0);
			// Set focus to table
			vehiclesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// A new search always starts on the first page, so back is off. Forward is on only
			// while rows remain.
			navigateForward.setEnabled(!vehiclesModel.getEndOfRecords());
		}
		// Set to default cursor
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		vehiclesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	* Add record
	* 
	* @param                  nothing
	* @return                  nothing
	*/

	public void add() {
		// Turn off cell editor
		if (vehiclesTable.isEditing()) {
			((DefaultCellEditor)vehiclesTable.getCellEditor()).stopCellEditing();
		}
		VehicleDetails vehicleDetails = new VehicleDetails(stockType, this, editVehicles);
		vehicleDetails.add();
	}

	/**
	* Edit cell content
	* 
	* @param  int row
	* @param  int column
	* @return nothing
	*/

	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Clear selection
				vehiclesTable.clearSelection();
				// Set table row selection
				vehiclesTable.addRowSelectionInterval(row, row);
				// Select table cell to edit
				vehiclesTable.editCellAt(row, column);
				// Set focus to table
				vehiclesTable.requestFocus();
				// Set focus to cell editor
				((DefaultCellEditor)vehiclesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	* Save records
	* 
	* @param                  nothing
	* @return                  nothing
	*/

	public void save() throws Exception {
		// Not required for this component
	}

	/**
	* Delete record
	* 
	* @param                  nothing
	* @return                  nothing
	*/

	public void delete() throws Exception {
		// Turn off cell editor
		if (vehiclesTable.isEditing()) {
			((DefaultCellEditor)vehiclesTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		// Check if row selected
		if (vehiclesTable.getSelectedRowCount() > 0) {
			rowId = vehiclesTable.getSelectedRow();
		} else {
			// No rows selected, so throw exception
			throw new Exception("No Row Selected");
		}
		// Delete selected rows
		if (vehiclesTable.getSelectedRowCount() > 0) {
			int[] selectRows = vehiclesTable.getSelectedRows();
			// Deletes from the highest selected index down, so removing a row does not shift the
			// indexes still to be deleted. With rows 2 and 5 selected, row 5 goes first, then row
			// 2. The indexes come from the selectRows snapshot because the selection is reset
			// inside the loop.
			for (int i=vehiclesTable.getSelectedRowCount() - 1; i>=0; i--) {
				rowId = selectRows[i];
				try {
					vehiclesModel.deleteRow(rowId);
				} catch (Exception e) {
					// An error stops the loop. Rows deleted before it stay deleted.
					throw e;
				}
				// Clear selection
				if (vehiclesModel.getRowCount() > 0) {
					vehiclesTable.clearSelection();
					// If selected row is first one, then select first row
					if (rowId == 0) {
						vehiclesTable.addRowSelectionInterval(0, 0);
					} else {
						// Select previous row
						vehiclesTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		}	
	}

	/**
	* Return modification status
	* 
	* @param  nothing
	* @return boolean true if record has been modified
	*/

	public boolean modified() {
		// Reports no pending changes, since save() has nothing to write.
		return false;
	}

	/**
	* Called when a dialog window is closed
	* 
	* @param nothing.
	* @return nothing
	*/

	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Table model for one page of search results. rows holds the displayed cells and keys holds
	 * the hidden per-row values at the same index. A page of numRecordSetRows rows is fetched by
	 * running query again and skipping the rows before it. firstRecordSetRow and lastRecordSetRow
	 * are the 1-based positions of the page within the full result.
	 */
	class VehiclesModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		// Vehicle table column names/headings
		////////////////////////////////////////////
		String[] columnNames_PIPELINE = {"Type", "Order No.", "Make - Model - GVW - Seats", "Colour", "Customer", "Chassis No.", "Date Ordered", "Comments", " "};
		String[] columnNames_INSTOCK = {"Type", "Stock No.", "Make - Model - GVW - Seats", "Colour", "Registration", "Chassis No.", "Date In Stock", "Comments", " "};
		String[] columnNames_SOLD = {"Type", "Stock No.", "Make - Model - GVW - Seats", "Colour", "Registration", "Chassis No.", "Finance Co.", "Customer"};
		/**
		 * Chosen by stock type in the constructor. Its length sets the column count: 9 for
		 * pipeline and in stock, 8 for sold.
		 */
		String[] columnNames;
		// Table row data
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// Table row keys
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		// Flag to denote whether end of records has been reached
		boolean endOfRecords = false;
		// Record set position counters
		int firstRecordSetRow = 1;
		/**
		 * 1-based position of the last row loaded so far. It is 0 before the first page.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total number of matches, read by countQuery.
		 */
		int numRecords = 0;
		/**
		 * Number of rows in the current page. previousRecordSet uses it to step back a page.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size. Example: 120 matches give pages 1 to 50, 51 to 100 and 101 to 120.
		 */
		int numRecordSetRows = Params.tableRecordSetSize;

		/**
		* Construct a Vehicle table model
		*
		* @param                   nothing
		* @return                    nothing.
		*/

		public VehiclesModel() {
			// Set column names, depending on stock type 
			if (stockType == Vehicle.stockType_PIPELINE) {
				columnNames = columnNames_PIPELINE;
			} else if (stockType == Vehicle.stockType_INSTOCK) {
				columnNames = columnNames_INSTOCK;
			} else if (stockType == Vehicle.stockType_SOLD) {
				columnNames = columnNames_SOLD;
			}
		}

		/**
		* Execute search query
		*
		* @param                   nothing
		* @return                  nothing
		*/

		public void executeQuery() throws Exception {
			// Build search query
			query = 
				" select tblVehicle.ID," +
				"	     tblVehicle.Type," +
				"	     tblVehicle.RKSOrderNumber," +
				"	     tblVehicle.StockNumber," +
				"	     tblVehicleMake.Name," +
				"	     tblVehicleModel.Name," +
				"	     tblVehicleModel.TypeApproved," +
				"	     tblVehicle.RegistrationNumber," +
				"	     tblVehicle.ChassisNumber," +
				"	     tblVehicle.DateOrdered," +
				"	     tblVehicle.DateInStock," +
				"	     tblVehicle.Colour," +
				"	     tblVehicle.Comments," +
				"	     tblVehicle.GrossVehicleWeight," +
				"	     tblVehicle.NumberOfSeats," +
				"	     tblCustomer.OrganisationName," +
				"	     tblOrder.PaymentType," +
				"	     tblOrder.FinanceCompany," +
				"	     tblVehicle.PurchasedFor," +
				"	     tblVehicle.Flag from" +
				"   (((tblVehicle left join tblVehicleMake on" +
				"     tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on" +
				"     tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrder on" +
				"     tblOrder.ID = tblVehicle.OrderID) left join tblCustomer on" +
				"     tblCustomer.ID = tblOrder.CustomerID";
			// Uses the same joins as query, so filters on tblOrder and tblCustomer columns also
			// work in the count.
			countQuery = 
				" select count(*) from" +
				"   (((tblVehicle left join tblVehicleMake on" +
				"     tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on" +
				"     tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrder on" +
				"     tblOrder.ID = tblVehicle.OrderID) left join tblCustomer on" +
				"     tblCustomer.ID = tblOrder.CustomerID";
			String whereClause = null;
			// Get vehicle record type
			String pipelineVehicle = "'F'";
			// Same record-type rule as the contact search. Pipeline uses 'F' and 'T', in stock 'T'
			// and 'F', and sold 'F' and 'F'.
			if (stockType == Vehicle.stockType_PIPELINE) pipelineVehicle = "'T'";
			String stockVehicle = "'F'";
			if (stockType == Vehicle.stockType_INSTOCK) stockVehicle = "'T'";
			// Add vehicle record type to search clause
			whereClause = 
				" where" +
				"	 tblVehicle.StockVehicle = " + stockVehicle + " and" +
				"	 tblVehicle.PipelineVehicle = " + pipelineVehicle;
			// Check order number filter
			if (!orderNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.RKSOrderNumber like '%" + StringManager.SQLStringFormat(orderNumber.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.RKSOrderNumber like '%" + StringManager.SQLStringFormat(orderNumber.getText()) + "%'";
				}
			}
			// Check stock number filter
			if (!stockNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.StockNumber like '%" + StringManager.SQLStringFormat(stockNumber.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockNumber like '%" + StringManager.SQLStringFormat(stockNumber.getText()) + "%'";
				}
			}
			// Check vehicle make filter
			if (vehicleMake.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
				}
			}
			// Check registration number filter
			if (!registrationNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.RegistrationNumber like '%" + StringManager.SQLStringFormat(registrationNumber.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.RegistrationNumber like '%" + StringManager.SQLStringFormat(registrationNumber.getText()) + "%'";
				}
			}
			// Check vehicle type filter
			if (vehicleType.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.Type = " + vehicleType.getSelectedIndex();
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.Type = " + vehicleType.getSelectedIndex();
				}
			}
			// Check chassis number filter
			if (!chassisNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.ChassisNumber like '%" + StringManager.SQLStringFormat(chassisNumber.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.ChassisNumber like '%" + StringManager.SQLStringFormat(chassisNumber.getText()) + "%'";
				}
			}
			// Check floor number filter
			if (!floorNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.FloorNumber like '%" + StringManager.SQLStringFormat(floorNumber.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.FloorNumber like '%" + StringManager.SQLStringFormat(floorNumber.getText()) + "%'";
				}
			}
			// Check organisation name filter
			if (stockType == Vehicle.stockType_SOLD && !organisationName.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
				}
			}
			// Check colour filter
			if (!colour.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
						" where" +
						"	 tblVehicle.Colour like '%" + StringManager.SQLStringFormat(colour.getText()) + "%'";
				} else {
					whereClause = whereClause + 
						" and" +
						"    tblVehicle.Colour like '%" + StringManager.SQLStringFormat(colour.getText()) + "%'";
				}
			}
			// Check MOT expiry date filter
			if (!motDateFrom.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				fromDate.setDate(motDateFrom.getSelectedDate());
				// Check date to filter
				if (!motDateTo.getSelectedDateAsText().equals("")) {
					// Setup light date field to pass date fetched from DatePicker
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(motDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = 
							" where" +
							"	 tblVehicle.MOTExpiryDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
							" and" +
							"    tblVehicle.MOTExpiryDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
					}
				} else {
					if (whereClause == null) {
						whereClause = 
							" where" +
							"	 tblVehicle.MOTExpiryDate >= " + fromDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
							" and" +
							"    tblVehicle.MOTExpiryDate >= " + fromDate.getDBQueryDate();
					}
				}
			} else {
				if (!motDateTo.getSelectedDateAsText().equals("")) {
					// Setup light date field to pass date fetched from DatePicker
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(motDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = 
							" where" +
							"	 tblVehicle.MOTExpiryDate <= " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
							" and" +
							"    tblVehicle.MOTExpiryDate <= " + toDate.getDBQueryDate();
					}
				}
			}
			// Check RFL renewal date filter
			if (!rflDateFrom.getSelectedDateAsText().equals("")) {
				// Setup light date field to pass date fetched from DatePicker
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				fromDate.setDate(rflDateFrom.getSelectedDate());
				// Check date to filter
				if (!rflDateTo.getSelectedDateAsText().equals("")) {
					// Setup light date field to pass date fetched from DatePicker
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(rflDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
					}
				} else {
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate >= " + fromDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate >= " + fromDate.getDBQueryDate();
					}
				}
			} else {
				if (!rflDateTo.getSelectedDateAsText().equals("")) {
					// Setup light date field to pass date fetched from DatePicker
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(rflDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.RFLRenewalDate <= " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.RFLRenewalDate <= " + toDate.getDBQueryDate();
					}
				}
			}
			// Check stock value filter
			//////////////////////////
			if (!stockInValueFrom.getText().equals("")) {
				if (!stockInValueTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.StockInValue between " + stockInValueFrom.getAmount() + " and " + stockInValueTo.getAmount();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue between " + stockInValueFrom.getAmount() + " and " + stockInValueTo.getAmount();
					}
				} else {
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.StockInValue >= " + stockInValueFrom.getAmount();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue >= " + stockInValueFrom.getAmount();
					}
				}
			} else {
				if (!stockInValueTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = 
						" where" +
						"	 tblVehicle.StockInValue <= " + stockInValueTo.getAmount();
					} else {
						whereClause = whereClause + 
						" and" +
						"    tblVehicle.StockInValue <= " + stockInValueTo.getAmount();
					}
				}
			}
			// Check payment type filter
			////////////////////////////
			if (stockType == Vehicle.stockType_SOLD && paymentType.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = 
					" where" +
					"	 tblOrder.PaymentType = " + paymentType.getSelectedIndex();
				} else {
					whereClause = whereClause + 
					" and" +
					"    tblOrder.PaymentType = " + paymentType.getSelectedIndex();
				}
			}
			// Check engine size filter
			///////////////////////////
			if (!engineSize.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
					" where" +
					"	 tblVehicle.EngineSize like '%" + StringManager.SQLStringFormat(engineSize.getText()) + "%'";
				} else {
					whereClause = whereClause + 
					" and" +
					"    tblVehicle.EngineSize like '%" + StringManager.SQLStringFormat(engineSize.getText()) + "%'";
				}
			}
			// Check flag filter
			////////////////////
			if (flagFilter.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = 
					" where" +
					"	 tblVehicle.Flag = " + flagFilter.getSelectedIndex();
				} else {
					whereClause = whereClause + 
					" and" +
					"    tblVehicle.Flag = " + flagFilter.getSelectedIndex();
				}
			}
			// Check purchased for filter
			////////////////////////////////////////////////
			if (stockType == Vehicle.stockType_PIPELINE && !purchasedFor.getText().equals("")) {
				if (whereClause == null) {
					whereClause = 
					" where" +
					"	 tblVehicle.PurchasedFor like '%" + StringManager.SQLStringFormat(purchasedFor.getText()) + "%'";
				} else {
					whereClause = whereClause + 
					" and" +
					"    tblVehicle.PurchasedFor like '%" + StringManager.SQLStringFormat(purchasedFor.getText()) + "%'";
				}
			}
			if (whereClause != null) {
				query = query + whereClause;
				// The count uses the same joins and where clause as the row query, so the total
				// agrees with the pages. It takes no order by.
				countQuery = countQuery + whereClause;
			}
			// Check sort column
			if (sortColumn == 0) query = query + " order by tblVehicle.Type " + sortDirection + ", tblVehicle.StockNumber " + sortDirection;
			if (sortColumn == 1) {
				if (stockType == Vehicle.stockType_PIPELINE) {
					query = query + " order by tblVehicle.RKSOrderNumber " + sortDirection;
				} else {
					query = query + " order by tblVehicle.StockNumber " + sortDirection;
				}
			}
			if (sortColumn == 2) query = query + " order by tblVehicleMake.Name " + sortDirection;
			if (sortColumn == 3) query = query + " order by tblVehicle.Colour " + sortDirection;
			if (sortColumn == 4) {
				if (stockType == Vehicle.stockType_PIPELINE) {
					query = query + " order by tblVehicle.PurchasedFor " + sortDirection;
				} else {
					query = query + " order by tblVehicle.RegistrationNumber " + sortDirection;
				}
			}
			if (sortColumn == 5) query = query + " order by tblVehicle.ChassisNumber " + sortDirection;
			if (stockType == Vehicle.stockType_SOLD) {
				if (sortColumn == 6) query = query + " order by tblOrder.FinanceCompany " + sortDirection;
				if (sortColumn == 7) query = query + " order by tblCustomer.OrganisationName " + sortDirection;
			} else {
				if (sortColumn == 6) {
					if (stockType == Vehicle.stockType_PIPELINE) {
						query = query + " order by tblVehicle.DateOrdered " + sortDirection;
					} else {
						query = query + " order by tblVehicle.DateInStock " + sortDirection;
					}
				}
				if (sortColumn == 7) query = query + " order by tblVehicle.Comments " + sortDirection;
				if (sortColumn == 8) query = query + " order by tblVehicle.Flag " + sortDirection;
			}
			try {
				// Get number of records that match search criteria
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			// Load the first record set
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		* Get the number of records that match the query
		*
		* @param                   nothing
		* @return                  nothing
		*/

		public void getNumRecords() throws Exception {
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				// numRecords is the total used for the paging label and for the end-of-records
				// check.
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		* Fetch the next record set
		*
		* @param                   nothing
		* @return                  nothing
		*/

		public void nextRecordSet() throws Exception {
			// If no more records, then return
			if (endOfRecords) return;
			// Save modifications before getting next record set
			if (Params.navigation.saveModifications() == false) return;
			// Create new table model vector
			rows = new Vector<Vector<Object>>();
			// Create new table model key vector
			keys = new Vector<Vector<Object>>();
			// Create result set
			try {
				// The whole query runs again for every page, and paging works by re-reading and
				// skipping rows. The stored query and its order by must therefore stay the same
				// between pages. Returning early above leaves the current page in place when
				// pending changes are not saved.
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Point to first row in next record set
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			// Load next set of records
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		* Fetch the previous record set
		*
		* @param                   nothing
		* @return                  nothing
		*/

		public void previousRecordSet() throws Exception {
			// If already at the first record set, then return
			if (firstRecordSetRow == 1) return;
			// Save modifications before getting previous record set
			if (Params.navigation.saveModifications() == false) return;
			// Create new table model vector
			rows = new Vector<Vector<Object>>();
			// Create new table model key vector
			keys = new Vector<Vector<Object>>();
			// Create result set
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				// Point to first row in previous record set
				firstRecordSetRow = 1;
				// Skips to the start of the previous page. Example with 50-row pages, 120 records,
				// and the last page holding rows 101 to 120: 120 - (20 + 50) = 50 rows are
				// skipped, so firstRecordSetRow ends at 51 and rows 51 to 100 load. From rows 51
				// to 100 the bound is 100 - (50 + 50) = 0, so nothing is skipped and rows 1 to 50
				// load.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Sets the counter to the row just before the page being loaded. loadRecordSet
				// adds one for each row it reads, so the counter ends on the page's last row. In
				// the examples above 50 becomes 100, and 0 becomes 50.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			// Load previous set of records
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		* Load the record set into the table model
		*
		* @param nothing
		* @return              nothing
		*/

		private void loadRecordSet() throws Exception {
			String organisationName = "";
			// One date field per date column, reused for every row. Each row's date is set, then
			// read back as display text.
			LightDateField dateOrdered = new LightDateField();
			dateOrdered.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField dateInStock = new LightDateField();
			dateInStock.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// Counts the rows read into this page. The loop stops at numRecordSetRows, or when the
			// result set runs out, which marks the end of records.
			numCurrentSetRows = 0;
			// Create table model vectors for each record
			while (numCurrentSetRows < numRecordSetRows) {
				// Get column values for row
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				int type = resultSet.getInt(2);
				String orderNumber = resultSet.getString(3);
				String stockNumber = resultSet.getString(4);
				String vehicleMake = resultSet.getString(5);
				String vehicleModel = resultSet.getString(6);
				String typeApvd = resultSet.getString(7);
				String registrationNumber = resultSet.getString(8);
				String chassisNumber = resultSet.getString(9);
				dateOrdered.setDate(resultSet.getDate(10));
				dateInStock.setDate(resultSet.getDate(11));
				String colour = resultSet.getString(12);
				String comments = resultSet.getString(13);
				float grossVehicleWeight = resultSet.getFloat(14);
				int numberOfSeats = resultSet.getInt(15);
				organisationName = resultSet.getString(16);
				int paymentType = resultSet.getInt(17);
				String financeCompany = resultSet.getString(18);
				String purchasedFor = resultSet.getString(19);
				int flagId = resultSet.getInt(20);
				// Check for null fields
				if (orderNumber != null) orderNumber = orderNumber.trim();
				if (stockNumber != null) stockNumber = stockNumber.trim();
				if (vehicleMake != null) vehicleMake = vehicleMake.trim();
				if (vehicleModel != null) vehicleModel = vehicleModel.trim();
				if (registrationNumber != null) registrationNumber = registrationNumber.trim();
				if (chassisNumber != null) chassisNumber = chassisNumber.trim();
				if (colour != null) colour = colour.trim();
				if (comments != null) comments = comments.trim();
				if (organisationName != null) organisationName = organisationName.trim();
				if (financeCompany != null) financeCompany = financeCompany.trim();
				if (purchasedFor != null) purchasedFor = purchasedFor.trim();
				// Format make/model/gvw/seats
				String makeAndModel = "";
				if (vehicleMake != null && !vehicleMake.equals("")) {
					makeAndModel = vehicleMake;
				}
				if (vehicleModel != null && !vehicleModel.equals("")) {
					if (makeAndModel.equals("")) {
						makeAndModel = vehicleModel;
					} else {
						makeAndModel = makeAndModel + " - " + vehicleModel;
					}
				}
				// The int cast truncates, so a weight of 3500.9 shows as 3500. A weight or seat
				// count of zero is left out.
				if (grossVehicleWeight > 0) {
					if (makeAndModel.equals("")) {
						makeAndModel = "" + (int)grossVehicleWeight;
					} else {
						makeAndModel = makeAndModel + " - " + (int)grossVehicleWeight;
					}
				}
				if (numberOfSeats > 0) {
					if (makeAndModel.equals("")) {
						makeAndModel = "" + numberOfSeats;
					} else {
						makeAndModel = makeAndModel + " - " + numberOfSeats;
					}
				}
				// Get vehicle type
				String vehicleType = Vehicle.vehicleTypes[type];
				// Check for flag
				Flag flag = flags[0];
				// The stored Flag value is an index into flags and must lie between 0 and
				// flags.length - 1. A value of 0 or less shows the clear flag.
				if (flagId > 0) flag = flags[flagId];
				// Check if vehicle model is type approved
				boolean typeApproved = false;
				// Only the text T marks a model as type approved. Null or any other value counts
				// as not approved.
				if (typeApvd != null && typeApvd.equals("T")) typeApproved = true;
				// Add column values to table model
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(vehicleType);
				if (stockType == Vehicle.stockType_PIPELINE) {
					newRow.addElement(orderNumber);
				} else {
					newRow.addElement(stockNumber);
				}
				newRow.addElement(makeAndModel);
				newRow.addElement(colour);
				if (stockType == Vehicle.stockType_PIPELINE) {
					newRow.addElement(purchasedFor);
				} else {
					newRow.addElement(registrationNumber);
				}
				newRow.addElement(chassisNumber);
				if (stockType == Vehicle.stockType_SOLD) {
					newRow.addElement(financeCompany);
					newRow.addElement(organisationName);
				} else {
					if (stockType == Vehicle.stockType_PIPELINE) {
						newRow.addElement(dateOrdered.getText());
					} else {
						newRow.addElement(dateInStock.getText());
					}
					newRow.addElement(comments);
					// Cell order must match columnNames for the stock type. Sold rows end with
					// finance company and customer, the others with date, comments and flag.
					newRow.addElement(flag);
				}
				rows.addElement(newRow);
				// Add table keys to table model
				Vector<Object> newKey = new Vector<Object>();
				// Key order is fixed as ID, payment type, type approved. The renderers and setFlag
				// read keys by these positions.
				newKey.addElement(new Long(ID));
				newKey.addElement(new Integer(paymentType));
				newKey.addElement(new Boolean(typeApproved));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
				// Marks the end as soon as the row count is reached. An exactly full last page
				// then disables forward without another read, for example 100 records with the
				// second page holding rows 51 to 100.
				if (lastRecordSetRow == numRecords) endOfRecords = true;
			}
			try {
				// A null event makes JTable treat this as a structure change. It rebuilds its
				// columns from the model and clears the selection. That is why every caller
				// applies column sizes, cell renderers and the first-row selection again after a
				// page load.
				fireTableChanged(null);
			} catch (Exception e) {}
			// getTotalRecords returns the total number of matches, so the label reads, for
			// example, "Records 51 to 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
		}

		/**
		* Clear model
		*
		* @param nothing
		* @return nothing
		*/

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		* Add a row to the vehicles model
		*
		* @param int rowId
		* @return nothing
		*/

		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// Nine cells are always created. Sold tables show only eight columns, so the ninth
			// cell is not displayed there. The row starts with the clear flag.
			newRow.addElement(flags[0]);
			rows.insertElementAt(newRow, rowId);
			// Add table keys to table model at the same position as the row
			Vector<Object> newKey = new Vector<Object>();
			// A null ID key marks the row as not yet on the database, which checkDBRow relies on.
			// Payment type stays null until set, and type approved defaults to false.
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(new Boolean(false));
			// Keys are inserted at the same index as the row, so row and key stay aligned.
			keys.insertElementAt(newKey, rowId);
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		* Delete a row from the vehicles model
		*
		* @param                   int rowId
		* @return                  nothing
		*/

		public void deleteRow(int rowId) throws Exception {
			try {
				// Check if row exists on database
				if (checkDBRow(rowId)) {
					long vehicleID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					boolean assigned = false;
					// Check whether vehicle is assigned to any orders
					String query = 
						" select 0 from" +
						"   tblOrder where" +
						"  VehicleID = " + vehicleID;
					try {
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					// A vehicle referenced by any order is not deleted. The exception leaves the
					// row in the table.
					if (assigned) {
						throw new Exception("The vehicle has been assigned to one or more order(s)");
					}
					// Delete vehicle from the database
					try {
						Vehicle.deleteVehicle(vehicleID);
					} catch (Exception ex) {
						throw ex;
					}
					// The record has left the query result, so the page counters move back by one
					// and the next page skips the right number of rows.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}
			// rows and keys are removed at the same index to stay aligned. Only a row-deleted
			// event is fired, so unlike a reload the columns keep their renderers.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		* Check whether the vehicle row exists on the database
		*
		* @param                  rowId
		* @return                 DBrecord 
		*/

		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// Rows not yet added to the database have no key value
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = 
						" select 0 from" +
						"   tblVehicle where" +
						"  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		* Get first record set row number
		*
		* @param                   nothing
		* @return                  firstRecordSetRow
		*/

		public int getFirstRecordSetRow() {
			return this.firstRecordSetRow;
		}

		/**
		* Get last record set row number
		*
		* @param                   nothing
		* @return                  lastRecordSetRow
		*/

		public int getLastRecordSetRow() {
			return this.lastRecordSetRow;
		}

		/**
		* Get current record set number of rows
		*
		* @param                   nothing
		* @return                  numCurrentSetRows
		*/

		public int getNumCurrentSetRows() {
			return this.numCurrentSetRows;
		}

		/**
		* Get total number of records matching the query
		*
		* @param                   nothing
		* @return                  numRecords
		*/

		public int getTotalRecords() {
			return this.numRecords;
		}

		/**
		* Get flag indicating end of records
		*
		* @param                   nothing
		* @return                  endOfRecords
		*/

		public boolean getEndOfRecords() {
			return this.endOfRecords;
		}

		/**
		* Returns the number of columns
		*
		* @param                   nothing
		* @return                  columnNames.length
		*/

		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		* Get number of rows
		*
		* @param                   nothing
		* @return                  number of rows
		*/

		public int getRowCount() {
			return rows.size();
		}

		/**
		* Get column name
		*
		* @param    int column
		* @return   String value
		*/

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		* Get column class
		*
		* @param  int column
		* @return Class columnClass
		*/

		public Class getColumnClass(int column) {
			// Column 8 holds Flag objects. The FlagRenderer set in setColumnCells draws them.
			if (column == 0) return String.class;
			else if (column == 1) return String.class;
			else if (column == 2) return String.class;
			else if (column == 3) return String.class;
			else if (column == 4) return String.class;
			else if (column == 5) return String.class;
			else if (column == 6) return String.class;
			else if (column == 7) return String.class;
			else if (column == 8) return Flag.class;
			else return Object.class;
		}

		/**
		* Is cell editable?
		*
		* @param    row
		* @param    column
		* @return   boolean value
		*/

		public boolean isCellEditable(int row, int column) {
			// No cell is editable. Details change through the VehicleDetails dialog and flags
			// through the popup menu.
			return false;
		}

		/**
		* Get key value
		*
		* @param    row
		* @param    column
		* @return   Object value
		*/

		public Object getKeyValueAt(int aRow, int aColumn) {
			// Keys are not shown in the table. Position 0 is the vehicle ID (a Long, null until
			// saved), 1 is the payment type (an Integer) and 2 is type approved (a Boolean).
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		* Get value
		*
		* @param    row
		* @param    column
		* @return   Object value
		*/

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		* Set key value
		*
		* @param  Object value
		* @param  int    row
		* @param  int    column
		* @return nothing
		*/

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			// Fires no table event, because keys are not displayed. A key change shows only when
			// its row next repaints.
			keyRow.setElementAt(value, column);
		}

		/**
		* Set value
		*
		* @param    value
		* @param    row
		* @param    column
		* @return   nothing
		*/

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Fires a single-cell update, so the columns and their renderers are kept.
			fireTableCellUpdated(row, column);
		}
	}

	class VehicleTypeTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
			// Find vehicle type index
			int type = 0;
			for (int i=0; i<Vehicle.vehicleTypes.length; i++) {
				// Looks up the row's type text in Vehicle.vehicleTypes. With no match the colour
				// at index 0 is used. Any error while picking the colour is ignored.
				String vehicleType = (String)vehiclesModel.getValueAt(row, 0);
				if (vehicleType.equals(Vehicle.vehicleTypes[i])) {
					type = i;
					break;
				}
			}
			// Set background colour for vehicle type
			try {
				setBackground(Vehicle.vehicleTypeColours[type]);
			} catch (Exception e) {}
			setValue(value);
			// Return cell to table
			return this;
		}
	}

	class ContractHireTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
			// Get row payment type value
			int paymentType = ((Integer)vehiclesModel.getKeyValueAt(row, 1)).intValue();
			// If contract hire, highlight the cell
			if (paymentType == Params.paymentType_CONTRACT) {
				// The background is set on both branches because one renderer instance paints
				// every cell in the column. Setting only the highlight would carry it on to the
				// following cells.
				setBackground(new Color(189, 244, 202));
			} else {
				setBackground(Color.WHITE);
			}
			setValue(value);
			// Return cell to table
			return this;
		}
	}

	class VehicleModelTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
			// Get vehicle model type approved
			boolean typeApproval = ((Boolean)vehiclesModel.getKeyValueAt(row, 2)).booleanValue();
			// Check for vehicle model type approved
			if (typeApproval == true) {
				setBackground(Color.WHITE);
			} else {
				setBackground(Color.WHITE);
			}
			setValue(value);
			// Return cell to table
			return this;
		}
	}

	// Flag cell renderer
	class FlagRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
		public FlagRenderer() {
		}

		public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, 
		boolean hasFocus, int row, int column){
			// Every cell in column 8 holds a Flag, because addRow and loadRecordSet always put one
			// there.
			Flag flag = (Flag)value;
			setBackground(flag.getBackground());
			setIcon(flag.getImage());
			// Only the icon and background are set, so this column shows no text and no selection
			// colour.
			setHorizontalAlignment(SwingConstants.CENTER);
			return this;
		}
	}

	/**
	 * Description of one flag choice: its icon, cell background, menu text and mnemonic.
	 */
	class Flag {
		private ImageIcon image;
		private Color background;
		private String menuText;
		private char menuMnemonic;

		Flag() {
		};

		Flag(ImageIcon image, Color background, String menuText, char menuMnemonic) {
			this.image = image;
			this.background = background;
			this.menuText = menuText;
			this.menuMnemonic = menuMnemonic;
		}

		public ImageIcon getImage() {
			return image;
		}

		public Color getBackground() {
			return background;
		}

		public String getMenuText() {
			return menuText;
		}

		public char getMenuMnemonic() {
			return menuMnemonic;
		}
	}

	// Flag combo box class
	public class FlagComboBox extends JComboBox {
		// Flag component attributes
		private Flag[] flagValues;
		private Flag selectedFlag;
		private DefaultComboBoxModel model;

		public FlagComboBox(Flag[] flagValues) {
			// The array goes to super, then gets wrapped in a fresh model. flagValues stays the
			// array that maps the selected index back to a Flag.
			super(flagValues);
			// Set flags
			this.flagValues = flagValues;
			model = new DefaultComboBoxModel(this.flagValues);
			setModel(model);
			FlagComboBoxRenderer renderer = new FlagComboBoxRenderer();
			setRenderer(renderer);
			addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setFlag();
				}
			});
		}

		public void setFlags(Flag[] flagValues) {
			this.flagValues = flagValues;
			model = new DefaultComboBoxModel(this.flagValues);
			setModel(model);
		}

		public Flag getFlag() {
			return flagValues[getSelectedIndex()];
		}

		private void setFlag() {
			selectedFlag = flagValues[getSelectedIndex()];
		}

		class FlagComboBoxRenderer extends JLabel implements ListCellRenderer {
			public FlagComboBoxRenderer() {
				// A JLabel is transparent by default. Opaque is needed for the backgrounds set
				// below to be painted.
				setOpaque(true);
			}

			public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
				// Items in this list are always Flag objects taken from flagValues.
				Flag flag = (Flag)value;
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}
				setIcon(flag.getImage());
				setText(flag.getMenuText());
				return this;
			}
		}
	}
}
