/*
 * Persistence contract for SQSetInCirculation records. It adds a check of wearer-level status quo
 * data for a customer over a week range, and the read of that customer's lines to invoice with and
 * without a customer activity filter. The check works on year and week pairs, while the reads work
 * on dates.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQSetInCirculation;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQSetInCirculation extends IPersistenceDelegate<SQSetInCirculation> {

	/** Whether the status quo run on wearer level holds the customer for every week from the start week to the end week. */
	boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException;

	/**
	 * The status quo lines of the customer's sets in circulation from the start date to the end date (the last week
	 * when null), in the business unit (any when -1), in the customer activities (all when null).
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;
}
