package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	boolean existsCBIForCustomer(long customerID) throws ServerArchipelException;
	boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException;
	ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException;
	Address getInvoiceAddress(Connection connection, long customerID) throws ServerArchipelException;
	int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException;
	DeliveryScheme loadInfo(CustomerBillingInfo pgpc, boolean po) throws ServerArchipelException;
	Object loadMinimalInfo(CustomerBillingInfo customerBillingInfo) throws ServerArchipelException;
	void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException;
	void updateStatementCutOffDate(long custID, Date cutOffDate) throws ServerArchipelException;
}
