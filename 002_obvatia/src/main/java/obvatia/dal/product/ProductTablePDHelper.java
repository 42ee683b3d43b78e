/*
 * Thin bridge for the search-field products grid: dynamicGetCollectionForSearchField passes its
 * arguments unchanged to the product delegate's getCollectionForSearchField.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The products grid of the search field: the products that the search field offers (PDProduct.getCollectionForSearchField). */
@Repository
public class ProductTablePDHelper {

	private IPDProduct pdProduct;

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc, long processedBUID, long customerID, long invoicedBUID, long productGroupID, int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize, ArrayList allowedSoilMethods, boolean alsoNotExisting) throws ServerArchipelException {
		// The first argument is always null here; all the filters after it keep the order they
		// have in this method.
		return pdProduct.getCollectionForSearchField(null, sc, processedBUID, customerID, invoicedBUID, productGroupID, productType, orderByCondition,
				allowedTypesOfMerchandize, allowedSoilMethods, alsoNotExisting);
	}

}
