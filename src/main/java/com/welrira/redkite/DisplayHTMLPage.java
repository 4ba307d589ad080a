/*
 * Shows help pages in a modal dialog with a scrolling, read-only HTML pane and a Close button. The
 * public constructor makes a new modal EscapeDialog over its owner and hands it to the protected
 * one, which builds the layout, loads the first page through showPage and then shows the dialog,
 * blocking until it is closed. Link clicks come back through hyperlinkUpdate and either reload
 * this pane or go to the system browser.
 */
package com.welrira.redkite;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows an HTML page from Params.helpDirectory in a dialog. A link to another page opens it in the
 * same dialog; an http link opens in the browser.
 */
class DisplayHTMLPage implements HyperlinkListener
{
  protected EscapeDialog dialog;
  private JEditorPane page = new JEditorPane();

  /*
  ================================================================
   Constructor method. The dialog is modal, so this returns when it is closed.
  ================================================================
  */

  DisplayHTMLPage(EscapeDialog owner, String url)
  {
    this(new EscapeDialog(owner, "Red Kite", true), owner, url);
  }

  /**
   * Builds the given dialog on the page named by url, centres it on the owner and shows it.
   */
  protected DisplayHTMLPage(EscapeDialog dialog, Window owner, String url)
  {
    this.dialog = dialog;

    page.setEditable(false);
    // Links only fire hyperlink events while the pane is not editable, which the line above
    // ensures.
    page.addHyperlinkListener(this);

    JScrollPane scrollPane = new JScrollPane(page);
    scrollPane.setPreferredSize(new Dimension(640, 480));

    JButton close = new JButton("Close");
    close.setMnemonic('C');
    close.setPreferredSize(new Dimension(100, 25));
    close.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          DisplayHTMLPage.this.dialog.dispose();
        }
      });

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(close);

    dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);

    // Loaded before setVisible because the modal setVisible does not return until the dialog
    // closes; a failed load shows its error and leaves the pane empty.
    showPage(url);

    dialog.setVisible(true);
  }

  /**
   * Shows the page named by url, which is relative to Params.helpDirectory unless it is a whole
   * URL. A part after "#" scrolls to that anchor.
   */
  protected void showPage(String url)
  {
    try
    {
      // File.toURI ends the URL with a slash when the directory exists, so relative names resolve
      // inside it: helpDirectory "help" and url "index.html#top" become
      // file:/…/help/index.html#top, while a url with its own protocol ignores this base.
      URL helpDirectoryURL = new File(Params.helpDirectory).getAbsoluteFile().toURI().toURL();

      page.setPage(new URL(helpDirectoryURL, url));
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(dialog, "Cannot open page " + url + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void hyperlinkUpdate(HyperlinkEvent le)
  {
    if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      URL url = le.getURL();

      // A null URL means the href could not be made into a URL on its own, so its raw text is
      // resolved against the help directory instead.
      if (url == null)
      {
        showPage(le.getDescription());
      }
      else if (url.getProtocol().startsWith("http"))
      {
        // The http test also matches https; these links leave the dialog and open in the default
        // browser.
        try
        {
          BrowserLauncher.openURL(url.toString());
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        try
        {
          // Any other protocol, such as a file link between help pages, replaces the page in this
          // pane.
          page.setPage(url);
        }
        catch (IOException e)
        {
          JOptionPane.showMessageDialog(dialog, "Cannot open page " + url + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
}
