package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;

import org.junit.jupiter.api.Test;

/** The PaterNoster cabinet gets its framed command, and a reply other than ACK comes back. */
class PaterNosterSortingCabinetTest {
	@Test
	void deliverTrayPositionSendsFrameAndReturnsReply() throws Exception {
		// the cabinet asks the server for DEBUG_LEVEL before each command; its workstation comes from the server
		DeviceServer.start("paternoster", DeviceServer.deviceOnWS1("SRT", PaterNosterSortingCabinet.BRAND_NAME, 5, 10));
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			Workstation ws = (Workstation) ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(1L);
			PaterNosterSortingCabinet cabinet = new PortManager().searchPaterNosterSortingCabinet(ws);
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
			// box 13 with 10 boxes a row: tray 2, position 3
			String reply = cabinet.deliverTrayPosition(13, 1, "HELLO");
			device.join();
			assertEquals("\u0002T01002031000108HELLO\u0003", lastFrame);
			assertEquals("\u0015", reply);
			cabinet.close();
		}
	}

	private static volatile String lastFrame;
}
