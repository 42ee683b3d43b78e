/*
 * Maps InvoiceJob objects to INVOICEJOB rows through the generic table base, which receives the
 * table and column names. readColumns and bindColumns must walk the data columns in the same
 * order. The class also lists the schedules that are due, and it looks up the invoice frequency
 * either of a business unit or of an invoice cluster, each lookup with its own fallback value when
 * there is none.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * The invoice jobs (INVOICEJOB): the periodical invoicing that the invoice job process (75) runs on the dates of
 * their schedules (INVOICEJOBSCHEDULE, status 1 planned, 6 waiting for a status quo process), for the business
 * units of the job, or for the customers of its cluster.
 */
@Repository
public class PDInvoiceJob extends PDTable<InvoiceJob> implements IPDInvoiceJob {

	public PDInvoiceJob() {
		// readColumns and bindColumns handle CODE, INVOICETYPE and INVOICECLUSTER_ID in that
		// order, matching the last three names here.
		super("INVOICEJOB", "CODE", "CODE", "INVOICETYPE", "INVOICECLUSTER_ID");
	}

	@Override
	protected InvoiceJob newRow(long id) {
		return new InvoiceJob(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InvoiceJob po) throws SQLException {
		// index starts at the first data column and is advanced by each read. The returned index
		// lets the caller carry on past these columns.
		po.setCode(rs.getString(index++));
		po.setInvoiceType(rs.getInt(index++));
		long clusterID = rs.getLong(index++);
		// wasNull tells a missing cluster from id 0, so a job without a cluster gets a null
		// cluster.
		po.setCluster(rs.wasNull() ? null : new Cluster(clusterID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InvoiceJob po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getInvoiceType());
		setID(stmt, index++, po.getCluster());
		return index;
	}

	@Override
	public ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date startDate) throws ServerArchipelException {
		ArrayList<InvoiceJobSchedule> schedules = new ArrayList<InvoiceJobSchedule>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Takes schedules dated up to and including startDate with status 1 or 6, so overdue
			// ones are picked up as well. They come oldest first, and by id within a date.
			stmt = Transaction.getConnection().prepareStatement("select INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID from INVOICEJOBSCHEDULE"
					+ " where SCHEDULEDATE <= ? and STATUS in (?, ?) order by SCHEDULEDATE, INVOICEJOBSCHEDULE_ID");
			stmt.setDate(1, startDate);
			stmt.setInt(2, 1);
			stmt.setInt(3, 6);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceJobSchedule schedule = new InvoiceJobSchedule(rs.getLong(1));
				// Only ids are filled: each schedule carries a bare InvoiceJob with just its id.
				schedule.setInvoiceJob(new InvoiceJob(rs.getLong(2)));
				schedules.add(schedule);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return schedules;
	}

	@Override
	public long getInvoiceFrequencyID(long businessUnitID) throws ServerArchipelException {
		// -999 is returned when the business unit is missing or has no frequency.
		return selectFrequency("select INVOICEFREQUENCY_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID, -999L);
	}

	@Override
	public long getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException {
		// 0 is returned when the cluster is missing or has no frequency. The two lookups use
		// different fallbacks, and callers must test for the right one.
		return selectFrequency("select INVOICEFREQUENCY_ID from INVOICECLUSTER where INVOICECLUSTER_ID = ?", clusterID, 0L);
	}

	/** The frequency column of the row with the id; none when there is no row or no frequency. */
	private long selectFrequency(String sql, long id, long none) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long frequencyID = rs.getLong(1);
				// A null frequency column falls through to the fallback instead of returning 0 as
				// an id.
				if (!rs.wasNull()) {
					return frequencyID;
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Also reached after an SQLException if the handler returns.
		return none;
	}
}
