/*
 * A Swing panel for editing the contract-hire part of a quote template: a term-type selector, two
 * side-by-side columns of term, advanced payment, number of payments and payment amount, and
 * mileage allowance and excess mileage fields. find(long) stores the template ID and loads rows 1
 * and 2 of tblQuoteTemplateContractHire into the first and second column. save(long) writes each
 * column back as its own row, deleting, updating or inserting it. modified() re-reads those rows
 * and compares them with the screen. The quoteTemplateID field is the shared key: find and save
 * set it, modified reads it and copy resets it to 0, while term type and mileage are only reached
 * through the accessors at the end.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A panel whose two detail columns correspond one-to-one with the database rows keyed by ID 1 and
 * ID 2 for the current template.
 */
class QuoteTemplateContractHire extends JPanel {

  private Object                    parent;
  /**
   * Key used in every query here; it stays 0 until find or save sets it, and copy puts it back to
   * 0.
   */
  private long                      quoteTemplateID           = 0;

  /**
   * The selected index, not the item text, is what the term-type accessors and the listener
   * compare with the OrderQuote constants.
   */
  private JComboBox                 contractHireTermType      = new JComboBox(OrderQuote.contractHireTermTypes);

  /**
   * Kept as fields because the term-type listener rewrites their text; the same two labels head
   * the rows of both detail columns.
   */
  private JLabel                    numMonthlyPaymentsLabel   = new JLabel("Number of payments: ");
  private JLabel                    monthlyPaymentLabel       = new JLabel("Payment amount: ");

  /**
   * Fields ending in 1 form the first column and are loaded from and saved to the row with ID 1.
   */
  private TextField                 term1                     = new TextField(10);
  private AmountField               initialRental1            = new AmountField(10);
  private NumberField               numMonthlyPayments1       = new NumberField(10);
  private AmountField               monthlyPayment1           = new AmountField(10);
  /**
   * Fields ending in 2 form the second column and map to the row with ID 2 in the same way.
   */
  private TextField                 term2                     = new TextField(10);
  private AmountField               initialRental2            = new AmountField(10);
  private NumberField               numMonthlyPayments2       = new NumberField(10);
  private AmountField               monthlyPayment2           = new AmountField(10);

  /**
   * Neither mileage field takes part in find, save, clear's database logic or modified; they are
   * set and read only through the accessors, and clear only blanks them.
   */
  private NumberField               contractHireMileage       = new NumberField(10);
  private TextField                 contractHireExcessMileage = new TextField(10);

  /**
   ******************
   * Class Constructor
   ******************
   */

  QuoteTemplateContractHire(Object parent) {

    this.parent = parent;

    contractHireTermType.setEditable(false);
    contractHireTermType.setBackground(Color.white);
    contractHireTermType.setFont(contractHireTermType.getFont().deriveFont(Font.PLAIN));
    // Keeps the combo's own preferred width but pins its height at 21 pixels, so it sits level
    // with the text fields beside it.
    contractHireTermType.setPreferredSize(new Dimension((int) contractHireTermType.getPreferredSize().getWidth(), 21));
    // Relabels the payment rows whenever the selection changes, including changes made through
    // setContractHireTermType.
    contractHireTermType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (contractHireTermType.getSelectedIndex() == OrderQuote.contractHireTermType_MONTHLY) {
          numMonthlyPaymentsLabel.setText("Number of months: ");
          monthlyPaymentLabel.setText("Monthly payment: ");
        }
        else if (contractHireTermType.getSelectedIndex() == OrderQuote.contractHireTermType_ANNUAL) {
          numMonthlyPaymentsLabel.setText("Number of years: ");
          monthlyPaymentLabel.setText("Annual payment: ");
        }
        else {
          // Any other index, including -1 when nothing is selected, falls back to the generic
          // wording.
          numMonthlyPaymentsLabel.setText("Number of payments: ");
          monthlyPaymentLabel.setText("Payment amount: ");
        }
      }
    });

    // A fixed width of 121 keeps the label column the same size whichever wording the listener
    // sets, so the field columns do not shift sideways.
    numMonthlyPaymentsLabel.setPreferredSize(new Dimension(121, (int) numMonthlyPaymentsLabel.getPreferredSize().getHeight()));
    monthlyPaymentLabel.setPreferredSize(new Dimension(121, (int) monthlyPaymentLabel.getPreferredSize().getHeight()));

    JPanel contractHireTermTypePanel = new JPanel();
    // Each field is wrapped in a left-aligned FlowLayout panel so the surrounding GridLayout cell
    // does not stretch it beyond its preferred size.
    contractHireTermTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contractHireTermTypePanel.add(contractHireTermType);

    JPanel contractHireMileagePanel = new JPanel();
    contractHireMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contractHireMileagePanel.add(contractHireMileage);

    JPanel contractHireExcessMileagePanel = new JPanel();
    contractHireExcessMileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contractHireExcessMileagePanel.add(contractHireExcessMileage);

    JPanel topLabelsPanel = new JPanel();
    // GridLayout with 1 row and 0 columns places one cell per added component in a single row; the
    // vertical gap has no effect with one row.
    topLabelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    topLabelsPanel.add(new JLabel("Term type: "));

    // The 60-pixel right border separates the term-type label from its combo.
    topLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 60));

    JPanel topFieldsPanel = new JPanel();
    topFieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    topFieldsPanel.add(contractHireTermTypePanel);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    topPanel.add(topLabelsPanel);
    topPanel.add(topFieldsPanel);
    topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JPanel bottomLabelsPanel = new JPanel();
    // Labels and fields sit in two separate grids with the same row count, so the order of adds
    // must match for each label to line up with its field.
    bottomLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    bottomLabelsPanel.add(new JLabel("Annual mileage allowance: "));
    bottomLabelsPanel.add(new JLabel("Excess mileage charge: "));

    JPanel bottomFieldsPanel = new JPanel();
    bottomFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    bottomFieldsPanel.add(contractHireMileagePanel);
    bottomFieldsPanel.add(contractHireExcessMileagePanel);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bottomPanel.add(bottomLabelsPanel);
    bottomPanel.add(bottomFieldsPanel);
    bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // -------------
    // Layout styles
    // -------------

    setLayout(new BorderLayout(0, 5));
    add(topPanel, BorderLayout.NORTH);
    // detailsPanel is called here, after all field objects exist, because it places those same
    // instances into the centre section.
    add(detailsPanel(), BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));

  } // QuoteTemplateContractHire constructor method

  /**
   ********************************************
   * Populates the details panel of the screen.
   ********************************************
   */

  private JPanel detailsPanel() {

    // ------------------------
    // First column in the grid
    // ------------------------

    JPanel term1Panel = new JPanel();
    // The same wrap-in-FlowLayout pattern is used for every field in both columns to keep each at
    // its preferred width.
    term1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    term1Panel.add(term1);

    JPanel initialRental1Panel = new JPanel();
    initialRental1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    initialRental1Panel.add(initialRental1);

    JPanel numMonthlyPayments1Panel = new JPanel();
    numMonthlyPayments1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    numMonthlyPayments1Panel.add(numMonthlyPayments1);

    JPanel monthlyPayment1Panel = new JPanel();
    monthlyPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    monthlyPayment1Panel.add(monthlyPayment1);

    // -------------------------
    // Second column in the grid
    // -------------------------

    JPanel term2Panel = new JPanel();
    term2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    term2Panel.add(term2);

    JPanel initialRental2Panel = new JPanel();
    initialRental2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    initialRental2Panel.add(initialRental2);

    JPanel numMonthlyPayments2Panel = new JPanel();
    numMonthlyPayments2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    numMonthlyPayments2Panel.add(numMonthlyPayments2);

    JPanel monthlyPayment2Panel = new JPanel();
    monthlyPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    monthlyPayment2Panel.add(monthlyPayment2);

    // --------------
    // Create columns
    // --------------

    JPanel labelsPanel = new JPanel();
    // Four rows, one per detail line; the add order below must match the add order in both field
    // columns.
    labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
    labelsPanel.add(new JLabel("Term: "));
    labelsPanel.add(new JLabel("Advanced payment: "));
    // These two are the field labels relabelled by the term-type listener, so changing them here
    // changes the wording beside both columns.
    labelsPanel.add(numMonthlyPaymentsLabel);
    labelsPanel.add(monthlyPaymentLabel);

    JPanel fieldsPanel1 = new JPanel();
    fieldsPanel1.setLayout(new GridLayout(4, 0, 0, 3));
    fieldsPanel1.add(term1Panel);
    fieldsPanel1.add(initialRental1Panel);
    fieldsPanel1.add(numMonthlyPayments1Panel);
    fieldsPanel1.add(monthlyPayment1Panel);

    JPanel fieldsPanel2 = new JPanel();
    fieldsPanel2.setLayout(new GridLayout(4, 0, 0, 3));
    fieldsPanel2.add(term2Panel);
    fieldsPanel2.add(initialRental2Panel);
    fieldsPanel2.add(numMonthlyPayments2Panel);
    fieldsPanel2.add(monthlyPayment2Panel);
    // The 10-pixel left border puts a gap between the first and second columns.
    fieldsPanel2.setBorder(new EmptyBorder(0, 10, 0, 0));

    // ----------------
    // Panel formatting
    // ----------------

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel1);
    detailsPanel.add(fieldsPanel2);
    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    return detailsPanel;

  } // detailsPanel

  /**
   ********************************************
   * Initialize fields when the program is run.
   ********************************************
   */

  public void init() {

    // Right-aligns the text and number fields and gives every amount field the shared
    // Params.amountFormat, which the constructor does not do.
    term1.setHorizontalAlignment(SwingConstants.RIGHT);
    initialRental1.setAmountFormat(Params.amountFormat);
    numMonthlyPayments1.setHorizontalAlignment(SwingConstants.RIGHT);
    monthlyPayment1.setAmountFormat(Params.amountFormat);
    term2.setHorizontalAlignment(SwingConstants.RIGHT);
    initialRental2.setAmountFormat(Params.amountFormat);
    numMonthlyPayments2.setHorizontalAlignment(SwingConstants.RIGHT);
    monthlyPayment2.setAmountFormat(Params.amountFormat);

  } // init method

  /**
   ****************************************
   * Clears all details from field objects.
   ****************************************
   */

  public void clear() {

    // Each setter that may throw is in its own try so a failure on one field does not stop the
    // rest from being cleared; quoteTemplateID and the term type are left unchanged.
    term1.setText("");
    try {
      initialRental1.setAmount("");
    } catch (Exception ex) {
    }
    try {
      numMonthlyPayments1.setNumber("");
    } catch (Exception ex) {
    }
    try {
      monthlyPayment1.setAmount("");
    } catch (Exception ex) {
    }
    term2.setText("");
    try {
      initialRental2.setAmount("");
    } catch (Exception ex) {
    }
    try {
      numMonthlyPayments2.setNumber("");
    } catch (Exception ex) {
    }
    try {
      monthlyPayment2.setAmount("");
    } catch (Exception ex) {
    }
    try {
      contractHireMileage.setNumber("");
    } catch (Exception ex) {
    }
    // The excess mileage charge is a plain text field, so it is blanked with setText like the term
    // fields.
    contractHireExcessMileage.setText("");

  } // clear method

  /**
   **********************************************************
   * Reads the details of a quote template from the database.
   **********************************************************
   */

  public void find(long quoteTemplateID) {

    // Storing the ID first is required because the no-argument find and modified both build their
    // query from this field.
    this.quoteTemplateID = quoteTemplateID;
    find();
    
  } // find method

  /**
   **********************************************************
   * Reads the details of a quote template from the database.
   **********************************************************
   */

  private void find() {

    // The numeric template ID is concatenated into the SQL text; both ID rows come back from this
    // one query.
    String query = " select ID, " + "       Term, " + "       InitialRental, " + "       NumMonthlyPayments, " + "       MonthlyPayment " + "from   tblQuoteTemplateContractHire " + "where  QuoteTemplateID = " + quoteTemplateID;

    try {

      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      // Only rows with ID 1 or 2 are applied and others are skipped; a column whose row is absent
      // keeps whatever it showed before, so callers clear first to avoid stale values.
      while (resultSet.next()) {

        int ID = resultSet.getInt(1);
        String term = resultSet.getString(2);
        // JDBC getFloat and getInt return 0 for SQL NULL, so a null amount or count shows as zero
        // on screen.
        float initialRental = resultSet.getFloat(3);
        int numMonthlyPayments = resultSet.getInt(4);
        float monthlyPayment = resultSet.getFloat(5);

        if (ID == 1) {
          term1.setText(term);
          initialRental1.setAmount(initialRental);
          numMonthlyPayments1.setNumber(numMonthlyPayments);
          monthlyPayment1.setAmount(monthlyPayment);
        }
        else if (ID == 2) {
          term2.setText(term);
          initialRental2.setAmount(initialRental);
          numMonthlyPayments2.setNumber(numMonthlyPayments);
          monthlyPayment2.setAmount(monthlyPayment);
        }

      } // while next resultSet

      resultSet.close();

    } catch (SQLException ex) {

      // SQL errors include the SQL state and vendor error code in the message; any other failure,
      // such as a field setter throwing, gets the shorter message below.
      JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);

    } catch (Exception ex) {

      JOptionPane.showMessageDialog(Params.frame, "Could not read the parameter details\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

    }

  } // find method

  public void add() {
  }

  /**
   *************************************************
   * Saves the new/modified fields to the database.
   *************************************************
   */

  public void save(long quoteTemplateID) throws Exception {

    // Storing the ID here means a later modified call compares against the rows just written.
    this.quoteTemplateID = quoteTemplateID;

    // A column counts as empty only when all four values are blank or zero, for example term "",
    // advance 0, payments 0, payment 0; then row 1 is deleted, and if the payment were 250 the row
    // would be kept and written instead.
    if (term1.getText().equals("") && initialRental1.getAmount() == 0 && numMonthlyPayments1.getNumber() == 0 && monthlyPayment1.getAmount() == 0) {

      // -----------
      // No data set
      // -----------

      String saveStatement = " delete from tblQuoteTemplateContractHire " + "where  QuoteTemplateID = " + this.quoteTemplateID + " " + "and    ID = 1";

      try {

        // Database errors are rethrown as a plain Exception carrying the SQL state and error code,
        // leaving the caller to report them; row 1 is handled before row 2 is attempted.
        DatabaseManager.executeUpdate("db_statement", saveStatement);

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

    } // no data set
    else {

      // -------------------------
      // Has one or more data set
      // -------------------------

      String term = null;

      // A blank term leaves term as Java null, which string concatenation writes as the word null,
      // so the column is stored as SQL NULL; otherwise it is quoted after
      // StringManager.SQLStringFormat.
      if (!term1.getText().equals("")) {
        term = "'" + StringManager.SQLStringFormat(term1.getText()) + "'";
      }

      String saveStatement = "";
      boolean update = false;
      // Looks for an existing row 1 for this template; finding one selects an update, otherwise an
      // insert with ID 1 follows.
      String query = " select 0 from tblQuoteTemplateContractHire where  QuoteTemplateID = " + this.quoteTemplateID + " and    ID = 1";

      try {

        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

        if (resultSet.next()) {
          update = true;
        }

        resultSet.close();

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (update) {

        // Amounts and the payment count are written as Java's default string forms of the values
        // returned by the fields.
        saveStatement = " update tblQuoteTemplateContractHire " + "set    Term = " + term + ", " + "       InitialRental = " + initialRental1.getAmount() + ", " + "       NumMonthlyPayments = " + numMonthlyPayments1.getNumber() + ", " + "       MonthlyPayment = " + monthlyPayment1.getAmount() + " " + "where  QuoteTemplateID = " + this.quoteTemplateID + " " + "and    ID = 1";

      } // is an update
      else {

        // ---------
        // Is an add
        // ---------

        saveStatement = " insert into tblQuoteTemplateContractHire " + "  (QuoteTemplateID, " + "   ID, " + "   Term, " + "   InitialRental, " + "   NumMonthlyPayments, " + "   MonthlyPayment) " + "values (" + this.quoteTemplateID + "," + 1 + "," + term + "," + initialRental1.getAmount() + "," + numMonthlyPayments1.getNumber() + "," + monthlyPayment1.getAmount() + ")";

      } // is an add

      try {

        // Runs whichever of the update or insert was chosen above, with the same error wrapping as
        // the delete.
        DatabaseManager.executeUpdate("db_statement", saveStatement);

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

    } // has one or more data set

    // The second column repeats the same empty test and delete, update or insert logic against the
    // row with ID 2.
    if (term2.getText().equals("") && initialRental2.getAmount() == 0 && numMonthlyPayments2.getNumber() == 0 && monthlyPayment2.getAmount() == 0) {

      // -----------
      // No data set
      // -----------

      String saveStatement = " delete from tblQuoteTemplateContractHire " + "where  QuoteTemplateID = " + this.quoteTemplateID + " " + "and    ID = 2";

      try {

        DatabaseManager.executeUpdate("db_statement", saveStatement);

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

    } // no data set
    else {

      // -------------------------
      // Has one or more data set
      // -------------------------

      String term = null;

      // Same null-or-quoted handling as for the first column's term.
      if (!term2.getText().equals("")) {
        term = "'" + StringManager.SQLStringFormat(term2.getText()) + "'";
      }

      String saveStatement = "";
      boolean update = false;
      // Existence check for row 2, deciding between update and insert.
      String query = " select 0 from tblQuoteTemplateContractHire where  QuoteTemplateID = " + this.quoteTemplateID + " and    ID = 2";

      try {

        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

        if (resultSet.next()) {
          update = true;
        }

        resultSet.close();

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (update) {

        saveStatement = " update tblQuoteTemplateContractHire " + "set    Term = " + term + ", " + "       InitialRental = " + initialRental2.getAmount() + ", " + "       NumMonthlyPayments = " + numMonthlyPayments2.getNumber() + ", " + "       MonthlyPayment = " + monthlyPayment2.getAmount() + " " + "where  QuoteTemplateID = " + this.quoteTemplateID + " " + "and    ID = 2";

      } // is an update
      else {

        // ---------
        // Is an add
        // ---------

        saveStatement = " insert into tblQuoteTemplateContractHire " + "  (QuoteTemplateID, " + "   ID, " + "   Term, " + "   InitialRental, " + "   NumMonthlyPayments, " + "   MonthlyPayment) " + "values (" + this.quoteTemplateID + "," + 2 + "," + term + "," + initialRental2.getAmount() + "," + numMonthlyPayments2.getNumber() + "," + monthlyPayment2.getAmount() + ")";

      } // is an add

      try {

        // Runs the row 2 update or insert; any failure is rethrown after row 1 has already been
        // written.
        DatabaseManager.executeUpdate("db_statement", saveStatement);

      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

    } // has one or more data set

  } // save method

  public void delete() throws Exception {

  } // delete method

  /**
   ***********************************************************************************************
   * Returns a boolean indicating if any of the quote details on the screen have changed
   * compared to the stored records.
   ***********************************************************************************************
   */

  public boolean modified() {

    // Starts false and is set by any single differing value, so one mismatch anywhere makes the
    // result true.
    boolean modifiedFlag = false;

    // Defaults of "" and 0 stand in for a missing row, so an empty screen column with no stored
    // row compares as unchanged.
    String term1 = "";
    float initialRental1 = 0;
    int numMonthlyPayments1 = 0;
    float monthlyPayment1 = 0;
    String term2 = "";
    float initialRental2 = 0;
    int numMonthlyPayments2 = 0;
    float monthlyPayment2 = 0;

    // ---------------------------------------------------------------------------
    // Retrieve the stored records if they exist so they can be compared against
    // the fields on the screen.
    // ---------------------------------------------------------------------------

    String query = " select ID, " + "       Term, " + "       InitialRental, " + "       NumMonthlyPayments, " + "       MonthlyPayment " + "from   tblQuoteTemplateContractHire " + "where  QuoteTemplateID = " + quoteTemplateID;

    try {

      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      while (resultSet.next()) {

        int ID = resultSet.getInt(1);
        String term = resultSet.getString(2);
        float initialRental = resultSet.getFloat(3);
        int numMonthlyPayments = resultSet.getInt(4);
        float monthlyPayment = resultSet.getFloat(5);

        if (ID == 1) {
          term1 = term;
          initialRental1 = initialRental;
          numMonthlyPayments1 = numMonthlyPayments;
          monthlyPayment1 = monthlyPayment;
          // A NULL Term comes back as Java null and is turned into "" because the comparison below
          // calls equals on the stored value and matches a blank screen field.
          if (term1 == null) {
            term1 = "";
          }
        }
        else if (ID == 2) {
          term2 = term;
          initialRental2 = initialRental;
          numMonthlyPayments2 = numMonthlyPayments;
          monthlyPayment2 = monthlyPayment;
          if (term2 == null) {
            term2 = "";
          }
        }

      } // while next resultSet

      resultSet.close();

    } catch (Exception ex) {
      // Any failure while reading, SQL or otherwise, is reported as not modified.
      return false;
    }

    // --------------------
    // Compare screen items
    // --------------------

    if (!term1.equals(this.term1.getText())) {
      modifiedFlag = true;
    }

    // Both the stored and the screen amount pass through Params.round with 2 and a float cast
    // before comparing, so the two sides go through the same conversion.
    if ((float) Params.round(initialRental1, 2) != (float) Params.round(this.initialRental1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    // Payment counts are integers and are compared exactly.
    if (numMonthlyPayments1 != this.numMonthlyPayments1.getNumber()) {
      modifiedFlag = true;
    }
    if ((float) Params.round(monthlyPayment1, 2) != (float) Params.round(this.monthlyPayment1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if (!term2.equals(this.term2.getText())) {
      modifiedFlag = true;
    }

    if ((float) Params.round(initialRental2, 2) != (float) Params.round(this.initialRental2.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if (numMonthlyPayments2 != this.numMonthlyPayments2.getNumber()) {
      modifiedFlag = true;
    }
    if ((float) Params.round(monthlyPayment2, 2) != (float) Params.round(this.monthlyPayment2.getAmount(), 2)) {
      modifiedFlag = true;
    }

    // Only the eight column values are compared; term type and the mileage fields never affect the
    // result.
    return modifiedFlag;

  } // modified method

  /**
   *********************************************************************************************
   * The copy method clears the quoteTemplateID variable so that the record can be saved as a
   * duplicate.
   *********************************************************************************************
   */

  public void copy() {

    // The screen values stay as they are; a later modified call then queries rows for template ID
    // 0, and save replaces the ID with whatever it is given.
    quoteTemplateID = 0;

  } // copy method

  /**
   **********************************************
   * Methods to access/update the separate fields
   **********************************************
   */

  public void setContractHireTermType(int contractHireTermType) {
    // setSelectedIndex makes the combo fire its action listener, so the payment labels are
    // relabelled; -1 clears the selection, and an index outside the list throws
    // IllegalArgumentException.
    this.contractHireTermType.setSelectedIndex(contractHireTermType);
  }

  public void setContractHireMileage(int contractHireMileage) {
    // Feeds the stored allowance into the number field, which is not persisted by save in this
    // class.
    this.contractHireMileage.setNumber(contractHireMileage);
  }

  public void setContractHireExcessMileage(String contractHireExcessMileage) {
    // The excess mileage charge is held as free text rather than a formatted amount.
    this.contractHireExcessMileage.setText(contractHireExcessMileage);
  }

  public int getContractHireTermType() {
    // Returns -1 when nothing is selected, which matches neither OrderQuote constant the listener
    // checks.
    return contractHireTermType.getSelectedIndex();
  }

  public int getContractHireMileage() {
    return contractHireMileage.getNumber();
  }

  public String getContractHireExcessMileage() {
    return contractHireExcessMileage.getText();
  }

} // QuoteTemplateContractHire class
