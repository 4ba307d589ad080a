/*
 * Builds and runs a modal dialog for writing a letter to a contact. The caller sets the IDs and
 * starting message through the setters, then calls createLetter, which loads the standard letters,
 * builds the window and blocks until it closes. Choosing a standard letter replaces the editor's
 * text with the letter filled in for the set contact, customer and order IDs. Print and Ok both go
 * through keepLetter, which reports the letter to the parent by reflection and closes the dialog
 * only if that succeeds.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog in which a letter to a contact is written, from the text it is given or from a
 * standard letter filled in for the contact. Print prints the letter and Ok does not; both then
 * keep it in the contact history through the parent's public letterCreated(String, String), with
 * the standard letter's name ("" when none), and close the dialog. On an error the dialog stays.
 */
class LetterDialog
{
    /**
     * Any object will do, as long as its class has a public letterCreated(String, String); it is
     * looked up by reflection when a letter is kept.
     */
    private Object parent;
    /**
     * Left at 0 unless set; all three are passed to StandardLetterDetails whenever a standard
     * letter is chosen.
     */
    private long contactID, customerID, orderID;
    private String message = "";

    private EscapeDialog dialog;
    private JComboBox standardLetter = new JComboBox();
    private OrderRequirementHTMLEditor letterText;
    private JButton print = new JButton("Print"),
                    okay = new JButton("Ok"),
                    cancel = new JButton("Cancel");
    /**
     * Parallel to the combo box entries: index i holds the ID of entry i, with 0 for the leading
     * blank entry.
     */
    private Vector<Integer> standardLetterIDs = new Vector<Integer>();

    LetterDialog(Object parent)
    {
        this.parent = parent;
    }

    public void setContactID(long contactID)
    {
        this.contactID = contactID;
    }

    public void setCustomerID(long customerID)
    {
        this.customerID = customerID;
    }

    public void setOrderID(long orderID)
    {
        this.orderID = orderID;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Shows the dialog with the message set, and returns when it is closed.
     */
    public void createLetter() throws Exception
    {
        // The list is filled before createDialog adds its listener, so only the user's choices
        // reach the listener, which writes into letterText created in createDialog.
        getStandardLetters();
        createDialog();
        letterText.setText(message);
        // Puts the caret back at the start so that the view opens at the top of the letter.
        letterText.setCaretPosition(0);
        dialog.setVisible(true);
    }

    private void createDialog()
    {
        dialog = new EscapeDialog(Params.frame, "Write A Letter To The Contact", true);

        letterText = new OrderRequirementHTMLEditor(Params.frame);
        letterText.setPreferredSize(new Dimension(800, 550));

        standardLetter.setEditable(false);
        standardLetter.setBackground(Color.white);
        standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
        standardLetter.setPreferredSize(new Dimension(400, 20));
        // Choosing a standard letter fills the letter in for this contact; the blank entry puts
        // back the text the dialog was given.
        standardLetter.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Index 0 is the blank entry. Any other index picks the ID at the same
                    // position in standardLetterIDs. If loading fails, the error is shown and the
                    // editor keeps its text.
                    if (standardLetter.getSelectedIndex() > 0)
                        letterText.setText(StandardLetterDetails.getStandardLetterText(standardLetterIDs.elementAt(standardLetter.getSelectedIndex()), contactID, customerID, orderID));

                    else
                        letterText.setText(message);

                    letterText.setCaretPosition(0);
                }

                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }});

        print.setPreferredSize(new Dimension(80, 25));
        print.setMnemonic('P');
        print.setToolTipText("Print the letter and keep it in the contact history");
        print.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Print prints the letter first; if printing throws, the letter is not kept and
                // the dialog stays open.
                keepLetter(true);
            }});

        okay.setPreferredSize(new Dimension(80, 25));
        okay.setMnemonic('O');
        okay.setToolTipText("Keep the letter in the contact history");
        okay.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                keepLetter(false);
            }});

        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel disposes the dialog without calling letterCreated, so nothing is kept.
                dialog.dispose();
            }});

        JPanel standardLetterPanel = new JPanel();
        standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        standardLetterPanel.add(new JLabel("Standard letter: "));
        standardLetterPanel.add(standardLetter);

        JPanel buttonPanel = new JPanel();
        // Three rows with a 5-pixel gap. Placing the panel at the north of controlPanel keeps the
        // buttons at their own height instead of stretching them.
        buttonPanel.setLayout(new GridLayout(3, 0, 0, 5));
        buttonPanel.add(print);
        buttonPanel.add(okay);
        buttonPanel.add(cancel);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(0, 5));
        detailPanel.add(standardLetterPanel, BorderLayout.NORTH);
        detailPanel.add(letterText, BorderLayout.CENTER);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;

        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    private void keepLetter(boolean printLetter)
    {
        try
        {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (printLetter)
                letterText.print();

            String standardLetterName = "";

            // The name is taken only when a real standard letter is selected, even if its text has
            // since been edited; otherwise the name stays "".
            if (standardLetter.getSelectedIndex() > 0)
                standardLetterName = (String)standardLetter.getSelectedItem();

            letterCreated(standardLetterName, letterText.getText());
            dialog.setCursor(Cursor.getDefaultCursor());
            // Disposal comes last, so a failure in letterCreated leaves the dialog open with the
            // text intact.
            dialog.dispose();
        }

        catch (Exception ex)
        {
            dialog.setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void letterCreated(String standardLetterName, String text) throws Exception
    {
        try
        {
            Class[] parameterTypes = {String.class, String.class};
            Object[] arguments = {standardLetterName, text};
            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly two Strings.
            Method letterCreatedMethod = parent.getClass().getMethod("letterCreated", parameterTypes);
            letterCreatedMethod.invoke(parent, arguments);
        }

        catch (NoSuchMethodException e)
        {
            throw new Exception("No letterCreated method found");
        }

        catch (IllegalAccessException e)
        {
            throw new Exception("The letterCreated method could not be accessed");
        }

        catch (InvocationTargetException e)
        {
            // Rethrows the parent's own exception so its message is what the user sees.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Lists the standard letters by name after a blank entry; standardLetterIDs holds the ID of
     * each entry, 0 for the blank one.
     */
    private void getStandardLetters() throws Exception
    {
        // The blank entry comes first with ID 0, which keeps combo box indices and
        // standardLetterIDs aligned from the start.
        standardLetter.addItem("");
        standardLetterIDs.addElement(new Integer(0));

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", " select ID, Name from tblStandardLetter order by Name");

            while (resultSet.next())
            {
                String standardLetterName = resultSet.getString(2);

                // A null name is added as null, so the entry still keeps its place against its ID.
                if (standardLetterName != null)
                    standardLetterName = standardLetterName.trim();

                standardLetter.addItem(standardLetterName);
                standardLetterIDs.addElement(new Integer(resultSet.getInt(1)));
            }

            resultSet.close();
        }

        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }
}
