/*
 * Adapts a NewRFIDReader to the multi-read device contract: reader callbacks for tag reads and GPI
 * changes are filtered or wrapped, then passed to the inherited listener notifications. Connection
 * state lives in readerConnectionStatus, and setReadingStatus announces each change with an event
 * carrying the reader's UHF configuration. From construction, a single-thread scheduler runs
 * reconnect every 5 seconds. Each run probes the reader and, on a failed probe or a recorded
 * timeout, closes, stops and reopens it. While disconnect runs, isDisconnecting makes that task
 * return between steps, and reader is null until setReader, which nearly every method needs first.
 */
package obvatia.scan.multiread.devices.impinj;

import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.NewRFIDReader;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.devices.MultiReadDevice.ReadingStatus;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningUHFTagFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ImpinjMultiReadDevice extends GeneralMultiReadDevice {

	private NewRFIDReader reader;

	/**
	 * Starts DISCONNECTED; after construction it is written only through setReadingStatus, so
	 * every change also reaches connection listeners.
	 */
	private ConnectionStatus readerConnectionStatus;

	/**
	 * While OFF, the reconnect task returns at once, so a stopped device is neither probed nor
	 * reopened.
	 */
	private ReadingStatus readingStatus;

	private ScheduledExecutorService reconnectionExecutorService;

	private ScanningFilter scanningFilter;

	/**
	 * True only while disconnect runs; reconnect and tryToReconnect check it between steps.
	 */
	private boolean isDisconnecting = false;

	private Logger logger = Logger.getLogger(ImpinjMultiReadDevice.class);

	public ImpinjMultiReadDevice() {
		this.readerConnectionStatus = ConnectionStatus.DISCONNECTED;
		this.readingStatus = ReadingStatus.ON;
		// One thread means reconnect runs never overlap, and the fixed delay starts the next 5 s
		// wait only after a slow reconnect finishes.
		reconnectionExecutorService = Executors.newSingleThreadScheduledExecutor();
		// will check if the reader is connected every 5 seconds
		reconnectionExecutorService.scheduleWithFixedDelay(this::reconnect, 5, 5, TimeUnit.SECONDS);
		// Every event in barcodeReceived passes through this chain, with the UHF tag filter
		// wrapped by the unique-ID configuration filter.
		scanningFilter = new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
	}

	@Override
	public void startReading() {

		try {
			reader.enableAndStartROSpec();
			// Set ON only after the ROSpec starts; on failure a previous OFF stays, so the
			// reconnect task keeps skipping even though the status becomes TIMED_OUT.
			readingStatus = ReadingStatus.ON;

			notifyDeviceReadingStatusListeners(readingStatus);
		} catch (Exception e) {
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	@Override
	public void stopReading() {
		try {
			// Set OFF before the stop call, so the reconnect task stands down even if
			// disableAndStopROSpec throws.
			readingStatus = ReadingStatus.OFF;
			reader.disableAndStopROSpec();
			notifyDeviceReadingStatusListeners(readingStatus);
		} catch (Exception e) {
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ExceptionHandlerFactory.getFactory().handle(e);
		}

	}

	public void barcodeReceived(MultiReadScanEvent event) {
		// The filter may return null or an invalid event; only an event passing both checks is
		// forwarded.
		event = scanningFilter.getValidEvent(event);

		if (event != null && event.isValid())
			notifyMultiReadScanListeners(event);
	}

	public void barcodeReceivedAgain(MultiReadScanEvent event) {
		// Repeat reads skip the scanning filter.
		notifyMultiReadScanListenersForEachRead(event);
	}

	public void stateGPIChanged(ABSGPIChangeEvent event) {

		// Read fresh from the reader configuration on each GPI change.
		int sensorConfiguration = reader.getWorkstationUHFReader().getUhfReaderConfiguration()
				.getSensorConfiguration();

		notifySensorStateListeners(new SensorStateEvent(event.getPort(), event.isState(), event.getTime(),
				sensorConfiguration, true,
				reader.getWorkstationUHFReader().getUhfReaderConfiguration().getReaderStartStopControl()));
	}

	public void setReader(NewRFIDReader reader) {

		this.reader = reader;
		this.reader.addBarcodeListener(this);
		this.reader.addABSGpiListener(this);
	}

	public void openReader() {

		try {
			reader.run();
			// CONNECTED is reported only if run returns without throwing.
			setReadingStatus(ConnectionStatus.CONNECTED);

		} catch (Exception e) {
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	/**
	 * Sets the connection status, not the reading status, and notifies connection listeners.
	 */
	private void setReadingStatus(ConnectionStatus connectionStatus) {
		this.readerConnectionStatus = connectionStatus;
		notifyDeviceConnectionListeners(createDeviceConnectionStatusEvent(connectionStatus));
	}

	private DeviceConnectionStatusEvent createDeviceConnectionStatusEvent(ConnectionStatus connectionStatus) {
		DeviceConnectionStatusEvent event = new DeviceConnectionStatusEvent(connectionStatus);
		// Dereferences reader, so any status change before setReader fails.
		event.setUhfReaderConfiguration(reader.getWorkstationUHFReader().getUhfReaderConfiguration());
		return event;
	}

	@Override
	public void disconnect() {
		try {

			// Set before shutting down the scheduler, so a reconnect already running returns at
			// its next check.
			this.isDisconnecting = true;
			// Passes 10 * 1000 = 10,000 ms as the wait bound.
			stopReconnectionExecutorService();

			reader.stop();
			setReadingStatus(ConnectionStatus.DISCONNECTED);

		} catch (Exception e) {
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ExceptionHandlerFactory.getFactory().handle(e);
		} finally {
			// Cleared whether or not stopping the reader succeeded.
			this.isDisconnecting = false;
		}
	}

	@Override
	public ConnectionStatus getReaderConnectionStatus() {

		return readerConnectionStatus;
	}

	@Override
	public String getDeviceInfo() {

		ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

		// Yields "<label> host:port" from the reader configuration.
		String address = res.getString("lblIPAddress") + " "
				+ reader.getWorkstationUHFReader().getUhfReaderConfiguration().getIpAddress() + ":"
				+ reader.getWorkstationUHFReader().getUhfReaderConfiguration().getPortNumber();

		return address;
	}

	@Override
	public ReadingStatus getReadingStatus() {

		return readingStatus;
	}

	public void setOutputs(List<Integer> ports) {

		setOutputs(ports, true);
	}

	@Override
	public void setOutputs(List<Integer> ports, boolean state) {

		reader.setGPOState(ports, state);
	}

	@Override
	public void setOutput(Integer port, boolean state) {

		reader.setGPOStateOnePort(port, state);
	}

	private void reconnect() {
		if (isDisconnecting)
			return;

		if (this.readingStatus == ReadingStatus.OFF)
			return;

		// if the socket is open and the reader has not timed out, the reader
		// should be set to CONNECTED state
		if (!isDisconnected() && this.readerConnectionStatus != ConnectionStatus.TIMED_OUT) {
			// Each healthy probe re-notifies CONNECTED, so listeners get an event about every 5 s.
			setReadingStatus(ConnectionStatus.CONNECTED);

			return;
		}
		// Checked again because the probe can take time, during which disconnect may have started.
		if (isDisconnecting)
			return;

		// try to reconnect
		tryToReconnect();
	}

	/**
	 * @return true if the connection is closed, false otherwise
	 */
	public boolean isDisconnected() {
		/**
		 * Should be run on separate Thread so to avoid being blocked in the case
		 * something happened and connection with server was lost and the Scanner tries
		 * to check connectivity with it (testDeviceConnectivity)
		 */
		try {
			// A thrown exception also counts as disconnected, after the status is set to
			// TIMED_OUT.
			return !reader.testDeviceConnectivity();
		} catch (Exception e) {
			// the socket was closed. this means that the device is in disconnected state
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ExceptionHandlerFactory.getFactory().handle(e, "DEVICE DISCONNECTED. RECONNECTING." + LocalDateTime.now());
			return true;
		}
	}

	/**
	 * try to reconnect
	 */
	public void tryToReconnect() {
		ABSUtil.logMessage(logger, Level.INFO, "tryToReconnect() -> readerConnectionStatus: " + readerConnectionStatus);

		// Announced before any step, so listeners see RECONNECTING even if disconnect cuts the
		// attempt short.
		setReadingStatus(ConnectionStatus.RECONNECTING);

		try {
			if (isDisconnecting)
				return;

			// The order is close, stop, reopen, with isDisconnecting checked before each step.
			reader.closeReaderConnection();

			if (isDisconnecting)
				return;
			reader.stop();

			if (isDisconnecting)
				return;
			// openReader handles its own failure by reporting TIMED_OUT, and the ROSpec start
			// below still runs afterwards.
			openReader();
			reader.enableAndStartROSpec();
		} catch (Exception e) {
			// TIMED_OUT keeps later runs retrying, since reconnect treats the reader as healthy
			// only when the status differs from it.
			setReadingStatus(ConnectionStatus.TIMED_OUT);
			ABSUtil.logMessage(logger, Level.INFO, "tryToReconnect() failed: " + e.toString() + " " + e.getMessage());
			ExceptionHandlerFactory.getFactory().handle(e, "FAILED TO RECONNECT " + LocalDateTime.now());
		}
	}

	@Override
	public void clearBarcodeSet() {
		reader.clearBarcodeSet();
	}

	public void stopReconnectionExecutorService() {
		ABSUtil.shutdownAndAwaitTerminationExecutorService(this.reconnectionExecutorService, 10 * 1000L);
	}

}
