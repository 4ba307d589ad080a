/*
 * Shows, edits, copies and deletes the option rows stored in tblVehicleOption for one vehicle
 * make, one model and one option type, and opens a dialog for the parts linked to an option. init
 * fills the copy-from make and model combo boxes, and find with a make and model loads the table
 * through the inner table model. Header clicks, Tab moves between cells, and the add, delete and
 * copy buttons all act on that model or re-query it. The model keeps row values, row IDs and the
 * indices of edited rows in parallel vectors, and save turns the edited rows into updates or
 * inserts under one commit. Deleting a row and copying from another vehicle each commit on their
 * own, and the parts dialog saves the table before it opens.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class VehicleOption extends JPanel
{
	/**
	 * Owner for the error messages raised while loading makes and models; the other error messages
	 * use Params.frame.
	 */
	private EscapeDialog parentDialog;
	/**
	 * Option type; it filters every tblVehicleOption query and is written into the Type column of
	 * each insert, concatenated as a plain decimal number.
	 */
	private byte type;

	private VehicleOptionModel vehicleOptionModel;
	private JTable vehicleOptionTable;
	private JScrollPane vehicleOptionTableScrollPane;
	/**
	 * Model column index (0 to 5) that executeQuery maps to an ORDER BY column; sortDirection
	 * holds "asc" or "desc" and is appended to the query as it is.
	 */
	private int sortColumn;
	private String sortDirection;
	/**
	 * Key event most recently seen by a cell editor; it is set at the start of each key handler
	 * and reset to null after a Tab move.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected row index, kept by the selection listener; it is -1 while nothing is
	 * selected. vehicleOptionParts reads it to choose the option.
	 */
	private int selectedRow;

	/**
	 * IDs of the vehicle whose options are shown; new and copied rows are inserted under these
	 * IDs, and clearFilter sets both to 0.
	 */
	private int vehicleMakeID;
	private int vehicleModelID;
	/**
	 * Read-only fields that show the target make and model names; find copies the names into them
	 * and vehicleOptionParts reuses them in the dialog description.
	 */
	private TextField vehicleMake;
	private TextField vehicleModel;

	private JComboBox copyFromVehicleMake;
	private JComboBox copyFromVehicleModel;
	private JButton copyFromVehicle;
	/**
	 * Parallel lists: index i of the IDs, the names and the combo box items describe the same make
	 * or model. Index 0 is always a blank entry with ID 0.
	 */
	private Vector<Integer> vehicleMakeIDs;
	private Vector<String> vehicleMakeNames;
	private Vector<Integer> vehicleModelIDs;
	private Vector<String> vehicleModelNames;
	/**
	 * Type-approved flag for each entry in vehicleModelNames, at the same index; the blank entry
	 * is false.
	 */
	private Vector<Boolean> vehicleModelTypeApproved;
	/**
	 * Combo index of the make whose models are loaded, so the make listener reloads models only
	 * when the selection really changes.
	 */
	private int currMakeIndex;

	/**
	 * Every field is created before the setup methods run, because their listeners and layouts
	 * refer to these objects. The copy-from combo boxes stay empty until init is called.
	 */
	VehicleOption(EscapeDialog parentDialog, byte type)
	{
		vehicleOptionModel = new VehicleOptionModel();
		vehicleOptionTable = new JTable(vehicleOptionModel);
		vehicleOptionTableScrollPane = new JScrollPane(vehicleOptionTable);
		sortColumn = 0;
		sortDirection = "asc";
		selectedRow = 0;

		vehicleMake = new TextField(12);
		vehicleModel = new TextField(14);

		copyFromVehicleMake = new JComboBox();
		copyFromVehicleModel = new JComboBox();
		vehicleMakeIDs = new Vector<Integer>();
		vehicleMakeNames = new Vector<String>();
		vehicleModelIDs = new Vector<Integer>();
		vehicleModelNames = new Vector<String>();
		vehicleModelTypeApproved = new Vector<Boolean>();
		currMakeIndex = 0;

		this.type = type;
		this.parentDialog = parentDialog;

		// Builds the filter panel, the button panel and the configured table, then stacks them
		// vertically with 8 px and 5 px gaps.
		JPanel filterPanel = setupFilterPanel();
		JPanel controlPanel = setupControlPanel();
		resultsTable();

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box controlBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		controlBox.add(controlPanel);
		detailBox.add(vehicleOptionTableScrollPane);

		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(8));
		workBox.add(controlBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);

		add(workBox);
	}

	/**
	 * Sets up the read-only target fields, the copy-from combo boxes with their listeners and the
	 * Copy button, and lays them out as two rows.
	 */
	private JPanel setupFilterPanel()
	{
		vehicleMake.setEditable(false);
		vehicleMake.setBackground(Params.noEditColour);
		vehicleModel.setEditable(false);
		vehicleModel.setBackground(Params.noEditColour);

		copyFromVehicleMake.setEditable(false);
		copyFromVehicleMake.setBackground(Color.white);
		copyFromVehicleMake.setFont(copyFromVehicleMake.getFont().deriveFont(Font.PLAIN));
		// Reloads the model list when a different make is chosen.
		copyFromVehicleMake.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getSelectedIndex is -1 while removeAllItems empties the box, and it equals
				// currMakeIndex when the same make is chosen again, so both cases skip the query.
				if((copyFromVehicleMake.getSelectedIndex() >= 0)
				 && (copyFromVehicleMake.getSelectedIndex() != currMakeIndex))
				{
					try
					{
						getVehicleModels();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentDialog, ex.getMessage(),
						 "Error", JOptionPane.ERROR_MESSAGE);
					}

					// Updated even when loading failed, so the same make is not retried until
					// another one is picked.
					currMakeIndex = copyFromVehicleMake.getSelectedIndex();
				}
			}
		});

		// The custom renderer and editor colour each model name by its type-approved flag, in the
		// list and in the closed box.
		copyFromVehicleModel.setRenderer(new VehicleModelComboBoxRenderer());
		copyFromVehicleModel.setEditor(new VehicleModelComboBoxEditor());
		copyFromVehicleModel.setEditable(false);
		copyFromVehicleModel.setBackground(Color.white);
		copyFromVehicleModel.setFont(copyFromVehicleModel.getFont().deriveFont(Font.PLAIN));
		copyFromVehicleModel.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A blank or unknown name gives false, so the text takes the make box's foreground
				// colour.
				boolean typeApproved = getVehicleModelTypeApproved((String) copyFromVehicleModel.getSelectedItem());
				if(typeApproved)
					copyFromVehicleModel.setForeground(Params.typeApprovedModelColor);
				else
					copyFromVehicleModel.setForeground(copyFromVehicleMake.getForeground());
			}
		});

		copyFromVehicle = new JButton("Copy");
		copyFromVehicle.setMnemonic('P');
		copyFromVehicle.setPreferredSize(new Dimension(65, 21));
		// copyFromVehicle re-queries the table on success; any failure, SQL or otherwise, arrives
		// here as a message.
		copyFromVehicle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
			 	{
					copyFromVehicle();
			 	}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Top row shows the target vehicle; the titled bottom row picks the source vehicle to copy
		// from.
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel1.add(new JLabel("  Make: "));
		filterPanel1.add(vehicleMake);
		filterPanel1.add(new JLabel("    Model: "));
		filterPanel1.add(vehicleModel);

		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel2.add(new JLabel(" Make: "));
		filterPanel2.add(copyFromVehicleMake);
		filterPanel2.add(new JLabel("    Model: "));
		filterPanel2.add(copyFromVehicleModel);
		filterPanel2.add(new JLabel("    "));
		filterPanel2.add(copyFromVehicle);
		filterPanel2.setBorder(new TitledBorder("Copy from vehicle:"));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout(0, 5));
		filterPanel.add(filterPanel1, BorderLayout.NORTH);
		filterPanel.add(filterPanel2, BorderLayout.SOUTH);

		return filterPanel;
	}

	private JPanel setupControlPanel()
	{
		// Two 22 by 22 icon buttons; add throws no checked exception, so only delete needs a try
		// block.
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
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(add);
		controlPanel.add(delete);

		return controlPanel;
	}

	private void resultsTable()
	{
		// A viewport width of 540 matches the sum of the column widths set in setColumnSizes.
		vehicleOptionTable.setPreferredScrollableViewportSize(new Dimension(540, 390));
		setColumnSizes();
		setColumnCells();
		vehicleOptionTable.setShowHorizontalLines(false);

		vehicleOptionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getMinSelectionIndex gives -1 for an empty selection, so selectedRow can be -1
				// after clearSelection or a model rebuild.
				selectedRow = (((ListSelectionModel)e.getSource()).getMinSelectionIndex());
			}
		});

		JTableHeader th = vehicleOptionTable.getTableHeader();
		// Header clicks set the sort column and direction, then reload through find.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = vehicleOptionTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = vehicleOptionTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX returns -1 when the click is past the last column. Clicking
				// the sorted column again flips the direction, and a new column starts ascending.
				// The re-query would discard unsaved edits, so it is skipped while any are pending.
				if((e.getClickCount() == 1) && (column != -1) && vehicleOptionModel.modifiedRows.isEmpty())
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
	}

	/**
	 * Widths 80 + 80 + 200 + 80 + 50 + 50 = 540 px. This must run again after every
	 * fireTableChanged(null), because JTable treats a null event as a structure change and
	 * rebuilds its columns from the model.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = vehicleOptionTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = vehicleOptionTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = vehicleOptionTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);

		column = vehicleOptionTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = vehicleOptionTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(50);

		column = vehicleOptionTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(50);
	}

	/**
	 * Fits each column with its own renderer (tooltip and alignment) and an editor around an
	 * 11-point field. It runs again after each column rebuild, since the rebuilt columns have lost
	 * these settings.
	 */
	private void setColumnCells()
	{
		// The header's default renderer is shared by all columns, so one tooltip and centred text
		// apply to the whole header.
		TableCellRenderer headerRenderer = vehicleOptionTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle Options");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		// Column 0 holds the product code, left aligned.
		vehicleOptionTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField productCode = new TextField();
		productCode.setFont(productCode.getFont().deriveFont(11.0F));
		CellEditor editor = new CellEditor(productCode);
		// Editing starts after the number of clicks set in Params.editTableCellClickCount.
		editor.setClickCountToStart(Params.editTableCellClickCount);

		// Tab moves editing to the next column and Shift+Tab to the previous one, wrapping at both
		// ends; from column 0, Tab opens column 1 and Shift+Tab opens column 5 on the same row.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						// Consumed so the key does not also reach the component's own Tab handling
						// after editCell has queued the move.
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 5);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 1);

						// Cleared so a later handler does not see this Tab press.
						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cost code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		// Column 1 holds the cost code, centred; the save validation does not require it.
		vehicleOptionTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextField costCode = new TextField();
		costCode.setFont(costCode.getFont().deriveFont(11.0F));
		editor = new CellEditor(costCode);
		editor.setClickCountToStart(Params.editTableCellClickCount);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();
						// From column 1, Shift+Tab goes back to 0 and Tab goes on to 2.
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 0);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 2);

						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle option");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		// Column 2 holds the description; save rejects a blank value.
		vehicleOptionTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		TextField vehicleOption = new TextField();
		vehicleOption.setFont(vehicleOption.getFont().deriveFont(11.0F));
		editor = new CellEditor(vehicleOption);
		editor.setClickCountToStart(Params.editTableCellClickCount);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();
						// From column 2, Shift+Tab goes to 1 and Tab to 3.
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 1);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 3);

						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(2).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle option price");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		AmountField vehicleOptionPrice = new AmountField();
		// Price edits use Params.amountFormat, the same format setValueAt and executeQuery use for
		// this column.
		vehicleOptionPrice.setAmountFormat(Params.amountFormat);
		vehicleOptionPrice.setFont(vehicleOptionPrice.getFont().deriveFont(11.0F));
		editor = new CellEditor(vehicleOptionPrice);
		editor.setClickCountToStart(Params.editTableCellClickCount);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						// From column 3, Shift+Tab goes to 2 and Tab to 4.
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 2);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 4);

						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(3).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle option points");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		// Column 4 holds points and is edited in a NumberField, matching the LightNumberField
		// parsing in setValueAt.
		NumberField vehicleOptionPoints = new NumberField();
		vehicleOptionPoints.setFont(vehicleOptionPoints.getFont().deriveFont(11.0F));
		editor = new CellEditor(vehicleOptionPoints);
		editor.setClickCountToStart(Params.editTableCellClickCount);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();
						// From column 4, Shift+Tab goes to 3 and Tab to 5.
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 3);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 5);

						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(4).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Vehicle option weight");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		vehicleOptionTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		// No amount format is set for weight, so the field uses its own default, as do the weight
		// fields elsewhere here.
		AmountField vehicleOptionWeight = new AmountField();
		vehicleOptionWeight.setFont(vehicleOptionWeight.getFont().deriveFont(11.0F));
		editor = new CellEditor(vehicleOptionWeight);
		editor.setClickCountToStart(Params.editTableCellClickCount);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
					if(ke.getKeyChar() == '\t')
					{
						ke.consume();
						// From column 5, Shift+Tab goes to 4 and Tab wraps to column 0.
						if(lastKeyEvent.isShiftDown())
							editCell(vehicleOptionTable.getSelectedRow(), 4);
						else
							editCell(vehicleOptionTable.getSelectedRow(), 0);

						lastKeyEvent = null;
					}
			}
		});

		vehicleOptionTable.getColumnModel().getColumn(5).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the top-left corner of the row's first cell is at the top of the view,
	 * then repaints the frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = vehicleOptionTableScrollPane.getViewport();
		Rectangle rect = vehicleOptionTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	private void editCell(final int row, final int column)
	{
		// Queued on the event queue so editing starts after the current event (a key press, a
		// button click or a rejected setValueAt) has finished; starting it inside that event would
		// be overtaken by the event's own handling.
		EventQueue.invokeLater(new Runnable()
		{
		 	public void run()
		 	{
				vehicleOptionTable.editCellAt(row, column);
				vehicleOptionTable.requestFocus();
				((DefaultCellEditor)vehicleOptionTable.getCellEditor(row, column)).
				 getComponent().requestFocus();
			}
		});
	}

	/**
	 * Rebuilds the make combo box and its parallel ID and name lists from tblVehicleMake in name
	 * order, with a blank entry with ID 0 first.
	 */
	private void getVehicleMakes() throws Exception
	{
		copyFromVehicleMake.removeAllItems();
		vehicleMakeIDs.removeAllElements();
		vehicleMakeNames.removeAllElements();
		copyFromVehicleMake.addItem(""); vehicleMakeIDs.addElement(new Integer(0)); vehicleMakeNames.addElement("");

		String query =
		 " select ID," +
		 "	 Name" +
		 " from	tblVehicleMake" +
		 " order by Name";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int vehicleMakeID = resultSet.getInt(1);
				String vehicleMakeName = resultSet.getString(2);

				// Names are trimmed before storing, so lookups by the combo text match the stored
				// names.
				if(vehicleMakeName != null) vehicleMakeName = vehicleMakeName.trim();

				copyFromVehicleMake.addItem(vehicleMakeName);
				vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
				vehicleMakeNames.addElement(vehicleMakeName);
			}

			// Query errors are rethrown as one Exception carrying the message, the SQL state and
			// the vendor error code.
			resultSet.close();
		}
		catch (SQLException ex)
		{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		// The preferred width is never less than 100 px and the height is fixed at 21.
		int width = (int) copyFromVehicleMake.getPreferredSize().getWidth();
		if(width < 100) width = 100;
		copyFromVehicleMake.setPreferredSize(new Dimension(width, 21));
	}

	/**
	 * Linear search of the loaded make names; the first equal name wins. Null, blank and unknown
	 * names all return 0.
	 */
	private int getVehicleMakeID(String vehicleMakeName)
	{
		int vehicleMakeID = 0;

		if(vehicleMakeName == null || vehicleMakeName.equals("")) return vehicleMakeID;

		for(int i = 0; i < vehicleMakeNames.size(); i++)
		{
			if(vehicleMakeName.equals(vehicleMakeNames.elementAt(i)))
			{
				vehicleMakeID = vehicleMakeIDs.elementAt(i).intValue();
				break;
			}
		}

		return vehicleMakeID;
	}

	/**
	 * Rebuilds the model combo box and its three parallel lists, listing only the chosen make's
	 * models, or every model when no make is chosen.
	 */
	private void getVehicleModels() throws Exception
	{
		copyFromVehicleModel.removeAllItems();
		vehicleModelIDs.removeAllElements();
		vehicleModelNames.removeAllElements();
		vehicleModelTypeApproved.removeAllElements();
		// The blank placeholder at index 0 has ID 0 and is not type approved.
		copyFromVehicleModel.addItem(""); vehicleModelIDs.addElement(new Integer(0));
		vehicleModelNames.addElement(""); vehicleModelTypeApproved.addElement(new Boolean(false));

		String query =
		 " select ID,	" +
		 " Name," +
		 " TypeApproved" +
		 " from	tblVehicleModel";

		String whereClause = null;
		// Index 0 is the blank make and -1 means no selection, so only a real make adds the
		// VehicleMakeID condition.
		if(copyFromVehicleMake.getSelectedIndex() > 0)
		{
			if(whereClause == null)
				whereClause = " where	VehicleMakeID = " +
				 getVehicleMakeID((String) copyFromVehicleMake.getSelectedItem());
			else
				whereClause += " and	VehicleMakeID = " +
				 getVehicleMakeID((String) copyFromVehicleMake.getSelectedItem());
		}

		if(whereClause != null) query += whereClause;
		query += " order by Name";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int vehicleModelID = resultSet.getInt(1);
				String vehicleModelName = resultSet.getString(2);
				String typeApvd = resultSet.getString(3);

				if(vehicleModelName != null) vehicleModelName = vehicleModelName.trim();
				boolean typeApproved = false;
				// Only the exact text "T" marks a model as type approved; null and any other value
				// count as not approved.
				if(typeApvd != null && typeApvd.equals("T")) typeApproved = true;

				copyFromVehicleModel.addItem(vehicleModelName);
				vehicleModelIDs.addElement(new Integer(vehicleModelID));
				vehicleModelNames.addElement(vehicleModelName);
				vehicleModelTypeApproved.addElement(new Boolean(typeApproved));
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		int width = (int) copyFromVehicleModel.getPreferredSize().getWidth();
		if(width < 100) width = 100;
		copyFromVehicleModel.setPreferredSize(new Dimension(width, 21));
	}

	/**
	 * Same lookup as getVehicleMakeID, over the model lists; returns 0 for null, blank or unknown
	 * names.
	 */
	private int getVehicleModelID(String vehicleModelName)
	{
		int vehicleModelID = 0;

		if(vehicleModelName == null || vehicleModelName.equals("")) return vehicleModelID;

		for(int i = 0; i < vehicleModelNames.size(); i++)
		{
			if(vehicleModelName.equals(vehicleModelNames.elementAt(i)))
			{
				vehicleModelID = vehicleModelIDs.elementAt(i).intValue();
				break;
			}
		}

		return vehicleModelID;
	}

	/**
	 * Returns the flag stored at the index of the first equal model name, or false for null, blank
	 * or unknown names.
	 */
	private boolean getVehicleModelTypeApproved(String vehicleModelName)
	{
		boolean typeApproved = false;

		if(vehicleModelName == null || vehicleModelName.equals("")) return typeApproved;

		for(int i = 0; i < vehicleModelNames.size(); i++)
		{
			if(vehicleModelName.equals(vehicleModelNames.elementAt(i)))
			{
				typeApproved = vehicleModelTypeApproved.elementAt(i).booleanValue();
				break;
			}
		}

		return typeApproved;
	}

	/**
	 * Duplicates every option of the current type from the combo-selected vehicle onto the vehicle
	 * being shown, including fresh copies of each linked part, then commits once and reloads the
	 * table.
	 */
	private void copyFromVehicle() throws Exception
	{
		// Formatting fields reused for every row read, so each number is written back in its
		// configured format.
		LightAmountField price = new LightAmountField();
		price.setAmountFormat(Params.amountFormat);
		LightNumberField points = new LightNumberField();
		LightAmountField weight = new LightAmountField();
		LightAmountField quantity = new LightAmountField();
		quantity.setAmountFormat(Params.quantityFormat);
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(Params.amountFormat);
		LightAmountField totalCost = new LightAmountField();
		totalCost.setAmountFormat(Params.amountFormat);

		// Source rows come from the combo selections; a blank make or model looks up as ID 0.
		String query =
		 " select ID," +
		 "		ProductCode," +
		 "		CostCode," +
		 "		Description," +
		 "		Price," +
		 "		Points," +
		 "		Weight" +
		 " from	 tblVehicleOption" +
		 " where	Type = " + type +
		 " and	VehicleMakeID = " + getVehicleMakeID((String) copyFromVehicleMake.getSelectedItem()) +
		 " and	VehicleModelID = " + getVehicleModelID((String) copyFromVehicleModel.getSelectedItem());

		try
		{
			// The outer result set stays open on db_statement2 and the part query uses
			// db_statement3, while every insert goes through db_statement, so none of the open
			// result sets is on the handle used inside the loops.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			while(resultSet.next())
			{
				long vehicleOptionID = resultSet.getLong(1);
				String productCode = resultSet.getString(2);
				String costCode = resultSet.getString(3);
				String description = resultSet.getString(4);
				price.setAmount(resultSet.getFloat(5));
				points.setNumber(resultSet.getInt(6));
				weight.setAmount(resultSet.getFloat(7));

				// Text values are escaped and quoted; a null stays null and concatenates as the
				// word null, which the database reads as NULL.
				if(productCode != null) productCode = "'" +
				 StringManager.SQLStringFormat(productCode.trim()) + "'";
				if(costCode != null) costCode = "'" +
				 StringManager.SQLStringFormat(costCode.trim()) + "'";
				if(description != null) description = "'" +
				 StringManager.SQLStringFormat(description.trim()) + "'";

				// Each copy gets a new ID and is filed under the target vehicleMakeID and
				// vehicleModelID fields, not under the source vehicle.
				long ID = IDGenerator.getID("tblVehicleOption", "ID");
				String saveStatement =
				 " insert into tblVehicleOption" +
				 "	 (ID," +
				 "	 Type," +
				 "	 VehicleMakeID," +
				 "	 VehicleModelID," +
				 "	 ProductCode," +
				 "	 CostCode," +
				 "	 Description," +
				 "	 Price," +
				 "	 Points," +
				 "	 Weight)" +
				 " values (" +
				 ID + "," +
				 type + "," +
				 vehicleMakeID + "," +
				 vehicleModelID + "," +
				 productCode + "," +
				 costCode + "," +
				 description + "," +
				 price.getAmount() + "," +
				 points.getNumber() + "," +
				 weight.getAmount() + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);

				// Parts are reached through the tblVehicleOptionPart link rows of the source
				// option.
				String query2 =
				 " select tblPart.ProductCode," +
				 "		tblPart.CostCode," +
				 "		tblPart.Description," +
				 "		tblPart.UnitCost," +
				 "		tblPart.Quantity," +
				 "		tblPart.TotalCost" +
				 " from	 tblVehicleOptionPart," +
				 "	 	tblPart" +
				 " where	tblPart.ID = tblVehicleOptionPart.PartID" +
				 " and	tblVehicleOptionPart.VehicleOptionID = " + vehicleOptionID;

				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
				while(resultSet2.next())
				{
					String partProductCode = resultSet2.getString(1);
					String partCostCode = resultSet2.getString(2);
					String partDescription = resultSet2.getString(3);
					unitCost.setAmount(resultSet2.getFloat(4));
					quantity.setAmount(resultSet2.getFloat(5));
					totalCost.setAmount(resultSet2.getFloat(6));

					if(partProductCode != null) partProductCode = "'" +
					 StringManager.SQLStringFormat(partProductCode.trim()) + "'";
					if(partCostCode != null) partCostCode = "'" +
					 StringManager.SQLStringFormat(partCostCode.trim()) + "'";
					if(partDescription != null) partDescription = "'" +
					 StringManager.SQLStringFormat(partDescription.trim()) + "'";

					// Every part is duplicated as a new tblPart row and then linked to the new
					// option, so the copy shares no part rows with the source.
					long partID = IDGenerator.getID("tblPart", "ID");
					saveStatement =
					 " insert into tblPart" +
					 "	 (ID," +
					 "	 ProductCode," +
					 "	 CostCode," +
					 "	 Description," +
					 "	 UnitCost," +
					 "	 Quantity," +
					 "	 TotalCost)" +
					 " values (" +
					 partID + "," +
					 partProductCode + "," +
					 partCostCode + "," +
					 partDescription + "," +
					 unitCost.getAmount() + "," +
					 quantity.getAmount() + "," +
					 totalCost.getAmount() + ")";

					DatabaseManager.executeUpdate("db_statement", saveStatement);

					saveStatement =
					 " insert into tblVehicleOptionPart" +
					 "	 (VehicleOptionID," +
					 "	 PartID)" +
					 " values (" +
					 ID + "," +
					 partID + ")";

					DatabaseManager.executeUpdate("db_statement", saveStatement);
				}

				resultSet2.close();
			}

			resultSet.close();

			// One commit covers all the copied options, parts and links; nothing is committed
			// before this point.
			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			// Rollback errors are ignored so the original failure is the one reported.
			try
			{DatabaseManager.rollback("db");}
			catch (Exception e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{DatabaseManager.rollback("db");}
			catch (Exception e) {}
			throw ex;
		}

		// Reached only when the copy succeeded.
		find();
	}

	/**
	 * Opens a dialog to edit the parts of the selected option. The table is saved first, because a
	 * new row has no ID until save inserts it and stores its key, and that ID is what the dialog
	 * loads.
	 */
	public void vehicleOptionParts()
	{
		try
		{save();}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
			 "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// With no rows there is no option to open, so the user is asked to add one.
		if(vehicleOptionModel.getRowCount() < 1)
		{
			JOptionPane.showMessageDialog(Params.frame, "Add an item",
			 "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Uses the row kept by the selection listener; the description combines make, model and
		// the option description for the dialog.
		long vehicleOptionID = ((Long) vehicleOptionModel.getKeyValueAt(selectedRow, 0)).longValue();
		String description = vehicleMake.getText() + " " + vehicleModel.getText() +
		 " " + (String) vehicleOptionModel.getValueAt(selectedRow, 2);

		final VehicleOptionPart vehicleOptionParts = new VehicleOptionPart();
		vehicleOptionParts.init();

		final EscapeDialog vehicleOptionPartsDialog = new EscapeDialog(Params.frame, "Vehicle Item Parts", true);
		vehicleOptionPartsDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			// When the parts panel reports changes, the user is asked whether to save; a failed
			// save only shows the message.
			public void windowClosing(WindowEvent e)
			{
				if(vehicleOptionParts.modified())
				{
					int option = JOptionPane.showConfirmDialog(Params.frame,
					 "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION,
					 JOptionPane.QUESTION_MESSAGE);

					if(option == JOptionPane.YES_OPTION)
					{
						try
						{vehicleOptionParts.save();}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							 "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}

			public void windowClosed(WindowEvent e)
			{
				if(vehicleOptionParts.modified())
				{
					int option = JOptionPane.showConfirmDialog(Params.frame,
					 "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION,
					 JOptionPane.QUESTION_MESSAGE);

					if(option == JOptionPane.YES_OPTION)
					{
						try
						{vehicleOptionParts.save();}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							 "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});

		// Ok closes the dialog only after the parts are saved; on failure the dialog stays open
		// with the error.
		JButton ok = new JButton("Ok");
		ok.setPreferredSize(new Dimension(80, 25));
		ok.setToolTipText("Save the changes");
		ok.setMnemonic('O');
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					vehicleOptionParts.save();
					vehicleOptionPartsDialog.dispose();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// On Yes a failed save returns early and keeps the dialog open; on No the parts
				// panel is cleared before the dialog closes.
				if(vehicleOptionParts.modified())
				{
					int option = JOptionPane.showConfirmDialog(Params.frame,
					 "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION,
					 JOptionPane.QUESTION_MESSAGE);

					if(option == JOptionPane.YES_OPTION)
					{
						try
						{vehicleOptionParts.save();}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							 "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					else
						vehicleOptionParts.clear();
				}

				vehicleOptionPartsDialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		// Two rows with 5 px between them stack Ok above Cancel.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		// The parts panel is anchored at the top, and the button column sits 10 px to its right.
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(vehicleOptionParts, constraints);
		dialogPanel.add(vehicleOptionParts);
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(buttonPanel, constraints);
		dialogPanel.add(buttonPanel);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		vehicleOptionPartsDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		vehicleOptionPartsDialog.pack();

		// Centres the dialog. A dialog taller than the screen is placed as if it were half the
		// screen high: on a 1080 px screen a 1200 px dialog counts as 540, giving y = (1080 - 540)
		// / 2 = 270. The clamped size only feeds this position.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = vehicleOptionPartsDialog.getSize();
		if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		vehicleOptionPartsDialog.setLocation((screenSize.width - dialogSize.width) / 2,
		 (screenSize.height - dialogSize.height) / 2);

		// Parts are loaded before the dialog becomes visible.
		vehicleOptionParts.find(vehicleOptionID, description);

		vehicleOptionPartsDialog.setVisible(true);
	}

	/**
	 * Fills the make combo box, then the models for its current selection; a failure is shown over
	 * parentDialog.
	 */
	public void init()
	{
		try
		{
			getVehicleMakes();
			getVehicleModels();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentDialog, ex.getMessage(),
			 "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Resets the target vehicle to IDs 0 and blank names; the table is left as it is.
	 */
	public void clearFilter()
	{
		vehicleMakeID = 0;
		vehicleModelID = 0;
		vehicleMake.setText("");
		vehicleModel.setText("");
	}

	/**
	 * Empties the table as well; the column set-up is reapplied because the model's clear rebuilds
	 * the columns.
	 */
	public void clear()
	{
		clearFilter();
		vehicleOptionModel.clear();

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Sets the target vehicle, then reloads the table for it.
	 */
	public void find(int vehicleMakeID, String vehicleMake, int vehicleModelID, String vehicleModel)
	{
		this.vehicleMakeID = vehicleMakeID;
		this.vehicleModelID = vehicleModelID;
		this.vehicleMake.setText(vehicleMake);
		this.vehicleModel.setText(vehicleModel);

		find();
	}

	public void find()
	{
		// The wait cursor is set on the frame, this panel and the table header, and restored on
		// all three at the end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		vehicleOptionTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A query error is shown and the method goes on, so the cursors are always restored.
		try
		{vehicleOptionModel.executeQuery();}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
			 "Error", JOptionPane.ERROR_MESSAGE);
		}

		// executeQuery fires a null change event, which rebuilds the columns, so sizes, renderers
		// and editors are applied again.
		setColumnSizes();
		setColumnCells();

		if(vehicleOptionModel.getRowCount() < 1)
		{
			vehicleOptionModel.clear();
			vehicleOptionModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			// The rebuild also cleared the selection, so the first row is selected again to give
			// selectedRow a valid value.
			vehicleOptionTable.addRowSelectionInterval(0, 0);
			vehicleOptionTable.requestFocus();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		vehicleOptionTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected,
	 * then selects it, scrolls to it and starts editing its product code.
	 */
	public void add()
	{
		// A pending edit is committed first so its value lands in the right row before the indices
		// shift.
		if(vehicleOptionTable.isEditing())
			((DefaultCellEditor)vehicleOptionTable.getCellEditor()).stopCellEditing();

		int row = 0;
		if(vehicleOptionTable.getSelectedRowCount() > 0)
		{
			row = vehicleOptionTable.getSelectedRow();
			row++;
		}

		vehicleOptionModel.addRow(row);

		// addRow fires a null change event, so the column set-up is reapplied before the new row
		// is selected.
		setColumnSizes();
		setColumnCells();

		vehicleOptionTable.addRowSelectionInterval(row, row);
		scrollRowToVisible(row);
		editCell(row, 0);
	}

	/**
	 * Stops any edit so the typed value reaches the model, saves the edited rows and commits. Any
	 * failure rolls back and is rethrown, with SQL errors wrapped to carry their state and code.
	 */
	public void save() throws Exception
	{
		if(vehicleOptionTable.isEditing())
			((DefaultCellEditor)vehicleOptionTable.getCellEditor()).stopCellEditing();

		try
		{
			vehicleOptionModel.save();

			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			try
			{DatabaseManager.rollback("db");}
			catch (Exception e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			try
			{DatabaseManager.rollback("db");}
			catch (Exception e1) {}
			throw e;
		}

		// The save itself fires no table events; the column set-up is reapplied here anyway.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row; throws "No Row Selected" when there is none.
	 */
	public void delete() throws Exception
	{
		if(vehicleOptionTable.isEditing())
			((DefaultCellEditor)vehicleOptionTable.getCellEditor()).stopCellEditing();

		int row = 0;
		if(vehicleOptionTable.getSelectedRowCount() > 0)
		{
			row = vehicleOptionTable.getSelectedRow();
			int[] selectRows = vehicleOptionTable.getSelectedRows();
			// Going from the last selected row to the first keeps the indices still to be deleted
			// valid. For selected rows 1 and 3, row 3 goes first and the selection moves to 2,
			// then row 1 goes and the selection moves to 0.
			for(int i = vehicleOptionTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				row = selectRows[i];

				try
				{vehicleOptionModel.deleteRow(row);}
				catch (Exception e)
				{throw e;}

				if(vehicleOptionModel.getRowCount() > 0)
				{
					vehicleOptionTable.clearSelection();
					if(row == 0)
						vehicleOptionTable.addRowSelectionInterval(0, 0);
					else
						vehicleOptionTable.addRowSelectionInterval(row - 1, row - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row has edits not yet saved.
	 */
	public boolean modified()
	{
		return vehicleOptionModel.modified();
	}

	/**
	 * Draws each model name in the drop-down list, using the type-approved colour for approved
	 * models and the make field's colour for the rest.
	 */
	class VehicleModelComboBoxRenderer extends JLabel implements ListCellRenderer
	{
		public VehicleModelComboBoxRenderer()
		{
			// A JLabel paints its background only when opaque, and the selection highlight needs
			// that.
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setText((String)value);
			boolean typeApproved = getVehicleModelTypeApproved((String) value);
			if(typeApproved)
				setForeground(Params.typeApprovedModelColor);
			else
				setForeground(vehicleMake.getForeground());
	
			if(isSelected)
				setBackground(list.getSelectionBackground());
			else
				setBackground(list.getBackground());

			return this;
		}
	}

	/**
	 * Label shown in the closed model combo box. It holds the chosen item and colours it the same
	 * way the renderer does; nothing can be typed into it.
	 */
	class VehicleModelComboBoxEditor extends JLabel implements ComboBoxEditor
	{
		private Object item;

		VehicleModelComboBoxEditor()
		{
			setBackground(Color.white);
		}

		public Component getEditorComponent()
		{
			return this;
		}

		/**
		 * Stores the item and shows its text in the colour matching its type-approved flag.
		 */
		public void setItem(Object item)
		{
			boolean typeApproved = getVehicleModelTypeApproved((String) item);
			if(typeApproved)
				setForeground(Params.typeApprovedModelColor);
			else
				setForeground(vehicleMake.getForeground());

			this.item = item;
			setText((String)item);
		}

		public Object getItem()
		{
			return item;
		}

		/**
		 * Empty, since the label has no text to select and fires no action events.
		 */
		public void selectAll()
		{
		}

		public void addActionListener(ActionListener l)
		{
		}

		public void removeActionListener(ActionListener l)
		{
		}
	}

	/**
	 * Table model holding each row's six display strings in rows, the database ID of each row at
	 * the same index in keys, and the indices of edited rows in modifiedRows. The three change
	 * together in executeQuery, addRow, deleteRow and clear.
	 */
	class VehicleOptionModel extends AbstractTableModel
	{
		String[] columnNames = {"Product Code", "Cost Code", "Description", "Price", "Points", "Weight"};
		/**
		 * Each row is a Vector of six display strings, in the order of columnNames.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Each key is a one-element Vector holding the row's ID as a Long, or null for a row not
		 * yet saved.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Row indices edited or added since the last load or save, with no duplicates; addRow and
		 * deleteRow shift them when rows move.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public VehicleOptionModel()
		{
		}

		/**
		 * Replaces all rows with the options of the current type and target vehicle, sorted as
		 * chosen, and drops any pending edits.
		 */
		public void executeQuery() throws Exception
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			LightAmountField price = new LightAmountField();
			price.setAmountFormat(Params.amountFormat);
			LightNumberField points = new LightNumberField();
			LightAmountField weight = new LightAmountField();

			// Filters on the outer type, vehicleMakeID and vehicleModelID fields.
			String query =
			 " select ID," +
			 "		ProductCode," +
			 "		CostCode," +
			 "		Description," +
			 "		Price," +
			 "		Points," +
			 "		Weight" +
			 " from	 tblVehicleOption" +
			 " where	Type = " + type +
			 " and	VehicleMakeID = " + vehicleMakeID +
			 " and	VehicleModelID = " + vehicleModelID;

			// At most one branch matches; a sortColumn outside 0 to 5 leaves the query unsorted.
			if(sortColumn == 0)
				query += " order by ProductCode " + sortDirection;
			if(sortColumn == 1)
				query += " order by CostCode " + sortDirection;
			if(sortColumn == 2)
				query += " order by Description " + sortDirection;
			if(sortColumn == 3)
				query += " order by Price " + sortDirection;
			if(sortColumn == 4)
				query += " order by Points " + sortDirection;
			if(sortColumn == 5)
				query += " order by Weight " + sortDirection;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while(resultSet.next())
				{
					long ID = resultSet.getLong(1);
					String productCode = resultSet.getString(2);
					String costCode = resultSet.getString(3);
					String description = resultSet.getString(4);
					price.setAmount(resultSet.getFloat(5));
					points.setNumber(resultSet.getInt(6));
					weight.setAmount(resultSet.getFloat(7));

					// Text columns are trimmed, and the number columns are stored as the formatted
					// text of the fields.
					if(productCode != null) productCode = productCode.trim();
					if(costCode != null) costCode = costCode.trim();
					if(description != null) description = description.trim();

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(costCode);
					newRow.addElement(description);
					newRow.addElement(price.getText());
					newRow.addElement(points.getText());
					newRow.addElement(weight.getText());
					rows.addElement(newRow);

					// The key is added at the same index as its row, keeping both lists aligned.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

			// A null event tells JTable that the structure changed, so it clears the selection and
			// rebuilds its columns; callers reapply the column set-up afterwards.
			try
			{fireTableChanged(null);}
			catch (Exception e) {}
		}

		/**
		 * Empties rows, keys and pending edits, and fires the same null event.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{fireTableChanged(null);}
			catch (Exception e) {}
		}

		/**
		 * Inserts a blank row at the given index and marks it as edited. Indices at or after the
		 * insert point move up one first: with modifiedRows [2, 5], addRow(3) gives [2, 6] and
		 * then [2, 6, 3].
		 */
		public void addRow(int row)
		{
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int r = modifiedRows.elementAt(i).intValue();
				if(r >= row) modifiedRows.setElementAt(new Integer(r + 1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			// All six cells start null; save rejects the row until product code, description and
			// price are filled in.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, row);

			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet in the database.
			newKey.addElement(null);
			keys.insertElementAt(newKey, row);

			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			try
			{fireTableChanged(null);}
			catch (Exception e) {}
		}

		/**
		 * Deletes a saved row, its part links and its parts, then commits and removes the row from
		 * the model. A row with no key, or whose ID is no longer in tblVehicleOption, is only
		 * removed from the model.
		 */
		public void deleteRow(int row) throws Exception
		{
			try
			{
				if(checkDBRow(row))
				{
					long ID = ((Long)getKeyValueAt(row, 0)).longValue();

					String description = (String) getValueAt(row, 2);
					if(description != null) description = description.trim();

					boolean assigned = false;

					// A row used by any quote is refused with a message naming its description.
					String query =
					 " select 0" +
					 " from	 tblQuoteVehicleOptions" +
					 " where	VehicleOptionID = " + ID;

					try
					{
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						if(resultSet.next())
						 assigned = true;

						resultSet.close();
					}
					catch (SQLException ex)
					{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

					if(assigned)
						throw new Exception("Vehicle option '" + description + "' has been assigned to one or more vehicle quote");

					assigned = false;

					// A row used by any build order is refused the same way.
					query =
					 " select 0" +
					 " from	 tblOrderBuildOptions" +
					 " where	VehicleOptionID = " + ID;

					try
					{
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						if(resultSet.next())
						 assigned = true;

						resultSet.close();
					}
					catch (SQLException ex)
					{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

					if(assigned)
						throw new Exception("Vehicle option '" + description + "' has been assigned to one or more vehicle build");

					String query2 =
					 " select PartID" +
					 " from	 tblVehicleOptionPart" +
					 " where	VehicleOptionID = " + ID;

					try
					{
						// The part IDs are read on db_statement2 while the deletes run on
						// db_statement.
						ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
						while(resultSet2.next())
						{
							long partID = resultSet2.getLong(1);

							String delete =
							 " delete from tblPart" +
							 " where  ID = " + partID;

							// Each part row is deleted, then the link that pointed to it.
							DatabaseManager.executeUpdate("db_statement", delete);

							delete =
							 " delete from tblVehicleOptionPart" +
							 " where  VehicleOptionID = " + ID +
							 " and    PartID = " + partID;

							DatabaseManager.executeUpdate("db_statement", delete);
						}

						resultSet2.close();
					}
					catch (SQLException ex)
					{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

					String delete =
					 " delete from tblVehicleOption" +
					 " where  ID = " + ID;

					try
					{DatabaseManager.executeUpdate("db_statement", delete);}
					catch (SQLException ex)
					{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

					// Each row deleted is committed on its own.
					DatabaseManager.commit("db");
				}
			}
			catch (Exception e)
			{
				try
				{DatabaseManager.rollback("db");}
				catch (Exception e1) {}
				throw e;
			}

			if(modifiedRows.indexOf(new Integer(row)) >= 0)
				modifiedRows.remove(new Integer(row));

			// Edited indices after the removed row move down one: with modifiedRows [1, 4],
			// deleting row 2 gives [1, 3].
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int r = modifiedRows.elementAt(i).intValue();
				if(r > row) modifiedRows.setElementAt(new Integer(r - 1), i);
			}

			rows.removeElementAt(row);
			keys.removeElementAt(row);
			// A row-deletion event keeps the columns, so no column set-up is needed after it.
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Writes every edited row, inserting or updating each one, without committing; the caller
		 * commits or rolls back. The first row that fails validation or writing stops the loop
		 * with an exception.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";

			LightAmountField price = new LightAmountField();
			price.setAmountFormat(Params.amountFormat);
			LightNumberField points = new LightNumberField();
			LightAmountField weight = new LightAmountField();

			// modifiedRows lists row indices, so rowId is the table row and row is only the
			// position in that list.
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				// Product code, description and price must be non-blank; cost code, points and
				// weight may be empty.
				if((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a product code");
				if((String) getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals(""))
					throw new Exception("Enter a description");
				if((String) getValueAt(rowId, 3) == null || ((String) getValueAt(rowId, 3)).equals(""))
					throw new Exception("Enter a price");

				String productCode = (String) getValueAt(rowId, 0);
				String costCode = (String) getValueAt(rowId, 1);
				String description = (String) getValueAt(rowId, 2);

				// Parse failures are ignored here, so the statement is still built.
				try
				{price.setAmount((String) getValueAt(rowId, 3));}
				catch (Exception e) {}
				try
				{points.setNumber((String) getValueAt(rowId, 4));}
				catch (Exception e) {}
				try
				{weight.setAmount((String) getValueAt(rowId, 5));}
				catch (Exception e) {}

				// Text values are escaped and quoted; a null cost code concatenates as the word
				// null, which stores NULL.
				if(productCode != null) productCode = "'" + StringManager.SQLStringFormat(productCode.trim()) + "'";
				if(costCode != null) costCode = "'" + StringManager.SQLStringFormat(costCode.trim()) + "'";
				if(description != null) description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";

				long ID = 0;

				try
				{
					// An update is issued only when the key's ID still exists in tblVehicleOption.
					// A row with a null key, or whose earlier insert was rolled back, is inserted
					// again under a new ID.
					if(checkDBRow(rowId))
					{
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						saveStatement =
						 " update tblVehicleOption set" +
						 "	 ProductCode = " + productCode + "," +
						 "	 CostCode = " + costCode + "," +
						 "	 Description = " + description + "," +
						 " Price = " + price.getAmount() + "," +
						 " Points = " + points.getNumber() + "," +
						 " Weight = " + weight.getAmount() +
						 " where" +
						 " ID = " + ID;

						try
						{DatabaseManager.executeUpdate("db_statement", saveStatement);}
						catch (SQLException ex)
						{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
					}
					else
					{
						try
						{
							ID = IDGenerator.getID("tblVehicleOption", "ID");
							// The new ID is stored in the row's key at once, so vehicleOptionParts
							// and later saves find it.
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch (Exception e)
						{throw e;}

						// New rows are filed under the outer type, vehicleMakeID and
						// vehicleModelID fields.
						saveStatement =
						 " insert into tblVehicleOption" +
						 "	 (ID," +
						 "	 Type," +
						 "	 VehicleMakeID," +
						 "	 VehicleModelID," +
						 "	 ProductCode," +
						 "	 CostCode," +
						 "	 Description," +
						 "	 Price," +
						 "	 Points," +
						 "	 Weight)" +
						 " values (" +
						 ID + "," +
						 type + "," +
						 vehicleMakeID + "," +
						 vehicleModelID + "," +
						 productCode + "," +
						 costCode + "," +
						 description + "," +
						 price.getAmount() + "," +
						 points.getNumber() + "," +
						 weight.getAmount() + ")";

						try
						{DatabaseManager.executeUpdate("db_statement", saveStatement);}
						catch (SQLException ex)
						{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
					}
				}
				catch (Exception e)
				{throw e;}
			}

			// The list is reset only after every row has been written; on failure it keeps all
			// entries for the next try.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns true only when the row's key is set and that ID is still present in
		 * tblVehicleOption; a null key returns false without querying.
		 */
		private boolean checkDBRow(int row) throws Exception
		{
			boolean DBrecord = false;

			if(getKeyValueAt(row, 0) == null) return DBrecord;

			long ID = ((Long)getKeyValueAt(row, 0)).longValue();
			String query =
			 " select 0" +
			 " from	 tblVehicleOption" +
			 " where	ID = " + ID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next())
					DBrecord = true;

				resultSet.close();
			}
			catch (SQLException ex)
			{throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

			return DBrecord;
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
		 * Every column reports String, and the number columns hold formatted text, not numbers.
		 */
		public Class getColumnClass(int column)
		{
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			if(column == 2) return String.class;
			if(column == 3) return String.class;
			if(column == 4) return String.class;
			if(column == 5) return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			// Every cell is editable, including those of rows already saved.
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Keys have a single column, so only column 0 is valid here.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row as edited before checking the value, so a rejected value still leaves the
		 * row in modifiedRows. Price, points and weight are parsed and stored back as their
		 * formatted text.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if(column == 3)
			{
				LightAmountField price = new LightAmountField();
				price.setAmountFormat(Params.amountFormat);

				try
				{
					price.setAmount((String) value);
					value = price.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
					// A value that does not parse is not stored; the message is shown and the cell
					// is reopened through the event queue for another try.
					editCell(row, column);
					return;
				}
			}

			if(column == 4)
			{
				LightNumberField points = new LightNumberField();

				try
				{
					points.setNumber((String) value);
					value = points.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			if(column == 5)
			{
				// Weight is parsed with the field's default format, as in executeQuery and save.
				LightAmountField weight = new LightAmountField();

				try
				{
					weight.setAmount((String) value);
					value = weight.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					 "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Only this cell is reported changed, so the table's columns and their set-up are
			// kept.
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes the key without firing an event, since keys are never shown.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True while at least one row index is pending.
		 */
		public boolean modified()
		{
			if(modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}
}
