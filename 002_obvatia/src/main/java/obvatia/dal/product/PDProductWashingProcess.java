/*
 * Maps a product's washing processes onto PDWashingProcess. Loading lists them, and storing walks
 * the list the caller edited and turns each object's db flag into a link or an unlink. Only the
 * product-to-process links change here, and the processes themselves are never written.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/** The washing processes that a product is washed in (PRODUCTWASHINGPROCESS), as WashingProcess objects of the product. */
@Repository
public class PDProductWashingProcess implements IPDProductWashingProcess {

	private PDWashingProcess pdWashingProcess;

	/** The product's washing processes, by code (ProductMgr passes the product). */
	@Override
	public ArrayList loadAll(long productID) throws ServerArchipelException {
		return pdWashingProcess.getAllWashingProcesForWeb(0L, productID);
	}

	@Override
	public void removeProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException {
		pdWashingProcess.unlinkFromProduct(productID, washingProcessID);
	}

	/** Saves the product's washing processes by their db flag: 'I' links one to the product, 'D' unlinks it (ProductMgr passes the product). */
	@Override
	public void storeAll(long productID, ArrayList washingProcesses) throws ServerArchipelException {
		// Every element must be a PersistentObject or the cast fails. A flag other than 'I' or
		// 'D', such as the 'X' that readers in this package set, is skipped, so unchanged
		// processes make no database call.
		for (Object process : washingProcesses) {
			PersistentObject washingProcess = (PersistentObject) process;
			if (washingProcess.getDbFlag() == 'I') {
				pdWashingProcess.linkToProduct(productID, washingProcess.getID());
			} else if (washingProcess.getDbFlag() == 'D') {
				// Goes through removeProductWashingProcess so that both entry points unlink the
				// same way.
				removeProductWashingProcess(productID, washingProcess.getID());
			}
		}
	}
}
