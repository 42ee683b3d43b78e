/*
 * Binds the generic persistence delegate to FreeOfChargeAdjustment without adding operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.IPersistenceDelegate;

public interface IPDFreeOfChargeAdjustment extends IPersistenceDelegate<FreeOfChargeAdjustment> {

}
