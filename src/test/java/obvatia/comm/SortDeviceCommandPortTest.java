/*
 * Checks SortDeviceCommandPort through a PtyPair whose program end is offered as /dev/ttyS0.
 * Commands queued with a delay must reach the device end after that delay and in queue order, also
 * after the port has been closed and opened again.
 */
package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Queued locations are sent to the sort device when their delay has passed, in time order. */
class SortDeviceCommandPortTest {
	@Test
	void commandsAreSentAfterTheirDelays() throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			SortDeviceCommandPort port = new PortManager().searchSortDeviceCommandPort(PtyPair.workstation("SRT", null));
			port.openPortAndStartThread();
			long start = System.currentTimeMillis();
			port.addLocationToBeSent(new SortDeviceCommandPort.Command("L01", 300));
			port.addLocationToBeSent(new SortDeviceCommandPort.Command("L02", 300));
			String first = pty.read(3000);
			// The 300 ms delay must show as at least 250 ms between queuing and receipt, leaving
			// 50 ms of slack for timing.
			assertTrue(System.currentTimeMillis() - start >= 250);
			// The two commands may arrive in one read or in two; joining both reads covers either
			// case.
			String all = first + pty.read(3000);
			assertEquals("L01L02", all);
			port.close();
		}
	}

	/** A port closed and opened again starts its consumer anew: what is queued then is sent, not only the first. */
	@Test
	void commandsAreSentAfterThePortIsOpenedAgain() throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			SortDeviceCommandPort port = new PortManager().searchSortDeviceCommandPort(PtyPair.workstation("SRT", null));
			port.openPortAndStartThread();
			// Closing and opening again at once checks that the second openPortAndStartThread
			// starts a consumer again.
			port.close();
			port.openPortAndStartThread();
			port.addLocationToBeSent(new SortDeviceCommandPort.Command("L01", 100));
			port.addLocationToBeSent(new SortDeviceCommandPort.Command("L02", 100));
			String all = pty.read(3000);
			all += pty.read(1000);
			assertEquals("L01L02", all);
			port.close();
		}
	}
}
