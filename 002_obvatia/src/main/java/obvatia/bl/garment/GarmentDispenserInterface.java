/*
 * Moves garment data between the plant and the garment dispensers through files. The export hands
 * a fixed query to PlantProcessExport.exportRows, which writes the result file. The import walks
 * the records from PlantProcessExport.read, and for each record it finds the customer through the
 * pdGDTransaction field and creates one GDTransaction. Both methods work for the running
 * PlantProcess; only the import changes it, by setting its status when a line cannot be matched.
 */
package obvatia.bl.garment;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.dal.garment.IPDGDTransaction;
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

	private IPDGDTransaction pdGDTransaction;

	public Object exportToGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		// exportRows receives only the plant process, so it must bind both placeholders: the plant
		// id and the timestamp compared with ui.TIMESTAMP. Size, employment and wearer are left
		// joins, so an item with no size or no wearer still gives a line. Ordering by dispenser
		// code, then ID code, keeps each dispenser's items together in the file.
		File file = PlantProcessExport.exportRows(plantProcess, "garmentdispenser.folder", "GARMENTDISPENSER",
				"select g.CODE, ui.IDCODE, p.CODE, sd.CODE, w.WEARERNUMBER from GARMENTDISPENSER g join CUSTOMER c on c.CUSTOMER_ID = g.CUSTOMER_ID "
						+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = c.DEFAULTBUSINESSUNIT_ID join UNIQUEITEM ui on ui.CUSTOMER_ID = g.CUSTOMER_ID "
						+ "join PRODUCT p on p.PRODUCT_ID = ui.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = ui.SIZEDEFINITION_ID "
						+ "left join WEAREREMPLOYMENT we on we.WEAREREMPLOYMENT_ID = ui.WEAREREMPLOYMENT_ID left join WEARER w on w.WEARER_ID = we.WEARER_ID "
						+ "where b.PLANT_ID = ? and ui.TIMESTAMP > ? order by g.CODE, ui.IDCODE");
		// A null file means the query found no rows, and the caller gets that null back.
		logger.info(file != null ? "The items are exported to the garment dispensers in " + file : "No new or changed item for the garment dispensers");
		return file;
	}

	/**
	 * The import reads what the garment dispensers report, the files GDTRANSACTION_... in the same folder, one line a
	 * garment taken out or returned: dispenser code;transaction type;card number;wearer number;product code;size
	 * code;transaction date (yyyy-mm-dd). Each becomes a transaction (GDTRANSACTION) of the dispenser's customer.
	 * Answers the number of transactions; a line of an unknown dispenser stops the run (status 6), and the run's log
	 * says so.
	 */
	public Object importFromGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		int transactions = 0;
		// Each record is one line already split into fields, and the code reads up to record[6]; a
		// line with fewer than seven fields throws ArrayIndexOutOfBoundsException.
		for (String[] record : PlantProcessExport.read("garmentdispenser.folder", "GDTRANSACTION")) {
			// The dispenser code is used untrimmed for the lookup, so surrounding spaces in the
			// first field make it a different code.
			long customerID = pdGDTransaction.getCustomerOfGarmentDispenser(record[0]);
			// A negative id is how the lookup reports an unknown code. Lines handled before it
			// have already been passed to create, and the returned count includes them: if the
			// third line is unknown, 2 is returned and the remaining lines are not read.
			if (customerID < 0) {
				// the reason goes into the run's log, which the plant process's View log shows
				ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
				log.addMessageLine("Unknown garment dispenser " + record[0]);
				log.end();
				plantProcess.setStatus(6);
				return Integer.valueOf(transactions);
			}
			GDTransaction transaction = new GDTransaction();
			transaction.setGarmentDispenserCode(record[0]);
			transaction.setGdTransactionType(Integer.parseInt(record[1].trim()));
			// A blank card field becomes null and a blank wearer field becomes 0; any other text
			// must parse as a number, or the run stops with NumberFormatException.
			transaction.setCardNumber(record[2].trim().isEmpty() ? null : Integer.valueOf(record[2].trim()));
			transaction.setWearerNumber(record[3].trim().isEmpty() ? 0 : Long.parseLong(record[3].trim()));
			// Product and size codes are stored as read, without the trim that the numeric and
			// date fields get.
			transaction.setProductCode(record[4]);
			transaction.setSizeCode(record[5]);
			transaction.setProductTransactionDate(Date.valueOf(record[6].trim()));
			transaction.setCustomer(new Customer(customerID));
			transaction.setCreationDate(new Timestamp(System.currentTimeMillis()));
			// The count goes up only after create returns, so a line whose create throws is not
			// counted.
			pdGDTransaction.create(transaction);
			transactions++;
		}
		logger.info(transactions + " garment dispenser transactions imported");
		return Integer.valueOf(transactions);
	}
}
