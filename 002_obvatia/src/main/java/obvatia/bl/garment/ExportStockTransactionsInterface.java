/*
 * Fetches the export lines for the process's plant and date range from the stock transaction
 * delegate. It passes them to PlantProcessExport.write with the folder setting and the file
 * prefix, then logs the outcome. When a log is passed in, the caller owns it and must end it.
 * Otherwise one is created here and ended before returning.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The scheduled process (47) that hands the stock transactions of the plant's stock rooms to the outside stock
 * system: the bookings of the days from fromDate to toDate go into a file in the folder of the setting
 * stocktransactions.folder (server.properties), one line a booking (id;date;stock room;product;size;grade;
 * transaction type;quantity;link number).
 */
@Service
public class ExportStockTransactionsInterface {

	private IPDStockTransaction pdStockTransaction;

	/** Writes the file; the log given (none: the process's own) tells where. Answers the file, null when there was no booking. */
	public Object exportStockTransactions(PlantProcess plantProcess, boolean rescheduleProcess, Date fromDate, Date toDate, ScheduledProcessLogFile logProcessing)
			throws ServerArchipelException {
		ScheduledProcessLogFile log = logProcessing != null ? logProcessing : new ScheduledProcessLogFile(plantProcess, "");
		List<String> lines = pdStockTransaction.getLinesForExport(plantProcess.getPlant().getID(), fromDate, toDate);
		File file = PlantProcessExport.write(plantProcess, "stocktransactions.folder", "STOCKTRANSACTIONS", lines);
		// With 3 lines written, the message starts with "3 stock transactions" and ends with the
		// file path. A null file gives the no-transaction message instead.
		log.addMessageLine(file != null ? lines.size() + " stock transactions are handed to the stock system in " + file : "No stock transaction to hand to the stock system");
		if (logProcessing == null) {
			log.end();
		}
		return file;
	}
}
