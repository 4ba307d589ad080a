/*
 * A panel that shows two lease purchase options for one quote side by side, with one column of
 * seven amount fields per option, and stores each column as a row of tblQuoteLeasePurchase keyed
 * by QuoteID and ID 1 or 2. The caller is expected to run init before use so amounts are
 * formatted, then find to load a quote, modified to compare screen against database, and save to
 * write the columns back. The field orderQuoteID is the shared key: find and save set it, copy
 * resets it to 0, and modified reads it. On-the-road price and VAT are read-only and arrive
 * through setOnTheRoadPrice and setVAT. Total payment due is derived as deposit plus VAT.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class OrderQuoteLeasePurchase extends JPanel
{
  private Object parent;

  /**
   * Quote key spliced into every where clause; it stays 0 until find or save assigns it.
   */
  private long orderQuoteID = 0;
  
  /**
   * Column 1 fields, persisted as the row with ID 1; on-the-road price is shown here but no query
   * in this class reads or writes it.
   */
  private AmountField otrPrice1 = new AmountField(10);
  private AmountField customerDeposit1 = new AmountField(10);
  private AmountField VAT1 = new AmountField(10);  
  private AmountField totalPaymentDue1 = new AmountField(10);
  private NumberField numMonthlyPayments1 = new NumberField(10);
  private AmountField monthlyPayment1 = new AmountField(10);
  private AmountField balloonPayment1 = new AmountField(10);

  /**
   * Column 2 fields, persisted as the row with ID 2, laid out in the same order as column 1.
   */
  private AmountField otrPrice2 = new AmountField(10);
  private AmountField customerDeposit2 = new AmountField(10);
  private AmountField VAT2 = new AmountField(10);  
  private AmountField totalPaymentDue2 = new AmountField(10);
  private NumberField numMonthlyPayments2 = new NumberField(10);
  private AmountField monthlyPayment2 = new AmountField(10);
  private AmountField balloonPayment2 = new AmountField(10);
  
  OrderQuoteLeasePurchase(Object parent)
  {
    this.parent = parent;
    
    // Vertical gap of 5 between regions; only the NORTH region is filled, so the details sit at
    // the top however tall the panel grows.
    setLayout(new BorderLayout(0, 5));
    add(detailsPanel(), BorderLayout.NORTH);

    setBorder(new EmptyBorder(5, 5, 5, 5));

  }

  private JPanel detailsPanel()
  {
    // These fields are never typed into: price and VAT come from the setters, and total due is
    // computed from deposit plus VAT.
    otrPrice1.setEditable(false);    
    otrPrice2.setEditable(false);
    
    VAT1.setEditable(false);
    VAT2.setEditable(false);
    
    totalPaymentDue1.setEditable(false);
    totalPaymentDue2.setEditable(false);
    
    // On leaving the deposit field, total due is recomputed, e.g. deposit 1000 and VAT 200 give
    // 1200. Nothing else recomputes it on screen except loadFromTemplate, so a later setVAT leaves
    // total due stale until the deposit field loses focus again.
    customerDeposit1.addFocusListener(new FocusAdapter()
    {
    public void focusLost(FocusEvent fe) {
        // Update the total payment due due
        totalPaymentDue1.setAmount(  ( customerDeposit1.getAmount() + VAT1.getAmount()) );
    }
    });
    // Same recalculation for column 2, using its own deposit and VAT fields.
    customerDeposit2.addFocusListener(new FocusAdapter()
    {
    public void focusLost(FocusEvent fe) {
        // Update the total payment due due
        totalPaymentDue2.setAmount(  ( customerDeposit2.getAmount() + VAT2.getAmount()) );
    }
    });
    
    // Each field is wrapped in a left-aligned FlowLayout panel with no gaps so the GridLayout cell
    // does not stretch the field to the full cell width.
    JPanel otrPrice1Panel = new JPanel();
    otrPrice1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    otrPrice1Panel.add(otrPrice1);
    
    JPanel customerDeposit1Panel = new JPanel();
    customerDeposit1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerDeposit1Panel.add(customerDeposit1);
    
    JPanel VAT1Panel = new JPanel();
    VAT1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    VAT1Panel.add(VAT1);
    
    
    JPanel totalPaymentDue1Panel = new JPanel();
    totalPaymentDue1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalPaymentDue1Panel.add(totalPaymentDue1);
    
    JPanel numMonthlyPayments1Panel = new JPanel();
    numMonthlyPayments1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    numMonthlyPayments1Panel.add(numMonthlyPayments1);
    
    JPanel monthlyPayment1Panel = new JPanel();
    monthlyPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    monthlyPayment1Panel.add(monthlyPayment1);
    
    JPanel balloonPayment1Panel = new JPanel();
    balloonPayment1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    balloonPayment1Panel.add(balloonPayment1);
    
    JPanel otrPrice2Panel = new JPanel();
    otrPrice2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    otrPrice2Panel.add(otrPrice2);
    
    JPanel customerDeposit2Panel = new JPanel();
    customerDeposit2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerDeposit2Panel.add(customerDeposit2);
    
    JPanel VAT2Panel = new JPanel();
    VAT2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    VAT2Panel.add(VAT2);
    
    
    JPanel totalPaymentDue2Panel = new JPanel();
    totalPaymentDue2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalPaymentDue2Panel.add(totalPaymentDue2);
    
    JPanel numMonthlyPayments2Panel = new JPanel();
    numMonthlyPayments2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    numMonthlyPayments2Panel.add(numMonthlyPayments2);
    
    JPanel monthlyPayment2Panel = new JPanel();
    monthlyPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    monthlyPayment2Panel.add(monthlyPayment2);
    
    JPanel balloonPayment2Panel = new JPanel();
    balloonPayment2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    balloonPayment2Panel.add(balloonPayment2);
    
    JPanel labelsPanel = new JPanel();
    // Rows fixed at 7 with columns 0, so GridLayout puts all seven labels in one column; the label
    // order here must match the field order in both field panels row for row.
    labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
    labelsPanel.add(new JLabel("On the road price: "));
    labelsPanel.add(new JLabel("Customer deposit: "));
    labelsPanel.add(new JLabel("VAT: "));    
    labelsPanel.add(new JLabel("Total payment due: "));
    labelsPanel.add(new JLabel("Number of months: "));
    labelsPanel.add(new JLabel("Monthly payment: "));
    labelsPanel.add(new JLabel("Balloon payment: "));

    JPanel fieldsPanel1 = new JPanel();
    // Same seven-row single-column grid as the labels; adding a field means adding a label and a
    // field in both columns at the same position.
    fieldsPanel1.setLayout(new GridLayout(7, 0, 0, 3));
    fieldsPanel1.add(otrPrice1Panel);
    fieldsPanel1.add(customerDeposit1Panel);
    fieldsPanel1.add(VAT1Panel);    
    fieldsPanel1.add(totalPaymentDue1Panel);
    fieldsPanel1.add(numMonthlyPayments1Panel);
    fieldsPanel1.add(monthlyPayment1Panel);
    fieldsPanel1.add(balloonPayment1Panel);
    
    JPanel fieldsPanel2 = new JPanel();
    fieldsPanel2.setLayout(new GridLayout(7, 0, 0, 3));
    fieldsPanel2.add(otrPrice2Panel);
    fieldsPanel2.add(customerDeposit2Panel);
    fieldsPanel2.add(VAT2Panel);    
    fieldsPanel2.add(totalPaymentDue2Panel);
    fieldsPanel2.add(numMonthlyPayments2Panel);
    fieldsPanel2.add(monthlyPayment2Panel);
    fieldsPanel2.add(balloonPayment2Panel);
    // Left inset of 10 separates column 2 from column 1.
    fieldsPanel2.setBorder(new EmptyBorder(0, 10, 0, 0));

    JPanel detailsPanel = new JPanel();
    // Left FlowLayout places labels, column 1 and column 2 next to each other in that order.
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel1);
    detailsPanel.add(fieldsPanel2);
    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    return detailsPanel;
  }
  
  /**
   * Applies the shared amount format from Params to every AmountField; the month counts are
   * NumberFields and only get right alignment to line up with the amounts.
   */
  public void init()
  {
    otrPrice1.setAmountFormat(Params.amountFormat);
    customerDeposit1.setAmountFormat(Params.amountFormat);
    VAT1.setAmountFormat(Params.amountFormat);
    totalPaymentDue1.setAmountFormat(Params.amountFormat);
    monthlyPayment1.setAmountFormat(Params.amountFormat);
    balloonPayment1.setAmountFormat(Params.amountFormat);  
    
    otrPrice2.setAmountFormat(Params.amountFormat);
    customerDeposit2.setAmountFormat(Params.amountFormat);
    VAT2.setAmountFormat(Params.amountFormat);
    totalPaymentDue2.setAmountFormat(Params.amountFormat);
    monthlyPayment2.setAmountFormat(Params.amountFormat);
    balloonPayment2.setAmountFormat(Params.amountFormat);    
    
    numMonthlyPayments1.setHorizontalAlignment(JTextField.RIGHT);
    numMonthlyPayments2.setHorizontalAlignment(JTextField.RIGHT);    
  }
  
  /**
   * Blanks every field in both columns, including the read-only ones, so stale price and VAT do
   * not carry over to the next quote.
   */
  public void clear() {

    // Clear the contents
    try { otrPrice1.setAmount(""); } catch(Exception e) {}
    // Each reset has its own try so a failure on one field does not stop the rest being cleared.
    try { customerDeposit1.setAmount(""); } catch(Exception e) {}
    try { VAT1.setAmount(""); } catch(Exception e) {}    
    try { totalPaymentDue1.setAmount(""); } catch(Exception e) {}
    try { numMonthlyPayments1.setNumber(""); } catch(Exception e) {}
    try { monthlyPayment1.setAmount(""); } catch(Exception e) {}
    try { balloonPayment1.setAmount(""); } catch(Exception e) {}

    try { otrPrice2.setAmount(""); } catch(Exception e) {}
    try { customerDeposit2.setAmount(""); } catch(Exception e) {}
    try { VAT2.setAmount(""); } catch(Exception e) {}    
    try { totalPaymentDue2.setAmount(""); } catch(Exception e) {}
    try { numMonthlyPayments2.setNumber(""); } catch(Exception e) {}
    try { monthlyPayment2.setAmount(""); } catch(Exception e) {}
    try { balloonPayment2.setAmount(""); } catch(Exception e) {}
    
  }

  /**
   * Remembers the key before loading so later calls to modified compare against the same quote.
   */
  public void find(long orderQuoteID) {
    this.orderQuoteID = orderQuoteID;
    
    find();
  }
  
  /**
   * Reads all rows for the current key and routes each to a column by its ID; rows with any ID
   * other than 1 or 2 are ignored. A column with no row keeps whatever it showed before, so call
   * clear first when switching quotes.
   */
  private void find() {
    String selectStatement;

    int     ID;
    float   customerDeposit;    
    float   VAT;    
    float   totalPaymentDue;
    int     numMonthlyPayments;
    float   monthlyPayment;
    float   balloonPayment;

    ResultSet resultSet;

   // Select the details from the table
    selectStatement =
    " select ID," +
    "        CustomerDeposit," +
    "        VAT," +
    "        TotalPaymentDue," +    
    "        NumMonthlyPayments," +
    "        MonthlyPayment," +
    "        BalloonPayment " +
    "from   tblQuoteLeasePurchase " +
    "where  QuoteID = " + orderQuoteID;

    try {
      resultSet = DatabaseManager.executeQuery("db_statement", selectStatement);

      // If several rows share an ID, each overwrites the column in turn and the last one read is
      // what stays shown.
      while(resultSet.next()) {
        ID = resultSet.getInt(1);
        customerDeposit = resultSet.getFloat(2);
        VAT = resultSet.getFloat(3);
        totalPaymentDue = resultSet.getFloat(4);
        numMonthlyPayments = resultSet.getInt(5);
        monthlyPayment = resultSet.getFloat(6);
        balloonPayment = resultSet.getFloat(7);

        if (ID == 1) {
          customerDeposit1.setAmount(customerDeposit);
          VAT1.setAmount(VAT);
          totalPaymentDue1.setAmount(totalPaymentDue);
          numMonthlyPayments1.setNumber(numMonthlyPayments);
          monthlyPayment1.setAmount(monthlyPayment);
          balloonPayment1.setAmount(balloonPayment);
        } else if (ID == 2) {
          customerDeposit2.setAmount(customerDeposit);
          VAT2.setAmount(VAT);
          totalPaymentDue2.setAmount(totalPaymentDue);
          numMonthlyPayments2.setNumber(numMonthlyPayments);
          monthlyPayment2.setAmount(monthlyPayment);
          balloonPayment2.setAmount(balloonPayment);
        }

      }

       // Closed only when every row was read; an exception skips this line.
       resultSet.close();
     }
     catch (SQLException ex) {
       // SQL failures show message, SQL state and vendor error code; other failures show the
       // message only. Neither is rethrown, so the caller cannot tell the load failed.
       JOptionPane.showMessageDialog(Params.frame,
         "Could not read the parameter details\n" +
                                     ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                   ex.getErrorCode(),
         "Error", JOptionPane.ERROR_MESSAGE);
     }
     catch(Exception ex){
       JOptionPane.showMessageDialog(Params.frame,
         "Could not read the parameter details\n" + ex.getMessage(),
         "Error", JOptionPane.ERROR_MESSAGE);
     }

  }
  
  public void add() {
  }
  
  
  /**
   * For each column in turn, a column whose six saved values are all zero has its row deleted;
   * otherwise the code probes for the row and then updates or inserts it. On-the-road price is not
   * written. Column 1 is handled first, so an exception there means column 2 is not attempted.
   */
  public void save(long orderQuoteID) throws Exception {
    this.orderQuoteID = orderQuoteID;

    String saveStatement;
    boolean update;
    ResultSet resultSet;
    String selectStatement;

    // Every one of the six saved values must be zero for the row to be deleted; a single non-zero
    // value, such as 12 months, keeps the row.
    if (customerDeposit1.getAmount() == 0 && VAT1.getAmount() == 0 && totalPaymentDue1.getAmount() == 0 && numMonthlyPayments1.getNumber() == 0 && monthlyPayment1.getAmount() == 0 && balloonPayment1.getAmount() == 0) {

      // Delete the details
      saveStatement =
      " delete from tblQuoteLeasePurchase " +
      "where  QuoteID = " + this.orderQuoteID + " " +
      "and    ID = 1";

      try {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException ex) {
        // SQL errors are rethrown as a plain Exception carrying message, SQL state and error code,
        // so the caller sees one exception type.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }

    } else {

      // Resets the per-column working values so nothing from an earlier branch leaks into this
      // one.
      saveStatement = "";
      update = false;

      // Determine if the details already exist
      selectStatement =
      " select 0 " +
      "from tblQuoteLeasePurchase " +
      "where  QuoteID = " + this.orderQuoteID + " " +
      "and    ID = 1";
      try {
        resultSet = DatabaseManager.executeQuery("db_statement", selectStatement);

        if(resultSet.next()) {
          update = true;
        }

        resultSet.close();
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }

      // Update when the probe found a row, insert when it did not, so each QuoteID and ID pair is
      // meant to be written once rather than duplicated.
      if (update) {
        // Update the details
        saveStatement =
        " update tblQuoteLeasePurchase " +
        "set    CustomerDeposit = " + customerDeposit1.getAmount() + ", " +
        "       VAT = " + VAT1.getAmount() + ", " +
        "       TotalPaymentDue = " + totalPaymentDue1.getAmount() + ", " +        
        "       NumMonthlyPayments = " + numMonthlyPayments1.getNumber() + ", " +
        "       MonthlyPayment = " + monthlyPayment1.getAmount() + ", " +
        "       BalloonPayment = " + balloonPayment1.getAmount() + " " +
        "where  QuoteID = " + this.orderQuoteID + " " +
        "and    ID = 1";
      } else {
        // Add the details
        saveStatement =
        " insert into tblQuoteLeasePurchase " +
        "  (QuoteID, " +
        "   ID, " +
        "   CustomerDeposit, " +
        "   VAT, " +
        "   TotalPaymentDue, " +        
        "   NumMonthlyPayments, " +
        "   MonthlyPayment, " +
        "   BalloonPayment) " +
        "values (" +
        this.orderQuoteID + "," +
        "1" + "," +
        customerDeposit1.getAmount() + "," +
        VAT1.getAmount() + "," +
        totalPaymentDue1.getAmount() + "," +        
        numMonthlyPayments1.getNumber() + "," +
        monthlyPayment1.getAmount() + "," +
        balloonPayment1.getAmount() + ")";
      }

      // Runs the update or insert built above; SQL errors are wrapped the same way as the delete.
      try {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }
      
    }
    
    
    // Column 2 repeats the same delete, probe, then update-or-insert sequence with ID 2.
    if (customerDeposit2.getAmount() == 0 && VAT2.getAmount() == 0 && totalPaymentDue2.getAmount() == 0 && numMonthlyPayments2.getNumber() == 0 && monthlyPayment2.getAmount() == 0 && balloonPayment2.getAmount() == 0) {

      // Delete the details
      saveStatement =
      " delete from tblQuoteLeasePurchase " +
      "where  QuoteID = " + this.orderQuoteID + " " +
      "and    ID = 2";

      try {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }

    } else {

      saveStatement = "";
      update = false;

      // Determine if the details already exist
      selectStatement =
      " select 0 " +
      "from tblQuoteLeasePurchase " +
      "where  QuoteID = " + this.orderQuoteID + " " +
      "and    ID = 2";
      try {
        resultSet = DatabaseManager.executeQuery("db_statement", selectStatement);

        if(resultSet.next()) {
          update = true;
        }

        resultSet.close();
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }

      if (update) {
        // Update the details
        saveStatement =
        " update tblQuoteLeasePurchase " +
        "set    CustomerDeposit = " + customerDeposit2.getAmount() + ", " +
        "       VAT = " + VAT2.getAmount() + ", " +
        "       TotalPaymentDue = " + totalPaymentDue2.getAmount() + ", " +        
        "       NumMonthlyPayments = " + numMonthlyPayments2.getNumber() + ", " +
        "       MonthlyPayment = " + monthlyPayment2.getAmount() + ", " +
        "       BalloonPayment = " + balloonPayment2.getAmount() + " " +
        "where  QuoteID = " + this.orderQuoteID + " " +
        "and    ID = 2";
      } else {
        // Add the details
        saveStatement =
        " insert into tblQuoteLeasePurchase " +
        "  (QuoteID, " +
        "   ID, " +
        "   CustomerDeposit, " +
        "   VAT, " +
        "   TotalPaymentDue, " +        
        "   NumMonthlyPayments, " +
        "   MonthlyPayment, " +
        "   BalloonPayment) " +
        "values (" +
        this.orderQuoteID + "," +
        "2" + "," +
        customerDeposit2.getAmount() + "," +
        VAT2.getAmount() + "," +
        totalPaymentDue2.getAmount() + "," +        
        numMonthlyPayments2.getNumber() + "," +
        monthlyPayment2.getAmount() + "," +
        balloonPayment2.getAmount() + ")";
      }

      try {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }
      
    }
    
  }
  
  public void delete() throws Exception {
  }
  
  /**
   * Reloads the stored rows for the current key and compares each saved value with the screen, so
   * the result reflects the database at call time, not at the time find ran.
   */
  public boolean modified() {
    boolean modifiedFlag = false;

    // These locals shadow the field names; the comparisons below reach the fields through this,
    // and any column with no stored row compares against 0.
    float   customerDeposit1 = 0;
    float   VAT1 = 0;
    float   totalPaymentDue1 = 0;
    int     numMonthlyPayments1 = 0;
    float   monthlyPayment1 = 0;
    float   balloonPayment1 = 0;

    float   customerDeposit2 = 0;
    float   VAT2 = 0;
    float   totalPaymentDue2 = 0;
    int     numMonthlyPayments2 = 0;
    float   monthlyPayment2 = 0;
    float   balloonPayment2 = 0;

    ResultSet resultSet;
    String selectStatement;
    int     ID;
    float   customerDeposit = 0;
    float   VAT = 0;
    float   totalPaymentDue = 0;    
    int     numMonthlyPayments = 0;
    float   monthlyPayment = 0;
    float   balloonPayment = 0;

    // Extract the details
    selectStatement =
    " select ID," +
    "        CustomerDeposit," +
    "        VAT," +
    "        TotalPaymentDue," +    
    "        NumMonthlyPayments," +
    "        MonthlyPayment," +
    "        BalloonPayment " +
    "from   tblQuoteLeasePurchase " +
    "where  QuoteID = " + orderQuoteID;

    try {
      resultSet = DatabaseManager.executeQuery("db_statement", selectStatement);

      // As in find, rows are routed by ID 1 or 2 and a repeated ID keeps the last row read.
      while(resultSet.next()) {
        ID = resultSet.getInt(1);
        customerDeposit = resultSet.getFloat(2);
        VAT = resultSet.getFloat(3);
        totalPaymentDue = resultSet.getFloat(4);
        numMonthlyPayments = resultSet.getInt(5);
        monthlyPayment = resultSet.getFloat(6);
        balloonPayment = resultSet.getFloat(7);

        if (ID == 1) {
          customerDeposit1 = customerDeposit;
          VAT1 = VAT;
          totalPaymentDue1 = totalPaymentDue;
          numMonthlyPayments1 = numMonthlyPayments;
          monthlyPayment1 = monthlyPayment;
          balloonPayment1 = balloonPayment;
        } else if (ID == 2) {
          customerDeposit2 = customerDeposit;
          VAT2 = VAT;
          totalPaymentDue2 = totalPaymentDue;
          numMonthlyPayments2 = numMonthlyPayments;
          monthlyPayment2 = monthlyPayment;
          balloonPayment2 = balloonPayment;
        }

      }

      resultSet.close();
    } catch(Exception ex) {
      // Any failure reading the database reports "not modified", so an unreachable database never
      // triggers a save prompt.
      return false;
    }

    // Amounts are rounded to 2 places and cast to float before comparing, e.g. stored 1200.004 and
    // screen 1200.00 both become 1200.00 and count as equal.
    if ((float)Params.round(customerDeposit1, 2) != (float)Params.round(this.customerDeposit1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(VAT1, 2) != (float)Params.round(this.VAT1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(totalPaymentDue1, 2) != (float)Params.round(this.totalPaymentDue1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    // Month counts are whole numbers and are compared exactly without rounding.
    if (numMonthlyPayments1 != this.numMonthlyPayments1.getNumber()) {
      modifiedFlag = true;
    }
    if ((float)Params.round(monthlyPayment1, 2) != (float)Params.round(this.monthlyPayment1.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(balloonPayment1, 2) != (float)Params.round(this.balloonPayment1.getAmount(), 2)) {
      modifiedFlag = true;
    }

    if ((float)Params.round(customerDeposit2, 2) != (float)Params.round(this.customerDeposit2.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(VAT2, 2) != (float)Params.round(this.VAT2.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(totalPaymentDue2, 2) != (float)Params.round(this.totalPaymentDue2.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if (numMonthlyPayments2 != this.numMonthlyPayments2.getNumber()) {
      modifiedFlag = true;
    }
    if ((float)Params.round(monthlyPayment2, 2) != (float)Params.round(this.monthlyPayment2.getAmount(), 2)) {
      modifiedFlag = true;
    }
    if ((float)Params.round(balloonPayment2, 2) != (float)Params.round(this.balloonPayment2.getAmount(), 2)) {
      modifiedFlag = true;
    }

    // True if at least one of the twelve values differs; every check runs even after a difference
    // is found.
    return modifiedFlag;
  }
  
  /**
   * Zeroing the key leaves every field value in place; modified then compares against rows for
   * QuoteID 0, and save writes under whatever new key the caller passes in.
   */
  public void copy() {

    // Clear the ID
    this.orderQuoteID = 0;
    
  }
  
  /**
   * Fills the four editable values of each column from a template. Price and VAT are left as they
   * are, and total due is recomputed from the loaded deposit and the current VAT.
   */
  public void loadFromTemplate(long quoteTemplateID) throws Exception {
    int     ID;
    float   customerDeposit = 0;   
    int     numMonthlyPayments = 0;
    float   monthlyPayment = 0;
    float   balloonPayment = 0;

    ResultSet resultSet;
    
    // Clear the contents
    try { customerDeposit1.setAmount(""); } catch(Exception e) {}
    try { numMonthlyPayments1.setNumber(""); } catch(Exception e) {}
    try { monthlyPayment1.setAmount(""); } catch(Exception e) {}
    try { balloonPayment1.setAmount(""); } catch(Exception e) {}
    
    try { customerDeposit2.setAmount(""); } catch(Exception e) {}
    try { numMonthlyPayments2.setNumber(""); } catch(Exception e) {}
    try { monthlyPayment2.setAmount(""); } catch(Exception e) {}
    try { balloonPayment2.setAmount(""); } catch(Exception e) {}


    // The template table has no VAT or total columns, which is why total due is computed below
    // instead of read.
    String selectStatement =
      " select ID," +
      "        CustomerDeposit," +
      "        NumMonthlyPayments," +
      "        MonthlyPayment," +
      "        BalloonPayment " +
      "from   tblQuoteTemplateLeasePurchase " +
      "where  QuoteTemplateID = " + quoteTemplateID;

      try {
        resultSet = DatabaseManager.executeQuery("db_statement", selectStatement);
        while( resultSet.next() ) {
          ID = resultSet.getInt(1);
          customerDeposit = resultSet.getFloat(2);
          numMonthlyPayments = resultSet.getInt(3);
          monthlyPayment = resultSet.getFloat(4);
          balloonPayment = resultSet.getFloat(5);

          if (ID == 1) {
            customerDeposit1.setAmount(customerDeposit);
            // Uses the deposit just loaded plus the VAT already on screen, e.g. deposit 500 with
            // VAT 100 gives 600; call setVAT before this if VAT must be current.
            totalPaymentDue1.setAmount(customerDeposit1.getAmount() + VAT1.getAmount());
            numMonthlyPayments1.setNumber(numMonthlyPayments);
            monthlyPayment1.setAmount(monthlyPayment);
            balloonPayment1.setAmount(balloonPayment);
          } else if (ID == 2) {
            customerDeposit2.setAmount(customerDeposit);
            totalPaymentDue2.setAmount(customerDeposit2.getAmount() + VAT2.getAmount());
            numMonthlyPayments2.setNumber(numMonthlyPayments);
            monthlyPayment2.setAmount(monthlyPayment);
            balloonPayment2.setAmount(balloonPayment);
          }
        }
         // Closed only after all template rows have been read; an exception skips this line.
         resultSet.close();
      }
      catch(SQLException ex) {
        // SQL errors are wrapped like save's; any other exception passes to the caller unwrapped.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode()
                           );
      }
    
    
    
  }
  
  /**
   * Both columns always show the same on-the-road price; total due is not recomputed because price
   * does not enter it.
   */
  public void setOnTheRoadPrice(float otrPrice) {
    this.otrPrice1.setAmount(otrPrice);
    this.otrPrice2.setAmount(otrPrice);    
  }

  /**
   * Both columns get the same VAT, but total due is not recomputed here, so it reflects the old
   * VAT until the deposit field loses focus or a template is loaded.
   */
  public void setVAT(float VAT) {
    this.VAT1.setAmount(VAT);
    this.VAT2.setAmount(VAT);    
  }
  
  
}
