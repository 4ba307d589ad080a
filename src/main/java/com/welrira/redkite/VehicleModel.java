/*
 * Shows vehicle models from tblVehicleModel in a paged, editable Swing table with a make filter,
 * header-click sorting, back and forward paging, and five buttons that open item, seating plan and
 * quote template dialogs for the selected row. Filter changes, header clicks and init all go
 * through find, which asks the inner table model to rebuild its SQL from the selected make and the
 * shared sortColumn and sortDirection fields, then load the first page. The model keeps each row's
 * shown values and its database IDs in parallel vectors, plus a list of edited row indexes. Save
 * turns that list into update or insert statements, and inserts and deletes keep it in step. The
 * make lists stay empty until init calls getVehicleMakes, and the make ID lookup, the filter and
 * the make dropdown all read them. Every reload fires a full table change, so column widths,
 * renderers and editors are applied again after it.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

class VehicleModel extends JPanel
{
   /**
    * Table model for the grid. It also holds the paging counters and the list of edited rows, so
    * the panel reads its state after each load, save or delete.
    */
   private VehicleModelModel vehicleModelModel;
   /**
    * No row sorter is set on this table, so view row indexes from the selection are passed
    * straight to the model as model row indexes.
    */
   private JTable vehicleModelTable;
   private JScrollPane vehicleModelTableScrollPane;
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel;
   /**
    * Last key press seen by any of the cell editors' key listeners. Each listener sets it and
    * clears it to null after handling a Tab.
    */
   private KeyEvent lastKeyEvent;
   /**
    * Model column index that executeQuery maps to the ORDER BY: 0 sorts by make name, 1 by model
    * name and 2 by the type-approved flag. It starts at 0.
    */
   private int sortColumn;
   /**
    * Either "asc" or "desc". It is appended as is after the ORDER BY column, and a second click on
    * the same header flips it.
    */
   private String sortDirection;
   /**
    * Filter combo whose item at index 0 is a blank entry meaning all makes. Its items follow
    * vehicleMakeNames one to one.
    */
   private JComboBox vehicleMake;
   /**
    * Lowest selected row index, kept by the selection listener. The three dialog launchers read
    * the model at this index. It becomes -1 when the selection is emptied.
    */
   private int selectedRow;
   /**
    * Parallel to vehicleMakeNames: element i is the database ID of the make named at i, with 0 at
    * index 0 for the blank entry.
    */
   private Vector<Integer> vehicleMakeIDs;
   /**
    * Make names in the order loaded, with a blank at index 0. The make dropdown editor uses them,
    * and getVehicleMakeID uses them for its name-to-ID lookup.
    */
   private Vector<String> vehicleMakeNames;
   /**
    * The five action buttons start disabled. find, save and delete enable them only while the
    * table holds at least one row.
    */
   private JButton standardSeatingPlans;
   private JButton vehicleBuildOptions;
   private JButton vehicleSeatingOptions;
   private JButton vehicleOptions;
   private JButton vehicleQuoteTemplates;

   /**
    * Builds the model and table, then stacks the filter row, the table and the paging row in a
    * vertical box with 5 pixel struts, and places the five action buttons to its right. No data is
    * loaded here; init fills the make lists and runs the first query.
    */
   VehicleModel()
   {
      super();
      vehicleModelModel = new VehicleModelModel();
      vehicleModelTable = new JTable(vehicleModelModel);
      vehicleModelTableScrollPane = new JScrollPane(vehicleModelTable);
      navigateLabel = new JLabel();
      // Default sort is by vehicle make, ascending.
      sortColumn = 0;
      sortDirection = "asc";
      vehicleMake   = new JComboBox();
      selectedRow   = 0;
      // The make vectors must exist before resultsTable runs, because setColumnCells builds the
      // column 0 dropdown editor with vehicleMakeNames.
      vehicleMakeIDs   = new Vector<Integer>();
      vehicleMakeNames = new Vector<String>();

      // setupNavigationPanel creates navigateBack and navigateForward, which later methods enable,
      // disable and hide.
      JPanel filterPanel = setupFilterPanel();
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      Box workBox = Box.createVerticalBox();
      Box filterBox = Box.createHorizontalBox();
      Box detailBox = Box.createHorizontalBox();
      Box navigationBox = Box.createHorizontalBox();
      filterBox.add(filterPanel);
      detailBox.add(vehicleModelTableScrollPane);
      navigationBox.add(navigationPanel);
      workBox.add(filterBox);
      workBox.add(Box.createVerticalStrut(5));
      workBox.add(detailBox);
      workBox.add(Box.createVerticalStrut(5));
      workBox.add(navigationBox);

      // Each action button first calls Params.navigation.actionSave and only then opens its dialog
      // for the row at selectedRow. If either step throws, the message is shown in an error box
      // and no dialog opens.
      standardSeatingPlans = new JButton("Seating plans");
      standardSeatingPlans.setEnabled(false);
      standardSeatingPlans.setMnemonic('P');
      standardSeatingPlans.setToolTipText("Standard seating plans");
      standardSeatingPlans.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent e)
                   {
                      try
                      {
                         Params.navigation.actionSave();
                         standardSeatingPlans();
                      }
                      catch(Exception ex)
                      {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                             );
      vehicleBuildOptions = new JButton("Build");
      vehicleBuildOptions.setEnabled(false);
      vehicleBuildOptions.setMnemonic('B');
      vehicleBuildOptions.setToolTipText("Vehicle build items");
      vehicleBuildOptions.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent e)
                   {
                      try
                      {
                         Params.navigation.actionSave();
                         // The type constant selects both the dialog title and the mode passed to
                         // VehicleOption; the three item buttons differ only in this value.
                         vehicleOptions(Params.vehicleOptionType_BUILD);
                      }
                      catch(Exception ex)
                      {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                            );
      vehicleSeatingOptions = new JButton("Seating");
      vehicleSeatingOptions.setEnabled(false);
      vehicleSeatingOptions.setMnemonic('A');
      vehicleSeatingOptions.setToolTipText("Vehicle seating items");
      vehicleSeatingOptions.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent e)
                   {
                      try
                      {
                         Params.navigation.actionSave();
                         vehicleOptions(Params.vehicleOptionType_SEATING);
                      }
                      catch(Exception ex)
                      {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                              );
      vehicleOptions = new JButton("Options");
      vehicleOptions.setEnabled(false);
      vehicleOptions.setMnemonic('N');
      vehicleOptions.setToolTipText("Vehicle option items");
      vehicleOptions.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent e)
                   {
                      try
                      {
                         Params.navigation.actionSave();
                         vehicleOptions(Params.vehicleOptionType_OPTION);
                      }
                      catch(Exception ex)
                      {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                      );
      vehicleQuoteTemplates = new JButton("Quotes");
      vehicleQuoteTemplates.setEnabled(false);
      vehicleQuoteTemplates.setMnemonic('Q');
      vehicleQuoteTemplates.setToolTipText("Vehicle quote templates");
      vehicleQuoteTemplates.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent e)
                   {
                      try
                      {
                         Params.navigation.actionSave();
                         quoteTemplates();
                      }
                      catch(Exception ex)
                      {
                         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                              );
      JPanel buttonPanel = new JPanel();
      // Five rows, with columns computed and a 5 pixel vertical gap, stack the buttons in one
      // column of equal-size cells.
      buttonPanel.setLayout(new GridLayout(5, 0, 0, 5));
      buttonPanel.add(standardSeatingPlans);
      buttonPanel.add(vehicleBuildOptions);
      buttonPanel.add(vehicleSeatingOptions);
      buttonPanel.add(vehicleOptions);
      buttonPanel.add(vehicleQuoteTemplates);

      // GridBagLayout.setConstraints stores a copy of the constraints, so the insets changed below
      // apply only to the button panel, not to workBox.
      GridBagLayout      layout     = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      setLayout(layout);
      // NORTH anchors both components to the top of their cells, so the buttons line up with the
      // top of the work area instead of being centred vertically.
      constraints.anchor = GridBagConstraints.NORTH;
      layout.setConstraints(workBox, constraints);
      add(workBox);
      // 30 pixels from the top and 10 from the left push the button column down past the filter
      // row and away from the table.
      constraints.insets = new Insets(30, 10, 0, 0);
      layout.setConstraints(buttonPanel, constraints);
      add(buttonPanel);
   }

   /**
    * Configures the read-only make combo and wraps it with its label in a left-aligned row. Every
    * action event from the combo calls find, which rebuilds the query with the selected make, so a
    * selection change reloads the first page.
    */
   private JPanel setupFilterPanel()
   {
      vehicleMake.setEditable(false);
      vehicleMake.setBackground(Color.white);
      vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN));
      vehicleMake.addActionListener(new ActionListener()
                                          {
                                             @Override
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                find();
                                             }
                                          }
                                  );

      JPanel filterPanel = new JPanel();
      filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      filterPanel.add(new JLabel("Vehicle make:"));
      filterPanel.add(vehicleMake);

      return filterPanel;
   }

   /**
    * Sets the table's visible area to 580 by 390 pixels and applies widths, renderers and editors.
    * It then installs listeners that track the selected row and sort on header clicks.
    */
   private void resultsTable()
   {
      vehicleModelTable.setPreferredScrollableViewportSize(new Dimension(580, 390));
      setColumnSizes();
      setColumnCells();
      vehicleModelTable.setShowHorizontalLines(false);
      vehicleModelTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                {
                   @Override
                   public void valueChanged(ListSelectionEvent e)
                   {
                      // getMinSelectionIndex gives the lowest selected index when several rows are
                      // selected, and -1 once nothing is selected.
                      selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                   }
                }
                                                                    );
      JTableHeader th = vehicleModelTable.getTableHeader();
      th.addMouseListener(new MouseAdapter()
                {
                   // Sort by the column header selected
                   @Override
                   public void mouseClicked(MouseEvent e)
                   {
                      TableColumnModel columnModel = vehicleModelTable.getColumnModel();
                      // The click's x position gives a view column, which is converted to the
                      // model column. Sorting therefore follows the data even after the user drags
                      // columns into another order.
                      int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                      int column = vehicleModelTable.convertColumnIndexToModel(viewColumn);
                      // getColumnIndexAtX returns -1 for a click right of the last column, and
                      // convertColumnIndexToModel passes -1 through. Such clicks, like double
                      // clicks, change nothing.
                      if(e.getClickCount() == 1 && column != -1)
                      {
                         // A second click on the current sort column flips the direction, and a
                         // click on another column sorts it ascending. Example: sorted by column 0
                         // asc, a click on column 0 gives desc, then a click on column 1 gives
                         // column 1 asc.
                         if(column == sortColumn)
                         {
                            if(sortDirection.equals("asc")) sortDirection = "desc";
                            else sortDirection = "asc";
                         }
                         else sortDirection = "asc";
                         sortColumn = column;
                         find();
                      }
                   }
                }
                   );
   }

   /**
    * Creates the 22 by 22 back and forward icon buttons and the record-range label, side by side
    * in a two-column grid with the label on the left and the buttons on the right. Both buttons
    * start disabled until find sets them from the model's paging state.
    */
   private JPanel setupNavigationPanel()
   {
      navigateBack    = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22, 22));
      navigateForward.setPreferredSize(new Dimension(22, 22));
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(false);
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);

      navigateBack.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         // The wait cursor is set only on the button itself while the model
                         // re-runs the query and skips to the previous page.
                         navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                         vehicleModelModel.previousRecordSet();
                         navigateBack.setCursor(Cursor.getDefaultCursor());
                         // The model reloads with fireTableChanged(null), which makes JTable
                         // rebuild its columns and drop widths, renderers and editors. They are
                         // therefore applied again after each page change.
                         setColumnSizes();
                         setColumnCells();
                         // Selects the new page's first row, so selectedRow points into the loaded
                         // page.
                         vehicleModelTable.addRowSelectionInterval(0, 0);
                         vehicleModelTable.requestFocus();
                         // Back is enabled only when the page does not start at record 1, and
                         // Forward only while the model has not reached the end of the results.
                         if(vehicleModelModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                         else navigateBack.setEnabled(true);
                         if(vehicleModelModel.getEndOfRecords()) navigateForward.setEnabled(false);
                         else navigateForward.setEnabled(true);
                      }
                      catch(Exception e)
                      {
                         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                                     );
      navigateForward.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         // Same steps as the back handler, with the model moving to the next page.
                         // If endOfRecords was already set, nextRecordSet returns without
                         // reloading and the same page stays.
                         navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                         vehicleModelModel.nextRecordSet();
                         navigateForward.setCursor(Cursor.getDefaultCursor());
                         setColumnSizes();
                         setColumnCells();
                         vehicleModelTable.addRowSelectionInterval(0, 0);
                         vehicleModelTable.requestFocus();
                         if(vehicleModelModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                         else navigateBack.setEnabled(true);
                         if(vehicleModelModel.getEndOfRecords()) navigateForward.setEnabled(false);
                         else navigateForward.setEnabled(true);
                      }
                      catch(Exception e)
                      {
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
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);

      return navPanel;
   }

   /**
    * Sets preferred widths by view column index: 250 pixels each for make and model, and 80 for
    * the flag. The header is set 32 pixels high so the two-line HTML title of the third column
    * fits.
    */
   private void setColumnSizes()
   {
      TableColumn column = null;
      column = vehicleModelTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(250);
      column = vehicleModelTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(250);
      column = vehicleModelTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(80);

      // header.getWidth keeps the header's current width while only its height changes.
      JTableHeader header = vehicleModelTable.getTableHeader();
      header.setPreferredSize(new Dimension(header.getWidth(), 32));
   }

   /**
    * Installs renderers and editors on all three columns, making new editor objects on each call.
    * The Tab key listeners route editing around the row: Tab moves from make to model to flag and
    * wraps to make, and Shift+Tab goes the other way.
    */
   private void setColumnCells()
   {
      // The header's default renderer is shared by every column, so the tooltip and centring apply
      // to all header cells. The instanceof check skips both if the look and feel supplies another
      // renderer type.
      TableCellRenderer headerRenderer = vehicleModelTable.getTableHeader().getDefaultRenderer();
      if(headerRenderer instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Vehicle Models");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Vehicle make");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      vehicleModelTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      // The make column is edited with a dropdown built with vehicleMakeNames, offering the makes
      // loaded by getVehicleMakes with the blank entry first, in an 11 point font.
      DropdownCellEditor vehicleMakeCellEditor = new DropdownCellEditor(vehicleMakeNames);
      vehicleMakeCellEditor.getComponent().setFont(vehicleMakeCellEditor.getComponent().getFont().deriveFont(11f));
      vehicleMakeCellEditor.addKeyListener(new KeyAdapter()
                {
                   @Override
                   public void keyPressed(KeyEvent ke)
                   {
                      lastKeyEvent = ke;
                      // KeyEvent.VK_TAB equals the tab character, so comparing the key char
                      // detects Tab. Consuming the event stops the table's own Tab handling from
                      // moving the selection.
                      if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                      {
                         ke.consume();
                         // From the make column, Shift+Tab wraps to the flag column (2) and Tab
                         // goes to the model column (1), staying on the first selected row.
                         if(lastKeyEvent.isShiftDown()) editCell(vehicleModelTable.getSelectedRow(), 2);
                         else editCell(vehicleModelTable.getSelectedRow(), 1);
                         lastKeyEvent = null;
                      }
                   }
                }
                                          );
      vehicleModelTable.getColumnModel().getColumn(0).setCellEditor(vehicleMakeCellEditor);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Vehicle model");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      vehicleModelTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      TextField vehicleModel = new TextField();
      vehicleModel.setFont(vehicleModel.getFont().deriveFont(11f));
      CellEditor editor = new CellEditor(vehicleModel);
      // The number of clicks that starts editing comes from Params.editTableCellClickCount.
      editor.setClickCountToStart(Params.editTableCellClickCount);
      editor.addKeyListener(new KeyAdapter()
                {
                   @Override
                   public void keyPressed(KeyEvent ke)
                   {
                      lastKeyEvent = ke;
                      if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                      {
                         ke.consume();
                         // From the model column, Shift+Tab goes back to make (0) and Tab moves on
                         // to the flag (2).
                         if(lastKeyEvent.isShiftDown()) editCell(vehicleModelTable.getSelectedRow(), 0);
                         else editCell(vehicleModelTable.getSelectedRow(), 2);
                         lastKeyEvent = null;
                      }
                   }
                }
                           );
      vehicleModelTable.getColumnModel().getColumn(1).setCellEditor(editor);

      // The flag column draws and edits a centred check box bound to the Boolean held in the
      // model.
      CheckBoxRenderer checkboxRenderer = new CheckBoxRenderer();
      checkboxRenderer.setToolTipText("Type approved");
      vehicleModelTable.getColumnModel().getColumn(2).setCellRenderer(checkboxRenderer);
      JCheckBox typeApproved = new JCheckBox();
      typeApproved.setHorizontalAlignment(JCheckBox.CENTER);
      CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(typeApproved);
      checkBoxEditor.addKeyListener(new KeyAdapter()
                {
                   @Override
                   public void keyPressed(KeyEvent ke)
                   {
                      lastKeyEvent = ke;
                      if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                      {
                         ke.consume();
                         // From the flag column, Shift+Tab returns to model (1) and Tab wraps to
                         // make (0).
                         if(lastKeyEvent.isShiftDown()) editCell(vehicleModelTable.getSelectedRow(), 1);
                         else editCell(vehicleModelTable.getSelectedRow(), 0);
                         lastKeyEvent = null;
                      }
                   }
                }
                                   );
      vehicleModelTable.getColumnModel().getColumn(2).setCellEditor(checkBoxEditor);
   }

   private void scrollRowToVisible(int row)
   {
      // Scroll the given row into view
      JViewport viewport = vehicleModelTableScrollPane.getViewport();
      // getCellRect with includeSpacing true gives the cell bounds including intercell spacing.
      // Its location becomes the new view position, which puts the row at the top of the visible
      // area when the table is tall enough.
      Rectangle rect = vehicleModelTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /**
    * Starts editing the given cell and moves keyboard focus into its editor component. The work is
    * queued with EventQueue.invokeLater, so it runs after the current key event has been fully
    * handled rather than inside the key listener that asked for it.
    */
   private void editCell(final int row, final int column)
   {
      EventQueue.invokeLater(new Runnable()
                {
                   @Override
                   public void run()
                   {
                      vehicleModelTable.editCellAt(row, column);
                      vehicleModelTable.requestFocus();
                      // Focus goes to the editor's own component so typing lands in it. Column 0's
                      // editor is cast to DropdownCellEditor and the others to DefaultCellEditor,
                      // so those editors must be of those types or the cast throws
                      // ClassCastException.
                      if(column == 0) ((DropdownCellEditor)vehicleModelTable.getCellEditor(row, column)).getComponent().requestFocus();
                      else            ((DefaultCellEditor)vehicleModelTable.getCellEditor(row, column)).getComponent().requestFocus();
                   }
                }
                            );
   }

   /**
    * Reloads the make combo and both make vectors from tblVehicleMake, sorted by name. Index 0 of
    * all three holds a blank entry with ID 0, so the lists stay aligned and query row k lands at
    * index k+1. A SQLException is rethrown as a plain Exception whose message adds the SQL state
    * and the vendor error code.
    */
   private void getVehicleMakes() throws Exception
   {
      // All three lists are emptied together to keep their indexes in step.
      vehicleMake.removeAllItems();
      vehicleMakeIDs.removeAllElements();
      vehicleMakeNames.removeAllElements();
      vehicleMake.addItem("");
      vehicleMakeIDs.addElement(new Integer(0));
      vehicleMakeNames.addElement("");
      int vehicleMakeID;
      String vehicleMakeName;
      String query =
         " select ID,"
         + "\t Name from"
         + "\t tblVehicleMake order by Name";
      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
         while(resultSet.next())
         {
            vehicleMakeID   = resultSet.getInt(1);
            vehicleMakeName = resultSet.getString(2);
            // Names are trimmed as loadRecordSet trims make names, so the exact equals comparison
            // in getVehicleMakeID can match them. A null name is added as null.
            if(vehicleMakeName != null) vehicleMakeName = vehicleMakeName.trim();
            vehicleMake.addItem(vehicleMakeName);
            vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
            vehicleMakeNames.addElement(vehicleMakeName);
         }
         resultSet.close();
      }
      catch(SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // The combo keeps at least 100 pixels of width and a fixed 21 pixel height. For example, a
      // preferred width of 80 becomes 100, while 140 stays 140.
      int width = (int)vehicleMake.getPreferredSize().getWidth();
      if(width < 100) width = 100;
      vehicleMake.setPreferredSize(new Dimension(width, 21));
   }

   /**
    * Returns the ID of the first make whose name equals the argument, found by a linear search of
    * vehicleMakeNames, or 0 when none matches. Duplicate names resolve to the first. With names
    * ["", "A", "B"] and IDs [0, 4, 7], "B" gives 7 and "C" gives 0. The argument must not be null,
    * since equals is called on it.
    */
   private int getVehicleMakeID(String vehicleMakeName)
   {
      int vehicleMakeID = 0;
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
    * Opens the items dialog for the row at selectedRow, passing its make and model IDs from the
    * key vector and their names from the row vector. The window handlers and the Ok, Cancel and
    * Parts buttons all work on the same VehicleOption panel: Ok saves and closes, and Cancel asks
    * before discarding changes.
    */
   private void vehicleOptions(final byte type)
   {
      int vehicleModelID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 0)).intValue();
      int vehicleMakeID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 1)).intValue();
      String vehicleMake = (String)vehicleModelModel.getValueAt(selectedRow, 0);
      String vehicleModel = (String)vehicleModelModel.getValueAt(selectedRow, 1);
      // The title stays empty when type matches none of the three constants.
      String title = "";
      if(type == Params.vehicleOptionType_BUILD) title = "Vehicle Build Items";
      if(type == Params.vehicleOptionType_OPTION) title = "Vehicle Option Items";
      if(type == Params.vehicleOptionType_SEATING) title = "Vehicle Seating Items";

      final EscapeDialog vehicleOptionsDialog = new EscapeDialog(Params.frame, title, true);
      final VehicleOption vehicleOptions = new VehicleOption(vehicleOptionsDialog, type);
      vehicleOptionsDialog.addWindowListener(new WindowAdapter()
                {
                   @Override
                   public void windowOpened(WindowEvent e)
                   {
                      // The panel's init runs once the dialog window has opened.
                      vehicleOptions.init();
                   }

                   @Override
                   public void windowClosing(WindowEvent e)
                   {
                      // If the panel reports changes when the window is closed, the user is asked
                      // whether to save. A failed save only shows its message.
                      if(vehicleOptions.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               vehicleOptions.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }

                   @Override
                   public void windowClosed(WindowEvent e)
                   {
                      if(vehicleOptions.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               vehicleOptions.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }
                }
                                    );

      JButton ok = new JButton("Ok");
      ok.setPreferredSize(new Dimension(80, 25));
      ok.setToolTipText("Save the changes");
      ok.setMnemonic('O');
      ok.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         // The dialog is disposed only after save returns, so on an error it stays
                         // open with the edits intact.
                         vehicleOptions.save();
                         vehicleOptionsDialog.dispose();
                      }
                      catch(Exception e)
                      {
                         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                          );
      JButton cancel = new JButton("Cancel");
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.setMnemonic('C');
      cancel.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      // Cancel without changes just closes. With changes, Yes saves and closes,
                      // while a failed save shows the message and leaves the dialog open. No
                      // clears the panel before closing.
                      if(vehicleOptions.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               vehicleOptions.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                               return;
                            }
                         }
                         else
                         {
                            vehicleOptions.clear();
                         }
                      }
                      vehicleOptionsDialog.dispose();
                   }
                }
                              );
      JButton parts = new JButton("Parts");
      parts.setToolTipText("Vehicle option parts");
      parts.setMnemonic('P');
      parts.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         vehicleOptions.vehicleOptionParts();
                      }
                      catch(Exception e)
                      {
                         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                             );
      JPanel buttonPanel = new JPanel();
      // Stacks three buttons with 5 pixel gaps: Ok, Cancel and Parts.
      buttonPanel.setLayout(new GridLayout(3, 0, 0, 5));
      buttonPanel.add(ok);
      buttonPanel.add(cancel);
      buttonPanel.add(parts);

      JPanel dialogPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      dialogPanel.setLayout(layout);
      constraints.anchor = GridBagConstraints.NORTH;
      layout.setConstraints(vehicleOptions, constraints);
      dialogPanel.add(vehicleOptions);
      constraints.insets = new Insets(5, 10, 0, 0);
      layout.setConstraints(buttonPanel, constraints);
      dialogPanel.add(buttonPanel);
      dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

      // Data is loaded before pack, so pack measures the panel with its data in place.
      vehicleOptions.find(vehicleMakeID, vehicleMake, vehicleModelID, vehicleModel);
      vehicleOptionsDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
      vehicleOptionsDialog.pack();
      // getSize returns a copy, so the clamped values below only affect where the dialog is
      // centred, not its size. For a 1080 pixel high screen and a 1200 pixel dialog, the height
      // used becomes 540 and the top edge is placed at (1080 - 540) / 2 = 270.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = vehicleOptionsDialog.getSize();
      if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
      if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      vehicleOptionsDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      vehicleOptionsDialog.setVisible(true);
   }

   /**
    * Same pattern as vehicleOptions but for standard seating plans. It has only Ok and Cancel, its
    * confirmation and error boxes are parented to the seating plan dialog itself, and it does no
    * work when the window opens.
    */
   private void standardSeatingPlans()
   {
      int vehicleModelID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 0)).intValue();
      int vehicleMakeID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 1)).intValue();
      String vehicleMake = (String)vehicleModelModel.getValueAt(selectedRow, 0);
      String vehicleModel = (String)vehicleModelModel.getValueAt(selectedRow, 1);

      final EscapeDialog standardSeatingPlansDialog = new EscapeDialog(Params.frame, "Standard Seating Plans", false);
      final StandardSeatingPlan standardSeatingPlans = new StandardSeatingPlan(standardSeatingPlansDialog);
      standardSeatingPlansDialog.addWindowListener(new WindowAdapter()
                {
                   @Override
                   public void windowOpened(WindowEvent e)
                   {
                   }

                   @Override
                   public void windowClosing(WindowEvent e)
                   {
                      if(standardSeatingPlans.modified())
                      {
                         // Boxes parented to standardSeatingPlansDialog appear over that dialog
                         // rather than over the main frame.
                         int option = JOptionPane.showConfirmDialog(standardSeatingPlansDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               standardSeatingPlans.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(standardSeatingPlansDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }

                   @Override
                   public void windowClosed(WindowEvent e)
                   {
                      if(standardSeatingPlans.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(standardSeatingPlansDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               standardSeatingPlans.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(standardSeatingPlansDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }
                }
                                    );

      JButton ok = new JButton("Ok");
      ok.setPreferredSize(new Dimension(80, 25));
      ok.setToolTipText("Save the changes");
      ok.setMnemonic('O');
      ok.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         standardSeatingPlans.save();
                         standardSeatingPlansDialog.dispose();
                      }
                      catch(Exception e)
                      {
                         JOptionPane.showMessageDialog(standardSeatingPlansDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                          );
      JButton cancel = new JButton("Cancel");
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.setMnemonic('C');
      cancel.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      if(standardSeatingPlans.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(standardSeatingPlansDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               standardSeatingPlans.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(standardSeatingPlansDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                               return;
                            }
                         }
                         else
                         {
                            standardSeatingPlans.clear();
                         }
                      }
                      standardSeatingPlansDialog.dispose();
                   }
                }
                              );
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
      buttonPanel.add(ok);
      buttonPanel.add(cancel);

      JPanel dialogPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      dialogPanel.setLayout(layout);
      constraints.anchor = GridBagConstraints.NORTH;
      layout.setConstraints(standardSeatingPlans, constraints);
      dialogPanel.add(standardSeatingPlans);
      constraints.insets = new Insets(5, 10, 0, 0);
      layout.setConstraints(buttonPanel, constraints);
      dialogPanel.add(buttonPanel);
      dialogPanel.setBorder(new EmptyBorder(0, 5, 5, 10));

      standardSeatingPlansDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
      standardSeatingPlansDialog.pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = standardSeatingPlansDialog.getSize();
      // As in vehicleOptions, these clamps change only the centring position, because dialogSize
      // is a copy of the packed size.
      if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
      if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      standardSeatingPlansDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      // Here the plans are loaded after the dialog has been packed and positioned, just before it
      // is shown.
      standardSeatingPlans.find(vehicleMakeID, vehicleMake, vehicleModelID, vehicleModel);
      standardSeatingPlansDialog.setVisible(true);
   }

   /**
    * Same pattern as standardSeatingPlans, with a QuoteTemplate panel filled for the selected
    * row's make and model and all boxes parented to the quote template dialog.
    */
   private void quoteTemplates()
   {
      int vehicleModelID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 0)).intValue();
      int vehicleMakeID = ((Integer)vehicleModelModel.getKeyValueAt(selectedRow, 1)).intValue();
      String vehicleMake = (String)vehicleModelModel.getValueAt(selectedRow, 0);
      String vehicleModel = (String)vehicleModelModel.getValueAt(selectedRow, 1);

      final EscapeDialog quoteTemplatesDialog = new EscapeDialog(Params.frame, "Quote Templates", false);
      final QuoteTemplate quoteTemplates = new QuoteTemplate(quoteTemplatesDialog);
      quoteTemplatesDialog.addWindowListener(new WindowAdapter()
                {
                   @Override
                   public void windowOpened(WindowEvent e)
                   {
                   }

                   @Override
                   public void windowClosing(WindowEvent e)
                   {
                      if(quoteTemplates.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(quoteTemplatesDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               quoteTemplates.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(quoteTemplatesDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }

                   @Override
                   public void windowClosed(WindowEvent e)
                   {
                      if(quoteTemplates.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(quoteTemplatesDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               quoteTemplates.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(quoteTemplatesDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                         }
                      }
                   }
                }
                                    );

      JButton ok = new JButton("Ok");
      ok.setPreferredSize(new Dimension(80, 25));
      ok.setToolTipText("Save the changes");
      ok.setMnemonic('O');
      ok.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      try
                      {
                         quoteTemplates.save();
                         quoteTemplatesDialog.dispose();
                      }
                      catch(Exception e)
                      {
                         JOptionPane.showMessageDialog(quoteTemplatesDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                      }
                   }
                }
                          );
      JButton cancel = new JButton("Cancel");
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.setMnemonic('C');
      cancel.addActionListener(new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                      if(quoteTemplates.modified())
                      {
                         int option = JOptionPane.showConfirmDialog(quoteTemplatesDialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                         if(option == JOptionPane.YES_OPTION)
                         {
                            try
                            {
                               quoteTemplates.save();
                            }
                            catch(Exception ex)
                            {
                               JOptionPane.showMessageDialog(quoteTemplatesDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                               return;
                            }
                         }
                         else
                         {
                            quoteTemplates.clear();
                         }
                      }
                      quoteTemplatesDialog.dispose();
                   }
                }
                              );
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
      buttonPanel.add(ok);
      buttonPanel.add(cancel);

      JPanel dialogPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      dialogPanel.setLayout(layout);
      constraints.anchor = GridBagConstraints.NORTH;
      layout.setConstraints(quoteTemplates, constraints);
      dialogPanel.add(quoteTemplates);
      constraints.insets = new Insets(5, 10, 0, 0);
      layout.setConstraints(buttonPanel, constraints);
      dialogPanel.add(buttonPanel);
      dialogPanel.setBorder(new EmptyBorder(0, 5, 5, 10));

      quoteTemplatesDialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
      quoteTemplatesDialog.pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = quoteTemplatesDialog.getSize();
      if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
      if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      quoteTemplatesDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      // Templates are loaded after packing and positioning, just before the dialog is shown.
      quoteTemplates.find(vehicleMakeID, vehicleMake, vehicleModelID, vehicleModel);
      quoteTemplatesDialog.setVisible(true);
   }

   /**
    * Loads the makes, replaces the make column's editor with one built after the reload, and runs
    * the first query. A failure while loading makes is shown in a message box, and find still runs
    * so the table is filled even without the make list.
    */
   public void init()
   {
      try
      {
         getVehicleMakes();
         // Same editor setup and Tab routing as in setColumnCells.
         DropdownCellEditor vehicleMakeCellEditor = new DropdownCellEditor(vehicleMakeNames);
         vehicleMakeCellEditor.getComponent().setFont(vehicleMakeCellEditor.getComponent().getFont().deriveFont(11f));
         vehicleMakeCellEditor.addKeyListener(new KeyAdapter()
                   {
                      @Override
                      public void keyPressed(KeyEvent ke)
                      {
                         lastKeyEvent = ke;
                         if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
                         {
                            ke.consume();
                            if(lastKeyEvent.isShiftDown()) editCell(vehicleModelTable.getSelectedRow(), 2);
                            else editCell(vehicleModelTable.getSelectedRow(), 1);
                            lastKeyEvent = null;
                         }
                      }
                   }
                                             );
         vehicleModelTable.getColumnModel().getColumn(0).setCellEditor(vehicleMakeCellEditor);
      }
      catch(Exception ex)
      {
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      find();
   }

   /**
    * Selects the blank first entry, which removes the make filter. The combo must already hold
    * that entry, which getVehicleMakes adds, or setSelectedIndex(0) throws
    * IllegalArgumentException.
    */
   public void clearFilter()
   {
      vehicleMake.setSelectedIndex(0);
   }

   /**
    * Resets the panel: clears the filter, disables the action buttons, empties the model and hides
    * the paging controls. The model's clear drops its list of edited rows, so unsaved edits are
    * discarded rather than saved. The paging counters are left as they are.
    */
   public void clear()
   {
      clearFilter();
      standardSeatingPlans.setEnabled(false);
      vehicleBuildOptions.setEnabled(false);
      vehicleSeatingOptions.setEnabled(false);
      vehicleOptions.setEnabled(false);
      vehicleQuoteTemplates.setEnabled(false);
      vehicleModelModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   /**
    * Runs the model's query for the current filter and sort, then updates the table, the paging
    * controls and the action buttons to match. Wait cursors are shown on the frame, this panel and
    * the header while it runs, and they are reset at the end. The query's exceptions are caught
    * here, so that point is reached after a failed query too.
    */
   public void find()
   {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      vehicleModelTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
         vehicleModelModel.executeQuery();
      }
      catch(Exception e)
      {
         // On a failed query the action buttons are disabled and the message is shown. The rest of
         // the method still runs with whatever rows the model holds.
         standardSeatingPlans.setEnabled(false);
         vehicleBuildOptions.setEnabled(false);
         vehicleSeatingOptions.setEnabled(false);
         vehicleOptions.setEnabled(false);
         vehicleQuoteTemplates.setEnabled(false);
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // An empty result hides the paging controls, disables the actions and reports the fact in
      // the status bar through Params.navigation.
      if(vehicleModelModel.getRowCount() < 1)
      {
         vehicleModelModel.clear();
         vehicleModelModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         standardSeatingPlans.setEnabled(false);
         vehicleBuildOptions.setEnabled(false);
         vehicleSeatingOptions.setEnabled(false);
         vehicleOptions.setEnabled(false);
         vehicleQuoteTemplates.setEnabled(false);
         Params.navigation.setStatus("No matching entries found");
      }
      else
      {
         // Otherwise the first row is selected and focused, and the paging controls are shown.
         vehicleModelTable.addRowSelectionInterval(0, 0);
         vehicleModelTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // Back is disabled on the first page; when saving was refused the current page stays.
         navigateBack.setEnabled(vehicleModelModel.getFirstRecordSetRow() != 1);
         // Forward is enabled here only when the model reports more records after this page.
         if(vehicleModelModel.getEndOfRecords() == false) navigateForward.setEnabled(true);
         standardSeatingPlans.setEnabled(true);
         vehicleBuildOptions.setEnabled(true);
         vehicleSeatingOptions.setEnabled(true);
         vehicleOptions.setEnabled(true);
         vehicleQuoteTemplates.setEnabled(true);
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      this.setCursor(Cursor.getDefaultCursor());
      vehicleModelTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   /**
    * Inserts a blank row just below the selected row, or at the top when nothing is selected, then
    * selects it, scrolls to it and starts editing its make cell. Example: with row 3 selected, the
    * new row goes in at index 4.
    */
   public void add()
   {
      // Any active edit is stopped first, so its value is written to the model at its own row
      // before the insert shifts rows down. Once an editor has stopped, JTable drops it and
      // getCellEditor returns null, so the second check then finds nothing.
      if(vehicleModelTable.isEditing())
      {
         if(vehicleModelTable.getCellEditor() instanceof DropdownCellEditor)
            ((DropdownCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();

         if(vehicleModelTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();
      }

      int rowId = 0;
      if(vehicleModelTable.getSelectedRowCount() > 0)
      {
         rowId = vehicleModelTable.getSelectedRow();
         rowId++;
      }
      vehicleModelModel.addRow(rowId);

      // Column settings are applied again because the model's insert fires fireTableChanged(null).
      setColumnSizes();
      setColumnCells();
      vehicleModelTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      editCell(rowId, 0);
   }

   /**
    * Commits any active edit and writes every edited or new row through the model, then enables
    * the action buttons only if rows remain. A save failure is rethrown to the caller before the
    * columns or buttons are touched.
    */
   public void save() throws Exception
   {
      if(vehicleModelTable.isEditing())
      {
         if(vehicleModelTable.getCellEditor() instanceof DropdownCellEditor)
            ((DropdownCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();

         if(vehicleModelTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();
      }

      try
      {
         vehicleModelModel.save();
      }
      catch(Exception e)
      {
         throw e;
      }
      setColumnSizes();
      setColumnCells();
      if(vehicleModelModel.getRowCount() < 1)
      {
         standardSeatingPlans.setEnabled(false);
         vehicleBuildOptions.setEnabled(false);
         vehicleSeatingOptions.setEnabled(false);
         vehicleOptions.setEnabled(false);
         vehicleQuoteTemplates.setEnabled(false);
      }
      else
      {
         standardSeatingPlans.setEnabled(true);
         vehicleBuildOptions.setEnabled(true);
         vehicleSeatingOptions.setEnabled(true);
         vehicleOptions.setEnabled(true);
         vehicleQuoteTemplates.setEnabled(true);
      }
   }

   /**
    * Deletes every selected row through the model, working from the highest selected index down,
    * so the indexes still to be processed are not shifted by earlier removals. Example: with rows
    * 2 and 5 selected, row 5 goes first; deleting 2 first would move the old row 5 to 4. The first
    * failure is rethrown, leaving the lower selected rows in place. With no selection it throws
    * "No Row Selected".
    */
   public void delete() throws Exception
   {
      if(vehicleModelTable.isEditing())
      {
         if(vehicleModelTable.getCellEditor() instanceof DropdownCellEditor)
            ((DropdownCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();

         if(vehicleModelTable.getCellEditor() instanceof DefaultCellEditor)
            ((DefaultCellEditor)vehicleModelTable.getCellEditor()).stopCellEditing();
      }

      int rowId = 0;
      if(vehicleModelTable.getSelectedRowCount() > 0)
      {
         rowId = vehicleModelTable.getSelectedRow();
         // The indexes are captured before the loop, because the selection is cleared and reset
         // after each removal.
         int[] selectRows = vehicleModelTable.getSelectedRows();
         for(int i = vehicleModelTable.getSelectedRowCount() - 1; i >= 0; i--)
         {
            rowId = selectRows[i];
            try
            {
               vehicleModelModel.deleteRow(rowId);
            }
            catch(Exception e)
            {
               throw e;
            }
            // After each removal the selection moves to the row above the deleted one, or stays at
            // 0 when row 0 was deleted, so a nearby row stays selected.
            if(vehicleModelModel.getRowCount() > 0)
            {
               vehicleModelTable.clearSelection();
               if(rowId == 0) vehicleModelTable.addRowSelectionInterval(0, 0);
               else vehicleModelTable.addRowSelectionInterval(rowId - 1, rowId - 1);
            }
         }
         // The action buttons follow whether any rows remain.
         if(vehicleModelModel.getRowCount() < 1)
         {
            standardSeatingPlans.setEnabled(false);
            vehicleBuildOptions.setEnabled(false);
            vehicleSeatingOptions.setEnabled(false);
            vehicleOptions.setEnabled(false);
            vehicleQuoteTemplates.setEnabled(false);
         }
         else
         {
            standardSeatingPlans.setEnabled(true);
            vehicleBuildOptions.setEnabled(true);
            vehicleSeatingOptions.setEnabled(true);
            vehicleOptions.setEnabled(true);
            vehicleQuoteTemplates.setEnabled(true);
         }
      }
      else
      {
         throw new Exception("No Row Selected");
      }
   }

   /**
    * True when the model holds any edited or added row not yet saved.
    */
   public boolean modified()
   {
      return vehicleModelModel.modified();
   }

   /**
    * Table model for one page of vehicle models. Each row is kept twice: rows holds what the table
    * shows, and keys holds the matching model ID and make ID, so the grid never displays the IDs.
    * modifiedRows lists the row indexes changed since the last load or save, and the paging fields
    * track which slice of the full query result is loaded.
    */
   class VehicleModelModel extends AbstractTableModel
   {
      /**
       * Full select with filter and ORDER BY, rebuilt by executeQuery and re-run by each page
       * move.
       */
      String query;
      /**
       * Counts all matching rows with the same filter but no ordering. It supplies the "of" figure
       * in the range label.
       */
      String countQuery;
      /**
       * Shared result set field, reassigned by getNumRecords, the paging methods and checkDBRow.
       */
      ResultSet resultSet;
      /**
       * The HTML third title breaks "Type Approved" over two centred lines, which is why the
       * header is 32 pixels high.
       */
      String[] columnNames =
      {
         "Vehicle Make", "Vehicle Model", "<html><div align=center>Type<br>Approved</div></html>"
      };
      /**
       * One Vector per table row: index 0 the make name, 1 the model name and 2 a Boolean flag.
       */
      Vector<Vector<Object>> rows;
      /**
       * Parallel to rows. Index 0 is the model's ID, null for a row added here and not yet saved.
       * Index 1 is the make ID, null on a new row until a make is chosen.
       */
      Vector<Vector<Object>> keys;
      /**
       * Model row indexes changed since the last load or save, each listed once, in the order
       * first changed. addRow and deleteRow shift them as rows move.
       */
      Vector<Integer> modifiedRows;
      /**
       * Set once the query has no rows beyond the loaded page. It makes nextRecordSet return early
       * and keeps Forward disabled.
       */
      boolean endOfRecords;
      /**
       * 1-based position in the query result of the page's first row; 1 means the first page.
       */
      int firstRecordSetRow;
      /**
       * 1-based position of the last row loaded so far; nextRecordSet skips this many rows to
       * reach the next page.
       */
      int lastRecordSetRow;
      /**
       * Total from the count query, lowered by one for each database delete.
       */
      int numRecords;
      /**
       * Rows loaded into the current page. previousRecordSet uses it because the last page may be
       * short.
       */
      int numCurrentSetRows;
      /**
       * Page size, read from Params.tableRecordSetSize when the model is created.
       */
      int numRecordSetRows;

      /**
       * Starts empty on page one, with nothing loaded and no total.
       */
      public VehicleModelModel()
      {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         endOfRecords   = false;
         firstRecordSetRow = 1;
         lastRecordSetRow  = 0;
         numRecords     = 0;
         numCurrentSetRows = 0;
         numRecordSetRows = Params.tableRecordSetSize;
      }

      /**
       * Rebuilds both SQL strings from the make filter and the panel's sort fields, refreshes the
       * total with the count query and loads the first page. Through the left join, a model whose
       * make ID has no match in tblVehicleMake still appears, with a null make name and a make ID
       * that getInt reads as 0.
       */
      public void executeQuery() throws Exception
      {
         // Pending edits are saved first; if saving is refused the current page and its paging
         // state stay as they are.
         if(!Params.navigation.saveModifications()) return;
         // Once saveModifications has agreed to go on, the edit list is dropped, so the reload
         // does not carry row indexes from the old page.
         modifiedRows = new Vector<Integer>();

         String whereClause = null;
         query =
            " select tblVehicleModel.ID,"
            + "        tblVehicleModel.Name,"
            + "        tblVehicleMake.ID,"
            + "        tblVehicleMake.Name,"
            + "        tblVehicleModel.TypeApproved"
            + " from   tblVehicleModel"
            + " left join tblVehicleMake on"
            + "\t tblVehicleMake.ID = tblVehicleModel.VehicleMakeID";

         countQuery =
            " select count(*)"
            + " from   tblVehicleModel"
            + " left join tblVehicleMake on"
            + "     tblVehicleMake.ID = tblVehicleModel.VehicleMakeID";

         // A filter applies only when an entry after the blank first one is selected. Its name is
         // turned into a make ID and written into the SQL as a number; with "B" mapped to 7, this
         // gives where tblVehicleModel.VehicleMakeID = 7.
         if(vehicleMake.getSelectedIndex() > 0)
         {
            if(whereClause == null)
            {
               whereClause =
                  " where"
                  + "\t tblVehicleModel.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
            }
            else
            {
               whereClause +=
                  " and"
                  + "    tblVehicleModel.VehicleMakeID = " + getVehicleMakeID((String)vehicleMake.getSelectedItem());
            }
         }

         // The same where clause goes into both queries, so the total matches the rows paged
         // through.
         if(whereClause != null)
         {
            query +=  whereClause;
            countQuery += whereClause;
         }

         // sortColumn picks the ORDER BY expression; any other value leaves the query unsorted.
         if(sortColumn == 0) query += " order by tblVehicleMake.Name " + sortDirection;
         if(sortColumn == 1) query += " order by tblVehicleModel.Name " + sortDirection;
         if(sortColumn == 2) query += " order by tblVehicleModel.TypeApproved " + sortDirection;

         // A failed count is shown but does not stop the load; numRecords then keeps its previous
         // value.
         try
         {
            getNumRecords();
         }
         catch(Exception ex)
         {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         // Paging state is reset so nextRecordSet starts at the first row without skipping.
         firstRecordSetRow = 1;
         lastRecordSetRow  = 0;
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
       * Runs the count query and stores the first column of its single row in numRecords; if no
       * row comes back, the old total stays. SQL errors are rethrown with the SQL state and error
       * code.
       */
      public void getNumRecords() throws Exception
      {
         try
         {
            resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
            if(resultSet.next())
            {
               numRecords = resultSet.getInt(1);
            }
            resultSet.close();
         }
         catch(SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }

      /**
       * Loads the page after the current one by re-running the whole query, stepping past the
       * lastRecordSetRow rows already seen and reading up to one page. Example with a page size of
       * 10: after the first page lastRecordSetRow is 10, so ten rows are skipped,
       * firstRecordSetRow ends at 11 and the page holds rows 11 to 20. Nothing happens if the end
       * was already reached or Params.navigation.saveModifications returns false.
       */
      public void nextRecordSet() throws Exception
      {
         if(endOfRecords) return;

         if(Params.navigation.saveModifications() == false) return;

         // The old page and its edit list are dropped before the query runs.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try
         {
            resultSet = DatabaseManager.executeQuery("db_statement", query);
         }
         catch(SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // On the first load lastRecordSetRow is 0, so no rows are skipped and firstRecordSetRow
         // stays 1.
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
       * Loads the page before the current one by re-running the query and skipping to that page's
       * start. It steps back by the current page's row count plus one full page, which handles a
       * short last page. With page size 10 and a last page holding rows 21 to 25, 25 minus (5 +
       * 10) gives 10, so rows 1 to 10 are skipped and rows 11 to 20 are loaded. Nothing happens on
       * the first page or when saveModifications returns false.
       */
      public void previousRecordSet() throws Exception
      {
         if(firstRecordSetRow == 1) return;

         if(Params.navigation.saveModifications() == false) return;

         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         try
         {
            resultSet = DatabaseManager.executeQuery("db_statement", query);
         }
         catch(SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // Going back always leaves at least one page after the loaded one, so endOfRecords is
         // cleared.
         if(firstRecordSetRow > 1)
         {
            endOfRecords = false;
            firstRecordSetRow = 1;
            // From the second page with page size 10, 20 minus (10 + 10) is 0, so nothing is
            // skipped and the first page is loaded again.
            while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
            {
               resultSet.next();
               firstRecordSetRow++;
            }
            // lastRecordSetRow is set to the row just before the target page, and loadRecordSet
            // then adds the rows it reads.
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
       * Reads up to one page from the open result set into rows and keys, advancing
       * lastRecordSetRow for each row, then refreshes the table and the range label. A
       * type-approved value of "T" becomes true; any other value, including null, becomes false.
       */
      private void loadRecordSet() throws Exception
      {
         String     vehicleModelName;
         int        vehicleMakeID;
         String     vehicleMakeName;
         String     typeAppvd;
         int        vehicleModelID;

         // The page count restarts at zero for each load, while lastRecordSetRow carries on from
         // the skip done by the caller.
         numCurrentSetRows = 0;
         // numRecordSetRows is the page size (50). endOfRecords is set when the result set runs
         // out, either before a full page has been read or right after one.
         for(int row = 0; row < numRecordSetRows; row++)
         {
            if(!resultSet.next())
            {
               endOfRecords = true;
               break;
            }
            vehicleModelID   = resultSet.getInt(1);
            vehicleModelName = resultSet.getString(2);
            vehicleMakeID   = resultSet.getInt(3);
            vehicleMakeName = resultSet.getString(4);
            typeAppvd = resultSet.getString(5);

            if(vehicleModelName != null) vehicleModelName = vehicleModelName.trim();
            if(vehicleMakeName != null) vehicleMakeName = vehicleMakeName.trim();
            boolean typeApproved = false;
            if(typeAppvd != null && typeAppvd.equals("T")) typeApproved = true;

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(vehicleMakeName);
            newRow.addElement(vehicleModelName);
            newRow.addElement(new Boolean(typeApproved));
            rows.addElement(newRow);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Integer(vehicleModelID));
            newKey.addElement(new Integer(vehicleMakeID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // Example with 20 matching rows and page size 10: the second page reads 10 rows and the
         // extra next call finds none, so endOfRecords is set and Forward is disabled. With 21
         // rows the extra call finds one more row and the flag stays false.
         if(numCurrentSetRows == numRecordSetRows && !resultSet.next()) endOfRecords = true;
         // fireTableChanged(null) tells JTable the whole structure changed, which also makes it
         // rebuild its columns. Exceptions from the listeners are ignored.
         try
         {
            fireTableChanged(null);
         }
         catch(Exception e)
         {
         }
         // For the second page of 25 records this shows "Records 11 to 20 [of 25]".
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
      }

      /**
       * Empties the page and the edit list and tells the table everything changed. Paging counters
       * and the total are kept.
       */
      public void clear()
      {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try
         {
            fireTableChanged(null);
         }
         catch(Exception e)
         {
         }
      }

      /**
       * Inserts a blank row at rowId (make and model null, flag false) with null keys, so
       * checkDBRow treats it as new and save inserts it. The row is marked edited at once, so
       * modified becomes true even if nothing is typed.
       */
      public void addRow(int rowId)
      {
         // Increment modified row ids
         for(int i = 0; i < modifiedRows.size(); i++)
         {
            // Indexes at or after the insert point move down by one so they still name the same
            // rows. Edited rows 2 and 5 with an insert at 3 become 2 and 6, and then 3 is added.
            int row = modifiedRows.elementAt(i).intValue();
            if(row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
         }

         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(new Boolean(false));
         rows.insertElementAt(newRow, rowId);

         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);

         if(modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
         try
         {
            fireTableChanged(null);
         }
         catch(Exception e)
         {
         }
      }

      /**
       * Removes a row from the page. A row that exists in tblVehicleModel is deleted there first,
       * but only if no row in tblVehicle, tblVehicleOption or tblStandardSeatingPlan refers to its
       * ID; otherwise an exception names the model and nothing is removed. A row never saved is
       * removed from the page alone.
       */
      public void deleteRow(int rowId) throws Exception
      {
         try
         {
            if(checkDBRow(rowId))
            {
               int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
               String name = (String)getValueAt(rowId, 1);
               if(name != null) name = name.trim();

               boolean assigned = false;
               // Each check only needs to know whether one referencing row exists, so the loop
               // stops at the first row found.
               String query =
                  " select 0"
                  + " from   tblVehicle"
                  + " where  VehicleModelID = " + ID;
               try
               {
                  ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                  while(resultSet.next())
                  {
                     assigned = true;
                     break;
                  }
                  resultSet.close();
               }
               catch(SQLException ex)
               {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
               }
               if(assigned)
               {
                  throw new Exception("Vehicle model '" + name + "' has been assigned to one or more vehicle");
               }

               assigned = false;
               query =
                  " select 0"
                  + " from   tblVehicleOption"
                  + " where  VehicleModelID = " + ID;
               try
               {
                  ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                  while(resultSet.next())
                  {
                     assigned = true;
                     break;
                  }
                  resultSet.close();
               }
               catch(SQLException ex)
               {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
               }
               if(assigned)
               {
                  throw new Exception("Vehicle model '" + name + "' has been assigned to one or more vehicle option");
               }

               assigned = false;
               query =
                  " select 0"
                  + " from   tblStandardSeatingPlan"
                  + " where  VehicleModelID = " + ID;
               try
               {
                  ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                  while(resultSet.next())
                  {
                     assigned = true;
                     break;
                  }
                  resultSet.close();
               }
               catch(SQLException ex)
               {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
               }
               if(assigned)
               {
                  throw new Exception("Vehicle model '" + name + "' has been assigned to one or more standard seating plan");
               }

               // All three checks found no references, so the model row itself is deleted.
               String delete =
                  " delete from tblVehicleModel"
                  + " where  ID = " + ID;
               try
               {
                  DatabaseManager.executeUpdate("db_statement", delete);
               }
               catch(SQLException ex)
               {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
               }
               // The record has left the query result, so the page counters move back by one
               // and the next page skips the right number of rows.
               lastRecordSetRow--;
               numCurrentSetRows--;
               numRecords--;
            }
         }
         catch(Exception e)
         {
            throw e;
         }

         // Passing an Integer object calls Vector.remove(Object), which removes the value rowId
         // from the edit list rather than the element at position rowId.
         if(modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));

         // Decrement modified row ids
         for(int i = 0; i < modifiedRows.size(); i++)
         {
            // Edited indexes above the removed row move up by one. With 2, 4 and 6 edited and row
            // 4 deleted, 4 is dropped and 6 becomes 5, leaving 2 and 5.
            int row = modifiedRows.elementAt(i).intValue();
            if(row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         // A row-level delete event keeps the table's column settings, unlike
         // fireTableChanged(null).
         fireTableRowsDeleted(rowId, rowId);
      }

      /**
       * Writes every edited row to tblVehicleModel in the order the rows were first changed. A row
       * whose model ID is found in the table is updated; any other row gets a new ID from
       * IDGenerator, stored in its key, and is inserted. The edit list is cleared only when all
       * rows succeed, so after a failure every row stays marked, and a retry updates the rows
       * already written instead of inserting them again.
       */
      public void save() throws Exception
      {
         int        vehicleMakeID;
         String     name;
         boolean    typeApvd;
         String     typeApproved;
         int        ID;
         String     saveStatement = "";
         for(int row = 0; row < modifiedRows.size(); row++)
         {
            int rowId = modifiedRows.elementAt(row).intValue();
            // A row without a make or without a model name stops the save with a message. Rows
            // processed earlier in the loop have already been written.
            if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
            {
               throw new Exception("Select a vehicle make");
            }

            if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
            {
               throw new Exception("Enter a vehicle model");
            }
            // The make ID comes from the key that setValueAt set when the make cell was chosen,
            // not from the shown name.
            vehicleMakeID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
            name = (String)getValueAt(rowId, 1);
            typeApvd = ((Boolean)getValueAt(rowId, 2)).booleanValue();
            // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
            // single quotes. The flag is written as 'T' or 'F', the same letters loadRecordSet
            // reads back.
            if(name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
            typeApproved = "'F'";
            if(typeApvd) typeApproved = "'T'";

            ID = 0;
            try
            {
               if(checkDBRow(rowId))
               {
                  ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                  saveStatement =
                     " update tblVehicleModel set"
                     + "    VehicleMakeID = " + vehicleMakeID + ","
                     + "\t Name = " + name + ","
                     + "\t TypeApproved = " + typeApproved
                     + " where"
                     + "\t ID = " + ID;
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
                  try
                  {
                     // The new ID is stored in the key before the insert runs, so checkDBRow finds
                     // the row afterwards and later saves update it.
                     ID = (int)IDGenerator.getID("tblVehicleModel", "ID");
                     setKeyValueAt(new Integer(ID), rowId, 0);
                  }
                  catch(Exception e)
                  {
                     throw e;
                  }
                  saveStatement =
                     " insert into tblVehicleModel"
                     + "   (ID,"
                     + "    VehicleMakeID,"
                     + "    Name,"
                     + "    TypeApproved) values ("
                     + ID + ","
                     + vehicleMakeID + ","
                     + name + ","
                     + typeApproved + ")";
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
         modifiedRows = new Vector<Integer>();
      }

      /**
       * Returns true only when the row has a model ID and tblVehicleModel holds a row with that
       * ID. A null key, as on a row added by addRow, returns false without a query.
       */
      private boolean checkDBRow(int rowId) throws Exception
      {
         int ID;
         boolean DBrecord = false;

         if(getKeyValueAt(rowId, 0) != null)
         {
            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
            try
            {
               String query =
                  " select 0"
                  + " from   tblVehicleModel"
                  + " where  ID = " + ID;
               resultSet = DatabaseManager.executeQuery("db_statement", query);
               while(resultSet.next())
               {
                  DBrecord = true;
                  break;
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

      /**
       * 1-based result position of the page's first row; the panel disables Back when it is 1.
       */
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

      @Override
      public int getColumnCount()
      {
         return columnNames.length;
      }

      @Override
      public int getRowCount()
      {
         return rows.size();
      }

      @Override
      public String getColumnName(int column)
      {
         if(columnNames[column] != null)
            return columnNames[column];
         else
            return "";
      }

      @Override
      public Class getColumnClass(int column)
      {
         if(column == 0) return String.class;
         if(column == 1) return String.class;
         if(column == 2) return Boolean.class;
         return Object.class;
      }

      /**
       * Every cell is editable, including the make column through its dropdown.
       */
      @Override
      public boolean isCellEditable(int row, int column)
      {
         return true;
      }

      /**
       * Reads straight from the row vectors; an index outside the page throws
       * ArrayIndexOutOfBoundsException from Vector.elementAt.
       */
      @Override
      public Object getValueAt(int aRow, int aColumn)
      {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      /**
       * Same lookup in keys: column 0 holds the model ID and column 1 the make ID.
       */
      public Object getKeyValueAt(int aRow, int aColumn)
      {
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      /**
       * Stores an edited value, marks the row as edited once and notifies the table for that cell.
       * Any call marks the row, even with an unchanged value. A new make name in column 0 also
       * sets key column 1 to the matching ID through getVehicleMakeID, or 0 for a null or unknown
       * name; picking "B" with ID 7 sets the key to 7.
       */
      @Override
      public void setValueAt(Object value, int row, int column)
      {
         if(modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
         if(column == 0)
         {
            int vehicleMakeID = 0;
            if(getValueAt(row, 0) != null)
               vehicleMakeID = getVehicleMakeID((String)getValueAt(row, 0));

            setKeyValueAt(new Integer(vehicleMakeID), row, 1);
         }
      }

      /**
       * Changes only the key vector: no table event and no edit mark, since keys are not shown.
       */
      public void setKeyValueAt(Object value, int row, int column)
      {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }

      /**
       * True when any row index is in the edit list.
       */
      public boolean modified()
      {
         if(modifiedRows.isEmpty()) return false;
         return true;
      }
   }
}
