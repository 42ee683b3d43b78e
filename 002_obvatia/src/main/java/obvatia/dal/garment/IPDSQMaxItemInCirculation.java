/*
 * Data access for SQMaxItemInCirculation records, adding the read of a customer's lines to invoice
 * in a business unit over a date range.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDSQMaxItemInCirculation extends IPersistenceDelegate<SQMaxItemInCirculation> {

	/**
	 * Same read with no customer activity list; the overload below adds that filter.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;

	/** The status quo lines of the customer's maximum items in circulation, in the customer activities (all when null). */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException;
}
