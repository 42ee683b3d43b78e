package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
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

	public PDCustomerSurveyType() {
		STORE = "update CUSTOMERSURVEYTYPE set LASTSURVEYDATE = ?, NEXTSURVEYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSURVEYTYPE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSurveyType customerSurveyType, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerSurveyType.create");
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
		throw new UnsupportedOperationException("PDCustomerSurveyType.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSurveyType.getCollection");
	}

	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSurveyType.getContactPerson");
	}

	/**
	 * The customer's survey type: of the given survey type, or (forStockCount) the stock-take one; with onlyActive,
	 * one in force on the valid date (today when none is given). Null when the customer has none.
	 */
	public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long customerId, Object surveyType, Object validDate, boolean onlyActive, boolean forStockCount) throws ServerArchipelException {
		Date date = validDate != null ? (Date) validDate : new Date(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CST.CUSTOMERSURVEYTYPE_ID, CST.SURVEYTYPE_ID, CST.SURVEYINTERVAL"
					+ " from CUSTOMERSURVEYTYPE CST join SURVEYTYPE ST on ST.SURVEYTYPE_ID = CST.SURVEYTYPE_ID where CST.CUSTOMER_ID = ?"
					+ (surveyType != null ? " and CST.SURVEYTYPE_ID = ?" : "")
					+ (forStockCount ? " and ST.STOCKTAKE = 'Y'" : "")
					+ (onlyActive ? " and (CST.DATEACTIVE is null or CST.DATEACTIVE <= ?) and (CST.DATEINACTIVE is null or CST.DATEINACTIVE > ?)" : "")
					+ " order by CST.CUSTOMERSURVEYTYPE_ID");
			int index = 1;
			stmt.setLong(index++, customerId);
			if (surveyType != null) {
				stmt.setLong(index++, ((SurveyType) surveyType).getID());
			}
			if (onlyActive) {
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			CustomerSurveyType customerSurveyType = new CustomerSurveyType(rs.getLong(1));
			customerSurveyType.setSurveyType(new SurveyType(rs.getLong(2)));
			customerSurveyType.setSurveyInterval(rs.getInt(3));
			return customerSurveyType;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSurveyType.loadAll");
	}

	public void storeAll(long contractID, ArrayList contracts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSurveyType.storeAll");
	}

	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSurveyType.updateCustomerSurveyTypeDate");
	}
}
