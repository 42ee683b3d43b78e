package obvatia.forms.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.dal.TransactionManager;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The scheduled processes of the user's plant, listed by PlantProcessTable and kept in their
 * form JPlantProcess, through the real bridge to the screen tests' server: a saved process gets its
 * next run computed.
 */
class PlantProcessTableTest {

  @BeforeAll
  static void startServerAndLogIn() throws Exception {
    ScreenServer.start();
    ScreenServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (11, 'F6HOST', 4711)",
        "insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (82, 'Clean up logs', 'CleanUpLogs')",
        "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STARTTIME, STATUS, ACTIVE, "
            + "APPLICATIONSERVER_ID, SYSTEMUSER_ID) values (500, 1, 82, 20, TIME '03:00:00', 0, 1, 11, 1)");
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
