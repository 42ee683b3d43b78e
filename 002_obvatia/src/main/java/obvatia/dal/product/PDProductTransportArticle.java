/*
 * Reads and saves product-level transport articles on PRODUCTTRANSPORTARTICLE through the shared
 * TransportArticlePDHelper methods, and answers per-size reads by asking
 * PDProductSizeTransportArticle for that table's lines. Both helpers are called with the same
 * three keys: a leading 0, the product, then the size or 0.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/** The transport articles of a product (PRODUCTTRANSPORTARTICLE); those of its sizes are PDProductSizeTransportArticle's. */
@Repository
public class PDProductTransportArticle extends TransportArticlePDHelper implements IPDProductTransportArticle {

	private PDProductSizeTransportArticle pdProductSizeTransportArticle;

	public PDProductTransportArticle() {
		super("PRODUCTTRANSPORTARTICLE", false, false);
	}

	@Override
	protected boolean isGenericDelegate() {
		return true;
	}

	public boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException {
		// Passes 0 as the size key, while the per-size check passes the size itself.
		return existsMaxCart(0, productID, 0);
	}

	public ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID) throws ServerArchipelException {
		return lines(0, productID, 0);
	}

	public ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException {
		// Reads from the per-size table, so callers of this class get size lines without a second
		// repository.
		return pdProductSizeTransportArticle.lines(0, productID, sizeID);
	}

	public void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException {
		save(lines);
	}
}
