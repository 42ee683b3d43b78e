/*
 * Persists route transactions in the ROUTETRANSACTION table through plain JDBC on the connection
 * that Transaction hands out. The insert, update, select-by-key and delete statements go to
 * PersistenceDelegate, and the other queries are built here. Every full row is read through one
 * 51-column select whose column order read() must follow, so COLUMNS, VALUE_COLUMNS and read()
 * change together. A new row is written in three steps: first the 12 core columns by the insert,
 * then every value column by the contract-adjustment update, then the invoice line key. The other
 * queries count or filter rows by route control, stop, type and approval or process status, and
 * separate updates stamp approval decisions or processing results. Statements and result sets are
 * closed here, while the connection stays with Transaction.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Maps RouteTransaction rows: what a route's mobile device recorded at a stop (orders, adjustments,
 * payments applied to open invoices...). Queries that nothing
 * calls throw UnsupportedOperationException.
 */
@Repository
public final class PDRouteTransaction extends PersistenceDelegate<RouteTransaction> implements IPDRouteTransaction {

	/** The transaction type of a payment applied on the route to an open invoice. */
	public static final long APPLY_PAYMENT_TYPE = 752L;

	/**
	 * The 12 core columns, in the order that bindFields binds and read() reads them.
	 * ROUTETRANSACTION_ID must stay first, because callers read it as column 1 and read() starts
	 * at column 2. NUMBERVALUE1, DOUBLEVALUE1 and STRINGVALUE5 live here, which is why
	 * VALUE_COLUMNS skips them.
	 */
	private static final String COLUMNS = "ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, INVOICEHEADER_ID, ROUTETRANSACTIONTYPE_ID, NUMBERVALUE1, DOUBLEVALUE1, STRINGVALUE5, APPROVALSTATUS, PROCESSSTATUS, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Starts with a comma so it can be appended straight after COLUMNS. It adds 15 number, 17
	 * amount and 6 text columns plus DATEVALUE2, 39 in all, for 51 selected columns.
	 */
	private static final String VALUE_COLUMNS = valueColumns();

	private static String valueColumns() {
		StringBuilder sb = new StringBuilder();
		// Starts at 2 because NUMBERVALUE1 is already in COLUMNS, and the amount loop starts at 2
		// for the same reason.
		for (int i = 2; i <= 16; i++)
			sb.append(", NUMBERVALUE").append(i);
		for (int i = 2; i <= 18; i++)
			sb.append(", DOUBLEVALUE").append(i);
		// Text columns 1 to 7 except 5, which COLUMNS already holds, giving 1, 2, 3, 4, 6 and 7.
		for (int i = 1; i <= 7; i++)
			if (i != 5)
				sb.append(", STRINGVALUE").append(i);
		return sb.append(", DATEVALUE2").toString();
	}

	public PDRouteTransaction() {
		// The insert has one placeholder per core column, 12 in all, which create fills with the
		// new key at 1 and bindFields at 2 to 12. The update ends with the key placeholder that
		// store binds after bindFields. The select returns all 51 columns and binds only the key,
		// as loadInfo expects.
		super("insert into ROUTETRANSACTION (" + COLUMNS + ") values (" + getParams(12) + ")",
				"update ROUTETRANSACTION set ROUTECONTROL_ID = ?, STOP_ID = ?, INVOICEHEADER_ID = ?, ROUTETRANSACTIONTYPE_ID = ?, NUMBERVALUE1 = ?, DOUBLEVALUE1 = ?, STRINGVALUE5 = ?, APPROVALSTATUS = ?, PROCESSSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?",
				"select " + COLUMNS + VALUE_COLUMNS + " from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?",
				"delete from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?");
	}

	/** Inserts the transaction with all its number, amount and text values. */
	@Override
	public long create(PreparedStatement stmt, RouteTransaction rt, long sysUserID) throws Exception {
		// The key is fetched before the insert, so the stored row and rt.setID agree on it.
		long id = getTableNextID("ROUTETRANSACTION");
		stmt.setLong(1, id);
		bindFields(stmt, 2, rt, sysUserID);
		stmt.executeUpdate();
		rt.setID(id);
		// The insert writes only the core columns. This update, keyed by the ID set just above,
		// writes every number, amount and text value and DATEVALUE2 onto the new row, so setID
		// must come first. It also rewrites the first number, the first amount and the fifth text
		// with the same data and restamps the user and time.
		updateContractAdjustmentsTransactionsForCheckInScreen(rt);
		// INVOICELINE_ID is not among the insert's columns, so it is set separately. With no
		// invoice line, a null of numeric type is written.
		updateColumn("ROUTETRANSACTION", "INVOICELINE_ID", id, rt.getInvoiceLine() != null ? Long.valueOf(rt.getInvoiceLine().getID()) : null, Types.NUMERIC);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RouteTransaction rt, long sysUserID) throws Exception {
		// bindFields fills placeholders 1 to 11 and returns 12, the position of the key in the
		// where clause.
		int index = bindFields(stmt, 1, rt, sysUserID);
		stmt.setLong(index, rt.getID());
		stmt.executeUpdate();
	}

	/**
	 * Binds the 11 non-key core columns starting at index and returns the next free index.
	 * Starting from 2 it ends at 13, and from 1 it ends at 12. The user comes from the caller and
	 * the time from the application server clock, not from values held on rt.
	 */
	private int bindFields(PreparedStatement stmt, int index, RouteTransaction rt, long sysUserID) throws SQLException {
		setID(stmt, index++, rt.getRouteControl());
		setID(stmt, index++, rt.getStop());
		setID(stmt, index++, rt.getInvoiceHeader());
		setID(stmt, index++, rt.getRouteTransactionType());
		stmt.setLong(index++, rt.getNumberValue1());
		stmt.setDouble(index++, rt.getDoubleValue1());
		stmt.setString(index++, rt.getStringValue5());
		stmt.setInt(index++, rt.getApprovalStatus());
		stmt.setInt(index++, rt.getProcessStatus());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransaction rt) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, rt.getID());
			rs = stmt.executeQuery();
			// A missing key is reported as an SQLException that carries the NO_DATA_FOUND code,
			// rather than by leaving rt unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, rt);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 51 in the select's order, because column 1, the key, is read by the
	 * caller or is already set on rt. Each getter moves index forward by one, so adding or moving
	 * a column in COLUMNS or VALUE_COLUMNS needs the same change here.
	 */
	private static void read(ResultSet rs, RouteTransaction rt) throws SQLException {
		int index = 2;
		long id = rs.getLong(index++);
		// getLong returns 0 for a SQL NULL, so wasNull decides whether the reference becomes null
		// or a new object built from the ID. Stop, invoice and type are handled the same way.
		rt.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(index++);
		rt.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(index++);
		rt.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		id = rs.getLong(index++);
		rt.setRouteTransactionType(rs.wasNull() ? null : new RouteTransactionType(id));
		// Numbers and amounts are taken as returned, so a NULL number or amount reads as 0.
		rt.setNumberValue1(rs.getLong(index++));
		rt.setDoubleValue1(rs.getDouble(index++));
		rt.setStringValue5(rs.getString(index++));
		rt.setApprovalStatus(rs.getInt(index++));
		rt.setProcessStatus(rs.getInt(index++));
		rt.setSystemUserID(rs.getLong(index++));
		rt.setTimestamp(rs.getTimestamp(index++));
		rt.setNumberValue2(rs.getLong(index++));
		rt.setNumberValue3(rs.getLong(index++));
		rt.setNumberValue4(rs.getLong(index++));
		rt.setNumberValue5(rs.getLong(index++));
		rt.setNumberValue6(rs.getLong(index++));
		rt.setNumberValue7(rs.getLong(index++));
		rt.setNumberValue8(rs.getLong(index++));
		rt.setNumberValue9(rs.getLong(index++));
		rt.setNumberValue10(rs.getLong(index++));
		rt.setNumberValue11(rs.getLong(index++));
		rt.setNumberValue12(rs.getLong(index++));
		rt.setNumberValue13(rs.getLong(index++));
		rt.setNumberValue14(rs.getLong(index++));
		rt.setNumberValue15(rs.getLong(index++));
		rt.setNumberValue16(rs.getLong(index++));
		rt.setDoubleValue2(rs.getDouble(index++));
		rt.setDoubleValue3(rs.getDouble(index++));
		rt.setDoubleValue4(rs.getDouble(index++));
		rt.setDoubleValue5(rs.getDouble(index++));
		rt.setDoubleValue6(rs.getDouble(index++));
		rt.setDoubleValue7(rs.getDouble(index++));
		rt.setDoubleValue8(rs.getDouble(index++));
		rt.setDoubleValue9(rs.getDouble(index++));
		rt.setDoubleValue10(rs.getDouble(index++));
		rt.setDoubleValue11(rs.getDouble(index++));
		rt.setDoubleValue12(rs.getDouble(index++));
		rt.setDoubleValue13(rs.getDouble(index++));
		rt.setDoubleValue14(rs.getDouble(index++));
		rt.setDoubleValue15(rs.getDouble(index++));
		rt.setDoubleValue16(rs.getDouble(index++));
		rt.setDoubleValue17(rs.getDouble(index++));
		rt.setDoubleValue18(rs.getDouble(index++));
		// The text columns skip 5, which was already read with the core columns, matching
		// VALUE_COLUMNS.
		rt.setStringValue1(rs.getString(index++));
		rt.setStringValue2(rs.getString(index++));
		rt.setStringValue3(rs.getString(index++));
		rt.setStringValue4(rs.getString(index++));
		rt.setStringValue6(rs.getString(index++));
		rt.setStringValue7(rs.getString(index++));
		rt.setDateValue2(rs.getDate(index++));
	}

	/**
	 * Shared query for the finders. The where fragment's placeholders are bound in order from
	 * params with setObject, and a null fragment selects every row. Rows come back sorted by key,
	 * so the first element has the lowest ID.
	 */
	private ArrayList<RouteTransaction> select(String where, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransaction> al = new ArrayList<RouteTransaction>();
		try {
			stmt = con.prepareStatement("select " + COLUMNS + VALUE_COLUMNS + " from ROUTETRANSACTION" + (where != null ? " where " + where : "")
					+ " order by ROUTETRANSACTION_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransaction rt = new RouteTransaction(rs.getLong(1));
				read(rs, rt);
				al.add(rt);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList<RouteTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransaction> al = new ArrayList<RouteTransaction>();
		try {
			String where = getSQLWhere(sc);
			// Same select as select(), but the condition and its values come from the
			// SelectionCriteria, and nothing is bound when there is no condition.
			stmt = con.prepareStatement("select " + COLUMNS + VALUE_COLUMNS + " from ROUTETRANSACTION" + (where != null ? " where " + where : "")
					+ " order by ROUTETRANSACTION_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransaction rt = new RouteTransaction(rs.getLong(1));
				read(rs, rt);
				al.add(rt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The payments applied on the invoice's route control at the invoice's stop (type 752, as the
	 * mobile device sends them), each naming the paid AR transaction in NUMBERVALUE1 and the amount
	 * in DOUBLEVALUE1.
	 */
	@Override
	public List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader ih) throws ServerArchipelException {
		// Without a route control or a stop there is nothing to match, so an empty list is
		// returned without running a query.
		if (ih.getRouteControl() == null || ih.getStop() == null) {
			return new ArrayList<RouteTransaction>();
		}
		return select("ROUTECONTROL_ID = ? and STOP_ID = ? and ROUTETRANSACTIONTYPE_ID = ?",
				Long.valueOf(ih.getRouteControl().getID()), Long.valueOf(ih.getStop().getID()), Long.valueOf(APPLY_PAYMENT_TYPE));
	}

	@Override
	public ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceAdjustmentsTransactionsForCheckInScreen");
	}

	@Override
	public ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderTransactionsForCheckInScreen");
	}

	@Override
	public int countRouteTransPerCategory(long currentProdLineID, long currentProdDeptID, boolean currentControlFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("countRouteTransPerCategory");
	}

	@Override
	public void updateRouteTransaction(RouteTransaction routetransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteTransaction");
	}

	@Override
	public void processRejectedTransForRouteControl(long keyRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("processRejectedTransForRouteControl");
	}

	@Override
	public void UpdateTransactionsForNewlyAddedPerson(long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("UpdateTransactionsForNewlyAddedPerson");
	}

	@Override
	public int hasOrdersPending(long currentProductionLine,long currentProductionDepartment) throws ServerArchipelException {
		// the route control's transactions of the type that are not processed yet
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The first argument is bound as the route control key and the second as the
			// transaction type. Process status 0 is the state counted here.
			stmt = con.prepareStatement("select count(*) from ROUTETRANSACTION where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID = ? and PROCESSSTATUS = ?");
			stmt.setLong(1, currentProductionLine);
			stmt.setLong(2, currentProductionDepartment);
			stmt.setInt(3, 0);
			rs = stmt.executeQuery();
			// count(*) always yields one row, so the 0 fallback applies only if none comes back.
			// The final return 0 is reached only when the handler does not throw.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public ArrayList getRouteTransactionsWithSameMaster(RouteTransaction rt, boolean accumulate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteTransactionsWithSameMaster");
	}

	/** The first transaction of the type on the invoice line of the invoice; null when there is none. */
	@Override
	public RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType) throws ServerArchipelException {
		// The int and long values are autoboxed and bound with setObject. Because select sorts by
		// key, the first match is the one with the lowest ROUTETRANSACTION_ID.
		ArrayList<RouteTransaction> transactions = select("INVOICEHEADER_ID = ? and INVOICELINE_ID = ? and ROUTETRANSACTIONTYPE_ID = ?", invoiceHeader.getID(),
				invoiceLine.getID(), transactionType);
		return transactions.isEmpty() ? null : transactions.get(0);
	}

	@Override
	public RouteTransaction getRouteTansactionForRouteControl(int transType, long customerLinkID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteTansactionForRouteControl");
	}

	@Override
	public void approveAllTransForRouteControl(long routeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("approveAllTransForRouteControl");
	}

	/** The route transactions of the invoice get the process status (3 an error) and its message. */
	@Override
	public void updateTransactionToProcessed(long invoiceHeaderID, int processed, String processedMessage) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every row of the invoice is updated, whatever its type or stop. Unlike the other
			// writes, the time here comes from the database's CURRENT_TIMESTAMP rather than the
			// application clock.
			stmt = Transaction.getConnection().prepareStatement("update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSEDMESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where INVOICEHEADER_ID = ?");
			stmt.setInt(1, processed);
			stmt.setString(2, processedMessage);
			stmt.setLong(3, getSysUserID());
			stmt.setLong(4, invoiceHeaderID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long getOldMasterRouteTransactionID(TransactionDTO transactionDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldMasterRouteTransactionID");
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContractApprovedTransForAddOrModifyProductBilling");
	}

	@Override
	public int getAllApprovedContractTrans(long customerLinkID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllApprovedContractTrans");
	}

	@Override
	public void updateRouteContractTransactionStatusAsProcessed(long contractID, long transactionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteContractTransactionStatusAsProcessed");
	}

	@Override
	public void updateRouteContractTransactionStatusAsError(long transactionID, String errMsg) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteContractTransactionStatusAsError");
	}

	@Override
	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContractAdjustmentsTransactionsForCheckInScreen");
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContractApprovedTransForAddOrModifyDeliveryBilling");
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContractApprovedTransForQuitProductOrDeliveryBilling");
	}

	/**
	 * The values of a contract adjustment that the route assistant sent, as the check-in screen corrected them
	 * before its approval: the number, amount and text values and the second date.
	 */
	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction rt) throws ServerArchipelException {
		// Matches by key alone, and create relies on this to store the value columns right after
		// its insert.
		updateContractAdjustmentValues(rt, "ROUTETRANSACTION_ID = ?", rt.getID());
	}

	/**
	 * On the check-in delivery screen a correction holds for the whole department: the other adjustments of the same
	 * type that the route control's stop (the department visited) recorded and that still wait for approval get the
	 * values of the corrected one.
	 */
	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction rt) throws ServerArchipelException {
		// The bound keys are, in order: approval status 0 for waiting rows, the ID to exclude the
		// corrected row itself, and the ID again for the subquery that finds it. For example,
		// correcting row 10 of stop 4 on route control 7 with type 20 updates every other waiting
		// row with route control 7, stop 4 and type 20. The values come from rt in memory, not
		// from row 10 as stored.
		updateContractAdjustmentValues(rt, "APPROVALSTATUS = ? and ROUTETRANSACTION_ID <> ? and exists (select 1 from ROUTETRANSACTION C where C.ROUTETRANSACTION_ID = ?"
				+ " and C.ROUTECONTROL_ID = ROUTETRANSACTION.ROUTECONTROL_ID and C.STOP_ID = ROUTETRANSACTION.STOP_ID"
				+ " and C.ROUTETRANSACTIONTYPE_ID = ROUTETRANSACTION.ROUTETRANSACTIONTYPE_ID)", 0, rt.getID(), rt.getID());
	}

	/** Sets the number, amount and text values and the second date of the transaction on the rows that the condition selects. */
	private void updateContractAdjustmentValues(RouteTransaction rt, String where, long... keys) throws ServerArchipelException {
		// The array lengths set the column count: 16 numbers, 18 amounts and 7 texts, so the SQL
		// names NUMBERVALUE1 to 16, DOUBLEVALUE1 to 18 and STRINGVALUE1 to 7.
		long[] numbers = { rt.getNumberValue1(), rt.getNumberValue2(), rt.getNumberValue3(), rt.getNumberValue4(), rt.getNumberValue5(),
				rt.getNumberValue6(), rt.getNumberValue7(), rt.getNumberValue8(), rt.getNumberValue9(), rt.getNumberValue10(), rt.getNumberValue11(),
				rt.getNumberValue12(), rt.getNumberValue13(), rt.getNumberValue14(), rt.getNumberValue15(), rt.getNumberValue16() };
		double[] amounts = { rt.getDoubleValue1(), rt.getDoubleValue2(), rt.getDoubleValue3(), rt.getDoubleValue4(), rt.getDoubleValue5(),
				rt.getDoubleValue6(), rt.getDoubleValue7(), rt.getDoubleValue8(), rt.getDoubleValue9(), rt.getDoubleValue10(), rt.getDoubleValue11(),
				rt.getDoubleValue12(), rt.getDoubleValue13(), rt.getDoubleValue14(), rt.getDoubleValue15(), rt.getDoubleValue16(),
				rt.getDoubleValue17(), rt.getDoubleValue18() };
		String[] texts = { rt.getStringValue1(), rt.getStringValue2(), rt.getStringValue3(), rt.getStringValue4(), rt.getStringValue5(),
				rt.getStringValue6(), rt.getStringValue7() };
		StringBuilder sql = new StringBuilder("update ROUTETRANSACTION set ");
		for (int i = 1; i <= numbers.length; i++)
			sql.append("NUMBERVALUE").append(i).append(" = ?, ");
		for (int i = 1; i <= amounts.length; i++)
			sql.append("DOUBLEVALUE").append(i).append(" = ?, ");
		for (int i = 1; i <= texts.length; i++)
			sql.append("STRINGVALUE").append(i).append(" = ?, ");
		// Each set entry ends with a comma and a space, so the date, user and time columns close
		// the list before the where clause.
		sql.append("DATEVALUE2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ").append(where);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// Binding follows the same order as the set list: 41 values, then the date at 42, the
			// user at 43 and the time at 44, with the where keys from 45. The single-row variant
			// binds one key and the same-department variant binds three.
			int index = 1;
			for (long number : numbers)
				stmt.setLong(index++, number);
			for (double amount : amounts)
				stmt.setDouble(index++, amount);
			for (String text : texts)
				stmt.setString(index++, text);
			stmt.setDate(index++, rt.getDateValue2());
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			for (long key : keys)
				stmt.setLong(index++, key);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean existOpenTransactionsForContract(List<Long> contractLineIDList) throws ServerArchipelException {
		// transactions of the route controls that wait for a manual approval
		if (contractLineIDList.isEmpty()) {
			// Returning early also avoids building an empty in () list, which SQL does not accept.
			return false;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per listed ID, followed by the approval status and the
			// manual-approval flag. With three IDs, the IDs fill 1 to 3, status 0 goes to 4 and
			// "Y" goes to 5. The listed IDs are matched against ROUTECONTROL_ID.
			stmt = con.prepareStatement("select count(*) from ROUTETRANSACTION T where T.ROUTECONTROL_ID in (" + getParams(contractLineIDList.size())
					+ ") and T.APPROVALSTATUS = ? and exists (select 1 from ROUTETRANSACTIONTYPE Y"
					+ " where Y.ROUTETRANSACTIONTYPE_ID = T.ROUTETRANSACTIONTYPE_ID and Y.APPROVEMANUALLY_YN = ?)");
			for (int i = 0; i < contractLineIDList.size(); i++) {
				stmt.setLong(i + 1, contractLineIDList.get(i).longValue());
			}
			stmt.setInt(contractLineIDList.size() + 1, 0);
			stmt.setString(contractLineIDList.size() + 2, "Y");
			rs = stmt.executeQuery();
			// True when at least one matching row exists.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/** The contract adjustments get the decision (1 approved, 2 rejected), by the session's user now. */
	@Override
	public void approveRejectContractAdjustments(List<RouteTransaction> adjustments, int decision) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ROUTETRANSACTION set APPROVALSTATUS = ?, APPROVALTIMESTAMP = ?,"
					+ " APPROVEDBYSYSTEMUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?");
			// One time is taken for the whole batch, so all rows decided together carry the same
			// approval time and change time.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The statement is prepared once and rerun for each row. An empty list updates
			// nothing, and a failing row stops the loop with the earlier rows already updated on
			// the connection.
			for (RouteTransaction rt : adjustments) {
				stmt.setInt(1, decision);
				stmt.setTimestamp(2, now);
				// The session's user is recorded both as the approver and as the last changer.
				stmt.setLong(3, getSysUserID());
				stmt.setLong(4, getSysUserID());
				stmt.setTimestamp(5, now);
				stmt.setLong(6, rt.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteOrderTransactionsForProcessing");
	}

	@Override
	public boolean isRouteTransactionAlreadyProcessed(RouteTransaction rt, int transactionsSameDay) throws ServerArchipelException {
		throw new UnsupportedOperationException("isRouteTransactionAlreadyProcessed");
	}
}
