/*
 * Persistence calls for WEBUserCustomer, the link between a web user and a customer. It covers
 * lookups of the link, the related and for-approval customers of a web user, the web users of a
 * customer, removal of departments from a link, and yes/no checks on departments and work order
 * approval.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWEBUserCustomer extends IPersistenceDelegate<WEBUserCustomer> {

	ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException;
	WEBUserCustomer getWebUserCustomer(long customerID, long webUserID) throws ServerArchipelException;
	ArrayList<Customer> getWebUserCustomersForApproval(long webUserID) throws ServerArchipelException;
	ArrayList<WEBUser> getWebUsersForCustomer(long customerID) throws ServerArchipelException;
	boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException;
	boolean hasWorkorderApprover(long webUserID) throws ServerArchipelException;
	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException;
	boolean isWorkorderApprovalRequired(long customerID, long webUSerId) throws ServerArchipelException;
	ArrayList loadAll(long webUserID) throws ServerArchipelException;
	/**
	 * Both removal calls take the link id, not a web user or customer id; removeDepartment also
	 * takes one department id.
	 */
	void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException;
	void removeDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException;
}
