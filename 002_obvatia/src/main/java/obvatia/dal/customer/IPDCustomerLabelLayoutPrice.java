/*
 * Gives a customer's label layout price in force on an end date, chosen by label type.
 */
package obvatia.dal.customer;

import java.sql.Date;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerLabelLayoutPrice {

	/** The customer's price of its code (label type 1) or name (2) label layout in force on the date; null when there is none. */
	IPOPrice getActualPrice(long customerID, Date endDate, int labelType) throws ServerArchipelException;
}
