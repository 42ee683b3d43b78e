package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc, long processedBUID, long customerID, long invoicedBUID, long productGroupID, int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize, ArrayList allowedSoilMethods, boolean alsoNotExisting) {
		throw new UnsupportedOperationException("ProductTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
