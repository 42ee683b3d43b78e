/*
 * Runs one SMG invoice export for a plant process: initialize stores the process, then
 * exportInvoices hands it, with the folder setting key and the SMG prefix, to PlantProcessExport
 * and logs what came back.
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
 * The scheduled process (113) that exports the plant's invoices to SMG, an outside system: the invoices made since
 * its last run go into a file SMG_... in the folder of the setting smg.folder (server.properties), one line an
 * invoice (PlantProcessExport).
 */
@Service
@Scope("prototype")
public class ProcessExportInvoicesSMG {

	private static final Logger logger = Logger.getLogger(ProcessExportInvoicesSMG.class);

	/**
	 * Set only by initialize, which must run before exportInvoices; the prototype scope gives each
	 * lookup its own instance, so one run's process is not shared with another.
	 */
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void exportInvoices() throws ServerArchipelException {
		File file = PlantProcessExport.export(plantProcess, "smg.folder", "SMG");
		// A null file is logged as no new invoice, not as an error.
		logger.info(file != null ? "The invoices are exported to SMG in " + file : "No new invoice for SMG");
	}
}
