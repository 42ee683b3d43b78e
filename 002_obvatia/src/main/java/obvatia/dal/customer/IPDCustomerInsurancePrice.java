/*
 * Customer insurance price persistence delegate that adds the price in force for a customer on an
 * invoice date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInsurancePrice extends IPersistenceDelegate<CustomerInsurancePrice> {

	IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException;
}
