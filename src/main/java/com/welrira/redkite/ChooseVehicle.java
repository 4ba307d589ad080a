/*
 * Shows a search dialog over a parent dialog that lets the user filter stock vehicles, page
 * through the matches and pick one. The chosen vehicle is handed back to the owning object by
 * calling its showVehicle(Long, Boolean) method through reflection. The outer class builds the
 * Swing controls and listens for keys. The inner table model builds SQL from the filter fields and
 * the current sort column, runs it through DatabaseManager, and keeps one page of display rows
 * plus a parallel list of keys. Every find, page change or clear replaces the model's data, so
 * column widths and renderers are applied again afterwards.
 */
package com.welrira.redkite;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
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
 * Registers itself as the key listener on the filter fields, toolbar buttons, Ok button and table,
 * so the same shortcuts work wherever focus is.
 */
class ChooseVehicle implements KeyListener
{
	/**
	 * Receives the chosen vehicle: showVehicle looks up a public showVehicle(Long, Boolean) method
	 * on this object's class at run time.
	 */
	private Object parent;
	/**
	 * Owns the dialog; it is used to center the dialog, to parent error messages and to show the
	 * wait cursor during a search.
	 */
	private EscapeDialog parentDialog;
	private EscapeDialog dialog;
	
	/**
	 * Shared by the table, the renderers and the Ok, double-click and Enter handlers, which all
	 * read rows and keys from it by row index.
	 */
	private ChooseVehicleModel chooseVehicleModel = new ChooseVehicleModel();
	private JTable chooseVehicleTable = new JTable(chooseVehicleModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index used by executeQuery to pick the ORDER BY clause; a header click changes
	 * it.
	 */
	private int sortColumn = 0;
	/**
	 * Only ever "asc" or "desc", and appended as-is after each ORDER BY column.
	 */
	private String sortDirection = "asc";
/* 
	Filter fields 
*/
	private TextField stockNumber = new TextField(10);
	/**
	 * Item index i matches index i of vehicleMakeIDs and vehicleMakeNames; index 0 is the blank
	 * "any make" entry.
	 */
	private JComboBox vehicleMake = new JComboBox();
	private FormattedTextField registrationNumber = new FormattedTextField(8);
	private TextField chassisNumber = new TextField(10);
	private TextField floorNumber = new TextField(10);
	private TextField colour = new TextField(10);
	private JCheckBox keepInStock = new JCheckBox(" Keep in stock", false);

	private JButton okay;
	
	/**
	 * Set from key column 0 of the chosen row just before showVehicle reads it.
	 */
	private long vehicleID;
	
	/**
	 * Tracks the latest non-negative lead of the table selection; an empty selection (index -1)
	 * leaves it unchanged.
	 */
	private int selectedRow = 0;
	/**
	 * Holds the row that was selected before the latest selection change, which keyTyped needs for
	 * Enter pressed inside the table.
	 */
	private int previousSelectedRow = 0;
	
	/**
	 * Parallel to vehicleMakeNames and the combo items; getVehicleMakeID maps a name to the ID at
	 * the same index.
	 */
	private Vector vehicleMakeIDs = new Vector();
	private Vector vehicleMakeNames = new Vector();
	
	
	ChooseVehicle(Object parent, EscapeDialog parentDialog)
	{
		this.parent = parent;
		this.parentDialog = parentDialog;
		
		createDialog();
	}
	
	
	/**
	 * Builds the dialog, loads makes and the first page of results, then centers and shows it.
	 */
	private void createDialog()
	{
		// Must exist before init runs, because find sets its cursor and packs it.
		dialog = new EscapeDialog(parentDialog, "Stock Vehicles", false);
		
		dialog.addWindowListener(new WindowAdapter(){
                      public void windowOpened(WindowEvent e){
                              stockNumber.requestFocus();
                      }
              });

		
		// Building the filter panel creates the Ok button, and building the navigation panel
		// creates the paging buttons; both must exist before init, whose find enables and shows
		// them.
		JToolBar toolBar = createToolBar();

		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		// Loads the make list and runs the first search with empty filters, so the table opens
		// filled with every stock vehicle.
		init();

		
		

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new BorderLayout());
		// okay was also added to a panel inside setupFilterPanel; adding it here reparents it,
		// since a Swing component has only one parent.
		okayPanel.add(okay, BorderLayout.NORTH);

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();


		filterBox.add(filterPanel);
		filterBox.add(okayPanel);
		
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);


		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0,10,0,10));

/*
Add all the components to the dialog
*/

		dialog.getContentPane().add(toolBar,BorderLayout.NORTH);	
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);	
		
/*
Show the dialog
*/
		dialog.pack();


		// Centers the packed dialog on the parent: for example, a 800x600 parent and a 500x450
		// dialog give offsets (400-250, 300-225) = (150, 75) from the parent's top-left corner; a
		// dialog larger than the parent gets negative offsets.
		Point point = parentDialog.getLocation();
		int frameHeight = parentDialog.getHeight();
		int frameWidth = parentDialog.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}
	
	/**
	 * Clear, Find and Clear-filter buttons call the same methods as the Ctrl+L, Ctrl+F and Ctrl+G
	 * shortcuts handled in keyPressed.
	 */
	private JToolBar createToolBar()
	{
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22,22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});
		
		
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22,22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearFilter();
			}
		});
		
		
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22,22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				find();
			}
		});
		

		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));

	
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10,0));
		toolBar.add(clearFilterButton);
		toolBar.addSeparator(new Dimension(20,0));
		// The check box state is read only when a vehicle is chosen, and is passed as the Boolean
		// argument of showVehicle.
		toolBar.add(keepInStock);
		
	
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		
		return toolBar;
	}
	
	
	/**
	 * Creates the Ok button and lays the six filter fields out in two rows of three.
	 */
	private JPanel setupFilterPanel()
	{
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		// Stays disabled until find loads at least one row.
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected vehicle");
		okay.setPreferredSize(new Dimension(65,25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With an empty table there is no key to read, so Ok just closes the dialog.
				if(chooseVehicleModel.getRowCount() > 0)
				{
					// Key column 0 holds the vehicle ID as a Long, stored by loadRecordSet.
					vehicleID = ((Long)chooseVehicleModel.getKeyValueAt(selectedRow, 0)).longValue();
					showVehicle();
				}

				dialog.dispose();
			}
		});
		


		
		stockNumber.addKeyListener(this);
		vehicleMake.addKeyListener(this);
		registrationNumber.addKeyListener(this);
		chassisNumber.addKeyListener(this);
		floorNumber.addKeyListener(this);
		colour.addKeyListener(this);

		// Non-editable, so only the loaded make names can be chosen and getVehicleMakeID always
		// finds a match for them.
		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Color.white);		
		vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN) );
		
		
		
		JPanel okPanel = new JPanel();
		okPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
		okPanel.add(okay);

		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5,0));
		filterPanel1.add(new JLabel("Stock number:  "));
		filterPanel1.add(stockNumber);
		filterPanel1.add(new JLabel("  Make:"));
		filterPanel1.add(vehicleMake);
		filterPanel1.add(new JLabel("  Registration:"));
		filterPanel1.add(registrationNumber);

		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5,0));
		filterPanel2.add(new JLabel("Chassis number:"));
		filterPanel2.add(chassisNumber);
		filterPanel2.add(new JLabel("  Floor number:"));
		filterPanel2.add(floorNumber);
		filterPanel2.add(new JLabel("  Colour:"));
		filterPanel2.add(colour);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new GridLayout(2, 0,0,3));
		filterPanel.add(filterPanel1);
		filterPanel.add(filterPanel2);
		
		return filterPanel;
	}


	/**
	 * Wraps the table in a scroll pane and wires header sorting, selection tracking, double-click
	 * choosing and the key listener.
	 */
	private JScrollPane resultsTable()
	{
/*
Stock Vehicles table
*/		
		JScrollPane scrollpane = new JScrollPane(chooseVehicleTable);
		chooseVehicleTable.setPreferredScrollableViewportSize(new Dimension(440,350));
		setColumnSizes();
		setColumnCells();

/*
Hide the horizontal grid lines.
*/
		chooseVehicleTable.setShowHorizontalLines(false);
				
/*
Process mouse click on table header to change sort column.
*/
		JTableHeader th = chooseVehicleTable.getTableHeader();
		// One click on a header re-runs the query sorted by that column: clicking the current sort
		// column flips asc and desc, while another column starts at asc. For example, clicking
		// Make twice gives make ascending, then descending.
		th.addMouseListener(new MouseAdapter() 
		{
		    public void mouseClicked(MouseEvent e) 
		    {
		        TableColumnModel columnModel = chooseVehicleTable.getColumnModel();
		        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		        // Converts from view to model index so that dragged columns still sort by the
		        // column actually clicked; -1 means the click was outside any column.
		        int column = chooseVehicleTable.convertColumnIndexToModel(viewColumn);
		        
		        if( e.getClickCount() == 1 && column != -1 )
				{
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))							
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;
					find();	
				}
		    }
		});

		
		// Uses the minimum selected index as the current row and remembers the row before it, so
		// keyTyped can act on the row the user was on when Enter was pressed.
		chooseVehicleTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent lse )
			{
				if( selectedRow < 0 )
					previousSelectedRow = 0;					
				else
					previousSelectedRow = selectedRow;
				int row = ((ListSelectionModel)lse.getSource()).getMinSelectionIndex();
				if( row >= 0 )
					selectedRow = row;
			}			
		});
		
		chooseVehicleTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double-click chooses the selected row at once, without needing Ok.
				if (e.getClickCount() == 2)
		       	{
					vehicleID = ((Long)chooseVehicleModel.getKeyValueAt(selectedRow, 0)).longValue();
					showVehicle();
					dialog.dispose();
		       	}
			}
		});
		
		chooseVehicleTable.addKeyListener(this);

		
		return scrollpane;
	}
	
	
	/**
	 * Creates the record-range label and the back and forward buttons that page through the query
	 * results one set at a time.
	 */
	private JPanel setupNavigationPanel()
	{
/*
Navigation panel
*/		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN) );
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, then restores widths and renderers, because the model's
		// fireTableChanged(null) makes JTable rebuild its columns and clear the selection; row 0
		// is then reselected.
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					chooseVehicleModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseVehicleTable.addRowSelectionInterval(0, 0);
					chooseVehicleTable.requestFocus();
					
			    	// Back stays usable only while the page does not start at record 1.
			    	if(chooseVehicleModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
						
			    	// Forward is disabled once the model has seen the last row.
			    	if(chooseVehicleModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
						
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			
			}
		});
		



		// Loads the next page and refreshes the table and buttons in the same way as the back
		// button.
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					chooseVehicleModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseVehicleTable.addRowSelectionInterval(0, 0);
					chooseVehicleTable.requestFocus();
					
			    	if(chooseVehicleModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
						
			    	if(chooseVehicleModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
						
		    
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		

/*
Now setup the navigate button panel
*/
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
	
	
	/**
	 * Column widths must be set again after every model reload, since the columns are rebuilt each
	 * time.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		
		column = chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.TYPE);
		column.setPreferredWidth(80);
		
		column = chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.STOCKNUMBER);
		column.setPreferredWidth(80);

		column = chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.VEHICLEMAKE);
		column.setPreferredWidth(100);

		column = chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.VEHICLEMODEL);
		column.setPreferredWidth(100);
		
		column = chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.REGISTRATION);
		column.setPreferredWidth(80);
	}
	
	
	/**
	 * Installs a fresh renderer on each of the first five columns; the type and model columns get
	 * renderers that color cells from the row data.
	 */
	private void setColumnCells()
	{
		TableCellRenderer renderer = chooseVehicleTable.getTableHeader().getDefaultRenderer();
		if( renderer instanceof DefaultTableCellRenderer )
		{
			((DefaultTableCellRenderer)renderer).setToolTipText("Vehicles");
			((DefaultTableCellRenderer)renderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		// Also sets the header's shared default renderer to centered text with a tooltip, but only
		// when that renderer is a DefaultTableCellRenderer.
		MyDefaultCellRenderer cellRenderer = new MyDefaultCellRenderer();

		VehicleTypeTableCellRenderer vehicleTypeTableCellRenderer = new VehicleTypeTableCellRenderer();
		vehicleTypeTableCellRenderer.setToolTipText("Type");
		vehicleTypeTableCellRenderer.setHorizontalAlignment(JLabel.LEFT);
		chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.TYPE).setCellRenderer(vehicleTypeTableCellRenderer);
		
		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("Stock number");
		cellRenderer.setHorizontalAlignment(JLabel.CENTER);
		chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.STOCKNUMBER).setCellRenderer(cellRenderer);

		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("Vehicle make");
		cellRenderer.setHorizontalAlignment(JLabel.LEFT);
		chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.VEHICLEMAKE).setCellRenderer(cellRenderer);
		
		VehicleModelTableCellRenderer vehicleModelTableCellRenderer = new VehicleModelTableCellRenderer();
		vehicleModelTableCellRenderer.setToolTipText("Vehicle model");
		vehicleModelTableCellRenderer.setHorizontalAlignment(JLabel.LEFT);
		chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.VEHICLEMODEL).setCellRenderer(vehicleModelTableCellRenderer);

		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("Colour");
		cellRenderer.setHorizontalAlignment(JLabel.LEFT);
		chooseVehicleTable.getColumnModel().getColumn(ChooseVehicleModel.REGISTRATION).setCellRenderer(cellRenderer);	
		
	}
	
	
	/**
	 * Refills the make combo and its two parallel vectors from tblVehicleMake, sorted by name,
	 * after a blank first entry with ID 0. A query failure propagates to init, which reports it.
	 */
	private void getVehicleMakes() throws Exception
	{
		vehicleMake.removeAllItems();
		vehicleMakeIDs.removeAllElements();
		vehicleMakeNames.removeAllElements();
		
		vehicleMake.addItem("");
		vehicleMakeIDs.addElement(new Integer(0));
		vehicleMakeNames.addElement("");
			
		ResultSet resultSet = null;
		
		String query = 
" select " +
		"ID, " +
		"Name " +
" from " +
		"tblVehicleMake " +
" order by " +
		"Name";

		try
		{
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int vehicleMakeID = resultSet.getInt(1);
				String vehicleMakeName = resultSet.getString(2);
				// Names are trimmed so they compare equal to the items later read back from the
				// combo.
				if( vehicleMakeName != null )
					vehicleMakeName = vehicleMakeName.trim();
				vehicleMake.addItem(vehicleMakeName);
				vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
				vehicleMakeNames.addElement(vehicleMakeName);
			}
			resultSet.close();
		}
		catch(Exception ex)
		{
    		throw ex;
		}

		// Keeps the combo at least 100 pixels wide and 21 high: a preferred width of 80 becomes
		// 100, while 140 stays 140.
		int width = (int)vehicleMake.getPreferredSize().getWidth();
		if( width < 100 ) width = 100;  			
		vehicleMake.setPreferredSize(new Dimension(width, 21));
	}


/*
Get the vehicle make ID from the selected vehicle make name.
*/			
	private int getVehicleMakeID(String vehicleMakeName) 
	{
		// Starts at 0, the ID stored for the blank entry, so an unknown name gives 0.
		int vehicleMakeID = 0;
		for( int i = 0; i < vehicleMakeNames.size(); i ++ )
			if( vehicleMakeName.equals(vehicleMakeNames.elementAt(i)) )
			{
				vehicleMakeID = ((Integer)vehicleMakeIDs.elementAt(i)).intValue();
				break;
			}
		return vehicleMakeID;
	}


/*
Double any single quotes so filter text stays inside its SQL string literal.
*/
	private static String escapeQuotes(String text)
	{
		// Applied to every free-text filter value before it is put between quotes in the WHERE
		// clause.
		return text.replace("'", "''");
	}
	
	
	/**
	 * Calls parent.showVehicle(Long, Boolean) with the chosen ID and the keep-in-stock flag.
	 * getMethod finds only a public method with exactly these parameter types; any lookup or
	 * invocation failure is just printed, and the callers still dispose the dialog.
	 */
	private void showVehicle()
	{
		try
		{	
			Class parameterTypes[] = {Long.class, Boolean.class};
			Object arguments[] = {new Long(vehicleID), new Boolean(keepInStock.isSelected())};
			
			Method vehicleMethod = parent.getClass().getMethod("showVehicle", parameterTypes);
			vehicleMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Maps Ctrl+F to find, Ctrl+L to clear and Ctrl+G to clearFilter for every component this
	 * listener is attached to; the key code and modifiers must both match.
	 */
	public void keyPressed(KeyEvent ke)
	{
		KeyStroke ks = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke ksControlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
		KeyStroke ksControlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
		KeyStroke ksControlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);

		if(ks.equals(ksControlF)) find();
		if(ks.equals(ksControlL)) clear();
		if(ks.equals(ksControlG)) clearFilter();
	}
		

	public void keyReleased(KeyEvent ke)
	{
	}
		
	
	/**
	 * Enter chooses a row and Escape closes the dialog, on any listened component.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if(chooseVehicleModel.getRowCount() > 0)
		{
			int rowID = selectedRow;
			// In the table, JTable's default Enter action has already moved the selection down by
			// the time keyTyped runs, so the row before that move is used.
			if(ke.getSource() instanceof JTable) rowID = previousSelectedRow;
			
			if(rowID < 0) rowID = 0;
			
			if (ke.getKeyChar() == '\n')
			{
				// Only reached when the table has rows, so key index rowID exists as long as it is
				// below the row count.
				vehicleID = ((Long)chooseVehicleModel.getKeyValueAt(rowID, 0)).longValue();
				showVehicle();
				dialog.dispose();
	    	}
	    }
	    
	    if (ke.getKeyChar() == '\u001B') dialog.dispose();
    }
	
	
	
	/**
	 * Upper-cases the registration filter text in the field itself before executeQuery reads it.
	 */
	private void checkFilter() throws Exception
	{
		if( !registrationNumber.getText().equals("") )
			registrationNumber.setText(registrationNumber.getText().toUpperCase());
	}
	
	/**
	 * Runs once from createDialog: it loads makes, then searches with the empty filters. A failure
	 * to load makes is shown, but the search still runs.
	 */
	public void init()
	{
		registrationNumber.setFormatStyle((byte) 0);
		try
		{			
			getVehicleMakes();
		}
		catch(Exception ex)
		{
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} 
		find();
	
		stockNumber.requestFocus();
	}
	
 
	/**
	 * Resets only the filter inputs; the table keeps its rows until the next find.
	 */
	public void clearFilter()
	{
		stockNumber.setText("");
		vehicleMake.setSelectedIndex(0);
		registrationNumber.setText("");
		chassisNumber.setText("");
		floorNumber.setText("");
		colour.setText("");
	}
	
	/**
	 * Also empties the table, hides the paging controls and disables Ok, so no stale row can be
	 * chosen.
	 */
	public void clear()
	{
		okay.setEnabled(false);
   		clearFilter();
   		// The model's clear fires a full table change, which drops the column setup; the next two
   		// calls restore it.
   		chooseVehicleModel.clear();
		setColumnSizes();
		setColumnCells();
		
   		navigateBack.setVisible(false);
   		navigateForward.setVisible(false);
   		navigateLabel.setVisible(false);		        	
	}	



	/**
	 * Re-runs the query from the first page. A query error is shown, and the table is then judged
	 * by whatever rows the model holds.
	 */
	public void find()
	{
		parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
		chooseVehicleTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		

		try
		{	
			checkFilter();
			chooseVehicleModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();

		// No rows: hide the paging controls, disable Ok and report it on the application status
		// bar.
		if( chooseVehicleModel.getRowCount() < 1 )
		{
			chooseVehicleModel.clear();
			chooseVehicleModel.clear();
			setColumnSizes();
			setColumnCells();
		   		
	   		navigateBack.setVisible(false);
	   		navigateForward.setVisible(false);
	   		navigateLabel.setVisible(false);		        	
			okay.setEnabled(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Rows found: select the first one so Enter and Ok have a target, show the paging
			// controls, and disable back because this is the first page.
			chooseVehicleTable.addRowSelectionInterval(0, 0);
			chooseVehicleTable.requestFocus();
	   		navigateBack.setVisible(true);
   			navigateForward.setVisible(true);
	   		navigateLabel.setVisible(true);
	   		navigateBack.setEnabled(false);
	   		// Forward is only enabled here, when more rows follow the first page.
	   		if(!chooseVehicleModel.getEndOfRecords()) navigateForward.setEnabled(true);		        	
			okay.setEnabled(true);	   		
		}

		parentDialog.setCursor(Cursor.getDefaultCursor());		
		dialog.setCursor(Cursor.getDefaultCursor());		
		chooseVehicleTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Repacks so the dialog resizes to fit the new table content and the controls just shown
		// or hidden.
		dialog.pack();
	}
	

	public void close()
	{
		if(dialog != null) dialog.dispose();
	}



	/**
	 * Read-only table model holding one page of query results: rows has six display strings per
	 * row, and keys has [vehicle ID as Long, type-approved as Boolean] at the same index.
	 */
	class ChooseVehicleModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
	
		String columnNames[] = {"Type", "Stock Number", "Make", "Model", "Registration", "Colour"};
		Vector rows = new Vector();
		Vector keys = new Vector();
	
		/**
		 * Becomes true once the end of the query results has been reached; nextRecordSet does
		 * nothing while it is set.
		 */
		boolean endOfRecords = false;
	
		/**
		 * 1-based position of the page's first record, shown in the label; it equals 1 only on the
		 * first page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Count of records kept up to and including the current page, so it is also the last
		 * record number shown.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Number of rows kept in the current page; previousRecordSet subtracts it to step back.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size, read from Params when the model is created.
		 */
		int numRecordSetRows = Params.tableRecordSetSize;
	
		/**
		 * Column indexes shared by the model, the renderers and the sort code; they follow the
		 * order of columnNames and of each row vector.
		 */
		static final int TYPE = 0;
		static final int STOCKNUMBER = 1;
		static final int VEHICLEMAKE = 2;
		static final int VEHICLEMODEL = 3;
		static final int REGISTRATION = 4;
		static final int COLOUR = 5;
	
	
	
		public ChooseVehicleModel()
		{
		} 
 
 
		/**
		 * Builds the select and count queries from the filter fields and sort column, refreshes
		 * the total count, resets paging to the start and loads the first page.
		 */
		public void executeQuery() throws Exception 
		{
			query =
" select " +
		"tblVehicle.ID, " +
		"tblVehicle.Type, " +
		"tblVehicle.StockNumber, " +
		"tblVehicleMake.Name, " +
		"tblVehicleModel.Name, " +
		"tblVehicleModel.TypeApproved, " +
		"tblVehicle.RegistrationNumber, " +
		"tblVehicle.Colour " +
" from " +
		"(tblVehicle left join tblVehicleMake on " + 
		"tblVehicleMake.ID = tblVehicle.VehicleMakeID) " +
		"left join tblVehicleModel on " +
		"tblVehicleModel.ID = tblVehicle.VehicleModelID";

		countQuery =
" select " +
		"count(*) " +
" from " +
		"(tblVehicle left join tblVehicleMake on " + 
		"tblVehicleMake.ID = tblVehicle.VehicleMakeID) " +
		"left join tblVehicleModel on " +
		"tblVehicleModel.ID = tblVehicle.VehicleModelID";

			// Every search is limited to stock vehicles, and each non-empty filter then adds an
			// "and" condition. For example, stock "12" and colour "Red" give: where
			// tblVehicle.StockVehicle = 'T' and tblVehicle.StockNumber like '%12%' and
			// tblVehicle.Colour like '%Red%'.
			String whereClause = 
" where " + 
		"tblVehicle.StockVehicle = 'T'";
			
			if( !stockNumber.getText().equals("") )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.StockNumber like '%" + escapeQuotes(stockNumber.getText()) + "%'";
				else
					whereClause = whereClause +
" and " +
		"tblVehicle.StockNumber like '%" + escapeQuotes(stockNumber.getText()) + "%'";
			}


			// Index 0 is the blank entry, so only a real make adds an exact ID match rather than a
			// substring match.
			if( vehicleMake.getSelectedIndex() > 0 )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
				else
					whereClause = whereClause +
" and " +
		"tblVehicle.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
			}


			if( !registrationNumber.getText().equals("") )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.RegistrationNumber like '%" + escapeQuotes(registrationNumber.getText()) + "%'";
				else
					whereClause = whereClause +
" and " +
		"tblVehicle.RegistrationNumber like '%" + escapeQuotes(registrationNumber.getText()) + "%'";
			}


			if( !chassisNumber.getText().equals("") )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.ChassisNumber like '%" + escapeQuotes(chassisNumber.getText()) + "%'";
				else
					whereClause = whereClause +
" and " + 
		"tblVehicle.ChassisNumber like '%" + escapeQuotes(chassisNumber.getText()) + "%'";
			}


			if( !floorNumber.getText().equals("") )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.FloorNumber like '%" + escapeQuotes(floorNumber.getText()) + "%'";
				else
					whereClause = whereClause +
" and " +
		"tblVehicle.FloorNumber like '%" + escapeQuotes(floorNumber.getText()) + "%'";
			}


			if( !colour.getText().equals("") )
			{
				if (whereClause == null)
					whereClause =
" where	" +
		"tblVehicle.Colour like '%" + escapeQuotes(colour.getText()) + "%'";
				else
					whereClause = whereClause + 
" and " +
		"tblVehicle.Colour like '%" + escapeQuotes(colour.getText()) + "%'";
			}


			// The count query gets the same WHERE clause but no ORDER BY, so the total matches the
			// rows paged through.
			if(whereClause != null) 
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}


			// Sorting by type also sorts by stock number within each type, in the same direction.
			if(sortColumn == TYPE)
				query = query +
" order by " +
		"tblVehicle.Type " + sortDirection + ", " +
		"tblVehicle.StockNumber " + sortDirection;

			if(sortColumn == STOCKNUMBER)
				query = query +
" order by " +
		"tblVehicle.StockNumber " + sortDirection;

			if(sortColumn == VEHICLEMAKE)
				query = query +
" order by " +
		"tblVehicleMake.Name " + sortDirection;

			if(sortColumn == VEHICLEMODEL)
				query = query +
" order by " +
		"tblVehicleModel.Name " + sortDirection;

			if(sortColumn == REGISTRATION)
				query = query +
" order by " +
		"tblVehicle.RegistrationNumber " + sortDirection;

			if(sortColumn == COLOUR)
				query = query +
" order by " +
		"tblVehicle.Colour " + sortDirection;

			try
			{
				// A failed count is reported but does not stop loading; numRecords then keeps its
				// previous value.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting these makes nextRecordSet skip nothing and load the first page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
				
		}


		
		/**
		 * Stores the count query's single value in numRecords; if no row comes back, numRecords is
		 * left unchanged.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if(resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();		
			}
	    	catch(Exception ex)
	    	{
	    		throw ex;
	    	}
		}
		

		
		/**
		 * Re-runs the whole query and skips the rows already shown before loading the next page.
		 * For example, with a page size of 20 after the first page, lastRecordSetRow is 20: the
		 * loop calls next() 20 times, leaves firstRecordSetRow at 21 and loads records 21 to 40.
		 */
		public void nextRecordSet() throws Exception 
		{
			if(endOfRecords) return;

			// Fresh vectors so the new page replaces the old one instead of adding to it.
			rows = new Vector();
			keys = new Vector();

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			

			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;						
				while(firstRecordSetRow <= lastRecordSetRow)
				{						
					resultSet.next();
					firstRecordSetRow++;						
				}				
			}
			
			try
			{	
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}	
				
			resultSet.close();
				
		}


		
		/**
		 * Steps back one page by re-running the query and skipping to the start of the page before
		 * the current one. With a page size of 20 and records 41 to 45 shown (lastRecordSetRow 45,
		 * numCurrentSetRows 5), it skips 45 - (5 + 20) = 20 rows, sets lastRecordSetRow to 20 and
		 * reloads records 21 to 40.
		 */
		public void previousRecordSet() throws Exception 
		{
			if(firstRecordSetRow == 1)
				return;

			rows = new Vector();
			keys = new Vector();

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}

			if(firstRecordSetRow > 1)
			{					
				// Going back always leaves later rows to move forward to.
				endOfRecords = false;
				firstRecordSetRow = 1;						
				// From records 21 to 40 with a page size of 20, the limit is 40 - 40 = 0, so
				// nothing is skipped and the first page reloads.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{						
					resultSet.next();
					firstRecordSetRow++;					
				}
				
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			
			try
			{	
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}	
				
			resultSet.close();
		}
		
		
		
		/**
		 * Reads up to one page from the open result set into rows and keys, updates the counters
		 * and the record label, and notifies the table.
		 */
		private void loadRecordSet() throws Exception
		{
 			numCurrentSetRows = 0;			

			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(!resultSet.next())
				{
					// This is set when the result set runs out. After a full page of
					// numRecordSetRows, the check below the loop looks for one more row.
					endOfRecords = true;
					break;
				}

			
				long vehicleID = resultSet.getLong(1);

				int type = resultSet.getInt(2);
				
				String stockNumber = resultSet.getString(3);
				String vehicleMake = resultSet.getString(4);
				String vehicleModel = resultSet.getString(5);
				String typeApvd = resultSet.getString(6);
				String registrationNumber = resultSet.getString(7);
				String colour = resultSet.getString(8);
			
			
				if(stockNumber != null) stockNumber = stockNumber.trim();
				if(vehicleMake != null) vehicleMake = vehicleMake.trim();
				if(vehicleModel != null) vehicleModel = vehicleModel.trim();
				if(registrationNumber != null) registrationNumber = registrationNumber.trim();
				if(colour != null) colour = colour.trim();			

				// The stored integer type indexes Vehicle.vehicleTypes to get the text shown in
				// the Type column.
				String vehicleType = Vehicle.vehicleTypes[type];
				
				boolean typeApproved = false;
				// Only the exact text "T" counts as type approved; null or any other value is
				// false.
				if((typeApvd != null) && (typeApvd.equals("T"))) typeApproved = true;
							
				// A row whose six display texts are all blank is not shown and is taken off the
				// total, so the label's "of" count covers only shown rows.
				if((vehicleType.trim()).equals("") &&
					stockNumber.trim().equals("") &&
					vehicleMake.trim().equals("") &&
					vehicleModel.trim().equals("") &&
					registrationNumber.trim().equals("") &&
					colour.trim().equals(""))
				{
					numRecords--;
				}
				else
				{
					Vector newRow = new Vector();
				
					newRow.addElement(vehicleType);
					newRow.addElement(stockNumber);
					newRow.addElement(vehicleMake);
					newRow.addElement(vehicleModel);
					newRow.addElement(registrationNumber);
					newRow.addElement(colour);
				
					rows.addElement(newRow);
				
					Vector newKey = new Vector();

					newKey.addElement(new Long(vehicleID));
					newKey.addElement(new Boolean(typeApproved));
					keys.addElement(newKey);				
			
					numCurrentSetRows++;
					// Counts only shown rows, so the record numbers in the label skip blank rows
					// too.
					lastRecordSetRow++;
				}	
			}
			
			if(!endOfRecords && !resultSet.next())
				endOfRecords = true;
			
			try
			{
				// A null event makes JTable treat this as a full structure change: it recreates
				// the columns and clears the selection, which is why callers then reapply widths
				// and renderers and reselect a row.
				fireTableChanged(null);
			}
			catch(Exception ex) {}
			
			// For example, the second page of 57 matches with a page size of 20 reads "Records 21
			// to 40 [of 57]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]"); 
		}
		

		
		/**
		 * Empties the page but leaves the paging counters and the total as they are; the next
		 * executeQuery resets them.
		 */
		public void clear()
		{
			rows = new Vector();
			keys = new Vector();
			
			try
			{
				fireTableChanged(null);
			}
			catch(Exception ex) {}
		}
		

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}


		public int getTotalRecords()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}
		

		public int getColumnCount()
		{
			return columnNames.length;
		}
	
	
		/**
		 * The row count is the size of the current page only, not the total number of matches.
		 */
		public int getRowCount()
		{
			return rows.size();
		}
	
		
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else 
				return "";
		}

	
	
		public Class getColumnClass(int column)
		{
			if ( column == TYPE )			 return String.class;
			if ( column == STOCKNUMBER )	 return String.class;
			if ( column == VEHICLEMAKE )	 return String.class;
			if ( column == VEHICLEMODEL )	 return String.class;
			if ( column == REGISTRATION )   return String.class;
			if ( column == COLOUR )    	    return String.class;
			return Object.class;
		}

	
		
		/**
		 * Every cell is read-only; a row is chosen, not edited, here.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	
		
		
		/**
		 * Column 0 is the vehicle ID (Long) and column 1 is the type-approved flag (Boolean); aRow
		 * must be within the current page.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}


		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}


		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
	
	
		/**
		 * Updates a single display cell and repaints only that cell, leaving the matching key
		 * entry as it is.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
	








	/**
	 * Paints a type cell with the color at the same index in Vehicle.vehicleTypeColours as the
	 * row's type text in Vehicle.vehicleTypes.
	 */
	class VehicleTypeTableCellRenderer extends DefaultTableCellRenderer
	{
		public VehicleTypeTableCellRenderer()
		{
			super();
		}
		
	    
		public Component getTableCellRendererComponent(JTable table, 
                                             			Object value,
                                             			boolean isSelected, boolean hasFocus, 
                                             			int row,  int column)
		{
			// Index 0 is used when the row's type text matches no entry.
			int type = 0;
			for( int i = 0; i < Vehicle.vehicleTypes.length; i ++ )
			{
				String vehicleType = (String)chooseVehicleModel.getValueAt(row, ChooseVehicleModel.TYPE);
				if( vehicleType.equals(Vehicle.vehicleTypes[i]) )
				{
					type = i;
					break;
				}
			}
			
			// Any exception from the color lookup is ignored, leaving whatever background the
			// renderer last had.
			try
			{
				setBackground(Vehicle.vehicleTypeColours[type]);
			}
			catch(Exception ex) {}
				
			setValue(value);
			return this;
						
		}
	}
	






	/**
	 * Colors model cells from the row's type-approved key: red-tinted when approved, white
	 * otherwise. No row sorter is installed, so the view row passed in indexes the model directly.
	 */
	class VehicleModelTableCellRenderer extends DefaultTableCellRenderer
	{
		public VehicleModelTableCellRenderer()
		{
			super();
		}
		
	    
		public Component getTableCellRendererComponent(JTable table, 
                                             			Object value,
                                             			boolean isSelected, boolean hasFocus, 
                                             			int row,  int column)
		{
			boolean typeApproval = ((Boolean)chooseVehicleModel.getKeyValueAt(row, 1)).booleanValue();
			if(typeApproval)
				setBackground(new Color(253,107,107));
			else
				setBackground(Color.WHITE);
							
			setValue(value);
			return this;
						
		}
	}
	

}
