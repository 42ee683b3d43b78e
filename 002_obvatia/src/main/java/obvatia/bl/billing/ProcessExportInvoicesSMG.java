package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (113) that exports the plant's invoices in the SMG format.
 */
@Service
@Scope("prototype")
public class ProcessExportInvoicesSMG {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void exportInvoices() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessExportInvoicesSMG.exportInvoices is not written yet");
	}
}
