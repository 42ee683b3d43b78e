/*
 * Declares the washing processes linked to a product: load all, remove one link by both ids, and
 * store a raw list.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductWashingProcess {

	ArrayList loadAll(long productID) throws ServerArchipelException;
	void removeProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException;
	void storeAll(long productID, ArrayList washingProcesses) throws ServerArchipelException;
}
