/*
 * Persistence for invoice job schedules, adding status updates and the most recent cut-off date
 * across clusters.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;

public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {

	/** Stores what the generation of the schedule's invoices left in it. */
	void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException;

	/**
	 * The status comes first and the schedule ID second; both are long, so swapped arguments still
	 * compile.
	 */
	void updateStatus(long status, long invoiceJobScheduleID) throws ServerArchipelException;

	Date getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException;

}
