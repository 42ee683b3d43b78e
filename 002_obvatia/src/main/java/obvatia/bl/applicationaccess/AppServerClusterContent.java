/*
 * Plain persistent bean for one member of a cluster: the server's name and port and an integer
 * status, with a back-reference to its AppServerCluster.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * An application server as member of a cluster, with the status the master last saw.
 */
public class AppServerClusterContent extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AppServerCluster appServerCluster;
	private String serverName;
	private int serverPort;
	/**
	 * An int whose values are set and read elsewhere; this class gives them no meaning.
	 */
	private int actualStatus;

	public AppServerClusterContent() {
	}

	/**
	 * Sets only the ID; the cluster reference stays null.
	 */
	public AppServerClusterContent(long id) {
		setID(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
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

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}
}
