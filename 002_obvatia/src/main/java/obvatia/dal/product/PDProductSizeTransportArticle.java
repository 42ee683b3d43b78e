/*
 * Handles transport articles per product size with the shared TransportArticlePDHelper methods on
 * PRODUCTSIZETRANSPORTARTICLE; PDProductTransportArticle also reads its per-size lines through
 * this class.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The transport articles of a product's size (PRODUCTSIZETRANSPORTARTICLE). */
@Repository
public class PDProductSizeTransportArticle extends TransportArticlePDHelper implements IPDProductSizeTransportArticle {

	public PDProductSizeTransportArticle() {
		super("PRODUCTSIZETRANSPORTARTICLE", false, true);
	}

	public boolean existsMaxCartTransportArticlesPerProductSize(long productID, long sizeDefID) throws ServerArchipelException {
		// The first key is always 0 here, and the product and size fill the other two.
		return existsMaxCart(0, productID, sizeDefID);
	}

	public void saveTransportArticlesPerProductSize(ArrayList lines) throws ServerArchipelException {
		save(lines);
	}
}
