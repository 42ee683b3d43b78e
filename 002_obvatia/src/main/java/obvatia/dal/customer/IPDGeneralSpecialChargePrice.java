/*
 * Persists GeneralSpecialChargePrice and adds a loadAll that returns a typed list of those prices
 * for one general price list ID and criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralSpecialChargePrice extends IPersistenceDelegate<GeneralSpecialChargePrice> {

	ArrayList<GeneralSpecialChargePrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
