/*
 * Maps PLANTPROCESSHISTORY rows onto PlantProcessHistory objects through the PDTable base class;
 * each row is one run of a plant process, with host, port, start and end times and a status. The
 * column list given to the constructor fixes the order in which readColumns reads and bindColumns
 * binds, so the three must always change together. Two extra updates close runs: one closes a
 * single history row by its ID, and the other closes every still-open row of a process. Both use
 * the connection of the current Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcessHistory extends PDTable<PlantProcessHistory> implements IPDPlantProcessHistory {

	public PDPlantProcessHistory() {
		super("PLANTPROCESSHISTORY", "PLANTPROCESSHISTORY_ID", "PLANTPROCESS_ID", "HOST", "PORT", "STARTTIMESTAMP", "ENDTIMESTAMP", "STATUS");
	}

	@Override
	protected PlantProcessHistory newRow(long id) {
		return new PlantProcessHistory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PlantProcessHistory po) throws SQLException {
		// A NULL PLANTPROCESS_ID gives a null plant process rather than one with ID 0, which is
		// why wasNull is checked right after getLong.
		long plantProcessID = rs.getLong(index++);
		po.setPlantProcess(rs.wasNull() ? null : new PlantProcess(plantProcessID));
		po.setHost(rs.getString(index++));
		po.setPort(rs.getInt(index++));
		po.setStartTimestamp(rs.getTimestamp(index++));
		po.setEndTimestamp(rs.getTimestamp(index++));
		po.setStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PlantProcessHistory po) throws SQLException {
		setID(stmt, index++, po.getPlantProcess());
		stmt.setString(index++, po.getHost());
		stmt.setInt(index++, po.getPort());
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		stmt.setInt(index++, po.getStatus());
		return index;
	}

	public void updatePlantProcessHistoryEndTimestamp(long plantProcessHistoryID, int status) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update PLANTPROCESSHISTORY set ENDTIMESTAMP = ?, STATUS = ? where PLANTPROCESSHISTORY_ID = ?");
			// The end time comes from the application server's clock, whereas endKilledRuns takes
			// the database's CURRENT_TIMESTAMP.
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setInt(2, status);
			stmt.setLong(3, plantProcessHistoryID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void endKilledRuns(long plantProcessID) throws ServerArchipelException {
		// Only rows with no end time yet are touched, so runs that are already closed keep their
		// end time and status; every open run of the process gets STATUS 3.
		update("update PLANTPROCESSHISTORY set ENDTIMESTAMP = CURRENT_TIMESTAMP, STATUS = ? where PLANTPROCESS_ID = ? and ENDTIMESTAMP is null", 3, plantProcessID);
	}
}
