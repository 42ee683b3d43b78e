package obvatia.scan.singleread.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.comm.PtyPair;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;

import org.junit.jupiter.api.Test;

/**
 * D9: the single-read ID code field opens the workstation's serial scanner and hands each code
 * it reads to the screen's ScanConsumer.
 */
class JIDCodeFieldNewTest {
	@Test
	void serialScanReachesTheScanConsumer() throws Exception {
		// the serial device asks the server whether UHF tag filters apply to it
		ServerBridgeStandIn.connectClient(Collections.singletonMap("getBooleanSettingValue", false));
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			ABSSettings.setWorkstationSettings(PtyPair.workstation("BAR", null));
			BlockingQueue<ScanEvent> scans = new LinkedBlockingQueue<ScanEvent>();
			JIDCodeFieldNew field = new JIDCodeFieldNew();
			field.setScanConsumer(scans::add);
			field.startReading();
			pty.out.write("ABC123\r\n".getBytes());
			ScanEvent scan = scans.poll(5, TimeUnit.SECONDS);
			assertEquals("ABC123", scan.getIDCode());
			assertTrue(scan.isScanOk());
			assertEquals("ABC123", field.getLastScanIDCode());
			field.shutdown();
		}
	}
}
