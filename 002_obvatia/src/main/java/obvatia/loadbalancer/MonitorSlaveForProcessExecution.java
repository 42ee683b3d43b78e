/*
 * A master-side loop on its own thread. run sets up LoadBalancerMgr's process monitoring once,
 * then hands each check to the manager every CHECK_INTERVAL, waiting on a private monitor that
 * stop notifies.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/**
 * Run by the master: every CHECK_INTERVAL checks that each process it monitors is still reported alive
 * by the server running it; a process seen dead twice is killed there.
 */
public class MonitorSlaveForProcessExecution implements Runnable, IStoppableThread {

	/** The last access of a process that was never seen. */
	public static final Timestamp MIN_TIMESTAMP = new Timestamp(0L);
	public static final long CHECK_INTERVAL = LoadBalancerMaster.SCHEDULER_INTERVAL;

	private final IMasterAppServer loadBalancerMaster;
	private final Object monitor = new Object();
	private volatile boolean shouldStop = false;

	public MonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public void run() {
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
		// Runs once on this thread, before the first check.
		loadBalancerMgr.initializeMonitorSlaveForProcessExecution(loadBalancerMaster);
		synchronized (monitor) {
			while (!shouldStop) {
				loadBalancerMgr.monitorSlaveForProcessExecution(loadBalancerMaster, this);
				try {
					// An interrupt ends the loop just as stop does.
					monitor.wait(CHECK_INTERVAL);
				} catch (InterruptedException e) {
					shouldStop = true;
				}
			}
		}
	}

	public boolean isShouldStop() {
		return shouldStop;
	}

	/**
	 * The flag is set first, so the loop sees it at the while test whether notify or the timeout
	 * woke it.
	 */
	public void stop() {
		shouldStop = true;
		synchronized (monitor) {
			monitor.notify();
		}
	}
}
