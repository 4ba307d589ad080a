/*
 * Builds and shows the dialog from its constructor, so creating an AddressLabel returns only once
 * the modal dialog is closed. The sheet combo is filled from tblAddressLabel, and each choice
 * copies that row into the spinners. Print stores the spinners under the typed name and commits,
 * then hands a LabelPrintable to the printer job. LabelPrintable converts millimetres to points
 * once, when it is made, and maps each label text to a sheet position counted from the chosen
 * start label.
 */
package com.welrira.redkite;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that prints address labels, one text block per label, on a sheet of labels. The
 * sheet layout (labels across and down, margins, label size and gaps in millimetres) is chosen
 * by name from tblAddressLabel, and the layout used is stored there under its name when the
 * labels are printed. Printing can start part way down a used sheet.
 */
class AddressLabel
	{
	/**
	 * 72 points to the inch over 25.4 mm to the inch; the default 63.5 mm label width becomes 63.5
	 * × 72 / 25.4 = 180 points.
	 */
	private static final double pointsPerMillimetre = 72.0 / 25.4;

	// space between the label's edge and its text, in millimetres
	private static final double labelPadding = 3.0;

	/**
	 * A Component parent centres the dialog on it; any other object centres it on the main frame.
	 */
	private Object parent;
	private Vector<String> labelDetails;
	private EscapeDialog dialog;

	private JComboBox<String> sheetName = new JComboBox<String>();
	/**
	 * The defaults describe three across by seven down of 63.5 × 38.1 mm labels, the same sheet
	 * the default name in createDialog describes.
	 */
	private JSpinner labelsAcross = new JSpinner(new SpinnerNumberModel(3, 1, 20, 1));
	private JSpinner labelsDown = new JSpinner(new SpinnerNumberModel(7, 1, 50, 1));
	private JSpinner topMargin = new JSpinner(new SpinnerNumberModel(15.1, 0.0, 300.0, 0.1));
	private JSpinner leftMargin = new JSpinner(new SpinnerNumberModel(7.2, 0.0, 300.0, 0.1));
	private JSpinner labelWidth = new JSpinner(new SpinnerNumberModel(63.5, 1.0, 300.0, 0.1));
	private JSpinner labelHeight = new JSpinner(new SpinnerNumberModel(38.1, 1.0, 300.0, 0.1));
	private JSpinner horizontalGap = new JSpinner(new SpinnerNumberModel(2.5, 0.0, 100.0, 0.1));
	private JSpinner verticalGap = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1));
	/**
	 * 1-based position on the first sheet, counted left to right along the rows.
	 */
	private JSpinner startLabel = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));

	AddressLabel(String labelDetail, Object parent)
		{
		Vector<String> labelDetails = new Vector<String>();
		labelDetails.addElement(labelDetail);
		this.labelDetails = labelDetails;
		this.parent = parent;
		createDialog();
		}

	AddressLabel(Vector<String> labelDetails, Object parent)
		{
		this.labelDetails = labelDetails;
		this.parent = parent;
		createDialog();
		}

	private void createDialog()
		{
		dialog = new EscapeDialog(Params.frame, "Address Labels", true);

		sheetName.setEditable(true);
		sheetName.setPreferredSize(new Dimension(250, 21));
		try
			{
			// A failed lookup is reported, but the dialog still opens with the default values.
			getSheetNames();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		// The first stored sheet in name order is loaded; with none stored, the default name is
		// put in the editor to go with the default spinner values.
		if (sheetName.getItemCount() > 0)
			{
			sheetName.setSelectedIndex(0);
			showSheet();
			}
		else
			{
			sheetName.setSelectedItem("A4 21 labels 63.5 x 38.1 mm");
			}
		// Added after the first selection, so filling and preselecting the combo trigger no extra
		// lookups; showSheet has already run for the first item.
		sheetName.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				showSheet();
				}
			});

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(10, 0, 0, 3));
		labelsPanel.add(new JLabel("Label sheet: "));
		labelsPanel.add(new JLabel("Labels across: "));
		labelsPanel.add(new JLabel("Labels down: "));
		labelsPanel.add(new JLabel("Top margin (mm): "));
		labelsPanel.add(new JLabel("Left margin (mm): "));
		labelsPanel.add(new JLabel("Label width (mm): "));
		labelsPanel.add(new JLabel("Label height (mm): "));
		labelsPanel.add(new JLabel("Gap across (mm): "));
		labelsPanel.add(new JLabel("Gap down (mm): "));
		labelsPanel.add(new JLabel("Start at label: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(10, 0, 0, 3));
		fieldsPanel.add(fieldPanel(sheetName));
		fieldsPanel.add(fieldPanel(labelsAcross));
		fieldsPanel.add(fieldPanel(labelsDown));
		fieldsPanel.add(fieldPanel(topMargin));
		fieldsPanel.add(fieldPanel(leftMargin));
		fieldsPanel.add(fieldPanel(labelWidth));
		fieldsPanel.add(fieldPanel(labelHeight));
		fieldsPanel.add(fieldPanel(horizontalGap));
		fieldsPanel.add(fieldPanel(verticalGap));
		fieldsPanel.add(fieldPanel(startLabel));

		JButton print = new JButton("Print");
		print.setPreferredSize(new Dimension(85, 25));
		print.setMnemonic('P');
		print.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				try
					{
					printLabels();
					}
				catch (Exception ex)
					{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(85, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				dialog.dispose();
				}
			});

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(print);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(cancel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		Box detailBox = Box.createHorizontalBox();
		detailBox.add(labelsPanel);
		detailBox.add(fieldsPanel);
		detailBox.add(Box.createHorizontalStrut(10));
		detailBox.add(buttonPanel);

		// The count is fixed when the dialog is built, with singular wording for exactly one
		// label.
		JLabel numberOfLabels = new JLabel(labelDetails.size() == 1 ? "1 label to print" : labelDetails.size() + " labels to print");

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0, 10));
		detailPanel.add(detailBox, BorderLayout.CENTER);
		detailPanel.add(numberOfLabels, BorderLayout.SOUTH);
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(parent instanceof Component ? (Component) parent : Params.frame);
		// Shown last, after packing; for this modal dialog the call returns only when the dialog
		// is disposed.
		dialog.setVisible(true);
		}

	private JPanel fieldPanel(Component field)
		{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(field);
		return panel;
		}

	private void getSheetNames() throws Exception
		{
		try
			{
			PreparedStatement statement = DatabaseManager.db.prepareStatement("select Name from tblAddressLabel order by Name");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
				{
				String name = resultSet.getString(1);
				// Null names are skipped and the rest trimmed, so combo entries match the trimmed
				// name that getSheetName looks up and saves.
				if (name != null)
					{
					sheetName.addItem(name.trim());
					}
				}
			resultSet.close();
			statement.close();
			}
		catch (SQLException ex)
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

	/**
	 * Shows the layout of the sheet whose name is chosen; a new name keeps the values shown.
	 */
	private void showSheet()
		{
		try
			{
			PreparedStatement statement = DatabaseManager.db.prepareStatement(
				"select LabelsAcross, LabelsDown, TopMargin, LeftMargin, LabelWidth, LabelHeight, HorizontalGap, VerticalGap from tblAddressLabel where Name = ?");
			// Looks up the editor's text, so a name being typed is tried too; no match leaves the
			// spinners unchanged.
			statement.setString(1, getSheetName());
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
				{
				labelsAcross.setValue(resultSet.getInt(1));
				labelsDown.setValue(resultSet.getInt(2));
				topMargin.setValue(resultSet.getDouble(3));
				leftMargin.setValue(resultSet.getDouble(4));
				labelWidth.setValue(resultSet.getDouble(5));
				labelHeight.setValue(resultSet.getDouble(6));
				horizontalGap.setValue(resultSet.getDouble(7));
				verticalGap.setValue(resultSet.getDouble(8));
				}
			resultSet.close();
			statement.close();
			}
		catch (SQLException ex)
			{
			JOptionPane.showMessageDialog(dialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	private String getSheetName()
		{
		// The editor's item rather than the selected item, so text typed but not yet confirmed is
		// still used.
		Object name = sheetName.getEditor().getItem();

		if (name == null)
			{
			return "";
			}

		return name.toString().trim();
		}

	/**
	 * Stores the sheet layout under its name, replacing a stored layout of the same name.
	 */
	private void saveSheet() throws Exception
		{
		String name = getSheetName();

		// A blank name stops printing before anything is stored.
		if (name.equals(""))
			{
			sheetName.requestFocus();
			throw new Exception("Enter a label sheet name");
			}

		try
			{
			long ID = 0;

			PreparedStatement select = DatabaseManager.db.prepareStatement("select ID from tblAddressLabel where Name = ?");
			select.setString(1, name);
			ResultSet resultSet = select.executeQuery();
			// ID 0 stands for no row with this name, which selects an insert below.
			if (resultSet.next())
				{
				ID = resultSet.getLong(1);
				}
			resultSet.close();
			select.close();

			PreparedStatement statement;
			if (ID == 0)
				{
				ID = IDGenerator.getID("tblAddressLabel", "ID");
				statement = DatabaseManager.db.prepareStatement(
					"insert into tblAddressLabel (Name, LabelsAcross, LabelsDown, TopMargin, LeftMargin, LabelWidth, LabelHeight, HorizontalGap, VerticalGap, ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				}
			else
				{
				statement = DatabaseManager.db.prepareStatement(
					"update tblAddressLabel set Name = ?, LabelsAcross = ?, LabelsDown = ?, TopMargin = ?, LeftMargin = ?, LabelWidth = ?, LabelHeight = ?, HorizontalGap = ?, VerticalGap = ? where ID = ?");
				}
			// Name first and ID last in both statements, so the same bindings serve insert and
			// update.
			statement.setString(1, name);
			statement.setInt(2, getInt(labelsAcross));
			statement.setInt(3, getInt(labelsDown));
			statement.setDouble(4, getDouble(topMargin));
			statement.setDouble(5, getDouble(leftMargin));
			statement.setDouble(6, getDouble(labelWidth));
			statement.setDouble(7, getDouble(labelHeight));
			statement.setDouble(8, getDouble(horizontalGap));
			statement.setDouble(9, getDouble(verticalGap));
			statement.setLong(10, ID);
			statement.executeUpdate();
			statement.close();

			// The layout is committed before printing starts, so it stays stored even if printing
			// is cancelled or fails.
			DatabaseManager.commit("db");
			}
		catch (SQLException ex)
			{
			try
				{
				// Rollback errors are dropped so the SQL error is the one reported.
				DatabaseManager.rollback("db");
				}
			catch (Exception e)
				{
				}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

	/**
	 * Stores the sheet, then prints through the chosen printer; the dialog closes once the labels
	 * are sent. Cancelling the print dialog leaves this dialog open.
	 */
	private void printLabels() throws Exception
		{
		// Saving comes first, so a blank name or a database error stops printing before the print
		// dialog opens.
		saveSheet();

		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setJobName(Params.applicationTitle + " address labels");

		// The sheet's margins are measured from the paper's edge, so the whole paper is printable.
		PageFormat pageFormat = printerJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		pageFormat.setPaper(paper);

		printerJob.setPrintable(new LabelPrintable(), pageFormat);

		// printDialog returns false on cancel, and nothing is printed.
		if (printerJob.printDialog())
			{
			printerJob.print();
			dialog.dispose();
			}
		}

	private static int getInt(JSpinner spinner)
		{
		// The value's type follows the model, so it is read through Number.
		return ((Number) spinner.getValue()).intValue();
		}

	private static double getDouble(JSpinner spinner)
		{
		return ((Number) spinner.getValue()).doubleValue();
		}

	/**
	 * Draws the labels in rows, left to right, from the start position of the first sheet.
	 */
	private class LabelPrintable implements Printable
		{
		/**
		 * Read from the spinners once, when Print builds the printable, so later spinner changes
		 * do not affect this job.
		 */
		private int across = getInt(labelsAcross);
		private int labelsPerSheet = across * getInt(labelsDown);
		/**
		 * 0-based position of the first label; start label 5 gives 4.
		 */
		private int firstPosition = getInt(startLabel) - 1;
		private double top = getDouble(topMargin) * pointsPerMillimetre;
		private double left = getDouble(leftMargin) * pointsPerMillimetre;
		private double width = getDouble(labelWidth) * pointsPerMillimetre;
		private double height = getDouble(labelHeight) * pointsPerMillimetre;
		private double stepAcross = width + getDouble(horizontalGap) * pointsPerMillimetre;
		private double stepDown = height + getDouble(verticalGap) * pointsPerMillimetre;
		private double padding = labelPadding * pointsPerMillimetre;
		private Font font = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);

		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			{
			// One past the last sheet position used: with 21 per sheet, start label 20 and 5
			// labels, firstPosition is 19 and lastPosition 24.
			int lastPosition = firstPosition + labelDetails.size();

			// A page exists while its first position is below lastPosition: in the example page 1
			// starts at 21 < 24, and page 2 at 42 ≥ 24 gives NO_SUCH_PAGE.
			if (pageIndex * labelsPerSheet >= lastPosition)
				{
				return NO_SUCH_PAGE;
				}

			Graphics2D g2 = (Graphics2D) graphics;
			// Kept so each label's clip is built from the page clip rather than the previous
			// label's, and restored at the end.
			Shape pageClip = g2.getClip();

			// The positions on this page, skipping those before the start label; in the example
			// page 0 draws positions 19 and 20 and page 1 draws 21 to 23.
			for (int position = Math.max(pageIndex * labelsPerSheet, firstPosition); position < Math.min((pageIndex + 1) * labelsPerSheet, lastPosition); position++)
				{
				// Place on the sheet: column slot % across, row slot / across; slot 4 on a sheet
				// three across is column 1, row 1.
				int slot = position % labelsPerSheet;
				double x = left + (slot % across) * stepAcross;
				double y = top + (slot / across) * stepDown;

				// text that does not fit on the label is cut off at its edges
				g2.setClip(pageClip);
				g2.clip(new Rectangle2D.Double(x, y, width, height));

				// position - firstPosition picks the text, so the first text lands on the start
				// position; lines wrap to the label width less padding on both sides.
				Vector<TextLayout> lines = Params.getSplitLines(labelDetails.elementAt(position - firstPosition), font, (float) (width - 2 * padding));
				float lineY = (float) (y + padding);
				for (int i = 0; i < lines.size(); i++)
					{
					TextLayout line = lines.elementAt(i);
					// Each line is moved down by its ascent before drawing and by descent and
					// leading after, so lines stack from the padded top without overlapping.
					lineY += line.getAscent();
					line.draw(g2, (float) (x + padding), lineY);
					lineY += line.getDescent() + line.getLeading();
					}
				}

			g2.setClip(pageClip);

			// Nothing is kept between calls, so a page asked for more than once is drawn the same
			// each time.
			return PAGE_EXISTS;
			}
		}
	}
