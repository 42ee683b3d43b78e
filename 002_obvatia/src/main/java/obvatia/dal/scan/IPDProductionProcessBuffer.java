/*
 * Declares production process buffer persistence, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.IPersistenceDelegate;

public interface IPDProductionProcessBuffer extends IPersistenceDelegate<ProductionProcessBuffer> {


}
