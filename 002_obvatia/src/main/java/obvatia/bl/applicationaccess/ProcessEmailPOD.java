package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (115) that e-mails the proofs of delivery to the customers.
 */
@Service
@Scope("prototype")
public class ProcessEmailPOD {

	private PlantProcess plantProcess;

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void runScheduledProcess() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessEmailPOD.runScheduledProcess is not written yet (plant process " + plantProcess.getID() + ")");
	}
}
