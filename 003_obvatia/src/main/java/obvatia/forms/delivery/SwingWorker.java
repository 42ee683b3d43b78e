package obvatia.forms.delivery;

/**
 * Work taken off the event thread: start runs construct in a thread of its own.
 */
public abstract class SwingWorker {

	/** The work; its result is kept for get. */
	public abstract Object construct();

	private Object value;
	private Thread thread;

	public void start() {
		thread = new Thread(() -> value = construct());
		thread.start();
	}

	/** Waits for the work to end and gives its result. */
	public Object get() throws InterruptedException {
		if (thread != null) {
			thread.join();
		}
		return value;
	}
}
