/*
 * Maps BATCHJOB rows to BatchJob objects for the generic PDTable reads and writes, and finds the
 * batch job a workstation should take next. readColumns and bindColumns handle the columns after
 * the key in the order the constructor lists them, so the constructor and those two methods must
 * change together.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.BatchJob;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The batch jobs of a plant department (BATCHJOB): a numbered batch, taken by a workstation, closed at status 3.
 */
@Repository
public class PDBatchJob extends PDTable<BatchJob> implements IPDBatchJob {

	/**
	 * Status value that marks a batch job as closed; every other status counts as free.
	 */
	private static final int CLOSED = 3;

	public PDBatchJob() {
		super("BATCHJOB", "BATCHJOB_ID", "BATCHNUMBER", "STATUS", "WORKSTATION_ID");
	}

	@Override
	protected BatchJob newRow(long id) {
		return new BatchJob(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BatchJob batchJob) throws SQLException {
		batchJob.setBatchnumber(rs.getString(index++));
		batchJob.setStatus(rs.getInt(index++));
		long workstationID = rs.getLong(index++);
		// A null WORKSTATION_ID reads as 0, so wasNull decides between no workstation and a
		// Workstation holding that ID.
		batchJob.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BatchJob batchJob) throws SQLException {
		stmt.setString(index++, batchJob.getBatchnumber());
		stmt.setInt(index++, batchJob.getStatus());
		setID(stmt, index++, batchJob.getWorkstation());
		return index;
	}

	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, int workstationID) throws ServerArchipelException {
		// Widens the int workstation ID, so -1 still selects the jobs of no workstation.
		return getFirstFreeBatchJob(plantDepartmentID, (long) workstationID);
	}

	/** The first (oldest) batch job of the plant department that is not closed, of the workstation (-1: of none); null when there is none. */
	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The first two values fill the department and status marks; the list then goes to
			// idCondition for the workstation test and to prepare with the statement.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(plantDepartmentID, CLOSED));
			stmt = prepare(select + " where PLANTDEPARTMENT_ID = ? and STATUS <> ? and " + idCondition("WORKSTATION_ID", workstationID, -1, values) + " order by BATCHJOB_ID",
					values.toArray());
			rs = stmt.executeQuery();
			// Rows are ordered by key, so the first row is the oldest open job; only that row is
			// read.
			return rs.next() ? readRow(rs) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
