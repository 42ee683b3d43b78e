/*
 * Reads customer down payments, either one by id through the inherited LOAD statement and
 * loadInfo, or all those due on a date for invoicing. Both paths map columns through read, and
 * they share the column order of SELECT. An SQLException with the NO_DATA_FOUND code reports a
 * missing row.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.PaymentTerms;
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

import org.springframework.stereotype.Repository;

/**
 * The down payments that customers pay in advance (table CUSTOMERDOWNPAYMENT): an amount due on a date, charged to a
 * cost center under payment terms; ALREADYINVOICED once a down payment invoice charged it.
 */
@Repository
public class PDCustomerDownPayment extends PersistenceDelegate<CustomerDownPayment> implements IPDCustomerDownPayment {

	/**
	 * read depends on this column order. The id is column 1 and is set through the object's
	 * constructor, not by read.
	 */
	private static final String SELECT = "select CUSTOMERDOWNPAYMENT_ID, DOWNPAYMENTDATE, AMOUNT, COSTCENTER_ID, PAYMENTTERMS_ID, ALREADYINVOICED, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDOWNPAYMENT";

	public PDCustomerDownPayment() {
		// LOAD adds the id filter, whose only parameter loadInfo binds.
		LOAD = SELECT + " where CUSTOMERDOWNPAYMENT_ID = ?";
	}

	/**
	 * Starts at column 2; the caller has already set the id.
	 */
	private static void read(ResultSet rs, CustomerDownPayment downPayment) throws SQLException {
		downPayment.setDownPaymentDate(rs.getDate(2));
		downPayment.setAmount(rs.getDouble(3));
		long costCenterID = rs.getLong(4);
		// getLong returns 0 for a NULL, so wasNull is checked right after it to tell a missing
		// cost center from id 0.
		downPayment.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long paymentTermsID = rs.getLong(5);
		downPayment.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
		// Only "Y" means invoiced; a NULL or any other value means not invoiced.
		downPayment.setAlreadyInvoiced("Y".equals(rs.getString(6)));
		downPayment.setSystemUserID(rs.getLong(7));
		downPayment.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerDownPayment downPayment, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerDownPayment.create");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerDownPayment downPayment, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerDownPayment.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerDownPayment downPayment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, downPayment.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is raised as an SQLException with the NO_DATA_FOUND code, so the
				// handler can tell it apart from other errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, downPayment);
		} finally {
			// Only the result set is closed, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDownPayment.getCollection");
	}

	/** The customer's down payments due on the date, the invoiced ones among them, in the order they were entered. */
	public ArrayList<CustomerDownPayment> getCustomerDownPaymentsForInvoice(long customerID, Date downPaymentDate) throws ServerArchipelException {
		ArrayList<CustomerDownPayment> downPayments = new ArrayList<CustomerDownPayment>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and DOWNPAYMENTDATE = ? order by CUSTOMERDOWNPAYMENT_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, downPaymentDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPayment downPayment = new CustomerDownPayment(rs.getLong(1));
				read(rs, downPayment);
				downPayments.add(downPayment);
			}
		} catch (SQLException e) {
			// If the handler returns, the payments read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return downPayments;
	}
}
