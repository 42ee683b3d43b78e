/*
 * Reads and writes contract purchase orders in CONTRACTPURCHASEORDER and answers the lookups that
 * choose them for combos, invoices, contract products and terminated contracts. Every row uses one
 * column order: bindColumns writes COLUMNS in the listed order, and read takes them back in that
 * order followed by the user id and timestamp, so COLUMNS and both methods must change together.
 * The lookups either build a query from criteria (getCollection) or assemble a where clause and
 * its bind values in step (getPurchaseOrdersForFilters). Each result row has the id in column 1
 * and is mapped by read from column 2. All statements run on the connection that
 * Transaction.getConnection() supplies.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/** The CONTRACTPURCHASEORDER rows: the purchase orders of a contract, with their value, validity and warning limits. */
@Repository
public class PDContractPurchaseOrder extends PersistenceDelegate<ContractPurchaseOrder> implements IPDContractPurchaseOrder {

	/**
	 * The 11 shared columns, in the order bindColumns binds them and read reads them; adding a
	 * column means changing all three and the placeholder count of the insert.
	 */
	private static final String COLUMNS = "CONTRACT_ID, PURCHASEORDERNUMBER, DESCRIPTION, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT,"
			+ " WARNINGDAYS, WARNINGPERCENTAGE, CLOSEACTION, SINGLECUSTOMERPO";

	/** The purchase orders (CPO) that cover the customer whose id is bound. */
	private static final String COVERS_CUSTOMER = "EXISTS (SELECT 1 FROM CONTRACTPOCUSTOMER POC JOIN CONTRACTCUSTOMER CC ON CC.CONTRACTCUSTOMER_ID = POC.CONTRACTCUSTOMER_ID"
			+ " WHERE POC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID AND CC.CUSTOMER_LINK_ID = ?)";

	public PDContractPurchaseOrder() {
		// The insert takes 14 placeholders: the new id, the 11 columns of COLUMNS, then
		// SYSTEMUSER_ID and TIMESTAMP. The update puts the id last, in its WHERE, so it binds in a
		// different order from the insert.
		super("INSERT INTO CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(14) + ")",
				"UPDATE CONTRACTPURCHASEORDER SET CONTRACT_ID = ?, PURCHASEORDERNUMBER = ?, DESCRIPTION = ?, STARTDATE = ?, EXPIRATIONDATE = ?,"
						+ " VALUE = ?, INVOICEDAMOUNT = ?, WARNINGDAYS = ?, WARNINGPERCENTAGE = ?, CLOSEACTION = ?, SINGLECUSTOMERPO = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPURCHASEORDER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPURCHASEORDER WHERE CONTRACTPURCHASEORDER_ID = ?",
				"DELETE FROM CONTRACTPURCHASEORDER WHERE CONTRACTPURCHASEORDER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractPurchaseOrder cpo, long sysUserID) throws Exception {
		// The id is taken for the table on the current transaction's connection before any
		// binding, and it is returned once the insert has run.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
		stmt.setLong(1, id);
		// Columns start at index 2, after the id. bindColumns returns 13, so the user id goes to
		// 13 and the timestamp to 14, which matches the insert's placeholders.
		int index = bindColumns(stmt, 2, cpo);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractPurchaseOrder cpo, long sysUserID) throws Exception {
		// Here the columns start at 1, so the user id lands on 12, the timestamp on 13 and the row
		// id on 14, the WHERE placeholder.
		int index = bindColumns(stmt, 1, cpo);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, cpo.getID());
		stmt.executeUpdate();
	}

	/**
	 * Binds the 11 COLUMNS values from index on and returns the next free index. The contract must
	 * be set, because its id is read without a check. SINGLECUSTOMERPO is stored as 1 or 0.
	 */
	private int bindColumns(PreparedStatement stmt, int index, ContractPurchaseOrder cpo) throws Exception {
		stmt.setLong(index++, cpo.getContract().getID());
		stmt.setString(index++, cpo.getPurchaseOrderNumber());
		stmt.setString(index++, cpo.getDescription());
		stmt.setDate(index++, cpo.getStartDate());
		stmt.setDate(index++, cpo.getExpirationDate());
		stmt.setDouble(index++, cpo.getValue());
		stmt.setDouble(index++, cpo.getInvoicedAmount());
		stmt.setInt(index++, cpo.getWarningDays());
		stmt.setDouble(index++, cpo.getWarningPercentage());
		stmt.setInt(index++, cpo.getCloseAction());
		stmt.setInt(index++, cpo.isSingleCustomerPO() ? 1 : 0);
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPurchaseOrder cpo) throws Exception {
		// When no row matches, the object is left as it was and no error is raised.
		stmt.setLong(1, cpo.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (rs.next()) {
				read(rs, 1, cpo);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The inverse of bindColumns from index on, plus SYSTEMUSER_ID and TIMESTAMP. Only the
	 * contract id is read, into a new object that carries just that id. SINGLECUSTOMERPO reads
	 * true only for 1. NULL numeric columns come back as 0 through getDouble and getInt.
	 */
	private void read(ResultSet rs, int index, ContractPurchaseOrder cpo) throws Exception {
		cpo.setContract(new Contract(rs.getLong(index++)));
		cpo.setPurchaseOrderNumber(rs.getString(index++));
		cpo.setDescription(rs.getString(index++));
		cpo.setStartDate(rs.getDate(index++));
		cpo.setExpirationDate(rs.getDate(index++));
		cpo.setValue(rs.getDouble(index++));
		cpo.setInvoicedAmount(rs.getDouble(index++));
		cpo.setWarningDays(rs.getInt(index++));
		cpo.setWarningPercentage(rs.getDouble(index++));
		cpo.setCloseAction(rs.getInt(index++));
		cpo.setSingleCustomerPO(rs.getInt(index++) == 1);
		cpo.setSystemUserID(rs.getLong(index++));
		cpo.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without the flag, expired purchase orders are included.
		return getCollection(sc, false);
	}

	/** The purchase orders of the criteria; only those not expired today when onlyActives is set. */
	@Override
	public ArrayList<?> getCollection(SelectionCriteria sc, boolean onlyActives) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// The active clause compares with today's date truncated to midnight, so a purchase
			// order expiring today still counts. It is ANDed after any criteria clause and has no
			// placeholders, so the binding below is unchanged.
			if (onlyActives) {
				where = (where != null ? where + " AND " : "") + "(EXPIRATIONDATE IS NULL OR EXPIRATIONDATE >= TRUNC(SYSDATE))";
			}
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPURCHASEORDER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY PURCHASEORDERNUMBER");
			// Criteria values are bound only when there are conditions; a null criteria selects
			// every row.
			if (sc != null && sc.getNoConditions() > 0) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is the id; the mapped columns start at 2.
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(1));
				read(rs, 2, cpo);
				al.add(cpo);
			}
		} catch (Exception e) {
			// Errors go to the handler. If the handler returns, the list keeps any rows read
			// before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The purchase orders that cover the customer (CustomerMgr passes the customer) on the combo's filters: running on
	 * the start date (and end date), open (not invoiced up to their value) and of a contract with the product (and its
	 * size and finishing method) where asked.
	 */
	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerID, SelectionCriteria filters) throws ServerArchipelException {
		// The condition's only placeholder takes the customer id. It is matched against
		// CUSTOMER_LINK_ID of the contract customers linked to each purchase order.
		return getPurchaseOrdersForFilters(COVERS_CUSTOMER, customerID, filters,
				"FILTER_ON_CONTRACT_STARTDATE", "FILTER_ON_CONTRACT_ENDDATE", "FILTER_ON_CUST_ACTIVITIES");
	}

	/**
	 * The purchase orders of the filters: those that meet the condition on the id, running from
	 * the start date to the end date of the filters named, open where FILTER_ON_OPEN_CONTRACT_PO is set, and of a contract
	 * with the product of the filter named (and FILTER_ON_SIZEDEF, FILTER_ON_FINISHINGMETHOD where positive).
	 */
	private ArrayList<ContractPurchaseOrder> getPurchaseOrdersForFilters(String condition, long id, SelectionCriteria filters, String startFilter,
			String endFilter, String productFilter) throws ServerArchipelException {
		// values holds the bind values in the order their placeholders appear in where, so each
		// clause appends its text and its values together. The condition's placeholder comes first
		// and takes id.
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(Long.valueOf(id));
		StringBuilder where = new StringBuilder(condition);
		Object start = filterValue(filters, startFilter);
		// With a start date, the purchase order must be running on that date: started on or before
		// it and expiring on or after it, with a NULL bound counting as open. The date is
		// therefore bound twice.
		if (start != null) {
			where.append(" AND (CPO.STARTDATE IS NULL OR CPO.STARTDATE <= ?) AND (CPO.EXPIRATIONDATE IS NULL OR CPO.EXPIRATIONDATE >= ?)");
			values.add(start);
			values.add(start);
		}
		Object end = filterValue(filters, endFilter);
		// The end date only requires that the purchase order has not expired before it; the start
		// is not checked here.
		if (end != null) {
			where.append(" AND (CPO.EXPIRATIONDATE IS NULL OR CPO.EXPIRATIONDATE >= ?)");
			values.add(end);
		}
		// Only a Boolean TRUE turns this on; a missing or other value keeps all purchase orders. A
		// purchase order is open when it has no value or a value of 0, or when its invoiced amount
		// (NULL read as 0) is below the value. For example, value 1000 with 400 invoiced stays;
		// with 1000 invoiced it drops out.
		if (Boolean.TRUE.equals(filterValue(filters, "FILTER_ON_OPEN_CONTRACT_PO"))) {
			where.append(" AND (CPO.VALUE IS NULL OR CPO.VALUE = ? OR NVL(CPO.INVOICEDAMOUNT, ?) < CPO.VALUE)");
			values.add(0);
			values.add(0);
		}
		Object product = filterValue(filters, productFilter);
		// The product filter needs a positive number. Size and finishing method are checked only
		// inside it, and a contract product with NULL in that column matches any value asked for.
		if (product instanceof Number && ((Number) product).longValue() > 0) {
			where.append(" AND EXISTS (SELECT 1 FROM CONTRACTPRODUCT CP WHERE CP.CONTRACT_ID = CPO.CONTRACT_ID AND CP.PRODUCT_ID = ?");
			values.add(product);
			for (String[] filter : new String[][] { { "FILTER_ON_SIZEDEF", "SIZEDEFINITION_ID" }, { "FILTER_ON_FINISHINGMETHOD", "FINISHINGMETHOD_ID" } }) {
				Object value = filterValue(filters, filter[0]);
				if (value instanceof Number && ((Number) value).longValue() > 0) {
					where.append(" AND (CP." + filter[1] + " IS NULL OR CP." + filter[1] + " = ?)");
					values.add(value);
				}
			}
			where.append(")");
		}
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// prepare receives the values in the order they were collected above.
			stmt = prepare("SELECT CPO.CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", CPO.SYSTEMUSER_ID, CPO.TIMESTAMP FROM CONTRACTPURCHASEORDER CPO WHERE "
					+ where + " ORDER BY CPO.PURCHASEORDERNUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(1));
				read(rs, 2, cpo);
				al.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The value of the filter named in the criteria; null when it has none. */
	private static Object filterValue(SelectionCriteria filters, String field) {
		// A null criteria or a null filter name gives null, and that clause is skipped. The
		// invoice lookup passes a null end filter this way.
		SelectionCriteria.ConditionObject condition = filters != null && field != null ? filters.getConditionForField(field) : null;
		return condition != null ? condition.getValue() : null;
	}

	@Override
	public void replacePONumber(long purchaseOrderID, long purchaseOrderNumber, long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("replacePONumber");
	}

	/** Whether the customers the purchase order covers have more than one default business unit. */
	@Override
	public boolean existDifferentDefBUForCustLinkedToPO(long purchaseOrderID) throws ServerArchipelException {
		// Counts the distinct default business units of the customers linked to the purchase
		// order. COUNT(DISTINCT) ignores customers with no unit, so one unit plus unset ones still
		// gives false.
		return selectLong("SELECT COUNT(DISTINCT C.DEFAULTBUSINESSUNIT_ID) FROM CONTRACTPOCUSTOMER POC JOIN CONTRACTCUSTOMER CC"
				+ " ON CC.CONTRACTCUSTOMER_ID = POC.CONTRACTCUSTOMER_ID JOIN CUSTOMER C ON C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
				+ " WHERE POC.CONTRACTPURCHASEORDER_ID = ?", 0L, purchaseOrderID) > 1;
	}

	@Override
	public void updateInvoicedAmount(long purchaseOrderID, double invoicedAmt) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicedAmount");
	}

	/** As getAllContractPurchaseOrdersForCombo, for an invoice of the customer: running on the invoice date. */
	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerID, SelectionCriteria filters) throws ServerArchipelException {
		// No end-date filter is named, so only the start date limits the validity.
		return getPurchaseOrdersForFilters(COVERS_CUSTOMER, customerID, filters,
				"FILTER_ON_CONTRACT_STARTDATE", null, "FILTER_ON_CUST_ACTIVITIES");
	}

	/** The contract's purchase orders that run past the termination date. */
	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long terminationDateLong) throws ServerArchipelException {
		// The contract's purchase orders are fetched with expired ones included, then filtered
		// here in Java.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contractID), SelectionCriteria.AND);
		Date terminationDate = ABSUtil.fromLongToDate(terminationDateLong);
		ArrayList<ContractPurchaseOrder> runningPast = new ArrayList<ContractPurchaseOrder>();
		for (Object purchaseOrder : getCollection(sc)) {
			Date expirationDate = ((ContractPurchaseOrder) purchaseOrder).getExpirationDate();
			// No expiration counts as running past. after is strict, so a purchase order expiring
			// on the termination date itself is left out.
			if (expirationDate == null || expirationDate.after(terminationDate)) {
				runningPast.add((ContractPurchaseOrder) purchaseOrder);
			}
		}
		return runningPast;
	}

	/** The purchase order expires on the termination date (not before its start date). */
	@Override
	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder, long terminationDateLong) throws ServerArchipelException {
		Date terminationDate = ABSUtil.fromLongToDate(terminationDateLong);
		// The termination date is bound twice: once for the comparison and once as the new value.
		// When the start is later than the termination date, the expiration becomes the start, so
		// the expiration is never before the start.
		update("UPDATE CONTRACTPURCHASEORDER SET EXPIRATIONDATE = CASE WHEN STARTDATE > ? THEN STARTDATE ELSE ? END, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE CONTRACTPURCHASEORDER_ID = ?", terminationDate, terminationDate, getSysUserID(), new Timestamp(System.currentTimeMillis()),
				contractPurchaseOrder.getID());
	}

	/**
	 * The purchase orders of the contract that run within the period, but for those that cover a customer
	 * already while they are for a single customer, or that cover a customer of another business unit.
	 */
	@Override
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long startDateLong, long endDateLong, long businessUnitID)
			throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A purchase order is available when it overlaps the period: started on or before the
			// period's end and not expired before its start. A NULL STARTDATE never passes the
			// comparison. It is left out when any linked customer exists while SINGLECUSTOMERPO is
			// 1, or when any linked customer has another default business unit. A customer whose
			// unit is NULL does not exclude it, because that comparison is not true.
			stmt = Transaction.getConnection().prepareStatement("SELECT CPO.CONTRACTPURCHASEORDER_ID, " + COLUMNS
					+ ", CPO.SYSTEMUSER_ID, CPO.TIMESTAMP FROM CONTRACTPURCHASEORDER CPO WHERE CPO.CONTRACT_ID = ? AND CPO.STARTDATE <= ?"
					+ " AND (CPO.EXPIRATIONDATE IS NULL OR CPO.EXPIRATIONDATE >= ?) AND NOT EXISTS (SELECT 1 FROM CONTRACTPOCUSTOMER POC"
					+ " JOIN CONTRACTCUSTOMER CC ON CC.CONTRACTCUSTOMER_ID = POC.CONTRACTCUSTOMER_ID JOIN CUSTOMER C ON C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
					+ " WHERE POC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID AND (CPO.SINGLECUSTOMERPO = ? OR C.DEFAULTBUSINESSUNIT_ID <> ?))"
					+ " ORDER BY CPO.PURCHASEORDERNUMBER");
			stmt.setLong(1, contractID);
			// Placeholder 2 takes the period's end and 3 takes its start, crossed over as the
			// overlap test needs.
			stmt.setDate(2, ABSUtil.fromLongToDate(endDateLong));
			stmt.setDate(3, ABSUtil.fromLongToDate(startDateLong));
			// 1 is the SINGLECUSTOMERPO value that marks a single-customer purchase order.
			stmt.setInt(4, 1);
			stmt.setLong(5, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(1));
				read(rs, 2, cpo);
				al.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	/** The purchase orders of the contract customer's contract that cover the contract customer. */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CPO.CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", CPO.SYSTEMUSER_ID, CPO.TIMESTAMP"
					+ " FROM CONTRACTPURCHASEORDER CPO WHERE CPO.CONTRACT_ID = ? AND EXISTS (SELECT 1 FROM CONTRACTPOCUSTOMER POC"
					+ " WHERE POC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID AND POC.CONTRACTCUSTOMER_ID = ?) ORDER BY CPO.PURCHASEORDERNUMBER");
			// Both the contract and the contract customer's own id must match. The customer is
			// matched through CONTRACTPOCUSTOMER, not through the customer link.
			stmt.setLong(1, contractCustomer.getContractID());
			stmt.setLong(2, contractCustomer.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(1));
				read(rs, 2, cpo);
				al.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long terminationDateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllCPOForContractIDAndEndDate");
	}

	/** The contract's purchase orders that a contract product may take: running over the product's dates, of a contract with the product. */
	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria filters) throws ServerArchipelException {
		// The contract id fills the condition's placeholder. The contract product's active and
		// inactive dates serve as the start and end filters.
		return getPurchaseOrdersForFilters("CPO.CONTRACT_ID = ?", contractID, filters, "FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE", "FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE", "FILTER_ON_CONTRACT_PRODUCT");
	}
}
