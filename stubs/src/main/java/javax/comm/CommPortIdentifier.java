/*
 * STAND-IN: javax.comm (Java Communications API), which no registry serves. A working replacement
 * that hands the serial work on to jSerialComm (com.fazecast:jSerialComm). Only what the project calls.
 * Besides the ports that jSerialComm lists, the setting javax.comm.ports ("NAME=DEVICE,...", as a
 * system property) names extra ports, e.g. /dev/ttyS0=/dev/pts/7 for a pseudo-terminal.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private final String name;
	private final String device;

	private CommPortIdentifier(String name, String device) {
		this.name = name;
		this.device = device;
	}

	public static Enumeration getPortIdentifiers() {
		Map<String, CommPortIdentifier> ports = new LinkedHashMap<String, CommPortIdentifier>();
		String extra = System.getProperty("javax.comm.ports", "");
		for (String entry : extra.split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0) {
				String n = entry.substring(0, eq).trim();
				ports.put(n, new CommPortIdentifier(n, entry.substring(eq + 1).trim()));
			}
		}
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			String path = p.getSystemPortPath();
			if (!ports.containsKey(path)) {
				ports.put(path, new CommPortIdentifier(path, path));
			}
		}
		return new Vector<CommPortIdentifier>(ports.values()).elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		// Every port reports PORT_SERIAL in this stub, while javax.comm gives PORT_PARALLEL for a
		// parallel port.
		return PORT_SERIAL;
	}

	/** Opens the port; a port that cannot be opened is taken to be in use (timeout is not waited). */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(device);
		if (!port.openPort(0)) {
			throw new PortInUseException(name + " cannot be opened by " + appName);
		}
		return new SerialPort(name, port);
	}
}
