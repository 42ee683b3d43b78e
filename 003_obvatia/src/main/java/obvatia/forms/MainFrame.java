package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.io.IOException;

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
import obvatia.bl.customer.Language;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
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

  private static MainFrame instance;

  private final ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
  private final ABSMenuBar menuBar = new ABSMenuBar();
  private final JLabel lblUser = new JLabel();
  private final JLabel lblBusinessUnit = new JLabel();

  public MainFrame() {
    instance = this;
    setTitle(res.getString("title"));
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    buildMenu();
    setJMenuBar(menuBar);

    SysUserProfile user = ProxyAppServer.getInstance().getSysUserProfile();
    lblUser.setText(res.getString("lblUser") + " " + user.getName() + " (" + user.getFullName() + ")");
    lblBusinessUnit.setText(res.getString("lblBusinessUnit") + " " + ABSSettings.getCurrentBusinessUnit().getCode()
        + " " + ABSSettings.getCurrentBusinessUnit().getDescription());
    JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 2));
    statusPanel.add(lblUser);
    statusPanel.add(lblBusinessUnit);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(statusPanel, BorderLayout.SOUTH);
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

  /** The browser that opens links from the screens (BrowserPath in client.properties). */
  public static String getBrowserPath() {
    try {
      return loadProperties().getProperty("BrowserPath");
    } catch (IOException e) {
      ExceptionHandler.handleWithLogOnly(e, PROPERTY_FILE_NAME);
      return null;
    }
  }

  /** Ends the wait cursor that a menu item sets while its screen loads. */
  public static void endWait() {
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
    ABSSettings.setCurrentBusinessUnit(user.getBusinessUnit());
    ABSSettings.setCurrentLanguage(new Language(user.getLanguageID()));
    String workstationCode = prop.getProperty("Workstation", "").trim();
    if (workstationCode.length() > 0)
      ABSSettings.setWorkstationSettings(pas.getApplicationAccessMgr().getWorkstation(workstationCode));
  }

  /**
   * The client's start: java obvatia.forms.MainFrame [user [password]]; without them a login
   * dialog asks, with UserName of client.properties filled in.
   */
  public static void main(String[] args) {
    try {
      ABSProperties prop = loadProperties();
      String userName = args.length > 0 ? args[0] : prop.getProperty("UserName");
      String password = args.length > 1 ? args[1] : null;
      if (args.length == 0) {
        JTextField txtUser = new JTextField(userName, 15);
        JPasswordField txtPassword = new JPasswordField(15);
        Object[] fields = { "User:", txtUser, "Password:", txtPassword };
        if (JOptionPane.showConfirmDialog(null, fields, "Login", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
          System.exit(0);
        userName = txtUser.getText();
        password = new String(txtPassword.getPassword());
      }
      login(prop, userName, password);
    } catch (InvalidSysUserException e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), "Login", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Cannot start the client");
      JOptionPane.showMessageDialog(null, "Cannot connect to the application server: " + e, "Login",
          JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
  }

  private void buildMenu() {
    JMenu mnuFile = new JMenu(res.getString("mnuFile"));
    JMenuItem mniExit = new JMenuItem(res.getString("mniExit"));
    mniExit.addActionListener(e -> System.exit(0));
    mnuFile.add(mniExit);
    menuBar.add(mnuFile);
  }
}
