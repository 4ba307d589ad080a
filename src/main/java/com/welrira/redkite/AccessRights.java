/*
 * Shows eight permission checkboxes for one user and keeps them in step with that user's row in
 * tblAccessRights, where each permission is a column holding "T" or "F". find loads the row into
 * the boxes, save writes the boxes back with an update or an insert followed by a commit, and
 * modified compares the boxes with the stored row. The userID field is the shared state:
 * find(String) and save(String) set it, while the no-argument find, save and modified use
 * whichever user was set last. The init, clearFilter, add and delete methods do nothing here.
 */
package com.welrira.redkite;

import com.welrira.utils.StringManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.ResultSet;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Tab panel to set User access rights
 */
class AccessRights extends JPanel implements ApplicationScreenInterface {
    /**
     * Every WHERE clause in this class is built from this value.
     */
    private String userID; //Current UserID

    private JCheckBox addVehicleToOrder = new JCheckBox(" Add vehicle to order", false);
    private JCheckBox changeOrderSeatingPlan = new JCheckBox(" Change order seating plan", false);
    private JCheckBox changeOrderBuildOptions = new JCheckBox(" Change order build options", false);
    private JCheckBox generateOrderBOM = new JCheckBox(" Generate order bill of materials", false);
    private JCheckBox changeOrderBOM = new JCheckBox(" Change order bill of materials", false);
    private JCheckBox editPipelineVehicles = new JCheckBox(" Edit pipeline vehicles", false);
    private JCheckBox editStockVehicles = new JCheckBox(" Edit stock vehicles", false);
    private JCheckBox startEmailQueueOnLogin = new JCheckBox(" Start email queue on login", false);

    AccessRights() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	add(setupDetailPanel());
    }


    private JPanel setupDetailPanel() {
        JPanel detailPanel = new JPanel();
        // Eight rows with zero columns makes GridLayout derive the column count, which comes to
        // one for these eight boxes, giving one checkbox per row with 3 pixels between rows.
        detailPanel.setLayout(new GridLayout(8, 0, 0, 3));

	detailPanel.add(addVehicleToOrder);
	detailPanel.add(changeOrderSeatingPlan);
	detailPanel.add(changeOrderBuildOptions);
	detailPanel.add(generateOrderBOM);
	detailPanel.add(changeOrderBOM);
	detailPanel.add(editPipelineVehicles);
	detailPanel.add(editStockVehicles);
	detailPanel.add(startEmailQueueOnLogin);

        return detailPanel;
    }


    public void init() {}
    public void clearFilter() {}


    /**
     * Clears all input areas
     */
    public void clear() {
	addVehicleToOrder.setSelected(false);
	changeOrderSeatingPlan.setSelected(false);
	changeOrderBuildOptions.setSelected(false);
	generateOrderBOM.setSelected(false);
	changeOrderBOM.setSelected(false);
	editPipelineVehicles.setSelected(false);
	editStockVehicles.setSelected(false);
	startEmailQueueOnLogin.setSelected(false);
    }


    //Finds access rights for the given User
    public void find(String usrID) {
	// Storing the id first lets later calls to save() or modified() act on the same user.
	userID = usrID;
	find();
    }

    //Finds access rights for the current User
    public void find() {
        ResultSet resultSet;

        // The id is passed through SQLStringFormat and then wrapped in single quotes before being
        // joined into the SQL text.
        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";

        // Clearing first means a user with no row, or a failed query, shows every box unchecked
        // instead of the previous user's settings.
        clear();

	// The column order here must match getString indices 1 to 8 below.
	String query =
	    " select " +
	    "AddVehicleToOrder, " +
	    "ChangeOrderSeatingPlan, " +
	    "ChangeOrderBuildOptions, " +
	    "GenerateOrderBOM, " +
	    "ChangeOrderBOM, " +
	    "EditPipelineVehicles, " +
	    "EditStockVehicles, " +
	    "StartEmailQueueOnLogin " +
	    "from " +
	    "tblAccessRights " +
	    "where " +
	    "UserID = " + usrID;

        try {
	    resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next()) {
		String addVehicleToOrder = resultSet.getString(1);
		String changeOrderSeatingPlan = resultSet.getString(2);
		String changeOrderBuildOptions = resultSet.getString(3);
		String generateOrderBOM = resultSet.getString(4);
		String changeOrderBOM = resultSet.getString(5);
		String editPipelineVehicles = resultSet.getString(6);
		String editStockVehicles = resultSet.getString(7);
		String startEmailQueueOnLogin = resultSet.getString(8);

		// Only the exact value "T" checks a box; null, "F" or any other text leaves it unchecked.
		if (addVehicleToOrder != null && addVehicleToOrder.equals("T"))
		    this.addVehicleToOrder.setSelected(true);
		else
		    this.addVehicleToOrder.setSelected(false);

		if (changeOrderSeatingPlan != null && changeOrderSeatingPlan.equals("T"))
		    this.changeOrderSeatingPlan.setSelected(true);
		else
		    this.changeOrderSeatingPlan.setSelected(false);

		if (changeOrderBuildOptions != null && changeOrderBuildOptions.equals("T"))
		    this.changeOrderBuildOptions.setSelected(true);
		else
		    this.changeOrderBuildOptions.setSelected(false);

		if (generateOrderBOM != null && generateOrderBOM.equals("T"))
		    this.generateOrderBOM.setSelected(true);
		else
		    this.generateOrderBOM.setSelected(false);

		if (changeOrderBOM != null && changeOrderBOM.equals("T"))
		    this.changeOrderBOM.setSelected(true);
		else
		    this.changeOrderBOM.setSelected(false);

		if (editPipelineVehicles != null && editPipelineVehicles.equals("T"))
		    this.editPipelineVehicles.setSelected(true);
		else
		    this.editPipelineVehicles.setSelected(false);

		if (editStockVehicles != null && editStockVehicles.equals("T"))
		    this.editStockVehicles.setSelected(true);
		else
		    this.editStockVehicles.setSelected(false);

		if (startEmailQueueOnLogin != null && startEmailQueueOnLogin.equals("T"))
		    this.startEmailQueueOnLogin.setSelected(true);
		else
		    this.startEmailQueueOnLogin.setSelected(false);
            }

            resultSet.close();
        } catch (Exception ex) {
            // On a query failure the error is shown and the boxes stay cleared.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void add() {
    }


    public void delete() throws Exception {}


    //Saves access rights for the given User
    public void save(String usrID) throws Exception {
	// Storing the id keeps find() and modified() pointed at the user just saved.
	userID = usrID;
	save();
    }


    //Saves access rights for the current User
    public void save() throws Exception {
        ResultSet resultSet;

        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";

	// Each box becomes a quoted SQL literal, 'T' when checked and 'F' otherwise, so every column
	// is written explicitly; e.g. only Edit stock vehicles checked gives EditStockVehicles = 'T'
	// and 'F' for the other seven.
	String addVehicleToOrder = "'F'";
	if (this.addVehicleToOrder.isSelected())
	    addVehicleToOrder = "'T'";

	String changeOrderSeatingPlan = "'F'";
	if (this.changeOrderSeatingPlan.isSelected())
	    changeOrderSeatingPlan = "'T'";

	String changeOrderBuildOptions = "'F'";
	if (this.changeOrderBuildOptions.isSelected())
	    changeOrderBuildOptions = "'T'";

	String generateOrderBOM = "'F'";
	if (this.generateOrderBOM.isSelected())
	    generateOrderBOM = "'T'";

	String changeOrderBOM = "'F'";
	if (this.changeOrderBOM.isSelected())
	    changeOrderBOM = "'T'";

	String editPipelineVehicles = "'F'";
	if (this.editPipelineVehicles.isSelected())
	    editPipelineVehicles = "'T'";

	String editStockVehicles = "'F'";
	if (this.editStockVehicles.isSelected())
	    editStockVehicles = "'T'";

	String startEmailQueueOnLogin = "'F'";
	if (this.startEmailQueueOnLogin.isSelected())
	    startEmailQueueOnLogin = "'T'";

	boolean update = false;

	//Check if record already exists
	String query =
	    " select " +
	    "0 " +
	    "from " +
	    "tblAccessRights " +
	    "where " +
	    "UserID = " + usrID;

	try {
	    resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next())
		update = true;

	    resultSet.close();
	 } catch (Exception ex) {
	   // A failure of the existence check reaches the caller before anything is written.
	   throw ex;
        }

	String saveStatement = "";

	if (update) {
	    saveStatement =
		" update " +
		"tblAccessRights " +
		"set " +
		"   AddVehicleToOrder = " + addVehicleToOrder + ", " +
		"   ChangeOrderSeatingPlan = " + changeOrderSeatingPlan + ", " +
		"   ChangeOrderBuildOptions = " + changeOrderBuildOptions + ", " +
		"   GenerateOrderBOM = " + generateOrderBOM + ", " +
		"   ChangeOrderBOM = " + changeOrderBOM + ", " +
		"   EditPipelineVehicles = " + editPipelineVehicles + ", " +
		"   EditStockVehicles = " + editStockVehicles + ", " +
		"   StartEmailQueueOnLogin = " + startEmailQueueOnLogin + " " +

		"where " +
		" UserID = " + usrID;
	}


	else {
	    saveStatement =
		" insert into " +
		"tblAccessRights" +
		"(UserID, " +
		"AddVehicleToOrder, " +
		"ChangeOrderSeatingPlan, " +
		"ChangeOrderBuildOptions, " +
		"GenerateOrderBOM, " +
		"ChangeOrderBOM, " +
		"EditPipelineVehicles, " +
		"EditStockVehicles, " +
		"StartEmailQueueOnLogin) " +
		"values " +
		"(" + usrID + "," +
		addVehicleToOrder + "," +
		changeOrderSeatingPlan + "," +
		changeOrderBuildOptions + "," +
		generateOrderBOM + "," +
		changeOrderBOM + "," +
		editPipelineVehicles + "," +
		editStockVehicles + "," +
		startEmailQueueOnLogin + ")";
	}

        try {
	    // The statement runs on "db_statement" and is committed on "db"; if either step throws, a
	    // rollback on "db" is attempted, any rollback error is ignored, and the original exception
	    // is passed to the caller.
	    DatabaseManager.executeUpdate("db_statement", saveStatement);
	    DatabaseManager.commit("db");
	} catch (Exception ex) {
	    try {
		DatabaseManager.rollback("db");
	    } catch (Exception e) {
	    }
	    throw ex;
        }
    }


    /**
     * Checks to see if any fields on the screen have been modified
     */
    public boolean modified() {
	// With no stored row every stored value stays false, so the result is true exactly when at
	// least one box is checked; e.g. no row and only Edit pipeline vehicles checked returns true.
	boolean modified = false;
	ResultSet resultSet;

        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";


	boolean addVehicleToOrder = false;
	boolean changeOrderSeatingPlan = false;
	boolean changeOrderBuildOptions = false;
	boolean generateOrderBOM = false;
	boolean changeOrderBOM = false;
	boolean editPipelineVehicles = false;
	boolean editStockVehicles = false;
	boolean startEmailQueueOnLogin = false;

	String query =
	    " select " +
	    "AddVehicleToOrder, " +
	    "ChangeOrderSeatingPlan, " +
	    "ChangeOrderBuildOptions, " +
	    "GenerateOrderBOM, " +
	    "ChangeOrderBOM, " +
	    "EditPipelineVehicles, " +
	    "EditStockVehicles, " +
	    "StartEmailQueueOnLogin " +
	    "from " +
	    "tblAccessRights " +
	    "where " +
	    "UserID = " + usrID;

        try {
	    resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next()) {
		String addVehicleToOrdr = resultSet.getString(1);
		String changeOrdrSeatingPlan = resultSet.getString(2);
		String changeOrdrBuildOptions = resultSet.getString(3);
		String generateOrdrBOM = resultSet.getString(4);
		String changeOrdrBOM = resultSet.getString(5);
		String editPipeline = resultSet.getString(6);
		String editStock = resultSet.getString(7);
		String startEmailQueueOnLoginStr = resultSet.getString(8);

		// The same "T" rule as find is used, so a stored null or "F" compares equal to an
		// unchecked box.
		if (addVehicleToOrdr != null && addVehicleToOrdr.equals("T"))
		    addVehicleToOrder = true;
		else
		    addVehicleToOrder = false;

		if (changeOrdrSeatingPlan != null && changeOrdrSeatingPlan.equals("T"))
		    changeOrderSeatingPlan = true;
		else
		    changeOrderSeatingPlan = false;

		if (changeOrdrBuildOptions != null && changeOrdrBuildOptions.equals("T"))
		    changeOrderBuildOptions = true;
		else
		    changeOrderBuildOptions = false;

		if (generateOrdrBOM != null && generateOrdrBOM.equals("T"))
		    generateOrderBOM = true;
		else
		    generateOrderBOM = false;

		if (changeOrdrBOM != null && changeOrdrBOM.equals("T"))
		    changeOrderBOM = true;
		else
		    changeOrderBOM = false;

		if (editPipeline != null && editPipeline.equals("T"))
		    editPipelineVehicles = true;
		else
		    editPipelineVehicles = false;

		if (editStock != null && editStock.equals("T"))
		    editStockVehicles = true;
		else
		    editStockVehicles = false;

		if (startEmailQueueOnLoginStr != null && startEmailQueueOnLoginStr.equals("T"))
		    startEmailQueueOnLogin = true;
		else
		    startEmailQueueOnLogin = false;
            }

            resultSet.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

	    // On a query failure the error is shown and false is returned, so the caller treats the
	    // screen as unmodified.
	    return modified;
        }


	// Each comparison can only set the flag to true, so one differing box is enough for a true
	// result.
	if (addVehicleToOrder != this.addVehicleToOrder.isSelected())
	    modified = true;

	if (changeOrderSeatingPlan != this.changeOrderSeatingPlan.isSelected())
	    modified = true;

	if (changeOrderBuildOptions != this.changeOrderBuildOptions.isSelected())
	    modified = true;

	if (generateOrderBOM != this.generateOrderBOM.isSelected())
	    modified = true;

	if (changeOrderBOM != this.changeOrderBOM.isSelected())
	    modified = true;

	if (editPipelineVehicles != this.editPipelineVehicles.isSelected())
	    modified = true;

	if (editStockVehicles != this.editStockVehicles.isSelected())
	    modified = true;

	if (startEmailQueueOnLogin != this.startEmailQueueOnLogin.isSelected())
	    modified = true;

	return modified;
    }
}
