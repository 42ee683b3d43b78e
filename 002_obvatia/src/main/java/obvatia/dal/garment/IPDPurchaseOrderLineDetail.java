/*
 * Data access for purchase order line details, with only the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPurchaseOrderLineDetail extends IPersistenceDelegate<PurchaseOrderLineDetail> {


}
