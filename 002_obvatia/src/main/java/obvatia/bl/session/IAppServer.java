package obvatia.bl.session;

/**
 * What another application server (the load-balancer master) asks of this one through the remote bridge.
 */
public interface IAppServer {

	/** Stops the scheduled process of this server that runs the plant process. */
	void killProcess(long plantProcessId);
}
