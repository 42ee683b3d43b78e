/*
 * Persists GeneralSalesPrice. It adds a typed loadAll per general price list and a yes/no check
 * keyed by product, size definition, price list, sales price and an int mode.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {

	boolean isPriceForVolume1(long productID, long sizeDefinitionID, long generalPriceListID, long generalSalesPriceID, int mode) throws ServerArchipelException;
	ArrayList<GeneralSalesPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
