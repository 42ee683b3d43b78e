/*
 * Types the generic persistence delegate for ProductRanking and adds no methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductRanking;
import obvatia.dal.IPersistenceDelegate;

public interface IPDProductRanking extends IPersistenceDelegate<ProductRanking> {

}
