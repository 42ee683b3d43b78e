/*
 * Types the generic persistence delegate for WebOrder and adds no methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.WebOrder;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWebOrder extends IPersistenceDelegate<WebOrder> {

}
