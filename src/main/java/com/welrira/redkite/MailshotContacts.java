/*
 * Shows the contacts of a mailshot, one row each with a tick box beside the contact's text, and
 * returns only the ticked ones. find rebuilds the model's two parallel vectors, contacts and
 * selected, which must stay the same length because row i of each belongs together; getContacts
 * reads them back in order. Only the tick column is editable, and the model writes each tick
 * straight into selected.
 */
package com.welrira.redkite;

import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * The contacts a mailshot goes to, each with a tick box; only the ticked ones are sent to. Each
 * contact detail is [order ID, customer ID, contact ID, text shown] and, for letters, the email
 * address as a fifth element.
 */
class MailshotContacts extends JPanel {
  /**
   * Decides whether find may leave out contacts that have an email address; only letters do.
   */
  private byte                 mode;
  private ContactsModel        contactsModel = new ContactsModel();
  private JTable               contactsTable = new JTable(contactsModel);
  
  
  /**
   * Constructor method 
   *
   * @param mode - Mailshot.mode_EMAIL or Mailshot.mode_LETTER.
   */
  MailshotContacts(byte mode) {
    this.mode = mode;
    
    // The table asks for a 250 by 500 pixel viewport.
    contactsTable.setPreferredScrollableViewportSize(new Dimension(250,500));
    contactsTable.setShowHorizontalLines(true);
    contactsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
    // The tick column is held at 40 pixels so the contact text gets the rest.
    contactsTable.getColumnModel().getColumn(0).setMaxWidth(40);
    contactsTable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
    JCheckBox send = new JCheckBox();
    send.setHorizontalAlignment(SwingConstants.CENTER);
    // The editor is built on a centred check box, so clicking a tick edits column 0 in place.
    contactsTable.getColumnModel().getColumn(0).setCellEditor(new CheckBoxCellEditor(send));
    contactsTable.getColumnModel().getColumn(1).setPreferredWidth(210);
    // The multi-line renderer lets a contact's text show on several lines.
    contactsTable.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
    
    setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    add(new JScrollPane(contactsTable));
  }
  
  
  /**
   * Lists all the contacts, ticked.
   *
   * @param contactDetails - the contact details.
   */
  public void find(Vector<Vector<Object>> contactDetails) {
    find(contactDetails,false);
  }
  
  
  /**
   * Lists the contacts, ticked.
   *
   * @param contactDetails          - the contact details.
   * @param removeContactsWithEmail - for letters, leave out the contacts that have an email address.
   */
  public void find(Vector<Vector<Object>> contactDetails,boolean removeContactsWithEmail) {
    // Fresh vectors replace the old ones, so earlier ticks are lost and every listed contact
    // starts ticked.
    contactsModel.contacts = new Vector<Vector<Object>>();
    contactsModel.selected = new Vector<Boolean>();
    
    for (int i = 0; i < contactDetails.size(); i++) {
      Vector<Object> contactDetail = contactDetails.elementAt(i);
      // Only for letters, only when asked, and only if the detail has a fifth element; an address
      // of spaces alone is kept, any other text drops the contact.
      if (mode == Mailshot.mode_LETTER && removeContactsWithEmail && contactDetail.size() > 4) {
        String emailAddress = (String)contactDetail.elementAt(4);
        if (emailAddress != null && !emailAddress.trim().equals("")) {continue;}
      }
      contactsModel.contacts.addElement(contactDetail);
      contactsModel.selected.addElement(Boolean.TRUE);
    }
    // The table is told of the new rows before their heights are set below.
    contactsModel.fireTableDataChanged();
    
    // Each row is as high as the lines of its text.
    for (int row = 0; row < contactsModel.getRowCount(); row++) {
      String text = (String)contactsModel.getValueAt(row,1);
      int lines = 1;
      // The -1 limit keeps trailing empty parts, so "A\nB\n" counts 3 lines; null text counts 1.
      if (text != null) {lines = text.split("\n",-1).length;}
      // With a font 16 pixels high, 3 lines give a row 3 × 16 + 4 = 52 pixels high.
      contactsTable.setRowHeight(row,lines * contactsTable.getFontMetrics(contactsTable.getFont()).getHeight() + 4);
    }
  }
  
  
  /**
   * Returns the ticked contacts.
   *
   * @return contacts - the contact details of the ticked contacts.
   */
  public Vector<Vector<Object>> getContacts() {
    // A tick being edited is committed first, so the last click counts.
    if (contactsTable.isEditing()) {contactsTable.getCellEditor().stopCellEditing();}
    
    Vector<Vector<Object>> selectedContacts = new Vector<Vector<Object>>();
    for (int i = 0; i < contactsModel.getRowCount(); i++) {
      // Ticked contacts keep the order in which find listed them.
      if (contactsModel.selected.elementAt(i).booleanValue()) {selectedContacts.addElement(contactsModel.contacts.elementAt(i));}
    }
    return selectedContacts;
  }
  
  
  class ContactsModel extends AbstractTableModel {
    Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();
    Vector<Boolean>        selected = new Vector<Boolean>();
    
    String[]               columnNames = {"Send","Contact"};
    
    public int getColumnCount() {return columnNames.length;}
    public int getRowCount() {return contacts.size();}
    public String getColumnName(int column) {return columnNames[column];}
    public Class getColumnClass(int column) {
      if (column == 0) {return Boolean.class;}
      return String.class;
    }
    public boolean isCellEditable(int row,int column) {return column == 0;}
    
    public Object getValueAt(int row,int column) {
      if (column == 0) {return selected.elementAt(row);}
      // Column 1 shows the fourth element of the contact detail, its text shown.
      return contacts.elementAt(row).elementAt(3);
    }
    
    public void setValueAt(Object value,int row,int column) {
      if (column == 0) {
        // The tick from the editor is stored in selected; contacts itself never changes.
        selected.setElementAt((Boolean)value,row);
        fireTableCellUpdated(row,column);
      }
    }
  }
}
