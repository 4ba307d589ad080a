/*
 * Shows tasks from the database in a paged, sortable table that is filtered by date, organisation
 * name, user and closed status. find() has the inner TasksModel build the SQL from the filter
 * widgets, count the matches and load one page of Params.tableRecordSetSize rows; the back and
 * forward buttons re-run the query and skip rows to reach the neighbouring page. Each table row is
 * held twice in the model, as six visible values in rows and ten hidden values in keys at the same
 * index, and modifiedRows lists the indices still to be written. Double-click or Enter opens a
 * TaskDetails dialog. saveDetails copies its fields into the model, marking the row modified, and
 * then asks Params.navigation to save; TasksModel.save writes each marked row as an update or an
 * insert.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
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
 * The public methods init, clearFilter, clear, find, add, delete, save and modified form the
 * screen's entry points. dialogClosed and saveDetails take boxed Byte and Integer arguments and
 * are the hooks the TaskDetails dialog is given through the reference to this panel.
 */
class Tasks extends JPanel implements ApplicationScreenInterface {

	/**
	* Task Modes
	*/
	public static final byte VIEW_TASK       = 0;
	/**
	 * These are the mode values passed to taskDetail and TaskDetails. saveDetails inserts a new
	 * model row only for CREATE_TASK and treats any other value as an edit of the row it is given.
	 */
	public static final byte CREATE_TASK     = 1;

	/**
	 * Field initialisers run in textual order, so the model must be declared before the table and
	 * scroll pane that wrap it; moved below them, it would still be null when they are built.
	 */
	private TasksModel     tasksModel = new TasksModel();
	private JTable         tasksTable = new JTable(tasksModel);
	private JScrollPane    tasksTableScrollPane = new JScrollPane(tasksTable);

	private JButton         navigateBack;
	private JButton       	navigateForward;
	private JLabel        	navigateLabel = new JLabel();

	/**
	 * sortColumn is the model index of the header clicked last, and executeQuery maps 0 to 5 onto
	 * an order by column. sortDirection is always "asc" or "desc" and is appended to the SQL as it
	 * stands.
	 */
	private int            	sortColumn = 0;
	private String         	sortDirection = "asc";

	/**
	 * Kept up to date by the selection listener. previousSelectedRow holds the value from before
	 * the latest selection change, which the Enter key handlers rely on.
	 */
	private int           	selectedRow = 0;
	private int           	previousSelectedRow = 0;

	/**
	* Task Detail
	*/
	private TaskDetails     details;

	/**
	 * The group makes the three date choices mutually exclusive. Today starts selected, so the
	 * first query filters on the current date.
	 */
	private ButtonGroup   	dateGroup   = new ButtonGroup();
	private JRadioButton	dateToday   = new JRadioButton (" Today", true);
	private JRadioButton  	dateThisWeek = new JRadioButton (" This week", false);
	private JRadioButton  	dateRange   = new JRadioButton (" From: ", false);

	/**
	 * Index 0 is a blank entry meaning no user filter. getUsers fills the remaining entries in the
	 * same order as userIDs and userNames.
	 */
	private JComboBox     	user        = new JComboBox<>();

	private TextField    	organisationName = new TextField(20);

	/**
	 * While this is unchecked, executeQuery keeps only tasks whose Closed value is null or 'F'.
	 */
	private JCheckBox     	showClosedTasks = new JCheckBox(" Show closed", false);

	/**
	 * Both pickers are built in setupFilterPanel1, and executeQuery reads them only when This week
	 * or From is selected.
	 */
	private JDatePicker     dateFrom;
	private JDatePicker     dateTo;

	/**
	 * These are parallel vectors: the same index gives a user's ID and name, and index 0 holds the
	 * blank pair. Because combo item i is userNames element i, getUserID can map the combo text
	 * back to an ID.
	 */
	private Vector<String>  userIDs = new Vector<>();
	private Vector<String>  userNames = new Vector<>();

	/**
	* Tasks
	*/
	Tasks() {

		JPanel	filterPanel;

		//Set Up Filter Panels
		filterPanel = new JPanel();
		// With two rows and zero columns, GridLayout stacks the two filter rows one above the
		// other.
		filterPanel.setLayout(new GridLayout(2, 0, 0, 0));

		filterPanel.add(setupFilterPanel1());
		filterPanel.add(setupFilterPanel2());

		//Results
		resultsTable();

		//Navigation
		JPanel navigationPanel = setupNavigationPanel();

		//Add Panels
		this.setLayout(new BorderLayout(0, 10));
		// The filters sit at the top and the navigation at the bottom, while the table's scroll
		// pane takes the rest of the space.
		this.add(filterPanel, BorderLayout.NORTH);
		this.add(tasksTableScrollPane, BorderLayout.CENTER);
		this.add(navigationPanel, BorderLayout.SOUTH);

		this.setBorder(new EmptyBorder(10, 5, 5, 5));
	}

 	/**
    * Create 1st panel
    */
	private JPanel setupFilterPanel1() {

   		/** Editable Date Picker (on commit check that month and year have been entered */
   		dateFrom = new JDatePicker() {
  			// If the typed text leaves the month or year unset, they are filled from
  			// Params.getCurrentDate before the commit. Typing only a day therefore means that day
  			// of the current month and year. Errors while filling are swallowed, and the commit
  			// still runs.
  			public void commitEdit() {
   				if (!dateModel.isSet(Calendar.MONTH)) {
   					try {
   						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get (Calendar.MONTH));
   					} catch (Exception e) {
   					}
   				}
   				if (!dateModel.isSet(Calendar.YEAR)) {
   					try {
   						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get (Calendar.YEAR));
   					} catch (Exception e) {}
   				}
   				// The commit runs last, so it sees the month and year filled in above.
   				super.commitEdit();
  			} //commitEdit
 		};
 		dateFrom.setPreferredSize(new Dimension(110, 21));
		// The picker starts empty and accepts typed dates as well as picked ones.
		dateFrom.setSelectedDate(null);
		dateFrom.setEditable(true);

   		/** Editable Date Picker (on commit check that month and year have been entered */
   		dateTo = new JDatePicker() {
  			// Same completion rule as dateFrom: a missing month or year is taken from the current
  			// date before committing.
  			public void commitEdit() {
   				if (!dateModel.isSet(Calendar.MONTH)) {
   					try {
   						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get (Calendar.MONTH));
   					} catch (Exception e) {
   					}
   				}
   				if (!dateModel.isSet(Calendar.YEAR)) {
   					try {
   						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get (Calendar.YEAR));
   					} catch (Exception e) {}
   				}
   				super.commitEdit();
  			} //commitEdit
 		};
 		dateTo.setPreferredSize(new Dimension(110, 21));
		dateTo.setSelectedDate(null);
		dateTo.setEditable(true);

		// Adding the buttons to one group means selecting any of them deselects the other two.
		dateGroup.add(dateToday);
		dateGroup.add(dateThisWeek);
		dateGroup.add(dateRange);

		// Listen for actions on radio buttons
		dateToday.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The Today filter uses the current date, not the pickers, so they are cleared
					// to avoid showing a stale range. A search runs on every click.
					if (dateToday.isSelected()) {
						dateFrom.setSelectedDate(null);
						dateTo.setSelectedDate(null);
					}
					find();
				}
			}
		);

		dateThisWeek.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (dateThisWeek.isSelected()) {
						try {
							Calendar from = Params.getCurrentDate();
							// from walks back one day at a time until DAY_OF_WEEK is 1
							// (Calendar.SUNDAY), and to walks forward until it is 7 (SATURDAY), so
							// a week runs Sunday to Saturday. For example, on a Wednesday (4) each
							// walk moves three days.
							while (from.get(Calendar.DAY_OF_WEEK) > 1) {
								from.add(Calendar.DATE, -1);
							}
							Calendar to = Params.getCurrentDate();
							while (to.get(Calendar.DAY_OF_WEEK) < 7) {
								to.add(Calendar.DATE, 1);
							}
							dateFrom.setSelectedDate(from.getTime());
							dateTo.setSelectedDate(to.getTime());
						} catch (Exception e1) { }
					}
					// If computing the week fails, the exception is ignored and the search runs
					// with whatever dates the pickers already hold.
					find();
				}
			}
		);

		// Selecting From runs no query. The range is applied at the next find call, which reads
		// the pickers then.
		dateRange.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			}
		);

		JPanel filterPanel = new JPanel();
		// FlowLayout with LEFT alignment and no vertical gap keeps this row compact and
		// left-aligned under the panel border.
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			filterPanel.add(dateToday);
			filterPanel.add(dateThisWeek);
			filterPanel.add(dateRange);
			filterPanel.add(dateFrom);
			filterPanel.add(new JLabel("  to: "));
			filterPanel.add(dateTo);
            filterPanel.add(new JLabel("  Organisation name: "));
            filterPanel.add(organisationName);

		return filterPanel;
	}

 	/**
    * Create 2nd panel
    */
	private JPanel setupFilterPanel2() {

		// Users can only be picked from the list built by getUsers, so getUserID always gets text
		// that is in userNames.
		user.setEditable(false);
		user.setBackground(Color.white);
		user.setFont(user.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            // The combo is shown only when Params.securityEnabled is set. When hidden, it still
            // exists, and init still selects the current user in it, so its selection still
            // filters executeQuery.
            if (Params.securityEnabled) {
            	filterPanel.add(new JLabel("    User: "));
            	filterPanel.add(user);
            }
            filterPanel.add(new JLabel("    "));
			filterPanel.add(showClosedTasks);
		return filterPanel;
	}

	/**
	* Create Tasks Table
	*/
	private void resultsTable() {

		// The preferred viewport width of 710 equals the sum of the column widths set in
		// setColumnSizes.
		tasksTable.setPreferredScrollableViewportSize(new Dimension(710, 325));

		tasksTableScrollPane.setPreferredSize(new Dimension(720, 370));

		// JTable treats the null event from fireTableChanged(null) as a structure change: it
		// rebuilds its columns from the model and drops their widths, renderers and editors. Every
		// path that fires such an event therefore calls these two methods again.
		setColumnSizes();

		setColumnCells();

		tasksTable.setShowHorizontalLines(false);
		// The height is tripled so the three-line Contact cell (name, position, organisation) fits
		// in one row.
		tasksTable.setRowHeight(tasksTable.getRowHeight()*3);

		JTableHeader th = tasksTable.getTableHeader();
		th.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					TableColumnModel columnModel = tasksTable.getColumnModel();
					// getColumnIndexAtX returns -1 for a click beyond the last column, and
					// converting -1 keeps it as -1, so the check below ignores such clicks.
					// Converting to the model index keeps sorting correct after columns are
					// dragged.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = tasksTable.convertColumnIndexToModel(viewColumn);
					if (e.getClickCount() == 1 && column != -1) {
						// Clicking the same column again flips the direction; clicking another
						// column starts at ascending. For example, two clicks on Time give
						// TaskTime asc and then TaskTime desc.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) sortDirection = "desc";
							else sortDirection = "asc";
						} else {
							sortDirection = "asc";
						}
						sortColumn = column;
						// A new sort re-runs the whole query from the first page.
						find();
					}
				}
			}
		);

		tasksTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					previousSelectedRow = selectedRow;
					// getMinSelectionIndex returns -1 when the selection is empty, so after
					// clearSelection selectedRow can be -1 until a row is selected again.
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			}
		);

		tasksTable.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						// The press before the click has already moved the selection, so
						// selectedRow is the row that was double-clicked.
						taskDetail(Tasks.VIEW_TASK, selectedRow);
					}
				}
			}
		);

		tasksTable.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent ke) {
					if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
						// By default Enter in a JTable moves the selection down one row before
						// keyTyped arrives, so previousSelectedRow is the row that was selected
						// when Enter was pressed.
						taskDetail(Tasks.VIEW_TASK, previousSelectedRow);
					}
				}
			}
		);
	}

	/**
	* Create Navigation Panel
	*/
	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons stay disabled until find or a page move decides which directions have
		// records.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Any exception from the model, such as a wrapped database error, is
						// caught below and shown in an error dialog.
						tasksModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						// The page load fires a null table event, so the columns are set up again
						// and the first row reselected.
						setColumnSizes();
						setColumnCells();
						tasksTable.addRowSelectionInterval(0,0);
						tasksTable.requestFocus();
						// Back is enabled unless the page starts at record 1, and Forward unless
						// the model has reached the end of the records.
						if (tasksModel.getFirstRecordSetRow() == 1) {
							navigateBack.setEnabled(false);
						} else {
							navigateBack.setEnabled(true);
						}
						if (tasksModel.getEndOfRecords()) {
							navigateForward.setEnabled(false);
						} else {
							navigateForward.setEnabled(true);
						}
					} catch (Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		navigateForward.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// This mirrors the Back handler: load the page, restore the column setup,
						// select row 0 and recompute which buttons are enabled.
						tasksModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						tasksTable.addRowSelectionInterval(0,0);
						tasksTable.requestFocus();
						if (tasksModel.getFirstRecordSetRow() == 1) {
							navigateBack.setEnabled(false);
						} else {
							navigateBack.setEnabled(true);
						}
						if (tasksModel.getEndOfRecords()) {
							navigateForward.setEnabled(false);
						} else {
							navigateForward.setEnabled(true);
						}
					} catch (Exception e) {
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			navButtonPanel.add(navigateBack);
			navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// A two-column grid splits the bottom strip in half: the record count label on the left,
		// and the buttons right-aligned on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
			navPanel.add(navLabelPanel);
			navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	* setColumnSizes
	*/
	private void setColumnSizes() {

		TableColumn column = null;

		// The indices are view positions, which match model order right after JTable rebuilds its
		// columns. The widths 80, 30, 50, 400, 100 and 50 add up to 710.
		column = tasksTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = tasksTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(30);

		column = tasksTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);

		column = tasksTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(400);

		column = tasksTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);

		column = tasksTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(50);
	}

	/**
	* setColumnCells
	*/
	private void setColumnCells() {

		// Only the shared default header renderer is adjusted, and only if it is a
		// DefaultTableCellRenderer; any other look-and-feel renderer is left as it is.
		TableCellRenderer headerRenderer = tasksTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Tasks");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer   renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer 	multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor     editor = null;

		// New renderers are built on each call because the columns they were attached to were
		// discarded by the last rebuild.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Time of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Type of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Contact");
		tasksTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);

		// Contact is the only editable column, so a click there can start this editor. Giving the
		// editor the same double-click and Enter handlers as the table keeps opening the details
		// working when the event lands in the editor.
		editor = new MultiLineCellEditor(Params.frame, "Contact", false, false);
		editor.setFont(editor.getFont().deriveFont((float)11.0));
		editor.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						taskDetail(Tasks.VIEW_TASK, selectedRow);
					}
				}
			}
		);
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent ke) {
					if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
						taskDetail(Tasks.VIEW_TASK, previousSelectedRow);
					}
				}
			}
		);
		tasksTable.getColumnModel().getColumn(3).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		// The Boolean Closed value is drawn as a checkbox.
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Closed");
		tasksTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);
	}

	/**
	* Get a user's name given the user ID
	*/
	private String getUserName(String userID) {

		int i;
		String userName = "";

		// A null ID is treated as "", which matches the blank entry at index 0, so null IDs and
		// unknown IDs both return "".
		if (userID == null) {
			userID = "";
		}
		i = userIDs.indexOf(userID);
		if (i >= 0) {
			userName = userNames.elementAt(i);
		}
		return userName;
	}

	/**
	* Get a user's ID given the user name
	*/
	private String getUserID(String userName) {

		int i;
		String userID = "";

		if (userName == null) {
			userName = "";
		}
		// A linear search by name. If two users share a name, indexOf returns the first, so the
		// lower-index user's ID is used.
		i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}
		return userID;
	}

	/**
	* Get Users
	*/
	private void getUsers() throws Exception {

		// All three lists are cleared and refilled together so their indices stay aligned,
		// starting with the blank "all users" entry at index 0.
		user.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();

		user.addItem("");
		userIDs.addElement("");
		userNames.addElement("");

		String 	query = " select UserID,"
						+ "\t UserName"
						+ " from"
						+ "\t tblUser"
						+ " order by UserName";

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				// Values are trimmed so that combo text, names and IDs compare equal to the
				// trimmed values used elsewhere in this class.
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				user.addItem(userName);
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// The SQLException is rewrapped as a plain Exception whose message carries the SQL
			// state and the vendor code; the same pattern recurs throughout this class.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Only the height is fixed, at 21 pixels, matching the date pickers; the width stays
		// whatever the longest name needs.
		user.setPreferredSize(new Dimension((int) user.getPreferredSize().getWidth(), 21));
	}

	/**
	*  Task Detail
	*/
	private void taskDetail(byte mode, int rowId) {

		long		contactID;
		long		orderID;
		String      contactDetails;
		int         taskType;
		int         taskDuration;
		String      userID;
		String      taskNotes;
		boolean     closed;
		boolean		reminder;
		int         reminderValue;
		boolean		reminderDismissed;

		// These fields convert between the display text in the table and date or time values using
		// the Params formats. With the date part turned off, the time field shows time text only.
		LightDateField  taskDate = new LightDateField();
		LightDateTimeField  taskTime = new LightDateTimeField();

		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		//Any currently open dialogs should be closed
		if (details != null) {
			// Only one details dialog is kept at a time, so any open one is closed before another
			// opens.
			details.close();
		}

		// The selection is reset to exactly rowId, and only when the table has rows, since
		// selecting in an empty table would fail.
		if (tasksModel.getRowCount() >  0) {
			tasksTable.clearSelection();
			tasksTable.addRowSelectionInterval(rowId, rowId);
		}
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// In view mode the row's display and key values are unpacked into the arguments
		// viewDetails expects. The key index layout is the one built in loadRecordSet.
		if (mode == Tasks.VIEW_TASK) {

			//setup parameters
			contactID = ((Long)tasksModel.getKeyValueAt(rowId,1)).longValue();
			orderID = ((Long)tasksModel.getKeyValueAt(rowId,2)).longValue();
			contactDetails = (String)tasksModel.getValueAt(rowId,3);
			taskType = ((Integer)tasksModel.getKeyValueAt(rowId,3)).intValue();
			try {
				// A date that does not parse is ignored, leaving the field as it was constructed.
				taskDate.setDate((String)tasksModel.getValueAt(rowId,0));
			} catch (Exception e){ }
			try {
				// The time field parses a full date-time string, so the row's date text and time
				// text are joined with a space before parsing.
				taskTime.setDateTime(taskDate.getText() + " " + (String)tasksModel.getValueAt(rowId,1));
			} catch (Exception e){ }
			taskDuration = ((Integer)tasksModel.getKeyValueAt(rowId,4)).intValue();
			userID = (String)tasksModel.getKeyValueAt(rowId,5);
			closed = ((Boolean)tasksModel.getValueAt(rowId,5)).booleanValue();
			taskNotes = (String)tasksModel.getKeyValueAt(rowId,6);
			reminder = ((Boolean)tasksModel.getKeyValueAt(rowId,7)).booleanValue();
			reminderValue = ((Integer)tasksModel.getKeyValueAt(rowId,8)).intValue();
			reminderDismissed = ((Boolean)tasksModel.getKeyValueAt(rowId,9)).booleanValue();

			// details keeps the dialog so that saveDetails can read its fields and a later open
			// can close it.
			details = new TaskDetails(this, mode, rowId, null, true);
                details.viewDetails(contactID, contactDetails, orderID, taskType, taskDate.getDate(), taskTime.getDateTime(), taskDuration, userID, taskNotes, reminder, reminderValue, reminderDismissed, closed);

		} else if (mode == Tasks.CREATE_TASK) {

			// Create mode opens an empty dialog. No model row exists until saveDetails runs.
			details = new TaskDetails(this, mode, rowId, null, true);
				details.addDetails();

		}
		// The wait cursor is cleared only once the dialog has been set up.
		Params.frame.setCursor(Cursor.getDefaultCursor());
		tasksTable.setCursor(Cursor.getDefaultCursor());

	}

	/**
	* dialogClosed
	*/
	public void dialogClosed(Byte taskModeParam, Integer rowParam) {

		// The mode and row arguments are not used. The columns are set up again, and details is
		// cleared so the next open does not try to close a dialog that is already gone.
		setColumnSizes();
		setColumnCells();

		details = null;

	}

	/**
	* SaveDetails
	*/
	public void saveDetails(Byte modeParam, Integer rowParam) {

		byte mode = modeParam.byteValue();
		int row = rowParam.intValue();

		try {
			// A primitive byte and int select the private overload below, not this method, so
			// there is no recursion. This method only turns its exceptions into an error dialog.
			saveDetails(mode, row);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	* SaveDetails
	*/
	private void saveDetails(byte mode, int row) throws Exception {

		int rowId;
		long		contactID;
		long		orderID;
		String      contactDetails;
		int         taskType;
		int         taskDuration;
		String      userID;
		String      userName;
		String      taskNotes;
		boolean	reminder;
		int		reminderValue;
		boolean	reminderDismissed;
		boolean     closed;

		// Every value is read from the dialog before the model is touched, so the same fields
		// serve both the edited row and any follow-up row.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		LightDateField  taskDate = new LightDateField();
		LightDateTimeField  taskTime = new LightDateTimeField();

		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		//setup parameters
		contactID = details.getContactID();
		contactDetails = details.getContactDetails();
		orderID = details.getOrderID();
		taskType = details.getTaskType();
		taskDate.setDate(details.getTaskDate());
		taskTime.setDateTime(details.getTaskTime());
		taskDuration = details.getTaskDuration();
		userID = details.getUserID();
		userName = details.getUserName();
		taskNotes = details.getTaskNotes();
		reminder = details.getReminder();
		reminderValue = details.getReminderValue();
		reminderDismissed = details.getReminderDismissed();
		closed = details.getClosed();

		rowId=0;

		// A new task goes directly below the selected row, or at 0 when nothing is selected. For
		// example, with row 3 selected it is inserted at 4. getSelectedRow gives the lowest
		// selected index.
		if (mode == Tasks.CREATE_TASK) {
			if (tasksTable.getSelectedRowCount() > 0) {
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}
			// addRow shifts pending modified indices at or after rowId up by one and marks the new
			// row as modified.
			tasksModel.addRow(rowId);
		} else {
			rowId = row;
		}

		//transfer data
		tasksModel.setValueAt(taskDate.getText(), rowId, 0);
		// Each setValueAt call adds the row to modifiedRows so save() writes it. setKeyValueAt
		// does not mark the row, but it is already marked by these calls.
		tasksModel.setValueAt(taskTime.getText(), rowId, 1);
		// taskTypes is indexed by the numeric type, so the type must lie within that array's
		// bounds.
		tasksModel.setValueAt(TaskDetails.taskTypes[taskType], rowId, 2);
		tasksModel.setValueAt(contactDetails, rowId, 3);
		tasksModel.setValueAt(userName, rowId, 4);
		tasksModel.setValueAt(new Boolean(closed), rowId, 5);
		// Key 0, the database ID, is not touched: an existing row keeps its ID, and a new row
		// keeps null until save() generates one.
		tasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
		tasksModel.setKeyValueAt(new Long(orderID), rowId, 2);
		tasksModel.setKeyValueAt(new Integer(taskType), rowId, 3);
		tasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 4);
		tasksModel.setKeyValueAt(userID, rowId, 5);
		tasksModel.setKeyValueAt(taskNotes, rowId, 6);
		tasksModel.setKeyValueAt(new Boolean(reminder), rowId, 7);
		tasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 8);
		tasksModel.setKeyValueAt(new Boolean(reminderDismissed), rowId, 9);

		//is this a new entry
		if (details.getNewTask()) {
			// If the dialog reports a follow-up task, a second row is built from the new values,
			// sharing the contact and order of the first.
			taskType = details.getNewTaskType();
			taskDate.setDate(details.getNewTaskDate());
			taskTime.setDateTime(details.getNewTaskTime());
			taskDuration = details.getNewTaskDuration();
			userID = details.getNewUserID();
			userName = details.getNewUserName();
			taskNotes = details.getNewTaskNotes();
			reminder = details.getNewReminder();
			reminderValue = details.getNewReminderValue();

			// rowId comes from the current selection if there is one; otherwise it stays on the
			// row just written. The follow-up is inserted at that index, pushing the rows below
			// down by one.
			if (tasksTable.getSelectedRowCount() > 0) {
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}
			tasksModel.addRow(rowId);

			//transfer data
			tasksModel.setValueAt(taskDate.getText(), rowId, 0);
			tasksModel.setValueAt(taskTime.getText(), rowId, 1);
			tasksModel.setValueAt(TaskDetails.taskTypes[taskType], rowId, 2);
			tasksModel.setValueAt(contactDetails, rowId, 3);
			tasksModel.setValueAt(userName, rowId, 4);
			// The follow-up row always starts open, with its reminder not dismissed.
			tasksModel.setValueAt(new Boolean(false), rowId, 5);
			tasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
			tasksModel.setKeyValueAt(new Long(orderID), rowId, 2);
			tasksModel.setKeyValueAt(new Integer(taskType), rowId, 3);
			tasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 4);
			tasksModel.setKeyValueAt(userID, rowId, 5);
			tasksModel.setKeyValueAt(taskNotes, rowId, 6);
			tasksModel.setKeyValueAt(new Boolean(reminder), rowId, 7);
			tasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 8);
			tasksModel.setKeyValueAt(new Boolean(false), rowId, 9);

		}

		// The null event rebuilds the table columns and clears the selection, which is why the
		// column setup and the row selection follow.
		tasksModel.fireTableChanged(null);

		setColumnSizes();
		setColumnCells();

		Params.frame.setCursor(Cursor.getDefaultCursor());
		tasksTable.setCursor(Cursor.getDefaultCursor());

		// The last row written is selected: the follow-up if there was one, otherwise the created
		// or edited row.
		tasksTable.addRowSelectionInterval(rowId, rowId);

		// Only inserted rows may lie outside the current view, so an edit does not scroll.
		if ((mode == Tasks.CREATE_TASK) || (details.getNewTask())) {
			scrollRowToVisible(rowId);
		}
		//Task added or modified
		details.setMode(Tasks.VIEW_TASK);
		// The dialog's mode and row now refer to the row just written.
		details.setRow(rowId);

		//Save the modifications to the database
		Params.navigation.actionSave();

		//Refresh the current user's task list, if shown
		if (Params.myTasks != null) {
			// A separate task list held in Params.myTasks is refreshed, if one exists, so it
			// reflects the change.
			Params.myTasks.refresh(true);
		}
	}

	/**
	* Ensure a row is visible
	*/
	private void scrollRowToVisible(int row) {

		JViewport viewport = tasksTableScrollPane.getViewport();
		// The table is scrolled so the row's top-left corner is at the top of the view. For
		// example, with 48-pixel rows, row 7 starts at y = 336.
		Rectangle rect = tasksTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

 	/**
    * Initialise Tasks Panel
	*/
	public void init() {

		//initialise combo box
		try {
			// Users are loaded before any selection is made. For any user other than SYSTEM, the
			// combo is then set to the logged-in user's name, so the first search shows only that
			// user's tasks. Errors are reported, and the search still runs.
			getUsers();
			if (!"SYSTEM".equals(Params.userID)) {
				user.setSelectedItem(Params.userName);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	/**
	*Clear the Filter Panel
	*/
	public void clearFilter() {
		// The filter widgets are restored to their initial state without running a search.
		dateToday.setSelected(true);
		dateThisWeek.setSelected(false);
		dateRange.setSelected(false);
		dateFrom.setSelectedDate(null);
		dateTo.setSelectedDate(null);
		if (!"SYSTEM".equals(Params.userID)) {
			user.setSelectedItem(Params.userName);
		} else {
			// For SYSTEM the blank entry is chosen, which applies no user filter.
			user.setSelectedIndex(0);
		}
        organisationName.setText("");
		showClosedTasks.setSelected(false);
	}

	 /**
	*Clear the Tasks
	*/
	public void clear() {

		// The filters and table are emptied without any database access, and the navigation
		// controls are hidden until the next find.
		clearFilter();
		tasksModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	* List the tasks for the given selections
	*/
	public void find() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The header also gets the wait cursor, since header clicks trigger this method. After a
		// failed query, the method carries on with whatever rows the model still holds.
		tasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			tasksModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the navigation controls are hidden and the status line reports that
		// nothing matched.
		if (tasksModel.getRowCount() < 1) {
			tasksModel.clear();
			tasksModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// A new result always starts on the first page, so Back is disabled. Forward is
			// enabled when more rows remain beyond the first page.
			tasksTable.addRowSelectionInterval(0, 0);
			tasksTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (tasksModel.getEndOfRecords() != true) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		tasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	* Add a Task
	*/
	public void add() {

		//Any currently open dialogs should be closed
		if (details != null) {
			details.close();
		}
		// The new row is placed by saveDetails, which reads the table selection at save time.
		taskDetail(Tasks.CREATE_TASK, selectedRow);
	}

	/**
	* Delete a Task
	*/
	public void delete() throws Exception {

		int 	rowId = 0;

		if (tasksTable.getSelectedRowCount() > 0) {
			rowId = tasksTable.getSelectedRow();
			int[] selectRows = tasksTable.getSelectedRows();
			// Selected rows are deleted from the highest index down, so earlier deletions do not
			// shift the indices still to be processed. For example, with rows [2, 5] selected, 5
			// goes first, then 2. The selected rows are captured before the first deletion.
			for (int i = tasksTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];

				try {
					tasksModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// A row stays selected after each deletion: the one above the deleted row, or row
				// 0 when the first row was removed.
				if (tasksModel.getRowCount() >  0) {
					tasksTable.clearSelection();
					if (rowId == 0) {
						tasksTable.addRowSelectionInterval(0, 0);
					} else {
						tasksTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			// The caller must handle this exception when nothing is selected.
			throw new Exception("No Row Selected");
		}
	}

	/**
	* Save Tasks
	*/
	public void save() throws Exception {

        try {
			// Every pending row is written. The columns are set up again afterwards.
			tasksModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
    }

	/**
	* Modified Value
	*/
	public boolean modified() {

		// Always reports no unsaved changes, without consulting TasksModel.modified.
		return false;
	}

	/**
	 * rows holds six display values per row: date text, time text, type name, three-line contact,
	 * user name and Closed. keys holds ten hidden values at the same index: ID, contactID,
	 * orderID, type, duration, userID, notes, reminder, reminder minutes and dismissed. Both
	 * vectors must be inserted into and removed from together.
	 */
	class TasksModel extends AbstractTableModel  {

		String      	query;
		String      	countQuery;
		ResultSet   	resultSet;
		String[]    	columnNames = {"Date", "Time", "Type", "Contact", "User", "Closed"};
		Vector<Vector<Object>> rows = new Vector<>();
		Vector<Vector<Object>> keys = new Vector<>();
		Vector<Integer> modifiedRows = new Vector<>();
		/**
		 * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions in the full
		 * query result of the page's first and last rows, with lastRecordSetRow 0 before anything
		 * is read. numRecords comes from the count query, and numCurrentSetRows is the number of
		 * rows on this page.
		 */
		boolean     	endOfRecords = false;
		int         	firstRecordSetRow = 1;
		int         	lastRecordSetRow = 0;
		int         	numRecords = 0;
		int         	numCurrentSetRows = 0;
		int         	numRecordSetRows = Params.tableRecordSetSize;

		/**
		* Tasks Model
		*/

		public TasksModel() {
		}

		/**
		* Execute query
		*/
		public void executeQuery() throws Exception {

			String    	whereClause;

			// Left joins keep tasks that have no contact, customer or user; their fields from
			// those tables come back null. The 19 selected columns are read by position in
			// loadRecordSet.
			query = " select tblTask.ID,\t"
				+ "     tblTask.TaskType,\t"
				+ "     tblTask.TaskDate,\t"
				+ "     tblTask.TaskTime,\t"
				+ "     tblTask.TaskDuration,\t"
				+ "     tblContact.ID,\t"
				+ "     tblContact.Salutation,\t"
				+ "     tblContact.Forenames,\t"
				+ "     tblContact.Surname,\t"
                + "     tblCustomer.OrganisationName,\t"
				+ "     tblContact.PositionInOrganisation,\t"
				+ "     tblTask.OrderID,\t"
				+ "     tblTask.UserID,\t"
				+ "     tblUser.UserName,\t"
				+ "     tblTask.Reminder,\t"
				+ "     tblTask.ReminderValue,\t"
				+ "     tblTask.ReminderDismissed,\t"
				+ "     tblTask.Closed,\t"
				+ "     tblTask.Notes"
				+ " from"
				+ "   ((tblTask"
				+ " left join tblContact on"
				+ "     tblContact.ID = tblTask.ContactID)"
				+ " left join tblCustomer on"
				+ "     tblCustomer.ID = tblContact.CustomerID)"
				+ " left join tblUser on"
				+ "     tblUser.UserID = tblTask.UserID";

			// The count uses the same joins, and later the same where clause, so numRecords
			// matches the rows the main query can return.
			countQuery = " select count(*)"
				+ " from"
				+ "   ((tblTask"
				+ " left join tblContact on"
				+ "     tblContact.ID = tblTask.ContactID)"
 				+ " left join tblCustomer on"
				+ "     tblCustomer.ID = tblContact.CustomerID)"
				+ " left join tblUser on"
				+ "     tblUser.UserID = tblTask.UserID";

			// whereClause stays null until the first filter applies. Each filter then starts it
			// with " where" or extends it with " and".
			whereClause = null;

			//Check if user specified
			if (user.getSelectedIndex() > 0) {
				if (whereClause == null) {
					// The combo shows names, so the filtered ID is looked up from the selected
					// name through the parallel vectors.
					whereClause = " where tblTask.UserID = '" + getUserID((String)user.getSelectedItem()) + "'";
				} else {
					whereClause = whereClause + " and tblTask.UserID = '" + getUserID((String)user.getSelectedItem()) + "'";
				}
			}

			//Check if Organisation Name specified
			if (!organisationName.getText().equals("")) {
				if (whereClause == null) {
					// The typed text is passed through StringManager.SQLStringFormat and placed
					// between % wildcards, so it matches any organisation name containing it.
					whereClause = " where\t tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
				} else {
					whereClause = whereClause + " and    tblCustomer.OrganisationName like '%" + StringManager.SQLStringFormat(organisationName.getText()) + "%'";
				}
			}

			//If date is today, specify today's date
			if (dateToday.isSelected()) {

				// The current date goes through a LightDateField so it is written in the form
				// getDBQueryDate produces for the database.
				LightDateField today = new LightDateField();

				today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				today.setDate(Params.getCurrentDate());

				if (whereClause == null) {
					whereClause = " where tblTask.TaskDate = " + today.getDBQueryDate();
				} else {
					whereClause = whereClause + " and tblTask.TaskDate = " + today.getDBQueryDate();
				}
			}

			//If dates specified
			if (dateThisWeek.isSelected() || dateRange.isSelected()) {
				// This week and From share a single between condition. SQL between includes both
				// ends, so tasks on the from and to dates are returned.
				LightDateField fromDt = new LightDateField();
				fromDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				fromDt.setDate(dateFrom.getSelectedDate());
				LightDateField toDt = new LightDateField();
				toDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				toDt.setDate(dateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = " where tblTask.TaskDate between " + fromDt.getDBQueryDate() + " and " + toDt.getDBQueryDate();
				} else {
					whereClause = whereClause + " and tblTask.TaskDate between " + fromDt.getDBQueryDate() + " and " + toDt.getDBQueryDate();
				}
			}

			//If not showing closed tasks
			if (!showClosedTasks.isSelected()) {
				if (whereClause == null) {
					// Closed is stored as 'T' or 'F'. A null value counts as open.
					whereClause = " where (tblTask.Closed is null or tblTask.Closed = 'F')";
				} else {
					whereClause = whereClause + " and (tblTask.Closed is null or tblTask.Closed = 'F')";
				}
			}

			//add where clause (if specified)
			if (whereClause != null) {
				// The same clause is appended to both queries, keeping the count consistent with
				// the listing.
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			//add sort (if specified)
			if (sortColumn == 0) {
				// Exactly one order by is added, because only header clicks set sortColumn and
				// they give 0 to 5. The Contact column sorts by surname alone.
				query = query + " order by tblTask.TaskDate " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblTask.TaskTime " + sortDirection;
			}
			if (sortColumn == 2) {
				query = query + " order by tblTask.TaskType " + sortDirection;
			}
			if (sortColumn == 3) {
				query = query + " order by tblContact.Surname " + sortDirection;
			}
			if (sortColumn == 4) {
				query = query + " order by tblUser.UserName " + sortDirection;
			}
			if (sortColumn == 5) {
				query = query + " order by tblTask.Closed " + sortDirection;
			}

			// If counting fails, the error is shown, but the page still loads; the label then
			// shows whatever numRecords was set to.
			try {
				//get the number of records
				getNumRecords();
			} catch (Exception ex1) {
				JOptionPane.showMessageDialog(Params.frame, ex1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			//Retrieve the results
			firstRecordSetRow = 1;
			// Resetting to the start means nextRecordSet skips nothing and loads the first page.
			// endOfRecords must be false here, or nextRecordSet would return at once.
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		* Get number of records
		*/
		public void getNumRecords() throws Exception {

			numRecords = 0;
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				// count(*) returns one row, and its value replaces the 0 set above.
				if (resultSet.next()) {
					numRecords = resultSet.getInt (1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		* Next Record Set
		*/
		public void nextRecordSet() throws Exception {

			// Once the last page has been reached, Forward does nothing.
			if (endOfRecords) return;

			//check if records need to be saved
			boolean saved = Params.navigation.saveModifications();
			// If Params.navigation.saveModifications returns false, the current page and its
			// pending edits are left untouched.
			if (!saved) return;

			// Fresh vectors replace the old page. modifiedRows is dropped too, because its indices
			// refer to rows that are no longer shown.
			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			//skip past the rows already shown
			if (lastRecordSetRow > 0) {
				// The query is re-run and the rows already paged through are skipped. With a page
				// size of 25, after rows 1 to 25 the loop calls next() 25 times, leaving
				// firstRecordSetRow at 26, and the load then reads rows 26 to 50.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// The result set stays open through loadRecordSet, whose final lookahead next() needs
			// it.
			resultSet.close();
		}

		/**
		* Previous Record Set
		*/
		public void previousRecordSet() throws Exception {

			// There is no page before the first one.
			if (firstRecordSetRow == 1) return;

			//check if records need to be saved
			boolean saved = Params.navigation.saveModifications();
			if (!saved) return;

			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// The query restarts and skips lastRecordSetRow minus (rows on this page plus page
			// size) rows. From page 26 to 50 with size 25, 50 - 50 = 0 rows are skipped, giving 1
			// to 25. From a 10-row last page, 51 to 60, 60 - 35 = 25 rows are skipped, giving 26
			// to 50.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				//move to start of previous record set
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
				// lastRecordSetRow is set back to the last row before the new page, so
				// loadRecordSet's increments end on the page's last position.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		* Load Record Set
		*/
		private void loadRecordSet() throws Exception {

			long		ID;
			long		contactID;
			long		orderID;
			String    	salutation;
			String    	forenames;
			String    	surname;
			String      organisationName;
			String      positionInOrganisation;
			String      contactName;
			int         taskType;
			String    	taskDate;
			String    	taskTime;
			int         taskDuration;
			String      taskClosed;
			String      rem;
			int			reminderValue;
			String      dismissed;
			String      userID;
			String      userName;
			String      taskNotes;
			boolean		reminder;
			boolean     reminderDismissed;
			boolean     closed;
			Vector    	newRow;
			Vector    	newKey;

			// These fields turn the database Date and Timestamp into the same display text the
			// table shows and that taskDetail parses back.
			LightDateField  theDate = new LightDateField();
			theDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField  theTime = new LightDateTimeField();
			theTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			theTime.setShowDatePart(false);

			numCurrentSetRows = 0;
			// Reads at most numRecordSetRows rows. endOfRecords becomes true when next() fails
			// inside this loop, or in the check below it when no row follows a full page.
			for(int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				// The indices follow the order of the select list in executeQuery, so any change
				// there must be matched here.
				ID = resultSet.getLong (1);
				taskType = resultSet.getInt(2);
				theDate.setDate(resultSet.getDate (3));
				taskDate= theDate.getText();
				theTime.setDateTime(resultSet.getTimestamp (4));
				taskTime= theTime.getText();
				taskDuration = resultSet.getInt(5);
				// Under JDBC, getLong and getInt return 0 for SQL NULL, so a task with no contact
				// or order gets contactID or orderID 0.
				contactID = resultSet.getLong (6);
				salutation = resultSet.getString (7);
				forenames = resultSet.getString (8);
				surname = resultSet.getString (9);
				organisationName = resultSet.getString (10);
				positionInOrganisation = resultSet.getString (11);
				orderID = resultSet.getLong (12);
				userID = resultSet.getString (13);
				userName = resultSet.getString (14);
				rem = resultSet.getString (15);
				reminderValue = resultSet.getInt(16);
				dismissed = resultSet.getString (17);
				taskClosed = resultSet.getString (18);
				taskNotes = resultSet.getString (19);
				if (salutation != null) salutation = salutation.trim();
				if (forenames != null) forenames = forenames.trim();
				if (surname != null) surname = surname.trim();
				if (organisationName != null) organisationName = organisationName.trim();
				// A null position becomes "", so the Contact cell's second line is simply empty.
				if (positionInOrganisation != null) {
					positionInOrganisation = positionInOrganisation.trim();
				} else {
					positionInOrganisation = "";
				}
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				if (taskNotes != null) taskNotes = taskNotes.trim();
				reminder = false;
				// Only the exact value "T" counts as true; "F", null or anything else gives false.
				if (rem != null && rem.equals("T")) {
					reminder = true;
				}
				reminderDismissed = false;
				if (dismissed != null && dismissed.equals("T")) {
					reminderDismissed = true;
				}
				closed = false;
				if (taskClosed != null && taskClosed.equals("T")) {
					closed = true;
				}

				contactName = Params.formatName(salutation, forenames, surname);
				newRow = new Vector();
					newRow.addElement(taskDate);
					newRow.addElement(taskTime);
					newRow.addElement(TaskDetails.taskTypes[taskType]);
					// Name, position and organisation are joined with newlines for
					// MultiLineCellRenderer, which is why resultsTable triples the row height.
					newRow.addElement(contactName + "\n" + positionInOrganisation + "\n" + organisationName);
					newRow.addElement(userName);
					newRow.addElement(new Boolean(closed));
				rows.addElement(newRow);

				newKey = new Vector();
					// The order of this vector defines the key indices 0 to 9 used by
					// getKeyValueAt throughout the class.
					newKey.addElement(new Long(ID));
					newKey.addElement(new Long(contactID));
					newKey.addElement(new Long(orderID));
					newKey.addElement(new Integer(taskType));
					newKey.addElement(new Integer(taskDuration));
					newKey.addElement(userID);
					newKey.addElement(taskNotes);
					newKey.addElement(new Boolean(reminder));
					newKey.addElement(new Integer(reminderValue));
					newKey.addElement(new Boolean(reminderDismissed));
				keys.addElement(newKey);

				//count the number of rows read into the current record set
				numCurrentSetRows++;
				// lastRecordSetRow advances once per row read, so it ends on the 1-based position
				// of the page's last row.
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next()) endOfRecords = true;
			try {
				// Exceptions thrown by table listeners while handling the change are swallowed, so
				// the label below is still updated.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// For example, the second page of 60 with a page size of 25 reads "Records 26 to 50
			// [of 60]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
		}

		/**
		* Clear
		*/
		public void clear() {

			// Only the data is emptied. The paging counters and the query string stay as they
			// were.
			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		* Add Row
		*/
		public void addRow(int rowId) {

			// Pending indices at or after the insertion point move up one to follow their rows.
			// For example, [2, 5] with an insert at 3 becomes [2, 6], and then 3 is added.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector newRow;
			newRow = new Vector();
			// The display row starts with nulls and Closed false. In the key row, ID (index 0)
			// stays null so checkDBRow reports it as not in the database and save() inserts it,
			// while reminder and dismissed start false.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);

			Vector newKey;
			newKey = new Vector();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(new Boolean(false));
			newKey.addElement(null);
			newKey.addElement(new Boolean(false));
			keys.insertElementAt(newKey, rowId);

			// The new row is marked pending so save() writes it even if no setValueAt follows.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		* Delete Row
		*/
		public void deleteRow(int rowId) throws Exception {
			String delete;

			try {
				// Rows never written to the database have no ID or no matching record, so they are
				// removed from the table only.
				if (checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					delete = "";
					delete = " delete from tblTask where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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

			//remove row's modification record
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer object selects Vector.remove(Object), which removes by value;
				// remove(int) would instead remove by position.
				modifiedRows.remove(new Integer(rowId));
			}

			// Pending indices above the deleted row move down one. For example, [1, 4, 7] after
			// deleting row 4 becomes [1, 6].
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// This narrower event does not rebuild the table's columns, so deletion needs no
			// column setup afterwards.
			fireTableRowsDeleted(rowId, rowId);
		}


		/**
		* Save all new/modified rows
		*/
		public void save() throws Exception {

			int     	rowId;
			long        ID;
			long		contactID;
			long		orderID;
			int         taskType;
			int         taskDuration;
			String      userID;
			String    	taskNotes;
			boolean     taskClosed;
			boolean		rem;
			int		reminderValue;
			boolean		dismissed;

			String      closed;
			String      reminder;
			String      reminderDismissed;

			String      saveStatement;

			LightDateField  theDate = new LightDateField();
			LightDateTimeField  theTime = new LightDateTimeField();
			theDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			theTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			LightDateTimeField  reminderDateTime = new LightDateTimeField();
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			saveStatement = "";

			// Rows are written in the order they were marked. Any row listed must still exist in
			// rows and keys.
			for (int row = 0; row < modifiedRows.size(); row++) {
				rowId = modifiedRows.elementAt(row).intValue();

				// Key values 1 to 4 and 7 to 9 are unboxed and must not be null. saveDetails fills
				// them for every row it writes.
				contactID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				orderID = ((Long)getKeyValueAt(rowId, 2)).longValue();
				taskType = ((Integer)getKeyValueAt(rowId, 3)).intValue();

				try {
					theDate.setDate((String)getValueAt(rowId, 0));
				} catch (Exception e) { }
				try {
					// The date and time texts are joined with a space, as in taskDetail, to form
					// one parseable date-time.
					theTime.setDateTime(theDate.getText() + " " + (String)getValueAt(rowId, 1));
				} catch (Exception e) { }

				taskDuration = ((Integer)getKeyValueAt(rowId, 4)).intValue();
				userID = (String)getKeyValueAt(rowId, 5);
				taskClosed = ((Boolean)getValueAt(rowId, 5)).booleanValue();
				taskNotes = (String)getKeyValueAt(rowId, 6);
				rem = ((Boolean)getKeyValueAt(rowId, 7)).booleanValue();
				reminderValue = ((Integer)getKeyValueAt(rowId, 8)).intValue();
				dismissed = ((Boolean)getKeyValueAt(rowId, 9)).booleanValue();

				// A non-null user ID or note is quoted after SQLStringFormat. A null one
				// concatenates as the bare word null, which SQL reads as NULL.
				if (userID != null) {
					userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				}

				if (taskNotes != null) {
					taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
				}

				// Each Boolean is written as the 'T' or 'F' literal that loadRecordSet and the
				// closed filter expect.
				closed = "'F'";
				if (taskClosed) {
					closed = "'T'";
				}
				reminder = "'F'";
				if (rem) {
					reminder = "'T'";
				}
				reminderDismissed = "'F'";
				if (dismissed) {
					reminderDismissed = "'T'";
				}
			    // ReminderDateTime starts at the task's date and time and has reminderValue
			    // minutes subtracted through Calendar.add with a negative amount. For example, 15
			    // minutes moves 09:30 to 09:15.
			    reminderDateTime.setDateTime(theTime.getText());
			    reminderDateTime.getDateTime().add(Calendar.MINUTE, (reminderValue * -1));

				ID = 0;
				try {
					// A database lookup by the row's ID decides between update and insert.
					if (checkDBRow(rowId)) {
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblTask set"
							+ "    ContactID = " + contactID + ","
							+ "\t OrderID = " + orderID + ","
							+ "\t TaskType = " + taskType + ","
							+ "\t TaskDate = " + theDate.getDBDate() + ","
							+ "\t TaskTime = " + theTime.getDBDateTime() + ","
							+ "\t TaskDuration = " + taskDuration + ","
							+ "\t UserID = " + userID + ","
							+ "\t Reminder = " + reminder + ","
							+ "\t ReminderValue = " + reminderValue + ","
							+ "\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + ","
							+ "\t ReminderDismissed = " + reminderDismissed + ","
							+ "\t Closed = " + closed + ","
							+ "\t Notes = " + taskNotes
							+ " where"
							+ "\t ID = " + ID;

						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					} else {
						try {
							// The generated ID is stored in key 0 before the insert, so later
							// saves or deletes of this row find it in the database.
							ID = IDGenerator.getID("tblTask", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblTask "
							+ "  (ID, "
							+ "   ContactID, "
							+ "   OrderID, "
							+ "   TaskType, "
							+ "   TaskDate, "
							+ "   TaskTime, "
							+ "   TaskDuration, "
							+ "   UserID, "
							+ "   Reminder, "
							+ "   ReminderValue, "
							+ "   ReminderDateTime, "
							+ "   ReminderDismissed, "
							+ "   Closed, "
							+ "   Notes) "
							+ "values ("
							+ ID + ","
							+ contactID + ","
							+ orderID + ","
							+ taskType + ","
							+ theDate.getDBDate() + ","
							+ theTime.getDBDateTime() + ","
							+ taskDuration + ","
							+ userID + ","
							+ reminder + ","
							+ reminderValue + ","
							+ reminderDateTime.getDBDateTime() + ","
							+ reminderDismissed + ","
							+ closed + ","
							+ taskNotes + ")";

						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// The pending list is cleared only after every row has been written. If an exception
			// is thrown, all rows stay listed and are written again on the next save, as updates
			// for those that already got an ID.
			modifiedRows = new Vector<>();
		}

		/**
		* Check the database to see whether a row already exists
		*/
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// A null ID means the row was never saved, so no query is needed.
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					//check if the row exists
					String query = " select 0"
						+ " from "
						+ "  tblTask"
						+ " where "
						+ " ID = " + ID;

					// The result is stored in the shared resultSet field, so this method must not
					// run while a page is being read from it.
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
		* Return the first row in the current record set
		*/
		public int getFirstRecordSetRow() {

			return firstRecordSetRow;
		}

		/**
		* Return the last row in the current record set
		*/
		public int getLastRecordSetRow() {

			return lastRecordSetRow;
		}

		/**
		* Return the number of rows in the current record set
		*/
		public int getNumCurrentSetRows() {

			return numCurrentSetRows;
		}

		/**
		* Return the total number of rows in the complete set
		*/
		public int getTotalRecords() {

			// The total comes from the count query and is reduced by one for each task deleted
			// from the database.
			return numRecords;
		}

		/**
		* Return endOfRecords
		*/
		public boolean getEndOfRecords() {

			return endOfRecords;
		}

		/**
		* Return the number of columns
		*/
		public int getColumnCount() {

			return columnNames.length;
		}

		/**
		* Return the number of rows
		*/
		public int getRowCount() {

			return rows.size();
		}

		/**
		* Return the column name
		*/
		public String getColumnName(int column) {

			// Indexes columnNames directly, so the column must be 0 to 5.
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) return java.lang.String.class;
			if (column == 1) return java.lang.String.class;
			if (column == 2) return java.lang.String.class;
			if (column == 3) return java.lang.String.class;
			if (column == 4) return java.lang.String.class;
			// Closed is reported as Boolean; every other column is String.
			if (column == 5) return java.lang.Boolean.class;
			return java.lang.Object.class;
		}

		/**
		* Return isCellEditable
		*/
		public boolean isCellEditable(int row, int column) {
			// Only Contact is editable. That lets its MultiLineCellEditor receive clicks, and any
			// value the editor commits goes through setValueAt, which marks the row modified.
			if (column == 3) {
				return true;
			} else {
				return false;
			}
		}

		/**
		* Return the element at the given position
		*/
		public Object getValueAt(int aRow, int aColumn) {

			// No bounds check is made, so an out-of-range row or column throws
			// ArrayIndexOutOfBoundsException.
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		* Return the element at the given key position
		*/
		public Object getKeyValueAt(int aRow, int aColumn) {

			Vector key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		* Set the Value
		*/
		public void setValueAt(Object value, int row, int column) {

			// Each row index is recorded at most once, however many cells change, and only the
			// changed cell is repainted.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		* Set a Key Value
		*/
		public void setKeyValueAt(Object value, int row, int column) {

			// Key values are hidden: setting one neither marks the row modified nor fires an
			// event.
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		* Return whether any rows have been modified.
		*/
		public boolean modified() {
			// True while any row is waiting for save().
			if (modifiedRows.isEmpty()) return false;
			return true;
		}

	} //TasksModel Class

}
