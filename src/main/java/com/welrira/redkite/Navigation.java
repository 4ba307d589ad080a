/*
 * Builds the main window's menu bar, toolbar, status bar and a card panel holding one component
 * per registered screen, and routes each shared command to whichever screen is showing. The
 * constructor runs its steps in a fixed order: icons, actions, screen registry, menus, toolbar,
 * status bar, cards, then the Title screen. Commands such as find, save or delete look up a public
 * method of that name on the current screen object by reflection, and a missing method is ignored.
 * Save and delete end with a commit or rollback on the db connection. Navigation clears the old
 * screen, shows the new card, enables the actions that screen lists and calls its init method.
 */
package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Holds the navigation state. currentScreen, currentApplicationScreen and thisScreen are assigned
 * together, and only in showScreen, so every action method below works on the screen that was last
 * shown.
 */
public class Navigation {
  /**
   * Holds one card per registered screen, each added under its registry key, so
   * navigationLayout.show can select a card by that same key.
   */
  private JPanel navigationPanel = new JPanel();
  private JMenuBar menuBar = null;
  private JToolBar toolBar = null;
  private JToolBar statusBar = null;
  private CardLayout navigationLayout = new CardLayout();

  // the current screen
  private Object currentScreen;
  /**
   * Registry entry of the screen last shown, returned by getCurrentApplicationScreen; its screen
   * object is the one held in currentScreen.
   */
  private ApplicationScreen currentApplicationScreen;

  // the name of the current screen
  private String thisScreen;

  // the screens to return to when closing
  private Vector<String> screenStack = new Vector<String>();

  // the application screens
  private Hashtable<String, ApplicationScreen> applicationScreens = new Hashtable<String, ApplicationScreen>();

  /**
   * Shared command actions, each forwarding to the matching action method below. One instance
   * backs both a menu item and a toolbar button, so setEnabledActions toggles both at once. They
   * must exist before applicationScreens runs, because each screen's action array copies these
   * field values at the moment it is built.
   */
  public AbstractAction closeAction;
  public AbstractAction clearAction;
  public AbstractAction clearFilterAction;
  public AbstractAction findAction;
  public AbstractAction saveAction;
  public AbstractAction printAction;
  public AbstractAction printPreviewAction;
  public AbstractAction addAction;
  public AbstractAction deleteAction;
  public AbstractAction helpContentsAction;
  public AbstractAction screenHelpAction;
  public AbstractAction exportToExcelAction;
  public AbstractAction chartAction;
  public AbstractAction emailAction;

  /**
   * Editing actions from the utils package. setEnabledActions never touches them, so switching
   * screens leaves their enabled state as it was.
   */
  public ClearAllAction clearAllAction;
  public SelectAllAction selectAllAction;
  public CutAction cutAction;
  public CopyAction copyAction;
  public PasteAction pasteAction;

  /**
   * Read-only status bar fields, styled and laid out in createStatusBar; setStatus writes into
   * statusMessage.
   */
  public TextField statusMessage = new TextField();
  public TextField userId = new TextField();
  public TextField userType = new TextField();
  public TextField environment = new TextField();
  /**
   * Starts unchecked. createSecurityMenu sets its state from Params.securityEnabled before adding
   * it to the Security menu, and its listener keeps Params in step when the user toggles it.
   */
  public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security", false);

  /**
   * Replaced on each createMenuBar call. setMenuItemAccelerator appends one three-element vector
   * per item it handles: the pipe-separated path, such as File|Database|Export database, then the
   * menu name and the item name.
   */
  public Vector<Object> configurableAcceleratorMenuItems = null;
  /**
   * Filled the same way by setMenuItemAccess, so it lists only the items that go through access
   * checking; items built from the shared actions, and items such as Menu shortcuts, Refresh, Exit
   * and About, are absent.
   */
  public Vector<Vector> configurableAccessMenuItems = null;
  /**
   * One MenuItemHelpTopic per item passed to setMenuItemHelp, carrying its help page, menu name,
   * item name and pipe-separated path.
   */
  public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

  /**
   * The order of calls matters. applicationScreens puts the action fields into each screen's
   * array, so createActions must run first or the arrays would hold nulls. createMenuBar looks up
   * help pages through getScreenHelpURL, which needs the registry filled. createNavigationPanel
   * needs the registry before any card can be shown. Images.loadImages comes first because the
   * actions, menus and toolbar read Images fields.
   */
  public Navigation() {
    // load the icons etc.
    Images.loadImages();

    // create the actions
    createActions();

    // setup the passed screens
    applicationScreens();

    // create the menu bar
    createMenuBar();

    // create the tool bar
    createToolBar();

    // create the status bar
    createStatusBar();

    // create the navigation screen
    createNavigationPanel();

    // Starts on the Title screen without pushing onto the stack. currentScreen is still null here,
    // so actionClear returns at once and no save prompt appears. Params.frame must already exist,
    // since showScreen sets its title.
    navigateTo("Title", false);
  }

  /**
   * Adds every registered screen object as a card named by its registry key. Hashtable enumeration
   * order is unspecified, but cards are shown by name, so the order only decides which card is
   * visible before the constructor's navigateTo runs.
   */
  private void createNavigationPanel() {
    // initialize the navigation screen
    navigationPanel.setLayout(navigationLayout);

    Enumeration screens = applicationScreens.keys();

    // Each screen object must be a Component, since the cast below throws ClassCastException
    // otherwise; a null screen object fails when added to the panel.
    while (screens.hasMoreElements()) {
      // get the screen name
      String screenName = (String) screens.nextElement();

      // get the application screen
      ApplicationScreen screen = applicationScreens.get(screenName);

      // get the screen object
      Component screenObject = (Component) screen.getScreenObject();

      // add the screen object to the navigation panel
      navigationPanel.add(screenObject, screenName);
    }
  }

  /**
   * Builds the Title card: a white panel with the title image in a label placed at
   * BorderLayout.CENTER, so the label takes all the free space and the image stays centred as the
   * window is resized.
   */
  private JPanel setupTitleScreen() {
    JPanel titlePanel = new JPanel();

    titlePanel.setLayout(new BorderLayout());
    titlePanel.setBackground(Color.WHITE);

    titlePanel.add(new JLabel(Images.titleIcon), BorderLayout.CENTER);

    return titlePanel;
  }

  /**
   * Registers every screen under the key that navigateTo, the menus and getScreenHelpURL use. Each
   * entry pairs the screen object with its window title suffix, its help page and the actions
   * enabled while it shows. Key and title can differ, such as key User Details with title System
   * Users, and callers must pass the key. Screen objects are built once here and reused on every
   * visit, so a screen keeps its state between visits until clear runs.
   */
  private void applicationScreens() {

    // created the title screen
    JPanel titlePanel = setupTitleScreen();

    // Title lists no actions and no help page, so while it shows only Help topics stays enabled
    // among the shared actions.
    ApplicationScreen titleScreen = new ApplicationScreen(
      titlePanel,
      "Red Kite",
      null,
      new AbstractAction[] {
      }
    );

    applicationScreens.put("Title", titleScreen);

    // The action list only sets what the user can trigger from the menus and toolbar. navigateTo
    // still calls clear and init by reflection on every screen, whatever its list holds, so a
    // screen like this one without clearAction is still cleared on leaving if it has a public
    // clear method.
    ApplicationScreen menuAcceleratorsScreen = new ApplicationScreen(
      new MenuAccelerators(),
      "Menu Accelerators",
      "MenuAccelerators.html",
      new AbstractAction[] {
        closeAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Menu Accelerators", menuAcceleratorsScreen);

    ApplicationScreen userTypeScreen = new ApplicationScreen(
      new UserType(),
      "User Types",
      "UserType.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        saveAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("User Types", userTypeScreen);

    ApplicationScreen userDetailsScreen = new ApplicationScreen(
      new UserDetails(),
      "System Users",
      "UserDetails.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        saveAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("User Details", userDetailsScreen);

    ApplicationScreen menuAccessScreen = new ApplicationScreen(
      new MenuAccess(),
      "Menu Access",
      "MenuAccess.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        saveAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Menu Access", menuAccessScreen);

    ApplicationScreen loggedOnUsersScreen = new ApplicationScreen(
      new LoggedOnUsers(),
      "Logged On Users",
      "LoggedOnUsers.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Logged On Users", loggedOnUsersScreen);

    ApplicationScreen parameterDetailsScreen = new ApplicationScreen(
      new ParameterDetails(),
      "System Parameters",
      "SystemParameters.html",
      new AbstractAction[] {
        closeAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Parameter Details", parameterDetailsScreen);

    ApplicationScreen parametersScreen = new ApplicationScreen(
      new Parameters(),
      "Parameters",
      "Parameters.html",
      new AbstractAction[] {
        closeAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Parameters", parametersScreen);

    ApplicationScreen rflClassificationTypeScreen = new ApplicationScreen(
      new RFLClassificationType(),
      "RFL Classification Types",
      "RFLClassificationType.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("RFL Classification Types", rflClassificationTypeScreen);

    ApplicationScreen vehicleMakeScreen = new ApplicationScreen(
      new VehicleMake(),
      "Vehicle Makes",
      "VehicleMake.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Vehicle Makes", vehicleMakeScreen);

    ApplicationScreen vehicleModelScreen = new ApplicationScreen(
      new VehicleModel(),
      "Vehicle Models",
      "VehicleModel.html",
      new AbstractAction[] {
        closeAction,
        clearFilterAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Vehicle Models", vehicleModelScreen);

    ApplicationScreen vehicleBodyTypeScreen = new ApplicationScreen(
      new VehicleBodyType(),
      "Vehicle Body Types",
      "VehicleBodyType.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Vehicle Body Types", vehicleBodyTypeScreen);

    ApplicationScreen orderStatusScreen = new ApplicationScreen(
      new OrderStatus(),
      "Order Status",
      "OrderStatus.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Order Status", orderStatusScreen);

    ApplicationScreen customerTypeScreen = new ApplicationScreen(
      new CustomerType(),
      "Customer Type",
      "CustomerType.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Customer Type", customerTypeScreen);

    ApplicationScreen enquirySourceScreen = new ApplicationScreen(
      new EnquirySource(),
      "Enquiry Source",
      "EnquirySource.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        saveAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Enquiry Source", enquirySourceScreen);

    ApplicationScreen standardLetterScreen = new ApplicationScreen(
      new StandardLetter(),
      "Standard Letters",
      "StandardLetter.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        findAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Standard Letters", standardLetterScreen);

    // The three vehicle screens are separate Vehicles instances, each built with its own stock
    // type constant, so each keeps its own state and has its own card and help page.
    ApplicationScreen pipelineVehiclesScreen = new ApplicationScreen(
      new Vehicles(Vehicle.stockType_PIPELINE),
      "Pipeline Vehicles",
      "PipelineVehicles.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Pipeline Vehicles", pipelineVehiclesScreen);

    // Same Vehicles class as the pipeline screen, built with the in-stock constant; navigation
    // tells the three apart only by their registry keys.
    ApplicationScreen stockVehiclesScreen = new ApplicationScreen(
      new Vehicles(Vehicle.stockType_INSTOCK),
      "Stock Vehicles",
      "StockVehicles.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Stock Vehicles", stockVehiclesScreen);

    ApplicationScreen soldVehiclesScreen = new ApplicationScreen(
      new Vehicles(Vehicle.stockType_SOLD),
      "Sold Vehicles",
      "SoldVehicles.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Sold Vehicles", soldVehiclesScreen);

    ApplicationScreen customersScreen = new ApplicationScreen(
      new Customers(),
      "Customers & Prospects",
      "Customers.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Customers", customersScreen);

    ApplicationScreen ordersScreen = new ApplicationScreen(
      new Orders(),
      "Orders & Enquiries",
      "Orders.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        addAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Orders", ordersScreen);

    ApplicationScreen productionScheduleScreen = new ApplicationScreen(
      new ProductionSchedule(),
      "Production Schedule",
      "ProductionSchedule.html",
      new AbstractAction[] {
        closeAction,
        saveAction,
        clearFilterAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Production Schedule", productionScheduleScreen);

    // Reuses the object already held in Params.emailQueue instead of creating one, so this card
    // shows the same instance that other code reaches through Params. It must be non-null by this
    // point, because createNavigationPanel adds it as a card.
    ApplicationScreen emailQueueScreen = new ApplicationScreen(
      Params.emailQueue,
      "Email Queue",
      "EmailQueue.html",
      new AbstractAction[] {
        closeAction,
        findAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Email Queue", emailQueueScreen);

    ApplicationScreen tasksScreen = new ApplicationScreen(
      new Tasks(),
      "Tasks",
      "Tasks.html",
      new AbstractAction[] {
        closeAction,
        clearAction,
        clearFilterAction,
        findAction,
        deleteAction,
        screenHelpAction
      }
    );

    applicationScreens.put("Tasks", tasksScreen);
  }

  /**
   * Creates every shared action. The anonymous ones only forward to the action methods below, so
   * all behaviour lives in those methods and these objects carry just the label, icon and enabled
   * flag.
   */
  private void createActions() {
    closeAction = new AbstractAction("Close", Images.closeIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionClose();
      }
    };

    clearAction = new AbstractAction("Clear", Images.clearIcon) {
      public void actionPerformed(ActionEvent e) {
        // The Clear command passes true, so unsaved changes are offered for saving before the
        // screen is cleared.
        Navigation.this.actionClear(true);
      }
    };

    clearFilterAction = new AbstractAction("Clear filter", Images.clearFilterIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionClearFilter();
      }
    };

    findAction = new AbstractAction("Find", Images.findIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionFind();
      }
    };

    saveAction = new AbstractAction("Save", Images.saveIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionSave();
      }
    };

    printAction = new AbstractAction("Print", Images.printIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionPrint();
      }
    };

    printPreviewAction = new AbstractAction("Print preview", Images.previewIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionPrintPreview();
      }
    };

    addAction = new AbstractAction("Add record", Images.addIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionAdd();
      }
    };

    deleteAction = new AbstractAction("Delete record", Images.deleteIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionDelete();
      }
    };

    helpContentsAction = new AbstractAction("Help topics", Images.helpContentsIcon) {
      public void actionPerformed(ActionEvent e) {
        // Passing Contents makes actionHelp skip the registry lookup and open the Help window with
        // a null page.
        Navigation.this.actionHelp("Contents");
      }
    };

    screenHelpAction = new AbstractAction("Help using this screen", Images.screenHelpIcon) {
      public void actionPerformed(ActionEvent e) {
        // Reads thisScreen when clicked, so help follows whichever screen is showing. The action
        // is disabled on Title, whose registry entry has no help page, so it is only reachable
        // from screens that have one.
        Navigation.this.actionHelp(Navigation.this.thisScreen);
      }
    };

    exportToExcelAction = new AbstractAction("Export to Excel", Images.excelIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionExportToExcel();
      }
    };

    chartAction = new AbstractAction("Chart", Images.chartIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionChart();
      }
    };

    emailAction = new AbstractAction("Email", Images.emailIcon) {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.actionEmail();
      }
    };

    // These take only an icon; their labels and behaviour come from the utils classes.
    cutAction = new CutAction(Images.cutIcon);
    copyAction = new CopyAction(Images.copyIcon);
    pasteAction = new PasteAction(Images.pasteIcon);

    clearAllAction = new ClearAllAction();
    selectAllAction = new SelectAllAction();
  }

  /**
   * Builds the ten top-level menus in bar order. The three configurable vectors are replaced
   * before any menu is built, so a second call starts from empty lists instead of appending
   * duplicates. Being public, it can run again after the constructor, but it only assigns a new
   * JMenuBar to the field; a caller that wants the new bar must fetch it through getMenuBar.
   */
  public void createMenuBar() {
    JMenuItem menuItem = null;

    configurableAcceleratorMenuItems = new Vector<Object>();
    // Runs right after each vector is created and before any menu item is built; the item builders
    // then read Params.menuItemAccelerators and Params.menuItemAccess while matching items.
    Params.setupMenuItemAccelerators();

    configurableAccessMenuItems = new Vector<Vector>();
    Params.setupMenuItemAccess();

    menuItemHelpTopics = new Vector<MenuItemHelpTopic>();

    menuBar = new JMenuBar();

    JMenu fileMenu = createFileMenu();
    JMenu editMenu = createEditMenu();
    JMenu viewMenu = createViewMenu();
    JMenu setupMenu = createSetupMenu();
    JMenu vehiclesMenu = createVehiclesMenu();
    JMenu customersMenu = createCustomersMenu();
    JMenu ordersMenu = createOrdersMenu();
    JMenu tasksMenu = createTasksMenu();
    JMenu reportsMenu = createReportsMenu();
    JMenu helpMenu = createHelpMenu();

    // Only for Windows XP with the Windows look and feel. The bar and each menu get the background
    // of a freshly made JPanel, which is the default panel colour of the current look and feel.
    if (Params.opSystem == Params.OS_WINDOWS_XP && Params.applicationLF == Params.WINDOWS_LF) {
      Color menuColour = (new JPanel()).getBackground();

      menuBar.setBackground(menuColour);
      fileMenu.setBackground(menuColour);
      editMenu.setBackground(menuColour);
      viewMenu.setBackground(menuColour);
      setupMenu.setBackground(menuColour);
      vehiclesMenu.setBackground(menuColour);
      customersMenu.setBackground(menuColour);
      ordersMenu.setBackground(menuColour);
      tasksMenu.setBackground(menuColour);
      reportsMenu.setBackground(menuColour);
      helpMenu.setBackground(menuColour);
    }

    // Menus appear left to right in the order they are added here.
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(viewMenu);
    menuBar.add(setupMenu);
    menuBar.add(vehiclesMenu);
    menuBar.add(customersMenu);
    menuBar.add(ordersMenu);
    menuBar.add(tasksMenu);
    menuBar.add(reportsMenu);
    menuBar.add(helpMenu);
  }

  // create the File menu

  private JMenu createFileMenu() {
    // The items above the Database submenu come from the shared actions, so their enabled state
    // follows setEnabledActions. Their accelerators are fixed in this method and never pass
    // through setMenuItemAccelerator, so they are not in the configurable lists.
    JMenuItem menuItem = null;

    // create the File menu

    JMenu fileMenu = new JMenu("File");

    fileMenu.setMnemonic(KeyEvent.VK_F);

    // create the Clear menu

    menuItem = fileMenu.add(clearAction);

    menuItem.setMnemonic(KeyEvent.VK_L);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK)); // Ctrl+L

    // create the Clear filter menu

    menuItem = fileMenu.add(clearFilterAction);

    menuItem.setMnemonic(KeyEvent.VK_T);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK)); // Ctrl+T

    // create the Find menu

    menuItem = fileMenu.add(findAction);

    menuItem.setMnemonic(KeyEvent.VK_F);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK)); // Ctrl+F

    // create the Close menu

    menuItem = fileMenu.add(closeAction);

    menuItem.setMnemonic(KeyEvent.VK_C);
    // Close takes mnemonic C but Shift+Escape as its accelerator; like the other fixed keys, it
    // only fires while closeAction is enabled.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_MASK)); // Shift+ESC

    // add separator to the File menu

    fileMenu.add(new JSeparator());

    // create the Save menu

    menuItem = fileMenu.add(saveAction);

    menuItem.setMnemonic(KeyEvent.VK_S);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK)); // Ctrl+S

    // create the Print menu

    menuItem = fileMenu.add(printAction);

    menuItem.setMnemonic(KeyEvent.VK_P);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK)); // Ctrl+P

    // create the Print preview menu

    menuItem = fileMenu.add(printPreviewAction);

    menuItem.setMnemonic(KeyEvent.VK_W);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)); // Ctrl+R

    // add separator to the File menu

    fileMenu.add(new JSeparator());

    // create the Database menu

    menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));

    // fileMenu.add returns the submenu itself, since a JMenu is a JMenuItem, so the icon is set on
    // the Database entry.
    menuItem.setIcon(Images.databaseIcon);

    // add separator to the File menu

    fileMenu.add(new JSeparator());

    // create the Exit menu

    menuItem = fileMenu.add("Exit");

    menuItem.setMnemonic(KeyEvent.VK_X);
    // Exit is not a shared action and skips the access check, so it is never disabled by
    // setEnabledActions or by access rules. AppExit(true) logs out and closes the database
    // connections before the JVM stops.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK)); // Alt+F4
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.AppExit(true);
      }
    });

    // return the File menu

    return fileMenu;
  }

  // create the Database sub menu of the File menu

  private JMenu createDatabaseMenu(String parentMenu) {
    // parentMenu, here File, becomes the first part of each item's path, so Export database is
    // recorded as File|Database|Export database. Matching for accelerators and access still uses
    // only the menu name Database and the item name.
    JMenuItem menuItem = null;

    // create the Database menu

    JMenu databaseMenu = new JMenu("Database");

    databaseMenu.setMnemonic(KeyEvent.VK_D);

    // create the Export menu

    menuItem = databaseMenu.add("Export database");

    menuItem.setMnemonic(KeyEvent.VK_E);

    // Each configurable item gets the same three calls: its keystroke from Params, its enabled
    // state from the access rules, then its help topic entry.
    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("ExportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each click builds a new dialog; nothing here keeps a reference to it.
        new ExportDatabaseDialog();
      }
    });

    // create the Import menu

    menuItem = databaseMenu.add("Import database");

    menuItem.setMnemonic(KeyEvent.VK_I);

    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("ImportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new ImportDatabaseDialog();
      }
    });

    // add a separator to the Database menu

    databaseMenu.add(new JSeparator());

    // create the Clear down database menu

    menuItem = databaseMenu.add("Clear down database");

    menuItem.setMnemonic(KeyEvent.VK_C);

    setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp("DeleteDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new DeleteDatabaseDialog();
      }
    });

    // return the Database menu

    return databaseMenu;
  }

  // create the Edit menu

  private JMenu createEditMenu() {
    // Add and Delete record use shared actions with the fixed accelerators Ctrl+D and Ctrl+E, and
    // are enabled only on screens that list those actions.
    JMenuItem menuItem = null;

    // create the Edit menu

    JMenu editMenu = new JMenu("Edit");

    editMenu.setMnemonic(KeyEvent.VK_E);

    // create the Add record menu

    menuItem = editMenu.add(addAction);

    menuItem.setMnemonic(KeyEvent.VK_D);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK)); // Ctrl+D

    // create the Delete record menu

    menuItem = editMenu.add(deleteAction);

    menuItem.setMnemonic(KeyEvent.VK_E);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK)); // Ctrl+E

    // add separator to the Edit menu

    editMenu.add(new JSeparator());

    // create the Clear All menu

    menuItem = editMenu.add(clearAllAction);

    menuItem.setMnemonic(KeyEvent.VK_L);

    // create the Select All menu

    menuItem = editMenu.add(selectAllAction);

    menuItem.setMnemonic(KeyEvent.VK_A);

    // add separator to the Edit menu

    editMenu.add(new JSeparator());

    // create the Cut menu

    menuItem = editMenu.add(cutAction);

    menuItem.setMnemonic(KeyEvent.VK_T);

    // create the Copy menu

    menuItem = editMenu.add(copyAction);

    menuItem.setMnemonic(KeyEvent.VK_C);

    // create the Paste menu

    menuItem = editMenu.add(pasteAction);

    menuItem.setMnemonic(KeyEvent.VK_P);

    // add separator to the Edit menu

    editMenu.add(new JSeparator());

    // create the Menu Accelerators menu

    menuItem = editMenu.add("Menu shortcuts");

    menuItem.setMnemonic(KeyEvent.VK_M);

    // Menu shortcuts skips setMenuItemAccess, so access rules never disable it. Its help page is
    // read from the Menu Accelerators registry entry.
    setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Menu Accelerators"), editMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Navigates by the registry key Menu Accelerators, which differs from the item text Menu
        // shortcuts.
        Navigation.this.navigateTo("Menu Accelerators", true);
      }
    });

    // create the Change Password menu

    if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
      // Added only when security was on and the user was not SYSTEM at the moment the menu was
      // built. Toggling security later does not add or remove it until createMenuBar runs again.
      // It also skips setMenuItemAccess, so access rules never disable it.
      menuItem = editMenu.add("Change password");

      menuItem.setMnemonic(KeyEvent.VK_P);

      setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("ChangePassword.html", editMenu.getText(), menuItem.getText(), null);

      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Navigation.this.changePassword();
        }
      });
    }

    // return the Edit menu

    return editMenu;
  }

  // create the View menu

  private JMenu createViewMenu() {
    JMenuItem menuItem = null;

    // create the View menu

    JMenu viewMenu = new JMenu("View");

    viewMenu.setMnemonic(KeyEvent.VK_V);

    // create the Refresh menu

    menuItem = viewMenu.add("Refresh");

    menuItem.setMnemonic(KeyEvent.VK_F);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Refresh only repaints the frame; it does not reload any screen's data or call a method
        // on the current screen.
        Params.frame.repaint();
      }
    });

    // return the View menu

    return viewMenu;
  }

  // create the Setup menu

  private JMenu createSetupMenu() {
    JMenuItem menuItem = null;

    // create the Setup menu

    JMenu setupMenu = new JMenu("Setup");

    setupMenu.setMnemonic(KeyEvent.VK_S);

    // create the Security sub menu

    menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));

    // add separator to the Setup menu

    setupMenu.add(new JSeparator());

    // create the System configuration menu

    menuItem = setupMenu.add("System configuration");

    // Each Setup item below follows one pattern: a mnemonic, the three configuration calls with a
    // null parent, and a listener that navigates by registry key with addToStack true.
    menuItem.setMnemonic(KeyEvent.VK_C);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    // setMenuItemAccess may disable the item at once. The listener is still attached below, but a
    // disabled item does not fire it.
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    // getScreenHelpURL reads the page from the registry, so the menu entry and the screen help
    // action share one help page per screen. A key missing from the registry would throw here
    // while the menu is being built.
    setMenuItemHelp(getScreenHelpURL("Parameter Details"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // navigateTo with true prompts to save, clears the current screen and leaves the stack
        // holding only Title afterwards, so Close from System configuration returns to the Title
        // screen.
        Navigation.this.navigateTo("Parameter Details", true);
      }
    });

    // create the Parameters menu

    menuItem = setupMenu.add("Parameters");

    menuItem.setMnemonic(KeyEvent.VK_P);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Parameters"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Parameters", true);
      }
    });

    // add separator to the Setup menu

    setupMenu.add(new JSeparator());

    // create the RFL types menu

    menuItem = setupMenu.add("RFL classification types");

    menuItem.setMnemonic(KeyEvent.VK_R);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("RFL Classification Types"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("RFL Classification Types", true);
      }
    });

    // create the Vehicle makes menu

    menuItem = setupMenu.add("Vehicle makes");

    menuItem.setMnemonic(KeyEvent.VK_K);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Vehicle Makes"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Vehicle Makes", true);
      }
    });

    // create the Vehicle models menu

    menuItem = setupMenu.add("Vehicle models");

    menuItem.setMnemonic(KeyEvent.VK_D);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Vehicle Models"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Vehicle Models", true);
      }
    });

    // create the Vehicle body types menu

    menuItem = setupMenu.add("Vehicle body types");

    menuItem.setMnemonic(KeyEvent.VK_Y);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Vehicle Body Types"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Vehicle Body Types", true);
      }
    });

    // create the Customer types menu

    menuItem = setupMenu.add("Customer types");

    menuItem.setMnemonic(KeyEvent.VK_U);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Customer Type"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Customer Type", true);
      }
    });

    // create the Enquiry sources menu

    menuItem = setupMenu.add("Enquiry sources");

    menuItem.setMnemonic(KeyEvent.VK_Q);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Enquiry Source"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Enquiry Source", true);
      }
    });

    // create the Order status menu

    menuItem = setupMenu.add("Order status");

    menuItem.setMnemonic(KeyEvent.VK_O);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Order Status"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Order Status", true);
      }
    });

    // create the Standard letters menu

    menuItem = setupMenu.add("Standard letters");

    menuItem.setMnemonic(KeyEvent.VK_L);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Standard Letters"), setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Standard Letters", true);
      }
    });

    // add a separator to the Setup menu

    setupMenu.add(new JSeparator());

    // create the Update vehicle option price menu

    menuItem = setupMenu.add("Update vehicle option price(s)");

    menuItem.setMnemonic(KeyEvent.VK_V);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("UpdateVehicleOptionPrice.html", setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The two option-price items open dialogs instead of screens, so they take a literal help
        // page rather than one read from the registry.
        new UpdateVehicleOptionPriceDialog();
      }
    });

    // create the Update vehicle option part cost menu

    menuItem = setupMenu.add("Update vehicle option part cost(s)");

    menuItem.setMnemonic(KeyEvent.VK_A);

    setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("UpdateVehicleOptionPartCost.html", setupMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new UpdateVehicleOptionPartPriceDialog();
      }
    });

    // return the Setup menu

    return setupMenu;
  }

  // create the Security sub menu of the Setup menu

  private JMenu createSecurityMenu(String parentMenu) {
    JMenuItem menuItem = null;

    // create the Security menu

    JMenu securityMenu = new JMenu("Security");

    securityMenu.setMnemonic(KeyEvent.VK_S);

    // create the Enabled Security menu option

    securityEnabledMenuOption.setState(Params.securityEnabled);

    // The check box is a field rather than a local, so other code can read or set its state.
    securityMenu.add(securityEnabledMenuOption);

    // The check box goes through the same access check as the other items, so a non-SYSTEM user
    // without a matching access entry cannot toggle security.
    setMenuItemAccelerator(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
    setMenuItemAccess(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
    setMenuItemHelp("EnableSecurity.html", securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);

    // JCheckBoxMenuItem flips its state before action listeners run, so getState here already
    // gives the new value: true means the user is turning security on.
    securityEnabledMenuOption.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Turning security on needs at least one row in tblUser; turning it off skips this check
        // entirely.
        if (Navigation.this.securityEnabledMenuOption.getState()) {
          boolean usersExist = false;

          // check that users have been setup

          String users = " select 0 from" +
                         "\t tblUser";

          try {
            // Uses the db_statement connection. Only whether a first row exists matters, so the
            // query selects a constant instead of any column.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", users);

            if (resultSet.next()) {
              usersExist = true;
            }

            resultSet.close();
          } catch (SQLException ex) {
            // The message joins the driver text, the SQL state in brackets and the vendor error
            // code.
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          } catch (Exception ex) {
            // Non-SQL failures show only their message.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }

          // With no users the check box is set back off and Params.setSecurityEnabled is not
          // called, so the stored setting stays off and matches the menu.
          if (!usersExist) {
            JOptionPane.showMessageDialog(Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);

            Navigation.this.securityEnabledMenuOption.setState(false);

            return;
          }
        }

        try {
          // Reached when turning security off, or turning it on with users present. A failure here
          // only shows the message and leaves the check box as the user set it.
          Params.setSecurityEnabled(Navigation.this.securityEnabledMenuOption.getState());
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // create the User types menu

    menuItem = securityMenu.add("User types");

    menuItem.setMnemonic(KeyEvent.VK_T);

    // These items pass parentMenu, here Setup, so their paths read Setup|Security followed by the
    // item text, while matching still uses Security and the item text.
    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("User Types"), securityMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("User Types", true);
      }
    });

    // create the Users menu

    menuItem = securityMenu.add("System users");

    menuItem.setMnemonic(KeyEvent.VK_U);

    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("User Details"), securityMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("User Details", true);
      }
    });

    // create the Menu access menu

    menuItem = securityMenu.add("Menu access");

    menuItem.setMnemonic(KeyEvent.VK_A);

    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("Menu Access"), securityMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Menu Access", true);
      }
    });

    // add a separator to the Security menu

    securityMenu.add(new JSeparator());

    // create the Logged on users menu

    menuItem = securityMenu.add("Logged on users");

    menuItem.setMnemonic(KeyEvent.VK_L);

    setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
    setMenuItemHelp(getScreenHelpURL("Logged On Users"), securityMenu.getText(), menuItem.getText(), parentMenu);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Logged On Users", true);
      }
    });

    // return the Security menu

    return securityMenu;
  }

  // create the Vehicles menu

  private JMenu createVehiclesMenu() {
    JMenuItem menuItem = null;

    // create the Vehicles menu

    JMenu vehiclesMenu = new JMenu("Vehicles");

    vehiclesMenu.setMnemonic(KeyEvent.VK_V);

    // create the pipeline vehicles menu

    menuItem = vehiclesMenu.add("Pipeline vehicles");

    menuItem.setMnemonic(KeyEvent.VK_P);

    setMenuItemAccelerator(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Pipeline Vehicles"), vehiclesMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The three vehicle items open separate registry entries whose screens were built with
        // different stock types.
        Navigation.this.navigateTo("Pipeline Vehicles", true);
      }
    });

    // create the stock vehicles menu

    menuItem = vehiclesMenu.add("Stock vehicles");

    menuItem.setMnemonic(KeyEvent.VK_T);

    setMenuItemAccelerator(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Stock Vehicles"), vehiclesMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Stock Vehicles", true);
      }
    });

    // create the sold vehicles menu

    menuItem = vehiclesMenu.add("Sold vehicles");

    menuItem.setMnemonic(KeyEvent.VK_O);

    setMenuItemAccelerator(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, vehiclesMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Sold Vehicles"), vehiclesMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Sold Vehicles", true);
      }
    });

    // return the Vehicles menu

    return vehiclesMenu;
  }

  // create the Customers menu

  private JMenu createCustomersMenu() {
    JMenuItem menuItem = null;

    // create the Customers menu

    JMenu customersMenu = new JMenu("Customers");

    customersMenu.setMnemonic(KeyEvent.VK_C);

    // create the Customers & prospects menu

    menuItem = customersMenu.add("Customers & prospects");

    menuItem.setMnemonic(KeyEvent.VK_U);

    setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Customers"), customersMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Customers", true);
      }
    });

    // create the Import ACT data menu

    menuItem = customersMenu.add("Import ACT data");

    menuItem.setMnemonic(KeyEvent.VK_I);

    setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("ImportACTData.html", customersMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The import is started by this constructor call; any exception it throws, checked or
          // not, ends in an error dialog instead of reaching the event thread.
          new ImportACTDataFile();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // return the Customers menu

    return customersMenu;
  }

  // create the Orders menu

  private JMenu createOrdersMenu() {
    JMenuItem menuItem = null;

    // create the Orders menu

    JMenu ordersMenu = new JMenu("Orders");

    ordersMenu.setMnemonic(KeyEvent.VK_O);

    // create the Orders & enquiries menu

    menuItem = ordersMenu.add("Orders & enquiries");

    menuItem.setMnemonic(KeyEvent.VK_O);

    setMenuItemAccelerator(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Orders"), ordersMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Orders", true);
      }
    });

    // create the production schedule menu

    menuItem = ordersMenu.add("Production schedule");

    menuItem.setMnemonic(KeyEvent.VK_S);

    setMenuItemAccelerator(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Production Schedule"), ordersMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Production Schedule", true);
      }
    });

    // add separator to the Orders menu

    ordersMenu.add(new JSeparator());

    // create the Email queue menu

    menuItem = ordersMenu.add("Email queue");

    menuItem.setMnemonic(KeyEvent.VK_Q);

    setMenuItemAccelerator(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, ordersMenu.getText(), menuItem.getText(), null);
    // Email queue gives its help page as a literal, which is the same page the Email Queue
    // registry entry holds.
    setMenuItemHelp("EmailQueue.html", ordersMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Email Queue", true);
      }
    });

    // return the Orders menu

    return ordersMenu;
  }

  // create the Tasks menu

  private JMenu createTasksMenu() {
    JMenuItem menuItem = null;

    // create the Tasks menu

    JMenu tasksMenu = new JMenu("Tasks");

    tasksMenu.setMnemonic(KeyEvent.VK_T);

    // create the My tasks menu

    menuItem = tasksMenu.add("My tasks");

    menuItem.setMnemonic(KeyEvent.VK_M);

    setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("MyTasks.html", tasksMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // My tasks builds its list view once and keeps it in Params.myTasks, so later clicks show
        // the same instance.
        if (Params.myTasks == null) {
          Params.myTasks = new MyTasks(MyTasks.mode_LIST);
        }

        Params.myTasks.show();
      }
    });

    // create the Tasks menu

    menuItem = tasksMenu.add("Tasks");

    menuItem.setMnemonic(KeyEvent.VK_T);

    setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp(getScreenHelpURL("Tasks"), tasksMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Navigation.this.navigateTo("Tasks", true);
      }
    });

    // return the Tasks menu

    return tasksMenu;
  }

  // create the Reports menu

  private JMenu createReportsMenu() {
    JMenuItem menuItem = null;

    // create the Reports menu

    JMenu reportsMenu = new JMenu("Reports");

    reportsMenu.setMnemonic(KeyEvent.VK_R);

    // create the Order summary menu

    menuItem = reportsMenu.add("Order summary");

    menuItem.setMnemonic(KeyEvent.VK_S);

    setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
    setMenuItemHelp("OrderSummaryReport.html", reportsMenu.getText(), menuItem.getText(), null);

    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each click builds a new report owned by the main frame.
        new OrderSummaryReport(Params.frame);
      }
    });

    // return the Reports menu

    return reportsMenu;
  }

  // create the Help menu

  private JMenu createHelpMenu() {
    JMenuItem menuItem = null;

    // create the help menu

    JMenu helpMenu = new JMenu("Help");

    helpMenu.setMnemonic(KeyEvent.VK_H);

    // create the Help topics menu

    menuItem = helpMenu.add(helpContentsAction);

    menuItem.setMnemonic(KeyEvent.VK_T);
    // F1 with no modifier opens the help contents; Alt+F1 below opens help for the screen showing.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

    // create the Help on this screen menu

    menuItem = helpMenu.add(screenHelpAction);

    menuItem.setMnemonic(KeyEvent.VK_S);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK));

    // create the separator

    helpMenu.add(new JSeparator());

    // create the About Red Kite menu

    menuItem = helpMenu.add("About Red Kite...");

    menuItem.setMnemonic(KeyEvent.VK_A);
    menuItem.setIcon(Images.smallAboutIcon);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new About(Params.frame);
      }
    });

    return helpMenu;
  }

  // create the toolbar

  private void createToolBar() {
    // Every toolbar button except the logo comes from a shared action, so it enables and disables
    // together with the menu item bound to the same action.
    JButton button = null;

    toolBar = new JToolBar();

    // Separator widths are pixels and group the buttons: 5 at the start, 10 between groups, 20
    // before screen help and 50 before the logo.
    toolBar.addSeparator(new Dimension(5, 0));

    // add the Clear button

    button = toolBar.add(clearAction);

    // Clearing the text leaves only the action's icon and the tooltip restores the label. The
    // fixed 22 by 22 preferred and maximum size keeps every button square and stops the toolbar
    // layout from stretching it.
    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Clear");

    // add the Find button

    button = toolBar.add(findAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Find");

    // add the Close button

    button = toolBar.add(closeAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Close");

    // add separator

    toolBar.addSeparator(new Dimension(10, 0));

    // add the Save button

    button = toolBar.add(saveAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Save");

    // add the Print button

    button = toolBar.add(printAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Print");

    // add the Print preview button

    button = toolBar.add(printPreviewAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Print preview");

    // add separator

    toolBar.addSeparator(new Dimension(10, 0));

    // add the Add record button

    button = toolBar.add(addAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Add record");

    // add the Delete record button

    button = toolBar.add(deleteAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Delete record");

    // add separator

    toolBar.addSeparator(new Dimension(10, 0));

    // add the Clear filter button

    button = toolBar.add(clearFilterAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Clear filter");

    // add separator

    toolBar.addSeparator(new Dimension(20, 0));

    // add the Help using this screen button

    button = toolBar.add(screenHelpAction);

    button.setText("");
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.setToolTipText("Help using this screen");

    // add separator

    toolBar.addSeparator(new Dimension(50, 0));

    // add the Company logo

    JPanel logoPanel = new JPanel();

    // Right-aligned flow with a 10 pixel horizontal and 3 pixel vertical gap around the logo
    // image.
    logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    logoPanel.add(new JLabel(Images.companyLogoIcon));

    toolBar.add(logoPanel);

    // set the border of the Toolbar

    toolBar.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
    // Not floatable, so the bar cannot be dragged out of the window.
    toolBar.setFloatable(false);
  }

  // create the status bar

  private void createStatusBar() {
    statusBar = new JToolBar();

    // add separator

    statusBar.addSeparator(new Dimension(5, 0));

    // set the text fields

    statusMessage.setFont(new java.awt.Font("CourierNew", java.awt.Font.PLAIN, 11));
    userId.setFont(new java.awt.Font("CourierNew", java.awt.Font.PLAIN, 11));
    userType.setFont(new java.awt.Font("CourierNew", java.awt.Font.PLAIN, 11));
    environment.setFont(new java.awt.Font("CourierNew", java.awt.Font.PLAIN, 11));
    // Only the environment field is drawn in red, so it stands out from the other status fields.
    environment.setForeground(Color.red);

    // Maximum sizes in pixels: 80 for the message, 90 each for user ID and type, 100 for
    // environment, all 20 high. The FlowLayout on the user panel works from preferred sizes and
    // the BorderLayout centre ignores maximums, so the message takes whatever width is left over.
    statusMessage.setMaximumSize(new Dimension(80, 20));
    userId.setMaximumSize(new Dimension(90, 20));
    userType.setMaximumSize(new Dimension(90, 20));
    environment.setMaximumSize(new Dimension(100, 20));

    // Read-only, so the fields only show what setStatus and other code write into them.
    statusMessage.setEditable(false);
    userId.setEditable(false);
    userType.setEditable(false);
    environment.setEditable(false);

    statusMessage.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    userId.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    userType.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
    environment.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));

    statusMessage.setToolTipText("Status message");
    userId.setToolTipText("User ID");
    userType.setToolTipText("User type");
    environment.setToolTipText("Environment");

    // set the status bar
    JPanel statusBarPanel2 = new JPanel();

    // User ID, type and environment sit left to right with 5 pixel horizontal gaps and no vertical
    // gap.
    statusBarPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    statusBarPanel2.add(userId);
    statusBarPanel2.add(userType);
    statusBarPanel2.add(environment);

    JPanel statusMessagePanel = new JPanel();

    statusMessagePanel.setLayout(new BorderLayout());
    // The message fills the centre and the user panel sits at the east edge, so resizing the
    // window changes only the message width.
    statusMessagePanel.add(statusMessage, BorderLayout.CENTER);
    statusMessagePanel.add(statusBarPanel2, BorderLayout.EAST);

    statusBar = new JToolBar();

    statusBar.addSeparator(new Dimension(5, 0));
    statusBar.add(statusMessagePanel);

    // set the border of the Toolbar

    statusBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    // Not floatable, so the status bar stays fixed in place.
    statusBar.setFloatable(false);
  }

  // set the accelerator for the menu item

  private void setMenuItemAccelerator(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
    // Sets the first matching configured keystroke, matching on menu name and item name only, not
    // the parent; for Setup, Security and User types it looks for menu Security and item User
    // types. With no match the item keeps no accelerator. Either way the item is recorded in
    // configurableAcceleratorMenuItems.
    MenuItemAccelerator menuItemAccelerator = null;
    String menuItemPath;

    // set the accelerator for the menu item

    for (int i = 0; i < Params.menuItemAccelerators.size(); i++) {
      menuItemAccelerator = Params.menuItemAccelerators.elementAt(i);

      if (menuItemAccelerator.getMenuName().equals(menuName) && menuItemAccelerator.getMenuItemName().equals(menuItemName)) {
        menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());

        // Stops at the first match, so a later entry for the same menu and item is ignored.
        break;
      }
    }

    // Path example: parent Setup, menu Security and item Menu access give Setup|Security|Menu
    // access; a null parent with menu Vehicles and item Stock vehicles gives Vehicles|Stock
    // vehicles.
    menuItemPath = "";

    if (parentMenuName != null) {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }

    menuItemPath = menuItemPath + menuName + "|" + menuItemName;

    // add menu item to the configurable menu item vector for menu accelerators

    Vector<Object> configurableAcceleratorMenuItem = new Vector<Object>();

    // The three elements are always added in the order path, menu name, item name.
    configurableAcceleratorMenuItem.addElement(menuItemPath);
    configurableAcceleratorMenuItem.addElement(menuName);
    configurableAcceleratorMenuItem.addElement(menuItemName);

    configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
  }

  // set the access for the menu item

  private void setMenuItemAccess(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
    // For users other than SYSTEM the item starts disabled and is enabled only when some entry in
    // Params.menuItemAccess names the same menu and item; an empty list leaves every checked item
    // disabled. The comparison uses equals, so it is case-sensitive and a user ID of system in
    // lower case counts as an ordinary user.
    MenuItemAccess menuItemAccess = null;
    String menuItemPath;

    // the SYSTEM user can use every menu item, other users only those they have access to
    if (!Params.userID.equals("SYSTEM")) {
      menuItem.setEnabled(false);

      for (int i = 0; i < Params.menuItemAccess.size(); i++) {
        menuItemAccess = Params.menuItemAccess.elementAt(i);

        if (menuItemAccess.getMenuName().equals(menuName) && menuItemAccess.getMenuItemName().equals(menuItemName)) {
          menuItem.setEnabled(true);

          break;
        }
      }
    } else {
      menuItem.setEnabled(true);
    }

    menuItemPath = "";

    if (parentMenuName != null) {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }

    // Builds the same pipe-separated path as setMenuItemAccelerator, then records the item in
    // configurableAccessMenuItems.
    menuItemPath = menuItemPath + menuName + "|" + menuItemName;

    // add menu item to the configurable menu item vector for menu access

    Vector<Object> configurableAccessMenuItem = new Vector<Object>();

    configurableAccessMenuItem.addElement(menuItemPath);
    configurableAccessMenuItem.addElement(menuName);
    configurableAccessMenuItem.addElement(menuItemName);

    configurableAccessMenuItems.addElement(configurableAccessMenuItem);
  }

  // set the help details for the menu item

  private void setMenuItemHelp(String helpURL, String menuName, String menuItemName, String parentMenuName) {
    // Only records a help topic and does not touch the menu item, which is why it takes no
    // JMenuItem. A null helpURL from a registry entry without a page is stored as given.
    MenuItemHelpTopic menuItemHelpTopic = null;
    String menuItemPath;

    menuItemPath = "";

    if (parentMenuName != null) {
      menuItemPath = menuItemPath + parentMenuName + "|";
    }

    menuItemPath = menuItemPath + menuName + "|" + menuItemName;

    // add menu item to the configurable menu item vector for menu help topics

    menuItemHelpTopic = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);

    menuItemHelpTopics.addElement(menuItemHelpTopic);
  }

  /**
   * Returns true when the caller may go on (No, or a successful save) and false when it must
   * stay on the current screen.
   */
  private boolean checkModifications() {
    int option = JOptionPane.showConfirmDialog(Params.frame,
                                               "Do you want to save the changes made",
                                               "Save Changes",
                                               JOptionPane.YES_NO_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);

    // Closing the dialog with its window button returns CLOSED_OPTION, which is treated like
    // Cancel, so the user stays on the screen.
    if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
      return false;
    }

    // Yes hands back the result of actionSave, so a failed save or commit also keeps the user on
    // the screen.
    if (option == JOptionPane.YES_OPTION) {
      return actionSave();
    }

    return true;
  }

  /**
   * Asks only when the current screen reports changes: it calls the screen's public no-argument
   * modified method, which must return a Boolean, and prompts through checkModifications only when
   * that is true. A screen without modified never prompts, and no current screen counts as nothing
   * to save. Errors reaching or running modified show a dialog and return false, which stops the
   * caller.
   */
  public boolean saveModifications() {
    if (currentScreen == null) {
      return true;
    }

    try {
      boolean returnValue = true;
      Class[] parameterTypes = null;
      Object[] arguments = null;

      // A null parameter-type array finds the public method with no parameters, inherited ones
      // included; getMethod sees only public methods, so a non-public modified counts as absent.
      Method modifiedMethod = currentScreen.getClass().getMethod("modified", parameterTypes);

      // invoke wraps any exception thrown by modified in InvocationTargetException, handled below,
      // and the Boolean result is unboxed here.
      returnValue = ((Boolean) modifiedMethod.invoke(currentScreen, arguments)).booleanValue();

      // False means the screen has nothing unsaved, so the caller goes on without a prompt.
      if (!returnValue) {
        return true;
      }

      return checkModifications();
    } catch (NoSuchMethodException e) {
      // ignore that the method does not exist
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the modified method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    // Reached only when the screen has no public modified method, which is treated as nothing to
    // save.
    return true;
  }

  /**
   * Pops the last name from screenStack and shows it without pushing and without a second save
   * prompt, since saveModifications already ran. After any menu navigation the stack holds just
   * Title, so Close leads back to Title and empties the stack. The stack must not be empty here;
   * Close is disabled on Title, and every other screen this class opens is reached with the stack
   * reset to Title.
   */
  public void actionClose() {
    if (!saveModifications()) {
      return;
    }

    // With the stack holding only Title, lastScreenId is 0, Title is removed and shown, and the
    // stack ends up empty.
    int lastScreenId = screenStack.size() - 1;

    String lastScreenName = screenStack.elementAt(lastScreenId);

    screenStack.removeElementAt(lastScreenId);
    // Passing false makes actionClear skip the prompt, which already happened at the top of this
    // method.
    navigateTo(lastScreenName, false, false);
  }

  /**
   * Resets the status text, then calls the current screen's public no-argument init if it has one.
   * navigateTo calls this after the new card is shown, so the screen being entered is the one
   * initialised. Errors show a dialog and are not passed on.
   */
  public void actionInit() {
    setStatus("");

    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method initMethod = currentScreen.getClass().getMethod("init", parameterTypes);

      // InvocationTargetException wraps whatever init threw; the dialog shows the message of that
      // wrapped exception.
      initMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the init method does not exist
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the init method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Resets the status text and calls the current screen's public no-argument menuInit if present;
   * a missing method is skipped silently and other failures show a dialog.
   */
  public void actionMenuInit() {
    setStatus("");

    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method menuInitMethod = currentScreen.getClass().getMethod("menuInit", parameterTypes);

      menuInitMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the menuInit method does not exist
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the menuInit method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Clears the current screen through its clear method, optionally offering to save first. Returns
   * false when the user cancels the prompt, the save or commit fails, or clear cannot be reached
   * or throws; navigateTo uses that false to stay on the current screen. A screen without clear
   * counts as cleared.
   */
  public boolean actionClear(boolean saveMods) {
    setStatus("");

    if (currentScreen == null) {
      return true;
    }

    // navigateTo passes false when the prompt has already run, as it has when actionClose calls
    // it.
    if (saveMods) {
      if (!saveModifications()) {
        return false;
      }
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearMethod = currentScreen.getClass().getMethod("clear", parameterTypes);

      clearMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the clear method does not exist
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the clear method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    return true;
  }

  /**
   * Unlike clear and find, it neither resets the status nor asks about unsaved changes before
   * calling clearFilter, and it reports failures only through a dialog.
   */
  public void actionClearFilter() {
    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter", parameterTypes);

      clearFilterMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the clearFilter method does not exist
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the clearFilter method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Asks about unsaved changes before running find and returns false if the user cancels or the
   * save fails. The wait cursor is reset on each exit path, including every catch branch, since no
   * finally block does it.
   */
  public boolean actionFind() {
    setStatus("");

    if (currentScreen == null) {
      return true;
    }

    if (!saveModifications()) {
      return false;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the find method does not exist
      return true;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    return true;
  }

  /**
   * Calls the screen's find(String) with the given value without resetting the status or asking
   * about unsaved changes. Unlike the other find forms, an exception thrown by find is not shown
   * here: the InvocationTargetException goes to the caller after the cursor is reset, so the
   * caller must handle it. A screen with no find(String) returns true.
   */
  public boolean actionFind(String paramValue) throws Exception {
    if (currentScreen == null) {
      return true;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = new Class[] {String.class};
      Object[] arguments = new Object[] {paramValue};

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the find method does not exist
      return true;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      throw e;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    return true;
  }

  /**
   * Matches find(String, String) exactly; errors from find show a dialog and return false, and
   * there is no save prompt or status reset.
   */
  public boolean actionFind(String param1, String param2) {
    if (currentScreen == null) {
      return true;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = new Class[] {String.class, String.class};
      Object[] arguments = new Object[] {param1, param2};

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the find method does not exist
      return true;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    return true;
  }

  /**
   * Calls the screen's save, then commits the db connection. If save throws, the error is shown
   * and the transaction rolled back; if the commit fails, the error is shown without a rollback
   * attempt. Returns true with the status Details saved on success, and true without any commit
   * when the screen has no save method.
   */
  public boolean actionSave() {
    if (currentScreen == null) {
      return true;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method saveMethod = currentScreen.getClass().getMethod("save", parameterTypes);

      saveMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the save method does not exist
      return true;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the save method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      try {
        // Rolls back the open transaction on db; a rollback failure gets its own dialog and the
        // result is still false.
        DatabaseManager.rollback("db");
      } catch (Exception re) {
        JOptionPane.showMessageDialog(Params.frame,
                                      "Could not rollback the transaction\n" + re.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }

      return false;
    }

    try {
      DatabaseManager.commit("db");
    } catch (Exception ce) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not commit the transaction\n" + ce.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    // The status changes only after the commit has succeeded.
    setStatus("Details saved");

    return true;
  }

  /**
   * Confirms first; answering No or closing the dialog returns true as a normal outcome, not a
   * failure. Otherwise it calls the screen's delete, then commits, rolling back if delete throws.
   */
  public boolean actionDelete() {
    if (currentScreen == null) {
      return true;
    }

    int option = JOptionPane.showConfirmDialog(Params.frame,
                                               "Delete the selected record(s)",
                                               "Delete",
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);

    if (option != JOptionPane.YES_OPTION) {
      return true;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method deleteMethod = currentScreen.getClass().getMethod("delete", parameterTypes);

      deleteMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the delete method does not exist
      return true;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the delete method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // A screen can stop a delete without an error box by throwing an exception whose message is
      // exactly DELETE ABORTED; the transaction is still rolled back and false returned. The
      // constant comes first in the comparison, so a null message does not throw here.
      if (!"DELETE ABORTED".equals(e.getTargetException().getMessage())) {
        JOptionPane.showMessageDialog(Params.frame,
                                      e.getTargetException().getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }

      try {
        DatabaseManager.rollback("db");
      } catch (Exception re) {
        JOptionPane.showMessageDialog(Params.frame,
                                      "Could not rollback the transaction\n" + re.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }

      return false;
    }

    try {
      // The commit runs only after delete returned normally; a commit failure shows a dialog and
      // returns false.
      DatabaseManager.commit("db");
    } catch (Exception ce) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not commit the transaction\n" + ce.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    setStatus("Details deleted");

    return true;
  }

  /**
   * Calls the screen's add with a wait cursor. Unlike save and delete, no commit or rollback
   * follows, and it returns nothing, so callers cannot tell success from failure.
   */
  public void actionAdd() {
    if (currentScreen == null) {
      return;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method addMethod = currentScreen.getClass().getMethod("add", parameterTypes);

      addMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the add method does not exist
      return;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the add method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Same pattern as actionAdd for the screen's print method. printAction is in no registered
   * screen's list, so setEnabledActions keeps its menu item and button disabled, but direct calls
   * still reach print.
   */
  public void actionPrint() {
    if (currentScreen == null) {
      return;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method printMethod = currentScreen.getClass().getMethod("print", parameterTypes);

      printMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the print method does not exist
      return;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the print method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Same as actionPrint for printPreview, with the same wait cursor handling on each path.
   */
  public void actionPrintPreview() {
    if (currentScreen == null) {
      return;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method printPreviewMethod = currentScreen.getClass().getMethod("printPreview", parameterTypes);

      printPreviewMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the printPreview method does not exist
      return;
    } catch (IllegalAccessException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the printPreview method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's exportToExcel without setting a wait cursor, so no path needs to reset one.
   */
  public void actionExportToExcel() {
    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method exportToExcelMethod = currentScreen.getClass().getMethod("exportToExcel", parameterTypes);

      exportToExcelMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the exportToExcel method does not exist
      return;
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the exportToExcel method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * Sets the wait cursor like print. On failure the cursor is reset only after the user closes the
   * modal error dialog, so the wait cursor stays while that dialog is open.
   */
  public void actionChart() {
    if (currentScreen == null) {
      return;
    }

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method chartMethod = currentScreen.getClass().getMethod("chart", parameterTypes);

      chartMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // ignore that the chart method does not exist
      return;
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the chart method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      Params.frame.setCursor(Cursor.getDefaultCursor());

      return;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      Params.frame.setCursor(Cursor.getDefaultCursor());

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's email with no cursor change; errors show a dialog and nothing is returned.
   */
  public void actionEmail() {
    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method emailMethod = currentScreen.getClass().getMethod("email", parameterTypes);

      emailMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the email method does not exist
      return;
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the email method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * Calls the current screen's public goTo method if it has one; failures show a dialog and are
   * not returned.
   */
  public void actionGoTo() {
    if (currentScreen == null) {
      return;
    }

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method goToMethod = currentScreen.getClass().getMethod("goTo", parameterTypes);

      goToMethod.invoke(currentScreen, arguments);
    } catch (NoSuchMethodException e) {
      // ignore that the goTo method does not exist
      return;
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    "Could not access the goTo method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(Params.frame,
                                    e.getTargetException().getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * For a registry key, reads that screen's help page and passes it to the current screen's
   * help(String), which then handles showing help; a screen without help(String) gets the standard
   * Help window with that page. For Contents no lookup happens and Help gets a null page. The key
   * must be registered, and help is sought on currentScreen, which matches the key when called
   * from screenHelpAction.
   */
  public void actionHelp(String screen) {
    String helpURL = null;

    if (!screen.equals("Contents")) {
      ApplicationScreen appScreen = applicationScreens.get(screen);

      helpURL = appScreen.getHelpURL();

      try {
        Class[] parameterTypes = new Class[] {String.class};
        Object[] arguments = new Object[] {helpURL};

        Method helpMethod = currentScreen.getClass().getMethod("help", parameterTypes);

        helpMethod.invoke(currentScreen, arguments);
      } catch (NoSuchMethodException e) {
        // the screen has no help method of its own, so show the help page
        new Help(Params.frame, helpURL);
      } catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame,
                                      "Could not access the help method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      } catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame,
                                      e.getTargetException().getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
    } else {
      new Help(Params.frame, helpURL);
    }
  }

  /**
   * Opens Help owned by a dialog instead of the main frame, with the frame's wait cursor shown
   * while Help is built.
   */
  public void showHelpPage(EscapeDialog dialog, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    new Help(dialog, helpURL);

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Like showHelpPage, then passes linkURL to the new window's setHelpURL.
   */
  public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    Help help = new Help(dialog, helpURL);

    help.setHelpURL(linkURL);

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Frame-owned form of showHelpPage; the wait cursor is still set on Params.frame, not on the
   * frame passed in.
   */
  public void showHelpPage(JFrame frame, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    new Help(frame, helpURL);

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Frame-owned form of showHelpPageLink, with the same cursor handling.
   */
  public void showHelpPageLink(JFrame frame, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    Help help = new Help(frame, helpURL);

    help.setHelpURL(linkURL);

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Reapplies the enabled set for the screen showing now, undoing any enable or disable that other
   * code made to the shared actions in between.
   */
  public void refreshEnabledActions() {
    setEnabledActions(thisScreen);
  }

  /**
   * Disables thirteen shared actions, always enables Help topics, then enables exactly those
   * listed for the screen, so any action outside the list ends up disabled. Print, print preview,
   * export, email and chart appear in no list above, so this always leaves them disabled. The name
   * must be a registry key, or the lookup returns null and reading its array throws
   * NullPointerException.
   */
  private void setEnabledActions(String screen) {
    closeAction.setEnabled(false);
    clearAction.setEnabled(false);
    clearFilterAction.setEnabled(false);
    findAction.setEnabled(false);
    saveAction.setEnabled(false);
    addAction.setEnabled(false);
    deleteAction.setEnabled(false);
    printAction.setEnabled(false);
    printPreviewAction.setEnabled(false);

    helpContentsAction.setEnabled(true);

    screenHelpAction.setEnabled(false);
    exportToExcelAction.setEnabled(false);
    emailAction.setEnabled(false);
    chartAction.setEnabled(false);

    ApplicationScreen appScreen = applicationScreens.get(screen);

    AbstractAction[] enabledActions = appScreen.getEnabledActions();

    for (int i = 0; i < enabledActions.length; i++) {
      enabledActions[i].setEnabled(true);
    }
  }

  /**
   * Returns the help page stored for a registry key, null for Title; an unknown key throws
   * NullPointerException, so menu builders must use keys registered in applicationScreens.
   */
  private String getScreenHelpURL(String screen) {
    String helpURL = null;

    ApplicationScreen appScreen = applicationScreens.get(screen);

    helpURL = appScreen.getHelpURL();

    return helpURL;
  }

  /**
   * Shortcut that always offers to save unsaved changes before leaving the current screen.
   */
  private void navigateTo(String screen, boolean addToStack) {
    navigateTo(screen, addToStack, true);
  }

  /**
   * Leaves the current screen through actionClear, which may prompt to save; if that returns false
   * the current screen stays. Otherwise it shows the new card, resets the stack when addToStack is
   * true, and calls init last so it acts on the new screen, which is now currentScreen.
   */
  private void navigateTo(String screen, boolean addToStack, boolean saveModifications) {
    if (!actionClear(saveModifications)) {
      return;
    }

    showScreen(screen, addToStack);

    if (addToStack) {
      // Opening Vehicle Makes from Parameters first pushes Parameters in showScreen, then this
      // replaces the stack with just Title, so Close goes to Title rather than back to Parameters.
      screenStack.removeAllElements();
      screenStack.addElement("Title");
    }

    actionInit();
  }

  /**
   * Public, so other code can switch cards directly, skipping the clear, init and save prompt that
   * navigateTo performs. It sets the enabled actions and window title, updates the three
   * current-screen fields, optionally pushes the name of the screen being left, and shows the card
   * by key.
   */
  public void showScreen(String screen, boolean addToStack) {
    setEnabledActions(screen);

    ApplicationScreen appScreen = applicationScreens.get(screen);

    if (screen.equals("Title")) {
      // Title shows the bare licensed title; other screens add a spaced dash and the screen title,
      // so the Vehicle Makes entry gives the licensed title followed by - Vehicle Makes.
      Params.frame.setTitle(Params.licensedApplicationTitle);
    } else {
      Params.frame.setTitle(Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle());
    }

    currentApplicationScreen = appScreen;
    currentScreen = appScreen.getScreenObject();

    if (addToStack) {
      // thisScreen still holds the previous name at this point, so this pushes the screen being
      // left before it is overwritten below.
      screenStack.addElement(thisScreen);
    }

    thisScreen = screen;

    navigationLayout.show(navigationPanel, screen);
  }

  public JPanel getNavigationPanel() {
    return navigationPanel;
  }

  /**
   * Returns whichever bar the latest createMenuBar call built.
   */
  public JMenuBar getMenuBar() {
    return menuBar;
  }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public JToolBar getStatusBar() {
    return statusBar;
  }

  public ApplicationScreen getCurrentApplicationScreen() {
    return currentApplicationScreen;
  }

  /**
   * Prefixes one space, so setStatus with Details saved shows it after a leading blank, and an
   * empty message leaves a single space.
   */
  public void setStatus(String statusMessage) {
    this.statusMessage.setText(" " + statusMessage);
  }

  /**
   * Changes the password of the user currently logged in, taken from Params.userID.
   */
  public void changePassword() {
    Params.userLogon.changePassword(Params.userID);
  }

  /**
   * Shuts the application down. When closeDB is true it logs the user out, ignoring any failure,
   * and closes the database connections; then it stops log capture if enabled, deletes the
   * temporary files Params lists and ends the JVM. The File menu's Exit passes true; with false
   * the database steps are skipped.
   */
  public void AppExit(boolean closeDB) {
    if (closeDB) {
      try {
        Params.userLogon.logoutUser(Params.userID);
      } catch (Exception e) {
        // ignore any exceptions while logging out
      }

      DatabaseManager.CloseDBConnections();
    }

    // stop error logging
    if (Params.logFile) {
      SaveOutput.stop();
    }

    // delete the temporary files
    for (int file = 0; file < Params.tempFiles.size(); file++) {
      // The result of delete() is ignored, so a file that cannot be deleted is left behind.
      File tempFile = Params.tempFiles.elementAt(file);

      tempFile.delete();
    }

    // System.exit ends the JVM with status 0, so this method never returns to its caller.
    System.exit(0);
  }

  /**
   * Returns to Title with a save prompt and leaves the stack untouched; if the user cancels the
   * prompt, the current screen stays.
   */
  public void closeAll() {
    navigateTo("Title", false);
  }
}
