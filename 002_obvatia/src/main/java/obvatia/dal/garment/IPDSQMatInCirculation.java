/*
 * Persistence contract for SQMatInCirculation records, whose only added operation, in two
 * overloads, reads a customer's lines to invoice. Unlike the other status quo contracts here, it
 * can select by year and week instead of dates, and by status quo subtypes.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQMatInCirculation;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQMatInCirculation extends IPersistenceDelegate<SQMatInCirculation> {

	/**
	 * The status quo lines of the customer's mats in circulation from the start date to the end date (when null, the
	 * given year and week; -1 for none), of the status quo subtypes (Integer), in the business unit (any when -1), in
	 * the customer activities.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, int year, int week,
			ArrayList sqSubTypes, ArrayList custActivities) throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, int year, int week,
			ArrayList sqSubTypes) throws ServerArchipelException;
}
