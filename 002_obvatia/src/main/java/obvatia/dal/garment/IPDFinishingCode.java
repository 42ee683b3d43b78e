/*
 * Persistence contract for finishing codes, with only the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;
import obvatia.dal.IPersistenceDelegate;

public interface IPDFinishingCode extends IPersistenceDelegate<FinishingCode> {


}
