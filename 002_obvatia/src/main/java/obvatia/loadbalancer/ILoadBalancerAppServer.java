/*
 * Operations that master and slave share: the ids of the cluster and of this server, building a
 * heartbeat, and starting and killing processes, each answering with a heartbeat. It also covers
 * starting and stopping the service, reaching another server through the bridge with an anonymous
 * invoker, and logging. Only startProcess declares a checked exception.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The load balancer of one application server in a cluster (master or slave): it starts and kills
 * the processes it runs, reports them in its heartbeat, and logs.
 */
public interface ILoadBalancerAppServer {

	long getAppServerClusterId();

	long getActualApplicationServerId();

	IHeartBeat fillHeartBeat(IApplicationServer applicationServer);

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	void startService();

	void stopService();

	IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer);

	void log(Exception th);

	void log(String message);

	boolean isDebugEnabled();

	void debug(String debug);
}
