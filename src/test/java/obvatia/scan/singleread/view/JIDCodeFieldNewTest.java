/*
 * Writes one line into a pseudo-terminal pair that plays the workstation's serial port, and waits
 * for the field to pass it on. The server starts first with a barcode device row for WS1. The
 * consumer is set before startReading, so the first scan has somewhere to go.
 */
package obvatia.scan.singleread.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.comm.DeviceServer;
import obvatia.comm.PtyPair;
import obvatia.scan.ScanEvent;

import org.junit.jupiter.api.Test;

/**
 * The single-read ID code field opens the serial scanner of the workstation that the client logged in on (its
 * device rows on the server) and hands each code it reads to the screen's ScanConsumer.
 */
class JIDCodeFieldNewTest {
	@Test
	void serialScanReachesTheScanConsumer() throws Exception {
		DeviceServer.start("idcodefield", DeviceServer.deviceOnWS1("BAR", null, 0, 0));
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			BlockingQueue<ScanEvent> scans = new LinkedBlockingQueue<ScanEvent>();
			JIDCodeFieldNew field = new JIDCodeFieldNew();
			field.setScanConsumer(scans::add);
			field.startReading();
			// The line ends in CR LF, and the code that comes through carries neither.
			pty.out.write("ABC123\r\n".getBytes());
			// poll returns null after 5 s; scan.getIDCode then throws NullPointerException, which
			// fails the test.
			ScanEvent scan = scans.poll(5, TimeUnit.SECONDS);
			assertEquals("ABC123", scan.getIDCode());
			assertTrue(scan.isScanOk());
			assertEquals("ABC123", field.getLastScanIDCode());
			field.shutdown();
		}
	}
}
