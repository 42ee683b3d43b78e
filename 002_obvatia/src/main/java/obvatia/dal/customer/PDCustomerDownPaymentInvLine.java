/*
 * Keeps the link between a customer down payment and its invoice lines: create records the
 * charging line, store later sets only the crediting line, and loadInfo reads a link back by id.
 * getLinesToInvoice finds the links not yet credited up to a date, together with their charging
 * line's amounts. setLinesToInvoiced either stores the credit lines on existing links or creates
 * new links and marks their down payments as invoiced. Optional invoice lines are written and read
 * as NULL through setID and wasNull.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The invoice lines of the customers' down payments (table CUSTOMERDOWNPAYMENTINVLINE): the line that charged a down
 * payment (INVOICELINE_ID) and the line of a later invoice that credits it (CREDITINVOICELINE_ID).
 */
@Repository
public class PDCustomerDownPaymentInvLine extends PersistenceDelegate<CustomerDownPaymentInvLine> implements IPDCustomerDownPaymentInvLine {

	public PDCustomerDownPaymentInvLine() {
		// CREATE binds six parameters in column order. STORE changes only the credit line, the
		// user and the time; the down payment and the charging line stay as they were created.
		CREATE = "insert into CUSTOMERDOWNPAYMENTINVLINE (CUSTOMERDOWNPAYMENTINVLINE_ID, CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update CUSTOMERDOWNPAYMENTINVLINE set CREDITINVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERDOWNPAYMENTINVLINE_ID = ?";
		LOAD = "select CUSTOMERDOWNPAYMENTINVLINE_ID, CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDOWNPAYMENTINVLINE where CUSTOMERDOWNPAYMENTINVLINE_ID = ?";
	}

	/**
	 * A null invoice line is bound as a NUMERIC NULL, otherwise its id is bound.
	 */
	private static void setID(PreparedStatement stmt, int index, InvoiceLine invoiceLine) throws SQLException {
		if (invoiceLine == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, invoiceLine.getID());
		}
	}

	@Override
	public long create(PreparedStatement stmt, CustomerDownPaymentInvLine line, long sysUserID) throws Exception {
		// The id is drawn before the insert and returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERDOWNPAYMENTINVLINE");
		stmt.setLong(1, id);
		// The down payment is required; a null one fails here.
		stmt.setLong(2, line.getCustomerDownPayment().getID());
		setID(stmt, 3, line.getInvoiceLine());
		setID(stmt, 4, line.getCreditInvoiceLine());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerDownPaymentInvLine line, long sysUserID) throws Exception {
		setID(stmt, 1, line.getCreditInvoiceLine());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, line.getID());
		// Zero updated rows mean no link has this id, and that is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerDownPaymentInvLine line) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The down payment gets only its id; nothing else of it is read.
			line.setCustomerDownPayment(new CustomerDownPayment(rs.getLong(2)));
			long invoiceLineID = rs.getLong(3);
			// wasNull tells a NULL column from id 0, which getLong would also give.
			line.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
			long creditInvoiceLineID = rs.getLong(4);
			line.setCreditInvoiceLine(rs.wasNull() ? null : new InvoiceLine(creditInvoiceLineID));
			line.setSystemUserID(rs.getLong(5));
			line.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDownPaymentInvLine.getCollection");
	}

	/** The charging line comes with its billed quantity, price and amount. */
	public ArrayList<CustomerDownPaymentInvLine> getLinesToInvoice(long customerID, Date endDate) throws ServerArchipelException {
		ArrayList<CustomerDownPaymentInvLine> lines = new ArrayList<CustomerDownPaymentInvLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only links not yet credited, whose down payment is due on or before endDate, sorted
			// by date and then id. The inner join with INVOICELINE leaves out links that have no
			// charging line.
			stmt = Transaction.getConnection().prepareStatement("select L.CUSTOMERDOWNPAYMENTINVLINE_ID, L.CUSTOMERDOWNPAYMENT_ID, L.INVOICELINE_ID, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT, L.SYSTEMUSER_ID, L.TIMESTAMP"
					+ " from CUSTOMERDOWNPAYMENTINVLINE L, CUSTOMERDOWNPAYMENT CDP, INVOICELINE IL"
					+ " where CDP.CUSTOMERDOWNPAYMENT_ID = L.CUSTOMERDOWNPAYMENT_ID and IL.INVOICELINE_ID = L.INVOICELINE_ID"
					+ " and CDP.CUSTOMER_ID = ? and CDP.DOWNPAYMENTDATE <= ? and L.CREDITINVOICELINE_ID is null order by CDP.DOWNPAYMENTDATE, L.CUSTOMERDOWNPAYMENTINVLINE_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPaymentInvLine line = new CustomerDownPaymentInvLine(rs.getLong(1));
				line.setCustomerDownPayment(new CustomerDownPayment(rs.getLong(2)));
				InvoiceLine invoiceLine = new InvoiceLine(rs.getLong(3));
				// The charging line carries only the billed quantity, price and amount that were
				// read; its other fields are not set.
				invoiceLine.setBilledQty(rs.getDouble(4));
				invoiceLine.setPrice(rs.getDouble(5));
				invoiceLine.setAmount(rs.getDouble(6));
				line.setInvoiceLine(invoiceLine);
				line.setSystemUserID(rs.getLong(7));
				line.setTimestamp(rs.getTimestamp(8));
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	public void setLinesToInvoiced(ArrayList<CustomerDownPaymentInvLine> downPaymentInvLines, boolean downPaymentInvoice)
			throws ServerArchipelException {
		// For an invoice that is not a down payment invoice, each existing link is stored, which
		// writes the credit invoice line set on it. Every line must already have an id.
		if (!downPaymentInvoice) {
			for (CustomerDownPaymentInvLine line : downPaymentInvLines) {
				storeInfo(line);
			}
			return;
		}
		PreparedStatement stmt = null;
		try {
			// For a down payment invoice, each link is created and its down payment is set to
			// ALREADYINVOICED 'Y', which PDCustomerDownPayment reads as invoiced.
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERDOWNPAYMENT set ALREADYINVOICED = ? where CUSTOMERDOWNPAYMENT_ID = ?");
			for (CustomerDownPaymentInvLine line : downPaymentInvLines) {
				createInfo(line);
				// One statement serves every line, and its parameters are bound again each time
				// before it runs.
				stmt.setString(1, "Y");
				stmt.setLong(2, line.getCustomerDownPayment().getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
