package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWEBUserCustomer extends IPersistenceDelegate<WEBUserCustomer> {

	ArrayList<Customer> getAllCustomersRelated(long p0, long p1, boolean p2) throws ServerArchipelException;
	WEBUserCustomer getWebUserCustomer(long p0, long p1) throws ServerArchipelException;
	ArrayList<Customer> getWebUserCustomersForApproval(long p0) throws ServerArchipelException;
	ArrayList<WEBUser> getWebUsersForCustomer(long p0) throws ServerArchipelException;
	boolean hasWEBUserDepartments(long p0, long p1) throws ServerArchipelException;
	boolean hasWorkorderApprover(long p0) throws ServerArchipelException;
	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long p0, long p1) throws ServerArchipelException;
	boolean isWorkorderApprovalRequired(long p0, long p1) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
	void removeAllDepartments(long p0) throws ServerArchipelException;
	void removeDepartment(long p0, long p1) throws ServerArchipelException;
}
