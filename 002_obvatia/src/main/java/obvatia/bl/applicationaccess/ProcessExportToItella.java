/*
 * Prototype-scoped Spring service: after initialize, run asks PlantProcessExport.export for an
 * export under the folder setting itella.folder and the name ITELLA. It then logs the file it
 * received or, when that is null, that there was nothing new.
 */
package obvatia.bl.applicationaccess;

import java.io.File;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.exceptions.ServerArchipelException;

/**
 * The scheduled process (94) that exports the plant's invoices to the Itella print service: the invoices made since its last run go into a file in the
 * folder of the setting itella.folder (server.properties), one line an invoice (PlantProcessExport).
 */
@Service
@Scope("prototype")
public class ProcessExportToItella {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		File file = PlantProcessExport.export(plantProcess, "itella.folder", "ITELLA");
		// Same flow as the PDF export; only the setting key, the name and the log texts differ.
		log.addMessageLine(file != null ? "The invoices are handed to the Itella print service in " + file : "No new invoice for the Itella print service");
		log.end();
	}
}
