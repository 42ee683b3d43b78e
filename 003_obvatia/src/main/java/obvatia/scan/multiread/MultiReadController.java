/*
 * Coordinates the workstation's reading devices, one shared tag container and a single-thread
 * executor for output changes. The constructor only registers the exception manager.
 * initializeMultiReadController must run before any other call, because it builds the container,
 * executor and device list that every other method uses. startReading opens a scan batch, wires
 * the container to each device and starts them. stopReading detaches the container and stops them.
 * shutdown tears everything down in a fixed order.
 */
package obvatia.scan.multiread;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.adapters.WorkstationToMultiReadDevicesAdapter;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.impinj.ImpinjMultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.exceptions.ExceptionManager;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.util.ABSUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiReadController
{
	/**
	 * Every bulk operation below loops over this list, so each one depends on
	 * initializeMultiReadController having filled it.
	 */
	private List<MultiReadDevice> devices;

	private MultiReadTagContainer container;

	/**
	 * A single worker thread, so output changes run one at a time, in the order they were
	 * submitted, off the caller's thread.
	 */
	private ExecutorService outputsService;

	private final int screen;

	/**
	 * Registers the manager with the shared factory that later handles errors such as failed
	 * status updates.
	 */
	public MultiReadController( int screen, ExceptionManager exceptionManager )
	{
		this.screen = screen;
		ExceptionHandlerFactory.getFactory().initExceptionManager( exceptionManager );
	}

	public void initializeMultiReadController()
	{
		container = MultiReadTagContainerFactory.getMultiReadTagContainer( screen );
		outputsService = Executors.newSingleThreadExecutor();
		devices = new WorkstationToMultiReadDevicesAdapter().fromCurrentWorkstation();
		// Only devices present at this moment get the listener; devices added later through
		// addDevices do not.
		addDeviceConnectionListenersToAllDevices( this::updateUhfReaderStatus );
	}

	public void addDeviceConnectionListenersToAllDevices( DeviceConnectionListener dl )
	{
		devices.forEach( d -> d.addDeviceConnectionListener( dl ) );
	}

	public void addReadingStatusListenersToAllDevices( DeviceReadingStatusListener dl )
	{
		devices.forEach( d -> d.addDeviceReadingStatusListener( dl ) );
	}

	public void addDeviceSensorStateListenersToAllDevices( DeviceSensorStateListener dl )
	{
		devices.forEach( d -> d.addSensorStateListener( dl ) );
	}

	public void startReading()
	{
		// Each start opens a new scan batch in the container before the devices begin delivering
		// tags into it.
		container.createMultiReadScanBatch();
		devices.forEach( device -> device.addMultiReadScanListener( container ) );
		devices.forEach( device -> device.addMultiReadScanAgainListener( container ) );
		devices.forEach( d -> d.startReading() );
	}

	public MultiReadDevice.ReadingStatus getReadingStatus()
	{
		// Any one device reading makes the controller report ON; an empty device list reports OFF.
		for( MultiReadDevice device : devices )
		{
			if( device.getReadingStatus() == MultiReadDevice.ReadingStatus.ON )
				return MultiReadDevice.ReadingStatus.ON;
		}
		return MultiReadDevice.ReadingStatus.OFF;
	}

	public void stopReading()
	{
		devices.forEach( device -> device.removeMultiReadScanListener( container ) );
		devices.forEach( d -> d.stopReading() );
	}

	public void deleteCurrentMultiReadScanBatch()
	{
		container.deleteMultiReadScanBatch();
	}

	public void disconnectAll()
	{
		devices.forEach( d -> d.disconnect() );
	}

	public void setOutput( List<Integer> outputs )
	{
		// Shorthand that applies the outputs with state true.
		setOutput( outputs, true );
	}

	public void setOutput( List<Integer> outputs, boolean state )
	{
		outputsService.execute( () -> {
			devices.forEach( d -> d.setOutputs( outputs, state ) );
		} );
	}

	public MultiReadTagContainer getContainer()
	{
		return container;
	}

	public List<MultiReadDevice> getDevices()
	{
		return devices;
	}

	public void addDevices( MultiReadDevice mrd )
	{
		this.devices.add( mrd );
	}

	public void shutdown()
	{
		devices.forEach( d -> {
			// Reconnection is stopped first, so Impinj devices are not reconnected while the rest
			// of the teardown disconnects them.
			if( d instanceof ImpinjMultiReadDevice )
				( (ImpinjMultiReadDevice) d ).stopReconnectionExecutorService();
		} );

		container.shutdownContainer();
		stopReading();
		setOutput( Collections.<Integer> emptyList() );
		// The output executor is drained before disconnectAll, so the queued empty-output task
		// still runs while the devices are connected.
		ABSUtil.shutdownAndAwaitTerminationExecutorService( outputsService, 1000L );
		disconnectAll();
	}

	private void updateUhfReaderStatus( final DeviceConnectionStatusEvent ev )
	{
		// Events without a reader configuration are ignored. Server failures go to the shared
		// exception handler instead of propagating back to the device that fired the event.
		if( ev.getUhfReaderConfiguration() != null )
			try
			{
				ProxyAppServer.getInstance().getScanMgr().updateStatusForAttendedUhfReaderConfiguration( ev.getUhfReaderConfiguration().getID(),
						ev.getConnectionStatus().getStatus() );
			}
			catch( ServerArchipelException e )
			{
				ExceptionHandlerFactory.getFactory().handle( e, "Error updating uhf reader status" );
			}
	}

	public void clearBarcodeSet()
	{
		devices.forEach( d -> d.clearBarcodeSet() );
	}
}
