/*
 * Supplies the UHF part of the workstation's reading devices. It reads the reader settings, drops
 * the readers set to single-read and makes one opened device for each remaining reader.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The devices of the workstation for multi-read scanning: its UHF readers that are not single-read ("S"). */
public class WorkstationToMultiReadDevicesAdapter extends WorkstationToReadingDevicesAdapter {
	@Override
	protected List<MultiReadDevice> getUHFMultiReadDevices() {
		List<WorkstationUHFReader> readers = ConfigurationFactory.getConfigurationManager().getUhfReaderConfigurations();
		// A null or empty list of settings gives an empty list rather than null.
		if (readers == null || readers.isEmpty()) {
			return Collections.emptyList();
		}
		// The comparison ignores case and accepts a null setting, so a reader with no single/multi
		// value counts as multi-read.
		return readers.stream().filter(r -> !"S".equalsIgnoreCase(r.getUhfReaderConfiguration().getSingleMulti()))
				.map(UHFReaderToMultiReadDeviceAdapter::new).map(UHFReaderToMultiReadDeviceAdapter::getMultiReadDeviceForUHFReader)
				.collect(Collectors.toList());
	}
}
