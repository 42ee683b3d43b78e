package obvatia.scan.multiread.listeners;

/** Told when a sensor input of a device changed. */
public interface DeviceSensorStateListener {
	void sensorStateChanged(obvatia.scan.multiread.events.SensorStateEvent event);
}
