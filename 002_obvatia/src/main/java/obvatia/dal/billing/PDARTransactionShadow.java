/*
 * Maps ARTransactionShadow objects to and from rows of the ARTRANSACTIONSHADOW table with JDBC, as
 * a Spring repository built on PersistenceDelegate. The constructor fills the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO strings from the private static SQL builders.
 * create and store both go through createOrStore, which binds the data columns in one fixed order.
 * On create, createOrStore first takes a new table ID and computes the next remit sequence number.
 * getCollection and loadInfo read columns by position. The column lists in the SQL builders, the
 * read order and the bind order must therefore stay in step.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
final public class PDARTransactionShadow extends PersistenceDelegate<ARTransactionShadow>  implements IPDARTransactionShadow {

	/**
	 * The SQL strings are built once per instance here, so a change to any builder takes effect
	 * for every statement that uses the inherited fields.
	 */
	public PDARTransactionShadow() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	// -----------------------------------------------------------------------------------------------------------

	public ArrayList<ARTransactionShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection comes from Transaction and the finally block closes only the result set
		// and statement, so the connection stays open for the surrounding transaction.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransactionShadow> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);

			// When getSQLWhere returns null no filter is added and every row of the table is
			// returned.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Variables are bound only when a where clause was appended, because the base select
			// has no placeholders of its own.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// getFetchSize is only a starting capacity; a value of 0 is valid and the list grows
			// as rows are added.
			al = new ArrayList<ARTransactionShadow>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// index starts at 1 and is bumped to 2 before the reads below, so they begin at
				// BUSINESSUNIT_ID after the ID already taken from column 1.
				int index = 1;

				index++;
				ARTransactionShadow artransactionshadow = new ARTransactionShadow(id);
				artransactionshadow.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				artransactionshadow.setBillToCustomerLink(new CustomerLink(rs.getLong(index++)));
				artransactionshadow.setDelToCustomerLink(new CustomerLink(rs.getLong(index++)));
				artransactionshadow.setArtransactionDate(rs.getDate(index++));
				artransactionshadow.setDebitCredit(rs.getString(index++));
				artransactionshadow.setArtransactionType(new ARTransactionType(rs.getLong(index++)));
				artransactionshadow.setCurrency(new Currency(rs.getLong(index++)));
				artransactionshadow.setAmount(rs.getDouble(index++));
				// getLong returns 0 for SQL NULL, so wasNull is checked to keep a missing route as
				// null instead of a Route with ID 0.
				long routeID = rs.getLong(index++);
				if (rs.wasNull())
					artransactionshadow.setRoute(null);
				else
					artransactionshadow.setRoute(new Route(routeID));
				artransactionshadow.setPaymentType(rs.getInt(index++));
				artransactionshadow.setRemitIdentification(rs.getString(index++));
				artransactionshadow.setRemitIdSequenceNumber(rs.getInt(index++));
				artransactionshadow.setExportTimestamp(rs.getTimestamp(index++));
				// Only the exact string "Y" reads as exported; "N", any other value or NULL reads
				// as false, matching the Y/N written in createOrStore.
				artransactionshadow.setExported("Y".equals(rs.getString(index++)));
				artransactionshadow.setSystemUserID(rs.getLong(index++));
				artransactionshadow.setTimestamp(rs.getTimestamp(index++));

				al.add(artransactionshadow);
			}

		} catch (Exception e) {
			// Any failure, including an SQLException from a bad column index, goes to
			// ExceptionHandlerServer.handle rather than propagating as a checked exception from
			// here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransactionShadow artransactionshadow) throws SQLException {
		ResultSet rs = null;
		int index = 1;

		try {
			// The LOAD statement's only placeholder is the shadow ID, so the caller's object must
			// already carry its ID.
			stmt.setLong(1, artransactionshadow.getID());
			rs = stmt.executeQuery();

			if (!rs.next()) {
				// The SQLException is given ExceptionHandlerServer.NO_DATA_FOUND as its vendor
				// code so that a missing row can be told apart from other SQL failures.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Starting at 2 skips ARTRANSACTIONSHADOW_ID, which the object already holds.
			index = 2;
			artransactionshadow.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			artransactionshadow.setBillToCustomerLink(new CustomerLink(rs.getLong(index++)));
			artransactionshadow.setDelToCustomerLink(new CustomerLink(rs.getLong(index++)));
			artransactionshadow.setArtransactionDate(rs.getDate(index++));
			artransactionshadow.setDebitCredit(rs.getString(index++));
			artransactionshadow.setArtransactionType(new ARTransactionType(rs.getLong(index++)));
			artransactionshadow.setCurrency(new Currency(rs.getLong(index++)));
			artransactionshadow.setAmount(rs.getDouble(index++));
			long routeID = rs.getLong(index++);
			if (rs.wasNull())
				artransactionshadow.setRoute(null);
			else
				artransactionshadow.setRoute(new Route(routeID));
			artransactionshadow.setPaymentType(rs.getInt(index++));
			artransactionshadow.setRemitIdentification(rs.getString(index++));
			artransactionshadow.setRemitIdSequenceNumber(rs.getInt(index++));
			artransactionshadow.setExportTimestamp(rs.getTimestamp(index++));
			artransactionshadow.setExported("Y".equals(rs.getString(index++)));
			artransactionshadow.setSystemUserID(rs.getLong(index++));
			artransactionshadow.setTimestamp(rs.getTimestamp(index++));
		} finally {
			// Only the result set is closed here; the prepared statement was passed in and belongs
			// to the caller.
			DbUtils.close(rs);
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	public void loadDetails(ARTransactionShadow artransactionshadow) throws ServerArchipelException {
	}

	// -----------------------------------------------------------------------------------------------------------

	public long createOrStore(PreparedStatement stmt, ARTransactionShadow artransactionshadow, long sysUserID, boolean createOperation) throws SQLException, ServerArchipelException {
		// id stays 0 on the update path, so store gets 0 back while create gets the newly assigned
		// ID.
		long id = 0L;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as SQLException with the localized
				// msgFail_to_get_nextID message.
				id = getTableNextID("ARTRANSACTIONSHADOW");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			artransactionshadow.setID(id);
			stmt.setLong(1, artransactionshadow.getID());
			// The insert puts the ID at placeholder 1, so index moves to 2 and the data columns
			// take placeholders 2 to 17. The update binds the same data columns at 1 to 16 and the
			// ID last, at 17.
			index++;
			// This runs before REMITIDSEQUENCENUMBER is bound below, so the insert stores the
			// newly computed number rather than whatever the object held.
			setNextRemitIdSequenceNumberOnARTransShadow(artransactionshadow);
		}
		// Business unit, both customer links, transaction type and currency are dereferenced
		// without null checks, so each must be set before create or store.
		stmt.setLong(index++, artransactionshadow.getBusinessUnit().getID());
		stmt.setLong(index++, artransactionshadow.getBillToCustomerLink().getID());
		stmt.setLong(index++, artransactionshadow.getDelToCustomerLink().getID());
		stmt.setDate(index++, artransactionshadow.getArtransactionDate());
		stmt.setString(index++, artransactionshadow.getDebitCredit());
		stmt.setLong(index++, artransactionshadow.getArtransactionType().getID());
		stmt.setLong(index++, artransactionshadow.getCurrency().getID());
		stmt.setDouble(index++, artransactionshadow.getAmount());
		// A missing route is written as SQL NULL of type NUMERIC, which the readers turn back into
		// a null route through wasNull.
		if (artransactionshadow.getRoute() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, artransactionshadow.getRoute().getID());
		}
		stmt.setInt(index++, artransactionshadow.getPaymentType());
		stmt.setString(index++, artransactionshadow.getRemitIdentification());
		stmt.setInt(index++, artransactionshadow.getRemitIdSequenceNumber());
		stmt.setTimestamp(index++, artransactionshadow.getExportTimestamp());
		stmt.setString(index++, artransactionshadow.isExported() ? "Y" : "N");
		// The audit columns take the caller's sysUserID and the current server time, not the
		// values already on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, artransactionshadow.getID());
		}

		int rows = stmt.executeUpdate();

		// Only an update is checked for zero affected rows; an update whose ID matches no row
		// raises the same NO_DATA_FOUND code used by loadInfo.
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		return id;
	}

	private void setNextRemitIdSequenceNumberOnARTransShadow(ARTransactionShadow artransactionshadow) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The maximum is taken over rows that share the business unit, bill-to link,
			// transaction date, debit/credit flag and transaction type of the object being
			// created.
			String sqlStatement = " select max(REMITIDSEQUENCENUMBER)\n" + " from ARTRANSACTIONSHADOW\n" + " where BUSINESSUNIT_ID = ?\n"
					+ " and BILLTOCUSTOMER_LINK_ID = ?\n" + " and ARTRANSACTIONDATE = ?\n" + " and DEBITCREDIT = ?\n" + " and ARTRANSACTIONTYPE_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setLong(index++, artransactionshadow.getBusinessUnit().getID());
			stmt.setLong(index++, artransactionshadow.getBillToCustomerLink().getID());
			stmt.setDate(index++, artransactionshadow.getArtransactionDate());
			stmt.setString(index++, artransactionshadow.getDebitCredit());
			stmt.setLong(index++, artransactionshadow.getArtransactionType().getID());

			rs = stmt.executeQuery();
			// An aggregate query returns one row even when nothing matches; MAX is then NULL,
			// getInt gives 0, and the first number becomes 1. If existing numbers are 1, 2 and 3,
			// the new row gets 4.
			if (rs.next()) {
				int existingRemitIdSequenceNumber = rs.getInt(1);
				existingRemitIdSequenceNumber++;// increment by one the max sequence number that was found
				artransactionshadow.setRemitIdSequenceNumber(existingRemitIdSequenceNumber);
			}

		} catch (Exception e) {
			// A failure here is handed to the handler and the method returns; the finally block
			// still closes the result set and statement.
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	public long create(PreparedStatement stmt, ARTransactionShadow artransactionshadow, long sysUserID) throws SQLException, ServerArchipelException {
		// Creation and update share one binding routine, and only the create flag changes ID
		// handling and the row-count check.
		return createOrStore(stmt, artransactionshadow, sysUserID, true);
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	public void store(PreparedStatement stmt, ARTransactionShadow artransactionshadow, long sysUserID) throws SQLException, ServerArchipelException {
		createOrStore(stmt, artransactionshadow, sysUserID, false);
	}

	// -----------------------------------------------------------------------------------------------------------

	private static String getSQLSelectAll() {
		StringBuilder select = new StringBuilder();
		select.append(" select ARTRANSACTIONSHADOW_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, ROUTE_ID, PAYMENTTYPE, REMITIDENTIFICATION, REMITIDSEQUENCENUMBER, EXPORTTIMESTAMP, EXPORTED, SYSTEMUSER_ID, TIMESTAMP ");
		select.append(" from ARTRANSACTIONSHADOW ");
		// The always-true 0=0 condition lets getCollection append any filter with a leading AND
		// without checking whether a where clause already exists.
		select.append(" where 0=0");

		return select.toString();
	}

	// -------------------------------------------------------------------------------------------------------

	private static String getSQLSelectOneRecord() {

		StringBuilder select = new StringBuilder();
		// The column order here must match the positional reads in loadInfo, which start at
		// BUSINESSUNIT_ID as column 2.
		select.append(" select ARTRANSACTIONSHADOW_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, ROUTE_ID, PAYMENTTYPE, REMITIDENTIFICATION, REMITIDSEQUENCENUMBER, EXPORTTIMESTAMP, EXPORTED, SYSTEMUSER_ID, TIMESTAMP ");
		select.append(" from ARTRANSACTIONSHADOW ");
		select.append(" where ARTRANSACTIONSHADOW_ID = ? ");

		return select.toString();
	}

	// -------------------------------------------------------------------------------------------------------

	private static String getSQLInsert() {
		// getParams is given 17, the number of columns listed; it must change together with the
		// column list and the binds in createOrStore.
		return " insert into ARTRANSACTIONSHADOW " + " (ARTRANSACTIONSHADOW_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, ROUTE_ID, PAYMENTTYPE, REMITIDENTIFICATION, REMITIDSEQUENCENUMBER, EXPORTTIMESTAMP, EXPORTED, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(17) + " )";
	}

	// -------------------------------------------------------------------------------------------------------

	private static String getSQLUpdate() {
		// The ID is the last placeholder, matching the final bind that createOrStore does only
		// when it is not creating.
		return " update ARTRANSACTIONSHADOW " + " set " + " BUSINESSUNIT_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, ARTRANSACTIONDATE = ?, DEBITCREDIT = ?, ARTRANSACTIONTYPE_ID = ?, CURRENCY_ID = ?, AMOUNT = ?, ROUTE_ID = ?, PAYMENTTYPE = ?, REMITIDENTIFICATION = ?, REMITIDSEQUENCENUMBER = ?, EXPORTTIMESTAMP = ?, EXPORTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where ARTRANSACTIONSHADOW_ID = ? ";
	}

	// -------------------------------------------------------------------------------------------------------

	private static String getSQLDelete() {
		return " delete from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ? ";
	}

	// -------------------------------------------------------------------------------------------------------

	private static String getLockAndGetUpdateInfo() {
		// On Oracle, FOR UPDATE locks the selected row. Otherwise the holdlock and rowlock table
		// hints request a row lock held to the end of the transaction. Either way, the returned
		// user and timestamp cannot change under the lock.
		if (isOracleServer())
			return " select SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ? for update ";
		return " select SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTIONSHADOW with (holdlock,rowlock) where ARTRANSACTIONSHADOW_ID = ? ";
	}

}
