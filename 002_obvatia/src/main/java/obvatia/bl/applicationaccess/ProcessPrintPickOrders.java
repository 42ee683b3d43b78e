package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (103) that prints the plant's open pick orders.
 */
@Service
@Scope("prototype")
public class ProcessPrintPickOrders {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessPrintPickOrders.run is not written yet (plant process " + plantProcess.getID() + ")");
	}
}
