package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The PRICELISTPERCUSTOMER rows: a general price list that a customer's prices of one price type come
 * from, with its priority among the customer's lists of that type and its validity.
 */
@Repository
public class PDPriceListPerCustomer extends PersistenceDelegate<PriceListPerCustomer> implements IPDPriceListPerCustomer {

	private static final String COLUMNS = "CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE, PRICEINDEXCODE";

	public PDPriceListPerCustomer() {
		super("INSERT INTO PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(10) + ")",
				"UPDATE PRICELISTPERCUSTOMER SET CUSTOMER_ID = ?, GENERALPRICELIST_ID = ?, PRICETYPE = ?, PRIORITY = ?, DATEACTIVE = ?,"
						+ " DATEINACTIVE = ?, PRICEINDEXCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRICELISTPERCUSTOMER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM PRICELISTPERCUSTOMER WHERE PRICELISTPERCUSTOMER_ID = ?",
				"DELETE FROM PRICELISTPERCUSTOMER WHERE PRICELISTPERCUSTOMER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, PriceListPerCustomer priceList, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PRICELISTPERCUSTOMER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, priceList);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PriceListPerCustomer priceList, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, priceList);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, priceList.getID());
		stmt.executeUpdate();
	}

	private int bindColumns(PreparedStatement stmt, int index, PriceListPerCustomer priceList) throws SQLException {
		stmt.setLong(index++, priceList.getCustomer().getID());
		stmt.setLong(index++, priceList.getGeneralPriceList().getID());
		stmt.setShort(index++, priceList.getPriceType());
		stmt.setShort(index++, priceList.getPriority());
		stmt.setDate(index++, priceList.getDateActive());
		stmt.setDate(index++, priceList.getDateInactive());
		stmt.setString(index++, priceList.getPriceIndexCode() != null ? priceList.getPriceIndexCode().toString() : null);
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on. */
	private void read(ResultSet rs, int index, PriceListPerCustomer priceList) throws SQLException {
		priceList.setCustomer(new Customer(rs.getLong(index++)));
		priceList.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		priceList.setPriceType(rs.getShort(index++));
		priceList.setPriority(rs.getShort(index++));
		priceList.setDateActive(rs.getDate(index++));
		priceList.setDateInactive(rs.getDate(index++));
		priceList.setPriceIndexCode(rs.getString(index++));
		priceList.setSystemUserID(rs.getLong(index++));
		priceList.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PriceListPerCustomer priceList) throws Exception {
		stmt.setLong(1, priceList.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, priceList);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The customers' price lists that the criteria select, by customer, price type and priority. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PriceListPerCustomer> al = new ArrayList<PriceListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT PRICELISTPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
					+ " FROM PRICELISTPERCUSTOMER" + (where != null ? " WHERE " + where : "") + " ORDER BY CUSTOMER_ID, PRICETYPE, PRIORITY");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1));
				read(rs, 2, priceList);
				al.add(priceList);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The id of the customer's row for the same general price list and start, -1 when there is none. */
	@Override
	public long getUnique(PriceListPerCustomer priceListPerCustomer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT PRICELISTPERCUSTOMER_ID FROM PRICELISTPERCUSTOMER"
					+ " WHERE CUSTOMER_ID = ? AND GENERALPRICELIST_ID = ? AND DATEACTIVE = ?");
			stmt.setLong(1, priceListPerCustomer.getCustomer().getID());
			stmt.setLong(2, priceListPerCustomer.getGeneralPriceList().getID());
			stmt.setDate(3, priceListPerCustomer.getDateActive());
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The lowest priority from the given one on that none of the customer's price lists of the type
	 * holds yet.
	 */
	@Override
	public short getAvailablePriorityForCustomerAndPriceType(long customerID, short priceType, short priority) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		short available = priority;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PRIORITY FROM PRICELISTPERCUSTOMER"
					+ " WHERE CUSTOMER_ID = ? AND PRICETYPE = ? AND PRIORITY >= ? ORDER BY PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setShort(2, priceType);
			stmt.setShort(3, priority);
			rs = stmt.executeQuery();
			while (rs.next() && rs.getShort(1) == available) {
				available++;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return available;
	}

	@Override
	public boolean checkLifeSpan(long customerID, Date dateActive, Date dateInactive, ArrayList priceLists, ArrayList errors) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.checkLifeSpan");
	}

	@Override
	public void confirmRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.confirmRatification");
	}

	@Override
	public void deleteForRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.deleteForRatification");
	}

	@Override
	public void disconnectPriceListFromContract(long contractID, int priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.disconnectPriceListFromContract");
	}

	@Override
	public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.existsCustAndPriceType");
	}

	@Override
	public boolean existsCustomerSpecificPrice(long customerID, int priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.existsCustomerSpecificPrice");
	}

	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract");
	}

	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer, boolean terminated) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract");
	}

	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getAllPriceTypeAvailable");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getCollection");
	}

	@Override
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long generalPriceListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getCustomerPricesForRatificationDialog");
	}

	@Override
	/** The customer's link to the general price list for the price type in force on the date; null when there is none. */
	public PriceListPerCustomer getPriceListPerCustomer(long customerID, int priceType, long generalPriceListID, Date date) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("PRICETYPE", SelectionCriteria.EQUAL, Integer.valueOf(priceType), SelectionCriteria.AND);
		sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		sc.addCondition("DATEACTIVE", SelectionCriteria.LESS_OR_EQUAL, date, SelectionCriteria.AND);
		sc.addCondition("NVL(DATEINACTIVE, DATE '9999-12-31')", SelectionCriteria.GREATER_OR_EQUAL, date, SelectionCriteria.AND);
		ArrayList priceLists = getCollection(sc);
		return priceLists.isEmpty() ? null : (PriceListPerCustomer) priceLists.get(0);
	}

	@Override
	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long customerID, long generalPriceListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getPriceListPerCustomerForProcessing");
	}

	@Override
	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.getPriceListsPerContractCustomer");
	}

	@Override
	public boolean isPriceListInUseByCustomers(long generalPriceListID, int priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.isPriceListInUseByCustomers");
	}

	@Override
	public boolean isProductDefinedInPriceListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.isProductDefinedInPriceListPerCustomer");
	}

	/** The customer's price lists of the general price lists that the contract holds, by price type and priority. */
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID) throws ServerArchipelException {
		ArrayList<PriceListPerCustomer> al = new ArrayList<PriceListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT PRICELISTPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
					+ " FROM PRICELISTPERCUSTOMER PLC WHERE CUSTOMER_ID = ? AND EXISTS (SELECT 1 FROM CONTRACTPRICELIST CPL"
					+ " WHERE CPL.CONTRACT_ID = ? AND CPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID) ORDER BY PRICETYPE, PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setLong(2, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1));
				read(rs, 2, priceList);
				al.add(priceList);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void updatePriceListPerCustomer(long priceListPerCustomerID, String priceIndexCode, Date dateInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.updatePriceListPerCustomer");
	}

	@Override
	/**
	 * The customers' links to the general price list of a contract start no earlier than the contract's price list:
	 * a link that starts before the start date is moved to it.
	 */
	public void updatePriceListPerCustomerForContractPriceListStartDate(long generalPriceListID, Date startDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("UPDATE PRICELISTPERCUSTOMER SET DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " WHERE GENERALPRICELIST_ID = ? AND DATEACTIVE < ?");
			stmt.setDate(1, startDate);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, generalPriceListID);
			stmt.setDate(5, startDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updatePriceListsPerCustomersEndDate(long contractCustomerID, long endDateLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.updatePriceListsPerCustomersEndDate");
	}

	@Override
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.updatePriceListsPerCustomersForExtendedContract");
	}

	@Override
	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer priceListPerCustomer, long terminationDateLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPriceListPerCustomer.updatePriceListsPerCustomersForTerminatedContract");
	}

}
