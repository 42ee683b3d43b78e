/*
 * Builds a batch with two distribution points in the database and opens it through the
 * open-batches grid. The test checks the details dialog's table, then clicks completion while a
 * Swing timer answers the confirmation and closes the messages that follow. The test thread polls
 * with deadlines for three things: the dialog to show, the server to report the batch completed,
 * and the dialog to be disposed. It then checks that the grid has dropped the batch. Windows
 * opened during the test are closed in finally, whatever the outcome.
 */
package obvatia.forms.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A cleanroom batch made on the screen tests' server, opened from the grid of open batches: its details dialog shows
 * the counts and scans of each distribution point, and completing it (the user confirms) sets the batch completed as
 * the server reads it back, so the grid no longer lists it.
 */
class CleanroomBatchViewDetailsDialogTest {

	/** The screen tests' server starts before the test, so that the test's waits count from what it does. */
	@BeforeAll
	static void startServer() throws Exception {
		ScreenServer.start();
	}

	@Test
	void showsThePackingDetailsOfABatchAndCompletesIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (xvfb-run)");
		// Detail 7351 (point OR 1) has counts 10 and 7 and scans 3 and 1; detail 7352 (point OR 2)
		// has equal counts and no scans.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7351, 73501, 'Clinic')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (7351, 7351, 1, 'Theatre')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (7351, 7351, 1, 'OR 1')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (7352, 7351, 2, 'OR 2')",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHNUMBER, BATCHSTATUS) values (7351, 735, 0)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, CUSTOMERRELATED, COUNTIN, COUNTOUT, SCANIN, SCANOUT) "
						+ "values (7351, 7351, 7351, 2, 10, 7, 3, 1)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, CUSTOMERRELATED, COUNTIN, COUNTOUT, SCANIN, SCANOUT) "
						+ "values (7352, 7351, 7352, 1, 4, 4, 0, 0)");
		CleanroomBatchesTable[] grid = new CleanroomBatchesTable[1];
		SwingUtilities.invokeAndWait(() -> {
			grid[0] = new CleanroomBatchesTable();
			grid[0].populate();
		});
		int row = rowOfBatch(grid[0], 7351);
		assertTrue(row >= 0);
		// The windows showing now are noted, so finally closes only those the test opened.
		Set<Window> before = ScreenServer.showing();
		// the user confirms the completion; the messages that follow (the delivery notes) are closed as a user would.
		// The progress of the generation is the details dialog's to close (a user cannot close it while it runs): closed
		// here while the dialog's generation thread closes it, it left that thread waiting for ever and the dialog open.
		Timer answerDialogs = new Timer(300, event -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					AbstractButton complete = button((JDialog) window, "Complete batch");
					if (complete != null)
						complete.doClick();
					else
						window.dispose();
				}
			}
		});
		answerDialogs.start();
		try {
			// Queued, not awaited, so the test thread can look for the details dialog while the
			// event thread opens it.
			SwingUtilities.invokeLater(() -> {
				grid[0].getTable().setRowSelectionInterval(row, row);
				grid[0].actionModify();
			});
			CleanroomBatchViewDetailsDialog dialog = null;
			// Every window is checked every 100 ms, for up to 30 s, until a showing details dialog
			// is found.
			for (long end = System.currentTimeMillis() + 30000; dialog == null; Thread.sleep(100)) {
				assertTrue(System.currentTimeMillis() < end, "the details dialog did not open");
				for (Window window : Window.getWindows())
					if (window instanceof CleanroomBatchViewDetailsDialog && window.isShowing())
						dialog = (CleanroomBatchViewDetailsDialog) window;
			}
			// A final copy, so the lambda below can capture it.
			CleanroomBatchViewDetailsDialog shown = dialog;
			SwingUtilities.invokeAndWait(() -> {
				CleanroomBatchPackingDetailsTable details = find(shown.getContentPane(), CleanroomBatchPackingDetailsTable.class);
				assertEquals(2, details.getTableModel().getRowCount());
				assertEquals("OR 1", details.getTableModel().getValueAt(0, 5));
				// Model column 10 reads 5 for OR 1 and 0 for OR 2.
				assertEquals(5, details.getTableModel().getValueAt(0, 10));
				assertEquals(0, details.getTableModel().getValueAt(1, 10));
				assertTrue(shown.enableOutscanPoolButton());
				// "Complete (" is matched as a prefix because the button's label continues after
				// the parenthesis; the click leads to the confirmation the timer answers.
				button(shown, "Complete (").doClick();
			});
			// One deadline covers both waits below, so completing and closing together get 30 s.
			long end = System.currentTimeMillis() + 30000;
			while (ProxyAppServer.getInstance().getOrsMgr().genericLoad(7351, CleanroomBatch.class).getBatchStatus() != CleanroomBatch.STATUS_COMPLETED) {
				assertTrue(System.currentTimeMillis() < end, "the batch was not completed");
				Thread.sleep(100);
			}
			// isDisplayable turns false once the dialog is disposed.
			while (shown.isDisplayable()) {
				assertTrue(System.currentTimeMillis() < end, "the details dialog did not close");
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> assertEquals(-1, rowOfBatch(grid[0], 7351)));
		} finally {
			// The timer is stopped before the remaining windows are closed, so it does not act on
			// them while they close.
			answerDialogs.stop();
			ScreenServer.closeOpenedSince(before);
		}
	}

	private static int rowOfBatch(CleanroomBatchesTable grid, long cleanroomBatchID) {
		// View rows are converted to model rows, so the index returned is the view index that
		// setRowSelectionInterval expects even when the grid is sorted.
		for (int row = 0; row < grid.getTable().getRowCount(); row++)
			if (((DTOCleanroomBatch) grid.getTableModel().getObjectAt(grid.getTable().convertViewRowToModelRow(row))).getID() == cleanroomBatchID)
				return row;
		// -1 means the grid does not hold the batch.
		return -1;
	}

	private static AbstractButton button(Container container, String textStart) {
		// The search is depth-first, and the first button whose text starts with the prefix wins;
		// buttons without text are skipped.
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && ((AbstractButton) child).getText() != null && ((AbstractButton) child).getText().startsWith(textStart))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, textStart);
				if (found != null)
					return found;
			}
		}
		// null when no button matches; callers either check for it or let the click fail.
		return null;
	}

	private static <T> T find(Container container, Class<T> type) {
		// The search is depth-first and returns the first component of the type; it returns null
		// when none is found.
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
