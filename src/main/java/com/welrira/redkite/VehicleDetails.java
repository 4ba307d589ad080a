/*
 * Shows one vehicle record in a non-modal dialog built around a Vehicle panel, with Ok and Cancel
 * plus, for pipeline or sold vehicles, a button that opens a small modal form to move the vehicle
 * into stock. A caller constructs the object and then calls add() for a blank record or find() to
 * load an existing one; both run init(), then createDialog(), then show the dialog. Saving goes
 * through save(), which commits the "db" connection or rolls it back. After a save, the owning
 * object is told of the result by a reflective call to its vehicleSaved or vehicleAdded method.
 * The stock moves write tblVehicle, and for sold vehicles optionally tblOrder, with SQL built from
 * the form values, then reload the Vehicle panel as an in-stock vehicle.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Each instance drives one dialog. The fields below are shared by the window handlers, the stock
 * forms and the parent callbacks, so vehicleID must be set by find() or save() before any stock
 * move or callback reads it.
 */
public class VehicleDetails
{
	/**
	 * The mode decides in okayAction() which parent callback follows a successful save: ADD leads
	 * to vehicleAdded, VIEW leads to vehicleSaved.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	/**
	 * Compared against the Vehicle stock-type constants to pick the dialog title and the extra
	 * button. It is not changed after a stock move, although the Vehicle panel's own stock type
	 * is.
	 */
	private byte stockType;
	/**
	 * Receives the reflective callbacks, so it must declare public vehicleSaved and vehicleAdded
	 * methods with exactly the boxed parameter lists built at the end of this class.
	 */
	private Object parent;
	/**
	 * Sets both the Vehicle panel's editability and the enabled state of the two To Stock buttons.
	 */
	private boolean editVehicle;
	private EscapeDialog dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	/**
	 * This button and the next share their text and the 'S' mnemonic, but createDialog() places
	 * only one of them, chosen by stock type, so the two never appear together.
	 */
	private JButton addToStock = new JButton("To Stock");
	private JButton returnToStock = new JButton("To Stock");
	private Vehicle vehicleDetails;
	/**
	 * Zero until find() supplies an ID or save() returns one. The stock-move SQL uses this value
	 * as the tblVehicle ID, and so do both callbacks.
	 */
	private long vehicleID = 0;
	/**
	 * Handed back unchanged as the first argument of the parent's vehicleSaved. add() resets it to
	 * zero, and vehicleAdded does not pass it.
	 */
	private int rowID = 0;
	private byte mode;

	/**
	 * Builds the dialog and a Vehicle panel with the customer part shown. The dialog is owned by
	 * Params.frame and created non-modal, so showing it does not block the caller.
	 */
	public VehicleDetails(byte stockType, Object parent, boolean editVehicle)
	{
		this.stockType = stockType;
		this.parent = parent;
		this.editVehicle = editVehicle;

		String title = "";

		if (this.stockType == Vehicle.stockType_PIPELINE)
		{
			title = "Pipeline Vehicle Details";
		}
		else if (this.stockType == Vehicle.stockType_INSTOCK)
		{
			title = "Stock Vehicle Details";
		}
		else if (this.stockType == Vehicle.stockType_SOLD)
		{
			title = "Sold Vehicle Details";
		}

		dialog = new EscapeDialog(Params.frame, title, false);

		// The Vehicle panel is given this object, the dialog and the stock type; its tabs are
		// placed along the top.
		vehicleDetails = new Vehicle(this.stockType, this, dialog, true, JTabbedPane.TOP);
		vehicleDetails.setEditable(this.editVehicle);
	}

	/**
	 * Same as the three-argument constructor, except that showCustomer goes to the Vehicle panel
	 * instead of a fixed true.
	 */
	public VehicleDetails(byte stockType, Object parent, boolean editVehicle, boolean showCustomer)
	{
		this.stockType = stockType;
		this.parent = parent;
		this.editVehicle = editVehicle;

		String title = "";

		if (this.stockType == Vehicle.stockType_PIPELINE)
		{
			title = "Pipeline Vehicle Details";
		}
		else if (this.stockType == Vehicle.stockType_INSTOCK)
		{
			title = "Stock Vehicle Details";
		}
		else if (this.stockType == Vehicle.stockType_SOLD)
		{
			title = "Sold Vehicle Details";
		}

		dialog = new EscapeDialog(Params.frame, title, false);

		vehicleDetails = new Vehicle(this.stockType, this, dialog, showCustomer, JTabbedPane.TOP);
		vehicleDetails.setEditable(this.editVehicle);
	}

	/**
	 * Zeroing the ID and row means the save that follows creates a new record and the parent
	 * receives vehicleAdded. Because the dialog is non-modal, this method returns while the dialog
	 * is still open.
	 */
	public void add()
	{
		rowID = 0;
		vehicleID = 0;
		mode = mode_ADD;

		init();
		createDialog();

		// Clearing runs after the layout is built, so the panel starts empty. Focus is requested
		// only after setVisible, because Swing cannot move focus to a component that is not yet
		// displayed.
		vehicleDetails.clear();

		dialog.setVisible(true);

		vehicleDetails.requestFocus();
	}

	/**
	 * Loads the vehicle with the given ID into the panel before the dialog is shown. A failure
	 * during the load propagates to the caller and the dialog is never made visible.
	 */
	public void find(int rowID, long vehicleID) throws Exception
	{
		this.rowID = rowID;
		this.vehicleID = vehicleID;
		mode = mode_VIEW;

		init();
		createDialog();

		vehicleDetails.find(this.vehicleID);

		dialog.setVisible(true);
	}

	private void createDialog()
	{
		/* window event handler */
		dialog.addWindowListener(new WindowAdapter()
		{
			// Focus moves into the Vehicle panel as soon as the window has opened.
			public void windowOpened(WindowEvent e)
			{
				vehicleDetails.requestFocus();
			}

			// Closing the window with unsaved edits offers to save. Yes runs the full
			// save-notify-close path in okayAction(); No clears the panel. windowClosed below
			// repeats the same prompt.
			public void windowClosing(WindowEvent e)
			{
				if (modified())
				{
					int option;

					option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
					else
					{
						vehicleDetails.clear();
					}
				}
			}

			public void windowClosed(WindowEvent e)
			{
				if (modified())
				{
					int option;

					option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
					else
					{
						vehicleDetails.clear();
					}
				}
			}
		});

		/* ok */
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		/* cancel */
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// With unsaved edits, Yes hands over to okayAction() and returns at once. The
				// dialog then closes only if the save succeeds; otherwise it stays open showing
				// the error. No clears the panel, and the dialog is then disposed.
				if (modified())
				{
					int option;

					option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
						return;
					}
					else
					{
						vehicleDetails.clear();
					}
				}

				dialog.dispose();
			}
		});

		/* add to stock */
		addToStock.setMnemonic('S');
		addToStock.setToolTipText("Add the vehicle to stock");
		addToStock.setPreferredSize(new Dimension(82, 25));
		// Disabled when the vehicle is read-only, so a view-only dialog cannot start a stock move.
		addToStock.setEnabled(editVehicle);
		addToStock.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The save prompt comes first. addToStock() then opens its form whichever answer
				// was given.
				if (modified())
				{
					int option;

					option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
					else
					{
						vehicleDetails.clear();
					}
				}

				addToStock();
			}
		});

		/* return to stock */
		returnToStock.setMnemonic('S');
		returnToStock.setToolTipText("Return the vehicle to stock");
		returnToStock.setPreferredSize(new Dimension(82, 25));
		returnToStock.setEnabled(editVehicle);
		returnToStock.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Same sequence as the add-to-stock button: first offer to save any edits, then
				// open the return-to-stock form.
				if (modified())
				{
					int option;

					option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
					else
					{
						vehicleDetails.clear();
					}
				}

				returnToStock();
			}
		});

		/* button panel */
		JPanel buttonPanel = new JPanel();

		// Pipeline and sold vehicles get a four-row grid: Ok, Cancel, an empty label as a spacer
		// row, then their stock button. In-stock vehicles get only the two rows for Ok and Cancel.
		if (stockType == Vehicle.stockType_PIPELINE)
		{
			buttonPanel.setLayout(new GridLayout(4, 0, 0, 5));
			buttonPanel.add(okay);
			buttonPanel.add(cancel);
			buttonPanel.add(new JLabel());
			buttonPanel.add(addToStock);
		}
		else if (stockType == Vehicle.stockType_INSTOCK)
		{
			buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
			buttonPanel.add(okay);
			buttonPanel.add(cancel);
		}
		else if (stockType == Vehicle.stockType_SOLD)
		{
			buttonPanel.setLayout(new GridLayout(4, 0, 0, 5));
			buttonPanel.add(okay);
			buttonPanel.add(cancel);
			buttonPanel.add(new JLabel());
			buttonPanel.add(returnToStock);
		}

		/* control panel */
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		// Placing the grid at NORTH keeps the buttons at their preferred height at the top of the
		// east column, instead of stretching them over the dialog's height.
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		/* vehicle details panel */
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(5, 5));
		detailPanel.add(vehicleDetails, BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		/* dialog */
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// pack() must come before the centring below, because the dialog's width and height are
		// only known once it has been packed.
		dialog.pack();

		/* locate the dialog in the centre of the parent */
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// This centres the dialog over the main frame using integer halves. For a frame at (100,
		// 50) sized 800 by 600 and a dialog of 400 by 300, the offsets are 200 and 150, giving a
		// location of (300, 200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		// translate changes only the Point copy returned by getLocation, so the frame itself does
		// not move.
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init()
	{
		vehicleDetails.init();
	}

	/**
	 * Reports whether the Vehicle panel has unsaved changes. Every save prompt in the dialog
	 * depends on this answer.
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (vehicleDetails.modified())
		{
			modifiedFlag = true;
		}

		return modifiedFlag;
	}

	/**
	 * The order is save, notify, close. save() sets vehicleID before the callbacks read it. An
	 * exception from either the save or the callback skips dispose(), so the dialog stays open and
	 * the message is shown over it.
	 */
	private void okayAction()
	{
		try
		{
			/* update database */
			save();

			/* notify the parent */
			if (mode == mode_VIEW)
			{
				vehicleSaved();
			}

			if (mode == mode_ADD)
			{
				vehicleAdded();
			}

			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *  Save the vehicle details to the database.
	 */
	public void save() throws Exception
	{
		// The ID returned by the panel replaces vehicleID, so in add mode zero becomes the new
		// record's ID. The commit runs only if the panel's save completes without throwing.
		try
		{
			/* save the vehicle-details */
			vehicleID = vehicleDetails.save();

			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			// A failed rollback is ignored, so the caller sees the original failure. SQL failures
			// are rewrapped with their SQL state and vendor code; other exceptions are rethrown as
			// they are.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}

			// The message takes the form: original text, then the SQL state in square brackets,
			// then "Database error code:" followed by the number.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}

			throw ex;
		}
	}

	/**
	 * Builds a modal form owned by the vehicle dialog, so this call blocks until the form closes.
	 * Ok checks the stock number and passes the values to the three-argument addToStock; on
	 * success, both the form and the vehicle dialog close.
	 */
	private void addToStock()
	{
		TextField stockNumber = new TextField(10);
		AmountField stockInValue = new AmountField(7);
		JDatePicker dateInStock = new JDatePicker()
		{
			// Before typed text is committed, any month or year left unset is taken from
			// Params.getCurrentDate(), so entering only a day gives that day in the current month
			// and year. If filling a part fails, that part stays unset and the commit still goes
			// ahead.
			public void commitEdit()
			{
				/* default the month */
				if (!dateModel.isSet(GregorianCalendar.MONTH))
				{
					try
					{
						dateModel.set(GregorianCalendar.MONTH, Params.getCurrentDate().get(GregorianCalendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}

				/* default the year */
				if (!dateModel.isSet(GregorianCalendar.YEAR))
				{
					try
					{
						dateModel.set(GregorianCalendar.YEAR, Params.getCurrentDate().get(GregorianCalendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};

		dateInStock.setPreferredSize(new Dimension(110, 21));
		dateInStock.setEditable(true);
		stockInValue.setAmountFormat(Params.amountFormat);

		JPanel stockNumberPanel = new JPanel();
		stockNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stockNumberPanel.add(stockNumber);

		JPanel dateInStockPanel = new JPanel();
		dateInStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateInStockPanel.add(dateInStock);

		JPanel stockInValuePanel = new JPanel();
		stockInValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stockInValuePanel.add(stockInValue);

		JPanel labelsPanel = new JPanel();
		// Labels and fields are two separate three-row grids placed side by side. Their rows line
		// up only while both grids keep the same number of rows in the same order.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Stock number: "));
		labelsPanel.add(new JLabel("Date in stock: "));
		labelsPanel.add(new JLabel("Sale price: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(stockNumberPanel);
		fieldsPanel.add(dateInStockPanel);
		fieldsPanel.add(stockInValuePanel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(labelsPanel);
		panel.add(fieldsPanel);

		// Modal and owned by the vehicle dialog, so the vehicle dialog cannot be used while this
		// form is open.
		EscapeDialog addToStockDialog = new EscapeDialog(dialog, "Add Vehicle To Stock", true);

		JButton ok = new JButton("Ok");
		ok.setPreferredSize(new Dimension(80, 25));
		ok.setToolTipText("Add the vehicle to stock");
		ok.setMnemonic('O');
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					/* check if stock number is empty */
					if (stockNumber.getText().equals(""))
					{
						stockNumber.requestFocus();

						JOptionPane.showMessageDialog(addToStockDialog, "Enter a stock number", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The amount is narrowed to float for the SQL. The date is passed as display
					// text and parsed again in the overload.
					addToStock(stockNumber.getText(), dateInStock.getSelectedDateAsText(), (float)stockInValue.getAmount());

					addToStockDialog.dispose();
					// Both dialogs close only after the move succeeds. An exception skips these
					// lines, leaving the form open with its message.
					dialog.dispose();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(addToStockDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addToStockDialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		/* dialog panel */
		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		dialogPanel.setLayout(layout);

		// Both children anchor at the top of their cells. The insets are changed only after the
		// stock panel's constraints are set, and GridBagLayout keeps its own copy of each
		// constraint, so only the buttons get the 5-pixel top gap and the 10-pixel left gap.
		constraints.anchor = GridBagConstraints.NORTH;

		/* stock details */
		layout.setConstraints(panel, constraints);
		dialogPanel.add(panel);

		constraints.insets = new Insets(5, 10, 0, 0);

		/* buttons */
		layout.setConstraints(buttonPanel, constraints);
		dialogPanel.add(buttonPanel);

		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

		addToStockDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		addToStockDialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		/* limit the size of the dialog to the size of the screen */
		Dimension dialogSize = addToStockDialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		// This centres the form on the screen. For example, a 1280 by 1024 screen and a 300 by 150
		// form give (980/2, 874/2) = (490, 437).
		addToStockDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		addToStockDialog.setVisible(true);
	}

	/**
	 * Moves a pipeline vehicle into stock with one update and one commit, then switches the panel
	 * to in-stock and reloads it from the database.
	 */
	private void addToStock(String stockNumber, String dtInStock, float stockInValue) throws Exception
	{
		LightDateField dateInStock = new LightDateField();
		dateInStock.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try
		{
			// A date that fails to parse is ignored, so whatever the field holds afterwards is
			// what getDBDate() writes.
			dateInStock.setDate(dtInStock);
		}
		catch (Exception e)
		{
		}

		/* format string fields */
		if (stockNumber != null)
		{
			// Quotes are added only to a non-null value. A null would be joined into the SQL as
			// the bare word null.
			stockNumber = "'" + StringManager.SQLStringFormat(stockNumber) + "'";
		}

		/* move the vehicle from the pipeline into stock */
		String update = " update tblVehicle set" + "\t PipelineVehicle = 'F'," + "\t StockVehicle = 'T'," + "\t StockNumber = " + stockNumber + "," + "\t DateInStock = " + dateInStock.getDBDate() + "," + "\t StockInValue = " + stockInValue + "," + "\t OrderID = 0 where" + "\t ID = " + vehicleID;

		/* update the vehicle stock-type */
		try
		{
			// The update marks the row whose ID equals vehicleID as stock rather than pipeline,
			// stores the stock number, date and value, and detaches it from any order by setting
			// OrderID to 0.
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");

			// The panel's stock type changes only after the commit, so the panel does not switch
			// to in-stock when the update fails and is rolled back.
			vehicleDetails.setStockType(Vehicle.stockType_INSTOCK);
			vehicleDetails.find();
		}
		catch (SQLException ex)
		{
			// Only SQLException is caught here; other exceptions propagate to the caller
			// unchanged.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Builds the modal form for returning a sold vehicle. The previous stock number is prefilled
	 * with the vehicle's current one and the supplier with its customer organisation; the call
	 * then blocks until the form closes.
	 */
	private void returnToStock()
	{
		TextField stockNumber = new TextField(10);
		TextField purchasedFrom = new TextField(15);
		AmountField stockInValue = new AmountField(7);
		TextField previousStockNumber = new TextField(10);
		JDatePicker dateInStock = new JDatePicker()
		{
			public void commitEdit()
			{
				/* default the month */
				if (!dateModel.isSet(GregorianCalendar.MONTH))
				{
					try
					{
						dateModel.set(GregorianCalendar.MONTH, Params.getCurrentDate().get(GregorianCalendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}

				/* default the year */
				if (!dateModel.isSet(GregorianCalendar.YEAR))
				{
					try
					{
						dateModel.set(GregorianCalendar.YEAR, Params.getCurrentDate().get(GregorianCalendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};

		dateInStock.setPreferredSize(new Dimension(110, 21));
		dateInStock.setEditable(true);
		// Unticked by default, so returning a vehicle to stock leaves its order link alone unless
		// the user asks otherwise.
		JCheckBox removeFromOrder = new JCheckBox(" Remove from order/enquiry", false);

		stockInValue.setAmountFormat(Params.amountFormat);
		previousStockNumber.setText(vehicleDetails.getStockNumber());
		purchasedFrom.setText(vehicleDetails.getCustomerOrganisationName());
		removeFromOrder.setMnemonic('R');
		removeFromOrder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Ticking the box reloads all five fields from the stored tblVehicle row,
				// replacing anything typed; unticking changes nothing. Errors are shown over the
				// vehicle dialog rather than over the form.
				if (removeFromOrder.isSelected())
				{
					String query = " select StockNumber," + "        DateInStock," + "        PurchasedFrom," + "        StockInValue," + "        PreviousStockNumber" + " from   tblVehicle" + " where  ID = " + vehicleID;

					try
					{
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

						// If no row matches, the fields keep their current values.
						if (resultSet.next())
						{
							/* stock number */
							stockNumber.setText(resultSet.getString(1));

							/* date in stock */
							dateInStock.setSelectedDate(resultSet.getDate(2));

							/* purchased from */
							purchasedFrom.setText(resultSet.getString(3));

							/* stock-in value */
							stockInValue.setAmount(resultSet.getFloat(4));

							/* previous stock number */
							previousStockNumber.setText(resultSet.getString(5));
						}

						resultSet.close();
					}
					catch (SQLException ex)
					{
						JOptionPane.showMessageDialog(dialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		JPanel stockNumberPanel = new JPanel();
		stockNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stockNumberPanel.add(stockNumber);

		JPanel dateInStockPanel = new JPanel();
		dateInStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateInStockPanel.add(dateInStock);

		JPanel purchasedFromPanel = new JPanel();
		purchasedFromPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchasedFromPanel.add(purchasedFrom);

		JPanel stockInValuePanel = new JPanel();
		stockInValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stockInValuePanel.add(stockInValue);

		JPanel previousStockNumberPanel = new JPanel();
		previousStockNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		previousStockNumberPanel.add(previousStockNumber);

		JPanel removeFromOrderPanel = new JPanel();
		removeFromOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		removeFromOrderPanel.add(removeFromOrder);

		JPanel labelsPanel = new JPanel();
		// Six label rows match six field rows; the blank label pairs with the checkbox row.
		labelsPanel.setLayout(new GridLayout(6, 0, 0, 9));
		labelsPanel.add(new JLabel("New stock number: "));
		labelsPanel.add(new JLabel("Date in stock: "));
		labelsPanel.add(new JLabel("Purchased from: "));
		labelsPanel.add(new JLabel("Sale price: "));
		labelsPanel.add(new JLabel("Previous stock number: "));
		labelsPanel.add(new JLabel(""));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(6, 0, 0, 0));
		fieldsPanel.add(stockNumberPanel);
		fieldsPanel.add(dateInStockPanel);
		fieldsPanel.add(purchasedFromPanel);
		fieldsPanel.add(stockInValuePanel);
		fieldsPanel.add(previousStockNumberPanel);
		fieldsPanel.add(removeFromOrderPanel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(labelsPanel);
		panel.add(fieldsPanel);

		EscapeDialog returnToStockDialog = new EscapeDialog(dialog, "Return Sold Vehicle To Stock", true);

		JButton ok = new JButton("Ok");
		ok.setPreferredSize(new Dimension(80, 25));
		ok.setToolTipText("Return the sold vehicle to stock");
		ok.setMnemonic('O');
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					/* check if stock number is empty */
					if (stockNumber.getText().equals(""))
					{
						stockNumber.requestFocus();

						JOptionPane.showMessageDialog(returnToStockDialog, "Enter a stock number", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The checkbox state travels with the values, and it decides whether the order
					// link is cleared as well.
					returnToStock(stockNumber.getText(), dateInStock.getSelectedDateAsText(), purchasedFrom.getText(), (float)stockInValue.getAmount(), previousStockNumber.getText(), removeFromOrder.isSelected());

					returnToStockDialog.dispose();
					dialog.dispose();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(returnToStockDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				returnToStockDialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		/* dialog panel */
		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		dialogPanel.setLayout(layout);

		constraints.anchor = GridBagConstraints.NORTH;

		/* stock details */
		layout.setConstraints(panel, constraints);
		dialogPanel.add(panel);

		constraints.insets = new Insets(5, 10, 0, 0);

		/* buttons */
		layout.setConstraints(buttonPanel, constraints);
		dialogPanel.add(buttonPanel);

		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

		returnToStockDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		returnToStockDialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		/* limit the size of the dialog to the size of the screen */
		Dimension dialogSize = returnToStockDialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		returnToStockDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		returnToStockDialog.setVisible(true);
	}

	/**
	 * Returns a sold vehicle to stock in up to two separately committed steps: first the vehicle
	 * update, then, if requested, clearing the vehicle from its order.
	 */
	private void returnToStock(String stockNumber, String dtInStock, String purchasedFrom, float stockInValue, String previousStockNumber, boolean removeFromOrder) throws Exception
	{
		LightDateField dateInStock = new LightDateField();
		dateInStock.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try
		{
			dateInStock.setDate(dtInStock);
		}
		catch (Exception e)
		{
		}

		/* format string fields */
		if (stockNumber != null)
		{
			stockNumber = "'" + StringManager.SQLStringFormat(stockNumber) + "'";
		}

		if (purchasedFrom != null)
		{
			purchasedFrom = "'" + StringManager.SQLStringFormat(purchasedFrom) + "'";
		}

		if (previousStockNumber != null)
		{
			previousStockNumber = "'" + StringManager.SQLStringFormat(previousStockNumber) + "'";
		}

		/* order the vehicle is attached to */
		long orderID = 0;

		// The order ID must be read before the update below, because that update sets OrderID to
		// 0. If no row is found, it stays at 0.
		if (removeFromOrder)
		{
			/* get the order number */
			String query = " select OrderID" + " from   tblVehicle" + " where  ID = " + vehicleID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				if (resultSet.next())
				{
					orderID = resultSet.getLong(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				// Nothing has been written yet at this point, so no rollback is attempted.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		String update = " update tblVehicle set" + "\t StockVehicle = 'T'," + "\t StockNumber = " + stockNumber + "," + "\t DateInStock = " + dateInStock.getDBDate() + "," + "\t PurchasedFrom = " + purchasedFrom + "," + "\t StockInValue = " + stockInValue + "," + "\t PreviousStockNumber = " + previousStockNumber + "," + "\t OrderID = 0 where" + "\t ID = " + vehicleID;

		/* update the vehicle stock-type */
		try
		{
			// The update marks the row as stock, stores the new stock details and the previous
			// stock number, and zeroes OrderID. PipelineVehicle is left as stored.
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");

			vehicleDetails.setStockType(Vehicle.stockType_INSTOCK);
			vehicleDetails.find();
		}
		catch (SQLException ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		/* remove from order/enquiry */
		if (removeFromOrder)
		{
			/* clear the order vehicle */
			update = " update tblOrder set" + "\t VehicleID = 0 " + "where\t ID = " + orderID;

			try
			{
				// The order update gets its own commit after the vehicle update has already been
				// committed, so a failure here leaves the vehicle in stock and only the order link
				// unchanged. With orderID 0, it targets the tblOrder row whose ID is 0.
				DatabaseManager.executeUpdate("db_statement", update);
				DatabaseManager.commit("db");
			}
			catch (SQLException ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e)
				{
				}

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
	}

	/**
	 * Calls the parent's vehicleSaved by reflection. getMethod matches only a public method whose
	 * declared parameters are exactly these 23 classes, so a parent method declared with
	 * primitives such as int would not match and the call would end in the "No vehicleSaved method
	 * found" error.
	 */
	public void vehicleSaved() throws Exception
	{
		try
		{
			Class[] parameterTypes =
			{Integer.class, Long.class, Byte.class, String.class, String.class, String.class, String.class, String.class, Boolean.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.class, Float.class, Integer.class, String.class, String.class, String.class, String.class, String.class};

			// The arguments follow the order of parameterTypes. rowID comes first, so the parent
			// can find the row it displays. The stock-in value travels as a String, and the gross
			// vehicle weight as a Float.
			Object[] arguments =
			{new Integer(rowID), new Long(vehicleID), new Byte(vehicleDetails.getStockType()), vehicleDetails.getType(), vehicleDetails.getOrderNumber(), vehicleDetails.getStockNumber(), vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel(), new Boolean(vehicleDetails.getVehicleModelTypeApproved()), vehicleDetails.getRegistrationNumber(), vehicleDetails.getChassisNumber(), vehicleDetails.getFloorNumber(), vehicleDetails.getColour(), vehicleDetails.getStockInValue(), vehicleDetails.getCustomerOrganisationName(), vehicleDetails.getPaymentType(), vehicleDetails.getGrossVehicleWeight(), vehicleDetails.getNumberOfSeats(), vehicleDetails.getFinanceCompany(), vehicleDetails.getDateOrdered(), vehicleDetails.getDateInStock(), vehicleDetails.getPurchasedFor(), vehicleDetails.getComments()};

			Method vehicleSavedMethod = parent.getClass().getMethod("vehicleSaved", parameterTypes);
			vehicleSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No vehicleSaved method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The vehicleSaved method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown inside the parent's method is unwrapped, so callers see the
			// parent's own exception rather than the reflection wrapper.
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Works like vehicleSaved but calls a method named vehicleAdded with 22 parameters, because a
	 * new record has no row index. The vehicle ID passed is the one save() has just returned.
	 */
	public void vehicleAdded() throws Exception
	{
		try
		{
			Class[] parameterTypes =
			{Long.class, Byte.class, String.class, String.class, String.class, String.class, String.class, Boolean.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.class, Float.class, Integer.class, String.class, String.class, String.class, String.class, String.class};

			Object[] arguments =
			{new Long(vehicleID), new Byte(vehicleDetails.getStockType()), vehicleDetails.getType(), vehicleDetails.getOrderNumber(), vehicleDetails.getStockNumber(), vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel(), new Boolean(vehicleDetails.getVehicleModelTypeApproved()), vehicleDetails.getRegistrationNumber(), vehicleDetails.getChassisNumber(), vehicleDetails.getFloorNumber(), vehicleDetails.getColour(), vehicleDetails.getStockInValue(), vehicleDetails.getCustomerOrganisationName(), vehicleDetails.getPaymentType(), vehicleDetails.getGrossVehicleWeight(), vehicleDetails.getNumberOfSeats(), vehicleDetails.getFinanceCompany(), vehicleDetails.getDateOrdered(), vehicleDetails.getDateInStock(), vehicleDetails.getPurchasedFor(), vehicleDetails.getComments()};

			Method vehicleAddedMethod = parent.getClass().getMethod("vehicleAdded", parameterTypes);
			vehicleAddedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No vehicleAdded method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The vehicleAdded method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
}
