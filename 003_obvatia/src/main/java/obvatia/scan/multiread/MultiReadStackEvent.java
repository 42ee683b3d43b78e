/*
 * Value pair holding an open-or-closed flag and a timestamp, both fixed at construction.
 */
package obvatia.scan.multiread;

class MultiReadStackEvent {

	private long timestamp;

	private boolean open;

	public MultiReadStackEvent(boolean open, long timestamp) {
		this.open = open;
		this.timestamp = timestamp;
	}

	public boolean isOpen() {
		return open;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
