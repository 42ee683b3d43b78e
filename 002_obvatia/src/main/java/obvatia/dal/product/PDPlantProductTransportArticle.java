/*
 * Exposes the helper's transport-article lookup, check and save for a plant and product on
 * PLANTPRODUCTTRANSPORTARTICLE; each method passes its arguments straight through.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/** The transport articles of a product in a plant (PLANTPRODUCTTRANSPORTARTICLE). */
@Repository
public class PDPlantProductTransportArticle extends TransportArticlePDHelper implements IPDPlantProductTransportArticle {

	public PDPlantProductTransportArticle() {
		super("PLANTPRODUCTTRANSPORTARTICLE", true, false);
	}

	public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
		// 0 is passed as the size, where PDPlantProductSizeTranspArticle passes a size definition.
		return existsMaxCart(plantID, productID, 0);
	}

	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
		return lines(plantID, productID, 0);
	}

	public void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException {
		save(lines);
	}
}
