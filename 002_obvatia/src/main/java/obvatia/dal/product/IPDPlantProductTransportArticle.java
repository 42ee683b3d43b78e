/*
 * Declares the same three operations as the size-level variant but keyed by plant and product
 * only: an existence check, a typed list and a bulk save.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductTransportArticle {

	boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;
	void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException;
}
