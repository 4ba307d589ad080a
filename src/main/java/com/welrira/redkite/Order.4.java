package com.welrira.redkite;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel of preview and print buttons for each job card page, plus a field and buttons for a
 * finalised job card file; the actions used here are methods of this class.
 */
@SuppressWarnings("serial")
class Order  extends JPanel {

	//Components
	private EscapeDialog parentDialog;
	/**
	 * Both counts are read when a button is clicked, not when it is built, so every preview or
	 * print uses whatever the fields hold at that moment.
	 */
	private NumberField totalSeats = new NumberField(3);
	private NumberField wheelchairSpaces = new NumberField(3);
	private TextField finalisedJobCardFile = new TextField(25);
	/**
	 * This button field has the same name as the method its listener calls; Java keeps fields and
	 * methods apart, so the plain call inside the listener reaches the method.
	 */
	private JButton getFinalisedJobCardFile = new JButton(Images.moreIcon);
	private JButton viewFinalisedJobCardFile = new JButton(Images.openIcon);
	
	/**
	 * Builds the page grid as two side-by-side columns, labels on the left and button rows on the
	 * right. A row is matched to its label only by position, so a new page needs a label, a row
	 * panel and a fields panel entry, each inserted at the same index.
	 */
	private JPanel setupJobCardPanel(){
		
		//Create the buttons
		JButton previewJobCard = new JButton(Images.previewIcon);
		JButton printJobCard = new JButton(Images.printIcon);
		
		JButton previewCoverPage = new JButton(Images.previewIcon);
		JButton printCoverPage = new JButton(Images.printIcon);
		
		JButton previewSeatingAndUpholsteryPage = new JButton(Images.previewIcon);
		JButton printSeatingAndUpholsteryPage = new JButton(Images.printIcon);
		
		JButton previewQCSignOffPage = new JButton(Images.previewIcon);
		JButton printQCSignOffPage = new JButton(Images.printIcon);
				
		JButton previewBOMBuildPage = new JButton(Images.previewIcon);
		JButton printBOMBuildPage = new JButton(Images.printIcon);
		
		JButton previewBOMOptionsPage = new JButton(Images.previewIcon);
		JButton printBOMOptionsPage = new JButton(Images.printIcon);
		
		JButton previewBOMSeatingPage = new JButton(Images.previewIcon);
		JButton printBOMSeatingPage = new JButton(Images.printIcon);
		
		JButton previewChassisUpRatePage = new JButton(Images.previewIcon);
		JButton printChassisUpRatePage = new JButton(Images.printIcon);
		
		JButton previewScreenIDCardPage = new JButton(Images.previewIcon);
		JButton printScreenIDCardPage = new JButton(Images.printIcon);
		
		// All buttons are fixed at 22x22 so the icon-only buttons stay square; the fields panel
		// row gap is set against this height.
		previewJobCard.setPreferredSize(new Dimension(22,22));
		printJobCard.setPreferredSize(new Dimension(22,22));
		
		previewCoverPage.setPreferredSize(new Dimension(22,22));
		printCoverPage.setPreferredSize(new Dimension(22,22));
		
		previewSeatingAndUpholsteryPage.setPreferredSize(new Dimension(22,22));
		printSeatingAndUpholsteryPage.setPreferredSize(new Dimension(22,22));
		
		previewQCSignOffPage.setPreferredSize(new Dimension(22,22));
		printQCSignOffPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMBuildPage.setPreferredSize(new Dimension(22,22));
		printBOMBuildPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMOptionsPage.setPreferredSize(new Dimension(22,22));
		printBOMOptionsPage.setPreferredSize(new Dimension(22,22));
		
		previewBOMSeatingPage.setPreferredSize(new Dimension(22,22));
		printBOMSeatingPage.setPreferredSize(new Dimension(22,22));
		
		previewChassisUpRatePage.setPreferredSize(new Dimension(22,22));
		printChassisUpRatePage.setPreferredSize(new Dimension(22,22));
		
		previewScreenIDCardPage.setPreferredSize(new Dimension(22,22));
		printScreenIDCardPage.setPreferredSize(new Dimension(22,22));
		
		// The eight flags are positional and follow the label order: cover, seating and
		// upholstery, QC sign off, BOM build, BOM options, BOM seating, chassis up-rate, screen ID
		// card. The full job card sets all eight true; each single page sets only its own flag.
		previewJobCard.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				// The job runs on the event thread, so the wait cursor is set on the clicked
				// button before the call and reset after it.
				previewJobCard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The counts come from the fields and are passed with every page choice, including
				// pages that may not use them.
				previewJobCard(true, true, true, true, true, true, true, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewJobCard.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				// The cursor is reset again here because a failure skips the reset in the try
				// block. Only Exception is caught, so an Error would leave the wait cursor on the
				// button.
				previewJobCard.setCursor(Cursor.getDefaultCursor());
				// The exception message is the only detail the user sees. parentDialog is the
				// dialog owner; if it is null, Swing uses a default frame instead.
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// The print handlers pass the same flag sets as the matching preview handlers, so the two
		// must be changed together.
		printJobCard.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printJobCard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(true, true, true, true, true, true, true, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printJobCard.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printJobCard.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		// Example: a true first flag with the rest false gives the cover page alone.
		previewCoverPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewCoverPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(true, false, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewCoverPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewCoverPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printCoverPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printCoverPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(true, false, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printCoverPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printCoverPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		previewSeatingAndUpholsteryPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, true, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printSeatingAndUpholsteryPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printSeatingAndUpholsteryPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, true, false, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printSeatingAndUpholsteryPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
								
		previewQCSignOffPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewQCSignOffPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, true, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewQCSignOffPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewQCSignOffPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printQCSignOffPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printQCSignOffPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, true, false, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printQCSignOffPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printQCSignOffPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		previewBOMBuildPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMBuildPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, true, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMBuildPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMBuildPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMBuildPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMBuildPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, true, false, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMBuildPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMBuildPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		previewBOMOptionsPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMOptionsPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, true, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMOptionsPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMOptionsPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, true, false, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMOptionsPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		previewBOMSeatingPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewBOMSeatingPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, true, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printBOMSeatingPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printBOMSeatingPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, true, false, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printBOMSeatingPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		
		
		previewChassisUpRatePage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewChassisUpRatePage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, false, true, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printChassisUpRatePage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printChassisUpRatePage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, false, true, false, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printChassisUpRatePage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		previewScreenIDCardPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				previewScreenIDCardPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				previewJobCard(false, false, false, false, false, false, false, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				previewScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				previewScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		printScreenIDCardPage.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			try {
				printScreenIDCardPage.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printJobCard(false, false, false, false, false, false, false, true, totalSeats.getNumber(), wheelchairSpaces.getNumber());
				printScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
			} catch(Exception ex){
				printScreenIDCardPage.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}	
		}});
		
		getFinalisedJobCardFile.setPreferredSize(new Dimension(22,22));
		getFinalisedJobCardFile.setToolTipText("Find a file");
		// The button only forwards to the method; this panel does no file handling itself.
		getFinalisedJobCardFile.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			getFinalisedJobCardFile();	
		}});
		
		viewFinalisedJobCardFile.setPreferredSize(new Dimension(22,22));
		viewFinalisedJobCardFile.setToolTipText("View the file");
		viewFinalisedJobCardFile.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			viewFinalisedJobCardFile();
		}});
		
		//Build the panels
		JPanel jobCardPanel = new JPanel();
		// Left-aligned with a 10 pixel gap between preview and print, and no vertical gap, so each
		// row is only as tall as its buttons.
		jobCardPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		jobCardPanel.add(previewJobCard);
		jobCardPanel.add(printJobCard);
		
		JPanel coverPagePanel = new JPanel();
		coverPagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		coverPagePanel.add(previewCoverPage);
		coverPagePanel.add(printCoverPage);
		
		JPanel seatingAndUpholsteryPanel = new JPanel();
		seatingAndUpholsteryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		seatingAndUpholsteryPanel.add(previewSeatingAndUpholsteryPage);
		seatingAndUpholsteryPanel.add(printSeatingAndUpholsteryPage);
		
		JPanel qcSignOffPanel = new JPanel();
		qcSignOffPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		qcSignOffPanel.add(previewQCSignOffPage);
		qcSignOffPanel.add(printQCSignOffPage);
				
		JPanel bomBuildPanel = new JPanel();
		bomBuildPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomBuildPanel.add(previewBOMBuildPage);
		bomBuildPanel.add(printBOMBuildPage);
		
		JPanel bomOptionsPanel = new JPanel();
		bomOptionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomOptionsPanel.add(previewBOMOptionsPage);
		bomOptionsPanel.add(printBOMOptionsPage);
		
		JPanel bomSeatingPanel = new JPanel();
		bomSeatingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		bomSeatingPanel.add(previewBOMSeatingPage);
		bomSeatingPanel.add(printBOMSeatingPage);
		
		JPanel chassisUpratePanel = new JPanel();
		chassisUpratePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		chassisUpratePanel.add(previewChassisUpRatePage);
		chassisUpratePanel.add(printChassisUpRatePage);
		
		JPanel screenIDCardPanel = new JPanel();
		screenIDCardPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));		
		screenIDCardPanel.add(previewScreenIDCardPage);
		screenIDCardPanel.add(printScreenIDCardPage);
		
		JPanel finalisedJobCardFilePanel = new JPanel();
		// This row has zero gaps, so the blank labels supply the spacing: a wider one sets the
		// indent and single spaces separate the field from the two buttons.
		finalisedJobCardFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));		
		finalisedJobCardFilePanel.add(new JLabel("    "));
		finalisedJobCardFilePanel.add(finalisedJobCardFile);
		finalisedJobCardFilePanel.add(new JLabel(" "));
		finalisedJobCardFilePanel.add(getFinalisedJobCardFile);
		finalisedJobCardFilePanel.add(new JLabel(" "));
		finalisedJobCardFilePanel.add(viewFinalisedJobCardFile);
		
		JPanel labelsPanel = new JPanel();
		// GridLayout with 10 rows and 0 columns works out the columns from the number of
		// components. Ten components give one column; an eleventh would add a second column rather
		// than a new row.
		labelsPanel.setLayout(new GridLayout(10, 0, 0, 10));
		labelsPanel.add(new JLabel("Job card"));
		labelsPanel.add(new JLabel("Cover page"));
		labelsPanel.add(new JLabel("Seating and upholstery"));
		labelsPanel.add(new JLabel("QC sign off"));
		labelsPanel.add(new JLabel("Bill of materials - Build"));
		labelsPanel.add(new JLabel("Bill of materials - Options"));
		labelsPanel.add(new JLabel("Bill of materials - Seating"));
		labelsPanel.add(new JLabel("Innotrax / Chassis up-rate"));
		labelsPanel.add(new JLabel("Screen ID card"));
		// This must stay the last label because the file field row is added last in fieldsPanel.
		labelsPanel.add(new JLabel("Finalised job card:"));
		
		JPanel fieldsPanel = new JPanel();
		// The vertical gap here (4) differs from the labels grid (10) because these rows hold 22
		// pixel buttons and the label rows are shorter. Rows line up only while row height plus
		// gap stays about equal in both grids, so changing the button size or either gap can throw
		// the labels out of step with their buttons.
		fieldsPanel.setLayout(new GridLayout(10, 0, 0, 4));
		fieldsPanel.add(jobCardPanel);
		fieldsPanel.add(coverPagePanel);
		fieldsPanel.add(seatingAndUpholsteryPanel);
		fieldsPanel.add(qcSignOffPanel);
		fieldsPanel.add(bomBuildPanel);
		fieldsPanel.add(bomOptionsPanel);
		fieldsPanel.add(bomSeatingPanel);
		fieldsPanel.add(chassisUpratePanel);
		fieldsPanel.add(screenIDCardPanel);
		fieldsPanel.add(finalisedJobCardFilePanel);
		
		JPanel panel = new JPanel();
		// Centred with no gaps so the two columns sit against each other.
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.add(labelsPanel);		
		panel.add(fieldsPanel);
		// The only outer spacing is 50 pixels above the grid.
		panel.setBorder(new EmptyBorder(50, 0, 0, 0));
		
		return panel;
		
	}

}
