/*
 * Declares the persistence delegate for ContractPrice. Beyond the generic operations, it stores a
 * parent's whole price collection in one call and looks up one IPOPrice for a parent on a date, by
 * price type and category.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPrice extends IPersistenceDelegate<ContractPrice> {

	public void storeAllContractPrices(long parentID, ArrayList<ContractPrice> allPrices) throws ServerArchipelException;
	public IPOPrice getActualPrice(long parentID, Date date, int priceType, int category) throws ServerArchipelException;
}
