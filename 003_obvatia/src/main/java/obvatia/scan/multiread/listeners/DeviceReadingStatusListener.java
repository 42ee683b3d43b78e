package obvatia.scan.multiread.listeners;

/** Told when a device started or stopped reading. */
public interface DeviceReadingStatusListener {
	void readingStatusChanged(obvatia.scan.multiread.devices.MultiReadDevice.ReadingStatus status);
}
