/*
 * Read-only view of a server: its id, plus the host name and port needed to reach it.
 */
package obvatia.loadbalancer;

/**
 * An application server as the load balancer sees it: an id, a host name and a port.
 */
public interface IApplicationServer {

	long getID();

	String getServerName();

	int getServerPort();
}
