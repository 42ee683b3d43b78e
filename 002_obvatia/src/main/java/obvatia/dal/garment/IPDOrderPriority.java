/*
 * Persistence contract for order priorities, adding a lookup of the default priority for a
 * purchase order category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrderPriority extends IPersistenceDelegate<OrderPriority> {

	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException;
}
