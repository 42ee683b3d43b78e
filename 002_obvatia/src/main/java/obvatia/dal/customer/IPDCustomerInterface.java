/*
 * Applies customer interface records. It adds or changes the chain and national account, where a
 * change also takes a plant and customer. It also updates a CRMI status by customer, plant number
 * and record number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInterface {

	void AddChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException;
	void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException;
	void updateStatusForCRMI(long delToCustomer, String plantNumber, long recnum, int status) throws ServerArchipelException;
}
