/*
 * Persists scheduled plant processes (PLANTPROCESS) and holds process methods that each take a
 * plant or plant process and do one job. Rows are read and written by the generic table base
 * through readColumns and bindColumns. loadInfo and getCollection also load the processing
 * application server, and storePlantProcessInfo updates only the run state of a row. The process
 * methods work on the current transaction's connection: file imports and exports go through
 * PlantProcessExport, and set-based inserts, updates and deletes go through the base helpers
 * update, selectLong, selectColumn and queryObjects. Several jobs limit their work to what changed
 * since the plant process's last finished run.
 */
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
import obvatia.bl.Main;
import obvatia.bl.delivery.HHTImportExport;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcess extends PDTable<PlantProcess> implements IPDPlantProcess {

	private static final Logger logger = Logger.getLogger(PDPlantProcess.class);

	private IPDCleanroomBatch pdCleanroomBatch;

	/** The distribution points (DP) of the customers whose business unit belongs to the plant of the plant process (bound). */
	private static final String DISTRIBUTION_POINTS_OF_PLANT = " from DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C, BUSINESSUNIT B, PLANTPROCESS P"
			+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = D.CUSTOMER_ID and B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
			+ " and B.PLANT_ID = P.PLANT_ID and P.PLANTPROCESS_ID = ?";
	/** The process codes of the status quo (StatusQuoScheduledProcess), which an invoice job waits for. */
	private static final Long[] STATUS_QUO_PROCESSES = { 1L, 2L, 3L, 4L, 5L, 6L, 7L, 23L, 24L, 30L, 36L, 38L, 39L, 51L, 71L, 72L, 88L, 124L };

	public PDPlantProcess() {
		// These fifteen columns are in the order readColumns reads and bindColumns binds them;
		// adding a column means changing all three together.
		super("PLANTPROCESS", "PLANTPROCESS_ID", "PLANT_ID", "PROCESS_ID", "FREQUENCY", "STARTTIME", "SCHEDULEDDATETIME", "LASTRUN", "STATUS", "ACTIVE",
				"APPLICATIONSERVER_ID", "APPSERVERCLUSTER_ID", "PROCESSEDBYAPPSRV_ID", "ABSLOGPROCESSJOB_ID", "PRESCRIPT_ID", "SCHEDULEDSCRIPT_ID",
				"POSTSCRIPT_ID");
	}

	@Override
	protected PlantProcess newRow(long id) {
		return new PlantProcess(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PlantProcess po) throws SQLException {
		long plantID = rs.getLong(index++);
		// getLong gives 0 for SQL NULL, so each reference is set only when wasNull is false; the
		// same pattern holds for every reference below.
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long processID = rs.getLong(index++);
		po.setProcess(rs.wasNull() ? null : new Process(processID));
		po.setFrequency(rs.getInt(index++));
		po.setStartTime(rs.getTime(index++));
		po.setScheduledDateTime(rs.getTimestamp(index++));
		po.setLastRun(rs.getTimestamp(index++));
		po.setStatus(rs.getInt(index++));
		// ACTIVE is stored as 1 or 0; any other value reads as inactive.
		po.setActive(rs.getInt(index++) == 1);
		long applicationServerID = rs.getLong(index++);
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerID));
		long appServerClusterID = rs.getLong(index++);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		long processedByAppSrvID = rs.getLong(index++);
		po.setProcessedByAppSrv(rs.wasNull() ? null : new ApplicationServer(processedByAppSrvID));
		// Read even when the value is not used, so the index moves on and the script columns after
		// it stay aligned.
		long absLogProcessJobID = rs.getLong(index++);
		// a plant process in its run keeps the run's log job, which the processes that load it write to; the stored one is the last run's
		if (po.getAbsLogProcessJob() == null) {
			po.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(absLogProcessJobID));
		}
		long preScriptID = rs.getLong(index++);
		po.setPreScript(rs.wasNull() ? null : new DatabaseScript(preScriptID));
		long scheduledScriptID = rs.getLong(index++);
		po.setScheduledScript(rs.wasNull() ? null : new DatabaseScript(scheduledScriptID));
		long postScriptID = rs.getLong(index++);
		po.setPostScript(rs.wasNull() ? null : new DatabaseScript(postScriptID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PlantProcess po) throws SQLException {
		setID(stmt, index++, po.getPlant());
		setID(stmt, index++, po.getProcess());
		stmt.setInt(index++, po.getFrequency());
		stmt.setTime(index++, po.getStartTime());
		stmt.setTimestamp(index++, po.getScheduledDateTime());
		stmt.setTimestamp(index++, po.getLastRun());
		stmt.setInt(index++, po.getStatus());
		// Written as 1 or 0, which matches readColumns and the ACTIVE = 1 filter of
		// isProcessDefinedPerPlant.
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		setID(stmt, index++, po.getApplicationServer());
		setID(stmt, index++, po.getAppServerCluster());
		setID(stmt, index++, po.getProcessedByAppSrv());
		setID(stmt, index++, po.getAbsLogProcessJob());
		setID(stmt, index++, po.getPreScript());
		setID(stmt, index++, po.getScheduledScript());
		setID(stmt, index++, po.getPostScript());
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcess po) throws Exception {
		// The base load runs first because it sets the processing server's ID, which
		// loadProcessedByAppSrv then fills in.
		super.loadInfo(stmt, po);
		loadProcessedByAppSrv(po);
	}

	/** The server that runs the plant process, with its name and port, which its kill request goes to. */
	private void loadProcessedByAppSrv(PlantProcess po) throws ServerArchipelException {
		if (po.getProcessedByAppSrv() != null) {
			// A null processing server is left as it is; only a set one costs an extra query.
			genericLoadInfo(po.getProcessedByAppSrv());
		}
	}

	/** The criteria's properties appServerName and appServerPort: the name and port of the plant process's application server. */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "appServerName":
			// Correlated on PLANTPROCESS.APPLICATIONSERVER_ID, so it works only where the select
			// names the table PLANTPROCESS without an alias. It reads the assigned server, not
			// PROCESSEDBYAPPSRV_ID.
			return "(select A.SERVERNAME from APPLICATIONSERVER A where A.APPLICATIONSERVER_ID = PLANTPROCESS.APPLICATIONSERVER_ID)";
		case "appServerPort":
			return "(select A.SERVERPORT from APPLICATIONSERVER A where A.APPLICATIONSERVER_ID = PLANTPROCESS.APPLICATIONSERVER_ID)";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public ArrayList<PlantProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProcess> al = super.getCollection(sc);
		for (PlantProcess po : al) {
			// One extra query per listed row that has a processing server, so the list carries the
			// same server details as a single loadInfo.
			loadProcessedByAppSrv(po);
		}
		return al;
	}

	/**
	 * Reads the plant, the process kind and the database scripts of the plant process.
	 */
	@Override
	public void loadDetails(PlantProcess po) throws ServerArchipelException {
		// Each reference that is set is filled by its own generic load; null references, such as
		// an absent script, are skipped.
		for (PersistentObject detail : new PersistentObject[] { po.getPlant(), po.getProcess(), po.getPreScript(), po.getScheduledScript(), po.getPostScript() }) {
			if (detail != null) {
				genericLoadInfo(detail);
			}
		}
	}

	public void storePlantProcessInfo(PlantProcess po, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the run state, the user and the timestamp change, so the schedule and the other
			// references stored in the row stay as they are.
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
			// No row with this ID is reported as NO_DATA_FOUND and handled with the plant
			// process's error message.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException {
		// Counts only active rows (ACTIVE = 1), so a plant with only an inactive definition
		// answers false.
		return selectLong("select count(*) from PLANTPROCESS where PROCESS_ID = ? and PLANT_ID = ? and ACTIVE = ?", 0L, processID, plantID, 1) > 0;
	}

	/**
	 * Exports the plant's invoices made since the last run to the GP ERP system, an outside system: a file
	 * GPINVOICES_... in the folder of the setting gp.folder (server.properties), one line an invoice
	 * (PlantProcessExport).
	 */
	public void processExportInvoicesToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		File file = PlantProcessExport.export(plantProcess, "gp.folder", "GPINVOICES");
		// A null answer from export is logged as no new invoice.
		logger.info(file != null ? "The invoices are exported to GP in " + file : "No new invoice for GP");
	}

	/**
	 * Imports from the GP ERP system, an outside system, which customers are on hold: the files CUSTOMERSONHOLD*.txt in
	 * the folder of the setting gp.folder (server.properties), one line a customer: customer number;Y or N, stored in
	 * the customer's ONHOLD.
	 */
	public void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		for (String[] customer : PlantProcessExport.read("gp.folder", "CUSTOMERSONHOLD")) {
			// Anything other than Y in any case after trimming stores N, e.g. " y " stores Y and
			// "yes" stores N. A customer number that is not a whole number throws
			// NumberFormatException, which ends the loop with the later lines unread.
			if (update("update CUSTOMER set ONHOLD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CUSTOMERNUMBER = ?",
					"Y".equalsIgnoreCase(customer[1].trim()) ? "Y" : "N", plantProcess.getSystemUserID(), Long.parseLong(customer[0].trim())) == 0) {
				// No updated row means no customer has that number; the line is logged and the
				// import goes on.
				logger.warn("On hold state of an unknown customer skipped: " + String.join(";", customer));
			}
		}
	}

	/**
	 * Imports the cost prices of the sales items from the GP ERP system, an outside system: the files SALESITEMCOST*.txt
	 * in the folder of the setting gp.folder (server.properties), one line a product: product code;cost price, stored in
	 * the product's COSTPRICE.
	 */
	public void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		for (String[] cost : PlantProcessExport.read("gp.folder", "SALESITEMCOST")) {
			// The cost is parsed as a BigDecimal, e.g. "12.50" stays 12.50 without rounding; text
			// that is not a number throws NumberFormatException and ends the loop. The product is
			// matched by its trimmed CODE.
			if (update("update PRODUCT set COSTPRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CODE = ?",
					new BigDecimal(cost[1].trim()), plantProcess.getSystemUserID(), cost[0].trim()) == 0) {
				logger.warn("Cost price of an unknown product skipped: " + String.join(";", cost));
			}
		}
	}

	/**
	 * Imports the direct sales of garments from the GP ERP system, an outside system: the files DIRECTSALES*.txt in
	 * the folder of the setting gp.folder (server.properties), in the form of importGarmentSales.
	 */
	public void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		importGarmentSales("gp.folder", "DIRECTSALES", plantProcess.getSystemUserID());
	}

	/**
	 * Imports garment sales from an outside system: the files of the prefix in the folder of the setting, one line a
	 * sale: customer number;product code;sales date yyyy-mm-dd;quantity;sales price, each stored as a garment sale of
	 * the customer's business unit; answers the number stored.
	 */
	public int importGarmentSales(String folderSetting, String prefix, long systemUserID) throws SQLException, ServerArchipelException {
		int stored = 0;
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and reused for every line. The insert selects from
			// CUSTOMER and PRODUCT, so it adds a row only when both the customer number and the
			// product code exist.
			stmt = Transaction.getConnection().prepareStatement("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, "
					+ "PROCESSBUSINESSUNIT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT, SYSTEMUSER_ID, TIMESTAMP) select GARMENTSALESHISTORY_SEQ.NEXTVAL, "
					+ "c.CUSTOMER_ID, p.PRODUCT_ID, c.DEFAULTBUSINESSUNIT_ID, ?, ?, ?, ?, ?, ? from CUSTOMER c, PRODUCT p where c.CUSTOMERNUMBER = ? and p.CODE = ?");
			for (String[] sale : PlantProcessExport.read(folderSetting, prefix)) {
				int quantity = Integer.parseInt(sale[3].trim());
				BigDecimal salesPrice = new BigDecimal(sale[4].trim());
				int index = 1;
				// Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException
				// otherwise. Exceptions are not caught here; they leave the method after finally
				// closes the statement.
				stmt.setDate(index++, Date.valueOf(sale[2].trim()));
				stmt.setInt(index++, quantity);
				stmt.setBigDecimal(index++, salesPrice);
				// The amount is price times quantity, e.g. quantity 4 at 12.50 gives 50.00.
				stmt.setBigDecimal(index++, salesPrice.multiply(BigDecimal.valueOf(quantity)));
				stmt.setLong(index++, systemUserID);
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, Long.parseLong(sale[0].trim()));
				stmt.setString(index++, sale[1].trim());
				// Zero inserted rows means the customer or product is unknown; the line is skipped
				// and left out of the count.
				if (stmt.executeUpdate() == 0) {
					logger.warn("Direct sale of an unknown customer or product skipped: " + String.join(";", sale));
				} else {
					stored++;
				}
			}
		} finally {
			DbUtils.close(stmt);
		}
		return stored;
	}

	/**
	 * Exports the garments sold by the plant's business units since the last run to the GP ERP system, an outside
	 * system: a file SALESITEMS_... in the folder of the setting gp.folder (server.properties), in the form of
	 * exportGarmentSales.
	 */
	public void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		File file = exportGarmentSales(plantProcess, "gp.folder", "SALESITEMS");
		logger.info(file != null ? "The sold garments are exported to GP in " + file : "No new garment sale for GP");
	}

	/**
	 * Exports the garments sold by the plant's business units since the last finished run of the plant process to an
	 * outside system: a file of the prefix in the folder of the setting, one line a sale: customer number;product
	 * code;sales date;quantity;amount; null when there is none.
	 */
	public File exportGarmentSales(PlantProcess plantProcess, String folderSetting, String prefix) throws SQLException, ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select c.CUSTOMERNUMBER, p.CODE, g.SALESDATE, g.QUANTITY, g.AMOUNT from GARMENTSALESHISTORY g "
					+ "join CUSTOMER c on c.CUSTOMER_ID = g.CUSTOMER_ID join PRODUCT p on p.PRODUCT_ID = g.PRODUCT_ID "
					+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = g.PROCESSBUSINESSUNIT_ID where b.PLANT_ID = ? and g.TIMESTAMP > ? order by g.GARMENTSALESHISTORY_ID");
			// Sales are tied to the plant through the business unit that processed them. Only
			// those stamped after the last finished run are taken, so each run exports what came
			// in since the last one.
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, PlantProcessExport.lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				// java.sql.Date prints the date as yyyy-mm-dd, the form importGarmentSales reads
				// back.
				lines.add(rs.getLong(1) + ";" + rs.getString(2) + ";" + rs.getDate(3) + ";" + rs.getInt(4) + ";" + rs.getBigDecimal(5));
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The file is written only after the result set and statement are closed.
		return PlantProcessExport.write(plantProcess, folderSetting, prefix, lines);
	}

	/**
	 * Takes a snapshot of the plant's production process buffers: per active buffer, the items in it now (in, not out
	 * yet, UNIQUEITEMBUFFERINFO), stored in PRODPROCBUFFERSNAPSHOT with the time of the run.
	 */
	public void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		// A buffer with no item in it still gets a row, since the count subquery answers 0. The
		// buffer's ACTIVE flag is the text Y, unlike the numeric ACTIVE of PLANTPROCESS.
		update("insert into PRODPROCBUFFERSNAPSHOT (PRODPROCBUFFERSNAPSHOT_ID, PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, ITEMSINBUFFER, SNAPSHOTTIME, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select PRODPROCBUFFERSNAPSHOT_SEQ.nextval, B.PRODUCTIONPROCESSBUFFER_ID, B.PLANT_ID, (select count(*) from UNIQUEITEMBUFFERINFO I"
				+ " where I.PRODUCTIONPROCESSBUFFER_ID = B.PRODUCTIONPROCESSBUFFER_ID and I.TIMEIN is not null and I.TIMEOUT is null), CURRENT_TIMESTAMP, ?, CURRENT_TIMESTAMP"
				+ " from PRODUCTIONPROCESSBUFFER B where B.PLANT_ID = ? and B.ACTIVE = ?", plantProcess.getSystemUserID(), plantProcess.getPlant().getID(), "Y");
	}

	/**
	 * Whether a status quo process (a process code that StatusQuoScheduledProcess runs) of a plant of the invoice
	 * job's business units is running (status 1), which the job waits for; false for a job that uses the old status
	 * quo, whose lines the job makes itself.
	 */
	public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldStatusQuo) throws ServerArchipelException {
		if (useOldStatusQuo) {
			return false;
		}
		// The bind values follow the placeholders: the job ID, ACTIVE = 1, STATUS = 1, then the 18
		// process codes that fill the in list.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(invoiceJob.getID(), 1, 1));
		values.addAll(Arrays.asList(STATUS_QUO_PROCESSES));
		return selectLong("select count(*) from PLANTPROCESS P, BUSINESSUNIT B, INVOICEJOBBUSINESSUNIT J"
				+ " where J.INVOICEJOB_ID = ? and B.BUSINESSUNIT_ID = J.BUSINESSUNIT_ID and P.PLANT_ID = B.PLANT_ID and P.ACTIVE = ? and P.STATUS = ?"
				+ " and P.PROCESS_ID in (" + getParams(STATUS_QUO_PROCESSES.length) + ")", 0L, values.toArray()) > 0;
	}

	/**
	 * Fills the size ratio of the plant (SIZERATIO): per product, the share of each size among the garments of the
	 * plant's business units, in percent; the plant's ratios of an earlier run are replaced.
	 */
	public void processFillSizeRatio(long plantID, long plantProcessID) throws SQLException, ServerArchipelException {
		// The plant's old ratios are deleted first, so each run replaces them instead of adding to
		// them.
		update("delete from SIZERATIO where PLANT_ID = ?", plantID);
		// RATIO is round(100 * garments of the size / all garments of the product in the plant,
		// 2), e.g. 50 of 200 gives 25.00. Garments without a size count in the total but form no
		// group, so with 20 of 200 unsized, that product's ratios add up to 90. Bind values:
		// plant, 100, plant, 2, plant.
		update("insert into SIZERATIO (SIZERATIO_ID, PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, RATIO, TIMESTAMP) select SIZERATIO_SEQ.nextval, ?, R.PRODUCT_ID,"
				+ " R.SIZEDEFINITION_ID, R.RATIO, CURRENT_TIMESTAMP from (select U.PRODUCT_ID, U.SIZEDEFINITION_ID, round(cast(? as NUMBER) * count(*) / (select count(*) from UNIQUEITEM A"
				+ " join BUSINESSUNIT AB on AB.BUSINESSUNIT_ID = A.BUSINESSUNIT_ID where AB.PLANT_ID = ? and A.PRODUCT_ID = U.PRODUCT_ID), ?) RATIO from UNIQUEITEM U"
				+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = U.BUSINESSUNIT_ID where B.PLANT_ID = ? and U.SIZEDEFINITION_ID is not null"
				+ " group by U.PRODUCT_ID, U.SIZEDEFINITION_ID) R", plantID, 100, plantID, 2, plantID);
	}

	/**
	 * Moves the delivery variations that are not processed and whose delivery date has passed to today, so that the
	 * next delivery takes them: those at the distribution points of the customers of the plant process's plant.
	 */
	public void processUpdateDeliveryDate(long plantProcessID) throws SQLException, ServerArchipelException {
		// Only rows with a delivery date before today move; today's rows and processed rows stay.
		// E.g. an unprocessed variation dated yesterday gets today's date. The plant process ID is
		// bound last, for the fragment's placeholder.
		int moved = update("update DELIVERYVARIATIONS set DELIVERYDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where PROCESSED = ? and DELIVERYDATE < ?"
				+ " and DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID" + DISTRIBUTION_POINTS_OF_PLANT + ")",
				ABSUtil.getTruncSysdate(), "N", ABSUtil.getTruncSysdate(), plantProcessID);
		logger.info(moved + " delivery variations moved to today");
	}

	/**
	 * The scrutiny of the plant's garments in circulation: each garment of a customer of the plant's business units
	 * that has been out longer than the days of the setting SCRUTINYDAYS since its last issue is
	 * written, one line a garment: id code;customer number;product code;last issue date, into a file SCRUTINY_... in the
	 * folder of the setting scrutiny.folder (server.properties).
	 */
	public void processScrutiny(long plantID, long plantProcessID) throws SQLException, ServerArchipelException {
		// Garments whose last issue is before today minus these days are listed. E.g. with 30
		// days, a garment issued 31 days ago is listed and one issued 30 days ago is not. Only
		// garments with a distribution point count as in circulation.
		int days = AppServer.getIntSettingValue("SCRUTINYDAYS");
		ArrayList<String> lines = new ArrayList<String>();
		lines.addAll(queryObjects("select U.IDCODE, C.CUSTOMERNUMBER, P.CODE, U.LASTISSUEDATE from UNIQUEITEM U"
				+ " join CUSTOMER C on C.CUSTOMER_ID = U.CUSTOMER_ID join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " where B.PLANT_ID = ? and U.DISTRIBUTIONPOINT_ID is not null and U.LASTISSUEDATE < ? order by C.CUSTOMERNUMBER, U.IDCODE",
				rs -> rs.getString(1) + ";" + rs.getString(2) + ";" + rs.getString(3) + ";" + rs.getDate(4), plantID,
				ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -days)));
		PlantProcessExport.write("scrutiny.folder", "export", PlantProcessExport.fileName("SCRUTINY", plantID), lines);
	}

	/**
	 * Adds the delivery variations (ordered deliveries) that are not processed to the packing note that already exists
	 * for their distribution point and delivery date, not invoiced yet, of a business unit of the plant: each becomes
	 * a line of the note and is marked processed.
	 */
	public void processAddORDVToExistingPN(long plantID) throws SQLException, ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> variations = new ArrayList<long[]>();
		try {
			// When several open packing notes share the distribution point and date, min picks the
			// one with the lowest ID. Only notes without an invoice header and variations without
			// a packing note are paired.
			stmt = Transaction.getConnection().prepareStatement("select DV.DELIVERYVARIATIONS_ID, min(PN.PACKINGNOTE_ID) from DELIVERYVARIATIONS DV join PACKINGNOTE PN"
					+ " on PN.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID and PN.DELIVERYDATE = DV.DELIVERYDATE join BUSINESSUNIT B on B.BUSINESSUNIT_ID = PN.PROCESSBU_ID"
					+ " where B.PLANT_ID = ? and DV.PROCESSED = ? and DV.PACKINGNOTE_ID is null and PN.INVOICEHEADER_ID is null"
					+ " group by DV.DELIVERYVARIATIONS_ID order by DV.DELIVERYVARIATIONS_ID");
			stmt.setLong(1, plantID);
			stmt.setString(2, "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				variations.add(new long[] { rs.getLong(1), rs.getLong(2) });
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		// All pairs are read and the cursor is closed before any row is written, so the inserts
		// and updates below never change rows under an open result set.
		for (long[] variation : variations) {
			// The line ID is taken before the insert because it is also stored on the variation.
			long lineID = getTableNextID("PACKINGNOTELINE");
			// The variation's AMOUNT becomes the line's amount to be delivered, with 0 delivered
			// so far.
			update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT,"
					+ " SYSTEMUSER_ID, TIMESTAMP) select ?, ?, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, ?, SYSTEMUSER_ID, CURRENT_TIMESTAMP"
					+ " from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?", lineID, variation[1], 0, variation[0]);
			// Setting PROCESSED to Y and the note ID takes the variation out of the select's
			// conditions, so a later run does not add it again.
			update("update DELIVERYVARIATIONS set PACKINGNOTE_ID = ?, PACKINGNOTELINE_ID = ?, PROCESSED = ?, TIMESTAMP = CURRENT_TIMESTAMP where DELIVERYVARIATIONS_ID = ?",
					variation[1], lineID, "Y", variation[0]);
		}
	}

	/**
	 * Completes the cleanroom batches of the plant process's plant (those with a row of a distribution point of a
	 * customer of the plant) left open before today, as the batch details dialog's autocomplete does: the counts out of
	 * each of their rows are completed and the batch is marked autocompleted.
	 */
	public void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		// Open batches are those with a status below STATUS_AUTOCOMPLETED and a TIMESTAMP before
		// the start of today; the fragment's placeholder takes the plant process ID. IDs come back
		// as objects and are read through Number, so any numeric JDBC type works.
		for (Object batchID : selectColumn("select CLEANROOMBATCH_ID from CLEANROOMBATCH where BATCHSTATUS < ? and TIMESTAMP < ? and CLEANROOMBATCH_ID in"
				+ " (select CD.CLEANROOMBATCH_ID from CLEANROOMBATCHDETAIL CD where CD.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID"
				+ DISTRIBUTION_POINTS_OF_PLANT + ")) order by CLEANROOMBATCH_ID", CleanroomBatch.STATUS_AUTOCOMPLETED, ABSUtil.getTruncSysdate(), plantProcess.getID())) {
			long cleanroomBatchID = ((Number) batchID).longValue();
			for (Object detailID : selectColumn("select CLEANROOMBATCHDETAIL_ID from CLEANROOMBATCHDETAIL where CLEANROOMBATCH_ID = ?", cleanroomBatchID)) {
				pdCleanroomBatch.autocompleteCountOut(((Number) detailID).longValue());
			}
			// The batch is marked only after every one of its rows has been completed.
			pdCleanroomBatch.updateBatchStatus(cleanroomBatchID, CleanroomBatch.STATUS_AUTOCOMPLETED);
		}
	}

	/**
	 * Determines the slow and fast movers (SLOWFASTMOVER): per product and size, the pieces delivered on the packing
	 * notes of the last four weeks; a product and size delivered more than the average of all is a fast mover (F), the
	 * others slow movers (S). The movers of an earlier run are replaced.
	 */
	public void processDetermineSlowFastMovers(long plantProcessID) throws SQLException, ServerArchipelException {
		// Four weeks back from the start of today; the select includes that day.
		Date since = ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -28);
		// All rows are deleted, not only one plant's, so the table holds the result of the latest
		// run alone.
		update("delete from SLOWFASTMOVER");
		// A product and size is F only when its total is strictly above the average of all totals.
		// E.g. totals 10, 20 and 60 average 30, so 60 is F and 10 and 20 are S; a total equal to
		// the average is S. Bind values: since, F, S, since.
		update("insert into SLOWFASTMOVER (SLOWFASTMOVER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DELIVERED, MOVER, TIMESTAMP) select SLOWFASTMOVER_SEQ.nextval, M.*,"
				+ " CURRENT_TIMESTAMP from (select D.PRODUCT_ID, D.SIZEDEFINITION_ID, D.DELIVERED, case when D.DELIVERED > (select avg(A.DELIVERED) from (select"
				+ " sum(L.DELIVEREDAMOUNT) DELIVERED from PACKINGNOTELINE L join PACKINGNOTE N on N.PACKINGNOTE_ID = L.PACKINGNOTE_ID where N.DELIVERYDATE >= ?"
				+ " group by L.PRODUCT_ID, L.SIZEDEFINITION_ID) A) then ? else ? end from (select L.PRODUCT_ID, L.SIZEDEFINITION_ID, sum(L.DELIVEREDAMOUNT) DELIVERED"
				+ " from PACKINGNOTELINE L join PACKINGNOTE N on N.PACKINGNOTE_ID = L.PACKINGNOTE_ID where N.DELIVERYDATE >= ?"
				+ " group by L.PRODUCT_ID, L.SIZEDEFINITION_ID) D) M", since, "F", "S", since);
	}

	/**
	 * Fills the weight-based delivery history (WEIGHTDELIVERYHISTORY): per customer and delivery date, the weight of
	 * the pieces delivered on the packing notes of the plant's business units (pieces times the product's weight),
	 * for the notes changed since the last finished run of the plant process; a day filled before is filled again.
	 */
	public void processFillWeightBasedDeliveryHistory(long plantID, long systemUserID, long plantProcessID) throws SQLException, ServerArchipelException {
		// Selects the plant's packing notes stamped after the last run; it is used in both
		// statements, so each use binds the plant and the run time.
		String notes = " from PACKINGNOTE N join BUSINESSUNIT B on B.BUSINESSUNIT_ID = N.PROCESSBU_ID where B.PLANT_ID = ? and N.TIMESTAMP > ?";
		Timestamp lastRun = PlantProcessExport.lastFinishedRun(plantProcessID);
		// The changed days are deleted first, so refilling a day replaces its weight instead of
		// adding a second row.
		update("delete from WEIGHTDELIVERYHISTORY where PLANT_ID = ? and (CUSTOMER_ID, DELIVERYDATE) in (select N.CUSTOMER_ID, N.DELIVERYDATE" + notes + ")",
				plantID, plantID, lastRun);
		// WEIGHT sums pieces times product weight for each selected customer and date, e.g. 10
		// pieces of weight 0.5 and 4 pieces of weight 2 give 13.
		update("insert into WEIGHTDELIVERYHISTORY (WEIGHTDELIVERYHISTORY_ID, PLANT_ID, CUSTOMER_ID, DELIVERYDATE, WEIGHT, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select WEIGHTDELIVERYHISTORY_SEQ.nextval, ?, W.*, ?, CURRENT_TIMESTAMP from (select N.CUSTOMER_ID, N.DELIVERYDATE, sum(L.DELIVEREDAMOUNT * P.WEIGHT)"
				+ " from PACKINGNOTE N join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID where"
				+ " (N.CUSTOMER_ID, N.DELIVERYDATE) in (select N.CUSTOMER_ID, N.DELIVERYDATE" + notes + ") group by N.CUSTOMER_ID, N.DELIVERYDATE) W",
				plantID, systemUserID, plantID, lastRun);
	}

	/**
	 * Imports the stock counts of the PERL hand-held terminals, an outside system: the files PERL*.txt in the folder of
	 * the setting perl.folder (server.properties), in the form of the hand-held terminals' counts (HHTImportExport).
	 */
	public void processImportPERLStockCounts(long plantID) throws SQLException, ServerArchipelException {
		Main.getBean(HHTImportExport.class).importCounts("perl.folder", "PERL");
	}

	/**
	 * Checks the delivery efficiency of the customers of the plant's business units over the last seven days: per
	 * customer the pieces delivered and to be delivered on its packing notes, and the delivered share in percent,
	 * written, one line a customer: customer number;delivered;to be delivered;percent, into a file EFFICIENCY_... in the
	 * folder of the setting efficiency.folder (server.properties).
	 */
	public void processDeliveryEfficiencyCheck(long plantID) throws SQLException, ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMERNUMBER, sum(L.DELIVEREDAMOUNT), sum(L.TOBEDELIVEREDAMOUNT) from PACKINGNOTE N"
					+ " join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID join CUSTOMER C on C.CUSTOMER_ID = N.CUSTOMER_ID"
					+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where B.PLANT_ID = ? and N.DELIVERYDATE >= ?"
					+ " group by C.CUSTOMERNUMBER order by C.CUSTOMERNUMBER");
			stmt.setLong(1, plantID);
			// Seven days back from the start of today; the select includes that day.
			stmt.setDate(2, ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -7));
			rs = stmt.executeQuery();
			while (rs.next()) {
				long delivered = rs.getLong(2);
				long toBeDelivered = rs.getLong(3);
				// The percent uses whole-number division, e.g. 45 delivered of 60 gives 75; with
				// nothing to be delivered it is 100. SQL NULL sums read as 0.
				lines.add(rs.getLong(1) + ";" + delivered + ";" + toBeDelivered + ";" + (toBeDelivered > 0 ? delivered * 100 / toBeDelivered : 100));
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		PlantProcessExport.write("efficiency.folder", "export", PlantProcessExport.fileName("EFFICIENCY", plantID), lines);
	}

	/** Charges the products delivered in the last seven days to their customers (chargeToProduct). */
	public void processChargeToProductWeekly(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		chargeToProduct(plantProcess, 7);
	}

	/** Charges the products delivered yesterday to their customers (chargeToProduct). */
	public void processChargeToProductDaily(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		chargeToProduct(plantProcess, 1);
	}

	/**
	 * Charges the special charges of the products (PRODUCTFINMETHODSPECIALCHARGE, per delivered piece) delivered in the
	 * days before today on the packing notes of the plant's business units to their customers: per customer and
	 * special charge a miscellaneous charge (MISCELLANEOUSCHARGE) of the pieces, at the customer's price of the charge.
	 */
	private void chargeToProduct(PlantProcess plantProcess, int days) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// Counts pieces from today minus days up to, but not including, today, so days 1 is
		// yesterday only and days 7 the seven days before today. The price is the customer's
		// highest price for the charge, or 0 when there is none. AMOUNT is pieces times price,
		// e.g. 12 pieces at 1.50 give 18.00. Only groups with more than 0 pieces are charged. Bind
		// order: creation date, 0 for STATUS, user, default price 0, Y, plant, from, to, 0.
		update("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, CREATIONDATE, DESCRIPTION, QUANTITY, PRICE, AMOUNT, STATUS,"
				+ " SYSTEMUSER_ID, TIMESTAMP) select MISCELLANEOUSCHARGE_SEQ.nextval, M.CUSTOMER_ID, M.PROCESSBU_ID, ?, M.CODE, M.PIECES, M.PRICE, M.PIECES * M.PRICE, ?, ?,"
				+ " CURRENT_TIMESTAMP from (select N.CUSTOMER_ID, N.PROCESSBU_ID, S.CODE, sum(L.DELIVEREDAMOUNT) PIECES, coalesce((select max(CP.PRICE) from"
				+ " CUSTOMERSPECIALCHARGEPRICE CP where CP.CUSTOMER_ID = N.CUSTOMER_ID and CP.SPECIALCHARGE_ID = S.SPECIALCHARGE_ID), ?) PRICE from PACKINGNOTE N"
				+ " join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID join BUSINESSUNIT B on B.BUSINESSUNIT_ID = N.PROCESSBU_ID"
				+ " join PRODUCTFINMETHODSPECIALCHARGE PC on PC.PRODUCT_ID = L.PRODUCT_ID and PC.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID and PC.PERDELIVEREDPIECE = ?"
				+ " join SPECIALCHARGE S on S.SPECIALCHARGE_ID = PC.SPECIALCHARGE_ID where B.PLANT_ID = ? and N.DELIVERYDATE >= ? and N.DELIVERYDATE < ?"
				+ " group by N.CUSTOMER_ID, N.PROCESSBU_ID, S.SPECIALCHARGE_ID, S.CODE having sum(L.DELIVEREDAMOUNT) > ?) M", today, 0, plantProcess.getSystemUserID(), 0, "Y",
				plantProcess.getPlant().getID(), ABSUtil.getDatePlusDays(today, -days), today, 0);
	}
}
