/*
 * Loads all customers-per-cluster entries for a customer id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomersPerCluster {

	ArrayList loadAll(long customerID) throws ServerArchipelException;
}
