/*
 * Binds IPersistenceDelegate to WearerInvPrice and adds no methods of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWearerInvPrice extends IPersistenceDelegate<WearerInvPrice> {


}
