package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;

import org.junit.jupiter.api.Test;

/** The PaterNoster cabinet gets its framed command, and a reply other than ACK comes back; a workstation's box positions give the tray and position. */
class PaterNosterSortingCabinetTest {
	@Test
	void deliverTrayPositionSendsFrameAndReturnsReply() throws Exception {
		// the cabinet asks the server for DEBUG_LEVEL before each command; its workstation comes from the server
		DeviceServer.start("paternoster", DeviceServer.deviceOnWS1("SRT", PaterNosterSortingCabinet.BRAND_NAME, 5, 10));
		// box 13 with 10 boxes a row: tray 2, position 3
		assertEquals("\u0015", deliver(13, false));
		assertEquals("\u0002T01002031000108HELLO\u0003", lastFrame);
	}

	@Test
	void theWorkstationsBoxPositionsGiveTheTrayAndPosition() throws Exception {
		String[] device = DeviceServer.deviceOnWS1("SRT", PaterNosterSortingCabinet.BRAND_NAME, 5, 10);
		DeviceServer.start("paternosterboxes", device[0], device[1],
				"insert into WORKSTATIONBOXPOSITION (WORKSTATION_ID, BOXNUMBER, ROWNUMBER, POSITION) values (1, 13, 4, 9)");
		deliver(13, true);
		assertTrue(lastFrame.startsWith("\u0002T0100409"), lastFrame);
	}

	/** Delivers the box on the cabinet of WS1 (loading its box positions first if asked) against a device that answers NACK. */
	private static String deliver(int boxNumber, boolean loadBoxPositions) throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			Workstation ws = (Workstation) ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(1L);
			PaterNosterSortingCabinet cabinet = new PortManager().searchPaterNosterSortingCabinet(ws);
			if (loadBoxPositions) {
				cabinet.setWorkstationBoxPosition(ws.getID());
			}
			cabinet.openPort();
			Thread device = new Thread(() -> {
				try {
					StringBuilder frame = new StringBuilder();
					while (frame.indexOf("\u0003") < 0) {
						frame.append((char) pty.in.read());
					}
					pty.out.write(new byte[] { 21 }); // NACK
					lastFrame = frame.toString();
				} catch (Exception e) {
					lastFrame = e.toString();
				}
			});
			device.start();
			String reply = cabinet.deliverTrayPosition(boxNumber, 1, "HELLO");
			device.join();
			cabinet.close();
			return reply;
		}
	}

	private static volatile String lastFrame;
}
