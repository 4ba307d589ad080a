/*
 * Exports the production schedule to an .xls workbook built with Apache POI, showing a progress
 * dialog while the work runs. Building the object creates and shows the dialog, and its
 * windowOpened event starts a WriteFileThread. That thread counts the matching orders in init,
 * then writes the title, the two heading rows and one row per order in createFile, and disposes
 * the dialog when both steps succeed. The worker shares numberOfRecords, recordCount and
 * exportFile with the outer object and hands progress and errors to the Swing event thread through
 * invokeLater. Closing the dialog sets a flag that stops the row loop; the partial file is still
 * written but not opened.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

public class ExportProductionScheduleToExcel {

  /**
   * Comma-separated order status IDs pasted verbatim inside "in (...)" by both queries; an empty
   * string means no status filter.
   */
  private String                 selectedOrderStatus;
  /**
   * Chooses the ORDER BY column: 0 to 18 follow the sheet columns, and any other value leaves the
   * query unsorted.
   */
  private int                    sortColumn;
  /**
   * Appended verbatim after the ORDER BY column, so it must be an SQL direction such as asc or
   * desc.
   */
  private String                 sortDirection;

  private String                 reportTitle      = "Production Schedule";
  /**
   * Total set by init from the count query; it is never zero once createFile runs, because init
   * throws in that case, so setProgress never divides by zero.
   */
  private int                    numberOfRecords  = 0;
  /**
   * Rows written so far; the worker increments it and setProgress reads it for the bar.
   */
  private int                    recordCount      = 0;

  private EscapeDialog           dialog;
  private JProgressBar           progressBar;
  private JLabel                 progressLabel;

  /**
   * Temp file made by createFile and opened by exportComplete once the write succeeds.
   */
  private File                   exportFile       = null;
  /**
   * Stays null until the dialog opens, which is why both close handlers check for null before
   * cancelling.
   */
  private WriteFileThread        writeFileThread  = null;

  /**
   * The three arguments are only stored here; they are read later on the worker thread when the
   * SQL is built. createDialog runs last, so every field is set before the export thread can
   * start.
   */
  public ExportProductionScheduleToExcel(String selectedOrderStatus,
                                         int sortColumn,
                                         String sortDirection) {
    this.selectedOrderStatus = selectedOrderStatus;
    this.sortColumn = sortColumn;
    this.sortDirection = sortDirection;

    createDialog();
  }

  /**
   * Builds a progress bar above a text label, centres the dialog on screen and shows it; the
   * export starts only from the windowOpened callback, not from this method.
   */
  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, reportTitle, true);

    // Starting the worker from windowOpened means the bar and label already exist and are on
    // screen before the first progress update arrives.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        writeFileThread = new WriteFileThread();
        writeFileThread.start();
      }

      // Closing by the window control or by dispose both route to cancel, which only clears a
      // flag; the worker sees it after the row it is writing.
      public void windowClosing(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }

      // windowClosed also fires after the worker's own dialog.dispose(), where the cancel has no
      // effect because the row loop has already finished.
      public void windowClosed(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }
    });

    // The range runs from 0 to 100 so that the value can be the percentage directly.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    // The bar is 400 by 25 pixels; the painted string shows the "NN%" text set by setProgress
    // instead of the default.
    progressBar.setPreferredSize(new Dimension(400, 25));
    progressBar.setStringPainted(true);

    // A single space gives the label a text line height at pack time, before any count text
    // exists.
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    // The vertical box stacks a 10 pixel gap, the bar row, another 10 pixel gap and the label row;
    // the empty border adds 5 pixels on the top, left and right.
    Box detailBox = Box.createVerticalBox();

    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    // pack must run before getSize so the centring below uses the laid-out size rather than zero.
    dialog.pack();

    // The clamped height and width only feed the centring arithmetic below; the dialog keeps its
    // packed size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    // A dialog taller than the screen is treated as half the screen height, so it is placed a
    // quarter of the way down.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }

    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    // Example: on a 1920 by 1080 screen a 430 by 95 dialog goes to (745, 492), as integer division
    // drops the half pixel.
    dialog.setLocation( (screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);
    // The dialog becomes visible here, which fires windowOpened and so starts the worker thread.
    dialog.setVisible(true);
  }

  /**
   * Called from the worker after each row; the Swing components are updated on the event thread
   * rather than on the caller's.
   */
  private void setProgress() {
    // Copies the counter now, so the queued update shows this row's count even if the worker has
    // moved on before the Runnable runs.
    final int count = recordCount;
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // Example: 37 of 150 records is 0.2467, times 100 is 24.67, which rounds to 25 and is
        // shown as "25%"; the last row always gives 100.
        Double progressPct = new Double(Math.round( ( (double)count / numberOfRecords) * 100));
        int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        // The default locale's format adds grouping, so 1234 records appear as "1,234" in an
        // English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();

        progressLabel.setText("    " + numberFormat.format(count) +
                              " records exported [out of " +
                              numberFormat.format(numberOfRecords) +
                              "]");
      }
    });
  }

  /**
   * Opens the finished file with the desktop's default handler for .xls; a failure such as no
   * registered application is shown as an error box instead of being thrown.
   */
  private void exportComplete() {
    try {
      Desktop.getDesktop().open(exportFile);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Shows an error box on the event thread, so the worker can report a failure without touching
   * Swing itself.
   */
  public void threadException(String exceptionMessage, final String exceptionTitle) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Worker that builds the whole workbook; fonts, styles, the sheet and the current row live here
   * and are used only on this thread.
   */
  class WriteFileThread
      extends Thread {
    /**
     * Cleared by cancel from the event thread and tested by createFile after each row and again
     * before opening the file.
     */
    private boolean           keepRunning       = true;
    /**
     * Created in createFile; setCellStyles and the cell helpers need it to exist first.
     */
    private HSSFWorkbook      workBook          = null;
    private HSSFSheet         workSheet         = null;
    private HSSFRow           row               = null;

    /**
     * All four fonts are created in createFile before setCellStyles, which attaches them to the
     * styles.
     */
    private HSSFFont          headingFont       = null;
    private HSSFFont          titleFont         = null;
    private HSSFFont          normalFont        = null;
    private HSSFFont          boldFont          = null;

    /**
     * Used only for the merged title row: 16 point bold text on the BLUE palette slot, which
     * setCellStyles repaints with the report title colour.
     */
    private HSSFCellStyle     headingStyle      = null;
    private HSSFCellStyle     titleCenterStyle  = null;
    /**
     * The title style variants differ only in which thin borders they draw; T, L and R stand for
     * top, left and right, so the group headings get outlines without inner lines.
     */
    private HSSFCellStyle     titleCenterStyleTLR = null;
    private HSSFCellStyle     titleCenterStyleTR  = null;
    private HSSFCellStyle     titleCenterStyleT   = null;
    private HSSFCellStyle     titleCenterStyleR   = null;
    /**
     * Draws no borders; used in the second heading row inside column groups.
     */
    private HSSFCellStyle     titleCenterStyleNoBorder   = null;

    /**
     * Eight left-aligned data styles whose positions 0 to 7 follow ProductionSchedule.cellColours,
     * so a colour's index in that array picks its style.
     */
    private Vector<HSSFCellStyle> normalStyles = new Vector<HSSFCellStyle>();
    /**
     * The centred counterparts of normalStyles, filled in the same order so the same index works
     * in both lists.
     */
    private Vector<HSSFCellStyle> normalCenterStyles = new Vector<HSSFCellStyle>();

    /**
     * init must run first: it sets numberOfRecords, which setProgress divides by, and it stops the
     * export with "No matching records found" when there is nothing to write.
     */
    public void run() {
      try {
        init();
        createFile();
        // Reached only when both steps finish without throwing; this closes the progress window.
        dialog.dispose();
      }
      catch (Exception e) {
        // Any failure, including the empty-result message from init and wrapped SQL errors, is
        // shown through threadException.
        threadException(e.getMessage(), "Error");
      }
    }

    /**
     * Only sets the flag; the row in progress is finished first and the file is still written, but
     * exportComplete is skipped.
     */
    public void cancel() {
      keepRunning = false;
    }

    /**
     * Creates a new cell at the column, so calling it twice for the same cell replaces the earlier
     * one; the string is wrapped as rich text, which is what HSSF cells store.
     */
    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style,
                             String value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(new HSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * Numeric variant; the float is widened to the double that HSSF cells hold.
     */
    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style,
                             float value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * Stores a spreadsheet boolean value rather than text.
     */
    private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style,
                             boolean value) {
      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * The formula text is given without a leading "=", as POI expects.
     */
    private HSSFCell setCellFormula(HSSFRow row, short column,
                                    HSSFCellStyle style,
                                    String formula) {
      HSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * Repaints eight slots of the workbook palette with the application's colours, then builds the
     * heading, title and 16 data styles. Every style reads a font field, so the fonts must already
     * exist when this runs.
     */
    private void setCellStyles(String amountFormat) {
      // Palette changes apply to the whole workbook, so each built-in colour name below stands for
      // whatever colour is stored in its slot.
      HSSFPalette palette = workBook.getCustomPalette();
      // The byte casts keep the low 8 bits of each 0 to 255 component, which is the unsigned value
      // the palette stores; for example 200 becomes the byte -56.
      palette.setColorAtIndex(HSSFColor.BLUE.index,
                              (byte)Params.reportTitleColor.getRed(), (byte)Params.reportTitleColor.getGreen(),
                              (byte)Params.reportTitleColor.getBlue());
      // PALE_BLUE takes the configured data colour.
      palette.setColorAtIndex(HSSFColor.PALE_BLUE.index,
                              (byte)Params.reportDataColor.getRed(), (byte)Params.reportDataColor.getGreen(),
                              (byte)Params.reportDataColor.getBlue());
      // Slots LAVENDER through CORNFLOWER_BLUE hold cellColours[1] to cellColours[7] in order; the
      // style lists below depend on this pairing, so a change here must be made in both lists too.
      palette.setColorAtIndex(HSSFColor.LAVENDER.index,
                              (byte)ProductionSchedule.cellColours[1].getRed(), (byte)ProductionSchedule.cellColours[1].getGreen(),
                              (byte)ProductionSchedule.cellColours[1].getBlue());
      palette.setColorAtIndex(HSSFColor.PINK.index,
                              (byte)ProductionSchedule.cellColours[2].getRed(), (byte)ProductionSchedule.cellColours[2].getGreen(),
                              (byte)ProductionSchedule.cellColours[2].getBlue());
      palette.setColorAtIndex(HSSFColor.GREEN.index,
                              (byte)ProductionSchedule.cellColours[3].getRed(), (byte)ProductionSchedule.cellColours[3].getGreen(),
                              (byte)ProductionSchedule.cellColours[3].getBlue());
      palette.setColorAtIndex(HSSFColor.YELLOW.index,
                              (byte)ProductionSchedule.cellColours[4].getRed(), (byte)ProductionSchedule.cellColours[4].getGreen(),
                              (byte)ProductionSchedule.cellColours[4].getBlue());
      palette.setColorAtIndex(HSSFColor.LIGHT_TURQUOISE.index,
                              (byte)ProductionSchedule.cellColours[5].getRed(), (byte)ProductionSchedule.cellColours[5].getGreen(),
                              (byte)ProductionSchedule.cellColours[5].getBlue());
      palette.setColorAtIndex(HSSFColor.BROWN.index,
                              (byte)ProductionSchedule.cellColours[6].getRed(), (byte)ProductionSchedule.cellColours[6].getGreen(),
                              (byte)ProductionSchedule.cellColours[6].getBlue());
      palette.setColorAtIndex(HSSFColor.CORNFLOWER_BLUE.index,
                              (byte)ProductionSchedule.cellColours[7].getRed(), (byte)ProductionSchedule.cellColours[7].getGreen(),
                              (byte)ProductionSchedule.cellColours[7].getBlue());

      // Thin borders on every side, centred and wrapped, filled with the repainted BLUE slot.
      headingStyle = workBook.createCellStyle();
      headingStyle.setFont(headingFont);
      headingStyle.setWrapText(true);
      headingStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      headingStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      headingStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      headingStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      headingStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      headingStyle.setFillForegroundColor(HSSFColor.BLUE.index);
      headingStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Full-box title style used for single headings and for the merged columns that span both
      // heading rows.
      titleCenterStyle = workBook.createCellStyle();
      titleCenterStyle.setFont(titleFont);
      titleCenterStyle.setWrapText(true);
      titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyle.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Top, left and right borders: the left edge of a heading group in the first heading row.
      titleCenterStyleTLR = workBook.createCellStyle();
      titleCenterStyleTLR.setFont(titleFont);
      titleCenterStyleTLR.setWrapText(true);
      titleCenterStyleTLR.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleTLR.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleTLR.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleTLR.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyleTLR.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyleTLR.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Top and right borders: the cell that closes a group on the right in the first heading row.
      titleCenterStyleTR = workBook.createCellStyle();
      titleCenterStyleTR.setFont(titleFont);
      titleCenterStyleTR.setWrapText(true);
      titleCenterStyleTR.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleTR.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleTR.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyleTR.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyleTR.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Top border only: a middle cell of a group in the first heading row.
      titleCenterStyleT = workBook.createCellStyle();
      titleCenterStyleT.setFont(titleFont);
      titleCenterStyleT.setWrapText(true);
      titleCenterStyleT.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleT.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyleT.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyleT.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Right border only: the last cell of a group in the second heading row.
      titleCenterStyleR = workBook.createCellStyle();
      titleCenterStyleR.setFont(titleFont);
      titleCenterStyleR.setWrapText(true);
      titleCenterStyleR.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleCenterStyleR.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyleR.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyleR.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      // Same fill and font with no borders, for cells inside a group in the second heading row.
      titleCenterStyleNoBorder = workBook.createCellStyle();
      titleCenterStyleNoBorder.setFont(titleFont);
      titleCenterStyleNoBorder.setWrapText(true);
      titleCenterStyleNoBorder.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      titleCenterStyleNoBorder.setFillForegroundColor(HSSFColor.BLUE.index);
      titleCenterStyleNoBorder.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      
      // Position 0 uses the WHITE slot, which is never repainted, so it stands for cellColours[0]
      // and for orders with no colour list.
      HSSFCellStyle normalStyle1 = workBook.createCellStyle();
      normalStyle1.setFont(normalFont);
      normalStyle1.setWrapText(true);
      normalStyle1.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle1.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle1.setFillForegroundColor(HSSFColor.WHITE.index);
      normalStyle1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      // The order of these addElement calls is the index getNormalStyle relies on, so inserting a
      // style here would shift every colour after it.
      normalStyles.addElement(normalStyle1);

      HSSFCellStyle normalStyle2 = workBook.createCellStyle();
      normalStyle2.setFont(normalFont);
      normalStyle2.setWrapText(true);
      normalStyle2.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle2.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle2.setFillForegroundColor(HSSFColor.LAVENDER.index);
      normalStyle2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle2);

      HSSFCellStyle normalStyle3 = workBook.createCellStyle();
      normalStyle3.setFont(normalFont);
      normalStyle3.setWrapText(true);
      normalStyle3.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle3.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle3.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle3.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle3.setFillForegroundColor(HSSFColor.PINK.index);
      normalStyle3.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle3);

      HSSFCellStyle normalStyle4 = workBook.createCellStyle();
      normalStyle4.setFont(normalFont);
      normalStyle4.setWrapText(true);
      normalStyle4.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle4.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle4.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle4.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle4.setFillForegroundColor(HSSFColor.GREEN.index);
      normalStyle4.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle4);

      HSSFCellStyle normalStyle5 = workBook.createCellStyle();
      normalStyle5.setFont(normalFont);
      normalStyle5.setWrapText(true);
      normalStyle5.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle5.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle5.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle5.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle5.setFillForegroundColor(HSSFColor.YELLOW.index);
      normalStyle5.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle5);

      HSSFCellStyle normalStyle6 = workBook.createCellStyle();
      normalStyle6.setFont(normalFont);
      normalStyle6.setWrapText(true);
      normalStyle6.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle6.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle6.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle6.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle6.setFillForegroundColor(HSSFColor.LIGHT_TURQUOISE.index);
      normalStyle6.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle6);

      HSSFCellStyle normalStyle7 = workBook.createCellStyle();
      normalStyle7.setFont(normalFont);
      normalStyle7.setWrapText(true);
      normalStyle7.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle7.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle7.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle7.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle7.setFillForegroundColor(HSSFColor.BROWN.index);
      normalStyle7.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle7);

      HSSFCellStyle normalStyle8 = workBook.createCellStyle();
      normalStyle8.setFont(normalFont);
      normalStyle8.setWrapText(true);
      normalStyle8.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle8.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle8.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle8.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle8.setFillForegroundColor(HSSFColor.CORNFLOWER_BLUE.index);
      normalStyle8.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalStyles.addElement(normalStyle8);

      // Same eight fills in the same order, adding centre alignment; getNormalCenterStyle indexes
      // this list.
      HSSFCellStyle normalCenterStyle1 = workBook.createCellStyle();
      normalCenterStyle1.setFont(normalFont);
      normalCenterStyle1.setWrapText(true);
      normalCenterStyle1.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle1.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle1.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle1.setFillForegroundColor(HSSFColor.WHITE.index);
      normalCenterStyle1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle1);

      HSSFCellStyle normalCenterStyle2 = workBook.createCellStyle();
      normalCenterStyle2.setFont(normalFont);
      normalCenterStyle2.setWrapText(true);
      normalCenterStyle2.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle2.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle2.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle2.setFillForegroundColor(HSSFColor.LAVENDER.index);
      normalCenterStyle2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle2);

      HSSFCellStyle normalCenterStyle3 = workBook.createCellStyle();
      normalCenterStyle3.setFont(normalFont);
      normalCenterStyle3.setWrapText(true);
      normalCenterStyle3.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle3.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle3.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle3.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle3.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle3.setFillForegroundColor(HSSFColor.PINK.index);
      normalCenterStyle3.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle3);

      HSSFCellStyle normalCenterStyle4 = workBook.createCellStyle();
      normalCenterStyle4.setFont(normalFont);
      normalCenterStyle4.setWrapText(true);
      normalCenterStyle4.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle4.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle4.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle4.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle4.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle4.setFillForegroundColor(HSSFColor.GREEN.index);
      normalCenterStyle4.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle4);

      HSSFCellStyle normalCenterStyle5 = workBook.createCellStyle();
      normalCenterStyle5.setFont(normalFont);
      normalCenterStyle5.setWrapText(true);
      normalCenterStyle5.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle5.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle5.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle5.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle5.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle5.setFillForegroundColor(HSSFColor.YELLOW.index);
      normalCenterStyle5.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle5);

      HSSFCellStyle normalCenterStyle6 = workBook.createCellStyle();
      normalCenterStyle6.setFont(normalFont);
      normalCenterStyle6.setWrapText(true);
      normalCenterStyle6.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle6.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle6.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle6.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle6.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle6.setFillForegroundColor(HSSFColor.LIGHT_TURQUOISE.index);
      normalCenterStyle6.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle6);

      HSSFCellStyle normalCenterStyle7 = workBook.createCellStyle();
      normalCenterStyle7.setFont(normalFont);
      normalCenterStyle7.setWrapText(true);
      normalCenterStyle7.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle7.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle7.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle7.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle7.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle7.setFillForegroundColor(HSSFColor.BROWN.index);
      normalCenterStyle7.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle7);

      HSSFCellStyle normalCenterStyle8 = workBook.createCellStyle();
      normalCenterStyle8.setFont(normalFont);
      normalCenterStyle8.setWrapText(true);
      normalCenterStyle8.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle8.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle8.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle8.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle8.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle8.setFillForegroundColor(HSSFColor.CORNFLOWER_BLUE.index);
      normalCenterStyle8.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
      normalCenterStyles.addElement(normalCenterStyle8);
    }

    /**
     * Finds the left-aligned style for one cell from the order's comma-separated colour list. The
     * token at position column is parsed as an integer RGB value and matched against
     * ProductionSchedule.cellColours; the index of the match selects the style.
     */
    private HSSFCellStyle getNormalStyle(String prodSchedCellColours,
                                         int column) {
      HSSFCellStyle style = null;

      // A null or empty list means the order has no custom colours, so the plain position 0 style
      // is used.
      if (prodSchedCellColours != null && !prodSchedCellColours.equals("")) {
        int i = -1;
        int j;
        String cellColRGB;
        Color colour;
        
        // StringTokenizer skips empty tokens, so in "a,,b" the value b counts as position 1, not
        // 2.
        StringTokenizer t = new StringTokenizer(prodSchedCellColours, ",");
        while (t.hasMoreTokens()) {
          cellColRGB = t.nextToken();
          // i starts at -1 and is incremented before the comparison, so the first token is
          // position 0; for column 2 the third token is used.
          if (++i == column) {
            // new Color(int) reads the low 24 bits as RGB with full opacity; a token that is not
            // an integer throws NumberFormatException, which ends the export through run.
            colour = new Color(Integer.parseInt(cellColRGB));
            // The first equal entry wins; a colour found nowhere in cellColours leaves style null.
            for (j = 0; j < ProductionSchedule.cellColours.length; j++) {
              if (colour.equals(ProductionSchedule.cellColours[j])) {
                style = normalStyles.elementAt(j);
                break;
              }
            }
            // Stops once the wanted position is handled, matched or not; a list with fewer tokens
            // than column + 1 also returns null.
            break;
          }
        }
      }
      else {
        style = normalStyles.elementAt(0);
      }

      return style;
    }
    
    /**
     * Same lookup as getNormalStyle but returns the centred style; changes to the token rules must
     * be made in both methods.
     */
    private HSSFCellStyle getNormalCenterStyle(String prodSchedCellColours,
                                               int column) {
      HSSFCellStyle style = null;

      if (prodSchedCellColours != null && !prodSchedCellColours.equals("")) {
        int i = -1;
        int j;
        String cellColRGB;
        Color colour;
        
        StringTokenizer t = new StringTokenizer(prodSchedCellColours, ",");
        while (t.hasMoreTokens()) {
          cellColRGB = t.nextToken();
          if (++i == column) {
            colour = new Color(Integer.parseInt(cellColRGB));
            for (j = 0; j < ProductionSchedule.cellColours.length; j++) {
              if (colour.equals(ProductionSchedule.cellColours[j])) {
                style = normalCenterStyles.elementAt(j);
                break;
              }
            }
            break;
          }
        }
      }
      else {
        style = normalCenterStyles.elementAt(0);
      }

      return style;
    }
    
    /**
     * Counts the rows the export query will return, so that progress can be shown as a percentage,
     * and refuses to continue when there are none.
     */
    private void init()
        throws Exception {
      // The joins and filter must stay the same as the export query in createFile, or the count no
      // longer matches the rows and the bar will not end at 100%.
      String countQuery = " select count(*) from "
          +
          "  ((((tblOrder left join tblCustomer on "
          +
          "    tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on "
          +
          "    tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on "
          +
          "    tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on "
          +
          "    tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblVehicleBodyType on "
          +
          "    tblVehicleBodyType.ID = tblVehicle.VehicleBodyTypeID";

      String whereClause = null;

      // whereClause is still null at this point, so the first branch always builds the clause; a
      // null selectedOrderStatus would throw here.
      if (!selectedOrderStatus.equals("")) {
        if (whereClause == null) {
          whereClause = " where\t tblOrder.OrderStatusID in ("
              + selectedOrderStatus + ")";
        }
        else {
          whereClause += " and    tblOrder.OrderStatusID in ("
              + selectedOrderStatus + ")";
        }
      }

      if (whereClause != null) {
        countQuery += whereClause;
      }

      // A missing count row leaves numberOfRecords at 0, which the check below then turns into an
      // error.
      try {
        ResultSet resultSet =
            DatabaseManager.executeQuery("db_statement", countQuery);

        if (resultSet.next()) {
          numberOfRecords = resultSet.getInt(1);
        }

        resultSet.close();
      }
      catch (SQLException ex) {
        // Replaces the SQLException with a plain Exception whose message carries the SQL state and
        // vendor error code for the error box.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:"
                            + ex.getErrorCode());
      }

      // Throwing here also stops createFile from running, so no empty workbook or temp file is
      // created.
      if (numberOfRecords == 0) {
        throw new Exception("No matching records found");
      }
    }

    /**
     * Builds the workbook in a fixed order: temp file, fonts, styles, title row, two heading rows,
     * one data row per order, column widths, footer and print setup, then the write to disk.
     * Styles need the fonts and cells need the styles, so these steps cannot be reordered.
     */
    private void createFile()
        throws Exception {
      int rowId = 0;

      // The file is created in the system temp directory with the given prefix and an .xls suffix,
      // plus a generated part that keeps names unique.
      exportFile = File.createTempFile("Red Kite", ".xls");

      // Recorded in the shared temp file list before anything is written, so it is listed even if
      // a later step throws.
      Params.tempFiles.addElement(exportFile);

      workBook = new HSSFWorkbook();
      workSheet = workBook.createSheet();

      // All fonts use Tahoma: 16 point bold for the title, 8 point bold for headings and 8 point
      // regular for data.
      headingFont = workBook.createFont();
      headingFont.setFontName("Tahoma");
      headingFont.setFontHeightInPoints( (short) 16);
      headingFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      titleFont = workBook.createFont();
      titleFont.setFontName("Tahoma");
      titleFont.setFontHeightInPoints( (short) 8);
      titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      normalFont = workBook.createFont();
      normalFont.setFontName("Tahoma");
      normalFont.setFontHeightInPoints( (short) 8);

      boldFont = workBook.createFont();
      boldFont.setFontName("Tahoma");
      boldFont.setFontHeightInPoints( (short) 8);
      boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

      // Must follow the font creation above, because every style stores one of these font fields.
      setCellStyles("#,##0.00");

      // One date field is reused for every row; it turns each RequiredDeliveryDate into text in
      // the configured display format.
      LightDateField requiredDeliveryDate = new LightDateField();
      requiredDeliveryDate.setDisplayFormat(Params.dateFormat,
                                            Params.dateDelimiter,
                                            Params.dateDBFormat);

      row = workSheet.createRow(rowId);
      // Row height is in twips, 1/20 of a point: 16 * 32 = 512 twips, which is 25.6 points, tall
      // enough for the 16 point title.
      row.setHeight( (short) (16 * 32));

      // Region takes first row, first column, last row, last column, so the title spans columns 0
      // to 18 of row 0, which is all 19 sheet columns.
      workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId, (short) 18));

      setCell(row, (short) 0, headingStyle, reportTitle);
      // The blank cells carry the same style so the fill and borders cover the whole merged area,
      // not just its first cell.
      setCell(row, (short) 1, headingStyle, "");
      setCell(row, (short) 2, headingStyle, "");
      setCell(row, (short) 3, headingStyle, "");
      setCell(row, (short) 4, headingStyle, "");
      setCell(row, (short) 5, headingStyle, "");
      setCell(row, (short) 6, headingStyle, "");
      setCell(row, (short) 7, headingStyle, "");
      setCell(row, (short) 8, headingStyle, "");
      setCell(row, (short) 9, headingStyle, "");
      setCell(row, (short) 10, headingStyle, "");
      setCell(row, (short) 11, headingStyle, "");
      setCell(row, (short) 12, headingStyle, "");
      setCell(row, (short) 13, headingStyle, "");
      setCell(row, (short) 14, headingStyle, "");
      setCell(row, (short) 15, headingStyle, "");
      setCell(row, (short) 16, headingStyle, "");
      setCell(row, (short) 17, headingStyle, "");
      setCell(row, (short) 18, headingStyle, "");

      rowId++;

      // The second increment leaves row 1 empty between the title and the headings.
      rowId++;

      // Single-label columns (0 to 5, 14, 15 and 18) are merged down over both heading rows 2 and
      // 3.
      workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId + 1,
                                           (short) 0));
      workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId + 1,
                                           (short) 1));
      workSheet.addMergedRegion(new Region(rowId, (short) 2, rowId + 1,
                                           (short) 2));
      workSheet.addMergedRegion(new Region(rowId, (short) 3, rowId + 1,
                                           (short) 3));
      workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId + 1,
                                           (short) 4));
      workSheet.addMergedRegion(new Region(rowId, (short) 5, rowId + 1,
                                           (short) 5));
      workSheet.addMergedRegion(new Region(rowId, (short) 14, rowId + 1,
                                           (short) 14));
      workSheet.addMergedRegion(new Region(rowId, (short) 15, rowId + 1,
                                           (short) 15));
      workSheet.addMergedRegion(new Region(rowId, (short) 18, rowId + 1,
                                           (short) 18));
      // Group headings span several columns in row 2 only: FLOOR over 6 to 8, WIP over 9 to 11,
      // SEATS over 12 to 13 and FINISHED over 16 to 17.
      workSheet.addMergedRegion(new Region(rowId, (short) 6, rowId,
                                           (short) 8));
      workSheet.addMergedRegion(new Region(rowId, (short) 9, rowId,
                                           (short) 11));
      workSheet.addMergedRegion(new Region(rowId, (short) 12, rowId,
                                           (short) 13));
      workSheet.addMergedRegion(new Region(rowId, (short) 16, rowId,
                                           (short) 17));

      // First heading row: single titles use the full-box style, and group cells use the TLR, TR
      // and T styles so each group is outlined.
      row = workSheet.createRow(rowId);
      setCell(row, (short) 0, titleCenterStyle, "Stock Number");
      setCell(row, (short) 1, titleCenterStyle, "Customer");
      setCell(row, (short) 2, titleCenterStyle, "Make - Model");
      setCell(row, (short) 3, titleCenterStyle, "Body Type");
      setCell(row, (short) 4, titleCenterStyle, "Reg. No");
      setCell(row, (short) 5, titleCenterStyle, "Chassis No.");
      setCell(row, (short) 6, titleCenterStyleTLR, "FLOOR");
      setCell(row, (short) 7, titleCenterStyleTR, "");
      setCell(row, (short) 8, titleCenterStyleT, "");
      setCell(row, (short) 9, titleCenterStyleTLR, "WIP");
      setCell(row, (short) 10, titleCenterStyleT, "");
      setCell(row, (short) 11, titleCenterStyleTR, "");
      setCell(row, (short) 12, titleCenterStyleTLR, "SEATS");
      setCell(row, (short) 13, titleCenterStyleTR, "");
      setCell(row, (short) 14, titleCenterStyle, "PDI SERV");
      setCell(row, (short) 15, titleCenterStyle, "MOT TYPE");
      setCell(row, (short) 16, titleCenterStyleTLR, "FINISHED");
      setCell(row, (short) 17, titleCenterStyleTR, "");
      setCell(row, (short) 18, titleCenterStyle, "DEL DATE");

      // The second heading row carries each group's sub-labels; the blank cells under the merged
      // single columns keep full borders so the merged box is drawn all round.
      rowId++;

      row = workSheet.createRow(rowId);
      setCell(row, (short) 0, titleCenterStyle, "");
      setCell(row, (short) 1, titleCenterStyle, "");
      setCell(row, (short) 2, titleCenterStyle, "");
      setCell(row, (short) 3, titleCenterStyle, "");
      setCell(row, (short) 4, titleCenterStyle, "");
      setCell(row, (short) 5, titleCenterStyle, "");
      setCell(row, (short) 6, titleCenterStyleNoBorder, "");
      setCell(row, (short) 7, titleCenterStyleNoBorder, "FTD");
      setCell(row, (short) 8, titleCenterStyleR, "U/R");
      setCell(row, (short) 9, titleCenterStyleNoBorder, "WIN");
      setCell(row, (short) 10, titleCenterStyleNoBorder, "WIR");
      setCell(row, (short) 11, titleCenterStyleR, "PNL");
      setCell(row, (short) 12, titleCenterStyleNoBorder, "M");
      setCell(row, (short) 13, titleCenterStyleNoBorder, "F");
      setCell(row, (short) 14, titleCenterStyle, "");
      setCell(row, (short) 15, titleCenterStyle, "");
      setCell(row, (short) 16, titleCenterStyleNoBorder, "&");
      setCell(row, (short) 17, titleCenterStyleNoBorder, "PAID");
      setCell(row, (short) 18, titleCenterStyle, "");
      
      rowId++;
      
      // The select list order is the order of the getString and getDate indexes 1 to 22 in the
      // loop below, so adding or moving a column shifts every later index.
      String query = " select tblOrder.ID,\t"
          + "     tblVehicle.StockNumber,\t"
          + "     tblCustomer.OrganisationName,\t"
          + "     tblVehicleMake.Name,\t"
          + "     tblVehicleModel.Name,\t"
          + "     tblVehicleBodyType.Name,\t"
          + "     tblVehicle.RegistrationNumber,\t"
          + "     tblVehicle.ChassisNumber,\t"
          + "     tblVehicle.FloorNumber,\t"
          + "     tblOrder.FloorFitted,\t"
          + "     tblOrder.ChassisUpRated,\t"
          + "     tblOrder.WindowsFitted,\t"
          + "     tblOrder.WiringLoomFitted,\t"
          + "     tblOrder.PanelsFitted,\t"
          + "     tblOrder.SeatsMade,\t"
          + "     tblOrder.SeatsFitted,\t"
          + "     tblOrder.PDIService,\t"
          + "     tblOrder.MOTType,\t"
          + "     tblOrder.Finished,\t"
          + "     tblOrder.Paid,\t"
          + "     tblOrder.RequiredDeliveryDate,\t"
          + "     tblOrder.ProdSchedCellColours "
          + "from "
          +
          "  ((((tblOrder left join tblCustomer on "
          +
          "    tblCustomer.ID = tblOrder.CustomerID) left join tblVehicle on "
          +
          "    tblVehicle.ID = tblOrder.VehicleID) left join tblVehicleMake on "
          +
          "    tblVehicleMake.ID = tblVehicle.VehicleMakeID) left join tblVehicleModel on "
          +
          "    tblVehicleModel.ID = tblVehicle.VehicleModelID) left join tblVehicleBodyType on "
          +
          "    tblVehicleBodyType.ID = tblVehicle.VehicleBodyTypeID";

      String whereClause = null;

      // Same filter text as in init; the two must stay identical for the row count to match.
      if (!selectedOrderStatus.equals("")) {
        if (whereClause == null) {
          whereClause = " where\t tblOrder.OrderStatusID in ("
              + selectedOrderStatus + ")";
        }
        else {
          whereClause += " and    tblOrder.OrderStatusID in ("
              + selectedOrderStatus + ")";
        }
      }

      if (whereClause != null) {
        query += whereClause;
      }

      // Each value picks one column; 2 sorts by make name only, and there is no secondary sort, so
      // rows with equal keys come back in the database's order.
      if (sortColumn == 0) {
        query += " order by tblVehicle.StockNumber " + sortDirection;
      }

      if (sortColumn == 1) {
        query += " order by tblCustomer.OrganisationName " + sortDirection;
      }

      if (sortColumn == 2) {
        query += " order by tblVehicleMake.Name " + sortDirection;
      }

      if (sortColumn == 3) {
        query += " order by tblVehicleBodyType.Name " + sortDirection;
      }

      if (sortColumn == 4) {
        query += " order by tblVehicle.RegistrationNumber " + sortDirection;
      }

      if (sortColumn == 5) {
        query += " order by tblVehicle.ChassisNumber " + sortDirection;
      }

      if (sortColumn == 6) {
        query += " order by tblVehicle.FloorNumber " + sortDirection;
      }

      if (sortColumn == 7) {
        query += " order by tblOrder.FloorFitted " + sortDirection;
      }

      if (sortColumn == 8) {
        query += " order by tblOrder.ChassisUpRated " + sortDirection;
      }

      if (sortColumn == 9) {
        query += " order by tblOrder.WindowsFitted " + sortDirection;
      }

      if (sortColumn == 10) {
        query += " order by tblOrder.WiringLoomFitted " + sortDirection;
      }

      if (sortColumn == 11) {
        query += " order by tblOrder.PanelsFitted " + sortDirection;
      }

      if (sortColumn == 12) {
        query += " order by tblOrder.SeatsMade " + sortDirection;
      }

      if (sortColumn == 13) {
        query += " order by tblOrder.SeatsFitted " + sortDirection;
      }

      if (sortColumn == 14) {
        query += " order by tblOrder.PDIService " + sortDirection;
      }

      if (sortColumn == 15) {
        query += " order by tblOrder.MOTType " + sortDirection;
      }

      if (sortColumn == 16) {
        query += " order by tblOrder.Finished " + sortDirection;
      }

      if (sortColumn == 17) {
        query += " order by tblOrder.Paid " + sortDirection;
      }

      if (sortColumn == 18) {
        query += " order by tblOrder.RequiredDeliveryDate " + sortDirection;
      }

      String stockNumber;
      String organisationName;
      String vehicleMake;
      String vehicleModel;
      String vehicleBodyType;
      String registrationNumber;
      String chassisNumber;
      String floorNumber;
      String flrFitted;
      String chassisUpRatd;
      String winFitted;
      String wirLoomFitted;
      String panlsFitted;
      String seatsMd;
      String seatsFittd;
      String PDIService;
      String MOTType;
      String fin;
      String paid;
      String prodSchedCellColours;
      
      String makeAndModel;
      String floorFitted;
      String chassisUpRated;
      String windowsFitted;
      String wiringLoomFitted;
      String panelsFitted;
      String seatsMade;
      String seatsFitted;
      String finished;

      // Rows are read one by one and written as they go, with progress posted after each.
      try {
        ResultSet resultSet =
            DatabaseManager.executeQuery("db_statement", query);

        while (resultSet.next()) {
          resultSet.getLong(1);
          stockNumber = resultSet.getString(2);
          organisationName = resultSet.getString(3);
          vehicleMake = resultSet.getString(4);
          vehicleModel = resultSet.getString(5);
          vehicleBodyType = resultSet.getString(6);
          registrationNumber = resultSet.getString(7);
          chassisNumber = resultSet.getString(8);
          floorNumber = resultSet.getString(9);
          flrFitted = resultSet.getString(10);
          chassisUpRatd = resultSet.getString(11);
          winFitted = resultSet.getString(12);
          wirLoomFitted = resultSet.getString(13);
          panlsFitted = resultSet.getString(14);
          seatsMd = resultSet.getString(15);
          seatsFittd = resultSet.getString(16);
          PDIService = resultSet.getString(17);
          MOTType = resultSet.getString(18);
          fin = resultSet.getString(19);
          paid = resultSet.getString(20);
          // Column 21 is read as a date and kept in the shared date field, which formats it when
          // the row's cell is written.
          requiredDeliveryDate.setDate(resultSet.getDate(21));
          // Column 22 is the colour list used by the style lookups for every cell of this row.
          prodSchedCellColours = resultSet.getString(22);
          
          // Text columns are trimmed when not null; null values stay null and are passed to
          // setCell as they are.
          if (stockNumber != null) {
            stockNumber = stockNumber.trim();
          }

          if (organisationName != null) {
            organisationName = organisationName.trim();
          }

          if (vehicleMake != null) {
            vehicleMake = vehicleMake.trim();
          }

          if (vehicleModel != null) {
            vehicleModel = vehicleModel.trim();
          }

          if (vehicleBodyType != null) {
            vehicleBodyType = vehicleBodyType.trim();
          }

          if (registrationNumber != null) {
            registrationNumber = registrationNumber.trim();
          }

          if (chassisNumber != null) {
            chassisNumber = chassisNumber.trim();
          }

          if (floorNumber != null) {
            floorNumber = floorNumber.trim();
          }

          if (PDIService != null) {
            PDIService = PDIService.trim();
          }

          if (MOTType != null) {
            MOTType = MOTType.trim();
          }

          if (paid != null) {
            paid = paid.trim();
          }

          // Example: make "Ford" and model "Transit" give "Ford - Transit", only a model gives
          // "Transit", and neither gives an empty cell.
          makeAndModel = "";
          
          if (vehicleMake != null && !vehicleMake.equals("")) {
            makeAndModel = vehicleMake;
          }
          
          if (vehicleModel != null && !vehicleModel.equals("")) {
            if (makeAndModel.equals("")) {
              makeAndModel = vehicleModel;
            }
            else {
              makeAndModel += " - " + vehicleModel;
            }
          }

          // Each flag becomes "X" only when the column holds exactly "T"; null, any other value,
          // or "T" with padding leaves the cell blank, as these flags are not trimmed.
          floorFitted = "";
          
          if (flrFitted != null && flrFitted.equals("T")) {
            floorFitted = "X";
          }
              
          chassisUpRated = "";
          
          if (chassisUpRatd != null && chassisUpRatd.equals("T")) {
            chassisUpRated = "X";
          }
          
          windowsFitted = "";
          
          if (winFitted != null && winFitted.equals("T")) {
            windowsFitted = "X";
          }
          
          wiringLoomFitted = "";
          
          if (wirLoomFitted != null && wirLoomFitted.equals("T")) {
            wiringLoomFitted = "X";
          }
          
          panelsFitted = "";
          
          if (panlsFitted != null && panlsFitted.equals("T")) {
            panelsFitted = "X";
          }
          
          seatsMade = "";
          
          if (seatsMd != null && seatsMd.equals("T")) {
            seatsMade = "X";
          }
          
          seatsFitted = "";
          
          if (seatsFittd != null && seatsFittd.equals("T")) {
            seatsFitted = "X";
          }

          finished = "";
          
          if (fin != null && fin.equals("T")) {
            finished = "X";
          }
          
          // Data rows start at row 4, after the title, the blank row and the two heading rows.
          row = workSheet.createRow(rowId);
          // Each sheet column passes its own index, so the colour list's Nth token colours the Nth
          // column.
          setCell(row, (short) 0, getNormalCenterStyle(prodSchedCellColours, 0), stockNumber);
          // The customer column is the only one that uses a left-aligned style; every other data
          // cell is centred.
          setCell(row, (short) 1, getNormalStyle(prodSchedCellColours, 1), organisationName);
          setCell(row, (short) 2, getNormalCenterStyle(prodSchedCellColours, 2), makeAndModel);
          setCell(row, (short) 3, getNormalCenterStyle(prodSchedCellColours, 3), vehicleBodyType);
          setCell(row, (short) 4, getNormalCenterStyle(prodSchedCellColours, 4), registrationNumber);
          setCell(row, (short) 5, getNormalCenterStyle(prodSchedCellColours, 5), chassisNumber);
          setCell(row, (short) 6, getNormalCenterStyle(prodSchedCellColours, 6), floorNumber);
          setCell(row, (short) 7, getNormalCenterStyle(prodSchedCellColours, 7), floorFitted);
          setCell(row, (short) 8, getNormalCenterStyle(prodSchedCellColours, 8), chassisUpRated);
          setCell(row, (short) 9, getNormalCenterStyle(prodSchedCellColours, 9), windowsFitted);
          setCell(row, (short) 10, getNormalCenterStyle(prodSchedCellColours, 10), wiringLoomFitted);
          setCell(row, (short) 11, getNormalCenterStyle(prodSchedCellColours, 11), panelsFitted);
          setCell(row, (short) 12, getNormalCenterStyle(prodSchedCellColours, 12), seatsMade);
          setCell(row, (short) 13, getNormalCenterStyle(prodSchedCellColours, 13), seatsFitted);
          setCell(row, (short) 14, getNormalCenterStyle(prodSchedCellColours, 14), PDIService);
          setCell(row, (short) 15, getNormalCenterStyle(prodSchedCellColours, 15), MOTType);
          setCell(row, (short) 16, getNormalCenterStyle(prodSchedCellColours, 16), finished);
          setCell(row, (short) 17, getNormalCenterStyle(prodSchedCellColours, 17), paid);
          // getText gives the delivery date in the display format set on the field above.
          setCell(row, (short) 18, getNormalCenterStyle(prodSchedCellColours, 18), requiredDeliveryDate.getText());

          rowId++;

          // The check comes after the row is written, so a cancelled export keeps the row that was
          // in progress, and recordCount is not increased for it.
          if (!keepRunning) {
            break;
          }

          recordCount++;
          setProgress();
          // Pauses the worker briefly after each row so the event thread gets time to paint the
          // queued progress updates.
          sleep(0, 1);
        }

        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:"
                            + ex.getErrorCode());
      }

      // Widths are in 1/256ths of a character: 2560 is 10 characters, 7680 is 30 for the customer
      // and 3840 is 15 for make and model.
      workSheet.setColumnWidth( (short) 0, (short) 2560);
      workSheet.setColumnWidth( (short) 1, (short) 7680);
      workSheet.setColumnWidth( (short) 2, (short) 3840);
      workSheet.setColumnWidth( (short) 3, (short) 3072);
      workSheet.setColumnWidth( (short) 4, (short) 2560);
      workSheet.setColumnWidth( (short) 5, (short) 3584);
      workSheet.setColumnWidth( (short) 6, (short) 3584);
      // The narrow tick columns hold only "X": 1024 is 4 characters and 768 is 3.
      workSheet.setColumnWidth( (short) 7, (short) 1024);
      workSheet.setColumnWidth( (short) 8, (short) 1024);
      workSheet.setColumnWidth( (short) 9, (short) 1024);
      workSheet.setColumnWidth( (short) 10, (short) 1280);
      workSheet.setColumnWidth( (short) 11, (short) 1024);
      workSheet.setColumnWidth( (short) 12, (short) 1024);
      workSheet.setColumnWidth( (short) 13, (short) 1024);
      workSheet.setColumnWidth( (short) 14, (short) 1536);
      workSheet.setColumnWidth( (short) 15, (short) 1536);
      workSheet.setColumnWidth( (short) 16, (short) 768);
      workSheet.setColumnWidth( (short) 17, (short) 1536);
      workSheet.setColumnWidth( (short) 18, (short) 3072);

      Params.getCurrentDate().get(Calendar.YEAR);

      // The footer's right section shows "Page n of m" in bold 10 point, using field codes the
      // spreadsheet fills in when printing.
      HSSFFooter footer = workSheet.getFooter();

      footer.font(Params.defaultFontFace, "Bold");
      footer.fontSize( (short) 10);
      footer.setRight("Page " + footer.page() + " of " +
                      footer.numPages());

      // Gridlines are hidden, so only the cell borders from the styles show on screen.
      workSheet.setDisplayGridlines(false);
      workSheet.setAutobreaks(true);
      workSheet.setFitToPage(false);
      // The fit settings ask for one page across and up to 200 pages down.
      workSheet.getPrintSetup().setFitWidth( (short) 1);
      workSheet.getPrintSetup().setFitHeight( (short) 200);
      workSheet.getPrintSetup().setLandscape(true);
      // The pages print in landscape so all 19 columns fit across.
      workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

      // The workbook exists only in memory until this write; a cancelled export is still saved
      // here.
      FileOutputStream fileOut =
          new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      // The file is opened only when the export was not cancelled; a cancelled export leaves the
      // partial file in the temp list without opening it.
      if (keepRunning) {
        exportComplete();
      }
    }
  }
}
