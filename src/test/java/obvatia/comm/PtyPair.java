/*
 * Starts socat to make two linked pseudo-terminals and reads their names from socat's diagnostic
 * output. It hands the first to the program under the given port name through the global
 * javax.comm.ports system property. It keeps the second open as in and out, so the test can play
 * the device. workstation builds an in-memory workstation whose COM1 carries a serial device, for
 * code that looks its ports up from a Workstation.
 */
package obvatia.comm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;

/**
 * Test fixture: a pseudo-terminal pair made by socat. The program's end is offered through the
 * javax.comm replacement under the given port name; the test plays the device on the other end.
 */
public class PtyPair implements AutoCloseable {
	private final Process socat;
	public final String programSide;
	public final FileInputStream in;
	public final FileOutputStream out;

	public PtyPair(String portName) throws IOException {
		// -d -d makes socat print a "PTY is" line for each end on stderr; raw,echo=0 passes bytes
		// unchanged and without echo.
		socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").start();
		BufferedReader err = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
		List<String> ptys = new ArrayList<String>();
		Pattern p = Pattern.compile("PTY is (\\S+)");
		String line;
		// Reading stops after two names or at the end of stderr; with fewer than two names the get
		// below throws IndexOutOfBoundsException.
		while (ptys.size() < 2 && (line = err.readLine()) != null) {
			Matcher m = p.matcher(line);
			if (m.find()) {
				ptys.add(m.group(1));
			}
		}
		programSide = ptys.get(0);
		// The property must be set before the program opens the port, so a test creates the pair
		// first.
		System.setProperty("javax.comm.ports", portName + "=" + programSide);
		in = new FileInputStream(ptys.get(1));
		out = new FileOutputStream(ptys.get(1));
	}

	/** Reads what the program sent, waiting up to ms for the first byte. */
	public String read(long ms) throws IOException, InterruptedException {
		// Waits up to ms for the first byte in 10 ms steps, then 50 ms more so the rest of a burst
		// can arrive. Whatever is available then is read at once, and an empty string comes back
		// when nothing arrived.
		long end = System.currentTimeMillis() + ms;
		while (in.available() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		byte[] b = new byte[in.available()];
		int n = in.read(b);
		return new String(b, 0, Math.max(n, 0), "US-ASCII");
	}

	/** A workstation with one device of the given type and brand on COM1 (/dev/ttyS0), 9600 8N1, CR LF. */
	public static Workstation workstation(String deviceType, String brand) {
		SerialDevice sd = new SerialDevice();
		sd.setDevicetype(deviceType);
		sd.setBrandtype(brand);
		sd.setParity("N");
		sd.setBaudrate(9600);
		sd.setDatabits(8);
		sd.setStopbits(1);
		sd.setEndchar1(13);
		sd.setEndchar2(10);
		ComportConfiguration cc = new ComportConfiguration();
		cc.setComport(1);
		cc.setSerialDevice(sd);
		ArrayList<ComportConfiguration> ports = new ArrayList<ComportConfiguration>();
		ports.add(cc);
		// Id 1 and code WS1 match the workstation DeviceServer's rows use.
		Workstation ws = new Workstation(1L);
		ws.setCode("WS1");
		ws.setDescription("test workstation");
		ws.setComportConfigurations(ports);
		return ws;
	}

	public void close() throws IOException {
		in.close();
		out.close();
		// The streams are closed before socat is stopped.
		socat.destroy();
	}
}
