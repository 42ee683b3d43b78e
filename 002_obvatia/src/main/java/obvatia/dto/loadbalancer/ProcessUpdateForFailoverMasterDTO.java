package obvatia.dto.loadbalancer;

import java.io.Serializable;

public class ProcessUpdateForFailoverMasterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isMasterStillActive;
	private boolean isRefreshPlantProcessList;
	private boolean masterStillActive;
	private boolean refreshPlantProcessList;

	public boolean isMasterStillActive() {
		return isMasterStillActive;
	}

	public boolean isRefreshPlantProcessList() {
		return isRefreshPlantProcessList;
	}

	public void setMasterStillActive(boolean masterStillActive) {
		this.masterStillActive = masterStillActive;
	}

	public void setRefreshPlantProcessList(boolean refreshPlantProcessList) {
		this.refreshPlantProcessList = refreshPlantProcessList;
	}
}
