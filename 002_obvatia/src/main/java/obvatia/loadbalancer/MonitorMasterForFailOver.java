/*
 * A slave's watchdog over its cluster master, running on its own thread. Each pass asks the slave
 * for its master and asks LoadBalancerMgr when that master last touched its failover record. Then
 * it either waits CHECK_INTERVAL on a private monitor, or, once the master counts as gone, starts
 * becomeMaster on a new thread and ends. stop sets the volatile flag and wakes the wait.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/**
 * Run by a slave: checks every CHECK_INTERVAL whether the master of its cluster still refreshes its
 * failover record. When the record is older than MASTER_TIMEOUT, or the cluster has no master that ever
 * started (no master, this server named as master, no failover record), the slave becomes master.
 */
public class MonitorMasterForFailOver implements Runnable, IStoppableThread {

	public static final long CHECK_INTERVAL = LoadBalancerMaster.SCHEDULER_INTERVAL;
	/** The master refreshes its failover record every 30 seconds (LoadBalancerMgr.processUpdateForFailoverMaster); three missed refreshes make it stale. */
	public static final long MASTER_TIMEOUT = 3 * 30000L;

	private final LoadBalancerSlave loadBalancerSlave;
	private final Object monitor = new Object();
	private volatile boolean shouldStop = false;

	public MonitorMasterForFailOver(LoadBalancerSlave loadBalancerSlave) {
		this.loadBalancerSlave = loadBalancerSlave;
	}

	public void run() {
		synchronized (monitor) {
			while (!shouldStop) {
				IApplicationServer master = loadBalancerSlave.getMasterInMyCluster();
				Timestamp lastMasterAccess = Main.getBean(LoadBalancerMgr.class).getMasterAccessTimestamp(loadBalancerSlave);
				// A missing access time makes the cluster masterless, and the short-circuit on the
				// next line then never reads that null timestamp.
				boolean noMaster = master == null || master.getID() == loadBalancerSlave.getActualApplicationServerId() || lastMasterAccess == null;
				// Example: an access 95000 ms old is past the 90000 ms timeout and triggers the
				// takeover, while one 60000 ms old waits another round.
				if (noMaster || System.currentTimeMillis() - lastMasterAccess.getTime() > MASTER_TIMEOUT) {
					loadBalancerSlave.log(noMaster ? "Cluster " + loadBalancerSlave.getAppServerClusterId() + " has no running master"
							: "Master of cluster " + loadBalancerSlave.getAppServerClusterId() + " not alive since " + lastMasterAccess);
					shouldStop = true;
					// becomeMaster joins this thread, so it runs in another one
					new Thread(loadBalancerSlave::becomeMaster, "LoadBalancer-BecomeMaster").start();
					break;
				}
				try {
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
	 * The flag is set before the monitor is taken. run holds the monitor while it checks, so stop
	 * blocks until the loop is waiting, and the notify then ends that wait early.
	 */
	public void stop() {
		shouldStop = true;
		synchronized (monitor) {
			monitor.notify();
		}
	}
}
