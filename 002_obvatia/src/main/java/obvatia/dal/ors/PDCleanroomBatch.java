/*
 * Maps CLEANROOMBATCH rows to CleanroomBatch. readColumns and bindColumns, overridden from
 * PDTable, turn a batch to and from its four columns. CLEANROOMBATCHDETAIL is reached with this
 * class's own SQL. Details are joined up to their distribution point, department and customer for
 * display. Counts and scans change through single-row updates that also stamp the current system
 * user and time. addScanOut first finds the detail row for a scanned item and then raises its
 * scans out, and addUniqueItemFlag writes a flag row for the item with a given ID code.
 */
package obvatia.dal.ors;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The cleanroom batches (CLEANROOMBATCH) and the counts and scans of each distribution point of a batch (CLEANROOMBATCHDETAIL). */
@Repository
public class PDCleanroomBatch extends PDTable<CleanroomBatch> implements IPDCleanroomBatch {

	/**
	 * The last column counts the point's standard deliveries marked 'Y' for sterile; its mark
	 * comes first, so criteria marks bound later start at 2.
	 */
	private static final String SELECT_DETAILS = "select D.CLEANROOMBATCHDETAIL_ID, D.CLEANROOMBATCH_ID, D.CUSTOMERRELATED, D.COUNTIN, D.COUNTOUT, D.SCANIN, D.SCANOUT, "
			+ "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, DE.DEPARTMENT_ID, DE.DEPARTMENTNUMBER, DE.DESCRIPTION, "
			+ "DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, "
			+ "(select count(*) from STANDARDDELIVERY SD where SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and SD.DELIVERSTERILE = ?) "
			+ "from CLEANROOMBATCHDETAIL D, DISTRIBUTIONPOINT DP, DEPARTMENT DE, CUSTOMER C "
			+ "where DP.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = DE.CUSTOMER_ID";

	/**
	 * The last four column names match the order in which readColumns reads and bindColumns binds
	 * the fields.
	 */
	public PDCleanroomBatch() {
		super("CLEANROOMBATCH", "BATCHNUMBER", "BATCHNUMBER", "BATCHSTATUS", "WASHINGPROCESS_ID", "REPAIRBATCH");
	}

	@Override
	protected CleanroomBatch newRow(long id) {
		return new CleanroomBatch(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CleanroomBatch po) throws SQLException {
		// Reads from the index it is given and answers the next free one, so the field order here
		// must follow the constructor's columns.
		po.setCleanRoomBatchNumber(rs.getInt(index++));
		po.setBatchStatus(rs.getInt(index++));
		long washingProcessID = rs.getLong(index++);
		// A null WASHINGPROCESS_ID leaves the batch without a washing process rather than giving
		// it one with id 0.
		po.setWashingProcess(rs.wasNull() ? null : new WashingProcess(washingProcessID));
		// REPAIRBATCH holds 1 for a repair batch; any other value reads as false.
		po.setRepairBatch(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CleanroomBatch po) throws SQLException {
		stmt.setInt(index++, po.getBatchNumber());
		stmt.setInt(index++, po.getBatchStatus());
		setID(stmt, index++, po.getWashingProcess());
		// Written as 1 or 0, the form that readColumns reads back.
		stmt.setInt(index++, po.isRepairBatch() ? 1 : 0);
		return index;
	}

	public ArrayList<DTOCleanroomBatch> getCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOCleanroomBatch> batches = new ArrayList<DTOCleanroomBatch>();
		// Only id, batch number and status reach the client; the washing process and repair flag
		// are left out.
		for (Object batch : getCollection(sc)) {
			CleanroomBatch cleanroomBatch = (CleanroomBatch) batch;
			batches.add(new DTOCleanroomBatch(cleanroomBatch.getID(), cleanroomBatch.getBatchNumber(), cleanroomBatch.getBatchStatus()));
		}
		return batches;
	}

	public ArrayList<DTOCleanroomBatchDetails> getCleanroomBatchDetails(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCleanroomBatchDetails> al = new ArrayList<DTOCleanroomBatchDetails>();
		try {
			// Null when the criteria give no condition; in that case no criteria marks are bound
			// either.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT_DETAILS + (where == null ? "" : " and (" + where + ")")
					+ " order by C.CUSTOMERNUMBER, DE.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER");
			stmt.setString(1, "Y");
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCleanroomBatchDetails details = new DTOCleanroomBatchDetails();
				details.setID(rs.getLong(1));
				details.setCleanroomBatchID(rs.getLong(2));
				details.setCustomerRelated(rs.getInt(3));
				details.setCountIn(rs.getInt(4));
				details.setCountOut(rs.getInt(5));
				details.setScanIn(rs.getInt(6));
				details.setScanOut(rs.getInt(7));
				// Example: count in 10, count out 8, scans in 2 and scans out 1 give a difference
				// of 3.
				details.setDiff(details.getCountIn() - details.getCountOut() + details.getScanIn() - details.getScanOut());
				details.setCustomerID(rs.getLong(8));
				details.setCustomerNumber(rs.getInt(9));
				details.setCustomerName(rs.getString(10));
				details.setDepartmentID(rs.getLong(11));
				details.setDepartmentNo(rs.getInt(12));
				details.setDepartmentName(rs.getString(13));
				details.setConsPointID(rs.getLong(14));
				details.setConsPointNo(rs.getInt(15));
				details.setConsPointName(rs.getString(16));
				// Sterilization is required when the point has at least one sterile standard
				// delivery.
				details.setSterilizationRequired(rs.getInt(17) > 0);
				al.add(details);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void updateBatchStatus(long cleanroomBatchID, int batchStatus) throws ServerArchipelException {
		update("update CLEANROOMBATCH set BATCHSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CLEANROOMBATCH_ID = ?",
				batchStatus, getSysUserID(), cleanroomBatchID);
	}

	public void updateCountOut(long cleanroomBatchDetailID, int countOut) throws ServerArchipelException {
		update("update CLEANROOMBATCHDETAIL set COUNTOUT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CLEANROOMBATCHDETAIL_ID = ?",
				countOut, getSysUserID(), cleanroomBatchDetailID);
	}

	public void autocompleteCountOut(long cleanroomBatchDetailID) throws ServerArchipelException {
		// Only ever raises count out. Example: count in 10, scans in 2 and scans out 1 give 11; a
		// count out of 9 becomes 11, while one of 12 stays, and its user and time then stay
		// unchanged too.
		update("update CLEANROOMBATCHDETAIL set COUNTOUT = COUNTIN + SCANIN - SCANOUT, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP "
				+ "where CLEANROOMBATCHDETAIL_ID = ? and COUNTIN + SCANIN - SCANOUT > COUNTOUT", getSysUserID(), cleanroomBatchDetailID);
	}

	public void updateSterilizationDate(long cleanroomBatchDetailID, Date sterilizationDate) throws ServerArchipelException {
		update("update CLEANROOMBATCHDETAIL set STERILIZATIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CLEANROOMBATCHDETAIL_ID = ?",
				sterilizationDate, getSysUserID(), cleanroomBatchDetailID);
	}

	public Date getSterilizationDate(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The maximum over all rows of the batch and point; it is null when there is no row or
			// none has a date.
			stmt = Transaction.getConnection().prepareStatement("select max(STERILIZATIONDATE) from CLEANROOMBATCHDETAIL where CLEANROOMBATCH_ID = ? and DISTRIBUTIONPOINT_ID = ?");
			stmt.setLong(1, cleanroomBatchID);
			stmt.setLong(2, distributionPointID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public boolean isDeliveredSterile(long customerID) throws ServerArchipelException {
		// True when any distribution point of the customer has at least one standard delivery
		// marked 'Y' for sterile.
		return selectLong("select count(*) from STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT DE where DE.CUSTOMER_ID = ? and SD.DELIVERSTERILE = ? "
				+ "and DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID", 0L, customerID, "Y") > 0;
	}

	public boolean addScanOut(long cleanroomBatchID, String idCode, long distributionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long detailID;
		try {
			// -1 means no point was given, so the row is looked up through the item's customer
			// instead.
			if (distributionPointID != -1) {
				// Here the row is picked by batch and point; the ID code must still match some
				// unique item for a row id to come back.
				stmt = Transaction.getConnection().prepareStatement("select min(D.CLEANROOMBATCHDETAIL_ID) from CLEANROOMBATCHDETAIL D, UNIQUEITEM U "
						+ "where D.CLEANROOMBATCH_ID = ? and D.DISTRIBUTIONPOINT_ID = ? and U.IDCODE = ?");
				stmt.setLong(2, distributionPointID);
			} else {
				stmt = Transaction.getConnection().prepareStatement("select min(D.CLEANROOMBATCHDETAIL_ID) from CLEANROOMBATCHDETAIL D, DISTRIBUTIONPOINT DP, DEPARTMENT DE, UNIQUEITEM U "
						+ "where D.CLEANROOMBATCH_ID = ? and DP.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID "
						+ "and DE.CUSTOMER_ID = U.CUSTOMER_ID and U.IDCODE = ?");
			}
			// The batch is mark 1 in both queries; the ID code is mark 3 when a point is given and
			// mark 2 when it is not.
			stmt.setLong(1, cleanroomBatchID);
			stmt.setString(distributionPointID != -1 ? 3 : 2, idCode);
			rs = stmt.executeQuery();
			// min always yields one row, so the answer is read without checking next; a null min
			// means no matching row.
			rs.next();
			detailID = rs.getLong(1);
			if (rs.wasNull()) {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Runs after the select is closed; the lowest matching row id gets one more scan out.
		update("update CLEANROOMBATCHDETAIL set SCANOUT = SCANOUT + ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CLEANROOMBATCHDETAIL_ID = ?",
				1, getSysUserID(), detailID);
		return true;
	}

	public ArrayList<DTOCode> getFlags() throws ServerArchipelException {
		// Ordered by code for display.
		return queryObjects("select FLAG_ID, CODE from FLAG order by CODE", rs -> new DTOCode(rs.getLong(1), rs.getString(2)));
	}

	public boolean addUniqueItemFlag(String idCode, long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The item is found by its ID code inside the insert itself, and the flag is dated
			// with the database's current date.
			stmt = Transaction.getConnection().prepareStatement("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, DATEVALUE, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select ?, UNIQUEITEM_ID, ?, CURRENT_DATE, ?, CURRENT_TIMESTAMP from UNIQUEITEM where IDCODE = ?");
			// The id is taken from getTableNextID before the insert, one per call.
			stmt.setLong(1, getTableNextID("UNIQUEITEMFLAG"));
			stmt.setLong(2, flagID);
			stmt.setLong(3, getSysUserID());
			stmt.setString(4, idCode);
			return stmt.executeUpdate() > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(stmt);
		}
	}

}
