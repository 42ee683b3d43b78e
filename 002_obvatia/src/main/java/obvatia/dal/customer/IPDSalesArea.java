/*
 * Persistence calls for SalesArea; it adds nothing to the inherited IPersistenceDelegate methods.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSalesArea extends IPersistenceDelegate<SalesArea> {

}
