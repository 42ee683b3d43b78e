/*
 * Address persistence delegate: the generic operations plus a check whether the criteria match a
 * known zip code.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAddress extends IPersistenceDelegate<Address> {

	boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException;
}
