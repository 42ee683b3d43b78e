/*
 * Extends the generic persistence delegate for WashingProcess with typed lists: for the web by
 * language and product, for the active machines of a plant, and for one machine.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess> {

	ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException;
	ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException;
	ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException;
}
