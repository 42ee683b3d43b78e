/*
 * Persistence for invoice line adjustments, with a create variant that takes a logging flag and
 * returns a long.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineAdjust extends IPersistenceDelegate<InvoiceLineAdjust> {

	long create(InvoiceLineAdjust invoiceLineAdjust, boolean withLog) throws ServerArchipelException;

}
