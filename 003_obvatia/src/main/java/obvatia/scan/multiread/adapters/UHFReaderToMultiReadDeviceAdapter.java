/*
 * Wraps one workstation UHF reader setting in a new reader object and an Impinj device, and opens
 * the reader before handing the device out. Each call makes and opens a new device.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.NewRFIDReader;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.impinj.ImpinjMultiReadDevice;

/** Makes the device for a UHF (LLRP) reader of the workstation, connected and ready to start. */
public class UHFReaderToMultiReadDeviceAdapter {
	private final WorkstationUHFReader workstationUHFReader;

	public UHFReaderToMultiReadDeviceAdapter(WorkstationUHFReader workstationUHFReader) {
		this.workstationUHFReader = workstationUHFReader;
	}

	public MultiReadDevice getMultiReadDeviceForUHFReader() {
		NewRFIDReader reader = new NewRFIDReader();
		reader.setWorkstationUHFReader(workstationUHFReader);
		ImpinjMultiReadDevice device = new ImpinjMultiReadDevice();
		device.setReader(reader);
		device.openReader();
		return device;
	}
}
