/*
 * Reads and updates fixed garment data in UNIQUEITEMFIXEDINFO with statements on the current
 * Transaction's connection. Each method prepares its statement, binds the values, runs it and
 * closes it in a finally block, and SQL errors go to ExceptionHandlerServer. The loss methods
 * reach the garments of a wearer inventory line through UNIQUEITEMNONPOOL, matching
 * UNIQUEITEMNONPOOL_ID against UNIQUEITEM_ID. The same selection is used both for reading a loss
 * charge and for setting it.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * A labelled garment's fixed data (UNIQUEITEMFIXEDINFO, one row a UNIQUEITEM_ID): the loss invoice line that charged
 * the garments of a wearer's inventory line (UNIQUEITEMNONPOOL) and the date it was charged, the stock room location
 * the garment is on.
 */
@Repository
public class PDUniqueItemFixedInfo extends PersistenceDelegate<UniqueItemFixedInfo> implements IPDUniqueItemFixedInfo {

	/** The garments of the inventory line that no loss line charged yet. */
	private static final String UPDATE_LOSS = "update UNIQUEITEMFIXEDINFO set LOSSINVOICELINE_ID = ?, LOSSCHARGEDATE = ? where LOSSINVOICELINE_ID is null"
			+ " and UNIQUEITEM_ID in (select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)";

	@Override
	public long create(PreparedStatement stmt, UniqueItemFixedInfo fixedInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemFixedInfo fixedInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemFixedInfo fixedInfo) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.getCollection");
	}

	public void updateLastIssueDate(long uniqueItemFixedInfoID, Date lastIssueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.updateLastIssueDate");
	}

	public void updateLossChargeDate(long uniqueItemFixedInfoID, Date lossChargeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.updateLossChargeDate");
	}

	/** Puts the garment on the stock room location (-1: on none). */
	public void updateStockRoomLocation(long uniqueItemFixedInfoID, long stockRoomLocationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMFIXEDINFO set STOCKROOMLOCATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP"
					+ " where UNIQUEITEMFIXEDINFO_ID = ?");
			// -1 stores a database null rather than a location ID, so no real location may use
			// that ID.
			if (stockRoomLocationID == -1) {
				stmt.setNull(1, Types.NUMERIC);
			} else {
				stmt.setLong(1, stockRoomLocationID);
			}
			// Every change also records the session's system user and the current timestamp.
			stmt.setLong(2, getSysUserID());
			stmt.setLong(3, uniqueItemFixedInfoID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The fixed data of the garment of the wearer inventory line that was charged
	 * for loss, with the date it was charged; ID -1 when its garments were charged on several dates, null when none was.
	 */
	public PersistentObject getUniqueItemForLossCharge(long wearerInventoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// count(distinct LOSSCHARGEDATE) decides the result: garments charged on two dates
			// give 2 and the -1 marker, while one date gives the lowest charged UNIQUEITEM_ID with
			// that date. An aggregate without group by always returns a row, so a line with no
			// charged garment shows as a count of 0.
			stmt = Transaction.getConnection().prepareStatement("select count(distinct LOSSCHARGEDATE), min(UNIQUEITEM_ID), min(LOSSCHARGEDATE) from UNIQUEITEMFIXEDINFO"
					+ " where LOSSCHARGEDATE is not null and UNIQUEITEM_ID in (select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)");
			stmt.setLong(1, wearerInventoryID);
			rs = stmt.executeQuery();
			if (!rs.next() || rs.getInt(1) == 0) {
				return null;
			}
			if (rs.getInt(1) > 1) {
				// The marker carries no date, because no single date applies.
				return new UniqueItemFixedInfo(-1);
			}
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(rs.getLong(2));
			fixedInfo.setLossChargeDate(rs.getDate(3));
			return fixedInfo;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void updateRewashEmployeeID(long uniqueItemFixedInfoID, long rewashEmployeeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.updateRewashEmployeeID");
	}

	/**
	 * The garments of each wearer inventory line are given the line's loss invoice line, charged on its loss charge
	 * date; in a periodical run (lossDateIsLastDayOfMonth) on the last day of that date's month.
	 */
	public void updateLossInvoiceLine(ArrayList wearerInventories, boolean lossDateIsLastDayOfMonth) throws ServerArchipelException {
		// A null date makes each inventory line use its own loss charge date.
		updateLossInvoiceLine(wearerInventories, null, lossDateIsLastDayOfMonth);
	}

	/** As updateLossInvoiceLine(wearerInventories, flag), charged on lossChargeDate where one is given. */
	public void updateLossInvoiceLine(ArrayList wearerInventories, Date lossChargeDate, boolean lossDateIsLastDayOfMonth) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Prepared once and rebound for each inventory line.
			stmt = Transaction.getConnection().prepareStatement(UPDATE_LOSS);
			for (Object element : wearerInventories) {
				WearerInventory wearerInventory = (WearerInventory) element;
				// Lines with no loss invoice line are skipped, so their garments keep whatever
				// LOSSINVOICELINE_ID they already have.
				if (wearerInventory.getLossChargeInvoiceLine() == null) {
					continue;
				}
				// A given date overrides every line's own date.
				Date chargeDate = lossChargeDate != null ? lossChargeDate : wearerInventory.getLossChargeDate();
				stmt.setLong(1, wearerInventory.getLossChargeInvoiceLine().getID());
				if (chargeDate == null) {
					// Without any date the invoice line is still set, with a null charge date.
					stmt.setNull(2, Types.DATE);
				} else {
					// ABSUtil.getDateLastDayOfMonth moves the date to the end of its month, so a
					// mid-month charge date is stored as that month's last day.
					stmt.setDate(2, lossDateIsLastDayOfMonth ? ABSUtil.getDateLastDayOfMonth(chargeDate) : chargeDate);
				}
				stmt.setLong(3, wearerInventory.getID());
				// UPDATE_LOSS only touches garments with no loss invoice line yet, so running this
				// again for a line already charged leaves its garments and their dates unchanged.
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public boolean checkOutOfService(long uniqueItemFixedInfoID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFixedInfo.checkOutOfService");
	}
}
