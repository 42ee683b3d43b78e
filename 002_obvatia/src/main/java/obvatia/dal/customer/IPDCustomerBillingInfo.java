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

	boolean existsCBIForCustomer(long p0) throws ServerArchipelException;
	boolean existsCustomerWithStatementLayout(long p0) throws ServerArchipelException;
	ArrayList getAllPayByCustomersForComboPerBU(long p0, boolean p1, String p2, String p3) throws ServerArchipelException;
	Address getInvoiceAddress(Connection p0, long p1) throws ServerArchipelException;
	int getSendInvoiceByFromCustomerID(long p0) throws ServerArchipelException;
	DeliveryScheme loadInfo(CustomerBillingInfo p0, boolean p1) throws ServerArchipelException;
	Object loadMinimalInfo(CustomerBillingInfo p0) throws ServerArchipelException;
	void updatePaymentTermForTheCustomerPaidBy(long p0, long p1) throws ServerArchipelException;
	void updateStatementCutOffDate(long p0, Date p1) throws ServerArchipelException;
}
