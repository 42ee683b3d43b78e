/*
 * Persistence for customer billing comments, adding a read of a customer's invoice comment as
 * plain text.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBillingComment extends IPersistenceDelegate<CustomerBillingComment> {

	String loadInvoiceComment(long customerID) throws ServerArchipelException;

}
