package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerEDIInfo {

	long create(CustomerEDIInfo p0) throws ServerArchipelException;
	boolean existsCustomerEDIInfo(long p0) throws ServerArchipelException;
	Address load(CustomerEDIInfo p0) throws ServerArchipelException;
}
