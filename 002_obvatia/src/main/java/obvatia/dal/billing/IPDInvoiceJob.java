/*
 * Persistence for invoice jobs, adding the schedules due on a date and the invoice frequency IDs
 * of a business unit or a cluster.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The two frequency lookups signal none differently, -999 and 0, so each result needs its own
 * check.
 */
public interface IPDInvoiceJob extends IPersistenceDelegate<InvoiceJob> {

	/** The schedules of the invoice jobs that are due to run on the date. */
	ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date startDate) throws ServerArchipelException;

	/** The invoice frequency of the business unit; -999 when it has none. */
	long getInvoiceFrequencyID(long businessUnitID) throws ServerArchipelException;

	/** The invoice frequency of the cluster; 0 when it has none. */
	long getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException;



}
