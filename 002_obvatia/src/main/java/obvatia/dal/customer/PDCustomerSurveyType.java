/*
 * Persists CUSTOMERSURVEYTYPE rows as CustomerSurveyType objects through PersistenceDelegate's
 * statement strings. CREATE, LOAD, REMOVE and STORE are set in the constructor and filled by
 * create, loadInfo and store. getCollection and loadAll run SELECT with their own filters, and
 * read copies the shared columns. Other lookups answer narrower questions: which contact person
 * answers a survey type, and which survey type of a customer applies, for stock counts or on a
 * date. updateCustomerSurveyTypeDate moves the last and next survey dates after a survey.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The survey types a customer is surveyed by (CUSTOMERSURVEYTYPE), each every so many weeks, with its last and next
 * survey date; a survey type (SURVEYTYPE) with STOCKTAKE 'Y' is the one that a customer inventory count scores.
 */
@Repository
public class PDCustomerSurveyType extends PersistenceDelegate<CustomerSurveyType> implements IPDCustomerSurveyType {

	/**
	 * Loads the contact person found by getContactPerson.
	 */
	private IPDContactPerson pdContactPerson;

	/**
	 * read depends on this column order: CUSTOMERSURVEYTYPE_ID is column 1, read by callers to
	 * build the object, and the rest are 2 to 8.
	 */
	private static final String SELECT = "select CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID, SURVEYINTERVAL, LASTSURVEYDATE, NEXTSURVEYDATE,"
			+ " SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSURVEYTYPE";

	public PDCustomerSurveyType() {
		// The listed order fixes create's parameter numbers, from the id as 1 to the timestamp as
		// 8.
		CREATE = "insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID, SURVEYINTERVAL, LASTSURVEYDATE, NEXTSURVEYDATE,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		LOAD = SELECT + " where CUSTOMERSURVEYTYPE_ID = ?";
		REMOVE = "delete from CUSTOMERSURVEYTYPE where CUSTOMERSURVEYTYPE_ID = ?";
		// Only the two survey dates and the audit columns are updated. Customer, survey type and
		// interval set on insert are never changed by store.
		STORE = "update CUSTOMERSURVEYTYPE set LASTSURVEYDATE = ?, NEXTSURVEYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSURVEYTYPE_ID = ?";
	}

	/** Reads the columns of SELECT after CUSTOMERSURVEYTYPE_ID. */
	private static void read(ResultSet rs, CustomerSurveyType customerSurveyType) throws SQLException {
		customerSurveyType.setCustomerID(rs.getLong(2));
		customerSurveyType.setSurveyType(new SurveyType(rs.getLong(3)));
		customerSurveyType.setSurveyInterval(rs.getInt(4));
		customerSurveyType.setLastSurveyDate(rs.getDate(5));
		customerSurveyType.setNextSurveyDate(rs.getDate(6));
		customerSurveyType.setSystemUserID(rs.getLong(7));
		customerSurveyType.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSurveyType customerSurveyType, long sysUserID) throws Exception {
		// The id is drawn from the table's counter on the current connection before the insert and
		// returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERSURVEYTYPE");
		stmt.setLong(1, id);
		stmt.setLong(2, customerSurveyType.getCustomerID());
		stmt.setLong(3, customerSurveyType.getSurveyType().getID());
		stmt.setInt(4, customerSurveyType.getSurveyInterval());
		stmt.setDate(5, customerSurveyType.getLastSurveyDate());
		stmt.setDate(6, customerSurveyType.getNextSurveyDate());
		stmt.setLong(7, sysUserID);
		// TIMESTAMP is the server clock at insert time, not a value from the object.
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerSurveyType customerSurveyType, long sysUserID) throws Exception {
		stmt.setDate(1, customerSurveyType.getLastSurveyDate());
		stmt.setDate(2, customerSurveyType.getNextSurveyDate());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, customerSurveyType.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSurveyType customerSurveyType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerSurveyType.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, customerSurveyType);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CustomerSurveyType> al = new ArrayList<CustomerSurveyType>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no criteria there is no where clause, so all rows are returned.
			String where = sc != null ? getSQLWhere(sc) : null;
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CUSTOMER_ID, SURVEYTYPE_ID");
			// Criteria values are bound only when a where clause was built from them.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSurveyType customerSurveyType = new CustomerSurveyType(rs.getLong(1));
				read(rs, customerSurveyType);
				al.add(customerSurveyType);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The contact person (CONTACTPERSON_ID) that the customer's survey type is answered by; null when it names none. */
	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException {
		// selectLong gives -1 when no row matches, which becomes null. With several matching rows,
		// the lowest CUSTOMERSURVEYTYPE_ID that names a contact person wins.
		long contactPersonID = selectLong("select CONTACTPERSON_ID from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ? and SURVEYTYPE_ID = ? and CONTACTPERSON_ID is not null"
				+ " order by CUSTOMERSURVEYTYPE_ID", -1L, custID, surveyTypeID);
		if (contactPersonID == -1L) {
			return null;
		}
		ContactPerson contactPerson = new ContactPerson(contactPersonID);
		pdContactPerson.load(contactPerson);
		return contactPerson;
	}

	/**
	 * The customer's survey type: of the given survey type, or (forStockCount) the stock-take one; with onlyActive,
	 * one in force on the valid date (today when none is given). Null when the customer has none.
	 */
	public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long customerId, Object surveyType, Object validDate, boolean onlyActive, boolean forStockCount) throws ServerArchipelException {
		// validDate must be a java.sql.Date, or the cast throws ClassCastException. When it is
		// null, the current day is used.
		Date date = validDate != null ? (Date) validDate : new Date(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CST.CUSTOMERSURVEYTYPE_ID, CST.SURVEYTYPE_ID, CST.SURVEYINTERVAL"
					+ " from CUSTOMERSURVEYTYPE CST join SURVEYTYPE ST on ST.SURVEYTYPE_ID = CST.SURVEYTYPE_ID where CST.CUSTOMER_ID = ?"
					+ (surveyType != null ? " and CST.SURVEYTYPE_ID = ?" : "")
					+ (forStockCount ? " and ST.STOCKTAKE = ?" : "")
					+ (onlyActive ? " and (CST.DATEACTIVE is null or CST.DATEACTIVE <= ?) and (CST.DATEINACTIVE is null or CST.DATEINACTIVE > ?)" : "")
					+ " order by CST.CUSTOMERSURVEYTYPE_ID");
			// Placeholders are appended only for the options that are set, so the values must be
			// bound in the same sequence. With no survey type, forStockCount and onlyActive, the
			// customer is 1, "Y" is 2 and the date is 3 and 4.
			int index = 1;
			stmt.setLong(index++, customerId);
			if (surveyType != null) {
				stmt.setLong(index++, ((SurveyType) surveyType).getID());
			}
			if (forStockCount) {
				stmt.setString(index++, "Y");
			}
			// A row is active from DATEACTIVE inclusive up to DATEINACTIVE exclusive. An empty
			// bound is open on that side.
			if (onlyActive) {
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// When several rows match, the lowest id is taken. Only the id, survey type and
			// interval are filled; customer and dates are left unset.
			CustomerSurveyType customerSurveyType = new CustomerSurveyType(rs.getLong(1));
			customerSurveyType.setSurveyType(new SurveyType(rs.getLong(2)));
			customerSurveyType.setSurveyInterval(rs.getInt(3));
			return customerSurveyType;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// The lookup returns null if the exception handler returns.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Narrows getCollection to one customer, ordered by survey type.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	public void storeAll(long customerID, ArrayList customerSurveyTypes) throws ServerArchipelException {
		// A null list stores nothing; an empty list does the same.
		if (customerSurveyTypes == null) {
			return;
		}
		for (Object row : customerSurveyTypes) {
			CustomerSurveyType customerSurveyType = (CustomerSurveyType) row;
			// Each row is tied to the given customer before storeByFlag, so a new row is inserted
			// under that customer whatever id it held.
			customerSurveyType.setCustomerID(customerID);
			storeByFlag(customerSurveyType);
		}
	}

	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, Date date) throws ServerArchipelException {
		// NEXTSURVEYDATE becomes the given date plus 7 times SURVEYINTERVAL, so the interval
		// counts weeks: interval 4 puts the next survey 28 days later. Every row of this customer
		// and survey type is changed.
		update("update CUSTOMERSURVEYTYPE set LASTSURVEYDATE = ?, NEXTSURVEYDATE = CAST(? AS DATE) + ? * SURVEYINTERVAL where CUSTOMER_ID = ? and SURVEYTYPE_ID = ?", date, date,
				7, custID, surveyTypeID);
	}
}
