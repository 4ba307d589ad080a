/*
 * A two-column table, name and size, over a Vector of File that addAttachments appends to, delete
 * trims by selection and getAttachments copies out.
 */
package com.welrira.redkite;

import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * The files to attach to an email that is about to be sent: a list of file names and sizes, kept
 * in memory only.
 */
class EmailMessageAttachments extends JPanel {
  private AttachmentsModel attachmentsModel = new AttachmentsModel();
  private JTable           attachmentsTable = new JTable(attachmentsModel);
  
  
  /**
   * Constructor method 
   *
   */
  EmailMessageAttachments() {
    attachmentsTable.setPreferredScrollableViewportSize(new Dimension(560,60));
    attachmentsTable.setShowHorizontalLines(false);
    setColumns();
    
    setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    add(new JScrollPane(attachmentsTable));
  }
  
  
  /**
   * Sets the column widths and renderers.
   *
   */
  private void setColumns() {
    // Widths 480 and 80 add up to the 560-pixel viewport set in the constructor.
    attachmentsTable.getColumnModel().getColumn(0).setPreferredWidth(480);
    attachmentsTable.getColumnModel().getColumn(1).setPreferredWidth(80);
    
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Attachment filename");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    attachmentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Attachment file size");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    attachmentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }
  
  
  /**
   * Adds files to the end of the list.
   *
   * @param attachmentFiles - the files.
   */
  public void addAttachments(File[] attachmentFiles) {
    // Duplicates are not checked, so choosing the same file twice lists it twice.
    for (int i = 0; i < attachmentFiles.length; i++) {attachmentsModel.files.addElement(attachmentFiles[i]);}
    // One table-changed event after the whole batch refreshes every row at once.
    attachmentsModel.fireTableDataChanged();
  }
  
  
  /**
   * Adds files to the end of the list.
   *
   * @param attachmentFiles - the files.
   */
  public void addAttachments(Vector<File> attachmentFiles) {
    // Copies into an array and reuses the array form; a null vector throws.
    addAttachments(attachmentFiles.toArray(new File[0]));
  }
  
  
  /**
   * Removes the selected files from the list.
   *
   */
  public void delete() throws Exception {
    int[] selectedRows = attachmentsTable.getSelectedRows();
    if (selectedRows.length == 0) {throw new Exception("No Row Selected");}
    
    // Removes from the last selected row backwards so earlier removals don't shift rows still to
    // go; with rows 1 and 3 selected, 3 goes first and 1 still names the same file.
    for (int i = selectedRows.length - 1; i >= 0; i--) {attachmentsModel.files.removeElementAt(selectedRows[i]);}
    attachmentsModel.fireTableDataChanged();
  }
  
  
  /**
   * Returns the files in the list.
   *
   * @return attachments - a new vector of the files, empty when there are none.
   */
  public Vector<File> getAttachments() {
    // A copy, so the caller can change the returned vector without touching the table.
    return new Vector<File>(attachmentsModel.files);
  }
  
  
  class AttachmentsModel extends AbstractTableModel {
    String[]     columnNames = {"Filename","Size"};
    /**
     * The table's row order: row n shows files.elementAt(n).
     */
    Vector<File> files       = new Vector<File>();
    
    public int getColumnCount() {return columnNames.length;}
    public int getRowCount() {return files.size();}
    public String getColumnName(int column) {return columnNames[column];}
    public Class getColumnClass(int column) {return String.class;}
    public boolean isCellEditable(int row,int column) {return false;}
    
    public Object getValueAt(int row,int column) {
      File file = files.elementAt(row);
      if (column == 0) {return file.getName();}
      // Any column other than 0 shows the size from FileManager.getSize.
      return FileManager.getSize(file);
    }
  }
}
