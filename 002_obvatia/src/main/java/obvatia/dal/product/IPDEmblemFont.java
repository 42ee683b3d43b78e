/*
 * Types the generic persistence delegate for EmblemFont and adds no methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemFont extends IPersistenceDelegate<EmblemFont> {

}
