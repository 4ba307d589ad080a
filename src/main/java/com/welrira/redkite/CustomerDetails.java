/*
 * Wraps a Customer panel in a dialog, either to add a new customer or to view and edit an existing
 * one, then saves the customer and reports the result to the object that created it. add or find
 * sets the mode and IDs, initialises the panel, builds the dialog and shows it. The Ok button, a
 * confirmed save from Cancel, or closing the window with changes all reach okayAction. okayAction
 * saves through the panel, commits two named connections and calls the parent's customerSaved or
 * customerAdded by reflection, so the parent needs a public method with exactly the parameter
 * types built here.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CustomerDetails {

    /**
     * Decides which parent callback okayAction makes after a successful save.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    
    /**
     * Any object; it is reached only through reflection, so it must declare the public callback
     * methods matching the parameter types built below.
     */
    private Object parent;
    
    private EscapeDialog dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");

    private Customer customerDetails;

    /**
     * Zero after add, set by find, and replaced by the ID that the panel's save returns.
     */
    private long customerID = 0;

    /**
     * Only handed back to the parent through customerSaved; add resets it to 0.
     */
    private int rowID = 0;
    
    private byte mode;
    
    public CustomerDetails(Object parent) throws Exception {

        this.parent = parent;
        
        
        this.dialog = new EscapeDialog(Params.frame, "Customer Details", false);

        
        this.customerDetails = new Customer(this, dialog, true, false, true);

    }

    /**
     * Both IDs are reset before the emptied form is shown.
     */
    public void add() {
        
        rowID = 0;
        customerID = 0;

        mode = mode_ADD;
        
        init();
        
        createDialog();
        
        customerDetails.clear();
        
        dialog.setVisible(true);
        
    }

    /**
     * The IDs are stored before the panel loads the customer, so a later save and customerSaved
     * report this row and customer.
     */
    public void find(int rowID, long customerID) throws Exception {

        this.rowID = rowID;
        this.customerID = customerID;

        mode = mode_VIEW;
        
        init();
        
        createDialog();
        
        customerDetails.find(this.customerID);

        dialog.setVisible(true);
        
    }

    /**
     * Wires the window and button listeners, lays out the customer panel with the buttons to its
     * right, packs the dialog and centres it on Params.frame.
     */
    private void createDialog() {
        
        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                customerDetails.requestFocus();
            }

            // Closing with unsaved edits asks whether to save. Yes runs okayAction, which disposes
            // the dialog only if the save and callback succeed; No clears the panel.
            public void windowClosing(WindowEvent e) {
                
                if(modified()) {
                    
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
                    if(option == JOptionPane.YES_OPTION)
                        okayAction();
                    else
                        customerDetails.clear();

                }

            }

            public void windowClosed(WindowEvent e) {
                
                if(modified()) {
                    
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
                    if(option == JOptionPane.YES_OPTION)
                        okayAction();
                    else
                        customerDetails.clear();

                }

            }
        });



        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
            
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                
                // Without changes, Cancel skips the question and disposes the dialog.
                if(modified()) {
                    
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
                    if(option == JOptionPane.YES_OPTION) {
                        okayAction();
                        return;
                    }
                    else
                        customerDetails.clear();

                }

                // A chosen save returns above: okayAction closes the dialog if it worked, and a
                // failed one shows its error and leaves the dialog open with the edits.
                dialog.dispose();
            }
            
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2,0,0,5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5,5,5,5));



        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(5,5));
        detailPanel.add(customerDetails, BorderLayout.CENTER);
        detailPanel.setBorder(new EmptyBorder(5,5,5,5));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        // Packed before the centring below, so the dialog size it uses is the final one.
        dialog.pack();

        // Centre the dialog over the main frame
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // With a 1000x800 frame and a 400x300 dialog, the offset from the frame's top-left corner
        // is (300, 250).
        int translateX = (frameWidth/2) - (dialogWidth/2);
        int translateY = (frameHeight/2) - (dialogHeight/2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

    }

    private void init() {
        
        customerDetails.init();
        
    }

    private boolean modified() {
        
        boolean modifiedFlag = false;

        
        // The dialog adds no state of its own, so it is modified exactly when the panel is.
        if(customerDetails.modified())
            modifiedFlag = true;

        
        return modifiedFlag;
        
    }

    /**
     * Saves, notifies the parent according to the mode, then clears the panel and disposes the
     * dialog. Any exception from the save or the callback is shown in an error box and leaves the
     * dialog open with its contents; if the callback is what failed, the save has already been
     * committed.
     */
    private void okayAction() {
        
        try {

            save();

            
            if(mode == mode_VIEW)
                customerSaved();

            
            if(mode == mode_ADD)
                customerAdded();

            customerDetails.clear();
            dialog.dispose();

        } catch (Exception ex) {

            
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }

    }

    /**
     * Stores the customer through the panel, keeps the returned ID, then commits the "db" and
     * "nextID_db2" connections in that order. On any failure both are rolled back, errors from the
     * rollback itself are dropped, and the original exception is rethrown.
     */
    public void save() throws Exception {

        try {

            customerID = customerDetails.save();
            
            
            DatabaseManager.commit("db");
            DatabaseManager.commit("nextID_db2");

        } catch(Exception ex) {
            
            
            try {
                DatabaseManager.rollback("db");
                DatabaseManager.rollback("nextID_db2");
            } catch (Exception e) {
            }

            
            throw ex;
        }

    }

    
    // Notifies the parent through its customerSaved method, looked up by reflection
    public void customerSaved() throws Exception {

        try {

            // getMethod matches these types exactly and does no unboxing, so a parent method
            // declared with int and long parameters would not be found.
            Class parameterTypes[]={Integer.class, Long.class, String.class, Address.class, String.class, String.class};
            Object arguments[]={new Integer(rowID), new Long(customerID), customerDetails.getOrganisationName(), customerDetails.getAddress(), customerDetails.getContacts(), customerDetails.getSalesperson()};

            Method customerSavedMethod = parent.getClass().getMethod("customerSaved", parameterTypes);

            customerSavedMethod.invoke(parent, arguments);

        } catch(NoSuchMethodException e) {
            
            throw new Exception("No customerSaved method found");

        } catch(IllegalAccessException e) {

            throw new Exception("The customerSaved method could not be accessed");

        } catch(InvocationTargetException e) {

            // Rethrows the exception raised inside the parent's method rather than the reflection
            // wrapper, so okayAction shows the parent's own message.
            throw (Exception)e.getCause();

        }

    }

    
    // Notifies the parent through its customerAdded method, looked up by reflection
    public void customerAdded() throws Exception {

        try {

            // Same lookup as customerSaved but without the row ID, since an added customer has no
            // row yet.
            Class parameterTypes[]={Long.class, String.class, Address.class, String.class, String.class};
            Object arguments[]={new Long(customerID), customerDetails.getOrganisationName(), customerDetails.getAddress(), customerDetails.getContacts(), customerDetails.getSalesperson()};

            Method customerAddedMethod = parent.getClass().getMethod("customerAdded", parameterTypes);

            customerAddedMethod.invoke(parent, arguments);

        } catch(NoSuchMethodException e) {
            
            throw new Exception("No customerAdded method found");

        } catch(IllegalAccessException e) {

            throw new Exception("The customerAdded method could not be accessed");

        } catch(InvocationTargetException e) {

            throw (Exception)e.getCause();

        }

    }
    
    /**
     * Saves and commits without notifying the parent, clearing the panel or closing the dialog.
     */
    public void actionSave() throws Exception {
        save();
    }

}
