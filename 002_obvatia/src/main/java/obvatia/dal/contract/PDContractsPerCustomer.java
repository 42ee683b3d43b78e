/*
 * Reads and writes the contracts of a customer in CONTRACTSPERCUSTOMER as children of the
 * customer; getParentID supplies the customer id for create and store. Every statement uses the
 * column order of COLUMNS. bindColumns writes it from the customer id on, and read takes it back
 * from column 2, followed by the user id and timestamp. So the constant, both methods and the
 * placeholder count move together. Yes/no fields are stored as "Y" or "N", and optional links as
 * nullable ids. Lists come from select or getCollection; other methods find the active contract,
 * end a customer's contracts and check anniversary months.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The contracts of a customer (CONTRACTSPERCUSTOMER, children of CUSTOMER): their code, purchase
 * order, active period, sales people, gain and loss, fixed price percentages and anniversary.
 */
@Repository
public class PDContractsPerCustomer extends PDPOChild<ContractsPerCustomer> implements IPDContractsPerCustomer {

	/**
	 * 31 columns, in the order bindColumns binds them and read reads them.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, CODE, DATEACTIVE, DATEINACTIVE, SIGNDATE, PURCHASEORDER, PURCHASEORDEREXPIRATIONDATE,"
			+ " PURCHASEORDERVALUE, NOTICEWEEKS, SIGNALINGWEEKS, CONTINUESERVICE, CPIBASED, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE,"
			+ " ESTIMATEDWEEKLYSALES, CONTRACTDOCUMENT, FIXEDRENTPERC, FIXEDWASHPERC, FIXEDSALESPERC, FIXEDREPLACEPERC, FIXEDWEIGHTPERC,"
			+ " FIXEDIMAGECAREPERC, SALESPERSON_ID, ACCOUNTMANAGER_ID, CONTACTPERSON_ID, COMMISSIONPAYABLESALES, COMMISSIONPAYABLEACCMNGR,"
			+ " GAINREASON_ID, GAINCOMPETITOR_ID, LOSTREASON_ID, LOSTCOMPETITOR_ID";
	/**
	 * The id comes first, then COLUMNS, then the audit columns; read's starting index of 2 depends
	 * on this order.
	 */
	private static final String SELECT = "SELECT CONTRACTSPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTSPERCUSTOMER";

	public PDContractsPerCustomer() {
		// The insert needs 34 placeholders: the id, the 31 columns and the two audit columns. The
		// update turns each comma into " = ?," and adds a last " = ?", so "CUSTOMER_ID, CODE"
		// becomes "CUSTOMER_ID = ?, CODE = ?". This works only while the list holds nothing but
		// plain column names and commas.
		super("INSERT INTO CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(34) + ")",
				"UPDATE CONTRACTSPERCUSTOMER SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTSPERCUSTOMER_ID = ?",
				"DELETE FROM CONTRACTSPERCUSTOMER WHERE CONTRACTSPERCUSTOMER_ID = ?");
		// LOAD uses the same column list as SELECT, so loadInfo reads with the same indexes as the
		// list queries.
		LOAD = SELECT + " WHERE CONTRACTSPERCUSTOMER_ID = ?";
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The customer must be set on the contract; its id is what gets bound as CUSTOMER_ID.
		return ((ContractsPerCustomer) po).getCustomer().getID();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractsPerCustomer contract, long sysUserID) throws Exception {
		// The new id goes at index 1. bindColumns then fills 2 to 32 and returns 33 for the user
		// id, which leaves 34 for the timestamp.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTSPERCUSTOMER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, parentID, contract);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractsPerCustomer contract, long sysUserID) throws Exception {
		// From index 1 the columns fill 1 to 31, then the user id takes 32, the timestamp 33 and
		// the row id 34 in the WHERE.
		int index = bindColumns(stmt, 1, parentID, contract);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, contract.getID());
		stmt.executeUpdate();
	}

	/**
	 * Binds the parent id passed in rather than reading it from the contract, then the other 30
	 * columns in COLUMNS order. Booleans become "Y" or "N", and the seven links go through setID.
	 */
	private static int bindColumns(PreparedStatement stmt, int index, long customerID, ContractsPerCustomer contract) throws SQLException {
		stmt.setLong(index++, customerID);
		stmt.setString(index++, contract.getCode());
		stmt.setDate(index++, contract.getDateActive());
		stmt.setDate(index++, contract.getDateInactive());
		stmt.setDate(index++, contract.getSignDate());
		stmt.setString(index++, contract.getPurchaseOrder());
		stmt.setDate(index++, contract.getPurchaseOrderExpirationDate());
		stmt.setDouble(index++, contract.getPurchaseOrderValue());
		stmt.setInt(index++, contract.getNoticeWeeks());
		stmt.setInt(index++, contract.getSignalingWeeks());
		stmt.setString(index++, contract.isContinueService() ? "Y" : "N");
		stmt.setString(index++, contract.isCpiBased() ? "Y" : "N");
		stmt.setInt(index++, contract.getAnniversaryPriceAdj());
		stmt.setDate(index++, contract.getNextAnniversaryDate());
		stmt.setDouble(index++, contract.getEstimatedWeeklySales());
		stmt.setString(index++, contract.getContractDocument());
		stmt.setDouble(index++, contract.getFixedRentPerc());
		stmt.setDouble(index++, contract.getFixedWashPerc());
		stmt.setDouble(index++, contract.getFixedSalesPerc());
		stmt.setDouble(index++, contract.getFixedReplacePerc());
		stmt.setDouble(index++, contract.getFixedWeightPerc());
		stmt.setDouble(index++, contract.getFixedImageCarePerc());
		setID(stmt, index++, contract.getSalesPerson());
		setID(stmt, index++, contract.getAccountManager());
		setID(stmt, index++, contract.getContactPerson());
		stmt.setString(index++, contract.isCommissionPayableSales() ? "Y" : "N");
		stmt.setString(index++, contract.isCommissionPayableAccMngr() ? "Y" : "N");
		setID(stmt, index++, contract.getGainReason());
		setID(stmt, index++, contract.getGainCompetitor());
		setID(stmt, index++, contract.getLostReason());
		setID(stmt, index++, contract.getLostCompetitor());
		return index;
	}

	/**
	 * getLong gives 0 for a SQL NULL. wasNull, checked right after getLong on the same column,
	 * tells an empty link from id 0 and yields null.
	 */
	private static Long id(ResultSet rs, int index) throws SQLException {
		long id = rs.getLong(index);
		return rs.wasNull() ? null : Long.valueOf(id);
	}

	/** Reads the columns from the customer on (the second column of SELECT) into the contract. */
	private static void read(ResultSet rs, ContractsPerCustomer contract) throws SQLException {
		int index = 2;
		contract.setCustomer(new Customer(rs.getLong(index++)));
		contract.setCode(rs.getString(index++));
		contract.setDateActive(rs.getDate(index++));
		contract.setDateInactive(rs.getDate(index++));
		contract.setSignDate(rs.getDate(index++));
		contract.setPurchaseOrder(rs.getString(index++));
		contract.setPurchaseOrderExpirationDate(rs.getDate(index++));
		contract.setPurchaseOrderValue(rs.getDouble(index++));
		contract.setNoticeWeeks(rs.getInt(index++));
		contract.setSignalingWeeks(rs.getInt(index++));
		// Anything but "Y", NULL included, reads as false.
		contract.setContinueService("Y".equals(rs.getString(index++)));
		contract.setCpiBased("Y".equals(rs.getString(index++)));
		contract.setAnniversaryPriceAdj(rs.getInt(index++));
		contract.setNextAnniversaryDate(rs.getDate(index++));
		contract.setEstimatedWeeklySales(rs.getDouble(index++));
		contract.setContractDocument(rs.getString(index++));
		contract.setFixedRentPerc(rs.getDouble(index++));
		contract.setFixedWashPerc(rs.getDouble(index++));
		contract.setFixedSalesPerc(rs.getDouble(index++));
		contract.setFixedReplacePerc(rs.getDouble(index++));
		contract.setFixedWeightPerc(rs.getDouble(index++));
		contract.setFixedImageCarePerc(rs.getDouble(index++));
		// A NULL link leaves the reference null instead of creating an object with id 0.
		Long salesPersonID = id(rs, index++);
		contract.setSalesPerson(salesPersonID == null ? null : new Employee(salesPersonID));
		Long accountManagerID = id(rs, index++);
		contract.setAccountManager(accountManagerID == null ? null : new Employee(accountManagerID));
		Long contactPersonID = id(rs, index++);
		contract.setContactPerson(contactPersonID == null ? null : new ContactPerson(contactPersonID));
		contract.setCommissionPayableSales("Y".equals(rs.getString(index++)));
		contract.setCommissionPayableAccMngr("Y".equals(rs.getString(index++)));
		Long gainReasonID = id(rs, index++);
		contract.setGainReason(gainReasonID == null ? null : new GainLostReason(gainReasonID));
		Long gainCompetitorID = id(rs, index++);
		contract.setGainCompetitor(gainCompetitorID == null ? null : new Competitor(gainCompetitorID));
		Long lostReasonID = id(rs, index++);
		contract.setLostReason(lostReasonID == null ? null : new GainLostReason(lostReasonID));
		Long lostCompetitorID = id(rs, index++);
		contract.setLostCompetitor(lostCompetitorID == null ? null : new Competitor(lostCompetitorID));
		// After the 31 columns come SYSTEMUSER_ID at 33 and TIMESTAMP at 34.
		contract.setSystemUserID(rs.getLong(index++));
		contract.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractsPerCustomer contract) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contract.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException carrying the handler's NO_DATA_FOUND code,
			// instead of leaving the contract unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, contract);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The contracts of the where clause and its values, by customer and start. */
	private ArrayList<ContractsPerCustomer> select(String where, Object... values) throws ServerArchipelException {
		ArrayList<ContractsPerCustomer> contracts = new ArrayList<ContractsPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The order ends with the id, so contracts that start on the same day keep a fixed
			// order. getActiveContract relies on this when it takes the last one.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " WHERE " + where : "") + " ORDER BY CUSTOMER_ID, DATEACTIVE, CONTRACTSPERCUSTOMER_ID");
			// Values bind in order to the placeholders of where, starting at 1.
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractsPerCustomer contract = new ContractsPerCustomer(rs.getLong(1));
				read(rs, contract);
				// Each loaded contract is flagged 'X', here and in getCollection alike.
				contract.setDbFlag('X');
				contracts.add(contract);
			}
		} catch (SQLException e) {
			// Only SQL errors are caught and handed to the handler.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contracts;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractsPerCustomer> contracts = new ArrayList<ContractsPerCustomer>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Unlike select, ties on DATEACTIVE are not ordered by id. The criteria's values are
			// bound only when there is a where clause.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " WHERE " + where : "") + " ORDER BY CUSTOMER_ID, DATEACTIVE");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractsPerCustomer contract = new ContractsPerCustomer(rs.getLong(1));
				read(rs, contract);
				contract.setDbFlag('X');
				contracts.add(contract);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contracts;
	}

	/** The customer's contracts, by start. */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return select("CUSTOMER_ID = ?", Long.valueOf(customerID));
	}

	/** The customer's contracts, by start, on a first load as on any other. */
	@Override
	public ArrayList loadAll(long customerID, boolean isOnLoad) throws ServerArchipelException {
		// isOnLoad is not used; both overloads return the same list.
		return loadAll(customerID);
	}

	/** The customer's contract active on the date (the latest started when several are); null when none is. */
	@Override
	public ContractsPerCustomer getActiveContract(long customerID, Date visitDate) throws ServerArchipelException {
		// A contract is active when it started on or before the date (or has no start) and ends
		// after it (or has no end). So a contract ending on the visit date is no longer active.
		// The date is bound twice.
		ArrayList<ContractsPerCustomer> contracts = select("CUSTOMER_ID = ? AND (DATEACTIVE IS NULL OR DATEACTIVE <= ?) AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)",
				Long.valueOf(customerID), visitDate, visitDate);
		// The list is ordered by start, so the last element is the latest started.
		return contracts.isEmpty() ? null : contracts.get(contracts.size() - 1);
	}

	/** Ends the customer's contracts still active on the date at that date, for the reason and to the competitor given. */
	@Override
	public void setContractsPerCustomerInactive(ProxyCallbackProgressListener progressPainter, Customer customer, Date date, GainLostReason reason, Competitor competitor)
			throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Only contracts still running after the date are ended; each gets the date as its end
			// and the reason and competitor as its lost reason and competitor. Contracts that
			// already ended on or before the date keep their end date. Only TIMESTAMP is updated,
			// not SYSTEMUSER_ID.
			stmt = Transaction.getConnection().prepareStatement("UPDATE CONTRACTSPERCUSTOMER SET DATEINACTIVE = ?, LOSTREASON_ID = ?, LOSTCOMPETITOR_ID = ?,"
					+ " TIMESTAMP = ? WHERE CUSTOMER_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)");
			stmt.setDate(1, date);
			setID(stmt, 2, reason);
			setID(stmt, 3, competitor);
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, customer.getID());
			stmt.setDate(6, date);
			// The count of rows changed feeds the progress message, which is sent only when a
			// listener is given. SQL errors reach the caller.
			int ended = stmt.executeUpdate();
			if (progressPainter != null)
				progressPainter.setMessage("Customer " + customer.getNumber() + ": " + ended + " contract(s) ended on " + date);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Whether the customer has a contract with an anniversary price adjustment whose next anniversary falls in the month of the date. */
	@Override
	public boolean hasAniversaryPrice(long customerID, Date inputDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM CONTRACTSPERCUSTOMER WHERE CUSTOMER_ID = ? AND ANNIVERSARYPRICEADJ = ?"
					+ " AND NEXTANNIVERSARYDATE >= ? AND NEXTANNIVERSARYDATE < ?");
			// The month window runs from the first of the date's month up to, but not including,
			// the first of the next month. For example, a date in mid-December gives the first of
			// December to the first of January of the following year.
			LocalDate firstOfMonth = inputDate.toLocalDate().withDayOfMonth(1);
			stmt.setLong(1, customerID);
			// Only rows with ANNIVERSARYPRICEADJ equal to 1 count.
			stmt.setInt(2, 1);
			stmt.setDate(3, Date.valueOf(firstOfMonth));
			stmt.setDate(4, Date.valueOf(firstOfMonth.plusMonths(1)));
			rs = stmt.executeQuery();
			// COUNT always returns one row, so the result is true when at least one contract's
			// next anniversary falls in the window.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			// If the handler returns, a failed query reports false.
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getYoungestAndActiveContract");
	}

	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerId, Date inputDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getYoungestAndActiveContract");
	}

	@Override
	public void updateContractsPerCustForReplacedPerson(long oldPersonID, long newPersonID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateContractsPerCustForReplacedPerson");
	}

	@Override
	public void updateContinueServiceForAllContracts(ContractsPerCustomer contractPerCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateContinueServiceForAllContracts");
	}
}
