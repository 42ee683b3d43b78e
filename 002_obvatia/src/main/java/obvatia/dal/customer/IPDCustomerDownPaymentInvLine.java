package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link CustomerDownPaymentInvLine}: the
 * invoice line that charged a customer's down payment, and the line that credits it again on a later invoice.
 */
public interface IPDCustomerDownPaymentInvLine extends IPersistenceDelegate<CustomerDownPaymentInvLine> {

	/** The customer's invoiced down payments up to the end date that no invoice has credited yet. */
	ArrayList<CustomerDownPaymentInvLine> getLinesToInvoice(long customerID, Date endDate) throws ServerArchipelException;

	/**
	 * Stores the lines of the invoice: for a down payment invoice each line is created with the line that charged it
	 * (and its down payment is marked invoiced); otherwise the crediting line is stored on the line.
	 */
	void setLinesToInvoiced(ArrayList<CustomerDownPaymentInvLine> downPaymentInvLines, boolean downPaymentInvoice)
			throws ServerArchipelException;
}
