/*
 * Generic persistence for ActivityPerInvoice, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDActivityPerInvoice extends IPersistenceDelegate<ActivityPerInvoice> {



}
