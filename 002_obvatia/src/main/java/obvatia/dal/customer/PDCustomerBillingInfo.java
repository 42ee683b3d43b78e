/*
 * Persists one CustomerBillingInfo per customer in CUSTOMERBILLINGINFO, keyed by the customer's
 * id, through the PersistenceDelegate hooks create, store and loadInfo, which receive statements
 * prepared from the CREATE, STORE and LOAD strings set in the constructor. bind fills the 13
 * shared columns for both insert and update. read maps the SELECT columns back, including a
 * computed pay-by customer type that SELECT derives with a subquery and two bound values. The
 * other methods run their own queries and updates for pay-by lookups, invoice delivery flags,
 * statement layouts, invoice addresses and statement cut-off dates.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The billing info of a customer (table CUSTOMERBILLINGINFO, keyed by CUSTOMER_ID): its payment terms, the customer
 * it is paid by, and its finance charge and statement settings.
 */
@Repository
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo {

	/**
	 * The two placeholders inside the CASE come before any WHERE placeholder, so every use of
	 * SELECT binds PAYS_FOR_OTHERS and PAYS_FOR_NONE first. The subquery asks whether another
	 * customer's row names this customer as PAYBYCUSTOMER_ID; a customer paying for itself does
	 * not count. SENDINVOICEBYEMAIL and SENDINVOICEBYFAX are not selected, so read does not set
	 * those flags.
	 */
	private static final String SELECT = "select CUSTOMER_ID, PAYMENTTERMS_ID, PAYBYCUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON, STATEMENTPERCUSTOMER,"
			+ " CONSOLIDATEDINVOICE, SPECSTATEMENTHANDLINGPRICE, STATEMENTCUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP, CASE WHEN EXISTS (SELECT 1 FROM CUSTOMERBILLINGINFO P"
			+ " WHERE P.PAYBYCUSTOMER_ID = CUSTOMERBILLINGINFO.CUSTOMER_ID AND P.CUSTOMER_ID <> CUSTOMERBILLINGINFO.CUSTOMER_ID) THEN ? ELSE ? END from CUSTOMERBILLINGINFO";

	/** The pay-by customer type (bound into SELECT) of a customer that other customers are paid by. */
	private static final int PAYS_FOR_OTHERS = 1;

	/** The pay-by customer type (bound into SELECT) of a customer that no other customer is paid by. */
	private static final int PAYS_FOR_NONE = 0;

	public PDCustomerBillingInfo() {
		// CREATE and STORE list the same 13 columns in the order bind writes them; STORE adds the
		// key as a 14th placeholder.
		CREATE = "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, PAYBYCUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON, STATEMENTPERCUSTOMER,"
				+ " CONSOLIDATEDINVOICE, SPECSTATEMENTHANDLINGPRICE, STATEMENTCUTOFFDATE, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(13) + ")";
		STORE = "update CUSTOMERBILLINGINFO set CUSTOMER_ID = ?, PAYMENTTERMS_ID = ?, PAYBYCUSTOMER_ID = ?, FINANCECHARGEDAYS = ?, FINANCECHARGEPUTON = ?,"
				+ " STATEMENTPERCUSTOMER = ?, CONSOLIDATEDINVOICE = ?, SPECSTATEMENTHANDLINGPRICE = ?, STATEMENTCUTOFFDATE = ?, SENDINVOICEBYEMAIL = ?,"
				+ " SENDINVOICEBYFAX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
		LOAD = SELECT + " where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?";
	}

	/** Binds the row (keyed by the customer's id), SYSTEMUSER_ID and TIMESTAMP from 1 on; returns the index after them. */
	private static int bind(PreparedStatement stmt, CustomerBillingInfo info, long sysUserID) throws SQLException {
		// Example: the 13 values go to indexes 1 to 13 and 14 is returned, which store uses for
		// the WHERE key and create ignores.
		int index = 1;
		// The row's id is the customer's id, so CUSTOMER_ID is both a written column and the key.
		stmt.setLong(index++, info.getID());
		// Missing payment terms or a missing pay-by customer are written as SQL NULL, which read
		// turns back into null.
		if (info.getPaymentTerms() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, info.getPaymentTerms().getID());
		}
		if (info.getPayByCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, info.getPayByCustomer().getID());
		}
		stmt.setInt(index++, info.getFinanceChargeDays());
		stmt.setInt(index++, info.getFinanceChargePutOn());
		// Booleans are stored as "Y" or "N"; read counts anything but "Y", NULL included, as
		// false.
		stmt.setString(index++, info.isStatementPerCustomer() ? "Y" : "N");
		stmt.setString(index++, info.isConsolidatedInvoice() ? "Y" : "N");
		stmt.setString(index++, info.isSpecStatementHandlingPrice() ? "Y" : "N");
		stmt.setDate(index++, info.getStatementCutOffDate());
		stmt.setString(index++, info.isSendInvoiceByEmail() ? "Y" : "N");
		stmt.setString(index++, info.isSendInvoiceByFax() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the time of this write, not a value held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/** Reads the columns of SELECT after CUSTOMER_ID; the pay-by customer type is 1 when other customers are paid by this one, else 0. */
	private static void read(ResultSet rs, CustomerBillingInfo customerBillingInfo) throws SQLException {
		// Column numbers follow SELECT: 1 is CUSTOMER_ID, which the caller reads, and 12 is the
		// CASE result, 1 or 0.
		long paymentTermsID = rs.getLong(2);
		// wasNull is checked right after each getLong, since a NULL id reads as 0.
		customerBillingInfo.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
		long payByCustomerID = rs.getLong(3);
		customerBillingInfo.setPayByCustomer(rs.wasNull() ? null : new Customer(payByCustomerID));
		customerBillingInfo.setFinanceChargeDays(rs.getInt(4));
		customerBillingInfo.setFinanceChargePutOn(rs.getInt(5));
		customerBillingInfo.setStatementPerCustomer("Y".equals(rs.getString(6)));
		customerBillingInfo.setConsolidatedInvoice("Y".equals(rs.getString(7)));
		customerBillingInfo.setSpecStatementHandlingPrice("Y".equals(rs.getString(8)));
		customerBillingInfo.setStatementCutOffDate(rs.getDate(9));
		customerBillingInfo.setSystemUserID(rs.getLong(10));
		customerBillingInfo.setTimestamp(rs.getTimestamp(11));
		customerBillingInfo.setPayByCustomerType(rs.getInt(12));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo, long sysUserID) throws Exception {
		bind(stmt, customerBillingInfo, sysUserID);
		stmt.executeUpdate();
		return customerBillingInfo.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo, long sysUserID) throws Exception {
		// bind returns 14, the index of the WHERE placeholder of STORE.
		stmt.setLong(bind(stmt, customerBillingInfo, sysUserID), customerBillingInfo.getID());
		// Zero rows updated means there is no row for this customer; it is raised as an
		// SQLException carrying the NO_DATA_FOUND code instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo) throws Exception {
		ResultSet rs = null;
		try {
			// Indexes 1 and 2 are the CASE placeholders of SELECT, and 3 is the CUSTOMER_ID of
			// LOAD's WHERE.
			stmt.setInt(1, PAYS_FOR_OTHERS);
			stmt.setInt(2, PAYS_FOR_NONE);
			stmt.setLong(3, customerBillingInfo.getID());
			rs = stmt.executeQuery();
			// Only the first row is read; CUSTOMER_ID is the key, so at most one is expected.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, customerBillingInfo);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	/** The billing infos that the criteria select, by customer. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each row's id comes from column 1 and the rest from read; the two type values are passed
		// for the CASE placeholders of SELECT.
		return selectObjects(SELECT, null, sc, " order by CUSTOMER_ID", rs -> {
			CustomerBillingInfo customerBillingInfo = new CustomerBillingInfo(rs.getLong(1));
			read(rs, customerBillingInfo);
			return customerBillingInfo;
		}, PAYS_FOR_OTHERS, PAYS_FOR_NONE);
	}

	public void loadInfo(CustomerBillingInfo customerBillingInfo, boolean withDetails) throws ServerArchipelException {
		// loadDetails runs only after the plain load has succeeded, so the row must exist first.
		loadInfo(customerBillingInfo);
		if (withDetails) {
			loadDetails(customerBillingInfo);
		}
	}

	public void loadMinimalInfo(CustomerBillingInfo customerBillingInfo) throws ServerArchipelException {
		loadInfo(customerBillingInfo);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return selectValue("select 1 from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", customerID) != null;
	}

	/** Whether a customer's statements are printed with the layout. */
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CUSTOMERBILLINGINFO where STATEMENTLAYOUT_ID = ?");
			stmt.setLong(1, fromLayoutID);
			rs = stmt.executeQuery();
			// A count above 0 means at least one row uses the layout; an SQLException goes to the
			// handler and, if the handler returns, the result is false.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The customers that pay for customers (PAYBYCUSTOMER_ID) whose default business unit's code lies from minBUCode to
	 * maxBUCode (a null bound left open), each once with its number and name, by number; where customerID is above 0
	 * only the one that pays for that customer. The list takes no other form when sendPayByList is set.
	 */
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>();
			// Values are added in the same order as the optional conditions are appended to the
			// SQL below, so each value meets its placeholder, and a skipped condition adds no
			// value. Example: customerID 0 with only maxBUCode given binds one value, to BU.CODE
			// <= ?.
			if (customerID > 0) {
				values.add(customerID);
			}
			if (minBUCode != null) {
				values.add(minBUCode);
			}
			if (maxBUCode != null) {
				values.add(maxBUCode);
			}
			// The payer P is joined through CBI.PAYBYCUSTOMER_ID, while the business unit filter
			// applies to C, the customer being paid for. distinct keeps each payer once however
			// many customers it pays for.
			stmt = prepare("select distinct P.CUSTOMER_ID, P.CUSTOMERNUMBER, P.NAME from CUSTOMERBILLINGINFO CBI, CUSTOMER C, BUSINESSUNIT BU, CUSTOMER P"
					+ " where C.CUSTOMER_ID = CBI.CUSTOMER_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and P.CUSTOMER_ID = CBI.PAYBYCUSTOMER_ID"
					+ (customerID > 0 ? " and C.CUSTOMER_ID = ?" : "") + (minBUCode != null ? " and BU.CODE >= ?" : "") + (maxBUCode != null ? " and BU.CODE <= ?" : "")
					+ " order by P.CUSTOMERNUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				customers.add(customer);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customers;
	}

	/** The customer's invoice address (its id); null when it has none. */
	public Address getInvoiceAddress(Connection connection, long customerID) throws ServerArchipelException {
		// -1 marks no address, as the comparison below treats it.
		long addressID = selectLong("select INVOICEADDRESS_ID from CUSTOMER where CUSTOMER_ID = ?", -1L, customerID);
		return addressID == -1L ? null : new Address(addressID);
	}

	public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException {
		ArrayList<Object[]> flags = queryRows("select SENDINVOICEBYEMAIL, SENDINVOICEBYFAX from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", custID);
		// No billing row for the customer gives 0, the same as neither flag set; when both flags
		// are "Y" e-mail wins and 1 is returned.
		if (flags.isEmpty()) {
			return 0;
		}
		// 1: by e-mail, 2: by fax, 0: by neither
		return "Y".equals(flags.get(0)[0]) ? 1 : "Y".equals(flags.get(0)[1]) ? 2 : 0;
	}

	public void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException {
		// Changes the rows of all customers that customerID pays for, not that customer's own row
		// unless it pays for itself.
		update("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = ? where PAYBYCUSTOMER_ID = ?", paymentTermsID, customerID);
	}

	public void updateStatementCutOffDate(long custID, Date cutOffDate) throws ServerArchipelException {
		update("update CUSTOMERBILLINGINFO set STATEMENTCUTOFFDATE = ? where CUSTOMER_ID = ?", cutOffDate, custID);
	}
}
