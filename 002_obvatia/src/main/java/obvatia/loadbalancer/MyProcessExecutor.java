/*
 * A thread that runs its ProcessExecutor as its Runnable and keeps a reference to it, so whoever
 * holds the thread can reach the executor and kill it.
 */
package obvatia.loadbalancer;

/**
 * The thread that runs a ProcessExecutor.
 */
public class MyProcessExecutor extends Thread {

	private final ProcessExecutor processExecutor;

	public MyProcessExecutor(ProcessExecutor processExecutor, String name) {
		super(processExecutor, name);
		this.processExecutor = processExecutor;
	}

	public ProcessExecutor getProcessExecutor() {
		return processExecutor;
	}

	public void kill() {
		processExecutor.kill();
	}
}
