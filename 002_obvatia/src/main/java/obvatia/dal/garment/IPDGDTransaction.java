/*
 * Persistence contract for GDTransaction records, adding a delete of all of them for one customer.
 * It also adds a lookup of the customer behind a garment dispenser code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGDTransaction extends IPersistenceDelegate<GDTransaction> {

	Object deleteAllGDTransactions(long customerID) throws ServerArchipelException;

	/** The customer of the garment dispenser of the code; -1 when there is none. */
	long getCustomerOfGarmentDispenser(String garmentDispenserCode) throws ServerArchipelException;
}
