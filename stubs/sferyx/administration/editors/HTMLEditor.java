/*
 * Replacement (stubs/) for an outside HTML editor component that can't be had, written for Red Kite
 * from its callers: a JEditorPane (text/html) under a small formatting tool bar, with an optional
 * menu bar, status bar and HTML source view, and a preview (read-only) mode.
 */
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;

public class HTMLEditor extends JPanel
{
	private final JEditorPane editorPane = new JEditorPane("text/html", "");
	private final JTextArea sourceArea = new JTextArea();
	private final JToggleButton source = new JToggleButton("Source");
	private final JPanel views = new JPanel(new CardLayout());
	private final JToolBar toolBar = new JToolBar();
	private final JMenuBar menuBar = new JMenuBar();
	private final JLabel statusBar = new JLabel(" ");
	private final JPanel top = new JPanel(new BorderLayout());
	private boolean browsingInPreviewEnabled = false;
	private boolean sourceShown = false;

	public HTMLEditor()
	{
		// This tool bar has only cut, copy, paste, bold, italic, underline, colour, print and
		// source, unlike the library's editor, which also has tools such as table and image
		// insertion. Names of those other tools, given to setRemovedToolbarItems, match nothing
		// here and are passed over.
		addToolBarButton("Cut", "cutButton", new DefaultEditorKit.CutAction());
		addToolBarButton("Copy", "copyButton", new DefaultEditorKit.CopyAction());
		addToolBarButton("Paste", "pasteButton", new DefaultEditorKit.PasteAction());
		addToolBarButton("B", "fontBoldButton", new StyledEditorKit.BoldAction());
		addToolBarButton("I", "fontItalicButton", new StyledEditorKit.ItalicAction());
		addToolBarButton("U", "fontUnderlineButton", new StyledEditorKit.UnderlineAction());
		JButton colour = new JButton("Colour");
		colour.setName("fontColorButton");
		colour.setFocusable(false);
		colour.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Color color = JColorChooser.showDialog(HTMLEditor.this, "Text colour", Color.black);
				if (color != null)
					new StyledEditorKit.ForegroundAction("colour", color).actionPerformed(
						new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		toolBar.add(colour);
		JButton print = new JButton("Print");
		print.setName("printFileButton");
		print.setFocusable(false);
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printFile();
			}
		});
		toolBar.add(print);
		toolBar.setFloatable(false);

		// Edit is the only menu here, unlike the library's editor, whose main menu has more.
		JMenu edit = new JMenu("Edit");
		edit.add(new DefaultEditorKit.CutAction()).setText("Cut");
		edit.add(new DefaultEditorKit.CopyAction()).setText("Copy");
		edit.add(new DefaultEditorKit.PasteAction()).setText("Paste");
		menuBar.add(edit);

		top.add(menuBar, BorderLayout.NORTH);
		top.add(toolBar, BorderLayout.CENTER);

		editorPane.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				statusBar.setText("Position: " + e.getDot());
			}
		});
		editorPane.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				if (browsingInPreviewEnabled && !editorPane.isEditable()
						&& e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null
						&& Desktop.isDesktopSupported())
				{
					try
					{
						Desktop.getDesktop().browse(e.getURL().toURI());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(HTMLEditor.this, ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// The Source button swaps the design view for the HTML source, and back, carrying the edits.
		source.setName("sourceButton");
		source.setFocusable(false);
		source.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showSource(source.isSelected());
			}
		});
		toolBar.add(source);
		views.add(new JScrollPane(editorPane), "design");
		views.add(new JScrollPane(sourceArea), "source");

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(views, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	private void addToolBarButton(String text, String name, Action action)
	{
		JButton button = toolBar.add(action);
		button.setText(text);
		button.setName(name);
		button.setFocusable(false);
	}

	/**
	 * Hides the tool bar items whose names are in the comma-separated list.
	 */
	public void setRemovedToolbarItems(String names)
	{
		List<String> removed = Arrays.asList(names.split("\\s*,\\s*"));
		for (Component item : toolBar.getComponents())
		{
			if (removed.contains(item.getName()))
				item.setVisible(false);
		}
	}

	public void setMainMenuVisible(boolean visible)
	{
		menuBar.setVisible(visible);
	}

	public void setStatusBarVisible(boolean visible)
	{
		statusBar.setVisible(visible);
	}

	/**
	 * Lets links in preview mode open in the system browser.
	 */
	public void setBrowsingInPreviewEnabled(boolean enabled)
	{
		browsingInPreviewEnabled = enabled;
	}

	public void setSourceEditorVisible(boolean visible)
	{
		if (!visible)
			showSource(false);
		source.setVisible(visible);
	}

	private void showSource(boolean show)
	{
		if (show)
			sourceArea.setText(editorPane.getText());
		else if (sourceShown)
			editorPane.setText(sourceArea.getText());
		sourceShown = show;
		source.setSelected(show);
		((CardLayout) views.getLayout()).show(views, show ? "source" : "design");
	}

	/**
	 * Preview mode shows the document read-only, without the tool bar and menu bar.
	 */
	public void setPreviewModeOnly(boolean preview)
	{
		editorPane.setEditable(!preview);
		if (preview)
			showSource(false);
		top.setVisible(!preview);
	}

	public JEditorPane getInternalJEditorPane()
	{
		return editorPane;
	}

	/**
	 * Keys are typed into the editor pane, so its listeners are the ones that hear them.
	 */
	public void addKeyListener(KeyListener listener)
	{
		editorPane.addKeyListener(listener);
	}

	public void setContent(String content)
	{
		editorPane.setText(content);
		sourceArea.setText(editorPane.getText());
	}

	/**
	 * The document as HTML, trimmed; "" when the document holds no text.
	 */
	public String getContent()
	{
		if (sourceShown)
			editorPane.setText(sourceArea.getText());
		if (isBlank())
			return "";
		return editorPane.getText().trim();
	}

	/**
	 * What lies between the body tags of getContent(); "" when the document holds no text.
	 */
	public String getBodyContent()
	{
		String content = getContent();
		int start = content.indexOf("<body>");
		int end = content.lastIndexOf("</body>");
		if (start < 0 || end < start)
			return content;
		return content.substring(start + "<body>".length(), end);
	}

	/**
	 * Inserts the text at the caret, in place of any selection.
	 */
	public void insertContent(String content)
	{
		editorPane.replaceSelection(content);
	}

	public void printFile()
	{
		try
		{
			editorPane.print();
		}
		catch (PrinterException ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean isBlank()
	{
		try
		{
			return editorPane.getDocument().getText(0, editorPane.getDocument().getLength()).trim().equals("");
		}
		catch (BadLocationException ex)
		{
			return false;
		}
	}
}
