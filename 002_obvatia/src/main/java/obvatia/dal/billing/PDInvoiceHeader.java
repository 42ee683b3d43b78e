/*
 * Reads and writes invoice headers through the current Transaction's connection. It answers date
 * and existence checks, lists invoices for settlement, sending and status screens, finds an
 * invoice's next line number and writes its cost specification per cost centre. Three scheduled
 * steps are handed to stored functions, and their integer result is returned. Most methods close
 * their result set and statement in finally and pass an SQLException to ExceptionHandlerServer,
 * then return false, null, 0 or the rows read so far. processLossForPoolItems and
 * processWmuWebSales instead let the SQLException reach the caller. List methods close their query
 * before calling loadInfo on each invoice.
 */
package obvatia.dal.billing;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.Stop;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice headers (INVOICEHEADER rows of document type 1): an invoice takes its number from
 * its business unit's invoice sequence, SEQ_INVOICE_ followed by the unit's code. The scheduled
 * processes' loss charging, web sales and purge run as the database's procedures of those names.
 */
@Repository
public class PDInvoiceHeader extends PDGenericInvoiceHeader implements IPDInvoiceHeader {

	public PDInvoiceHeader() {
		super("SEQ_INVOICE_", 1);
	}

	@Override
	public Date getLastCustomerStatementDate(long customerID) throws ServerArchipelException {
		// Document type 2 is the first bind value. max() always yields one row, so a customer with
		// no such header gets SQL null, which comes back as a null Date rather than as an absent
		// row.
		return selectDate("select max(INVOICEDATE) from INVOICEHEADER where DOCUMENTTYPE = ? and BILLTOCUSTOMER_LINK_ID = ?", 2, customerID);
	}

	@Override
	public boolean existsGeneratedInvoiceInPeriod(long billToCustomerID, Date fromDate, Date toDate, long delToCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The delivery customer filter is appended only when delToCustomerID is not -1, and
			// parameter 5 is bound under the same test, so the placeholder count always matches.
			// The window is open at fromDate and closed at toDate, so an invoice dated exactly
			// fromDate does not count.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICEHEADER where DOCUMENTTYPE <> ? "
					+ "and BILLTOCUSTOMER_LINK_ID = ? and INVOICEDATE > ? and INVOICEDATE <= ?"
					+ (delToCustomerID != -1L ? " and DELTOCUSTOMER_LINK_ID = ?" : ""));
			// Rows of document type 2, the type that getLastCustomerStatementDate reads, are left
			// out of the count; every other type counts.
			stmt.setInt(1, 2);
			stmt.setLong(2, billToCustomerID);
			stmt.setDate(3, fromDate);
			stmt.setDate(4, toDate);
			if (delToCustomerID != -1L) {
				stmt.setLong(5, delToCustomerID);
			}
			rs = stmt.executeQuery();
			// count(*) returns one row even when nothing matches; the answer is true only for a
			// count of 1 or more.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns instead of throwing; the check then reads as
			// false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, Date invoiceDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Counts headers whose frequency has number 0 and where the customer is either the
			// bill-to or the delivery customer, dated exactly invoiceDate. The same id is bound to
			// parameters 2 and 3.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICEHEADER h "
					+ "join INVOICEFREQUENCY f on f.INVOICEFREQUENCY_ID = h.INVOICEFREQUENCY_ID where f.INVOICEFREQUENCYNUMBER = ? "
					+ "and (h.BILLTOCUSTOMER_LINK_ID = ? or h.DELTOCUSTOMER_LINK_ID = ?) and h.INVOICEDATE = ?");
			stmt.setInt(1, 0);
			stmt.setLong(2, customerID);
			stmt.setLong(3, customerID);
			stmt.setDate(4, invoiceDate);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The values are bound in order by prepare. The result is the first column of the first row,
	 * or null when there is no row, when the column is SQL null, or when the handler returns after
	 * an SQLException.
	 */
	private Date selectDate(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public int processLossForPoolItems(long plantProcessID) throws SQLException {
		// The call is prepared outside the try, so a failing prepareCall throws before there is
		// anything to close. No SQLException is caught here; it goes to the caller.
		CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PROCESSLOSSFORPOOLITEMS(?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantProcessID);
			stmt.execute();
			// Parameter 1 is the function's return value, registered as INTEGER and read only
			// after execute.
			return stmt.getInt(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int processWmuWebSales(boolean isImportProcess, long plantProcessID) throws SQLException {
		CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PROCESSWMUWEBSALES(?, ?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			// The import flag goes to the function as the text Y or N, not as a boolean.
			stmt.setString(2, isImportProcess ? "Y" : "N");
			stmt.setLong(3, plantProcessID);
			stmt.execute();
			return stmt.getInt(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int genericPurge(long plantID, long plantProcessID) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			// Here the prepare sits inside the try, so its failure also reaches the handler, and 0
			// is returned if the handler returns.
			stmt = Transaction.getConnection().prepareCall("{? = call GENERICPURGE(?, ?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantID);
			stmt.setLong(3, plantProcessID);
			stmt.execute();
			return stmt.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Writes the cost specification of the route control's invoices (DPCOSTSPECIFICATION): per invoice and cost centre
	 * of its distribution points, what the invoice's lines come to, under the process job that generated them.
	 */
	public void generateDpCostSpecification(long routeControlID, long absLogProcessJobID) throws ServerArchipelException {
		PreparedStatement select = null;
		PreparedStatement insert = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// Only lines with EXTEND_YN = Y are summed. Grouping by header and cost centre gives
			// one row per pair: lines of 10.00 and 5.50 on the same invoice and cost centre become
			// one row of 15.50. Lines with no cost centre form their own group with a null
			// COSTCENTER_ID.
			select = con.prepareStatement("select H.INVOICEHEADER_ID, L.COSTCENTER_ID, sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L"
					+ " where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.ROUTECONTROL_ID = ? and L.EXTEND_YN = ?"
					+ " group by H.INVOICEHEADER_ID, L.COSTCENTER_ID order by H.INVOICEHEADER_ID, L.COSTCENTER_ID");
			select.setLong(1, routeControlID);
			select.setString(2, "Y");
			insert = con.prepareStatement("insert into DPCOSTSPECIFICATION (DPCOSTSPECIFICATION_ID, ABSLOGPROCESSJOB_ID, ROUTECONTROL_ID, INVOICEHEADER_ID,"
					+ " COSTCENTER_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)");
			rs = select.executeQuery();
			while (rs.next()) {
				// Each inserted row takes a fresh id for DPCOSTSPECIFICATION on the same
				// connection, one call per row.
				insert.setLong(1, getTableNextID(con, "DPCOSTSPECIFICATION"));
				insert.setLong(2, absLogProcessJobID);
				insert.setLong(3, routeControlID);
				insert.setLong(4, rs.getLong(1));
				// setObject keeps a null cost centre null, where getLong would turn it into 0.
				insert.setObject(5, rs.getObject(2));
				insert.setDouble(6, rs.getDouble(3));
				insert.setLong(7, getSysUserID());
				insert.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, select);
			DbUtils.close(insert);
		}
	}

	@Override
	public int getNextInvoiceLineNumber(long invoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT MAX(LINENUMBER) FROM INVOICELINE WHERE INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			// MAX over an invoice with no lines still gives one row holding SQL null, which getInt
			// reads as 0, so the first line becomes number 1. Lines numbered 1, 2 and 5 give 6.
			rs.next();
			return rs.getInt(1) + 1;
		} catch (SQLException e) {
			// Unlike the other methods here, the failure is rethrown as ServerArchipelException
			// carrying only the message.
			throw new ServerArchipelException(e.getMessage());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesForSettlement(long routeControlID) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select INVOICEHEADER_ID, STOP_ID, PAYTHISAMOUNT, CASHCOLLECTED, CHECKNUMBER "
					+ "from INVOICEHEADER where ROUTECONTROL_ID = ? and DOCUMENTTYPE = ? order by INVOICENUMBER");
			stmt.setLong(1, routeControlID);
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeader invoice = new InvoiceHeader(rs.getLong(1));
				long stopID = rs.getLong(2);
				// wasNull on STOP_ID keeps a missing stop null instead of giving a Stop with id 0.
				invoice.setStop(rs.wasNull() ? null : new Stop(stopID));
				invoice.setPayThisAmount(rs.getDouble(3));
				invoice.setCashCollected(rs.getDouble(4));
				invoice.setCheckNumber(rs.getString(5));
				invoices.add(invoice);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// loadInfo runs only after the result set and statement are closed. If the query failed
		// and the handler returned, only the invoices read before the failure are loaded.
		for (InvoiceHeader invoice : invoices) {
			loadInfo(invoice);
		}
		return invoices;
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesToSend(long plantID, String statusColumn) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The status column name is concatenated into the SQL, so only two fixed names can
			// appear: FAXSTATUS when exactly that is asked for, EMAILSTATUS for any other value
			// including null. The status value matched is 1.
			stmt = Transaction.getConnection().prepareStatement("select H.INVOICEHEADER_ID from INVOICEHEADER H, BUSINESSUNIT B where B.BUSINESSUNIT_ID = H.BUSINESSUNIT_ID"
					+ " and B.PLANT_ID = ? and H." + ("FAXSTATUS".equals(statusColumn) ? "FAXSTATUS" : "EMAILSTATUS") + " = ? order by H.INVOICENUMBER");
			stmt.setLong(1, plantID);
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				invoices.add(new InvoiceHeader(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (InvoiceHeader invoice : invoices) {
			loadInfo(invoice);
		}
		return invoices;
	}

	@Override
	public ArrayList getInvoiceHeadersForStatus(String statusCode, Date fromDate, long routeID) throws ServerArchipelException {
		ArrayList rows = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The status is found by STATUSTYPE IN and the given code. Only document type 1
			// headers count, dated on or after fromDate, whose route control belongs to the given
			// route.
			stmt = Transaction.getConnection().prepareStatement("select I.INVOICEHEADER_ID, I.INVOICENUMBER, I.INVOICEDATE, I.PREBILLAMOUNT, I.PAYTHISAMOUNT, "
					+ "I.BILLTOCUSTOMERNUMBER, I.BILLTOCUSTOMERNAME, R.ROUTENUMBER, I.CASHCOLLECTED from INVOICEHEADER I, ROUTECONTROL RC, ROUTE R "
					+ "where I.DOCUMENTTYPE = ? and I.STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?) "
					+ "and I.INVOICEDATE >= ? and RC.ROUTECONTROL_ID = I.ROUTECONTROL_ID and R.ROUTE_ID = RC.ROUTE_ID and R.ROUTE_ID = ? "
					+ "order by I.INVOICENUMBER");
			stmt.setInt(1, 1);
			stmt.setString(2, "IN");
			stmt.setString(3, statusCode);
			stmt.setDate(4, fromDate);
			stmt.setLong(5, routeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row is an untyped list in a fixed order: header id, invoice number, date,
				// pre-bill amount, pay-this amount, bill-to customer number, bill-to name, route
				// number, cash collected. Callers read by position, so the order must not change.
				// Numeric SQL nulls come out as 0.
				ArrayList row = new ArrayList();
				row.add(Long.valueOf(rs.getLong(1)));
				row.add(Long.valueOf(rs.getLong(2)));
				row.add(rs.getDate(3));
				row.add(Double.valueOf(rs.getDouble(4)));
				row.add(Double.valueOf(rs.getDouble(5)));
				row.add(Long.valueOf(rs.getLong(6)));
				row.add(rs.getString(7));
				row.add(Long.valueOf(rs.getLong(8)));
				row.add(Double.valueOf(rs.getDouble(9)));
				rows.add(row);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
