/*
 * Wraps an embedded HTML editor component in a Swing panel with most toolbar items, the main menu,
 * the status bar and the source view hidden. It forwards common text-component calls to that
 * editor: focus and caret calls go to its inner editor pane, and text calls go to its content
 * methods. Callers can then handle the panel much like a text field.
 */
package com.welrira.redkite;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sferyx.administration.editors.HTMLEditor;

class OrderRequirementHTMLEditor extends JPanel {
	 
	private JFrame dialog;

	private HTMLEditor editPanel = new HTMLEditor();

	OrderRequirementHTMLEditor(JFrame dialog) {
		// Passed to the editor as a single comma-separated list of toolbar item names to remove.
		String removeOptions = "insertImageButton,tableBtn,undoButton,redoButton,insertHyperlinkButton,"
				+ "increaseIndentButton,decreaseIndentButton,unorderedListButton,orderedListButton,"
				+ "newFileButton,openFileButton,saveFileButton,printFileButton,pasteButton,copyButton,"
				+ "cutButton,alignRightButton,alignCenterButton,alignLeftButton,fontStrikethroughButton,"
				+ "copyFormattingButton,insertTableButton,insertTableRowButton,insertTableColumnButton,"
				+ "deleteTableCellsButton,selectTableButton,selectTableColumnButton,"
				+ "selectTableRowButton,selectTableCellButton,splitTableCellButton,"
				+ "mergeTableCellButton,tablePropertiesButton,tableCellPropertiesButton,styleClasses,"
				+ "showParagraphsButton,fontBackgroundButton,insertEquationButton,"
				+ "alignJustifyButton,superscriptButton,subscriptButton,"
				+ "insertSymbolButton,tableToolbarSeparator,pasteToolbarSeparator,"
				+ "undoToolbarSeparator,saveToolbarSeparator,printToolbarSeparator,"
				+ "alignmentToolbarSeparator,listsToolbarSeparator,"
				+ "zoomoutTextButton,zoominTextButton,pdfExportButton,imageMapRectButton,imageMapCircleButton,imageMapPolyButton,findBtn";
				
			
			
		editPanel.setRemovedToolbarItems(    removeOptions);
		editPanel.setMainMenuVisible( false );
		editPanel.setStatusBarVisible( false );
		editPanel.setBrowsingInPreviewEnabled(true);
		editPanel.setSourceEditorVisible(false);
		// The editor sits in the centre of a BorderLayout, so it fills the whole panel.
		this.setLayout(new BorderLayout());
		this.add(editPanel, BorderLayout.CENTER);
	}

	public void requestFocus() {
		editPanel.getInternalJEditorPane().requestFocus();
	}

	/**
	 * Sets the size on the inner editor, not on the panel itself; the layout then sizes the panel
	 * around it.
	 */
	public void setPreferredSize(java.awt.Dimension dim) {
		editPanel.setPreferredSize(dim);
	}

	/**
	 * Editability is mapped onto preview-only mode, so passing false leaves a read-only view.
	 */
	public void setEditable(boolean editable) {
		editPanel.setPreviewModeOnly(!editable);
	}

	/**
	 * Shows or hides only the inner editor; the panel's own visibility stays as it was.
	 */
	public void setVisible(boolean aFlag) {
		editPanel.setVisible(aFlag);
	}

	public void addKeyListener(java.awt.event.KeyListener keyListener) {
		editPanel.addKeyListener(keyListener);
	}

	/**
	 * Caret positions are offsets in the inner editor pane's document.
	 */
	public int getCaretPosition() {
		return editPanel.getInternalJEditorPane().getCaretPosition();
	}

	public void setCaretPosition(int p0) {
		editPanel.getInternalJEditorPane().setCaretPosition(p0);
	}

	public void setText(String text) {
		editPanel.setContent(text);
	}

	public String getText() {
		return editPanel.getContent();
	}

	/**
	 * Returns the body content, whereas getText returns the editor's full content.
	 */
	public String getBodyText() {
		return editPanel.getBodyContent();
	}

	/**
	 * Any exception from the insert propagates before focus is requested. On success, focus goes
	 * back to the inner pane so typing can continue.
	 */
	public void insertString(java.lang.String content) throws Exception {
		editPanel.insertContent(content);
		requestFocus();
	}

	public void print()
	{
		editPanel.printFile();
	}

}
