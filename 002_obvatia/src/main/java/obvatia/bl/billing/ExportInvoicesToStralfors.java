package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (55) that exports the plant's invoices to the Stralfors print service.
 */
@Service
@Scope("prototype")
public class ExportInvoicesToStralfors {

	public void exportInvoices(Plant plant) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportInvoicesToStralfors.exportInvoices is not written yet");
	}
}
