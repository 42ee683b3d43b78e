/*
 * Reads UNIQUEITEMLOSS rows into UniqueItemLoss objects and marks them invoiced. SELECT and read
 * share one column order, used both by loadInfo through LOAD and by the invoicing query.
 * getUniqueItemLossToInvoice splits the open losses by invoice line type. setLinesInvoiced then
 * stamps the invoice header on each loss so that the query does not pick it again.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The pool items a customer lost (table UNIQUEITEMLOSS; LOSSSTATUS 1 lost, 2 found again): a loss is charged once
 * (INVOICEHEADER_ID) and, when the item is found again, credited once (CREDITINVOICEHEADER_ID).
 */
@Repository
public class PDUniqueItemLoss extends PersistenceDelegate<UniqueItemLoss> implements IPDUniqueItemLoss {

	/** The invoice line types of a loss charged to the pool and of a loss credited. */
	private static final int LOSS_POOL = 37;
	private static final int LOSS_CREDIT = 38;

	/**
	 * read uses this column order by index; a column added here must be added there at the same
	 * place.
	 */
	private static final String SELECT = "select UNIQUEITEMLOSS_ID, COSTCENTER_ID, PROCESSBU_ID, LOSSAMOUNT, CREDITAMOUNT, LOSSSTATUS, SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMLOSS";

	public PDUniqueItemLoss() {
		// LOAD is the query loadInfo is handed, and its one placeholder is bound to the loss ID.
		LOAD = SELECT + " where UNIQUEITEMLOSS_ID = ?";
	}

	private static void read(ResultSet rs, UniqueItemLoss loss) throws SQLException {
		loss.setID(rs.getLong(1));
		loss.setCostCenterID(rs.getLong(2));
		loss.setProcessBuID(rs.getLong(3));
		loss.setLossAmount(rs.getDouble(4));
		loss.setCreditAmount(rs.getDouble(5));
		loss.setLossStatus(rs.getInt(6));
		loss.setSystemUserID(rs.getLong(7));
		loss.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemLoss loss, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemLoss.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemLoss loss, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemLoss.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemLoss loss) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, loss.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, loss);
		} finally {
			// Only the result set is closed here, because the statement came from the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemLoss.getCollection");
	}

	/**
	 * Key the invoice line type (Integer): 37 the losses not charged yet, 38 the losses found again and not credited
	 * yet; up to the end date, and with lossForPoolMethod 1 only from the start date on.
	 */
	public HashMap getUniqueItemLossToInvoice(long customerID, Date startDate, Date endDate, int lossForPoolMethod) throws ServerArchipelException {
		HashMap<Integer, ArrayList<UniqueItemLoss>> lossesPerLineType = new HashMap<Integer, ArrayList<UniqueItemLoss>>();
		// Both keys are present even when no loss matches, so callers get empty lists, not null.
		lossesPerLineType.put(LOSS_POOL, new ArrayList<UniqueItemLoss>());
		lossesPerLineType.put(LOSS_CREDIT, new ArrayList<UniqueItemLoss>());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Status 1 without an invoice header is a loss to charge. Status 2 needs a charge and
			// no credit yet, so an item found again before it was ever charged is never credited.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and LOSSDATE <= ?"
					+ (lossForPoolMethod == 1 ? " and LOSSDATE >= ?" : "")
					+ " and ((LOSSSTATUS = ? and INVOICEHEADER_ID is null) or (LOSSSTATUS = ? and CREDITINVOICEHEADER_ID is null and INVOICEHEADER_ID is not null))"
					+ " order by LOSSDATE, UNIQUEITEMLOSS_ID");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, endDate);
			// The start date placeholder follows the end date only with method 1, so the binding
			// index must follow the same condition.
			if (lossForPoolMethod == 1) {
				stmt.setDate(index++, startDate);
			}
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemLoss loss = new UniqueItemLoss();
				read(rs, loss);
				// For example, a row with status 1 goes to the 37 list and one with status 2 to
				// the 38 list; both lists keep the loss date order of the query.
				lossesPerLineType.get(loss.getLossStatus() == 1 ? LOSS_POOL : LOSS_CREDIT).add(loss);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// After a handled SQL error, the map holds the losses read before it.
		return lossesPerLineType;
	}

	public void setLinesInvoiced(ArrayList uniqueItemLosses, long invoiceHeaderID, boolean pool) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// pool picks the charge column and otherwise the credit column; both are fixed names,
			// and every loss in the list gets the same header.
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMLOSS set " + (pool ? "INVOICEHEADER_ID" : "CREDITINVOICEHEADER_ID")
					+ " = ? where UNIQUEITEMLOSS_ID = ?");
			for (Object loss : uniqueItemLosses) {
				stmt.setLong(1, invoiceHeaderID);
				stmt.setLong(2, ((UniqueItemLoss) loss).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
