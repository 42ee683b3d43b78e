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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The billing info of a customer (table CUSTOMERBILLINGINFO, keyed by CUSTOMER_ID): its payment terms, the customer
 * it is paid by, and its finance charge and statement settings.
 */
@Repository
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo {

	public PDCustomerBillingInfo() {
		LOAD = "select CUSTOMER_ID, PAYMENTTERMS_ID, PAYBYCUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON, STATEMENTPERCUSTOMER, CONSOLIDATEDINVOICE,"
				+ " SPECSTATEMENTHANDLINGPRICE, STATEMENTCUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.create");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingInfo customerBillingInfo) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerBillingInfo.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long paymentTermsID = rs.getLong(2);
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
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.getCollection");
	}

	public void loadInfo(CustomerBillingInfo customerBillingInfo, boolean withDetails) throws ServerArchipelException {
		loadInfo(customerBillingInfo);
		if (withDetails) {
			loadDetails(customerBillingInfo);
		}
	}

	public void loadMinimalInfo(CustomerBillingInfo customerBillingInfo) throws ServerArchipelException {
		loadInfo(customerBillingInfo);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.existsCBIForCustomer");
	}

	/** Whether a customer's statements are printed with the layout. */
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CUSTOMERBILLINGINFO where STATEMENTLAYOUT_ID = ?");
			stmt.setLong(1, fromLayoutID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.getAllPayByCustomersForComboPerBU");
	}

	public Address getInvoiceAddress(Connection connection, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.getInvoiceAddress");
	}

	public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.getSendInvoiceByFromCustomerID");
	}

	public void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.updatePaymentTermForTheCustomerPaidBy");
	}

	public void updateStatementCutOffDate(long custID, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingInfo.updateStatementCutOffDate");
	}
}
