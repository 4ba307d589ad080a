/*
 * Holds one image, a printer job and that job's page format. setPage and getImageSize both act on
 * the same format that printReport hands to the job, so orientation and size stay in step.
 * printReport either shows the image in a modal dialog or passes this object to the job, and the
 * job then calls print to draw the page.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Prints, or previews, a screen image on one page through java.awt.print. The image is drawn at
 * one pixel to the point from the top left corner of the page's printable area, so a caller scales
 * it to getImageSize first.
 */
class ScreenPrintReport implements Printable
{
  private BufferedImage image;
  private PrinterJob printerJob = PrinterJob.getPrinterJob();
  /**
   * The default page of this job. setPage changes its orientation before getImageSize and
   * printReport read it.
   */
  private PageFormat pageFormat = printerJob.defaultPage();

  ScreenPrintReport(BufferedImage image)
  {
    this.image = image;
  }

  /**
   * Sets the page orientation: PageFormat.LANDSCAPE (0), PORTRAIT (1) or REVERSE_LANDSCAPE (2).
   */
  void setPage(byte orientation)
  {
    pageFormat.setOrientation(orientation);
  }

  /**
   * The printable area of the page in points (1/72 inch), the most the image may take.
   */
  Dimension getImageSize()
  {
    // Fractional points are truncated to whole numbers.
    return new Dimension((int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());
  }

  /**
   * Prints the image on the default printer, or with preview true shows it in a dialog instead.
   */
  void printReport(boolean preview) throws Exception
  {
    if (preview)
    {
      // Modal, so the call returns only after the preview is closed. The image is shown at its own
      // size, with scroll bars when it is larger than the dialog.
      EscapeDialog dialog = new EscapeDialog(Params.frame, "Red Kite - Print Preview", true);
      dialog.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))));
      dialog.pack();
      dialog.setLocationRelativeTo(Params.frame);
      dialog.setVisible(true);
    }
    else
    {
      // A null print service means no default printer is found, and this is reported before the
      // job is set up.
      if (printerJob.getPrintService() == null)
        throw new Exception("No default printer installed");

      printerJob.setJobName(Params.applicationTitle);
      // The orientation chosen through setPage applies because this same pageFormat is passed in
      // with this object.
      printerJob.setPrintable(this, pageFormat);
      printerJob.print();
    }
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
  {
    // Only page 0 exists. The job asks for page 1 next, and NO_SUCH_PAGE ends the job.
    if (pageIndex > 0)
      return NO_SUCH_PAGE;

    // The image is drawn unscaled, so any part larger than the area from getImageSize is not
    // fitted to the page.
    graphics.drawImage(image, (int)pageFormat.getImageableX(), (int)pageFormat.getImageableY(), null);

    return PAGE_EXISTS;
  }
}
