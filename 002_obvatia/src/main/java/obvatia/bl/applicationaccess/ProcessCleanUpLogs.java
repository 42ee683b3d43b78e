/*
 * Prototype-scoped Spring service whose run, once initialize has set the plant process, turns the
 * day setting into a cut-off timestamp. It then deletes older log rows through the delete helper,
 * which binds the plant ID when asked and the cut-off as parameters. The counts of deleted process
 * jobs, application logs and database logs go into the process's log.
 */
package obvatia.bl.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * The scheduled process (82) that removes the logs older than the plant's setting CLEANUPLOGS (days): the
 * plant's process logs (ABSLOGPROCESSJOB with their parts and lines), the application log (ABSLOG) and the
 * database log (GENERALLOGMESSAGE). Without the setting, or with 0, nothing is removed. What it removed is
 * written into the process's own log.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpLogs {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		String days;
		try {
			days = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "CLEANUPLOGS");
		} catch (ServerArchipelException e) {
			days = "0";
		}
		if (Integer.parseInt(days.trim()) <= 0) {
			log.addMessageLine(res.getString("msgCleanUpLogsNoDays"));
			log.end();
			return;
		}
		Timestamp limit = new Timestamp(System.currentTimeMillis() - Integer.parseInt(days.trim()) * 86400000L);
		// A subquery reused in both child deletes; its two parameters come in the same order the
		// helper binds them, plant ID first, then cut-off.
		String jobs = "select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where PLANT_ID = ? and STARTTIMESTAMP < ?";
		int processLogs = 0;
		int applicationLogs = 0;
		int databaseLogs = 0;
		try {
			Connection con = Transaction.getConnection();
			// Lines go first, then parts, then jobs, because once the jobs are gone the subquery
			// would find none and their lines and parts would remain. Only the job count is kept
			// for the log.
			delete(con, "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID in (select ABSLOGPROCESSJOBPART_ID "
					+ "from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID in (" + jobs + "))", limit, true);
			delete(con, "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID in (" + jobs + ")", limit, true);
			processLogs = delete(con, "delete from ABSLOGPROCESSJOB where PLANT_ID = ? and STARTTIMESTAMP < ?", limit, true);
			// These two tables are not filtered by plant, so every plant's entries older than the
			// cut-off are removed.
			applicationLogs = delete(con, "delete from ABSLOG where TIMESTAMP < ?", limit, false);
			databaseLogs = delete(con, "delete from GENERALLOGMESSAGE where TIMESTAMP < ?", limit, false);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		log.addMessageLine(MessageFormat.format(res.getString("msgCleanUpLogsRemoved"), processLogs, applicationLogs, databaseLogs, limit));
		log.end();
	}

	/**
	 * Binds the plant ID as parameter 1 when ofPlant is set, which moves the cut-off to parameter
	 * 2; otherwise the cut-off is parameter 1. Returns the number of deleted rows and always
	 * closes the statement.
	 */
	private int delete(Connection con, String sql, Timestamp limit, boolean ofPlant) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			if (ofPlant) {
				stmt.setLong(index++, plantProcess.getPlant().getID());
			}
			stmt.setTimestamp(index, limit);
			return stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}
}
