/*
 * Port and state are set after construction and default to 0 and false. The time is fixed when the
 * object is created, not when the input changed.
 */
package obvatia.llrp;

/** A general purpose input of a reader went high (state true) or low, at the time the event was made. */
public class ABSGPIChangeEvent {
	private int port;
	private boolean state;
	private final long time = System.currentTimeMillis();

	public long getTime() {
		return time;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
