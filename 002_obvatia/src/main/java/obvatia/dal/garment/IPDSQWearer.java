/*
 * Data access for SQWearer records, adding only the read of a customer's wearer status quo lines
 * to invoice over a date range, with no customer activity filter.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQWearer;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQWearer extends IPersistenceDelegate<SQWearer> {

	/** The status quo lines of the customer's wearers from the start date to the end date, in the business unit (any when -1). */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException;
}
