/*
 * Plays the workstation's PLC on a loopback server socket and checks that only the input of rail 5
 * ends the dialog's wait. openPLCConnection runs on its own thread because it does not return
 * until confirmed. This thread accepts its connection and writes input lines to it.
 */
package obvatia.ts.stockroomshipping;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.plant.BusinessUnit;
import obvatia.comm.DeviceServer;

import org.junit.jupiter.api.Test;

/**
 * The rail dialog waits for the PLC of the workstation that the client logged in on (its PLC address on the server,
 * the PLC played on 127.0.0.1) and accepts the work order only when the input of its own rail is pressed.
 */
class JStockroomShippingConfirmRailTest {
	@Test
	void onlyTheRightRailButtonConfirmsTheWorkOrder() throws Exception {
		// The socket's free port goes into the workstation row, so the dialog connects here.
		try (ServerSocket plc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DeviceServer.start("confirmrail",
					"update WORKSTATION set PLCIPADDRESS = '127.0.0.1', PLCPORTNUMBER = " + plc.getLocalPort() + " where WORKSTATION_ID = 1");
			WorkstationPLCConfig rail5 = new WorkstationPLCConfig(1L);
			rail5.setRelaisNumber(5);
			BusinessUnit bu = new BusinessUnit();
			bu.setDescription("Rail five");
			rail5.setBusinessUnit(bu);

			JStockroomShippingConfirmRail dialog = new JStockroomShippingConfirmRail(null);
			dialog.setPLCRail(rail5);
			// The dialog waits on this thread while the test thread accepts the connection and
			// writes the lines.
			Thread waiting = new Thread(dialog::openPLCConnection);
			waiting.start();
			try (Socket s = plc.accept()) {
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.println("0,203,1"); // another rail's button
				// After a 1 s join the thread must still be running: the first line did not
				// confirm.
				waiting.join(1000);
				assertTrue(waiting.isAlive(), "a wrong rail's button does not confirm");
				out.println("0,205,1"); // this rail's button
				waiting.join(10000);
			}
			// After the matching line, the waiting thread has ended and the work order is marked
			// to be processed.
			assertFalse(waiting.isAlive());
			assertTrue(dialog.isProcessWorkOrder());
		}
	}
}
