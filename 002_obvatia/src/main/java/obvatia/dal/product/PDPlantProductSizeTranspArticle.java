/*
 * Exposes the helper's transport-article lookup, check and save for a plant, product and size,
 * passing each call's arguments straight through; the table name and flags handed to the
 * superclass decide what the helper reads and writes.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/** The transport articles of a product's size in a plant (PLANTPRODUCTSIZETRANSPARTICLE). */
@Repository
public class PDPlantProductSizeTranspArticle extends TransportArticlePDHelper implements IPDPlantProductSizeTranspArticle {

	public PDPlantProductSizeTranspArticle() {
		super("PLANTPRODUCTSIZETRANSPARTICLE", true, true);
	}

	/**
	 * The size definition goes to the helper as its third key.
	 */
	public boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID) throws ServerArchipelException {
		return existsMaxCart(plantID, productID, sizeDefID);
	}

	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID)
			throws ServerArchipelException {
		return lines(plantID, productID, sizeID);
	}

	public void saveTransportArticlesPerPlantProductSize(ArrayList lines) throws ServerArchipelException {
		save(lines);
	}
}
