/*
 * Drives the plant processes grid and its JPlantProcess form against the shared screen-test
 * server, which is seeded once with process row 500 and a three-level log job chain under it. Each
 * test opens the grid through ScreenServer.open and builds a data entry dialog from it on the
 * event thread. It then loads row 500 in modify mode and acts on the form. Results leave the
 * invokeAndWait lambdas through one-element arrays and are asserted on the test thread, and after
 * every test the grid frames are disposed.
 */
package obvatia.forms.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.dal.TransactionManager;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.JGenerationProgress;

/**
 * The scheduled processes of the user's plant, listed by PlantProcessTable and kept in their
 * form JPlantProcess, through the real bridge to the screen tests' server: a saved process gets its
 * next run computed.
 */
class PlantProcessTableTest {

  @BeforeAll
  static void startServerAndLogIn() throws Exception {
    // The seed runs once for the whole class, so all three tests share process 500; only the first
    // test saves it, so its opening null check does not depend on the order the tests run in.
    ScreenServer.start();
    // The job, its part and its line chain down from process 500 by their foreign keys; the part's
    // PROCESSNAME and the line's MESSAGE are what the view-log test expects to see joined as
    // "CleanUpLogs: 7 old logs removed".
    ScreenServer.execute("insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT) values (11, 'F6HOST', 4711)",
        "insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (82, 'Clean up logs', 'CleanUpLogs')",
        "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STARTTIME, STATUS, ACTIVE, "
            + "APPLICATIONSERVER_ID, SYSTEMUSER_ID) values (500, 1, 82, 20, TIME '03:00:00', 0, 1, 11, 1)",
        "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANTPROCESS_ID, PLANT_ID) values (9501, 500, 1)",
        "insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME) values (9502, 9501, 'CleanUpLogs')",
        "insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE) values (9503, 9502, '7 old logs removed')");
  }

  /** The plant processes grid as the menu opens it (MainFrame.openScreen puts it in a window of its own). */
  private static PlantProcessTable openGrid() throws Exception {
    // The result of ScreenServer.open is cast to JFrame and the grid is taken as the first child
    // of its content pane. Every caller runs this inside invokeAndWait, on the event thread.
    return (PlantProcessTable) ((JFrame) ScreenServer.open(PlantProcessTable.class)).getContentPane().getComponent(0);
  }

  @AfterEach
  void closeTheGrids() throws Exception {
    // Only frames whose first content component is a PlantProcessTable are disposed, so windows of
    // other test classes in the same JVM stay open; the count check keeps getComponent(0) from
    // throwing on an empty frame.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JFrame && ((JFrame) w).getContentPane().getComponentCount() > 0
            && ((JFrame) w).getContentPane().getComponent(0) instanceof PlantProcessTable)
          w.dispose();
    });
  }

  @Test
  void theFormStoresAProcessOfThePlantWithItsNextRun() throws Exception {
    // The test is skipped rather than failed when there is no display, because the dialog and form
    // are real Swing windows.
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    // There is no SCHEDULEDDATETIME before the save, so the non-null check at the end proves that
    // the save computed and stored one.
    assertNull(nextRun());
    // Assertions inside the lambda throw on the event thread; invokeAndWait rethrows them wrapped
    // in InvocationTargetException, so the test still fails.
    boolean[] saved = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        PlantProcessTable grid = openGrid();
        // populate fills the model from the server; exactly the one seeded row is expected, with
        // the process description in column 0.
        grid.populate();
        assertEquals(1, grid.getTableModel().getRowCount());
        assertEquals("Clean up logs", grid.getTableModel().getValueAt(0, 0));
        JDataEntryDialog dialog = (JDataEntryDialog) grid.createDataEntryDialog();
        dialog.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlantProcess form = (JPlantProcess) dialog.getPresentationObject();
        form.actionLoad(500);
        // The save result is kept for the test thread, and the dialog is disposed before leaving
        // the event thread.
        saved[0] = form.actionSave();
        dialog.dispose();
      } catch (Exception e) {
        // Runnable.run cannot throw checked exceptions, so they are wrapped unchecked and reach
        // the test through invokeAndWait.
        throw new IllegalStateException(e);
      }
    });
    assertTrue(saved[0]);
    assertNotNull(nextRun());
  }

  /** Start now asks first, naming the process; the user's No starts nothing. */
  @Test
  void startNowAsksWhetherToStartTheNamedProcess() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    JDataEntryDialog[] dialog = new JDataEntryDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        dialog[0] = (JDataEntryDialog) openGrid().createDataEntryDialog();
        dialog[0].setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlantProcess form = (JPlantProcess) dialog[0].getPresentationObject();
        form.actionLoad(500);
        // btnStartNow is private, so it is reached by reflection; renaming the field makes this
        // lookup throw NoSuchFieldException.
        Field startNow = JPlantProcess.class.getDeclaredField("btnStartNow");
        startNow.setAccessible(true);
        // The click is queued instead of run inside this block, so invokeAndWait returns first. If
        // the click opens a modal question, that question would otherwise keep the test thread
        // from ever reaching shownMessage.
        SwingUtilities.invokeLater(((AbstractButton) startNow.get(form))::doClick);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    Object question = ScreenServer.shownMessage();
    // The entry dialog is disposed before the assertion, so a mismatch still leaves no window
    // behind for the next test.
    SwingUtilities.invokeAndWait(dialog[0]::dispose);
    assertEquals("Do you want to start Clean up logs now?", question);
  }

  /** View log shows the lines of the process's last log job, which the server hands to the client. */
  @Test
  void viewLogShowsTheLinesOfTheLastRun() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
    JDataEntryDialog[] dialog = new JDataEntryDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        dialog[0] = (JDataEntryDialog) openGrid().createDataEntryDialog();
        dialog[0].setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
        JPlantProcess form = (JPlantProcess) dialog[0].getPresentationObject();
        form.actionLoad(500);
        // doClick on a disabled button fires no action, so this check turns a silent no-op into a
        // clear failure instead of a timeout in the poll below.
        assertTrue(form.btnViewLog.isEnabled());
        form.btnViewLog.doClick();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    String shown = "";
    // The log text shows up only after the click has returned, so the poll checks every 100 ms for
    // up to 20 s and stops early once the message appears. The assertion then also requires the
    // part's process name in front of the message, and passes the shown text as the failure
    // message.
    for (long end = System.currentTimeMillis() + 20000; !shown.contains("7 old logs removed") && System.currentTimeMillis() < end; Thread.sleep(100))
      shown = logText();
    assertTrue(shown.contains("CleanUpLogs: 7 old logs removed"), shown);
    SwingUtilities.invokeAndWait(() -> {
      // The progress window that View log opened is disposed together with the dialog, so the next
      // poll of another test cannot read it.
      for (Window w : Window.getWindows())
        if (w instanceof JGenerationProgress)
          w.dispose();
      dialog[0].dispose();
    });
  }

  /**
   * The loop overwrites the result, so if several JGenerationProgress windows are showing the last
   * one in getWindows order wins; if none is showing, the result is an empty string.
   */
  private static String logText() throws Exception {
    String[] text = { "" };
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JGenerationProgress && w.isShowing())
          text[0] = textArea((Container) w);
    });
    return text[0];
  }

  /**
   * This is a depth-first search. A JTextArea child returns its text at once, even when that text
   * is empty. A nested container counts only if it gave non-empty text; otherwise the search goes
   * on with the next sibling.
   */
  private static String textArea(Container container) {
    for (Component child : container.getComponents()) {
      if (child instanceof JTextArea)
        return ((JTextArea) child).getText();
      if (child instanceof Container) {
        String text = textArea((Container) child);
        if (!text.isEmpty())
          return text;
      }
    }
    return "";
  }

  /**
   * The value is read straight from the data source, bypassing the forms. Row 500 is seeded for
   * the class, so next() finds it, and getObject returns null while the column is SQL NULL.
   */
  private static Object nextRun() throws Exception {
    try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select SCHEDULEDDATETIME from PLANTPROCESS where PLANTPROCESS_ID = 500")) {
      rs.next();
      return rs.getObject(1);
    }
  }
}
