package obvatia.forms.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.RemoteBridge;
import obvatia.dal.TransactionManager;
import obvatia.forms.MainFrame;
import obvatia.proxy.IRemoteBridge;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSProperties;

/**
 * F6: the scheduled processes of the user's plant, listed by PlantProcessTable and kept in their
 * form JPlantProcess, through the real bridge to a server started here: a saved process gets its
 * next run computed.
 */
class PlantProcessTableTest {

  private static Registry registry;

  @BeforeAll
  static void startServerAndLogIn() throws Exception {
    Main.createContext("jdbc:h2:mem:plantprocesstable;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "sa", "");
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
      stmt.executeUpdate("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (11, 'F6HOST', 4711)");
      stmt.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (82, 'Clean up logs', 'CleanUpLogs')");
      stmt.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STARTTIME, STATUS, ACTIVE, "
          + "APPLICATIONSERVER_ID, SYSTEMUSER_ID) values (500, 1, 82, 20, TIME '03:00:00', 0, 1, 11, 1)");
    }
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    registry = LocateRegistry.createRegistry(port);
    registry.rebind(IRemoteBridge.BINDING_NAME, new RemoteBridge(0));
    ABSProperties prop = new ABSProperties();
    prop.load(MainFrame.getPropertyFileName());
    prop.setProperty("ServerPort", String.valueOf(port));
    MainFrame.login(prop, "ADMIN", "admin");
  }

  @AfterAll
  static void stopServer() throws Exception {
    UnicastRemoteObject.unexportObject(registry, true);
  }

  @Test
  void theFormStoresAProcessOfThePlantWithItsNextRun() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    assertNull(nextRun());
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        PlantProcessTable grid = new PlantProcessTable();
        grid.populate();
        assertEquals(1, grid.getTableModel().getRowCount());
        assertEquals("Clean up logs", grid.getTableModel().getValueAt(0, 0));
        JDataEntryDialog dialog = (JDataEntryDialog) grid.createDataEntryDialog();
        dialog.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlantProcess form = (JPlantProcess) dialog.getPresentationObject();
        form.actionLoad(500);
        saved[0] = form.actionSave();
        dialog.dispose();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    assertTrue(saved[0]);
    assertNotNull(nextRun());
  }

  private static Object nextRun() throws Exception {
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select SCHEDULEDDATETIME from PLANTPROCESS where PLANTPROCESS_ID = 500")) {
      rs.next();
      return rs.getObject(1);
    }
  }
}
