package Serialio.modem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import obvatia.comm.PtyPair;
import Serialio.SerInputStream;
import Serialio.SerOutputStream;

import org.junit.jupiter.api.Test;

/** A modem command gets its reply; a reply that does not come times out as false. */
class SerModemTest {
	@Test
	void cmdReplyWaitsForTheModemAnswer() throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			CommPortIdentifier id = null;
			for (Enumeration e = CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();) {
				CommPortIdentifier c = (CommPortIdentifier) e.nextElement();
				if (c.getName().equals("/dev/ttyS0")) {
					id = c;
				}
			}
			SerialPort port = (SerialPort) id.open("test", 2000);
			SerModem modem = new SerModem(null, new SerOutputStream(port.getOutputStream()),
					new SerInputStream(port.getInputStream()));
			new Thread(() -> {
				try {
					if (pty.read(3000).equals("AT\r")) {
						pty.out.write("\r\nOK\r\n".getBytes());
					}
				} catch (Exception e) {
					// the assertion below fails
				}
			}).start();
			assertTrue(modem.cmdReply("AT\r".getBytes(), "OK".getBytes(), 3000));
			assertFalse(modem.cmdReply("ATD1\r".getBytes(), "CONNECT".getBytes(), 300));
			port.close();
		}
	}
}
