/*
 * Customer service costs price persistence delegate that adds the price in force on an end date,
 * per price type.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerServiceCostsPrice extends IPersistenceDelegate<CustomerServiceCostsPrice> {

	Object getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException;
}
