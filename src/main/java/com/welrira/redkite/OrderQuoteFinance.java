/*
 * A Swing panel that lists, edits and stores the finance lines (description, amount, VAT amount)
 * of one quote for one finance type, backed by the tblQuoteFinance table. The outer panel owns the
 * JTable and drives the inner model: find loads rows for the current quote ID, finance type and
 * sort order, and header clicks change that order and reload. The model's setValueAt reformats
 * amounts, derives VAT from the line amount and records changed row indices in modifiedRows. save
 * then writes only those rows, updating records that exist and inserting the rest with the next
 * free ID. orderQuoteID must be set through find or save before any database work, because every
 * statement filters on it.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.NumberField;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Each instance is bound to a single finance type, fixed at construction and used in every select
 * and insert, so contract-hire and lease-purchase lines for the same quote are handled by separate
 * panels.
 */
class OrderQuoteFinance extends JPanel
{
	/**
	 * These byte values are written to and filtered on the FinanceType column; CONTRACT also gets
	 * the annual mileage field in controlPanel.
	 */
	public static final byte financeType_CONTRACT = 0;
	public static final byte financeType_LEASE = 1;

	private Object parent;
	private byte financeType;
	/**
	 * Stays 0 until find or save sets it, and copy resets it to 0; it scopes every select, update,
	 * delete and ID lookup.
	 */
	private long orderQuoteID = 0;
	private OrderQuoteFinanceModel orderQuoteFinanceModel = new OrderQuoteFinanceModel();
	private JTable orderQuoteFinanceTable = new JTable(orderQuoteFinanceModel);
	private JScrollPane orderQuoteFinanceTableScrollPane = new JScrollPane(orderQuoteFinanceTable);
	/**
	 * sortColumn is a model column index and sortDirection is "asc" or "desc", appended as-is to
	 * ORDER BY; the default lists rows by LineAmount, highest first.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";
	/**
	 * Set by each editor's key listener and cleared once a Tab press has been handled.
	 */
	private KeyEvent lastKeyEvent;

	private JButton add = new JButton(Images.addIcon);
	private JButton delete = new JButton(Images.deleteIcon);
	private NumberField contractHireMileage = new NumberField(5);

	/**
	 * A percentage: with a rate of 20, an amount of 150 yields a VAT amount of 30. Until
	 * setDefaultVATRate is called, derived VAT is zero.
	 */
	private float defaultVATRate = (float) 0.000;

	OrderQuoteFinance(Object parent, byte financeType)
	{
		this.parent = parent;
		this.financeType = financeType;
		resultsTable();
		this.setLayout(new BorderLayout(0, 5));
		this.add(orderQuoteFinanceTableScrollPane, BorderLayout.CENTER);
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Method for getting control panel.
	 */
	private JPanel controlPanel()
	{
		// Listeners are added on every call, so building this panel twice would make one click run
		// add or delete twice.
		add.setToolTipText("Add record");
		add.setPreferredSize(new Dimension(22, 22));
		add.setMaximumSize(new Dimension(22, 22));
		add.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					add();
				}
			});

		delete.setToolTipText("Delete record");
		delete.setPreferredSize(new Dimension(22, 22));
		delete.setMaximumSize(new Dimension(22, 22));
		delete.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// Errors from delete, including the "No Row Selected" case, are shown in a
						// dialog instead of being passed up.
						delete();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						     	"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(add);
		controlPanel.add(delete);

		// The mileage field is placed only on the contract-hire panel.
		if (financeType == financeType_CONTRACT)
		{
			controlPanel.add(new JLabel("     Annual mileage: "));
			controlPanel.add(contractHireMileage);
		}
		return controlPanel;
	}

	/**
	 * Method to build the results table.
	 */
	private void resultsTable()
	{
		orderQuoteFinanceTable.setPreferredScrollableViewportSize(new Dimension(360, 100));
		setColumnSizes();
		setColumnCells();
		orderQuoteFinanceTable.setShowHorizontalLines(false);
		JTableHeader th = orderQuoteFinanceTable.getTableHeader();
		th.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = orderQuoteFinanceTable.getColumnModel();
					// getColumnIndexAtX gives a view index, or -1 past the last column; converting
					// it to the model index keeps sorting correct if columns are reordered, and -1
					// passes through so the check below ignores the click.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = orderQuoteFinanceTable.convertColumnIndexToModel(viewColumn);
					if (e.getClickCount() == 1 && column != -1)
					{
						// Clicking the current sort column flips its direction; clicking another
						// column starts it ascending. From the default (Amount, desc), one click
						// on Amount gives asc, and a click on Description gives Description asc.
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
							sortDirection = "asc";
						sortColumn = column;
						// Reloads from the database with the new ORDER BY rather than sorting the
						// rows in memory.
						find();
					}
				}
			});
	}

	/**
	 * The model signals changes with fireTableChanged(null), which JTable treats as a structure
	 * change and answers by rebuilding its columns; that drops widths, renderers and editors, so
	 * this and setColumnCells are rerun after each such change.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = orderQuoteFinanceTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);

		column = orderQuoteFinanceTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = orderQuoteFinanceTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}
	
	private void setColumnCells()
	{
		// A generic header tooltip is set first and then replaced by the one for this panel's
		// finance type.
		TableCellRenderer headerRenderer = orderQuoteFinanceTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Order Quote Finance");
			if (financeType == financeType_CONTRACT)((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contract Hire Finance");
			if (financeType == financeType_LEASE)((DefaultTableCellRenderer) headerRenderer).setToolTipText("Lease Purchase Finance");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		TextField description = new TextField();
		description.setFont(description.getFont().deriveFont(11f));
		CellEditor editor = new CellEditor(description);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Tab moves editing Description to Amount to VAT Amount and back to Description, and
		// Shift+Tab goes the other way; consuming the event stops normal focus traversal from also
		// acting on it.
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(orderQuoteFinanceTable.getSelectedRow(), 2);
						else
							editCell(orderQuoteFinanceTable.getSelectedRow(), 1);
						lastKeyEvent = null;
					}
				}
			});
		orderQuoteFinanceTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amount");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		orderQuoteFinanceTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		AmountField lineAmount = new AmountField();
		lineAmount.setAmountFormat(Params.amountFormat);
		lineAmount.setFont(lineAmount.getFont().deriveFont(11f));
		editor = new CellEditor(lineAmount);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Same Tab handling for the Amount column: forward goes to VAT Amount, backward to
		// Description.
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(orderQuoteFinanceTable.getSelectedRow(), 0);
						else
							editCell(orderQuoteFinanceTable.getSelectedRow(), 2);
						lastKeyEvent = null;
					}
				}
			});
		orderQuoteFinanceTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("VAT amount");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		orderQuoteFinanceTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		AmountField vatAmount = new AmountField();
		vatAmount.setAmountFormat(Params.amountFormat);
		vatAmount.setFont(vatAmount.getFont().deriveFont(11f));
		editor = new CellEditor(vatAmount);
		editor.setClickCountToStart(Params.editTableCellClickCount);
		// Same Tab handling for the VAT Amount column: forward wraps to Description, backward goes
		// to Amount.
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(orderQuoteFinanceTable.getSelectedRow(), 1);
						else
							editCell(orderQuoteFinanceTable.getSelectedRow(), 0);
						lastKeyEvent = null;
					}
				}
			});
		orderQuoteFinanceTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	/**
	 * Puts the row's top-left corner at the viewport origin, so the row shows at the top of the
	 * view as far as the scroll range allows.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = orderQuoteFinanceTableScrollPane.getViewport();
   		Rectangle rect = orderQuoteFinanceTable.getCellRect(row, 0, true);
   		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
    }

	 private void editCell(final int row, final int column)
    {
		//select the row and start editing once pending events are processed
		EventQueue.invokeLater
		(
			new Runnable()
			{
        		public void run()
        		{
				    // The row and column must still exist when this runs, since it is deferred
				    // until queued events have been processed. Focus goes to the editor component
				    // itself so typing lands in the field.
				    orderQuoteFinanceTable.clearSelection();
				    orderQuoteFinanceTable.addRowSelectionInterval(row, row);
				    orderQuoteFinanceTable.editCellAt(row, column);
				    orderQuoteFinanceTable.requestFocus();
				    ((DefaultCellEditor) orderQuoteFinanceTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
        	}
    	);
	}

	/**
	 * Sets the VAT rate used to calculate VAT amounts.
	 */
	public void setDefaultVATRate(float defaultVATRate)
	{
		this.defaultVATRate = defaultVATRate;
	}

	public void init()
	{

	}

	/**
	 * Method to clear.
	 */
	public void clear()
	{
		// Only clears the local rows; nothing is deleted from the database. Any error from
		// blanking the mileage field is ignored.
		orderQuoteFinanceModel.clear();
		setColumnSizes();
		setColumnCells();
		try {contractHireMileage.setNumber("");}catch (Exception exception){}
	}

	/**
	 * Method to find records.
	 */
	public void find(long orderQuoteID)
	{
		// The stored ID is also used by later delete and row lookups, not just by this query.
		this.orderQuoteID = orderQuoteID;
		find();
	}

	private void find()
	{
		// The wait cursor is restored at the end on both paths, because query errors are caught
		// and shown here rather than thrown.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		orderQuoteFinanceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			orderQuoteFinanceModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),	"Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery fires a structure change, so column settings must be reapplied before the
		// row count is checked.
		setColumnSizes();
		setColumnCells();

		// The structure change also clears the selection, so a non-empty result gets its first row
		// selected again.
		if (orderQuoteFinanceModel.getRowCount()<1)
		{
			orderQuoteFinanceModel.clear();
			orderQuoteFinanceModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			orderQuoteFinanceTable.addRowSelectionInterval(0,0);
			orderQuoteFinanceTable.requestFocus();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		orderQuoteFinanceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Method to add record.
	 */
	public void add()
	{
		// Stopping the editor commits the value being typed through setValueAt before row indices
		// shift.
		if (orderQuoteFinanceTable.isEditing() && orderQuoteFinanceTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) orderQuoteFinanceTable.getCellEditor()).stopCellEditing();

		// The new row goes just below the selected row, or at the top when nothing is selected;
		// with row 2 selected it is inserted at index 3.
		int rowId = 0;

		if (orderQuoteFinanceTable.getSelectedRowCount() > 0)
		{
			rowId = orderQuoteFinanceTable.getSelectedRow();
			rowId = rowId + 1;
		}
		orderQuoteFinanceModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// addRow fires a full table change, which cleared the selection, so the new row is
		// selected here before editing starts in its Description cell.
		orderQuoteFinanceTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId,0);
	}

	/**
	 * Method to save record.
	 */
	public void save(long orderQuoteID) throws Exception
	{
		// Setting the ID first means new rows are inserted under the quote being saved, which may
		// have just received its ID.
		this.orderQuoteID = orderQuoteID;

		if (orderQuoteFinanceTable.isEditing() && orderQuoteFinanceTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) orderQuoteFinanceTable.getCellEditor()).stopCellEditing();

		try
		{
			orderQuoteFinanceModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Method to delete records.
	 */

	public void delete() throws Exception
	{
		if (orderQuoteFinanceTable.isEditing() && orderQuoteFinanceTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) orderQuoteFinanceTable.getCellEditor()).stopCellEditing();

		int rowId = 0;

		// Selected rows are deleted from last to first so earlier indices stay valid. With rows 1
		// and 3 selected, row 3 goes first and row 2 is selected, then row 1 goes and row 0 is
		// selected. If one deletion throws, the loop stops and the rows already deleted stay
		// deleted.
		if (orderQuoteFinanceTable.getSelectedRowCount() > 0)
		{
			rowId = orderQuoteFinanceTable.getSelectedRow();
			int[] selectRows = orderQuoteFinanceTable.getSelectedRows();
			for(int i = orderQuoteFinanceTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					orderQuoteFinanceModel.deleteRow(rowId);
			   	} catch (Exception e) {
					throw e;
			   	}

				// After each deletion the row above the deleted one is selected, or row 0 when the
				// first row was removed.
				if (orderQuoteFinanceModel.getRowCount() > 0)
				{
					orderQuoteFinanceTable.clearSelection();
					if(rowId == 0)
						orderQuoteFinanceTable.addRowSelectionInterval(0,0);
					else
						orderQuoteFinanceTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * Method to check if data has been modified.
	 */
	public boolean modified()
	{
		// True as soon as any row index has been recorded, even if its value was later set back.
		return (orderQuoteFinanceModel.modified());
	}

	/**
	 * Method called when copying record.
	 */
	public void copy()
	{
		// Every row is marked changed so the next save writes them all; the old keys are kept, but
		// checkDBRow looks them up under the new quote ID, so rows with no matching record there
		// are inserted.
		orderQuoteID = 0;
		orderQuoteFinanceModel.touchRows();
	}

	/**
	 * Method to build from template.
	 */
	public void loadFromTemplate(long quoteTemplateID) throws Exception
	{
		if (orderQuoteFinanceTable.isEditing() && orderQuoteFinanceTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) orderQuoteFinanceTable.getCellEditor()).stopCellEditing();
		try {
			// Rows already saved are deleted from the database right away, not on the next save.
			orderQuoteFinanceModel.deleteAllRows();
			orderQuoteFinanceModel.loadFromTemplate(quoteTemplateID);
			setColumnSizes();
			setColumnCells();
			if (orderQuoteFinanceModel.getRowCount() > 0)
				orderQuoteFinanceTable.addRowSelectionInterval(0,0);
		} catch (Exception e) {
			throw e;
		}
	}

	public void setContractHireMileage(int contractHireMileage)
	{
		this.contractHireMileage.setNumber(contractHireMileage);
	}

	public int getContractHireMileage()
	{
		return this.contractHireMileage.getNumber();
	}

	/**
	 *	OrderQuoteFinance Model.
	 */
	class OrderQuoteFinanceModel extends AbstractTableModel
	{
		/**
		 * rows holds one Vector of three display strings per row, and keys holds a parallel
		 * one-element Vector with the record ID, or null for rows never saved. Both must stay the
		 * same length and order. modifiedRows holds Integer row indices without duplicates.
		 */
		String query;
		String[] columnNames = {"Description", "Amount", "VAT Amount"};
		Vector rows = new Vector();
		Vector keys = new Vector();
		Vector modifiedRows = new Vector();

		public OrderQuoteFinanceModel(){}

		public void executeQuery() throws Exception
		{
			// Reloading discards unsaved edits and the list of changed rows.
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();
			// Amounts are turned into display text in Params.amountFormat and kept in the model as
			// strings.
			LightAmountField lineAmount = new LightAmountField();
			LightAmountField vatAmount = new LightAmountField();
			lineAmount.setAmountFormat(Params.amountFormat);
			vatAmount.setAmountFormat(Params.amountFormat);
			
			query =
				 " select " +
				 "ID, " +
				 "Description, " +
				 "LineAmount, " +
				 "VATAmount " +
				 "from " +
				 "tblQuoteFinance " +
				 "where " +
				 "QuoteID = " + orderQuoteID + " and " +
				 "FinanceType = " + financeType;

			// At most one of these conditions matches, so a single ORDER BY clause is added.
			if (sortColumn == 0)
				query = query + " order by Description " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by LineAmount " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by VATAmount " + sortDirection;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next())
				{
					int ID = resultSet.getInt(1);
				 	String description = resultSet.getString(2);
				 	lineAmount.setAmount(resultSet.getFloat(3));
				 	vatAmount.setAmount(resultSet.getFloat(4));
				 	if (description!=null)description = description.trim();

					Vector newRow = new Vector();
					newRow.addElement(description);
					newRow.addElement(lineAmount.getText());
					newRow.addElement(vatAmount.getText());
					rows.addElement(newRow);
					Vector newKey = new Vector();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			try
			{
				// A null event makes JTable rebuild its columns as well as its rows; exceptions
				// thrown by listeners are ignored here.
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		 * Loads template lines the same way as executeQuery, but the template query has no ID
		 * column, so each row gets a null key and is treated as new.
		 */
		public void loadFromTemplate(long quoteTemplateID) throws Exception
		{
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();
			LightAmountField lineAmount = new LightAmountField();
			LightAmountField vatAmount = new LightAmountField();
			lineAmount.setAmountFormat(Params.amountFormat);
			vatAmount.setAmountFormat(Params.amountFormat);
			
			query = 
				" select " +
				"Description, " +
				"LineAmount, " +
				"VATAmount " +
				"from " +
				"tblQuoteTemplateFinance " +
				"where " +
				"QuoteTemplateID = " + quoteTemplateID + " and " +
				"FinanceType = " + financeType;
			
			if (sortColumn == 0)
				query = query + " order by Description " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by LineAmount " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by VATAmount " + sortDirection;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next())
				{
				 	String description = resultSet.getString(1);
				 	lineAmount.setAmount(resultSet.getFloat(2));
				 	vatAmount.setAmount(resultSet.getFloat(3));
				 	if (description!=null)
				 		description = description.trim();

					Vector newRow = new Vector();
					newRow.addElement(description);
					newRow.addElement(lineAmount.getText());
					newRow.addElement(vatAmount.getText());
					
					rows.addElement(newRow);
					Vector newKey = new Vector();
					newKey.addElement(null);
					keys.addElement(newKey);
				}
				
				resultSet.close();
			
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
			
			// Marking every loaded row as changed makes the next save insert them all under the
			// current quote.
			touchRows();
		}
		
		/**
		 * Resets local state only; no database statement is run.
		 */
		public void clear()
		{
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();
			try
			{
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		 * Indices at or past the insertion point are shifted up first so they keep pointing at the
		 * same rows. With modified rows [1, 3] and an insert at 2, the list becomes [1, 4] and
		 * then [1, 4, 2].
		 */
		public void addRow(int rowId)
		{
			for(int i=0; i < modifiedRows.size();i++)
			{
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			Vector newRow = new Vector();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector newKey = new Vector();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			// The blank row is marked changed, so save rejects it until a description and an
			// amount are entered.
			if (modifiedRows.indexOf(new Integer(rowId))<0)
				modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		 * A database delete runs only when the row has a key and a matching record exists under
		 * the current quote; unsaved rows are only removed locally.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				if (checkDBRow(rowId))
				{
					int ID = ((Integer) getKeyValueAt(rowId,0)).intValue();
					String delete =
						" delete " +
						"from " +
						"tblQuoteFinance " +
						"where " +
						"QuoteID = " + orderQuoteID + " and " +
						"ID = " + ID;

					try
					{
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}

			} catch (Exception e) {
				throw e;
			}

			// The deleted index is dropped and higher indices are lowered by one; modified rows
			// [0, 2, 5] with row 2 deleted become [0, 4].
			if (modifiedRows.indexOf(new Integer(rowId))>=0)
				modifiedRows.remove(new Integer(rowId));

			for(int i=0; i < modifiedRows.size();i++)
			{
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row -1), i);
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Unlike the other changes, this is a row event, so JTable keeps its column settings.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Works from the last row back so each index is still valid when deleteRow reaches it;
		 * saved rows are deleted from the database.
		 */
		public void deleteAllRows() throws Exception
		{
			for (int rowId=rows.size()-1; rowId >= 0;rowId--)
			{
				deleteRow(rowId);
			}
		}

		/**
		 * Writes every row listed in modifiedRows. Validation happens row by row inside the loop,
		 * so an error on a later row leaves earlier rows already written and the list not yet
		 * cleared.
		 */
		public void save() throws Exception
		{
			LightAmountField lineAmount = new LightAmountField();
			LightAmountField vatAmount = new LightAmountField();
			lineAmount.setAmountFormat(Params.amountFormat);
			vatAmount.setAmountFormat(Params.amountFormat);

			String saveStatement = "";
			for (int row=0; row < modifiedRows.size();row++)
			{
				int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();

				// A missing or empty description or amount aborts the save with a message; VAT
				// Amount may be blank.
				if ((String) getValueAt(rowId,0) == null || ((String) getValueAt(rowId,0)).equals(""))
					throw new Exception("Enter a description");

				if ((String) getValueAt(rowId,1) == null || ((String) getValueAt(rowId,1)).equals(""))
					throw new Exception("Enter an amount");

				// Each row starts from zero, so an amount that cannot be parsed, or a blank VAT
				// amount, is stored as 0.
				lineAmount.setAmount(0.0);
				vatAmount.setAmount(0.0);

				String description = (String) getValueAt(rowId,0);
				try
				{
					lineAmount.setAmount((String) getValueAt(rowId,1));
				} catch (Exception exception) {}
				try
				{
					vatAmount.setAmount((String) getValueAt(rowId,2));
				} catch (Exception exception) {}

				// The description is escaped by StringManager.SQLStringFormat and wrapped in
				// quotes before it goes into the statement text.
				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				
				int ID = 0;
				
				try
				{
					// checkDBRow asks the database rather than trusting the key, so a row whose
					// key was set but whose insert failed is inserted again on the next save.
					if (checkDBRow(rowId))
					{
						ID = ((Integer) getKeyValueAt(rowId,0)).intValue();
						saveStatement =
							" update " +
							"tblQuoteFinance " +
							"set " +
							"   Description = " + description + ", " +
							"	LineAmount = " + lineAmount.getAmount() + ", " +
							"	VATAmount = " + vatAmount.getAmount() + " " +
							"where " +
							"	QuoteID = " + orderQuoteID + " and " +
							"	ID = " + ID;
						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						try
						{
							// The new ID is stored in the row's key before the insert, so a later
							// save of the same row becomes an update.
							ID = getID();
							setKeyValueAt(new Integer(ID),rowId,0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement =
							" insert into tblQuoteFinance " +
							"   (QuoteID, ID, FinanceType, Description, LineAmount, VATAmount) " +
							"values " +
							"(" + orderQuoteID + "," + ID + "," + financeType + "," + description + "," + lineAmount.getAmount() + "," + vatAmount.getAmount() + ")";
						try
						{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// Cleared only after every listed row has been written.
			modifiedRows = new Vector();
		}

		/**
		 * A row with a null key returns false without querying; otherwise the result depends on a
		 * record with that ID existing under the current orderQuoteID.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			if (getKeyValueAt(rowId,0) != null)
			{
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try
				{
					String query =
						" select " +
						"0 " +
						"from " +
						"tblQuoteFinance " +
						"where " +
						"QuoteID = " + orderQuoteID + " and " +
						"ID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
			 	} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			}
			return DBrecord;
		}

		/**
		 * Returns one more than the highest ID for this quote. If the quote has no rows, max(ID)
		 * is SQL NULL, getInt reads it as 0, and the result is 1; with a highest ID of 7 it
		 * returns 8.
		 */
		private int getID() throws Exception
		{

			int ID = 0;

			try
			{
				String query =
					" select " +
					"max(ID) " +
					"from " +
					"tblQuoteFinance " +
					"where " +
					"QuoteID = " + orderQuoteID;

				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next())
					ID = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			ID = ID + 1;
			return ID;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if(columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		/**
		 * Every column holds formatted text, so each one reports String.
		 */
		public Class getColumnClass(int column)
		{
			if (column==0)
				return String.class;
			if (column==1)
				return String.class;
			if (column==2)
				return String.class;
			else
				return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector) keys.elementAt(aRow);
			return key .elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * The row is marked changed before validation, so a rejected amount still counts as a
		 * change.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row))<0)
				modifiedRows.addElement(new Integer(row));

			// Amount values are parsed and rewritten in the standard format. Text that cannot be
			// parsed shows an error, reopens the editor and leaves the old value in place.
			if (column == 1 || column == 2)
			{
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try
				{
					amnt.setAmount((String) value);
					value = amnt.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),	"Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			Vector dataRow = (Vector) rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			// Changing the line amount overwrites VAT with amount × defaultVATRate / 100; at rate
			// 20, an amount of 150 sets VAT to 30. Editing VAT directly leaves the amount alone,
			// and the nested call on column 2 does not recurse further.
			if (column == 1)
			{
				LightAmountField lineAmount = new LightAmountField();
				LightAmountField vatAmount = new LightAmountField();
				lineAmount.setAmountFormat(Params.amountFormat);
				vatAmount.setAmountFormat(Params.amountFormat);
				
				try
				{
					lineAmount.setAmount((String) getValueAt(row,1));
				} catch (Exception exception) {}
				vatAmount.setAmount(lineAmount.getAmount() * defaultVATRate / 100.0);
				setValueAt(vatAmount.getText(), row, 2);
			}
		}

		/**
		 * Adds every current row index not already listed, so the next save writes all rows.
		 */
		public void touchRows()
		{
			for (int i=0; i<rows.size();i++)
			{
				if (modifiedRows.indexOf(new Integer(i))<0)
					modifiedRows.addElement(new Integer(i));
			}
		}

		/**
		 * Reports whether any row index is waiting to be saved.
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}
	}
}
