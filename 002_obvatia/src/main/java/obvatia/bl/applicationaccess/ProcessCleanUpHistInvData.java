package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (95) that removes historical invoice data of the plant.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpHistInvData {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCleanUpHistInvData.run is not written yet (plant process " + plantProcess.getID() + ")");
	}
}
