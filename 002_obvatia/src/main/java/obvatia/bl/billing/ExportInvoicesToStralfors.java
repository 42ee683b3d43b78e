/*
 * Runs the invoice export for an outside print service in a single call. It looks up the plant's
 * process 55 and lets PlantProcessExport select the new invoices and write the file, then logs
 * whether a file came out.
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
 * The scheduled process (55) that exports the plant's invoices to the Stralfors print service, an outside system:
 * the invoices made since the last run of the plant's process 55 go into a file STRALFORS_... in the folder of the
 * setting stralfors.folder (server.properties), one line an invoice (PlantProcessExport).
 */
@Service
@Scope("prototype")
public class ExportInvoicesToStralfors {

	private static final Logger logger = Logger.getLogger(ExportInvoicesToStralfors.class);

	public void exportInvoices(Plant plant) throws ServerArchipelException {
		try {
			File file = PlantProcessExport.export(PlantProcessExport.plantProcessOf(plant, 55), "stralfors.folder", "STRALFORS");
			// A null file means there was no new invoice, and this is logged instead of a path.
			logger.info(file != null ? "The invoices are handed to the Stralfors print service in " + file : "No new invoice for the Stralfors print service");
		} catch (SQLException e) {
			// SQL errors go to ExceptionHandlerServer rather than straight to the caller.
			ExceptionHandlerServer.handle(e);
		}
	}
}
