/*
 * Persistence contract for customer garment dispensers, with only the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerGarmentDispenser extends IPersistenceDelegate<CustomerGarmentDispenser> {


}
