/*
 * Plain persistent bean for a cluster of application servers: its code, description, master server
 * and member list. Each member is an AppServerClusterContent entry that points back to this
 * cluster.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cluster of application servers sharing the scheduled processes of their plants.
 */
public class AppServerCluster extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private ApplicationServer masterApplicationServer;
	/**
	 * Null until set, so a new cluster has no list at all rather than an empty one.
	 */
	private ArrayList<AppServerClusterContent> allApplicationServers;

	public AppServerCluster() {
	}

	public AppServerCluster(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ApplicationServer getMasterApplicationServer() {
		return masterApplicationServer;
	}

	public void setMasterApplicationServer(ApplicationServer masterApplicationServer) {
		this.masterApplicationServer = masterApplicationServer;
	}

	public ArrayList<AppServerClusterContent> getAllApplicationServers() {
		return allApplicationServers;
	}

	public void setAllApplicationServers(ArrayList<AppServerClusterContent> allApplicationServers) {
		this.allApplicationServers = allApplicationServers;
	}

	/**
	 * Shows the code, so the result is null when no code has been set.
	 */
	public String toString() {
		return code;
	}
}
