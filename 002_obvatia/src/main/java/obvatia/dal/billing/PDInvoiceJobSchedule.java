/*
 * Maps InvoiceJobSchedule objects to INVOICEJOBSCHEDULE rows through the generic table base.
 * readColumns and bindColumns handle the job, the run type, the cut-off date and the number of
 * invoices, in that order. Two updates write what a run changes, the count with its last-run time
 * and the status, without touching other columns. A query finds the latest cut-off date of
 * finished runs for jobs of given clusters.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * The schedules of the invoice jobs (INVOICEJOBSCHEDULE): the date a job runs on, its type of run (0 generates the
 * invoices, another value runs them as a test first), the cut-off date of its invoices, its status (1 planned, 2
 * running, 3 invoices made, 4 done, 6 waiting for a status quo process) and what the run made.
 */
@Repository
public class PDInvoiceJobSchedule extends PDTable<InvoiceJobSchedule> implements IPDInvoiceJobSchedule {

	public PDInvoiceJobSchedule() {
		// readColumns and bindColumns cover only the last four names, in this order; SCHEDULEDATE
		// is not read or bound by them.
		super("INVOICEJOBSCHEDULE", "SCHEDULEDATE", "INVOICEJOB_ID", "TYPERUN", "CUTOFFDATE", "NUMBEROFINVOICES");
	}

	@Override
	protected InvoiceJobSchedule newRow(long id) {
		return new InvoiceJobSchedule(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InvoiceJobSchedule po) throws SQLException {
		po.setInvoiceJob(new InvoiceJob(rs.getLong(index++)));
		po.setTypeRun(rs.getInt(index++));
		po.setCutOffDate(rs.getDate(index++));
		po.setNumberOfInvoices(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InvoiceJobSchedule po) throws SQLException {
		setID(stmt, index++, po.getInvoiceJob());
		stmt.setInt(index++, po.getTypeRun());
		stmt.setDate(index++, po.getCutOffDate());
		stmt.setInt(index++, po.getNumberOfInvoices());
		return index;
	}

	@Override
	public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException {
		// LASTRUN is set to the server's current time whenever the count is written.
		update("update INVOICEJOBSCHEDULE set NUMBEROFINVOICES = ?, LASTRUN = ? where INVOICEJOBSCHEDULE_ID = ?", invoiceJobSchedule.getNumberOfInvoices(),
				new Timestamp(System.currentTimeMillis()), invoiceJobSchedule.getID());
	}

	@Override
	public void updateStatus(long status, long invoiceJobScheduleID) throws ServerArchipelException {
		// Only STATUS changes; the status travels as a long.
		update("update INVOICEJOBSCHEDULE set STATUS = ? where INVOICEJOBSCHEDULE_ID = ?", status, invoiceJobScheduleID);
	}

	/** The latest cut-off date of the runs that made the invoices of the jobs of these clusters; null when none did. */
	@Override
	public Date getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException {
		// With no clusters there is nothing to match, and an empty IN list would not be valid SQL,
		// so null is returned before any query runs.
		if (clusters == null || clusters.isEmpty()) {
			return null;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select max(S.CUTOFFDATE) from INVOICEJOBSCHEDULE S, INVOICEJOB J"
					+ " where J.INVOICEJOB_ID = S.INVOICEJOB_ID and S.STATUS in (?, ?) and J.INVOICECLUSTER_ID in (" + getParams(clusters.size()) + ")");
			stmt.setInt(1, 3);
			stmt.setInt(2, 4);
			for (int i = 0; i < clusters.size(); i++) {
				Object cluster = clusters.get(i);
				// The list may hold cluster objects or plain numbers. For example, a Cluster with
				// id 12 followed by Long 15 binds 12 to parameter 3 and 15 to parameter 4. Any
				// other element type fails the cast.
				stmt.setLong(i + 3, cluster instanceof PersistentObject ? ((PersistentObject) cluster).getID() : ((Number) cluster).longValue());
			}
			rs = stmt.executeQuery();
			// max() always returns one row; it holds null when no run matched.
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
