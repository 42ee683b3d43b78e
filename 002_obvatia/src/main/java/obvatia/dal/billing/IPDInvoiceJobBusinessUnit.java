/*
 * Generic persistence for InvoiceJobBusinessUnit, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.dal.IPersistenceDelegate;

public interface IPDInvoiceJobBusinessUnit extends IPersistenceDelegate<InvoiceJobBusinessUnit> {



}
