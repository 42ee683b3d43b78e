/*
 * Billing info persistence delegate for customers. It checks whether billing info or a statement
 * layout is in use and lists pay-by customers for a combo within a range of business unit codes.
 * It gives the invoice address and the send-invoice-by setting, and loads the billing row alone or
 * with details. It also updates payment terms and the statement cut-off date.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	boolean existsCBIForCustomer(long customerID) throws ServerArchipelException;
	boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException;
	ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException;
	/**
	 * Unlike the other methods here, it takes a JDBC connection from the caller together with the
	 * customer id.
	 */
	Address getInvoiceAddress(Connection connection, long customerID) throws ServerArchipelException;
	int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException;
	/** Loads the billing info of the customer (its id); with withDetails also what belongs to it beyond its row. */
	void loadInfo(CustomerBillingInfo customerBillingInfo, boolean withDetails) throws ServerArchipelException;
	/** Loads the billing info's own row (payment terms, pay-by customer, finance charge and statement settings). */
	void loadMinimalInfo(CustomerBillingInfo customerBillingInfo) throws ServerArchipelException;
	void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException;
	void updateStatementCutOffDate(long custID, Date cutOffDate) throws ServerArchipelException;
}
