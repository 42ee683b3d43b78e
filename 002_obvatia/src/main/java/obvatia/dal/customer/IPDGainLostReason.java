/*
 * Binds the generic persistence delegate to GainLostReason, adding no operations of its own.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {

}
