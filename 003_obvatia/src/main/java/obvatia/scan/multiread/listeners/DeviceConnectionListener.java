package obvatia.scan.multiread.listeners;

/** Told when the connection of a device changed. */
public interface DeviceConnectionListener {
	void connectionStatusChanged(obvatia.scan.multiread.events.DeviceConnectionStatusEvent event);
}
