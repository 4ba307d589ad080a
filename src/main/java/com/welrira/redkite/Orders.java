/*
 * Builds an order search screen with a block of filter fields, a paged results table and buttons
 * that pass the matching customers' contacts on to email, letter, label and CSV export screens.
 * The filter values are read straight from the panel's fields each time a query is built, in three
 * places: the inner model's executeQuery for the table, getSelectedContacts for the contact
 * actions and exportToCSV for the export. All three AND the set filters together and order by the
 * header column last clicked, held in sortColumn and sortDirection. The constructor only builds
 * components, so init must run first: it fills the dropdowns from the database, clears the filter
 * and calls find. The model keeps one page of rows at a time and re-runs the full query, skipping
 * rows, to move between pages. Double-click or Enter opens an order, and orderAdded and orderSaved
 * write order data back into the rows on screen.
 */
package com.welrira.redkite;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for the orders screen. Its constructor runs no database query, so the dropdowns stay empty
 * and the table has no rows until init is called. All filter, sort and selection state lives in
 * the fields below. The inner OrdersModel reads these fields directly when it builds its query,
 * which needs it to be a non-static inner class.
 */
class Orders extends JPanel {
    /**
     * Holds the page of orders now shown. It reads this panel's filter fields and sortColumn when
     * it builds its query. JTable and the reference renderer both read from it by row index.
     */
    private OrdersModel ordersModel = new OrdersModel();
    private JTable ordersTable = new JTable(ordersModel);
    private JScrollPane ordersTableScrollPane = new JScrollPane(ordersTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index of the header last clicked, starting at 0 for Reference. Each of the
     * three query builders turns it into an order by clause. Clicking the same column again flips
     * sortDirection instead of changing this value.
     */
    private int sortColumn = 0;
    /**
     * Either "asc" or "desc", appended word for word after the order by column. It goes back to
     * "asc" whenever a different header is clicked.
     */
    private String sortDirection = "asc";
    private KeyEvent lastKeyEvent;
    /**
     * Lowest selected view row, kept up to date by the selection listener. It is -1 while nothing
     * is selected, and orderDetails turns that into row 0.
     */
    private int selectedRow = 0;
    /**
     * The value selectedRow held before the latest selection event. The Enter handler uses it
     * because JTable's default Enter action has already moved the selection down a row by the time
     * keyTyped arrives.
     */
    private int previousSelectedRow = 0;

    // Filter fields
    private TextField orderReference = new TextField(5);
    private TextField organisationName = new TextField(15);
    private TextField contactSurname = new TextField(10);

    private TextField stockNumber = new TextField(10);
    /**
     * Filled by getVehicleMakes, with a blank first entry. Item i of this combo box matches entry
     * i of vehicleMakeIDs and vehicleMakeNames, and index 0 means no make filter.
     */
    private JComboBox vehicleMake = new JComboBox();
    /**
     * Registration filter. checkFilter upper-cases its text before each find, and init sets its
     * format style before the screen is first used.
     */
    private FormattedTextField registrationNumber = new FormattedTextField(8);
    private TextField chassisNumber = new TextField(10);

    /**
     * The four date pickers are created in setupFilterPanel as anonymous subclasses that override
     * commitEdit, so they are null until that method runs. A picker with empty text puts no limit
     * on that end of its date range.
     */
    private JDatePicker enquiryReceivedDateFrom;
    private JDatePicker enquiryReceivedDateTo;
    private JDatePicker requiredDeliveryDateFrom;
    private JDatePicker requiredDeliveryDateTo;

    private JComboBox orderStatus = new JComboBox();
    private JComboBox soldBy = new JComboBox();
    private TextField county = new TextField(10);
    private TextField postcode = new TextField(6);
    private TextField contactTelephone = new TextField(10);
    private JComboBox customerType = new JComboBox();
    private JComboBox enquirySource = new JComboBox();

    /**
     * Parallel lookup lists, two per dropdown: entry i of the IDs vector and of the names vector
     * describe item i of the combo box. Index 0 always holds ID 0 and an empty name for the blank
     * choice. The get...ID helpers search the names to recover the database ID for the SQL filter.
     */
    private Vector<Integer> vehicleMakeIDs = new Vector<Integer>();
    private Vector<String> vehicleMakeNames = new Vector<String>();
    private Vector<Integer> orderStatusIDs = new Vector<Integer>();
    private Vector<String> orderStatusNames = new Vector<String>();
    private Vector<Integer> customerTypeIDs = new Vector<Integer>();
    private Vector<String> customerTypeNames = new Vector<String>();
    private Vector<Integer> enquirySourceIDs = new Vector<Integer>();
    private Vector<String> enquirySourceNames = new Vector<String>();

    /**
     * The four action buttons on the last filter row. Each runs a fresh query over the current
     * filter values and does not use the rows already loaded in the table.
     */
    private JButton emailContact = new JButton("Email");
    private JButton contactLetter = new JButton("Letter");
    private JButton addressLabel = new JButton("Labels");
    private JButton exportToCSV = new JButton("Export");

    /**
     * Builds the three regions in order: filters on top, the results table in the centre and the
     * paging controls below. setupNavigationPanel has to run before any find, because find and the
     * paging handlers use navigateBack, navigateForward and navigateLabel.
     */
    Orders() {
        // Set up filter GUI
        JPanel filterPanel = setupFilterPanel();

        // Set up results table GUI
        resultsTable();

        // Set up navigation panel GUI
        JPanel navigationPanel = setupNavigationPanel();

        // Add components to tab panel
        setLayout(new BorderLayout(0, 10));
        // BorderLayout gives the table's scroll pane all the space left by the filter block and
        // the navigation strip, with a 10 pixel vertical gap between the three.
        add(filterPanel, BorderLayout.NORTH);
        add(ordersTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    /**
     * Sets up the dropdowns and date pickers, then lays them out as five FlowLayout rows plus the
     * contact button row inside a vertical Box. The combo boxes are left empty here; init fills
     * them later.
     */
    private JPanel setupFilterPanel() {
        // Set up the filter dropdown lists
        vehicleMake.setEditable(false);
        vehicleMake.setBackground(Color.white);
        vehicleMake.setFont(vehicleMake.getFont().deriveFont(Font.PLAIN));
        orderStatus.setEditable(false);
        orderStatus.setBackground(Color.white);
        orderStatus.setFont(orderStatus.getFont().deriveFont(Font.PLAIN));
        // When the typed date leaves the month or year unset, the override copies them from
        // Params.getCurrentDate() before committing, so a date typed without a month or year takes
        // them from the current date. Any exception while filling in is swallowed, and the commit
        // still goes ahead.
        enquiryReceivedDateFrom = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate()
                                .get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate()
                                .get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                // The commit runs only after both fill-ins, so the picker's value includes the
                // completed month and year.
                super.commitEdit();
            }
        };
        // The fixed 110 by 21 size matches the 21 pixel height given to the combo boxes. Making
        // the picker editable lets the user type a date, and typed dates pass through the
        // commitEdit override.
        enquiryReceivedDateFrom.setPreferredSize(new Dimension(110, 21));
        enquiryReceivedDateFrom.setEditable(true);
        // Same fill-in rule as the enquiry-from picker: an unset month or year is taken from the
        // current date before the edit is committed.
        enquiryReceivedDateTo = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate()
                                .get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate()
                                .get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        enquiryReceivedDateTo.setPreferredSize(new Dimension(110, 21));
        enquiryReceivedDateTo.setEditable(true);
        // Same month and year fill-in from the current date, for the start of the delivery date
        // range.
        requiredDeliveryDateFrom = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate()
                                .get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate()
                                .get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        requiredDeliveryDateFrom.setPreferredSize(new Dimension(110, 21));
        requiredDeliveryDateFrom.setEditable(true);
        // Same month and year fill-in from the current date, for the end of the delivery date
        // range.
        requiredDeliveryDateTo = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate()
                                .get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate()
                                .get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        requiredDeliveryDateTo.setPreferredSize(new Dimension(110, 21));
        requiredDeliveryDateTo.setEditable(true);
        // The three remaining dropdowns get the same non-editable, white, plain-font setup as make
        // and status, so the user can only pick from the loaded list.
        soldBy.setEditable(false);
        soldBy.setBackground(Color.white);
        soldBy.setFont(soldBy.getFont().deriveFont(Font.PLAIN));
        customerType.setEditable(false);
        customerType.setBackground(Color.white);
        customerType.setFont(customerType.getFont().deriveFont(Font.PLAIN));
        enquirySource.setEditable(false);
        enquirySource.setBackground(Color.white);
        enquirySource.setFont(enquirySource.getFont().deriveFont(Font.PLAIN));

        // Split the filters into 5 rows
        JPanel filterPanel1 = new JPanel();
        // Each row is a left-aligned FlowLayout with a 5 pixel horizontal gap and no vertical gap.
        // The trailing spaces in the first label of each row pad it out so the first fields of the
        // rows line up more closely.
        filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel1.add(new JLabel("Reference:     "));
        filterPanel1.add(orderReference);
        filterPanel1.add(new JLabel("    Customer:"));
        filterPanel1.add(organisationName);
        filterPanel1.add(new JLabel("    Contact surname:"));
        filterPanel1.add(contactSurname);
        filterPanel1.add(new JLabel("    Status:"));
        filterPanel1.add(orderStatus);

        JPanel filterPanel2 = new JPanel();
        filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel2.add(new JLabel("Sales person:"));
        filterPanel2.add(soldBy);
        filterPanel2.add(new JLabel("    Customer type:"));
        filterPanel2.add(customerType);
        filterPanel2.add(new JLabel("    Enquiry source:"));
        filterPanel2.add(enquirySource);

        JPanel filterPanel3 = new JPanel();
        filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel3.add(new JLabel("County:            "));
        filterPanel3.add(county);
        filterPanel3.add(new JLabel("    Postcode:"));
        filterPanel3.add(postcode);
        filterPanel3.add(new JLabel("    Telephone:"));
        filterPanel3.add(contactTelephone);

        JPanel filterPanel4 = new JPanel();
        filterPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel4.add(new JLabel("Stock no.:        "));
        filterPanel4.add(stockNumber);
        filterPanel4.add(new JLabel("    Make:"));
        filterPanel4.add(vehicleMake);
        filterPanel4.add(new JLabel("    Registration no.:"));
        filterPanel4.add(registrationNumber);
        filterPanel4.add(new JLabel("    Chassis no.:"));
        filterPanel4.add(chassisNumber);

        JPanel filterPanel5 = new JPanel();
        filterPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel5.add(new JLabel("Enquiry received from:"));
        filterPanel5.add(enquiryReceivedDateFrom);
        filterPanel5.add(new JLabel("  to:"));
        filterPanel5.add(enquiryReceivedDateTo);
        filterPanel5.add(new JLabel("    Required delivery from:"));
        filterPanel5.add(requiredDeliveryDateFrom);
        filterPanel5.add(new JLabel("  to:"));
        filterPanel5.add(requiredDeliveryDateTo);

        // Put the filter panels in a box
        Box filterBox = Box.createVerticalBox();
        // Three-pixel struts separate the rows. The contact buttons form a sixth row below the
        // date ranges.
        filterBox.add(filterPanel1);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(filterPanel2);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(filterPanel3);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(filterPanel4);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(filterPanel5);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(setupContactPanel());

        // Wrapping the Box in a left-aligned FlowLayout panel keeps it at its preferred size in
        // the top-left corner instead of stretching it across the NORTH region.
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(filterBox);

        return filterPanel;
    }

    /**
     * Each button handler calls its action method and turns any exception, database errors
     * included, into an error dialog on Params.frame. No exception from these actions leaves the
     * event thread uncaught.
     */
    private JPanel setupContactPanel() {
        // Set up the contact buttons
        emailContact.setPreferredSize(new Dimension(70, 21));
        // Mnemonic keys M, T and L are set on the email, letter and label buttons. The export
        // button has no mnemonic.
        emailContact.setMnemonic(KeyEvent.VK_M);
        emailContact.setToolTipText("Email the customer contacts");
        emailContact.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    emailContact();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        contactLetter.setPreferredSize(new Dimension(70, 21));
        contactLetter.setMnemonic(KeyEvent.VK_T);
        contactLetter.setToolTipText("Write a letter to the customer contacts");
        contactLetter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    contactLetter();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        addressLabel.setPreferredSize(new Dimension(80, 22));
        addressLabel.setMnemonic(KeyEvent.VK_L);
        addressLabel
                .setToolTipText("Print address labels for the customer contacts");
        addressLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    addressLabels();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        exportToCSV.setPreferredSize(new Dimension(80, 22));
        exportToCSV.setToolTipText("Export all selected customers to CSV");
        // Export first asks for a file and then hands the current filter to ExportCustomersToCSV.
        exportToCSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    exportToCSV();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Lay out the contact buttons
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(emailContact);
        filterPanel.add(contactLetter);
        filterPanel.add(addressLabel);
        // A blank label puts a gap between the three contact buttons and the export button.
        filterPanel.add(new JLabel("  "));
        filterPanel.add(exportToCSV);

        return filterPanel;
    }

    /**
     * Sizes the table and installs column widths and renderers. It then attaches four listeners:
     * header clicks for sorting, selection tracking, and double-click and Enter to open an order.
     */
    private void resultsTable() {
        // Set up the results table
        ordersTable.setPreferredScrollableViewportSize(new Dimension(1040, 345));
        ordersTableScrollPane.setPreferredSize(new Dimension(1050, 400));
        // These two calls are repeated after every model reload. fireTableChanged(null) makes
        // JTable rebuild its columns from the model, which throws away the widths and renderers
        // set on the old TableColumn objects.
        setColumnSizes();
        setColumnCells();
        ordersTable.setShowHorizontalLines(false);

        // Add a mouse listener to the results table header to detect clicks and
        // sort the table columns
        JTableHeader th = ordersTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = ordersTable.getColumnModel();
                // The click's x position is mapped to a view column and then to a model column, so
                // sorting follows the model index even if the user has dragged columns into a
                // different order. A click outside every column gives -1.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = ordersTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Example: with sortColumn 2 ascending, clicking column 2 switches to
                    // descending and clicking it again returns to ascending. Clicking column 4
                    // instead always starts at ascending.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // find rebuilds the query with the new order and reloads from the first page.
                    find();
                }
            }
        });

        // Add a selection listener to the results table to track the selected row
        ordersTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // The old value is saved before it is overwritten so the Enter handler can
                        // reach the row that was selected before Enter moved the selection.
                        previousSelectedRow = selectedRow;
                        // Read from the event's selection model. getMinSelectionIndex returns -1
                        // once the selection is cleared, for example while a page is being
                        // reloaded.
                        selectedRow = ((ListSelectionModel) e.getSource())
                                .getMinSelectionIndex();
                    }
                });

        // Add a mouse listener to the results table to detect double clicks and
        // display the order details panel
        ordersTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The first click of a double click has already selected the row, so selectedRow
                // points at the clicked row when the click count reaches 2.
                if (e.getClickCount() == 2) // double click detected
                {
                    try {
                        ordersTable
                                .setCursor(Cursor
                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // No row sorter is installed on the table, so the view row passed here is
                        // also the model row that orderDetails reads its key from.
                        orderDetails(selectedRow);
                        ordersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex
                                .getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        ordersTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // keyTyped reports Enter as the newline character, which has the same value as
                // VK_ENTER, so the comparison detects Enter.
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) // enter detected
                {
                    try {
                        ordersTable.setCursor(Cursor
                                .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // previousSelectedRow is used here, not selectedRow, because the default
                        // Enter binding has already moved the selection to the next row.
                        orderDetails(previousSelectedRow);
                        ordersTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex
                                .getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Creates the back and forward buttons disabled. find and the two handlers enable them from
     * the model's paging state. The label on the left shows the range text that loadRecordSet
     * sets.
     */
    private JPanel setupNavigationPanel() {
        // Set up the navigation buttons
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Add action listeners to the navigation buttons
        navigateBack.addActionListener(new ActionListener() {
            // Loads the previous page, then recomputes both buttons. Back stays enabled only while
            // the page does not start at record 1. Forward stays enabled only while the model has
            // not reached the end.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet returns without change on the first page, or when
                    // Params.navigation.saveModifications() returns false. The button states below
                    // are then recomputed from whatever the model holds.
                    ordersModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Reapplied because loading a page fires a full table change, which rebuilds
                    // the columns.
                    setColumnSizes();
                    setColumnCells();
                    // The full table change cleared the selection, so the first row of the new
                    // page is selected again to give Enter and double-click a target.
                    ordersTable.addRowSelectionInterval(0, 0);
                    ordersTable.requestFocus();
                    if (ordersModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (ordersModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Same sequence as the back button, using nextRecordSet. Example with a page size of 50
        // and 120 records: pages run 1 to 50, 51 to 100 and 101 to 120, and forward is disabled on
        // the last page because endOfRecords is set there.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ordersModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    ordersTable.addRowSelectionInterval(0, 0);
                    ordersTable.requestFocus();
                    if (ordersModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (ordersModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Lay out the navigation buttons
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // A two-column GridLayout splits the strip into equal halves: the record range label on
        // the left and the right-aligned buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Sets preferred widths for the eight model columns in index order: reference, customer, stock
     * number, make and model, registration, delivery date, sales person and status. If the number
     * of model columns changes, this list has to change too, because getColumn throws for an index
     * that does not exist.
     */
    private void setColumnSizes() {
        // Set the widths of the results table columns
        TableColumn column = null;
        column = ordersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(70);
        column = ordersTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
        column = ordersTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
        column = ordersTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(250);
        column = ordersTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column = ordersTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);
        column = ordersTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(80);
        column = ordersTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(150);
        // Increase the height of the column header
        JTableHeader header = ordersTable.getTableHeader();
        // Sets the header height to 32 pixels and keeps its current width, leaving room for the
        // two-line HTML title of the delivery date column.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Installs a separate renderer instance for each column, each with its own tooltip and
     * alignment. Tooltip and alignment belong to the renderer object, so one shared instance would
     * give every column the settings applied last.
     */
    private void setColumnCells() {
        // Set the results table column cell renderers
        TableCellRenderer headerRenderer = ordersTable.getTableHeader()
                .getDefaultRenderer();
        // The header's default renderer is changed only when it is a DefaultTableCellRenderer, the
        // type that has the tooltip and alignment setters. Otherwise the header keeps its
        // look-and-feel defaults.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer)
                    .setToolTipText("Orders");
            ((DefaultTableCellRenderer) headerRenderer)
                    .setHorizontalAlignment(JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        // Column 0 uses ContractHireTableCellRenderer, which picks the reference cell's background
        // from the payment type held in that row's keys.
        ContractHireTableCellRenderer contractHireTableCellRenderer = new ContractHireTableCellRenderer();
        // This column renderer highlights rows with a hired vehicle
        contractHireTableCellRenderer.setToolTipText("Order reference");
        contractHireTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
        ordersTable.getColumnModel().getColumn(0).setCellRenderer(
                contractHireTableCellRenderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Customer organisation name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        ordersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Vehicle stock number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        ordersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Vehicle make-model-GVW-#seats");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        ordersTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Vehicle registration number");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        ordersTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Required delivery date");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        ordersTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sales person");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        ordersTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Status");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        ordersTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the row's top-left corner is at the top of the visible area, then
     * repaints the whole frame. Passing true includes the cell spacing in the rectangle.
     */
    private void scrollRowToVisible(int row) {
        // Scroll the results table  - used by the add order method
        JViewport viewport = ordersTableScrollPane.getViewport();
        Rectangle rect = ordersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Reloads the make dropdown and its two lookup vectors together. All three are cleared, the
     * blank entry goes in at index 0 with ID 0, and every database row is appended to all three at
     * the same index. SQL errors are rethrown as a plain Exception whose message carries the SQL
     * state and the database error code.
     */
    private void getVehicleMakes() throws Exception {
        // Get the vehicle makes from the database and populate the find order
        // dropdown list
        vehicleMake.removeAllItems();
        vehicleMakeIDs.removeAllElements();
        vehicleMakeNames.removeAllElements();
        // The blank entry at index 0 with ID 0 stands for no filter. The query builders skip any
        // dropdown whose selected index is 0.
        vehicleMake.addItem("");
        vehicleMakeIDs.addElement(new Integer(0));
        vehicleMakeNames.addElement("");
        // Makes are read in name order, so they follow the blank entry sorted by name.
        String query = " select ID," + "\t "
                + "Name from" + "\t tblVehicleMake order by Name";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                int vehicleMakeID = resultSet.getInt(1);
                String vehicleMakeName = resultSet.getString(2);
                if (vehicleMakeName != null) {
                    // The trimmed name goes into both the combo box and vehicleMakeNames, so the
                    // selected item equals the stored name exactly, which getVehicleMakeID relies
                    // on.
                    vehicleMakeName = vehicleMakeName.trim();
                }
                vehicleMake.addItem(vehicleMakeName);
                vehicleMakeIDs.addElement(new Integer(vehicleMakeID));
                vehicleMakeNames.addElement(vehicleMakeName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        // Once the items are in, the preferred width reflects the widest name. It is kept at no
        // less than 100 pixels, and the height is fixed at 21. Example: a computed width of 80
        // becomes 100, while 140 stays 140.
        int width = (int) vehicleMake.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        } // minimum width
        vehicleMake.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Searches the names vector from the start. The first equal name wins, and the ID at the same
     * index is returned. A name that is not found yields 0, the same ID as the blank entry.
     */
    private int getVehicleMakeID(String vehicleMakeName) {
        // Get the vehicle make ID from the vehicle make name
        int vehicleMakeID = 0;
        for (int i = 0; i < vehicleMakeNames.size(); i++) {
            if (vehicleMakeName.equals(vehicleMakeNames.elementAt(i))) {
                vehicleMakeID = vehicleMakeIDs.elementAt(i)
                        .intValue();
                break;
            }
        }
        return vehicleMakeID;
    }

    /**
     * Same load pattern as getVehicleMakes, for order statuses: the blank entry with ID 0 first,
     * then each row trimmed and added to the combo box and both lookup vectors at matching
     * indexes.
     */
    private void getOrderStatus() throws Exception {
        // Get the order status from the database and populate the find order
        // dropdown list
        orderStatus.removeAllItems();
        orderStatusIDs.removeAllElements();
        orderStatusNames.removeAllElements();
        orderStatus.addItem("");
        orderStatusIDs.addElement(new Integer(0));
        orderStatusNames.addElement("");
        String query = " select ID," + "\t "
                + "Name from" + "\t tblOrderStatus order by Name";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                int orderStatusID = resultSet.getInt(1);
                String orderStatusName = resultSet.getString(2);
                if (orderStatusName != null) {
                    orderStatusName = orderStatusName.trim();
                }
                orderStatus.addItem(orderStatusName);
                orderStatusIDs.addElement(new Integer(orderStatusID));
                orderStatusNames.addElement(orderStatusName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        int width = (int) orderStatus.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        } // minimum width
        orderStatus.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Returns the ID at the index of the first status whose name equals the argument, or 0 when
     * none matches. The filter builders call it only when a non-blank status is selected.
     */
    private int getOrderStatusID(String orderStatusName) {
        // Get the order status ID from the order status name
        int orderStatusID = 0;
        for (int i = 0; i < orderStatusNames.size(); i++) {
            if (orderStatusName.equals(orderStatusNames.elementAt(i))) {
                orderStatusID = orderStatusIDs.elementAt(i)
                        .intValue();
                break;
            }
        }
        return orderStatusID;
    }

    /**
     * Fills the sales person dropdown with user names only and keeps no ID vectors. The filters
     * compare tblOrder.SoldBy with the selected name directly.
     */
    private void getUsers() throws Exception {
        // Get the users from the database and populate the sold by dropdown
        // list
        soldBy.removeAllItems();
        soldBy.addItem("");
        String query = " select UserName from" + "\t tblUser order by UserName";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                String userName = resultSet.getString(1);
                if (userName != null) {
                    userName = userName.trim();
                }
                soldBy.addItem(userName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        int width = (int) soldBy.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        } // minimum width
        soldBy.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Same load pattern for customer types: the blank entry with ID 0, then trimmed names from
     * tblCustomerType in name order, kept in step with customerTypeIDs and customerTypeNames.
     */
    private void getCustomerTypes() throws Exception {
        // Get the customer types from the database and populate the customer
        // type dropdown list
        customerType.removeAllItems();
        customerTypeIDs.removeAllElements();
        customerTypeNames.removeAllElements();
        customerType.addItem("");
        customerTypeIDs.addElement(new Integer(0));
        customerTypeNames.addElement("");
        String query = " select ID," + "\t "
                + "Name from" + "\t tblCustomerType order by Name";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                int customerTypeID = resultSet.getInt(1);
                String customerTypeName = resultSet.getString(2);
                if (customerTypeName != null) {
                    customerTypeName = customerTypeName.trim();
                }
                customerType.addItem(customerTypeName);
                customerTypeIDs.addElement(new Integer(customerTypeID));
                customerTypeNames.addElement(customerTypeName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        int width = (int) customerType.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        } // minimum width
        customerType.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Maps a selected customer type name back to its ID by index lookup. Returns 0 when the name
     * is not in the list.
     */
    private int getCustomerTypeID(String customerTypeName) {
        // Get the customer type ID from the customer type name
        int customerTypeID = 0;
        for (int i = 0; i < customerTypeNames.size(); i++) {
            if (customerTypeName.equals(customerTypeNames.elementAt(i))) {
                customerTypeID = customerTypeIDs.elementAt(i)
                        .intValue();
                break;
            }
        }
        return customerTypeID;
    }

    /**
     * Same load pattern for enquiry sources, in name order, with ID 0 for the blank first entry.
     */
    private void getEnquirySources() throws Exception {
        // Get the enquiry sources from the database and populate the enquiry
        // source dropdown list
        enquirySource.removeAllItems();
        enquirySourceIDs.removeAllElements();
        enquirySourceNames.removeAllElements();
        enquirySource.addItem("");
        enquirySourceIDs.addElement(new Integer(0));
        enquirySourceNames.addElement("");
        String query = " select ID," + "\t "
                + "Name from" + "\t tblEnquirySource order by Name";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                int enquirySourceID = resultSet.getInt(1);
                String enquirySourceName = resultSet.getString(2);
                if (enquirySourceName != null) {
                    enquirySourceName = enquirySourceName.trim();
                }
                enquirySource.addItem(enquirySourceName);
                enquirySourceIDs.addElement(new Integer(enquirySourceID));
                enquirySourceNames.addElement(enquirySourceName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        int width = (int) enquirySource.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        } // minimum width
        enquirySource.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Index lookup from enquiry source name to ID. The first match wins, and 0 is returned when
     * the name is absent.
     */
    private int getEnquirySourceID(String enquirySourceName) {
        // Get the enquiry source ID from the enquiry source name
        int enquirySourceID = 0;
        for (int i = 0; i < enquirySourceNames.size(); i++) {
            if (enquirySourceName.equals(enquirySourceNames
                    .elementAt(i))) {
                enquirySourceID = enquirySourceIDs.elementAt(i)
                        .intValue();
                break;
            }
        }
        return enquirySourceID;
    }

    /**
     * Opens OrderDetails for a view row. The order ID comes from key column 0 of that row, and
     * both the row index and the ID are passed to OrderDetails.find.
     */
    private void orderDetails(int rowID) throws Exception {
        // Display the order details panel
        if (rowID < 0) {
            // A row of -1, which selectedRow holds when nothing is selected, is treated as the
            // first row.
            rowID = 0;
        }
        // Key column 0 holds the Long order ID, stored by loadRecordSet or by orderAdded.
        long orderID = ((Long) ordersModel.getKeyValueAt(rowID, 0))
                .longValue();
        try {
            OrderDetails orderDetails = new OrderDetails(this);
            orderDetails.find(rowID, orderID);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs before each table query from find. It only normalises the registration text and raises
     * no error itself.
     */
    private void checkFilter() throws Exception {
        // Check that the filter fields are valid
        // Upshift the vehicle registration number
        if (!registrationNumber.getText().equals("")) {
            // The upper-cased text is written back into the field, so the user sees it and later
            // LIKE patterns are built from the capitals. Example: "ab12" becomes "AB12".
            registrationNumber.setText(registrationNumber.getText()
                    .toUpperCase());
        }
    }

    /**
     * Doubles single quotes so the value stays inside the quotes of the SQL literal it is pasted
     * into. Example: O'Neil becomes O''Neil, which gives like '%O''Neil%'. Null is returned as
     * null.
     */
    private static String escapeQuotes(String text) {
        // Double any single quotes so the text can be used in a SQL string literal
        if (text == null) {
            return null;
        }
        return text.replace("'", "''");
    }

    /**
     * Runs the order query with the current filter and sort. For each matching order it runs a
     * second query listing every contact of that order's customer. It returns one SelectedContact
     * per contact, each with a formatted name and address block. The email, letter and label
     * actions all build on this list.
     */
    private Vector<SelectedContact> getSelectedContacts() throws Exception {
        // Get the details of all the contacts for all the customers that meet
        // the selection criteria for contacting
        Vector<SelectedContact> selectedContacts = new Vector<SelectedContact>();
        long orderID;
        long customerID;
        long contactID;
        String organisationName;
        String contactName = "";
        String salutation;
        String forenames;
        String surname;
        String contactLine1;
        String contactLine2;
        String contactLine3;
        String contactTown;
        String contactCounty;
        String contactPostcode;
        String contactCountry;
        String contactAddress = "";
        String contactEmailAddress = "";
        // Joins orders to customer, vehicle, make, model and status with left joins, so orders
        // missing any of these still appear, with nulls. Only the order ID, customer ID and
        // organisation name are selected.
        String query = " select tblOrder.ID," + "\t "
                + "tblCustomer.ID," + "\t "
                + "tblCustomer.OrganisationName from "
                + "  ((((tblOrder left join tblCustomer on "
                + "    tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on "
                + "    tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on "
                + "    tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on "
                + "    tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrderStatus on "
                + "    tblOrderStatus.ID = tblOrder.OrderStatusID";
        // Stays null until the first filter applies. The first condition starts the clause with
        // where, and each later one is appended with and, so a row must match every filter.
        // Example: reference "12" and make ID 3 give where tblOrder.Reference like '%12%' and
        // tblVehicle.VehicleMakeID = 3.
        String whereClause = null;
        // Text filters are substring matches: the value is wrapped in % on both sides of a LIKE.
        // An empty field adds nothing.
        if (!orderReference.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblOrder.Reference like '%" + escapeQuotes(orderReference.getText())
                        + "%'";
            } else {
                whereClause += " and    " + "tblOrder.Reference like '%"
                        + escapeQuotes(orderReference.getText()) + "%'";
            }
        }
        if (!this.organisationName.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblCustomer.OrganisationName like '%"
                        + escapeQuotes(this.organisationName.getText()) + "%'";
            } else {
                whereClause += " and    " + "tblCustomer.OrganisationName like '%"
                        + escapeQuotes(this.organisationName.getText()) + "%'";
            }
        }
        // Dropdown filters apply only when an index above 0 is selected, since index 0 is the
        // blank entry. The selected name is turned back into its numeric ID.
        if (customerType.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblCustomer.CustomerTypeID = "
                        + getCustomerTypeID((String) customerType
                        .getSelectedItem());
            } else {
                whereClause += " and    " + "tblCustomer.CustomerTypeID = "
                        + getCustomerTypeID((String) customerType
                        .getSelectedItem());
            }
        }
        if (enquirySource.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblCustomer.EnquirySourceID = "
                        + getEnquirySourceID((String) enquirySource
                        .getSelectedItem());
            } else {
                whereClause += " and    " + "tblCustomer.EnquirySourceID = "
                        + getEnquirySourceID((String) enquirySource
                        .getSelectedItem());
            }
        }
        // Surname and telephone are matched against every contact of the customer through an IN
        // subquery, so one matching contact is enough to keep the order.
        if (!contactSurname.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                        + escapeQuotes(contactSurname.getText()) + "%')";
            } else {
                whereClause += " and    "
                        + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                        + escapeQuotes(contactSurname.getText()) + "%')";
            }
        }
        if (!contactTelephone.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                        + escapeQuotes(contactTelephone.getText()) + "%')";
            } else {
                whereClause += " and    "
                        + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                        + escapeQuotes(contactTelephone.getText()) + "%')";
            }
        }
        if (orderStatus.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblOrder.OrderStatusID = "
                        + getOrderStatusID((String) orderStatus.getSelectedItem());
            } else {
                whereClause += " and    " + "tblOrder.OrderStatusID = "
                        + getOrderStatusID((String) orderStatus.getSelectedItem());
            }
        }
        // The sales person filter compares the user name as an exact string, not with LIKE.
        if (soldBy.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblOrder.SoldBy = '" + escapeQuotes((String) soldBy.getSelectedItem())
                        + "'";
            } else {
                whereClause += " and    " + "tblOrder.SoldBy = '"
                        + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
            }
        }
        if (!stockNumber.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t " + "tblVehicle.StockNumber like '%"
                        + escapeQuotes(stockNumber.getText()) + "%'";
            } else {
                whereClause += " and    " + "tblVehicle.StockNumber like '%"
                        + escapeQuotes(stockNumber.getText()) + "%'";
            }
        }
        if (vehicleMake.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblVehicle.VehicleMakeID = "
                        + getVehicleMakeID((String) vehicleMake.getSelectedItem());
            } else {
                whereClause += " and    " + "tblVehicle.VehicleMakeID = "
                        + getVehicleMakeID((String) vehicleMake.getSelectedItem());
            }
        }
        if (!registrationNumber.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblVehicle.RegistrationNumber like '%"
                        + escapeQuotes(registrationNumber.getText()) + "%'";
            } else {
                whereClause += " and    " + "tblVehicle.RegistrationNumber like '%"
                        + escapeQuotes(registrationNumber.getText()) + "%'";
            }
        }
        if (!chassisNumber.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t "
                        + "tblVehicle.ChassisNumber like '%" + escapeQuotes(chassisNumber.getText())
                        + "%'";
            } else {
                whereClause += " and    " + "tblVehicle.ChassisNumber like '%"
                        + escapeQuotes(chassisNumber.getText()) + "%'";
            }
        }
        // Date ranges work as follows. With both ends set, the clause uses between, which includes
        // both dates. With only the start set it uses >=, and with only the end set it uses <=.
        // Each date is turned into query text through a LightDateField set to the application's
        // date formats.
        if (!enquiryReceivedDateFrom.getSelectedDateAsText().equals("")) {
            LightDateField fromDate = new LightDateField();
            fromDate.setDisplayFormat(Params.dateFormat,
                    Params.dateDelimiter, Params.dateDBFormat);
            fromDate.setDate(enquiryReceivedDateFrom.getSelectedDate());
            if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                LightDateField toDate = new LightDateField();
                toDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.EnquiryReceivedDate between "
                            + fromDate.getDBQueryDate() + " and "
                            + toDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.EnquiryReceivedDate between "
                            + fromDate.getDBQueryDate() + " and "
                            + toDate.getDBQueryDate();
                }
            } else {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.EnquiryReceivedDate >= "
                            + fromDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.EnquiryReceivedDate >= "
                            + fromDate.getDBQueryDate();
                }
            }
        } else {
            if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                LightDateField toDate = new LightDateField();
                toDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.EnquiryReceivedDate <= "
                            + toDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.EnquiryReceivedDate <= "
                            + toDate.getDBQueryDate();
                }
            }
        }
        if (!requiredDeliveryDateFrom.getSelectedDateAsText().equals("")) {
            LightDateField fromDate = new LightDateField();
            fromDate.setDisplayFormat(Params.dateFormat,
                    Params.dateDelimiter, Params.dateDBFormat);
            fromDate.setDate(requiredDeliveryDateFrom.getSelectedDate());
            if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                LightDateField toDate = new LightDateField();
                toDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.RequiredDeliveryDate between "
                            + fromDate.getDBQueryDate() + " and "
                            + toDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.RequiredDeliveryDate between "
                            + fromDate.getDBQueryDate() + " and "
                            + toDate.getDBQueryDate();
                }
            } else {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.RequiredDeliveryDate >= "
                            + fromDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.RequiredDeliveryDate >= "
                            + fromDate.getDBQueryDate();
                }
            }
        } else {
            if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                LightDateField toDate = new LightDateField();
                toDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.RequiredDeliveryDate <= "
                            + toDate.getDBQueryDate();
                } else {
                    whereClause += " and    "
                            + "tblOrder.RequiredDeliveryDate <= "
                            + toDate.getDBQueryDate();
                }
            }
        }
        // County and postcode are matched through the customer's address record, again as
        // substring LIKE matches.
        if (!county.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t " + "tblCustomer.AddressID in "
                        + "(select ID from tblAddress where County like '%"
                        + escapeQuotes(county.getText()) + "%')";
            } else {
                whereClause += " and    " + "tblCustomer.AddressID in "
                        + "(select ID from tblAddress where County like '%"
                        + escapeQuotes(county.getText()) + "%')";
            }
        }
        if (!postcode.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where" + "\t " + "tblCustomer.AddressID in "
                        + "(select ID from tblAddress where Postcode like '%"
                        + escapeQuotes(postcode.getText()) + "%')";
            } else {
                whereClause += " and    " + "tblCustomer.AddressID in "
                        + "(select ID from tblAddress where Postcode like '%"
                        + escapeQuotes(postcode.getText()) + "%')";
            }
        }
        // The where clause is added before the order by. With no filters set, the query returns
        // every order.
        if (whereClause != null) {
            query += whereClause;
        }
        // Sort by the column that has been clicked on
        if (sortColumn == 0) {
            // Only sortColumn values 0 to 6 add an order by here. With any other value, the rows
            // come back in the database's order.
            query += " order by tblOrder.Reference " + sortDirection;
        }
        if (sortColumn == 1) {
            query += " order by tblCustomer.OrganisationName " + sortDirection;
        }
        if (sortColumn == 2) {
            query += " order by tblVehicle.StockNumber " + sortDirection;
        }
        if (sortColumn == 3) {
            query += " order by tblVehicleMake.Name " + sortDirection;
        }
        if (sortColumn == 4) {
            query += " order by tblVehicle.RegistrationNumber " + sortDirection;
        }
        if (sortColumn == 5) {
            query += " order by tblOrder.RequiredDeliveryDate " + sortDirection;
        }
        if (sortColumn == 6) {
            query += " order by tblOrderStatus.Name " + sortDirection;
        }
        try {
            // The outer loop keeps this result set open while the inner contact query runs under a
            // separate statement name, db_statement2.
            ResultSet resultSet = DatabaseManager.executeQuery(
                    "db_statement", query);
            while (resultSet.next()) {
                orderID = resultSet.getLong(1);
                customerID = resultSet.getLong(2);
                organisationName = resultSet.getString(3);

                // Get the details of all contacts for this customer
                String query2 = " select tblContact.ID," + "\t "
                        + "tblContact.Salutation," + "\t "
                        + "tblContact.Forenames," + "\t "
                        + "tblContact.Surname,"
                        + "        tblAddress.Line1,"
                        + "        tblAddress.Line2,"
                        + "        tblAddress.Line3,"
                        + "        tblAddress.Town,"
                        + "        tblAddress.County,"
                        + "        tblAddress.Postcode,"
                        + "        tblAddress.Country," + "\t "
                        + "tblContact.EmailAddress from   "
                        + "(tblContact left join tblCustomer on" + "\t "
                        + "tblCustomer.ID = tblContact.CustomerID) left join tblAddress on "
                        + "    tblAddress.ID = tblCustomer.AddressID where  "
                        + "tblCustomer.ID = " + customerID;
                // One contact query runs per matching order. A customer with several matching
                // orders therefore has its contacts added once per order.
                ResultSet resultSet2 = DatabaseManager.executeQuery(
                        "db_statement2", query2);
                while (resultSet2.next()) {
                    contactID = resultSet2.getLong(1);
                    salutation = resultSet2.getString(2);
                    forenames = resultSet2.getString(3);
                    surname = resultSet2.getString(4);
                    contactLine1 = resultSet2.getString(5);
                    contactLine2 = resultSet2.getString(6);
                    contactLine3 = resultSet2.getString(7);
                    contactTown = resultSet2.getString(8);
                    contactCounty = resultSet2.getString(9);
                    contactPostcode = resultSet2.getString(10);
                    contactCountry = resultSet2.getString(11);
                    contactEmailAddress = resultSet2.getString(12);
                    // Name parts are trimmed but may stay null. They are passed as they are to
                    // Params.formatName.
                    if (salutation != null) {
                        salutation = salutation.trim();
                    }
                    if (forenames != null) {
                        forenames = forenames.trim();
                    }
                    if (surname != null) {
                        surname = surname.trim();
                    }
                    if (contactLine1 != null && !contactLine1.equals("")) {
                        contactLine1 = contactLine1.trim();
                    }
                    if (contactLine2 != null && !contactLine2.equals("")) {
                        contactLine2 = "\n" + contactLine2.trim();
                    }
                    if (contactLine3 != null && !contactLine3.equals("")) {
                        contactLine3 = "\n" + contactLine3.trim();
                    }
                    if (contactTown != null && !contactTown.equals("")) {
                        contactTown = "\n" + contactTown.trim();
                    }
                    if (contactCounty != null && !contactCounty.equals("")) {
                        contactCounty = "\n" + contactCounty.trim();
                    }
                    if (contactPostcode != null && !contactPostcode.equals("")) {
                        contactPostcode = "\n" + contactPostcode.trim();
                    }
                    if (contactCountry != null && !contactCountry.equals("")) {
                        contactCountry = "\n" + contactCountry.trim();
                    }
                    // The result of Params.formatName becomes the start of the display name, and
                    // the organisation name may be added below it.
                    contactName = Params.formatName(salutation, forenames,
                            surname);
                    // The organisation name goes below the formatted person name, with a newline
                    // between them only when that name is non-empty. Example: name "A Person" and
                    // organisation "Org Ltd" give "A Person", a newline, then "Org Ltd"; an empty
                    // name gives just "Org Ltd".
                    if (organisationName != null
                            && !organisationName.equals("")) {
                        if (!contactName.equals("")) {
                            contactName += "\n";
                        }
                        contactName += organisationName;
                    }
                    // The trimmed, newline-prefixed address parts are handed to
                    // Params.formatAddress, which produces the single address string stored for
                    // the contact.
                    contactAddress = Params.formatAddress(contactLine1,
                            contactLine2, contactLine3, contactTown, contactCounty,
                            contactPostcode, contactCountry);
                    // Each record carries the three IDs plus the name block, the address block and
                    // the raw email address, which may be null.
                    selectedContacts.addElement(new SelectedContact(orderID,
                            customerID, contactID, contactName, contactAddress,
                            contactEmailAddress));
                }
                resultSet2.close();
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        return selectedContacts;
    }

    /**
     * Builds the email mailshot list from getSelectedContacts and keeps only contacts with a
     * non-empty email address. Each entry is a four-element vector: order ID, customer ID, contact
     * ID, and the display text with the name and the email on separate lines.
     */
    private void emailContact() throws Exception {
        // Email all the contacts that meet the selection criteria
        long orderID;
        long customerID;
        long contactID;
        String contactName;
        String contactEmailAddress;

        Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
        Vector<SelectedContact> selectedContacts = getSelectedContacts();
        for (int i = 0; i < selectedContacts.size(); i++) {
            SelectedContact contact = selectedContacts
                    .elementAt(i);
            orderID = contact.getOrderID();
            customerID = contact.getCustomerID();
            contactID = contact.getContactID();
            contactName = contact.getContactName();
            contactEmailAddress = contact.getContactEmailAddress();
            // Contacts without an email are dropped here. If no selected contact has an email, the
            // mailshot opens with an empty list.
            if (contactEmailAddress != null && !contactEmailAddress.equals("")) {
                Vector<Object> contactDetail = new Vector<Object>();
                contactDetail.addElement(new Long(orderID));
                contactDetail.addElement(new Long(customerID));
                contactDetail.addElement(new Long(contactID));
                contactDetail.addElement(contactName + "\n"
                        + contactEmailAddress);
                // Entries keep the order of getSelectedContacts, which follows the current sort.
                contactDetails.addElement(contactDetail);
            }
        }
        // Display the email mailshot panel
        new Mailshot(this, Mailshot.mode_EMAIL, contactDetails);
    }

    /**
     * Builds the letter mailshot list. Every selected contact is kept, as a five-element vector:
     * order ID, customer ID, contact ID, the name and address block, and the email address, which
     * may be null.
     */
    private void contactLetter() throws Exception {
        // Write to all the contacts that meet the selection criteria
        long orderID;
        long customerID;
        long contactID;
        String contactName;
        String contactAddress;
        String contactEmailAddress;

        Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
        Vector<SelectedContact> selectedContacts = getSelectedContacts();
        for (int i = 0; i < selectedContacts.size(); i++) {
            SelectedContact contact = selectedContacts
                    .elementAt(i);
            orderID = contact.getOrderID();
            customerID = contact.getCustomerID();
            contactID = contact.getContactID();
            contactName = contact.getContactName();
            contactAddress = contact.getContactAddress();
            contactEmailAddress = contact.getContactEmailAddress();
            Vector<Object> contactDetail = new Vector<Object>();
            contactDetail.addElement(new Long(orderID));
            contactDetail.addElement(new Long(customerID));
            contactDetail.addElement(new Long(contactID));
            // When the name is empty, the address block is used alone, so the entry does not start
            // with a blank line.
            if (contactName != null && !contactName.equals("")) {
                contactDetail.addElement(contactName + "\n" + contactAddress);
            } else {
                contactDetail.addElement(contactAddress);
            }
            // The email address is included even when null or empty, unlike in the email action.
            contactDetail.addElement(contactEmailAddress);
            contactDetails.addElement(contactDetail);
        }
        // Display the letter mailshot panel
        new Mailshot(this, Mailshot.mode_LETTER, contactDetails);
    }

    /**
     * Collects one label string per selected contact, with the name above the address, and hands
     * the list to AddressLabel.
     */
    private void addressLabels() throws Exception {
        // Print address labels for all the contacts that meet the selection
        // criteria

        // Get the selected contact details
        String contactName;
        String contactAddress;

        Vector<String> labelDetails = new Vector<String>();
        Vector<SelectedContact> selectedContacts = getSelectedContacts();
        for (int i = 0; i < selectedContacts.size(); i++) {
            SelectedContact contact = selectedContacts
                    .elementAt(i);
            contactName = contact.getContactName();
            contactAddress = contact.getContactAddress();
            // A contact with an empty name gets a label with just the address block. No contact is
            // skipped.
            if (contactName != null && !contactName.equals("")) {
                labelDetails.addElement(contactName + "\n" + contactAddress);
            } else {
                labelDetails.addElement(contactAddress);
            }
        }
        // Display the address label panel
        new AddressLabel(labelDetails, this);
    }

    /**
     * Asks for a target file and forces a csv extension. It then rebuilds the where clause and
     * order by from the current filter and sort, and passes both strings with the file to
     * ExportCustomersToCSV in order mode. Nothing happens if the dialog is cancelled.
     */
    private void exportToCSV() throws Exception {
        // Export the selected details to CSV
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Choose An Export File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.addChoosableFileFilter(new CSVFileFilter());
        // The dialog's approve button reads "Ok". Any other result, such as cancel or close, skips
        // the export entirely.
        if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            String extension = FileManager.getFileExtension(f);
            // A missing extension, or any extension other than csv compared without case, goes
            // through FileManager.changeFileExtension with "csv". A name like "data.CSV" is kept
            // as it is.
            if (extension == null
                    || (extension != null && !extension.equalsIgnoreCase("csv"))) {
                f = FileManager.changeFileExtension(f, "csv");
            }
            // Get the required details of all customers that meet the selection
            // criteria
            String whereClause = null;
            // The filter conditions below repeat those of getSelectedContacts and the model's
            // executeQuery, in the same order. A change to one filter has to be made in all three
            // places for the export to match the table.
            if (!orderReference.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.Reference like '%" + escapeQuotes(orderReference.getText())
                            + "%'";
                } else {
                    whereClause += " and    " + "tblOrder.Reference like '%"
                            + escapeQuotes(orderReference.getText()) + "%'";
                }
            }
            if (!organisationName.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.OrganisationName like '%"
                            + escapeQuotes(organisationName.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.OrganisationName like '%"
                            + escapeQuotes(organisationName.getText()) + "%'";
                }
            }
            if (customerType.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.CustomerTypeID = "
                            + getCustomerTypeID((String) customerType
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblCustomer.CustomerTypeID = "
                            + getCustomerTypeID((String) customerType
                            .getSelectedItem());
                }
            }
            if (enquirySource.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.EnquirySourceID = "
                            + getEnquirySourceID((String) enquirySource
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblCustomer.EnquirySourceID = "
                            + getEnquirySourceID((String) enquirySource
                            .getSelectedItem());
                }
            }
            if (!contactSurname.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                            + escapeQuotes(contactSurname.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                            + escapeQuotes(contactSurname.getText()) + "%')";
                }
            }
            if (!contactTelephone.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                            + escapeQuotes(contactTelephone.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                            + escapeQuotes(contactTelephone.getText()) + "%')";
                }
            }
            if (orderStatus.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.OrderStatusID = "
                            + getOrderStatusID((String) orderStatus.getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblOrder.OrderStatusID = "
                            + getOrderStatusID((String) orderStatus.getSelectedItem());
                }
            }
            if (soldBy.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.SoldBy = '"
                            + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
                } else {
                    whereClause += " and    " + "tblOrder.SoldBy = '"
                            + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
                }
            }
            if (!stockNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblVehicle.StockNumber like '%" + escapeQuotes(stockNumber.getText())
                            + "%'";
                } else {
                    whereClause += " and    " + "tblVehicle.StockNumber like '%"
                            + escapeQuotes(stockNumber.getText()) + "%'";
                }
            }
            if (vehicleMake.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblVehicle.VehicleMakeID = "
                            + getVehicleMakeID((String) vehicleMake
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblVehicle.VehicleMakeID = "
                            + getVehicleMakeID((String) vehicleMake
                            .getSelectedItem());
                }
            }
            if (!registrationNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblVehicle.RegistrationNumber like '%"
                            + escapeQuotes(registrationNumber.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblVehicle.RegistrationNumber like '%"
                            + escapeQuotes(registrationNumber.getText()) + "%'";
                }
            }
            if (!chassisNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblVehicle.ChassisNumber like '%"
                            + escapeQuotes(chassisNumber.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblVehicle.ChassisNumber like '%"
                            + escapeQuotes(chassisNumber.getText()) + "%'";
                }
            }
            if (!enquiryReceivedDateFrom.getSelectedDateAsText().equals("")) {
                LightDateField fromDate = new LightDateField();
                fromDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                fromDate.setDate(enquiryReceivedDateFrom.getSelectedDate());
                if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    }
                } else {
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate >= "
                                + fromDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate >= "
                                + fromDate.getDBQueryDate();
                    }
                }
            } else {
                if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate <= "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate <= "
                                + toDate.getDBQueryDate();
                    }
                }
            }
            if (!requiredDeliveryDateFrom.getSelectedDateAsText().equals("")) {
                LightDateField fromDate = new LightDateField();
                fromDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                fromDate.setDate(requiredDeliveryDateFrom.getSelectedDate());
                if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where"
                                + "\t "
                                + "tblOrder.RequiredDeliveryDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    }
                } else {
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.RequiredDeliveryDate >= "
                                + fromDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate >= "
                                + fromDate.getDBQueryDate();
                    }
                }
            } else {
                if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.RequiredDeliveryDate <= "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate <= "
                                + toDate.getDBQueryDate();
                    }
                }
            }
            if (!county.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where County like '%"
                            + escapeQuotes(county.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where County like '%"
                            + escapeQuotes(county.getText()) + "%')";
                }
            }
            if (!postcode.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where Postcode like '%"
                            + escapeQuotes(postcode.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where Postcode like '%"
                            + escapeQuotes(postcode.getText()) + "%')";
                }
            }
            // Maps sortColumn 0 to 6 to an order by clause. For any other value, orderBy stays
            // null when it is passed to the export.
            String orderBy = null;
            // Sort by the column that has been clicked on
            if (sortColumn == 0) {
                orderBy = " order by tblOrder.Reference " + sortDirection;
            }
            if (sortColumn == 1) {
                orderBy = " order by tblCustomer.OrganisationName "
                        + sortDirection;
            }
            if (sortColumn == 2) {
                orderBy = " order by tblVehicle.StockNumber " + sortDirection;
            }
            if (sortColumn == 3) {
                orderBy = " order by tblVehicleMake.Name " + sortDirection;
            }
            if (sortColumn == 4) {
                orderBy = " order by tblVehicle.RegistrationNumber "
                        + sortDirection;
            }
            if (sortColumn == 5) {
                orderBy = " order by tblOrder.RequiredDeliveryDate "
                        + sortDirection;
            }
            if (sortColumn == 6) {
                orderBy = " order by tblOrderStatus.Name " + sortDirection;
            }
            // Export the customers
            new ExportCustomersToCSV(ExportCustomersToCSV.mode_ORDER, whereClause, orderBy, f);
        }
    }

    /**
     * Inserts a row for a newly created order directly into the current page, without re-running
     * the query. The row goes just below the selected row, or at the top when nothing is selected.
     * The make and model text is built the same way loadRecordSet builds it. Then the three keys
     * and eight values are stored, and the new row is selected and scrolled into view.
     */
    public void orderAdded(Long orderID, String orderReference,
                           String customerOrganisationName, String vehicleStockNumber,
                           String vehicleMake, String vehicleModel,
                           Boolean vehicleModelTypeApproved, String vehicleRegistrationNumber,
                           String requiredDeliveryDt, String soldBy, String orderStatus,
                           Integer paymentType, Float grossVehicleWeight, Integer numberOfSeats)
            throws Exception {
        // Add the order details the the result table and save the results
        int rowId = 0;
        // Example: with row 4 selected, the new order is inserted at index 5; with no selection,
        // at index 0.
        if (ordersTable.getSelectedRowCount() > 0) {
            rowId = ordersTable.getSelectedRow();
            rowId++;
        }
        // addRow fires a full table change, so the column widths and renderers have to be
        // reapplied straight after it.
        ordersModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        String makeAndModel = "";
        // The parts are joined with " - " in the order make, model, weight, seats, skipping any
        // that are null, empty or not above zero. Example: make "M", model "X", weight 3500.0 and
        // 12 seats give "M - X - 3500 - 12"; with only a model and seats the text is "X - 12".
        if (vehicleMake != null && !vehicleMake.equals("")) {
            makeAndModel = vehicleMake;
        }
        if (vehicleModel != null && !vehicleModel.equals("")) {
            if (makeAndModel.equals("")) {
                makeAndModel = vehicleModel;
            } else {
                makeAndModel += " - " + vehicleModel;
            }
        }
        // The Float is unboxed and truncated toward zero, so 3499.9 is shown as 3499.
        if (grossVehicleWeight != null && grossVehicleWeight > 0) {
            if (makeAndModel.equals("")) {
                makeAndModel = "" + (int) (float) grossVehicleWeight;
            } else {
                makeAndModel += " - " + (int) (float) grossVehicleWeight;
            }
        }
        if (numberOfSeats != null && numberOfSeats > 0) {
            if (makeAndModel.equals("")) {
                makeAndModel = "" + (int) numberOfSeats;
            } else {
                makeAndModel += " - " + (int) numberOfSeats;
            }
        }
        LightDateField requiredDeliveryDate = new LightDateField();
        requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter, Params.dateDBFormat);
        requiredDeliveryDate.setDate(requiredDeliveryDt);
        // The keys are set before the values. Each setValueAt fires a cell update, and the
        // reference renderer unboxes the payment type from key column 1 when it paints.
        ordersModel.setKeyValueAt(orderID, rowId, 0);
        ordersModel.setKeyValueAt(paymentType, rowId, 1);
        ordersModel.setKeyValueAt(vehicleModelTypeApproved, rowId, 2);
        ordersModel.setValueAt(orderReference, rowId, 0);
        ordersModel.setValueAt(customerOrganisationName, rowId, 1);
        ordersModel.setValueAt(vehicleStockNumber, rowId, 2);
        ordersModel.setValueAt(makeAndModel, rowId, 3);
        ordersModel.setValueAt(vehicleRegistrationNumber, rowId, 4);
        // The delivery date goes through a LightDateField with the application's formats, so it
        // displays the same way as dates loaded from the database.
        ordersModel.setValueAt(requiredDeliveryDate.getText(), rowId, 5);
        ordersModel.setValueAt(soldBy, rowId, 6);
        ordersModel.setValueAt(orderStatus, rowId, 7);
        // addRow's full table change cleared the earlier selection, so this leaves only the new
        // row selected.
        ordersTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        save();
    }

    /**
     * Updates an existing row in place after an order is saved. The order ID key is left as it is,
     * while payment type, type approval and all eight displayed values are replaced. rowId must be
     * a valid row index in the current page. The make and model text follows the same rules as in
     * orderAdded.
     */
    public void orderSaved(Integer rowId, Long orderID, String orderReference,
                           String customerOrganisationName, String vehicleStockNumber,
                           String vehicleMake, String vehicleModel,
                           Boolean vehicleModelTypeApproved, String vehicleRegistrationNumber,
                           String requiredDeliveryDt, String soldBy, String orderStatus,
                           Integer paymentType, Float grossVehicleWeight, Integer numberOfSeats)
            throws Exception {
        // Update the order details in the result table and save the results
        String makeAndModel = "";
        if (vehicleMake != null && !vehicleMake.equals("")) {
            makeAndModel = vehicleMake;
        }
        if (vehicleModel != null && !vehicleModel.equals("")) {
            if (makeAndModel.equals("")) {
                makeAndModel = vehicleModel;
            } else {
                makeAndModel += " - " + vehicleModel;
            }
        }
        if (grossVehicleWeight != null && grossVehicleWeight > 0) {
            if (makeAndModel.equals("")) {
                makeAndModel = "" + (int) (float) grossVehicleWeight;
            } else {
                makeAndModel += " - " + (int) (float) grossVehicleWeight;
            }
        }
        if (numberOfSeats != null && numberOfSeats > 0) {
            if (makeAndModel.equals("")) {
                makeAndModel = "" + (int) numberOfSeats;
            } else {
                makeAndModel += " - " + (int) numberOfSeats;
            }
        }
        LightDateField requiredDeliveryDate = new LightDateField();
        requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                Params.dateDelimiter, Params.dateDBFormat);
        requiredDeliveryDate.setDate(requiredDeliveryDt);
        // Key column 0, the order ID, is not written, since the row already carries it.
        ordersModel.setKeyValueAt(paymentType, rowId, 1);
        ordersModel.setKeyValueAt(vehicleModelTypeApproved, rowId, 2);
        ordersModel.setValueAt(orderReference, rowId, 0);
        ordersModel.setValueAt(customerOrganisationName, rowId, 1);
        ordersModel.setValueAt(vehicleStockNumber, rowId, 2);
        ordersModel.setValueAt(makeAndModel, rowId, 3);
        ordersModel.setValueAt(vehicleRegistrationNumber, rowId, 4);
        ordersModel.setValueAt(requiredDeliveryDate.getText(), rowId, 5);
        ordersModel.setValueAt(soldBy, rowId, 6);
        ordersModel.setValueAt(orderStatus, rowId, 7);
        save();
    }

    // Public Orders methods

    public void init() {
        // Set up the GUI when the screen is initialised
        registrationNumber.setFormatStyle((byte) 0);
        // The dropdowns are filled before clearFilter, which selects index 0 in each one: the
        // blank entry every loader adds first. The first loader that fails stops the ones after
        // it, and its error is shown in a dialog.
        try {
            getVehicleMakes();
            getOrderStatus();
            getUsers();
            getCustomerTypes();
            getEnquirySources();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        clearFilter();
        // Default the filter sold by field depending on the current user
        // and user role
        if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
            // With security on and a user other than SYSTEM, the sales person filter starts on the
            // current user, so the first find lists that user's orders.
            soldBy.setSelectedItem(Params.userName);
        }
        // The first query runs only here, after the lists are loaded and the filter is set.
        find();
    }

    /**
     * Resets every filter to its empty state: text fields to "", dropdowns to the blank entry at
     * index 0, and all four date pickers to no date. It does not re-run the query.
     */
    public void clearFilter() {
        // Set all of the filter fields to null
        orderReference.setText("");
        organisationName.setText("");
        contactSurname.setText("");
        contactTelephone.setText("");
        orderStatus.setSelectedIndex(0);
        soldBy.setSelectedIndex(0);
        customerType.setSelectedIndex(0);
        enquirySource.setSelectedIndex(0);
        county.setText("");
        postcode.setText("");
        stockNumber.setText("");
        vehicleMake.setSelectedIndex(0);
        registrationNumber.setText("");
        chassisNumber.setText("");
        enquiryReceivedDateFrom.setSelectedDate(null);
        enquiryReceivedDateTo.setSelectedDate(null);
        requiredDeliveryDateFrom.setSelectedDate(null);
        requiredDeliveryDateTo.setSelectedDate(null);
    }

    /**
     * Empties the filter and the table and hides the paging controls. Nothing is queried until
     * find runs again.
     */
    public void clear() {
        // Clear all the fields and the results
        clearFilter();
        ordersModel.clear();
        setColumnSizes();
        setColumnCells();
        // The paging controls are hidden, not just disabled. find shows them again when the query
        // returns rows.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    // Called by Mailshot when it has sent, to reload the rows.
    public void refreshRows() {
        find();
    }

    /**
     * Runs the table query for the current filter and sort, with a wait cursor on the frame, this
     * panel and the header while it runs. A query error is shown in a dialog and does not stop the
     * rest: the columns are reapplied and the paging controls are set from whatever the model now
     * holds.
     */
    public void find() {
        // Find the orders that meet the selection criteria specified in the
        // filter fields
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ordersTable.getTableHeader().setCursor(
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // checkFilter runs first, so executeQuery reads the upper-cased registration.
            checkFilter();
            ordersModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        // executeQuery fires a full table change, which rebuilds the columns, so the widths and
        // renderers are reapplied.
        setColumnSizes();
        setColumnCells();
        // With no rows, the paging controls are hidden and the status line reports that nothing
        // matched. Selecting row 0 of an empty table would throw, which is why the selection
        // happens only in the other branch.
        if (ordersModel.getRowCount() < 1) {
            ordersModel.clear();
            ordersModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // The first row is selected and the table gets focus, so the keyboard can move through
            // the results straight away.
            ordersTable.addRowSelectionInterval(0, 0);
            ordersTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // A fresh query always shows the first page, so back is off. Forward is on only while
            // more records remain. Example with a page size of 50: 30 matches disable forward, 51
            // matches enable it.
            navigateForward.setEnabled(!ordersModel.getEndOfRecords());
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        ordersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Opens OrderDetails in add mode, after stopping any cell edit in progress. Errors are shown
     * in a dialog, not thrown.
     */
    public void add() {
        // Display the order details panel to allow a new order to added
        if (ordersTable.isEditing()) {
            ((DefaultCellEditor) ordersTable.getCellEditor()).stopCellEditing();
        }
        try {
            OrderDetails orderDetails = new OrderDetails(this);
            orderDetails.add();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void editCell(final int row, final int column) {
        // Edit the currently selected cell
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ordersTable.clearSelection();
                ordersTable.addRowSelectionInterval(row, row);
                ordersTable.editCellAt(row, column);
                ordersTable.requestFocus();
                ((DefaultCellEditor) ordersTable.getCellEditor(row, column))
                        .getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
        // There is no save for the orders panel
    }

    /**
     * Deletes every selected row from the current page, and also from the database when the row
     * exists there. An empty selection raises "No Row Selected".
     */
    public void delete() throws Exception {
        // Delete the selected order
        if (ordersTable.isEditing()) {
            ((DefaultCellEditor) ordersTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (ordersTable.getSelectedRowCount() > 0) {
            rowId = ordersTable.getSelectedRow();
            int[] selectRows = ordersTable.getSelectedRows();
            // Rows are removed from the highest selected index down, so each removal leaves the
            // indices still to be processed unchanged. Example: selected rows 2, 5 and 7 are
            // deleted in the order 7, 5, 2.
            for (int i = ordersTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    // If deleteRow throws, the exception leaves this method and the lower selected
                    // rows are not processed.
                    ordersModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal, the row above the deleted one is selected, or row 0 when the
                // first row was removed. The loop keeps using the indices captured before any
                // change.
                if (ordersModel.getRowCount() > 0) {
                    ordersTable.clearSelection();
                    if (rowId == 0) {
                        ordersTable.addRowSelectionInterval(0, 0);
                    } else {
                        ordersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    public boolean modified() {
        // There is no modify method for the orders panel
        return false;
    }

    public void dialogClosed() {
        // Called when a dialog is closed
        requestFocus();
    }

    /**
     * Table model for one page of results. rows holds eight display strings per row. keys holds,
     * at the same index, the order ID (Long), the payment type (Integer) and the type approval
     * flag (Boolean). Paging re-runs the full query and skips the rows before the wanted page.
     */
    class OrdersModel extends AbstractTableModel {
        String query;
        String countQuery;
        ResultSet resultSet;
        /**
         * Eight titles for the eight display columns. The delivery date title is HTML, so the
         * header shows it on two centred lines.
         */
        String[] columnNames = {"Reference", "Customer", "Stock No.",
                "Make - Model - GVW - Seats", "Registration",
                "<html><div align=center>Required<br>Delivery</div></html>",
                "Sales Person", "Status"};
        /**
         * Replaced with a fresh vector on each page load and on clear, never emptied in place.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Must stay the same length and in the same order as rows. addRow, deleteRow and
         * loadRecordSet change both together.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        // The following variables are for the results table navigation
        // mechanism
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based record numbers, in the full result,
         * of the page now shown. A lastRecordSetRow of 0 means nothing has been loaded since the
         * last executeQuery.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        /**
         * numRecords is the total from the count query, and numCurrentSetRows is the number of
         * rows on the current page. numRecordSetRows is the page size, read from
         * Params.tableRecordSetSize once, when the model is created.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = Params.tableRecordSetSize;

        public OrdersModel() {
        }

        /**
         * Builds the select and a matching count query over the same joins and where clause, and
         * adds the sort. It then counts the records, resets the paging position to before the
         * first record and loads the first page. The count and the select must share the same
         * filter, or endOfRecords and the range label will not agree with the rows.
         */
        public void executeQuery() throws Exception {
            // Execute the query to read the orders that meet the filter
            // selection criteria
            // (only the order, customer, vehicle, order status and contract
            // details are required)
            query = " select tblOrder.ID," + "\t "
                    + "    tblOrder.Reference," + "\t "
                    + "    tblCustomer.OrganisationName," + "\t "
                    + "    tblVehicle.StockNumber," + "\t "
                    + "    tblVehicleMake.Name," + "\t "
                    + "    tblVehicleModel.Name," + "\t "
                    + "    tblVehicleModel.TypeApproved," + "\t "
                    + "    tblVehicle.GrossVehicleWeight," + "\t "
                    + "    tblVehicle.NumberOfSeats," + "\t "
                    + "    tblVehicle.RegistrationNumber," + "\t "
                    + "    tblOrder.RequiredDeliveryDate," + "\t "
                    + "    tblOrder.SoldBy," + "\t "
                    + "    tblOrderStatus.Name," + "\t "
                    + "    tblOrder.PaymentType from "
                    + "  ((((tblOrder left join tblCustomer on "
                    + "    tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on "
                    + "    tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on "
                    + "    tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on "
                    + "    tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrderStatus on "
                    + "    tblOrderStatus.ID = tblOrder.OrderStatusID";
            // The count query uses the same left joins as the select, so both count the same rows.
            // It gets no order by.
            countQuery = " select count(*) from "
                    + "  ((((tblOrder left join tblCustomer on "
                    + "    tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on "
                    + "    tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on "
                    + "    tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on "
                    + "    tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblOrderStatus on "
                    + "    tblOrderStatus.ID = tblOrder.OrderStatusID";
            // Built from the same filter conditions as getSelectedContacts and exportToCSV,
            // reading the outer panel's fields directly.
            String whereClause = null;
            if (!orderReference.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.Reference like '%"
                            + escapeQuotes(orderReference.getText()) + "%'";
                } else {
                    whereClause += " and    " + "tblOrder.Reference like '%"
                            + escapeQuotes(orderReference.getText()) + "%'";
                }
            }
            if (!organisationName.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.OrganisationName like '%"
                            + escapeQuotes(organisationName.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.OrganisationName like '%"
                            + escapeQuotes(organisationName.getText()) + "%'";
                }
            }
            if (customerType.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblCustomer.CustomerTypeID = "
                            + getCustomerTypeID((String) customerType
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblCustomer.CustomerTypeID = "
                            + getCustomerTypeID((String) customerType
                            .getSelectedItem());
                }
            }
            if (enquirySource.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblCustomer.EnquirySourceID = "
                            + getEnquirySourceID((String) enquirySource
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblCustomer.EnquirySourceID = "
                            + getEnquirySourceID((String) enquirySource
                            .getSelectedItem());
                }
            }
            if (!contactSurname.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                            + escapeQuotes(contactSurname.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.ID in (select CustomerID from tblContact where Surname like '%"
                            + escapeQuotes(contactSurname.getText()) + "%')";
                }
            }
            if (!contactTelephone.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                            + escapeQuotes(contactTelephone.getText()) + "%')";
                } else {
                    whereClause += " and    "
                            + "tblCustomer.ID in (select CustomerID from tblContact where PhoneNumber like '%"
                            + escapeQuotes(contactTelephone.getText()) + "%')";
                }
            }
            if (orderStatus.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblOrder.OrderStatusID = "
                            + getOrderStatusID((String) orderStatus.getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblOrder.OrderStatusID = "
                            + getOrderStatusID((String) orderStatus.getSelectedItem());
                }
            }
            if (soldBy.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t " + "tblOrder.SoldBy = '"
                            + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
                } else {
                    whereClause += " and    " + "tblOrder.SoldBy = '"
                            + escapeQuotes((String) soldBy.getSelectedItem()) + "'";
                }
            }
            if (!stockNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t " + "tblVehicle.StockNumber like '%"
                            + escapeQuotes(stockNumber.getText()) + "%'";
                } else {
                    whereClause += " and    " + "tblVehicle.StockNumber like '%"
                            + escapeQuotes(stockNumber.getText()) + "%'";
                }
            }
            if (vehicleMake.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblVehicle.VehicleMakeID = "
                            + getVehicleMakeID((String) vehicleMake
                            .getSelectedItem());
                } else {
                    whereClause += " and    "
                            + "tblVehicle.VehicleMakeID = "
                            + getVehicleMakeID((String) vehicleMake
                            .getSelectedItem());
                }
            }
            if (!registrationNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where"
                            + "\t "
                            + "tblVehicle.RegistrationNumber like '%"
                            + escapeQuotes(registrationNumber.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblVehicle.RegistrationNumber like '%"
                            + escapeQuotes(registrationNumber.getText()) + "%'";
                }
            }
            if (!chassisNumber.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t "
                            + "tblVehicle.ChassisNumber like '%"
                            + escapeQuotes(chassisNumber.getText()) + "%'";
                } else {
                    whereClause += " and    "
                            + "tblVehicle.ChassisNumber like '%"
                            + escapeQuotes(chassisNumber.getText()) + "%'";
                }
            }
            if (!enquiryReceivedDateFrom.getSelectedDateAsText().equals("")) {
                LightDateField fromDate = new LightDateField();
                fromDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                fromDate.setDate(enquiryReceivedDateFrom.getSelectedDate());
                if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    }
                } else {
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate >= "
                                + fromDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate >= "
                                + fromDate.getDBQueryDate();
                    }
                }
            } else {
                if (!enquiryReceivedDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(enquiryReceivedDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.EnquiryReceivedDate <= "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.EnquiryReceivedDate <= "
                                + toDate.getDBQueryDate();
                    }
                }
            }
            if (!requiredDeliveryDateFrom.getSelectedDateAsText().equals("")) {
                LightDateField fromDate = new LightDateField();
                fromDate.setDisplayFormat(Params.dateFormat,
                        Params.dateDelimiter, Params.dateDBFormat);
                fromDate.setDate(requiredDeliveryDateFrom.getSelectedDate());
                if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.RequiredDeliveryDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate between "
                                + fromDate.getDBQueryDate() + " and "
                                + toDate.getDBQueryDate();
                    }
                } else {
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.RequiredDeliveryDate >= "
                                + fromDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate >= "
                                + fromDate.getDBQueryDate();
                    }
                }
            } else {
                if (!requiredDeliveryDateTo.getSelectedDateAsText().equals("")) {
                    LightDateField toDate = new LightDateField();
                    toDate.setDisplayFormat(Params.dateFormat,
                            Params.dateDelimiter, Params.dateDBFormat);
                    toDate.setDate(requiredDeliveryDateTo.getSelectedDate());
                    if (whereClause == null) {
                        whereClause = " where" + "\t "
                                + "tblOrder.RequiredDeliveryDate <= "
                                + toDate.getDBQueryDate();
                    } else {
                        whereClause += " and    "
                                + "tblOrder.RequiredDeliveryDate <= "
                                + toDate.getDBQueryDate();
                    }
                }
            }
            if (!county.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t " + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where County like '%"
                            + escapeQuotes(county.getText()) + "%')";
                } else {
                    whereClause += " and    " + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where County like '%"
                            + escapeQuotes(county.getText()) + "%')";
                }
            }
            if (!postcode.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where" + "\t " + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where Postcode like '%"
                            + escapeQuotes(postcode.getText()) + "%')";
                } else {
                    whereClause += " and    " + "tblCustomer.AddressID in "
                            + "(select ID from tblAddress where Postcode like '%"
                            + escapeQuotes(postcode.getText()) + "%')";
                }
            }
            // The where clause is added to both queries; the order by only to the select.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }
            // Sort by the column that has been clicked on
            if (sortColumn == 0) {
                // Each of the eight table columns has a sort here. Column 3 sorts by the make name
                // only.
                query += " order by tblOrder.Reference " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblCustomer.OrganisationName "
                        + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblVehicle.StockNumber " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by tblVehicleMake.Name " + sortDirection;
            }
            if (sortColumn == 4) {
                query += " order by tblVehicle.RegistrationNumber "
                        + sortDirection;
            }
            if (sortColumn == 5) {
                query += " order by tblOrder.RequiredDeliveryDate "
                        + sortDirection;
            }
            if (sortColumn == 6) {
                query += " order by tblOrder.SoldBy " + sortDirection;
            }
            if (sortColumn == 7) {
                query += " order by tblOrderStatus.Name " + sortDirection;
            }
            // A failed count is shown in a dialog and not rethrown. The page still loads, and
            // numRecords keeps its previous value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resetting to before the first record makes nextRecordSet load from the start of the
            // result.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Runs countQuery and stores the count in numRecords. If the query returns no row, the old
         * value is kept.
         */
        public void getNumRecords() throws Exception {
            // Get the number of records selected
            try {
                resultSet = DatabaseManager.executeQuery("db_statement",
                        countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Moves forward one page. It does nothing after the last page, or when
         * Params.navigation.saveModifications() returns false. Otherwise it re-runs the query,
         * calls next() lastRecordSetRow times to pass the rows already shown, and loads the page
         * after them.
         */
        public void nextRecordSet() throws Exception {
            // Get the next set of records to be displayed
            // This method loads a fixed number of rows from the result set
            // into the rows vector and keys vector
            // The contents of the vectors are then displayed in the result
            // table
            if (endOfRecords) {
                return;
            }
            // When pending changes could not be saved, the page stays as it is.
            if (!Params.navigation.saveModifications()) {
                return;
            }
            // Fresh vectors make the new page replace the previous one instead of being added to
            // it.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                resultSet = DatabaseManager.executeQuery("db_statement",
                        query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            }
            // Go to current first record
            if (lastRecordSetRow > 0) {
                // Example with a page size of 50 after showing records 51 to 100: lastRecordSetRow
                // is 100, so the loop advances 100 rows and ends with firstRecordSetRow at 101,
                // the number of the first record loaded next.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Moves back one page by re-running the query and skipping to the start of the previous
         * page, which it works out from the rows shown now and the page size. It does nothing on
         * the first page, or when saving modifications is refused.
         */
        public void previousRecordSet() throws Exception {
            // Get the previous set of records to be displayed
            if (firstRecordSetRow == 1) {
                return;
            }
            if (!Params.navigation.saveModifications()) {
                return;
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                resultSet = DatabaseManager.executeQuery("db_statement",
                        query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            }
            // Go to previous first record
            if (firstRecordSetRow > 1) {
                // After going back, there are always records beyond the page, so endOfRecords is
                // cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The number of rows to skip is lastRecordSetRow minus the rows on this page minus
                // one full page. Example with a page size of 50 on records 101 to 120: 120 - (20 +
                // 50) = 50 rows are skipped, firstRecordSetRow ends at 51, and loading takes
                // lastRecordSetRow to 100. From records 51 to 100 the number is 0, so the first
                // page is reloaded.
                while (firstRecordSetRow <= lastRecordSetRow
                        - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow now holds the number of the last record before the page about
                // to load, and loadRecordSet counts upward from it.
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the result set's current position into rows and
         * keys, adding one to lastRecordSetRow per row. It then fires a full table change and
         * updates the range label.
         */
        private void loadRecordSet() throws Exception {
            // Load a record set into the rows and keys vectors
            LightDateField requiredDeliveryDate = new LightDateField();
            requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                    Params.dateDelimiter, Params.dateDBFormat);
            numCurrentSetRows = 0;
            // The loop stops after numRecordSetRows rows, so a page never holds more than that
            // many.
            while (numCurrentSetRows < numRecordSetRows) {
                // The end is flagged either here, when the result set runs out, or below, when
                // lastRecordSetRow reaches the counted total. Example: 120 records in pages of 50
                // set it on the 120th record, so forward is disabled on the third page.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String orderReference = resultSet.getString(2);
                String organisationName = resultSet.getString(3);
                String stockNumber = resultSet.getString(4);
                String vehicleMake = resultSet.getString(5);
                String vehicleModel = resultSet.getString(6);
                String typeApvd = resultSet.getString(7);
                // getFloat and getInt return 0 for SQL NULL, so a missing weight or seat count is
                // left out of the make and model text by the checks below.
                float grossVehicleWeight = resultSet.getFloat(8);
                int numberOfSeats = resultSet.getInt(9);
                String registrationNumber = resultSet.getString(10);
                requiredDeliveryDate.setDate(resultSet.getDate(11));
                String soldBy = resultSet.getString(12);
                String orderStatus = resultSet.getString(13);
                int paymentType = resultSet.getInt(14);
                if (orderReference != null) {
                    orderReference = orderReference.trim();
                }
                if (organisationName != null) {
                    organisationName = organisationName.trim();
                }
                if (stockNumber != null) {
                    stockNumber = stockNumber.trim();
                }
                if (vehicleMake != null) {
                    vehicleMake = vehicleMake.trim();
                }
                if (vehicleModel != null) {
                    vehicleModel = vehicleModel.trim();
                }
                if (registrationNumber != null) {
                    registrationNumber = registrationNumber.trim();
                }
                if (soldBy != null) {
                    soldBy = soldBy.trim();
                }
                if (orderStatus != null) {
                    orderStatus = orderStatus.trim();
                }
                String makeAndModel = "";
                if (vehicleMake != null && !vehicleMake.equals("")) {
                    makeAndModel = vehicleMake;
                }
                if (vehicleModel != null && !vehicleModel.equals("")) {
                    if (makeAndModel.equals("")) {
                        makeAndModel = vehicleModel;
                    } else {
                        makeAndModel += " - " + vehicleModel;
                    }
                }
                // Weight and seats are appended only when greater than zero, with the weight
                // truncated to a whole number. This matches the text that orderAdded and
                // orderSaved build.
                if (grossVehicleWeight > 0) {
                    if (makeAndModel.equals("")) {
                        makeAndModel = "" + (int) grossVehicleWeight;
                    } else {
                        makeAndModel += " - " + (int) grossVehicleWeight;
                    }
                }
                if (numberOfSeats > 0) {
                    if (makeAndModel.equals("")) {
                        makeAndModel = "" + numberOfSeats;
                    } else {
                        makeAndModel += " - " + numberOfSeats;
                    }
                }
                // Type approval is true only for the text "T". Null or any other value gives
                // false.
                boolean typeApproved = false;
                if (typeApvd != null && typeApvd.equals("T")) {
                    typeApproved = true;
                }
                // Display values follow the columnNames order. The delivery date text comes from a
                // single LightDateField that is reused across rows and set again for each record.
                Vector<Object> newRow = new Vector<Object>();
                // Display the data portion of the record
                newRow.addElement(orderReference);
                newRow.addElement(organisationName);
                newRow.addElement(stockNumber);
                newRow.addElement(makeAndModel);
                newRow.addElement(registrationNumber);
                newRow.addElement(requiredDeliveryDate.getText());
                newRow.addElement(soldBy);
                newRow.addElement(orderStatus);
                rows.addElement(newRow);
                // Store the key portion of record
                Vector<Object> newKey = new Vector<Object>();
                // The key order is fixed: 0 is the order ID, 1 the payment type and 2 the type
                // approval flag. Other methods read the keys by these positions.
                newKey.addElement(new Long(ID));
                newKey.addElement(new Integer(paymentType));
                newKey.addElement(new Boolean(typeApproved));
                keys.addElement(newKey);
                numCurrentSetRows++;
                // lastRecordSetRow counts every record loaded since the query started, so after
                // the loop it holds the record number of this page's last row.
                lastRecordSetRow++;
                if (lastRecordSetRow == numRecords) {
                    endOfRecords = true;
                }
            }
            try {
                // A null event tells JTable that the whole model changed, so it rebuilds its
                // columns and clears the selection. Callers reapply sizes and renderers
                // afterwards.
                fireTableChanged(null);
            } catch (Exception e) {
                // Ignore the exception caused by the updating of the display
            }
            // Shows text such as "Records 51 to 100 [of 120]". getTotalRecords returns the
            // total from the count query, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
                    + getLastRecordSetRow() + " [of "
                    + getTotalRecords() + "]");
        }

        /**
         * Empties the page without touching the paging counters; the next executeQuery resets
         * them.
         */
        public void clear() {
            // Clear the data and key vectors
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
                // Ignore the exception caused by the updating of the display
            }
        }

        /**
         * Inserts a blank row at rowId, with eight null display values and keys of null ID, null
         * payment type and type approval false. The caller fills them in through setKeyValueAt and
         * setValueAt. A rowId equal to the row count appends the row at the end.
         */
        public void addRow(int rowId) {
            // Add a new row to the rows and keys vectors
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            // Store the key portion of new record at the same position
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            // Type approval starts as false, while the ID and the payment type stay null until
            // set.
            newKey.addElement(new Boolean(false));
            keys.insertElementAt(newKey, rowId);
            try {
                fireTableChanged(null);
            } catch (Exception e) {
                // Ignore the exception caused by the updating of the display
            }
        }

        /**
         * Removes a row from the page. When checkDBRow finds the order in the database, it is
         * deleted first through Order.deleteOrder. A failure there is rethrown before the row is
         * removed, so the page still shows it.
         */
        public void deleteRow(int rowId) throws Exception {
            // Delete a row from the rows and keys vectors
            // and delete the row from the database
            try {
                // The database delete and the paging counter changes happen only for rows found in
                // tblOrder. A row with no order ID, or one already gone from the database, is only
                // removed from the page.
                if (checkDBRow(rowId)) {
                    long orderID = (Long) getKeyValueAt(rowId, 0);
                    try {
                        Order.deleteOrder(orderID);
                    } catch (Exception ex) {
                        throw ex;
                    }
                    // The record has left the query result, so the page counters move back by one
                    // and the next page skips the right number of rows.
                    lastRecordSetRow--;
                    // Example on the page of records 51 to 100 of 120: after one delete,
                    // lastRecordSetRow is 99, the page holds 49 rows and the total is 119. Forward
                    // then skips 99 rows, and the first record it loads is the one after those
                    // still shown.
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (Exception e) {
                throw e;
            }
            // The row and its key are removed at the same index, so the two vectors stay aligned.
            // A row-deleted event, not a full change, lets JTable keep its columns.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Returns true when key column 0 holds an ID and a row with that ID is found in tblOrder.
         * Returns false for a row whose ID is still null.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            // Check whether a row is on the database
            boolean DBrecord = false;
            long ID;
            if (getKeyValueAt(rowId, 0) != null) {
                ID = (Long) getKeyValueAt(rowId, 0);
                try {
                    // Selects a constant only to test whether the row exists. The ID is a long, so
                    // it goes into the query as a number, without quotes.
                    String query = " select 0 " + "from   tblOrder" + " where "
                            + " ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement",
                            query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                            + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        public int getTotalRecords() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Counts only the rows of the current page, not numRecords.
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Null titles are shown as empty strings. A column index outside 0 to 7 throws from the
         * array access.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Every display column reports String, matching the text values that loadRecordSet stores.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            if (column == 3) {
                return String.class;
            }
            if (column == 4) {
                return String.class;
            }
            if (column == 5) {
                return String.class;
            }
            if (column == 6) {
                return String.class;
            }
            if (column == 7) {
                return String.class;
            }
            return Object.class;

        }

        /**
         * No cell can be edited in place. Within this panel, table values change only through the
         * setValueAt calls in orderAdded and orderSaved.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for a row or key index out of range, as
         * Vector.elementAt does.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            // Get the value for a key element
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            // Get the value for a data element
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            // Set the value for a key element
            // (used during an add or save order)
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Fires a single-cell update instead of the full change of a page load, so the columns and
         * their renderers stay in place.
         */
        public void setValueAt(Object value, int row, int column) {
            // Set the value for a data element
            // (used during an add or save order)
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Renderer for the reference column that sets the background from the row's payment type key.
     * The contract payment type gets a fixed colour, and every other type gets white. Neither
     * isSelected nor hasFocus is checked, so the colour looks the same on selected rows.
     */
    class ContractHireTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            // The row is used directly as the model index, which works because the table has no
            // row sorter. The Integer key is unboxed, so it has to be set before the row is
            // painted.
            int paymentType = ((Integer) ordersModel.getKeyValueAt(row, 1))
                    .intValue();
            if (paymentType == Params.paymentType_CONTRACT) {
                setBackground(new Color(189, 244, 202));
            } else {
                setBackground(Color.WHITE);
            }
            setValue(value);
            return this;
        }
    }

    class VehicleModelTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            boolean typeApproval = ((Boolean) ordersModel
                    .getKeyValueAt(row, 2)).booleanValue();
            if (typeApproval) {
                setBackground(Color.WHITE);
            } else {
                setBackground(Color.WHITE);
            }
            setValue(value);
            return this;
        }
    }

    /**
     * File filter for the export chooser. Directories always pass so the user can move between
     * folders, and files pass only when their extension is csv in any letter case.
     */
    public class CSVFileFilter extends FileFilter {
        // Accept all directories and all csv files.

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equalsIgnoreCase("csv")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        // The description of this filter
        public String getDescription() {
            return "CSV Files (*.csv)";
        }

        // Get the extension of a file.
        private String getExtension(File f) {
            // Takes the text after the last dot, in lower case. Example: "Report.CSV" gives "csv".
            // ".csv" gives null because its dot is at index 0, and "report." gives null because
            // nothing follows its dot.
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
            return ext;
        }
    }
}
