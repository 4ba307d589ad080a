/*
 * Shows a customer picker dialog over a parent dialog. The user filters by organisation name and
 * postcode, pages through matching customers in a two-column table, and picks one with Ok, a
 * double-click or Enter. The nested table model builds SQL from the filter fields and the current
 * sort, counts the matches, and loads one page each time it runs the query. It tracks page bounds
 * in counters that the navigation buttons read to set their enabled state. A pick is passed back
 * by calling a public showCustomer(Long, String) method on the parent through reflection, and then
 * the dialog is disposed.
 */
package com.welrira.redkite;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Builds the dialog widgets and also acts as the single key listener for the filter fields,
 * toolbar buttons, Ok button, table and cell editors, so the keyboard shortcuts work whichever of
 * them has focus.
 */
class ChooseCustomer implements KeyListener
{        
    /**
     * Object whose public showCustomer(Long, String) method receives the chosen customer; it is
     * typed as Object and looked up by reflection, so any class declaring that method can act as
     * parent.
     */
    private Object parent;
    /**
     * Owner of the picker dialog; also used to centre it, to show the wait cursor during searches
     * and to own the error message boxes.
     */
    private EscapeDialog parentDialog;
    private EscapeDialog dialog;
    /**
     * The model is created before the table so the table is bound to it from construction; the
     * model's queries read sortColumn, sortDirection and the filter fields of this outer instance.
     */
    private ChooseCustomerModel chooseCustomerModel = new ChooseCustomerModel();
    private JTable chooseCustomerTable = new JTable(chooseCustomerModel);
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Shows the "Records first to last [of total]" text set by loadRecordSet(); hidden whenever a
     * search finds nothing or the screen is cleared.
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index the query orders by: 0 sorts on organisation name, 1 on the first address
     * line.
     */
    private int sortColumn = 0;
    /**
     * Appended as-is after the order-by column, so it must stay either "asc" or "desc".
     */
    private String sortDirection = "asc";
    /**
     * Filter input read by executeQuery() each time a search runs; an empty field adds no
     * condition.
     */
    private TextField organisationName = new TextField(15);
    private FormattedTextField postcode = new FormattedTextField(6);
    private JButton okay;
    /**
     * Filled from the model just before showCustomer() is called, and passed to the parent
     * together with customerOrganisationName as its two arguments.
     */
    private long customerID;
    private String customerOrganisationName;
    /**
     * Last non-negative row reported by the selection listener; Ok and double-click use it as the
     * row to return.
     */
    private int selectedRow = 0;
    /**
     * Row that was selected before the latest selection change; Enter typed in the table uses it
     * because the table has already moved the selection by then (see keyTyped).
     */
    private int previousSelectedRow = 0;

    /**
     * All building happens in createDialog(), which also runs the first search and makes the
     * dialog visible before the constructor returns, so constructing is all a caller does.
     */
    ChooseCustomer(Object parent, EscapeDialog parentDialog)
    {
        this.parent = parent;
        this.parentDialog = parentDialog;
        createDialog();
    }
    
    /**
     * The panel builders must run before init(): setupFilterPanel() creates the Ok button and
     * setupNavigationPanel() the paging buttons, and init() runs find(), which enables or hides
     * them. The dialog must also exist first, because find() sets its cursor and packs it.
     */
    private void createDialog()
    {
        dialog = new EscapeDialog(parentDialog, "Customers", false);
        dialog.addWindowListener 
        (
            new WindowAdapter()
            {
                // Focus is requested again once the window is actually shown, because the request
                // made in init() happens while the dialog is still invisible and find() may then
                // move focus to the table.
                public void windowOpened(WindowEvent e)
                {
                    organisationName.requestFocus();
                }
            }
        );        
        
        JToolBar toolBar = createToolBar();
        JPanel filterPanel = setupFilterPanel();
        JScrollPane resultsPane = resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        
        // Runs the first search with empty filters, so the table opens on the first page of all
        // customers.
        init();

        // Okay button panel.
        JPanel okayButtonPanel = new JPanel();
        okayButtonPanel.setLayout(new BorderLayout());
        okayButtonPanel.add(okay, BorderLayout.EAST);
        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new BorderLayout());
        okayPanel.add(okayButtonPanel, BorderLayout.NORTH);        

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
        workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
        
        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

        // pack() must come first so that getWidth and getHeight below return the laid-out size
        // rather than zero.
        dialog.pack();
        // Find the location and size of the parent dialog.
        Point point = parentDialog.getLocation();
        int frameHeight = parentDialog.getHeight();
        int frameWidth = parentDialog.getWidth();
        // Find the size of this dialog.
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Calculate the component offset amount.
        int translateX = (frameWidth / 2)  - (dialogWidth / 2);
        // Component.getLocation returns a new Point, so translating it changes only the target
        // position passed to the dialog, not the parent.
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        // Translate the location of 'point'.
        point.translate(translateX, translateY);
        // Set the screen location.
        dialog.setLocation(point);
        // Display the dialog.            
        dialog.setVisible(true);        
    }
    
    /***************************************************************************
        Creates the dialog's toolbar and components. Clear, Find and Clear
        filter buttons.
    ***************************************************************************/
    private JToolBar createToolBar()
    {
        // Each toolbar button gets this class as key listener so that Ctrl+F, Ctrl+L and Ctrl+G
        // still work while a button has focus; the action listeners only delegate to the public
        // clear(), find() and clearFilter() methods.
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new java.awt.Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        clearButton.addKeyListener(this);
        clearButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Empties the table and hides the navigation controls without running a query.
                    clear();
                }
            }
        );
        
        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new java.awt.Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);
        clearFilterButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Only empties the two filter fields; the table keeps its rows until the next
                    // find().
                    clearFilter();
                }
            }
        );
        
        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new java.awt.Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);
        findButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Runs a fresh query from the first page, using the current filter text and
                    // sort settings.
                    find();
                }
            }
        );
        
        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
        
        return toolBar;        
    }
    
    /**
     * Also creates the Ok button, which createDialog() places beside the filters. It starts
     * disabled, and find() enables it only when the search returns rows.
     */
    private JPanel setupFilterPanel()
    {                        
        // Okay button.
        okay = new JButton("Ok");
        okay.setMnemonic('O');
        okay.setEnabled(false);
        okay.setToolTipText("Accept the currently selected customer");
        okay.setPreferredSize(new Dimension(65, 25));
        okay.addKeyListener(this);
        okay.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e)
                {
                    // With no rows there is no key to read, so the dialog just closes without
                    // notifying the parent.
                    if (chooseCustomerModel.getRowCount() > 0)
                    {
                        // keys and rows share indices, so the same selectedRow gives the matching
                        // customer ID and the organisation name from column 0.
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow).longValue();
                        customerOrganisationName = (String)chooseCustomerModel.getValueAt(selectedRow, 0);
                        showCustomer();
                    }
                    // Disposal happens whether or not a customer was passed on, so Ok always
                    // closes the picker.
                    dialog.dispose();
                }
            }
        );            
        
        // Both text fields use the shared key listener, so Enter typed in either filter picks the
        // selected row and Ctrl+F runs the search.
        organisationName.addKeyListener(this);        
        postcode.addKeyListener(this);

        JPanel filterPanel1 = new JPanel();
        filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel1.add(new JLabel("Organisation: "));
        filterPanel1.add(organisationName);
        
        JPanel filterPanel2 = new JPanel();
        filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel2.add(new JLabel("Postcode:       "));
        filterPanel2.add(postcode);
        
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new GridLayout(2, 0, 0, 3));
        filterPanel.add(filterPanel1);
        filterPanel.add(filterPanel2);
                
        return(filterPanel);
    }
    
    /***************************************************************************
        Creates the customer results table.
    ***************************************************************************/
    private JScrollPane resultsTable()
    {        
        JScrollPane scrollpane = new JScrollPane(chooseCustomerTable);
        chooseCustomerTable.setPreferredScrollableViewportSize(new Dimension(450, 350));
        // Widths and renderers are applied here for the first time. The same two calls are
        // repeated after every model reload, because the model fires a null change event, which
        // makes the JTable rebuild its columns from the model and drop these settings.
        setColumnSizes();
        setColumnCells();
        
        // Multi-line table specifics.
        chooseCustomerTable.setShowHorizontalLines(false);        
        // Rows are twice the default height so that the multi-line renderers can show two lines of
        // name or address text.
        chooseCustomerTable.setRowHeight((chooseCustomerTable.getRowHeight() * 2));

        // Sort on header click.
        JTableHeader th = chooseCustomerTable.getTableHeader();
        th.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = chooseCustomerTable.getColumnModel();
                    // The click's x position is mapped to a view column and then to a model index,
                    // so sorting still targets the right column after the user drags columns into
                    // a new order; a click outside any column gives -1 and is ignored.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = chooseCustomerTable.convertColumnIndexToModel(viewColumn);
                    if ((e.getClickCount() == 1) && (column != -1))
                    {
                        // Clicking the current sort column flips its direction; clicking another
                        // column switches to that column in ascending order. Example: with
                        // sortColumn 0 ascending, clicking Name gives 0 descending, and clicking
                        // Address next gives 1 ascending.
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals("asc"))
                            {
                                sortDirection = "desc";
                            }
                            else
                            {
                                sortDirection = "asc";
                            }
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                        sortColumn = column;
                        // find() rebuilds the query with the new order and reloads from the first
                        // page.
                        find();
                    }
                }
            }
        );
        
        // Listener for selection events in the customer table.
        chooseCustomerTable.getSelectionModel().addListSelectionListener
        (            
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Store the last selected record row.
                    if (selectedRow < 0)
                    {
                        previousSelectedRow = 0;
                    }
                    else
                    {
                        previousSelectedRow = selectedRow;
                    }

                    // The minimum index is -1 when the selection is empty, for example after the
                    // model reloads; selectedRow then keeps its last value instead of going
                    // negative.
                    int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                    if (row >= 0)
                    {
                        selectedRow = row;
                    }
                }
            }
        );
        
        // Launch the selected customer.
        chooseCustomerTable.addMouseListener
        (
            new MouseAdapter() 
            {
                public void mouseClicked(MouseEvent e) 
                {
                    // A double-click picks the row recorded by the selection listener, which the
                    // first click of the pair has already updated, and then closes the dialog.
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow).longValue();
                        customerOrganisationName = (String)chooseCustomerModel.getValueAt(selectedRow, 0);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );
                
        // The table shares the key listener, so Enter, Escape and the Ctrl shortcuts also work
        // when the table has focus.
        chooseCustomerTable.addKeyListener(this);        
        return(scrollpane);
    }
    
    /***************************************************************************
        Creates the navigation panel (previous and next record set buttons, plus
        label describing navigation status).
    ***************************************************************************/
    private JPanel setupNavigationPanel()
    {                        
        // Both paging buttons start disabled; find() and the two listeners below set them from the
        // model's position after each load.
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new java.awt.Dimension(22, 22));
        navigateForward.setPreferredSize(new java.awt.Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        
        // Listener for first button.
        navigateBack.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try 
                    {
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     
                        // previousRecordSet() runs the query again and loads the page before the
                        // current one; it returns at once if the first page is already shown.
                        chooseCustomerModel.previousRecordSet();
                     
                        navigateBack.setCursor(Cursor.getDefaultCursor());                        
                    
                        // Loading fires a null table change, which rebuilds the columns, so widths
                        // and renderers are applied again before the first row is selected.
                        setColumnSizes();
                        setColumnCells();
                        chooseCustomerTable.addRowSelectionInterval(0, 0);
                        chooseCustomerTable.requestFocus();

                        // Back is enabled only when the page does not start at record 1, and
                        // Forward only while the model has not reached the end of the results;
                        // both listeners apply the same rule.
                        if (chooseCustomerModel.getFirstRecordSetRow() == 1)
                        {                            
                            navigateBack.setEnabled(false);
                        }
                        else
                        {           
                            navigateBack.setEnabled(true);
                        }
                        if (chooseCustomerModel.getEndOfRecords() == true)
                        {            
                            navigateForward.setEnabled(false);
                        }
                        else
                        {           
                            navigateForward.setEnabled(true);
                        }
                    }
                    catch(Exception e)
                    {
                        // Query failures are shown in a message box owned by the parent dialog;
                        // the statements after the failing call are skipped, so the buttons keep
                        // their earlier states.
                        JOptionPane.showMessageDialog
                        (
                            parentDialog,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        );
        
        // Listener for second button.
        navigateForward.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {                
                    try 
                    {
                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                         
                        // nextRecordSet() skips the rows already shown and loads the following
                        // page. With a page size of 10 and 25 matches, pressing Forward twice
                        // after a search shows records 11 to 20 and then 21 to 25, after which
                        // Forward is disabled.
                        chooseCustomerModel.nextRecordSet();
                        
                        navigateForward.setCursor(Cursor.getDefaultCursor());
                        
                        setColumnSizes();
                        setColumnCells();
                        chooseCustomerTable.addRowSelectionInterval(0, 0);
                        chooseCustomerTable.requestFocus();
                    
                        if (chooseCustomerModel.getFirstRecordSetRow() == 1)
                        {                            
                            navigateBack.setEnabled(false);
                        }
                        else
                        {           
                            navigateBack.setEnabled(true);
                        }
                        if (chooseCustomerModel.getEndOfRecords() == true)
                        {            
                            navigateForward.setEnabled(false);
                        }
                        else
                        {           
                            navigateForward.setEnabled(true);
                        }
                    }
                    catch(Exception e)
                    {
                        JOptionPane.showMessageDialog
                        (
                            parentDialog,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE
                        );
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

        // Get a tabular 50/50 width for the panel.
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
                
        return(navPanel);
    }
    
    /***************************************************************************
        Sets the preferred column widths of the jtable.
    ***************************************************************************/
    private void setColumnSizes()
    {
        // Must be called after any model reload, because the rebuilt columns come back with
        // default widths; it expects the table to have at least two columns.
        TableColumn column = null;
        column = chooseCustomerTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = chooseCustomerTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);        
    }

    /***************************************************************************
        Sets some of the jtable column cell editors and renderers.
    ***************************************************************************/
    private void setColumnCells()
    {
        // Header cell.    
        TableCellRenderer headerRenderer = chooseCustomerTable.getTableHeader().getDefaultRenderer();
        // The header's shared default renderer is changed only when it is a
        // DefaultTableCellRenderer, since the tooltip and alignment setters used here belong to
        // that class.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Customers");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;

        // Name cell.
        // Multi-line table specifics.
        multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Organisation name");
        chooseCustomerTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        // isCellEditable returns true for every cell, so a cell can open this editor, and while it
        // is showing, mouse events over it go to the editor rather than the table. Its own
        // double-click listener therefore repeats the table's pick-and-close action.
        editor = new MultiLineCellEditor(Params.frame, "Organisation Name", false, false);
        editor.addMouseListener
        (
            new MouseAdapter() 
            {
                public void mouseClicked(MouseEvent e) 
                {
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow).longValue();
                        customerOrganisationName = (String)chooseCustomerModel.getValueAt(selectedRow, 0);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );
        // The editor also shares the key listener, so Enter, Escape and the shortcuts keep working
        // while a cell is being edited.
        editor.addKeyListener(this);
        chooseCustomerTable.getColumnModel().getColumn(0).setCellEditor(editor);

        // Address cell.
        // Multi-line table specifics.
        multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Customer address");
        chooseCustomerTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        // Same wiring as the name column, with the address title and column index 1.
        editor = new MultiLineCellEditor(Params.frame, "Customer Address", false, false);
        editor.addMouseListener
        (
            new MouseAdapter() 
            {
                public void mouseClicked(MouseEvent e) 
                {
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow).longValue();
                        customerOrganisationName = (String)chooseCustomerModel.getValueAt(selectedRow, 0);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );
        editor.addKeyListener(this);
        chooseCustomerTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }
    
    // Calls showCustomer(Long, String) on the parent via reflection.
    private void showCustomer()
    {
        try 
        {
            // getMethod finds only public methods whose parameters are exactly Long and String, so
            // the parent must declare showCustomer(Long, String) publicly; a primitive long
            // parameter would not match.
            Class[] parameterTypes = {Long.class, String.class};
            // The primitive ID is boxed so that it matches the Long parameter type.
            Object[] arguments = {new Long(customerID), customerOrganisationName};
            Method showCustomerMethod = parent.getClass().getMethod("showCustomer", parameterTypes);    
            // A missing method, an access failure or an exception thrown inside the parent's
            // method is only printed here; every caller goes on to dispose the dialog anyway.
            showCustomerMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) 
        { 
            e.printStackTrace(); 
        }     
        catch (IllegalAccessException e) 
        { 
            e.printStackTrace(); 
        }
        catch (InvocationTargetException e) 
        { 
            e.printStackTrace(); 
        }        
    }
    
    // @interface KeyListener
    public void keyPressed(KeyEvent ke)
    {
        // Key code and modifiers are turned into a KeyStroke so they can be compared by equals()
        // with the three shortcut definitions; the modifiers must match exactly, so Ctrl+Shift+F
        // does not count as Ctrl+F.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        
        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);
        
        // Ctrl+F searches, Ctrl+L clears the table and the filters, and Ctrl+G clears only the
        // filter fields; the checks are independent, but a stroke can match only one of them.
        if (keyStroke.equals(ctrlF) == true)
        {
            find();
        }
        if (keyStroke.equals(ctrlL) == true)
        {
            clear();
        }
        if (keyStroke.equals(ctrlG) == true)
        {
            clearFilter();
        }
    }
    
    /**
     * Nothing is done on release; the method exists because KeyListener requires it.
     */
    public void keyReleased(KeyEvent ke)
    {
    }
    
    /**
     * Enter and Escape are handled here as typed characters: the newline and escape characters
     * equal VK_ENTER and VK_ESCAPE numerically, so comparing getKeyChar with those constants
     * works.
     */
    public void keyTyped(KeyEvent ke)
    {
        if (chooseCustomerModel.getRowCount() > 0)
        {
            // If the event was from the table, then base the default action on
            // the last selected row.
            int rowID = selectedRow;
            // JTable's default Enter binding moves the selection to the next row on key press,
            // which fires the selection listener before this typed event arrives. Example: on row
            // 3, Enter moves the selection to row 4, so selectedRow becomes 4 and
            // previousSelectedRow 3, and customer 3 is picked.
            if (ke.getSource() instanceof JTable)
            {
                rowID = previousSelectedRow;
            }
            // Any negative row falls back to the first row of the page.
            if (rowID < 0)
            {
                rowID = 0;
            }
            // Default action - launch customer.
            if (ke.getKeyChar() == KeyEvent.VK_ENTER)
            {
                customerID = chooseCustomerModel.getKeyValueAt(rowID).longValue();
                customerOrganisationName = (String)chooseCustomerModel.getValueAt(rowID, 0);
                showCustomer();
                dialog.dispose();
            }            
        }
        // Close dialog.
        if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
        {                            
            dialog.dispose();
        }        
    }
    
    /***************************************************************************
        Initialise the screen.
    ***************************************************************************/
    public void init()
    {
        // Update the default postcode status.
        postcode.setFormatStyle((byte) 0);        

        // Display records matching current filter values.
        find();
        
        // This request is made while the dialog is still invisible, so the window listener repeats
        // it once the window opens.
        organisationName.requestFocus();
    }    
    
    /***************************************************************************
        Clears the current filter.
    ***************************************************************************/
    public void clearFilter()
    {
        // Only the two filter fields are emptied; the next find() then lists all customers,
        // because empty fields add no where clause.
        organisationName.setText("");
        postcode.setText("");        
    }
    
    /***************************************************************************
        Clears the current search screen and returns it back to the form's 
        initial state. All textfield entries are cleared. No records are 
        displayed.
    ***************************************************************************/
    public void clear()
    {
        // Clear the filter area.
        okay.setEnabled(false);        
        // Clearing the filters here means that a later find() returns the unfiltered list.
        clearFilter();
        // Clear the table.
        chooseCustomerModel.clear();
        // The model's null change event rebuilds the columns, so widths and renderers are applied
        // again. The model's paging counters are left as they were until the next find() resets
        // them.
        setColumnSizes();
        setColumnCells();

        // Navigation.
        navigateBack.setVisible(false);
        // The controls are hidden rather than disabled, so find() has to make them visible again
        // when results arrive.
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /***************************************************************************
        Clears the screen and searches for customer records matching the 
        criteria entered by the user in the search textfields.
    ***************************************************************************/
    public void find()
    {
        // The wait cursor is set on the parent, this dialog and the table header. All three are
        // restored at the end, which is reached even when the query fails, because the exception
        // is caught inside this method.
        parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseCustomerTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try 
        {
            // executeQuery() resets paging to the first page, so every search starts at record 1.
            chooseCustomerModel.executeQuery();
        }
        catch(Exception e)
        {
            // A failed query is reported and processing continues; the row count check below then
            // decides what is shown from whatever rows the model holds.
            JOptionPane.showMessageDialog
            (
                parentDialog,
                e.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
        
        setColumnSizes();
        setColumnCells();
        // Zero rows can mean there were no matches, or that every match lacked both a name and an
        // address, since loadRecordSet drops such rows.
        if (chooseCustomerModel.getRowCount() < 1)
        {
            chooseCustomerModel.clear();
            chooseCustomerModel.clear();
            setColumnSizes();
            setColumnCells();
            
            // No matches - hide the navigation panel.
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            // Disable the Ok button.
            okay.setEnabled(false);
            
            // Inform the user that there were no matches.
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // Selecting row 0 fires the selection listener, making it the row that Ok returns;
            // focusing the table lets the arrow keys and Enter work straight away.
            chooseCustomerTable.addRowSelectionInterval(0, 0);
            chooseCustomerTable.requestFocus();
            // Matches found, show the buttons and label.
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // Update the navigation button states.
            navigateBack.setEnabled(false);
            // Back starts disabled because a search always shows the first page; Forward is
            // enabled only if loadRecordSet found another row after this page.
            if (chooseCustomerModel.getEndOfRecords() == false)
            {
                navigateForward.setEnabled(true);            
            }
            okay.setEnabled(true);
        }

        parentDialog.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseCustomerTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        // Packing again lets the dialog grow or shrink to fit the table and the navigation row
        // after their visibility changed.
        dialog.pack();
    }
    
    /**
     * Lets the owner dismiss the picker; the null check covers a call made before createDialog()
     * has assigned the dialog.
     */
    public void close()
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    /***************************************************************************
        Instances of this class model the columns and rows of the table.
    ***************************************************************************/
    class ChooseCustomerModel extends AbstractTableModel 
    {
        /**
         * query and countQuery are rebuilt on every executeQuery() and reused unchanged by the
         * paging methods, so Back and Forward keep the filter and order in force when the search
         * ran, even if the fields have been edited since.
         */
        String query;
        String countQuery;

        /**
         * One result set is shared by the loading methods: each paging call opens it,
         * loadRecordSet() reads from it, and the paging call then closes it.
         */
        ResultSet                   resultSet;
        String[]                    columnNames = {"Name",
                                                   "Address"};
        /**
         * rows and keys are parallel: index i of keys holds the customer ID of table row i. Both
         * vectors are replaced, not emptied in place, on every load.
         */
        Vector<Vector<Object>>      rows = new Vector<Vector<Object>>();
        Vector<Long>                keys = new Vector<Long>();
        /**
         * Set once the cursor runs out of rows during a load; nextRecordSet() does nothing while
         * it is true.
         */
        boolean                     endOfRecords = false;
        // NOTE - the 'records', 'rows', 'record set rows' and 'current set
        // rows' stuff is a bit confusing.
        //      The numRecords variable states the number of records in the table 
        //      source based on the query.
        //      The numRecordSetRows variable defines the maximum number of 
        //      records that should appear in a displayed record set.
        //      The numCurrentSetRows variable states the number of records 
        //      currently displayed.
        //      The lastRecordSetRow variable acts as a global "progress" 
        //      marker. It is analoguous to the number of rows of data 
        //      populated in the model.
        // So for example, numRecords as 100, numRecordSetRows as 10, current
        // set rows as 5, and lastRecordSetRow as 35, means that there are 100 
        // records in the database matching the query, and the last record set
        // was 5 rows and ended at row 35 (since the last nextRecordSet call 
        // populated 5 rows of data after determining that there wasn't 10 
        // records in the last record set).
        int                         firstRecordSetRow = 1;
        /**
         * Counts only rows actually added to the table; rows skipped for having no name or address
         * do not advance it.
         */
        int                         lastRecordSetRow = 0;
        /**
         * Set by the count query and lowered by one for each empty row skipped while loading, so
         * the label's total reflects displayable rows seen so far.
         */
        int                         numRecords = 0;
        int                         numCurrentSetRows = 0;
        // How many maximum records per record set.
        int                         numRecordSetRows = Params.tableRecordSetSize;
        
        public ChooseCustomerModel()
        {
        }

        /***********************************************************************
            General select query method.
        ***********************************************************************/
        public void executeQuery() throws Exception
        {
            // The select lists nine columns in a fixed order that loadRecordSet() reads by
            // position: the ID, the organisation name, then seven address parts. The left join
            // keeps customers without an address, whose address columns come back null.
            query = " select tblCustomer.ID,\t" +
                    "     tblCustomer.OrganisationName," +
                    "        tblAddress.Line1," +
                    "        tblAddress.Line2," +
                    "        tblAddress.Line3," +
                    "        tblAddress.Town," +
                    "        tblAddress.County," +
                    "        tblAddress.Postcode," +
                    "        tblAddress.Country " +
                    "from   tblCustomer left join tblAddress " +
                    "on     tblCustomer.AddressID = tblAddress.ID";
            
            // The count query shares the from and where parts but has no order by, since ordering
            // does not change the count.
            countQuery = " select count(*) " +
                         "from   tblCustomer left join tblAddress " +
                         "on     tblCustomer.AddressID = tblAddress.ID";
            
            // Build the query. Single quotes in the filter values are doubled
            // so they stay inside the string literals.
            String whereClause = null;
            // Each non-empty filter adds a substring match; the first one opens the where clause
            // and a later one is joined with and. Example: organisation Smith and postcode AB1
            // give where OrganisationName like '%Smith%' and Postcode like '%AB1%'.
            if (organisationName.getText().equals("") == false)
            {
                if (whereClause == null)
                {
                    whereClause = " where\t tblCustomer.OrganisationName like '%" + organisationName.getText().replace("'", "''") + "%'";
                }
                else
                {
                    whereClause += " and    tblCustomer.OrganisationName like '%" + organisationName.getText().replace("'", "''") + "%'";
                }
            }
            if (postcode.getText().equals("") == false)
            {
                if (whereClause == null)
                {
                    whereClause = " where tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
                }
                else
                {
                    whereClause += " and tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
                }
            }
            // The clause is added only when one was built, so with both fields empty every
            // customer is counted and listed.
            if (whereClause != null)
            {
                query += whereClause;
                countQuery += whereClause;
            }
            
            // Sorting clause.
            if (sortColumn == 0)
            {
                // Column 0 orders by organisation name and column 1 by the address's first line,
                // in the direction held by sortDirection; only the listing query is ordered.
                query += (" order by tblCustomer.OrganisationName " + sortDirection);
            }
            if (sortColumn == 1)
            {
                query += (" order by tblAddress.Line1 " + sortDirection);
            }

            try 
            {
                // A failed count is reported here and loading still goes ahead, with numRecords
                // keeping its previous value for the label.
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog
                (
                    parentDialog, 
                    ex.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE
                );
            }
            
            // Resetting the markers makes nextRecordSet() load from the first row: a
            // lastRecordSetRow of 0 means no rows are skipped, and a cleared endOfRecords lets the
            // method run.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try 
            {
                nextRecordSet();
            }
            catch(Exception e)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw e;
            }
        }  

        /**
         * Reads only the first column of the first row; if the count query returns no row,
         * numRecords is left unchanged.
         */
        public void getNumRecords() throws Exception
        {
            try 
            {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if(resultSet.next() == true)
                {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }                
            catch(Exception ex)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw ex;
            }
        }
          
        /***********************************************************************
            The next record set is loaded if there are more records to display, 
            and the pointer is at the end of the current table.
        ***********************************************************************/
        public void nextRecordSet() throws Exception
        {
            // Returning early leaves the current page in the model untouched.
            if (endOfRecords == true)
            {
                return;
            }
            
            // The previous page is dropped before the query runs; each page is read from a fresh
            // result set rather than by continuing an open cursor.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try 
            {
                // Execute query.        
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw ex;
            }

            // If the result set pointer is beyond row 1 (i.e., not the first 
            // record set loaded) then scroll to the end of the last record 
            // set.
            if (lastRecordSetRow > 0)
            {
                firstRecordSetRow = 1;
                // The query starts again from the beginning, so the cursor is moved past the rows
                // already shown. Example: with lastRecordSetRow 10, next() is called ten times and
                // firstRecordSetRow ends at 11, the record number of the new page's first row.
                while (firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            
            // Load additional records into this.
            try 
            {
                // Reads up to one page and advances lastRecordSetRow by the number of rows added.
                loadRecordSet();
            }
            catch(Exception e)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw e;
            }
            
            // Close the result set.
            resultSet.close();
        }         
         
        /***********************************************************************
            Previous record set. Only executes itself if the current first row 
            variable is greater than 1 (i.e., not the first record set in the
            query results).
        ***********************************************************************/
        public void previousRecordSet() throws Exception
        {
            // A firstRecordSetRow of 1 means the first page is already shown, so nothing is
            // loaded.
            if (firstRecordSetRow == 1)
            {
                return;
            }
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try 
            {
                // Execute query.         
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw ex;
            }
                        
            // Scroll to the start of the previous record set and step the
            // progress marker back. The end of records flag is cleared.
            if (firstRecordSetRow > 1)
            {
                // Moving back always leaves rows after the new page, so the end flag is cleared
                // and the listener then enables Forward.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The cursor is moved to just before the previous page by subtracting the current
                // page plus one full page from the marker. Example: page size 10, showing records
                // 21 to 25 (lastRecordSetRow 25, numCurrentSetRows 5): 25 - 15 = 10 rows are
                // skipped and firstRecordSetRow becomes 11.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // The marker drops by the same amount so loadRecordSet() can count it back up; in
                // the example, loading records 11 to 20 brings it from 10 back to 20. From there
                // the next Back gives 20 - 20 = 0, so the first page loads and Back is disabled.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            
            // Load additional records into this.
            try 
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                // Propagate the exception to the calling method where it 
                // will need to be handled (in this case, display a modal
                // error dialog).
                throw e;
            }
            
            // Close the result set.
            resultSet.close();
        }         
        
        /***********************************************************************
            Helper method.
        ***********************************************************************/
        private void loadRecordSet() throws Exception
        {        
            // Add the desired number of records (row values).
            numCurrentSetRows = 0;
            // Each pass uses one cursor row, including rows later dropped as empty, so a page can
            // hold fewer than numRecordSetRows rows even when more results remain.
            for (int row = 0; row < numRecordSetRows; row++)
            {
                // Reaching the end of the cursor sets the flag that disables Forward and stops
                // nextRecordSet().
                if (resultSet.next() == false)
                {
                    // Reached the end of the records, set flag.
                    endOfRecords = true;
                    break;
                }
                // Base record info.
                long customerID = resultSet.getLong(1);
                // Columns are read by position, in the order of the select list built in
                // executeQuery().
                String organisationName = resultSet.getString(2);
                String line1 = resultSet.getString(3);
                String line2 = resultSet.getString(4);
                String line3 = resultSet.getString(5);
                String town = resultSet.getString(6);
                String county = resultSet.getString(7);
                String postcode = resultSet.getString(8);
                String country = resultSet.getString(9);
                
                // Tidy values.
                if (organisationName != null)
                {
                    // Values are trimmed only when non-null; the address parts are null for
                    // customers without an address row because of the left join.
                    organisationName = organisationName.trim();
                }
                if (line1 != null)
                {                
                    line1 = line1.trim();
                }
                if (line2 != null)
                {                
                    line2 = line2.trim();
                }
                if (line3 != null)
                {                
                    line3 = line3.trim();
                }
                if (town != null)
                {
                    town = town.trim();
                }
                if (county != null)
                {            
                    county = county.trim();
                }
                if (postcode != null)
                {
                    postcode = postcode.trim();
                }
                if (country != null)
                {
                    country = country.trim();
                }

                // Format the address for display.
                String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
                
                // Make sure that there is something worth displaying in the 
                // row (i.e., either a name or address).
                if ((organisationName == null || organisationName.trim().equals("") == true) &&
                    (address.trim().equals("") == true))
                {
                     // A row with neither a name nor any address text is not shown; numRecords is
                     // lowered so the label's total leaves it out, and the progress counters do
                     // not advance.
                     numRecords--;
                }
                else
                {
                    // The table row holds the trimmed name and the formatted address, and the ID
                    // goes into keys at the same index, so a selected row maps back to its
                    // customer.
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(organisationName);
                    newRow.addElement(address);
                    rows.addElement(newRow);
                    keys.addElement(new Long(customerID));
                    // Update global 'progress' counter.
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
            }
            
            // When the loop filled a whole page without reaching the end, one extra row is probed;
            // if none exists, Forward is disabled now rather than leading to an empty page.
            // Example: with 20 matches and pages of 10, loading the second page sets the flag.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;
                    
            // Display the new records.
            try { fireTableChanged(null); } catch (Exception e) { }
            
            // Update the stats label.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getTotalRecords() + "]");
        }
                 
        /***********************************************************************
            Clears the table.
        ***********************************************************************/
        public void clear()
        {
            // Empties both vectors and notifies the table; the paging counters and endOfRecords
            // keep their values until the next executeQuery().
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            try { fireTableChanged(null); } catch (Exception e) { }            
        }
        
        /***********************************************************************
            Data accessor methods.
        ***********************************************************************/      
        public int getFirstRecordSetRow()
        {
            return(firstRecordSetRow);
        }        
        public int getLastRecordSetRow()
        {
            return(lastRecordSetRow);
        }        
        public int getNumCurrentSetRows()
        {
            return(numCurrentSetRows);
        }        
        public int getTotalRecords()
        {
            // Returns the total shown in the label: the count query's result, reduced by any empty
            // rows skipped so far.
            return(numRecords);
        }
        public boolean getEndOfRecords()
        {
            return(endOfRecords);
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
            // An empty header title is used if a name slot is null.
            if (columnNames[column] != null) 
            {
                return columnNames[column];
            } 
            else 
            {
                return "";
            }
        }
        public Class getColumnClass(int column) 
        {
            // Both columns hold strings, which the multi-line renderers display; any other index
            // reports Object.
            if (column == 0)
            {
                return String.class;
            }
            if (column == 1)
            {
                return String.class;
            }
            return Object.class;
        }
        
        public boolean isCellEditable(int row, int column) 
        { 
            // Every cell reports itself editable so the multi-line editors set in setColumnCells()
            // can open; edits come back through setValueAt().
            return true; 
        }
        /***********************************************************************
            Get the keys value for a designated row in the table.
        ***********************************************************************/        
        public Long getKeyValueAt(int aRow)
        {
            // Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the current
            // page, so callers must pass an index below getRowCount().
            return keys.elementAt(aRow);
        }
        /***********************************************************************
            Set the keys value for a designated row in the table.
        ***********************************************************************/
        public void setKeyValueAt(Long value, int row)
        {
            // Replaces the ID of a row that must already exist in keys.
            keys.setElementAt(value, row);
        }
        /***********************************************************************
            Get the cell value for a row:column.
        ***********************************************************************/      
        public Object getValueAt(int aRow, int aColumn) 
        {
            // Rows are stored as [name, address] vectors, so column 0 gives the organisation name
            // used as the second showCustomer argument.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        /***********************************************************************
            Set the cell value for a row:column.
        ***********************************************************************/
        public void setValueAt(Object value, int row, int column)
        {           
            // Writes only into the stored row; nothing here touches the database, and the
            // single-cell update event lets the table repaint just that cell.
            Vector<Object> dataRow = rows.elementAt(row);                
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
}
