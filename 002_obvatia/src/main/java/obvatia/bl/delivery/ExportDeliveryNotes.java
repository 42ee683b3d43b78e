/*
 * Exports one plant's delivery note lines to a file through PlantProcessExport and records the
 * outcome in the run's log. initialize must be called first: it finds the plant's process 68
 * record, loads it and attaches that process's latest log job. exportDeliveryNote then reads
 * everything it needs from that prepared plantProcess. The prototype scope gives each caller its
 * own instance, so this per-plant state is never shared between two runs.
 */
package obvatia.bl.delivery;

import java.io.File;
import java.sql.SQLException;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (68) that exports the plant's delivery notes to the customers' systems, an outside system:
 * the lines of the delivery notes of the plant's routes made since the last run of the plant's process 68 go into a
 * file DELIVERYNOTES_... in the folder of the setting deliverynotes.folder (server.properties), one line a delivery
 * note line: note number;delivery date;customer number;product code;size code;to be delivered;delivered. Answers the
 * file, null when there was nothing to export; the run's log says where it went.
 */
@Service
@Scope("prototype")
public class ExportDeliveryNotes {

	private IPDPlantProcess pdPlantProcess;
	private IPDAbsLogProcessJob pdAbsLogProcessJob;

	/**
	 * Set only by initialize; exportDeliveryNote uses it for the query, the file and the log, so
	 * it must be set before an export.
	 */
	private PlantProcess plantProcess;

	public Object exportDeliveryNote() throws ServerArchipelException {
		// The two placeholders take a plant ID and a timestamp compared with the note's TIMESTAMP.
		// The left join keeps lines with no size definition, whose size code column is then null.
		// The ordering by note number and then line ID keeps each note's lines together and in a
		// fixed order.
		File file = PlantProcessExport.exportRows(plantProcess, "deliverynotes.folder", "DELIVERYNOTES",
				"select p.NOTENUMBER, p.DELIVERYDATE, c.CUSTOMERNUMBER, pr.CODE, sd.CODE, l.TOBEDELIVEREDAMOUNT, l.DELIVEREDAMOUNT "
						+ "from PACKINGNOTE p join ROUTE r on r.ROUTE_ID = p.ROUTE_ID join BUSINESSUNIT b on b.BUSINESSUNIT_ID = r.BUSINESSUNIT_ID "
						+ "join CUSTOMER c on c.CUSTOMER_ID = p.CUSTOMER_ID join PACKINGNOTELINE l on l.PACKINGNOTE_ID = p.PACKINGNOTE_ID "
						+ "join PRODUCT pr on pr.PRODUCT_ID = l.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = l.SIZEDEFINITION_ID "
						+ "where b.PLANT_ID = ? and p.TIMESTAMP > ? order by p.NOTENUMBER, l.PACKINGNOTELINE_ID");
		// the run's log, which the plant process's View log shows
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		// One line is always written and the log is ended, whether or not a file was produced.
		log.addMessageLine(file != null ? "The delivery notes are exported in " + file : "No new delivery note to export");
		log.end();
		return file;
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		try {
			// Process number 68 picks this export's per-plant process record.
			plantProcess = PlantProcessExport.plantProcessOf(plant, 68);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// its process names its log, which goes into the log job of the run: the plant process's latest
		pdPlantProcess.load(plantProcess);
		// The log job is looked up by the ID of the loaded plant process, so the log that
		// exportDeliveryNote writes belongs to that job.
		plantProcess.setAbsLogProcessJob(new AbsLogProcessJob(pdAbsLogProcessJob.getLastAbsLogProcessJobForPlantProcess(plantProcess.getID())));
	}
}
