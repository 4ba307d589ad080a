/*
 * Edits one row of tblQuoteTemplate in a dialog. add() opens it blank and find() loads a stored
 * row by ID, and each calls createDialog and then init before showing it. The specification,
 * contract hire and lease purchase sub-panels are built once in the constructor and get matching
 * init, find, modified, save and copy calls keyed by the same template ID. Closing, Cancel, Ok and
 * Copy go through modified(), which re-reads the stored row and compares it with the form, and
 * through save(), which writes everything and commits once before the parent object is told by
 * reflection. quoteTemplateID stays 0 until a row is inserted, and foundQuoteTemplate,
 * checkModified and mode decide which of these paths run.
 */
package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ImageFileChooser;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Keeps every input component as a field, so createDialog lays them out while find, modified, save
 * and clear all read and write the same widgets.
 */
public class QuoteTemplateDetails
{
   /**
    * mode_ADD makes a successful save notify the parent through quoteTemplateAdded, and mode_VIEW
    * through quoteTemplateSaved. copy switches a viewed template to mode_ADD because the next save
    * inserts the copy.
    */
   private static final byte mode_ADD = 0;
   private static final byte mode_VIEW = 1;
   /**
    * Reached only through reflection in quoteTemplateSaved and quoteTemplateAdded, so nothing
    * checks at compile time that it has those public methods.
    */
   private Object parent;
   /**
    * Owner of the dialog and of the image chooser, and the parent of the error message shown when
    * the Copy button's handler catches an exception.
    */
   private EscapeDialog parentDialog;
   /**
    * The make and model IDs are written only by the insert statement. An update leaves the row's
    * stored make and model as they were.
    */
   private int vehicleMakeID;
   private int vehicleModelID;
   private EscapeDialog dialog;
   private JButton okay = new JButton("Ok");
   private JButton cancel = new JButton("Cancel");
   /**
    * Entry 0 is the empty string and stands for no comment. save stores NULL when it is selected,
    * and modified reads a NULL column as "", which matches this entry.
    */
   private static final String vehicleLengthComments[] = {"","Excl Rear Step"};
   private static final String vehicleWidthComments[] = {"","Excl Mirrors"};
   private TextField description = new TextField(20);
   private AmountField retailPrice = new AmountField(7);
   private JCheckBox applyDiscount = new JCheckBox(" Apply discount: ",false);
   private AmountField discount = new AmountField(7);
   /**
    * Not editable: updateAmounts derives it from retailPrice and, when the box is ticked,
    * discount.
    */
   private AmountField cashPrice = new AmountField(7);
   private AmountField deliveryCharge = new AmountField(7);
   private AmountField rflFee = new AmountField(7);
   private TextField vehicleDescriptionHeading = new TextField(20);
   private TextField vehicleDescriptionSubHeading = new TextField(20);
   private TextArea vehicleDescription = new TextArea(20,5);
   private TextField vehicleLength = new TextField(5);
   private JComboBox vehicleLengthComment = new JComboBox(vehicleLengthComments);
   private TextField vehicleWidth = new TextField(5);
   private JComboBox vehicleWidthComment = new JComboBox(vehicleWidthComments);
   private TextField vehicleHeight = new TextField(5);
   private TextField vehicleImageFilename = new TextField(35);
   private JButton getVehicleImageFilename = new JButton(Images.moreIcon);
   private QuoteTemplateVehicleSpecification vehicleSpecificationDetails;
   private QuoteTemplateContractHire contractHireDetails;
   private QuoteTemplateLeasePurchase leasePurchaseDetails;
   /**
    * 0 means no stored row. save then takes a new ID from IDGenerator and inserts, and for any
    * other value it updates. restoreID and copyQuoteTemplate set it back to 0.
    */
   private long quoteTemplateID = 0;
   /**
    * Handed back unchanged to the parent's quoteTemplateSaved so the parent can locate its own
    * entry. add sets it to 0.
    */
   private int rowID = 0;
   private byte mode;
   /**
    * save appends an entry for each insert and restoreID removes it if that save then fails. The
    * list is emptied once quoteTemplateAdded has passed it to the parent.
    */
   private Vector<Vector<Object>> quoteTemplatesAdded = new Vector<Vector<Object>>();
   /**
    * True while the form corresponds to a stored row, that is after find loads one or after save
    * commits. While it is false, modified compares the form with blank defaults instead of
    * querying.
    */
   private boolean foundQuoteTemplate = false;
   /**
    * Cleared once the user's choice is settled, so the close handlers and Cancel stop asking.
    * dispose raises windowClosed, which would otherwise run the same save prompt a second time.
    */
   private boolean checkModified = true;

   /**
    * Only stores the context and creates the three sub-panels, passing each this instance. No
    * dialog exists until add or find calls createDialog.
    */
   public QuoteTemplateDetails(Object parent, EscapeDialog parentDialog, int vehicleMakeID, int vehicleModelID)
   {
      this.parent = parent;
      this.parentDialog = parentDialog;
      this.vehicleMakeID = vehicleMakeID;
      this.vehicleModelID = vehicleModelID;
      vehicleSpecificationDetails = new QuoteTemplateVehicleSpecification(this);
      contractHireDetails = new QuoteTemplateContractHire(this);
      leasePurchaseDetails = new QuoteTemplateLeasePurchase(this);
   }

   /**
    * Opens an empty form for a new template. With ID 0 the first save inserts, and mode_ADD makes
    * it report through quoteTemplateAdded. If the dialog cannot be built, the error is shown and
    * nothing opens.
    */
   public void add()
   {
      // Reset from any earlier find, because a non-zero ID would make save update that earlier row
      // instead of inserting.
      rowID = 0;
      quoteTemplateID = 0;
      mode = mode_ADD;
      try
      {
         createDialog();
      }
      catch(Exception ex)
      {
         JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      // Runs after createDialog and before the dialog is shown, so the amount formats and
      // sub-panel setup are in place before the user types.
      init();
      dialog.setVisible(true);
   }

   /**
    * Blanks every field, puts both comment lists back on the empty first entry and clears each
    * sub-panel. Each setAmount call is wrapped on its own, so an exception from one amount field
    * does not stop the rest from being cleared. Clearing foundQuoteTemplate makes modified compare
    * with blanks again.
    */
   public void clear()
   {
      description.setText("");
      try
      {
         retailPrice.setAmount("");
      }
      catch(Exception ex) {}
      applyDiscount.setSelected(false);
      try
      {
         discount.setAmount("");
      }
      catch(Exception ex) {}
      try
      {
         cashPrice.setAmount("");
      }
      catch(Exception ex) {}
      try
      {
         deliveryCharge.setAmount("");
      }
      catch(Exception ex) {}
      try
      {
         rflFee.setAmount("");
      }
      catch(Exception ex) {}
      vehicleDescriptionHeading.setText("");
      vehicleDescriptionSubHeading.setText("");
      vehicleDescription.setText("");
      vehicleLength.setText("");
      vehicleLengthComment.setSelectedIndex(0);
      vehicleWidth.setText("");
      vehicleWidthComment.setSelectedIndex(0);
      vehicleHeight.setText("");
      vehicleImageFilename.setText("");
      vehicleSpecificationDetails.clear();
      contractHireDetails.clear();
      leasePurchaseDetails.clear();
      foundQuoteTemplate =  false;
   }

   /**
    * Shows a stored template. It loads the main row into the fields and then lets each sub-panel
    * load its own data for the same ID. A database error is rethrown as a plain Exception with the
    * SQL state and vendor code appended, before the dialog is shown. An ID with no row opens the
    * dialog with nothing loaded and foundQuoteTemplate still false.
    */
   public void find(int rowID, long quoteTemplateID)throws Exception
   {
      ResultSet resultSet;
      this.rowID = rowID;
      this.quoteTemplateID = quoteTemplateID;
      mode = mode_VIEW;
      try
      {
         createDialog();
      }
      catch(Exception ex)
      {
         JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      init();
      foundQuoteTemplate =  false;
      // The ID is a long, so it is concatenated without quotes. The column order must match the
      // index numbers read below and the identical query in modified.
      String query = " select Description,"+
                     "\t RetailPrice,"+
                     "\t ApplyDiscount,"+
                     "\t Discount,"+
                     "\t CashPrice,"+
                     "\t DeliveryCharge,"+
                     "\t RFLFee,"+
                     "\t VehicleDescriptionHeading,"+
                     "\t VehicleDescriptionSubHeading,"+
                     "\t VehicleDescription,"+
                     "\t VehicleLength,"+
                     "\t VehicleLengthComments,"+
                     "\t VehicleWidth,"+
                     "\t VehicleWidthComments,"+
                     "\t VehicleHeight,"+
                     "\t VehicleImageFilename,"+
                     "        ContractHireTermType,"+
                     "        ContractHireMileage,"+
                     "        ContractHireExcessMileage"+
                     " from"+
                     "\t tblQuoteTemplate"+
                     " where "+
                     " ID = "+this.quoteTemplateID;
      try
      {
         resultSet = DatabaseManager.executeQuery("db_statement", query);
         // Only the first returned row is read.
         if(resultSet.next())
         {
            description.setText(resultSet.getString(1));
            retailPrice.setAmount(resultSet.getFloat(2));
            // The check box and combo values are kept in locals and applied after the text fields.
            // These locals shadow the fields of the same names, which is why those widgets are
            // reached through this below.
            String applyDiscount = resultSet.getString(3);
            discount.setAmount(resultSet.getFloat(4));
            cashPrice.setAmount(resultSet.getFloat(5));
            deliveryCharge.setAmount(resultSet.getFloat(6));
            rflFee.setAmount(resultSet.getFloat(7));
            vehicleDescriptionHeading.setText(resultSet.getString(8));
            vehicleDescriptionSubHeading.setText(resultSet.getString(9));
            vehicleDescription.setText(resultSet.getString(10));
            vehicleLength.setText(resultSet.getString(11));
            String vehicleLengthComment = resultSet.getString(12);
            vehicleWidth.setText(resultSet.getString(13));
            String vehicleWidthComment = resultSet.getString(14);
            vehicleHeight.setText(resultSet.getString(15));
            vehicleImageFilename.setText(resultSet.getString(16));
            int contractHireTermType = resultSet.getInt(17);
            int contractHireMileage = resultSet.getInt(18);
            String contractHireExcessMileage = resultSet.getString(19);
            // Loaded text is trimmed because modified trims what it reads back. Without this, an
            // untouched field whose stored value has trailing spaces would count as changed.
            if(!description.getText().equals(""))
               description.setText(description.getText().trim());
            if(!vehicleDescriptionHeading.getText().equals(""))
               vehicleDescriptionHeading.setText(vehicleDescriptionHeading.getText().trim());
            if(!vehicleDescription.getText().equals(""))
               vehicleDescription.setText(vehicleDescription.getText().trim());
            if(!vehicleLength.getText().equals(""))
               vehicleLength.setText(vehicleLength.getText().trim());
            if(!vehicleWidth.getText().equals(""))
               vehicleWidth.setText(vehicleWidth.getText().trim());
            if(!vehicleHeight.getText().equals(""))
               vehicleHeight.setText(vehicleHeight.getText().trim());
            if(!vehicleImageFilename.getText().equals(""))
               vehicleImageFilename.setText(vehicleImageFilename.getText().trim());
            // 'T' ticks the box, and NULL or any other value leaves it clear. save only ever
            // writes 'T' or 'F'.
            if(applyDiscount != null && applyDiscount.equals("T"))
               this.applyDiscount.setSelected(true);
            else
               this.applyDiscount.setSelected(false);
            // For these non-editable lists, setSelectedItem keeps the current choice when the
            // stored text is not one of the entries.
            if(vehicleLengthComment != null)
               this.vehicleLengthComment.setSelectedItem(vehicleLengthComment);
            if(vehicleWidthComment != null)
               this.vehicleWidthComment.setSelectedItem(vehicleWidthComment);
            // The contract hire term, mileage and excess mileage are columns of this table but are
            // edited on the contract hire panel, so they are passed in through its setters.
            contractHireDetails.setContractHireTermType(contractHireTermType);
            contractHireDetails.setContractHireMileage(contractHireMileage);
            contractHireDetails.setContractHireExcessMileage(contractHireExcessMileage);
            foundQuoteTemplate = true;
         }
         resultSet.close();
         // The sub-panels load only when the main row exists, and they all use the same template
         // ID.
         if(foundQuoteTemplate)
         {
            vehicleSpecificationDetails.find(this.quoteTemplateID);
            contractHireDetails.find(this.quoteTemplateID);
            leasePurchaseDetails.find(this.quoteTemplateID);
         }
      }
      catch(SQLException ex)
      {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      // setSelected does not fire the check box's ActionListener, so the discount field's editable
      // state is set here to match the loaded value. When no discount applies, its amount is also
      // blanked.
      if(applyDiscount.isSelected())
      {
         discount.setEditable(true);
         discount.setBackground(Color.WHITE);
      }
      else
      {
         try
         {
            discount.setAmount("");
         }
         catch(Exception ex) {}
         discount.setEditable(false);
         discount.setBackground(Params.noEditColour);
      }
      dialog.setVisible(true);
   }

   /**
    * Builds a new dialog around the shared components. The header holds the description and Copy,
    * four tabs sit below it, and an Ok/Cancel column goes on the right; the dialog is then centred
    * over Params.frame. Every way out of the dialog passes through modified and, when the user
    * agrees, okayAction.
    */
   private void createDialog()throws Exception
   {
      dialog = new EscapeDialog(parentDialog,"Quote Template",true);
      dialog.addWindowListener(new WindowAdapter()
                                  {
                                     public void windowOpened(WindowEvent e)
                                     {
                                        // Puts the cursor in the description when the dialog first
                                        // appears.
                                        description.requestFocus();
                                     }
                                     public void windowClosing(WindowEvent e)
                                     {
                                        // Yes saves through okayAction, which disposes only when
                                        // the save and the parent notification succeed. No, or a
                                        // form with nothing changed, clears checkModified before
                                        // dispose, so the windowClosed that dispose raises skips
                                        // the prompt.
                                        if(checkModified)
                                        {
                                           if(modified())
                                           {
                                              int option;
                                              option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                                              if(option == JOptionPane.YES_OPTION)
                                                 okayAction();
                                              else
                                              {
                                                 checkModified = false;
                                                 dialog.dispose();
                                              }
                                           }
                                           else
                                           {
                                              checkModified = false;
                                              dialog.dispose();
                                           }
                                        }
                                     }
                                     public void windowClosed(WindowEvent e)
                                     {
                                        // Reached when the dialog closes while the flag is still
                                        // set, for example after okayAction disposed it following
                                        // a successful save. Because save has just set
                                        // foundQuoteTemplate, modified compares with the row just
                                        // written, so no prompt appears unless something still
                                        // differs.
                                        if(checkModified)
                                        {
                                           if(modified())
                                           {
                                              int option;
                                              option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                                              if(option == JOptionPane.YES_OPTION)
                                                 okayAction();
                                              else
                                              {
                                                 checkModified = false;
                                                 dialog.dispose();
                                              }
                                           }
                                           else
                                           {
                                              checkModified = false;
                                              dialog.dispose();
                                           }
                                        }
                                     }
                                  });
      okay.setToolTipText("Save the changes");
      okay.setMnemonic(KeyEvent.VK_O);
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener()
                                {
                                   public void actionPerformed(ActionEvent ae)
                                   {
                                      // Cleared before saving so that the windowClosed event
                                      // caused by okayAction's dispose does not ask again.
                                      checkModified = false;
                                      okayAction();
                                   }
                                });
      cancel.setMnemonic(KeyEvent.VK_C);
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener()
                                  {
                                     public void actionPerformed(ActionEvent ae)
                                     {
                                        // The dialog is disposed whatever the answer, except
                                        // when the save chosen here fails: okayAction reports
                                        // that error and the dialog stays open with the edits.
                                        if(checkModified)
                                        {
                                           if(modified())
                                           {
                                              int option;
                                              option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                                              if(option == JOptionPane.YES_OPTION)
                                              {
                                                 okayAction();
                                                 if(modified())
                                                    return;
                                              }
                                           }
                                        }
                                        checkModified = false;
                                        dialog.dispose();
                                     }
                                  });
      JPanel buttonDetailPanel = new JPanel();
      // The two-row grid stacks Ok above Cancel. Placing it at EAST of a BorderLayout, inside a
      // panel pinned to NORTH, keeps both buttons at their preferred size at the top right.
      buttonDetailPanel.setLayout(new GridLayout(2,0,0,3));
      buttonDetailPanel.add(okay);
      buttonDetailPanel.add(cancel);
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonDetailPanel,BorderLayout.EAST);
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5,5));
      controlPanel.add(buttonPanel,BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5,5,5,5));
      JButton copy = new JButton("Copy");
      copy.setMnemonic(KeyEvent.VK_Y);
      copy.setToolTipText("Create a new quote template by copying this one");
      copy.setPreferredSize(new Dimension(80,22));
      copy.addActionListener(new ActionListener()
                                {
                                   public void actionPerformed(ActionEvent ae)
                                   {
                                      try
                                      {
                                         // copy catches and shows its own save and notification
                                         // errors.
                                         copy();
                                      }
                                      catch(Exception ex)
                                      {
                                         JOptionPane.showMessageDialog(parentDialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                                      }
                                   }
                                });
      JPanel descriptionPanel = new JPanel();
      descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      descriptionPanel.add(new JLabel("Description: "));
      descriptionPanel.add(description);
      descriptionPanel.add(new JLabel("     "));
      descriptionPanel.add(copy);
      // The specification sub-panel is a tab of its own, while the two finance sub-panels share
      // the nested tabbed pane built by setupFinancePanel.
      JTabbedPane pane = new JTabbedPane();
      pane.add("Details",setupAmountPanel());
      pane.add("Vehicle Description",setupVehicleDescriptionPanel());
      pane.add("Specification",vehicleSpecificationDetails);
      pane.add("Finance",setupFinancePanel());
      JPanel detailPanel = new JPanel();
      detailPanel.setLayout(new BorderLayout(5,5));
      detailPanel.add(descriptionPanel,BorderLayout.NORTH);
      detailPanel.add(pane,BorderLayout.CENTER);
      detailPanel.setBorder(new EmptyBorder(5,5,5,5));
      dialog.getContentPane().add(detailPanel,BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
      // pack must run before the dialog's size is read for centring.
      dialog.pack();
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // The offsets centre the dialog on the frame. For example, a frame at (100,50) sized 1000 by
      // 800 and a dialog of 600 by 400 give offsets of 200 and 200, so the dialog is placed at
      // (300,250).
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX,translateY);
      dialog.setLocation(point);
   }

   /**
    * Lays out the five amounts as a label column beside a field column. Both are five-row grids,
    * so each label lines up with its field, and the Apply discount check box takes the label slot
    * of the discount row. It also wires the listeners that keep cashPrice equal to the retail
    * price less any discount.
    */
   private JPanel setupAmountPanel()
   {
      // The total is recomputed when the field loses focus, not on each keystroke, so a newly
      // typed price shows in the total only after the user leaves the field.
      retailPrice.addFocusListener(new FocusAdapter()
                                         {
                                            public void focusLost(FocusEvent fe)
                                            {
                                               updateAmounts();
                                            }
                                         });
      applyDiscount.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                            if(applyDiscount.isSelected())
                                            {
                                               discount.setEditable(true);
                                               discount.setBackground(Color.WHITE);
                                               discount.requestFocus();
                                            }
                                            else
                                            {
                                               // The amount is blanked when the box is unticked
                                               // because save writes discount.getAmount() whatever
                                               // the box says. Without this, an old discount would
                                               // be stored next to ApplyDiscount 'F'.
                                               try
                                               {
                                                  discount.setAmount("");
                                               }
                                               catch(Exception ex) {}
                                               discount.setEditable(false);
                                               discount.setBackground(Params.noEditColour);
                                               updateAmounts();
                                            }
                                         }
                                      });
      // Starts read-only because the check box starts clear. find applies this state again after
      // loading.
      discount.setEditable(false);
      discount.setBackground(Params.noEditColour);
      discount.addFocusListener(new FocusAdapter()
                                {
                                   public void focusLost(FocusEvent fe)
                                   {
                                      updateAmounts();
                                   }
                                });
      // The total price is derived and never typed.
      cashPrice.setEditable(false);
      JPanel retailPricePanel = new JPanel();
      retailPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      retailPricePanel.add(retailPrice);
      JPanel discountPanel = new JPanel();
      discountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      discountPanel.add(discount);
      JPanel cashPricePanel = new JPanel();
      cashPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      cashPricePanel.add(cashPrice);
      JPanel deliveryChargePanel = new JPanel();
      deliveryChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      deliveryChargePanel.add(deliveryCharge);
      JPanel rflFeePanel = new JPanel();
      rflFeePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      rflFeePanel.add(rflFee);
      JPanel amountLabelsPanel = new JPanel();
      amountLabelsPanel.setLayout(new GridLayout(5,0,0,0));
      amountLabelsPanel.add(new JLabel("Retail price: "));
      amountLabelsPanel.add(applyDiscount);
      amountLabelsPanel.add(new JLabel("Total price: "));
      amountLabelsPanel.add(new JLabel("Delivery charge: "));
      amountLabelsPanel.add(new JLabel("RFL fee: "));
      JPanel amountFieldsPanel = new JPanel();
      amountFieldsPanel.setLayout(new GridLayout(5,0,0,4));
      amountFieldsPanel.add(retailPricePanel);
      amountFieldsPanel.add(discountPanel);
      amountFieldsPanel.add(cashPricePanel);
      amountFieldsPanel.add(deliveryChargePanel);
      amountFieldsPanel.add(rflFeePanel);
      JPanel amountPanel = new JPanel();
      amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      amountPanel.add(amountLabelsPanel);
      amountPanel.add(amountFieldsPanel);
      amountPanel.setBorder(new EmptyBorder(5,5,5,5));
      return amountPanel;
   }

   /**
    * Puts the two heading lines above a scrolling, word-wrapped description, with length, width,
    * height and photo rows below it. The labels and the field rows are separate four-row grids so
    * that each label lines up with its row.
    */
   private JPanel setupVehicleDescriptionPanel()
   {
      vehicleDescription.setLineWrap(true);
      vehicleDescription.setWrapStyleWord(true);
      getVehicleImageFilename.setPreferredSize(new Dimension(22,22));
      getVehicleImageFilename.setToolTipText("Find a photograph");
      // The button next to the photo path opens the image chooser.
      getVehicleImageFilename.addActionListener(new ActionListener()
                                                {
                                                   public void actionPerformed(ActionEvent ae)
                                                   {
                                                      getVehicleImageFile();
                                                   }
                                                });
      vehicleLengthComment.setPreferredSize(new Dimension(110,21));
      vehicleWidthComment.setPreferredSize(new Dimension(90,21));
      JPanel headingPanel = new JPanel();
      headingPanel.setLayout(new GridLayout(2,0,0,3));
      headingPanel.add(vehicleDescriptionHeading);
      headingPanel.add(vehicleDescriptionSubHeading);
      JPanel vehicleLengthPanel = new JPanel();
      vehicleLengthPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      vehicleLengthPanel.add(vehicleLength);
      vehicleLengthPanel.add(new JLabel("  "));
      vehicleLengthPanel.add(vehicleLengthComment);
      JPanel vehicleWidthPanel = new JPanel();
      vehicleWidthPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      vehicleWidthPanel.add(vehicleWidth);
      vehicleWidthPanel.add(new JLabel("  "));
      vehicleWidthPanel.add(vehicleWidthComment);
      JPanel vehicleHeightPanel = new JPanel();
      vehicleHeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      vehicleHeightPanel.add(vehicleHeight);
      JPanel vehicleImageFilenamePanel = new JPanel();
      vehicleImageFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      vehicleImageFilenamePanel.add(vehicleImageFilename);
      vehicleImageFilenamePanel.add(new JLabel(" "));
      vehicleImageFilenamePanel.add(getVehicleImageFilename);
      JPanel dimensionLabelsPanel = new JPanel();
      dimensionLabelsPanel.setLayout(new GridLayout(4,0,0,9));
      dimensionLabelsPanel.add(new JLabel("Length: "));
      dimensionLabelsPanel.add(new JLabel("Width: "));
      dimensionLabelsPanel.add(new JLabel("Height: "));
      dimensionLabelsPanel.add(new JLabel("Photo: "));
      JPanel dimensionFieldsPanel = new JPanel();
      dimensionFieldsPanel.setLayout(new GridLayout(4,0,0,3));
      dimensionFieldsPanel.add(vehicleLengthPanel);
      dimensionFieldsPanel.add(vehicleWidthPanel);
      dimensionFieldsPanel.add(vehicleHeightPanel);
      dimensionFieldsPanel.add(vehicleImageFilenamePanel);
      JPanel dimensionPanel = new JPanel();
      dimensionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      dimensionPanel.add(dimensionLabelsPanel);
      dimensionPanel.add(dimensionFieldsPanel);
      JPanel vehicleDescriptionPanel = new JPanel();
      vehicleDescriptionPanel.setLayout(new BorderLayout(3,3));
      vehicleDescriptionPanel.add(headingPanel,BorderLayout.NORTH);
      vehicleDescriptionPanel.add(new JScrollPane(vehicleDescription),BorderLayout.CENTER);
      vehicleDescriptionPanel.add(dimensionPanel,BorderLayout.SOUTH);
      vehicleDescriptionPanel.setBorder(new EmptyBorder(5,5,5,5));
      return vehicleDescriptionPanel;
   }

   /**
    * Nests the contract hire and lease purchase sub-panels as tabs inside the Finance tab.
    */
   private JPanel setupFinancePanel()
   {
      JTabbedPane financePane = new JTabbedPane();
      financePane.add("Contract Hire",contractHireDetails);
      financePane.add("Lease Purchase",leasePurchaseDetails);
      JPanel financePanel = new JPanel();
      financePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      financePanel.add(financePane);
      financePanel.setBorder(new EmptyBorder(5,5,5,5));
      return financePanel;
   }

   /**
    * Lets the user pick an image file and writes its path into the photo field. When selectFile
    * returns false, the field is left as it was. The XP flag passed to ImageFileChooser is set
    * only when the application uses the Windows look and feel on Windows XP.
    */
   private void getVehicleImageFile()
   {
      File currentFile;
      boolean XPLookAndFeel = false;
      if(Params.applicationLF == Params.WINDOWS_LF)
      {
         if(Params.opSystem == Params.OS_WINDOWS_XP)
            XPLookAndFeel = true;
      }
      ImageFileChooser fc = new ImageFileChooser(parentDialog,"Red Kite - Choose An Image File",false,XPLookAndFeel,false,100);
      // Start from the current file if it still exists, otherwise from the working directory
      if(!vehicleImageFilename.getText().equals(""))
      {
         currentFile = new File(vehicleImageFilename.getText());
         if(currentFile.exists())
            fc.setSelectedFile(currentFile);
         else
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
      }
      else
         fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
      if(fc.selectFile())
         vehicleImageFilename.setText(fc.getSelectedFile().getPath());
   }

   /**
    * With Apply discount ticked, a retail price of 12000.00 and a discount of 500.00 give a total
    * of 11500.00. With the box clear, the total equals the retail price whatever the discount
    * field holds. find does not call this, so a loaded template shows the stored CashPrice.
    */
   private void updateAmounts()
   {
      if(applyDiscount.isSelected())
         cashPrice.setAmount(retailPrice.getAmount() - discount.getAmount());
      else
         cashPrice.setAmount(retailPrice.getAmount());
   }

   /**
    * Applies Params.amountFormat to all five amount fields and then initialises each sub-panel.
    * add and find call it before any value is loaded or typed.
    */
   private void init()
   {
      retailPrice.setAmountFormat(Params.amountFormat);
      discount.setAmountFormat(Params.amountFormat);
      cashPrice.setAmountFormat(Params.amountFormat);
      deliveryCharge.setAmountFormat(Params.amountFormat);
      rflFee.setAmountFormat(Params.amountFormat);
      vehicleSpecificationDetails.init();
      contractHireDetails.init();
      leasePurchaseDetails.init();
   }

   private boolean checkMand()
   {
      return true;
   }


   /**
    * Decides whether the form differs from what is stored. For a found template it re-reads the
    * row and trims each text column, turning NULL into "", in the same way find trimmed the
    * fields. Otherwise it compares against blanks, zeros and an unticked box. A difference in any
    * field, in the contract hire values or in any sub-panel's own modified sets the flag, and a
    * failed query makes it report no change.
    */
   private boolean modified()
   {
      boolean modifiedFlag = false;
      // These locals shadow the fields of the same names, so the widgets are reached through this
      // below. Their starting values are what a new template is compared with: an empty
      // description, both lists on their empty entry and amounts reading 0 count as unmodified.
      String description = "";
      String vehicleDescriptionHeading = "";
      String vehicleDescriptionSubHeading = "";
      String vehicleDescription = "";
      String vehicleLength = "";
      String vehicleLengthComment = "";
      String vehicleWidth = "";
      String vehicleWidthComment = "";
      String vehicleHeight = "";
      String vehicleImageFilename = "";
      float retailPrice = 0;
      float discount = 0;
      boolean applyDiscount = false;
      float cashPrice = 0;
      float deliveryCharge = 0;
      float rflFee = 0;
      int contractHireTermType = 0;
      int contractHireMileage = 0;
      String contractHireExcessMileage = "";
      if(foundQuoteTemplate)
      {
         String query = " select Description,"+
                        "\t     RetailPrice,"+
                        "\t     ApplyDiscount,"+
                        "\t     Discount,"+
                        "\t     CashPrice,"+
                        "\t     DeliveryCharge,"+
                        "\t     RFLFee,"+
                        "\t     VehicleDescriptionHeading,"+
                        "\t     VehicleDescriptionSubHeading,"+
                        "\t     VehicleDescription,"+
                        "\t     VehicleLength,"+
                        "\t     VehicleLengthComments,"+
                        "\t     VehicleWidth,"+
                        "\t     VehicleWidthComments,"+
                        "\t     VehicleHeight,"+
                        "\t     VehicleImageFilename,"+
                        "        ContractHireTermType,"+
                        "        ContractHireMileage,"+
                        "        ContractHireExcessMileage"+
                        " from "+
                        "  tblQuoteTemplate"+
                        " where "+
                        " ID = "+quoteTemplateID;
         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if(resultSet.next())
            {
               description = resultSet.getString(1);
               retailPrice = resultSet.getFloat(2);
               String applyDisc = resultSet.getString(3);
               discount = resultSet.getFloat(4);
               cashPrice = resultSet.getFloat(5);
               deliveryCharge = resultSet.getFloat(6);
               rflFee = resultSet.getFloat(7);
               vehicleDescriptionHeading = resultSet.getString(8);
               vehicleDescriptionSubHeading = resultSet.getString(9);
               vehicleDescription = resultSet.getString(10);
               vehicleLength = resultSet.getString(11);
               vehicleLengthComment = resultSet.getString(12);
               vehicleWidth = resultSet.getString(13);
               vehicleWidthComment = resultSet.getString(14);
               vehicleHeight = resultSet.getString(15);
               vehicleImageFilename = resultSet.getString(16);
               contractHireTermType = resultSet.getInt(17);
               contractHireMileage = resultSet.getInt(18);
               contractHireExcessMileage = resultSet.getString(19);
               // NULL becomes "" so that equals below cannot fail on a NULL column, and a NULL
               // column matches an empty field.
               if(description != null)
                  description = description.trim();
               else
                  description = "";
               if(vehicleDescriptionHeading != null)
                  vehicleDescriptionHeading = vehicleDescriptionHeading.trim();
               else
                  vehicleDescriptionHeading = "";
               if(vehicleDescriptionSubHeading != null)
                  vehicleDescriptionSubHeading = vehicleDescriptionSubHeading.trim();
               else
                  vehicleDescriptionSubHeading = "";
               if(vehicleDescription != null)
                  vehicleDescription = vehicleDescription.trim();
               else
                  vehicleDescription = "";
               if(vehicleLength != null)
                  vehicleLength = vehicleLength.trim();
               else
                  vehicleLength = "";
               if(vehicleLengthComment != null)
                  vehicleLengthComment = vehicleLengthComment.trim();
               else
                  vehicleLengthComment = "";
               if(vehicleWidth != null)
                  vehicleWidth = vehicleWidth.trim();
               else
                  vehicleWidth = "";
               if(vehicleWidthComment != null)
                  vehicleWidthComment = vehicleWidthComment.trim();
               else
                  vehicleWidthComment = "";
               if(vehicleHeight != null)
                  vehicleHeight = vehicleHeight.trim();
               else
                  vehicleHeight = "";
               if(vehicleImageFilename != null)
                  vehicleImageFilename = vehicleImageFilename.trim();
               else
                  vehicleImageFilename = "";
               if(applyDisc != null && applyDisc.equals("T"))
                  applyDiscount = true;
               else
                  applyDiscount = false;
               if(contractHireExcessMileage != null)
                 contractHireExcessMileage = contractHireExcessMileage.trim();
               else
                  contractHireExcessMileage = "";
            }
            resultSet.close();
         }
         catch(Exception ex)
         {
            // A query failure is treated as no change, so the window close or Cancel goes ahead
            // without a prompt.
            return false;
         }
      }
      if(!description.equals(this.description.getText()))
         modifiedFlag = true;
      // Both sides go through Params.round with 2 places and a float cast before the comparison,
      // so the stored float and the field's amount are compared after the same conversion.
      if((float)Params.round(retailPrice,2) != (float)Params.round(this.retailPrice.getAmount(),2))
         modifiedFlag = true;
      if(applyDiscount != this.applyDiscount.isSelected())
         modifiedFlag = true;
      if((float)Params.round(discount,2) != (float)Params.round(this.discount.getAmount(),2))
         modifiedFlag = true;
      if((float)Params.round(cashPrice,2) != (float)Params.round(this.cashPrice.getAmount(),2))
         modifiedFlag = true;
      if((float)Params.round(deliveryCharge,2) != (float)Params.round(this.deliveryCharge.getAmount(),2))
         modifiedFlag = true;
      if((float)Params.round(rflFee,2) != (float)Params.round(this.rflFee.getAmount(),2))
         modifiedFlag = true;
      if(!vehicleDescriptionHeading.equals(this.vehicleDescriptionHeading.getText()))
         modifiedFlag = true;
      if(!vehicleDescriptionSubHeading.equals(this.vehicleDescriptionSubHeading.getText()))
         modifiedFlag = true;
      if(!vehicleDescription.equals(this.vehicleDescription.getText()))
         modifiedFlag = true;
      if(!vehicleLength.equals(this.vehicleLength.getText()))
         modifiedFlag = true;
      // The selected entry is compared as text, so a NULL comment column, read as "", matches the
      // empty first entry.
      if(!vehicleLengthComment.equals((String)this.vehicleLengthComment.getSelectedItem()))
         modifiedFlag = true;
      if(!vehicleWidth.equals(this.vehicleWidth.getText()))
         modifiedFlag = true;
      if(!vehicleWidthComment.equals((String)this.vehicleWidthComment.getSelectedItem()))
         modifiedFlag = true;
      if(!vehicleHeight.equals(this.vehicleHeight.getText()))
         modifiedFlag = true;
      if(!vehicleImageFilename.equals(this.vehicleImageFilename.getText()))
         modifiedFlag = true;
      if(contractHireTermType != contractHireDetails.getContractHireTermType())
         modifiedFlag = true;
      if(contractHireMileage != contractHireDetails.getContractHireMileage())
         modifiedFlag = true;
      if(!contractHireExcessMileage.equals(contractHireDetails.getContractHireExcessMileage()))
         modifiedFlag = true;
      // Each sub-panel checks its own data, and all three are called even after a difference has
      // already been found.
      if(vehicleSpecificationDetails.modified())
         modifiedFlag = true;
      if(contractHireDetails.modified())
         modifiedFlag = true;
      if(leasePurchaseDetails.modified())
         modifiedFlag = true;
      return modifiedFlag;
   }

   /**
    * Saves the form. Only if the save succeeds does it report to the parent and dispose the
    * dialog. Any failure, including an exception from the parent's handler after the commit, is
    * shown in a message and the dialog stays open with the edits.
    */
   private void okayAction()
   {
      if(checkMand())
      {
         try
         {
            save();
            // A viewed template reports an update. A new one reports the list of inserted
            // templates.
            if(mode == mode_VIEW)
               quoteTemplateSaved();
            if(mode == mode_ADD)
               quoteTemplateAdded();
            dialog.dispose();
         }
         catch(Exception ex)
         {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * Writes the main row and then each sub-panel's data for the same ID, with one commit at the
    * end and a rollback on any exception. Text is escaped with StringManager.SQLStringFormat and
    * wrapped in quotes. Empty text and the empty comment entry stay Java null, and string
    * concatenation writes that as the SQL keyword null, so the column is stored as NULL.
    */
   private void save()throws Exception
   {
      String saveStatement = "";
      // Remembered so that restoreID can tell whether this call assigned a new ID.
      long savedQuoteTemplateID = quoteTemplateID;
      String description = null;
      String vehicleDescriptionHeading = null;
      String vehicleDescriptionSubHeading = null;
      String vehicleDescription = null;
      String vehicleLength = null;
      String vehicleLengthComment = null;
      String vehicleWidth = null;
      String vehicleWidthComment = null;
      String vehicleHeight = null;
      String vehicleImageFilename = null;
      int contractHireTermType = contractHireDetails.getContractHireTermType();
      int contractHireMileage = contractHireDetails.getContractHireMileage();
      String contractHireExcessMileage = null;
      // For example, an empty description leaves this variable null, so the insert gets a bare
      // null in that position and the update reads Description = null.
      if(!this.description.getText().equals(""))
         description = "'"+StringManager.SQLStringFormat(this.description.getText())+"'";
      if(!this.vehicleDescriptionHeading.getText().equals(""))
         vehicleDescriptionHeading = "'"+StringManager.SQLStringFormat(this.vehicleDescriptionHeading.getText())+"'";
      if(!this.vehicleDescriptionSubHeading.getText().equals(""))
         vehicleDescriptionSubHeading = "'"+StringManager.SQLStringFormat(this.vehicleDescriptionSubHeading.getText())+"'";
      if(!this.vehicleDescription.getText().equals(""))
         vehicleDescription = "'"+StringManager.SQLStringFormat(this.vehicleDescription.getText())+"'";
      if(!this.vehicleLength.getText().equals(""))
         vehicleLength = "'"+StringManager.SQLStringFormat(this.vehicleLength.getText())+"'";
      // Index 0 is the empty entry, so only a real comment is quoted, and for index 0 NULL is
      // stored.
      if(this.vehicleLengthComment.getSelectedIndex() > 0)
         vehicleLengthComment = "'"+StringManager.SQLStringFormat((String)this.vehicleLengthComment.getSelectedItem())+"'";
      if(!this.vehicleWidth.getText().equals(""))
         vehicleWidth = "'"+StringManager.SQLStringFormat(this.vehicleWidth.getText())+"'";
      if(this.vehicleWidthComment.getSelectedIndex() > 0)
         vehicleWidthComment = "'"+StringManager.SQLStringFormat((String)this.vehicleWidthComment.getSelectedItem())+"'";
      if(!this.vehicleHeight.getText().equals(""))
         vehicleHeight = "'"+StringManager.SQLStringFormat(this.vehicleHeight.getText())+"'";
      if(!this.vehicleImageFilename.getText().equals(""))
         vehicleImageFilename = "'"+StringManager.SQLStringFormat(this.vehicleImageFilename.getText())+"'";
      if(!contractHireDetails.getContractHireExcessMileage().equals(""))
         contractHireExcessMileage = "'"+StringManager.SQLStringFormat(contractHireDetails.getContractHireExcessMileage())+"'";
      // The flag is always written as 'T' or 'F', never NULL.
      String applyDiscount = "'F'";
      if(this.applyDiscount.isSelected())
         applyDiscount = "'T'";
      try
      {
         // The new ID is taken and recorded in quoteTemplatesAdded before the insert runs, which
         // is why restoreID has to undo both when anything later fails. Amounts are concatenated
         // unquoted, straight from getAmount.
         if(quoteTemplateID == 0)
         {
            quoteTemplateID = IDGenerator.getID("tblQuoteTemplate","ID");
            // Each inserted template is appended as [Long ID, description] until quoteTemplateAdded
            // hands the list to the parent.
            Vector<Object> addedQuoteTemplate = new Vector<Object>();
            addedQuoteTemplate.addElement(new Long(quoteTemplateID));
            addedQuoteTemplate.addElement(this.description.getText());
            quoteTemplatesAdded.addElement(addedQuoteTemplate);
            saveStatement = " insert into tblQuoteTemplate"+
                            "  (ID,"+
                            "   VehicleMakeID,"+
                            "   VehicleModelID,"+
                            "   Description,"+
                            "   RetailPrice,"+
                            "   ApplyDiscount,"+
                            "   Discount,"+
                            "   CashPrice,"+
                            "   DeliveryCharge,"+
                            "   RFLFee,"+
                            "   VehicleDescriptionHeading,"+
                            "   VehicleDescriptionSubHeading,"+
                            "   VehicleDescription,"+
                            "   VehicleLength,"+
                            "   VehicleLengthComments,"+
                            "   VehicleWidth,"+
                            "   VehicleWidthComments,"+
                            "   VehicleHeight,"+
                            "   VehicleImageFilename,"+
                            "   ContractHireTermType,"+
                            "   ContractHireMileage,"+
                            "   ContractHireExcessMileage)"+
                            " values ("+
                            quoteTemplateID+","+
                            vehicleMakeID+","+
                            vehicleModelID+","+
                            description+","+
                            retailPrice.getAmount()+","+
                            applyDiscount+","+
                            discount.getAmount()+","+
                            cashPrice.getAmount()+","+
                            deliveryCharge.getAmount()+","+
                            rflFee.getAmount()+","+
                            vehicleDescriptionHeading+","+
                            vehicleDescriptionSubHeading+","+
                            vehicleDescription+","+
                            vehicleLength+","+
                            vehicleLengthComment+","+
                            vehicleWidth+","+
                            vehicleWidthComment+","+
                            vehicleHeight+","+
                            vehicleImageFilename+","+
                            contractHireTermType+","+
                            contractHireMileage+","+
                            contractHireExcessMileage+")";
         }
         else
         {
            // An update leaves ID, VehicleMakeID and VehicleModelID as they are.
            saveStatement = " update tblQuoteTemplate"+
                            " set "+
                            "    Description = "+description+","+
                            "        RetailPrice = "+retailPrice.getAmount()+","+
                            "        ApplyDiscount = "+applyDiscount+","+
                            "        Discount = "+discount.getAmount()+","+
                            "\t CashPrice = "+cashPrice.getAmount()+","+
                            "\t DeliveryCharge = "+deliveryCharge.getAmount()+","+
                            "\t RFLFee = "+rflFee.getAmount()+","+
                            "\t VehicleDescriptionHeading = "+vehicleDescriptionHeading+","+
                            "\t VehicleDescriptionSubHeading = "+vehicleDescriptionSubHeading+","+
                            "\t VehicleDescription = "+vehicleDescription+","+
                            "\t VehicleLength = "+vehicleLength+","+
                            "\t VehicleLengthComments = "+vehicleLengthComment+","+
                            "\t VehicleWidth = "+vehicleWidth+","+
                            "\t VehicleWidthComments = "+vehicleWidthComment+","+
                            "\t VehicleHeight = "+vehicleHeight+","+
                            "\t VehicleImageFilename = "+vehicleImageFilename+","+
                            "        ContractHireTermType = "+contractHireTermType+","+
                            "        ContractHireMileage = "+contractHireMileage+","+
                            "        ContractHireExcessMileage = "+contractHireExcessMileage+
                            " where "+
                            " ID = "+quoteTemplateID;
         }
         DatabaseManager.executeUpdate("db_statement", saveStatement);
         // The sub-panels save after the main row so they receive the final ID, including one just
         // assigned.
         vehicleSpecificationDetails.save(quoteTemplateID);
         contractHireDetails.save(quoteTemplateID);
         leasePurchaseDetails.save(quoteTemplateID);
         DatabaseManager.commit("db");
         // From here on, modified compares against the row just written.
         foundQuoteTemplate = true;
      }
      catch(SQLException ex)
      {
         // Undoes a newly assigned ID and its added-list entry, so a retry inserts again instead
         // of updating a row that was rolled back. A failing rollback is ignored so that the
         // original error is the one reported.
         restoreID(savedQuoteTemplateID);
         try
         {
            DatabaseManager.rollback("db");
         }
         catch(Exception excp) {}
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      catch(Exception ex)
      {
         restoreID(savedQuoteTemplateID);
         try
         {
            DatabaseManager.rollback("db");
         }
         catch(Exception excp) {}
         throw ex;
      }
   }

   /**
    * Only undoes an ID assigned by the failed call. For example, a new template gets ID 57 and a
    * sub-panel save then throws: savedQuoteTemplateID is 0 and quoteTemplateID is 57, so the [57,
    * description] entry appended by that save is removed and the ID goes back to 0. A failed
    * update leaves both untouched.
    */
   private void restoreID(long savedQuoteTemplateID)
   {
      if(savedQuoteTemplateID == 0 && quoteTemplateID != 0)
      {
         quoteTemplatesAdded.removeElementAt(quoteTemplatesAdded.size() - 1);
         quoteTemplateID = 0;
      }
   }

   /**
    * Calls the parent's public quoteTemplateSaved with the row number, the ID and the current
    * description. getMethod matches parameter types exactly, so the parent must declare Integer,
    * Long and String, not int and long. Lookup and access failures become plain Exceptions with a
    * message, and an exception thrown inside the parent's method is rethrown as it is.
    */
   public void quoteTemplateSaved()throws Exception
   {
      try
      {
         Class[] parameterTypes = { Integer.class, Long.class, String.class };
         Object[] arguments = { new Integer(rowID), new Long(quoteTemplateID), description.getText() };
         Method quoteTemplateSavedMethod = parent.getClass().getMethod("quoteTemplateSaved", parameterTypes);
         quoteTemplateSavedMethod.invoke(parent, arguments);
      }
      catch(NoSuchMethodException ex)
      {
         throw new Exception("No quoteTemplateSaved method found");
      }
      catch(IllegalAccessException ex)
      {
         throw new Exception("The quoteTemplateSaved method could not be accessed");
      }
      catch(InvocationTargetException ex)
      {
         throw (Exception)ex.getCause();
      }
   }

   /**
    * Calls the parent's public quoteTemplateAdded(Vector) with the templates inserted since the
    * last call, then empties the list, so a copy made after a new template is saved does not add
    * that template to the parent's list twice. Each entry is a Vector holding a Long ID and a
    * String description.
    */
   public void quoteTemplateAdded()throws Exception
   {
      try
      {
         Class[] parameterTypes = { Vector.class };
         Object[] arguments = { quoteTemplatesAdded };
         Method quoteTemplateAddedMethod = parent.getClass().getMethod("quoteTemplateAdded", parameterTypes);
         quoteTemplateAddedMethod.invoke(parent, arguments);
         quoteTemplatesAdded.removeAllElements();
      }
      catch(NoSuchMethodException ex)
      {
         throw new Exception("No quoteTemplateAdded method found");
      }
      catch(IllegalAccessException ex)
      {
         throw new Exception("The quoteTemplateAdded method could not be accessed");
      }
      catch(InvocationTargetException ex)
      {
         throw (Exception)ex.getCause();
      }
   }

   /**
    * Saves the current template and reports it to the parent as okayAction would, then turns the
    * form into an unsaved copy in mode_ADD while the dialog stays open. Any error is shown here
    * and stops the copy, so the form keeps the template it was showing.
    */
   public void copy()throws Exception
   {
      if(checkMand())
      {
         try
         {
            save();
            if(mode == mode_VIEW)
               quoteTemplateSaved();
            if(mode == mode_ADD)
               quoteTemplateAdded();
            copyQuoteTemplate();
            // For example, a viewed template Van with ID 12 is saved and reported through
            // quoteTemplateSaved, and the form then shows Copy Van with ID 0. Its next save
            // inserts and is reported through quoteTemplateAdded.
            mode = mode_ADD;
         }
         catch(Exception ex)
         {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * Turns the form into a new template without touching the stored one: ID 0 makes the next save
    * insert, each sub-panel's copy is called, and the description gets a Copy prefix. With
    * foundQuoteTemplate false, modified compares with blanks, so a filled-in copy counts as
    * changed and closing offers to save it.
    */
   public void copyQuoteTemplate()
   {
      quoteTemplateID = 0;
      vehicleSpecificationDetails.copy();
      contractHireDetails.copy();
      leasePurchaseDetails.copy();
      description.setText("Copy "+description.getText());
      foundQuoteTemplate = false;
   }

}
