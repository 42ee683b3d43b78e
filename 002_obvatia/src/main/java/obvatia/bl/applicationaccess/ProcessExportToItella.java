package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (94) that exports the plant's invoices to the Itella print service.
 */
@Service
@Scope("prototype")
public class ProcessExportToItella {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessExportToItella.run is not written yet (plant process " + plantProcess.getID() + ")");
	}
}
