/*
 * Keeps the workstation's single-read devices in one shared instance and lets one scan listener at
 * a time receive their reads. initializeController opens the devices on first use, and
 * addScanListener swaps the listener on every device. shutdown stops and disconnects the devices
 * and forgets the list, so the next initializeController opens them afresh. Every method locks on
 * the instance, so one field's setup and another field's shutdown never interleave.
 */
package obvatia.scan.singleread;

import obvatia.comm.BarCodeReader;
import obvatia.scan.multiread.adapters.WorkstationToSingleReadDevicesAdapter;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialMultiReadDevice;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.singleread.view.JIDCodeFieldNew;

import java.util.Collections;
import java.util.List;

/**
 * The single-read devices of the workstation, opened once and shared by the ID code fields: the
 * field that reads now is the one listener the devices report to.
 */
public final class SingleReadController {
	private static final SingleReadController INSTANCE = new SingleReadController();

	private List<MultiReadDevice> devices;
	private MultiReadScanListener scanListener;

	private SingleReadController() {
	}

	public static SingleReadController getInstance() {
		return INSTANCE;
	}

	/** Opens the workstation's devices, the first time only. */
	public synchronized void initializeController() {
		if (devices == null) {
			devices = new WorkstationToSingleReadDevicesAdapter().fromCurrentWorkstation();
		}
	}

	public synchronized void startReading() {
		getDevices().forEach(MultiReadDevice::startReading);
	}

	public synchronized void addScanListener(MultiReadScanListener listener) {
		// Only one listener is attached at a time: the previous one is removed from every device
		// before the new one is added.
		removeScanListener();
		scanListener = listener;
		getDevices().forEach(d -> d.addMultiReadScanListener(listener));
	}

	public synchronized void removeScanListener() {
		if (scanListener != null) {
			MultiReadScanListener old = scanListener;
			getDevices().forEach(d -> d.removeMultiReadScanListener(old));
			scanListener = null;
		}
	}

	public synchronized void clearBarcodeScanned() {
		getDevices().forEach(MultiReadDevice::clearBarcodeSet);
	}

	/** The field is done with scanning: the devices stop and close, to be opened again by the next field. */
	public synchronized void shutdown(JIDCodeFieldNew field) {
		// The listener is removed only when it is this field; the devices close whichever field
		// calls. After this, an addScanListener reaches no device until initializeController runs
		// again.
		if (scanListener == field) {
			removeScanListener();
		}
		getDevices().forEach(d -> {
			d.stopReading();
			d.disconnect();
		});
		devices = null;
	}

	public synchronized List<MultiReadDevice> getDevices() {
		// Before initializeController or after shutdown the list is empty, so every device call is
		// a no-op.
		return devices != null ? devices : Collections.<MultiReadDevice> emptyList();
	}

	/** The serial device of this type (SRT sorting system, PRN printer), or null. */
	public synchronized BarCodeReader getSystemDeviceOfType(String deviceType) {
		for (MultiReadDevice d : getDevices()) {
			if (d instanceof SerialMultiReadDevice) {
				BarCodeReader reader = ((SerialMultiReadDevice) d).getReader();
				// Only serial devices are searched, and the first whose reader reports the type is
				// returned. deviceType must not be null.
				if (deviceType.equals(reader.getSerialDevice().getDevicetype())) {
					return reader;
				}
			}
		}
		return null;
	}
}
