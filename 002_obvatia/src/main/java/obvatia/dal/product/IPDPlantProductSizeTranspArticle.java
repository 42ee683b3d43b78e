/*
 * Declares transport articles per plant, product and size: an existence check, a typed
 * ProductTransportArticle list, and a bulk save of a raw list of lines.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductSizeTranspArticle {

	boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID) throws ServerArchipelException;
	void saveTransportArticlesPerPlantProductSize(ArrayList lines) throws ServerArchipelException;
}
