/*
 * Stores the links between a contract's purchase orders and its customers in CONTRACTPOCUSTOMER on
 * top of PersistenceDelegate, which is handed the insert, update, select and delete SQL and calls
 * create, store and loadInfo with those statements prepared. The SELECT constant fixes the column
 * positions that read relies on, and getCollection reuses it with a WHERE built from
 * SelectionCriteria. Other methods load links by purchase order or by contract customer, shorten
 * links when a contract is terminated, remove one link, and load a purchase order's customers as
 * DTOs.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPOCUSTOMER rows: a customer of a contract that a purchase order of the contract covers, from
 * a start to an end date. A link's id is its purchase order's id; with its contract customer it makes the key.
 */
@Repository
public class PDContractPOCustomer extends PersistenceDelegate<ContractPOCustomer> implements IPDContractPOCustomer {

	/**
	 * Column 1 is the purchase order id, which is the link's own id; read takes columns 2 to 6,
	 * and each caller sets the id itself.
	 */
	private static final String SELECT = "SELECT CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPOCUSTOMER";

	public PDContractPOCustomer() {
		// The delete statement selects on the purchase order only, so it matches every customer
		// link of that order, while removeContractPOCustomer removes a single pair.
		super("INSERT INTO CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?)",
				"UPDATE CONTRACTPOCUSTOMER SET STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPURCHASEORDER_ID = ? AND CONTRACTCUSTOMER_ID = ?",
				SELECT + " WHERE CONTRACTPURCHASEORDER_ID = ? AND CONTRACTCUSTOMER_ID = ?",
				"DELETE FROM CONTRACTPOCUSTOMER WHERE CONTRACTPURCHASEORDER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractPOCustomer link, long sysUserID) throws Exception {
		// No new id is made: the link's id, its purchase order's, is written and returned as is.
		stmt.setLong(1, link.getID());
		stmt.setLong(2, link.getContractCustomer().getID());
		// The dates must be java.sql.Date or null, since they are cast before binding; another
		// Date type would throw ClassCastException.
		stmt.setDate(3, (Date) link.getStartDateContractPOCustomer());
		stmt.setDate(4, (Date) link.getEndDateContractPOCustomer());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return link.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractPOCustomer link, long sysUserID) throws Exception {
		// SET values come first and the two key columns last, matching the placeholders of the
		// constructor's update statement.
		stmt.setDate(1, (Date) link.getStartDateContractPOCustomer());
		stmt.setDate(2, (Date) link.getEndDateContractPOCustomer());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, link.getID());
		stmt.setLong(6, link.getContractCustomer().getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPOCustomer link) throws Exception {
		stmt.setLong(1, link.getID());
		stmt.setLong(2, link.getContractCustomer().getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// An empty result raises an SQLException carrying the NO_DATA_FOUND code instead
				// of leaving the link with its old values.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, link);
		} finally {
			// Only the result set is closed here; the statement was passed in and stays with the
			// caller.
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, ContractPOCustomer link) throws SQLException {
		link.setContractCustomer(new ContractCustomer(rs.getLong(2)));
		link.setStartDateContractPOCustomer(rs.getDate(3));
		link.setEndDateContractPOCustomer(rs.getDate(4));
		link.setSystemUserID(rs.getLong(5));
		link.setTimestamp(rs.getTimestamp(6));
	}

	/** The links that the criteria select (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE). */
	@Override
	public ArrayList<ContractPOCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractPOCustomer> links = new ArrayList<ContractPOCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// With no condition from the criteria the whole table is read; rows are sorted by
			// purchase order, then start date.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPURCHASEORDER_ID, STARTDATE");
			if (where != null) {
				// Variables are bound only when a WHERE clause was made, since the plain SELECT
				// has no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPOCustomer link = new ContractPOCustomer(rs.getLong(1));
				read(rs, link);
				links.add(link);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return links;
	}

	@Override
	public ArrayList<ContractPOCustomer> getContractPOCustomerForContractPurchaseOrderID(long purchaseOrderID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACTPURCHASEORDER_ID", SelectionCriteria.EQUAL, Long.valueOf(purchaseOrderID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The purchase order covers the customer up to the termination date (not before the link's start) where it ran past it. */
	@Override
	public void updateContractPOCustomerForTerminatedContract(ContractPOCustomer contractPOCustomer, long terminationDateLong) throws ServerArchipelException {
		Date terminationDate = ABSUtil.fromLongToDate(terminationDateLong);
		// The end becomes the termination date, or the start date when the link starts after it,
		// so it never falls before the start; links already ending on or before the termination
		// stay. For a termination on day 10, an open link starting day 3 ends day 10, one starting
		// day 14 ends day 14.
		update("UPDATE CONTRACTPOCUSTOMER SET ENDDATE = CASE WHEN STARTDATE > ? THEN STARTDATE ELSE ? END, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE CONTRACTPURCHASEORDER_ID = ? AND CONTRACTCUSTOMER_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)", terminationDate, terminationDate,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), contractPOCustomer.getID(), contractPOCustomer.getContractCustomer().getID(),
				terminationDate);
	}

	@Override
	public void replacePurchaseOrder(long origPurchaseOrderId, ContractPurchaseOrder newPurchaseOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractPOCustomer.replacePurchaseOrder");
	}

	@Override
	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACTCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(contractCustomerID), SelectionCriteria.AND);
		// Each returned link's id is its purchase order's, so these are the orders that cover the
		// contract customer.
		return getCollection(sc);
	}

	@Override
	/** Removes the link of the purchase order and the contract customer. */
	public void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("DELETE FROM CONTRACTPOCUSTOMER WHERE CONTRACTPURCHASEORDER_ID = ? AND CONTRACTCUSTOMER_ID = ?");
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, contractCustomerID);
			// Deletes at most this one link; a pair with no row changes nothing.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long contractEndDateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractPOCustomer.removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate");
	}

	@Override
	public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractPOCustomer.updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate");
	}

	/** The contract customers linked to the purchase order (the id of each is its contract customer's), with the link's dates. */
	@Override
	public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractPurchaseOrderID) throws ServerArchipelException {
		ArrayList<DTOContractPurchaseOrderCustomers> links = new ArrayList<DTOContractPurchaseOrderCustomers>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come in start date order across all customers of the purchase order.
			stmt = prepare("SELECT CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE FROM CONTRACTPOCUSTOMER WHERE CONTRACTPURCHASEORDER_ID = ? ORDER BY STARTDATE",
					contractPurchaseOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOContractPurchaseOrderCustomers link = new DTOContractPurchaseOrderCustomers();
				link.setID(rs.getLong(1));
				link.setStartDate(rs.getDate(2));
				link.setEndDate(rs.getDate(3));
				link.setDbFlag('X');
				links.add(link);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return links;
	}
}
