package com.welrira.redkite;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.tplusplus.van.desktop.VanDesktopPane;

class Order extends JPanel {
	private Object parent;
	
	private long orderID;
	
	private TextField orderReference = new TextField(6);
	private JComboBox orderStatus = new JComboBox();
	private JComboBox soldBy = new JComboBox();
	private JComboBox vehicleMake = new JComboBox();
	private JComboBox paymentType = new JComboBox(Params.paymentTypes);
	private JDatePicker requiredDeliveryDate;

	private Customer customer;
	private Vehicle vehicleSold;
	private Vehicle vehicleStock;

	private VanDesktopPane seatingPlan;
	private OrderQuotes quotes;
	private OrderBillOfMaterials billOfMaterials;
	
	private byte vehicleStockType = Vehicle.stockType_SOLD;
	
	private boolean seatingPlanModified = false;

	/**
	 * Rebuilds the whole BOM for this order from scratch. It saves through the parent first, then
	 * deletes the old rows, then inserts one BOM entry per build option and per option on the
	 * accepted quote, each followed by that option's parts. Finally it reloads the BOM view.
	 */
	public void createBOM() throws Exception {
		// Save any of the modified order data.
		actionSave();
		
		// Get the accepted quote for this order (if there is one).
		long acceptedQuoteID = quotes.getAcceptedQuoteID();

		// Delete previous BOM data.
		String delete = " delete from tblOrderBillOfMaterialsParts where\t OrderID = "+orderID;		
		// Parts rows are deleted before the BOM rows, matching deleteOrder, where parts are always
		// removed before their BOM entries.
		try {
			DatabaseManager.executeUpdate("db_statement",delete);
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		delete = " delete from tblOrderBillOfMaterials where  OrderID = "+orderID;		
		try {
			DatabaseManager.executeUpdate("db_statement",delete);
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		// Add the vehicle build options selected from the vehicle configurator 
		// and all included parts to the BOM.
		String saveStatement = "";
		
		String query = " select tblVehicleOption.ID,\t tblVehicleOption.Type,\t tblVehicleOption.ProductCode,\t tblVehicleOption.CostCode,\t tblVehicleOption.Description,\t tblOrderBuildOptions.Quantity from\t tblVehicleOption,\t tblOrderBuildOptions where\t tblVehicleOption.ID = tblOrderBuildOptions.VehicleOptionID and\t tblOrderBuildOptions.OrderID = "+orderID;		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2",query);
			while(resultSet.next()) {
				int vehicleOptionID = resultSet.getInt(1);
				int type = resultSet.getInt(2);
				String bomProductCode = resultSet.getString(3);
				String bomCostCode = resultSet.getString(4);
				String bomDescription = resultSet.getString(5);
				float bomQuantity = resultSet.getFloat(6);

				// A null column is left as Java null, so string concatenation writes the bare SQL
				// keyword null into the insert. A non-null value is trimmed, escaped and
				// single-quoted.
				if(bomProductCode != null)
					bomProductCode = "'"+StringManager.SQLStringFormat(bomProductCode.trim())+"'";
				if(bomCostCode != null)
					bomCostCode = "'"+StringManager.SQLStringFormat(bomCostCode.trim())+"'";
				if(bomDescription != null)
					bomDescription = "'"+StringManager.SQLStringFormat(bomDescription.trim())+"'";
								
				// Add the selected build option to the parts list.
				int BOMID = getBOMID();
				// Part IDs restart at 1 under each new BOM entry, so a part is identified by
				// OrderID, BOMID and ID together.
				int ID = 0;
				saveStatement = " insert into tblOrderBillOfMaterials   (OrderID,    ID,    Type,    ProductCode,    CostCode,    Description,    Quantity) values ("+orderID+","+BOMID+","+type+","+bomProductCode+","+bomCostCode+","+bomDescription+","+bomQuantity+")";				
				// Save the BOM entry.
				DatabaseManager.executeUpdate("db_statement",saveStatement);		
	
				// Get the parts associated with this option and add 
				// them to the BOM.
				String query2 = " select tblPart.ProductCode,\t tblPart.CostCode,\t tblPart.Description,\t tblPart.UnitCost,\t tblPart.Quantity,\t tblPart.TotalCost from\t tblPart,\t tblVehicleOptionPart,\t tblVehicleOption,\t tblOrderBuildOptions where\t tblPart.ID = tblVehicleOptionPart.PartID and\t tblVehicleOptionPart.VehicleOptionID = tblVehicleOption.ID and\t tblVehicleOption.ID = tblOrderBuildOptions.VehicleOptionID and\t tblOrderBuildOptions.OrderID = "+orderID+" and\t tblVehicleOption.ID = "+vehicleOptionID;		
				// This uses a different statement name from the outer query, which is still being
				// read. getBOMID also uses "db_statement3", but it runs and closes its result
				// before this query opens.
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
			// Only SQLException is rewritten with its state and error code. Any other exception
			// passes through unchanged.
			throw ex;
		}
		
		// Add quote options for the accepted quote (if selected)
		// to the BOM.
		query = " select tblVehicleOption.ID,\t tblVehicleOption.Type,\t tblVehicleOption.ProductCode,\t tblVehicleOption.CostCode,\t tblVehicleOption.Description,\t tblQuoteVehicleOptions.Quantity from\t tblVehicleOption,\t tblQuoteVehicleOptions where\t tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and\t tblQuoteVehicleOptions.QuoteID = "+acceptedQuoteID;		
		try {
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
				int ID = 0;
				saveStatement = " insert into tblOrderBillOfMaterials   (OrderID,    ID,    Type,    ProductCode,    CostCode,    Description,    Quantity) values ("+orderID+","+BOMID+","+type+","+bomProductCode+","+bomCostCode+","+bomDescription+","+bomQuantity+")";				
				// Save the BOM entry.
				DatabaseManager.executeUpdate("db_statement",saveStatement);		
	
				// Get the parts associated with this option and add 
				// them to the BOM.
				String query2 = " select tblPart.ProductCode,\t tblPart.CostCode,\t tblPart.Description,\t tblPart.UnitCost,\t tblPart.Quantity,\t tblPart.TotalCost from\t tblPart,\t tblVehicleOptionPart,\t tblVehicleOption,\t tblQuoteVehicleOptions where\t tblPart.ID = tblVehicleOptionPart.PartID and\t tblVehicleOptionPart.VehicleOptionID = tblVehicleOption.ID and\t tblVehicleOption.ID = tblQuoteVehicleOptions.VehicleOptionID and\t tblQuoteVehicleOptions.QuoteID = "+acceptedQuoteID+" and\t tblVehicleOption.ID = "+vehicleOptionID;		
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
	 * Returns the next BOM entry ID for this order as max(ID) + 1. With no rows, max returns SQL
	 * NULL, getInt reads that as 0, and the first ID is 1. With existing IDs 1, 2 and 5 the next
	 * is 6.
	 */
	private int getBOMID() throws Exception {
		int ID = 0;
		
		try {
			String query = " select max(ID) from   tblOrderBillOfMaterials where  OrderID = "+orderID;
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement3",query);
			if(resultSet.next()) {
				ID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		ID++;
		
		return ID;
	}
	
	public String getReference() {
		return orderReference.getText();
	}
	
	public String getCustomerOrganisationName() {
		return customer.getOrganisationName();
	}
	
	/**
	 * Reads from vehicleSold or vehicleStock depending on vehicleStockType. Any other stock type
	 * returns null. The getters below follow the same rule and return null, false or 0 in that
	 * case.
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
	
	public String getVehicleMake() {
		String vehicleMake = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleMake = vehicleSold.getVehicleMake();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleMake = vehicleStock.getVehicleMake();	
		}
		
		return vehicleMake;
	}
	
	public String getVehicleModel() {
		String vehicleModel = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleModel = vehicleSold.getVehicleModel();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleModel = vehicleStock.getVehicleModel();	
		}
		
		return vehicleModel;
	}
	
	public boolean getVehicleModelTypeApproved() {
		boolean vehicleModelTypeApproved = false;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			vehicleModelTypeApproved = vehicleSold.getVehicleModelTypeApproved();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			vehicleModelTypeApproved = vehicleStock.getVehicleModelTypeApproved();	
		}
		
		return vehicleModelTypeApproved;
	}
	
	public float getGrossVehicleWeight() {
		float grossVehicleWeight = 0;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			grossVehicleWeight = vehicleSold.getGrossVehicleWeight();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			grossVehicleWeight = vehicleStock.getGrossVehicleWeight();	
		}
		
		return grossVehicleWeight;
	}
	
	public int getNumberOfSeats() {
		int numberOfSeats = 0;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			numberOfSeats = vehicleSold.getNumberOfSeats();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			numberOfSeats = vehicleStock.getNumberOfSeats();	
		}
		
		return numberOfSeats;
	}
	
	public String getVehicleRegistrationNumber()  {
		String registrationNumber = null;
		
		if(vehicleStockType == Vehicle.stockType_SOLD) {
			registrationNumber = vehicleSold.getRegistrationNumber();
		} else if(vehicleStockType == Vehicle.stockType_INSTOCK) {
			registrationNumber = vehicleStock.getRegistrationNumber();	
		}
		
		return registrationNumber;
	}
	
	public String getRequiredDeliveryDate() {
		return requiredDeliveryDate.getSelectedDateAsText();
	}
	
	public String getSoldBy() {
		return (String)soldBy.getSelectedItem();
	}
	
	public String getStatus() {
		return (String)orderStatus.getSelectedItem();
	}
	
	/**
	 * This is the index into Params.paymentTypes, not the text. It is -1 when nothing is selected.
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
		// The file is only registered in Params.tempFiles here and is not deleted by this method.
		File imageFile = File.createTempFile("Red Kite", ".jpg");
		Params.tempFiles.addElement(imageFile);
		
		boolean mod = seatingPlanModified; // Stop modifying the modified flag.
		// The saved layout is rendered at 300 by 300.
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
		File imageFile = File.createTempFile("Red Kite", ".jpg");
		Params.tempFiles.addElement(imageFile);
		
		boolean mod = seatingPlanModified; // Stop modifying the modified flag.
		// The job card copy is rotated by 270 and rendered at 400 by 400. The modified flag is
		// restored the same way as above.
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
		String query = "";
		String delete = "";
		
		// Remove any quote associated with the order first.
		try {
			query = " select ID from   tblQuote where  OrderID = "+orderID;
			// Quote IDs are read on "db_statement2" while the deletes run on "db_statement", so
			// the read loop is not disturbed by the updates.
			ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query);
			while(resultSet2.next()) {
				int quoteID = resultSet2.getInt(1);

				// Remove any quote options selected for this quote.
				delete = " delete from tblQuoteVehicleOptions where  QuoteID = "+quoteID;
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
			DatabaseManager.executeUpdate("db_statement",delete);

			// Remove any BOM entries
			delete = " delete from tblOrderBillOfMaterials where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
			// Remove any tasks associated with this order.
			delete = " delete from tblTask where  OrderID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
			// Remove the order itself.
			delete = " delete from tblOrder where  ID = "+orderID;
			DatabaseManager.executeUpdate("db_statement",delete);
			
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Returns keyboard focus to this panel once a dialog it opened has gone.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Calls the parent's public no-argument save() by reflection, so any parent type works as long
	 * as it declares one. Null parameter types and arguments stand for an empty list.
	 */
	public void actionSave() throws Exception {
		Class[] parameterTypes = null;
		Object[] arguments = null;
		
		try {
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
			// An exception thrown inside save() is unwrapped and rethrown as itself, so callers
			// see the original error rather than the reflection wrapper.
			Throwable t = e3.getCause();
			throw (Exception)t;
		}		
	}
	
	/**
	 * A read-only editor that shows the selected model as a label, coloured the same way as the
	 * drop-down list. Editing, selection and action listeners are deliberately no-ops.
	 */
	class VehicleModelComboBoxEditor extends JLabel implements ComboBoxEditor {
		private Object item;
			
		VehicleModelComboBoxEditor() {
			setBackground(Color.white);
		}
		
		public Component getEditorComponent() {
			return this;
		}
	
		public void setItem(Object item) {
			// Type-approved models get Params.typeApprovedModelColor. Other models use the vehicle
			// make combo's foreground so they look like ordinary combo text.
			boolean typeApproved = getVehicleModelTypeApproved((String)item);
			if(typeApproved) {
				setForeground(Params.typeApprovedModelColor);
			} else {
				setForeground(vehicleMake.getForeground());
			}
			
			this.item = item;
			setText((String)item);
		}
	
		public Object getItem() {
			return item;
		}
	
		public void selectAll() {}
		public void addActionListener(ActionListener l) {}
		public void removeActionListener(ActionListener l) {}
	}
	
	/**
	 * Renders model names in the drop-down using the same type-approved colouring as the editor.
	 */
	class VehicleModelComboBoxRenderer extends JLabel implements ListCellRenderer {
		public VehicleModelComboBoxRenderer() {
			// JLabel is not opaque by default, and without this the selection background set below
			// would never be painted.
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {

			setText((String)value);
			
			boolean typeApproved = getVehicleModelTypeApproved((String)value);
			if(typeApproved) {
				setForeground(Params.typeApprovedModelColor);
			} else {
				setForeground(vehicleMake.getForeground());
			}
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
			} else {
				setBackground(list.getBackground());
			}
			
			return this;
		}
	}	
}
