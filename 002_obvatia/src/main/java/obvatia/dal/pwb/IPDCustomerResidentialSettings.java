/*
 * Declares persistence for customer residential settings: the generic delegate operations plus a
 * lookup of one customer's client filter for assigning products, returned as an int.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link CustomerResidentialSettings}.
 */
public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {

	int getClientFilterAssignProductForCustomer(long customerID) throws ServerArchipelException;

}
