/*
 * Stores and loads the further data of one contract product in its CONTRACTPRODUCTMISCELLANEOUS
 * row, keyed by the contract product's id, and answers contract-wide questions about those rows.
 * bind writes the fifteen columns, the user, the timestamp and the id in the order that both the
 * insert and the update expect. read fills an object from a row starting at a given column, so
 * that loadInfo (no id column) and getCollection (id first) share it. References to purchase
 * orders, competitors, reasons and employees are stored as ids and come back as objects holding
 * only their id, or as null. The uniqueness checks and the termination update run their own
 * statements.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPRODUCTMISCELLANEOUS rows: the further data of a contract product, whose id is the contract
 * product's id.
 */
@Repository
public class PDContractProductMiscellaneous extends PersistenceDelegate<ContractProductMiscellaneous> implements IPDContractProductMiscellaneous {

	/**
	 * The order here drives bind, read and the placeholder count of eighteen in the insert
	 * (fifteen columns plus user, timestamp and id).
	 */
	private static final String COLUMNS = "COMMISSIONPAYABLE, COMPLIANCYRULE, CONTRACTPURCHASEORDER_ID, CONTRACTPURCHASEORDERLINE_ID, CUSTOMCODE,"
			+ " CUSTOMDESCRIPTION, EANNUMBER, NANNUMBER, GAINCOMPETITOR_ID, GAINREASON_ID, LOSTCOMPETITOR_ID, LOSTREASON_ID, REMARK, SALESEMPLOYEE_ID,"
			+ " SALESEMPLOYEE2_ID";

	public PDContractProductMiscellaneous() {
		super("INSERT INTO CONTRACTPRODUCTMISCELLANEOUS (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, CONTRACTPRODUCT_ID) VALUES (" + getParams(18) + ")",
				"UPDATE CONTRACTPRODUCTMISCELLANEOUS SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTMISCELLANEOUS WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCTMISCELLANEOUS WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductMiscellaneous misc, long sysUserID) throws Exception {
		bind(stmt, misc, sysUserID);
		stmt.executeUpdate();
		return misc.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductMiscellaneous misc, long sysUserID) throws Exception {
		bind(stmt, misc, sysUserID);
		stmt.executeUpdate();
	}

	/** Binds the columns, the system user, the timestamp and last the contract product's id. */
	private static void bind(PreparedStatement stmt, ContractProductMiscellaneous misc, long sysUserID) throws SQLException {
		int index = 1;
		// Commission payable is stored as 1 or 0 and read back as true only for 1.
		stmt.setInt(index++, misc.isCommissionPayable() ? 1 : 0);
		stmt.setInt(index++, misc.getCompliancyRule());
		// Each reference goes through setStoredID, the same helper that the termination update
		// calls with null for an absent reference.
		setStoredID(stmt, index++, misc.getContractPurchaseOrder());
		setStoredID(stmt, index++, misc.getContractPurchaseOrderLine());
		stmt.setString(index++, misc.getCustomCode());
		stmt.setString(index++, misc.getCustomDescription());
		// EAN and NAN numbers are always bound as plain longs, never as NULL; read turns a NULL
		// back into 0.
		stmt.setLong(index++, misc.getEanNumber());
		stmt.setLong(index++, misc.getNanNumber());
		setStoredID(stmt, index++, misc.getGainCompetitor());
		setStoredID(stmt, index++, misc.getGainReason());
		setStoredID(stmt, index++, misc.getLostCompetitor());
		setStoredID(stmt, index++, misc.getLostReason());
		stmt.setString(index++, misc.getRemark());
		setStoredID(stmt, index++, misc.getSalesEmployee());
		setStoredID(stmt, index++, misc.getSalesEmployee2());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, misc.getID());
	}

	private static long readID(ResultSet rs, int index) throws SQLException {
		// NULL and a stored 0 both come back as 0, and read treats any id of 0 or below as no
		// reference.
		long id = rs.getLong(index);
		return rs.wasNull() ? 0 : id;
	}

	/**
	 * index is the column of the first data field: 1 when the statement selects no id, 2 when the
	 * id comes first.
	 */
	private static void read(ResultSet rs, int index, ContractProductMiscellaneous misc) throws SQLException {
		misc.setCommissionPayable(rs.getInt(index++) == 1);
		misc.setCompliancyRule(rs.getInt(index++));
		long id = readID(rs, index++);
		// A positive id becomes a new object carrying only that id; its other data are not loaded
		// here.
		misc.setContractPurchaseOrder(id > 0 ? new ContractPurchaseOrder(id) : null);
		id = readID(rs, index++);
		misc.setContractPurchaseOrderLine(id > 0 ? new ContractPurchaseOrderLine(id) : null);
		misc.setCustomCode(rs.getString(index++));
		misc.setCustomDescription(rs.getString(index++));
		misc.setEanNumber(rs.getLong(index++));
		misc.setNanNumber(rs.getLong(index++));
		id = readID(rs, index++);
		misc.setGainCompetitor(id > 0 ? new Competitor(id) : null);
		id = readID(rs, index++);
		misc.setGainReason(id > 0 ? new GainLostReason(id) : null);
		id = readID(rs, index++);
		misc.setLostCompetitor(id > 0 ? new Competitor(id) : null);
		id = readID(rs, index++);
		misc.setLostReason(id > 0 ? new GainLostReason(id) : null);
		misc.setRemark(rs.getString(index++));
		id = readID(rs, index++);
		misc.setSalesEmployee(id > 0 ? new Employee(id) : null);
		id = readID(rs, index++);
		misc.setSalesEmployee2(id > 0 ? new Employee(id) : null);
		misc.setSystemUserID(rs.getLong(index++));
		misc.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductMiscellaneous misc) throws Exception {
		stmt.setLong(1, misc.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, misc);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The rows that the criteria select, by contract product. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractProductMiscellaneous> al = new ArrayList<ContractProductMiscellaneous>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When the criteria give no where clause, the select reads every row and binds
			// nothing; the rows come ordered by contract product id.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPRODUCT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTMISCELLANEOUS"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPRODUCT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductMiscellaneous misc = new ContractProductMiscellaneous(rs.getLong(1));
				read(rs, 2, misc);
				al.add(misc);
			}
		} catch (SQLException e) {
			// An SQLException is passed to ExceptionHandlerServer.handle; the statement and the
			// result set are closed either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Whether no other product of the contract has the EAN number (ContractMgr passes the contract, the contract product and the number). */
	@Override
	public boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException {
		// The product's own row is excluded, so storing it again with an unchanged number still
		// counts as unique; any other product of the same contract with the number makes the
		// result false.
		return selectValue("SELECT 1 FROM CONTRACTPRODUCTMISCELLANEOUS M JOIN CONTRACTPRODUCT CP ON CP.CONTRACTPRODUCT_ID = M.CONTRACTPRODUCT_ID"
				+ " WHERE CP.CONTRACT_ID = ? AND M.CONTRACTPRODUCT_ID <> ? AND M.EANNUMBER = ?", contractID, contractProductID, eanNumber) == null;
	}

	/** Whether no other contract product of the contract for another product has the NAN number. */
	@Override
	public boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber) throws ServerArchipelException {
		// Rows for the same product are excluded too: two contract products of product 7 may share
		// a NAN number, but a contract product of product 8 with that number makes it not unique.
		return selectValue("SELECT 1 FROM CONTRACTPRODUCTMISCELLANEOUS M JOIN CONTRACTPRODUCT CP ON CP.CONTRACTPRODUCT_ID = M.CONTRACTPRODUCT_ID"
				+ " WHERE CP.CONTRACT_ID = ? AND CP.PRODUCT_ID <> ? AND M.CONTRACTPRODUCT_ID <> ? AND M.NANNUMBER = ?", contractID, productID,
				contractProductID, nanNumber) == null;
	}

	/**
	 * The contract products that end on the contract's termination date were lost for the reason, to the
	 * competitor (none where the id is not positive).
	 */
	@Override
	public void updateContractProductsMiscForTerminatedContract(Contract contract, long newTerminationDateLong, long lostReasonCodeID, long lostCompetitorID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only contract products whose ENDDATE equals the new termination date are touched;
			// products ending on another date keep their lost reason and competitor.
			stmt = Transaction.getConnection().prepareStatement("UPDATE CONTRACTPRODUCTMISCELLANEOUS SET LOSTREASON_ID = ?, LOSTCOMPETITOR_ID = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID IN (SELECT CONTRACTPRODUCT_ID FROM CONTRACTPRODUCT WHERE CONTRACT_ID = ? AND ENDDATE = ?)");
			// An id of zero or below is passed as null, so no reason or competitor object is
			// bound.
			setStoredID(stmt, 1, lostReasonCodeID > 0 ? new GainLostReason(lostReasonCodeID) : null);
			setStoredID(stmt, 2, lostCompetitorID > 0 ? new Competitor(lostCompetitorID) : null);
			// The user comes from getSysUserID, because this method has no sysUserID parameter as
			// bind has.
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, contract.getID());
			stmt.setDate(6, ABSUtil.fromLongToDate(newTerminationDateLong));
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
