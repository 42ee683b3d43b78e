/*
 * Device connection states, each with an integer code; RECONNECTING and DISCONNECTED share code
 * -1.
 */
package obvatia.scan.multiread.devices;

public enum ConnectionStatus {
	CONNECTED(1),
	RECONNECTING(-1),
	DISCONNECTED(-1),
	TIMED_OUT(-2);

	private int status;

	private ConnectionStatus(int status) {

		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

}
