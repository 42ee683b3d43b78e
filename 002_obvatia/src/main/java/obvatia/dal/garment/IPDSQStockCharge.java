package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The stock charges of a customer's status quo: per day, the quantity of the customer's garments held in stock for it
 * (table SQSTOCKCHARGE), charged once.
 */
public interface IPDSQStockCharge {

	/**
	 * The stock charges of the customer not invoiced yet, from the start date to the end date, in the invoice business
	 * unit (any when its id is -1), in the given customer activities (all when null), grouped on year and week: each
	 * element an Object[] of the year (Integer), the week (Integer), the process business unit id (Long) and the
	 * quantity (Double).
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;

	/**
	 * The quantity of the customer's stock charges not invoiced yet in the business unit, per process business unit
	 * (key its id as Long, value the quantity as Double). It also keeps their total for {@link #getQuantityToInvoice()}.
	 */
	Hashtable getQuantityToInvoiceForCustomer(long customerID, long invoiceBUID) throws ServerArchipelException;

	/** The total quantity that the last {@link #getQuantityToInvoiceForCustomer(long, long)} of this thread found. */
	double getQuantityToInvoice() throws ServerArchipelException;

	/** Marks the customer's stock charges from the start date to the end date in the business unit as invoiced by the invoice. */
	void setLinesToInvoiced(long customerID, long invoiceBUID, long invoiceHeaderID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/** Marks every stock charge of the customer not invoiced yet in the business unit as invoiced by the invoice. */
	void setLinesToInvoiced(long customerID, long invoiceBUID, long invoiceHeaderID) throws ServerArchipelException;
}
