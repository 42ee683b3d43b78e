/*
 * GenericMultiReadInfoPanel implements this and shows a text looked up from the status's enum
 * name.
 */
package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.devices.MultiReadDevice;

/** Told when a device started or stopped reading. */
public interface DeviceReadingStatusListener {
	void readingStatusChanged(MultiReadDevice.ReadingStatus status);
}
