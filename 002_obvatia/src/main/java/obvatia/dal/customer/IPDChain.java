/*
 * Chain persistence delegate that adds a lookup of the chains of a business unit's debtors.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.Chain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDChain extends IPersistenceDelegate<Chain> {

	List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException;
}
