package com.welrira.redkite;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Order-entry panel for build options. One shared make/model pair feeds two option lists, Build
 * and Seating. The right-hand column shows weight, chassis, PDI, tachograph, sign writing and
 * paintwork details.
 */
class Order extends JPanel {


    /**
     * Owner for every error dialog raised here. If it is null, JOptionPane falls back to its
     * default frame.
     */
    private EscapeDialog parentDialog;

    private JComboBox vehicleMake = new JComboBox();

    private JComboBox vehicleModel = new JComboBox();

//*********************************************************************************************************************************************************************************
//Components making up the screen are defined here
//*********************************************************************************************************************************************************************************

    //Build Options
    private TextArea buildNotes = new TextArea(5, 5);
    private AmountField totalWeight = new AmountField(5);

    private JCheckBox upRateChassis = new JCheckBox(" Up-rate chassis", false);
    private AmountField upRateChassisFrom = new AmountField(5);
    private AmountField upRateChassisTo = new AmountField(5);
    private JCheckBox inHousePDI = new JCheckBox(" P.D.I. to be done in-house", false);
    private JCheckBox tachographAndCalibration = new JCheckBox(" Tachograph & Calibration", false);
    private JCheckBox signwriting = new JCheckBox(" Sign writing / logos", false);
    private TextField paintCode = new TextField(20);
    private TextField paintShop = new TextField(20);
    private TextArea paintworkInstructions = new TextArea(3, 5);

    private JButton addBuildOptions = new JButton(Images.addIcon);
    private JButton deleteBuildOptions = new JButton(Images.deleteIcon);
    private JButton addSeatingBuildOptions = new JButton(Images.addIcon);
    private JButton deleteSeatingBuildOptions = new JButton(Images.deleteIcon);

    /**
     * Both option lists must be assigned before setupBuildOptionsPanel runs. The setup methods
     * place them into panels, and the button listeners call them directly.
     */
    private OrderBuildOptions buildOptions;
    private OrderBuildOptions seatingBuildOptions;
//*********************************************************************************************************************************************************************************

//*********************************************************************************************************************************************************************************
//Component arrangement code is defined here
//*********************************************************************************************************************************************************************************

    private JPanel setupBuildOptionsPanel() {
        JTabbedPane optionsPane = new JTabbedPane();
        // Tabs sit on the right edge, next to the details column.
        optionsPane.setTabPlacement(JTabbedPane.RIGHT);
        optionsPane.add("Build", setupBuildOptions());
        optionsPane.add("Seating", setupSeatingBuildOptions());
        // Total weight is display-only here. Users cannot type into it, so its value is set
        // elsewhere.
        totalWeight.setEditable(false);

        JPanel totalWeightPanel = new JPanel();
        totalWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalWeightPanel.add(new JLabel(" Total vehicle weight: "));
        totalWeightPanel.add(totalWeight);
        totalWeightPanel.add(new JLabel("Kg"));
        JPanel upRateChassisPanel = new JPanel();
        upRateChassisPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        upRateChassisPanel.add(upRateChassis);
        upRateChassisPanel.add(new JLabel("from: "));
        upRateChassisPanel.add(upRateChassisFrom);
        upRateChassisPanel.add(new JLabel("Kg  to: "));
        upRateChassisPanel.add(upRateChassisTo);
        upRateChassisPanel.add(new JLabel("Kg"));
        JPanel inHousePDIPanel = new JPanel();
        inHousePDIPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inHousePDIPanel.add(inHousePDI);
        JPanel tachographAndCalibrationPanel = new JPanel();
        tachographAndCalibrationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tachographAndCalibrationPanel.add(tachographAndCalibration);
        JPanel signwritingPanel = new JPanel();
        signwritingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        signwritingPanel.add(signwriting);
        JPanel paintCodePanel = new JPanel();
        paintCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paintCodePanel.add(new JLabel("Paint code: "));
        paintCodePanel.add(paintCode);
        JPanel paintShopPanel = new JPanel();
        paintShopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paintShopPanel.add(new JLabel("Paint shop: "));
        paintShopPanel.add(paintShop);
        JPanel paintworkTopPanel = new JPanel();
        // Two rows with the column count left at 0, so the grid derives it: two panels give one
        // column, with a 3-pixel gap between rows.
        paintworkTopPanel.setLayout(new GridLayout(2, 0, 0, 3));
        paintworkTopPanel.add(paintCodePanel);
        paintworkTopPanel.add(paintShopPanel);
        JPanel paintworkBottomPanel = new JPanel();
        paintworkBottomPanel.setLayout(new BorderLayout());
        paintworkBottomPanel.add(new JScrollPane(paintworkInstructions), BorderLayout.CENTER);
        JPanel paintworkPanel = new JPanel();
        paintworkPanel.setLayout(new BorderLayout(0, 3));
        paintworkPanel.add(paintworkTopPanel, BorderLayout.NORTH);
        paintworkPanel.add(paintworkBottomPanel, BorderLayout.CENTER);
        paintworkPanel.setBorder(new TitledBorder("Paintwork Instructions"));

        Box workBox = Box.createVerticalBox();
        Box totalWeightBox = Box.createHorizontalBox();
        Box upRateChassisBox = Box.createHorizontalBox();
        Box inHousePDIBox = Box.createHorizontalBox();
        Box tachographAndCalibrationBox = Box.createHorizontalBox();
        Box signwritingBox = Box.createHorizontalBox();
        Box paintworkBox = Box.createHorizontalBox();

        totalWeightBox.add(totalWeightPanel);
        upRateChassisBox.add(upRateChassisPanel);
        inHousePDIBox.add(inHousePDIPanel);
        tachographAndCalibrationBox.add(tachographAndCalibrationPanel);
        signwritingBox.add(signwritingPanel);
        paintworkBox.add(paintworkPanel);

        workBox.add(totalWeightBox);
        // Only the total-weight row gets the 2-pixel gap. The remaining rows sit flush.
        workBox.add(Box.createVerticalStrut(2));
        workBox.add(upRateChassisBox);
        workBox.add(inHousePDIBox);
        workBox.add(tachographAndCalibrationBox);
        workBox.add(signwritingBox);
        workBox.add(paintworkBox);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 0));
        // NORTH stops the stacked rows from being stretched when the details column is taller than
        // they need.
        detailsPanel.add(workBox, BorderLayout.NORTH);
        // A 15-pixel left inset separates the details column from the tab pane.
        detailsPanel.setBorder(new EmptyBorder(3, 15, 0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(optionsPane, BorderLayout.CENTER);
        // The tab pane takes whatever width the details column on the EAST side leaves over.
        panel.add(detailsPanel, BorderLayout.EAST);

        // With word wrapping on, long notes wrap inside the scroll pane instead of needing
        // horizontal scrolling.
        buildNotes.setLineWrap(true);
        buildNotes.setWrapStyleWord(true);
        JScrollPane buildNotesPane = new JScrollPane(buildNotes);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(buildNotesPane, BorderLayout.CENTER);
        notesPanel.setBorder(new TitledBorder("Notes / Special Instructions"));

        JPanel buildOptionsPanel = new JPanel();
        buildOptionsPanel.setLayout(new BorderLayout(0, 10));
        // NORTH holds the options and details at their preferred height, so extra vertical space
        // goes to the notes area in CENTER.
        buildOptionsPanel.add(panel, BorderLayout.NORTH);
        buildOptionsPanel.add(notesPanel, BorderLayout.CENTER);
        buildOptionsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return buildOptionsPanel;
    }


//*********************************************************************************************************************************************************************************

    private JPanel setupBuildOptions() {
        // Setting both the maximum and the preferred size keeps the icon button square at 22x22.
        // This holds in FlowLayout, which uses the preferred size, and in layouts that respect the
        // maximum.
        addBuildOptions.setMaximumSize(new Dimension(22, 22));
        addBuildOptions.setPreferredSize(new Dimension(22, 22));
        addBuildOptions.setToolTipText("Add build option");
        addBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Index 0 counts as "no make chosen", so the first entry of vehicleMake is
                    // never passed on as a real make. Focus moves to the combo before the modal
                    // error opens.
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle make", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Same rule for the model. It is only checked once a make has passed, so the
                    // user is told about one missing choice at a time.
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle model", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Each ID is looked up from the displayed name at click time, so both ID
                    // lookups see the current selection. Any lookup failure lands in the catch
                    // below.
                    long vehicleMakeID = getVehicleMakeID((String) vehicleMake.getSelectedItem());
                    long vehicleModelID = getVehicleModelID((String) vehicleModel.getSelectedItem());

                    buildOptions.add(vehicleMakeID, vehicleModelID);

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        deleteBuildOptions.setMaximumSize(new Dimension(22, 22));
        deleteBuildOptions.setPreferredSize(new Dimension(22, 22));
        deleteBuildOptions.setToolTipText("Delete build option");
        deleteBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Failures from delete() are reported in a dialog rather than thrown out of
                    // the event handler.
                    buildOptions.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(addBuildOptions);
        controlPanel.add(deleteBuildOptions);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BorderLayout(0, 5));
        optionsPanel.add(controlPanel, BorderLayout.NORTH);
        // WEST keeps the option list at its preferred width instead of stretching it across the
        // tab.
        optionsPanel.add(buildOptions, BorderLayout.WEST);
        optionsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

        return optionsPanel;
    }

    private JPanel setupSeatingBuildOptions() {
        addSeatingBuildOptions.setMaximumSize(new Dimension(22, 22));
        addSeatingBuildOptions.setPreferredSize(new Dimension(22, 22));
        addSeatingBuildOptions.setToolTipText("Add build option");
        // This mirrors the build-tab handler but adds to seatingBuildOptions. Both tabs use the
        // same make and model selection, so any change to the validation must be made in both
        // handlers.
        addSeatingBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle make", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog, "Select a vehicle model", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    long vehicleMakeID = getVehicleMakeID((String) vehicleMake.getSelectedItem());
                    long vehicleModelID = getVehicleModelID((String) vehicleModel.getSelectedItem());

                    seatingBuildOptions.add(vehicleMakeID, vehicleModelID);

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });


        deleteSeatingBuildOptions.setMaximumSize(new Dimension(22, 22));
        deleteSeatingBuildOptions.setPreferredSize(new Dimension(22, 22));
        deleteSeatingBuildOptions.setToolTipText("Delete build option");
        deleteSeatingBuildOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    seatingBuildOptions.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(addSeatingBuildOptions);
        controlPanel.add(deleteSeatingBuildOptions);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BorderLayout(0, 5));
        optionsPanel.add(controlPanel, BorderLayout.NORTH);
        optionsPanel.add(seatingBuildOptions, BorderLayout.WEST);
        optionsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

        return optionsPanel;
    }


}
