/*
 * DeviceAddressScanPanel implements this to show the port and whether it is ON or OFF.
 */
package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.SensorStateEvent;

/** Told when a sensor input of a device changed. */
public interface DeviceSensorStateListener {
	void sensorStateChanged(SensorStateEvent event);
}
