/*
 * Builds the current workstation's device list from three sources, in order. UHF devices come from
 * a subclass hook. HF supplies one TCP device when an IP address is configured. Serial readers of
 * five type codes are sorted with SerialDeviceComparator and wrapped as multi-read devices.
 * Subclasses override these hooks to change which devices are selected and how they are wrapped.
 */
package obvatia.scan.multiread.adapters;

import obvatia.comm.BarCodeReader;
import obvatia.comm.BarCodeReaderNotFoundException;
import obvatia.comm.PortManager;
import obvatia.comm.WorkstationNotFoundException;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialDeviceComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class WorkstationToReadingDevicesAdapter
{

	public List<MultiReadDevice> fromCurrentWorkstation()
	{
		List<MultiReadDevice> devices = new ArrayList<>();
		devices.addAll( getUHFMultiReadDevices() );
		devices.addAll( getHFMultiReadDevices() );
		devices.addAll( getBarcodeReaders() );
		return devices;
	}

	protected Set<MultiReadDevice> getHFMultiReadDevices()
	{
		String ipAddress = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getIPAddress();
		// A missing or empty IP address means no HF device; otherwise the set holds exactly one
		// TCP device.
		if( ipAddress == null || ipAddress.isEmpty() )
			return Collections.emptySet();

		Set<MultiReadDevice> devices = new HashSet<>();
		devices.add( new TCPMultiReadDevice() );
		return devices;
	}

	protected List<MultiReadDevice> getBarcodeReaders()
	{
		List<BarCodeReader> devices = getDevicesOfAllTypes();
		Collections.sort( devices, new SerialDeviceComparator() );
		return devices.stream().map( b -> new SerialReaderToMultiReadDeviceAdapter( b ).getMultiReadDevice() ).collect( Collectors.toList() );
	}

	protected List<BarCodeReader> getDevicesOfAllTypes()
	{
		List<BarCodeReader> devices = new ArrayList<BarCodeReader>();
		List<String> devicesTypes = Arrays.asList( "BAR", "CHP", "MAT", "SRT", "PRN" );
		// Types are queried in this order, so readers stay grouped by type until a caller sorts
		// the list.
		devicesTypes.forEach( deviceType -> addAllForDeviceType( devices, deviceType ) );
		return devices;
	}

	private void addAllForDeviceType( List<BarCodeReader> devices, String deviceType )
	{
		// A new PortManager is used per type. A missing reader or workstation for one type is
		// swallowed, so that type adds nothing and the remaining types are still queried.
		PortManager portManager = new PortManager();
		try
		{
			devices.addAll( portManager.getAllDevicesOfType( ConfigurationFactory.getConfigurationManager().getWorkstationSettings(), deviceType ) );
		}
		catch( BarCodeReaderNotFoundException | WorkstationNotFoundException e )
		{
		}
	}

	protected abstract List<MultiReadDevice> getUHFMultiReadDevices();
}
