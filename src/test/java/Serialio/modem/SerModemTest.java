/*
 * Drives SerModem.cmdReply over the serial port /dev/ttyS0, opened through javax.comm while a
 * PtyPair is open. A background thread plays the modem on the pty's other end: it reads each
 * command, checks it and writes the reply. Each assertion then checks a timing case.
 */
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

/** A modem command gets its reply; a reply that does not come times out as false; a command reads only what follows it. */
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
			// If no port named /dev/ttyS0 is listed, id stays null and this line throws.
			SerialPort port = (SerialPort) id.open("test", 2000);
			SerModem modem = new SerModem(null, new SerOutputStream(port.getOutputStream()),
					new SerInputStream(port.getInputStream()));
			new Thread(() -> {
				try {
					if (pty.read(3000).equals("AT\r")) {
						pty.out.write("\r\nOK\r\n".getBytes());
					}
					if (pty.read(3000).equals("ATI\r")) {
						// The 500 ms delay is longer than the 300 ms that cmdReply allows ATI
						// below, so that call ends as false.
						Thread.sleep(500);
						pty.out.write("\r\nOK\r\n".getBytes());
					}
					if (pty.read(3000).equals("ATZZ9\r")) {
						pty.out.write("\r\nERROR\r\n".getBytes());
					}
				} catch (Exception e) {
					// the assertions below fail
				}
			}).start();
			assertTrue(modem.cmdReply("AT\r".getBytes(), "OK".getBytes(), 3000));
			assertFalse(modem.cmdReply("ATI\r".getBytes(), "OK".getBytes(), 300));
			// 300 ms of timeout plus these 400 ms is past the 500 ms delay, so the late OK has
			// arrived before ATZZ9 is written.
			Thread.sleep(400);
			// the late OK of ATI does not answer the refused command
			assertFalse(modem.cmdReply("ATZZ9\r".getBytes(), "OK".getBytes(), 500));
			// Nothing ever answers ATD1, so this call can only end through its 300 ms timeout.
			assertFalse(modem.cmdReply("ATD1\r".getBytes(), "CONNECT".getBytes(), 300));
			port.close();
		}
	}
}
