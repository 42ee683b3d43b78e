package obvatia.ts.stockroomshipping;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.plant.BusinessUnit;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.swing.ABSSettings;

import org.junit.jupiter.api.Test;

/**
 * D7: the rail dialog waits for the PLC (played on 127.0.0.1, the workstation's PLC setting) and
 * accepts the work order only when the input of its own rail is pressed.
 */
class JStockroomShippingConfirmRailTest {
	@Test
	void rightRailButtonConfirmsTheWorkOrder() throws Exception {
		// no sounds are configured for the rail buttons
		ServerBridgeStandIn.connectClient(Collections.singletonMap("getSoundConfigurationForEvent", null));
		try (ServerSocket plc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Workstation ws = new Workstation(1L);
			ws.setPlcIPAddress("127.0.0.1");
			ws.setPlcPortNumber(plc.getLocalPort());
			ABSSettings.setWorkstationSettings(ws);
			WorkstationPLCConfig rail5 = new WorkstationPLCConfig(1L);
			rail5.setRelaisNumber(5);
			BusinessUnit bu = new BusinessUnit();
			bu.setDescription("Rail five");
			rail5.setBusinessUnit(bu);

			JStockroomShippingConfirmRail dialog = new JStockroomShippingConfirmRail(null);
			dialog.setPLCRail(rail5);
			Thread waiting = new Thread(dialog::openPLCConnection);
			waiting.start();
			try (Socket s = plc.accept()) {
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.println("0,203,1"); // another rail's button
				out.println("0,205,1"); // this rail's button
				waiting.join(10000);
			}
			assertFalse(waiting.isAlive());
			assertTrue(dialog.isProcessWorkOrder());
		}
	}
}
