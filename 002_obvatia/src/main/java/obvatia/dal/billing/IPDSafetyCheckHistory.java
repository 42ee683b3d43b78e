/*
 * Generic persistence for SafetyCheckHistory, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSafetyCheckHistory extends IPersistenceDelegate<SafetyCheckHistory> {



}
