/*
 * Tests of the undo of out-scans on a packing note and of a note being held by a workstation, run
 * against the screen tests' server that ScreenServer.start brings up. Each test seeds its own rows
 * with SQL, drives the Swing screens on the event dispatch thread, and then checks the result back
 * through the scan and delivery managers from ProxyAppServer. Tests that show a window are
 * skipped, not failed, when there is no display. A dialog opened by a button click is found by
 * polling Window.getWindows, so the click is posted with invokeLater and the test thread stays
 * free to look for it.
 */
package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.scan.IScanMgr;
import obvatia.comm.DeviceServer;
import obvatia.comm.PtyPair;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.SingleReadController;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

/**
 * A packing note on the screen tests' server, as the client's delivery screens reach it: the delivery note screen
 * opens the undo of out-scans on the note shown, where an item scanned out on it is found by its ID code and its
 * out-scan undone (its line delivers one less); a note is held by the first workstation that opens it until that
 * workstation lets it go.
 */
class UndoOutScanTest {

	/**
	 * The lookup by ID code is checked on its own first; then the form's button opens the dialog,
	 * and a scan fed to it undoes the item, so the line's delivered amount drops from the seeded 2
	 * to 1.
	 */
	@Test
	void theDeliveryNoteScreenUndoesTheOutScanOfAnItemOnTheNoteShown() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		// Note 7395 is processed by business unit 1. Its one line has 2 to deliver and 2
		// delivered. UNDO-1 is in unit 1 and has a delivery scan on that line; UNDO-OTHER-BU is in
		// unit 2.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7395, 73005, 'Undo hotel')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ORIGIN, PLANTDEPARTMENT_ID, STATUS_ID, PROCESSBU_ID)"
						+ " values (7395, 73050, 7395, DATE '2026-03-02', 0, 1, 5, 1)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7395, 7395, 11, 2, 2)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (9001, 'UNDO-1', 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (7396, 'UNDO-OTHER-BU', 2)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID) values (9001, 7395, 7395, 9001)");
		IScanMgr scanMgr = ProxyAppServer.getInstance().getScanMgr();
		// An ID code with no UNIQUEITEM row is not found.
		assertFalse(scanMgr.existsUIforPoolNonPool("UNDO-UNKNOWN", 7395));
		// an item of another business unit than the one that processes the note is not found for it
		assertFalse(scanMgr.existsUIforPoolNonPool("UNDO-OTHER-BU", 7395));
		// UNDO-1 is in the note's unit and is scanned out on the note, so it is found.
		assertTrue(scanMgr.existsUIforPoolNonPool("UNDO-1", 7395));

		JFrame frame = new JFrame();
		// A one-element array lets the lambda run on the event thread hand the form back to the
		// test thread.
		DeliveryNoteForm[] form = new DeliveryNoteForm[1];
		SwingUtilities.invokeAndWait(() -> form[0] = DeliveryNoteFormTest.showNote(frame, 0, "73050"));
		assertTrue(form[0].btnUndoOutscan.isEnabled());
		// If the click ran under invokeAndWait, the test thread would wait for it; posted this
		// way, the thread is free to poll for the dialog the click opens.
		SwingUtilities.invokeLater(form[0].btnUndoOutscan::doClick);
		UndoOutScanPoolAndNonPoolDialog dialog = null;
		// Polls every 100 ms for up to 20 s. If no dialog shows, dialog stays null and the scan
		// below fails.
		for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows())
				if (w instanceof UndoOutScanPoolAndNonPoolDialog && w.isShowing())
					dialog = (UndoOutScanPoolAndNonPoolDialog) w;
		}
		UndoOutScanPoolAndNonPoolDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// Feeds the item's ID code to the dialog as a scanner would; this undoes its out-scan.
			shown.scanPerformed(new ScanEvent("UNDO-1", true, null));
			shown.dispose();
			form[0].actionDestroy();
			frame.dispose();
		});
		// Once undone, the item is no longer offered for an undo on note 7395.
		assertNull(scanMgr.getDTOUniqueItemForUndoOutScanByIDCode("UNDO-1", 7395, false, false));
		PackingNote read = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(7395, true, false, false);
		assertEquals(1, ((PackingNoteLine) read.getAllPackingNoteLines().get(0)).getDeliveredAmount());
	}

	/** The dialog's button, pressed with an item undone in this session selected in its list, does not undo that item's out-scan again. */
	@Test
	void theButtonDoesNotUndoAnUndoneItemAgain() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7398, 73008, 'Twice hotel')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ORIGIN, PLANTDEPARTMENT_ID, STATUS_ID, PROCESSBU_ID)"
						+ " values (7398, 73080, 7398, DATE '2026-03-02', 0, 1, 5, 1)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7398, 7398, 11, 2, 2)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (7398, 'UNDO-2', 1)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID) values (7398, 7398, 7398, 7398)");
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		PackingNote note = deliveryMgr.getPackingNote(7398, true, false, false);
		SwingUtilities.invokeAndWait(() -> {
			// The dialog is built on the note read through the manager and is never shown; it is
			// driven directly.
			UndoOutScanPoolAndNonPoolDialog dialog = new UndoOutScanPoolAndNonPoolDialog(null, null, note);
			// The first scan undoes the out-scan and lists the item, so row 0 below is the item
			// already undone.
			dialog.scanPerformed(new ScanEvent("UNDO-2", true, null));
			dialog.uniqueORPackTable.setRowSelectionInterval(0, 0);
			// The button is found by its caption from the resource bundle, so the test follows the
			// text the user sees.
			ScreenServer.button(dialog.getContentPane(), ABSResourceBundle.getBundle("UndoOutScan_Res").getString("btnUndoSelected")).doClick();
			dialog.dispose();
		});
		PackingNote read = deliveryMgr.getPackingNote(7398, true, false, false);
		// 1 rather than 0: only the scan's undo counted, not the button press.
		assertEquals(1, ((PackingNoteLine) read.getAllPackingNoteLines().get(0)).getDeliveredAmount());
	}

	/** The dialog closed with the window's own close control, after its scanner was reconnected, releases the scanner as its Close button does. */
	@Test
	void closingTheWindowReleasesTheScanner() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (xvfb-run)");
		DeviceServer.start("undooutscan", DeviceServer.deviceOnWS1("BAR", null, 0, 0));
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			UndoOutScanPoolAndNonPoolDialog[] dialog = new UndoOutScanPoolAndNonPoolDialog[1];
			// The dialog is built and shown on the event thread. The test thread waits below until
			// it is showing, or for 20 s.
			SwingUtilities.invokeAndWait(() -> dialog[0] = new UndoOutScanPoolAndNonPoolDialog(null));
			SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
			for (long end = System.currentTimeMillis() + 20000; !dialog[0].isShowing() && System.currentTimeMillis() < end; Thread.sleep(100))
				;
			SwingUtilities.invokeAndWait(() -> {
				// Per the test's own description, this press reconnects the scanner; the next line
				// checks that a device is then held.
				ScreenServer.button(dialog[0].getContentPane(), ABSResourceBundle.getBundle("UndoOutScan_Res").getString("btnUndoSelected")).doClick();
				assertFalse(SingleReadController.getInstance().getDevices().isEmpty());
				// Sends the same closing event that the window's own close control sends.
				dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			});
			assertFalse(dialog[0].isShowing());
			// No device is left with the controller once the window has closed.
			assertTrue(SingleReadController.getInstance().getDevices().isEmpty());
		}
	}

	/** A group that may only read the delivery note screen (the menu makes it with that access) cannot undo out-scans on the note shown. */
	@Test
	void aReadOnlyGroupCannotUndoAnOutScan() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7397, 73007, 'Read-only hotel')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ORIGIN, PLANTDEPARTMENT_ID, STATUS_ID, PROCESSBU_ID)"
						+ " values (7397, 73070, 7397, DATE '2026-03-02', 0, 1, 5, 1)");
		// The results are carried out of the event-thread lambda and asserted on the test thread
		// after it, where JUnit reports a failure.
		long[] loaded = new long[1];
		boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			DeliveryNoteForm form = DeliveryNoteFormTest.showNote(frame, JABSPresentationObjectGeneric.ACCESS_READ_ONLY, "73070");
			// 0 when the form loaded no object, so a note that failed to load is told apart from a
			// wrong one.
			loaded[0] = form.getPresentation().getObject() == null ? 0 : form.getPresentation().getObject().getID();
			enabled[0] = form.btnUndoOutscan.isEnabled();
			form.actionDestroy();
			frame.dispose();
		});
		assertEquals(7397, loaded[0]);
		assertFalse(enabled[0]);
	}

	/**
	 * Needs no display: the holding is exercised through the delivery manager alone. Each call
	 * returns the workstation that holds the note.
	 */
	@Test
	void aNoteIsHeldByTheWorkstationThatOpenedItUntilItLetsItGo() throws Exception {
		ScreenServer.start();
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		long packingNoteID = storedNote(deliveryMgr, 3002).getID();
		// Workstation 5 asks for the free note and gets it.
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 5, true).getID());
		// 6 asks while 5 holds it, and 5 comes back.
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
		// 6 lets go of a note it does not hold; the check below shows 5 still holds it.
		deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, false);
		assertEquals(5, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
		deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 5, false);
		// Once 5 has let go, 6 gets the note.
		assertEquals(6, deliveryMgr.updateInProcessAtWorkstation(packingNoteID, 6, true).getID());
	}

	/** A note with one line of two pieces, both delivered, stored through the delivery manager and read back. */
	private static PackingNote storedNote(IDeliveryMgr deliveryMgr, long noteNumber) throws Exception {
		PackingNote note = new PackingNote();
		note.setNoteNumber(noteNumber);
		// The note is created first, so that its generated ID can be set on it before the line
		// points at it.
		long packingNoteID = deliveryMgr.genericCreate(note);
		note.setID(packingNoteID);
		PackingNoteLine line = new PackingNoteLine();
		line.setPackingNote(note);
		line.setToBeDeliveredAmount(2);
		line.setDeliveredAmount(2);
		ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
		lines.add(line);
		deliveryMgr.storeAllPackingNoteLines(lines);
		// Read back so the caller gets the note as stored, lines included.
		return deliveryMgr.getPackingNote(packingNoteID, true, false, false);
	}
}
