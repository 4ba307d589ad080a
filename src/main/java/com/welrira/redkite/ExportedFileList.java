/*
 * Reports a finished export. The constructor only stores the file and queues the dialog's
 * construction on the event queue, so the exporting thread continues without waiting. createDialog
 * then builds and shows a modal dialog listing the file's name, folder and size. Its Open button
 * hands the file to the desktop, and Ok disposes the dialog.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Shows the file just exported: its name, folder and size, with a button that opens it in the
 * program the desktop associates with it. The dialog is built on the event queue, as the export
 * finishes on its own thread.
 */
public class ExportedFileList {

	/**
	 * Set once in the constructor and read later on the event thread when the dialog is built and
	 * when Open is pressed.
	 */
	private File exportFile;

	private EscapeDialog dialog;
	/**
	 * The buttons are created with the object but given mnemonics, sizes and listeners only inside
	 * createDialog.
	 */
	private JButton open = new JButton("Open");
	private JButton okay = new JButton("Ok");

	public ExportedFileList(File exportFile) {

		this.exportFile = exportFile;

		// The constructor returns before the dialog appears. setVisible blocks only this queued
		// task, not the caller.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				createDialog();
			}
		});
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Exported File", true);
		open.setMnemonic('P');
		open.setPreferredSize(new Dimension(80, 25));
		open.setToolTipText("Open the exported file");
		open.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						// Any failure to open the file, such as no associated program or a missing
						// file, is shown as an error and the dialog stays open.
						Desktop.getDesktop().open(exportFile);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					dialog.dispose();
				}
			}
		);
		JPanel labelPanel = new JPanel();
		// Three rows in one column, matching fieldPanel's three rows so each caption lines up with
		// its value.
		labelPanel.setLayout(new GridLayout(3, 0, 0, 5));
		labelPanel.add(new JLabel("File: "));
		labelPanel.add(new JLabel("Folder: "));
		labelPanel.add(new JLabel("Size: "));
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(3, 0, 0, 5));
		fieldPanel.add(new JLabel(exportFile.getName()));
		// getAbsoluteFile makes a bare relative file name still show the folder it sits in.
		fieldPanel.add(new JLabel(exportFile.getAbsoluteFile().getParent()));
		// The size text is whatever FileManager.getSize returns for the file.
		fieldPanel.add(new JLabel(FileManager.getSize(exportFile)));
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelPanel);
		detailPanel.add(fieldPanel);
		detailPanel.setBorder(
			new EmptyBorder(10, 5, 10, 10)
		);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(open);
		buttonPanel.add(okay);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(
			new EmptyBorder(10, 0, 10, 5)
		);
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// As in the other dialogs, the clamps only shape the centring arithmetic, and the dialog
		// is then shown modally.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}
}
