/*
 * Serializable, setter-filled heartbeat carrying an application server and its status, both null
 * until set. Serializing it needs the server object's class to be serializable too.
 */
package obvatia.loadbalancer;

import java.io.Serializable;

/**
 * The heartbeat that crosses the bridge between the servers of a cluster.
 */
public class HeartBeat implements IHeartBeat, Serializable {

	private static final long serialVersionUID = 1L;

	private IApplicationServer appServer;
	private HeartBeatStatus status;

	public IApplicationServer getAppServer() {
		return appServer;
	}

	public void setAppServer(IApplicationServer appServer) {
		this.appServer = appServer;
	}

	public HeartBeatStatus getStatus() {
		return status;
	}

	public void setStatus(HeartBeatStatus status) {
		this.status = status;
	}
}
