package obvatia.ts.stockroomshipping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JLabel;

import obvatia.comm.DeviceServer;
import obvatia.scan.ScanEvent;

import org.junit.jupiter.api.Test;

/**
 * A work order scanned on the stockroom shipping screen goes to the rail of its business unit on the workstation that
 * the client logged in on (the seeded rail 1 of business unit 1), and the rail's button on the PLC confirms it.
 */
class ScreenStockroomShippingTest {
	@Test
	void aScannedWorkOrderIsConfirmedOnTheRailOfItsBusinessUnit() throws Exception {
		try (ServerSocket plc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DeviceServer.start("stockroomshipping",
					"update WORKSTATION set PLCIPADDRESS = '127.0.0.1', PLCPORTNUMBER = " + plc.getLocalPort() + " where WORKSTATION_ID = 1",
					"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID) values (4700, 4711, 1)");
			ScreenStockroomShipping screen = new ScreenStockroomShipping(null);
			ScreenStockroomShipping.WorkOrderScanListener listener = screen.getScanListener();
			Thread scanning = new Thread(() -> listener.scanPerformed(new ScanEvent("4711", true, null)));
			scanning.start();
			try (Socket s = plc.accept()) {
				new PrintWriter(s.getOutputStream(), true).println("0,201,1"); // the button of rail 1
				scanning.join(15000);
			}
			assertFalse(scanning.isAlive());
			assertEquals("Main business unit", ((JLabel) screen.getComponent(2)).getText());
			assertTrue(listener.getConfirmRail().isProcessWorkOrder());
		}
	}
}
