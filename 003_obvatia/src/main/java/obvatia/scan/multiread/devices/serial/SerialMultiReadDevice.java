package obvatia.scan.multiread.devices.serial;

import obvatia.comm.BarCodeReader;
import obvatia.comm.ComPortCannotInputException;
import obvatia.comm.ComPortInUseException;
import obvatia.comm.ComPortNotFoundException;
import obvatia.comm.DeviceEvent;
import obvatia.comm.DeviceListener;
import obvatia.comm.MultiReadScanEvent;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.devices.MultiReadDevice.ReadingStatus;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningUHFTagFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.List;

public class SerialMultiReadDevice extends GeneralMultiReadDevice implements DeviceListener {

	private BarCodeReader reader;

	private ConnectionStatus readerConnectionStatus;

	private ReadingStatus readingStatus;

	private ScanningFilter scanningFilter;

	// this field is required to verify if
	// UHF Tag Filter and Scanning Config filters (ScanningUniqueIDConfigurationsFilter) should be used since they ignore
	// following barcodes
	// which are neither 24 nor 8 characters in length
	private boolean useUhfTagFilterForIPAndCOM;

	/**
	 * Constructor
	 */
	public SerialMultiReadDevice() {
		this.readerConnectionStatus = ConnectionStatus.DISCONNECTED;
		this.readingStatus = ReadingStatus.ON;

		ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		try {
			useUhfTagFilterForIPAndCOM = ProxyAppServer.getInstance()
					.getBooleanSettingValue("USEUHFTAGFLTERFORIPANDCOM");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			useUhfTagFilterForIPAndCOM = false;
		}

		// scanningFilter exists only when this flag is true, and barcodeReceived uses it only
		// under the same flag.
		if (useUhfTagFilterForIPAndCOM)
			scanningFilter = new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
	}

	/**
	 * set the reader and open it
	 * 
	 * @param reader
	 *            the reader to set and open
	 * @param multireader
	 *            whether the reader works as a multiscanner
	 */
	public void setReader(BarCodeReader reader, boolean multireader) {
		// set the reader
		this.reader = reader;
		// open the device
		openDevice(reader);
		// multiscanner mode
		reader.setMultiscanner(multireader);
		/*
		 * Add a listener of scanning event
		 */
		reader.addBarCodeReaderListener(this);
	}

	/**
	 * open the reader
	 */
	private void openDevice(BarCodeReader reader) {
		// On a port error, the status stays DISCONNECTED and listeners are not notified; setReader
		// still registers the listener afterwards.
		try {
			reader.openPortBarCode();
			this.readerConnectionStatus = ConnectionStatus.CONNECTED;
			// notify the observers
			notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(readerConnectionStatus));
		} catch (ComPortNotFoundException | ComPortInUseException | ComPortCannotInputException e) {

			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	@Override
	public String getDeviceInfo() {

		return "COM " + this.reader.getComportConfiguration().getComport() + " "
				+ this.reader.getComportConfiguration().getSerialDevice().getDevicetype();
	}

	@Override
	public ConnectionStatus getReaderConnectionStatus() {
		return this.readerConnectionStatus;
	}

	@Override
	public ReadingStatus getReadingStatus() {

		return this.readingStatus;
	}

	public void setOutputs(List<Integer> ports) {

		setOutputs(ports, true);
	}

	// TODO implement method
	@Override
	public void setOutputs(List<Integer> ports, boolean state) {
	}

	@Override
	public void startReading() {
		// start the reader
		this.reader.startReading();
		this.readingStatus = ReadingStatus.ON;
		notifyDeviceReadingStatusListeners(readingStatus);
	}

	@Override
	public void stopReading() {
		// stop the reader
		this.reader.stopReading();
		// Stopping also clears the reader's set of seen barcodes, so codes read again after a
		// restart count as new.
		this.reader.clearBarcodeSet();
		this.readingStatus = ReadingStatus.OFF;
		notifyDeviceReadingStatusListeners(readingStatus);
	}

	@Override
	public void disconnect() {

		this.reader.close();
		this.readerConnectionStatus = ConnectionStatus.DISCONNECTED;
		notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(readerConnectionStatus));
	}

	public void barcodeReceived(MultiReadScanEvent event) {
		boolean isUHFTagCode = isUHFTagCode(event);
		// if the flag useUhfTagFilterForIPAndCOM is true and the barcode is an UHF Tag
		// code then verify the barcode with the Filter to get if the barcode is valid,
		// otherwise just process the barcode
		if (this.useUhfTagFilterForIPAndCOM && isUHFTagCode) {
			event = scanningFilter.getValidEvent(event);
		}

		// if the event is not null and discovered valid barcode by the filter, if
		// needed - then notify the MultiReadScanListeners
		if (event != null) {
			// With the flag off, every non-null event is forwarded, whether or not it is valid.
			if (!this.useUhfTagFilterForIPAndCOM || (this.useUhfTagFilterForIPAndCOM && event.isValid()))
				notifyMultiReadScanListeners(event);
		}
	}

	/**
	 * Determines whether the barcode is UHF Tag code by checking its length and not null value
	 * 
	 * @param event
	 *            the barcode to check
	 * @return true if the barcode is UHF Tag, otherwise false
	 */
	private boolean isUHFTagCode(MultiReadScanEvent event) {
		// A code counts as a UHF tag purely because its length is 24; its content is not checked.
		return event.getBarcode() != null && event.getBarcode().length() == 24;
	}

	public void barcodeReceivedAgain(MultiReadScanEvent event) {
	}

	public void stateGPIChanged(ABSGPIChangeEvent event) {
		// nothing to do for serial devices
	}

	/**
	 * Both receive paths build an event from the raw string and apply the same filtering.
	 */
	public void receiveMessage(DeviceEvent e) {
		MultiReadScanEvent event = new MultiReadScanEvent(e.getString());
		barcodeReceived(event);
	}

	public void receiveMessageRFID(DeviceEvent e) {
		MultiReadScanEvent event = new MultiReadScanEvent(e.getString());
		barcodeReceived(event);
	}

	@Override
	public void clearBarcodeSet() {
		// nothing. the barcodeSet belongs to obvatia.comm.BarCodeReader
	}

	/**
	 * @return the reader
	 */
	public BarCodeReader getReader() {
		return reader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setOutput(Integer port, boolean state) {
	}

}
