package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fazecast.jSerialComm.SerialPort;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The serial scanner of a workstation, found through PortManager from the server's settings, reads codes that listeners receive. */
class BarCodeReaderTest {

	@BeforeAll
	static void startServer() throws Exception {
		DeviceServer.start("barcodereader", DeviceServer.deviceOnWS1("BAR", null, 0, 0));
	}

	@Test
	void scannerCodeReachesListener() throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			BarCodeReader reader = new PortManager().searchBarCodeReader("WS1");
			BlockingQueue<String> codes = new LinkedBlockingQueue<String>();
			reader.addBarCodeReaderListener(e -> codes.add(e.getString()));
			reader.openPortBarCode();
			pty.out.write("ab-1\r\nABC123\r\n".getBytes());
			// the invalid code (lower case, dash) is dropped, the valid one arrives
			assertEquals("ABC123", codes.poll(5, TimeUnit.SECONDS));
			reader.close();
		}
	}

	/** A scanner whose port another program held at the first opening is opened once the port is free. */
	@Test
	void portInUseAtFirstOpeningIsOpenedOnceFree() throws Exception {
		try (PtyPair pty = new PtyPair("/dev/ttyS0")) {
			BarCodeReader reader = new PortManager().searchBarCodeReader("WS1");
			BlockingQueue<String> codes = new LinkedBlockingQueue<String>();
			reader.addBarCodeReaderListener(e -> codes.add(e.getString()));
			SerialPort otherProgram = SerialPort.getCommPort(pty.programSide);
			otherProgram.openPort();
			assertThrows(ComPortInUseException.class, reader::openPortBarCode);
			otherProgram.closePort();
			reader.openPortBarCode();
			pty.out.write("ABC123\r\n".getBytes());
			assertEquals("ABC123", codes.poll(5, TimeUnit.SECONDS));
			reader.close();
		}
	}

	@Test
	void unknownWorkstationIsNotFound() {
		assertThrows(WorkstationNotFoundException.class, () -> new PortManager().searchBarCodeReader("NOSUCHWS"));
	}
}
