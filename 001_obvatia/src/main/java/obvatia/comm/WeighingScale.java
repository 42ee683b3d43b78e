/*
 * Has the same reply check as PositekLED; only the class differs.
 */
package obvatia.comm;

/**
 * The serial port of a weighing scale (device type WEI), found by PortManager.
 */
public class WeighingScale extends ABSDeviceInterface {
	/** A reply is valid when it holds the configured verify string at the verify position. */
	protected boolean verifyBuffer(String s) {
		// A null or empty verify string accepts every reply; otherwise the match must begin
		// exactly at verifyPos.
		return verify == null || verify.length() == 0 || s.startsWith(verify, verifyPos);
	}
}
