/*
 * Exports a plant's new or changed customers to a file through PlantProcessExport, then logs where
 * the file went or that there was nothing to write.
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
 * The scheduled process (54) that exports the plant's customers to the Cobra address system, an outside system: the
 * customers of the plant's business units that are new or changed since the last run of the plant's process 54 go
 * into a file COBRA_... in the folder of the setting cobra.folder (server.properties), one line a customer: customer
 * number;name;date active;date inactive.
 */
@Service
public class ExportToCobra {

	/**
	 * One logger shared by all calls of the class.
	 */
	private static final Logger logger = Logger.getLogger(ExportToCobra.class);

	public void createExportFile(Plant plant) throws ServerArchipelException {
		try {
			// Rows are ordered by customer number, so the file's lines follow that order.
			File file = PlantProcessExport.exportRows(PlantProcessExport.plantProcessOf(plant, 54), "cobra.folder", "COBRA",
					"select c.CUSTOMERNUMBER, c.NAME, c.DATEACTIVE, c.DATEINACTIVE from CUSTOMER c join BUSINESSUNIT b on b.BUSINESSUNIT_ID = c.DEFAULTBUSINESSUNIT_ID "
							+ "where b.PLANT_ID = ? and c.TIMESTAMP > ? order by c.CUSTOMERNUMBER");
			// A null file is logged as the case with no new or changed customer.
			logger.info(file != null ? "The customers are exported to Cobra in " + file : "No new or changed customer for Cobra");
		} catch (SQLException e) {
			// Only SQLException is caught here; anything else thrown passes on to the caller.
			ExceptionHandlerServer.handle(e);
		}
	}

}
