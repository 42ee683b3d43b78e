package obvatia.dal.customer;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * The prices of the statement handling fee of a customer (debtor) from a start date on (table CUSTOMERSTMTHANDLINGPRICE).
 */
public interface IPDCustomerStmtHandlingPrice {

	/** The price in force on the date (the latest that starts on or before it); null when there is none. */
	IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException;
}
