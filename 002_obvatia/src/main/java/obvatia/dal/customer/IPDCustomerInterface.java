package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInterface {

	void AddChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException;
	void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException;
	void updateStatusForCRMI(long p0, String plantNumber, long p2, int status) throws ServerArchipelException;
}
