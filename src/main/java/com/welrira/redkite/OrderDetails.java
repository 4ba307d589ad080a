/*
 * Runs a non-modal dialog for adding a new order or viewing and editing an existing one, with an
 * Order panel holding the fields and Ok, Cancel and Print buttons beside it. add() or find() sets
 * the mode and IDs, prepares the panel, builds the dialog and shows it. Ok saves through the
 * panel, commits the "db" and "nextID_db2" connections (or rolls both back on failure), and then
 * reports the result to the owner object. The report goes by reflection to its public orderAdded
 * or orderSaved method, chosen by the mode. Print captures the dialog's screen area, shrinks it to
 * fit a portrait page if needed, and prints it.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Contains the Order Details dialog

public class OrderDetails
{
    /**
     * Owner of the dialog; its runtime class is searched by reflection for public orderSaved and
     * orderAdded methods, so it can be any type that declares them.
     */
    private Object parent;
    private EscapeDialog dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton print = new JButton("Print");
    private Order orderDetails;
    /**
     * Stays 0 in add mode until save() stores the ID returned by the Order panel.
     */
    private long orderID = 0;
    /**
     * Only sent back to the owner through orderSaved, so it matters only in view mode.
     */
    private int rowID = 0;
    /**
     * Chooses which owner callback okayAction makes after a successful save.
     */
    private byte mode;
    private static final byte mode_ADD = 0x00;
    private static final byte mode_VIEW = 0x01;
       
    public OrderDetails(Object owner) throws Exception
    {
        parent = owner;    
        // The false flag makes the dialog non-modal, so setVisible(true) in add() and find()
        // returns at once and the user's actions arrive later through the listeners.
        dialog = new EscapeDialog(Params.frame, "Order Details", false);  
        orderDetails = new Order(this, dialog);   
    }
    
    public void add()
    {
        // Clears IDs left over from an earlier find() so the new order starts with none.
        rowID = 0;
        orderID = 0;
        mode = mode_ADD;       
        init();
        createDialog();
        orderDetails.clear();
        orderDetails.add();
        dialog.setVisible(true);
    }
    
    public void find(int rowID, long orderID) throws Exception
    {    
        this.rowID = rowID;
        this.orderID = orderID;        
        mode = mode_VIEW;      
        init();
        createDialog(); 
        // Loads the order's fields into the panel by its ID; any exception from the load reaches
        // the caller before the dialog is shown.
        orderDetails.find(this.orderID); 
        dialog.setVisible(true);
    }
    
    private void createDialog()
    {
        //Order details WindowListener actions
        dialog.addWindowListener(new WindowAdapter()
        {
            //Request focus
            public void windowOpened(WindowEvent e)
            {
                orderDetails.requestFocus();
            }

            public void windowClosing(WindowEvent e)
            {
                // Asks about saving only when the panel reports changes; choosing No clears the
                // panel so the prompt is not repeated.
                if (modified())
                {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) okayAction();
                    else orderDetails.clear();
                }
            }

            public void windowClosed(WindowEvent e)
            {
                // Runs after dispose(); it prompts again only if modified() still reports changes
                // at that point.
                if (modified())
                {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) okayAction();
                    else orderDetails.clear();
                }
            }         
        });
                    
        //Button properties
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (modified())
                {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    // A save that works closes the dialog itself, and a failed one shows its error
                    // and keeps the dialog open.
                    if (option == JOptionPane.YES_OPTION) { okayAction(); return; }
                    else orderDetails.clear();
                }
                // A chosen save returns above: okayAction closes the dialog if it worked, and a
                // failed one shows its error and leaves the dialog open with the edits.
                dialog.dispose();
            }
        });
        print.setMnemonic('P');
        print.setPreferredSize(new Dimension(80,25));
        print.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Any failure while capturing or printing is discarded, so the button just does
                // nothing.
                try{ print(); } catch(Exception e){}           
            }
        });
                       
        //Organise buttons into JPanel
        JPanel buttonPanel = new JPanel();
        // Three rows in one column stack the buttons vertically with a 5 pixel gap between them.
        buttonPanel.setLayout(new GridLayout(3, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.add(print);
        //Create the button panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        // In the NORTH position the buttons keep their preferred 80x25 size at the top of the side
        // panel instead of stretching to the dialog's height.
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        //Create the panel to hold the Order details
        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(5, 5));
        detailPanel.add(orderDetails, BorderLayout.CENTER);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        
        //Add control panel to dialog
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        //Calculate position of dialog
        dialog.pack();
        // pack() above must run first, because the dialog's width and height are only known after
        // it. Example: a frame at (100,50) of size 800x600 and a dialog of 400x300 give offsets of
        // 200 and 150, so the dialog is placed at (300,200), centred on the frame.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }
    
    private void init()
    {
        orderDetails.init();
    }
    
    /**
     * The result depends only on the Order panel's own change check.
     */
    private boolean modified() 
    {
        //Check if there has been modification
        boolean modifiedFlag = false;
        //Check order details
        if(orderDetails.modified())
        {
            modifiedFlag = true;
        }       
        return modifiedFlag;
    }
    
    private void okayAction()
    {
        try
        {
            //Save Order details
            save();          
            // Only one of these two runs, because mode holds exactly one value. A callback
            // exception comes after the commit in save(), so the saved data stays in the database
            // even though an error is shown.
            if(mode == mode_VIEW) orderSaved();           
            if(mode == mode_ADD) orderAdded();          
            // Clearing before dispose keeps windowClosed from seeing changes and prompting again.
            orderDetails.clear();
            dialog.dispose();
        }
        catch(Exception ex)
        {
            // Any failure from saving or from the callback is shown here, and the dialog stays
            // open with the user's edits.
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void save() throws Exception
    {
        try
        {
            //Save Order
            orderID = orderDetails.save();  
            //Commit changes to database
            DatabaseManager.commit("db");
            // Both connections are committed in turn, "db" first.
            DatabaseManager.commit("nextID_db2");          
        }
        catch(SQLException ex)
        {
            //Roll back changes in database
            try
            {
                // Rollback errors are ignored so that the original failure is the one reported.
                DatabaseManager.rollback("db");
                DatabaseManager.rollback("nextID_db2");              
            }
            catch(SQLException e) {}
            // Rebuilds the SQL failure as a plain Exception whose message has the form "text [SQL
            // state] Database error code:n", so the error dialog shows all three.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            //Roll back changes in database
            try
            {
                DatabaseManager.rollback("db");
                DatabaseManager.rollback("nextID_db2");              
            }
            catch(SQLException e) {}
            throw ex;
        }
    }

    public void orderSaved() throws Exception
    {
        try
        {     
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // getMethod matches these types exactly, so the owner must declare a public orderSaved
            // taking these 15 wrapper types in this order; a version with primitive parameters
            // would not be found.
            parameterTypes = new Class[]{Integer.class, Long.class, String.class, String.class,  String.class,  String.class, String.class, Boolean.class, String.class, String.class, String.class, String.class, Integer.class, Float.class, Integer.class};
            // Argument order must line up one-to-one with parameterTypes: row ID, order ID, then
            // the panel's values.
            arguments = new Object[]{new Integer(rowID), new Long(orderID), orderDetails.getReference(), orderDetails.getCustomerOrganisationName(), orderDetails.getVehicleStockNumber(), orderDetails.getVehicleMake(), orderDetails.getVehicleModel(), orderDetails.getVehicleModelTypeApproved(), orderDetails.getVehicleRegistrationNumber(), orderDetails.getRequiredDeliveryDate(), orderDetails.getSoldBy(), orderDetails.getStatus(), orderDetails.getPaymentType(), orderDetails.getGrossVehicleWeight(),  orderDetails.getNumberOfSeats()};
            Method orderSavedMethod = parent.getClass().getMethod("orderSaved", parameterTypes);
           
            orderSavedMethod.invoke(parent, arguments); 

        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No orderSaved method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The orderSaved method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // Passes on the exception the owner's method threw, so its own message reaches the
            // error dialog.
            throw (Exception)e.getCause();
        }
    }

    public void orderAdded() throws Exception
    {
        try
        {     
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same as orderSaved but without the row ID: 14 wrapper-typed parameters beginning
            // with the order ID returned by save().
            parameterTypes = new Class[]{Long.class, String.class, String.class,  String.class, String.class, String.class, Boolean.class, String.class, String.class, String.class, String.class, Integer.class, Float.class, Integer.class};
            arguments = new Object[]{new Long(orderID), orderDetails.getReference(), orderDetails.getCustomerOrganisationName(), orderDetails.getVehicleStockNumber(), orderDetails.getVehicleMake(), orderDetails.getVehicleModel(), orderDetails.getVehicleModelTypeApproved(), orderDetails.getVehicleRegistrationNumber(), orderDetails.getRequiredDeliveryDate(), orderDetails.getSoldBy(), orderDetails.getStatus(), orderDetails.getPaymentType(), orderDetails.getGrossVehicleWeight(), orderDetails.getNumberOfSeats()};
            Method orderAddedMethod = parent.getClass().getMethod("orderAdded", parameterTypes);
           
            orderAddedMethod.invoke(parent, arguments); 

        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No orderAdded method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The orderAdded method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    public void print() throws Exception
    {
        //Capture Order dialog as image and print
        Robot myRobot = null;
        BufferedImage screenImage = null;
        BufferedImage scaledImage = null;
        // The dialog's bounds are in screen coordinates, so the capture takes whatever pixels are
        // on screen in that rectangle.
        Rectangle screenRectangle = new Rectangle(dialog.getBounds());
        myRobot = new Robot();
        screenImage = myRobot.createScreenCapture(screenRectangle);       
        ScreenPrintReport report = new ScreenPrintReport(screenImage);
        // Setting portrait before reading getImageSize() gives the space available on a portrait
        // page.
        report.setPage((byte) PageFormat.PORTRAIT);
        double reportImageWidth = report.getImageSize().getWidth();
        double reportImageHeight = report.getImageSize().getHeight();
        double imageWidth = screenImage.getWidth();
        double imageHeight = screenImage.getHeight();
        // Ends as the smaller of the width and height ratios, and never above 1, so images only
        // shrink. Example: an 800x600 capture and a 500x700 area give 500/800 = 0.625 for width,
        // height already fits, so the image becomes 500x375.
        double scaleFactor = 1;
        if(imageWidth > reportImageWidth)
        {
            //Scale width determining the factor by which to adjust
            double scale = reportImageWidth/imageWidth;
            if(scale < scaleFactor)
            {
                scaleFactor = scale;
            }
        }
        if(imageHeight > reportImageHeight)
        {
            //Scale height determining the factor by which to adjust
            double scale = reportImageHeight/imageHeight;
            if(scale < scaleFactor)
            {
                scaleFactor = scale;
            }
        }
        // When the image already fits, scaleFactor stays exactly 1 and the capture is printed
        // unscaled.
        if(scaleFactor != 1)
        {
            //Scale the image
            scaledImage = new BufferedImage((int)(screenImage.getWidth() * scaleFactor), (int)(screenImage.getHeight() * scaleFactor), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = scaledImage.createGraphics();
            AffineTransform xform = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);      
            // Bicubic interpolation, set just above, smooths the shrunk image while the transform
            // draws it at the reduced scale.
            graphics2D.drawImage(screenImage, xform, null);
            graphics2D.dispose();
            // A new report is built for the scaled image, and portrait is set again on it.
            report = new ScreenPrintReport(scaledImage);
            report.setPage((byte) PageFormat.PORTRAIT);
        }
        report.printReport(false);
    }      
}
