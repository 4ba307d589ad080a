/*
 * Opens help pages through DisplayHTMLPage, giving it a non-modal dialog owned by either a frame
 * or a dialog, along with the first page to show. setHelpURL then changes the page in the same
 * window.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Shows a help page from Params.helpDirectory in a window that stays open beside the program. A
 * null helpURL opens the contents page.
 */
class Help extends DisplayHTMLPage
{
  private static final String contentsURL = "Contents.html";

  Help(Frame owner, String helpURL)
  {
    // Non-modal (false), so the program stays usable while help is open.
    super(new EscapeDialog(owner, "Red Kite - Help", false), owner, (helpURL == null) ? contentsURL : helpURL);
  }

  Help(Dialog owner, String helpURL)
  {
    super(new EscapeDialog(owner, "Red Kite - Help", false), owner, (helpURL == null) ? contentsURL : helpURL);
  }

  /**
   * Shows another page, or an anchor ("Page.html#name") of one, in the open help window.
   */
  void setHelpURL(String helpURL)
  {
    showPage(helpURL);
  }
}
