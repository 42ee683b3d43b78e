/*
 * DeviceAddressScanPanel implements this to recolour a device's address on each connection change.
 */
package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;

/** Told when the connection of a device changed. */
public interface DeviceConnectionListener {
	void connectionStatusChanged(DeviceConnectionStatusEvent event);
}
