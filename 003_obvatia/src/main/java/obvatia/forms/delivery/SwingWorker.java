/*
 * Each call to start spawns a new thread that runs construct and throws away its result.
 */
package obvatia.forms.delivery;

/**
 * Work taken off the event thread: start runs construct in a thread of its own.
 */
public abstract class SwingWorker {

	/** The work. */
	public abstract Object construct();

	public void start() {
		new Thread(this::construct).start();
	}
}
