/*
 * Persistent record of how a UHF concentrator is reached: its console address, host name and HTTP
 * port, and whether it is accessible from central. Values are stored unchecked, and a new record
 * holds null, 0 and false.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UHFConcentrator extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean accessibleFromCentral;
	private String consoleAddress;
	private String hostName;
	private int httpPortNumber;

	public UHFConcentrator() {
	}

	public UHFConcentrator(long id) {
		super(id);
	}

	public String getConsoleAddress() {
		return consoleAddress;
	}

	public void setConsoleAddress(String consoleAddress) {
		this.consoleAddress = consoleAddress;
	}

	public void setAccessibleFromCentral(boolean accessibleFromCentral) {
		this.accessibleFromCentral = accessibleFromCentral;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}
}
