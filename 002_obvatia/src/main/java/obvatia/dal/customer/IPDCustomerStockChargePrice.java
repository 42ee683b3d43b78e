package obvatia.dal.customer;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * The prices of the stock charge of a customer's status quo, per item and day from a start date on (table CUSTOMERSTOCKCHARGEPRICE).
 */
public interface IPDCustomerStockChargePrice {

	/** The price in force on the date (the latest that starts on or before it); null when there is none. */
	IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException;
}
