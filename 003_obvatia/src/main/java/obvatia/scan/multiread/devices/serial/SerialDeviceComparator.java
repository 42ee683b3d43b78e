/*
 * Compares two serial readers by the number of their configured COM port, lowest first;
 * Integer.compare cannot overflow as subtraction could.
 */
package obvatia.scan.multiread.devices.serial;

import obvatia.comm.BarCodeReader;

import java.util.Comparator;

/** Orders serial readers by their COM port, so that the devices keep one order whatever the search found first. */
public class SerialDeviceComparator implements Comparator<BarCodeReader> {
	public int compare(BarCodeReader a, BarCodeReader b) {
		return Integer.compare(a.getComportConfiguration().getComport(), b.getComportConfiguration().getComport());
	}
}
