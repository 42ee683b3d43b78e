/*
 * Wraps one barcode reader in a new SerialMultiReadDevice on each call. The two factory methods
 * differ only in the flag passed to setReader: true for multi-read, false for single-read.
 */
package obvatia.scan.multiread.adapters;

import obvatia.comm.BarCodeReader;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialMultiReadDevice;

public class SerialReaderToMultiReadDeviceAdapter
{
	private BarCodeReader barcodeReader;

	public SerialReaderToMultiReadDeviceAdapter( BarCodeReader barcodeReader )
	{
		this.barcodeReader = barcodeReader;
	}

	public MultiReadDevice getMultiReadDevice()
	{
		SerialMultiReadDevice device = new SerialMultiReadDevice();
		device.setReader( barcodeReader, true );
		return device;
	}

	public MultiReadDevice getSingleReadDevice()
	{
		SerialMultiReadDevice device = new SerialMultiReadDevice();
		device.setReader( barcodeReader, false );
		return device;
	}
}
