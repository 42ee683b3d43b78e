/*
 * Loads, stores and searches contracts, and runs the batch and check-in queries around them.
 * create and store write the contract's address first and then bind the 50 contract columns
 * through bindColumns in COLUMNS' order; loadInfo reads them back with read in the same order and
 * then fills the address, contact person and the names of the type, customer, master agreement and
 * status. Other methods move end dates across the contract's customers, products and price lists
 * and the customers' price lists on extension or termination, and give route accounting contracts
 * with their prices. The remaining ones tell which compliancy groups a route check-in may edit.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACT rows: code, description, category, type, customer or master agreement or owner, currency,
 * validity and signing dates, remark, purchase order (number, value, expiration) and term of notice, status,
 * automatic extension, gain reason and competitor, price settings, contact, document and commissions, the external
 * owner's e-mail, country, VAT number and phone, the user group that alone maintains it, the contract's own address (ADDRESS,
 * through IPDAddress) and its contact person (through IPDContactPerson).
 * The contract's other parts (price lists, POs, customers, products) have their own delegates.
 */
@Repository
public class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

	/**
	 * The 50 contract columns, in the order that bindColumns binds them and read reads them. The
	 * insert, select and collection query build on this text, while the update statement spells
	 * the names out again, so a new column must go into both methods, the update text and the
	 * getParams count.
	 */
	private static final String COLUMNS = "CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, MASTERAGREEMENT_ID, OWNER,"
			+ " CURRENCY_ID, STARTDATE, ENDDATE, SIGNDATE, REMARK, ADDRESS_ID, DURATION, TERMINATIONDATE, LOSTREASON_ID, LOSTCOMPETITOR_ID,"
			+ " ACCOUNTMANAGER_ID, SALESEMPLOYEE_ID, RENEGOTIATIONDATE, STARTDATEPRICEINCREASE, ALLOWNONCONTRACTPRODUCTS,"
			+ " PURCHASEORDER, PURCHASEORDERVALUE, PURCHASEORDEREXPIRATIONDATE, TERMOFNOTICE, AGREEDPRICEINDEX_ID, NOTAGREEDPRICEINDEX_ID,"
			+ " STATUS_ID, AUTEXTENSIONPERIOD, GAINREASON_ID, GAINCOMPETITOR_ID, UPDATEEVERY, PREVIOUSPRICEINCREASE, NEXTSCHEDULEPRICEINCREASE,"
			+ " WARNPRICEINCREASE, WARNPRICEINCREASEDAYS, ALLOWNOTAGREEDPRICELISTS, USEPRODSIZESURCHARGEPRICING, CONTRACTDOCUMENT,"
			+ " COMMISIONPAYABLESALES, COMMISIONPAYABLEACCMGR, CONTACTPERSON_ID, CONTACTPERSONNAME, ESTIMATEDWEEKLYSALES, EMAIL, COUNTRY_ID, CVRNUMBER, PHONENUMBER, USERGROUP_ID";

	/**
	 * The address and contact person delegates load and save the contract's own address and
	 * contact, the employee delegate fills the account manager and sales employee, and the
	 * contract product delegate is called on termination.
	 */
	private IPDAddress pdAddress;
	private IPDContactPerson pdContactPerson;
	private IPDEmployee pdEmployee;
	private IPDContractProduct pdContractProduct;

	public PDContract() {
		// The insert binds CONTRACT_ID, the 50 columns, the user and the time stamp, hence
		// getParams(53); the update binds the 50 columns, the user and the time stamp, with
		// CONTRACT_ID as its 53rd parameter.
		super("INSERT INTO CONTRACT (CONTRACT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(53) + ")",
				"UPDATE CONTRACT SET CODE = ?, DESCRIPTION = ?, CATEGORY = ?, CONTRACTTYPE_ID = ?, CUSTOMER_LINK_ID = ?, MASTERAGREEMENT_ID = ?,"
						+ " OWNER = ?, CURRENCY_ID = ?, STARTDATE = ?, ENDDATE = ?, SIGNDATE = ?, REMARK = ?, ADDRESS_ID = ?,"
						+ " DURATION = ?, TERMINATIONDATE = ?, LOSTREASON_ID = ?, LOSTCOMPETITOR_ID = ?,"
						+ " ACCOUNTMANAGER_ID = ?, SALESEMPLOYEE_ID = ?, RENEGOTIATIONDATE = ?, STARTDATEPRICEINCREASE = ?, ALLOWNONCONTRACTPRODUCTS = ?,"
						+ " PURCHASEORDER = ?, PURCHASEORDERVALUE = ?, PURCHASEORDEREXPIRATIONDATE = ?, TERMOFNOTICE = ?, AGREEDPRICEINDEX_ID = ?, NOTAGREEDPRICEINDEX_ID = ?,"
						+ " STATUS_ID = ?, AUTEXTENSIONPERIOD = ?, GAINREASON_ID = ?, GAINCOMPETITOR_ID = ?, UPDATEEVERY = ?, PREVIOUSPRICEINCREASE = ?,"
						+ " NEXTSCHEDULEPRICEINCREASE = ?, WARNPRICEINCREASE = ?, WARNPRICEINCREASEDAYS = ?, ALLOWNOTAGREEDPRICELISTS = ?,"
						+ " USEPRODSIZESURCHARGEPRICING = ?, CONTRACTDOCUMENT = ?, COMMISIONPAYABLESALES = ?, COMMISIONPAYABLEACCMGR = ?, CONTACTPERSON_ID = ?,"
						+ " CONTACTPERSONNAME = ?, ESTIMATEDWEEKLYSALES = ?, EMAIL = ?, COUNTRY_ID = ?, CVRNUMBER = ?, PHONENUMBER = ?, USERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACT WHERE CONTRACT_ID = ?",
				"DELETE FROM CONTRACT WHERE CONTRACT_ID = ?");
	}

	/** The address is written first, so that the contract row can refer to it. */
	@Override
	public long create(PreparedStatement stmt, Contract c, long sysUserID) throws Exception {
		storeAddress(c);
		// The id is taken from getTableNextID for CONTRACT before the insert, so that it can be
		// bound first and returned.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACT");
		stmt.setLong(1, id);
		// With the id at 1, bindColumns fills parameters 2 to 51 and returns 52, so the user goes
		// to 52 and the time stamp to 53, the last placeholder.
		int index = bindColumns(stmt, 2, c);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Contract c, long sysUserID) throws Exception {
		// As in create, the address row is saved before the contract row refers to it.
		storeAddress(c);
		// Starting at 1, the columns take 1 to 50, the user 51, the time stamp 52 and the contract
		// id the WHERE at 53.
		int index = bindColumns(stmt, 1, c);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, c.getID());
		stmt.executeUpdate();
	}

	private void storeAddress(Contract c) throws ServerArchipelException {
		Address a = c.getAddress();
		if (a == null) {
			return;
		}
		// A positive address id means a stored address to update; 0 or less means a new one to
		// create.
		if (a.getID() > 0) {
			pdAddress.store(a);
		} else {
			pdAddress.create(a);
		}
	}

	/**
	 * Binds the 50 columns from index on and returns the next free index. References go through
	 * setStoredID with the referenced object, and flags are bound as 1 or 0.
	 */
	private int bindColumns(PreparedStatement stmt, int index, Contract c) throws Exception {
		stmt.setString(index++, c.getCode());
		stmt.setString(index++, c.getDescription());
		stmt.setInt(index++, c.getCategory());
		setStoredID(stmt, index++, c.getContractType());
		setStoredID(stmt, index++, c.getCustomer());
		setStoredID(stmt, index++, c.getMasterAgreement());
		stmt.setString(index++, c.getOwner());
		setStoredID(stmt, index++, c.getCurrency());
		stmt.setDate(index++, c.getStartDate());
		stmt.setDate(index++, c.getEndDate());
		stmt.setDate(index++, c.getSignDate());
		stmt.setString(index++, c.getRemark());
		setStoredID(stmt, index++, c.getAddress());
		stmt.setShort(index++, c.getDuration());
		stmt.setDate(index++, c.getTerminationDate());
		setStoredID(stmt, index++, c.getLostReason());
		setStoredID(stmt, index++, c.getLostCompetitor());
		setStoredID(stmt, index++, c.getAccountManager());
		setStoredID(stmt, index++, c.getSalesEmployee());
		stmt.setDate(index++, c.getRenegotiationDate());
		stmt.setDate(index++, c.getStartDatePriceIncrease());
		// Flags are stored as 1 or 0, and read turns only 1 back into true.
		stmt.setInt(index++, c.isAllowNonContractProducts() ? 1 : 0);
		stmt.setString(index++, c.getPurchaseOrder());
		stmt.setInt(index++, c.getPurchaseOrderValue());
		stmt.setDate(index++, c.getPurchaseOrderExpirationDate());
		stmt.setShort(index++, c.getTermOfNotice());
		setStoredID(stmt, index++, c.getAgreedPriceIndex());
		setStoredID(stmt, index++, c.getNotAgreedPriceIndex());
		setStoredID(stmt, index++, c.getStatus());
		stmt.setShort(index++, c.getAutExtensionPeriod());
		setStoredID(stmt, index++, c.getGainReason());
		setStoredID(stmt, index++, c.getGainCompetitor());
		stmt.setShort(index++, c.getUpdateEvery());
		stmt.setDate(index++, c.getPreviousPriceIncrease());
		stmt.setDate(index++, c.getNextSchedulePriceIncrease());
		stmt.setInt(index++, c.isWarnPriceIncrease() ? 1 : 0);
		stmt.setShort(index++, c.getWarnPriceIncreaseDays());
		stmt.setInt(index++, c.isAllowNotAgreedPriceLists() ? 1 : 0);
		stmt.setInt(index++, c.isUseProdSizeSurchargePricing() ? 1 : 0);
		stmt.setString(index++, c.getContractDocument());
		stmt.setInt(index++, c.isCommisionPayableSales() ? 1 : 0);
		stmt.setInt(index++, c.isCommisionPayableAccMgr() ? 1 : 0);
		setStoredID(stmt, index++, c.getContactPerson());
		stmt.setString(index++, c.getContactPersonName());
		stmt.setShort(index++, c.getEstimatedweeklysales());
		stmt.setString(index++, c.getEmail());
		setStoredID(stmt, index++, c.getCountry());
		// The CVR number and phone go through setObject with VARCHAR, so a null value binds as a
		// typed SQL NULL.
		stmt.setObject(index++, c.getCvrNumber(), Types.VARCHAR);
		stmt.setObject(index++, c.getPhoneNumber(), Types.VARCHAR);
		setStoredID(stmt, index++, c.getUserGroup());
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Contract c) throws Exception {
		stmt.setLong(1, c.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// When no row has the id, the contract's fields are left as they were.
			if (rs.next()) {
				read(rs, 1, c);
			}
		} finally {
			DbUtils.close(rs);
		}
		// read sets the address and contact person to bare id objects or null, and these calls
		// fill them in.
		if (c.getAddress() != null) {
			pdAddress.loadInfo(c.getAddress());
		}
		if (c.getContactPerson() != null) {
			pdContactPerson.loadInfo(c.getContactPerson());
		}
		// One more query by contract id names the type, customer, master agreement and status.
		loadOwnerAndType(c);
	}

	/**
	 * The contract's type with its code and description, its customer with its number and name, its master agreement with its code and description,
	 * its status with its type and code.
	 */
	private void loadOwnerAndType(Contract c) throws ServerArchipelException {
		// LEFT OUTER JOINs keep the row even when a reference is empty; that reference's columns
		// then come back null.
		ArrayList<Object[]> rows = queryRows("SELECT T.CODE, T.DESCRIPTION, CU.CUSTOMERNUMBER, CU.NAME, M.CODE, M.DESCRIPTION, S.STATUSTYPE, S.CODE FROM CONTRACT C"
				+ " LEFT OUTER JOIN CONTRACTTYPE T ON T.CONTRACTTYPE_ID = C.CONTRACTTYPE_ID LEFT OUTER JOIN CUSTOMER CU ON CU.CUSTOMER_ID = C.CUSTOMER_LINK_ID"
				+ " LEFT OUTER JOIN MASTERAGREEMENT M ON M.MASTERAGREEMENT_ID = C.MASTERAGREEMENT_ID LEFT OUTER JOIN STATUS S ON S.STATUS_ID = C.STATUS_ID"
				+ " WHERE C.CONTRACT_ID = ?", c.getID());
		// A contract id with no row leaves every reference as it is.
		if (rows.isEmpty()) {
			return;
		}
		Object[] row = rows.get(0);
		// Only references that read created are filled; a null reference leaves its columns
		// unused.
		if (c.getContractType() != null) {
			c.getContractType().setCode((String) row[0]);
			c.getContractType().setDescription((String) row[1]);
		}
		if (c.getCustomer() != null) {
			// CUSTOMERNUMBER comes as whatever Number type the driver returns, hence longValue; no
			// customer row gives 0.
			c.getCustomer().setNumber(row[2] != null ? ((Number) row[2]).longValue() : 0);
			c.getCustomer().setName((String) row[3]);
		}
		if (c.getMasterAgreement() != null) {
			c.getMasterAgreement().setCode((String) row[4]);
			c.getMasterAgreement().setDescription((String) row[5]);
		}
		if (c.getStatus() != null) {
			c.getStatus().setStatusType((String) row[6]);
			c.getStatus().setCode((String) row[7]);
		}
	}

	/**
	 * Uses wasNull so that SQL NULL reads as 0, which read turns into a null reference, as it does
	 * any id of 0 or less.
	 */
	private static long readID(ResultSet rs, int index) throws Exception {
		long id = rs.getLong(index);
		return rs.wasNull() ? 0 : id;
	}

	/**
	 * Reads the columns in COLUMNS' order from index, then the user and the time stamp. Each
	 * reference becomes a new object holding only its id, or null, and loadOwnerAndType or the
	 * other delegates fill those objects later.
	 */
	private void read(ResultSet rs, int index, Contract c) throws Exception {
		c.setCode(rs.getString(index++));
		c.setDescription(rs.getString(index++));
		c.setCategory(rs.getInt(index++));
		long id = readID(rs, index++);
		c.setContractType(id > 0 ? new ContractType(id) : null);
		id = readID(rs, index++);
		c.setCustomer(id > 0 ? new Customer(id) : null);
		id = readID(rs, index++);
		c.setMasterAgreement(id > 0 ? new MasterAgreement(id) : null);
		c.setOwner(rs.getString(index++));
		id = readID(rs, index++);
		c.setCurrency(id > 0 ? new Currency(id) : null);
		c.setStartDate(rs.getDate(index++));
		c.setEndDate(rs.getDate(index++));
		c.setSignDate(rs.getDate(index++));
		c.setRemark(rs.getString(index++));
		id = readID(rs, index++);
		c.setAddress(id > 0 ? new Address(id) : null);
		c.setDuration(rs.getShort(index++));
		c.setTerminationDate(rs.getDate(index++));
		id = readID(rs, index++);
		c.setLostReason(id > 0 ? new GainLostReason(id) : null);
		id = readID(rs, index++);
		c.setLostCompetitor(id > 0 ? new Competitor(id) : null);
		id = readID(rs, index++);
		c.setAccountManager(id > 0 ? new Employee(id) : null);
		id = readID(rs, index++);
		c.setSalesEmployee(id > 0 ? new Employee(id) : null);
		c.setRenegotiationDate(rs.getDate(index++));
		c.setStartDatePriceIncrease(rs.getDate(index++));
		c.setAllowNonContractProducts(rs.getInt(index++) == 1);
		c.setPurchaseOrder(rs.getString(index++));
		c.setPurchaseOrderValue(rs.getInt(index++));
		c.setPurchaseOrderExpirationDate(rs.getDate(index++));
		c.setTermOfNotice(rs.getShort(index++));
		id = readID(rs, index++);
		c.setAgreedPriceIndex(id > 0 ? new PriceIndex(id) : null);
		id = readID(rs, index++);
		c.setNotAgreedPriceIndex(id > 0 ? new PriceIndex(id) : null);
		id = readID(rs, index++);
		c.setStatus(id > 0 ? new Status(id) : null);
		c.setAutExtensionPeriod(rs.getShort(index++));
		id = readID(rs, index++);
		c.setGainReason(id > 0 ? new GainLostReason(id) : null);
		id = readID(rs, index++);
		c.setGainCompetitor(id > 0 ? new Competitor(id) : null);
		c.setUpdateEvery(rs.getShort(index++));
		c.setPreviousPriceIncrease(rs.getDate(index++));
		c.setNextSchedulePriceIncrease(rs.getDate(index++));
		c.setWarnPriceIncrease(rs.getInt(index++) == 1);
		c.setWarnPriceIncreaseDays(rs.getShort(index++));
		c.setAllowNotAgreedPriceLists(rs.getInt(index++) == 1);
		c.setUseProdSizeSurchargePricing(rs.getInt(index++) == 1);
		c.setContractDocument(rs.getString(index++));
		c.setCommisionPayableSales(rs.getInt(index++) == 1);
		c.setCommisionPayableAccMgr(rs.getInt(index++) == 1);
		id = readID(rs, index++);
		c.setContactPerson(id > 0 ? new ContactPerson(id) : null);
		c.setContactPersonName(rs.getString(index++));
		c.setEstimatedweeklysales(rs.getShort(index++));
		c.setEmail(rs.getString(index++));
		id = readID(rs, index++);
		c.setCountry(id > 0 ? new Country(id) : null);
		c.setCvrNumber(rs.getString(index++));
		c.setPhoneNumber(rs.getString(index++));
		id = readID(rs, index++);
		c.setUserGroup(id > 0 ? new UserGroup(id) : null);
		// The select lists SYSTEMUSER_ID and TIMESTAMP right after the 50 columns, so they are
		// read as the 51st and 52nd columns counted from index.
		c.setSystemUserID(rs.getLong(index++));
		c.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Contract> al = new ArrayList<Contract>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// getSQLWhere gives null when the criteria hold no condition; the query then has no
			// WHERE and nothing is bound.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACT"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Contract c = new Contract(rs.getLong(1));
				// Column 1 is CONTRACT_ID, so the contract columns start at 2 and end with the
				// time stamp at 53.
				read(rs, 2, c);
				al.add(c);
			}
			// The names are filled in a second pass after the rows are read, at the cost of one
			// more query per contract.
			for (Contract c : al) {
				loadOwnerAndType(c);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The filter of AddContractToCustomerForm (a customer): the contracts made under a master agreement of that customer. */
	@Override
	public String getDBColumnByProperty(String property) {
		// The subquery gives the customer of the contract's master agreement, so a condition on
		// this property compares that customer id.
		if ("masterAgreementFilterForAddContractToCustomer".equals(property)) {
			return "(SELECT M.CUSTOMER_ID FROM MASTERAGREEMENT M WHERE M.MASTERAGREEMENT_ID = CONTRACT.MASTERAGREEMENT_ID)";
		}
		// Any other property is mapped by the base delegate.
		return super.getDBColumnByProperty(property);
	}

	/** The contracts that the search dialog's criteria select (code, description ...). */
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject callbackObjectForSearchField, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// The callback object plays no part; only the criteria select the contracts.
		return getCollection(selectionCriteria);
	}

	/** The contract with the code typed in the search field, null when there is none. */
	@Override
	public Contract loadContractForSearchField(String contractNumber) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The code is compared ignoring case; if several contracts match, the first in code order
		// is returned.
		sc.addCondition("CODE", SelectionCriteria.EQUAL_IGNORE_CASE, contractNumber, SelectionCriteria.AND);
		ArrayList al = getCollection(sc);
		return al.isEmpty() ? null : (Contract) al.get(0);
	}

	/**
	 * The contract products of the contracts running today take the rent prices per number of changes a week
	 * that their contract's running price lists give them up to today (product, and size and finishing method
	 * where the price names them), each from its own start date; a price the product already has from that date
	 * stays.
	 */
	@Override
	public void updateContractPrices(PlantProcess plantProcess) throws ServerArchipelException {
		// Today is truncated, so the comparisons below work on whole days.
		Date today = ABSUtil.getTruncSysdate();
		// The eleven parameters in order are: delivery frequency 0 on each new row, the user,
		// today six times for the contract, contract product and price list date windows, 0 as the
		// changes per week that must be exceeded, today as the latest price start, and 0 again as
		// the delivery frequency that NOT EXISTS looks for. A contract ending today still counts,
		// but one terminated today does not. MAX with the GROUP BY keeps one row when several
		// lists price the same product, changes and start date: prices 4.10 and 4.25 from the same
		// start give 4.25.
		update("INSERT INTO CONTRACTPRODUCTRENTPRICE (CONTRACTPRODUCT_ID, CHANGESPERWEEK, DELIVERYFREQUENCY, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " SELECT CP.CONTRACTPRODUCT_ID, GRP.CHANGESPERWEEK, ?, GRP.STARTDATE, MAX(GRP.PRICE), ?, CURRENT_TIMESTAMP"
				+ " FROM CONTRACT C JOIN CONTRACTPRODUCT CP ON CP.CONTRACT_ID = C.CONTRACT_ID"
				+ " JOIN CONTRACTPRICELIST CPL ON CPL.CONTRACT_ID = C.CONTRACT_ID"
				+ " JOIN GENERALRENTPRICE GRP ON GRP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID AND GRP.PRODUCT_ID = CP.PRODUCT_ID"
				+ " WHERE (C.STARTDATE IS NULL OR C.STARTDATE <= ?) AND (C.ENDDATE IS NULL OR C.ENDDATE >= ?)"
				+ " AND (C.TERMINATIONDATE IS NULL OR C.TERMINATIONDATE > ?)"
				+ " AND (CP.ENDDATE IS NULL OR CP.ENDDATE >= ?) AND (CPL.STARTDATE IS NULL OR CPL.STARTDATE <= ?) AND (CPL.ENDDATE IS NULL OR CPL.ENDDATE >= ?)"
				+ " AND (GRP.SIZEDEFINITION_ID IS NULL OR GRP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID)"
				+ " AND (GRP.FINISHINGMETHOD_ID IS NULL OR GRP.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID)"
				+ " AND GRP.CHANGESPERWEEK > ? AND GRP.STARTDATE <= ? AND NOT EXISTS (SELECT 1 FROM CONTRACTPRODUCTRENTPRICE R"
				+ " WHERE R.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID AND R.CHANGESPERWEEK = GRP.CHANGESPERWEEK AND R.DELIVERYFREQUENCY = ?"
				+ " AND R.STARTDATE = GRP.STARTDATE) GROUP BY CP.CONTRACTPRODUCT_ID, GRP.CHANGESPERWEEK, GRP.STARTDATE",
				0, getSysUserID(), today, today, today, today, today, today, 0, today, 0);
	}

	/**
	 * The contracts that ran out before today without being terminated are extended by their duration
	 * (months): the contract, and its customers, price lists, products and discount lists and the customers'
	 * price lists from it that ended with it, run to the new end date.
	 */
	@Override
	public void automaticExtendContracts(PlantProcess processingPlant) throws ServerArchipelException {
		// Every statement binds the new end date, the contract id and the old end date, in that
		// order. Matching the old end date moves only the rows that ended together with the
		// contract; a customer link or product that ended earlier keeps its date. The customers'
		// price lists match DATEINACTIVE instead of an end date.
		String[] statements = { "UPDATE CONTRACTCUSTOMER SET ENDDATE = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?",
				"UPDATE CONTRACTPRODUCT SET ENDDATE = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?",
				"UPDATE CONTRACTDISCOUNTLIST SET ENDDATE = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?",
				"UPDATE PRICELISTPERCUSTOMER PLC SET DATEINACTIVE = ? WHERE EXISTS (SELECT 1 FROM CONTRACTPRICELIST CPL JOIN CONTRACTCUSTOMER CC"
						+ " ON CC.CONTRACT_ID = CPL.CONTRACT_ID WHERE CPL.CONTRACT_ID = ? AND CPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
						+ " AND CC.CUSTOMER_LINK_ID = PLC.CUSTOMER_ID) AND PLC.DATEINACTIVE = ?",
				"UPDATE CONTRACTPRICELIST SET ENDDATE = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?",
				"UPDATE CONTRACT SET ENDDATE = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?" };
		PreparedStatement select = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A contract is chosen when its end date is before today, it has no termination date
			// or the ABS maximum date, and its duration is positive; a duration of 0 is never
			// extended.
			select = Transaction.getConnection().prepareStatement("SELECT CONTRACT_ID, ENDDATE, DURATION FROM CONTRACT WHERE ENDDATE < ?"
					+ " AND (TERMINATIONDATE IS NULL OR TERMINATIONDATE = ?) AND DURATION > ? ORDER BY CONTRACT_ID");
			select.setDate(1, ABSUtil.fromLongToDate(System.currentTimeMillis()));
			select.setDate(2, ABSUtil.getABSMaxDate());
			select.setInt(3, 0);
			rs = select.executeQuery();
			while (rs.next()) {
				Date endDate = rs.getDate(2);
				// The new end date is the old one moved on by the duration in months, as
				// getDatePlusMonths counts them: a duration of 12 gives the same day a year later.
				Date newEndDate = ABSUtil.getDatePlusMonths(endDate, rs.getInt(3));
				for (String sql : statements) {
					// A statement is prepared, run and closed for each of the six updates per
					// contract, while the select's result set stays open on the same connection;
					// if an update fails, the finally closes the statement that was still open.
					stmt = Transaction.getConnection().prepareStatement(sql);
					stmt.setDate(1, newEndDate);
					stmt.setLong(2, rs.getLong(1));
					stmt.setDate(3, endDate);
					stmt.executeUpdate();
					DbUtils.close(stmt);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, select, stmt);
		}
	}

	/**
	 * The contract's customers, price lists and products that run past its termination date end on it, and
	 * so do the customers' price lists that came from the contract's price lists and the customers' product-list
	 * lines that came from the contract's products.
	 */
	@Override
	public void terminateContractReferences(Contract contract) throws ServerArchipelException {
		String[] statements = { "UPDATE CONTRACTCUSTOMER SET ENDDATE = ? WHERE CONTRACT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)",
				"UPDATE CONTRACTPRICELIST SET ENDDATE = ? WHERE CONTRACT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)",
				"UPDATE CONTRACTPRODUCT SET ENDDATE = ? WHERE CONTRACT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)",
				"UPDATE PRICELISTPERCUSTOMER PLC SET DATEINACTIVE = ? WHERE EXISTS (SELECT 1 FROM CONTRACTPRICELIST CPL JOIN CONTRACTCUSTOMER CC"
						+ " ON CC.CONTRACT_ID = CPL.CONTRACT_ID WHERE CPL.CONTRACT_ID = ? AND CPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
						+ " AND CC.CUSTOMER_LINK_ID = PLC.CUSTOMER_ID) AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)" };
		PreparedStatement stmt = null;
		try {
			// Each of the four statements binds the termination date, the contract id and the
			// termination date again; rows with no end date, or one after the termination date,
			// end on it, and rows ending on or before it are left.
			for (String sql : statements) {
				stmt = Transaction.getConnection().prepareStatement(sql);
				stmt.setDate(1, contract.getTerminationDate());
				stmt.setLong(2, contract.getID());
				stmt.setDate(3, contract.getTerminationDate());
				stmt.executeUpdate();
				DbUtils.close(stmt);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// The contract products' part is left to pdContractProduct, with the date as a long, and
		// is skipped when the contract has no termination date.
		if (contract.getTerminationDate() != null) {
			pdContractProduct.updateContractProductsForTerminatedContract(contract, ABSUtil.fromDateToLong(contract.getTerminationDate()));
		}
	}

	@Override
	public void loadEmployeeData(PersistentObject persistentObject) throws ServerArchipelException {
		// read leaves the account manager and sales employee as bare id objects; each is filled
		// only when present.
		Contract c = (Contract) persistentObject;
		if (c.getAccountManager() != null) {
			pdEmployee.loadInfo(c.getAccountManager());
		}
		if (c.getSalesEmployee() != null) {
			pdEmployee.loadInfo(c.getSalesEmployee());
		}
	}

	@Override
	public ArrayList getContractsForCommissionExtension(long customerPlantId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContract.getContractsForCommissionExtension");
	}

	@Override
	public void updateContractForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContract.updateContractForReplacedPerson");
	}

	/** Whether a contract of the master agreement ends on the old scheduled end date (the caller passes the agreement and the date). */
	@Override
	public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
		// The date arrives as a long and is compared as an SQL date; any matching row gives true.
		return selectValue("SELECT 1 FROM CONTRACT WHERE MASTERAGREEMENT_ID = ? AND ENDDATE = ?", masterAgreementID,
				ABSUtil.fromLongToDate(oldScheduledEndDateLong)) != null;
	}

	/** As existsContractsWithOldScheduledEndDate, among the contracts that have started and are not terminated. */
	@Override
	public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
		// Today is truncated, so a contract starting today counts as started and one terminated
		// today as terminated.
		Date today = ABSUtil.getTruncSysdate();
		return selectValue("SELECT 1 FROM CONTRACT WHERE MASTERAGREEMENT_ID = ? AND ENDDATE = ? AND (STARTDATE IS NULL OR STARTDATE <= ?)"
				+ " AND (TERMINATIONDATE IS NULL OR TERMINATIONDATE > ?)", masterAgreementID, ABSUtil.fromLongToDate(oldScheduledEndDateLong),
				today, today) != null;
	}

	@Override
	public void updateContractsWithNewScheduledEndDate(long cusPlantId, Date oldDate, Date newDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContract.updateContractsWithNewScheduledEndDate");
	}

	@Override
	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContract.getCollectionForMasterAgreement");
	}

	@Override
	/** The contract runs from its start date for the new duration (months) to the new end date. */
	public void updateExtendedContract(long contractID, long startDateLong, int duration, long newEndDateLong) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"UPDATE CONTRACT SET STARTDATE = ?, DURATION = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ?");
			// Both dates arrive as longs and are bound as SQL dates.
			stmt.setDate(1, ABSUtil.fromLongToDate(startDateLong));
			stmt.setInt(2, duration);
			stmt.setDate(3, ABSUtil.fromLongToDate(newEndDateLong));
			// The user id comes from the session's profile here, whereas create and store are
			// handed it by their caller.
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, contractID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The contract ends on the termination date (not before its start date), with the reason and the
	 * competitor it was lost to (none where the id is not positive).
	 */
	@Override
	public void updateTerminatedContract(long contractID, long startDateLong, long lostReasonID, long lostCompetitorID, long terminationDateLong) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Date startDate = ABSUtil.fromLongToDate(startDateLong);
			Date terminationDate = ABSUtil.fromLongToDate(terminationDateLong);
			stmt = Transaction.getConnection().prepareStatement("UPDATE CONTRACT SET ENDDATE = ?, TERMINATIONDATE = ?, LOSTREASON_ID = ?,"
					+ " LOSTCOMPETITOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ?");
			// The end date is the later of the two; when they are equal, compareSQLDates gives 0
			// and the termination date is kept. Example: a termination before the start gives an
			// end date equal to the start date, while TERMINATIONDATE still records the
			// termination.
			stmt.setDate(1, ABSUtil.compareSQLDates(terminationDate, startDate) >= 0 ? terminationDate : startDate);
			stmt.setDate(2, terminationDate);
			// An id of 0 or less is passed as null rather than as an object holding that id.
			setStoredID(stmt, 3, lostReasonID > 0 ? new GainLostReason(lostReasonID) : null);
			setStoredID(stmt, 4, lostCompetitorID > 0 ? new Competitor(lostCompetitorID) : null);
			stmt.setLong(5, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(7, contractID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Whether the system user belongs to the user group that maintains the contract (ContractMgr passes the contract, then the user). */
	@Override
	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {
		// A contract with no user group matches no profile in the join, so it answers false for
		// every user.
		return selectValue("SELECT 1 FROM CONTRACT C JOIN SYSUSERPROFILE U ON U.USERGROUP_ID = C.USERGROUP_ID WHERE C.CONTRACT_ID = ?"
				+ " AND U.SYSUSERPROFILE_ID = ?", contractID, systemUserID) != null;
	}

	/**
	 * The billing or all-inclusive contract (a category other than 1, as PDContractCustomer's overlap check reads
	 * them) on which the customer's link runs today, the one started last; null when there is none.
	 */
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// Only the customer link has to run today; the contract's own dates are not checked. The
		// newest link start comes first, and selectValue takes that row.
		Object id = selectValue("SELECT C.CONTRACT_ID FROM CONTRACTCUSTOMER CC, CONTRACT C WHERE CC.CUSTOMER_LINK_ID = ? AND C.CONTRACT_ID = CC.CONTRACT_ID"
				+ " AND C.CATEGORY <> ? AND (CC.STARTDATE IS NULL OR CC.STARTDATE <= ?) AND (CC.ENDDATE IS NULL OR CC.ENDDATE >= ?)"
				+ " ORDER BY CC.STARTDATE DESC", customerID, 1, today, today);
		if (id == null) {
			return null;
		}
		// The id comes back as a Number of the driver's choosing, hence longValue; the contract is
		// then loaded in full.
		Contract contract = new Contract(((Number) id).longValue());
		loadInfo(contract);
		return contract;
	}

	@Override
	public void updateContractForComponentsProducts(long contractId, boolean allowNonContractProducts) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"UPDATE CONTRACT SET ALLOWNONCONTRACTPRODUCTS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ?");
			// The flag is stored as 1 or 0, with the session's user and the current time.
			stmt.setInt(1, allowNonContractProducts ? 1 : 0);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The contracts of the customers that are in force on the date, each with its contract products in force then: the
	 * product and size, the billing method, the product's type of merchandise, whether it has rent prices per number of
	 * changes or per delivery frequency, and its rent and wash prices from the contract's price lists.
	 */
	@Override
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> customerIDList, Date minRouteDate, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		PreparedStatement stmtProducts = null;
		ResultSet rs = null;
		List<RSContractsDTO> contracts = new ArrayList<RSContractsDTO>();
		try {
			// prepareConditionsForSqlInSplitted must yield one placeholder per customer id, in
			// list order, because the loop below binds them that way before the four dates.
			stmt = Transaction.getConnection().prepareStatement("SELECT C.CONTRACT_ID, CC.CUSTOMER_LINK_ID, C.CODE, C.DESCRIPTION, C.STARTDATE, C.ENDDATE"
					+ " FROM CONTRACT C JOIN CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = C.CONTRACT_ID WHERE "
					+ ABSUtil.prepareConditionsForSqlInSplitted("CC.CUSTOMER_LINK_ID", customerIDList.size())
					+ " AND (C.STARTDATE IS NULL OR C.STARTDATE <= ?) AND (C.ENDDATE IS NULL OR C.ENDDATE >= ?)"
					+ " AND (CC.STARTDATE IS NULL OR CC.STARTDATE <= ?) AND (CC.ENDDATE IS NULL OR CC.ENDDATE >= ?) ORDER BY CC.CUSTOMER_LINK_ID, C.CODE");
			int index = 1;
			for (Long customerID : customerIDList) {
				stmt.setLong(index++, customerID);
			}
			// The same date fills the contract's window and the customer link's window: each must
			// have started by that date and not ended before it.
			for (int i = 0; i < 4; i++) {
				stmt.setDate(index++, minRouteDate);
			}
			// The statement is prepared once and rebound for each contract row while the outer
			// result set stays open. Its result columns are: id, product, size, billing method,
			// type of merchandise, the two counts, then the rent and wash prices.
			stmtProducts = Transaction.getConnection().prepareStatement("SELECT CP.CONTRACTPRODUCT_ID, CP.PRODUCT_ID, CP.SIZEDEFINITION_ID, CPB.BILLINGMETHOD, P.TYPEOFMERCHANDISE,"
					+ " (SELECT COUNT(*) FROM CONTRACTPRODUCTRENTPRICE R WHERE R.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID AND R.CHANGESPERWEEK > ?),"
					+ " (SELECT COUNT(*) FROM CONTRACTPRODUCTRENTPRICE R WHERE R.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID AND R.DELIVERYFREQUENCY > ?), "
					+ contractPriceForRA("GENERALRENTPRICE") + ", " + contractPriceForRA("GENERALWASHPRICE")
					+ " FROM CONTRACTPRODUCT CP JOIN PRODUCT P ON P.PRODUCT_ID = CP.PRODUCT_ID"
					+ " LEFT JOIN CONTRACTPRODUCTBILLING CPB ON CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
					+ " WHERE CP.CONTRACT_ID = ? AND (CP.STARTDATE IS NULL OR CP.STARTDATE <= ?) AND (CP.ENDDATE IS NULL OR CP.ENDDATE >= ?) ORDER BY P.CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				long contractID = rs.getLong(1);
				List<RSContractProdDTO> products = new ArrayList<RSContractProdDTO>();
				// Parameters 1 and 2 are the 0 thresholds of the two counts, 3 to 5 the rent
				// subquery's dates and 6 to 8 the wash subquery's (three each, as
				// contractPriceForRA binds them), 9 the contract, and 10 and 11 the product's date
				// window.
				stmtProducts.setInt(1, 0);
				stmtProducts.setInt(2, 0);
				for (int i = 3; i <= 8; i++) {
					stmtProducts.setDate(i, minRouteDate);
				}
				stmtProducts.setLong(9, contractID);
				stmtProducts.setDate(10, minRouteDate);
				stmtProducts.setDate(11, minRouteDate);
				ResultSet rsProducts = stmtProducts.executeQuery();
				try {
					while (rsProducts.next()) {
						// getDouble gives 0 for SQL NULL, so wasNull is what tells no price (null)
						// from a price of 0.
						double rentPrice = rsProducts.getDouble(8);
						Double rent = rsProducts.wasNull() ? null : Double.valueOf(rentPrice);
						double washPrice = rsProducts.getDouble(9);
						Double wash = rsProducts.wasNull() ? null : Double.valueOf(washPrice);
						// BILLINGMETHOD reads as 0 when there is no billing row, and the size as 0
						// when none is set. A count above 0 becomes true for prices per changes a
						// week, or per delivery frequency.
						products.add(new RSContractProdDTO(rsProducts.getLong(1), rsProducts.getLong(2), rsProducts.getLong(3), rsProducts.getInt(4),
								rsProducts.getInt(5), rsProducts.getInt(6) > 0, rsProducts.getInt(7) > 0, rent, wash));
					}
				} finally {
					DbUtils.close(rsProducts);
				}
				// A contract gets one DTO per matching customer link, so a contract shared by two
				// of the customers appears twice; it is added even when it has no products in
				// force.
				contracts.add(new RSContractsDTO(contractID, rs.getLong(2), rs.getString(3), rs.getString(4), rs.getDate(5), rs.getDate(6), products));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtProducts);
		}
		return contracts;
	}

	/**
	 * The subquery of a contract product's price from the price table (of the contract's price lists in force on the
	 * date, the one of the product, its size and finishing method where the row names them, started last on or before
	 * the date, of the list of the first priority); binds the date three times.
	 */
	private static String contractPriceForRA(String priceTable) {
		// FETCH FIRST 1 ROWS ONLY keeps the subquery to one value, and no matching price gives
		// NULL. Example: when lists of priority 1 and 2 both price the product, list 1's latest
		// price that has started wins, even if list 2's started later.
		return "(SELECT PR.PRICE FROM " + priceTable + " PR JOIN CONTRACTPRICELIST CPL ON CPL.GENERALPRICELIST_ID = PR.GENERALPRICELIST_ID"
				+ " WHERE CPL.CONTRACT_ID = CP.CONTRACT_ID AND (CPL.STARTDATE IS NULL OR CPL.STARTDATE <= ?) AND (CPL.ENDDATE IS NULL OR CPL.ENDDATE >= ?)"
				+ " AND PR.PRODUCT_ID = CP.PRODUCT_ID AND (PR.SIZEDEFINITION_ID IS NULL OR PR.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID)"
				+ " AND (PR.FINISHINGMETHOD_ID IS NULL OR PR.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID) AND PR.STARTDATE <= ?"
				+ " ORDER BY CPL.PRIORITY, PR.STARTDATE DESC FETCH FIRST 1 ROWS ONLY)";
	}

	@Override
	public List<RSContractsDTO> getRSContractsFromPlantForRA(List<Long> rsCustomerAddressSDOIds, Date snapshotTime, long processingPlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContract.getRSContractsFromPlantForRA");
	}

	@Override
	/** The description of the contract of the contract product, null when there is none. */
	public String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException {
		return getContractDescription("SELECT C.DESCRIPTION FROM CONTRACT C JOIN CONTRACTPRODUCT CP ON CP.CONTRACT_ID = C.CONTRACT_ID"
				+ " WHERE CP.CONTRACTPRODUCT_ID = ?", contractProductID);
	}

	@Override
	/** The description of the contract whose contract product made the product-list line, null when there is none. */
	public String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException {
		return getContractDescription("SELECT C.DESCRIPTION FROM CONTRACT C JOIN CONTRACTPRODUCT CP ON CP.CONTRACT_ID = C.CONTRACT_ID"
				+ " JOIN CONTRACTPRODUCTPLPC CPP ON CPP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID WHERE CPP.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	/** The description that the query finds for the id, null when it finds none. */
	private String getContractDescription(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Only the first row's description is used.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After the handler returns, the caller gets null, as for no row.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The compliancy groups whose rule decides what the route check-in may correct in a contract adjustment, in the
	 * order of the editable values: pricing, billing, logistics, miscellaneous, image care, budget protection.
	 */
	private static final IContractFields.FIELDS[] ADJUSTMENT_GROUPS = { IContractFields.FIELDS.pricingGroup, IContractFields.FIELDS.billingGroup,
			IContractFields.FIELDS.logisticsGroup, IContractFields.FIELDS.miscellaneousGroup, IContractFields.FIELDS.imageCareGroup,
			IContractFields.FIELDS.budgetProtectionGroup };

	/** Per compliancy group (ADJUSTMENT_GROUPS' order): editable unless the contract enforces it (rule 1). */
	@Override
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contractId) throws ServerArchipelException {
		// Every product rule is null, so each group falls back to the contract's own rule.
		return getEditableValues(contractId, new Object[ADJUSTMENT_GROUPS.length]);
	}

	/**
	 * Per compliancy group (ADJUSTMENT_GROUPS' order): editable unless the contract product that made the product-list
	 * line enforces it (rule 1), by its own rule for the group or, without one, its contract's. A line that no contract
	 * made is editable in all.
	 */
	@Override
	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpcId) throws ServerArchipelException {
		// Columns 2 to 7 hold the product's own rule per group in ADJUSTMENT_GROUPS' order:
		// pricing and billing from CONTRACTPRODUCTBILLING, then order delivery, miscellaneous,
		// image care and budget protection. A missing child row gives null there, which falls back
		// to the contract.
		ArrayList<Object[]> rows = queryRows("SELECT CP.CONTRACT_ID, CPB.COMPLIANCYRULEPRICING, CPB.COMPLIANCYRULE, COD.COMPLIANCYRULE, CPM.COMPLIANCYRULE,"
				+ " CPI.COMPLIANCYRULE, CPG.COMPLIANCYRULE FROM CONTRACTPRODUCTPLPC CPP JOIN CONTRACTPRODUCT CP ON CP.CONTRACTPRODUCT_ID = CPP.CONTRACTPRODUCT_ID"
				+ " LEFT JOIN CONTRACTPRODUCTBILLING CPB ON CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " LEFT JOIN CONTRACTPRODUCTORDERDELIVERY COD ON COD.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " LEFT JOIN CONTRACTPRODUCTMISCELLANEOUS CPM ON CPM.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " LEFT JOIN CONTRACTPRODUCTIMAGECARE CPI ON CPI.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " LEFT JOIN CONTRACTPRODUCTBGPROTECTION CPG ON CPG.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID WHERE CPP.PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
		if (rows.isEmpty()) {
			// Contract id 0 goes to the contract query, and the product rules are all null.
			return getEditableValues(0, new Object[ADJUSTMENT_GROUPS.length]);
		}
		Object[] row = rows.get(0);
		Object[] productRules = new Object[ADJUSTMENT_GROUPS.length];
		// Copies row indexes 1 to 6 into the six group slots; row[0] is the contract id.
		System.arraycopy(row, 1, productRules, 0, productRules.length);
		return getEditableValues(((Number) row[0]).longValue(), productRules);
	}

	/** As for the product-list line of the distribution point's line; a line of none is editable in all. */
	@Override
	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldpId) throws ServerArchipelException {
		// The distribution point's line is mapped to its PRODUCTLISTPERCUSTOMER_ID and checked as
		// that line.
		return getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(selectLong("SELECT PRODUCTLISTPERCUSTOMER_ID FROM PRODUCTLISTPERDISTRIBPOINT"
				+ " WHERE PRODUCTLISTPERDISTRIBPOINT_ID = ?", 0L, pldpId));
	}

	/** Per group: editable unless its rule (the product's given one, else the contract's for the group) is 1, enforced. */
	private ArrayList<Boolean> getEditableValues(long contractId, Object[] productRules) throws ServerArchipelException {
		// The contract's rules are matched to groups by CONTRACTATTRIBUTE.CODE equal to the
		// group's getName().
		ArrayList<Object[]> contractRules = queryRows("SELECT CA.CODE, CC.COMPLIANCYRULE FROM CONTRACTCOMPLIANCY CC JOIN CONTRACTATTRIBUTE CA"
				+ " ON CA.CONTRACTATTRIBUTE_ID = CC.CONTRACTATTRIBUTE_ID WHERE CC.CONTRACT_ID = ?", contractId);
		ArrayList<Boolean> editable = new ArrayList<Boolean>();
		for (int i = 0; i < ADJUSTMENT_GROUPS.length; i++) {
			Object rule = productRules[i];
			for (Object[] contractRule : contractRules) {
				// The null test keeps a product's own rule, and after one match it keeps the first
				// contract row found.
				if (rule == null && ADJUSTMENT_GROUPS[i].getName().equals(contractRule[0])) {
					rule = contractRule[1];
				}
			}
			// A group with no rule at all is editable. Example: product billing rule null and
			// contract billing rule 1 give false; a product pricing rule of 2 gives true even when
			// the contract's is 1.
			editable.add(Boolean.valueOf(rule == null || ((Number) rule).intValue() != 1));
		}
		return editable;
	}

	/** Whether a contract the customer is on today has an invoice comment (type 1) running today, enforced on its customers (ContractMgr passes the customer). */
	@Override
	public boolean isInvoiceCommentFromContractAndIsEnforced(long customerID) throws ServerArchipelException {
		return isBillingCommentFromContractAndIsEnforced(customerID, 1);
	}

	/** As isInvoiceCommentFromContractAndIsEnforced, for a statement comment (type 2). */
	@Override
	public boolean isStatementCommentFromContractAndIsEnforced(long customerID) throws ServerArchipelException {
		return isBillingCommentFromContractAndIsEnforced(customerID, 2);
	}

	/**
	 * Whether a contract the customer is on today has a billing comment of the type running today, and the contract's
	 * rule for its comments (the screen's btnCommentOnInvoice) is 1, enforced.
	 */
	private boolean isBillingCommentFromContractAndIsEnforced(long customerID, int type) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// The customer link, the billing comment and the compliancy row must all belong to one
		// contract, with the link and the comment both running today. The eight parameters are the
		// customer, today twice, the type, today twice, the attribute code and rule 1.
		return selectValue("SELECT 1 FROM CONTRACTCUSTOMER CC JOIN CONTRACTBILLINGCOMMENTS BC ON BC.CONTRACT_ID = CC.CONTRACT_ID"
				+ " JOIN CONTRACTCOMPLIANCY CCO ON CCO.CONTRACT_ID = CC.CONTRACT_ID JOIN CONTRACTATTRIBUTE CA ON CA.CONTRACTATTRIBUTE_ID = CCO.CONTRACTATTRIBUTE_ID"
				+ " WHERE CC.CUSTOMER_LINK_ID = ? AND (CC.STARTDATE IS NULL OR CC.STARTDATE <= ?) AND (CC.ENDDATE IS NULL OR CC.ENDDATE >= ?)"
				+ " AND BC.TYPE = ? AND (BC.STARTDATE IS NULL OR BC.STARTDATE <= ?) AND (BC.ENDDATE IS NULL OR BC.ENDDATE >= ?)"
				+ " AND CA.CODE = ? AND CCO.COMPLIANCYRULE = ?", customerID, today, today, type, today, today,
				IContractFields.FIELDS.btnCommentOnInvoice.getName(), 1) != null;
	}

	@Override
	public POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from CONTRACT where CONTRACT_ID = ?");
			stmt.setLong(1, contractId);
			rs = stmt.executeQuery();
			// Returns the user and time stamp of the row's last write, or null when the contract
			// does not exist.
			return rs.next() ? new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2)) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
