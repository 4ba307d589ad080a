/*
 * Shows the quote templates stored for one vehicle make and model as a one-column table of
 * descriptions, and lets the user sort, open, add and delete them. The outer panel sets the make
 * and model filter and the sort state, then asks the inner model to requery. The model keeps three
 * structures side by side: rows hold the descriptions, keys hold the database IDs, and
 * modifiedRows holds the indexes of changed rows. Double-click or Enter opens a
 * QuoteTemplateDetails for one row. The public quoteTemplateAdded and quoteTemplateSaved methods
 * update the table in place and then clear the modified marks. Deleting a row removes its database
 * records before its in-memory entries.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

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

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
class QuoteTemplate extends JPanel {
	/**
	 * The model's query reads vehicleMakeID, vehicleModelID, sortColumn and sortDirection straight
	 * from this panel, so these fields must be set before find() runs.
	 */
	private QuoteTemplateModel quoteTemplateModel = new QuoteTemplateModel();
	private JTable quoteTemplateTable = new JTable( quoteTemplateModel );
	private JScrollPane quoteTemplateTableScrollPane = new JScrollPane( quoteTemplateTable );
	/**
	 * sortColumn is a model column index, and only 0 adds an order clause. sortDirection is either
	 * "asc" or "desc" and is pasted into the query as text.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
											  
	private KeyEvent lastKeyEvent;
	/**
	 * Both are kept up to date by the selection listener. selectedRow becomes -1 when the
	 * selection is emptied, and quoteTemplateDetail treats that as row 0.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * These are the filter keys for the query, and each new QuoteTemplateDetails receives them.
	 * clearFilter sets both to 0.
	 */
	private int vehicleMakeID;
	private int vehicleModelID;
	/**
	 * These read-only fields only show the make and model names passed to find(int, String, int,
	 * String).
	 */
	private TextField vehicleMake = new TextField(10);
	private TextField vehicleModel = new TextField(11);

	private EscapeDialog parentDialog;

	/**
	 * Stacks the filter row, the button row and the table vertically, with 8 and 5 pixel gaps
	 * between them. resultsTable wires the table's listeners before its scroll pane is placed.
	 */
	QuoteTemplate( EscapeDialog parentDialog ) {
		this.parentDialog = parentDialog;	
		JPanel filterPanel = setupFilterPanel();
		JPanel controlPanel = setupControlPanel();
		resultsTable();
		Box workBox = Box.createVerticalBox();                                                    
		Box filterBox = Box.createHorizontalBox();
		Box controlBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		filterBox.add( filterPanel );
		controlBox.add( controlPanel );
		detailBox.add( quoteTemplateTableScrollPane );		
		workBox.add( filterBox );
		workBox.add( Box.createVerticalStrut( 8 ) );
		workBox.add( controlBox );
		workBox.add( Box.createVerticalStrut( 5 ) );
		workBox.add( detailBox );
		add( workBox );
	}

	private JPanel setupFilterPanel() {
		vehicleMake.setEditable( false );
		vehicleMake.setBackground( Params.noEditColour );
		vehicleModel.setEditable( false );
		vehicleModel.setBackground( Params.noEditColour );
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		filterPanel.add( new JLabel( "Make: " ) );
		filterPanel.add( vehicleMake );
		filterPanel.add( new JLabel( "    Model: " ) );
		filterPanel.add( vehicleModel );
		return filterPanel;
	}

	/**
	 * Builds the 22-pixel icon buttons. Errors from delete are shown in an error dialog with their
	 * message, while add declares no checked exception.
	 */
	private JPanel setupControlPanel() {
		JButton add = new JButton( Images.addIcon );
		add.setMaximumSize( new Dimension( 22, 22 ) );
		add.setPreferredSize( new Dimension( 22, 22 ) );
		add.setToolTipText( "Add" );
		add.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				add();
			}
		});
		JButton delete = new JButton( Images.deleteIcon );                     
		delete.setMaximumSize( new Dimension( 22, 22 ) );
		delete.setPreferredSize( new Dimension( 22, 22 ) );
		delete.setToolTipText( "Delete" );
		delete.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {                             
				try {
					delete();
				} catch( Exception e ) {
					JOptionPane.showMessageDialog( parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				}
			}
		});	
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 3, 0 ) );
		controlPanel.add( add );
		controlPanel.add( delete );
		return controlPanel;
	}

	private void resultsTable() {
		quoteTemplateTable.setPreferredScrollableViewportSize( new Dimension( 400, 400 ) );
		setColumnSizes();
		setColumnCells();
		quoteTemplateTable.setShowHorizontalLines( false );
		JTableHeader th = quoteTemplateTable.getTableHeader();
		// Clicking the header of the current sort column flips the direction. Clicking any other
		// column restarts at ascending, and the data is then reloaded. For example, sortColumn
		// starts at 0 with "asc", so the first click on Description reloads in "desc" order and
		// the next click reloads in "asc".
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
			    TableColumnModel columnModel = quoteTemplateTable.getColumnModel();
			    int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
			    int column = quoteTemplateTable.convertColumnIndexToModel( viewColumn );	
				// getColumnIndexAtX returns -1 for a click beyond the last column, and that index
				// converts to -1, so such clicks are ignored.
				if ( e.getClickCount() == 1 && column != -1 ) {
					if ( column == sortColumn ) {
						if ( sortDirection.equals( "asc" ) ) {
							sortDirection = "desc";
						} else { 
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
		// The old value is stored before the new one so the Enter handler can still reach the row
		// the user was on.
		quoteTemplateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent e ) {
				previousSelectedRow = selectedRow;
				selectedRow = ( ( ListSelectionModel )e.getSource() ).getMinSelectionIndex();
			}
		});
		quoteTemplateTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				if ( e.getClickCount() == 2 ) {
					try {
						quoteTemplateDetail( selectedRow );
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog( parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		});
		// The table's own Enter binding moves the selection down one row before keyTyped fires.
		// previousSelectedRow therefore holds the row the user pressed Enter on.
		quoteTemplateTable.addKeyListener(new KeyAdapter() {
			public void keyTyped( KeyEvent ke ) {
				if ( ke.getKeyChar() == '\n' ) {
					try {
						quoteTemplateDetail( previousSelectedRow );
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog( parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		});		
	}

	/**
	 * Models that call fireTableChanged(null) make JTable rebuild its columns, which discards the
	 * width. For that reason this method runs again after every such change.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = quoteTemplateTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 400 );
	}

	/**
	 * The header's shared default renderer gets a centred tooltip. Column 0 gets a left-aligned
	 * MyDefaultCellRenderer. Like the width, this renderer is lost whenever the columns are
	 * rebuilt.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = quoteTemplateTable.getTableHeader().getDefaultRenderer();
			if ( headerRenderer instanceof DefaultTableCellRenderer ) {
				( ( DefaultTableCellRenderer )headerRenderer ).setToolTipText( "Quote Templates" );
				( ( DefaultTableCellRenderer )headerRenderer ).setHorizontalAlignment( JLabel.CENTER );
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Description" );
		renderer.setHorizontalAlignment( JLabel.LEFT );
		quoteTemplateTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );
	}

	/**
	 * Moves the viewport so the row's top-left corner sits at the viewport origin, which puts the
	 * row at the top of the view where scrolling allows.
	 */
	private void scrollRowToVisible( int row ) {
		JViewport viewport = quoteTemplateTableScrollPane.getViewport();
		Rectangle rect = quoteTemplateTable.getCellRect( row, 0, true );
		viewport.setViewPosition( rect.getLocation() );
		parentDialog.repaint();
	}

	/**
	 * A negative index, meaning nothing is selected, is mapped to row 0. The row index is passed
	 * to the detail window so that it can later be handed back to quoteTemplateSaved.
	 */
	private void quoteTemplateDetail( int rowID ) throws Exception {
		if ( rowID < 0 ) {
			rowID = 0;
		}
		// Key column 0 holds the record's ID as a Long.
		long quoteTemplateID = ( Long )quoteTemplateModel.getKeyValueAt( rowID, 0 );
		parentDialog.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		quoteTemplateTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		try {
			QuoteTemplateDetails quoteTemplateDetails = new QuoteTemplateDetails( this, parentDialog, vehicleMakeID, vehicleModelID );
			quoteTemplateDetails.find( rowID, quoteTemplateID );
		} catch( Exception e ) {
			parentDialog.setCursor( Cursor.getDefaultCursor() );		
			throw e;
		}
		parentDialog.setCursor( Cursor.getDefaultCursor() );
		setCursor( Cursor.getDefaultCursor() );
		quoteTemplateTable.setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Each entry is a vector of a Long ID followed by a String description. Each entry is inserted
	 * just below the lowest selected row, or at the top when nothing is selected. addRow fires a
	 * structure change, which clears the selection, so each new row becomes the only selection.
	 * For example, with row 2 selected, two entries land at rows 3 and 4 in their given order.
	 */
	public void quoteTemplateAdded( Vector<Vector<Object>> addedQuoteTemplates ) throws Exception {
		for ( int i = 0; i < addedQuoteTemplates.size(); i++ ) {
			Vector<Object> addedQuoteTemplate = addedQuoteTemplates.elementAt( i );
			long quoteTemplateID = ( Long )addedQuoteTemplate.elementAt( 0 );
			String description = ( String )addedQuoteTemplate.elementAt( 1 );
			int rowId = 0;
			if ( quoteTemplateTable.getSelectedRowCount() > 0 ) {
				rowId = quoteTemplateTable.getSelectedRow();
				rowId++;
			}
			// The new row begins with null description and null key, and addRow marks it as
			// modified.
			quoteTemplateModel.addRow( rowId );
			setColumnSizes();
			setColumnCells();
			// setKeyValueAt fires no event and marks nothing. setValueAt marks the row and fires a
			// cell update.
			quoteTemplateModel.setKeyValueAt( new Long( quoteTemplateID ), rowId, 0 );
			quoteTemplateModel.setValueAt( description, rowId, 0 );
			quoteTemplateTable.addRowSelectionInterval( rowId, rowId );
			scrollRowToVisible( rowId );
		}
		// save() only stops any open edit and empties the modified list, so these rows are not
		// reported as pending changes.
		save();
	}

	/**
	 * rowId is the index this panel gave the detail window. Only the description is refreshed, and
	 * the modified marks are then cleared.
	 */
	public void quoteTemplateSaved( Integer rowId, Long quoteTemplateID, String description ) throws Exception {
		try {
			quoteTemplateModel.setValueAt( description, rowId.intValue(), 0 );
			save();
		} catch( Exception e ) {
			parentDialog.setCursor( Cursor.getDefaultCursor() );		
			throw e;
		}
	}

	public void init() {
	}
	
	/**
	 * Resets the filter to IDs 0 and blank names without reloading the table.
	 */
	public void clearFilter() {
		vehicleMakeID = 0;
		vehicleModelID = 0;
		vehicleMake.setText( "" );
		vehicleModel.setText( "" );
	}

	/**
	 * The width and renderer are reapplied because the model's clear fires a full structure
	 * change.
	 */
	public void clear() {
		clearFilter();
		quoteTemplateModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find( int vehicleMakeID, String vehicleMake, int vehicleModelID, String vehicleModel ) {
		this.vehicleMakeID = vehicleMakeID;
		this.vehicleModelID = vehicleModelID;
		this.vehicleMake.setText( vehicleMake );
		this.vehicleModel.setText( vehicleModel );
		find();
	}
	
	/**
	 * Query errors are shown in a dialog instead of being thrown. The wait cursor is set on the
	 * dialog, the panel and the header while the query runs.
	 */
	public void find() {
		parentDialog.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		quoteTemplateTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		try {
			quoteTemplateModel.executeQuery();
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog( parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}
		setColumnSizes();
		setColumnCells();
		// An empty result resets the model and the columns. Otherwise the first row is selected
		// and the table takes focus, so keyboard navigation and Enter work at once.
		if ( quoteTemplateModel.getRowCount() < 1 ) {
			quoteTemplateModel.clear();
			quoteTemplateModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			quoteTemplateTable.addRowSelectionInterval( 0, 0 );
			quoteTemplateTable.requestFocus();
		}
		parentDialog.setCursor( Cursor.getDefaultCursor() );	
		setCursor( Cursor.getDefaultCursor() );
		quoteTemplateTable.getTableHeader().setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Any open cell edit is stopped first. A new detail window then gets the current make and
	 * model IDs and has its add called.
	 */
	public void add() {
		if ( quoteTemplateTable.isEditing() ) {
			( ( DefaultCellEditor )quoteTemplateTable.getCellEditor() ).stopCellEditing();
		}
		QuoteTemplateDetails quoteTemplateDetails = new QuoteTemplateDetails( this, parentDialog, vehicleMakeID, vehicleModelID );
		quoteTemplateDetails.add();
	}

	/**
	 * Deferred with invokeLater, so the selection, the editor and its focus are applied after the
	 * events already queued on the event thread.
	 */
	private void editCell( final int row, final int column ) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				quoteTemplateTable.clearSelection();
				quoteTemplateTable.addRowSelectionInterval( row, row );
				quoteTemplateTable.editCellAt( row, column );
				quoteTemplateTable.requestFocus();
				( ( DefaultCellEditor )quoteTemplateTable.getCellEditor( row, column ) ).getComponent().requestFocus();		
			}
		});
	}

	public void save() throws Exception {
		if ( quoteTemplateTable.isEditing() ) {
			( ( DefaultCellEditor )quoteTemplateTable.getCellEditor() ).stopCellEditing();
		}
		try {
			quoteTemplateModel.save();
		} catch( Exception e ) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Works from the highest selected index down, so each deletion leaves the indexes still to be
	 * processed unchanged. For example, with rows 1 and 3 selected, row 3 goes first. Had row 1
	 * gone first, the old row 3 would have moved to index 2. The indexes are copied before the
	 * loop because clearSelection changes the selection. Each row is committed on its own, so a
	 * failure stops the loop but keeps the deletions already done.
	 */
	public void delete() throws Exception {
		if ( quoteTemplateTable.isEditing() ) {
			( ( DefaultCellEditor )quoteTemplateTable.getCellEditor() ).stopCellEditing();
		}
		int rowId = 0;
		if ( quoteTemplateTable.getSelectedRowCount() > 0 ) {
			rowId = quoteTemplateTable.getSelectedRow();							 
			int[] selectRows = quoteTemplateTable.getSelectedRows();
			for ( int i = ( quoteTemplateTable.getSelectedRowCount() - 1 ); i >= 0; i-- ) {
				rowId = selectRows[i];
				try {
					quoteTemplateModel.deleteRow( rowId );
				} catch( Exception e ) {
					throw e;
				}	
				// After each deletion the row above the removed one is selected, or row 0 if the
				// top row was removed.
				if ( quoteTemplateModel.getRowCount() > 0 ) {
					quoteTemplateTable.clearSelection();
					if ( rowId == 0 ) {
						quoteTemplateTable.addRowSelectionInterval( 0, 0 );
					} else {
						quoteTemplateTable.addRowSelectionInterval( ( rowId - 1 ), ( rowId - 1 ) );
					}
				}
			}
		} else {
			throw new Exception( "No Row Selected" );
		}
	}
	
	public boolean modified() {
		return quoteTemplateModel.modified();
	}

	/**
	 * Index i of rows is a one-element vector holding the description. Index i of keys is a
	 * one-element vector holding a Long ID, or null for a row not yet given one. modifiedRows
	 * lists the changed row indexes without duplicates.
	 */
	class QuoteTemplateModel extends AbstractTableModel {
		String[] columnNames = { "Description" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		public QuoteTemplateModel() {
		}

		/**
		 * All three structures are replaced before the query runs. Each description is trimmed
		 * unless it is null. SQLExceptions are rethrown with their SQL state and vendor error code
		 * appended. fireTableChanged(null) tells JTable that the whole structure changed.
		 */
		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			String query =
				  " select ID,"
				+ "\t     Description"
				+ " from   tblQuoteTemplate"
				+ " where  VehicleMakeID = " + vehicleMakeID
				+ " and    VehicleModelID = " + vehicleModelID;
			if ( sortColumn == 0 ) {
				query += " order by Description " + sortDirection;	
			}
			try { 
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
				while ( resultSet.next() ) {
					long ID = resultSet.getLong( 1 );
					String description = resultSet.getString( 2 );
					if ( description != null ) {
						description = description.trim();
					}
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement( description );
					rows.addElement( newRow );
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement( new Long( ID ) );
					keys.addElement( newKey );
				}
				resultSet.close();	
			} catch ( SQLException ex ) {
				throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
			}			
			try {
				fireTableChanged( null );	
			} catch ( Exception e ) {}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged( null );
			} catch ( Exception e ) {}			
		}
		
		/**
		 * Marks at or after the insert point are shifted down one before the row is inserted. For
		 * example, marks {2, 5} with an insert at 3 become {2, 6}, and 3 is then added.
		 */
		public void addRow( int rowId ) {
			for ( int i = 0; i < modifiedRows.size(); i++ ) {
				int row = modifiedRows.elementAt( i ).intValue();
				if ( row >= rowId ) {
					modifiedRows.setElementAt( new Integer( row + 1 ), i );
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement( null );
			rows.insertElementAt( newRow, rowId );
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement( null );
			keys.insertElementAt( newKey, rowId );
			if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 ) {
				modifiedRows.addElement( new Integer( rowId ) );
			}
			try {
				fireTableChanged( null );	
			} catch ( Exception e ) {}
		}
		
		/**
		 * Database deletion happens only when checkDBRow finds the ID in tblQuoteTemplate. The
		 * four dependent tables are cleared first, then the template row itself, and all five
		 * statements are committed together. Any failure rolls back and rethrows before the
		 * in-memory lists are changed.
		 */
		public void deleteRow( int rowId ) throws Exception {
			try {
				if ( checkDBRow( rowId ) ) {
					long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
					String delete = 	
						  " delete from tblQuoteTemplateVehicleSpecification"
						+ " where  QuoteTemplateID = "	+ ID;
					try {
						DatabaseManager.executeUpdate( "db_statement", delete );
					} catch( SQLException ex ) {
						throw new Exception( ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
					}
					delete = 	
				     	  " delete from tblQuoteTemplateFinance"
				     	+ " where  QuoteTemplateID = "	+ ID;
					try {
						DatabaseManager.executeUpdate( "db_statement", delete );
					} catch( SQLException ex ) {
						throw new Exception( ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
					}
					delete = 	
						  " delete from tblQuoteTemplateContractHire"
				     	+ " where  QuoteTemplateID = "	+ ID;
					try {
						DatabaseManager.executeUpdate( "db_statement", delete );
					} catch( SQLException ex ) {
						throw new Exception( ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
					}
					delete = 	
						  " delete from tblQuoteTemplateLeasePurchase"
				     	+ " where  QuoteTemplateID = "	+ ID;
					try {
						DatabaseManager.executeUpdate( "db_statement", delete );
					} catch( SQLException ex ) {
						throw new Exception( ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
					}
					delete = 	
						  " delete from tblQuoteTemplate"
						+ " where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate( "db_statement", delete );
					} catch ( SQLException ex ) {
						throw new Exception( ex.getMessage() +" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
					}	
					DatabaseManager.commit( "db" );
				}
			} catch ( Exception e ) {
				try {
					DatabaseManager.rollback( "db" );
				} catch ( Exception e1 ) {}
				throw e;
			}
			// The row's own mark is dropped, and later marks are shifted up one. For example, {2,
			// 4, 6} with row 4 deleted becomes {2, 5}.
			if ( modifiedRows.indexOf( new Integer( rowId ) ) >= 0 ) {
				modifiedRows.remove( new Integer( rowId ) );
			}
			for ( int i = 0; i < modifiedRows.size(); i++ ) {
				int row = modifiedRows.elementAt( i ).intValue();
				if ( row > rowId ) {
					modifiedRows.setElementAt( new Integer( row - 1 ), i );
				}
			}
			rows.removeElementAt( rowId );
			keys.removeElementAt( rowId );
			// A rows-deleted event keeps JTable's columns, width and renderer, unlike
			// fireTableChanged(null).
			fireTableRowsDeleted( rowId, rowId );
		}

		/**
		 * Only forgets which rows changed; nothing is written to the database.
		 */
		public void save() throws Exception {
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A row with a null key returns false without a query. Otherwise it returns true only if a
		 * tblQuoteTemplate record with that ID exists.
		 */
		private boolean checkDBRow( int rowId ) throws Exception {
			boolean DBrecord = false;
			if ( getKeyValueAt( rowId, 0 ) != null ) {
				long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
				try {
					String query = 
						  " select 0"
						+ " from   tblQuoteTemplate"
						+ " where  ID = " + ID;
					ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );		
					if ( resultSet.next() ) {
						DBrecord = true;
					} 
					resultSet.close();
				} catch ( SQLException ex ) {
					throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
				}	
			}
			return DBrecord;				
		}
		
		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public String getColumnName( int column ) {
			if ( columnNames[column] != null ) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		@Override
		public Class getColumnClass( int column ) {
			if ( column == 0 ) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		/**
		 * No cell is editable in the table. Descriptions change only through setValueAt, called
		 * from quoteTemplateAdded and quoteTemplateSaved.
		 */
		@Override
		public boolean isCellEditable( int row, int column ) {
			return false;
		}
		
		/**
		 * Reads the keys vector at the same index as the row, and Vector.elementAt throws for an
		 * index out of range.
		 */
		public Object getKeyValueAt( int aRow, int aColumn ) {
			Vector<Object> key = keys.elementAt( aRow );
			return key.elementAt( aColumn );
		}	

		@Override
		public Object getValueAt( int aRow, int aColumn ) {
			Vector<Object> row = rows.elementAt( aRow );
			return row.elementAt( aColumn );
		}

		public void setKeyValueAt( Object value, int row, int column ) {
			Vector<Object> keyRow = keys.elementAt( row );
			keyRow.setElementAt( value, column );
		}
		
		/**
		 * Adds the row to modifiedRows only once, then stores the value and fires a single-cell
		 * update.
		 */
		@Override
		public void setValueAt( Object value, int row, int column ) { 
			if ( modifiedRows.indexOf( new Integer( row ) ) < 0 ) {
				modifiedRows.addElement( new Integer( row ) );
			}
			Vector<Object> dataRow = rows.elementAt( row );
			dataRow.setElementAt( value, column );
			fireTableCellUpdated( row, column );
		}
		
		/**
		 * Reports true while any row change since the last load, clear or save is still recorded.
		 */
		public boolean modified() {
			if ( modifiedRows.isEmpty() ) {
				return false;	
			} else {
				return true;
			}	
		}
	}
}
