package obvatia.dal.applicationaccess;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.Process;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcess extends PersistenceDelegate<PlantProcess> implements IPDPlantProcess {

	private static final String SELECT = "select PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STARTTIME, SCHEDULEDDATETIME, LASTRUN, STATUS, ACTIVE, APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, PROCESSEDBYAPPSRV_ID, ABSLOGPROCESSJOB_ID, PRESCRIPT_ID, SCHEDULEDSCRIPT_ID, POSTSCRIPT_ID, SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESS";

	public PDPlantProcess() {
		CREATE = "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STARTTIME, SCHEDULEDDATETIME, LASTRUN, STATUS, ACTIVE, APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, PROCESSEDBYAPPSRV_ID, ABSLOGPROCESSJOB_ID, PRESCRIPT_ID, SCHEDULEDSCRIPT_ID, POSTSCRIPT_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(18) + ")";
		STORE = "update PLANTPROCESS set PLANT_ID = ?, PROCESS_ID = ?, FREQUENCY = ?, STARTTIME = ?, SCHEDULEDDATETIME = ?, LASTRUN = ?, STATUS = ?, ACTIVE = ?, APPLICATIONSERVER_ID = ?, APPSERVERCLUSTER_ID = ?, PROCESSEDBYAPPSRV_ID = ?, ABSLOGPROCESSJOB_ID = ?, PRESCRIPT_ID = ?, SCHEDULEDSCRIPT_ID = ?, POSTSCRIPT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ?";
		REMOVE = "delete from PLANTPROCESS where PLANTPROCESS_ID = ?";
		LOAD = SELECT + " where PLANTPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESS where PLANTPROCESS_ID = ? for update";
	}

	private static void read(ResultSet rs, PlantProcess po) throws SQLException {
		int index = 2;
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long processID = rs.getLong(index++);
		po.setProcess(rs.wasNull() ? null : new Process(processID));
		po.setFrequency(rs.getInt(index++));
		po.setStartTime(rs.getTime(index++));
		po.setScheduledDateTime(rs.getTimestamp(index++));
		po.setLastRun(rs.getTimestamp(index++));
		po.setStatus(rs.getInt(index++));
		po.setActive(rs.getInt(index++) == 1);
		long applicationServerID = rs.getLong(index++);
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerID));
		long appServerClusterID = rs.getLong(index++);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		long processedByAppSrvID = rs.getLong(index++);
		po.setProcessedByAppSrv(rs.wasNull() ? null : new ApplicationServer(processedByAppSrvID));
		long absLogProcessJobID = rs.getLong(index++);
		po.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(absLogProcessJobID));
		long preScriptID = rs.getLong(index++);
		po.setPreScript(rs.wasNull() ? null : new DatabaseScript(preScriptID));
		long scheduledScriptID = rs.getLong(index++);
		po.setScheduledScript(rs.wasNull() ? null : new DatabaseScript(scheduledScriptID));
		long postScriptID = rs.getLong(index++);
		po.setPostScript(rs.wasNull() ? null : new DatabaseScript(postScriptID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcess po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, PlantProcess po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLANTPROCESS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
		if (po.getProcess() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProcess().getID());
		}
		stmt.setInt(index++, po.getFrequency());
		stmt.setTime(index++, po.getStartTime());
		stmt.setTimestamp(index++, po.getScheduledDateTime());
		stmt.setTimestamp(index++, po.getLastRun());
		stmt.setInt(index++, po.getStatus());
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		if (po.getApplicationServer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getApplicationServer().getID());
		}
		if (po.getAppServerCluster() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getAppServerCluster().getID());
		}
		if (po.getProcessedByAppSrv() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProcessedByAppSrv().getID());
		}
		if (po.getAbsLogProcessJob() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getAbsLogProcessJob().getID());
		}
		if (po.getPreScript() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPreScript().getID());
		}
		if (po.getScheduledScript() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getScheduledScript().getID());
		}
		if (po.getPostScript() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPostScript().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<PlantProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProcess> al = new ArrayList<PlantProcess>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PLANTPROCESS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcess po = new PlantProcess(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the plant and the process kind of the plant process.
	 */
	@Override
	public void loadDetails(PlantProcess po) throws ServerArchipelException {
		if (po.getPlant() != null) {
			genericLoadInfo(po.getPlant());
		}
		if (po.getProcess() != null) {
			genericLoadInfo(po.getProcess());
		}
	}

	public void storePlantProcessInfo(PlantProcess po, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PLANTPROCESS set STATUS = ?, LASTRUN = ?, SCHEDULEDDATETIME = ?, "
					+ "PROCESSEDBYAPPSRV_ID = ?, ABSLOGPROCESSJOB_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ?");
			int index = 1;
			stmt.setInt(index++, po.getStatus());
			stmt.setTimestamp(index++, po.getLastRun());
			stmt.setTimestamp(index++, po.getScheduledDateTime());
			setID(stmt, index++, po.getProcessedByAppSrv());
			setID(stmt, index++, po.getAbsLogProcessJob());
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, po.getID());
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	public boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select count(*) from PLANTPROCESS where PROCESS_ID = ? and PLANT_ID = ? and ACTIVE = 1");
			stmt.setLong(1, processID);
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Exports the plant's invoices made since the last run to the GP ERP system, an outside system: a file
	 * GPINVOICES_... in the folder of the setting gp.folder (server.properties), one line an invoice
	 * (PlantProcessExport).
	 */
	public void processExportInvoicesToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		File file = PlantProcessExport.export(plantProcess, "gp.folder", "GPINVOICES");
		Logger.getLogger(PDPlantProcess.class).info(file != null ? "The invoices are exported to GP in " + file : "No new invoice for GP");
	}

	public void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processImportCustomersOnHoldFromGP is not written yet");
	}

	public void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processImportSalesItemCostFromGP is not written yet");
	}

	/**
	 * Imports the direct sales of garments from the GP ERP system, an outside system: the files DIRECTSALES*.txt in
	 * the folder of the setting gp.folder (server.properties), one line a sale: customer number;product code;sales
	 * date yyyy-mm-dd;quantity;sales price, each stored as a garment sale of the customer's business unit.
	 */
	public void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, "
					+ "PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT, SYSTEMUSER_ID, TIMESTAMP) select GARMENTSALESHISTORY_SEQ.NEXTVAL, "
					+ "c.CUSTOMER_ID, p.PRODUCT_ID, c.DEFAULTBUSINESSUNIT_ID, ?, ?, ?, ?, ?, ? from CUSTOMER c, PRODUCT p where c.CUSTOMERNUMBER = ? and p.CODE = ?");
			for (String[] sale : PlantProcessExport.read("gp.folder", "DIRECTSALES")) {
				int quantity = Integer.parseInt(sale[3].trim());
				BigDecimal salesPrice = new BigDecimal(sale[4].trim());
				int index = 1;
				stmt.setDate(index++, Date.valueOf(sale[2].trim()));
				stmt.setInt(index++, quantity);
				stmt.setBigDecimal(index++, salesPrice);
				stmt.setBigDecimal(index++, salesPrice.multiply(BigDecimal.valueOf(quantity)));
				stmt.setLong(index++, plantProcess.getSystemUserID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, Long.parseLong(sale[0].trim()));
				stmt.setString(index++, sale[1].trim());
				if (stmt.executeUpdate() == 0) {
					Logger.getLogger(PDPlantProcess.class).warn("Direct sale of an unknown customer or product skipped: " + String.join(";", sale));
				}
			}
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Exports the garments sold by the plant's business units since the last run to the GP ERP system, an outside
	 * system: a file SALESITEMS_... in the folder of the setting gp.folder (server.properties), one line a sale:
	 * customer number;product code;sales date;quantity;amount.
	 */
	public void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select c.CUSTOMERNUMBER, p.CODE, g.SALESDATE, g.QUANTITY, g.AMOUNT from GARMENTSALESHISTORY g "
					+ "join CUSTOMER c on c.CUSTOMER_ID = g.CUSTOMER_ID join PRODUCT p on p.PRODUCT_ID = g.PRODUCT_ID "
					+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = g.PROCESSBUSINESSUNIT_ID where b.PLANT_ID = ? and g.TIMESTAMP > ? order by g.GARMENTSALESHISTORY_ID");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, PlantProcessExport.lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(rs.getLong(1) + ";" + rs.getString(2) + ";" + rs.getDate(3) + ";" + rs.getInt(4) + ";" + rs.getBigDecimal(5));
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		File file = PlantProcessExport.write(plantProcess, "gp.folder", "SALESITEMS", lines);
		Logger.getLogger(PDPlantProcess.class).info(file != null ? "The sold garments are exported to GP in " + file : "No new garment sale for GP");
	}

	public void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processFillProdProcBufferSnapshot is not written yet");
	}

	/**
	 * Whether a status quo process (a process code that StatusQuoScheduledProcess runs) of a plant of the invoice
	 * job's business units is running (status 1): the job waits for it, unless it uses the old status quo, whose
	 * lines the job makes itself.
	 */
	public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldStatusQuo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PLANTPROCESS P, BUSINESSUNIT B, INVOICEJOBBUSINESSUNIT J"
					+ " where J.INVOICEJOB_ID = ? and B.BUSINESSUNIT_ID = J.BUSINESSUNIT_ID and P.PLANT_ID = B.PLANT_ID and P.ACTIVE = 1 and P.STATUS = 1"
					+ " and P.PROCESS_ID in (1, 2, 3, 4, 5, 6, 7, 23, 24, 30, 36, 38, 39, 51, 71, 72, 88, 124)");
			stmt.setLong(1, invoiceJob.getID());
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void processFillSizeRatio(long plantID, long plantProcessID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processFillSizeRatio is not written yet");
	}

	public void processUpdateDeliveryDate(long plantProcessID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processUpdateDeliveryDate is not written yet");
	}

	public void processScrutiny(long plantID, long plantProcessID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processScrutiny is not written yet");
	}

	public void processAddORDVToExistingPN(long plantID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processAddORDVToExistingPN is not written yet");
	}

	public void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processAutoCompleteCleanroomCharges is not written yet");
	}

	public void processDetermineSlowFastMovers(long plantProcessID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processDetermineSlowFastMovers is not written yet");
	}

	public void processFillWeightBasedDeliveryHistory(long plantID, long systemUserID, long plantProcessID) throws SQLException {
		throw new UnsupportedOperationException("PDPlantProcess.processFillWeightBasedDeliveryHistory is not written yet");
	}

	public void processImportPERLStockCounts(long plantID) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processImportPERLStockCounts is not written yet");
	}

	public void processDeliveryEfficiencyCheck(long plantID) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processDeliveryEfficiencyCheck is not written yet");
	}

	public void processChargeToProductWeekly(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processChargeToProductWeekly is not written yet");
	}

	public void processChargeToProductDaily(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProcess.processChargeToProductDaily is not written yet");
	}
}
