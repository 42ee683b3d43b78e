/*
 * Customer prep charge persistence delegate. It adds creation with a flag for logging
 * unique-constraint errors, the price in force on an end date, and removal of future prices.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerPrepCharge extends IPersistenceDelegate<CustomerPrepCharge> {

	void create(CustomerPrepCharge sdl, boolean logUniqueConstrainedException) throws ServerArchipelException;
	IPOPrice getActualPrice(long customerID, Date endDate, Object priceType) throws ServerArchipelException;
	void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException;
}
