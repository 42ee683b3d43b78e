/*
 * Reads and writes CUSTOMERCOVERPAGEINFO, whose rows hold only the customer id, the system user
 * and the write time, through its own prepared statements on the transaction's connection. Both
 * existence checks share the exists helper: one goes by customer, the other through an invoice's
 * bill-to customer. Every method hands SQLExceptions to ExceptionHandlerServer and closes its
 * statement in a finally block.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * A customer's cover page of its invoices (CUSTOMERCOVERPAGEINFO, one row a customer, keyed by the customer's id):
 * an invoice gets one when its bill-to customer has it.
 */
@Repository
public class PDCustomerCoverPageInfo implements IPDCustomerCoverPageInfo {

	/** Whether the query, the id bound, gives a row. */
	private static boolean exists(String sql, long id) throws ServerArchipelException {
		// Only whether a first row comes back counts; an SQLException passed to the handler gives
		// false if the handler returns.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Inserts the customer's cover page; returns the customer's id, its key. */
	public long create(CustomerCoverPageInfo obj) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into CUSTOMERCOVERPAGEINFO (CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?)");
			stmt.setLong(1, obj.getCustomerID());
			// The writer is the app server's current system user, not a value taken from obj.
			stmt.setLong(2, AppServer.getCurrentSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			// The object's id is set to the customer's id only after the insert has run, so a
			// failed insert leaves the id unchanged.
			obj.setID(obj.getCustomerID());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return obj.getCustomerID();
	}

	public boolean existsCustomerCoverPageInfo(long customerID) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?", customerID);
	}

	/** Whether the invoice's bill-to customer has a cover page. */
	public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
		// The join goes through INVOICEHEADER.BILLTOCUSTOMER_LINK_ID, so an unknown invoice id
		// gives false.
		return exists("select 1 from CUSTOMERCOVERPAGEINFO CP, INVOICEHEADER IH where CP.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID and IH.INVOICEHEADER_ID = ?",
				invoiceID);
	}

	/** Reads the customer's cover page (its user and time); the cover page holds no address of its own: null. */
	public Address load(CustomerCoverPageInfo obj) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?");
			stmt.setLong(1, obj.getCustomerID());
			rs = stmt.executeQuery();
			// A customer without a cover page raises NoDataFoundException naming the table,
			// instead of leaving obj as it was.
			if (!rs.next()) {
				throw new NoDataFoundException("CUSTOMERCOVERPAGEINFO");
			}
			obj.setID(obj.getCustomerID());
			obj.setSystemUserID(rs.getLong(1));
			obj.setTimestamp(rs.getTimestamp(2));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The return value is always null; the data read is written into obj.
		return null;
	}

	/** Removes the cover page of the customer (poID: the customer's id). */
	public void remove(long poID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?");
			stmt.setLong(1, poID);
			// The count of deleted rows is not checked, so removing a customer without a cover
			// page raises no error.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
