/*
 * Maps rows of CUSTOMERACTIVITIES to CustomerActivities objects and answers lookups about a
 * customer's activities, their business units and cut-off dates. The constructor fills the base
 * class's CREATE, STORE, LOAD and REMOVE strings. create and store set their values through bind,
 * in COLUMNS order. Every query that returns whole rows goes through select, which prefixes
 * SELECT, so read can decode its columns by position. Single-value lookups go through selectValue,
 * selectLong and selectColumn, where a null result or a passed fallback (mostly -1, in places 0)
 * stands for no match. Each call takes its connection from Transaction.getConnection() and closes
 * what it opens in a finally block.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The activities of a customer (table CUSTOMERACTIVITIES): per activity, the business unit that invoices it and the
 * one that processes it, its cut-off date (the day up to which it is invoiced) and its invoice frequency.
 */
@Repository
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

	/**
	 * read decodes this column order by position: 1 id, 2 customer, 3 activity, 4 invoice unit, 5
	 * process unit, 6 cut-off date, 7 to 9 the Y/N flags, 10 user, 11 timestamp, 12 internal
	 * processing unit. A column added anywhere but the end shifts every index in read. Callers
	 * append conditions that name the alias CA, so the string must end with that alias.
	 */
	private static final String SELECT = "select CA.CUSTOMERACTIVITIES_ID, CA.CUSTOMER_ID, CA.ACTIVITY_ID, CA.INVOICEBUSINESSUNIT_ID, CA.PROCESSBUSINESSUNIT_ID, CA.CUTOFFDATE, CA.FINALINVOICECREATED, CA.INCLUDENOTACTIVITYRELCHARGES, CA.SEPARATEINVOICE, CA.SYSTEMUSER_ID, CA.TIMESTAMP, CA.INTERNALPROCESSINGBU_ID from CUSTOMERACTIVITIES CA";

	/**
	 * bind sets its values in this order, and STORE repeats the same order by hand, so a change
	 * here must be made in bind and STORE as well.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE, FINALINVOICECREATED,"
			+ " INCLUDENOTACTIVITYRELCHARGES, SEPARATEINVOICE, INTERNALPROCESSINGBU_ID";

	/**
	 * Fills the statement strings the base class keeps; create, store and loadInfo receive
	 * statements prepared from them.
	 */
	public PDCustomerActivities() {
		// The count passed to getParams must equal the columns named: the id, the nine COLUMNS,
		// SYSTEMUSER_ID and TIMESTAMP, which makes 12.
		CREATE = "insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		// Placeholders 1 to 11 are filled by bind starting at 1, and the id in the where clause
		// takes the 12th, which is the index bind returns.
		STORE = "update CUSTOMERACTIVITIES set CUSTOMER_ID = ?, ACTIVITY_ID = ?, INVOICEBUSINESSUNIT_ID = ?, PROCESSBUSINESSUNIT_ID = ?, CUTOFFDATE = ?,"
				+ " FINALINVOICECREATED = ?, INCLUDENOTACTIVITYRELCHARGES = ?, SEPARATEINVOICE = ?, INTERNALPROCESSINGBU_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERACTIVITIES_ID = ?";
		// Used by loadInfo when the object already has an id above 0.
		LOAD = SELECT + " where CA.CUSTOMERACTIVITIES_ID = ?";
		REMOVE = "delete from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ?";
	}

	/** Binds COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on; returns the index after them. */
	private static int bind(PreparedStatement stmt, int index, CustomerActivities customerActivities, long sysUserID) throws SQLException {
		// Eleven values are set, so the returned index is the start plus 11. create starts at 2,
		// fills 2 to 12 and gets 13 back. store starts at 1, fills 1 to 11 and binds the id at the
		// 12 it gets back.
		setID(stmt, index++, customerActivities.getCustomer());
		setID(stmt, index++, customerActivities.getActivity());
		setID(stmt, index++, customerActivities.getInvoiceBusinessUnit());
		setID(stmt, index++, customerActivities.getProcessBusinessUnit());
		stmt.setDate(index++, customerActivities.getCutOffDate());
		// Flags are written as "Y" or "N". read turns only "Y" into true, so a null or any other
		// stored text reads back as false.
		stmt.setString(index++, customerActivities.isFinalInvoiceCreated() ? "Y" : "N");
		stmt.setString(index++, customerActivities.isIncludeNotActivityRelCharges() ? "Y" : "N");
		stmt.setString(index++, customerActivities.isSeparateInvoice() ? "Y" : "N");
		setID(stmt, index++, customerActivities.getInternalProcessingBU());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the current time on every create and store; the object's own timestamp
		// is never written.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Fills the object from the current row of a query built on SELECT, using the positions listed
	 * there.
	 */
	private static void read(ResultSet rs, CustomerActivities customerActivities) throws SQLException {
		customerActivities.setID(rs.getLong(1));
		// This column has no wasNull check. JDBC getLong returns 0 for SQL null, so a null
		// CUSTOMER_ID would give a Customer with id 0.
		customerActivities.setCustomer(new Customer(rs.getLong(2)));
		long activityID = rs.getLong(3);
		// wasNull refers to the column read last, so it must follow the getLong of the same
		// column, with no other read in between.
		customerActivities.setActivity(rs.wasNull() ? null : new Activity(activityID));
		long invoiceBusinessUnitID = rs.getLong(4);
		customerActivities.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBusinessUnitID));
		long processBusinessUnitID = rs.getLong(5);
		customerActivities.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		customerActivities.setCutOffDate(rs.getDate(6));
		customerActivities.setFinalInvoiceCreated("Y".equals(rs.getString(7)));
		customerActivities.setIncludeNotActivityRelCharges("Y".equals(rs.getString(8)));
		customerActivities.setSeparateInvoice("Y".equals(rs.getString(9)));
		// The user id is read without a wasNull check, so a null value reads as 0.
		customerActivities.setSystemUserID(rs.getLong(10));
		customerActivities.setTimestamp(rs.getTimestamp(11));
		long internalProcessingBUID = rs.getLong(12);
		customerActivities.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(internalProcessingBUID));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerActivities customerActivities, long sysUserID) throws Exception {
		// A new id is taken from getTableNextID before the insert and returned, because the insert
		// supplies its own key. It is bound at 1 and the rest of the values follow from 2.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERACTIVITIES");
		stmt.setLong(1, id);
		bind(stmt, 2, customerActivities, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerActivities customerActivities, long sysUserID) throws Exception {
		// bind returns 12 here, which is the position of the where-clause id in STORE.
		stmt.setLong(bind(stmt, 1, customerActivities, sysUserID), customerActivities.getID());
		// An update that matches no row means no row has that id. It is raised as an SQLException
		// carrying NO_DATA_FOUND, the same code loadInfo uses for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The row by its id; one built without an id (as the managers build it) by its customer, activity and processing business unit. */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerActivities customerActivities) throws Exception {
		ResultSet rs = null;
		PreparedStatement byKey = null;
		try {
			// The id path runs the LOAD statement the caller passed in. That statement is not
			// closed here, because the finally block closes only rs and byKey.
			if (customerActivities.getID() > 0) {
				stmt.setLong(1, customerActivities.getID());
				rs = stmt.executeQuery();
			} else {
				// The key path needs customer, activity and process business unit to be set;
				// calling getID on a null one throws a NullPointerException. Ordering by id means
				// that when several rows share the key, the lowest id is read.
				byKey = prepare(SELECT + " where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ? order by CA.CUSTOMERACTIVITIES_ID",
						Long.valueOf(customerActivities.getCustomer().getID()), Long.valueOf(customerActivities.getActivity().getID()),
						Long.valueOf(customerActivities.getProcessBusinessUnit().getID()));
				rs = byKey.executeQuery();
			}
			// Only the first row is read into the object; no row raises NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, customerActivities);
		} finally {
			DbUtils.close(rs, byKey);
		}
	}

	/** The BOS packing note request selects on the processing business unit under the name processbusinessunit. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property name passes through unchanged and is used as its own column name.
		return "processbusinessunit".equals(property) ? "PROCESSBUSINESSUNIT_ID" : property;
	}

	@Override
	/** The customer activities that the criteria (on CA) select, by customer and activity. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria, or no where text from getSQLWhere, the query has no where clause and
		// returns every row.
		String where = sc != null ? getSQLWhere(sc) : null;
		ArrayList<Object> values = new ArrayList<Object>();
		if (where != null) {
			// Values are gathered in condition order and must line up with the placeholders
			// getSQLWhere writes. Conditions with no bind variables add nothing. An IN condition
			// over the list [4, 9] adds 4 and 9 as two separate values.
			for (int i = 0; i < sc.getNoConditions(); i++) {
				SelectionCriteria.ConditionObject co = sc.getCondition(i);
				if (co.getNoOfBindVariables() == 0) {
					continue;
				}
				if (co.getOperator() == SelectionCriteria.IN) {
					values.addAll((Collection<?>) co.getValue());
				} else {
					values.add(co.getValue());
				}
			}
		}
		// The result is always ordered by customer and then by activity, whatever the criteria.
		return select((where != null ? " where " + where : "") + " order by CA.CUSTOMER_ID, CA.ACTIVITY_ID", values.toArray());
	}

	/** The customer activities of the rows after the condition, with the values bound in order (null as SQL null). */
	private ArrayList<CustomerActivities> select(String condition, Object... values) throws ServerArchipelException {
		// Most list lookups in this class end up here. The condition is appended directly to
		// SELECT, so it must start with a space and refer to the table as CA.
		ArrayList<CustomerActivities> al = new ArrayList<CustomerActivities>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + condition);
			// Values are bound 1-based in array order. For example, getAllCustomerActivities(7,
			// 12) binds 7 to the first placeholder and 12 to the second.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerActivities customerActivities = new CustomerActivities();
				read(rs, customerActivities);
				al.add(customerActivities);
			}
		} catch (SQLException e) {
			// If handle returns without throwing, the method returns the rows read so far, and the
			// list is empty when the failure came before the first row.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public ArrayList getAllCustomerActivities(long customerId) throws ServerArchipelException {
		// The customer's rows are ordered by activity.
		return select(" where CA.CUSTOMER_ID = ? order by CA.ACTIVITY_ID", customerId);
	}

	public ArrayList getAllCustomerActivities(long customerId, long productListPerCustomerId) throws ServerArchipelException {
		// The filter is on PRODUCTLISTPERCUSTOMER_ID, a column that SELECT does not read, so the
		// returned objects do not carry the product list line.
		return select(" where CA.CUSTOMER_ID = ? and CA.PRODUCTLISTPERCUSTOMER_ID = ? order by CA.ACTIVITY_ID", customerId, productListPerCustomerId);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId) throws ServerArchipelException {
		// The overloads all call the six-argument form. null for separateInvoice and -1 for plant
		// or frequency mean that filter is not applied, and false keeps the ordering by activity.
		return getAllActivitiesInvoicedByBU(customerId, businessUnitId, null, -1L, -1L, false);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId, Boolean separateInvoice) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, businessUnitId, separateInvoice, -1L, -1L, false);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId, Boolean separateInvoice, long plantId) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, businessUnitId, separateInvoice, plantId, -1L, false);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId, Boolean separateInvoice, long plantId, long invoiceFrequencyId)
			throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(customerId, businessUnitId, separateInvoice, plantId, invoiceFrequencyId, false);
	}

	/**
	 * The customer's activities that the business unit invoices: only those invoiced separately (or only those that
	 * are not) when separateInvoice is given, of the plant's business units when plantId is not -1, with the invoice
	 * frequency when invoiceFrequencyId is not -1; by cut-off date or by activity.
	 */
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId, Boolean separateInvoice, long plantId, long invoiceFrequencyId,
			boolean orderByCutOffDate) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// The first two values are always present. Each optional filter appends its SQL text and
		// its value together, so the values stay in placeholder order.
		StringBuilder condition = new StringBuilder(" where CA.CUSTOMER_ID = ? and CA.INVOICEBUSINESSUNIT_ID = ?");
		values.add(customerId);
		values.add(businessUnitId);
		if (separateInvoice != null) {
			condition.append(" and CA.SEPARATEINVOICE = ?");
			// The same Y/N encoding that bind writes: TRUE matches 'Y' and FALSE matches 'N'.
			values.add(separateInvoice ? "Y" : "N");
		}
		if (plantId != -1L) {
			// For example, plantId 3 keeps only rows whose invoice business unit is one of the
			// BUSINESSUNIT rows with PLANT_ID 3.
			condition.append(" and CA.INVOICEBUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where BU.PLANT_ID = ?)");
			values.add(plantId);
		}
		if (invoiceFrequencyId != -1L) {
			// INVOICEFREQUENCY_ID is filtered on here, but read and bind never touch it, so the
			// objects do not carry the frequency.
			condition.append(" and CA.INVOICEFREQUENCY_ID = ?");
			values.add(invoiceFrequencyId);
		}
		// When ordering by cut-off date, activity breaks ties.
		condition.append(orderByCutOffDate ? " order by CA.CUTOFFDATE, CA.ACTIVITY_ID" : " order by CA.ACTIVITY_ID");
		return select(condition.toString(), values.toArray());
	}

	/** The process business unit of the customer's activity that the product's group belongs to; -1 when none. */
	public long getProcessBUForProduct(long customerId, long productId) throws ServerArchipelException {
		// The join goes from the product to its group and from the group to its activity. Rows
		// with no process unit are excluded, and ordering by id puts the lowest-id row first.
		Object businessUnitID = selectValue("select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID"
				+ " and CA.PROCESSBUSINESSUNIT_ID is not null order by CA.CUSTOMERACTIVITIES_ID", customerId, productId);
		// A null from selectValue is taken as no match. The value is read through Number so that
		// whatever numeric type the driver returns can be handled.
		return businessUnitID != null ? ((Number) businessUnitID).longValue() : -1L;
	}

	/** The process business unit of the customer's activity that the weighing category belongs to; -1 when none. */
	public long getProcessBUForWeighingCategory(long customerId, long idWeighingCategory) throws ServerArchipelException {
		// Same lookup as getProcessBUForProduct, but the activity comes from the weighing category
		// instead of the product group.
		Object businessUnitID = selectValue("select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, WEIGHINGCATEGORY WC"
				+ " where CA.CUSTOMER_ID = ? and WC.WEIGHINGCATEGORY_ID = ? and CA.ACTIVITY_ID = WC.ACTIVITY_ID"
				+ " and CA.PROCESSBUSINESSUNIT_ID is not null order by CA.CUSTOMERACTIVITIES_ID", customerId, idWeighingCategory);
		return businessUnitID != null ? ((Number) businessUnitID).longValue() : -1L;
	}

	/** The ids (Long) of the business units that invoice the customer's activities. */
	public ArrayList getAllInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		ArrayList<Long> businessUnitIDs = new ArrayList<Long>();
		// Ordering by invoice unit puts duplicates next to each other, and the contains check
		// keeps each id once, in ascending order. Rows invoiced by units 5, 5 and 8 give [5, 8].
		for (CustomerActivities customerActivities : select(" where CA.CUSTOMER_ID = ? and CA.INVOICEBUSINESSUNIT_ID is not null order by CA.INVOICEBUSINESSUNIT_ID", customerId)) {
			// The is-not-null filter means read always sets an invoice unit here, so getID does
			// not meet a null.
			Long businessUnitID = customerActivities.getInvoiceBusinessUnit().getID();
			if (!businessUnitIDs.contains(businessUnitID)) {
				businessUnitIDs.add(businessUnitID);
			}
		}
		return businessUnitIDs;
	}

	/** The latest cut-off date of the customer's activities; null when none has one. */
	public Date getMaxCutOffDate(long customerId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// An aggregate with no group by still returns one row when nothing matches. rs.next()
			// is then true and getDate gives null for a customer without cut-off dates.
			stmt = Transaction.getConnection().prepareStatement("select max(CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns without throwing.
		return null;
	}

	/** Deletes the customer's rows of the activity, of the business unit that invoices it where one is given (CustomerMgr.deleteCustomerActivities). */
	public void removeCustomerActivities(long customerId, long activityId, long invoiceBusinessUnitId) throws ServerArchipelException {
		String delete = "delete from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ?";
		// An invoice unit of 0 or less removes all of the customer's rows for the activity,
		// whatever unit invoices them.
		if (invoiceBusinessUnitId > 0) {
			update(delete + " and INVOICEBUSINESSUNIT_ID = ?", customerId, activityId, invoiceBusinessUnitId);
		} else {
			update(delete, customerId, activityId);
		}
	}

	/** The activities of the customers, each once, by id. */
	public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> customerIds) throws ServerArchipelException {
		ArrayList<Activity> activities = new ArrayList<Activity>();
		// Returning early means getSQLWhere never builds an IN condition over an empty list.
		if (customerIds == null || customerIds.isEmpty()) {
			return activities;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// The IN condition's values are bound from customerIds.toArray(), in list order.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.IN, customerIds, SelectionCriteria.AND);
		for (Object id : selectColumn("select distinct ACTIVITY_ID from CUSTOMERACTIVITIES where ACTIVITY_ID is not null and " + getSQLWhere(sc) + " order by ACTIVITY_ID",
				customerIds.toArray())) {
			activities.add(new Activity(((Number) id).longValue()));
		}
		return activities;
	}

	/** The business unit that processes the customer's activities (the first by id); -1 when none does. */
	public long getProcessBUForPWBProduct(long customerId) throws ServerArchipelException {
		// MIN over no rows is null, and -1 is passed as the fallback. When several process units
		// exist, the lowest id is returned.
		return selectLong("select MIN(PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", -1L, customerId);
	}

	public CustomerActivities getFirstCustomerActivities(long customerId) throws ServerArchipelException {
		// All of the customer's rows are loaded and only the lowest-id row is kept.
		ArrayList<CustomerActivities> activities = select(" where CA.CUSTOMER_ID = ? order by CA.CUSTOMERACTIVITIES_ID", customerId);
		return activities.isEmpty() ? null : activities.get(0);
	}

	/** The activities of the customer that are still invoiced (no final invoice created), each once, by id. */
	public ArrayList getAllActiveActivitiesPerCustomer(long customerId, long languageId) throws ServerArchipelException {
		ArrayList<Activity> activities = new ArrayList<Activity>();
		// Only rows whose flag is exactly 'N' count here; a row with a null flag is left out,
		// although read would treat it as false.
		for (Object id : selectColumn("select distinct ACTIVITY_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID is not null"
				+ " and FINALINVOICECREATED = ? order by ACTIVITY_ID", customerId, "N")) {
			activities.add(new Activity(((Number) id).longValue()));
		}
		return activities;
	}

	public ArrayList getActivitiesNotProcessedByNewBU(long customerId, long plantId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getActivitiesNotProcessedByNewBU");
	}

	public ArrayList getActivitiesNotInvoicedYet(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getActivitiesNotInvoicedYet");
	}

	public void updateInvoiceBU(long customerId, long plantId, long oldBusinessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.updateInvoiceBU");
	}

	public ArrayList updateProcessBU(long customerId, long plantId, long oldBusinessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.updateProcessBU");
	}

	public long getInvoiceBUForProduct(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getInvoiceBUForProduct");
	}

	/** The invoice business unit of the customer's activity that the weighing category belongs to; -1 when none. */
	public long getInvoiceBUForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException {
		// Same lookup as getProcessBUForWeighingCategory, but returns the unit that invoices the
		// activity.
		Object businessUnitID = selectValue("select CA.INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, WEIGHINGCATEGORY WC"
				+ " where CA.CUSTOMER_ID = ? and WC.WEIGHINGCATEGORY_ID = ? and CA.ACTIVITY_ID = WC.ACTIVITY_ID"
				+ " and CA.INVOICEBUSINESSUNIT_ID is not null order by CA.CUSTOMERACTIVITIES_ID", customerId, weighingCategoryId);
		return businessUnitID != null ? ((Number) businessUnitID).longValue() : -1L;
	}

	/**
	 * The business unit that processes, for the processing business unit, the customer's activity that the weighing
	 * category belongs to (the business unit activity that the processing unit invoices); -1 when none.
	 */
	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerId, long weighingCategoryId) throws ServerArchipelException {
		// Values are passed in placeholder order (customer, weighing category, process unit), not
		// in the parameter order. MIN picks the lowest unit when several BUSINESSUNITACTIVITIES
		// rows match.
		return selectLong("select MIN(BUA.BUSINESSUNIT_ID) from CUSTOMERACTIVITIES CA, WEIGHINGCATEGORY WC, BUSINESSUNITACTIVITIES BUA where CA.CUSTOMER_ID = ?"
				+ " and WC.WEIGHINGCATEGORY_ID = ? and CA.ACTIVITY_ID = WC.ACTIVITY_ID and CA.PROCESSBUSINESSUNIT_ID = ? and BUA.ACTIVITY_ID = CA.ACTIVITY_ID"
				+ " and BUA.INVOICEDBYBUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID", -1L, customerId, weighingCategoryId, processingBusinessUnitId);
	}

	public long getInvoiceBUForActivity(long customerId, long activityId) throws ServerArchipelException {
		// The fallback here is 0, not -1 as in most lookups in this class, so callers must test
		// for 0. When several units invoice the activity, the lowest id is returned.
		return selectLong("select MIN(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ?", 0, customerId, activityId);
	}

	public long getInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		// COALESCE falls back to the customer's DEFAULTBUSINESSUNIT_ID when no activity has an
		// invoice unit. Activities invoiced by 4 and 6 give 4; no invoiced activity gives the
		// default unit. customerId is bound twice, once for each placeholder. With no CUSTOMER
		// row, no row comes back and the result is the fallback 0.
		return selectLong("select COALESCE((select MIN(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?), DEFAULTBUSINESSUNIT_ID)"
				+ " from CUSTOMER where CUSTOMER_ID = ?", 0, customerId, customerId);
	}

	public long getProcessBUForPLPC(long productListPerCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getProcessBUForPLPC");
	}

	public Date getLastCutOffDate(long customerId, boolean updatedOnly) throws ServerArchipelException {
		// MAX is null when the customer has no cut-off date, and then null is returned.
		Object date = selectValue("select MAX(CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId);
		return date != null ? ABSUtil.getDateClear((java.util.Date) date) : null;
	}

	/** The invoice business unit of the customer's activity that the product's group belongs to and that the business unit processes; -1 when none. */
	public long getInvoiceBUForCustProduct(long customerId, long productId, long processBusinessUnitId) throws ServerArchipelException {
		// The product reaches its activity through its product group. Only rows processed by the
		// given unit count, the lowest invoice unit wins, and -1 is returned when none matches.
		return selectLong("select MIN(CA.INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ?"
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.PROCESSBUSINESSUNIT_ID = ?", -1L, customerId, productId,
				processBusinessUnitId);
	}

	public void updateInvoiceFrequencyForCustomer(long customerId, long invoiceFrequencyId) throws ServerArchipelException {
		// Every row of the customer changes, whatever its activity. SYSTEMUSER_ID and TIMESTAMP
		// are not touched.
		update("update CUSTOMERACTIVITIES set INVOICEFREQUENCY_ID = ? where CUSTOMER_ID = ?", invoiceFrequencyId, customerId);
	}

	/**
	 * Whether the customer's activity processed by the business unit can be invoiced together with the customer's other
	 * activities that the invoice business unit invoices: none of those has another invoice frequency or another cut-off date.
	 */
	public boolean isActivitiyPerCustomerCombinable(long customerId, long processBusinessUnitId, long activityId, long invoiceBusinessUnitId, long invoiceFrequencyId, Date cutOffDate)
			throws ServerArchipelException {
		// The query looks for a conflicting row, and finding none means combinable. A row counts
		// as another activity when either its activity or its process unit differs. It conflicts
		// when its frequency or its cut-off date differs. In SQL, <> against null is never true,
		// so a row with a null frequency and a null date never conflicts, and a null cutOffDate
		// argument leaves only the frequency to decide.
		return selectValue("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? and (ACTIVITY_ID <> ? or PROCESSBUSINESSUNIT_ID <> ?)"
				+ " and (INVOICEFREQUENCY_ID <> ? or CUTOFFDATE <> ?)", customerId, invoiceBusinessUnitId, activityId, processBusinessUnitId, invoiceFrequencyId,
				cutOffDate) == null;
	}

	public InvoiceFrequency getDefaultInvoiceFrequency(Connection connection, long invoicingBusinessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getDefaultInvoiceFrequency");
	}

	/**
	 * The product group moves from the old activity to the new one: each customer with a product of the group on its
	 * list that has the old activity and not yet the new one gets the new activity, with the business units and
	 * cut-off date of the old one. True when a customer got it.
	 */
	public boolean addNotDefinedCustActiv(long productGroupId, long newActivityId, long oldActivityId) throws ServerArchipelException {
		// Selects rows of the old activity whose customer has no row for the new activity and has
		// a product of the group on its product list. The rows are ordered by id.
		ArrayList<CustomerActivities> added = select(" where CA.ACTIVITY_ID = ? and not exists (select 1 from CUSTOMERACTIVITIES CN where CN.CUSTOMER_ID = CA.CUSTOMER_ID"
				+ " and CN.ACTIVITY_ID = ?) and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P where PLPC.CUSTOMER_ID = CA.CUSTOMER_ID"
				+ " and P.PRODUCT_ID = PLPC.PRODUCT_ID and P.PRODUCTGROUP_ID = ?) order by CA.CUSTOMERACTIVITIES_ID", oldActivityId, newActivityId, productGroupId);
		ArrayList<Long> customerIds = new ArrayList<Long>();
		// A customer with several rows of the old activity, for example with different process
		// units, gets one new row, copied from its lowest-id row.
		for (CustomerActivities customerActivities : added) {
			if (!customerIds.contains(customerActivities.getCustomer().getID())) {
				customerIds.add(customerActivities.getCustomer().getID());
				// The loaded object is reused and only its activity is swapped, so the new row
				// copies the business units, cut-off date and flags of the old one.
				customerActivities.setActivity(new Activity(newActivityId));
				create(customerActivities);
			}
		}
		// True when at least one customer got a row.
		return !customerIds.isEmpty();
	}

	/** Whether the customer has the activity processed by the business unit (already invoiced, up to a cut-off date, when asked). */
	public boolean isDefinedCustomerActivity(long customerId, long activityId, long processBusinessUnitId, long internalBusinessUnitId, boolean invoicedOnly)
			throws ServerArchipelException {
		// The five-argument check is called with -1 as the invoice unit, so that filter is
		// skipped. The cut-off query runs only when invoicedOnly is set and the first check found
		// a row.
		return isDefinedCustomerActivity(customerId, activityId, processBusinessUnitId, internalBusinessUnitId, -1L)
				&& (!invoicedOnly || selectValue("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ? and PROCESSBUSINESSUNIT_ID = ?"
						+ " and CUTOFFDATE is not null", customerId, activityId, processBusinessUnitId) != null);
	}

	/**
	 * Whether the customer has the activity processed by the business unit, with the internal business unit (that
	 * processes it for that unit) and the invoice business unit, each where it is above 0.
	 */
	public boolean isDefinedCustomerActivity(long customerId, long activityId, long processBusinessUnitId, long internalBusinessUnitId, long invoiceBusinessUnitId)
			throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?");
		// Values follow the placeholders in order, and each optional filter below appends its SQL
		// and its value together.
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerId, activityId, processBusinessUnitId));
		// A value of 0 or less means that filter is not applied, for this unit and for the
		// internal unit alike.
		if (invoiceBusinessUnitId > 0) {
			sql.append(" and CA.INVOICEBUSINESSUNIT_ID = ?");
			values.add(invoiceBusinessUnitId);
		}
		if (internalBusinessUnitId > 0) {
			// The internal unit must have a BUSINESSUNITACTIVITIES row for the same activity,
			// invoiced by the row's process unit.
			sql.append(" and exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.ACTIVITY_ID = CA.ACTIVITY_ID"
					+ " and BUA.INVOICEDBYBUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and BUA.BUSINESSUNIT_ID = ?)");
			values.add(internalBusinessUnitId);
		}
		return selectValue(sql.toString(), values.toArray()) != null;
	}

	public boolean isDefinedCustomerActivityPerPlant(long idCust2, long idProduct, long idActivity, long idPlant2) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.isDefinedCustomerActivityPerPlant");
	}

	public boolean isInvoicedIntoOneInvBU(long id, long idProduct, long idActivity, long invoicingBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.isInvoicedIntoOneInvBU");
	}

	public void updateCustomerActivities(ArrayList customerActivities, Date oldCutOffDate, long i) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.updateCustomerActivities");
	}

	/** The invoice business unit of the customer's activity that the business unit processes (the first by id); -1 when none. */
	public long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long processBusinessUnitId) throws ServerArchipelException {
		// Several matching rows give the lowest invoice unit, and no match gives -1.
		return selectLong("select MIN(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?", -1L, customerId,
				processBusinessUnitId);
	}

	public ArrayList getProcessBUCodeForProduct(long customerId, long idProduct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getProcessBUCodeForProduct");
	}

	public boolean isInvoicedByDifferentBU(long customerId, long plantId) throws ServerArchipelException {
		// True when some activity processed by a unit of the plant is invoiced by a different
		// unit. A row with a null invoice unit does not count, because <> against null is not
		// true.
		return selectValue("select 1 from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and CA.CUSTOMER_ID = ?"
				+ " and BU.PLANT_ID = ? and CA.INVOICEBUSINESSUNIT_ID <> CA.PROCESSBUSINESSUNIT_ID", customerId, plantId) != null;
	}

	public CustomerActivities getCustomerActivityIncludeNotRelated(long id) throws ServerArchipelException {
		// The argument is a customer id, and the lowest-id row whose flag is 'Y' is returned.
		ArrayList<CustomerActivities> activities = select(" where CA.CUSTOMER_ID = ? and CA.INCLUDENOTACTIVITYRELCHARGES = ? order by CA.CUSTOMERACTIVITIES_ID", id, "Y");
		return activities.isEmpty() ? null : activities.get(0);
	}

	/** The customer's activities by activity, each with the business unit that processes it internally (INTERNALPROCESSINGBU_ID). */
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException {
		// Returns the same rows as getAllCustomerActivities, because read already fills the
		// internal processing unit from column 12.
		return getAllCustomerActivities(customerId);
	}

	/**
	 * The customer's activities of the activity (all where it is 0 or less) by activity, each with its internal
	 * processing business unit; with checkDefaultBU only those that the customer's default business unit invoices.
	 */
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId, long activityId, boolean checkDefaultBU) throws ServerArchipelException {
		StringBuilder condition = new StringBuilder(" where CA.CUSTOMER_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerId));
		// An activity of 0 or less returns all of the customer's activities.
		if (activityId > 0) {
			condition.append(" and CA.ACTIVITY_ID = ?");
			values.add(activityId);
		}
		if (checkDefaultBU) {
			// The subquery is correlated on the row's customer and binds no value, so values is
			// not extended here.
			condition.append(" and CA.INVOICEBUSINESSUNIT_ID = (select C.DEFAULTBUSINESSUNIT_ID from CUSTOMER C where C.CUSTOMER_ID = CA.CUSTOMER_ID)");
		}
		return select(condition + " order by CA.ACTIVITY_ID", values.toArray());
	}

	public boolean sameCutOffDate(long customerId) throws ServerArchipelException {
		// COUNT(DISTINCT) skips nulls. Rows with one shared date plus rows without a date count 1,
		// and a customer with no rows counts 0; both give true.
		return selectLong("select COUNT(DISTINCT CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", 0, customerId) <= 1;
	}

	/** The processing business unit of the customer's activity for the product (of that product list line, when one is given); null when none has one. */
	public BusinessUnit getInternalBUForProduct(long customerId, long productId, long productListPerCustomerId) throws ServerArchipelException {
		// Only rows linked through PRODUCTLISTPERCUSTOMER_ID to a product list line of the product
		// count, and MIN picks the lowest process unit.
		String sql = "select min(CA.PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES CA, PRODUCTLISTPERCUSTOMER PLPC where CA.CUSTOMER_ID = ?"
				+ " and PLPC.PRODUCTLISTPERCUSTOMER_ID = CA.PRODUCTLISTPERCUSTOMER_ID and PLPC.PRODUCT_ID = ?";
		// An id above 0 narrows the lookup to that one product list line; otherwise any of the
		// product's lines for the customer counts.
		Object id = productListPerCustomerId > 0 ? selectValue(sql + " and CA.PRODUCTLISTPERCUSTOMER_ID = ?", customerId, productId, productListPerCustomerId)
				: selectValue(sql, customerId, productId);
		return id == null ? null : new BusinessUnit(((Number) id).longValue());
	}

	public ArrayList getInternalAndInvBUForProduct(long customerId, long productId, long productListPerCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getInternalAndInvBUForProduct");
	}

	/** The customer's invoice business units, each with its cut-off date (an activity each: the invoice business unit and cut-off date set), by cut-off date. */
	public ArrayList getCutOffDateAndInvoicingBU(long customerId) throws ServerArchipelException {
		ArrayList<CustomerActivities> units = new ArrayList<CustomerActivities>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each distinct pair comes back once, so an invoice unit with two different cut-off
			// dates appears twice, once per date.
			stmt = prepare("select distinct INVOICEBUSINESSUNIT_ID, CUTOFFDATE from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID is not null"
					+ " order by CUTOFFDATE, INVOICEBUSINESSUNIT_ID", customerId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each object carries only customer, invoice unit and cut-off date; no row id is
				// read.
				CustomerActivities customerActivities = new CustomerActivities();
				customerActivities.setCustomer(new Customer(customerId));
				customerActivities.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(1)));
				customerActivities.setCutOffDate(rs.getDate(2));
				units.add(customerActivities);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return units;
	}

	public ArrayList getAllBUForGeneralPoolItem(long customerId, long productId, long productListPerCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getAllBUForGeneralPoolItem");
	}

	public Date getMinCutOffDateForPackingNote(ArrayList customerActivities, long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getMinCutOffDateForPackingNote");
	}

	public BusinessUnit getProductProcessingBUforInternal(long productId, long productListPerCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getProductProcessingBUforInternal");
	}

	public ArrayList getAllInternalRelatedBU(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getAllInternalRelatedBU");
	}

	public BusinessUnit getInternalBUForProduct(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getInternalBUForProduct");
	}

	public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date cutoffDate, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getAllProcessingBUForCustomerSoiledPLPC");
	}

	/** A business unit of the plant that processes the customer's activities (the first by id); null when none does. */
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantId, long customerId) throws ServerArchipelException {
		// The join keeps only process units whose PLANT_ID is the given plant. MIN picks the
		// lowest, and null means none matched.
		Object id = selectValue("select MIN(CA.PROCESSBUSINESSUNIT_ID) from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID"
				+ " and BU.PLANT_ID = ? and CA.CUSTOMER_ID = ?", plantId, customerId);
		return id == null ? null : new BusinessUnit(((Number) id).longValue());
	}

	public PlantDepartment getCustProductPlantDepartForInternal(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getCustProductPlantDepartForInternal");
	}

	/** Whether an activity of the customer is processed by the business unit and processed internally by the internal one (as the manager hands them on). */
	public boolean hasCustomerActivitiesProcessedAndInternal(long customerId, long processBusinessUnitId, long internalProcessingBUId) throws ServerArchipelException {
		// All three values must match on the same row.
		return selectValue("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and INTERNALPROCESSINGBU_ID = ?", customerId,
				processBusinessUnitId, internalProcessingBUId) != null;
	}

	/** The plant of the business unit that processes the product list line's activity; -1 when none. */
	public long getPlantIDForProcessingBUForPLPC(long productListPerCustomerId) throws ServerArchipelException {
		// When the line's rows use units of different plants, the lowest plant id is returned, and
		// -1 when none match.
		return selectLong("select MIN(BU.PLANT_ID) from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID"
				+ " and CA.PRODUCTLISTPERCUSTOMER_ID = ?", -1L, productListPerCustomerId);
	}

	/** The plant of a business unit that processes the customer's activities; -1 when none. */
	public long getPlantIDForProcessingBUForCustomer(long customerId) throws ServerArchipelException {
		// Same rule as the per-line lookup above, across all of the customer's rows.
		return selectLong("select MIN(BU.PLANT_ID) from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID"
				+ " and CA.CUSTOMER_ID = ?", -1L, customerId);
	}

	/**
	 * Whether each business unit that processes the old activity for a customer with a product of the product group
	 * has the new activity too.
	 */
	public boolean doesAllBUinUsedHaveNewActivity(long productGroupId, long newActivityId, long oldActivityId) throws ServerArchipelException {
		// Looks for a counterexample: a row of the old activity whose customer has a product of
		// the group and whose process unit has no BUSINESSUNITACTIVITIES row for the new activity.
		// Finding none gives true, including when no row uses the old activity at all.
		return selectValue("select 1 from CUSTOMERACTIVITIES CA where CA.ACTIVITY_ID = ? and CA.PROCESSBUSINESSUNIT_ID is not null"
				+ " and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P where PLPC.CUSTOMER_ID = CA.CUSTOMER_ID and P.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ " and P.PRODUCTGROUP_ID = ?) and not exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID"
				+ " and BUA.ACTIVITY_ID = ?)", oldActivityId, productGroupId, newActivityId) == null;
	}

	/** The customer's activity processed by the old business unit is processed by the new one. */
	public void updateRentBusinessUnit(long newProcessingBU, long customerId, long activityId, long oldProcessingBU) throws ServerArchipelException {
		// Every row of the customer and activity on the old unit moves to the new one and gets the
		// current user and time. The values follow the placeholders, so the new unit comes first
		// and the old one last.
		update("update CUSTOMERACTIVITIES set PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and ACTIVITY_ID = ?"
				+ " and PROCESSBUSINESSUNIT_ID = ?", newProcessingBU, getSysUserID(), new Timestamp(System.currentTimeMillis()), customerId, activityId, oldProcessingBU);
	}

	public long getCustActivityBURentForCustomerAndProduct(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getCustActivityBURentForCustomerAndProduct");
	}

	public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getInternalProcessBUForPWBProduct");
	}

	/** The cut-off date of the customer's activity that the product's group belongs to; null when none. */
	public Date getCutOffDateForProduct(long customerId, long productId) throws ServerArchipelException {
		// The subquery gives the activity of the product's group. An unknown product makes it
		// null, and = null matches nothing, so null is returned. Otherwise the lowest-id row
		// supplies the date.
		ArrayList<CustomerActivities> activities = select(" where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = (select PG.ACTIVITY_ID from PRODUCT P, PRODUCTGROUP PG"
				+ " where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID) order by CA.CUSTOMERACTIVITIES_ID", customerId, productId);
		return activities.isEmpty() ? null : activities.get(0).getCutOffDate();
	}

	public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> list, long productListPerCustomerId, long PlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getAllActiveActivitiesPerCustomers");
	}

	/** The business units that process the customer's activities, each once, by id. */
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException {
		// Copies the List into a new ArrayList to fit the declared return type.
		return new ArrayList<BusinessUnit>(getAllProcessingBUForCustomer(customerId));
	}

	public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destinationPLPC, long sourcePLPCId) throws SQLException {
		throw new UnsupportedOperationException("PDCustomerActivities.createCustomerActivitiesForDestinationPLPC");
	}

	public boolean areThereCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException {
		// Runs the full select and only checks whether any row came back.
		return !getCustomerActivitiesNotInvoced(customerId, cutOffDate).isEmpty();
	}

	public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException {
		// A row counts when it has no cut-off date or one earlier than the given date: with D
		// given, rows at an earlier date or without a date count, and a row at D does not. A null
		// argument makes the < comparison never true, so only rows without a cut-off date are
		// returned.
		return select(" where CA.CUSTOMER_ID = ? and (CA.CUTOFFDATE is null or CA.CUTOFFDATE < ?) order by CA.CUSTOMERACTIVITIES_ID", customerId, cutOffDate);
	}

	public void updateCutOffDateForCustomerActivities(Date cutOffDate, long PDACustomerActivityId) throws ServerArchipelException {
		// Changes the single row with that id. SYSTEMUSER_ID and TIMESTAMP are left as they were.
		update("update CUSTOMERACTIVITIES set CUTOFFDATE = ? where CUSTOMERACTIVITIES_ID = ?", cutOffDate, PDACustomerActivityId);
	}

	public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerActivities.getMinimumCutOffDateForCurrentBusinessUnit");
	}

	/** The customer's activity that the weighing category belongs to; null when the customer has none. */
	public CustomerActivities getCustomerActivityForWeighingCategory(long customerId, long weighingCateId) throws ServerArchipelException {
		// Same lookup as getCutOffDateForProduct, with the activity taken from the weighing
		// category, and it returns the whole lowest-id row.
		ArrayList<CustomerActivities> activities = select(" where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = (select WC.ACTIVITY_ID from WEIGHINGCATEGORY WC"
				+ " where WC.WEIGHINGCATEGORY_ID = ?) order by CA.CUSTOMERACTIVITIES_ID", customerId, weighingCateId);
		return activities.isEmpty() ? null : activities.get(0);
	}

	/** Whether one of the customer's activities takes the charges that belong to no activity. */
	public boolean existsCAIncludeNotActivityRelCharges(long customerId) throws ServerArchipelException {
		// Matches only rows whose flag is exactly 'Y'.
		return selectValue("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INCLUDENOTACTIVITYRELCHARGES = ?", customerId, "Y") != null;
	}

	/** The customer's activity takes the charges that belong to no activity. */
	public void setIncludeNotActivityRelCharges(long customerId, long activityId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every row of the customer and activity gets 'Y' and the current user and time; the
			// flags of the customer's other activities are not cleared here.
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERACTIVITIES set INCLUDENOTACTIVITYRELCHARGES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where CUSTOMER_ID = ? and ACTIVITY_ID = ?");
			stmt.setString(1, "Y");
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerId);
			stmt.setLong(5, activityId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement needs closing, since the update opens no result set.
			DbUtils.close(stmt);
		}
	}

	public List<BusinessUnit> getAllProcessingBUForCustomer(long customerId) throws ServerArchipelException {
		List<BusinessUnit> units = new ArrayList<BusinessUnit>();
		// Each unit appears once, in ascending order, and rows without a process unit are skipped.
		for (Object id : selectColumn("select distinct PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID is not null"
				+ " order by PROCESSBUSINESSUNIT_ID", customerId)) {
			units.add(new BusinessUnit(((Number) id).longValue()));
		}
		return units;
	}

	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		// Runs on the connection from Transaction.getConnection(), with null passed as the
		// overload's third argument.
		return selectOneColumnGeneric(Transaction.getConnection(), sql, null);
	}
}
