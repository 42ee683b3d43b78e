package obvatia.dal.billing;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPLPCInsurancePrice extends IPersistenceDelegate<PLPCInsurancePrice> {



}
