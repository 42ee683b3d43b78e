/*
 * Binds the generic persistence delegate to PriceIndexHistory, with no extra operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPriceIndexHistory extends IPersistenceDelegate<PriceIndexHistory> {

}
