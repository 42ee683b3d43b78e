/*
 * Single-read variant of the workstation device lookup. It keeps only UHF readers whose
 * configuration is marked "S". It drops the HF TCP device when the socket protocol is 4. It wraps
 * serial readers as single-read devices, reusing the base class's type list and sorting.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.BarCodeReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialDeviceComparator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WorkstationToSingleReadDevicesAdapter extends WorkstationToReadingDevicesAdapter
{

	@Override
	protected List<MultiReadDevice> getUHFMultiReadDevices()
	{
		List<WorkstationUHFReader> readers = ConfigurationFactory.getConfigurationManager().getUhfReaderConfigurations();
		// A null or empty configuration list yields no UHF devices. Otherwise the "S" marker is
		// matched case-insensitively, so "s" also qualifies, while a null marker is excluded.
		if( readers == null || readers.isEmpty() )
			return Collections.emptyList();
		return readers.stream().filter( device -> "S".equalsIgnoreCase( device.getUhfReaderConfiguration().getSingleMulti() ) ).map( UHFReaderToMultiReadDeviceAdapter::new )
				.map( UHFReaderToMultiReadDeviceAdapter::getMultiReadDeviceForUHFReader ).collect( Collectors.toList() );
	}

	@Override
	protected Set<MultiReadDevice> getHFMultiReadDevices()
	{
		String ipAddress = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getIPAddress();
		// !isNotUDoorDevice() is true only when the socket protocol equals 4; in that case no TCP
		// device is created, even with an IP address set.
		if( ipAddress == null || ipAddress.isEmpty() || !isNotUDoorDevice() )
			return Collections.emptySet();

		Set<MultiReadDevice> devices = new HashSet<>();
		devices.add( new TCPMultiReadDevice() );
		return devices;
	}

	private boolean isNotUDoorDevice()
	{
		return ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getSocketProtocol() != 4;
	}

	@Override
	protected List<MultiReadDevice> getBarcodeReaders()
	{
		List<BarCodeReader> devices = getDevicesOfAllTypes();
		Collections.sort( devices, new SerialDeviceComparator() );
		return devices.stream().map( b -> new SerialReaderToMultiReadDeviceAdapter( b ).getSingleReadDevice() ).collect( Collectors.toList() );
	}

}
