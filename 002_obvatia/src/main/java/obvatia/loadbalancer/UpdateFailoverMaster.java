/*
 * Drives LoadBalancerMgr.processUpdateForFailoverMaster in a loop held under a private monitor. A
 * call that returns true asks for a restart: the loop waits one SCHEDULER_INTERVAL, writes the
 * master's failover record anew, then calls again. stop sets both flags and wakes waiters.
 * shouldStop is also set and read through the IUpdateFailoverMaster methods, while stopped alone
 * ends the outer loop.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The master's failover loop (LoadBalancerMgr.processUpdateForFailoverMaster): the heartbeats of the cluster's
 * servers and the refresh of the master's failover record, until the master stops. When the loop ends because
 * this server lost its record or its place in the cluster, the master logic starts again: its failover record
 * is written anew after a pause.
 */
public class UpdateFailoverMaster implements IUpdateFailoverMaster, Runnable {

	private final IMasterAppServer loadBalancerMaster;
	private final Object monitor = new Object();
	private volatile boolean shouldStop;
	private volatile boolean stopped;

	public UpdateFailoverMaster(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public void run() {
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
		long serverId = loadBalancerMaster.getActualApplicationServerId();
		long clusterId = loadBalancerMaster.getAppServerClusterId();
		synchronized (monitor) {
			while (!stopped) {
				// Cleared before each call, so a shouldStop left over from the previous round does
				// not carry into the next one.
				shouldStop = false;
				boolean needsRestart = loadBalancerMgr.processUpdateForFailoverMaster(serverId, clusterId,
						AppServer.getInstance().getRegisteredDBObject(), new AppServerCluster(clusterId), loadBalancerMaster, this);
				// With no restart request and no stop, the manager is called again at once. After
				// stop, continue leads to the while test, which ends the loop.
				if (!needsRestart || stopped) {
					continue;
				}
				loadBalancerMaster.log("The master logic of cluster " + clusterId + " starts again");
				try {
					monitor.wait(LoadBalancerMaster.SCHEDULER_INTERVAL);
					// Rechecked because stop may have cut the wait short.
					if (!stopped) {
						loadBalancerMgr.initializeFailoverMaster(serverId, clusterId, loadBalancerMaster);
					}
				} catch (InterruptedException e) {
					// An interrupt during the pause ends the thread without writing the record
					// again.
					return;
				} catch (ServerArchipelException e) {
					// A failed reinitialization is only logged, and the loop then calls the
					// manager again.
					loadBalancerMaster.log(e);
				}
			}
		}
	}

	public void stop() {
		stopped = true;
		shouldStop = true;
		synchronized (monitor) {
			// notifyAll because getMonitor hands the monitor out, so other code may also be
			// waiting on it.
			monitor.notifyAll();
		}
	}

	public boolean isShouldStop() {
		return shouldStop;
	}

	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}

	public Object getMonitor() {
		return monitor;
	}
}
