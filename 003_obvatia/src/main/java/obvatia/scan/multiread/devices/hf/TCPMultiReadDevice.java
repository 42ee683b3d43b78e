/*
 * Connects to the workstation's TCP reader in its constructor and relays what the reader reports.
 * Text messages and barcodes go to the scan listeners, repeated reads go to the scan-again
 * listeners, and input changes go out as sensor events. Start, stop and disconnect pass through to
 * the reader and update the status that the getters and listeners report. A failed connection
 * leaves the status TIMED_OUT rather than throwing.
 */
package obvatia.scan.multiread.devices.hf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.comm.ABSSocketException;
import obvatia.comm.BarcodeTCPReader;
import obvatia.comm.BarcodeTCPReader.TCPReaderProtocols;
import obvatia.comm.DeviceEvent;
import obvatia.comm.DeviceListener;
import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.TCPCredentials;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.util.List;

/**
 * The TCP reader of the workstation (its IP address, port number and socket protocol, 1 to 7 in
 * the order of TCPReaderProtocols), opened when the device is made. A TagPilot gateway logs in with
 * the settings tagpilot.username, tagpilot.password and tagpilot.readerid (system properties).
 */
public class TCPMultiReadDevice extends GeneralMultiReadDevice implements DeviceListener {
	private final BarcodeTCPReader reader;
	private final String address;
	/**
	 * DISCONNECTED until the constructor's connection attempt succeeds or fails.
	 */
	private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
	private ReadingStatus readingStatus = ReadingStatus.OFF;

	public TCPMultiReadDevice() {
		Workstation ws = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
		address = ws.getIPAddress() + ":" + ws.getPortNumber();
		// Protocol settings count from 1: setting 1 gives the first TCPReaderProtocols constant
		// and 7 the seventh. A setting of 0, or one past the last constant, throws
		// ArrayIndexOutOfBoundsException.
		reader = BarcodeTCPReader.getBarcodeTCPReader(TCPReaderProtocols.values()[ws.getSocketProtocol() - 1], false);
		reader.addBarCodeReaderListener(this);
		reader.addABSGPIChangeListener(this);
		try {
			// A missing tagpilot.password defaults to an empty string, while a missing user name
			// or reader ID is passed as null.
			reader.openPortBarCode(ws.getIPAddress(), ws.getPortNumber(), new TCPCredentials(System.getProperty("tagpilot.username"),
					System.getProperty("tagpilot.password", ""), System.getProperty("tagpilot.readerid")));
			connectionStatus = ConnectionStatus.CONNECTED;
		} catch (ABSSocketException e) {
			// The failure is reported and the device is still made, so callers must check
			// getReaderConnectionStatus; no connection listener hears of it, since none can be
			// added yet.
			connectionStatus = ConnectionStatus.TIMED_OUT;
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	public void receiveMessage(DeviceEvent e) {
		// Messages without text are dropped.
		if (e.getString() != null) {
			notifyMultiReadScanListeners(new MultiReadScanEvent(e.getString()));
		}
	}

	public void barcodeReceived(MultiReadScanEvent event) {
		notifyMultiReadScanListeners(event);
	}

	public void barcodeReceivedAgain(MultiReadScanEvent event) {
		notifyMultiReadScanListenersForEachRead(event);
	}

	public void stateGPIChanged(ABSGPIChangeEvent event) {
		// TCP input changes carry no sensor configuration or start/stop setting (-1) and are
		// marked as not coming from an RFID device, so getPortBasedOnConfiguration returns the raw
		// port.
		notifySensorStateListeners(new SensorStateEvent(event.getPort(), event.isState(), event.getTime(), -1, false, -1));
	}

	public void startReading() {
		reader.startReading();
		// The status changes only after the reader call returns, so if the call throws, the status
		// stays as it was and no listener is told.
		readingStatus = ReadingStatus.ON;
		notifyDeviceReadingStatusListeners(readingStatus);
	}

	public void stopReading() {
		reader.stopReading();
		readingStatus = ReadingStatus.OFF;
		notifyDeviceReadingStatusListeners(readingStatus);
	}

	public void disconnect() {
		try {
			reader.close();
		} catch (ABSSocketException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
		// The device is marked DISCONNECTED and this is announced even when closing the reader
		// failed.
		connectionStatus = ConnectionStatus.DISCONNECTED;
		notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(connectionStatus));
	}

	public ReadingStatus getReadingStatus() {
		return readingStatus;
	}

	public ConnectionStatus getReaderConnectionStatus() {
		return connectionStatus;
	}

	public String getDeviceInfo() {
		return address;
	}

	public void setOutputs(List<Integer> ports, boolean state) {
		reader.setGPOState(ports, state);
	}

	public void setOutput(Integer port, boolean state) {
		reader.setGPOStateOnePort(port, state);
	}

	public void clearBarcodeSet() {
		reader.resetListBarcode();
	}
}
