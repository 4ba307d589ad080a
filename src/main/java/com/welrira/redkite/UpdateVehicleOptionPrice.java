/*
 * Provides an editable two-column grid of product codes and prices, with buttons to insert and
 * remove rows. Rows live in an inner AbstractTableModel as Vectors of two cells. When a price edit
 * is committed, the price is reformatted through LightAmountField with the application amount
 * format, and input it rejects reopens the editor. A full-table change event makes JTable rebuild
 * its columns, so each such change is followed by setColumnSizes and setColumnCells to restore
 * widths, renderers and editors. Tab in either editor moves editing to the other column of the
 * selected row, and getRowCount and getValueAt expose the rows to other code.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class UpdateVehicleOptionPrice extends JPanel
{
    private UpdateVehicleOptionPriceModel   updateVehicleOptionPriceModel   = new UpdateVehicleOptionPriceModel();
    private JTable                          updateVehicleOptionPriceTable   = new JTable( updateVehicleOptionPriceModel );
    private JScrollPane               updateVehicleOptionPriceTableScrollPane = new JScrollPane( updateVehicleOptionPriceTable );
    /**
     * Holds the key event that a cell editor's listener is handling; it is set back to null after
     * Tab is handled.
     */
    private KeyEvent                        lastKeyEvent;
	
	UpdateVehicleOptionPrice()
	{
        resultsTable();
        setLayout( new BorderLayout( 0, 10 ));
        add( setupControlPanel(), BorderLayout.NORTH );
        add( updateVehicleOptionPriceTableScrollPane, BorderLayout.CENTER );
    }
	
	private JPanel setupControlPanel()
	{
		JButton add = new JButton( Images.addIcon );
        add.setMaximumSize( new Dimension( 22, 22 ));
        add.setPreferredSize( new Dimension( 22, 22 ));
        add.setToolTipText( "Add" );
		add.addActionListener( new ActionListener()
                                {
                                    @Override
                                    public void actionPerformed( ActionEvent ae )
                                    {
                                        add();
                                    }
                                });

		JButton delete = new JButton( Images.deleteIcon );
        delete.setMaximumSize( new Dimension( 22, 22 ));
        delete.setPreferredSize( new Dimension( 22, 22 ));
        delete.setToolTipText( "Delete" );
		delete.addActionListener( new ActionListener()
                                    {
                                        @Override
                                        public void actionPerformed( ActionEvent ae )
                                        {
                                            // delete throws when no row is selected, and its
                                            // message is shown here as an error dialog.
                                            try
                                            {
                                                delete();
                                            }
                                            
                                            catch( Exception e )
                                            {
                                                JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                                            }
                                        }
                                    });

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ));
		controlPanel.add( add    );
		controlPanel.add( delete );

        return controlPanel;
    }
	
    private void resultsTable()
	{
		// A preferred viewport of 180 by 300 pixels sets the default visible area; the column
		// widths of 100 and 80 add up to the same 180.
		updateVehicleOptionPriceTable.setPreferredScrollableViewportSize( new Dimension( 180, 300 ));
		setColumnSizes();
		setColumnCells();
		updateVehicleOptionPriceTable.setShowHorizontalLines( false );
	}

	private void setColumnSizes()
	{
		TableColumn column = null;

        column = updateVehicleOptionPriceTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 100 );

        column = updateVehicleOptionPriceTable.getColumnModel().getColumn( 1 );
		column.setPreferredWidth( 80 );
    }
	
    private void setColumnCells()
	{
		// The header renderer is changed only when it is a DefaultTableCellRenderer, since the
		// casts below need that type.
		TableCellRenderer headerRenderer = updateVehicleOptionPriceTable.getTableHeader().getDefaultRenderer();
		if( headerRenderer instanceof DefaultTableCellRenderer )
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Vehicle Option Prices" );
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( JLabel.CENTER );
        }

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Product code" );
		renderer.setHorizontalAlignment( SwingConstants.LEFT );
		updateVehicleOptionPriceTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );
			
		TextField productCode = new TextField();
		productCode.setFont( productCode.getFont().deriveFont( 11.0f ));
			
		CellEditor editor = new CellEditor( productCode );
		// Params.editTableCellClickCount decides how many clicks open the editor.
		editor.setClickCountToStart( Params.editTableCellClickCount );
		editor.addKeyListener(	new KeyAdapter()
                                {
                                    public void keyPressed( KeyEvent ke )
                                    {
                                        lastKeyEvent = ke;
        	
                                        // Tab is consumed so the table's own Tab handling does not
                                        // run, and editing moves to the price column of the
                                        // selected row with or without Shift.
                                        if(( ke != null ) && ( ke.getKeyChar() == '\t' ))
                                        {
                                            ke.consume();
                			
                                            if( lastKeyEvent.isShiftDown())
                                                editCell( updateVehicleOptionPriceTable.getSelectedRow(), 1 );
                                            else
                                                editCell( updateVehicleOptionPriceTable.getSelectedRow(), 1 );
                                            lastKeyEvent = null;
                                        }
                                    }
                                });
		// Editors belong to the current column objects, which is why setColumnCells is called
		// again after any change that rebuilds the columns.
		updateVehicleOptionPriceTable.getColumnModel().getColumn( 0 ).setCellEditor( editor );

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Vehicle option price" );
		renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        updateVehicleOptionPriceTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );
			
        AmountField vehicleOptionPrice = new AmountField();
        vehicleOptionPrice.setAmountFormat( Params.amountFormat );
        vehicleOptionPrice.setFont( vehicleOptionPrice.getFont().deriveFont( 11.0f ));
			
		// Column 1 gets its own AmountField editor and key listener, separate from column 0's.
		editor = new CellEditor( vehicleOptionPrice );
		editor.setClickCountToStart( Params.editTableCellClickCount );
		editor.addKeyListener(	new KeyAdapter()
                                {
                                    public void keyPressed( KeyEvent ke )
                                    {
                                        lastKeyEvent = ke;
        	
                                        // Tab from the price editor moves editing back to the
                                        // product code column of the selected row, with or without
                                        // Shift.
                                        if(( ke !=null ) && ( ke.getKeyChar() == '\t' ))
                                        {
                                            ke.consume();
                			
                                            if( lastKeyEvent.isShiftDown())
                                                editCell( updateVehicleOptionPriceTable.getSelectedRow(), 0 );
                                            else
                                                editCell( updateVehicleOptionPriceTable.getSelectedRow(), 0 );
                                            lastKeyEvent = null;
                                        }
                                    }
                                });
		updateVehicleOptionPriceTable.getColumnModel().getColumn( 1 ).setCellEditor( editor );
    }
		
	private void scrollRowToVisible( int row )
	{
        JViewport viewport = updateVehicleOptionPriceTableScrollPane.getViewport();
		// Moves the viewport to the row's top-left corner, so the row is shown at the top as far
		// as the view can scroll; the main frame is then repainted.
		Rectangle rect = updateVehicleOptionPriceTable.getCellRect( row, 0, true );
		viewport.setViewPosition( rect.getLocation());
        Params.frame.repaint();
    }

	private void editCell( final int row, final int column )
	{
		// Queued so it runs after the current event, such as a key press or a commit, has finished
		// and the table has handled any model change. It selects only the given row, starts
		// editing the cell and moves focus into the editor so typing goes there. The cast requires
		// the column's editor to be a DefaultCellEditor.
		EventQueue.invokeLater( new Runnable()
                                {
                                    public void run()
                                    {
                                        updateVehicleOptionPriceTable.clearSelection();
                                        updateVehicleOptionPriceTable.addRowSelectionInterval( row, row );
                                        updateVehicleOptionPriceTable.editCellAt( row, column );
                
                                        updateVehicleOptionPriceTable.requestFocus();
                                        (( DefaultCellEditor )updateVehicleOptionPriceTable.getCellEditor( row, column )).getComponent().requestFocus();
                                    }
                                });
    }
	
	public void menuInit()
	{
	}

	public void init()
	{
	}

	public void clearFilter()
	{
    }
	
	public void clear()
	{
		// Emptying the model sends a full-table change that rebuilds the columns, so their sizes
		// and editors are applied again.
		clearFilter();
		updateVehicleOptionPriceModel.clear();
		setColumnSizes();
		setColumnCells();
	}

    public void find()
    {
    }
	
	public void add()
	{
		// An open editor is committed first, so its text reaches setValueAt before the rows shift.
		if( updateVehicleOptionPriceTable.isEditing())
			(( DefaultCellEditor )updateVehicleOptionPriceTable.getCellEditor()).stopCellEditing();
		
		// The new row goes below the selected row, or at the top when nothing is selected; with
		// row 2 selected it is inserted at index 3.
		int rowId = 0;
		
		if( updateVehicleOptionPriceTable.getSelectedRowCount() > 0 )
		{
			rowId = updateVehicleOptionPriceTable.getSelectedRow();
            rowId++;
		}
	
		// The model fires a full-table change, which clears the selection and rebuilds the
		// columns, hence the next two calls.
		updateVehicleOptionPriceModel.addRow( rowId );
		setColumnSizes();
		setColumnCells();

		// Selects the new row, scrolls it into view and opens its product code editor.
		updateVehicleOptionPriceTable.addRowSelectionInterval( rowId, rowId );
		scrollRowToVisible( rowId );

		editCell( rowId, 0 );
	}
	
	public void delete() throws Exception
	{
		// An open edit is committed before any rows are removed.
		if( updateVehicleOptionPriceTable.isEditing())
			(( DefaultCellEditor )updateVehicleOptionPriceTable.getCellEditor()).stopCellEditing();	
	
		// With no selection nothing is removed, and the "No Row Selected" exception goes back to
		// the caller.
		if( updateVehicleOptionPriceTable.getSelectedRowCount() > 0 )
		{
			int rowId = updateVehicleOptionPriceTable.getSelectedRow();
	
			int[] selectRows = updateVehicleOptionPriceTable.getSelectedRows();
						
			// Rows are removed from the highest index down so the indices still to be removed stay
			// valid. With rows 1 and 3 selected, row 3 goes first, then row 1. selectRows is read
			// once, so reselecting inside the loop does not change which rows are removed.
			for( int i = updateVehicleOptionPriceTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
		
				try
				{
					updateVehicleOptionPriceModel.deleteRow( rowId );
				}
				
				catch( Exception e )
				{
                    throw e;
				}

				// After each removal, if rows remain, the selection moves to the row above the
				// removed one, or to row 0 when row 0 was removed. Removing the last remaining row
				// leaves nothing selected.
				if( updateVehicleOptionPriceModel.getRowCount() > 0 )
				{
					updateVehicleOptionPriceTable.clearSelection();
							
					if( rowId == 0 )
						updateVehicleOptionPriceTable.addRowSelectionInterval( 0, 0 );
					else
						updateVehicleOptionPriceTable.addRowSelectionInterval( rowId-1, rowId-1 );
				}
			}
		}
		else
			throw new Exception( "No Row Selected" );
	}

    public int getRowCount()
    {
        return updateVehicleOptionPriceModel.getRowCount();
    }
	
	/**
	 * Reads straight from the model: column 0 is the product code and column 1 the formatted
	 * price, and a new row holds null in both until edited.
	 */
	public Object getValueAt( int aRow, int aColumn )
	{
	    return updateVehicleOptionPriceModel.getValueAt( aRow, aColumn );
    }
			
    /**
     * Stores each row as a Vector of two cells in a Vector that the table reads directly.
     */
    class UpdateVehicleOptionPriceModel extends AbstractTableModel
    {
        String[] columnNames = { "Product Code",
                                 "Price" };

        Vector<Vector<Object>>   rows = new Vector<>();

        public UpdateVehicleOptionPriceModel()
        {
        }

        public void clear()
        {
            // Swaps in a new list, and the null event tells JTable that the whole table changed.
            // An exception raised while notifying listeners is ignored.
            rows = new Vector<>();

            try{ fireTableChanged( null ); }
            catch( Exception e ){}
        }

        public void addRow( int rowId )
	{
            // New rows start with null in both cells.
            Vector<Object> newRow = new Vector<>();
            newRow.addElement( null );
            newRow.addElement( null );

            // insertElementAt throws if rowId is past the end; add only passes 0 or the selected
            // row plus one, which is at most the row count.
            rows.insertElementAt( newRow, rowId );
		
            try
            {
                fireTableChanged( null );
            }

            catch( Exception e ){}
	}
	
	public void deleteRow( int rowId ) throws Exception
	{
			rows.removeElementAt( rowId );
			
			// A row-deletion event rather than a full change keeps the existing columns, so delete
			// needs no column reset.
			fireTableRowsDeleted( rowId, rowId );
        }
		
		public int getColumnCount()
		{
			return columnNames.length;
        }
		
		public int getRowCount()
		{
			return rows.size();
        }
		
		public String getColumnName( int column )
		{
            if( columnNames[column] != null )
				return columnNames[column];
			else
                return "";
        }
			
		public Class getColumnClass( int column )
		{
			// Both columns report String, so the table treats their values as text.
			if( column == 0 )
				return String.class;

			if( column == 1 )
				return String.class;
			
			return Object.class;
		}
		
		public boolean isCellEditable( int row, int column )
		{
			return true;
        }
		
		public Object getValueAt( int aRow, int aColumn )
		{
			Vector<Object> row = ( rows.elementAt( aRow ));	
			return row.elementAt( aColumn );
        }
			
		public void setValueAt( Object value, int row, int column )
		{
            // A price edit is parsed with the application amount format and stored as the field's
            // formatted text, while product codes are stored as typed. On a parse failure the
            // error is shown, the editor reopens on the same cell and the old value stays.
            if( column == 1 )
            {
                LightAmountField price = new LightAmountField();
                price.setAmountFormat( Params.amountFormat );
                
                try
                {
                    price.setAmount(( String )value );
                    value = price.getText();
                }
                
                catch( Exception ex )
                {
                    JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                    editCell( row, column );
                    return;
                }
            }
            
            Vector<Object> dataRow = rows.elementAt( row );
			dataRow.setElementAt( value, column );
			// Notifies listeners of this one cell only, so the columns are kept.
			fireTableCellUpdated( row, column );
        }
    }
}
