package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The export of the invoices to the EDIFakt OIO format (scheduled process 57 exports all open ones).
 */
@Service
@Scope("prototype")
public class EDIFaktSystem {

	public void exportInvoicesToEDIFaktOIO(Object callbackObject, PlantProcess plantProcess, int exportType, java.sql.Date fromDate,
			java.sql.Date toDate, long customerFromID, long customerToID, long invoiceFromID, long invoiceToID, long businessUnitID,
			long clusterID, String fileName, String folder, long invoiceJobID) throws ServerArchipelException {
		throw new UnsupportedOperationException("EDIFaktSystem.exportInvoicesToEDIFaktOIO is not written yet");
	}
}
