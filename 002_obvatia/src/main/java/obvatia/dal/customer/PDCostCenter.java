/*
 * Maps COSTCENTER rows to CostCenter objects (customer, code, description, optional invoice
 * address) and answers the cost centre questions of customers, web users, cost centre groups and
 * product lists. Queries either build SelectionCriteria for the base getCollection or pass SQL and
 * bound values to the base helpers selectValue, selectColumn, selectRows and update. The web list
 * combines two queries, which cost centres the web user's departments use and whether the user is
 * limited to departments at all, and filters the customer's full list only in the second case.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * The COSTCENTER rows: a cost centre of a customer, by code, with its invoice address.
 */
@Repository
public class PDCostCenter extends PDTable<CostCenter> implements IPDCostCenter {

	public PDCostCenter() {
		// The columns after the first two are the ones bindColumns and readColumns handle, in this
		// order; rows are listed by customer and then code.
		super("COSTCENTER", "CUSTOMER_ID, CODE", "CUSTOMER_ID", "CODE", "DESCRIPTION", "INVOICEADDRESS_ID");
	}

	@Override
	protected CostCenter newRow(long id) {
		return new CostCenter(id);
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CostCenter po) throws SQLException {
		setStoredID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		setStoredID(stmt, index++, po.getInvoiceAddress());
		return index;
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CostCenter po) throws SQLException {
		po.setCustomer(new Customer(rs.getLong(index++)));
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long addressID = rs.getLong(index++);
		// getLong gives 0 for NULL, so wasNull decides whether the cost centre has an invoice
		// address at all.
		po.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		return index;
	}

	@Override
	/** The customer's cost centres that belong to no cost centre group join its cost centre group (the first by id, where it has one). */
	public void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException {
		// EXISTS leaves the rows untouched, user and timestamp included, when the customer has no
		// group; otherwise every ungrouped cost centre joins the group with the lowest id, so
		// groups 12 and 15 give 12. The customer id is bound three times, once for each
		// placeholder it fills.
		update("UPDATE COSTCENTER SET COSTCENTERGROUP_ID = (SELECT MIN(COSTCENTERGROUP_ID) FROM COSTCENTERGROUP WHERE CUSTOMER_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE CUSTOMER_ID = ? AND COSTCENTERGROUP_ID IS NULL AND EXISTS (SELECT 1 FROM COSTCENTERGROUP WHERE CUSTOMER_ID = ?)", customerID, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), customerID, customerID);
	}

	@Override
	/** Whether a special charge is charged to one of the customer's cost centres of its own (COSTCENTERSPECIALCHARGE). */
	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException {
		// Any one row of the customer is enough; which cost centre it names is not looked at.
		return selectValue("SELECT 1 FROM COSTCENTERSPECIALCHARGE WHERE CUSTOMER_ID = ?", customerID) != null;
	}

	@Override
	public boolean existsCostCenterOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// Builds the whole overview only to test it for emptiness.
		return !getCostCenterOverview(customerNumber, overviewType).isEmpty();
	}

	@Override
	public boolean existsCostCenterWithAddress(long addressID) throws ServerArchipelException {
		// True when any cost centre, of any customer, uses the address as its invoice address.
		return selectValue("SELECT 1 FROM COSTCENTER WHERE INVOICEADDRESS_ID = ?", addressID) != null;
	}

	@Override
	/** The customer's cost centres; for a web user limited to departments, those of his departments. */
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException {
		ArrayList<CostCenter> costCenters = new ArrayList<CostCenter>();
		ArrayList<Long> limited = new ArrayList<Long>();
		// The appended condition takes the web user id twice, hence webUserID bound twice after
		// customerID.
		for (Object id : selectColumn("SELECT DISTINCT X.COSTCENTER_ID FROM DEPARTMENT X WHERE X.CUSTOMER_ID = ? AND X.COSTCENTER_ID IS NOT NULL"
				+ PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS, customerID, webUserID, webUserID)) {
			// Ids may come back as any Number type, so they are turned into Long to make the
			// contains test below match.
			limited.add(Long.valueOf(((Number) id).longValue()));
		}
		// Only a web user with an id above 0 who has department rows for this customer is limited;
		// for 0, or a user without such rows, every cost centre comes back, and a limited user
		// whose departments name no cost centre gets none.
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
		// All CUSTOMER rows with the number take part; overviewType plays no part.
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
	/**
	 * The cost centres of the customer (any where customerID is 0 or less) in the cost centre group (any where
	 * costCenterGroupID is 0 or less), by code; a cost centre has no more than its row to add for additionalInfo.
	 */
	public ArrayList<CostCenter> getInfoCollection(long customerID, boolean additionalInfo, long costCenterGroupID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// With customerID 0 and costCenterGroupID 3, for example, the cost centres of every
		// customer in group 3 come back.
		if (customerID > 0) {
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		}
		if (costCenterGroupID > 0) {
			sc.addCondition("COSTCENTERGROUP_ID", SelectionCriteria.EQUAL, Long.valueOf(costCenterGroupID), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	@Override
	public CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The condition picks the cost centres of the distribution points the product list is
		// linked to; ordered by code, the first is returned, and null when there is none.
		ArrayList<CostCenter> costCenters = selectRows("COSTCENTER_ID in (select DP.COSTCENTER_ID from PRODUCTLISTPERDISTRIBPOINT PLDP, DISTRIBUTIONPOINT DP"
				+ " where PLDP.PRODUCTLISTPERCUSTOMER_ID = ? and DP.DISTRIBUTIONPOINT_ID = PLDP.DISTRIBUTIONPOINT_ID)", null, " order by CODE", plpc.getID());
		return costCenters.isEmpty() ? null : costCenters.get(0);
	}
}
