package obvatia.forms.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * F6: the menu's plant grid opens JPlant on a plant, through the real bridge to a server started
 * here; a changed name is stored, and the plant's depots tab lists its depots.
 */
class JPlantTest {

  private static Registry registry;

  @BeforeAll
  static void startServerAndLogIn() throws Exception {
    Main.createContext("jdbc:h2:mem:jplant;MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "sa", "");
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
      stmt.executeUpdate("insert into DEPOT (DEPOT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'D1', 'North depot', 1)");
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
  void theFormStoresAChangedPlant() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        PlantTable grid = new PlantTable();
        grid.populate();
        assertTrue(grid.getTableModel().getRowCount() > 0);
        JDataEntryDialog dialog = (JDataEntryDialog) grid.createDataEntryDialog();
        dialog.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlant form = (JPlant) dialog.getPresentationObject();
        form.actionLoad(1);
        assertEquals(1, form.depotsTable.getTableModel().getRowCount());
        form.txtName.setText("Renamed plant");
        saved[0] = form.actionSave();
        dialog.dispose();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    assertTrue(saved[0]);
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select NAME from PLANT where PLANT_ID = 1")) {
      rs.next();
      assertEquals("Renamed plant", rs.getString(1));
    }
  }
}
