/*
 * Binds IPersistenceDelegate to WearerBudgetTransaction and adds one operation, driven by a
 * PlantProcess, that returns an untyped Object.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerBudgetTransaction extends IPersistenceDelegate<WearerBudgetTransaction> {

	Object processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException;
}
