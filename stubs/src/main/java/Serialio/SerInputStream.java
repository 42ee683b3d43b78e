/* STAND-IN: Serialio serial library (see ExTimeout). Input of a serial port. */
package Serialio;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SerInputStream extends FilterInputStream {
	public SerInputStream(InputStream in) {
		super(in);
	}
}
