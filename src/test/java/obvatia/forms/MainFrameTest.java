package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.RemoteBridge;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSProperties;

/**
 * S2: the client's start logs in through the real remote bridge to a server started here
 * (its Spring context on an in-memory H2 loaded from schema.sql, the bridge bound in an RMI registry).
 */
class MainFrameTest {

  private static Registry registry;
  private static ABSProperties prop;

  @BeforeAll
  static void startServer() throws Exception {
    Main.createContext("jdbc:h2:mem:mainframetest;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "sa", "");
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    registry = LocateRegistry.createRegistry(port);
    registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
    prop = new ABSProperties();
    prop.load(MainFrame.getPropertyFileName());
    prop.setProperty("ServerPort", String.valueOf(port));
  }

  @AfterAll
  static void stopServer() throws Exception {
    if (registry != null)
      UnicastRemoteObject.unexportObject(registry, true);
  }

  @Test
  void startLogsInAndShowsUserAndBusinessUnit() throws Exception {
    MainFrame.login(prop, "ADMIN", "admin");
    assertEquals("ADMIN", ProxyAppServer.getInstance().getSysUserProfile().getName());
    assertEquals("BU1", ABSSettings.getCurrentBusinessUnit().getCode());
    assertEquals("P1", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
    if (GraphicsEnvironment.isHeadless())
      return; // the window needs a display (xvfb-run)
    StringBuilder texts = new StringBuilder();
    SwingUtilities.invokeAndWait(() -> {
      MainFrame frame = new MainFrame();
      frame.setVisible(true);
      collectLabels(frame.getContentPane(), texts);
      assertTrue(frame.getABSMenuBar().getMenuCount() > 0);
      frame.dispose();
    });
    assertTrue(texts.indexOf("ADMIN") >= 0, texts.toString());
    assertTrue(texts.indexOf("BU1") >= 0, texts.toString());
  }

  @Test
  void unknownUserIsRefused() {
    assertThrows(InvalidSysUserException.class, () -> MainFrame.login(prop, "NOBODY", "x"));
  }

  private static void collectLabels(Container c, StringBuilder texts) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel)
        texts.append(((JLabel) child).getText()).append('|');
      if (child instanceof Container)
        collectLabels((Container) child, texts);
    }
  }
}
