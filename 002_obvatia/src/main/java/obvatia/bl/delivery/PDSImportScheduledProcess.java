/*
 * Applies PDS files line by line: each record sets the delivered quantity of the matching packing
 * note lines, and the numbers of lines changed are summed. initialize must be called before
 * importPDS; the flag it sets turns on a log message for each record, and that message reads the
 * plant process. The prototype scope keeps these two values per instance.
 */
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The PDS import (process 81): the quantities delivered on packing notes as the packing and delivery system outside
 * reports them, read from the files PDS*.txt in the folder pds.folder (server.properties), one line a packing note
 * line: note number;product code;size code;delivered quantity.
 */
@Service
@Scope("prototype")
public class PDSImportScheduledProcess {

	private static final Logger logger = Logger.getLogger(PDSImportScheduledProcess.class);

	private PlantProcess plantProcess;
	private boolean logLines;
	/**
	 * Its updateDeliveredAmount returns how many lines it changed for one record.
	 */
	private IPDPackingNoteLine pdPackingNoteLine;

	/** Sets the delivered quantity of each line read; gives the number of packing note lines set. */
	public Object importPDS() throws ServerArchipelException {
		int linesSet = 0;
		// Fields are read by position; a short line or a non-numeric note number or quantity
		// throws, and the sum gathered so far is lost.
		for (String[] record : PlantProcessExport.read("pds.folder", "PDS")) {
			// The note number, product code and size code select the lines. For example, if a
			// record matches two lines, set is 2 and linesSet grows by 2; if it matches none, set
			// is 0.
			int set = pdPackingNoteLine.updateDeliveredAmount(Long.parseLong(record[0].trim()), record[1].trim(), record[2].trim(), Integer.parseInt(record[3].trim()));
			if (logLines) {
				// Reads plantProcess.getID(), so logging needs initialize to have set the plant
				// process.
				logger.info("PDS import of plant process " + plantProcess.getID() + ": note " + record[0] + " " + record[1] + " " + record[2] + " delivered " + record[3]
						+ (set == 0 ? ", no such packing note line" : ""));
			}
			linesSet += set;
		}
		// The total of lines changed, which can differ from the number of records read.
		return Integer.valueOf(linesSet);
	}

	/** Keeps the plant process and whether each line read is logged. */
	public void initialize(PlantProcess plantProcess, boolean logLines) throws ServerArchipelException {
		this.plantProcess = plantProcess;
		this.logLines = logLines;
	}
}
