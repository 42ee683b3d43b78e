/*
 * Generic persistence for CostCenterHistInvData, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCostCenterHistInvData extends IPersistenceDelegate<CostCenterHistInvData> {



}
