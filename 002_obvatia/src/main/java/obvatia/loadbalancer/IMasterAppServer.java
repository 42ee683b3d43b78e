/*
 * Master side of the load balancer. It fetches slave heartbeats and stores the latest per id,
 * replaces the list of live servers, and asks for the plant process list to be refreshed. It keeps
 * a map from each monitored process to its last access, with add and remove operations. The
 * one-argument add leaves the starting timestamp to the implementation.
 */
package obvatia.loadbalancer;

import java.util.ArrayList;
import java.util.Map;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.FailOverProcess;

/**
 * The master of a cluster: it keeps the list of live servers and their heartbeats, hands out the
 * processes and watches the running ones so that a process of a dead server is killed and run again.
 */
public interface IMasterAppServer extends ILoadBalancerAppServer {

	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat, AppServerClusterContent appServerClusterContent);

	void updateHeartBeat(long appServerClusterContentId, IHeartBeat heartBeat);

	IHeartBeat getLatestHeartBeat(long applicationServerId);

	void updateListOfAvailableServersInCluster(ArrayList<AppServerClusterContent> activeApplicationServers);

	void maintainPlantProcessList();

	Map<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses();

	void addProcessForMonitoring(FailOverProcess failOverProcess);

	void addProcessForMonitoring(FailOverProcess failOverProcess, LoadBalancerTimestampObject lastAccess);

	void removeProcessForMonitoring(FailOverProcess failOverProcess);
}
