/*
 * Adds only the reply check; everything else comes from ABSDeviceInterface.
 */
package obvatia.comm;

/**
 * The serial port of the LED display of a Positek sort device (device type SRT), found by PortManager.
 */
public class PositekLED extends ABSDeviceInterface {
	/** A reply is valid when it holds the configured verify string at the verify position. */
	protected boolean verifyBuffer(String s) {
		// With no verify string every reply passes. Otherwise the match must start exactly at
		// verifyPos, e.g. verify "OK" at 2 accepts "xxOK12".
		return verify == null || verify.length() == 0 || s.startsWith(verify, verifyPos);
	}
}
