/*
 * Drives ValveTask with a queue of one open and one close event, and reads the output lines it
 * sends through the gateway. queueOpenAndClose keeps the required order. The server and gateway
 * come first, then the device connects, then the task thread starts. The events go in under the
 * queue's lock, and only then do the check, stopThread and the bounded join run.
 */
package obvatia.scan.multiread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.LinkedList;

import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;

import org.junit.jupiter.api.Test;

/**
 * The valve of the stack-check conveyor opens and closes on time through the TCP reader of the workstation that
 * the client logged in on (a TagPilot gateway played on 127.0.0.1).
 */
class ValveTaskTest {
	@Test
	void valveOpensAndClosesAtTheQueuedTimes() throws Exception {
		queueOpenAndClose(200, 400, (gateway, start) -> {
			assertEquals("setIO|IO3|high", gateway.readLine());
			// The open event is due 200 ms after start, so the high line cannot come earlier; 10
			// ms of slack covers clock granularity.
			assertTrue(System.currentTimeMillis() - start >= 190);
			assertEquals("setIO|IO3|low", gateway.readLine());
		});
	}

	/** A close event that is due already when the valve takes it (it was waiting to open) still closes the valve. */
	@Test
	void aCloseEventThatIsDueAlreadyClosesTheOpenValve() throws Exception {
		// The close is due at 100 ms, before the open at 200 ms, so it is already overdue when the
		// task reaches it after opening; it must still send low.
		queueOpenAndClose(200, 100, (gateway, start) -> {
			assertEquals("setIO|IO3|high", gateway.readLine());
			assertEquals("setIO|IO3|low", gateway.readLine());
		});
	}

	/** What the gateway is to receive, from the time the events were queued. */
	interface GatewayLines {
		void check(TagPilotGateway gateway, long start) throws Exception;
	}

	/** Queues an open and a close event, due the milliseconds given after now, for a valve task on the workstation's reader. */
	private static void queueOpenAndClose(long openAfter, long closeAfter, GatewayLines lines) throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway()) {
			DeviceServer.start("valvetask", gateway.onWS1());
			MultiReadDevice device = new TCPMultiReadDevice();
			// The login is read but left unanswered; only its prefix is checked.
			assertTrue(gateway.accept(false).startsWith("login|"));

			LinkedList<MultiReadStackEvent> queue = new LinkedList<MultiReadStackEvent>();
			// The 3 is the output number, and it shows in the expected lines as IO3.
			ValveTask valve = new ValveTask(Collections.singletonList(device), queue, 3);
			Thread t = new Thread(valve);
			t.start();
			long start = System.currentTimeMillis();
			// Both events are added in one block under the queue's monitor, and notifyAll wakes a
			// task waiting on that monitor, so it sees both events together.
			synchronized (queue) {
				queue.add(new MultiReadStackEvent(true, start + openAfter));
				queue.add(new MultiReadStackEvent(false, start + closeAfter));
				queue.notifyAll();
			}
			lines.check(gateway, start);
			valve.stopThread();
			t.join(2000);
			// join waits at most 2 s; isProcessFinished shows that the task really ended after
			// stopThread.
			assertTrue(valve.isProcessFinished());
			device.disconnect();
		}
	}
}
