/*
 * Shows, edits, adds and deletes the parts linked to one vehicle option in a Swing table, with a
 * footer field holding the sum of their total costs. The outer panel builds the option label, the
 * add and delete buttons, the table and the footer, and passes data work to the inner table model.
 * The model keeps three parallel structures: the displayed rows, the part IDs, and the indices of
 * rows changed since the last load or save. find loads the rows for the current vehicleOptionID in
 * the chosen sort order, and edits pass through setValueAt, which reformats amounts and recomputes
 * the line total. save writes only the changed rows and commits, while delete removes rows from
 * the database at once.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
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
 * The panel owns the sort state, the option ID and the footer field, and the inner model reads or
 * writes them directly when it builds queries and totals.
 */
class VehicleOptionPart extends JPanel
{
	// Vars for table
	private VehicleOptionPartModel vehicleOptionPartModel = new VehicleOptionPartModel();
	/**
	 * The table is bound to the model for its whole life, so every reload or edit in the model
	 * shows here through table model events.
	 */
	private JTable                 vehicleOptionPartTable = new JTable(vehicleOptionPartModel);
	/**
	 * scrollRowToVisible moves this scroll pane's viewport to bring a row into view.
	 */
	private JScrollPane            vehicleOptionPartTableScrollPane = new JScrollPane(vehicleOptionPartTable);
	/**
	 * A model column index from 0 to 5 that executeQuery turns into an order by clause; it starts
	 * on the product code.
	 */
	private int                    sortColumn = 0;
	/**
	 * Appended as is to the order by clause, so it only ever holds "asc" or "desc", as set by
	 * header clicks.
	 */
	private String                 sortDirection = "asc";
	/**
	 * Holds the key event a cell editor listener is handling; it is reset to null once a tab has
	 * moved editing to another cell.
	 */
	private KeyEvent               lastKeyEvent;
	/**
	 * The selection listener keeps this at the lowest selected index, or -1 when the selection is
	 * empty.
	 */
	private int                    selectedRow = 0;

	// Vars for filter
	private long                   vehicleOptionID;
	/**
	 * Shows the name of the loaded option as read-only text; find(long, String) sets it and
	 * clearFilter blanks it.
	 */
	private TextField              vehicleOption = new TextField(40);

	// Vars for totals
	private AmountField            totalPartCostAmount = new AmountField(6);

	/**
	 * Builds the layout in a fixed order: the filter and control panels first, then resultsTable
	 * configures the table that is already bound to the empty model, and finally the footer.
	 */
	VehicleOptionPart()
	{
		JPanel filterPanel, controlPanel, totalsPanel, topPanel;

		filterPanel = setupFilterPanel();
		controlPanel = setupControlPanel();
		resultsTable();

		// The footer total is always computed from the rows, so it is not typed into.
		totalPartCostAmount.setEditable(false);
		totalsPanel = new JPanel();
		totalsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		totalsPanel.add(new JLabel("Total: "));
		totalsPanel.add(totalPartCostAmount);

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 5));
		topPanel.add(filterPanel, BorderLayout.NORTH);
		topPanel.add(controlPanel, BorderLayout.SOUTH);

		// In a BorderLayout the centre gets all spare space, so the table grows with the panel
		// while the top and footer keep their preferred heights.
		setLayout(new BorderLayout(0, 5));
		add(topPanel, BorderLayout.NORTH);
		add(vehicleOptionPartTableScrollPane, BorderLayout.CENTER);
		add(totalsPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * The option field only names the option that was loaded, so it is read-only and painted with
	 * Params.noEditColour to look different from input fields.
	 */
	private JPanel setupFilterPanel()
	{
		vehicleOption.setEditable(false);
		vehicleOption.setBackground(Params.noEditColour);
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(new JLabel("Option: "));
		filterPanel.add(vehicleOption);
		return filterPanel;
	}

	/**
	 * Both buttons are 22 by 22 icons. delete() can throw, so its handler catches the error and
	 * shows it in a dialog, while add() is called directly.
	 */
	private JPanel setupControlPanel()
	{
		JButton add = new JButton(Images.addIcon);
		add.setMaximumSize(new Dimension(22, 22));
		add.setPreferredSize(new Dimension(22, 22));
		add.setToolTipText("Add");
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				add();
			}
		});

		JButton delete = new JButton(Images.deleteIcon);
		delete.setMaximumSize(new Dimension(22, 22));
		delete.setPreferredSize(new Dimension(22, 22));
		delete.setToolTipText("Delete");
		delete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					delete();
				}
				catch(Exception e)
				{
					// Rows deleted before the failing one stay deleted, because deleteRow commits
					// each row on its own.
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(add);
		controlPanel.add(delete);
		return controlPanel;
	}

	/**
	 * Called only from the constructor, so the selection and header listeners are added once.
	 * Column widths and renderers are reapplied elsewhere after each full model change.
	 */
	private void resultsTable()
	{
		// Set properties of table
		vehicleOptionPartTable.setPreferredScrollableViewportSize(new Dimension(630, 390));
		setColumnSizes();
		setColumnCells();
		vehicleOptionPartTable.setShowHorizontalLines(false);

		// Track selected row
		vehicleOptionPartTable.getSelectionModel().addListSelectionListener
		(
			new ListSelectionListener(){ public void valueChanged(ListSelectionEvent e){selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();}}
		);

		// Add mouse listener for sorting
		JTableHeader th = vehicleOptionPartTable.getTableHeader();
		th.addMouseListener
		(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = vehicleOptionPartTable.getColumnModel();
					// getColumnIndexAtX gives a view index, and convertColumnIndexToModel maps it
					// back, so sorting follows the model column even after columns are dragged
					// into a new order.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = vehicleOptionPartTable.convertColumnIndexToModel(viewColumn);
					// A click outside any column gives -1 and is ignored. Clicking the sorted
					// column toggles asc and desc, and clicking another column starts ascending.
					// Each click reloads from the database, unless rows are unsaved.
					if (e.getClickCount() == 1 && column != -1 && vehicleOptionPartModel.modifiedRows.isEmpty())
					{
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc")) sortDirection = "desc";
							else sortDirection = "asc";
						}
						else sortDirection = "asc";
						sortColumn = column;
						// Sorting is done by the database, so each accepted click runs the query
						// again with the new order by clause.
						find();
					}
				}
			}
		);
	}

	// Set the width of each column
	private void setColumnSizes()
	{
		// Column indices match the order of columnNames in the model. The widths
		// 80+80+250+80+60+80 add up to 630, the same as the preferred viewport width set in
		// resultsTable.
		TableColumn column = null;
		column = vehicleOptionPartTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = vehicleOptionPartTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = vehicleOptionPartTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
		column = vehicleOptionPartTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		column = vehicleOptionPartTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(60);
		column = vehicleOptionPartTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);
	}

	// Set the renderer and editor for each cell
	private void setColumnCells()
	{
		// Append tooltip to the table header
		TableCellRenderer headerRenderer = vehicleOptionPartTable.getTableHeader().getDefaultRenderer();
		// The default header renderer is shared by all header cells, so the tooltip and centring
		// apply to the whole header; they are set only when it is a DefaultTableCellRenderer.
		if ( headerRenderer instanceof DefaultTableCellRenderer )
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle Item Parts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Render and edit 'Product Code' column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		// Each column gets its own renderer instance so its tooltip and alignment stay separate
		// from the other columns.
		vehicleOptionPartTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField productCode = new TextField();
		productCode.setFont(productCode.getFont().deriveFont(11.0f));
		// The editor wraps a text field with an 11-point font; add and editCell later cast the
		// table's editors to DefaultCellEditor.
		CellEditor editor = new CellEditor(productCode);
		// The number of clicks needed to start editing comes from Params.editTableCellClickCount
		// and is the same for every column.
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab moves editing to the next column and shift-tab to the previous one, wrapping at both
		// ends; for example tab here opens column 1 and shift-tab opens column 5.
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						// The tab is consumed so the component does not handle it further, and
						// editCell alone decides where editing goes next.
						ke.consume();
						// The target row is the table's first selected row, which is normally the
						// row being edited.
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 5);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 1);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// Render and edit 'Cost Code' column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cost code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		vehicleOptionPartTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField costCode = new TextField();
		costCode.setFont(costCode.getFont().deriveFont(11.0f));
		editor = new CellEditor(costCode);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab goes on to Description (column 2) and shift-tab back to Product Code (column 0).
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 0);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 2);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// Render and edit 'Description' column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		vehicleOptionPartTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		TextField description = new TextField();
		description.setFont(description.getFont().deriveFont(11.0f));
		editor = new CellEditor(description);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab goes on to Cost (column 3) and shift-tab back to Cost Code (column 1).
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 1);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 3);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Render and edit 'Cost' column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionPartTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		// Cost is edited in an AmountField using Params.amountFormat, the same format setValueAt
		// applies when it stores the value.
		AmountField unitCost = new AmountField();
		unitCost.setAmountFormat(Params.amountFormat);
		unitCost.setFont(unitCost.getFont().deriveFont(11.0f));
		editor = new CellEditor(unitCost);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab goes on to Quantity (column 4) and shift-tab back to Description (column 2).
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 2);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 4);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Render and edit 'Quantity' column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionPartTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		AmountField quantity = new AmountField();
		// Quantity uses Params.quantityFormat rather than the amount format, matching the check in
		// setValueAt for column 4.
		quantity.setAmountFormat(Params.quantityFormat);
		quantity.setFont(quantity.getFont().deriveFont(11.0f));
		editor = new CellEditor(quantity);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab goes on to Total (column 5) and shift-tab back to Cost (column 3).
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 3);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 5);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Render and edit 'Total' column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionPartTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		// The Total column can be edited too. A typed total stays until the cost or the quantity
		// is changed, and then setValueAt overwrites it with cost times quantity.
		AmountField totalCost = new AmountField();
		totalCost.setAmountFormat(Params.amountFormat);
		totalCost.setFont(totalCost.getFont().deriveFont(11.0f));
		editor = new CellEditor(totalCost);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab from the last column wraps to Product Code (column 0), and shift-tab goes back to
		// Quantity (column 4).
		editor.addKeyListener
        (
            new KeyAdapter()
            {
			    public void keyPressed(KeyEvent ke)
			    {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown()) editCell(vehicleOptionPartTable.getSelectedRow(), 4);
						else editCell(vehicleOptionPartTable.getSelectedRow(), 0);
						lastKeyEvent = null;
					}
                }
            }
		);
		vehicleOptionPartTable.getColumnModel().getColumn(5).setCellEditor(editor);
	}

	// Scroll a given row into view
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = vehicleOptionPartTableScrollPane.getViewport();
		// The rectangle of the row's first cell, including the spacing, gives the row's top edge;
		// putting that point at the viewport origin shows the row at the top.
		Rectangle rect = vehicleOptionPartTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	// Set the specified cell in edit mode (used after an add operation and when tabbing between cells)
	private void editCell(final int row, final int column)
	{
		// Editing is deferred with invokeLater so the events already queued, such as the current
		// editor stopping after a tab or an error dialog closing, finish first. Then the cell
		// opens for editing and its editor component gets focus so typing goes straight into it.
		EventQueue.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					vehicleOptionPartTable.editCellAt(row, column);
				    vehicleOptionPartTable.requestFocus();
				    ((DefaultCellEditor)vehicleOptionPartTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		);

	}

	// Set the format of the totals field
	public void init()
	{
		// The footer total takes its display format from Params.amountFormat here rather than in
		// the constructor.
		totalPartCostAmount.setAmountFormat(Params.amountFormat);
	}

	// Clear filters
	public void clearFilter()
	{
		// Resetting to 0 means any later query or insert uses option ID 0 until find(long, String)
		// sets a real one.
		vehicleOptionID = 0;
		vehicleOption.setText("");
	}

	// Clear panel ready for new data
	public void clear()
	{
		clearFilter();
		// The model's clear fires a full table change, which makes the JTable rebuild its columns,
		// so widths, renderers and editors are set again afterwards.
		vehicleOptionPartModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	// Find specific vehicle option
	public void find(long vehicleOptionID, String vehicleOption)
	{
		// Sets the option first, because executeQuery reads vehicleOptionID and the sort fields
		// when it builds its query.
		this.vehicleOptionID = vehicleOptionID;
		this.vehicleOption.setText(vehicleOption);
		find();
	}

	// Find The records
	public void find()
	{
		// The wait cursor is set on the frame, the panel and the header. A load error is caught
		// and shown, so the default cursors are always restored at the end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		vehicleOptionPartTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// executeQuery replaces rows, keys and modifiedRows, so any unsaved edits are dropped.
			// Header clicks check for this before calling find, but find itself does not.
			vehicleOptionPartModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The full table change from the reload rebuilds the columns, so their setup is applied
		// again.
		setColumnSizes();
		setColumnCells();
		if (vehicleOptionPartModel.getRowCount() < 1)
		{
			vehicleOptionPartModel.clear();
			vehicleOptionPartModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			// The full table change has already cleared the selection, so row 0 becomes the only
			// selected row.
			vehicleOptionPartTable.addRowSelectionInterval(0, 0);
			vehicleOptionPartTable.requestFocus();
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		vehicleOptionPartTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// Add a new row
	public void add()
	{
		// Stopping the edit first sends the pending cell text through setValueAt before rows
		// shift, so it lands in the row it was typed into.
		if (vehicleOptionPartTable.isEditing()) ((DefaultCellEditor)vehicleOptionPartTable.getCellEditor()).stopCellEditing();
		int rowId = 0;
		// The new row goes just below the selected row, or at the top when nothing is selected;
		// for example, with row 2 selected the new row is inserted at index 3.
		if (vehicleOptionPartTable.getSelectedRowCount() > 0)
		{
			rowId = vehicleOptionPartTable.getSelectedRow();
			rowId ++;
		}
		// addRow fires a full table change, which rebuilds the columns and clears the selection,
		// so the setup is reapplied before the new row is selected.
		vehicleOptionPartModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		vehicleOptionPartTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Editing opens on the Product Code cell, the first column the tab order moves from.
		editCell(rowId, 0);
	}

	// Save table
	public void save() throws Exception
	{
		// Stopping the edit pushes a value still in the editor into the model so it is saved.
		if (vehicleOptionPartTable.isEditing()) ((DefaultCellEditor)vehicleOptionPartTable.getCellEditor()).stopCellEditing();
		try
		{
			// All inserts and updates for the changed rows are committed together. On any error
			// the connection is rolled back and the error is thrown again, with SQL errors
			// reworded to include the SQL state and the error code.
			vehicleOptionPartModel.save();
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			try {DatabaseManager.rollback("db");} catch(Exception e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception e)
		{
			try {DatabaseManager.rollback("db");} catch(Exception e1) {}
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	// Delete selected records
	public void delete() throws Exception
	{
		// Stopping the edit first keeps a pending value from being applied to a row index that the
		// deletions are about to shift.
		if (vehicleOptionPartTable.isEditing()) ((DefaultCellEditor)vehicleOptionPartTable.getCellEditor()).stopCellEditing();
		int rowId = 0;
		if (vehicleOptionPartTable.getSelectedRowCount() > 0)
		{
			rowId = vehicleOptionPartTable.getSelectedRow();
			// The selected indices are taken before any deletion, and the loop runs from the last
			// to the first so removing a row never shifts a lower index still to come; with rows 1
			// and 3 selected, row 3 goes first and row 1 keeps its index.
			int[] selectRows = vehicleOptionPartTable.getSelectedRows();
			for(int i=vehicleOptionPartTable.getSelectedRowCount()-1; i>=0; i--)
			{
				rowId = selectRows[i];
				try
				{
					vehicleOptionPartModel.deleteRow(rowId);
					// Select next row
					if (vehicleOptionPartModel.getRowCount() > 0)
					{
						// After each removal the row above the deleted one is selected, or row 0
						// when the top row was deleted. The loop uses the saved indices, so this
						// change does not affect it.
						vehicleOptionPartTable.clearSelection();
						if (rowId == 0) vehicleOptionPartTable.addRowSelectionInterval(0, 0);
						else vehicleOptionPartTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
		}
		else
		{
			// Reaches the user as an error dialog through the delete button's handler.
			throw new Exception("No Row Selected");
		}
	}

	// Determine if any rows have been modified
	public boolean modified()
	{
		// True when any row has been added or edited since the last load, clear or successful
		// save.
		return vehicleOptionPartModel.modified();
	}

	// TABLE ===================================================================================================================================

	class VehicleOptionPartModel extends AbstractTableModel
	{
		// Vars for holding table values
		String[]          columnNames = {"Product Code", "Cost Code", "Description", "Cost", "Quantity", "Total"};
		/**
		 * Each row is a vector of six cells in columnNames order, with amounts kept as formatted
		 * text. keys holds, at the same index, a one-element vector with the part ID as a Long, or
		 * null for a row not yet saved. modifiedRows holds row indices, which addRow and deleteRow
		 * shift to stay in line with rows.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// Vars for keeping track of ID's
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		// Vars for keeping track of modified rows
		Vector<Integer>    modifiedRows = new Vector<Integer>();


		public VehicleOptionPartModel()
		{
		}

		// Retrieve data from database
		public void executeQuery() throws Exception
		{
			// Initialise rows and modifiedRows vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// AmountField objects
			LightAmountField quantity = new LightAmountField();
			// These formatting fields are reused for every row: each stored number is turned into
			// display text in the same format the editors and setValueAt use.
			quantity.setAmountFormat(Params.quantityFormat);
			LightAmountField unitCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			// Local vars
			float totalPartCostAmnt = 0;
			// Form query
			String query = " select tblPart.ID," +
			               "        tblPart.ProductCode," +
			               "        tblPart.CostCode," +
			               "        tblPart.Description," +
			               "        tblPart.UnitCost," +
			               "        tblPart.Quantity," +
			               "        tblPart.TotalCost" +
							" from   tblVehicleOptionPart," +
							"        tblPart" +
							" where  tblPart.ID = tblVehicleOptionPart.PartID and " +
							"   tblVehicleOptionPart.VehicleOptionID = " + vehicleOptionID;
			// Sort query
			if (sortColumn == 0) query += " order by tblPart.ProductCode " + sortDirection;
			// Only one of these tests matches, so a single order by clause is added for the
			// current sortColumn.
			if (sortColumn == 1) query += " order by tblPart.CostCode " + sortDirection;
			if (sortColumn == 2) query += " order by tblPart.Description " + sortDirection;
			if (sortColumn == 3) query += " order by tblPart.UnitCost " + sortDirection;
			if (sortColumn == 4) query += " order by tblPart.Quantity " + sortDirection;
			if (sortColumn == 5) query += " order by tblPart.TotalCost " + sortDirection;
			// Execute query
			try
			{
				// Columns are read by position, in the order of the select list: ID, product code,
				// cost code, description, unit cost, quantity, total cost.
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next())
				{
					// Extract values from database
					long partID = resultSet.getLong(1);
					String productCode = resultSet.getString(2);
					String costCode = resultSet.getString(3);
					String description = resultSet.getString(4);
					unitCost.setAmount(resultSet.getFloat(5));
					quantity.setAmount(resultSet.getFloat(6));
					totalCost.setAmount(resultSet.getFloat(7));
					// Clean data
					if (productCode != null) productCode = productCode.trim();
					if (costCode != null) costCode = costCode.trim();
					if (description != null) description = description.trim();
					// Increase totals
					totalPartCostAmnt += totalCost.getAmount();
					// Form newRows vector
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(costCode);
					newRow.addElement(description);
					newRow.addElement(unitCost.getText());
					newRow.addElement(quantity.getText());
					newRow.addElement(totalCost.getText());
					// Add rows to table
					rows.addElement(newRow);
					// Form newKeys vector
					Vector<Object> newKey = new Vector<Object>();
					// A key vector has a single element, the part ID, which getKeyValueAt and
					// setKeyValueAt reach as column 0.
					newKey.addElement(new Long(partID));
					// Add keys vector to table
					keys.addElement(newKey);
				}
				resultSet.close();
				// Totals
				totalPartCostAmount.setAmount(totalPartCostAmnt);
			}
			catch(SQLException ex)
			{
				// Rewords the SQL error to add the SQL state and the vendor error code, the same
				// way every database call in this class does.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Update table
			try {fireTableChanged(null);} catch(Exception e){}
		}

		// Clear contents of table
		public void clear()
		{
			// Initialise rows and modifiedRows vectors
			rows = new Vector<Vector<Object>>();
			// Fresh vectors replace the old ones, and the full change event makes the table show
			// no rows.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// Update table
			try {fireTableChanged(null);} catch(Exception e){}
		}

		// Add a new row
		public void addRow(int rowId)
		{
			// Increment row number for each modified row >= rowId
			for(int i=0; i<modifiedRows.size(); i++)
			{
				// Changed rows at or below the insertion point move down one place; with
				// modifiedRows [2, 5] and an insert at 3, the list becomes [2, 6] and then [2, 6,
				// 3] once the new row is added.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1), i);
			}
			// Add new row of nulls
			Vector<Object> newRow = new Vector<Object>();
			// One null per column. save later rejects nulls in every column except Cost Code.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			// Add key
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet in the database, so both checkDBRow methods
			// return false for it without running a query.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// Add this row to modifiedRows if not already there
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
			// Update table
			try {fireTableChanged(null);} catch(Exception e){}
		}

		// Physical and visual delete of a row
		public void deleteRow(int rowId) throws Exception
		{
			// Rows whose part is linked to this option are removed from the database and committed
			// at once, without waiting for save. Unsaved rows and rows with no link are only
			// removed from memory. Any error rolls back, is thrown again, and leaves the row in
			// the table.
			try
			{
				// Delete from database
				if (checkDBRowOptionPart(rowId))
				{
					long partID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					// Delete query for part
					String delete = " delete from tblPart where  ID = " + partID;
					// Execute delete query for part
					try
					{
						// The part row is deleted first and the link row second, both through the
						// same statement and made permanent by the commit below.
						DatabaseManager.executeUpdate("db_statement", delete);
					}
					catch(SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					// Delete query for option part
					delete = " delete from tblVehicleOptionPart" +
							 " where  VehicleOptionID = " + vehicleOptionID + " and" +
							 "    PartID = " + partID;
					// Execute delete query for option part
					try
					{
						DatabaseManager.executeUpdate("db_statement", delete);
					}
					catch(SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					DatabaseManager.commit("db");
				}
			}
			catch(Exception e)
			{
				try {DatabaseManager.rollback("db");} catch(Exception e1) {}
				throw e;
			}
			// Remove this row from modifiedRows (if there)
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
			// Decrement row number for each modified row > rowId
			for(int i=0; i<modifiedRows.size(); i++)
			{
				// Changed rows below the deleted one move up one place; with modifiedRows [1, 4]
				// and row 2 deleted, the list becomes [1, 3]. The deleted row's own entry was
				// removed just before.
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) modifiedRows.setElementAt(new Integer(row-1), i);
			}
			// Delete visual row
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A rows-deleted event leaves the column setup alone, unlike the full change used
			// elsewhere, so nothing needs to be reapplied.
			fireTableRowsDeleted(rowId, rowId);
			// Update totals
			updateTotals();
		}

		// Save the modified rows
		public void save() throws Exception
		{
			// Vars for saving table
			String saveStatement = "";
			// These fields turn each changed row's display text back into numbers for the SQL, and
			// they are reused from row to row.
			LightAmountField quantity = new LightAmountField();
			quantity.setAmountFormat(Params.quantityFormat);
			LightAmountField unitCost = new LightAmountField();
			unitCost.setAmountFormat(Params.amountFormat);
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);

			// Loop through modified VehicleOptionParts
			for(int row=0; row<modifiedRows.size(); row++)
			{
				// Get current row
				int rowId = (modifiedRows.elementAt(row)).intValue();
				// Check cells
				if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a product code");
				// The first row that fails a check stops the save with a message. The statements
				// already run for earlier rows are undone by the rollback in the panel's save.
				// Cost Code may be left empty.
				if ((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Enter a description");
				if ((String)getValueAt(rowId, 3) == null || ((String)getValueAt(rowId, 3)).equals(""))
					throw new Exception("Enter a unit cost");
				if ((String)getValueAt(rowId, 4) == null || ((String)getValueAt(rowId, 4)).equals(""))
					throw new Exception("Enter a quantity");
				if ((String)getValueAt(rowId, 5) == null || ((String)getValueAt(rowId, 5)).equals(""))
					throw new Exception("Enter a total cost");
				// Get values from modified row
				String productCode = (String)getValueAt(rowId, 0);
				String costCode = (String)getValueAt(rowId, 1);
				String description = (String)getValueAt(rowId, 2);
				// setValueAt has already reformatted these cells, so they normally parse; a parse
				// failure here is ignored.
				try {unitCost.setAmount((String)getValueAt(rowId, 3));} catch(Exception e) {}
				try {quantity.setAmount((String)getValueAt(rowId, 4));} catch(Exception e) {}
				try {totalCost.setAmount((String)getValueAt(rowId, 5));} catch(Exception e) {}
				// Clean values
				if (productCode != null) productCode = "'" + StringManager.SQLStringFormat(productCode.trim()) + "'";
				if (costCode != null) costCode = "'" + StringManager.SQLStringFormat(costCode.trim()) + "'";
				if (description != null) description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
				// Insert or update Part
				long partID = 0;
				try
				{
					// Whether to update or insert depends on the part ID existing in tblPart, not
					// on whether the row was added in this session.
					if (checkDBRowPart(rowId))
					{
						// Updates every stored column of the part from the row's current values.
						partID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						// Update query for part
						saveStatement = " update tblPart" +
										" set    ProductCode = " + productCode + "," +
										"        CostCode = " + costCode + "," +
										"        Description = " + description + "," +
										"        UnitCost = " + unitCost.getAmount() + "," +
										"        Quantity = " + quantity.getAmount() + ",\t" +
										" TotalCost = " + totalCost.getAmount() +
										" where\t ID = " + partID;
						// Execute update query for part
						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						// Generate autoID for part
						try
						{
							// The new ID is stored in the row's key before the insert runs, so
							// partID is ready for the link insert below and later checks see the
							// row as saved.
							partID = IDGenerator.getID("tblPart", "ID");
							setKeyValueAt(new Long(partID), rowId, 0);
						}
						catch(Exception e)
						{
							throw e;
						}
						// Insert query for part
						saveStatement = " insert into tblPart" +
										"   (ID," +
										"    ProductCode," + 
										"    CostCode," +
										"    Description," +
										"    UnitCost," +
										"    Quantity," + 
										"    TotalCost) values ("+
										partID + "," + 
										productCode + "," +
										costCode + "," +
										description + "," +
										unitCost.getAmount() + "," + 
										quantity.getAmount() + "," +
										totalCost.getAmount() + ")";
						// Execute insert query for part
						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
				// Insert vehicleOptionPart if required
				try
				{
					// The link row is inserted only when this option and part pair is missing, so
					// editing an already linked part changes only tblPart.
					if (!checkDBRowOptionPart(rowId))
					{
						// Insert query for option part
						saveStatement = " insert into tblVehicleOptionPart" +
										"   (VehicleOptionID," +
										"    PartID) values ("+
										vehicleOptionID + "," +
										partID + ")";
										
						// Execute insert query for option part
						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			// The list is cleared only after every changed row has been written. An error thrown
			// earlier leaves it as it was, so the same rows are written again on the next save.
			modifiedRows = new Vector<Integer>();
		}

		// Check whether row exists in database
		private boolean checkDBRowPart(int rowId) throws Exception
		{
			// A row with no key returns false without querying; otherwise the result is whether
			// tblPart has a row with that ID.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				long partID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					//Query part table
					String query = " select 0 from   tblPart" +
								   " where  ID = " + partID;
					//Execute query
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		// Check whether row exists in database
		private boolean checkDBRowOptionPart(int rowId) throws Exception
		{
			// The pair must match both the current vehicleOptionID and the row's part ID.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				long partID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					//Query option part table
					String query = " select 0 from   tblVehicleOptionPart" + 
								   " where  VehicleOptionID = " + vehicleOptionID + " and" +
								   "    PartID = " + partID;
					//Execute query
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getColumnCount(){return columnNames.length;}
		public int getRowCount(){return rows.size();}
		/**
		 * Gives an empty header text for a column whose name is null.
		 */
		public String getColumnName(int column){if(columnNames[column]!=null) return columnNames[column];else return "";}
		/**
		 * Every column holds formatted text, so all six report String, and an index beyond 5 gets
		 * Object.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			return Object.class;
		}
		/**
		 * Every cell is editable, including the computed Total.
		 */
		public boolean isCellEditable(int row, int column){return true;}
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		/**
		 * Only index 0 exists in a key vector, and it holds a Long part ID or null.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * The row is marked as changed before its value is checked, so even input that is rejected
		 * leaves it in modifiedRows.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Add this row to modifiedRows if not already there
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

			// Check value of quantity field
			if (column == 4)
			{
				// Quantity text is parsed and reformatted with Params.quantityFormat. If it does
				// not parse, an error dialog appears, the cell reopens for editing and the old
				// value is kept.
				LightAmountField quantity = new LightAmountField();
				quantity.setAmountFormat(Params.quantityFormat);
				try
				{
					quantity.setAmount((String)value);
					value = quantity.getText();
				}
				catch(Exception ex)
				{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						editCell(row, column);
						return;
				}
			}
			// Check value of cost fields
			if (column == 3 || column == 5)
			{
				// Unit cost and total cost are parsed and reformatted with Params.amountFormat,
				// and bad input is rejected the same way as for quantity.
				LightAmountField cost = new LightAmountField();
				cost.setAmountFormat(Params.amountFormat);
				try
				{
					cost.setAmount((String)value);
					value = cost.getText();
				}
				catch(Exception ex)
				{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						editCell(row, column);
						return;
				}
			}
			// Update the modified row
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
			// A new line total changes the footer sum, so all rows are summed again.
			if (column == 5) updateTotals();
			// Recalculate cost field (Unit * Qty)
			if (column == 3 || column == 4)
			{
				// When cost or quantity changes, the line total is quantity times unit cost,
				// written back through setValueAt for column 5 so it is formatted, stored and
				// summed into the footer; for example a unit cost of 2.5 and a quantity of 4 give
				// 10.
				LightAmountField unitCost = new LightAmountField();
				unitCost.setAmountFormat(Params.amountFormat);
				LightAmountField quantity = new LightAmountField();
				quantity.setAmountFormat(Params.quantityFormat);
				LightAmountField totalCost = new LightAmountField();
				totalCost.setAmountFormat(Params.amountFormat);
				try {unitCost.setAmount((String)getValueAt(row, 3));} catch(Exception e) {}
				try {quantity.setAmount((String)getValueAt(row, 4));} catch(Exception e) {}
				totalCost.setAmount(quantity.getAmount() * unitCost.getAmount());
				setValueAt(totalCost.getText(), row, 5);
			}
		}

		/**
		 * Keys are not displayed, so no table event is fired here.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// Determine if table has been modified
		public boolean modified()
		{
			// Any entry at all, even a new row that is still empty, counts as a change.
			if (modifiedRows.isEmpty()) return false;
			return true;
		}

		// Recalculate totals
		private void updateTotals()
		{
			// Sums the Total column over every row, not only the changed ones, and writes the
			// result straight into the panel's footer field.
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			float totalPartCostAmnt = 0;
			for(int i=0; i<rows.size(); i++)
			{
				// A cell that does not parse, such as the empty total of a newly added row, counts
				// as zero.
				try {totalCost.setAmount((String)getValueAt(i, 5));} catch(Exception e) {totalCost.setAmount(0f);}
				totalPartCostAmnt += totalCost.getAmount();
			}
			// The footer gets the float sum and formats it with the format set in init.
			totalPartCostAmount.setAmount(totalPartCostAmnt);
		}

	}
}
