package obvatia.dal.billing;

import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWCPCSpecialCharge extends IPersistenceDelegate<WCPCSpecialCharge> {



}
