package obvatia.bl.garment;

import java.io.File;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The interface with the customers' garment dispensers, an outside system (scheduled processes 19 and 20). The
 * export writes the items of the customers of the plant that have a garment dispenser, new or changed since the last
 * run, into a file GARMENTDISPENSER_... in the folder of the setting garmentdispenser.folder (server.properties),
 * one line an item: dispenser code;item ID code;product code;size code;wearer number. Answers the file, null when
 * there was nothing to export.
 */
@Service
public class GarmentDispenserInterface {

	private static final Logger logger = Logger.getLogger(GarmentDispenserInterface.class);

	public Object exportToGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		File file = PlantProcessExport.exportRows(plantProcess, "garmentdispenser.folder", "GARMENTDISPENSER",
				"select g.CODE, ui.IDCODE, p.CODE, sd.CODE, w.WEARERNUMBER from GARMENTDISPENSER g join CUSTOMER c on c.CUSTOMER_ID = g.CUSTOMER_ID "
						+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = c.DEFAULTBUSINESSUNIT_ID join UNIQUEITEM ui on ui.CUSTOMER_ID = g.CUSTOMER_ID "
						+ "join PRODUCT p on p.PRODUCT_ID = ui.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = ui.SIZEDEFINITION_ID "
						+ "left join WEAREREMPLOYMENT we on we.WEAREREMPLOYMENT_ID = ui.WEAREREMPLOYMENT_ID left join WEARER w on w.WEARER_ID = we.WEARER_ID "
						+ "where b.PLANT_ID = ? and ui.TIMESTAMP > ? order by g.CODE, ui.IDCODE");
		logger.info(file != null ? "The items are exported to the garment dispensers in " + file : "No new or changed item for the garment dispensers");
		return file;
	}

	public Object importFromGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("GarmentDispenserInterface.importFromGarmentDispenser");
	}
}
