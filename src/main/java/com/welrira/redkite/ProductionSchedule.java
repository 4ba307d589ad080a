/*
 * Shows a paged, sortable and filterable table of orders with their customer and vehicle details.
 * Users can tick build stages, edit three text columns and colour single cells, and these changes
 * are written back to the order table. Selecting statuses in the filter list or clicking a column
 * header calls find(), which has the inner model rebuild its select and count queries, reset
 * paging and load the first page, unless pending changes cannot be saved. The back and forward
 * buttons ask the model for the neighbouring pages. Each page load fires a full table change that
 * rebuilds the table's columns, so setColumnSizes and setColumnCells are reapplied afterwards.
 * Edits and colours pass through the model, which records modified rows so save() can issue one
 * update per changed row, with colours stored as a comma-separated list of RGB integers.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.StringManager;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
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
 * Panel that owns the table, its model and the filter and paging controls; the model, renderers
 * and editor declared inside it read its fields directly, so they work only within an instance of
 * this panel.
 */
class ProductionSchedule extends JPanel
{
// Cell colours
public static final Color[] cellColours = { Color.white, new Color(143,111,246),
                                            new Color(245,141,216), new Color( 59,216,  3),
					    new Color(255,255,140), new Color(189,244,202),
					    new Color(253,214,145), new Color( 89,161,246) };
/**
 * Created before the table so the table is built on it; being an inner class, the model reads this
 * panel's filter list, sort settings and navigation label each time it queries or loads a page.
 */
private ProductionScheduleModel productionScheduleModel = new ProductionScheduleModel();
private JTable        productionScheduleTable           = new JTable(productionScheduleModel); 
/**
 * The viewport of this scroll pane is the one scrollRowToVisible moves to bring a row into view.
 */
private JScrollPane   productionScheduleTableScrollPane = new JScrollPane(productionScheduleTable);

// Navigation
private JButton       navigateBack;
private JButton       navigateForward;
/**
 * Filled by the model after every page load with the range shown and the total, e.g. "Records 51
 * to 100 [of 120]".
 */
private JLabel        navigateLabel = new JLabel();

// Sorting
private int    sortColumn    = 0;
/**
 * Together with sortColumn, which holds a model column index from 0 to 18 and starts on the stock
 * number, this decides the ORDER BY clause. Only "asc" and "desc" are ever assigned, and the
 * string is appended to the SQL as it is.
 */
private String sortDirection = "asc";

// Registers the last key pressed to detect when <TAB> is pressed to trigger jumping to the next cell
// in the table 
private KeyEvent lastKeyEvent;

/**
 * Status filter: every selection change reruns the search, and the selected names are turned back
 * into IDs through the two vectors below before they go into the WHERE clause.
 */
private JList  orderStatus      = new JList();

// Vectors used to match order status names with IDs
private Vector <Integer> orderStatusIDs   = new Vector<Integer>();
/**
 * The two vectors are parallel, so index i in one matches index i in the other; after
 * getOrderStatus has run, index 0 holds the blank entry with ID 0.
 */
private Vector <String>  orderStatusNames = new Vector<String>();

/**********************************************************************
 * Constructor
 **********************************************************************/
ProductionSchedule()
{
	super();
	
	// Must run before the panels below are laid out: it sizes the columns and installs the
	// renderers, editors and header and mouse listeners on the table that the scroll pane already
	// wraps.
	resultsTable();

	// Navigation Panel
	JPanel navigationPanel = setupNavigationPanel();
	
	// Details panel
	JPanel detailPanel = new JPanel(); 
	// The table takes the centre of a BorderLayout so it grows with the panel, while the
	// navigation bar keeps its preferred height below it with a 10-pixel gap.
	detailPanel.setLayout(new BorderLayout(0,10));

	detailPanel.add (productionScheduleTableScrollPane, BorderLayout.CENTER);
	detailPanel.add (navigationPanel, BorderLayout.SOUTH);
	detailPanel.setBorder (new EmptyBorder(5,5,5,5));

	// The table and its navigation bar sit inside a second scroll pane limited to 700 by 360. The
	// table asks for a 1330-pixel-wide viewport, so this outer pane scrolls sideways while the
	// filter panel stays fixed above it.
	JScrollPane detailPane = new JScrollPane(detailPanel);
	detailPane.setPreferredSize(new Dimension(700,360));
	detailPane.setMaximumSize(new Dimension(700,360));

	// Main panel
	setLayout(new BorderLayout(0,5));
	// The constructor loads no data; init() must be called afterwards to fill the status list and
	// run the first search.
	add (setupFilterPanel(), BorderLayout.NORTH);
	add (detailPane, BorderLayout.CENTER);
	setBorder (new EmptyBorder(5,5,5,5));
}

/**********************************************************************
 * Setup the filter panel
 **********************************************************************/
private JPanel setupFilterPanel()
{
	// find() runs for every valueChanged event, including those sent while a selection is still
	// adjusting, so each click, Ctrl+click or drag step reruns both the count query and the select
	// query.
	orderStatus.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				find();
			}
		} );
	
	// getOrderStatus later sets the visible row count to 4, replacing this value once the list is
	// filled.
	orderStatus.setVisibleRowCount(5);
	JScrollPane orderStatusPane = new JScrollPane(orderStatus);
	orderStatusPane.setPreferredSize(new Dimension(180,80));

	// Init the excel button
	JButton exportToExcel = new JButton(Images.excelIcon);
	exportToExcel.setPreferredSize(new Dimension(22,22));
	exportToExcel.setToolTipText("Export the production schedule to Excel");
	exportToExcel.addActionListener(new ActionListener() {
			// The save is attempted before the export starts, so that edits still held in the
			// table model have a chance to reach the database first.
			public void actionPerformed(ActionEvent ae) {
				// Try to save the production schedule
				Params.navigation.actionSave();
				// The export receives only the selected status IDs and the current sort, not the
				// rows held in the table model.
				exportToExcel();
			}
		});

	JLabel colourLabel = new JLabel();
	colourLabel.setFont(colourLabel.getFont().deriveFont(Font.ITALIC));
	colourLabel.setText("Right click on a cell to set the background colour");

	JPanel colourLabelPanel = new JPanel();
	colourLabelPanel.setLayout (new BorderLayout());
	colourLabelPanel.add (colourLabel, BorderLayout.SOUTH);
	// The 60-pixel top inset pushes the hint down toward the bottom of the row of filter controls,
	// beside the status list.
	colourLabelPanel.setBorder(new EmptyBorder(60,50,0,0));
	
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout (new FlowLayout(FlowLayout.LEFT,0,0));
	filterPanel.add (new JLabel("Order status: "));
	filterPanel.add (orderStatusPane);
	// A label made of spaces is the only gap between the status list and the export button,
	// because the flow layout has zero gaps.
	filterPanel.add (new JLabel("     "));
	filterPanel.add (exportToExcel);
	filterPanel.add (colourLabelPanel);

	return filterPanel;
}

/**********************************************************************
 * Setup the results table
 **********************************************************************/
private void resultsTable()
{
	// Format the list table
	productionScheduleTable.setPreferredScrollableViewportSize(new Dimension(1330, 295));

	// The widths and renderers set here last only until the model next fires a full table change,
	// which makes the table rebuild its columns from scratch.
	setColumnSizes();	
	setColumnCells();
	
	// Only vertical grid lines are drawn, so the per-cell background colours set by the renderers
	// show as coloured columns of cells.
	productionScheduleTable.setShowHorizontalLines(false);

	// Add the header listener
	JTableHeader th = productionScheduleTable.getTableHeader();
	// A single click on a header sorts by that column. Clicking the column already sorted on flips
	// asc to desc and back, and clicking any other column starts again at asc; e.g. two clicks on
	// Customer give ascending and then descending organisation names.
	th.addMouseListener (new MouseAdapter(){
		public void mouseClicked (MouseEvent e){
			TableColumnModel columnModel = productionScheduleTable.getColumnModel();
			// getColumnIndexAtX returns -1 to the right of the last column, and
			// convertColumnIndexToModel passes negative indices through, so the -1 check below
			// ignores such clicks.
			int viewColumn = columnModel.getColumnIndexAtX (e.getX());
			int column = productionScheduleTable.convertColumnIndexToModel (viewColumn);

			if ((e.getClickCount() == 1) && (column != -1))
			{
				if (column == sortColumn)
				{
					if (sortDirection.equals("asc"))
						sortDirection = "desc";
					else
						sortDirection = "asc";
				} else
					sortDirection = "asc";
					
				// sortColumn must be set before find(), because executeQuery reads it when
				// appending the ORDER BY clause.
				sortColumn = column;
				find();
			}
		}
	});
	
	// Add the mouse listener
	productionScheduleTable.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseClicked(java.awt.event.MouseEvent e) {
			// Right clicks anywhere on the table open the colour menu at the click position; other
			// clicks are left to the table's own selection and editing.
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				showPopup (e.getX(),e.getY());
			}
		}
	}); 
}

/**********************************************************************
 * Setup the navigation panel
 **********************************************************************/
private JPanel setupNavigationPanel()
{
	// Create the navigation buttons
	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22,22));
	navigateForward.setPreferredSize(new Dimension(22,22));
	// Both buttons start disabled; find() and the two handlers below enable them from the model's
	// paging state after each load.
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);

	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);

	navigateBack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {				
				// Only the button gets the wait cursor while the page is read, unlike find(),
				// which also sets it on the frame and the header.
				navigateBack.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				// previousRecordSet returns without loading anything when the page already starts
				// at row 1 or when pending changes cannot be saved; in both cases the steps below
				// just reapply the current state.
				productionScheduleModel.previousRecordSet();
				navigateBack.setCursor(Cursor.getDefaultCursor());

				// A page load fires a full table change, so the table has rebuilt its columns and
				// lost the widths, renderers, editors and selection; all of them are set again
				// here.
				setColumnSizes();
				setColumnCells();
				
				// Select the first row
				productionScheduleTable.addRowSelectionInterval(0,0);
				// The first row is selected again because the rebuild cleared the selection, and
				// focus returns to the table for keyboard use.
				productionScheduleTable.requestFocus();
				
				// A page that starts at row 1 is the first page, so there is nothing earlier to go
				// back to.
				if(productionScheduleModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
					
				// endOfRecords becomes true once the counted total has been loaded or the result
				// set runs out, and then there is no next page.
				if(productionScheduleModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			} catch (Exception e) {
				// Errors from the query or from the skipping of rows are shown in a dialog, and
				// the buttons keep their previous state.
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});
	
	// Mirrors the back handler but loads the page after lastRecordSetRow; the enabling rules
	// applied afterwards are the same.
	navigateForward.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {				
				navigateForward.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				// nextRecordSet returns at once when endOfRecords is already set, so a click that
				// arrives before the button is disabled does nothing.
				productionScheduleModel.nextRecordSet();
				navigateForward.setCursor(Cursor.getDefaultCursor());
				
				// Restores the widths, renderers and editors that the full table change fired by
				// the load removed.
				setColumnSizes();
				setColumnCells();
				
				// Select the first row
				productionScheduleTable.addRowSelectionInterval(0,0);
				productionScheduleTable.requestFocus();

				// Back becomes enabled here after the first forward step, since the new page
				// starts past row 1.
				if(productionScheduleModel.getFirstRecordSetRow() == 1)
					navigateBack.setEnabled(false);
				else
					navigateBack.setEnabled(true);
					
				if(productionScheduleModel.getEndOfRecords())
					navigateForward.setEnabled(false);
				else
					navigateForward.setEnabled(true);
			} catch (Exception e) {
				
				// The error dialog is parented to the main frame so it shows over the whole
				// window.
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout (new FlowLayout(FlowLayout.LEFT,0,0));
	navLabelPanel.add (navigateLabel);
	
	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout (new FlowLayout(FlowLayout.RIGHT,0,0));
	navButtonPanel.add (navigateBack);
	navButtonPanel.add (navigateForward);
	
	JPanel navPanel = new JPanel();
	// A one-row grid with two columns splits the bar in half: the record range on the left and the
	// two buttons right-aligned on the right.
	navPanel.setLayout (new GridLayout(0,2,0,0));
	navPanel.add (navLabelPanel);
	navPanel.add (navButtonPanel);
	
	return navPanel;
}

/**********************************************************************
 * Set the column sizes for the table.
 **********************************************************************/
private void setColumnSizes()
{	
	TableColumn column = null;
	// Indices 0 to 18 are the 19 columns. They exist after construction and after every full table
	// change, because the table rebuilds its columns from the model's 19 names.
	column = productionScheduleTable.getColumnModel().getColumn(0); 
	column.setPreferredWidth(80);
	column = productionScheduleTable.getColumnModel().getColumn(1); 
	column.setPreferredWidth(160);
	column = productionScheduleTable.getColumnModel().getColumn(2); 
	column.setPreferredWidth(150);
	column = productionScheduleTable.getColumnModel().getColumn(3); 
	column.setPreferredWidth(100);
	column = productionScheduleTable.getColumnModel().getColumn(4); 
	column.setPreferredWidth(80);
	column = productionScheduleTable.getColumnModel().getColumn(5); 
	column.setPreferredWidth(120);
	column = productionScheduleTable.getColumnModel().getColumn(6); 
	column.setPreferredWidth(120);
	column = productionScheduleTable.getColumnModel().getColumn(7); 
	// The check box columns are kept narrow, 35 or 40 pixels, since their headers are short codes
	// or two-line HTML titles.
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(8); 
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(9); 
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(10); 
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(11); 
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(12); 
	column.setPreferredWidth(40);
	column = productionScheduleTable.getColumnModel().getColumn(13); 
	column.setPreferredWidth(40);
	column = productionScheduleTable.getColumnModel().getColumn(14); 
	column.setPreferredWidth(50); 			
	column = productionScheduleTable.getColumnModel().getColumn(15); 
	column.setPreferredWidth(50); 			
	column = productionScheduleTable.getColumnModel().getColumn(16); 
	column.setPreferredWidth(35);
	column = productionScheduleTable.getColumnModel().getColumn(17); 
	column.setPreferredWidth(50);
	column = productionScheduleTable.getColumnModel().getColumn(18); 
	column.setPreferredWidth(80);

	// Increase the height of the header
	JTableHeader header = productionScheduleTable.getTableHeader();
	// A 32-pixel height leaves room for the two-line HTML titles such as the seats and delivery
	// date headers; the width is taken from the header's current size.
	header.setPreferredSize(new Dimension(header.getWidth(), 32));
}

/**********************************************************************
 * Set the cell format for each column
 **********************************************************************/
private void setColumnCells()
{
 	// Override the cell tool tip
	TableCellRenderer headerRenderer = productionScheduleTable.getTableHeader().getDefaultRenderer();
 	// The header renderer is shared by every header, so this tooltip and centring apply to all
 	// column titles. The cast is guarded because a look and feel may supply a renderer of another
 	// class.
 	if (headerRenderer instanceof DefaultTableCellRenderer) {
	   ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Production Schedule");
	   ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	ColourTableCellRenderer renderer = new ColourTableCellRenderer();
	ColourCheckBoxRenderer  checkboxRenderer = new ColourCheckBoxRenderer();
 	
 	// Each column gets its own renderer instance because the tooltip text and alignment are stored
 	// on the renderer itself; a shared instance would show whatever values were set last.
 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle stock number");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Customer organisation name");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
 	productionScheduleTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle make and model");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle body type");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle registration number");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

 	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle chassis number");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Vehicle floor number");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

	// Columns 7 to 13 and 16 pair a colour-aware check box renderer with a CheckBoxCellEditor,
	// whose key listener handles Tab itself.
	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle floor fitted");
 	productionScheduleTable.getColumnModel().getColumn(7).setCellRenderer(checkboxRenderer);
	JCheckBox floorFitted = new JCheckBox();
	floorFitted.setHorizontalAlignment (SwingConstants.CENTER);
	CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(floorFitted);
	// Tab from column 7 starts editing column 8, and Shift+Tab wraps back to column 17, the last
	// editable column, so Tab and Shift+Tab cycle through columns 7 to 17 on the same row.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// The event is kept in lastKeyEvent, its Shift state chooses the direction, and
				// the field is cleared once a move has been queued.
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					// Consume the tab so the table does not handle it as well
					ke.consume();
					
					if (lastKeyEvent.isShiftDown())
					{
						// editCell defers starting the new edit, so it begins only after this key
						// event has finished being handled.
						editCell (productionScheduleTable.getSelectedRow(), 17);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 8);
					}
					lastKeyEvent = null;
				}
			}
		} );		
	productionScheduleTable.getColumnModel().getColumn(7).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle chassis up-rated");
 	productionScheduleTable.getColumnModel().getColumn(8).setCellRenderer(checkboxRenderer);
	JCheckBox chassisUpRated = new JCheckBox();
	chassisUpRated.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(chassisUpRated);
	// Same Tab pattern for the up-rated column: Shift+Tab goes back to column 7 and Tab goes on to
	// column 9.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 7);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 9);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(8).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle windows fitted");
 	productionScheduleTable.getColumnModel().getColumn(9).setCellRenderer(checkboxRenderer);
	JCheckBox windowsFitted = new JCheckBox();
	windowsFitted.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(windowsFitted);
	// Windows fitted: Shift+Tab goes to column 8 and Tab goes to column 10.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 8);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 10);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(9).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle wiring loom fitted");
 	productionScheduleTable.getColumnModel().getColumn(10).setCellRenderer(checkboxRenderer);
	JCheckBox wiringLoomFitted = new JCheckBox();
	wiringLoomFitted.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(wiringLoomFitted);
	// Wiring loom fitted: Shift+Tab goes to column 9 and Tab goes to column 11.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 9);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 11);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(10).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle panels fitted");
 	productionScheduleTable.getColumnModel().getColumn(11).setCellRenderer(checkboxRenderer);
	JCheckBox panelsFitted = new JCheckBox();
	panelsFitted.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(panelsFitted);
	// Panels fitted: Shift+Tab goes to column 10 and Tab goes to column 12.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 10);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 12);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(11).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle seats made");
 	productionScheduleTable.getColumnModel().getColumn(12).setCellRenderer(checkboxRenderer);
	JCheckBox seatsMade = new JCheckBox();
	seatsMade.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(seatsMade);
	// Seats made: Shift+Tab goes to column 11 and Tab goes to column 13.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 11);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 13);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(12).setCellEditor(checkBoxEditor);

	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle seats fitted");
 	productionScheduleTable.getColumnModel().getColumn(13).setCellRenderer(checkboxRenderer);
	JCheckBox seatsFitted = new JCheckBox();
	seatsFitted.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(seatsFitted);
	// Seats fitted: Shift+Tab goes to column 12 and Tab skips to the text column 14.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 12);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 14);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(13).setCellEditor(checkBoxEditor);

	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("P.D.I. service");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(14).setCellRenderer(renderer);
	// Text columns 14, 15 and 17 use the TextField-based CellEditor declared below, with an
	// 11-point font and the number of clicks needed to start editing taken from Params.
	TextField pdi = new TextField();
	pdi.setFont(pdi.getFont().deriveFont(11.0F));
	CellEditor editor = new CellEditor(pdi);
	editor.setClickCountToStart(Params.editTableCellClickCount);
	// The listener is attached to the editor's text field through CellEditor.addKeyListener, so it
	// sees the keys typed while the cell is being edited.
	editor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 13);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 15);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(14).setCellEditor(editor);
	
	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("M.O.T. type");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(15).setCellRenderer(renderer);
	TextField mot = new TextField();
	mot.setFont(mot.getFont().deriveFont(11.0F));
	editor = new CellEditor(mot);
	editor.setClickCountToStart(Params.editTableCellClickCount);
	// MOT type: Shift+Tab goes to column 14 and Tab goes to the Finished check box in column 16.
	editor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 14);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 16);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(15).setCellEditor(editor);
	
	checkboxRenderer = new ColourCheckBoxRenderer();
	checkboxRenderer.setToolTipText("Vehicle finished");
 	productionScheduleTable.getColumnModel().getColumn(16).setCellRenderer(checkboxRenderer);
	JCheckBox finished = new JCheckBox();
	finished.setHorizontalAlignment (SwingConstants.CENTER);
	checkBoxEditor = new CheckBoxCellEditor(finished);
	// Finished: Shift+Tab goes to column 15 and Tab goes to Paid in column 17.
	checkBoxEditor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 15);
					} else
					{
						editCell (productionScheduleTable.getSelectedRow(), 17);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(16).setCellEditor(checkBoxEditor);

	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Paid");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	productionScheduleTable.getColumnModel().getColumn(17).setCellRenderer(renderer);
	TextField paid = new TextField();
	paid.setFont(paid.getFont().deriveFont(11.0F));
	editor = new CellEditor(paid);
	editor.setClickCountToStart(Params.editTableCellClickCount);
	editor.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == '\t'))
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
					{
						editCell (productionScheduleTable.getSelectedRow(), 16);
					} else
					{
						// Tab from Paid, the last editable column, wraps round to column 7. Column
						// 18 has no editor, and the model reports it as not editable.
						editCell (productionScheduleTable.getSelectedRow(), 7);
					}
					lastKeyEvent = null;
				}
			}
		} );
	productionScheduleTable.getColumnModel().getColumn(17).setCellEditor(editor);

	renderer = new ColourTableCellRenderer();
	renderer.setToolTipText("Required delivery date");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
 	// The delivery date column gets a renderer only, so delivery dates are shown but cannot be
 	// changed here.
 	productionScheduleTable.getColumnModel().getColumn(18).setCellRenderer(renderer);
}

/**********************************************************************
 * Scroll to the specified row
 **********************************************************************/
private void scrollRowToVisible (int row)
{
	// Moves the viewport so that the top-left corner of the row's first cell is at the top of the
	// view, then repaints the whole frame.
	JViewport viewport = productionScheduleTableScrollPane.getViewport();
	Rectangle rect = productionScheduleTable.getCellRect (row, 0, true);
	viewport.setViewPosition (rect.getLocation());
	Params.frame.repaint();
}

/**********************************************************************
 * Start editing the specified cell and give its editor the focus
 **********************************************************************/
 private void editCell (final int row, final int column)
 {
	// The edit is queued with invokeLater, so it starts after the key event that triggered it has
	// been fully processed rather than inside the old editor's listener.
	EventQueue.invokeLater(new Runnable()
	{
		public void run()
		{			
			productionScheduleTable.editCellAt (row, column);
		 	productionScheduleTable.requestFocus();
			// The columns listed here must be exactly those given a CheckBoxCellEditor in
			// setColumnCells. Every other column reaching this point is cast to CellEditor, which
			// matches only the text columns 14, 15 and 17.
			if ((column == 7) || (column == 8) || (column == 9) || (column == 10) || (column == 11) || (column == 12) || (column == 13) || (column == 16))
			{
				((CheckBoxCellEditor) productionScheduleTable.getCellEditor(row, column)).getComponent().requestFocus();
			} else
			{
				((CellEditor) productionScheduleTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		}
	});
 }

/**********************************************************************
 * Show the right click popup menu
 **********************************************************************/
private void showPopup (int XPos, int YPos)
{
	TableColumnModel columnModel = productionScheduleTable.getColumnModel();
	int viewColumn = columnModel.getColumnIndexAtX (XPos);
	// The x position is converted from a view column to a model column, so the colour is stored in
	// the model's column order.
	final int column = productionScheduleTable.convertColumnIndexToModel (viewColumn);
	// The actions below capture row and column, so the chosen colour goes to the clicked cell even
	// if the selection changes while the menu is open.
	final int row    = productionScheduleTable.rowAtPoint (new Point(XPos, YPos));
	
	JPopupMenu popupMenu = new JPopupMenu();
	
	JMenuItem menuItem1 = null;
	
	// One menu item for each entry in the static palette of eight colours; white comes first and
	// can be used to reset a cell.
	for (int i = 0; i < cellColours.length; i++)
	{
		final Color col = cellColours[i];
		// Each item's text is blank, and it has a matte border in its own background colour, so
		// every entry shows as a solid swatch rather than a label.
		menuItem1 = popupMenu.add("          ");
		menuItem1.setOpaque(true);
		menuItem1.setBackground(col);
		menuItem1.setBorder(BorderFactory.createMatteBorder(20,20,20,20,menuItem1.getBackground()));
		menuItem1.setPreferredSize(new Dimension(50,12));
		menuItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setCellColourAt marks the row as modified and rewrites the row's stored colour
				// string, so the new colour is written by the next save.
				productionScheduleModel.setCellColourAt (col, row, column);
			}
		} );			 
	}
	
	popupMenu.show (productionScheduleTable, XPos, YPos);
} 

/**********************************************************************
 * Get the name for a specified order status ID
 **********************************************************************/
private String getOrderStatusName (Integer orderStatusID)
{
	String orderStatusName = null;
	
	// Finds the ID in orderStatusIDs and returns the name at the same index, relying on the two
	// vectors staying parallel.
	int i = orderStatusIDs.indexOf(orderStatusID);
	orderStatusName = orderStatusNames.elementAt(i);
	
	return orderStatusName;
}

/**********************************************************************
 * Get the ID for a specified order status
 **********************************************************************/
private int getOrderStatusID (String orderStatusName)
{
	Integer orderStatusID = null;
	
	// indexOf compares with equals, so the name must match the trimmed text held in the list
	// exactly; for a name that is found, the ID at the same index is returned.
	int i = orderStatusNames.indexOf(orderStatusName);
	if (i >= 0)
		orderStatusID = orderStatusIDs.elementAt(i);
	
	return orderStatusID;
}
 
/**********************************************************************
 * Get order status from the database
 **********************************************************************/
private void getOrderStatus() throws Exception
{	
	// Init the vectors
	orderStatusIDs.removeAllElements();
	// Both vectors are emptied together so that their indices stay aligned when they are refilled.
	orderStatusNames.removeAllElements();

	// Add an empty option
	orderStatusIDs.addElement(new Integer(0));
	// The blank entry maps to ID 0, so selecting it adds 0 to the status IN list built by
	// executeQuery.
	orderStatusNames.addElement("");
	
	String query =
		 " select ID,	" +
		        " Name from" +
		        "\t tblOrderStatus " +
		 "order by Name";

	try {
		// The rows come back ordered by name, so the list shows the names alphabetically after the
		// blank entry.
		ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
				
		while (resultSet.next())
		{
			// Read in the details
			int orderStatusID = resultSet.getInt(1);
			String orderStatusName = resultSet.getString(2);
			// Names are trimmed so the list entries and the lookups in getOrderStatusID compare
			// without padding.
			if (orderStatusName != null) orderStatusName = orderStatusName.trim();
			
			orderStatusIDs.addElement (new Integer(orderStatusID));
			orderStatusNames.addElement (orderStatusName);
		}
		
		resultSet.close();
	}
	catch( SQLException ex ){
		// SQL errors are rethrown as plain Exceptions that carry the SQL state and the vendor
		// error code; init() shows the message in a dialog.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	
	// The list displays the name vector itself, and its selected values are mapped back to IDs
	// through orderStatusNames.
	orderStatus.setListData (orderStatusNames);
	orderStatus.setVisibleRowCount(4);
}

/**********************************************************************
 * Export production schedule to Excel
 **********************************************************************/
private void exportToExcel()
{
	// Format the select order types
	String selectedOrderStatus = "";
	// Builds the same comma-separated ID list as executeQuery: two selected names whose IDs are 3
	// and 7 give "3,7", and no selection gives an empty string.
	for (int i = 0; i < orderStatus.getSelectedValues().length; i++)
	{
		if (i > 0)
			selectedOrderStatus = selectedOrderStatus + ",";
		selectedOrderStatus = selectedOrderStatus + getOrderStatusID((String) orderStatus.getSelectedValues()[i]);
	}
	
	// The export object is only constructed here; it receives the ID list, sortColumn and
	// sortDirection, and no reference to it is kept.
	new ExportProductionScheduleToExcel (selectedOrderStatus, sortColumn, sortDirection);
} 

/**********************************************************************
 * Load the order status list and the first group of records
 **********************************************************************/
public void init()
{
	try {
		// A failure to load the statuses is reported, but the first search still runs; with
		// nothing selected it applies no status filter.
		getOrderStatus();
	} catch (Exception ex) {
		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	find();
}

/**********************************************************************
 * Clear the filter selection
 **********************************************************************/
public void clearFilter()
{
	// Clearing the selection fires the list listener, which runs find() again.
	orderStatus.clearSelection();
}

/**********************************************************************
 * Clear the filter and the table
 **********************************************************************/
public void clear()
{
	clearFilter();
	// The model's clear fires a full table change, so the column widths and renderers have to be
	// set again afterwards.
	productionScheduleModel.clear();
	
	setColumnSizes();
	setColumnCells();
	
	// The paging controls are hidden until a later find() returns rows.
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
}

/**********************************************************************
 * Run the search and show the first group of records
 **********************************************************************/
public void find()
{
	// Wait cursors are set on the frame, this panel and the table header, because the header
	// listener also calls find(); all three are restored at the end.
	Params.frame.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	productionScheduleTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	
	try {
		// A failed query is reported, and the method carries on with whatever rows the model still
		// holds.
		productionScheduleModel.executeQuery();
	} catch (Exception e) {
		JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	// Reapplied because executeQuery normally fires a full table change that rebuilds the columns.
	setColumnSizes();
	setColumnCells();
	
	// An empty result hides the paging controls and reports the fact on the status bar instead of
	// showing an empty page with buttons.
	if (productionScheduleModel.getRowCount() < 1)
	{
		productionScheduleModel.clear();
		productionScheduleModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		Params.navigation.setStatus("No matching entries found");
	} else
	{
		// Select the first row
		productionScheduleTable.addRowSelectionInterval(0,0);
		productionScheduleTable.requestFocus();
		navigateBack.setVisible(true);
		navigateForward.setVisible(true);
		navigateLabel.setVisible(true);
		// Back is disabled when the page starts at row 1, which a new search does unless saving
		// was refused. Next depends on whether the page already held the last match.
		navigateBack.setEnabled(productionScheduleModel.getFirstRecordSetRow() != 1);
		navigateForward.setEnabled(!productionScheduleModel.getEndOfRecords());
	}
	
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	productionScheduleTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
}

public void add()
{
}

/**********************************************************************
 * Stop any cell editing and save the modified rows
 **********************************************************************/
public void save() throws Exception
{
	// An open editor holds a value that is not yet in the model. Stopping it pushes the value
	// through setValueAt, which marks the row as modified, before the model writes the modified
	// rows.
	if (productionScheduleTable.isEditing())
	{
		if (productionScheduleTable.getCellEditor() instanceof CheckBoxCellEditor)
			((CheckBoxCellEditor) productionScheduleTable.getCellEditor()).stopCellEditing();
		// Once the first stop succeeds the table has no editor any more, so at most one of these
		// two branches takes effect.
		if (productionScheduleTable.getCellEditor() instanceof CellEditor)
			((CellEditor) productionScheduleTable.getCellEditor()).stopCellEditing();
	}
	
	try {
		productionScheduleModel.save();
	}
	catch( SQLException ex ){
		// Database errors from the model are rethrown with the SQL state and error code attached;
		// other exceptions pass through unchanged.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception e) {
		throw e;
	}
	
	setColumnSizes();
	setColumnCells();
}

public void delete() throws Exception
{
}

public boolean modified()
{
	// True when any row on the current page has been edited or recoloured since it was loaded or
	// last saved.
	return productionScheduleModel.modified();
}

//***************************************************************************************
// TableModel class for the production schedule
//***************************************************************************************

class ProductionScheduleModel extends AbstractTableModel
{	
	/**
	 * executeQuery builds query and countQuery with the same joins and WHERE text, so the count
	 * matches the rows the select can return; every page load reruns query from the start.
	 */
	String query;
	String countQuery;
	
	/**
	 * Shared by getNumRecords and the page loaders; each call opens it, reads what it needs and
	 * closes it before returning.
	 */
	ResultSet resultSet;
	
	// Titles for the columns
	String[] columnNames = {"Stock Number", "Customer", "Make - Model", "Body Type",
	                        "Reg No", "Chassis No", "Floor No", "FTD", "U/R", "WIN",
	                        "WIR", "PNL", "<html><div align=center>Seats<br>M</div></html>", 
				"<html><div align=center>Seats<br>F</div></html>", "<html><div align=center>PDI<br>Serv</div></html>", 
				"<html><div align=center>MOT<br>Type</div></html>", "FIN", 
				"Paid", "<html><div align=center>Delivery<br>Date</div></html>"};
	// Results
	Vector<Vector<Object>> rows	      = new Vector<Vector<Object>>();
	/**
	 * rows, keys and cellColours are parallel per-row vectors for the current page only. rows
	 * holds the 19 displayed values, keys holds the order ID as a Long and the colour string, and
	 * cellColours holds one Color per column.
	 */
	Vector<Vector<Object>> keys	      = new Vector<Vector<Object>>();
	Vector<Vector<Color>>  cellColours    = new Vector<Vector<Color>>();
	/**
	 * Page-relative indices of the rows edited since the page was loaded, each listed once; the
	 * vector is replaced on every load, clear and save.
	 */
	Vector<Integer>        modifiedRows   = new Vector<Integer>();
	
	boolean endOfRecords       = false;
	/**
	 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the whole result of the
	 * first and last row on the page, with lastRecordSetRow at 0 before anything is loaded; with a
	 * page size of 50 the second page runs from 51 to 100.
	 */
	int     firstRecordSetRow  = 1;
	int     lastRecordSetRow   = 0;
	/**
	 * The total number of matches from the count query, used for the label and to detect the last
	 * page.
	 */
	int     numRecords         = 0;
	/**
	 * The number of rows on the current page; previousRecordSet needs it because the last page can
	 * be shorter than a full page.
	 */
	int     numCurrentSetRows  = 0;
	/**
	 * The page size is read from Params when the model is created.
	 */
	int     numRecordSetRows   = Params.tableRecordSetSize;
	
	/**********************************************************************
 	 * Default Constructor
 	 **********************************************************************/
	public ProductionScheduleModel()
	{}

	/**********************************************************************
 	 * Build and execute the query
 	 **********************************************************************/
	public void executeQuery() throws Exception
	{		
		// Pending edits are saved first; if saving is refused the current page and its paging
		// state stay as they are.
		if (!Params.navigation.saveModifications())
			return;
		// Row indices from the old page are dropped before the new query, and nextRecordSet resets
		// them again when it loads.
		modifiedRows  = new Vector<Integer>();
		
		// Column order matters because loadRecordSet reads by position, from 1, the order ID,
		// through 22, the colour string.
		query = 
		        " select tblOrder.ID, " +
		        "        tblVehicle.StockNumber, " +
		        "        tblCustomer.OrganisationName, " +
		        "        tblVehicleMake.Name, " +
		        "        tblVehicleModel.Name, " +
		        "        tblVehicleBodyType.Name, " +
		        "        tblVehicle.RegistrationNumber, " +
		        "        tblVehicle.ChassisNumber, " +
		        "        tblVehicle.FloorNumber, " +
		        "        tblOrder.FloorFitted, " +
		        "        tblOrder.ChassisUpRated, " +
		        "        tblOrder.WindowsFitted, " +
		        "        tblOrder.WiringLoomFitted, " +
		        "        tblOrder.PanelsFitted, " +
		        "        tblOrder.SeatsMade, " +
		        "        tblOrder.SeatsFitted, " +
		        "        tblOrder.PDIService, " +
		        "        tblOrder.MOTType, " +
		        "        tblOrder.Finished, " +
		        "        tblOrder.Paid, " +
		        "        tblOrder.RequiredDeliveryDate, " +
		        "        tblOrder.ProdSchedCellColours from " +
		 "((((tblOrder left join tblCustomer on " +
		       "tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on " +
		       "tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on " +
		       "tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on " +
		       "tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblVehicleBodyType on " +
		       "tblVehicleBodyType.ID = tblVehicle.VehicleBodyTypeID";
		       
		// Uses the same joins as the select so that the WHERE clause appended to both filters the
		// same rows.
		countQuery =
		 " select count(*) from " +
		 "((((tblOrder left join tblCustomer on " +
		       "tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on " +
		       "tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on " +
		       "tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on " +
		       "tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblVehicleBodyType on " +
		       "tblVehicleBodyType.ID = tblVehicle.VehicleBodyTypeID";
		       
		// Build the where clause using the specified search options
		String whereClause = null;
		
		// Order status
		String selectedOrderStatus = "";
		// Selected status names become IDs joined with commas, e.g. "3,7", for an IN list; with no
		// selection no WHERE clause is added and every order is counted and listed.
		for (int i = 0; i < orderStatus.getSelectedValues().length; i++)
		{
			if (i > 0)
				selectedOrderStatus = selectedOrderStatus + ",";
			selectedOrderStatus = selectedOrderStatus + getOrderStatusID((String) orderStatus.getSelectedValues()[i]);
		}
		if (!selectedOrderStatus.equals(""))
		{
			// whereClause starts as null, so the first condition begins with where and any later
			// one with and; order status is the only condition built here.
			if (whereClause == null)
				whereClause = " where	tblOrder.OrderStatusID in (" + selectedOrderStatus + ")";
			else
				whereClause = whereClause + " and    tblOrder.OrderStatusID in (" + selectedOrderStatus + ")";
		}
		if (whereClause != null)
		{
			query = query + whereClause;
			countQuery = countQuery + whereClause;
		}
		
		// Add the order by
		if (sortColumn == 0)
			query = query + " order by tblVehicle.StockNumber " + sortDirection;
		// Each table column maps to one ORDER BY expression, with sortDirection appended as asc or
		// desc; exactly one branch matches a sortColumn from 0 to 18.
		if (sortColumn == 1)
			query = query + " order by tblCustomer.OrganisationName " + sortDirection;
		// The Make - Model column sorts by make only, so rows with the same make keep the
		// database's order of models.
		if (sortColumn == 2)
			query = query + " order by tblVehicleMake.Name " + sortDirection;
		if (sortColumn == 3)
			query = query + " order by tblVehicleBodyType.Name " + sortDirection;			
		if (sortColumn == 4)
			query = query + " order by tblVehicle.RegistrationNumber " + sortDirection;
		if (sortColumn == 5)
			query = query + " order by tblVehicle.ChassisNumber " + sortDirection;
		if (sortColumn == 6)
			query = query + " order by tblVehicle.FloorNumber " + sortDirection;
		if (sortColumn == 7)
			query = query + " order by tblOrder.FloorFitted " + sortDirection;
		if (sortColumn == 8)
			query = query + " order by tblOrder.ChassisUpRated " + sortDirection;
		if (sortColumn == 9)
			query = query + " order by tblOrder.WindowsFitted " + sortDirection;
		if (sortColumn == 10)
			query = query + " order by tblOrder.WiringLoomFitted " + sortDirection;
		if (sortColumn == 11)
			query = query + " order by tblOrder.PanelsFitted " + sortDirection;
		if (sortColumn == 12)
			query = query + " order by tblOrder.SeatsMade " + sortDirection;
		if (sortColumn == 13)
			query = query + " order by tblOrder.SeatsFitted " + sortDirection;
		if (sortColumn == 14)
			query = query + " order by tblOrder.PDIService " + sortDirection;
		if (sortColumn == 15)
			query = query + " order by tblOrder.MOTType " + sortDirection;
		if (sortColumn == 16)
			query = query + " order by tblOrder.Finished " + sortDirection;
		if (sortColumn == 17)
			query = query + " order by tblOrder.Paid " + sortDirection;
		if (sortColumn == 18)
			query = query + " order by tblOrder.RequiredDeliveryDate " + sortDirection;
		
		// Get the number of records which satisfy the search 
		try {
			// A failing count is shown but does not stop loading; numRecords then keeps its
			// previous value, which affects the total in the label and when endOfRecords is set.
			getNumRecords();
		} catch (Exception ex) {		
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Read in the first group of records
		firstRecordSetRow = 1;
		// Paging is reset so that nextRecordSet reads from the start: a lastRecordSetRow of 0
		// means no rows are skipped.
		lastRecordSetRow  = 0;
		endOfRecords = false;
		
		try {			
			// nextRecordSet applies its own save check again before loading the first page.
			nextRecordSet();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**********************************************************************
 	 * Get the number of records that satisfy the search 
 	 **********************************************************************/
	public void getNumRecords() throws Exception
	{
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				
			// If the count returns no row, numRecords is left as it was.
			if(resultSet.next()){
				numRecords = resultSet.getInt(1);
			}
	
			resultSet.close();
		}
		catch( SQLException ex ){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**********************************************************************
 	 * Read in the next group of records
 	 **********************************************************************/
	public void nextRecordSet() throws Exception
	{
		// Check if we're already reached the end
		if (endOfRecords)
			return;
		
		// Check if any previous records have changed and save them if necessary
		if (!Params.navigation.saveModifications())
			return;
		
		// The page vectors are replaced, not cleared, and only after the save check has passed, so
		// a refused save leaves the current page intact.
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		cellColours = new Vector<Vector<Color>>();
		modifiedRows  = new Vector<Integer>();
		
		// Get the records
		try {
			// The full select is rerun for every page, and the cursor is then stepped past the
			// earlier rows one at a time.
			resultSet = DatabaseManager.executeQuery("db_statement", query);		
		}
		catch(SQLException ex ){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// Step through to reach correct start position
		if(lastRecordSetRow > 0)
		{
			// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them: after a page
			// ending at row 50, 50 rows are skipped and the new page starts at 51.
			firstRecordSetRow = 1;
			while(firstRecordSetRow <= lastRecordSetRow)
			{
				resultSet.next();
				firstRecordSetRow++;
			}
		}
		
		// Load the next group into the table model
		try {
			// loadRecordSet reads on from the cursor position reached by the skipping above.
			loadRecordSet();
		} catch (Exception e) {
			throw e;
		}
		
		// The result set is closed only when loading succeeds; an exception from loadRecordSet
		// leaves this method before this line.
		resultSet.close();
	}

	/**********************************************************************
 	 * Read in the previous group of records
 	 **********************************************************************/
	public void previousRecordSet() throws Exception
	{
		// Check if we're already at the start
		if (firstRecordSetRow == 1)
			return;
		
		// Check if any previous records have changed and save them if necessary
		if (!Params.navigation.saveModifications())
			return;
		
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		cellColours = new Vector<Vector<Color>>();
		modifiedRows  = new Vector<Integer>();
		
		// Get the records
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);		
		}
		catch(SQLException ex ){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// Step through to reach correct start position
		if(firstRecordSetRow > 1)
		{
			// A page reached by going back cannot be the end of the records, so endOfRecords is
			// cleared.
			endOfRecords = false;
			firstRecordSetRow = 1;
			// The new page starts after lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)
			// rows. With a page size of 50 and 120 records, showing 101 to 120 gives 120 - (20 +
			// 50) = 50 skipped rows and a start at 51; from 51 to 100 the target is 0, nothing is
			// skipped and firstRecordSetRow stays 1.
			while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
			{
				resultSet.next();
				firstRecordSetRow++;
			}
			
			// lastRecordSetRow is set to the last row before the new page, and loadRecordSet
			// counts it up again as rows are read, ending at 100 in the example above.
			lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
		}
		
		// Load the previous group into the table model
		try {			
			loadRecordSet();
		} catch (Exception e) {
			throw e;
		}
		
		resultSet.close();
	}
	
	/**********************************************************************
 	 * Load the specified recordset into the table model
 	 **********************************************************************/
	private void loadRecordSet() throws Exception
	{
		// Field values
		LightDateField requiredDeliveryDate = new LightDateField();
		// One LightDateField is reused for every row to turn the database date into display text,
		// using the configured display format, delimiter and database format.
		requiredDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);

		// Rows are read until the page is full or the result set runs out, whichever comes first.
		numCurrentSetRows = 0;
		
		// Read in the result set
		while (numCurrentSetRows < numRecordSetRows)
		{
			// Running out of rows ends the page early and marks the end of the records.
			if (resultSet.next() == false)
			{
				endOfRecords = true;
				break;
			}
			
			// Values are read by their position in the select; the order ID is kept only in the
			// key, not shown in the table.
			long ID = resultSet.getLong(1);
			String stockNumber = resultSet.getString(2);
 			String organisationName = resultSet.getString(3);
			String vehicleMake = resultSet.getString(4);
			String vehicleModel = resultSet.getString(5);
			String vehicleBodyType = resultSet.getString(6);
			String registrationNumber = resultSet.getString(7);
			String chassisNumber = resultSet.getString(8);
			String floorNumber = resultSet.getString(9);
			String flrFitted = resultSet.getString(10);
			String chassisUpRatd = resultSet.getString(11);
			String winFitted = resultSet.getString(12);
			String wirLoomFitted = resultSet.getString(13);
			String panlsFitted = resultSet.getString(14);
			String seatsMd = resultSet.getString(15);
			String seatsFittd = resultSet.getString(16);
			String PDIService = resultSet.getString(17);
			String MOTType = resultSet.getString(18);
			String fin = resultSet.getString(19);
			String paid = resultSet.getString(20);
			requiredDeliveryDate.setDate(resultSet.getDate(21));
			String prodSchedCellColours = resultSet.getString(22);
							
			// Text values are trimmed and nulls stay null; the flag columns are not trimmed, only
			// compared with "T".
			if (stockNumber != null) stockNumber = stockNumber.trim();
			if (organisationName != null) organisationName = organisationName.trim();
			if (vehicleMake != null) vehicleMake = vehicleMake.trim();
			if (vehicleModel != null) vehicleModel = vehicleModel.trim();
			if (vehicleBodyType != null) vehicleBodyType = vehicleBodyType.trim();			
			if (registrationNumber != null) registrationNumber = registrationNumber.trim();
			if (chassisNumber != null) chassisNumber = chassisNumber.trim();
			if (floorNumber != null) floorNumber = floorNumber.trim();
			if (PDIService != null) PDIService = PDIService.trim();
			if (MOTType != null) MOTType = MOTType.trim();
			if (paid != null) paid = paid.trim();

			// Format the vehicle make and model
			String makeAndModel = "";
			// Make A and model B give "A - B". Either one alone is shown by itself, and if neither
			// is present the cell is empty rather than null.
			if ((vehicleMake != null) && (!vehicleMake.equals("")))
				makeAndModel = vehicleMake;
			
			if ((vehicleModel != null) && (!vehicleModel.equals("")))
			{
				if (makeAndModel.equals(""))
					makeAndModel = vehicleModel;
				else
					makeAndModel = makeAndModel + " - " + vehicleModel;
			}
			
			// Create the checkbox values
			boolean floorFitted = false;
			// Only the exact string T counts as ticked; null, F or any other value loads as
			// unticked.
			if ((flrFitted != null) && (flrFitted.equals("T")))
				floorFitted = true;

			boolean chassisUpRated = false;
			if ((chassisUpRatd != null) && (chassisUpRatd.equals("T")))
				chassisUpRated = true;
			
			boolean windowsFitted = false;			
			if ((winFitted != null) && (winFitted.equals("T")))
				windowsFitted = true;

			boolean wiringLoomFitted = false;
			if ((wirLoomFitted != null) && (wirLoomFitted.equals("T")))
				wiringLoomFitted = true;
				
			boolean panelsFitted = false;
			if ((panlsFitted != null) && (panlsFitted.equals("T")))
				panelsFitted = true;

			boolean seatsMade = false;
			if ((seatsMd != null) && (seatsMd.equals("T")))
				seatsMade = true;
				
			boolean seatsFitted = false;
			if ((seatsFittd != null) && (seatsFittd.equals("T")))
				seatsFitted = true;

			boolean finished = false;
			if ((fin != null) && (fin.equals("T")))
				finished = true;
			
			// Create the row vector
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(stockNumber);
			newRow.addElement(organisationName);
			newRow.addElement(makeAndModel);
			newRow.addElement(vehicleBodyType);
			newRow.addElement(registrationNumber);
			newRow.addElement(chassisNumber);
			newRow.addElement(floorNumber);
			newRow.addElement(new Boolean(floorFitted));
			newRow.addElement(new Boolean(chassisUpRated));
			newRow.addElement(new Boolean(windowsFitted));
			newRow.addElement(new Boolean(wiringLoomFitted));
			newRow.addElement(new Boolean(panelsFitted));
			newRow.addElement(new Boolean(seatsMade));
			newRow.addElement(new Boolean(seatsFitted));
			newRow.addElement(PDIService);
			newRow.addElement(MOTType);
			newRow.addElement(new Boolean(finished));
			newRow.addElement(paid);
			// The delivery date is stored as its display text, so the column sorts only through
			// the SQL ORDER BY, not in the table.
			newRow.addElement(requiredDeliveryDate.getText());
			
			// Add the row to the table
			rows.addElement(newRow);		

			// Create the key vector
			Vector<Object> newKey = new Vector<Object>();
			// The key keeps the order ID for the WHERE clause of the update and the raw colour
			// string, which setCellColourAt rewrites and save() writes back.
			newKey.addElement(new Long(ID));
			newKey.addElement(prodSchedCellColours);
			
			// Add the key to the table
			keys.addElement(newKey);

			// Add the cell colours to the table
			Vector<Color> newCellColour = setProdSchedCellColours(prodSchedCellColours);
			// The colour vector is added at the same index as the row, keeping the three page
			// vectors parallel.
			cellColours.addElement(newCellColour);

			// Increment the number of row for this group
			numCurrentSetRows++;
			// lastRecordSetRow counts absolute rows. Reaching the counted total marks the end at
			// once, so Next is disabled on a page that ends exactly on the last record without
			// loading an empty page.
			lastRecordSetRow++;
			
			if (lastRecordSetRow == numRecords)
				endOfRecords = true;			
		}
		
		// Refresh the table
		try{
			// Passing null makes JTable treat the change as a change of structure: it clears the
			// selection and rebuilds its columns from the model. That is why callers reapply
			// sizes, renderers and editors and select the first row again.
			fireTableChanged(null);
		}
		catch(Exception e) {} 
	  
	 	// Update the message label
	 	navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
	}
	
	/**********************************************************************
 	 * Set the ProdSchedCellColours vector for the given row from the database code
 	 **********************************************************************/
	private Vector<Color> setProdSchedCellColours(String prodSchedCellColours)
	{
		Vector<Color> newCellColour = new Vector<Color>();
		
		if ((prodSchedCellColours != null) && (!prodSchedCellColours.equals("")))
		{
			// Each token is an integer from Color.getRGB; new Color(int) takes its low 24 bits as
			// RGB, so "-1" gives white. Tokens are assigned to columns in order.
			StringTokenizer t = new StringTokenizer(prodSchedCellColours, ",");
			while (t.hasMoreTokens())
			{
				String cellColRGB = t.nextToken();
				Color colour = new Color (Integer.parseInt(cellColRGB));
				newCellColour.addElement(colour);
			}
				
		} else
		{
			// A null or empty string gives one white entry for each of the 19 columns.
			for (int column = 0; column < getColumnCount(); column++)
				newCellColour.addElement(Color.white);
		}
				
		return newCellColour;
	}
	
	/**********************************************************************
 	 * Get the ProdSchedCellColours vector for the given row as a single string
 	 **********************************************************************/
	private String getProdSchedCellColours(Vector<Color> cellColours)
	{
		String prodSchedCellColours = "";
		Color cellColour;
		
		// Joins the getRGB values with commas in column order; opaque colours carry a full alpha
		// byte, so their values are negative, e.g. a row of 19 white cells gives nineteen -1
		// values.
		for (int i = 0; i < cellColours.size(); i++)
		{
			cellColour = cellColours.elementAt (i);
			
			if (!prodSchedCellColours.equals(""))
				prodSchedCellColours = prodSchedCellColours + ",";
			
			prodSchedCellColours = prodSchedCellColours + "" + cellColour.getRGB();
		}
	 	return prodSchedCellColours;
	}
	
	/**********************************************************************
 	 * Clear the table model and refresh the table
 	 **********************************************************************/
	public void clear()
	{
		// Replaces all page vectors at once so the rows, keys, colours and modified list stay
		// consistent with each other.
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		cellColours = new Vector<Vector<Color>>();
		modifiedRows  = new Vector<Integer>();
		
		try{
			fireTableChanged(null);
		}
		catch(Exception e) {} 
	}
	
	//************* Methods required to support the table model
	public int getColumnCount()
	{
		// 19 columns, fixed by the length of columnNames.
		return columnNames.length;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public String getColumnName(int column)
	{
		// Two-line titles are given as HTML strings, which the header renderer shows centred on
		// two lines.
		if(columnNames[column] != null) 
			return columnNames[column];
		else
			return "";
	}

	public Class getColumnClass(int column) 
	{
		// The classes match the values loadRecordSet puts at each position; the Boolean columns
		// are the check box columns 7 to 13 and 16.
		if(column == 0)
			return String.class;
		if(column == 1)
			return String.class;
		if(column == 2)
			return String.class;
		if(column == 3)
			return String.class;
		if(column == 4)
			return String.class;
		if(column == 5)
			return String.class;
		if(column == 6)
			return String.class;
		if(column == 7)
			return Boolean.class;
		if(column == 8)
			return Boolean.class;
		if(column == 9)
			return Boolean.class;
		if(column == 10)
			return Boolean.class;
		if(column == 11)
			return Boolean.class;
		if(column == 12)
			return Boolean.class;
		if(column == 13)
			return Boolean.class;
		if(column == 14)
			return String.class;	
		if(column == 15)
			return String.class;	
		if(column == 16)
			return Boolean.class;	
		if(column == 17)
			return String.class;
		if(column == 18)
			return String.class;
			
		return Object.class;
	}

	// Only these columns are editable
	public boolean isCellEditable(int row, int column)
	{
		// The editable columns 7 to 17 are those given editors in setColumnCells; columns 0 to 6
		// and the delivery date in 18 are read-only.
		if((column == 7)  || (column == 8)  || (column == 9) || (column == 10) ||
		   (column == 11) || (column == 12) || (column == 13) || (column == 14) ||
		   (column == 15) || (column == 16) || (column == 17))
			return true;
		else
			return false;
	}
	
	public Object getKeyValueAt(int aRow, int aColumn)
	{
		// Column 0 of a key is the order ID as a Long and column 1 is the colour string.
		Vector<Object> key = keys.elementAt(aRow);
		return key.elementAt(aColumn);
	}
	
	public Object getValueAt(int aRow, int aColumn)
	{
		Vector<Object> row = rows.elementAt(aRow);
		return row.elementAt(aColumn);
	}
	
	public Color getCellColourAt(int aRow, int aColumn)
	{
		Vector<Color> cellColour = cellColours.elementAt(aRow);
		return cellColour.elementAt(aColumn);
	}
	
	public void setKeyValueAt(Object value, int row, int column)
	{
		Vector<Object> keyRow = keys.elementAt(row);
		keyRow.setElementAt(value, column);
	}
	
	public void setValueAt(Object value, int row, int column)
	{
		// Add the row to the modified list
		if(modifiedRows.indexOf(new Integer(row)) < 0)
			modifiedRows.addElement(new Integer(row));
		
		// Any value written through the table marks the row, even if it equals the old value; the
		// indexOf check keeps each row in modifiedRows only once.
		Vector<Object> dataRow = rows.elementAt(row);
		dataRow.setElementAt(value,column);
	
		// Only this one cell is repainted; the columns are not rebuilt, so widths and renderers
		// survive an edit.
		fireTableCellUpdated(row,column);
	}	

	public void setCellColourAt(Color value, int row, int column)
	{
		// Add the row to the modified list
		if(modifiedRows.indexOf(new Integer(row)) < 0)
			modifiedRows.addElement(new Integer(row));
	
		// Update the cell colour vector
		Vector<Color> cellColourRow = cellColours.elementAt(row);	
		// The colour vector is changed in place, and the renderers read it on their next paint.
		cellColourRow.setElementAt(value,column);
	
		// Update the prodSchedCellColours variable in the table key vector
		fireTableCellUpdated(row,column);
		// The key's colour string is regenerated from the whole row, so save() writes all 19
		// colours and not just the one that changed.
		String prodSchedCellColours = getProdSchedCellColours (cellColourRow);
		setKeyValueAt(prodSchedCellColours, row, 1);
	}	

	// Returns the cell colours
	public Vector<Vector<Color>> getCellColours()
	{
		// Returns the live vector, which the renderers and editor read on every paint; a new
		// vector replaces it on each load or clear.
		return cellColours;
	}
	
	public boolean modified(){
		if(modifiedRows.isEmpty())
			return false;
		else
			return true;
	}
	
	/**********************************************************************
	 * Row maintenance and saving
	 **********************************************************************/
	 
	public void addRow(int rowId)
	{	
	}

 	public void deleteRow(int rowId) throws Exception
 	{
 	}

	public void save() throws Exception
	{
		String saveStatement = "";
			
		// Save any modifications
	      for(int row=0; row < modifiedRows.size(); row++)
	      {
			// Row indices are relative to the page, so only rows on the current page can be saved;
			// paging calls saveModifications before it replaces the page.
			int rowId = modifiedRows.elementAt(row).intValue();
			long orderID = ((Long) getKeyValueAt(rowId,0)).longValue();
			boolean floorFittd = ((Boolean) getValueAt(rowId,7)).booleanValue();
			boolean chassisUpRatd  = ((Boolean) getValueAt(rowId,8)).booleanValue();
			boolean windowsFittd  = ((Boolean) getValueAt(rowId,9)).booleanValue();
			boolean wiringLoomFittd  = ((Boolean) getValueAt(rowId,10)).booleanValue();
			boolean panelsFittd  = ((Boolean) getValueAt(rowId,11)).booleanValue();
			boolean seatsMad = ((Boolean) getValueAt(rowId,12)).booleanValue();
			boolean seatsFittd = ((Boolean) getValueAt(rowId,13)).booleanValue();
			String PDIService = (String) getValueAt(rowId,14);
			String MOTType = (String) getValueAt(rowId,15);
			boolean finishd  = ((Boolean) getValueAt(rowId,16)).booleanValue();
			String paid = (String) getValueAt(rowId,17);
			String prodSchedCellColours = (String) getKeyValueAt(rowId,1);
			
			// Format the text fields for SQL
			if (PDIService != null) PDIService = "'" + StringManager.SQLStringFormat(PDIService.trim()) + "'";
			if (MOTType != null) MOTType = "'" + StringManager.SQLStringFormat(MOTType.trim()) + "'";
			if (paid != null) paid = "'" + StringManager.SQLStringFormat(paid.trim()) + "'";
			if (prodSchedCellColours != null) prodSchedCellColours = "'" + StringManager.SQLStringFormat(prodSchedCellColours.trim()) + "'";
			
			// Format the checkbox values
			String floorFitted = "'F'";
			if (floorFittd == true)
				floorFitted = "'T'";

			String chassisUpRated = "'F'";
			if (chassisUpRatd == true)
				chassisUpRated = "'T'";

			String windowsFitted = "'F'";
			if (windowsFittd == true)
				windowsFitted = "'T'";

			String wiringLoomFitted = "'F'";
			if (wiringLoomFittd == true)
				wiringLoomFitted = "'T'";

			String panelsFitted = "'F'";
			if (panelsFittd == true)
				panelsFitted = "'T'";

			String seatsMade = "'F'";
			if (seatsMad == true)
				seatsMade = "'T'";
				
			String seatsFitted = "'F'";
			if (seatsFittd == true)
				seatsFitted = "'T'";

			String finished = "'F'";
			if (finishd == true)
				finished = "'T'";
		  	
			try {
	    		// One update per modified row, keyed by the order ID; every editable column and
	    		// the colour string are written whether or not that cell changed.
	    		saveStatement =
		         " update tblOrder set " +			
		    	        "   FloorFitted = " + floorFitted +
		    	        ",        ChassisUpRated = " + chassisUpRated +
		    	        ",        WindowsFitted = " + windowsFitted + 
		    	        ",        WiringLoomFitted = " + wiringLoomFitted +
		    	        ",        PanelsFitted = " + panelsFitted +
		    	        ",        SeatsMade = " + seatsMade +
		    	        ",        SeatsFitted = " + seatsFitted +
		    	        ",        PDIService = " + PDIService +
		    	        ",        MOTType = " + MOTType +
		    	        ",        Finished = " + finished + 
		    	        ",\t     Paid = " + paid + 
		    	        ",\t     ProdSchedCellColours = " + prodSchedCellColours +
		    	" where  ID = " + orderID;
		    	  
				try {
		    		DatabaseManager.executeUpdate("db_statement", saveStatement);
				}
				catch( SQLException ex ){
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			catch(Exception  e){
				// If any update fails, the exception leaves the loop before modifiedRows is reset,
				// so the rows already updated stay updated and every row stays listed as modified.
				throw e;
			}				
		}
		
		// Reset the modified rows vector
		modifiedRows = new Vector<Integer>();
	}
		
	// Getters for the navigation values
	public int getFirstRecordSetRow(){
     		// The 1-based position of the page's first row; a value of 1 means the first page,
     		// which disables Back.
     		return firstRecordSetRow;
	}
	public int getLastRecordSetRow(){
     		// Shown as the end of the range in the navigation label.
     		return lastRecordSetRow;
	}

	public int getNumCurrentSetRows(){
     		return numCurrentSetRows;
	}
	public int getTotalRecords(){
     		return numRecords;
	}
	public boolean getEndOfRecords(){
     		// Read after each load to enable or disable the Next button.
     		return endOfRecords;
	}
}

// Cell renderer to handle the user specified colours
class ColourTableCellRenderer extends DefaultTableCellRenderer
{
	/**********************************************************************
 	 * Method overridden from DefaultTableCellRenderer
 	 **********************************************************************/
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The background comes from the model's colour vectors, looked up with the row and column
		// handed in. isSelected and hasFocus are not used, so selected rows keep their own cell
		// colours.
		Vector<Color> cellColour = productionScheduleModel.getCellColours().elementAt(row);
		setBackground(cellColour.elementAt(column));
		
		// setValue puts the value's text into the label, with null shown as an empty string.
		setValue(value);
		return this;
	}
}

// Check box renderer to handle the user specified colours
class ColourCheckBoxRenderer extends JCheckBox implements TableCellRenderer 
{
	/**********************************************************************
 	 * Default Constructor
 	 **********************************************************************/
	public ColourCheckBoxRenderer()
	{}
	
	/**********************************************************************
 	 * Method implemented from TableCellRenderer interface
 	 **********************************************************************/
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Values in check box columns are Boolean, since loadRecordSet creates them as Boolean
		// objects.
		setSelected(((Boolean)value).booleanValue());
		setHorizontalAlignment(SwingConstants.CENTER);
		
		// Uses the same per-cell colour lookup as the text renderer, so check box cells can be
		// coloured too.
		Vector<Color> cellColour = productionScheduleModel.getCellColours().elementAt(row);
		setBackground(cellColour.elementAt(column));

		return this;
	}

	/**********************************************************************
 	 * Set the check box state from the cell value
 	 **********************************************************************/
	public void setValue (Object value)
	{
		// Uses the same Boolean cast as getTableCellRendererComponent.
		setSelected(((Boolean)value).booleanValue());
	}
}

// Cell editor implementation using a TextField component
public class CellEditor extends DefaultCellEditor
{
	/**
	 * The same text field is reused for every cell this editor edits.
	 */
	private TextField tf;
	/**
	 * The right-click listener added for the current edit, kept so it can be removed when the next
	 * edit starts.
	 */
	private MouseListener popupListener;
	
	/**********************************************************************
 	 * Constructor
 	 **********************************************************************/
	public CellEditor(final TextField tf)
	{
		// DefaultCellEditor's text-field constructor registers the field and returns its text as
		// the edited value when editing stops.
		super(tf);
		
		this.tf = tf;
		
		// Make the text field opaque so the cell colour shows and listen for focus loss
		this.tf.setOpaque(true);
		this.tf.addFocusListener(new FocusAdapter()
		{
			public void focusLost (FocusEvent fe)
			{
				focusLostAction();
			}
		});
	}
	
	/**********************************************************************
 	 * Method overridden from DefaultCellEditor
 	 **********************************************************************/
	public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Local variables so the mouse listener can access them when right mouse button
		// is clicked to bring up the cell colour menu
		final int rowNo = row;
		final int colNo = column;
		// Sets the text directly instead of calling the superclass method, so the value must be a
		// String or null; this holds for columns 14, 15 and 17.
		tf.setText ((String) value);
		
		// Set the background colour
		Vector<Color> cellColour = productionScheduleModel.getCellColours().elementAt(row);
		// The field takes the cell's own colour so that the cell keeps its colour while it is
		// being edited.
		tf.setBackground(cellColour.elementAt(column));

		// Mouse listener for right click, replacing the one added for the previous edit
		if (popupListener != null) tf.removeMouseListener (popupListener);
		popupListener = new MouseAdapter() {
			public void mouseClicked (MouseEvent e) {				
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					// The popup is placed at the cell's top-left corner in table coordinates, and
					// showPopup resolves the same row and column from that point.
					Rectangle r = productionScheduleTable.getCellRect(rowNo, colNo, true);
					// CellEditor.this selects this class's showPopup, which also recolours the
					// field, instead of the outer class's method with the same signature.
					CellEditor.this.showPopup ((int) r.getX(), (int) r.getY());
				}
			}
		};
		tf.addMouseListener (popupListener);
				
		return tf;
	}

	/**********************************************************************
 	 * Called when the text field loses focus
 	 **********************************************************************/
	private void focusLostAction()
	{
	}
	
	/**********************************************************************
 	 * Add a mouse listener to the table text field
 	 **********************************************************************/
	public void addMouseListener (MouseListener l)
	{
		// Listeners are attached to the text field because the mouse events arrive at the field
		// while a cell is being edited.
		tf.addMouseListener (l);
	}
	
	/**********************************************************************
 	 * Add a key listener to the table text field
 	 **********************************************************************/
	public void addKeyListener (KeyListener l)
	{
		// This is how the Tab handlers installed in setColumnCells receive the keys typed into the
		// field.
		tf.addKeyListener (l);
	}
	
	/**********************************************************************
 	 * Show the right click popup menu
 	 **********************************************************************/
	private void showPopup (int XPos, int YPos)
	{
		TableColumnModel columnModel = productionScheduleTable.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX (XPos);
		// Converts the view column to a model column, in the same way as the outer showPopup, so
		// the colour goes to the right model cell.
		final int column = productionScheduleTable.convertColumnIndexToModel (viewColumn);
		final int row    = productionScheduleTable.rowAtPoint (new Point(XPos, YPos));
		
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem menuItem1 = null;
		
		// cellColours here is the outer class's static palette of eight colours, since CellEditor
		// has no field of that name.
		for (int i = 0; i < cellColours.length; i++)
		{
			final Color col = cellColours[i];
			menuItem1 = popupMenu.add("          ");
			menuItem1.setOpaque(true);
			menuItem1.setBackground(col);
			menuItem1.setBorder(BorderFactory.createMatteBorder(20,20,20,20,menuItem1.getBackground()));
			menuItem1.setPreferredSize(new Dimension(50,12));
			menuItem1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					productionScheduleModel.setCellColourAt (col, row, column);
					// The field is recoloured at once because it covers the cell while editing, so
					// the renderer's new colour would not show until editing stops.
					tf.setBackground(col);
				}
			} );			 
		}
		
		popupMenu.show (productionScheduleTable, XPos, YPos);
	}
}
}
