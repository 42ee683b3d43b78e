package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.HashMap;

/**
 * The rent adjustments of the residents (clients) of a customer (table CLIENTRENTADJUSTMENT): a quantity of a product,
 * size and finishing method added to or taken from a client's rented items on a date.
 */
public interface IPDClientRentAdjustment {

	/**
	 * The rent adjustments of the invoice's customer from the start date to the end date (and not after the invoice's
	 * end date), of one customer's clients (customerID, or -1) or of one client (clientID, or -1), summed per product,
	 * size, finishing method, year and week: key "productID*sizeID*finishingMethodID*year*week", value the quantity as
	 * Double; null when there is none.
	 */
	HashMap getClientRentAdjustmentsForInvoicePerPSFMYearWeek(long customerID, long clientID, Date startDate, Date endDate,
			long invoiceCustomerID, Date invoiceEndDate) throws ServerArchipelException;
}
