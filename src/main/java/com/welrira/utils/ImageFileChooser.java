/*
 * Sets up a JFileChooser for opening files, with an image filter built from the suffixes ImageIO
 * can read and a JLabel preview in the accessory slot. A listener on the selected-file property
 * redraws the preview each time the selection changes. selectFile shows the open dialog over the
 * stored parent. After it returns true, callers read the chosen file or files through the usual
 * JFileChooser getters.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser for image files, with a preview of the chosen image beside the file list.
 * 
 * multiSelection lets several files be chosen; xpLookAndFeel gives the preview the default
 * JPanel background, as Navigation does for its menus under the Windows XP look and feel;
 * acceptAllFiles keeps the "All files" filter beside the image filter; previewSize is the width
 * and height of the preview in pixels.
 */
public class ImageFileChooser extends JFileChooser
{
	private Component parent;
	private JLabel preview = new JLabel();

	public ImageFileChooser(Component parent, String title, boolean multiSelection, boolean xpLookAndFeel, boolean acceptAllFiles, int previewSize)
	{
		super();
		this.parent = parent;
		setDialogTitle(title);
		setFileSelectionMode(FILES_ONLY);
		setMultiSelectionEnabled(multiSelection);
		setAcceptAllFileFilterUsed(acceptAllFiles);
		// setFileFilter adds this filter and makes it the current one. Its suffix list is whatever
		// the installed ImageIO readers report.
		setFileFilter(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes()));

		preview.setHorizontalAlignment(SwingConstants.CENTER);
		preview.setPreferredSize(new Dimension(previewSize, previewSize));
		preview.setBorder(BorderFactory.createEtchedBorder());
		if (xpLookAndFeel)
		{
			preview.setOpaque(true);
			// A new JPanel's background gives the look and feel's panel colour at the time of
			// construction.
			preview.setBackground((new JPanel()).getBackground());
		}
		setAccessory(preview);
		addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					// The new value is null when the selection is cleared, and showPreview then
					// leaves the preview empty.
					showPreview((File) e.getNewValue(), previewSize);
				}
			});
	}

	/**
	 * Shows the image scaled to fit the preview, keeping its shape. A file that is not a readable
	 * image leaves the preview empty.
	 */
	private void showPreview(File file, int previewSize)
	{
		// Cleared first, so a file that cannot be shown does not leave the previous image in
		// place.
		preview.setIcon(null);
		if (file == null || !file.isFile())
		{
			return;
		}
		ImageIcon icon = new ImageIcon(file.getPath());
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		// A file that does not load as an image gives a size of -1, which stops here.
		if (width <= 0 || height <= 0)
		{
			return;
		}
		// The longer side is scaled to previewSize, and -1 lets the other side keep the image's
		// shape. For example, 800x600 with a size of 150 gives 150x112.
		if (width >= height)
		{
			preview.setIcon(new ImageIcon(icon.getImage().getScaledInstance(previewSize, -1, Image.SCALE_SMOOTH)));
		}
		else
		{
			preview.setIcon(new ImageIcon(icon.getImage().getScaledInstance(-1, previewSize, Image.SCALE_SMOOTH)));
		}
	}

	/**
	 * Shows the chooser over the parent given to the constructor. Returns true when the user
	 * chose a file, false when the chooser was cancelled or closed.
	 */
	public boolean selectFile()
	{
		// Blocks until the dialog closes, because showOpenDialog is modal.
		return showOpenDialog(parent) == APPROVE_OPTION;
	}
}
