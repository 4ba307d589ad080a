/*
 * Builds a new EscapeDialog on the owner with the version history title and hands it, the owner
 * and the url to DisplayHTMLPage.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

/**
 * Shows the version history page (Params.versionHistoryURL) in a dialog, as About links to it.
 */
class VersionHistory extends DisplayHTMLPage
{
  VersionHistory(EscapeDialog owner, String url)
  {
    super(new EscapeDialog(owner, "Red Kite - Version History", true), owner, url);
  }
}
