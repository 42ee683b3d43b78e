package obvatia.dal.contract;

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

	private static final String COLUMNS = "CONTRACT_ID, PURCHASEORDERNUMBER, DESCRIPTION, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT,"
			+ " WARNINGDAYS, WARNINGPERCENTAGE, CLOSEACTION, SINGLECUSTOMERPO";

	public PDContractPurchaseOrder() {
		super("INSERT INTO CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(14) + ")",
				"UPDATE CONTRACTPURCHASEORDER SET CONTRACT_ID = ?, PURCHASEORDERNUMBER = ?, DESCRIPTION = ?, STARTDATE = ?, EXPIRATIONDATE = ?,"
						+ " VALUE = ?, INVOICEDAMOUNT = ?, WARNINGDAYS = ?, WARNINGPERCENTAGE = ?, CLOSEACTION = ?, SINGLECUSTOMERPO = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPURCHASEORDER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPURCHASEORDER WHERE CONTRACTPURCHASEORDER_ID = ?",
				"DELETE FROM CONTRACTPURCHASEORDER WHERE CONTRACTPURCHASEORDER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractPurchaseOrder cpo, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, cpo);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractPurchaseOrder cpo, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, cpo);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, cpo.getID());
		stmt.executeUpdate();
	}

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
			if (onlyActives) {
				where = (where != null ? where + " AND " : "") + "(EXPIRATIONDATE IS NULL OR EXPIRATIONDATE >= TRUNC(SYSDATE))";
			}
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPURCHASEORDER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPURCHASEORDER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY PURCHASEORDERNUMBER");
			if (sc != null && sc.getNoConditions() > 0) {
				doBindVariables(stmt, sc);
			}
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
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long contractId, SelectionCriteria contractCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllContractPurchaseOrdersForCombo");
	}

	@Override
	public void replacePONumber(long purchaseOrderID, long purchaseOrderNumber, long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("replacePONumber");
	}

	@Override
	public boolean existDifferentDefBUForCustLinkedToPO(long purchaseOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existDifferentDefBUForCustLinkedToPO");
	}

	@Override
	public void updateInvoicedAmount(long purchaseOrderID, double invoicedAmt) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicedAmount");
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long contractId, SelectionCriteria availableProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllContractPurchaseOrdersForComboForInvoice");
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long contractEndDateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContractPurchaseOrderForContractIDAndTerminationDate");
	}

	@Override
	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder, long contractEndDateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateContractPurchaseOrderForTerminatedContract");
	}

	@Override
	/**
	 * The purchase orders of the contract that run within the period, but for those that cover a customer
	 * already while they are for a single customer, or that cover a customer of another business unit.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long startDateLong, long endDateLong, long businessUnitID)
			throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CPO.CONTRACTPURCHASEORDER_ID, " + COLUMNS
					+ ", CPO.SYSTEMUSER_ID, CPO.TIMESTAMP FROM CONTRACTPURCHASEORDER CPO WHERE CPO.CONTRACT_ID = ? AND CPO.STARTDATE <= ?"
					+ " AND (CPO.EXPIRATIONDATE IS NULL OR CPO.EXPIRATIONDATE >= ?) AND NOT EXISTS (SELECT 1 FROM CONTRACTPOCUSTOMER POC"
					+ " JOIN CONTRACTCUSTOMER CC ON CC.CONTRACTCUSTOMER_ID = POC.CONTRACTCUSTOMER_ID JOIN CUSTOMER C ON C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
					+ " WHERE POC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID AND (CPO.SINGLECUSTOMERPO = 1 OR C.DEFAULTBUSINESSUNIT_ID <> ?))"
					+ " ORDER BY CPO.PURCHASEORDERNUMBER");
			stmt.setLong(1, contractID);
			stmt.setDate(2, ABSUtil.fromLongToDate(endDateLong));
			stmt.setDate(3, ABSUtil.fromLongToDate(startDateLong));
			stmt.setLong(4, businessUnitID);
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

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractId, SelectionCriteria availableProductLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllContractPurchaseOrdersForContractProductMisc");
	}
}
