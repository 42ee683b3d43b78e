package obvatia.dal.billing;

import java.sql.Date;
import java.sql.SQLException;

import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader {

	/** Charges the losses of pool items (database procedure); the number of rows it made. */
	int processLossForPoolItems(long plantProcessID) throws SQLException;

	/** Imports or invoices the web sales of the WMU (database procedure); the number of rows it made. */
	int processWmuWebSales(boolean isImportProcess, long plantProcessID) throws SQLException;

	/** Purges the plant's old invoice data (database procedure); the number of rows it removed. */
	int genericPurge(long plantID, long plantProcessID) throws ServerArchipelException;
	/** The end date of the last invoice period invoiced to the customer, or null. */
	public Date getLastCustomerInvoicedBillingDate(long customerID) throws ServerArchipelException;
}
