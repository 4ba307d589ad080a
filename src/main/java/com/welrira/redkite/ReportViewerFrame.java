/*
 * Builds a read-only, monospaced text view of an open report and shows it at once, centred on the
 * main frame. The constructor does all the work, from the export through to setVisible. The frame
 * keeps the document until the window is disposed, then closes it.
 */
package com.welrira.redkite;

import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Previews an open report document in a frame. The report engine gives the document through its
 * export, which is read here as UTF-8 text. The frame owns the document and closes it when the
 * frame is closed.
 */
class ReportViewerFrame extends JFrame
{
  private ReportClientDocument reportClientDoc;

  ReportViewerFrame(ReportClientDocument reportClientDoc) throws Exception
  {
    this.reportClientDoc = reportClientDoc;

    // The whole text export is read into memory before the window is built. An export failure
    // propagates out of the constructor, and then no frame is shown.
    byte[] document = reportClientDoc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes();

    JTextArea reportText = new JTextArea(new String(document, StandardCharsets.UTF_8));
    reportText.setEditable(false);
    reportText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    // Puts the caret at the start so the view opens at the top of the report rather than scrolled
    // to its end.
    reportText.setCaretPosition(0);

    JScrollPane scrollPane = new JScrollPane(reportText);
    scrollPane.setPreferredSize(new Dimension(700, 500));

    setTitle(Params.applicationTitle + " - Report Preview");
    setIconImage(Images.iconImage);
    // DISPOSE_ON_CLOSE is what makes windowClosed fire, and windowClosed is where the document is
    // closed.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          ReportViewerFrame.this.reportClientDoc.close();
        }
      });

    getContentPane().add(scrollPane);
    pack();
    setLocationRelativeTo(Params.frame);
    setVisible(true);
  }
}
