/*
 * Generic persistence for ARTransactionShadow, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.dal.IPersistenceDelegate;

public interface IPDARTransactionShadow extends IPersistenceDelegate<ARTransactionShadow> {



}
