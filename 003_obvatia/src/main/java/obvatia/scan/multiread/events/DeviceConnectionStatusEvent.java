/*
 * Holds a connection status fixed at construction and a reader configuration that the sender may
 * set afterwards. The configuration stays null for devices that set none, such as the TCP device.
 */
package obvatia.scan.multiread.events;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.scan.multiread.devices.ConnectionStatus;

/** A device's connection changed; for a UHF reader, which one. */
public class DeviceConnectionStatusEvent {
	private final ConnectionStatus connectionStatus;
	/**
	 * Null unless set, so listeners must allow for events that name no reader.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public DeviceConnectionStatusEvent(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
