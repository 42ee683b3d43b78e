/*
 * Declares transport articles per product: an existence check, a bulk save of a raw list, and
 * typed lists per product and per product size.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductTransportArticle {

	boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID) throws ServerArchipelException;
	/**
	 * Takes the same product id as getTransportArticlesPerProduct, plus a size id.
	 */
	ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException;
	void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException;
}
