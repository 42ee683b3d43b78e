/*
 * Persists FAILOVERPROCESS rows through the shared failover base class. It wraps the base create,
 * store, load and remove so that each prepares its own statement on the current transaction's
 * connection. Each reports a failure through the server exception handler, writing it to the log
 * only when asked.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.Process;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The failover record of a plant process that an application server runs (FAILOVERPROCESS, keyed by the
 * plant process id): the server refreshes its timestamp while the process runs.
 */
@Repository
public class PDFailOverProcess extends PDFailOverRecord<FailOverProcess> implements IPDFailOverProcess {

	public PDFailOverProcess() {
		// The two own columns, in the order readColumns reads and bindColumns binds them.
		super("FAILOVERPROCESS", "APPLICATIONSERVER_ID", "PROCESS_ID");
	}

	@Override
	protected FailOverProcess newRow(long id) {
		return new FailOverProcess(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FailOverProcess po) throws SQLException {
		long applicationServerID = rs.getLong(index++);
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerID));
		long processID = rs.getLong(index++);
		po.setProcess(rs.wasNull() ? null : new Process(processID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FailOverProcess po) throws SQLException {
		setID(stmt, index++, po.getApplicationServer());
		setID(stmt, index++, po.getProcess());
		return index;
	}

	public long create(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			// Goes to the base class's create, which inserts under the record's own ID when it is
			// positive, so in that case the answer equals po.getID().
			return create(stmt, po, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
		// Reached only when the handler returns instead of throwing; -1 then tells the caller that
		// no row was created.
		return -1;
	}

	public void store(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void load(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		loadInfo(po, writeToLog);
	}

	public void remove(long id, boolean writeToLog) throws ServerArchipelException {
		// Removing an absent record is not an error here, unlike for the master record.
		removeWhere("FAILOVERPROCESS_ID", id, false, writeToLog);
	}

	public void removeAllForApplicationServer(long applicationServerID) throws ServerArchipelException {
		// Clears every process record of one server; a server without records is not an error, and
		// failures are always written to the log.
		removeWhere("APPLICATIONSERVER_ID", applicationServerID, false, true);
	}
}
