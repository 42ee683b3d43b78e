/*
 * An immutable record of one input change, which devices build and pass to sensor listeners.
 * getPortBasedOnConfiguration folds the single-sensor case onto port 1.
 */
package obvatia.scan.multiread.events;

/**
 * A sensor input went high or low. sensorConfiguration is the reader's sensor set-up: 1 and 2 use
 * two sensors (ports 1 and 2, in either role), 3 one sensor, on port 1, for both; startStopSensor 2
 * means the reader's sensors start and stop reading.
 */
public class SensorStateEvent {
	private final int port;
	private final boolean high;
	private final long time;
	private final int sensorConfiguration;
	private final boolean fromRFIDdevice;
	private final int startStopSensor;

	public SensorStateEvent(int port, boolean high, long time, int sensorConfiguration, boolean fromRFIDdevice, int startStopSensor) {
		this.port = port;
		this.high = high;
		// The time the device gave for the change; the TCP device passes the time of its reader
		// event.
		this.time = time;
		this.sensorConfiguration = sensorConfiguration;
		this.fromRFIDdevice = fromRFIDdevice;
		this.startStopSensor = startStopSensor;
	}

	public int getPort() {
		return port;
	}

	/** With a single sensor (configuration 3) every input counts as port 1. */
	public int getPortBasedOnConfiguration() {
		// For example, configuration 3 with port 2 gives 1, configuration 1 with port 2 gives 2,
		// and -1, as the TCP device sends, keeps the port.
		return sensorConfiguration == 3 ? 1 : port;
	}

	public boolean isHigh() {
		return high;
	}

	public long getTime() {
		return time;
	}

	public int getSensorConfiguration() {
		return sensorConfiguration;
	}

	public boolean isFromRFIDdevice() {
		return fromRFIDdevice;
	}

	public int getStartStopSensor() {
		return startStopSensor;
	}
}
