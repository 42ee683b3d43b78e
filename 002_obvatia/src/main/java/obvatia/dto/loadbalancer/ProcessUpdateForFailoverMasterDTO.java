/*
 * Two-flag message for a failover master update. It tells whether the master is still active and
 * whether the plant process list should be refreshed; both default to false.
 */
package obvatia.dto.loadbalancer;

import java.io.Serializable;

public class ProcessUpdateForFailoverMasterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean masterStillActive;
	private boolean refreshPlantProcessList;

	public boolean isMasterStillActive() {
		return masterStillActive;
	}

	public boolean isRefreshPlantProcessList() {
		return refreshPlantProcessList;
	}

	public void setMasterStillActive(boolean masterStillActive) {
		this.masterStillActive = masterStillActive;
	}

	public void setRefreshPlantProcessList(boolean refreshPlantProcessList) {
		this.refreshPlantProcessList = refreshPlantProcessList;
	}
}
