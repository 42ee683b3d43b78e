/*
 * Gives the scanning screens one way to start and stop reading, drive output ports and listen for
 * scans, connection changes, reading status and sensor changes, whatever the reader hardware.
 */
package obvatia.scan.multiread.devices;

import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;

import java.util.List;

/** A reader that the scanning screens read tags with: UHF (LLRP), HF over TCP or a serial scanner. */
public interface MultiReadDevice {
	/**
	 * Whether the device is reading, as it is reported to reading status listeners.
	 */
	enum ReadingStatus {
		ON, OFF
	}

	void startReading();

	void stopReading();

	void disconnect();

	ReadingStatus getReadingStatus();

	ConnectionStatus getReaderConnectionStatus();

	/** What the operator sees of where the device is (its address or port). */
	String getDeviceInfo();

	/**
	 * Sets the given output ports to on (true) or off; setOutput does the same for a single port.
	 */
	void setOutputs(List<Integer> ports, boolean state);

	void setOutput(Integer port, boolean state);

	/** Forgets the tags read, so that they are reported again. */
	void clearBarcodeSet();

	void addMultiReadScanListener(MultiReadScanListener l);

	void removeMultiReadScanListener(MultiReadScanListener l);

	void addMultiReadScanAgainListener(MultiReadScanAgainListener l);

	void addDeviceConnectionListener(DeviceConnectionListener l);

	void addDeviceReadingStatusListener(DeviceReadingStatusListener l);

	void addSensorStateListener(DeviceSensorStateListener l);

	void notifySensorStateListeners(SensorStateEvent event);
}
