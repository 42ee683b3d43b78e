/*
 * Spring service that answers whether a workstation has printers, lists the label printers, and
 * queues labels for unique items through ApplicationAccessService. printUniqueItemLabels is the
 * only method marked doCommit = true.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDPrinterPerWorkstation;
import obvatia.exceptions.ServerArchipelException;

/**
 * The application-access helper manager: what a workstation has defined.
 */
@Service
@AbsTransactional
public class ApplicationAccessHelperMgr extends GenericManager implements IApplicationAccessHelperMgr {

	private transient PDPrinterPerWorkstation pdPrinterPerWorkstation;

	@Override
	public boolean isAnyPrinterDefinedPerWorkStation(long workstationID) throws ServerArchipelException {
		// True as soon as loadAll gives at least one printer record for the workstation.
		return !pdPrinterPerWorkstation.loadAll(workstationID).isEmpty();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printUniqueItemLabels(ArrayList uniqueItems, int labelType, long labelPrinterID, long labelLayoutID, int quantity, boolean freeOfCharge) throws ServerArchipelException {
		ApplicationAccessService applicationAccessService = Main.getBean(ApplicationAccessService.class);
		// Each item gets one queue record with the same type, printer, layout, quantity and charge
		// flag. The raw list must hold only PersistentObject entries, or the cast throws partway
		// through the loop.
		for (Object uniqueItem : uniqueItems) {
			applicationAccessService.createPrinterQueueRecord((PersistentObject) uniqueItem, labelType, labelPrinterID, labelLayoutID, quantity, freeOfCharge);
		}
	}

	@Override
	public ArrayList getAllLabelPrinters() throws ServerArchipelException {
		return genericGetAll(null, LabelPrinter.class);
	}
}
