/*
 * Persists GeneralReplacementPrice and adds a loadAll that returns a typed list for one general
 * price list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralReplacementPrice extends IPersistenceDelegate<GeneralReplacementPrice> {

	ArrayList<GeneralReplacementPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
