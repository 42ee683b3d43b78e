/*
 * Delegates all the work to PlantProcessExport: plantProcessOf picks the plant's process 80 and
 * export writes the file. A null file from export is logged as no new invoice, any other as the
 * file that was written.
 */
package obvatia.bl.customer;

import java.io.File;
import java.sql.SQLException;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (80) that hands the plant's invoices to the automatic billing system, an outside system: the
 * invoices of the plant's business units made since the last finished run of the plant's process 80 go into a file
 * AUTOMATICBILLING_... in the folder of the setting automaticbilling.folder (server.properties), one line an invoice:
 * number;date;customer number;customer name;amount.
 */
@Service
public class InterfaceAutomaticBilling {

	private static final Logger logger = Logger.getLogger(InterfaceAutomaticBilling.class);

	/**
	 * Takes a Plant and looks up its process record itself, unlike
	 * HTSFinancialStockTransactionProcessing, which is handed the PlantProcess; an SQLException
	 * goes to ExceptionHandlerServer.
	 */
	public void runProcess(Plant plantprocess) throws ServerArchipelException {
		try {
			File file = PlantProcessExport.export(PlantProcessExport.plantProcessOf(plantprocess, 80), "automaticbilling.folder", "AUTOMATICBILLING");
			logger.info(file != null ? "The invoices are handed to the automatic billing system in " + file : "No new invoice for the automatic billing system");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

}
