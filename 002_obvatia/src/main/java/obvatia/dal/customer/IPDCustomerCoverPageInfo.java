package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerCoverPageInfo {

	long create(CustomerCoverPageInfo p0) throws ServerArchipelException;
	boolean existsCustomerCoverPageInfo(long p0) throws ServerArchipelException;
	boolean existsInvoiceCoverPageInfo(long p0) throws ServerArchipelException;
	Address load(CustomerCoverPageInfo p0) throws ServerArchipelException;
	void remove(long p0) throws ServerArchipelException;
}
