package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInterface {

	void AddChainAndNationalAccount(CustomerInterface p0) throws ServerArchipelException;
	void changeChainAndNationalAccount(CustomerInterface p0, Plant p1, Customer p2) throws ServerArchipelException;
	void updateStatusForCRMI(long p0, String p1, long p2, int p3) throws ServerArchipelException;
}
