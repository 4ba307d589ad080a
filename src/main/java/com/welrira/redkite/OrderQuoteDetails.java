package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class provides a container for the panel that displays the order quote
 * details and buttons for saving the details and closing the dialog
 */
public class OrderQuoteDetails
{
	/**
	 * In add mode the quote has no id yet. In view mode the quote has been loaded or saved and has
	 * an id and a row.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;

	private Object parent; /* The parent that requested to create the dialog */
	private long orderID; /* The order id */
	private long vehicleMakeID; /* The vehicle make id */
	private long vehicleModelID; /* The vehicle model id */
	private long customerID; /* The customer id */

	private EscapeDialog dialog; /* The dialog that is created */
	private JButton okay = new JButton("Ok"); /* Saves the changes and hides the dialog */
	private JButton cancel = new JButton("Cancel"); /* Closes the dialog, asking to save any changes */
	private OrderQuote orderQuoteDetails; /* The order quote details */
	private long orderQuoteID = 0; /* The order quote id */
	/**
	 * This stays 0 in add mode until the parent returns a row.
	 */
	private int rowID = 0; /* The row id of the order quote */
	private byte mode; /* The mode of the display */

	/**
	 * Creates the order quote details components
	 * 
	 * @param parent The parent that requested to create the dialog
	 * @param orderID The order id
	 * @param vehicleMakeID The vehicle make id
	 * @param vehicleModelID The vehicle model id
	 * @param customerID The customer id
	 * @throws Exception An error has occured
	 */
	public OrderQuoteDetails(Object parent, long orderID,
							 long vehicleMakeID, long vehicleModelID,
							 long customerID)
		throws Exception
	{
		this.parent = parent;
		this.orderID = orderID;
		this.vehicleMakeID = vehicleMakeID;
		this.vehicleModelID = vehicleModelID;
		this.customerID = customerID;

		// The dialog and the quote panel are created once and reused by every add and find.
		dialog = new EscapeDialog(Params.frame, "Order Quote Details", false);
		orderQuoteDetails = new OrderQuote(this,
										   dialog,
										   this.vehicleMakeID,
										   this.vehicleModelID,
										   this.customerID,
										   this.orderID);
	}

	/**
	 * Opens the dialog without an order quote
	 */
	public void add()
	{
		rowID = 0;
		orderQuoteID = 0;
		mode = mode_ADD;

		init();
		createDialog();
		// The panel is cleared before add so that no values from an earlier quote remain in the
		// new one.
		orderQuoteDetails.clear();
		orderQuoteDetails.add();
		// The dialog is shown only after the panel has been filled.
		dialog.setVisible(true);
	}

	/**
	 * Opens the dialog with an order quote requested with the given order
	 * quote id
	 * 
	 * @param rowID The row id of the order quote
	 * @param orderQuoteID The order quote id
	 * @throws Exception An error has occured
	 */
	public void find(int rowID, long orderQuoteID)
		throws Exception
	{
		this.rowID = rowID;
		this.orderQuoteID = orderQuoteID;
		mode = mode_VIEW;

		init();
		createDialog();
		orderQuoteDetails.find(this.orderQuoteID);
		dialog.setVisible(true);
	}

	/**
	 * Creates the dialog that displays the order quote details
	 */
	private void createDialog()
	{
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// Once the dialog is shown, focus goes to the quote panel.
				orderQuoteDetails.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog,
															   "Do you want to save the changes made",
															   "Save Changes",
															   JOptionPane.YES_NO_OPTION,
															   JOptionPane.QUESTION_MESSAGE);

					// Yes saves through the same path as the Ok button. No clears the unsaved
					// edits.
					if (option == JOptionPane.YES_OPTION)
						okayAction();
					else
						orderQuoteDetails.clear();
				}
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog,
															   "Do you want to save the changes made",
															   "Save Changes",
															   JOptionPane.YES_NO_OPTION,
															   JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
						okayAction();
					else
						orderQuoteDetails.clear();
				}
			}
		});

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog,
															   "Do you want to save the changes made",
															   "Save Changes",
															   JOptionPane.YES_NO_OPTION,
															   JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
						return;
					}
					else
						orderQuoteDetails.clear();
				}
				// A chosen save returns above: okayAction closes the dialog if it worked, and a
				// failed one shows its error and leaves the dialog open with the edits.
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		// Two rows with the column count derived, so the buttons stack vertically with a 5 pixel
		// gap.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		// Placed at the north so the buttons keep their preferred height instead of stretching
		// down the side.
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(5, 5));
		detailPanel.add(orderQuoteDetails, BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// The dialog is packed first because its width and height are only known after packing.
		dialog.pack();
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame. A 800x600 frame at (100,50) with a 300x200 dialog gives
		// an offset of (250,200) and a location of (350,250). A dialog larger than the frame gets
		// a negative offset.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	/**
	 * Initialises the components
	 */
	private void init()
	{
		orderQuoteDetails.init();
	}

	/**
	 * Checks if the details have been modified
	 * 
	 * @return The details changed flag
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (orderQuoteDetails.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * Saves the changes and hides the dialog
	 */
	private void okayAction()
	{
		try
		{
			save();

			if (mode == mode_VIEW)
				orderQuoteSaved();
			if (mode == mode_ADD)
				rowID = orderQuoteAdded();

			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog,
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the current quote
	 *
	 * @exception Exception An error has occured
	 *
	 */
	public void copy()
		throws Exception
	{
		try
		{
			// Saves the quote and hands it to the parent, as added or as saved.
			actionSave();
			orderQuoteDetails.copyQuote();
			// Resetting the id and switching to add mode makes the next save create a new quote,
			// and the parent then returns a new row id for it.
			orderQuoteID = 0;
			mode = mode_ADD;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Saves the quote details
	 *
	 * @exception Exception An error has occured
	 *
	 */
	public void actionSave()
		throws Exception
	{
		try
		{
			save();

			if (mode == mode_VIEW)
				orderQuoteSaved();
			if (mode == mode_ADD)
				rowID = orderQuoteAdded();
			// After the first save the quote exists, so later saves update the same row through
			// orderQuoteSaved instead of adding it again.
			mode = mode_VIEW;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Saves the changes to the database
	 * 
	 * @throws Exception An error has occured
	 */
	public void save()
		throws Exception
	{
		try
		{
			// The id is assigned before the commit, so it is already set even if the commit
			// throws.
			orderQuoteID = orderQuoteDetails.save(orderID);
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			// The rollback is attempted on any failure, and its own errors are dropped so the
			// caller receives the original error.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch(Exception e) {}
			// The message carries the SQL state and the vendor error code, e.g. "msg [23000]
			// Database error code:1".
			throw new Exception(ex.getMessage() +
								" [" + ex.getSQLState() + "]" +
								" Database error code:" + ex.getErrorCode());
		}
		catch(Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch(Exception e) {}
			throw ex;
		}
	}

	/**
	 * Notifies the parent that the order quote has been updated
	 * 
	 * @throws Exception An error has occured
	 */
	public void orderQuoteSaved()
		throws Exception
	{
		try
		{
			// getMethod matches these boxed types exactly, so the parent must declare a public
			// orderQuoteSaved taking Integer, Long, five Strings, Float and Boolean in this order.
			// A method with primitive parameters is not found.
			Class[] parameterTypes =
				new Class[] { Integer.class, Long.class,
							  String.class, String.class,
							  String.class, String.class,
							  String.class, Float.class,
							  Boolean.class };
			Object[] arguments =
				new Object[] {new Integer(rowID), new Long(orderQuoteID),
							  orderQuoteDetails.getReference(), orderQuoteDetails.getVehicleDescriptionHeading(),
							  orderQuoteDetails.getPreparedDate(), orderQuoteDetails.getPreparedBy(),
							  orderQuoteDetails.getSentDate(), new Float(orderQuoteDetails.getTotalCost()),
							  new Boolean(orderQuoteDetails.getAccepted()) };
			Method orderQuoteSavedMethod = parent.getClass().getMethod("orderQuoteSaved",
																	   parameterTypes);

			orderQuoteSavedMethod.invoke(parent,
										 arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No orderQuoteSaved method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The orderQuoteSaved method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// The parent's own exception is unwrapped so the caller sees it instead of the
			// reflection wrapper.
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Notifies the parent that the order quote has been added
	 * 
	 * @return The row id returned by the parent
	 * @throws Exception An error has occured
	 */
	public int orderQuoteAdded()
		throws Exception
	{
		int rowId = 0;

		try
		{
			// Same signature as orderQuoteSaved but without the leading row id, which the parent
			// returns instead.
			Class[] parameterTypes =
				new Class[] { Long.class, String.class,
							  String.class, String.class,
							  String.class, String.class,
							  Float.class, Boolean.class };
			Object[] arguments =
				new Object[] {new Long(orderQuoteID),
							  orderQuoteDetails.getReference(), orderQuoteDetails.getVehicleDescriptionHeading(),
							  orderQuoteDetails.getPreparedDate(), orderQuoteDetails.getPreparedBy(),
							  orderQuoteDetails.getSentDate(), new Float(orderQuoteDetails.getTotalCost()),
							  new Boolean(orderQuoteDetails.getAccepted()) };
			Method orderQuoteAddedMethod = parent.getClass().getMethod("orderQuoteAdded",
																	   parameterTypes);

			// The parent's method must return an Integer or an int, because the result is cast to
			// Integer.
			rowId = ((Integer)orderQuoteAddedMethod.invoke(parent,
														   arguments)).intValue();
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No orderQuoteAdded method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The orderQuoteAdded method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}

		return rowId;
	}

	/**
	 * Gets the seating plan image file of the order from the parent
	 * 
	 * @throws Exception An error has occured
	 */
	public File getSeatingPlanImageFile()
		throws Exception
	{
		File imageFile = null;

		try
		{
			// A null parameter type list is treated as empty, so this looks up a public
			// no-argument method.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getSeatingPlanImageFileMethod = parent.getClass().getMethod("getSeatingPlanImageFile",
																			   parameterTypes);

			imageFile = (File)getSeatingPlanImageFileMethod.invoke(parent,
																   arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No getSeatingPlanImageFile method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The getSeatingPlanImageFile method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}

		return imageFile;
	}

	/**
	 * Gets the order reference from the parent
	 * 
	 * @throws Exception An error has occured
	 */
	public String getOrderReference()
		throws Exception
	{
		String orderReference = null;

		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getOrderReferenceMethod = parent.getClass().getMethod("getOrderReference",
																		 parameterTypes);

			orderReference = (String)getOrderReferenceMethod.invoke(parent,
																	arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No getOrderReference method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The getOrderReference method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}

		return orderReference;
	}

	/**
	 * Asks the parent to refresh its contact history
	 * 
	 * @throws Exception An error has occured
	 */
	public void refreshContactHistory()
		throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshContactHistoryMethod = parent.getClass().getMethod("refreshContactHistory",
																			 parameterTypes);

			refreshContactHistoryMethod.invoke(parent,
											   arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No refreshContactHistory method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The refreshContactHistory method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
}
