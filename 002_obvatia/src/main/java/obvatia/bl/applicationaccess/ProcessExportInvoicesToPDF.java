package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (108) that exports the plant's invoices as PDF files.
 */
@Service
@Scope("prototype")
public class ProcessExportInvoicesToPDF {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessExportInvoicesToPDF.run is not written yet (plant process " + plantProcess.getID() + ")");
	}
}
