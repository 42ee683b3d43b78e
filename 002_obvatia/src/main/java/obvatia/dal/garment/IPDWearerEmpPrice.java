/*
 * Binds IPersistenceDelegate to WearerEmpPrice and adds no methods of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWearerEmpPrice extends IPersistenceDelegate<WearerEmpPrice> {


}
