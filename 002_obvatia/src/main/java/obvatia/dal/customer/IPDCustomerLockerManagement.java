/*
 * Loads a customer's locker management info and returns its delivery scheme.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerLockerManagement {

	DeliveryScheme loadInfo(CustomerLockerManagement pgpc, boolean po) throws ServerArchipelException;
}
