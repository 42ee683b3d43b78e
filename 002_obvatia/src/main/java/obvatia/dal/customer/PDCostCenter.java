package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * The COSTCENTER rows: a cost centre of a customer, by code, with its invoice address.
 */
@Repository
public class PDCostCenter extends PersistenceDelegate<CostCenter> implements IPDCostCenter {

	private static final String COLUMNS = "CUSTOMER_ID, CODE, DESCRIPTION, INVOICEADDRESS_ID";

	public PDCostCenter() {
		super("INSERT INTO COSTCENTER (COSTCENTER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(7) + ")",
				"UPDATE COSTCENTER SET CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, INVOICEADDRESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE COSTCENTER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM COSTCENTER WHERE COSTCENTER_ID = ?",
				"DELETE FROM COSTCENTER WHERE COSTCENTER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, CostCenter po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "COSTCENTER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, po);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CostCenter po, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, po);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, po.getID());
		stmt.executeUpdate();
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	private int bindColumns(PreparedStatement stmt, int index, CostCenter po) throws SQLException {
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		setID(stmt, index++, po.getInvoiceAddress());
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on. */
	private void read(ResultSet rs, int index, CostCenter po) throws SQLException {
		po.setCustomer(new Customer(rs.getLong(index++)));
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long addressID = rs.getLong(index++);
		po.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostCenter po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The rows that the criteria select, by customer_id, code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CostCenter> al = new ArrayList<CostCenter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT COSTCENTER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM COSTCENTER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CUSTOMER_ID, CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CostCenter po = new CostCenter(rs.getLong(1));
				read(rs, 2, po);
				al.add(po);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	/** The customer's cost centres that belong to no cost centre group join its cost centre group (the first by id, where it has one). */
	public void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException {
		update("UPDATE COSTCENTER SET COSTCENTERGROUP_ID = (SELECT MIN(COSTCENTERGROUP_ID) FROM COSTCENTERGROUP WHERE CUSTOMER_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE CUSTOMER_ID = ? AND COSTCENTERGROUP_ID IS NULL AND EXISTS (SELECT 1 FROM COSTCENTERGROUP WHERE CUSTOMER_ID = ?)", customerID, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), customerID, customerID);
	}

	@Override
	/** Whether a special charge is charged to one of the customer's cost centres of its own (COSTCENTERSPECIALCHARGE). */
	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException {
		return selectValue("SELECT 1 FROM COSTCENTERSPECIALCHARGE WHERE CUSTOMER_ID = ?", customerID) != null;
	}

	@Override
	public boolean existsCostCenterOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		return !getCostCenterOverview(customerNumber, overviewType).isEmpty();
	}

	@Override
	public boolean existsCostCenterWithAddress(long addressID) throws ServerArchipelException {
		return selectValue("SELECT 1 FROM COSTCENTER WHERE INVOICEADDRESS_ID = ?", addressID) != null;
	}

	@Override
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException {
		return getInfoCollection(customerID, true, webUserID);
	}

	@Override
	/** The customer's cost centres of the cost centre group, by code. */
	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("COSTCENTERGROUP_ID", SelectionCriteria.EQUAL, Long.valueOf(costCenterGroupID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	/** The cost centres of the customer with the number, by code. */
	public ArrayList getCostCenterOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		ArrayList<Object> customerIDs = selectColumn("SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER = ?", customerNumber);
		if (customerIDs.isEmpty()) {
			return new ArrayList<CostCenter>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.IN, customerIDs, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, customerID, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	/** The customer's cost centres; for a web user limited to departments, those of his departments. */
	public ArrayList<CostCenter> getInfoCollection(long customerID, boolean onlyActive, long webUserID) throws ServerArchipelException {
		ArrayList<CostCenter> costCenters = new ArrayList<CostCenter>();
		ArrayList<Long> limited = new ArrayList<Long>();
		for (Object id : selectColumn("SELECT DISTINCT X.COSTCENTER_ID FROM DEPARTMENT X WHERE X.CUSTOMER_ID = ? AND X.COSTCENTER_ID IS NOT NULL"
				+ PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, webUserID, webUserID, webUserID)) {
			limited.add(Long.valueOf(((Number) id).longValue()));
		}
		boolean limitedToDepartments = webUserID > 0 && selectValue("SELECT 1 FROM WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD"
				+ " WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID AND WUC.WEBUSER_ID = ? AND WUC.CUSTOMER_ID = ?", webUserID, customerID) != null;
		for (CostCenter costCenter : getInfoCollection(customerID)) {
			if (!limitedToDepartments || limited.contains(Long.valueOf(costCenter.getID()))) {
				costCenters.add(costCenter);
			}
		}
		return costCenters;
	}

	@Override
	public CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		CostCenter costCenter = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CC.COSTCENTER_ID, CC.CUSTOMER_ID, CC.CODE, CC.DESCRIPTION, CC.INVOICEADDRESS_ID, CC.SYSTEMUSER_ID, CC.TIMESTAMP"
					+ " FROM PRODUCTLISTPERDISTRIBPOINT PLDP, DISTRIBUTIONPOINT DP, COSTCENTER CC WHERE PLDP.PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " AND DP.DISTRIBUTIONPOINT_ID = PLDP.DISTRIBUTIONPOINT_ID AND CC.COSTCENTER_ID = DP.COSTCENTER_ID ORDER BY CC.CODE");
			stmt.setLong(1, plpc.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				costCenter = new CostCenter(rs.getLong(1));
				read(rs, 2, costCenter);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return costCenter;
	}
}
