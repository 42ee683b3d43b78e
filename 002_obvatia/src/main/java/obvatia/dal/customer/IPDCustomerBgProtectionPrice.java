/*
 * Creates a customer's bg protection price and finds one by customer, product, size, start date
 * and price component.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBgProtectionPrice {

	long create(CustomerBgProtectionPrice obj) throws ServerArchipelException;
	Object findCustomerBgProtectionPrice(long customerID, long productID, long sizeDefinitionID, Date startDate, boolean onlyActive, boolean forUpdate, int priceComponent) throws ServerArchipelException;
}
