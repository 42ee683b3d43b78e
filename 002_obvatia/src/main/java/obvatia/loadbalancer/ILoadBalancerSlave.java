/*
 * Adds to the shared contract what a slave does: it is initialized with its cluster id, asks the
 * master for refreshes, finds the master, answers a master heartbeat with its own, and kills all
 * its processes.
 */
package obvatia.loadbalancer;

/**
 * The slave side of the load balancer: it watches the master of its cluster and answers its heartbeats.
 */
public interface ILoadBalancerSlave extends ILoadBalancerAppServer {

	void initialize(long appServerClusterId);

	void informMasterForRefresh(boolean plantProcessList, boolean slaveList);

	IApplicationServer getMasterInMyCluster();

	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	void killAllRunningProcesses();

	/** Runs the plant process now, once, for a client, with the reference and comment for its log. */
	void startProcessNow(IPlantProcess pp, String reference, String comment);
}
