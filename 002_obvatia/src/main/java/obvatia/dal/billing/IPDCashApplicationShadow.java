/*
 * Generic persistence for CashApplicationShadow, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CashApplicationShadow;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCashApplicationShadow extends IPersistenceDelegate<CashApplicationShadow> {



}
