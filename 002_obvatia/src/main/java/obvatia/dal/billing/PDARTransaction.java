/*
 * Reads and writes AR transactions in ARTRANSACTION and answers the queries that list them, above
 * all the open ones together with what has been applied against them. COLUMNS fixes one column
 * order that create, store, read and every query share: index 1 is the id and 2 to 14 are the
 * fields, and queries that add APPLIED place the applied sum at 15. APPLIED puts two placeholders
 * in the select list, so bindApplied must run first and every later parameter starts at the index
 * it returns. The open-transaction overloads build a where fragment and a parameter list and hand
 * both to getOpenTransactions.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Maps ARTransaction rows (the receivables: invoices, payments, credits). Queries that nothing
 * calls throw UnsupportedOperationException.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	/**
	 * Fourteen columns in one order shared by create, store, read and every query: 1 is the id and
	 * 2 to 14 are what bindFields writes and read reads, so a new column must go at the end here
	 * and in both methods.
	 */
	private static final String COLUMNS = "ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, INVOICENUMBER, REMITIDENTIFICATION, SYSTEMUSER_ID, TIMESTAMP, INVOICEHEADER_ID";

	/**
	 * The amount applied to the transaction A, as debit or as credit, by the cash applications that are not unapplied; its
	 * two values (bindApplied) come first.
	 */
	private static final String APPLIED = "(select sum(C.AMOUNT) from CASHAPPLICATION C where (C.DEBITARTRANSACTION_ID = A.ARTRANSACTION_ID"
			+ " or C.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID) and nvl(C.UNAPPLIED_YN, ?) = ?)";

	/** Binds the values of APPLIED; returns the next index. */
	private static int bindApplied(PreparedStatement stmt) throws SQLException {
		// nvl maps a NULL UNAPPLIED_YN to 'N', so an application without a flag counts as applied;
		// because APPLIED sits in the select list, its placeholders come before any in the where
		// clause, and every query embedding it must call this first.
		stmt.setString(1, "N");
		stmt.setString(2, "N");
		return 3;
	}

	public PDARTransaction() {
		// The update binds the 13 fields from 1 and the id at 14, as store does. LOAD prefixes
		// each column with A. (the replace turns every ', ' into ', A.') and then has APPLIED at
		// 15, the currency's decimals at 16 and the parent id at 17. The outer join keeps a
		// transaction whose currency row is missing.
		super("insert into ARTRANSACTION (" + COLUMNS + ") values (" + getParams(14) + ")",
				"update ARTRANSACTION set BUSINESSUNIT_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, ARTRANSACTIONDATE = ?, DEBITCREDIT = ?, ARTRANSACTIONTYPE_ID = ?, CURRENCY_ID = ?, AMOUNT = ?, INVOICENUMBER = ?, REMITIDENTIFICATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, INVOICEHEADER_ID = ? where ARTRANSACTION_ID = ?",
				"select A." + COLUMNS.replace(", ", ", A.") + ", " + APPLIED + ", C.INVOICEAMOUNTDECIMALS, A.PARENTARTRANSACTION_ID from ARTRANSACTION A left outer join CURRENCY C"
						+ " on C.CURRENCY_ID = A.CURRENCY_ID where A.ARTRANSACTION_ID = ?",
				"delete from ARTRANSACTION where ARTRANSACTION_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ARTransaction ar, long sysUserID) throws Exception {
		// The id is taken from getTableNextID before the insert, bound at 1 and returned, while
		// the fields fill 2 to 14.
		long id = getTableNextID("ARTRANSACTION");
		stmt.setLong(1, id);
		bindFields(stmt, 2, ar, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ARTransaction ar, long sysUserID) throws Exception {
		// The fields take 1 to 13, and the returned index 14 carries the id for the where clause.
		int index = bindFields(stmt, 1, ar, sysUserID);
		stmt.setLong(index, ar.getID());
		stmt.executeUpdate();
	}

	private static long idOf(obvatia.bl.PersistentObject po) {
		// A missing reference is stored as -1, not NULL, and read turns it back into an object
		// with id -1, not null; only the invoice header is stored as NULL when absent.
		return po != null ? po.getID() : -1;
	}

	private int bindFields(PreparedStatement stmt, int index, ARTransaction ar, long sysUserID) throws SQLException {
		stmt.setLong(index++, idOf(ar.getBusinessUnit()));
		stmt.setLong(index++, idOf(ar.getBillToCustomerLinK()));
		stmt.setLong(index++, idOf(ar.getDelToCustomerLink()));
		stmt.setDate(index++, ar.getArtransactionDate());
		stmt.setString(index++, ar.getDebitCredit());
		stmt.setLong(index++, idOf(ar.getARTransactionType()));
		stmt.setLong(index++, idOf(ar.getCurrency()));
		stmt.setDouble(index++, ar.getAmount());
		stmt.setLong(index++, ar.getInvoiceNumber());
		stmt.setString(index++, ar.getRemitIdentification());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the time of this write, not the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (ar.getInvoiceHeader() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, ar.getInvoiceHeader().getID());
		}
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransaction ar) throws Exception {
		ResultSet rs = null;
		try {
			// bindApplied fills 1 and 2, so the id goes at 3; when no row comes back, an
			// SQLException carrying NO_DATA_FOUND is raised.
			stmt.setLong(bindApplied(stmt), ar.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, ar);
			// For a transaction with no cash applications the sum is SQL NULL, which getDouble
			// reads as 0.
			ar.setTotalAppliedAmount(rs.getDouble(15));
			// read has just set the currency, so it is never null here; when the currency row is
			// missing, the decimals read as 0.
			ar.getCurrency().setInvoiceAmountDecimals(rs.getInt(16));
			long parentID = rs.getLong(17);
			// wasNull tells a NULL parent apart from id 0; a NULL parent leaves the transaction
			// without one.
			ar.setParentARTransaction(rs.wasNull() ? null : new ARTransaction(parentID));
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, ARTransaction ar) throws SQLException {
		// Starts at 2 because column 1 is the id, which the caller has already given the object;
		// each reference is rebuilt as an object holding only its id.
		int index = 2;
		ar.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
		ar.setBillToCustomerLinK(new CustomerLink(rs.getLong(index++)));
		ar.setDelToCustomerLink(new CustomerLink(rs.getLong(index++)));
		ar.setArtransactionDate(rs.getDate(index++));
		ar.setDebitCredit(rs.getString(index++));
		ar.setARTransactionType(new ARTransactionType(rs.getLong(index++)));
		ar.setCurrency(new Currency(rs.getLong(index++)));
		ar.setAmount(rs.getDouble(index++));
		ar.setInvoiceNumber(rs.getLong(index++));
		ar.setRemitIdentification(rs.getString(index++));
		ar.setSystemUserID(rs.getLong(index++));
		ar.setTimestamp(rs.getTimestamp(index++));
		long invoiceHeaderID = rs.getLong(index++);
		// wasNull keeps a NULL invoice header as null rather than as a header with id 0.
		ar.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
	}

	@Override
	public ArrayList<ARTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransaction> al = new ArrayList<ARTransaction>();
		try {
			// Selects COLUMNS only, without APPLIED, so nothing is bound ahead of the criteria and
			// the applied amount stays unset; with no criteria, every transaction comes back,
			// ordered by id.
			String sql = "select " + COLUMNS + " from ARTRANSACTION";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = con.prepareStatement(sql + " order by ARTRANSACTION_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARTransaction ar = new ARTransaction(rs.getLong(1));
				read(rs, ar);
				al.add(ar);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The AR transaction with this ID, or null when there is none. */
	@Override
	public ARTransaction getARTransactionByID(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Takes its row from LOAD but applies only read, so the applied amount, currency
			// decimals and parent in columns 15 to 17 are left unset on the result.
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(bindApplied(stmt), id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ARTransaction ar = new ARTransaction(id);
			read(rs, ar);
			return ar;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The open transactions that the criteria select, for the AR aging, each with the amount applied to it. Besides
	 * ARTRANSACTION's columns the criteria name: open (always applied), not_child_consolid (no child of a consolidated
	 * transaction), customer (the debtor) and debtorOrPayByCust (the debtor, or the pay-by customer of the invoice).
	 */
	@Override
	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransaction> al = new ArrayList<ARTransaction>();
		try {
			String where = "";
			ArrayList<Object> whereValues = new ArrayList<Object>();
			SelectionCriteria columns = new SelectionCriteria();
			// A null criteria object runs this loop zero times, which leaves only the open filter.
			for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
				SelectionCriteria.ConditionObject co = sc.getCondition(i);
				// Keeps transactions that have no parent or are their own parent, which leaves out
				// the children of a consolidation.
				if ("not_child_consolid".equals(co.field)) {
					where += " and (A.PARENTARTRANSACTION_ID is null or A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)";
				} else if ("debtorOrPayByCust".equals(co.field)) {
					where += " and (A.BILLTOCUSTOMER_LINK_ID = ? or exists (select 1 from INVOICEHEADEREXTRAINFO E"
							+ " where E.INVOICEHEADER_ID = A.INVOICEHEADER_ID and E.PAYBYCUSTOMER_LINK_ID = ?))";
					// The value is added twice because the clause has two placeholders, one for
					// the debtor and one for the pay-by customer.
					whereValues.add(co.value);
					whereValues.add(co.value);
				} else if (!"open".equals(co.field)) {
					// Other conditions go through getSQLWhere, with customer renamed to the
					// bill-to link; open is dropped because the open filter is always in the
					// statement.
					columns.addCondition("customer".equals(co.field) ? "A.BILLTOCUSTOMER_LINK_ID" : co.field, co.operator, co.value, co.logicalOperator);
				}
			}
			String columnsWhere = getSQLWhere(columns);
			stmt = Transaction.getConnection().prepareStatement("select A." + COLUMNS.replace(", ", ", A.") + ", " + APPLIED
					+ " from ARTRANSACTION A where A.ISOPEN_YN = ?" + where + (columnsWhere != null ? " and " + columnsWhere : "")
					+ " order by A.ARTRANSACTIONDATE, A.ARTRANSACTION_ID");
			// Binding follows the order of the SQL text: APPLIED's two values, 'Y' for ISOPEN_YN,
			// the special clauses' values, then the column conditions from the next index. For
			// example, debtorOrPayByCust 42 and BUSINESSUNIT_ID 7 bind N, N, Y, 42, 42, 7 at 1 to
			// 6.
			int index = bindApplied(stmt);
			stmt.setString(index++, "Y");
			for (Object value : whereValues) {
				stmt.setObject(index++, value);
			}
			if (columnsWhere != null) {
				doBindVariables(index, stmt, columns);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARTransaction ar = new ARTransaction(rs.getLong(1));
				read(rs, ar);
				// Every row has passed the open filter, so the flag is set without being read.
				ar.setIsOpen_YN(true);
				ar.setTotalAppliedAmount(rs.getDouble(15));
				al.add(ar);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The transactions whose parent is the given one (the parent itself left out), by date; transactionType -1 takes
	 * every type, else the type with that number.
	 */
	@Override
	public ArrayList getAllChildTransactions(long parentID, int transactionType) throws ServerArchipelException {
		// ARTRANSACTION_ID <> PARENTARTRANSACTION_ID keeps a parent that points to itself out of
		// its own children; the type is matched by its TYPENUMBER, not by its id.
		String sql = "select " + COLUMNS + " from ARTRANSACTION where PARENTARTRANSACTION_ID = ? and ARTRANSACTION_ID <> PARENTARTRANSACTION_ID"
				+ (transactionType != -1 ? " and ARTRANSACTIONTYPE_ID in (select T.ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE T where T.TYPENUMBER = ?)" : "")
				+ " order by ARTRANSACTIONDATE, ARTRANSACTION_ID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransaction> al = new ArrayList<ARTransaction>();
		try {
			// The type is bound only when its clause is in the text, so the number of placeholders
			// and the number of arguments always agree.
			stmt = transactionType != -1 ? prepare(sql, parentID, transactionType) : prepare(sql, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARTransaction ar = new ARTransaction(rs.getLong(1));
				read(rs, ar);
				al.add(ar);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The open transactions (ISOPEN_YN 'Y') billed or delivered to the customer, each with the amount
	 * applied to it so far; transactionType -1 takes every type, else the type with that number;
	 * only debits when onlyDebits; only those dated on or before cutOffDate when limitToCutOffDate.
	 */
	@Override
	public ArrayList getAllOpenTransactions(long customerID, int transactionType, Date cutOffDate, boolean onlyDebits, boolean limitToCutOffDate) throws ServerArchipelException {
		// The customer is bound twice, once for each link.
		String where = "(A.BILLTOCUSTOMER_LINK_ID = ? or A.DELTOCUSTOMER_LINK_ID = ?)";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(customerID);
		params.add(customerID);
		if (transactionType != -1) {
			where += " and A.ARTRANSACTIONTYPE_ID in (select T.ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE T where T.TYPENUMBER = ?)";
			params.add(transactionType);
		}
		// cutOffDate takes effect only when limitToCutOffDate is set and the date is not null.
		if (limitToCutOffDate && cutOffDate != null) {
			where += " and A.ARTRANSACTIONDATE <= ?";
			params.add(cutOffDate);
		}
		return getOpenTransactions(where, params, onlyDebits);
	}

	/**
	 * The open transactions of a debtor, with the amount applied to each: of one delivery customer
	 * when delToCustomerID is above 0, else of all its customers; up to cutOffDate when one is given.
	 */
	@Override
	public ArrayList getAllOpenTransactions(long debtorID, long delToCustomerID, Date cutOffDate, boolean onlyDebits) throws ServerArchipelException {
		String where = "A.BILLTOCUSTOMER_LINK_ID = ?";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(debtorID);
		// A delToCustomerID of 0 or below leaves the delivery customer unfiltered, so all of the
		// debtor's open transactions come back.
		if (delToCustomerID > 0) {
			where += " and A.DELTOCUSTOMER_LINK_ID = ?";
			params.add(delToCustomerID);
		}
		if (cutOffDate != null) {
			where += " and A.ARTRANSACTIONDATE <= ?";
			params.add(cutOffDate);
		}
		return getOpenTransactions(where, params, onlyDebits);
	}

	private ArrayList<ARTransaction> getOpenTransactions(String where, ArrayList<Object> params, boolean onlyDebits) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransaction> al = new ArrayList<ARTransaction>();
		try {
			// The caller's fragment follows the open filter and the debit filter follows it, which
			// fixes the binding order: APPLIED's two values, 'Y', the caller's params in list
			// order, then 'D'. For example, customer 42, type 1, a cut-off date and onlyDebits
			// bind N, N, Y, 42, 42, 1, the date, D at 1 to 8.
			String sql = "select A." + COLUMNS.replace(", ", ", A.") + ", " + APPLIED
					+ " from ARTRANSACTION A where A.ISOPEN_YN = ? and " + where
					+ (onlyDebits ? " and A.DEBITCREDIT = ?" : "") + " order by A.ARTRANSACTIONDATE, A.ARTRANSACTION_ID";
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = bindApplied(stmt);
			stmt.setString(index++, "Y");
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(index++, params.get(i));
			}
			if (onlyDebits) {
				stmt.setString(index, "D");
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARTransaction ar = new ARTransaction(rs.getLong(1));
				read(rs, ar);
				ar.setIsOpen_YN(true);
				ar.setTotalAppliedAmount(rs.getDouble(15));
				al.add(ar);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The customer's latest payment (credit transaction), loaded; null when it has paid none. */
	@Override
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		// selectLong falls back to -1 when no row matches; the newest credit by date wins, and the
		// higher id breaks a tie on the same date.
		long id = selectLong("select ARTRANSACTION_ID from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = ?"
				+ " order by ARTRANSACTIONDATE desc, ARTRANSACTION_ID desc", -1L, customerID, "C");
		// The result is loaded through getARTransactionByID, so it carries no applied amount.
		return id > 0 ? getARTransactionByID(id) : null;
	}

	@Override
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList<Long> debitIDs) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per id, and the ids are bound from 1 in list order.
			stmt = Transaction.getConnection().prepareStatement("select max(INVOICENUMBER) from ARTRANSACTION where ARTRANSACTION_ID in ("
					+ getParams(debitIDs.size()) + ")");
			for (int i = 0; i < debitIDs.size(); i++) {
				stmt.setLong(i + 1, debitIDs.get(i));
			}
			rs = stmt.executeQuery();
			// An aggregate always returns one row; when no id matches, max is NULL and getLong
			// reads it as 0.
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Marks the transactions as not exported (EXPORTSTATUS 0), so that the next export takes them again; with
	 * withChildTransactions, their child transactions too.
	 */
	@Override
	public void resetExportedFlag(ArrayList transactions, boolean withChildTransactions) throws ServerArchipelException {
		// A null list changes nothing.
		if (transactions == null) {
			return;
		}
		// Each element is cast to ARTransaction, so an element of any other type throws
		// ClassCastException.
		for (Object element : transactions) {
			long id = ((ARTransaction) element).getID();
			update("update ARTRANSACTION set EXPORTSTATUS = ? where ARTRANSACTION_ID = ?", 0, id);
			if (withChildTransactions) {
				// The child update also reaches a transaction that is its own parent, which the
				// first update has already reset.
				update("update ARTRANSACTION set EXPORTSTATUS = ? where PARENTARTRANSACTION_ID = ?", 0, id);
			}
		}
	}

	@Override
	public ArrayList getOutstandCashDelayTransactions(long debtorID, long customerID) throws ServerArchipelException {
		// No cut-off date, and debits and credits alike; a customerID of 0 or below covers all of
		// the debtor's customers.
		return getAllOpenTransactions(debtorID, customerID, null, false);
	}
}
