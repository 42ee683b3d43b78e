/*
 * Drives the plant screen end to end against the screen tests' server. One test opens JPlant from
 * a populated PlantTable, edits plant 1, saves, empties the address fields and reloads. It reads
 * the stored name back with plain JDBC. The other test inserts a plant with an address and an
 * 8-byte image, selects it in the grid, and opens it through actionModify. It checks the shown
 * address and that a Save leaves the image length at 8. Both tests are skipped on a headless
 * machine.
 */
package obvatia.forms.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.forms.ScreenServer;
import obvatia.dal.TransactionManager;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The menu's plant grid opens JPlant on a plant, through the real bridge to the screen tests'
 * server; a changed name and address are stored, the address comes back with the plant, and the plant's depots tab lists its depots.
 */
class JPlantTest {

  @BeforeAll
  static void startServerAndLogIn() throws Exception {
    // Runs once for the class, so depot 1 of plant 1 exists for every test; the depots tab row
    // count of 1 depends on it.
    ScreenServer.start();
    ScreenServer.execute("insert into DEPOT (DEPOT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'D1', 'North depot', 1)");
  }

  @Test
  void theFormStoresAChangedPlant() throws Exception {
    // assumeFalse marks the test skipped rather than failed when no display is present.
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        PlantTable grid = new PlantTable();
        grid.populate();
        assertTrue(grid.getTableModel().getRowCount() > 0);
        // The dialog comes from the grid, as the menu would open it, and is switched to modify
        // mode before its form is used.
        JDataEntryDialog dialog = (JDataEntryDialog) grid.createDataEntryDialog();
        dialog.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlant form = (JPlant) dialog.getPresentationObject();
        // Plant 1 is the plant that the depot inserted in startServerAndLogIn belongs to.
        form.actionLoad(1);
        assertEquals(1, form.depotsTable.getTableModel().getRowCount());
        form.txtName.setText("Renamed plant");
        form.deliveryAddress.txtAddress1.setText("Harbour road");
        form.deliveryAddress.txtCity.setText("Antwerp");
        // The save result is kept and asserted on the test thread after invokeAndWait returns.
        saved[0] = form.actionSave();
        // the stored address comes back with the plant
        form.deliveryAddress.emptyFields();
        // The address fields were just emptied, so the texts asserted next can only come from this
        // reload of the stored plant.
        form.actionLoad(1);
        assertEquals("Harbour road", form.deliveryAddress.txtAddress1.getText());
        assertEquals("Antwerp", form.deliveryAddress.txtCity.getText());
        dialog.dispose();
      } catch (Exception e) {
        // Runnable cannot throw checked exceptions, so they are wrapped here; invokeAndWait passes
        // anything thrown on the event thread back as an InvocationTargetException.
        throw new IllegalStateException(e);
      }
    });
    assertTrue(saved[0]);
    // Reads the name straight from the database, independently of the form; try-with-resources
    // closes the result set, statement and connection in reverse order.
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select NAME from PLANT where PLANT_ID = 1")) {
      rs.next();
      assertEquals("Renamed plant", rs.getString(1));
    }
  }

  /** A plant opened with Modify from the grid is the plant loaded from the server: it shows its address, and a Save keeps its logo. */
  @Test
  void aPlantOpenedFromTheGridShowsItsAddressAndKeepsItsLogo() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    // The image is 8 bytes long, which is the length asserted after the Save.
    ScreenServer.execute("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (80001, 'Main street 1', '9000', 'Gent')",
        "insert into PLANT (PLANT_ID, CODE, NAME, TIMEZONE, ACTIVE, LANGUAGE_ID, COUNTRY_ID, ADDRESS_ID, IMAGEDATA)"
        + " values (80001, 'P80001', 'Gent plant', 'Europe/Brussels', 1, 1, 1, 80001, X'0102030405060708')");
    PlantTable[] grid = new PlantTable[1];
    SwingUtilities.invokeAndWait(() -> {
      grid[0] = new PlantTable();
      grid[0].populate();
      // Table rows are in view order, so each is converted to its model row before its ID is
      // compared with 80001.
      for (int row = 0; row < grid[0].getTable().getRowCount(); row++)
        if (grid[0].getTableModel().getRowID(grid[0].getTable().convertViewRowToModelRow(row)) == 80001)
          grid[0].getTable().setRowSelectionInterval(row, row);
    });
    // invokeLater lets the test thread go on to ScreenServer.shownDialog instead of waiting for
    // actionModify to return.
    SwingUtilities.invokeLater(grid[0]::actionModify);
    JDataEntryDialog dialog = ScreenServer.shownDialog(JPlant.class);
    String[] shown = new String[2];
    SwingUtilities.invokeAndWait(() -> {
      JPlant form = (JPlant) dialog.getPresentationObject();
      shown[0] = form.deliveryAddress.txtAddress1.getText();
      shown[1] = form.deliveryAddress.txtCity.getText();
    });
    assertEquals("Main street 1", shown[0]);
    assertEquals("Gent", shown[1]);
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      saved[0] = dialog.actionSave();
      dialog.dispose();
    });
    assertTrue(saved[0]);
    // OCTET_LENGTH counts bytes, so "8" means the Save kept all 8 inserted bytes of IMAGEDATA.
    assertEquals("8", TestServer.value("select OCTET_LENGTH(IMAGEDATA) from PLANT where PLANT_ID = 80001"));
  }
}
