/*
 * Shows standard letter names in a one-column table backed by an inner model that keeps names and
 * database IDs in parallel vectors. find reloads the model from tblStandardLetter, ordered by
 * sortColumn and sortDirection, which header clicks toggle. A selection listener tracks the
 * current and previous row, so a double click or Enter can open StandardLetterDetails with both
 * the row index and the ID. standardLetterAdded and standardLetterSaved insert or rename rows in
 * place without a fresh query. delete removes the selected rows, and removes them from the
 * database too when they carry an ID.
 */
package com.welrira.redkite;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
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

/**
 * Lists the standard letters of tblStandardLetter. A double click or Enter opens the letter in
 * StandardLetterDetails, add opens it empty, and delete removes the selected letters.
 */
@SuppressWarnings("serial")
class StandardLetter extends JPanel {
	private StandardLetterModel standardLetterModel = new StandardLetterModel();
	private JTable standardLetterTable = new JTable( standardLetterModel );
	private JScrollPane standardLetterTableScrollPane = new JScrollPane( standardLetterTable );
	/**
	 * Model column index used for ordering; 0 is the only column and the only one that produces an
	 * order by clause.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended as-is to the query.
	 */
	private String sortDirection = "asc";

	/**
	 * Lowest selected index, or -1 when nothing is selected.
	 */
	private int selectedRow = 0;
	/**
	 * The value selectedRow held before the latest selection change, used by Enter.
	 */
	private int previousSelectedRow = 0;

	/**
	 * resultsTable configures the table before it is placed, with a 30-pixel gap above it.
	 */
	StandardLetter() {
		resultsTable();
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		detailBox.add( standardLetterTableScrollPane );
		workBox.add( Box.createVerticalStrut( 30 ) );
		workBox.add( detailBox );
		add( workBox );
	}

	private void resultsTable() {
		standardLetterTable.setPreferredScrollableViewportSize( new Dimension( 400, 400 ) );
		setColumnSizes();
		setColumnCells();
		standardLetterTable.setShowHorizontalLines( false );
		JTableHeader th = standardLetterTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				TableColumnModel columnModel = standardLetterTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and the conversion
				// keeps -1, so such clicks are ignored.
				int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
				int column = standardLetterTable.convertColumnIndexToModel( viewColumn );
				if ( e.getClickCount() == 1 && column != -1 ) {
					// Clicking the current sort column flips its direction, while a new column
					// always starts ascending. For example, column 0 ascending becomes descending
					// on a click.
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
					// Sorting is done by re-querying the database, not in memory.
					find();
				}
			}
		});
		standardLetterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent e ) {
				previousSelectedRow = selectedRow;
				selectedRow = ( ( ListSelectionModel )e.getSource() ).getMinSelectionIndex();
			}
		});
		standardLetterTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				// The first click of the pair has already updated selectedRow.
				if ( e.getClickCount() == 2 ) {
					try {
						standardLetterDetail( selectedRow );
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		});
		standardLetterTable.addKeyListener(new KeyAdapter() {
			// Enter has already moved the selection down one row, so the letter is the previous row.
			public void keyTyped( KeyEvent ke ) {
				if ( ke.getKeyChar() == '\n' ) {
					try {
						standardLetterDetail( previousSelectedRow );
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		});
	}

	/**
	 * JTable rebuilds its columns when the model fires a null change event, dropping widths and
	 * renderers. So this method and setColumnCells are re-run after every such event.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = standardLetterTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 400 );
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = standardLetterTable.getTableHeader().getDefaultRenderer();
		// The cast is guarded because the look and feel may supply a different renderer type.
		if ( headerRenderer instanceof DefaultTableCellRenderer ) {
			( ( DefaultTableCellRenderer )headerRenderer ).setToolTipText( "Standard Letters" );
			( ( DefaultTableCellRenderer )headerRenderer ).setHorizontalAlignment( JLabel.CENTER );
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Standard letter name" );
		renderer.setHorizontalAlignment( JLabel.LEFT );
		standardLetterTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );
	}

	/**
	 * Moves the viewport so the row's top-left corner sits at its origin.
	 */
	private void scrollRowToVisible( int row ) {
		JViewport viewport = standardLetterTableScrollPane.getViewport();
		Rectangle rect = standardLetterTable.getCellRect( row, 0, true );
		viewport.setViewPosition( rect.getLocation() );
		Params.frame.repaint();
	}

	/**
	 * A negative index (no selection) falls back to row 0. On an empty table the key lookup
	 * throws, and the caller's catch shows the message. The wait cursor is restored in finally
	 * even if opening the details fails.
	 */
	private void standardLetterDetail( int rowID ) throws Exception {
		if ( rowID < 0 ) {
			rowID = 0;
		}
		long standardLetterID = ( Long )standardLetterModel.getKeyValueAt( rowID, 0 );
		Params.frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		try {
			StandardLetterDetails standardLetterDetails = new StandardLetterDetails( this );
			standardLetterDetails.find( rowID, standardLetterID );
		} finally {
			Params.frame.setCursor( Cursor.getDefaultCursor() );
		}
	}

	/**
	 * Each entry is {Long ID, String name}. Every entry goes just below the selected row, or to
	 * the top when nothing is selected. addRow clears the selection and the new row is then
	 * selected, so entries stay in order. For example, with row 3 selected, two entries land at 4
	 * and 5.
	 */
	public void standardLetterAdded( Vector<Vector<Object>> addedStandardLetters ) throws Exception {
		for ( int i = 0; i < addedStandardLetters.size(); i++ ) {
			Vector<Object> addedStandardLetter = addedStandardLetters.elementAt( i );
			long standardLetterID = ( Long )addedStandardLetter.elementAt( 0 );
			String name = ( String )addedStandardLetter.elementAt( 1 );
			int rowId = 0;
			if ( standardLetterTable.getSelectedRowCount() > 0 ) {
				rowId = standardLetterTable.getSelectedRow();
				rowId++;
			}
			standardLetterModel.addRow( rowId );
			setColumnSizes();
			setColumnCells();
			// The key is written after the rebuild, and setKeyValueAt fires no event.
			standardLetterModel.setKeyValueAt( new Long( standardLetterID ), rowId, 0 );
			standardLetterModel.setValueAt( name, rowId, 0 );
			standardLetterTable.addRowSelectionInterval( rowId, rowId );
			scrollRowToVisible( rowId );
		}
	}

	/**
	 * Only the displayed name at rowId changes; the row keeps the ID it already holds.
	 */
	public void standardLetterSaved( Integer rowId, Long standardLetterID, String name ) throws Exception {
		standardLetterModel.setValueAt( name, rowId.intValue(), 0 );
	}

	public void init() {
		find();
	}

	public void clear() {
		standardLetterModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * A query error is shown, and the table is still refreshed from whatever the model holds. An
	 * empty result sets a status message; otherwise the first row is selected and focused.
	 */
	public void find() {
		Params.frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		try {
			standardLetterModel.executeQuery();
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}
		setColumnSizes();
		setColumnCells();
		if ( standardLetterModel.getRowCount() < 1 ) {
			Params.navigation.setStatus( "No matching entries found" );
		} else {
			standardLetterTable.addRowSelectionInterval( 0, 0 );
			standardLetterTable.requestFocus();
		}
		Params.frame.setCursor( Cursor.getDefaultCursor() );
		setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Opens the details for a new, empty letter.
	 */
	public void add() {
		StandardLetterDetails standardLetterDetails = new StandardLetterDetails( this );
		standardLetterDetails.add();
	}

	/**
	 * Selected rows are processed from last to first so earlier indices stay valid. For example,
	 * with rows 2 and 5 selected, deleting 2 first would shift 5 to 4. After each removal, the row
	 * above (or row 0) is selected. With nothing selected, an exception is thrown.
	 */
	public void delete() throws Exception {
		if ( standardLetterTable.getSelectedRowCount() > 0 ) {
			int[] selectRows = standardLetterTable.getSelectedRows();
			for ( int i = ( selectRows.length - 1 ); i >= 0; i-- ) {
				int rowId = selectRows[i];
				standardLetterModel.deleteRow( rowId );
				if ( standardLetterModel.getRowCount() > 0 ) {
					standardLetterTable.clearSelection();
					if ( rowId == 0 ) {
						standardLetterTable.addRowSelectionInterval( 0, 0 );
					} else {
						standardLetterTable.addRowSelectionInterval( ( rowId - 1 ), ( rowId - 1 ) );
					}
				}
			}
		} else {
			throw new Exception( "No Row Selected" );
		}
	}

	class StandardLetterModel extends AbstractTableModel {
		String[] columnNames = { "Standard Letter" };
		/**
		 * rows and keys are parallel: the name in rows, the ID in keys.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		public StandardLetterModel() {
		}

		/**
		 * Both vectors are replaced before the query runs. Names are trimmed and nulls kept. SQL
		 * failures are rethrown with SQL state and error code.
		 */
		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			String query =
				  " select ID,"
				+ "\t     Name"
				+ " from   tblStandardLetter";
			if ( sortColumn == 0 ) {
				query += " order by Name " + sortDirection;
			}
			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
				while ( resultSet.next() ) {
					long ID = resultSet.getLong( 1 );
					String name = resultSet.getString( 2 );
					if ( name != null ) {
						name = name.trim();
					}
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement( name );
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
				// A null event tells the table its structure changed, and exceptions from
				// listeners are swallowed.
				fireTableChanged( null );
			} catch ( Exception e ) {}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged( null );
			} catch ( Exception e ) {}
		}

		/**
		 * Inserts a placeholder row with a null name and a null key; rowId may equal the row count
		 * to append.
		 */
		public void addRow( int rowId ) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement( null );
			rows.insertElementAt( newRow, rowId );
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement( null );
			keys.insertElementAt( newKey, rowId );
			try {
				fireTableChanged( null );
			} catch ( Exception e ) {}
		}

		public void deleteRow( int rowId ) throws Exception {
			// A row with a null key was never saved, so it is only dropped from the model.
			// Otherwise the database delete runs first, and if it fails the row stays in the
			// table.
			if ( getKeyValueAt( rowId, 0 ) != null ) {
				long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
				try {
					PreparedStatement delete = DatabaseManager.db.prepareStatement(
						  " delete from tblStandardLetter"
						+ " where  ID = ?" );
					delete.setLong( 1, ID );
					delete.executeUpdate();
					delete.close();
				} catch ( SQLException ex ) {
					throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
				}
			}
			rows.removeElementAt( rowId );
			keys.removeElementAt( rowId );
			// A row event does not rebuild columns, so sizes and renderers survive.
			fireTableRowsDeleted( rowId, rowId );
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
			return columnNames[column];
		}

		@Override
		public Class getColumnClass( int column ) {
			return String.class;
		}

		@Override
		public boolean isCellEditable( int row, int column ) {
			return false;
		}

		public Object getKeyValueAt( int aRow, int aColumn ) {
			Vector<Object> key = keys.elementAt( aRow );
			return key.elementAt( aColumn );
		}

		@Override
		public Object getValueAt( int aRow, int aColumn ) {
			Vector<Object> row = rows.elementAt( aRow );
			return row.elementAt( aColumn );
		}

		/**
		 * Fires no event because keys are not displayed.
		 */
		public void setKeyValueAt( Object value, int row, int column ) {
			Vector<Object> keyRow = keys.elementAt( row );
			keyRow.setElementAt( value, column );
		}

		@Override
		public void setValueAt( Object value, int row, int column ) {
			Vector<Object> dataRow = rows.elementAt( row );
			dataRow.setElementAt( value, column );
			// Repaints only the changed cell.
			fireTableCellUpdated( row, column );
		}
	}
}
