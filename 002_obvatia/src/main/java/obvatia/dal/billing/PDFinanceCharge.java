/*
 * Stores finance charges in FINANCECHARGE and finds the outstanding ones. The constructor sets the
 * CREATE, STORE, LOAD and REMOVE statements. create, store and loadInfo fill them through bind and
 * read, which use the column order of SELECT. A charge counts as outstanding while DATEPROCESSED
 * equals ABSUtil's maximum date. getOutstandingFinanceChargesForCustomer finds those charges, and
 * setDateProcessed replaces the date on both the beans and their rows.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The finance charges on overdue amounts (FINANCECHARGE), one per customer and cut-off date. A charge
 * is outstanding while its processing date is the maximum date; the statement or invoice that bills
 * it sets the real date.
 */
@Repository
public class PDFinanceCharge extends PersistenceDelegate<FinanceCharge> implements IPDFinanceCharge {

	/**
	 * read takes columns by fixed position (2 to 8) in this order, so the list and read must
	 * change together.
	 */
	private static final String SELECT = "select FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE, DATEPROCESSED, SYSTEMUSER_ID, TIMESTAMP from FINANCECHARGE";

	public PDFinanceCharge() {
		CREATE = "insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE, DATEPROCESSED, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(8) + ")";
		STORE = "update FINANCECHARGE set CUSTOMER_LINK_ID = ?, CUTOFFDATE = ?, AMOUNTDUE = ?, PERCENTAGE = ?, DATEPROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINANCECHARGE_ID = ?";
		LOAD = SELECT + " where FINANCECHARGE_ID = ?";
		REMOVE = "delete from FINANCECHARGE where FINANCECHARGE_ID = ?";
	}

	/**
	 * Binds the seven non-id columns and returns the next index: started at 2 it returns 9,
	 * started at 1 it returns 8, the where slot of STORE. SYSTEMUSER_ID is the caller's sysUserID
	 * and TIMESTAMP is the current time.
	 */
	private int bind(PreparedStatement stmt, int index, FinanceCharge fc, long sysUserID) throws SQLException {
		stmt.setLong(index++, fc.getCustomerLink().getID());
		stmt.setDate(index++, fc.getCutOffDate());
		stmt.setDouble(index++, fc.getAmountDue());
		stmt.setDouble(index++, fc.getPercentage());
		stmt.setDate(index++, fc.getDateProcessed());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Returns fc itself, so a new bean can be created and filled in one expression.
	 */
	private static FinanceCharge read(ResultSet rs, FinanceCharge fc) throws SQLException {
		fc.setCustomerLink(new CustomerLink(rs.getLong(2)));
		fc.setCutOffDate(rs.getDate(3));
		fc.setAmountDue(rs.getDouble(4));
		fc.setPercentage(rs.getDouble(5));
		fc.setDateProcessed(rs.getDate(6));
		fc.setSystemUserID(rs.getLong(7));
		fc.setTimestamp(rs.getTimestamp(8));
		return fc;
	}

	@Override
	public long create(PreparedStatement stmt, FinanceCharge fc, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "FINANCECHARGE");
		// The bean gets its new id before binding, so the caller's object already carries it.
		fc.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, fc, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FinanceCharge fc, long sysUserID) throws Exception {
		// bind returns 8, the id's placeholder in STORE.
		stmt.setLong(bind(stmt, 1, fc, sysUserID), fc.getID());
		// An update that touches no row, meaning the id is missing, fails with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FinanceCharge fc) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, fc.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, fc);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The latest cut-off date of the customer's finance charges, or null when it has none. */
	@Override
	public Date getMaxCutOffDateForCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// An aggregate with no matching rows still returns one row holding null, so a customer
			// without charges gets null through getDate.
			stmt = Transaction.getConnection().prepareStatement("select max(CUTOFFDATE) from FINANCECHARGE where CUSTOMER_LINK_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The customer's charges not processed yet; unless onlyThisCustomer, also those of the customers
	 * whose transactions are billed to it.
	 */
	@Override
	public ArrayList getOutstandingFinanceChargesForCustomer(long customerID, boolean onlyThisCustomer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FinanceCharge> al = new ArrayList<FinanceCharge>();
		try {
			// With onlyThisCustomer false the clause is "CUSTOMER_LINK_ID = ? or CUSTOMER_LINK_ID
			// in (delivery-to links of ARTRANSACTION rows billed to ?)". That adds the third
			// placeholder bound below. The order is oldest cut-off first, then by id.
			String sql = SELECT + " where DATEPROCESSED = ? and (CUSTOMER_LINK_ID = ?"
					+ (onlyThisCustomer ? ")" : " or CUSTOMER_LINK_ID in (select A.DELTOCUSTOMER_LINK_ID from ARTRANSACTION A where A.BILLTOCUSTOMER_LINK_ID = ?))")
					+ " order by CUTOFFDATE, FINANCECHARGE_ID";
			stmt = Transaction.getConnection().prepareStatement(sql);
			// The maximum date marks a charge as not processed yet.
			stmt.setDate(1, ABSUtil.getABSMaxDate());
			stmt.setLong(2, customerID);
			if (!onlyThisCustomer) {
				stmt.setLong(3, customerID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(read(rs, new FinanceCharge(rs.getLong(1))));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void setDateProcessed(ArrayList financeCharges, Date dateProcessed) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One prepared statement serves every charge. The charges must be a non-null list of
			// FinanceCharge.
			stmt = Transaction.getConnection().prepareStatement("update FINANCECHARGE set DATEPROCESSED = ? where FINANCECHARGE_ID = ?");
			for (Object charge : financeCharges) {
				FinanceCharge financeCharge = (FinanceCharge) charge;
				// The bean is updated along with its row, so callers holding these objects see the
				// new date.
				financeCharge.setDateProcessed(dateProcessed);
				stmt.setDate(1, dateProcessed);
				stmt.setLong(2, financeCharge.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getOutstandingFinanceChargesForCustomer(long customerID, long invoiceHeaderID) throws ServerArchipelException {
		// This overload by invoice header is not available here.
		throw new UnsupportedOperationException("PDFinanceCharge.getOutstandingFinanceChargesForCustomer");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinanceCharge.getCollection");
	}
}
