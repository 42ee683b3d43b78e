/*
 * Runs the invoice index export for an outside archive. initialize must be called first, because
 * the export reads the plant that it stores. The export looks up the plant's process 52, lets
 * PlantProcessExport write the file and logs the outcome; fromProcess changes only the log prefix.
 */
package obvatia.bl.billing;

import java.io.File;
import java.sql.SQLException;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (52) that writes the index of the plant's invoices for the Docuware archive, an outside
 * system: the invoices made since the last run of the plant's process 52 go into an index file DOCUWARE_... in the
 * folder of the setting docuware.folder (server.properties), one line an invoice (PlantProcessExport).
 */
@Service
@Scope("prototype")
public class ExportToDocuware {

	private static final Logger logger = Logger.getLogger(ExportToDocuware.class);

	/**
	 * The plant stays null until initialize is called.
	 */
	private Plant plant;
	/**
	 * When true, the log line starts with "Scheduled process: ".
	 */
	private boolean fromProcess;

	public void initialize(Plant plant, boolean fromProcess) {
		this.plant = plant;
		this.fromProcess = fromProcess;
	}

	public void createIndexAndPDFFilesForProcess() throws ServerArchipelException {
		try {
			// A null file means no invoice was new since the last run, and the log line says so.
			File file = PlantProcessExport.export(PlantProcessExport.plantProcessOf(plant, 52), "docuware.folder", "DOCUWARE");
			logger.info((fromProcess ? "Scheduled process: " : "") + (file != null ? "the invoices are indexed for the Docuware archive in " + file
					: "no new invoice for the Docuware archive"));
		} catch (SQLException e) {
			// SQL errors go to ExceptionHandlerServer.
			ExceptionHandlerServer.handle(e);
		}
	}
}
