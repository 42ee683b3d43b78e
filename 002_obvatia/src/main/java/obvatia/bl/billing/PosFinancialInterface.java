/*
 * Runs the point-of-sale export for one plant. initialize sets the plant, which export needs; the
 * plant stays set for later calls on the same prototype-scoped instance.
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
 * The export of the plant's financial data to the point-of-sale system (scheduled processes 58 to 62).
 */
@Service
@Scope("prototype")
public class PosFinancialInterface {

	private static final Logger logger = Logger.getLogger(PosFinancialInterface.class);

	private Plant plant;

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	/**
	 * Hands the plant's invoices made since the last run of the export's process (57 + the export type) to the
	 * point-of-sale system: a file POS<type>_... in the folder of the setting pos.folder (server.properties), one
	 * line an invoice, as PlantProcessExport writes it.
	 */
	public void export(int exportType) throws ServerArchipelException {
		try {
			// The process number is 57 plus the export type, so type 1 gives process 58 and type 5
			// gives 62.
			File file = PlantProcessExport.export(PlantProcessExport.plantProcessOf(plant, 57 + exportType), "pos.folder", "POS" + exportType);
			// A null file is logged as nothing new to export.
			logger.info(file != null ? "The invoices are exported to the point-of-sale system in " + file : "No new invoice for the point-of-sale system");
		} catch (SQLException e) {
			// Database errors go to ExceptionHandlerServer.handle rather than straight out of this
			// method.
			ExceptionHandlerServer.handle(e);
		}
	}
}
