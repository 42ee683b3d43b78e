/*
 * Gives a customer's cost report price in force on an invoice date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerCostReportPrice {

	IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException;
}
