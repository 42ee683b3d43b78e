/*
 * Persists ProductGroupPerCustomer and manages a customer's product groups. It lists them for a
 * language, loads the DeliveryScheme, removes one, checks for active lines and sets groups
 * inactive.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

public interface IPDProductGroupPerCustomer extends IPersistenceDelegate<ProductGroupPerCustomer> {

	/**
	 * The table name is a String argument, so the caller chooses which table is checked.
	 */
	long checkForActiveLines(String tableName, long customer_id, long productgroup_id) throws ServerArchipelException;
	ArrayList getAllProductGroupsPerCustomer(long customerID, long languageID, boolean onlyActive) throws ServerArchipelException;
	DeliveryScheme loadInfo(ProductGroupPerCustomer pgpc, boolean po) throws ServerArchipelException;
	void removeProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException;
	/**
	 * Takes whole Customer and Activity objects rather than IDs, plus a
	 * ProxyCallbackProgressListener.
	 */
	void setProductGroupPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Activity activity) throws ServerArchipelException;
}
