/*
 * Persistent record linking one cluster to one application server, both held as objects; it stores
 * the pairing only and does no refreshing or election itself.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * The master record of a cluster: which server is master, refreshed by it while it lives.
 */
public class FailOverMaster extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both links are null until set, and nothing here checks that the server belongs to the
	 * cluster.
	 */
	private AppServerCluster appServerCluster;
	private ApplicationServer applicationServer;

	public FailOverMaster() {
	}

	public FailOverMaster(long id) {
		setID(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}
}
