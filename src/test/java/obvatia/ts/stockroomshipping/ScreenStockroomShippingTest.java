/*
 * Drives the stockroom shipping screen end to end, with a loopback ServerSocket playing the PLC.
 * The class setup seeds work order 4711 once. Each test points workstation 1 at a fresh port,
 * builds the screen and runs a scan on its own thread. After the screen connects, the test either
 * sends the rail's button line or clicks Reject, then needs the scan to end within 15 s and checks
 * the rail's result.
 */
package obvatia.ts.stockroomshipping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import obvatia.comm.DeviceServer;
import obvatia.scan.ScanEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A work order scanned on the stockroom shipping screen goes to the rail of its business unit on the workstation that
 * the client logged in on (the seeded rail 1 of business unit 1), and the rail's button on the PLC confirms it; the
 * rail dialog's Reject button is shown in full and rejects it.
 */
class ScreenStockroomShippingTest {
	@BeforeAll
	static void workOrder() throws Exception {
		// Runs once for the class, so both tests scan the same number 4711 from this row.
		DeviceServer.start("stockroomshipping", "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID) values (4700, 4711, 1)");
	}

	@Test
	void aScannedWorkOrderIsConfirmedOnTheRailOfItsBusinessUnit() throws Exception {
		// Port 0 takes any free port, and the backlog of 1 is enough because only the screen
		// connects.
		try (ServerSocket plc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Runs before the screen is built and the scan starts, so that the PLC connection
			// awaited below reaches this socket.
			DeviceServer.start("stockroomshipping",
					"update WORKSTATION set PLCIPADDRESS = '127.0.0.1', PLCPORTNUMBER = " + plc.getLocalPort() + " where WORKSTATION_ID = 1");
			ScreenStockroomShipping screen = new ScreenStockroomShipping(null);
			ScreenStockroomShipping.WorkOrderScanListener listener = screen.getScanListener();
			// Scanning on another thread leaves the test free to act as the PLC; the join and
			// isAlive check below require scanPerformed to finish once the PLC answers.
			Thread scanning = new Thread(() -> listener.scanPerformed(new ScanEvent("4711", true, null)));
			scanning.start();
			// accept has no timeout, so the test hangs here if the screen never connects.
			try (Socket s = plc.accept()) {
				// Autoflush sends the line at once instead of leaving it in the writer's buffer.
				new PrintWriter(s.getOutputStream(), true).println("0,201,1"); // the button of rail 1
				scanning.join(15000);
			}
			assertFalse(scanning.isAlive());
			// Component 2 is taken to be the business unit label; a change in the screen's layout
			// order breaks this cast.
			assertEquals("Main business unit", ((JLabel) screen.getComponent(2)).getText());
			assertTrue(listener.getConfirmRail().isProcessWorkOrder());
		}
	}

	@Test
	void rejectClosesTheRailDialog() throws Exception {
		try (ServerSocket plc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DeviceServer.start("stockroomshipping",
					"update WORKSTATION set PLCIPADDRESS = '127.0.0.1', PLCPORTNUMBER = " + plc.getLocalPort() + " where WORKSTATION_ID = 1");
			ScreenStockroomShipping.WorkOrderScanListener listener = new ScreenStockroomShipping(null).getScanListener();
			Thread scanning = new Thread(() -> listener.scanPerformed(new ScanEvent("4711", true, null)));
			scanning.start();
			try (Socket s = plc.accept()) {
				JStockroomShippingConfirmRail dialog = listener.getConfirmRail();
				AbstractButton reject = button(dialog, "Reject work order");
				// Polls for up to 100 × 50 ms = 5 s and then goes on whether or not the button is
				// showing.
				for (int i = 0; i < 100 && !reject.isShowing(); i++)
					Thread.sleep(50);
				// The one-element array carries the result out of the lambda, which can only
				// capture effectively final locals.
				boolean[] inside = new boolean[1];
				// Reads the geometry on the event thread, converting the button's bounds from its
				// parent's coordinates into the content pane's.
				SwingUtilities.invokeAndWait(() -> inside[0] = dialog.getContentPane().getBounds()
						.contains(SwingUtilities.convertRectangle(reject.getParent(), reject.getBounds(), dialog.getContentPane())));
				assertTrue(inside[0], "the Reject button lies inside the dialog");
				// invokeAndWait returns only after the button's listeners have run on the event
				// thread.
				SwingUtilities.invokeAndWait(reject::doClick);
				scanning.join(15000);
				assertFalse(scanning.isAlive());
				// Not displayable means the dialog was disposed, not just hidden.
				assertFalse(dialog.isDisplayable());
				assertFalse(listener.getConfirmRail().isProcessWorkOrder());
			}
		}
	}

	/**
	 * Depth-first search for the first button whose text matches exactly; returns null when none
	 * does.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
