/*
 * Reads and writes CONTRACTCUSTOMER rows, each linking one contract to one customer for a date
 * range, with optional purchase-order data. The constructor hands insert, update and delete SQL to
 * PDPOChild, and createOrStore binds values in the column order of those statements. The loaders
 * fill ContractCustomer objects or compliancy DTOs from joined queries, using a running column
 * index that has to match the SELECT list exactly. The date methods end, extend or terminate links
 * and, in some cases, also end the customer's price-list and product-list assignments that belong
 * to the same contract. Every method takes its connection from Transaction.getConnection(), closes
 * only its own statements and result sets, and routes failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractType;
import obvatia.bl.contract.IContractInUseByColumns;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring registers the class as a repository bean. The overrides that take a PreparedStatement get
 * a statement that was prepared elsewhere; they bind into it and run it, but never prepare or
 * close it. All other methods prepare and close their own statements.
 */
@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer>
		implements
			IPDContractCustomer {
	
	/**
	 * Used only by loadDetails, which replaces the placeholder Customer on a link with the minimal
	 * customer info fetched through it.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Used only by loadDetails, which fetches the purchase orders shown in the link's
	 * purchase-order combo.
	 */
	private IPDContractPurchaseOrder pdContractPurchaseOrder;
	/**
	 * The insert lists its eleven columns in the same order that createOrStore and the create
	 * methods bind them. The update puts CONTRACTCUSTOMER_ID last, so store binds the id as the
	 * eleventh value. The delete binds only the id.
	 */
	public PDContractCustomer() {
		super("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID,CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, "
						+ "PURCHASEORDERNUMBER, PURCHASEORDERVALUE, EXPIRATIONDATE, POSTARTDATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update CONTRACTCUSTOMER set CONTRACT_ID = ?, CUSTOMER_LINK_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, "
						+ "                            PURCHASEORDERNUMBER = ?, PURCHASEORDERVALUE = ?, EXPIRATIONDATE = ?, POSTARTDATE = ? where CONTRACTCUSTOMER_ID = ?",
				"delete from CONTRACTCUSTOMER where contractcustomer_id = ? ");
		// LOAD selects the id as column 1 even though the caller already knows it. That is why the
		// statement-based loadInfo starts reading at column 2.
		LOAD = "select CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, "
								+ "PURCHASEORDERNUMBER, PURCHASEORDERVALUE, EXPIRATIONDATE, POSTARTDATE "
								+ " from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?";
		// Each row lists column numbers used by getDBColumnNameByIndex, followed by one join-key
		// column. dynamicGetCollection reads these keys in row order as extraColumns[0] to [8] and
		// builds the objects those visible columns later write into. For example, columns 10, 19
		// and 20 all fill the MasterAccount built from c2.customer_id.
		additionalColumnsByRowNum = new Object[][] {
			{6, "c.accountmanager_id"},
			{10, 19, 20, "c2.customer_id"},
			{12, 11, "bu.businessunit_id"},
			{15, 13, 14, "addr.address_id"},
			{23, "customer.salesarea_id"},
			{26, "customer.chain_id"},
			{28, "customer.invoicefrequency_id"},
			{31, "cbi.statementfrequency_id"},
			{36, "cbi.paymentterms_id"},
		};
	}

	/**
	 * Returns all links of the customer, whatever their end date.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, false);
	}
	
	/**
	 * Returns one ContractCustomer for each contract linked to customer parentID, filled with
	 * link, contract, contract type and price-list count data. With onlyShowActive set, links
	 * whose end date is on or before today are left out.
	 */
	@Override
	public ArrayList loadAll(long parentID, boolean onlyShowActive)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// A single date value is used for all the date binds. The price-list counts and the active
		// filter are therefore measured against the same day.
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			// The two correlated subselects count, first, the contract's price lists valid today
			// and, second, those that are also assigned to the customer today through
			// pricelistpercustomer. For example, a contract with three current price lists, two of
			// them assigned to the customer, yields 3 and 2. The active filter goes at the very
			// end so that its placeholder is number 8.
			String sqlStmt = "select cc.contractcustomer_id, c.contract_id, cc.customer_link_id, "
					+ "              c.code, c.description, cc.startdate, cc.enddate, coalesce(customer.name, c.owner), "
					+ "               coalesce(cp.name, c.contactpersonname), cc.systemuser_id, cc.timestamp, c.signdate, "
					+ "                c.startdate, c.enddate, c.terminationdate, c.duration, c.termofnotice, c.autextensionperiod, "
					+ "               c.purchaseorder, c.usergroup_id, ct.code, ct.description, "
					+ "              (select count(cpl.contractpricelist_id) from contractpricelist cpl \n                where cpl.contract_id = cc.contract_id and cpl.startdate <= ? \n                  and cpl.enddate > ?), \n              "
					+ "(select count(cpl.contractpricelist_id) from contractpricelist cpl\n                 where cpl.contract_id = cc.contract_id and cpl.startdate <= ? \n                       and cpl.enddate >? \n                       and cpl.generalpricelist_id in (select plc.generalpricelist_id \n                                from pricelistpercustomer plc where plc.customer_id = cc.customer_link_id\n                                  and plc.dateactive <= ? and plc.dateinactive > ? ) "
					+ "                       and cc.contract_id = c.contract_id),"
					+ "              cc.purchaseordernumber, cc.purchaseordervalue, cc.expirationdate, cc.postartdate "
					+ "          from contract c left outer join customer on c.customer_link_id = customer.customer_id "
					+ "                         left outer join contactperson cp on c.contactperson_id = cp.contactperson_id, "
					+ "               contractcustomer cc, contracttype ct           "
					+ " where c.contract_id = cc.contract_id and 	   "
					+ "                    c.contracttype_id = ct.contracttype_id 		"
					+ "                 and cc.customer_link_id = ? " + (onlyShowActive ? " and cc.EndDate > ? " : "");

			stmt = con.prepareStatement(sqlStmt);
			// Placeholders 1 and 2 bound the first count's validity window; 3 to 6 bound the
			// second count and its pricelistpercustomer dateactive/dateinactive check; 7 is the
			// customer.
			stmt.setDate(1, currentDate);
			stmt.setDate(2, currentDate);
			stmt.setDate(3, currentDate);
			stmt.setDate(4, currentDate);
			stmt.setDate(5, currentDate);
			stmt.setDate(6, currentDate);
			stmt.setLong(7, parentID);
			// The eighth placeholder exists only when the active filter was appended to the SQL,
			// so it is bound only in that case.
			if (onlyShowActive) {
				stmt.setDate(8, currentDate);
			}
			rs = stmt.executeQuery();
			// With no matching rows the result is an empty list. It stays null only when a failure
			// happens before this point and handle returns.
			al = new ArrayList();
			ContractCustomer contractCustomer = null;
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 has already been read into id, so the index is moved on to column 2
				// before the per-field reads start.
				int index = 1;
				index++;
				contractCustomer = new ContractCustomer();
				contractCustomer.setID(id);
				long id1 = rs.getLong(index++);
				contractCustomer.setContractID(id1);
				contractCustomer.setCustomerID(rs.getLong(index++));
				// The Customer carries only its id here; name and other data are not loaded by
				// this query.
				contractCustomer.setCustomer(new Customer(contractCustomer.getCustomerID()));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				// Column 8 is the customer name, falling back to the contract owner text.
				contractCustomer.setOwner(rs.getString(index++));
				// When column 8 is null, column 9 (contact person) is skipped and its name stays
				// unset. Either way the index ends up at column 10.
				if (!rs.wasNull()) {
					contractCustomer.setContactPersonName(rs.getString(index++));
				} else {
					index++;
				}
				long sysUser_ID = rs.getLong(index++);
				contractCustomer.setSystemUserID(sysUser_ID);
				contractCustomer.setTimestamp(rs.getTimestamp(index++));
				contractCustomer.setSignDate(rs.getDate(index++));
				contractCustomer.setStartDate(rs.getDate(index++));
				contractCustomer.setEndDate(rs.getDate(index++));
				contractCustomer.setTerminationDate(rs.getDate(index++));
				contractCustomer.setDuration(rs.getShort(index++));
				contractCustomer.setTermOfNotice(rs.getShort(index++));
				contractCustomer.setAutExtensionPeriod(rs.getShort(index++));
				contractCustomer.setPurchaseOrder(rs.getString(index++));
				// A null usergroup_id leaves the user group null; otherwise a UserGroup
				// placeholder with only the id is set.
				long id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					contractCustomer.setUserGroup(null);
				} else {
					contractCustomer.setUserGroup(new UserGroup(id2));
				}
				contractCustomer.setContractType(new ContractType(id1));
				contractCustomer.getContractType().setCode(rs.getString(index++));
				contractCustomer.getContractType().setDescription(rs.getString(index++));
				// These two reads take the current-price-list count and the customer-assigned
				// count from the subselects.
				contractCustomer.setPricelistsInContract(rs.getInt(index++));
				contractCustomer.setPricelistsAssignedToCustomert(rs.getInt(index++));
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
				contractCustomer.setPOValue(rs.getInt(index++));
				contractCustomer.setExpirationDate(rs.getDate(index++));
				contractCustomer.setPOStartDate(rs.getDate(index++));
				al.add(contractCustomer);
			}
		} catch (Exception e) {
			// Any exception goes to ExceptionHandlerServer.handle. The finally block closes rs and
			// stmt, while the connection stays with Transaction.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/** Binds the id into LOAD and fills the link from its row. */
	@Override
	public void loadInfo(PreparedStatement stmt, ContractCustomer po) throws Exception {
		// LOAD has a single placeholder, the link id.
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
			// as its vendor code, so callers can tell it apart from other SQL failures.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the id already held by po, so reading starts at CONTRACT_ID.
			int index = 2;
			po.setContractID(rs.getLong(index++));
			// The Contract is only an id placeholder; loadDetails fills it later through
			// genericLoad.
			po.setContract(new Contract(po.getContractID()));
			po.setCustomerID(rs.getLong(index++));
			po.setCustomer(new Customer(po.getCustomerID()));
			po.setStartDateCustomerContract(rs.getDate(index++));
			po.setEndDateCustomerContract(rs.getDate(index++));
			po.setSystemUserID(rs.getLong(index++));
			po.setTimestamp(rs.getTimestamp(index++));
			po.setPurchaseOrderNumber(rs.getString(index++));
			po.setPOValue(rs.getInt(index++));
			po.setExpirationDate(rs.getDate(index++));
			po.setPOStartDate(rs.getDate(index++));
		} finally {
			// Only the result set is closed, because the statement belongs to the caller that
			// prepared it.
			DbUtils.close(rs);
		}
	}

	/**
	 * Standalone version of the statement-based loadInfo. Its own query leaves out the id column,
	 * so reading starts at column 1 and fills the same ten fields. A missing row raises the
	 * NO_DATA_FOUND SQLException, which goes to handle.
	 */
	@Override
	public void loadInfo(ContractCustomer po) throws ServerArchipelException {
		ContractCustomer contractCustomer = po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			String sqlStatement = "select CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, "
					+ "ENDDATE, SYSTEMUSER_ID, TIMESTAMP, PURCHASEORDERNUMBER, PURCHASEORDERVALUE, EXPIRATIONDATE, POSTARTDATE from CONTRACTCUSTOMER "
					+ "where CONTRACTCUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractCustomer.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id2 = rs.getLong(index++);
			contractCustomer.setContractID(id2);
			contractCustomer.setContract(new Contract(id2));
			contractCustomer.setCustomerID(rs.getLong(index++));
			contractCustomer.setCustomer(new Customer(contractCustomer.getCustomerID()));
			contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
			contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
			contractCustomer.setSystemUserID(rs.getLong(index++));
			contractCustomer.setTimestamp(rs.getTimestamp(index++));
			contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
			contractCustomer.setPOValue(rs.getInt(index++));
			contractCustomer.setExpirationDate(rs.getDate(index++));
			contractCustomer.setPOStartDate(rs.getDate(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing is wrapped as well, so a failure while closing also reaches handle instead
			// of escaping from finally.
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	/**
	 * Fills in the referenced objects after loadInfo has set their ids. The customer is replaced
	 * with minimal customer info, the contract is loaded in place, and the purchase-order combo
	 * list is attached. Each step is guarded by null checks, so a null po does nothing.
	 */
	@Override
	public void loadDetails(ContractCustomer po)
			throws ServerArchipelException {
		ContractCustomer contractCustomer = po;
		if (contractCustomer != null && contractCustomer.getCustomer() != null) {
			// The placeholder Customer is replaced by a new object, so any fields set on the old
			// one are not carried over.
			contractCustomer.setCustomer(pdCustomer.getCustomerMinimalInfo(contractCustomer.getCustomer().getID()));
		}
		if (contractCustomer != null && contractCustomer.getContract() != null) {
			genericLoad(contractCustomer.getContract());
		}
		if (contractCustomer != null) {
			// The combo list is computed from the link as it stands after the customer and
			// contract have been loaded above.
			contractCustomer.setContractPOCustomerList(pdContractPurchaseOrder.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(contractCustomer));
		}
	}
	
	/**
	 * Shared binder for insert and update. On create it takes a new id and binds it first, then
	 * the ten data values in positions 2 to 11. On store it binds the ten values in positions 1 to
	 * 10 and the id in position 11 for the WHERE clause. For example, contractID is bound at
	 * position 2 on create and at position 1 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0L;
		int index = 1;
		ContractCustomer contractCustomer = (ContractCustomer) po;
		if (createOperation) {
			try {
				// A failure to get the next id is turned into an SQLException with the
				// resource-bundle message "msgFail_to_get_nextID".
				id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new id is written onto po before the insert runs, so the caller sees it even
			// though the row is written afterwards.
			contractCustomer.setID(id);
			stmt.setLong(index++, contractCustomer.getID());
		}
		stmt.setLong(index++, contractCustomer.getContractID());
		stmt.setLong(index++, contractCustomer.getCustomerID());
		stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
		stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
		// SYSTEMUSER_ID and TIMESTAMP come from the argument and the clock, not from values held
		// on po.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
		stmt.setInt(index++, contractCustomer.getPOValue());
		stmt.setDate(index++, contractCustomer.getExpirationDate());
		stmt.setDate(index++, contractCustomer.getPOStartDate());
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that touches no rows raises NO_DATA_FOUND; the insert's row count is not
		// checked.
		if (!createOperation && rows == 0) {
			// No data found
			throw new SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Returns the new id on create and 0 on store.
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, ContractCustomer po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}
	
	/**
	 * parentID is ignored; the row is updated by the link's own id through the three-argument
	 * store.
	 */
	@Override
	@Deprecated
	protected void store(PreparedStatement stmt, long parentID, ContractCustomer po, long sysUserID) throws Exception {
		store(stmt, po, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, ContractCustomer po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Standalone insert that prepares CREATE itself and binds the same eleven values as
	 * createOrStore. If handle returns instead of throwing, the result is -1 when the failure
	 * comes before id is reset, 0 when fetching the next id fails, and otherwise the new id.
	 */
	@Override
	public long create(ContractCustomer po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID = 0;
		long id = -1;
		try {
			conn = Transaction.getConnection();
			// The system user is fetched before the statement is prepared, and its id is written
			// into SYSTEMUSER_ID.
			sysUserID = getSysUserID();
			stmt = conn.prepareStatement(CREATE);
			ContractCustomer contractCustomer = po;
			id = 0L;
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			stmt.setLong(1, id);
			contractCustomer.setID(id);
			int index = 2;
			stmt.setLong(index++, contractCustomer.getContractID());
			stmt.setLong(index++, contractCustomer.getCustomerID());
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
			stmt.setInt(index++, contractCustomer.getPOValue());
			stmt.setDate(index++, contractCustomer.getExpirationDate());
			stmt.setDate(index++, contractCustomer.getPOStartDate());
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}
	
	/**
	 * Returns links matching the selection criteria, with contract, contract type, customer,
	 * account manager, master account, business unit, visit address and purchase-order data.
	 * Afterwards, each distinct contract is loaded once and shared by every row that refers to it.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The base SELECT already ends with a WHERE condition, so criteria from getSQLWhere
			// are joined with AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause; otherwise the SQL has
			// no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only used as the initial capacity hint; the list still grows to
			// hold every row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is already in id, so the index moves to column 2. The reads below
				// follow the SELECT list of getSQLSelectAll position by position.
				int index = 1;
				index++;
				ContractCustomer contractCustomer = new ContractCustomer(id);
				long id1 = rs.getLong(index++);
				contractCustomer.setContractID(id1);
				contractCustomer.setContract(new Contract(id1));
				long custID = rs.getLong(index++);
				contractCustomer.setCustomerID(custID);
				contractCustomer.setCustomer(new Customer(custID));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				contractCustomer.setOwner(rs.getString(index++));
				if (!rs.wasNull()) {
					contractCustomer.setContactPersonName(rs.getString(index++));
				} else {
					index++;
				}
				long sysUser_ID = rs.getLong(index++);
				contractCustomer.setSystemUserID(sysUser_ID);
				contractCustomer.setTimestamp(rs.getTimestamp(index++));
				contractCustomer.setSignDate(rs.getDate(index++));
				contractCustomer.setStartDate(rs.getDate(index++));
				contractCustomer.setEndDate(rs.getDate(index++));
				contractCustomer.setTerminationDate(rs.getDate(index++));
				contractCustomer.setDuration(rs.getShort(index++));
				contractCustomer.setTermOfNotice(rs.getShort(index++));
				contractCustomer.setAutExtensionPeriod(rs.getShort(index++));
				contractCustomer.setPurchaseOrder(rs.getString(index++));
				long id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					contractCustomer.setUserGroup(null);
				} else {
					contractCustomer.setUserGroup(new UserGroup(id2));
				}
				contractCustomer.setContractType(new ContractType(id1));
				contractCustomer.getContractType().setCode(rs.getString(index++));
				contractCustomer.getContractType().setDescription(rs.getString(index++));
				// Columns 23 and 24 are the customer number and name. The else branch skips both
				// so the index stays on the SELECT list.
				if (contractCustomer.getCustomer() != null) {
					contractCustomer.getCustomer().setNumber(rs.getLong(index++));
					contractCustomer.getCustomer().setName(rs.getString(index++));
				} else {
					index++; index++;
				}
				// Column 25, the account manager id, is read without moving the index. If it is
				// non-null, the index moves on and column 26 supplies the manager's name;
				// otherwise both columns are skipped.
				id = rs.getLong(index);
				if (!rs.wasNull()) {
					contractCustomer.setAccountManager(new Employee(id));
					index++;
					contractCustomer.getAccountManager().setName(rs.getString(index++));
				} else {
					contractCustomer.setAccountManager(null);
					index++; index++;
				}	
				// Columns 27 and 28 fill the master-account relation and flag. Column 29
				// (masteraccount_id) is skipped because the number from column 30 is used instead.
				if (contractCustomer.getCustomer() != null) {
					contractCustomer.getCustomer().setMasterAccountRelation(rs.getInt(index++));
					contractCustomer.getCustomer().setUseMasterAccount(rs.getInt(index++));
					index++;	
				} else {
					index++;index++;index++;
				}
				if (contractCustomer.getCustomer() != null) {
					long masterNumber = rs.getLong(index++);
					// A MasterAccount is created only when c2.customernumber is non-null and the
					// flag read from column 28 is not 1. With the flag at 1, no MasterAccount is
					// attached even if a number is present.
					if (!rs.wasNull() && contractCustomer.getCustomer().getUseMasterAccount() != 1) {
						contractCustomer.getCustomer().setMasterAccount(new MasterAccount());
						contractCustomer.getCustomer().getMasterAccount().setNumber(masterNumber);
					}
					// A BusinessUnit and an Address are always created here. When their outer
					// joins find nothing, the description, code, street, zip and city simply stay
					// null.
					contractCustomer.getCustomer().setDefaultBU(new BusinessUnit());
					contractCustomer.getCustomer().getDefaultBU().setDescription(rs.getString(index++));
					contractCustomer.getCustomer().getDefaultBU().setCode(rs.getString(index++));
					contractCustomer.getCustomer().setVisitAddress(new Address());	
					contractCustomer.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
					contractCustomer.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
					contractCustomer.getCustomer().getVisitAddress().setCity(rs.getString(index++));
				} else {
					index++;index++;index++;index++;index++;index++;				
				}
				// Columns 36 to 39 are the link's purchase-order fields.
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
				contractCustomer.setPOValue(rs.getInt(index++));
				contractCustomer.setExpirationDate(rs.getDate(index++));
				contractCustomer.setPOStartDate(rs.getDate(index++));
				al.add(contractCustomer);
			}
			// the contract screen's customer dialog shows each row's contract: its code, description and owner (each contract read once)
			HashMap<Long, Contract> contracts = new HashMap<Long, Contract>();
			// Each contract is loaded at most once, however many rows share it. For example, five
			// rows spread over two contracts cause two genericLoadInfo calls, and rows with the
			// same contract id end up holding the same Contract instance.
			for (Object row : al) {
				ContractCustomer contractCustomer = (ContractCustomer) row;
				Contract contract = contracts.get(Long.valueOf(contractCustomer.getContractID()));
				if (contract == null) {
					contract = contractCustomer.getContract();
					genericLoadInfo(contract);
					contracts.put(Long.valueOf(contract.getID()), contract);
				}
				contractCustomer.setContract(contract);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Loads links for a grid whose columns the user can choose. prepareDynamicSql builds the
	 * SELECT around the fixed FROM/WHERE text. The reader then takes twelve fixed columns, then
	 * the enabled join keys in additionalColumnsByRowNum order, then the visible columns in
	 * ascending index. In count mode, the result is a single Long instead.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The body ends with a WHERE condition, so criteria are added with AND. The comma
			// before contracttype ct combines the ANSI joins with an implicit join on the contract
			// type.
			String sqlStatement = " from contract c "
								+ "  join contractcustomer cc "
								+ "    on c.contract_id = cc.contract_id "
								+ "  left outer join customer "
								+ "    on cc.customer_link_id = customer.customer_id "
								+ "  left outer join employee em "
								+ "    on c.accountmanager_id = em.employee_id "
								+ "  left outer join customer c2 "
								+ "    on customer.masteraccount_id = c2.customer_id "
								+ "  left outer join businessunit bu "
								+ "    on customer.defaultbusinessunit_id = bu.businessunit_id "
								+ "  left outer join address addr "
								+ "    on customer.visitaddress_id = addr.address_id "
								+ "\t left outer join customerbillinginfo cbi "
								+ "    on cbi.customer_id = customer.customer_id, "
								+ "contracttype ct "
								+ " where c.contracttype_id = ct.contracttype_id "; 
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// The number of grid columns equals the number of public fields of
			// IContractInUseByColumns. The columns[] indexes match the cases in
			// getDBColumnNameByIndex.
			int nrCols = IContractInUseByColumns.class.getFields().length; //number of contract in use columns
			// The override of getVisibleColumns switches off indexes 27 and above when
			// CONTRACTMANAGEMENT is missing.
			boolean[] columns = getVisibleColumns(sc, nrCols);
			// One flag per additionalColumnsByRowNum row, in the same order; a true flag means
			// that key column is present in the result.
			boolean[] extraColumns = getVisibleAdditionalColumns(sc);
			
			// These twelve columns always come first in the result. Note that postartdate comes
			// before expirationdate here, and the reads below follow that order.
			String fixedColumns = "cc.contractcustomer_id, cc.purchaseordernumber, cc.purchaseordervalue, cc.postartdate, " +
					"cc.expirationdate, c.contract_id, c.code, c.description, cc.customer_link_id, cbi.customer_id, " +
					"customer.customernumber, customer.name";
			// The read order below assumes the final SQL lists the fixed columns, then the enabled
			// key columns, then the visible columns by ascending index. The SQL must keep that
			// layout or every later read shifts.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "c.contract_id", this);
			stmt = con.prepareStatement(sqlToExecute);
			boolean isCount = isCountSelect(sc);

			// bind where
			int index = 1;
			// WHERE binds start at 1, and the index moves forward by the number of conditions the
			// criteria report.
			if (sqlWhere != null) {
				doBindVariables(index, stmt, sc);
				index = index + sc.getNoOfConditionsUsedToBindVariables();
			}
			doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList();
			// In count mode, column 1 of the single row is returned in the list; with no row the
			// list is empty.
			if (isCount) {
				// Count only
				if (rs.next()) {
					al.add(Long.valueOf(rs.getLong(1)));
				}
				return al;
			} else {
				ContractCustomer contractCustomer = null;
				while (rs.next()) {
					// The index restarts at column 1 for every row, because the per-row reads
					// depend on it.
					index = 1;
					contractCustomer = new ContractCustomer(rs.getLong(index++));
					contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
					contractCustomer.setPOValue(rs.getInt(index++));
					contractCustomer.setPOStartDate(rs.getDate(index++));
					contractCustomer.setExpirationDate(rs.getDate(index++));
					long id = rs.getLong(index++);
					contractCustomer.setContractID(id);
					contractCustomer.setContract(new Contract(id));	
					contractCustomer.setCode(rs.getString(index++));
					contractCustomer.setDescription(rs.getString(index++));
					id = rs.getLong(index++);
					contractCustomer.setCustomerID(id);
					contractCustomer.setCustomer(new Customer(id));
					// A non-null cbi.customer_id shows the customer has a billing-info row. The
					// CustomerBillingInfo built here is the target for the statement-frequency and
					// payment-terms keys and for visible columns 30 to 33 and 36 to 40.
					id = rs.getLong(index++);
					if (!rs.wasNull()) {
						contractCustomer.getCustomer().setCustomerBillingInfo(new CustomerBillingInfo(id));
					} else {
						contractCustomer.getCustomer().setCustomerBillingInfo(null);
					}
							
					contractCustomer.getCustomer().setNumber(rs.getLong(index++));
					contractCustomer.getCustomer().setName(rs.getString(index++));
					// The keys come in additionalColumnsByRowNum row order. Each builds the
					// placeholder object that later visible columns write into, such as the
					// Employee named by column 6.
					if (extraColumns[0]) {
						id = rs.getLong(index++);
						if (!rs.wasNull()) {
							contractCustomer.setAccountManager(new Employee(id));
						} else {
							contractCustomer.setAccountManager(null);
						}
					}
					if (extraColumns[1]) {
						// getLong turns a null c2.customer_id into 0, so the MasterAccount is
						// built even when the customer has no master account.
						contractCustomer.getCustomer().setMasterAccount(new MasterAccount(rs.getLong(index++)));
					}
					if (extraColumns[2]) {
						contractCustomer.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
					}
					if (extraColumns[3]) {
						contractCustomer.getCustomer().setVisitAddress(new Address(rs.getLong(index++)));
					}
					if (extraColumns[4]) {
						contractCustomer.getCustomer().setSalesArea(new SalesArea(rs.getLong(index++)));
					}
					if (extraColumns[5]) {
						contractCustomer.getCustomer().setChain(new Chain(rs.getLong(index++)));
					}
					if (extraColumns[6]) {
						contractCustomer.getCustomer().setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
					}
					if (extraColumns[7]) {
						// Without a billing-info row, the statement-frequency key has nothing to
						// attach to, so its column is skipped to keep the index aligned.
						if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
							contractCustomer.getCustomer().getCustomerBillingInfo().setStatementFrequency(new InvoiceFrequency(rs.getLong(index++)));
						} else { 
							index++;
						}
					}
					if (extraColumns[8]) {
						if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
							contractCustomer.getCustomer().getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(index++)));
						} else { 
							index++;
						}
					}
					
					// Visible columns are read in ascending index order. Indexes 16 to 18 are
					// never read, because getDBColumnNameByIndex has no case for them.
					if (columns[4]) {
						contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
					}
					if (columns[5]) {
						contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
					}
					if (columns[6]) {
						// The name is set only when extraColumns[0] produced a manager; otherwise
						// the em.name column is skipped.
						if (contractCustomer.getAccountManager() != null) {
							contractCustomer.getAccountManager().setName(rs.getString(index++));
						} else { 
							index++;
						}
					}
					if (columns[7]) {
						contractCustomer.setSystemUserID(rs.getLong(index++));
					}
					if (columns[8]) {
						contractCustomer.setTimestamp(rs.getTimestamp(index++));
					}
					if (columns[9]) {
						contractCustomer.getCustomer().setUseMasterAccount(rs.getInt(index++));
					}
					if (columns[10]) {
						// Columns 10 and 19 both map to c2.customernumber and write the same
						// number. Both depend on the MasterAccount built from extraColumns[1],
						// whose row lists 10, 19 and 20.
						contractCustomer.getCustomer().getMasterAccount().setNumber(rs.getLong(index++));
					}
					if (columns[11]) {
						contractCustomer.getCustomer().getDefaultBU().setDescription(rs.getString(index++));
					}
					
					if (columns[12]) {
						contractCustomer.getCustomer().getDefaultBU().setCode(rs.getString(index++));
					}
					if (columns[13]) {
						contractCustomer.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
					}
					if (columns[14]) {
						contractCustomer.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
					}
					if (columns[15]) {
						contractCustomer.getCustomer().getVisitAddress().setCity(rs.getString(index++));
					}
					if (columns[19]) {
						contractCustomer.getCustomer().getMasterAccount().setNumber(rs.getLong(index++));
					}
					if (columns[20]) {
						contractCustomer.getCustomer().getMasterAccount().setName(rs.getString(index++));
					}
					if (columns[21]) {
						contractCustomer.getCustomer().setDateActive(rs.getDate(index++));
					}
					
					if (columns[22]) {
						contractCustomer.getCustomer().setDateInactive(rs.getDate(index++));
					}
					if (columns[23]) {
						contractCustomer.getCustomer().getSalesArea().setCode(rs.getString(index++));
					}
					if (columns[24]) {
						contractCustomer.getCustomer().setSicCode(rs.getString(index++));
					}
					if (columns[25]) {
						contractCustomer.getCustomer().setLegacyCustomerNumber(rs.getString(index++));
					}
					if (columns[26]) {
						contractCustomer.getCustomer().getChain().setCode(rs.getString(index++));
					}
					// Columns 27 and above are read only with the CONTRACTMANAGEMENT module.
					// getVisibleColumns already sets them false without it, so their values are
					// then never in the result.
					if (hasContractManagement()) {
						if (columns[27]) {
							Double price = 0d;
							// The subselect returns all current prep-charge prices joined into one
							// string. Only the part before the first separator is used. For
							// example, "12.5;10.0" gives a separator at position 4 and a price of
							// 12.5, and a single value such as "8" is parsed whole. A null or
							// blank string gives 0.
							String prices = rs.getString(index++);
							if (prices != null && !prices.trim().equals("")) {
								int idx = -1;
								// listagg joins with ';' on Oracle 11.2 or later; the other branch
								// of getDBColumnNameByIndex uses stragg, which the code splits on
								// ','.
								if (isOracle112Compatible()) {
									idx = prices.indexOf(';');
								} else {
									idx = prices.indexOf(',');
								}
								if (idx > 0) {
									price = Double.valueOf(prices.substring(0, idx));
								} else {
									price = Double.valueOf(prices);
								}
							}
							// The customer's price list is replaced by a one-element list holding
							// only that first price.
							contractCustomer.getCustomer().setAllPrepChargePrices(new ArrayList());
							CustomerPrepCharge customerPrepCharge = new CustomerPrepCharge();
							customerPrepCharge.setPrice(price);
							contractCustomer.getCustomer().getAllPrepChargePrices().add(customerPrepCharge);
						}
						if (columns[28]) {
							contractCustomer.getCustomer().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
						}
						if (columns[29]) {
							contractCustomer.getCustomer().setMinimumInvoiceAmount(rs.getDouble(index++));
						}
						if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
							if (columns[30]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatement(rs.getInt(index++));
							}
							if (columns[31]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().getStatementFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
							}
							if (columns[32]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
							}
							if (columns[33]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setStatementPerCustomer("Y".equals(rs.getString(index++)));
							}
						} else {
							index++;index++;index++;index++;
						}
						if (columns[34]) {
							// The comment objects carry the customer id, and only their
							// description is filled. Column 34 reads the comment of type 1 and
							// column 35 the comment of type 2, as written in
							// getDBColumnNameByIndex.
							contractCustomer.getCustomer().setInvoiceComment(new CustomerBillingComment(contractCustomer.getCustomerID()));
							contractCustomer.getCustomer().getInvoiceComment().setDescription(rs.getString(index++));
						}
						if (columns[35]) {
							contractCustomer.getCustomer().setStatementComment(new CustomerBillingComment(contractCustomer.getCustomerID()));
							contractCustomer.getCustomer().getStatementComment().setDescription(rs.getString(index++));
						}
						// Payment terms, finance charge and statement-delivery columns write into
						// the billing-info object and are read only when that object exists.
						if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
							if (columns[36]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(index++));
							}
							if (columns[37]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setFinanceChargeDays(rs.getInt(index++));
							}
							if (columns[38]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setFinanceChargePutOn(rs.getInt(index++));
							}
							if (columns[39]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatementByEMail("Y".equals(rs.getString(index++)));
							}
							if (columns[40]) {
								contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatementByFax("Y".equals(rs.getString(index++)));
							}
						}
						if (columns[41]) {
							contractCustomer.getCustomer().setGarmentInsurance(rs.getInt(index++));
						}
						if (columns[42]) {
							contractCustomer.getCustomer().setCustomGarmentCharge("Y".equals(rs.getString(index++)));
						}					
					}
					al.add(contractCustomer);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Maps a grid column index to the SQL expression that prepareDynamicSql puts into the SELECT.
	 * The indexes match columns[] in dynamicGetCollection and the numbers in
	 * additionalColumnsByRowNum. Indexes without a case return an empty string.
	 */
	public String getDBColumnNameByIndex(int index) {
		String columnName = "";
		switch (index) {
			case 4:
				columnName = "cc.startdate"; break;
			case 5:
				columnName = "cc.enddate"; break;
			case 6:
				columnName = "em.name"; break;
			case 7:
				columnName = "cc.systemuser_id"; break;
			case 8:
				columnName = "cc.timestamp"; break;
			case 9:
				columnName = "customer.masteraccount"; break;
			case 10:
				columnName = "c2.customernumber"; break;
			case 11:
				columnName = "bu.description"; break;
			case 12:
				columnName = "bu.code"; break;	
			case 13:
				columnName = "addr.street";break;
			case 14:
				columnName = "addr.Zipcode";break;
			case 15:
				columnName = "addr.City";break; 
			case 19:
				columnName = "c2.customernumber";break; 
			case 20:
				columnName = "c2.name"; break;
			case 21:
				columnName = "customer.dateactive";
			break;
			case 22:
				columnName = "customer.dateinactive";
			break;
			case 23:
				// A scalar subselect resolves the code without joining salesarea, so the row count
				// stays unchanged.
				columnName = "(select sa.code from salesarea sa where sa.salesarea_id = customer.salesarea_id)";
			break;
			case 24:
				columnName = "customer.siccode";
			break;
			case 25:
				columnName = "customer.legacycustomernumber";
			break;
			case 26:
				columnName = "(select ch.code from chain ch where ch.chain_id = customer.chain_id)";
			break;
			case 27:
				// The prices of prep charges started by SYSDATE are joined into one string. On
				// Oracle 11.2 or later, listagg orders them with the latest start date first, so
				// dynamicGetCollection's first-value parse takes the most recent price.
				columnName = "(select " +
						(isOracle112Compatible() ? "listagg(cpc.price, ';') within group (order by cpc.startdate desc)" : "stragg(cpc.price)")
						+ " from customerprepcharge cpc where cpc.customer_id = customer.customer_id and cpc.startdate <= SYSDATE)";
			break;
			case 28:
				columnName = "(select ifr.invoicefrequencynumber from invoicefrequency ifr where ifr.invoicefrequency_id = customer.invoicefrequency_id)";
			break;
			case 29:
				columnName = "customer.minimuminvoiceamount";
			break;
			case 30:
				columnName = "cbi.sendstatement";
			break;
			case 31:
				columnName = "(select sfr.invoicefrequencynumber from invoicefrequency sfr where sfr.invoicefrequency_id = cbi.statementfrequency_id)";
			break;
			case 32:
				columnName = "cbi.attachinvoicecopies";
			break;
			case 33:
				columnName = "cbi.statementpercustomer";
			break;
			case 34:
				// Both comment columns look up customerbillingcomment by the link's customer.
				// Column 34 uses type 1 and column 35 uses type 2.
				columnName = "(select cbc.description from customerbillingcomment cbc where cbc.customer_id = cc.customer_link_id and cbc.type = 1)";
			break;
			case 35:
				columnName = "(select cbc.description from customerbillingcomment cbc where cbc.customer_id = cc.customer_link_id and cbc.type = 2)";
			break;
			case 36:
				columnName = "(select pt.code from paymentterms pt where pt.paymentterms_id = cbi.paymentterms_id)";
			break;
			case 37:
				columnName = "cbi.financechargedays";
			break;
			case 38:
				columnName = "cbi.financechargeputon";
			break;
			case 39:
				columnName = "cbi.sendstatementbyemail";
			break;
			case 40:
				columnName = "cbi.sendstatementbyfax";
			break;
			case 41:
				columnName = "customer.garmentinsurance";
			break;
			case 42:
				columnName = "customer.customgarmentcharge";
			break;
		}
		return columnName;
	}

	/**
	 * Any failure while asking AppServer about the CONTRACTMANAGEMENT module is treated as the
	 * module being absent.
	 */
	public boolean hasContractManagement() {
		boolean hasContractManagement = false;
		try {
			hasContractManagement = AppServer.getInstance().hasModule("CONTRACTMANAGEMENT");
		} catch (Exception e) {
			hasContractManagement = false;
		}
		return hasContractManagement;
	}

	/** Columns 27 and on are loaded only with the CONTRACTMANAGEMENT module, as dynamicGetCollection reads them. */
	@Override
	public boolean[] getVisibleColumns(SelectionCriteria sc, int nrCols) {
		boolean[] columns = super.getVisibleColumns(sc, nrCols);
		// For example, with nrCols of 43 and no module, indexes 27 to 42 are forced false. With 27
		// or fewer columns, nothing changes.
		if (nrCols > 27 && !hasContractManagement()) {
			Arrays.fill(columns, 27, nrCols, false);
		}
		return columns;
	}

	/**
	 * Decides between listagg and stragg in column 27 and the matching separator in the price
	 * parse.
	 */
	protected boolean isOracle112Compatible() {
		return AppServer.getInstance().isOracleVersionGreaterOrEqualWith(11, 2);
	}

	/**
	 * Finds the link that applies to a customer on dateActive. It first tries links running on
	 * that date, taking the latest start; failing that, it falls back to the latest-started link
	 * that ended on or before dateActive under a contract with a positive autextensionperiod.
	 * Returns null if neither query finds a row.
	 */
	@Override
	public ContractCustomer getActiveContractCustomer(long customerID, Date dateActive) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Phase one: links with startdate <= dateActive < enddate, joined to the contract's
			// sales employee and account manager, newest start first.
			String sqlStatement = 
				"  select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate, " +
				"        e1.employee_id,  e1.name, e2.employee_id , e2.name \n " +
				"        from contractcustomer cc,\n" +
				"        contract c left outer join employee e1 on c.salesemployee_id = e1.employee_id \n" +
				"                   left outer join employee e2 on c.accountmanager_id = e2.employee_id          \n" +
				"        where cc.customer_link_id = ? and\n" +
				"         cc.startdate <= ? and cc.enddate > ?  and \n" +
				"         c.contract_id = cc.contract_id  \n" +
				"         order by cc.startdate desc \n";

			stmt = con.prepareStatement(sqlStatement);
			
			//active contract
			stmt.setLong(1, customerID);	
			// dateActive is bound for both the start and the end comparison.
			stmt.setDate(2, dateActive);
			stmt.setDate(3, dateActive);
			rs = stmt.executeQuery();
			// Only the first row, the latest-starting active link, is used.
			if(rs.next()) {
				int index = 1;
					ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
					long contractID = rs.getLong(index++);
					cc.setContractID(contractID);
					Contract c = new Contract(contractID);
					// The contract is loaded so its purchase order can serve as the fallback and
					// its dates and code can be copied onto the result.
					genericLoadInfo(c);
					String ccPurchaseOrderNumber = rs.getString(index++);
					Date ccExpirationDate = rs.getDate(index++);
					// take delivery purchase order if defined in customer contract 
					if (ccPurchaseOrderNumber != null && ABSUtil.compareSQLDates(ccExpirationDate, dateActive) > 0) {
						cc.setPurchaseOrder(ccPurchaseOrderNumber);
					} else  {
						// take contract puchase order
						cc.setPurchaseOrder(c.getPurchaseOrder());
					}
					// Start date, end date and code come from the contract, not from the link row.
					cc.setStartDate(c.getStartDate());
					cc.setEndDate(c.getEndDate());
					cc.setCode(c.getCode());
					long id = rs.getLong(index++);
					if (!rs.wasNull()) {
						cc.setSalesEmployee(new Employee(id));
						cc.getSalesEmployee().setName(rs.getString(index++));
					} else {
						cc.setSalesEmployee(null);
					}
					id = rs.getLong(index++);					
					if (!rs.wasNull()) {
						cc.setAccountManager(new Employee(id));
						cc.getAccountManager().setName(rs.getString(index++));
					} else {
						cc.setAccountManager(null);
					}	
					return cc;
			}
			// The first query's resources are closed before the variables are reused; finally
			// closes the second set.
			rs.close();
			stmt.close();
			//auto-extend
			sqlStatement = 
				" select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate  \n" +
				"                from contractcustomer cc, \n" +
				"                contract c           \n" +
				"                where c.contract_id = cc.contract_id  and \n" +
				"                 cc.customer_link_id = ? and \n" +
				"                 cc.enddate <= ?  and \n" +
				"                 c.autextensionperiod > 0 \n" +	
				"                 order by cc.startdate desc ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, dateActive);
			rs = stmt.executeQuery();
			if(rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				long contractID = rs.getLong(index++);
				cc.setContractID(contractID);
				Contract c = new Contract(contractID);
				genericLoadInfo(c);
				String ccPurchaseOrderNumber = rs.getString(index++);
				Date ccExpirationDate = rs.getDate(index++);
				// take delivery purchase order if defined in customer contract 
				if (ccPurchaseOrderNumber != null && ABSUtil.compareSQLDates(ccExpirationDate, dateActive) > 0) {
					cc.setPurchaseOrder(ccPurchaseOrderNumber);
				} else  {
					// take contract puchase order
					cc.setPurchaseOrder(c.getPurchaseOrder());
				}
				cc.setStartDate(c.getStartDate());
				cc.setEndDate(c.getEndDate());
				// This fallback result carries no sales employee or account manager.
				cc.setCode(c.getCode());
				return cc;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Inserts the links in contractCust that have no timestamp yet; links that already have one
	 * are skipped. Every inserted row gets a fresh id written back onto its object.
	 */
	@Override
	public void storeContractCustomer(long customerID, ArrayList contractCust) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is shared by all rows inserted in this call.
		Timestamp sysDate = new Timestamp(System.currentTimeMillis());
		try {
			// A single prepared CREATE is rebound and executed for each new link.
			stmt = con.prepareStatement(CREATE);
			Iterator it = contractCust.iterator();
			while (it.hasNext()) {
				ContractCustomer contractCustomer = (ContractCustomer) it.next();
				// contract customers which have already a timestamp are not inserted
				if (contractCustomer.getTimestamp() == null) {
					long id = 0L;
					try {
						id = getTableNextID(con, "CONTRACTCUSTOMER");
					} catch (Exception ex) {
						// The statement is closed before the SQLException is thrown. The outer
						// catch then passes that exception to handle.
						DbUtils.close(stmt);
						throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
					}
					contractCustomer.setID(id);
					stmt.setLong(1, contractCustomer.getID());
					stmt.setLong(2, contractCustomer.getContractID());
					stmt.setLong(3, contractCustomer.getCustomerID());
					stmt.setDate(4, contractCustomer.getStartDateCustomerContract());
					stmt.setDate(5, contractCustomer.getEndDateCustomerContract());
					// getSysUserID is called for each inserted row.
					stmt.setLong(6, getSysUserID());
					stmt.setTimestamp(7, sysDate);
					stmt.setString(8, contractCustomer.getPurchaseOrderNumber());
					stmt.setInt(9, contractCustomer.getPOValue());
					stmt.setDate(10, contractCustomer.getExpirationDate());
					stmt.setDate(11, contractCustomer.getPOStartDate());
					stmt.execute();
				}
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * The SELECT list lines up with getCollection's reads. Columns 1 to 22 are link, contract and
	 * contract-type data, 23 to 35 are customer, manager, master-account, business-unit and
	 * address data, and 36 to 39 are purchase-order fields. It ends with a WHERE condition so
	 * callers can append AND.
	 */
	private static String getSQLSelectAll() {
		return "select cc.contractcustomer_id, c.contract_id, cc.customer_link_id, "
				+ "            	c.code, c.description, cc.startdate, cc.enddate, coalesce(customer.name, c.owner), "
				+ "             coalesce(cp.name, c.contactpersonname), cc.systemuser_id, cc.timestamp, c.signdate, "
				+ "              c.startdate, c.enddate, c.terminationdate, c.duration, c.termofnotice, c.autextensionperiod, "
				+ "              c.purchaseorder, c.usergroup_id, ct.code, ct.description, "
				+ "             customer.customernumber, customer.name, c.accountmanager_id, em.name, customer.masteraccountrelation, customer.masteraccount, customer.masteraccount_id, c2.customernumber, "
				+ "             bu.description, bu.code, "
				+ "            addr.street, addr.Zipcode, addr.City, "
				+ "             cc.purchaseordernumber,\n" 
				+ "             cc.purchaseordervalue,\n" 
				+ "             cc.expirationdate, \n"
				+ "             cc.postartdate \n"
				+ "         from contract c "
				+ "             join contractcustomer cc on c.contract_id = cc.contract_id "
				+ "             left outer join customer on cc.customer_link_id = customer.customer_id "
				+ "             left outer join contactperson cp on c.contactperson_id = cp.contactperson_id "
				+ "              left outer join employee em on c.accountmanager_id = em.employee_id "
				+ "             left outer join customer c2 on customer.masteraccount_id = c2.customer_id "
				+ "             left outer join businessunit bu on customer.defaultbusinessunit_id = bu.businessunit_id "
				+ "             left outer join address addr on customer.visitaddress_id = addr.address_id, "
				+ "           contracttype ct "
				+ "           where \n" + "			    c.contracttype_id = ct.contracttype_id ";
	}
	
	/**
	 * Reads only the seven base columns of a link, without its purchase-order fields.
	 */
	private static String getSQLSelectOneRecord() {
		return "select CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, "
							+ "ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMER "
							+ "where CONTRACTCUSTOMER_ID = ?";
	}
	/**
	 * Inserts only the seven base columns; the purchase-order columns are not listed.
	 */
	private static String getSQLInsert() {
		return "insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, "
				+ "CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP ) "
				+ "values ( " + getParams(7) + " )"; 
	}
	/**
	 * Updates the base columns by id; the purchase-order columns are not set.
	 */
	private static String getSQLUpdate() {
		return "update CONTRACTCUSTOMER set CONTRACT_ID = ?, CUSTOMER_LINK_ID = ?, "
				+ "STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
				+ "where CONTRACTCUSTOMER_ID = ? ";
	}
	private static String getSQLDelete() {
		return "delete from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ? ";
	}
	/**
	 * Reads the row's user and timestamp while locking it. On Oracle this is done with FOR UPDATE;
	 * on the other server type it is done with holdlock and rowlock table hints.
	 */
	private static String getLockAndGetUpdateInfo() {
		if (isOracleServer()) {
			return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ? for update ";
		} else {
			return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMER with (holdlock,rowlock) where CONTRACTCUSTOMER_ID = ? ";	
		}
	}
	
	/**
	 * Ends the customer's price-list assignments that come from this contract, then sets the
	 * link's own end date. Both updates use getEndDateCustomerContract, and the price lists are
	 * updated first.
	 */
	@Override
	public void putEndDateOnCustPriceLists(ContractCustomer contractCustomer, boolean putEndDate) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			int i = 1;
			// Only assignments still running after the new end date (dateinactive > it) are
			// touched. The EXISTS clause limits them to general price lists that appear in the
			// given contract's contract price lists.
			sqlStatement =   "update pricelistpercustomer "
								+ "   set dateinactive = ?, systemuser_id = ?, timestamp =? "
								+ "where customer_id = ? and dateinactive > ? " + " "   
								+ " and exists (select cp.generalpricelist_id "
								+ "                  from contractpricelist cp, contractcustomer cc, generalpricelist gpl "
								+ "                     where cp.contract_id = cc.contract_id "
								+ "                           and cc.contract_id = ? "
								+ "                           and cc.customer_link_id = pricelistpercustomer.customer_id "
								+ "                           and cp.generalpricelist_id = pricelistpercustomer.generalpricelist_id "
								+ "                           and gpl.generalpricelist_id = cp.generalpricelist_id ";
			
			// With putEndDate set, price lists of usage 0 and 1 are ended; without it, only usage
			// 1.
			if (putEndDate) {
				sqlStatement += "and (gpl.usage = 1 or gpl.usage = 0)";
			} else {
				sqlStatement += "and gpl.usage = 1 ";
			}
			sqlStatement += " ) ";
			stmt = con.prepareStatement(sqlStatement);
			// Bind order: new dateinactive, user, timestamp, customer, the dateinactive threshold
			// (the same end date) and the contract id used inside EXISTS.
			stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, contractCustomer.getCustomerID());
			stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(i++, contractCustomer.getContractID());
			
			stmt.executeUpdate();
			stmt.close();
			
			// The link's own end date is then set by its id.
			sqlStatement = "update contractcustomer c "
				+ " set c.enddate = ?, systemuser_id = ?, timestamp = ? "
				+ " where c.contractcustomer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			i = 1;
			stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, contractCustomer.getID());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);				
		}
	}
	
	
	/**
	 * Lists the not terminated contracts that are not yet linked to the given customer.
	 * 
	 * @param sc not used
	 * @param select 1: only contracts actively linked to linkedToCustID;
	 *  2: only contracts without any customer link, taken from the contracts without owner or owned by a non master account;
	 *  3: contracts actively linked to linkedToCustID, taken from the contracts without owner or owned by a non master account
	 * @param containsValue when filled, only contracts whose description contains this text
	 * @param custID the customer the contracts must not be linked to yet
	 * @param linkedToCustID the customer the contracts must be linked to (select 1 and 3)
	 * @return ArrayList with the available contracts.
	 */
	@Override
	public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID, 
			long linkedToCustID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList a = null;

		try {
			// The select list is followed either by the derived table below or directly by the
			// contract table; both are then referred to by the name contract.
			String sqlStatement = "select contract_id, code, description, owner, startdate, enddate, terminationdate from ";
			if (select == 2 || select == 3) {
				// For select 2 and 3, the derived table limits the source to contracts without an
				// owner customer or owned by a customer whose masteraccount is not 2. It also
				// fills owner with the customer name, falling back to the owner text.
				sqlStatement = sqlStatement + 
					" ( select contract_id,       " +
					"code, description,        " +
					"coalesce(customer.Name, Contract.owner) owner,        " +
					"startdate, enddate, terminationdate\n " +
					" from contract   " +
					"left outer join customer on contract.customer_link_id = customer.customer_id" +
					" where nvl(contract.customer_link_id, 0) = 0     " +
					"or (customer.customer_id is not null and customer.masteraccount <> 2)   )";
			}
			// The string that follows starts with "contract", so it names either the plain table
			// or, right after the closing parenthesis, aliases the derived table. Contracts pass
			// when their termination date equals ABSUtil's max date or lies after today, and when
			// no link to custID exists yet.
			sqlStatement = sqlStatement + "contract where " +
					"(contract.terminationdate = ? or " + 
					"       (contract.terminationdate != ? and contract.terminationdate > ?)) and " +
					"     not exists (select 1 from contractcustomer cc where cc.customer_link_id = ? and cc.contract_id = contract.contract_id)  ";

			// Select 1 and the final branch both require a link to linkedToCustID that ends after
			// sysdate; select 2 instead requires that the contract has no link at all.
			if (select == 1) {
				sqlStatement = sqlStatement +   
					"   and       exists (select 1 from contractcustomer cc             " + 
					" where cc.contract_id = contract.contract_id and " +
					"                   cc.customer_link_id = ? and " +
					"                   cc.enddate > sysdate) ";
			} else if (select == 2) {
				sqlStatement = sqlStatement +
							"  and        not exists (select 1 from contractcustomer cc  " +
							"                 where cc.contract_id = contract.contract_id ) ";
			} else {
				sqlStatement = sqlStatement + 
						"  and       exists (select 1 from contractcustomer cc  " +
						"            where cc.contract_id = contract.contract_id and " +
						"                    cc.customer_link_id = ? and " +
						"                    cc.enddate > sysdate) ";
			}
			// A null or blank containsValue adds no description filter and binds no pattern.
			boolean filterOnDescription = containsValue != null  && ! containsValue.trim().equals("");
			if (filterOnDescription) {
				sqlStatement = sqlStatement + " and lower(contract.description) like ?";
			}
			sqlStatement = sqlStatement + " order by code  ";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Bind order: max date twice and today for the termination test, custID, then
			// linkedToCustID for select 1 or 3, then the pattern.
			stmt.setDate(index++, ABSUtil.getABSMaxDate());
			stmt.setDate(index++, ABSUtil.getABSMaxDate());
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setLong(index++, custID);
			if (select == 1) {
				stmt.setLong(index++, linkedToCustID);	
			} else if (select == 3) {
				stmt.setLong(index++, linkedToCustID);	
			}
			if (filterOnDescription) {
				// The text is lower-cased and wrapped in % signs, so "Fleet" matches any
				// description containing "fleet" in any case.
				stmt.setString(index++, "%" + containsValue.toLowerCase() + "%");
			}
			
			rs = stmt.executeQuery();
			a = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index1 = 1;
				long id = rs.getLong(index1++);
				Contract contract = new Contract(id);
				contract.setCode(rs.getString(index1++));
				contract.setDescription(rs.getString(index1++));
				contract.setOwner(rs.getString(index1++));
				contract.setStartDate(rs.getDate(index1++));
				contract.setEndDate(rs.getDate(index1++));
				contract.setTerminationDate(rs.getDate(index1++));
				a.add(contract);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return a;
	}
	
	/**
	 * Looks up the link for po's contract and customer. When found, it writes the id, dates, user
	 * and timestamp back onto po and returns the id; otherwise it returns -1. If several rows
	 * match, only the first is used.
	 */
	@Override
	public long getUnique(ContractCustomer po) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ContractCustomer contractCustomer = po;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select CONTRACTCUSTOMER_ID, STARTDATE, "
					+ "ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMER "
					+ "where CONTRACT_ID = ? and CUSTOMER_LINK_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractCustomer.getContractID());
			stmt.setLong(2, contractCustomer.getCustomerID());
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			if (rs.next()) {
				contractCustomer.setID(rs.getLong(1));
				contractCustomer.setStartDate(rs.getDate(2));
				contractCustomer.setEndDate(rs.getDate(3));
				contractCustomer.setSystemUserID(rs.getLong(4));
				contractCustomer.setTimestamp(rs.getTimestamp(5));
				return contractCustomer.getID();
			}  else  {
				return -1L;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1L;
	}
	
	/**
	 * The parent id of a link is its own id.
	 */
	public long getParentID(PersistentObject po) {
		ContractCustomer obj = (ContractCustomer) po;
		return obj.getID();
	}
	
	protected String getErrorMessage(PersistentObject po) {
		ContractCustomer obj = (ContractCustomer) po;
		return obj.toString();
	}
	
	/**
	 * Maps grid property names to SQL columns for sorting and filtering. Code comes from the
	 * contract; the dates, contract and customer come from the link. Any other property falls back
	 * to the base class.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("code")) {
			return "c.CODE";
		}
		if (property.equals("startDate")) {
			return "cc.STARTDATE";
		}
		if (property.equals("endDate")) {
			return "cc.ENDDATE";
		}
		if (property.equals("contract")) {
		return "cc.CONTRACT_ID";
		}
		if (property.equals("customerID") || property.equals("customer")) {
			return "cc.customer_link_id";
		}
		return super.getDBColumnByProperty(property);
	}

	/**
	 * Ends every link of customer that runs past inactiveDate and returns the affected contracts
	 * (code, description, start and sign date). It runs a select first; the update and progress
	 * step happen only when that select found rows.
	 */
	@Override
	public ArrayList setContractsCustomerMasterAcc(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		long sysUserID = getSession().getSysUserProfile().getID();	
		ResultSet rs = null;
		ArrayList al = null;	
		try {
			String sqlStatement = 
				" select c.contract_id, c.code, c.description , c.startdate, c.signdate  \n" +
				"        from CONTRACTCUSTOMER cc , contract c \n" +
				"        where cc.contract_id = c.contract_id  and \n" +
				"              cc.customer_link_id = ? AND  " +
				"cc.enddate > ? ";
			stmt =  con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer.getID());
			stmt.setDate(2, inactiveDate);
			rs = stmt.executeQuery();
			al = new ArrayList();
			while (rs.next()) {
				long id = rs.getLong(1);
				Contract contract = new Contract(id);
				contract.setCode(rs.getString(2));
				contract.setDescription(rs.getString(3));
				contract.setStartDate(rs.getDate(4));
				contract.setSignDate(rs.getDate(5));
				al.add(contract);
			}
			if (al != null && al.size() > 0) {
				DbUtils.close(stmt);		
				sqlStatement = "UPDATE CONTRACTCUSTOMER ";
				// GREATEST keeps the end date from falling before the start. A link that starts
				// ten days after inactiveDate gets its start date as its end, and one that started
				// earlier gets inactiveDate.
				sqlStatement += " SET ENDDATE = GREATEST(?, STARTDATE) , ";
				sqlStatement += "SYSTEMUSER_ID = ?, TIMESTAMP = ? ";
				// The WHERE clause repeats the select's filter on customer and end date, so the
				// updated links are the ones listed.
				sqlStatement += "WHERE CUSTOMER_LINK_ID = ? AND ENDDATE > ?";
				stmt = con.prepareStatement(sqlStatement);
				int i = 1;
				stmt.setDate(i++, inactiveDate);
				stmt.setLong(i++, sysUserID);
				stmt.setTimestamp(i++, timeStamp);
				stmt.setLong(i++, customer.getID());
				stmt.setDate(i++, inactiveDate);
				stmt.execute();
				// The progress bar advances once for the whole update, not once per link.
				proxyPL.incrementBar();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(stmt);
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return al;
	}
	
	/** 
	 * Removes the specified contract customer from the database.
	 * 
	 * @param po The contract customer to remove.
	 */
	@Override
	public void remove(ContractCustomer po) throws ServerArchipelException {
		super.remove(po);
	}
	
	/**
	 * Binds and runs the delete through the base class; the prepared statement comes from the
	 * caller.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractCustomer po)
		throws SQLException {
		super.remove(stmt, parentID, po);
	}
			
	/** 
	 * Checks whether a customer has an active contract link or is listed in contractspercustomer.
	 * 
	 * @param customerID The identifier of the customer.
	 * @return True if such a link exists, otherwise false.
	 */
	@Override
	public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean customerHasContracts = false;
		Date currentDate = new Date(System.currentTimeMillis());

		try {
			// UNION ALL lets either source make the result true: a link ending after today, or any
			// contractspercustomer row for the customer. Only the existence of a first row is
			// checked.
			String sqlStatement = 
				" select 1 from contractcustomer cc \n" +	 		
				"   where cc.customer_link_id = ? and cc.enddate > ? \n" + 
				"UNION ALL \n " +
				"select 2 from contractspercustomer cpc\n" +
				"   where cpc.customer_id =  ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, currentDate); 
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				customerHasContracts = true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customerHasContracts;
	}

	/**
	 * Variant that takes the customer from parentID instead of po's customer id, then binds the
	 * same eleven insert values. The new id is written onto po and returned.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID,
			ContractCustomer po, long sysUserID)
			throws SQLException {
		long id = -1;
		ContractCustomer contractCustomer = po;
		id = 0L;
		try {
			id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		stmt.setLong(1, id);
		contractCustomer.setID(id);
		int index = 2;
		stmt.setLong(index++, contractCustomer.getContractID());
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
		stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
		stmt.setInt(index++, contractCustomer.getPOValue());
		stmt.setDate(index++, contractCustomer.getExpirationDate());
		stmt.setDate(index++, contractCustomer.getPOStartDate());
		stmt.execute();
		return id;
	}
	
	/** 
	 * Checks whether a customer of the contract has a master account different from the given one.
	 * 
	 * @param contractID The identifier of the contract.
	 * @param newCustomerID The master account identifier to compare with.
	 * @return True if a customer of the contract has a different master account
	 */
	@Override
	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasDiffMasterAccount = false;
		ArrayList customerContractIDs  = new ArrayList();
		try {
			// Collects the distinct master-account ids of customers linked to the contract. A null
			// masteraccount_id reads as 0 through getLong, so it counts as different unless
			// newCustomerID is 0. With no linked customers, the result is false.
			String sqlStatement = 
				" select distinct c.masteraccount_id\n" +	 		
				"  from contractcustomer cc, customer c\n" +
				" where cc.customer_link_id = c.customer_id\n" + 
				"   and cc.contract_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				customerContractIDs.add(Long.valueOf(rs.getLong(1)));
			}
			if (customerContractIDs != null && customerContractIDs.size() > 0) {
				for (Iterator it = customerContractIDs.iterator(); it.hasNext();) {
					long customerContractID = ((Long) it.next()).longValue();
					if (customerContractID != newCustomerID) {
						hasDiffMasterAccount = true;
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return hasDiffMasterAccount;
	}
	
	/** 
	 * Update the purchase order, the dates and the end date of the contract customer
	 * 
	 * @param cc The contract customer to update
	 */
	public void updatePO(ContractCustomer cc) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			// Bind order: purchase-order number, value, expiration date, purchase-order start,
			// link end date, user, timestamp, and the link id in the WHERE clause.
			String sqlStatement = 
				" update contractcustomer \n" +
			    "                               set purchaseordernumber = ?,\n" +
			    "                                   purchaseordervalue  = ?,\n" +
			    "                                   expirationdate      = ?,\n" +
			    "                                   postartdate         = ?,\n" +
			    "                                   enddate             = ?,\n" +
			    "                                   systemuser_id       = ?,\n" +
			    "                                   timestamp           = ?\n" +
			    "                             where contractcustomer_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, cc.getPurchaseOrderNumber());
			stmt.setInt(2, cc.getPOValue());
			stmt.setDate(3, cc.getExpirationDate());
			stmt.setDate(4, cc.getPOStartDate());
			stmt.setDate(5, cc.getEndDateCustomerContract());
			stmt.setLong(6, getSysUserID());
			stmt.setTimestamp(7, timestamp);
			stmt.setLong(8, cc.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Sets only the link's end date by id, taking the user from the session profile.
	 */
	@Override
	public void updateEndDateOnCustContract(ContractCustomer contractCustomer) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			
			int i = 1;
			sqlStatement = "update contractcustomer c "
				+ " set c.enddate = ?, systemuser_id = ?, timestamp = ? "
				+ " where c.contractcustomer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, contractCustomer.getID());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		} finally {
			DbUtils.close(stmt);		
		}
	}
	
	/**
	 * Returns links of the contract running today (startdate <= today < enddate) with id and dates
	 * only. If handle returns after a failure, the result is null. Both contract-date update
	 * methods work from this list.
	 */
	public ArrayList<ContractCustomer> getActiveContractCustomerForContractID(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			String sqlStatement = 
				"  	select cc.contractcustomer_id, cc.enddate, cc.startdate   " + 
				"	from contractcustomer cc \n" + 
				"    where cc.contract_id = ? \n " + 
				"      and cc.startdate <= ? \n " + 
				"  		 and cc.enddate > ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setDate(2, currentDate);
			stmt.setDate(3, currentDate);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setEndDate(rs.getDate(index++));
				cc.setStartDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}
	
	/**
	 * Returns links of the contract whose end date lies strictly after the given date, which
	 * arrives as a long and is converted by ABSUtil.fromLongToDate. Null is returned if handle
	 * returns after a failure.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndEndDate(long contractID, long contractEndDateLong) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		Date contractEndDate = ABSUtil.fromLongToDate(contractEndDateLong);
		try {
			String sqlStatement = 
				"  	select cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate   " + 
				"	from contractcustomer cc \n" + 
				"    where cc.contract_id = ? \n " + 
				"  		 and cc.enddate > ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setDate(2, contractEndDate);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setEndDate(rs.getDate(index++));
				cc.setStartDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}
	
	/**
	 * Same as the end-date variant, except that links ending exactly on the given date are also
	 * included (>= instead of >).
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		Date contractEndDate = ABSUtil.fromLongToDate(contractTerminationDateLong);
		try {
			String sqlStatement = 
				"  	select cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate   " + 
				"	from contractcustomer cc \n" + 
				"    where cc.contract_id = ? \n " + 
				"  		 and cc.enddate >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setDate(2, contractEndDate);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setEndDate(rs.getDate(index++));
				cc.setStartDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}
	
	/**
	 * Moves the end of the contract's links when the contract's end date changes from
	 * contractEndDateLong to newEndDateLong. Each link is updated separately, and the new end is
	 * never earlier than the link's own start.
	 */
	@Override
	public void updateContractCustomersForExtendedContract(long contractID, long contractEndDateLong, long newEndDateLong) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			sqlStatement = 
				"	update contractcustomer cc  " +
				"	set cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ?  " +
				" where cc.contractcustomer_id = ? \n " +
				"	and cc.enddate >= ? \n " +
				"	and (cc.enddate < ? or cc.enddate = ?) ";

			stmt = con.prepareStatement(sqlStatement);
			for (ContractCustomer cc : contractCustomers) {
				int index = 1;
				// For example, with a new end later than the link's start, the new end is used;
				// with a link that starts after the new end, its start date is used.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate()) >= 0 ? newEndDate : cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				// The update applies only when the link's current end is on or after the old
				// contract end, and the link either ends before the new end or ends on ABSUtil's
				// max date. Links that ended before the old contract end stay unchanged, and so do
				// links already past the new end.
				stmt.setDate(index++, ABSUtil.fromLongToDate(contractEndDateLong));
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate()) >= 0 ? newEndDate : cc.getStartDate());
				stmt.setDate(index++, ABSUtil.getABSMaxDate());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Shortens the contract's links that are running today to the new termination date. A link
	 * starting after that date ends at its own start instead.
	 */
	@Override
	public void updateContractCustomersForTerminatedContract(long contractID, long newTerminationDateLong) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			sqlStatement = 
				"	update contractcustomer cc  " +
				"	set cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ?  " +
				" where cc.contractcustomer_id = ? \n " +
				"	and cc.enddate >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			for (ContractCustomer cc : contractCustomers) {
				int index = 1;
				stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate, cc.getStartDate()) >= 0 ? newTerminationDate : cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				// Only links whose current end is on or after the termination date are updated, so
				// a link already ending earlier keeps its date.
				stmt.setDate(index++, newTerminationDate);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Returns the contract's links joined to the customer's number and name. With isShowOnlyActive
	 * set, links ending on or before today are left out. Null is returned if handle returns after
	 * a failure.
	 */
	public ArrayList<ContractCustomer> getContractCustomerForContractID(long contractID, boolean isShowOnlyActive) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		try {
			String sqlStatement = 
				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp " +
				" from contractcustomer cc, customer c " +
				" where cc.contract_id = ? \n" + 
				" 	and cc.customer_link_id = c.customer_id ";
			if (isShowOnlyActive) {
				sqlStatement += " and cc.enddate > ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			if (isShowOnlyActive) {
				stmt.setDate(2, new Date(System.currentTimeMillis()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setCustomer(new Customer(cc.getCustomerID()));
				cc.getCustomer().setNumber(rs.getLong(index++));
				cc.getCustomer().setName(rs.getString(index++));
				cc.setStartDate(rs.getDate(index++));
				cc.setEndDate(rs.getDate(index++));
				cc.setSystemUserID(rs.getLong(index++));
				cc.setTimestamp(rs.getTimestamp(index++));
				contractCustomers.add(cc);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}
	
	/**
	 * Returns the contract's links that cover the whole range from cpoStart to cpoEnd: they must
	 * start on or before the start and end on or after the end. For example, a link that starts
	 * one day after cpoStart is left out.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long contractID, long cpoStartDateLong, long cpoEndDateLong)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		try {
			String sqlStatement = 
				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.contract_id, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp" + 
				" 	from contractcustomer cc, customer c" +
				"   where cc.contract_id = ? " +
				"	 and cc.startdate <= ? " +
				"	 and cc.enddate >= ? " +
				"	 and cc.customer_link_id = c.customer_id ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setDate(2, ABSUtil.fromLongToDate(cpoStartDateLong));
			stmt.setDate(3, ABSUtil.fromLongToDate(cpoEndDateLong));
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				long customerID = rs.getLong(index++);
				cc.setCustomerID(customerID);
				cc.setCustomer(new Customer(customerID));
				cc.getCustomer().setNumber(rs.getLong(index++));
				cc.getCustomer().setName(rs.getString(index++));
				long cotractID = rs.getLong(index++);
				cc.setContractID(cotractID);
				cc.setContract(new Contract(cotractID));
				cc.setStartDateCustomerContract(rs.getDate(index++));
				cc.setEndDateCustomerContract(rs.getDate(index++));
				cc.setSystemUserID(rs.getLong(index++));
				cc.setTimestamp(rs.getTimestamp(index++));
				contractCustomers.add(cc);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;		
	}
	
	/**
	 * Tells whether the customer has a link to a contract of any category other than 1 that starts
	 * before cpoStart and ends after cpoEnd, strictly covering the range. If handle returns after
	 * a failure, the result is false.
	 */
	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long customerID, long cpoStartDateLong, long cpoEndDateLong) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
				"	select cc2.* " +
				" 	from contractcustomer cc2, contract c  " +
				" where cc2.customer_link_id = ? " +
				" 	and cc2.contract_id = c.contract_id " +
				" 	and c.category <> ? " +
				" 	and cc2.startdate < ? " +
				" 	and cc2.enddate > ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 1);
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoStartDateLong));
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoEndDateLong));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Writes the link's start and end date, with the user from the session profile.
	 */
	@Override
	public void updateContractCustomer(ContractCustomer contractCustomer) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = 
				"	update contractcustomer cc " +
				"   set cc.startdate     = ?, " +
				"       cc.enddate       = ?, " +
				"       cc.systemuser_id = ?, " +
				"       cc.timestamp     = ? " +
				" where cc.contractcustomer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());  
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractCustomer.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}	
	}

	/**
	 * Returns links of the contract owning the given contract price list that started before that
	 * price list's end date and still run after it. Null is returned if handle returns after a
	 * failure.
	 */
	@Override
	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long contractPriceListID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		try {
			String sqlStatement = 
				"select cc.contractcustomer_id,        " +
				"cc.customer_link_id,        " +
				"cc.startdate,        " +
				"cc.enddate   " + 
				"from contractcustomer cc, contractpricelist cpl  " +     
				"where cc.contract_id = cpl.contract_id    " +    
				"and cc.startdate < cpl.enddate    " +
				"and cc.enddate > cpl.enddate    " +  
				"and cpl.contractpricelist_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPriceListID);
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setStartDate(rs.getDate(index++));
				cc.setEndDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}
    
	/**
	 * Returns contracts linked to the customer whose link holds the new start date or the new end
	 * date. contractCategory 1 matches category 1; any other value matches categories 2 and 3. A
	 * contractID of -1 means no contract is excluded.
	 */
	@Override
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong,  
			int contractCategory, long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date newStartDate = ABSUtil.fromLongToDate(ccStartDateLong);
		Date newEndDate = ABSUtil.fromLongToDate(ccEndDateLong);
		ArrayList<Contract> contracts = new ArrayList<Contract>();
		try {
			String sqlStatement = "select c.contract_id, c.customer_link_id, c.masteragreement_id, c.code, c.description, c.startdate, c.enddate " +
					"  from contractcustomer cc, contract c " +
					" where cc.customer_link_id = ? " + 
					"   and cc.contract_id = c.contract_id " +
					(contractCategory != 1 ? 
							"   and c.category in (?, ?) " : " and c.category = ? ") +
					"   and ((cc.startdate <= ? and ? <= cc.enddate) or " +
					"        (cc.startdate <= ? and ? <= cc.enddate) or " +
					"\t\t\t\t(cc.startdate <= ? and ? <= cc.enddate))" +
					((contractID != -1) ? 
					"\t\tand (cc.contract_id <> ?)"  : "");
			// Bind order follows the SQL: customer, one or two categories, then the three date
			// pairs as (start, start), (end, end) and (start, end), then the optional contract id
			// to exclude.
			stmt = con.prepareStatement(sqlStatement);
			int index  = 1;
			stmt.setLong(index++, customerID);
			if (contractCategory != 1) {
				stmt.setInt(index++, 2);
				stmt.setInt(index++, 3);
			} else {
				stmt.setInt(index++, 1);
			}
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			if (contractID != -1) {
				stmt.setLong(index++, contractID);	
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				long id = rs.getLong(index++);
				// A null owner customer or master agreement leaves that reference unset instead of
				// building a placeholder with id 0.
				if (!rs.wasNull()) {
					contract.setCustomer(new Customer(id));
				}
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					contract.setMasterAgreement(new MasterAgreement(id));
				}
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				contract.setStartDate(rs.getDate(index++));
				contract.setEndDate(rs.getDate(index++));
				contracts.add(contract);
			}						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contracts;
	}

	/**
	 * Builds one compliancy DTO per customer linked to the contract, carrying billing info,
	 * invoice and statement comments, invoice data, customer flags and budget protection. Each row
	 * also loads the customer's prep-charge prices with a separate genericLoadAll call.
	 */
	@Override
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID)
			throws ServerArchipelException {
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				ArrayList<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					long languageID = getSession().getCurrentLanguage().getID(); 
					// Outer joins keep customers that lack billing info, comments or budget
					// protection. The two comment joins are bound to types 1 and 2, and the
					// columns *_CUSTOMER_ID later show which joined rows were actually found.
					String sqlStatement = 
						"  	select CC.CUSTOMER_LINK_ID, CC.ENDDATE, CC.STARTDATE, C.CUSTOMERNUMBER, C.NAME, CBI.SENDSTATEMENTBYFAX, CBI.SENDSTATEMENTBYEMAIL, CBI.PAYMENTTERMS_ID, " +
						"				(select PT.CODE from PAYMENTTERMS PT where PT.PAYMENTTERMS_ID = CBI.PAYMENTTERMS_ID),   " + 
						" 		CBI.FINANCECHARGEPUTON, CBI.SENDSTATEMENT, CBI.STATEMENTFREQUENCY_ID, " +
						"				(select SFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY SFR where SFR.INVOICEFREQUENCY_ID = CBI.STATEMENTFREQUENCY_ID), " +
						"				CBI.ATTACHINVOICECOPIES, CBI.STATEMENTPERCUSTOMER, CBI.FINANCECHARGEDAYS, C.INVOICEFREQUENCY_ID, " +
						"				(select IFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY IFR where IFR.INVOICEFREQUENCY_ID = C.INVOICEFREQUENCY_ID), " +
						getCFsDescriptionSubSelect("C.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY", String.valueOf(languageID)) + ", " +
						"				C.MINIMUMINVOICEAMOUNT, CBCI.STARTDATE, CBCI.ENDDATE, CBCI.DESCRIPTION, CBCS.STARTDATE, CBCS.ENDDATE, CBCS.DESCRIPTION, " +
						"				CC.SYSTEMUSER_ID, CC.TIMESTAMP, " +
						"			CBI.CUSTOMER_ID, CBCI.CUSTOMER_ID, CBCS.CUSTOMER_ID, " +
						"			C.ALLOWAUTOMATICSALES, C.SPLITINVOICESPERACTIVITY, C.CHARGELOSSFORPOOLITEMS, C.CHARGELOSSUNIQUEPOOLDAYS, " +
						"			C.CUSTOMERRELATED, C.SOILCOUNT, C.INTERNETORDERING, C.CUSTOMGARMENTCHARGE, C.USEPRODSIZESURCHARGEPRICING " +
						"			,CBP.MATERIALMAINTENANCEPERCENTAGE, CBP.GARMENTSETUP, CBP.GARMENTMAINTENANCE, CBP.GARMENTLOSS, CBP.GARMENTREPAIR " + 
						"   from CONTRACTCUSTOMER CC, CUSTOMER C " +
						"						left outer join CUSTOMERBILLINGINFO CBI on C.CUSTOMER_ID = CBI.CUSTOMER_ID " +
						"						left outer join CUSTOMERBILLINGCOMMENT CBCI on C.CUSTOMER_ID = CBCI.CUSTOMER_ID and CBCI.TYPE = ? " +
						"						left outer join CUSTOMERBILLINGCOMMENT CBCS on C.CUSTOMER_ID = CBCS.CUSTOMER_ID and CBCS.TYPE = ? " +
						"						left outer join CUSTOMERBUDGETPROTECTION CBP on C.CUSTOMER_ID = CBP.CUSTOMER_ID  " +
						"   	where CC.CONTRACT_ID = ? " +
						"			and CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID ";
					
					stmt = con.prepareStatement(sqlStatement);
					int index = 1;
					stmt.setInt(index++, 1);
					stmt.setInt(index++, 2);
					stmt.setLong(index++, contractID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						index = 1;
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						dto.setID(rs.getLong(index++));
						dto.setEndDateCustomerContract(rs.getDate(index++));
						dto.setStartDateCustomerContract(rs.getDate(index++));
						dto.setNumber(rs.getLong(index++));
						dto.setName(rs.getString(index++));
						dto.setSendStatementByFax("Y".equals(rs.getString(index++)));
						dto.setSendStatementByEmail("Y".equals(rs.getString(index++)));
						long id = rs.getLong(index++);
						// Without payment terms, the code column is skipped so the index stays
						// aligned with the SELECT list.
						if (!rs.wasNull()) {
							PaymentTerms pt = new PaymentTerms(id);
							pt.setCode(rs.getString(index++));
							dto.setPaymentTerms(pt);
						} else {
							dto.setPaymentTerms(null);
							index++;
						}
						dto.setPutFinanceChargeOn(rs.getInt(index++));
						int val = rs.getInt(index++);
						// A null SENDSTATEMENT is stored as null instead of 0, so an unset value
						// stays distinct from a stored 0.
						if (rs.wasNull()) {
							dto.setSendStatement(null);
						} else {
							dto.setSendStatement(val);
						}
						id = rs.getLong(index++);
						if (!rs.wasNull()) {
							InvoiceFrequency sfr = new InvoiceFrequency(id);
							sfr.setInvoiceFrequencyNumber(rs.getInt(index++));
							dto.setStatementFrequency(sfr);
						} else {
							dto.setStatementFrequency(null);
							index++;
						}
						dto.setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
						dto.setStatementPerCustomer("Y".equals(rs.getString(index++)));
						dto.setFinancialChargeDays(rs.getInt(index++));
						
						// Without an invoice frequency, both its number and the description
						// subselect are skipped.
						id = rs.getLong(index++);
						if (!rs.wasNull()) {
							InvoiceFrequency ifr = new InvoiceFrequency(id);
							ifr.setInvoiceFrequencyNumber(rs.getInt(index++));
							ifr.setDescription(rs.getString(index++));
							dto.setInvoiceFrequency(ifr);
						} else {
							dto.setInvoiceFrequency(null);
							index++;index++;
						}
						dto.setMinimumInvoiceAmount(rs.getDouble(index++));
						
						// The DTO id is the customer id, so this call loads that customer's
						// prep-charge prices.
						ArrayList<CustomerPrepCharge> allPrices = genericLoadAll(dto.getID(), CustomerPrepCharge.class);
						dto.setCustomerPrepChargePrices(allPrices);
						
						CustomerBillingComment cbci = new CustomerBillingComment(dto.getID());
						cbci.setStartDate(rs.getDate(index++));
						cbci.setEndDate(rs.getDate(index++));
						cbci.setDescription(rs.getString(index++));
						// The type set on each comment matches the value bound in its join.
						cbci.setType(1);
						dto.setCommentOnInvoice(cbci);
						
						CustomerBillingComment cbcs = new CustomerBillingComment(dto.getID());
						cbcs.setStartDate(rs.getDate(index++));
						cbcs.setEndDate(rs.getDate(index++));
						cbcs.setDescription(rs.getString(index++));
						cbcs.setType(2);
						dto.setCommentOnStatement(cbcs);	
						
						dto.setSystemUserID(rs.getLong(index++));
						dto.setTimestamp(rs.getTimestamp(index++));
						
						// Each of these customer-id columns is null exactly when its outer join
						// found no row. The wasNull result becomes a flag saying whether the
						// billing info, invoice comment or statement comment exists.
						id = rs.getLong(index++);
						dto.setCustomerBillingInfo(!rs.wasNull());
						id = rs.getLong(index++);
						dto.setInvoiceCustomerBillingComment(!rs.wasNull());
						id = rs.getLong(index++);
						dto.setStatementCustomerBillingComment(!rs.wasNull());					
						
						dto.setAllowAutomaticSales("Y".equals(rs.getString(index++)));
						dto.setSplitInvoicesPerActivity("Y".equals(rs.getString(index++)));
						dto.setChargeLossForPoolItems(rs.getInt(index++) == 1);
						dto.setChargeLossForUniquePoolDays(rs.getInt(index++));
						dto.setCustomerRelated(rs.getInt(index++));
						dto.setSoilCount("Y".equals(rs.getString(index++)));
						dto.setInternetOrdering("Y".equals(rs.getString(index++)));
						dto.setCustomGarmentCharge("Y".equals(rs.getString(index++)));
						dto.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));
						int materialMaintenacePercentage = rs.getInt(index++);
						// A null maintenance percentage is taken to mean there is no
						// budget-protection row; the four flags after it are not read in that
						// case.
						if (!rs.wasNull()) {
							CustomerBudgetProtection customerBudgetProtection = new CustomerBudgetProtection();
							customerBudgetProtection.setMaterialMaintenacePercentage(materialMaintenacePercentage);
							customerBudgetProtection.setGarmentSetup("Y".equals(rs.getString(index++)));
							customerBudgetProtection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
							customerBudgetProtection.setGarmentLoss("Y".equals(rs.getString(index++)));
							customerBudgetProtection.setGarmentRepair("Y".equals(rs.getString(index++)));
							dto.setCustomerBudgetProtection(customerBudgetProtection);
						}					
						
						list.add(dto);
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}

	/**
	 * Tells per linked customer whether every attribute of compliancy group 10 matches between the
	 * customer's product-list entries and the contract's products. The sum of DECODE hits is
	 * compared with the count of compared rows.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			// Each joined row pairs one attribute with one contract product and the customer's
			// product-list entry for it. DECODE gives 1 when the two values are equal (Oracle's
			// DECODE treats two nulls as equal), and attribute names not listed give 0. For
			// example, 3 attributes across 2 products give a count of 6, and the customer matches
			// only with a sum of 6.
			String sqlStatement =
				"  select CC.CUSTOMER_LINK_ID,\n" +
				" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
				" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
				"       sum(DECODE(CA.INTERNALNAME,\n" +
				"                  'cmbBillingMethod',\n" +
				"                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n" +
				"                  'rbChangesPerWeek',\n" +
				"                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n" +
				"                  'cbChargeOveruse1',\n" +
				"                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n" +
				"                  'cbDelFreqRelatedPricing',\n" +
				"                  DECODE(PLPC.RENTPRICEPERFREQUENCY, CPB.RENTPRICEPERFREQUENCY, 1, 0),\n" +
				"                  'cbChargeWashesOnlyCOG',\n" +
				"                  DECODE(PLPC.CHARGEWASHESONLYFORCOG, CPB.CHARGEWASHESONLYFORCOG, 1, 0),\n" +
				"                  'btnGroupInvBillingType',\n" +
				"                  DECODE(PLPC.INVENTORYBILLINGTYPE, CPB.INVENTORYBILLINGTYPE, 1, 0),\n" +
				"                  'rbMinTurnArround',\n" +
				"                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n" +
				"                  'cmbCalcRentEvery',\n" +
				"                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n" +
				"                  'cbChargeLossForPool',\n" +
				"                  DECODE(PLPC.CHARGELOSSFORPOOL, CPB.CHARGELOSSFORPOOL_YN, 1, 0),\n" +
				"                  'spAfterDays',\n" +
				"                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS, CPB.CHARGELOSSUNIQUEPOOLDAYS, 1, 0),\n" +
				"                  'rbPriceUsage',\n" +
				"                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n" +
				"                  'spAfterWeeks',\n" +
				"                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS, CPB.CHARGERENTNORETURNPOOLAFTERWKS, 1, 0),\n" +
				"                  'cmbChargeRentNotReturned',\n" +
				"                  DECODE(PLPC.CHARGERENTNOTRETURNED, CPB.CHARGERENTNOTRETURNED, 1, 0),\n" +
				"                  'spAfterDeprecCharge',\n" +
				"                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION, CPB.PERCENTAGEAFTERDEPRECIATION, 1, 0),\n" +
				"                  'cbInvoiceFrequencyRelatedRentPrice',\n" +
				"                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE, CPB.INVOICEFREQRELATEDRENTPRICE, 1, 0),\n" +
				"                  'cbInvWashBasedOnSoil',\n" +
				"                  DECODE(PLPC.INVWASHBASEDONSOIL, CPB.INVWASHBASEDONSOILCOUNT, 1, 0),\n" +
				"                  'cmbChargeWashesFor4',\n" +
				"                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n" +
				"                  'cbReturnStockAllowed5',\n" +
				"                  DECODE(PLPC.RETURNSTOCKALLOWED, CPB.RETURNSTOCKALLOWED, 1, 0),\n" +
				"                  'cmbSeasonType',\n" +
				"                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n" +
				"                  'cmbSeasonalRent',\n" +
				"                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n" +
				"                  'cbChargeRentInactive',\n" +
				"                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n" +
				"                  'cbrbSystematicReplacement',\n" +
				"                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n" +
				"                  'dfPercOfSoilCount',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n" +
				"                  'dfPercOfCircInv',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n" +
				"                  'dfPercOfBilledQty',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n" +
				"                  'cmbCalculateEvery',\n" +
				"                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n" +
				"                  'cbSRCChargeRent',\n" +
				"                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n" +
				"                  'cbShowFOCInv',\n" +
				"                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n" +
				"                  'cbResetRvUponReissue',\n" +
				"                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n" +
				"                  'cbDeliverReplaceQty',\n" +
				"                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n" +
 				"                 'cmbResidualValueScheme',\n" +												
				"                  DECODE(NVL(PLPC.RESIDUALVALUESCHEME_ID, 0), NVL(CPBA.RESIDUALVALUESCHEME_ID, 0), 1, 0)," +
				"                  0)),\n" +
				"       count(1)\n" +
				"  from CONTRACTCUSTOMER          CC,\n" +
				"       COMPLIANCYGROUPATTRIBUTES CGA,\n" +
				"       CONTRACTATTRIBUTE         CA,\n" +
				"       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n" +
				"       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n" +
				"       PRODUCTLISTPERCUSTOMER    PLPC,\n" +
				"       CONTRACTPRODUCTPLPC       CPLPC\n" +
				" where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
				"   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" +
				"   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
				"   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
				"   and CA.GROUPNUMBER = ?\n" +
				"   and CC.CONTRACT_ID = ?\n" +
				" group by CC.CUSTOMER_LINK_ID\n";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				// The group flag is true only when the sum of hits equals count(1), meaning no
				// compared pair differed.
				dto.setBillingGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);				
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Same check as the product-billing compliancy, but for group 12, comparing the customer's
	 * product-list values with the contract product's order and delivery settings.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID)
			throws ServerArchipelException {
		
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					String sqlStatement =
						" select CC.CUSTOMER_LINK_ID, \n" +
						"         (select C.CUSTOMERNUMBER \n" +
						"            from CUSTOMER C \n" +
						"           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
						"         (select C.NAME \n" +
						"            from CUSTOMER C \n" +
						"           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
						"         sum(DECODE(CA.INTERNALNAME, \n" +
						"                    'rbDelayedEvenExchange', \n" +
						"                    DECODE(PLPC.DELAYEDEVENEXCHANGE, CPOL.DELAYEDEVENEXCHANGE, 1, 0), \n" +
						"                    'cbDeeDeliveryFrequency', \n" +
						"                    DECODE(PLPC.DEEDELIVERYFREQUENCY, CPOL.DEEDELIVERYSCHEME, 1, 0),\n" +
						"                    'cbStraightEvenExchange', \n" +
						"                    DECODE(PLPC.STRAIGHTEVENEXCHANGE, CPOL.STRAIGHTEVENEXCHANGE, 1, 0), \n" +
						"                    'cbOrderViaWeb', \n" +
						"                    DECODE(PLPC.ORDERVIAWEB, CPOL.ORDERVIAWEB, 1, 0), \n" +
						"                    'cmbSoilCountMethod', \n" +
						"                    DECODE(PLPC.SOILCOUNTMETHOD, CPOL.SOILCOUNTMETHOD, 1, 0), \n" +
						"                    'cbCleanCounted', \n" +
						"                    DECODE(PLPC.CLEANCOUNT, CPOL.CLEANCOUNT, 1, 0), \n" +
						"                    'cbCodeUniquely', \n" +
						"                    DECODE(PLPC.CODEUNIQUELY, CPOL.CODEUNIQUELY, 1, 0), \n" +
						"                    'cbOnSiteInventoryCount', \n" +
						"                    DECODE(PLPC.ONSITEINVENTORYCOUNT, CPOL.ONSITEINVENTORYCOUNT, 1, 0), \n" +
						"                    'cbAutomaticSales', \n" +
						"                    DECODE(PLPC.AUTOMATICSALES, CPOL.AUTOMATICSALES, 1, 0), \n" +
						"                    'cbCustomerRelated', \n" +
						"                    DECODE(PLPC.CUSTOMERRELATED, CPOL.CUSTOMERRELATED, 1, 0), \n" +
						"                    'cbAutoReplAfterLifeTime', \n" +
						"                    DECODE(PLPC.AUTOREPLAFTERLIFETIME, CPOL.AUTOREPLAFTERLIFETIME, 1, 0), \n" +
						"                    'cmbAllowReturnToStock', \n" +
						"                    DECODE(PLPC.ALLOWRETURNTOSTOCK, CPOL.ALLOWRETURNTOSTOCK, 1, 0), \n" +
						"                    'cmbRaggedItemAction', \n" +
						"                    DECODE(PLPC.RAGGEDITEMACTION, CPOL.RAGGEDITEMACTION, 1, 0), \n" +
						"                    0)), \n" +
						"         count(1) \n" +
						"    from CONTRACTCUSTOMER          CC, \n" +
						"         COMPLIANCYGROUPATTRIBUTES CGA, \n" +
						"         CONTRACTATTRIBUTE         CA, \n" +
						"         CONTRACTPRODUCT           CP \n" +
						"    left outer join CONTRACTPRODUCTORDERDELIVERY CPOL \n" +
						"      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID, \n" +
	 					"   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
						"   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
						"     and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
						"     and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
						"     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"     and CA.GROUPNUMBER = ? \n" +
						"     and CC.CONTRACT_ID = ? \n" + 
						"   group by CC.CUSTOMER_LINK_ID \n";
					
					stmt = con.prepareStatement(sqlStatement);
					int index = 1;
					stmt.setInt(index++, 12);
					stmt.setLong(index++, contractID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						int i = 1;
						dto.setID(rs.getLong(i++));
						dto.setNumber(rs.getLong(i++));
						dto.setName(rs.getString(i++));
						int sumCompliancy = rs.getInt(i++);
						// Here too the flag is true only when every compared pair matched.
						dto.setLogisticsgGroup(sumCompliancy == rs.getInt(i));
						list.add(dto);				
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}

	/**
	 * Same check for group 13, comparing the customer's product-list values with the contract
	 * product's miscellaneous settings such as custom code, sales employees and purchase order.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID)
			throws ServerArchipelException {
				
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					String sqlStatement =
						"  select CC.CUSTOMER_LINK_ID, \n" +
						"        (select C.CUSTOMERNUMBER \n" +
						"           from CUSTOMER C \n" +
						"          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
						"        (select C.NAME \n" +
						"           from CUSTOMER C \n" +
						"          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
						"        sum(DECODE(CA.INTERNALNAME, \n" +
						"                   'txtCode', \n" +
						"                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n" +
						"                   'txtDescription', \n" +
						"                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n" +
						"                   'dfEANNumber', \n" +
						"                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n" +
						"                   'txtNANNumber', \n" +
						"                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n" +
						"                   'srfSalesPerson', \n" +
						"                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n" +
						"                   'srfSalesEmployee2', \n" +
						"                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n" +
						"                   'cbCommissionPayable', \n" +
						"                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n" +
						"                   'cmbPurchaseOrderNumber', \n" +
						"                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n" +
						"                   'cmbPurchaseOrderLine', \n" +
						"                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n" +
						"                   'cmbGainReason', \n" +
						"                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n" +
						"                   'cmbGainCompetitor', \n" +
						"                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n" +
						"                   'cmbLostReason', \n" +
						"                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n" +
						"                   'cmbLostCompetitor', \n" +
						"                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n" +
						"                   'txtRemark', \n" +
						"                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n" +
						"                   0)), \n" +
						"        count(1) \n" +
						"   from CONTRACTCUSTOMER          CC, \n" +
						"        COMPLIANCYGROUPATTRIBUTES CGA, \n" +
						"        CONTRACTATTRIBUTE         CA, \n" +
						"        CONTRACTPRODUCT           CP \n" +
						"   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n" +
						"     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n" +
						"  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
						"  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
						"    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
						"    and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
						"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"    and CA.GROUPNUMBER = ? \n" +
						"    and CC.CONTRACT_ID = ? \n" + 
						"  group by CC.CUSTOMER_LINK_ID \n";
					
					stmt = con.prepareStatement(sqlStatement);
					int index = 1;
					stmt.setInt(index++, 13);
					stmt.setLong(index++, contractID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						int i = 1;
						dto.setID(rs.getLong(i++));
						dto.setNumber(rs.getLong(i++));
						dto.setName(rs.getString(i++));
						int sumCompliancy = rs.getInt(i++);
						dto.setMiscellaneousGroup(sumCompliancy == rs.getInt(i));
						list.add(dto);				
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}
	
	/**
	 * Tells per linked customer whether budget protection matches the contract. Each product entry
	 * counts as a hit only when all five compared fields are equal. The group also needs at least
	 * one price list of PRICETYPE 9 and no customer budget-protection prices.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement = 
				" select CC.CUSTOMER_LINK_ID, " +
				" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
				" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
				
				"sum(DECODE(     " +
				" DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+    " + 
				" DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0),     " +
				" 5, 1, 0)), " +
				
				"     count(1),     " +
				" count(CBPP.PRICE),     " +
				" count(PRLPC.PRICELISTPERCUSTOMER_ID) from CONTRACTCUSTOMER            CC,      " + 
				" CONTRACTPRODUCTPLPC         CPLPC,      " +
				" CONTRACTPRODUCTBGPROTECTION CPBP,      " +
				" PRODUCTLISTPERCUSTOMER      PLPC      " +
				" left outer join PRICELISTPERCUSTOMER PRLPC           " + 
				"  on PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID         " +	
				"  and PRLPC.PRICETYPE = ?     " +
				" left outer join CUSTOMERBGPROTECTIONPRICE CBPP  \t\t\t\t" +
				"\ton CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID  \t\t\t\t" +
				"\tand CBPP.PRODUCT_ID = PLPC.PRODUCT_ID \t\t\t\t" +
				"\tand CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID  \t\t\t" +
				"left outer join PLPCBUDGETPROTECTION PLPCBP  \t\t\t" +
				"on PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
				" where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID      " + 
				" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID   " +
				"\t\tand CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID   " +
				"\t\tand CC.CONTRACT_ID = ? " + 
				" group by CC.CUSTOMER_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, 9);
			stmt.setLong(2, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int i = 1;
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				int customerBGPrices = rs.getInt(i++);
				int countPricelists = rs.getInt(i);
				// True only when all rows hit, at least one price list of the bound type exists,
				// and the customer has no budget-protection prices. A failure on any of the three
				// gives false.
				dto.setBudgetProtectionGroup(sumCompliancy == countCompliancy ? countPricelists > 0?  
						customerBGPrices == 0 : false : false);
				list.add(dto);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Tells per linked customer whether the image-care value matches on every product entry and
	 * the customer has no image-care prices of its own.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement = 
				" select CC.CUSTOMER_LINK_ID, " +
				" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
				" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
				" sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), " +
				" count(1), " +
				" count(CICP.PRICE) " +
				" from CONTRACTCUSTOMER          CC, " +
				"      CONTRACTPRODUCTPLPC       CPLPC, " +
				"      CONTRACTPRODUCTIMAGECARE CPIC, " +
				"      PRODUCTLISTPERCUSTOMER    PLPC " +
				"      left outer join CUSTOMERIMAGECAREPRICE CICP " +
				"                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
				"                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID " +
				"                 and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
				" where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID " +
				" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
				" and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
				" and CC.CONTRACT_ID = ? " +
				" group by CC.CUSTOMER_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int i = 1;
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				int customerImageCarePrices = rs.getInt(i);
				// For example, 4 matching rows out of 4 with 0 customer prices gives true; a
				// single customer price gives false even when every row matches.
				dto.setImageCareProtectionGroup(sumCompliancy == countCompliancy ? customerImageCarePrices == 0 : false);
				list.add(dto);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Per-product version of the billing compliancy: it limits the attributes to group 10 with
	 * sequence numbers above 0 and up to 18, and to one contract product.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractProductID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement =
				" select CC.CUSTOMER_LINK_ID,\n" +
				"       (select C.CUSTOMERNUMBER\n" +
				"          from CUSTOMER C\n" +
				"         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\n" +
				"       (select C.NAME\n" +
				"          from CUSTOMER C\n" +
				"         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,\n" +
				"       sum(DECODE(CA.INTERNALNAME,\n" +
				"                  'cmbBillingMethod',\n" +
				"                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n" +
				"                  'rbChangesPerWeek',\n" +
				"                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n" +
				"                  'cbChargeOveruse1',\n" +
				"                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n" +
				"                  'cbDelFreqRelatedPricing',\n" +
				"                  DECODE(PLPC.RENTPRICEPERFREQUENCY,\n" +
				"                         CPB.RENTPRICEPERFREQUENCY,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'cbChargeWashesOnlyCOG',\n" +
				"                  DECODE(PLPC.CHARGEWASHESONLYFORCOG,\n" +
				"                         CPB.CHARGEWASHESONLYFORCOG,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'btnGroupInvBillingType',\n" +
				"                  DECODE(PLPC.INVENTORYBILLINGTYPE,\n" +
				"                         CPB.INVENTORYBILLINGTYPE,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'rbMinTurnArround',\n" +
				"                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n" +
				"                  'cmbCalcRentEvery',\n" +
				"                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n" +
				"                  'cbChargeLossForPool',\n" +
				"                  DECODE(PLPC.CHARGELOSSFORPOOL,\n" +
				"                         CPB.CHARGELOSSFORPOOL_YN,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'spAfterDays',\n" +
				"                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS,\n" +
				"                         CPB.CHARGELOSSUNIQUEPOOLDAYS,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'rbPriceUsage',\n" +
				"                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n" +
				"                  'spAfterWeeks',\n" +
				"                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS,\n" +
				"                         CPB.CHARGERENTNORETURNPOOLAFTERWKS,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'cmbChargeRentNotReturned',\n" +
				"                  DECODE(PLPC.CHARGERENTNOTRETURNED,\n" +
				"                         CPB.CHARGERENTNOTRETURNED,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'spAfterDeprecCharge',\n" +
				"                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION,\n" +
				"                         CPB.PERCENTAGEAFTERDEPRECIATION,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'cbInvoiceFrequencyRelatedRentPrice',\n" +
				"                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE,\n" +
				"                         CPB.INVOICEFREQRELATEDRENTPRICE,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'cbInvWashBasedOnSoil',\n" +
				"                  DECODE(PLPC.INVWASHBASEDONSOIL,\n" +
				"                         CPB.INVWASHBASEDONSOILCOUNT,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  'cmbChargeWashesFor4',\n" +
				"                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n" +
				"                  'cbReturnStockAllowed5',\n" +
				"                  DECODE(PLPC.RETURNSTOCKALLOWED,\n" +
				"                         CPB.RETURNSTOCKALLOWED,\n" +
				"                         1,\n" +
				"                         0),\n" +
				"                  0)),\n" +
				"       count(1)\n" +
				"  from CONTRACTCUSTOMER          CC,\n" +
				"       COMPLIANCYGROUPATTRIBUTES CGA,\n" +
				"       CONTRACTATTRIBUTE         CA,\n" +
				"       CONTRACTPRODUCT           CP\n" +
				"  left outer join CONTRACTPRODUCTBILLING CPB\n" +
				"    on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID\n" +
				" ,PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" +
				" where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
				"   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" +
				"   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
				"   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
				"   and CA.GROUPNUMBER = ?  \n" +
				"   and CP.CONTRACTPRODUCT_ID = ?\n" +
				"   and CA.SEQUENCENUMBER > ?\n" +
				"   and CA.SEQUENCENUMBER <= ? " + 
				" group by CC.CUSTOMER_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractProductID);
			stmt.setInt(index++, 0);
			// Sequence numbers 1 to 18 are compared here; the add-billing variant takes those
			// above 18.
			stmt.setInt(index++, 18);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				dto.setBillingGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);				
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Per-product version of the group 12 order and delivery compliancy, limited to one contract
	 * product.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID) 
			throws ServerArchipelException {
				
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					String sqlStatement =
						" select CC.CUSTOMER_LINK_ID, \n" +
						"         (select C.CUSTOMERNUMBER \n" +
						"            from CUSTOMER C \n" +
						"           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
						"         (select C.NAME \n" +
						"            from CUSTOMER C \n" +
						"           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
						"         sum(DECODE(CA.INTERNALNAME, \n" +
						"                    'rbDelayedEvenExchange', \n" +
						"                    DECODE(PLPC.DELAYEDEVENEXCHANGE, CPOL.DELAYEDEVENEXCHANGE, 1, 0), \n" +
						"                    'cbDeeDeliveryFrequency', \n" +
						"                    DECODE(PLPC.Deedeliveryfrequency, cpol.DEEDELIVERYSCHEME, 1, 0),\n" +
						"                    'cbStraightEvenExchange', \n" +
						"                    DECODE(PLPC.STRAIGHTEVENEXCHANGE, CPOL.STRAIGHTEVENEXCHANGE, 1, 0), \n" +
						"                    'cbOrderViaWeb', \n" +
						"                    DECODE(PLPC.ORDERVIAWEB, CPOL.ORDERVIAWEB, 1, 0), \n" +
						"                    'cmbSoilCountMethod', \n" +
						"                    DECODE(PLPC.SOILCOUNTMETHOD, CPOL.SOILCOUNTMETHOD, 1, 0), \n" +
						"                    'cbCleanCounted', \n" +
						"                    DECODE(PLPC.CLEANCOUNT, CPOL.CLEANCOUNT, 1, 0), \n" +
						"                    'cbCodeUniquely', \n" +
						"                    DECODE(PLPC.CODEUNIQUELY, CPOL.CODEUNIQUELY, 1, 0), \n" +
						"                    'cbOnSiteInventoryCount', \n" +
						"                    DECODE(PLPC.ONSITEINVENTORYCOUNT, CPOL.ONSITEINVENTORYCOUNT, 1, 0), \n" +
						"                    'cbAutomaticSales', \n" +
						"                    DECODE(PLPC.AUTOMATICSALES, CPOL.AUTOMATICSALES, 1, 0), \n" +
						"                    'cbCustomerRelated', \n" +
						"                    DECODE(PLPC.CUSTOMERRELATED, CPOL.CUSTOMERRELATED, 1, 0), \n" +
						"                    'cbAutoReplAfterLifeTime', \n" +
						"                    DECODE(PLPC.AUTOREPLAFTERLIFETIME, CPOL.AUTOREPLAFTERLIFETIME, 1, 0), \n" +
						"                    'cmbAllowReturnToStock', \n" +
						"                    DECODE(PLPC.ALLOWRETURNTOSTOCK, CPOL.ALLOWRETURNTOSTOCK, 1, 0), \n" +
						"                    'cmbRaggedItemAction', \n" +
						"                    DECODE(PLPC.RAGGEDITEMACTION, CPOL.RAGGEDITEMACTION, 1, 0), \n" +
						"                    0)), \n" +
						"         count(1) \n" +
						"    from CONTRACTCUSTOMER          CC, \n" +
						"         COMPLIANCYGROUPATTRIBUTES CGA, \n" +
						"         CONTRACTATTRIBUTE         CA, \n" +
						"         CONTRACTPRODUCT           CP \n" +
						"    left outer join CONTRACTPRODUCTORDERDELIVERY CPOL \n" +
						"      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID, \n" +
	 					"   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
						"   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
						"     and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
						"     and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
						"     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"     and CA.GROUPNUMBER = ? \n" +
						"     and CP.CONTRACTPRODUCT_ID = ? \n" +
						"   group by CC.CUSTOMER_LINK_ID \n";
					
					stmt = con.prepareStatement(sqlStatement);
					int index = 1;
					stmt.setInt(index++, 12);
					stmt.setLong(index++, contractProductID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						int i = 1;
						dto.setID(rs.getLong(i++));
						dto.setNumber(rs.getLong(i++));
						dto.setName(rs.getString(i++));
						int sumCompliancy = rs.getInt(i++);
						dto.setLogisticsgGroup(sumCompliancy == rs.getInt(i));
						list.add(dto);				
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}

	/**
	 * Per-product version of the group 13 miscellaneous compliancy, limited to one contract
	 * product.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(
			long contractProductID) throws ServerArchipelException {
				
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					String sqlStatement =
						"  select CC.CUSTOMER_LINK_ID, \n" +
						"        (select C.CUSTOMERNUMBER \n" +
						"           from CUSTOMER C \n" +
						"          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
						"        (select C.NAME \n" +
						"           from CUSTOMER C \n" +
						"          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
						"        sum(DECODE(CA.INTERNALNAME, \n" +
						"                   'txtCode', \n" +
						"                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n" +
						"                   'txtDescription', \n" +
						"                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n" +
						"                   'dfEANNumber', \n" +
						"                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n" +
						"                   'txtNANNumber', \n" +
						"                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n" +
						"                   'srfSalesPerson', \n" +
						"                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n" +
						"                   'srfSalesEmployee2', \n" +
						"                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n" +
						"                   'cbCommissionPayable', \n" +
						"                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n" +
						"                   'cmbPurchaseOrderNumber', \n" +
						"                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n" +
						"                   'cmbPurchaseOrderLine', \n" +
						"                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n" +
						"                   'cmbGainReason', \n" +
						"                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n" +
						"                   'cmbGainCompetitor', \n" +
						"                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n" +
						"                   'cmbLostReason', \n" +
						"                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n" +
						"                   'cmbLostCompetitor', \n" +
						"                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n" +
						"                   'txtRemark', \n" +
						"                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n" +
						"                   0)), \n" +
						"        count(1) \n" +
						"   from CONTRACTCUSTOMER          CC, \n" +
						"        COMPLIANCYGROUPATTRIBUTES CGA, \n" +
						"        CONTRACTATTRIBUTE         CA, \n" +
						"        CONTRACTPRODUCT           CP \n" +
						"   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n" +
						"     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n" +
						"  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
						"  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
						"    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
						"    and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
						"    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
						"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
						"    and CA.GROUPNUMBER = ? \n" +
						"    and CP.CONTRACTPRODUCT_ID = ? \n" + 
						"  group by CC.CUSTOMER_LINK_ID \n";
					
					stmt = con.prepareStatement(sqlStatement);
					int index = 1;
					stmt.setInt(index++, 13);
					stmt.setLong(index++, contractProductID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						int i = 1;
						dto.setID(rs.getLong(i++));
						dto.setNumber(rs.getLong(i++));
						dto.setName(rs.getString(i++));
						int sumCompliancy = rs.getInt(i++);
						dto.setMiscellaneousGroup(sumCompliancy == rs.getInt(i));
						list.add(dto);				
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}

	/**
	 * Per-product version of the image-care check, keyed on the contract product instead of the
	 * contract.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(
			long contractProductID) throws ServerArchipelException {
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
				try {
					String sqlStatement = 
						" select CC.CUSTOMER_LINK_ID, " +
						" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
						" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
						" sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), " +
						" count(1), " +
						" count(CICP.PRICE) " +
						" from CONTRACTCUSTOMER          CC, " +
						"      CONTRACTPRODUCTPLPC       CPLPC, " +
						"      CONTRACTPRODUCTIMAGECARE  CPIC, " +
						"      PRODUCTLISTPERCUSTOMER    PLPC " +
						"      left outer join CUSTOMERIMAGECAREPRICE CICP " +
						"                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
						"                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID " +
						"                 and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
						" where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID " +
						" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
						" and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
						" and CPLPC.CONTRACTPRODUCT_ID = ? " +
						" group by CC.CUSTOMER_LINK_ID";

					stmt = con.prepareStatement(sqlStatement);
					stmt.setLong(1, contractProductID);
					rs = stmt.executeQuery();
					while (rs.next()) {
						int i = 1;
						DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
						dto.setID(rs.getLong(i++));
						dto.setNumber(rs.getLong(i++));
						dto.setName(rs.getString(i++));
						int sumCompliancy = rs.getInt(i++);
						int countCompliancy = rs.getInt(i++);
						int customerImageCarePrices = rs.getInt(i);
						dto.setPlpcImageCareField(sumCompliancy == countCompliancy ? customerImageCarePrices == 0: false);
						list.add(dto);
					}
				} catch (SQLException se) {
					ExceptionHandlerServer.handle(se);
					return null;
				} finally {
					DbUtils.close(rs, stmt);
				}
				return list;
			}
	
	/**
	 * Per-product version of the budget-protection check. Unlike the contract-wide version, it
	 * requires all rows to hit and no customer prices, but checks no price list.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement = 
				" select CC.CUSTOMER_LINK_ID, " +
				" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
				" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
				"sum(DECODE(     " +
				" DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+     " + 
				" DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+     " +
				" DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0),     " +
				" 5, 1, 0)), " +
				"     count(1),     " +
				" count(CBPP.PRICE) " +
				" from CONTRACTCUSTOMER            CC,      " + 
				" CONTRACTPRODUCTPLPC         CPLPC,      " +
				" CONTRACTPRODUCTBGPROTECTION CPBP,      " +
				" PRODUCTLISTPERCUSTOMER      PLPC      " +
				" left outer join CUSTOMERBGPROTECTIONPRICE CBPP  \t\t\t\t" +
				"\ton CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID  \t\t\t\t" +
				"\tand CBPP.PRODUCT_ID = PLPC.PRODUCT_ID \t\t\t\t" +
				"\tand CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID  \t\t\t" +
				"left outer join PLPCBUDGETPROTECTION PLPCBP  \t\t\t" +
				"on PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
				" where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID      " + 
				" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID   " +
				"\t\tand CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID   " +
				"\t\tand CPLPC.CONTRACTPRODUCT_ID = ? " + 
				" group by CC.CUSTOMER_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int i = 1;
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				int customerBGPrices = rs.getInt(i);
				dto.setPlpcBudgetProtectionField(sumCompliancy == countCompliancy ?  
						customerBGPrices == 0 : false);
				list.add(dto);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Add-billing part of group 10 for one contract product: it compares season, systematic
	 * replacement and residual-value settings, for attributes with a sequence number above 18.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();
		try {
			String sqlStatement =
				"  select CC.CUSTOMER_LINK_ID,\n" +
				" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
				" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
				"       sum(DECODE(CA.INTERNALNAME,\n" +
				"                  'cmbSeasonType',\n" +
				"                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n" +
				"                  'cmbSeasonalRent',\n" +
				"                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n" +
				"                  'cbChargeRentInactive',\n" +
				"                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n" +
				"                  'cbrbSystematicReplacement',\n" +
				"                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n" +
				"                  'dfPercOfSoilCount',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n" +
				"                  'dfPercOfCircInv',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n" +
				"                  'dfPercOfBilledQty',\n" +
				"                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n" +
				"                  'cmbCalculateEvery',\n" +
				"                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n" +
				"                  'cbSRCChargeRent',\n" +
				"                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n" +
				"                  'cbShowFOCInv',\n" +
				"                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n" +
				"                  'cbResetRvUponReissue',\n" +
				"                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n" +
				"                  'cbDeliverReplaceQty',\n" +
				"                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n" + 
				" \t\t\t\t\t\t\t\t 'cmbResidualValueScheme', \n" +
				"                  DECODE(PLPC.RESIDUALVALUESCHEME_ID, CPBA.RESIDUALVALUESCHEME_ID, 1, 0), \n" + 
				"                  0)),\n" +
				"       count(1)\n" +
				"  from CONTRACTCUSTOMER          CC,\n" +
				"       COMPLIANCYGROUPATTRIBUTES CGA,\n" +
				"       CONTRACTATTRIBUTE         CA,\n" +
				"       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n" +
				"       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n" +
				"       PRODUCTLISTPERCUSTOMER    PLPC,\n" +
				"       CONTRACTPRODUCTPLPC       CPLPC\n" +
				" where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
				"   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" +
				"   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" +
				"   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
				"   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
				"   and CA.GROUPNUMBER = ?\n" +
				"   and CP.CONTRACTPRODUCT_ID = ?\n" +
				"   and CA.SEQUENCENUMBER > ? " +
				" group by CC.CUSTOMER_LINK_ID\n";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractProductID);
			// Only attributes with a sequence number above 18 are compared, which picks up where
			// the per-product billing check stops.
			stmt.setInt(index++, 18);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				dto.setBillingGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);				
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Ends one link at endDate together with the customer's price-list and product-list
	 * assignments that come from the link's contract, then the link itself. Every update uses
	 * GREATEST so that no end date falls before its row's start.
	 */
	@Override
	public void endContractCustomer(long contractCustomerID, Date endDate) throws ServerArchipelException {
		// Both subselects resolve the customer and contract from the link id, so the caller passes
		// only contractCustomerID.
		String customer = "(SELECT CUSTOMER_LINK_ID FROM CONTRACTCUSTOMER WHERE CONTRACTCUSTOMER_ID = ?)";
		String contract = "(SELECT CONTRACT_ID FROM CONTRACTCUSTOMER WHERE CONTRACTCUSTOMER_ID = ?)";
		// Both statements share one placeholder order: end date, user, timestamp, link id for the
		// customer, the dateinactive threshold, and link id for the contract. That lets the loop
		// bind them the same way. Only assignments still running after endDate are changed.
		String[] statements = {
				"UPDATE PRICELISTPERCUSTOMER SET DATEINACTIVE = GREATEST(?, DATEACTIVE), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " WHERE CUSTOMER_ID = " + customer + " AND DATEINACTIVE > ?"
						+ " AND GENERALPRICELIST_ID IN (SELECT GENERALPRICELIST_ID FROM CONTRACTPRICELIST WHERE CONTRACT_ID = " + contract + ")",
				"UPDATE PRODUCTLISTPERCUSTOMER SET DATEINACTIVE = GREATEST(?, DATEACTIVE), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " WHERE CUSTOMER_ID = " + customer + " AND DATEINACTIVE > ?"
						+ " AND PRODUCTLISTPERCUSTOMER_ID IN (SELECT CPP.PRODUCTLISTPERCUSTOMER_ID FROM CONTRACTPRODUCTPLPC CPP, CONTRACTPRODUCT CP"
						+ " WHERE CP.CONTRACTPRODUCT_ID = CPP.CONTRACTPRODUCT_ID AND CP.CONTRACT_ID = " + contract + ")" };
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Each statement is closed right after it runs, so at most one is open when the link
			// update is prepared.
			for (String sql : statements) {
				stmt = con.prepareStatement(sql);
				stmt.setDate(1, endDate);
				stmt.setLong(2, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, contractCustomerID);
				stmt.setDate(5, endDate);
				stmt.setLong(6, contractCustomerID);
				stmt.executeUpdate();
				DbUtils.close(stmt);
			}
			// A link whose end is already on or before endDate is left unchanged.
			stmt = con.prepareStatement("UPDATE CONTRACTCUSTOMER SET ENDDATE = GREATEST(?, STARTDATE), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " WHERE CONTRACTCUSTOMER_ID = ? AND ENDDATE > ?");
			stmt.setDate(1, endDate);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractCustomerID);
			stmt.setDate(5, endDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
