/*
 * Keeps the WEBUSERCUSTOMER links through PDTable, which gets the table, its id column and four
 * data columns, and reads and binds them in that order. Other queries load customers with only
 * their number and name through one row mapper. Further methods check or delete the
 * WEBUSERDEPARTMENT rows that narrow a link to some departments. OF_WEBUSER_DEPARTMENTS is shared
 * with PDWEBUser, which binds it inside its own queries.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The customers of a web user (WEBUSERCUSTOMER): whether he approves the customer's work orders and whether its work
 * orders need approval; the departments of the customer that he is limited to (WEBUSERDEPARTMENT, none: all).
 */
@Repository
public class PDWEBUserCustomer extends PDTable<WEBUserCustomer> implements IPDWEBUserCustomer {

	/**
	 * The condition on the rows of a customer's department (alias X: CUSTOMER_ID, DEPARTMENT_ID) that a web user sees
	 * (bound twice to the web user's id; none, 0 or less, is limited to no department: all): the departments he is
	 * limited to, or all of a customer where he is limited to none.
	 */
	static final String OF_WEBUSER_DEPARTMENTS = " and (not exists (select 1 from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD"
			+ " where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = X.CUSTOMER_ID)"
			+ " or X.DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD"
			+ " where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = X.CUSTOMER_ID))";

	/**
	 * Used by getWebUsersForCustomer to load the linked users by criteria.
	 */
	private IPDWEBUser pdWEBUser;

	public PDWEBUserCustomer() {
		// The data columns must stay in the order that readColumns and bindColumns use.
		super("WEBUSERCUSTOMER", "WEBUSERCUSTOMER_ID", "WEBUSER_ID", "CUSTOMER_ID", "WORKORDERAPPROVER", "WORKORDERAPPROVALREQUIRED");
	}

	@Override
	protected WEBUserCustomer newRow(long id) {
		return new WEBUserCustomer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WEBUserCustomer link) throws SQLException {
		link.setWebUserID(rs.getLong(index++));
		// The customer is given only its id here, and loadAll fills in its number and name later.
		link.setCustomer(new Customer(rs.getLong(index++)));
		// The flags are stored as Y or N, and any other value, NULL included, reads as false.
		link.setWorkorderApprover("Y".equals(rs.getString(index++)));
		link.setWorkorderApprovalRequired("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WEBUserCustomer link) throws SQLException {
		stmt.setLong(index++, link.getWebUserID());
		setID(stmt, index++, link.getCustomer());
		stmt.setString(index++, link.isWorkorderApprover() ? "Y" : "N");
		stmt.setString(index++, link.isWorkorderApprovalRequired() ? "Y" : "N");
		return index;
	}

	/** The customers of the query (CUSTOMER_ID, CUSTOMERNUMBER, NAME), each with its number and name. */
	private ArrayList<Customer> customers(String sql, Object... values) throws ServerArchipelException {
		// The columns are read by position, so every query passed in must select id, number and
		// name in that order.
		return queryObjects(sql, rs -> {
			Customer customer = new Customer(rs.getLong(1));
			customer.setNumber(rs.getLong(2));
			customer.setName(rs.getString(3));
			return customer;
		}, values);
	}

	/**
	 * The customers related to the customer that the web user is not linked to yet: those of its master account
	 * (masterAccount: the customer is the master account), else those with the same debtor.
	 */
	public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
		// With masterAccount set, the related customers are those whose MASTERACCOUNT_ID is
		// customerID; otherwise they are those with the same DEBTOR_ID as customerID. customerID
		// is bound twice, once for the relation and once to leave out the customer itself.
		String related = masterAccount ? "C.MASTERACCOUNT_ID = ?" : "C.DEBTOR_ID = (select DEBTOR_ID from CUSTOMER where CUSTOMER_ID = ?)";
		return customers("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C where " + related + " and C.CUSTOMER_ID <> ?"
				+ " and not exists (select 1 from WEBUSERCUSTOMER WUC where WUC.CUSTOMER_ID = C.CUSTOMER_ID and WUC.WEBUSER_ID = ?)"
				+ " order by C.CUSTOMERNUMBER", customerID, customerID, webUserID);
	}

	private ArrayList<WEBUserCustomer> links(String column, long value) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(column, SelectionCriteria.EQUAL, Long.valueOf(value), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The web user's link to the customer, null when there is none. */
	public WEBUserCustomer getWebUserCustomer(long customerID, long webUserID) throws ServerArchipelException {
		// All of the user's links are loaded and filtered in Java, and the first one with the
		// customer id is returned.
		for (WEBUserCustomer link : links("WEBUSER_ID", webUserID)) {
			if (link.getCustomer().getID() == customerID) {
				return link;
			}
		}
		return null;
	}

	/** The customers whose work orders the web user approves. */
	public ArrayList<Customer> getWebUserCustomersForApproval(long webUserID) throws ServerArchipelException {
		return customers("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C, WEBUSERCUSTOMER WUC where WUC.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and WUC.WEBUSER_ID = ? and WUC.WORKORDERAPPROVER = ? order by C.CUSTOMERNUMBER", webUserID, "Y");
	}

	/** The web users linked to the customer, by login name. */
	public ArrayList<WEBUser> getWebUsersForCustomer(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEBUSER_ID", SelectionCriteria.IN, selectColumn("select WEBUSER_ID from WEBUSERCUSTOMER where CUSTOMER_ID = ?", customerID),
				SelectionCriteria.AND);
		// An empty IN list returns an empty result without querying, the same check as
		// PDWEBUser.inList.
		return ((ArrayList) sc.getConditionForField("WEBUSER_ID").getValue()).isEmpty() ? new ArrayList<WEBUser>() : pdWEBUser.getCollection(sc);
	}

	/**
	 * Gives true when the link limits the user to at least one department. No link gives false.
	 */
	public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
		return selectValue("select 1 from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID"
				+ " and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = ?", webUserID, customerID) != null;
	}

	/** Whether a customer of the web user has a web user who approves its work orders. */
	public boolean hasWorkorderApprover(long webUserID) throws ServerArchipelException {
		// The query self-joins WEBUSERCUSTOMER, so any link flagged as approver on one of the
		// user's customers counts, the user's own link included.
		return selectValue("select 1 from WEBUSERCUSTOMER WUC, WEBUSERCUSTOMER APPROVER where WUC.WEBUSER_ID = ? and APPROVER.CUSTOMER_ID = WUC.CUSTOMER_ID"
				+ " and APPROVER.WORKORDERAPPROVER = ?", webUserID, "Y") != null;
	}

	/** Whether the customer's default business unit is one of the plant's. */
	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		return selectValue("select 1 from CUSTOMER C, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and C.CUSTOMER_ID = ? and BU.PLANT_ID = ?",
				customerID, plantID) != null;
	}

	public boolean isWorkorderApprovalRequired(long customerID, long webUSerId) throws ServerArchipelException {
		WEBUserCustomer link = getWebUserCustomer(customerID, webUSerId);
		// No link gives false.
		return link != null && link.isWorkorderApprovalRequired();
	}

	/** The web user's customer links, each with the customer's number and name. */
	public ArrayList loadAll(long webUserID) throws ServerArchipelException {
		// This runs one query per link, and a customer that is not found keeps only its id.
		ArrayList<WEBUserCustomer> links = links("WEBUSER_ID", webUserID);
		for (WEBUserCustomer link : links) {
			ArrayList<Customer> customer = customers("select CUSTOMER_ID, CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", link.getCustomer().getID());
			if (!customer.isEmpty()) {
				link.setCustomer(customer.get(0));
			}
		}
		return links;
	}

	public void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException {
		// With no department rows left, OF_WEBUSER_DEPARTMENTS lets the user see all of the
		// customer's departments.
		update("delete from WEBUSERDEPARTMENT where WEBUSERCUSTOMER_ID = ?", webUserCustomerID);
	}

	public void removeDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
		update("delete from WEBUSERDEPARTMENT where WEBUSERCUSTOMER_ID = ? and DEPARTMENT_ID = ?", webUserCustomerID, departmentID);
	}
}
