/*
 * Types the generic persistence delegate for WebOrderLine and adds no methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.WebOrderLine;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWebOrderLine extends IPersistenceDelegate<WebOrderLine> {

}
