/*
 * Extends the generic persistence delegate for WeighingCategory with link and combo lists by
 * SelectionCriteria, an EAN check and a details load.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory> {

	ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * The EAN number, a long, is checked together with the category's own id.
	 */
	boolean isEANNumberUnique(long weighingCategoryID, long eanNumber) throws ServerArchipelException;
	/**
	 * Returns a plain Object, so callers cast the result to the type the implementation builds.
	 */
	Object loadActivityDetails(WeighingCategory weighingCategory) throws ServerArchipelException;
}
