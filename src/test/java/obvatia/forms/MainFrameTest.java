/*
 * All tests share one server started before them and log in as they need. The checks that need a
 * window are skipped, not failed, when no display is present. Swing work runs on the event thread:
 * invokeAndWait where nothing can block, and invokeLater where a screen may open a modal dialog,
 * with the test thread polling the windows to close it. Failures across screens are gathered into
 * one list, so a single run reports every screen that went wrong.
 */
package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.exceptions.InvalidSysUserException;
import obvatia.forms.contract.JContract;
import obvatia.forms.delivery.DeliveryNoteForm;
import obvatia.forms.plant.PlantTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSProperties;

/**
 * The client's start logs in through the real remote bridge to the screen tests' server (its Spring
 * context on an in-memory H2 loaded from schema.sql, the bridge bound in an RMI registry), shows the
 * user and the business unit, and each item of its menu opens its screen.
 */
class MainFrameTest {

  /**
   * The client properties returned by the server start, passed to every login.
   */
  private static ABSProperties prop;

  @BeforeAll
  static void startServer() throws Exception {
    prop = ScreenServer.start();
  }

  @Test
  void startLogsInAndShowsUserAndBusinessUnit() throws Exception {
    MainFrame.login(prop, "ADMIN", "admin");
    assertEquals("ADMIN", ProxyAppServer.getInstance().getSysUserProfile().getName());
    assertEquals("BU1", ABSSettings.getCurrentBusinessUnit().getCode());
    assertEquals("P1", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
    // The login and business unit checks above still run headless; only the window part is
    // skipped.
    assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display (xvfb-run)");
    StringBuilder texts = new StringBuilder();
    // Build, show, read and dispose all happen in one event-thread call. An assertion failing
    // inside it reaches the test wrapped in an InvocationTargetException.
    SwingUtilities.invokeAndWait(() -> {
      MainFrame frame = new MainFrame();
      frame.setVisible(true);
      collectLabels(frame.getContentPane(), texts);
      assertTrue(frame.getABSMenuBar().getMenuCount() > 0);
      frame.dispose();
    });
    // The collected texts are the failure message, so a miss shows what the window did display.
    assertTrue(texts.indexOf("ADMIN") >= 0, texts.toString());
    assertTrue(texts.indexOf("BU1") >= 0, texts.toString());
  }

  @Test
  void everyMenuItemOpensItsScreen() throws Exception {
    MainFrame.login(prop, "ADMIN", "admin");
    assumeFalse(GraphicsEnvironment.isHeadless(), "the screens need a display (xvfb-run)");
    List<String> failures = new ArrayList<String>();
    // A one-slot array lets the event-thread lambda hand the frame back to the test thread.
    MainFrame[] frame = new MainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new MainFrame();
      frame[0].setVisible(true);
    });
    for (String[] screen : MainFrame.SCREENS) {
      // Entry 2 is the screen's class name and entry 1 the title passed to openScreen.
      Class<?> screenClass = Class.forName(screen[2]);
      AtomicReference<Object> opened = new AtomicReference<Object>();
      // invokeLater keeps the test thread free to poll, since openScreen may not return until a
      // modal window closes. Catching Throwable puts any error into opened, which also ends the
      // wait loop.
      SwingUtilities.invokeLater(() -> {
        try {
          opened.set(frame[0].openScreen(screenClass, screen[1]));
        } catch (Throwable e) {
          opened.set(e);
        }
      });
      // a modal window blocks openScreen until it closes: the screen's own is closed as opened,
      // any other one (an error message) is a failure
      for (long end = System.currentTimeMillis() + 30000; opened.get() == null
          && System.currentTimeMillis() < end; Thread.sleep(200)) {
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) {
            if (!screenClass.isInstance(w)) {
              StringBuilder texts = new StringBuilder();
              collectLabels(w, texts);
              failures.add(screen[2] + ": " + texts);
            }
            SwingUtilities.invokeLater(w::dispose);
          }
        }
      }
      // Still null after 30 s means openScreen never returned; an opened window is disposed before
      // the next screen.
      Object result = opened.get();
      if (result instanceof Throwable)
        failures.add(screen[2] + ": " + result);
      else if (result == null)
        failures.add(screen[2] + ": did not open");
      else
        SwingUtilities.invokeAndWait(((Window) result)::dispose);
    }
    SwingUtilities.invokeAndWait(frame[0]::dispose);
    // Comparing with an empty list puts every failing screen into one message.
    assertEquals(List.of(), failures);
  }

  @Test
  void unknownUserIsRefused() {
    // Needs no display: the login itself throws for the unknown user NOBODY.
    assertThrows(InvalidSysUserException.class, () -> MainFrame.login(prop, "NOBODY", "x"));
  }

  /** A group with view-only access to a dialog gets its screen without Add (a grid, a data-entry form) or Save (a form on a new record). */
  @Test
  void aViewOnlyGroupOpensTheScreenWithoutAddOrSave() throws Exception {
    MainFrame.login(prop, "ADMIN", "admin");
    assumeFalse(GraphicsEnvironment.isHeadless(), "the screens need a display (xvfb-run)");
    // Dialog codes Plants, Contract and DeliveryNote get view-only access for user group 1:
    // profile 1, with add, modify and delete all 0.
    ScreenServer.execute("insert into DIALOGS (DIALOG_ID, CODE) values (9601, 'Plants')",
        "insert into DIALOGS (DIALOG_ID, CODE) values (9602, 'Contract')",
        "insert into DIALOGS (DIALOG_ID, CODE) values (9603, 'DeliveryNote')",
        "insert into USERGROUPDIALOGACCESS (USERGROUP_ID, DIALOG_ID, PROFILE, BUTTONADD, BUTTONMODIFY, BUTTONDELETE) values (1, 9603, 1, 0, 0, 0)",
        "insert into USERGROUPDIALOGACCESS (USERGROUP_ID, DIALOG_ID, PROFILE, BUTTONADD, BUTTONMODIFY, BUTTONDELETE) values (1, 9601, 1, 0, 0, 0)",
        "insert into USERGROUPDIALOGACCESS (USERGROUP_ID, DIALOG_ID, PROFILE, BUTTONADD, BUTTONMODIFY, BUTTONDELETE) values (1, 9602, 1, 0, 0, 0)");
    try {
      // The whole check runs in one event-thread call; checked exceptions are wrapped because the
      // lambda is a Runnable.
      SwingUtilities.invokeAndWait(() -> {
        try {
          MainFrame frame = new MainFrame();
          JFrame grid = (JFrame) frame.openScreen(PlantTable.class, "Plants");
          // The grid's first content component is taken to be its table panel.
          JABSTablePanel plants = (JABSTablePanel) grid.getContentPane().getComponent(0);
          assertFalse(plants.getAddButton().isEnabled());
          grid.dispose();
          JDataEntryDialog contract = (JDataEntryDialog) frame.openScreen(JContract.class, "Contract");
          assertFalse(saveButton(contract).isEnabled());
          contract.dispose();
          JFrame deliveryNote = (JFrame) frame.openScreen(DeliveryNoteForm.class, "Delivery note entry");
          assertFalse(ScreenServer.button(deliveryNote.getContentPane(), "Add").isEnabled());
          deliveryNote.dispose();
          frame.dispose();
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
    } finally {
      // The rows are removed even after a failure, so the access seeded here does not reach the
      // other tests on the shared server.
      ScreenServer.execute("delete from USERGROUPDIALOGACCESS where DIALOG_ID in (9601, 9602, 9603)", "delete from DIALOGS where DIALOG_ID in (9601, 9602, 9603)");
    }
  }

  /**
   * Searches depth-first and returns the first save button in component order, or null when the
   * container has none.
   */
  private static JABSSaveButton saveButton(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JABSSaveButton)
        return (JABSSaveButton) child;
      if (child instanceof Container && saveButton((Container) child) != null)
        return saveButton((Container) child);
    }
    return null;
  }

  /**
   * Appends the text of every label and text area, depth-first, each followed by '|'; a null text
   * appears as null.
   */
  private static void collectLabels(Container c, StringBuilder texts) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel)
        texts.append(((JLabel) child).getText()).append('|');
      if (child instanceof JTextArea)
        texts.append(((JTextArea) child).getText()).append('|');
      if (child instanceof Container)
        collectLabels((Container) child, texts);
    }
  }
}
