/*
 * Persists GeneralInsurancePrice and adds a loadAll that returns a typed list for one general
 * price list ID under the given criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralInsurancePrice extends IPersistenceDelegate<GeneralInsurancePrice> {

	ArrayList<GeneralInsurancePrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
