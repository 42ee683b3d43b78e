/*
 * Types the generic persistence delegate for Fabric and adds no methods of its own.
 */
package obvatia.dal.product;

import obvatia.bl.product.Fabric;
import obvatia.dal.IPersistenceDelegate;

public interface IPDFabric extends IPersistenceDelegate<Fabric> {

}
