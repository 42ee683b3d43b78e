/*
 * Prototype-scoped Spring service: after initialize, run asks pdWorkOrder for the plant's work
 * orders since this plant process's last finished run and formats one line for each. It hands the
 * lines to PlantProcessExport.write under pickorders.folder and the name PICKORDERS, then logs the
 * result.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The scheduled process (103) that prints the plant's open pick orders: the work orders changed since its
 * last run are handed to the print service, a file in the folder of the setting pickorders.folder
 * (server.properties), one line a work order (id;number;name).
 */
@Service
@Scope("prototype")
public class ProcessPrintPickOrders {

	private transient IPDWorkOrder pdWorkOrder;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		ArrayList<DTONumber> workOrders = null;
		try {
			workOrders = pdWorkOrder.getWorkOrdersForPrintPickOrdersProcess(plantProcess.getPlant().getID(),
					PlantProcessExport.lastFinishedRun(plantProcess.getID()));
		} catch (SQLException e) {
			// If the handler returns, workOrders stays null and an empty line list is still passed
			// to write.
			ExceptionHandlerServer.handle(e);
		}
		List<String> lines = new ArrayList<String>();
		if (workOrders != null) {
			for (DTONumber workOrder : workOrders) {
				// A null name becomes empty text: work order 17 with number 2040 and no name gives
				// "17;2040;".
				lines.add(workOrder.getID() + ";" + workOrder.getNumber() + ";" + (workOrder.getName() != null ? workOrder.getName() : ""));
			}
		}
		File file = PlantProcessExport.write(plantProcess, "pickorders.folder", "PICKORDERS", lines);
		// A null file from write is logged as no pick order to print.
		log.addMessageLine(file != null ? lines.size() + " pick orders are handed to the print service in " + file : "No pick order to print");
		log.end();
	}
}
