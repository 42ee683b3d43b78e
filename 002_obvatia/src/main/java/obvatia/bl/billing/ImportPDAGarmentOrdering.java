/*
 * Writes the garment-ordering records that a route-assistant PDA sent to plain text files; it does
 * not touch the database. A caller first gives the plant, PDA code, log file and debug level
 * through setPlantLogFile and the driving date through initialize, then calls one import method
 * per kind of record. Every import method goes through keepRecords, which appends the records to a
 * file named after the kind, the PDA code and a date, writes one line per record, and reports the
 * count to the log and the progress listener. A failed write is logged and turned into a false
 * return value rather than an exception, so the caller decides whether to go on.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Imports the garment ordering part of a route-assistant PDA's route control; writes its
 * messages into the log file of that import.
 */
@Service
@Scope(value = "prototype")
public class ImportPDAGarmentOrdering {

	/**
	 * Used only for its code in the debug message after a write; it must be set through
	 * setPlantLogFile before an import runs with a debug level of 1 or more.
	 */
	private Plant plant;
	/**
	 * The PDA code becomes the middle part of every file name, so two PDAs that import on the same
	 * day write to separate files.
	 */
	private String pdaCode;
	/**
	 * Null means there is no log; writeInLog then drops every message.
	 */
	private RALogFile log;
	/**
	 * At 1 or more, each successful write also logs the number of records and the file it went to.
	 */
	private int debugLevel;
	/** the driving day of the route control whose garment ordering is imported */
	private Date drivingDate;

	/**
	 * Must run before importGarmFlags and importInvContractTrans, because those two name their
	 * files after this stored date instead of a date passed in the call.
	 */
	public void initialize(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	/**
	 * Sets what every later import needs: the PDA code for the file name, the log for messages,
	 * and the plant and debug level for the count message.
	 */
	public void setPlantLogFile(Plant plant, String pdaCode, RALogFile log, int debugLevel) {
		this.plant = plant;
		this.pdaCode = pdaCode;
		this.log = log;
		this.debugLevel = debugLevel;
	}

	/**
	 * Messages go nowhere when no log was set; the priority is passed on to the log unchanged (3
	 * for write failures, 5 for counts).
	 */
	public void writeInLog(String msg, int priority) {
		if (log != null) {
			log.write(msg, priority);
		}
	}

	/** The customers' garment flags that the PDA recorded: kept in the import folder (see keepRecords). */
	public boolean importGarmFlags(ProxyCallbackProgressListener proxyPL, ArrayList garmentFlagsPerCust, String directory) throws ServerArchipelException {
		// Takes the driving date stored by initialize, so the file gets that day's stamp.
		return keepRecords(proxyPL, "GARMFLAGS", garmentFlagsPerCust, drivingDate, directory);
	}

	/** The customers' garments to replace that the PDA recorded on the driving date: kept in the import folder. */
	public boolean importGarmToReplace(ProxyCallbackProgressListener proxyPL, ArrayList garmToReplacePerCust, Date drivingDate, String directory) throws ServerArchipelException {
		// Takes the date passed in the call, not the one stored by initialize; the two can differ,
		// and so can the file names.
		return keepRecords(proxyPL, "GARMTOREPLACE", garmToReplacePerCust, drivingDate, directory);
	}

	/** The customers' inventory transactions that the PDA recorded on the driving date: kept in the import folder. */
	public boolean importInvTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransPerCust, Date drivingDate, String directory) throws ServerArchipelException {
		// Like importGarmToReplace, the file name is stamped with the date passed in the call.
		return keepRecords(proxyPL, "INVTRANS", invTransPerCust, drivingDate, directory);
	}

	/** The customers' inventory transactions of their contracts that the PDA recorded: kept in the import folder. */
	public boolean importInvContractTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransContractPerCust, String directory) throws ServerArchipelException {
		// Takes the date stored by initialize, like importGarmFlags.
		return keepRecords(proxyPL, "INVCONTRACTTRANS", invTransContractPerCust, drivingDate, directory);
	}

	/**
	 * The garment ordering records of the route control, as the PDA sent them, go for the garment ordering into a file
	 * KIND_pda_drivingdate.txt in the folder of the route control import, one line a record (the fields of a record
	 * that is a list or an array split by ';'); false, and the import aborted, when the file cannot be written.
	 */
	private boolean keepRecords(ProxyCallbackProgressListener proxyPL, String kind, ArrayList records, Date date, String directory) {
		// The date is formatted as yyyyMMdd (eight digits, year first), so a kind GARMFLAGS and a
		// PDA code P7 give GARMFLAGS_P7_ followed by those eight digits and .txt in the given
		// folder.
		File file = new File(directory, kind + "_" + pdaCode + "_" + new SimpleDateFormat("yyyyMMdd").format(date) + ".txt");
		// The FileWriter opens in append mode, so a second import of the same kind, PDA and date
		// adds its lines after the earlier ones instead of replacing them; try-with-resources
		// closes the writer even when a record throws.
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			for (Object record : records) {
				// A record becomes a list of fields: a Collection through toArray, an Object[] as
				// it stands, anything else as one field. For example, a List of 12, "A" and null
				// gives three fields, and a plain String gives one.
				Object[] fields = record instanceof Collection ? ((Collection) record).toArray() : record instanceof Object[] ? (Object[]) record : new Object[] { record };
				StringBuilder line = new StringBuilder();
				String separator = "";
				for (Object field : fields) {
					// The separator is empty before the first field and ";" after it, so no line
					// starts or ends with an extra separator; a null field is written as an empty
					// string, so the fields keep their places: the list above becomes "12;A;".
					line.append(separator).append(field != null ? field : "");
					separator = ";";
				}
				// An empty record (an empty list or array) still writes an empty line, so the file
				// has exactly one line per record.
				out.println(line);
			}
		} catch (IOException e) {
			// Only an IOException from opening or writing the file is caught here; the message
			// carries the kind, the file and the exception text at priority 3.
			writeInLog("Garment ordering " + kind + " not written to " + file + ": " + e.getMessage(), 3);
			return false;
		}
		// The count is the size of the record list, which matches the lines written because every
		// record gives exactly one line.
		if (debugLevel >= 1) {
			writeInLog(records.size() + " garment ordering records " + kind + " of plant " + plant.getCode() + " kept in " + file, 5);
		}
		// The progress listener is optional; when there is one, it shows the count and kind, for
		// example "40 INVTRANS".
		if (proxyPL != null) {
			proxyPL.setMessage(records.size() + " " + kind);
		}
		return true;
	}
}
