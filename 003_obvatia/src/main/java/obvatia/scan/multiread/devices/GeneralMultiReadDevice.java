/*
 * Keeps five listener lists for a device and passes events on to them; subclasses call the
 * protected notify methods from their reader callbacks. Copy-on-write lists let listeners be added
 * or removed while a notification runs. That notification then reaches the listeners present when
 * it began.
 */
package obvatia.scan.multiread.devices;

import obvatia.comm.ABSBarcodeListener;
import obvatia.comm.MultiReadScanEvent;
import obvatia.llrp.ABSGPIChangeListener;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listener lists that every device keeps, and their notification. A device hears its reader
 * as ABSBarcodeListener and ABSGPIChangeListener and passes on what it accepts.
 */
public abstract class GeneralMultiReadDevice implements MultiReadDevice, ABSBarcodeListener, ABSGPIChangeListener {
	private final List<MultiReadScanListener> scanListeners = new CopyOnWriteArrayList<MultiReadScanListener>();
	private final List<MultiReadScanAgainListener> scanAgainListeners = new CopyOnWriteArrayList<MultiReadScanAgainListener>();
	private final List<DeviceConnectionListener> connectionListeners = new CopyOnWriteArrayList<DeviceConnectionListener>();
	private final List<DeviceReadingStatusListener> readingStatusListeners = new CopyOnWriteArrayList<DeviceReadingStatusListener>();
	private final List<DeviceSensorStateListener> sensorStateListeners = new CopyOnWriteArrayList<DeviceSensorStateListener>();

	public void addMultiReadScanListener(MultiReadScanListener l) {
		// The contains check registers a listener once, so it hears each scan only once.
		if (!scanListeners.contains(l)) {
			scanListeners.add(l);
		}
	}

	public void removeMultiReadScanListener(MultiReadScanListener l) {
		scanListeners.remove(l);
	}

	public void addMultiReadScanAgainListener(MultiReadScanAgainListener l) {
		if (!scanAgainListeners.contains(l)) {
			scanAgainListeners.add(l);
		}
	}

	/**
	 * Unlike the two scan lists, these adds do not check for duplicates, so a listener added twice
	 * is notified twice.
	 */
	public void addDeviceConnectionListener(DeviceConnectionListener l) {
		connectionListeners.add(l);
	}

	public void addDeviceReadingStatusListener(DeviceReadingStatusListener l) {
		readingStatusListeners.add(l);
	}

	public void addSensorStateListener(DeviceSensorStateListener l) {
		sensorStateListeners.add(l);
	}

	protected void notifyMultiReadScanListeners(MultiReadScanEvent event) {
		// A listener that throws ends the loop, so the listeners after it miss this event; the
		// same holds for every notify method here.
		scanListeners.forEach(l -> l.multiReadScanPerformed(event));
	}

	/** Every read of a tag, the first and the repeated ones. */
	protected void notifyMultiReadScanListenersForEachRead(MultiReadScanEvent event) {
		scanAgainListeners.forEach(l -> l.multiReadScanPerformedAgain(event));
	}

	protected void notifyDeviceConnectionListeners(DeviceConnectionStatusEvent event) {
		connectionListeners.forEach(l -> l.connectionStatusChanged(event));
	}

	protected void notifyDeviceReadingStatusListeners(ReadingStatus status) {
		readingStatusListeners.forEach(l -> l.readingStatusChanged(status));
	}

	/**
	 * This is public, unlike the other notify methods, because MultiReadDevice declares it.
	 */
	public void notifySensorStateListeners(SensorStateEvent event) {
		sensorStateListeners.forEach(l -> l.sensorStateChanged(event));
	}
}
