/*
 * An immutable snapshot built by ProcessExecutor.getPlantProcessStatus. It is Serializable, so the
 * plant process it holds must be serializable too whenever the snapshot is written.
 */
package obvatia.loadbalancer;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A process that a server runs, and when its executor last reported that it is alive.
 */
public class PlantProcessStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IPlantProcess plantProcess;
	private final Timestamp lastUpdatedTimestamp;

	public PlantProcessStatus(IPlantProcess plantProcess, Timestamp lastUpdatedTimestamp) {
		this.plantProcess = plantProcess;
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

	public IPlantProcess getPlantProcess() {
		return plantProcess;
	}

	public Timestamp getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}
}
