/*
 * Persistent record of one application server that the load balancer reads through
 * IApplicationServer; it only stores the name, port and key, which stay null or 0 until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.loadbalancer.IApplicationServer;

import java.io.Serializable;

/**
 * An application server registered in the database: host name, port and key.
 */
public class ApplicationServer extends PersistentObject implements Serializable, IApplicationServer {

	private static final long serialVersionUID = 1L;

	private String serverName;
	private int serverPort;
	private String serverKey;

	public ApplicationServer() {
	}

	public ApplicationServer(long id) {
		setID(id);
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	/**
	 * Joins host and port with a colon, such as "app1:8080"; a server with nothing set prints
	 * "null:0".
	 */
	public String toString() {
		return serverName + ":" + serverPort;
	}
}
