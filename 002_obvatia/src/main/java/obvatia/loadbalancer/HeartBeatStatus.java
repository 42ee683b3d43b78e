/*
 * Plain setter-filled bean: the server status defaults to 0, the two refresh flags to false and
 * the process status list to null. The list is stored as the setter receives it, so later changes
 * to that list show in the heartbeat.
 */
package obvatia.loadbalancer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The status in a heartbeat: the server status (3 running, 4 not started), refresh requests and
 * the statuses of the processes it runs.
 */
public class HeartBeatStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int applicationServerStatus;
	private boolean plantProcessListNeedsRefresh;
	private boolean slaveListNeedsRefresh;
	/**
	 * Declared as ArrayList, a serializable type, so it can cross the bridge with the status; each
	 * PlantProcessStatus in it must be serializable as well.
	 */
	private ArrayList<PlantProcessStatus> plantProcessStatuses;

	public int getApplicationServerStatus() {
		return applicationServerStatus;
	}

	public void setApplicationServerStatus(int applicationServerStatus) {
		this.applicationServerStatus = applicationServerStatus;
	}

	public boolean isPlantProcessListNeedsRefresh() {
		return plantProcessListNeedsRefresh;
	}

	public void setPlantProcessListNeedsRefresh(boolean plantProcessListNeedsRefresh) {
		this.plantProcessListNeedsRefresh = plantProcessListNeedsRefresh;
	}

	public boolean isSlaveListNeedsRefresh() {
		return slaveListNeedsRefresh;
	}

	public void setSlaveListNeedsRefresh(boolean slaveListNeedsRefresh) {
		this.slaveListNeedsRefresh = slaveListNeedsRefresh;
	}

	public ArrayList<PlantProcessStatus> getPlantProcessStatuses() {
		return plantProcessStatuses;
	}

	public void setPlantProcessStatuses(ArrayList<PlantProcessStatus> plantProcessStatuses) {
		this.plantProcessStatuses = plantProcessStatuses;
	}
}
