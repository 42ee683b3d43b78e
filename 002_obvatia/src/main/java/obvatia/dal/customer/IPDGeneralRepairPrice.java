/*
 * Persists GeneralRepairPrice and adds a loadAll that returns a typed list for a general price
 * list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralRepairPrice extends IPersistenceDelegate<GeneralRepairPrice> {

	ArrayList<GeneralRepairPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
