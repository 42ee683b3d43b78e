/*
 * Customer down payment persistence delegate that adds the down payments to invoice for a customer
 * and a down payment date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerDownPayment extends IPersistenceDelegate<CustomerDownPayment> {

	ArrayList<CustomerDownPayment> getCustomerDownPaymentsForInvoice(long customerID, Date downPaymentDate) throws ServerArchipelException;
}
