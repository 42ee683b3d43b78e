/*
 * STAND-IN: Serialio serial library (not served by any registry). Only what SerModem calls: the
 * streams wrap the streams of a port opened through javax.comm.
 */
package Serialio;

public class ExTimeout extends Exception {
	public ExTimeout(String message) {
		super(message);
	}
}
