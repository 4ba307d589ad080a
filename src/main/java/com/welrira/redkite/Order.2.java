package com.welrira.redkite;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import net.tplusplus.van.desktop.VanDesktopPane;
import net.tplusplus.van.listeners.VanPlanListener;

/**
 * Panel for one order, split into requirements, vehicle, seating plan with upholstery, and quotes.
 * requirementNotes, seatingPlan, quotes and vehiclePanel are not created here, so they must be
 * assigned before the matching setup method runs.
 */
class Order extends JPanel {
    private EscapeDialog parentDialog;
    private JComboBox vehicleMake = new JComboBox();
    private JComboBox vehicleModel = new JComboBox();

    // Requirements tab
    private OrderRequirementHTMLEditor requirementNotes;

    // Vehicle tab
    private JButton getVehicle = new JButton("Choose");

    // Seating Plan tab
    private JComboBox standardSeatingPlan = new JComboBox();
    private VanDesktopPane seatingPlan;    // seating plan
    private String blankSeatingPlanText = "";
    private boolean seatingPlanModified = false;    // true if seating plan modified

    // Upholstery tab
    private JComboBox floorType = new JComboBox(Params.floorTypes);
    private TextField floorTypeComment = new TextField(25);
    private JComboBox softTrimType = new JComboBox(Params.softTrimTypes);
    private TextField softTrimTypeComment = new TextField(25);
    private JCheckBox seatbelts = new JCheckBox(" Seatbelts - Black", false);
    private JCheckBox headrests = new JCheckBox(" Headrests - Grey P.U. (Fixed)",
            false);
    private JCheckBox hardbacksToAllRearSeats = new JCheckBox(
            " Hardbacks to all rear seats");
    private JCheckBox armrestToSeatOne = new JCheckBox(" Armrest to seat no. 1", false);
    private TextArea seatingAndUpholsteryNotes = new TextArea(5, 5);
    private NumberField totalSeats = new NumberField(3);
    private NumberField wheelchairSpaces = new NumberField(3);

    // Quotes tab
    private OrderQuotes quotes;

    private JPanel vehiclePanel;    // panel containing the vehicle selection UI

    private JPanel setupRequirementsPanel() {

        // The small preferred size lets the surrounding BorderLayout and scroll pane decide the
        // editor's size, rather than the editor's content.
        requirementNotes.setPreferredSize(new Dimension(10, 10));
        JScrollPane requirementNotesPane = new JScrollPane(requirementNotes);

        JPanel requirementNotesPanel = new JPanel();
        requirementNotesPanel.add(requirementNotesPane);

        JPanel requirementsPanel = new JPanel();
        requirementsPanel.setLayout(new BorderLayout(5, 5));
        requirementsPanel.add(requirementNotesPane, BorderLayout.CENTER);
        requirementsPanel.setBorder(new EmptyBorder(10,10,10,10));

        return requirementsPanel;
    }

    private JPanel setupVehiclePanel() {
        getVehicle.setPreferredSize(new Dimension(80, 22));
        getVehicle.setToolTipText("Choose a stock vehicle");
        getVehicle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseAVehicle();
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(getVehicle);
        controlPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel vehiclePanel = new JPanel();
        vehiclePanel.setLayout(new BorderLayout());
        vehiclePanel.add(controlPanel, BorderLayout.NORTH);
        // this.vehiclePanel is the field, not the local of the same name declared above; it fills
        // the area below the Choose button.
        vehiclePanel.add(this.vehiclePanel, BorderLayout.CENTER);

        return vehiclePanel;
    }

    private JPanel setupSeatingPlanPanel() {

        // seating plan panel
        seatingPlan.setPreferredSize(new Dimension(580, 440));

        seatingPlan.addVanPlanListener(new VanPlanListener() {
            // These counters start at zero when the listener is registered, so they only reflect
            // add and remove events received after that point.
            private int disabledSeats, doubleSeats, singleSeats,
                    removableDoubleSeats, removableSingleSeats, tailLifts,
                    slidingDoors, openingDoors;

            // Rewrites both read-only fields from the counters after every add or remove, so they
            // always show the latest totals.
            public void printContents() {

                int numFrontPassengerSeats =
                        seatingPlan.getNumFrontPassengerSeats();

                // Total includes the driver, matching the "(inc driver)" label: doubles count two,
                // singles one, plus front passenger seats and one. For example, 3 doubles, 1
                // removable double, 2 singles, no removable singles and 1 front passenger seat
                // give 6 + 2 + 2 + 0 + 1 + 1 = 12.
                totalSeats.setNumber(doubleSeats * 2 +
                        removableDoubleSeats * 2 +
                        singleSeats + removableSingleSeats +
                        numFrontPassengerSeats + 1);
                // Each disabled seat counts as one wheelchair space.
                wheelchairSpaces.setNumber(disabledSeats);
            }

            public void disabledSeatAdded() {
                disabledSeats++;
                printContents();
            }

            public void disabledSeatRemoved() {
                disabledSeats--;
                printContents();
            }

            public void doubleSeatAdded() {
                doubleSeats++;
                printContents();
            }

            public void doubleSeatRemoved() {
                doubleSeats--;
                printContents();
            }

            public void openingDoorAdded() {
                openingDoors++;
                printContents();
            }

            public void openingDoorRemoved() {
                openingDoors--;
                printContents();
            }

            public void removableDoubleSeatAdded() {
                removableDoubleSeats++;
                printContents();
            }

            public void removableDoubleSeatRemoved() {
                removableDoubleSeats--;
                printContents();
            }

            public void removableSingleSeatAdded() {
                removableSingleSeats++;
                printContents();
            }

            public void removableSingleSeatRemoved() {
                removableSingleSeats--;
                printContents();
            }

            public void singleSeatAdded() {
                singleSeats++;
                printContents();
            }

            public void singleSeatRemoved() {
                singleSeats--;
                printContents();
            }

            public void slidingDoorAdded() {
                slidingDoors++;
                printContents();
            }

            public void slidingDoorRemoved() {
                slidingDoors--;
                printContents();
            }

            public void tailLiftAdded() {
                tailLifts++;
                printContents();
            }

            public void tailLiftRemoved() {
                tailLifts--;
                printContents();
            }

            // Only ever set to true here; nothing in this class clears it.
            public void stateChanged() {
                seatingPlanModified = true;
            }
        });

        // save this for later
        blankSeatingPlanText = seatingPlan.getSavedLayout();

        // top panel
        standardSeatingPlan.setEditable(false);
        standardSeatingPlan.setBackground(Color.white);
        Font f = standardSeatingPlan.getFont();
        standardSeatingPlan.setFont(f.deriveFont(Font.PLAIN));
        // JComboBox fires this on programmatic selection changes as well as user ones. Any failure
        // while loading is shown to the user instead of propagating out of the event handler.
        standardSeatingPlan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    loadStandardSeatingPlan();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentDialog, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel standardSeatingPlanPanel = new JPanel();
        standardSeatingPlanPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        standardSeatingPlanPanel.add(new JLabel("Standard seating plan: "));
        standardSeatingPlanPanel.add(standardSeatingPlan);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        // These controls come from seatingPlan itself, so they act directly on the plan shown
        // below them.
        controlPanel.add(seatingPlan.getVanSelector());
        controlPanel.add(new JLabel("    "));
        controlPanel.add(seatingPlan.getGridLinesButton());
        controlPanel.add(seatingPlan.getGridLinesSlider());
        controlPanel.add(seatingPlan.getSnapToGridButton());

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 5));
        topPanel.add(standardSeatingPlanPanel, BorderLayout.NORTH);
        topPanel.add(controlPanel, BorderLayout.SOUTH);
        topPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        JPanel seatingPlanPanel = new JPanel();
        seatingPlanPanel.setLayout(new BorderLayout());
        seatingPlanPanel.add(topPanel, BorderLayout.NORTH);
        seatingPlanPanel.add(seatingPlan, BorderLayout.CENTER);
        seatingPlanPanel.setBorder(new EmptyBorder(0, 10, 5, 10));

        JTabbedPane seatingAndUpholsteryPane = new JTabbedPane();
        // Places the Seating Plan and Upholstery tabs down the right edge, leaving the full width
        // for the plan.
        seatingAndUpholsteryPane.setTabPlacement(JTabbedPane.RIGHT);
        seatingAndUpholsteryPane.add("Seating Plan", seatingPlanPanel);
        seatingAndUpholsteryPane.add("Upholstery", setupUpholsteryPanel());

        JPanel seatingAndUpholsteryPanel = new JPanel();
        seatingAndUpholsteryPanel.setLayout(new BorderLayout());
        seatingAndUpholsteryPanel.add(seatingAndUpholsteryPane, BorderLayout.CENTER);

        return seatingAndUpholsteryPanel;
    }

    private JPanel setupUpholsteryPanel() {
        // Both values come from the seating plan listener, so the user cannot type into them.
        totalSeats.setEditable(false);
        wheelchairSpaces.setEditable(false);

        floorType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The comment field can be edited only while the entry at index 2 of
                // Params.floorTypes is selected. Reordering that array changes which choice
                // unlocks it.
                if (floorType.getSelectedIndex() == 2) {
                    floorTypeComment.setEditable(true);
                } else {
                    floorTypeComment.setEditable(false);
                }
            }
        });

        softTrimType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Same rule as the floor type: index 5 of Params.softTrimTypes unlocks the comment
                // field.
                if (softTrimType.getSelectedIndex() == 5) {
                    softTrimTypeComment.setEditable(true);
                } else {
                    softTrimTypeComment.setEditable(false);
                }
            }
        });

        JPanel numberOfSeatsPanel = new JPanel();
        numberOfSeatsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        numberOfSeatsPanel.add(totalSeats);
        numberOfSeatsPanel.add(new JLabel(" (inc driver)   Wheelchair spaces: "));
        numberOfSeatsPanel.add(wheelchairSpaces);

        JPanel floorTypePanel = new JPanel();
        floorTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        floorTypePanel.add(floorType);
        floorTypePanel.add(new JLabel("  "));
        floorTypePanel.add(floorTypeComment);

        JPanel softTrimTypePanel = new JPanel();
        softTrimTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        softTrimTypePanel.add(softTrimType);
        softTrimTypePanel.add(new JLabel("  "));
        softTrimTypePanel.add(softTrimTypeComment);

        JPanel labelsPanel = new JPanel();
        // Labels and fields sit in two parallel three-row grids, so the rows must stay in the same
        // order. The larger label gap keeps each label level with its taller field row.
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 8));
        labelsPanel.add(new JLabel(" Total seats: "));
        labelsPanel.add(new JLabel(" Floor type: "));
        labelsPanel.add(new JLabel(" Soft trim & vinyl: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 2));
        fieldsPanel.add(numberOfSeatsPanel);
        fieldsPanel.add(floorTypePanel);
        fieldsPanel.add(softTrimTypePanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(labelsPanel);
        topPanel.add(fieldsPanel);

        JPanel seatbeltsAndHeadrestsPanel = new JPanel();
        seatbeltsAndHeadrestsPanel.setLayout(new GridLayout(2, 0, 0, 0));
        seatbeltsAndHeadrestsPanel.add(seatbelts);
        seatbeltsAndHeadrestsPanel.add(headrests);
        seatbeltsAndHeadrestsPanel.setBorder(new TitledBorder("Seat belts / Headrests"));

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridLayout(2, 0, 0, 0));
        optionsPanel.add(hardbacksToAllRearSeats);
        optionsPanel.add(armrestToSeatOne);
        optionsPanel.setBorder(new TitledBorder("Options"));

        Box workBox = Box.createVerticalBox();
        Box topBox = Box.createHorizontalBox();
        Box seatbeltsAndHeadrestsBox = Box.createHorizontalBox();
        Box optionsBox = Box.createHorizontalBox();

        topBox.add(topPanel);
        seatbeltsAndHeadrestsBox.add(seatbeltsAndHeadrestsPanel);
        optionsBox.add(optionsPanel);
        workBox.add(topBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(seatbeltsAndHeadrestsBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(optionsBox);

        seatingAndUpholsteryNotes.setLineWrap(true);
        seatingAndUpholsteryNotes.setWrapStyleWord(true);
        JScrollPane seatingAndUpholsteryNotesPane =
                new JScrollPane(seatingAndUpholsteryNotes);
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(seatingAndUpholsteryNotesPane, BorderLayout.CENTER);
        notesPanel.setBorder(new TitledBorder("Notes / Special Instructions"));

        JPanel upholsteryPanel = new JPanel();
        upholsteryPanel.setLayout(new BorderLayout(0, 10));
        upholsteryPanel.add(workBox, BorderLayout.NORTH);
        upholsteryPanel.add(notesPanel, BorderLayout.CENTER);
        upholsteryPanel.setBorder(new EmptyBorder(10, 5, 5, 5));

        return upholsteryPanel;
    }

    private JPanel setupQuotesPanel() {
        JButton add = new JButton(Images.addIcon);
        // Maximum and preferred sizes are both set, so the icon button stays 22x22 in any layout.
        add.setMaximumSize(new Dimension(22, 22));
        add.setPreferredSize(new Dimension(22, 22));
        add.setToolTipText("Add");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Index 0 is treated as "nothing chosen". Both checks return before the order
                    // is saved, so nothing is saved or added until a make and a model are
                    // selected.
                    if (vehicleMake.getSelectedIndex() == 0) {
                        vehicleMake.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog,
                                "Select a vehicle make", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vehicleModel.getSelectedIndex() == 0) {
                        vehicleModel.requestFocus();
                        JOptionPane.showMessageDialog(parentDialog,
                                "Select a vehicle model", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // save this order first
                    actionSave();

                    // set the vehicle make and model in quote
                    quotes.setVehicleMakeID(
                            getVehicleMakeID(
                                    (String)vehicleMake.getSelectedItem()));
                    // The IDs are looked up from the displayed names. This runs only after the
                    // save above has succeeded.
                    quotes.setVehicleModelID(
                            getVehicleModelID(
                                    (String)vehicleModel.getSelectedItem()));

                    // add the quote
                    quotes.add();
                } catch (Exception e) {
                    // A failure in the save, an ID lookup or quotes.add() lands here. The steps
                    // after it are skipped, but a save that already completed is not undone.
                    JOptionPane.showMessageDialog(parentDialog,
                            e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton delete = new JButton(Images.deleteIcon);
        delete.setMaximumSize(new Dimension(22, 22));
        delete.setPreferredSize(new Dimension(22, 22));
        delete.setToolTipText("Delete");
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    quotes.delete();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentDialog,
                            e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(add);
        controlPanel.add(delete);
        controlPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel quotesPanel = new JPanel();
        quotesPanel.setLayout(new BorderLayout(0, 5));
        quotesPanel.add(controlPanel, BorderLayout.NORTH);
        quotesPanel.add(quotes, BorderLayout.CENTER);

        return quotesPanel;
    }

}
