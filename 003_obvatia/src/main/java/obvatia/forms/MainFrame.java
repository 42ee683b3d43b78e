/*
 * Starts the client and holds its single main window. main reads client.properties and takes the
 * user and password from the arguments or from a login dialog. login then connects and fills the
 * session settings, which the constructor reads for its status line. The menu is built from
 * SCREENS, and each item opens its screen through openScreen: it looks up the group's access by
 * dialogCode, constructs the screen by reflection in newScreen and shows it in the window that
 * fits its type. The static instance lets endWait reset the cursor from elsewhere.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroupDialogAccess;
import obvatia.bl.customer.Language;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The client's start and main window: reads client.properties, connects to the application
 * server, logs in as a system user and shows the user, the business unit and the menu of screens.
 */
public class MainFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  private static final String PROPERTY_FILE_NAME = "client.properties";

  /**
   * Set by the constructor and null until a MainFrame exists, which endWait checks for; a second
   * MainFrame would replace it.
   */
  private static MainFrame instance;

  private final ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
  private final ABSMenuBar menuBar = new ABSMenuBar();
  private final JLabel lblUser = new JLabel();
  private final JLabel lblBusinessUnit = new JLabel();

  public MainFrame() {
    // Assigned before anything else, so the static accessors see this frame as soon as it is being
    // built.
    instance = this;
    setTitle(res.getString("title"));
    // Closing the main window exits the whole program, taking any open screens with it.
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    buildMenu();
    setJMenuBar(menuBar);

    // Requires that login has succeeded: the user profile and the business unit come from the
    // session that login set up.
    SysUserProfile user = ProxyAppServer.getInstance().getSysUserProfile();
    lblUser.setText(res.getString("lblUser") + " " + user.getName() + " (" + user.getFullName() + ")");
    lblBusinessUnit.setText(res.getString("lblBusinessUnit") + " " + ABSSettings.getCurrentBusinessUnit().getCode()
        + " " + ABSSettings.getCurrentBusinessUnit().getDescription());
    JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 2));
    statusPanel.add(lblUser);
    statusPanel.add(lblBusinessUnit);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(statusPanel, BorderLayout.SOUTH);
    // A fixed 1024 by 768 size, centred on the screen because the location is relative to null.
    setSize(1024, 768);
    setLocationRelativeTo(null);
  }

  public static MainFrame getInstance() {
    return instance;
  }

  public ABSMenuBar getABSMenuBar() {
    return menuBar;
  }

  public static String getPropertyFileName() {
    return PROPERTY_FILE_NAME;
  }

  /** The program's folders (logs, the user's own settings files). */
  public static ABSFolders getFolders() {
    return ABSFolders.getInstance();
  }

  /** The browser that opens links from the screens (BrowserPath in client.properties). */
  public static String getBrowserPath() {
    // The file is read again on every call, so a changed BrowserPath is seen without a restart; a
    // read failure is only logged and yields null.
    try {
      return loadProperties().getProperty("BrowserPath");
    } catch (IOException e) {
      ExceptionHandler.handleWithLogOnly(e, PROPERTY_FILE_NAME);
      return null;
    }
  }

  /** Ends the wait cursor that a menu item sets while its screen loads. */
  public static void endWait() {
    // Does nothing before the frame exists.
    if (instance != null)
      instance.setCursor(Cursor.getDefaultCursor());
  }

  private static ABSProperties loadProperties() throws IOException {
    ABSProperties prop = new ABSProperties();
    prop.load(PROPERTY_FILE_NAME);
    return prop;
  }

  /**
   * Connects to the server that the properties name (ServerHost, ServerPort, SecureConnection),
   * logs in as userName and sets the client's session: the user's business unit and language, and
   * the workstation that the properties name (Workstation, its code), if any.
   * @throws InvalidSysUserException when the server knows no such user
   */
  public static void login(ABSProperties prop, String userName, String password) throws Exception {
    ProxyAppServer pas = ProxyAppServer.getInstance();
    pas.connect(Boolean.parseBoolean(prop.getProperty("SecureConnection", "false")),
        prop.getProperty("ServerHost", "127.0.0.1"), Integer.parseInt(prop.getProperty("ServerPort", "1099").trim()));
    SysUserProfile user = pas.login(userName, password);
    // The business unit and the language come from the logged-in user's profile and are set before
    // the main window reads them.
    ABSSettings.setCurrentBusinessUnit(user.getBusinessUnit());
    ABSSettings.setCurrentLanguage(new Language(user.getLanguageID()));
    // A missing or blank Workstation leaves the workstation settings unset; otherwise the trimmed
    // code is looked up on the server.
    String workstationCode = prop.getProperty("Workstation", "").trim();
    if (workstationCode.length() > 0)
      ABSSettings.setWorkstationSettings(pas.getApplicationAccessMgr().getWorkstation(workstationCode));
  }

  /**
   * The client's start: java obvatia.forms.MainFrame [user [password]]; without them a login
   * dialog asks, with UserName of client.properties filled in.
   */
  public static void main(String[] args) {
    ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
    try {
      ABSProperties prop = loadProperties();
      // With one argument, that argument is the user and the password stays null. With none,
      // UserName from the file only pre-fills the dialog.
      String userName = args.length > 0 ? args[0] : prop.getProperty("UserName");
      String password = args.length > 1 ? args[1] : null;
      if (args.length == 0) {
        JTextField txtUser = new JTextField(userName, 15);
        JPasswordField txtPassword = new JPasswordField(15);
        Object[] fields = { res.getString("lblUser"), txtUser, res.getString("lblPassword"), txtPassword };
        // Cancel, or closing the login dialog, ends the program with status 0 before any
        // connection is made.
        if (JOptionPane.showConfirmDialog(null, fields, res.getString("titleLogin"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
          System.exit(0);
        userName = txtUser.getText();
        password = new String(txtPassword.getPassword());
      }
      login(prop, userName, password);
    } catch (InvalidSysUserException e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), res.getString("titleLogin"), JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Cannot start the client");
      JOptionPane.showMessageDialog(null, res.getString("msgCannotConnect") + " " + e, res.getString("titleLogin"),
          JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    // Reached only after a successful login, since every failure path above exits; the window is
    // built on the event dispatch thread.
    SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
  }

  /**
   * The screens of the menu, one line each: the menu, the item (keys of MainFrame_Res) and the
   * class of the screen. How a screen opens follows from its type (see openScreen).
   */
  static final String[][] SCREENS = {
      { "mnuContracts", "mniContract", "obvatia.forms.contract.JContract" },
      { "mnuContracts", "mniGeneralPriceList", "obvatia.forms.customer.GeneralPriceListsTable" },
      { "mnuCustomers", "mniCustomers", "obvatia.forms.customer.CustomersTable" },
      { "mnuCustomers", "mniDeliveryNote", "obvatia.forms.delivery.DeliveryNoteForm" },
      { "mnuCustomers", "mniContainer", "obvatia.forms.delivery.ContainerForm" },
      { "mnuGarments", "mniWearers", "obvatia.forms.garment.JWearers" },
      { "mnuGarments", "mniExtendedWearerSearch", "obvatia.forms.garment.JExtendedWearerSearch" },
      { "mnuGarments", "mniMakeUnique", "obvatia.forms.scan.JMakeUniqueCustomerOwnedItems" },
      { "mnuGarments", "mniPurchaseOrderStatusControl", "obvatia.forms.garment.PurchaseOrderStatusControlForm" },
      { "mnuGarments", "mniEmblemTemplates", "obvatia.forms.garment.EmblemTemplatesTable" },
      { "mnuProducts", "mniSupplierProduct", "obvatia.forms.product.JAggSupplierProduct" },
      { "mnuProducts", "mniProductSizes", "obvatia.forms.product.JProductSizes" },
      { "mnuBilling", "mniInvoiceLineSubType", "obvatia.forms.billing.InvoiceLineSubTypesTable" },
      { "mnuBilling", "mniRouteCheckIn", "obvatia.forms.billing.JRouteCheckIn" },
      { "mnuBilling", "mniSoilCountEntry", "obvatia.forms.billing.JSoilCountEntry" },
      { "mnuBilling", "mniMaintainInvoices", "obvatia.forms.billing.JMaintainInvoices" },
      { "mnuPlant", "mniPlants", "obvatia.forms.plant.PlantTable" },
      { "mnuPlant", "mniPlantProcesses", "obvatia.forms.applicationaccess.PlantProcessTable" },
      { "mnuScan", "mniCompletenessCheck", "obvatia.forms.scan.ComplenenessCheckScansAndCountsForm" },
      { "mnuScan", "mniMultiReadInscan", "obvatia.forms.scan.MultiReadMenuDialog$Inscan" },
      { "mnuScan", "mniMultiReadShipment", "obvatia.forms.scan.MultiReadMenuDialog$Shipment" },
      { "mnuScan", "mniMultiReadContinuousInscan", "obvatia.forms.scan.MultiReadMenuDialog$ContinuousInscan" },
      { "mnuScan", "mniMultiReadStackCheck", "obvatia.forms.scan.MultiReadMenuDialog$StackCheck" },
      { "mnuScan", "mniUhfReaderDiscovery", "obvatia.forms.scan.UhfReaderDiscoveryPanel" },
      { "mnuScan", "mniTSPacking", "obvatia.ts.packing.ScreenTSPacking" },
      { "mnuScan", "mniStockroomShipping", "obvatia.ts.stockroomshipping.ScreenStockroomShipping" },
      { "mnuScan", "mniCleanroomBatches", "obvatia.forms.ors.CleanroomBatchesTable" },
  };

  /**
   * File with Exit comes first. The other menus follow in the order in which SCREENS first names
   * them, kept by the LinkedHashMap, and items keep the table's order within each menu.
   */
  private void buildMenu() {
    JMenu mnuFile = new JMenu(res.getString("mnuFile"));
    JMenuItem mniExit = new JMenuItem(res.getString("mniExit"));
    mniExit.addActionListener(e -> System.exit(0));
    mnuFile.add(mniExit);
    menuBar.add(mnuFile);
    Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
    for (String[] screen : SCREENS) {
      final Class<?> screenClass;
      try {
        // Every screen class is loaded while the menu is built, so a wrong class name stops the
        // main window from being created instead of failing later when the item is chosen.
        screenClass = Class.forName(screen[2]);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(screen[2], e);
      }
      JMenu menu = menus.get(screen[0]);
      if (menu == null) {
        menu = new JMenu(res.getString(screen[0]));
        menus.put(screen[0], menu);
        menuBar.add(menu);
      }
      final String title = res.getString(screen[1]);
      JMenuItem item = new JMenuItem(title);
      item.addActionListener(e -> {
        // The wait cursor shows while the screen is built. The finally block restores it even when
        // opening fails, and failures go to ExceptionHandler instead of reaching the event thread.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
          openScreen(screenClass, title);
        } catch (Exception ex) {
          ExceptionHandler.handle(ex);
        } finally {
          endWait();
        }
      });
      menu.add(item);
    }
  }

  /**
   * Opens a screen of the menu: a window (a dialog that takes this frame) is shown, a presentation
   * object in its data-entry dialog on a new record, any other panel (a grid, a data-entry panel)
   * in a window of its own (a data-entry panel then opens its scanners). The screen is made with
   * its constructor that takes the access level and the owner frame, or the owner frame, or its parent
   * form (none from the menu), or none.
   * @return the window in which the screen is shown
   */
  Window openScreen(Class<?> screenClass, String title) throws Exception {
    // the access of the user's group to the screen's dialog; none: full access
    UserGroupDialogAccess access = ProxyAppServer.getInstance().getApplicationAccessMgr().getUserGroupDialogAccess(dialogCode(screenClass));
    // Without an access row for the group the screen opens with full access, and for grids no
    // button rights are set.
    int accessLevel = access == null ? JABSPresentationObjectGeneric.ACCESS_FULL : access.getProfile();
    Object screen = newScreen(screenClass, accessLevel);
    // A screen that is itself a window is only shown; no access beyond what its constructor
    // received is applied here.
    if (screen instanceof Window) {
      ((Window) screen).setVisible(true);
      return (Window) screen;
    }
    // DataEntryFormIC screens are excluded here and fall through to the panel path, each placed in
    // a frame of its own.
    if (screen instanceof JABSPresentationObject && !(screen instanceof DataEntryFormIC)) {
      final JABSPresentationObject po = (JABSPresentationObject) screen;
      // the menu opens the form on a new record: without the Add button it is only shown
      if (access != null && access.getButtonAdd() == 0)
        accessLevel = JABSPresentationObjectGeneric.ACCESS_READ_ONLY;
      // The dialog is given the already constructed presentation object instead of making one, so
      // the object built by newScreen is the one shown.
      JDataEntryDialog dialog = new JDataEntryDialog(accessLevel, null, false, false) {
        private static final long serialVersionUID = 1L;

        @Override
        protected JABSPresentationObject createPresentationObject() {
          return po;
        }
      };
      dialog.setTitle(title);
      dialog.setTitleForm(title);
      dialog.actionOpen(JABSPresentationObjectGeneric.MODE_ADD, null);
      return dialog;
    }
    final Object panel = screen;
    JFrame frame = new JFrame(title);
    // DISPOSE_ON_CLOSE makes windowClosed fire once the frame closes, and that is where the screen
    // releases its resources; a frame that is only hidden never fires it.
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        // a grid gives back what the server keeps for it (its data container, its dialog)
        if (panel instanceof JABSTablePanel)
          ((JABSTablePanel) panel).actionDestroy();
        else if (panel instanceof JDataEntryPanel)
          ((JDataEntryPanel) panel).actionDestroy();
      }
    });
    // Presentation panels learn their parent frame and access level before they are added and
    // shown.
    if (screen instanceof JABSPresentationObjectGeneric) {
      ((JABSPresentationObjectGeneric) screen).setParentFrame(frame);
      ((JABSPresentationObjectGeneric) screen).setAccessLevel(accessLevel);
    }
    if (screen instanceof JABSTablePanel) {
      ((JABSTablePanel) screen).setAccessLevel(accessLevel);
      // Each right is granted when the matching access field is non-zero; with no access row the
      // panel's rights are left as they are.
      if (access != null)
        ((JABSTablePanel) screen).setButtonRights(access.getButtonAdd() != 0, access.getButtonModify() != 0, access.getButtonDelete() != 0);
    }
    // Any screen reaching this point must be a Component; the cast fails for anything else.
    frame.getContentPane().add((Component) screen, BorderLayout.CENTER);
    frame.pack();
    // Centred over the main frame, after pack has given it its size.
    frame.setLocationRelativeTo(this);
    frame.setVisible(true);
    // a form that reads scanners opens them once it shows (actionDestroy closes them)
    if (screen instanceof JDataEntryPanel)
      ((JDataEntryPanel) screen).openComports();
    return frame;
  }

  /**
   * The code of the screen's dialog (DIALOGS.CODE): its menu item's key without "mni", or the code that the server's
   * code gives the dialog where it names it otherwise.
   */
  static String dialogCode(Class<?> screenClass) {
    // The first SCREENS line naming the class decides. For example,
    // obvatia.forms.contract.JContract has mniContract, giving Contract, while CustomersTable has
    // mniCustomers, which DIALOG_CODES maps to Customer. Class.getName uses $ for nested classes,
    // as the table does, so MultiReadMenuDialog$Inscan gives MultiReadInscan.
    for (String[] screen : SCREENS) {
      if (screen[2].equals(screenClass.getName()))
        return DIALOG_CODES.getOrDefault(screen[1], screen[1].substring("mni".length()));
    }
    return screenClass.getSimpleName();
  }

  /**
   * Exceptions to the rule of stripping mni; Map.of makes the map unmodifiable.
   */
  private static final Map<String, String> DIALOG_CODES = Map.of("mniCustomers", "Customer", "mniWearers", "Wearer");

  private Object newScreen(Class<?> screenClass, int accessLevel) throws Exception {
    // the first constructor the screen has: the access of the user's group with the owner frame, the owner frame,
    // its parent form (none from the menu), none
    Class<?>[][] parameterTypes = { { int.class, Frame.class }, { Frame.class }, { JABSPresentationObject.class }, {} };
    // Each row of arguments matches the row of parameterTypes at the same index; accessLevel is
    // boxed to an Integer, which reflection unboxes for the int parameter.
    Object[][] arguments = { { accessLevel, this }, { this }, { null }, {} };
    Constructor<?> constructor = null;
    Object[] args = null;
    // The loop stops at the first public constructor found, since getConstructor sees only public
    // ones. For a class with only a no-argument constructor the first three lookups fail, and i =
    // 3 succeeds with no arguments. Only the last failure is rethrown.
    for (int i = 0; constructor == null; i++) {
      try {
        constructor = screenClass.getConstructor(parameterTypes[i]);
        args = arguments[i];
      } catch (NoSuchMethodException e) {
        if (i == parameterTypes.length - 1)
          throw e;
      }
    }
    try {
      return constructor.newInstance(args);
    } catch (InvocationTargetException e) {
      // what the screen's constructor threw
      if (e.getCause() instanceof Exception)
        throw (Exception) e.getCause();
      // A cause that is an Error, or no cause at all, leaves the reflective wrapper to be thrown.
      throw e;
    }
  }
}
