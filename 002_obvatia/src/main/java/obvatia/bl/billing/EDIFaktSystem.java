/*
 * Spring service created anew for each request (prototype scope). It hands the whole export to
 * PlantProcessExport.export and only logs the outcome.
 */
package obvatia.bl.billing;

import java.io.File;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The export of the invoices in the EDIFakt OIO format, to an outside EDI system: the plant's invoices made since
 * the last run of the scheduled process (57) go into a file OIO_... in the folder of the setting edifakt.folder
 * (server.properties), one line an invoice (PlantProcessExport). The scheduled process is its only caller and gives
 * no selection (all ranges -1, no dates, file name or folder).
 */
@Service
@Scope("prototype")
public class EDIFaktSystem {

	/**
	 * Static, so all prototype instances share one logger.
	 */
	private static final Logger logger = Logger.getLogger(EDIFaktSystem.class);

	/**
	 * Nothing is caught here, so any ServerArchipelException from the export reaches the caller.
	 */
	public void exportInvoicesToEDIFaktOIO(Object callbackObject, PlantProcess plantProcess, int exportType, java.sql.Date fromDate,
			java.sql.Date toDate, long customerFromID, long customerToID, long invoiceFromID, long invoiceToID, long businessUnitID,
			long clusterID, String fileName, String folder, long invoiceJobID) throws ServerArchipelException {
		// The setting key chooses the folder and the OIO prefix starts the file name. The log line
		// below treats a null result as no new invoice.
		File file = PlantProcessExport.export(plantProcess, "edifakt.folder", "OIO");
		logger.info(file != null ? "The invoices are exported in the EDIFakt OIO format in " + file : "No new invoice for EDIFakt OIO");
	}
}
