/*
 * Runs three procedures as static methods that take the caller's connection and always answer 0.
 * They only log what they touched. The purge and pool-loss procedures send their SQL over that
 * connection through update, while the WMU procedure hands its work to the PDPlantProcess bean.
 * Procedures tied to a plant process load it first through plantProcess to get its plant and user.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.applicationaccess.PDPlantProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * The database procedures that PDInvoiceHeader calls ({? = call NAME(...)}), each created in schema.sql as an H2 alias
 * of a static method here; H2 hands in the connection of the calling transaction. Each answers 0 when it has done its
 * work.
 */
public final class DatabaseProcedures {

	private static final Logger logger = Logger.getLogger(DatabaseProcedures.class);

	/**
	 * Only static procedures live here, so no instance is ever made.
	 */
	private DatabaseProcedures() {
	}

	/**
	 * PROCESSWMUWEBSALES: the sales of the WMU web shop, an outside system. The import ('Y') stores the sales of the
	 * files WMUWEBSALES*.txt of the folder of the setting wmu.folder (server.properties) as garment sales; the export
	 * ('N') writes the garments sold by the plant's business units since the last run into a file WMUSALES_... there.
	 */
	public static int processWmuWebSales(Connection con, String isImportProcess, long plantProcessID) throws SQLException, ServerArchipelException {
		PlantProcess plantProcess = plantProcess(plantProcessID);
		PDPlantProcess pdPlantProcess = Main.getBean(PDPlantProcess.class);
		// Only the exact string Y imports; any other value, null included, exports.
		if ("Y".equals(isImportProcess)) {
			logger.info(pdPlantProcess.importGarmentSales("wmu.folder", "WMUWEBSALES", plantProcess.getSystemUserID()) + " WMU web sales imported");
		} else {
			logger.info("WMU sales exported to " + pdPlantProcess.exportGarmentSales(plantProcess, "wmu.folder", "WMUSALES"));
		}
		return 0;
	}

	/**
	 * GENERICPURGE: removes the plant's data older than the days of the setting GENERICPURGEDAYS: the history of its
	 * plant processes and the executions of the database scripts.
	 */
	public static int genericPurge(Connection con, long plantID, long plantProcessID) throws SQLException, ServerArchipelException {
		// GENERICPURGEDAYS is negated to step back from today's truncated date: with 30, rows
		// stamped before midnight 30 days ago are removed.
		Timestamp limit = new Timestamp(ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -AppServer.getIntSettingValue("GENERICPURGEDAYS")).getTime());
		// The subquery confines history deletion to this plant, while the next delete clears old
		// script executions for every plant.
		int removed = update(con, "delete from PLANTPROCESSHISTORY where ENDTIMESTAMP < ? and PLANTPROCESS_ID in (select PLANTPROCESS_ID from PLANTPROCESS where PLANT_ID = ?)",
				limit, plantID);
		// The summed count only feeds the log; the answer stays 0.
		removed += update(con, "delete from DATABASESCRIPTEXECUTION where TIMESTAMP < ?", limit);
		logger.info(removed + " rows from before " + limit + " purged");
		return 0;
	}

	/**
	 * PROCESSLOSSFORPOOLITEMS: the pool items of the plant process's plant that are in circulation and were not issued
	 * for the days of the setting POOLITEMLOSSDAYS are lost: each gets a loss of its customer (UNIQUEITEMLOSS, status 1)
	 * dated today, once.
	 */
	public static int processLossForPoolItems(Connection con, long plantProcessID) throws SQLException, ServerArchipelException {
		PlantProcess plantProcess = plantProcess(plantProcessID);
		// Values bind in ? order: today, status 1, the process's user, its plant, pool flag 1, and
		// today minus POOLITEMLOSSDAYS. The not-exists check skips items that have any loss row,
		// so reruns charge each item once. Items with a null LASTISSUEDATE never match.
		int lost = update(con, "insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, CUSTOMER_ID, UNIQUEITEM_ID, PROCESSBU_ID, LOSSDATE, LOSSSTATUS, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select UNIQUEITEMLOSS_SEQ.nextval, D.CUSTOMER_ID, U.UNIQUEITEM_ID, U.BUSINESSUNIT_ID, ?, ?, ?, CURRENT_TIMESTAMP from UNIQUEITEM U"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = U.BUSINESSUNIT_ID where B.PLANT_ID = ? and U.POOLITEM = ? and U.LASTISSUEDATE < ?"
				+ " and not exists (select 1 from UNIQUEITEMLOSS L where L.UNIQUEITEM_ID = U.UNIQUEITEM_ID)", ABSUtil.getTruncSysdate(), 1,
				plantProcess.getSystemUserID(), plantProcess.getPlant().getID(), 1, ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -AppServer.getIntSettingValue("POOLITEMLOSSDAYS")));
		logger.info(lost + " pool items lost");
		return 0;
	}

	/** The plant process with its plant and user. */
	private static PlantProcess plantProcess(long plantProcessID) throws ServerArchipelException {
		PlantProcess plantProcess = new PlantProcess(plantProcessID);
		Main.getBean(PDPlantProcess.class).loadInfo(plantProcess);
		return plantProcess;
	}

	/**
	 * Binds the values with setObject at 1-based positions in array order and returns the affected
	 * row count.
	 */
	private static int update(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} finally {
			// The statement is closed even when execution throws; the connection stays open for
			// the caller.
			DbUtils.close(stmt);
		}
	}
}
