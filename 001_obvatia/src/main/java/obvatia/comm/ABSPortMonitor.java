/*
 * One shared registry, reached through getInstance, maps each serial port name to the HardwarePort
 * that last registered it. addPortInUse records a port and replaces any earlier holder of the same
 * name. checkIfOpenAndClose takes the entry out and closes that holder. checkForPortClose only
 * drops the entry.
 */
package obvatia.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows which HardwarePort holds each serial port name, so that a port left open by an earlier
 * device object is closed before it is opened again.
 */
public class ABSPortMonitor {
	private static final ABSPortMonitor INSTANCE = new ABSPortMonitor();

	private final Map<String, HardwarePort> portsInUse = new HashMap<String, HardwarePort>();

	public static ABSPortMonitor getInstance() {
		return INSTANCE;
	}

	public synchronized void addPortInUse(String portName, HardwarePort port) {
		portsInUse.put(portName, port);
	}

	public void checkIfOpenAndClose(String portName) {
		HardwarePort holder;
		synchronized (this) {
			// Only the removal is done under the lock; a slow close runs outside it and does not
			// hold up registrations from other threads.
			holder = portsInUse.remove(portName);
		}
		if (holder != null) {
			holder.close();
		}
	}

	public synchronized void checkForPortClose(String portName) {
		portsInUse.remove(portName);
	}
}
