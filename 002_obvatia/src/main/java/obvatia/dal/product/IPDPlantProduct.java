/*
 * Declares plant-product persistence without the generic delegate: loads by SelectionCriteria, one
 * of them also keyed by plant; storeAll of a typed list for one plant; and deletion of a single
 * plant and product pair.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProduct {

	void deletePlantProduct(long plantID, long productID) throws ServerArchipelException;
	ArrayList loadAll(SelectionCriteria sc, long plantID) throws ServerArchipelException;
	ArrayList<Product> loadAllProducts(SelectionCriteria sc) throws ServerArchipelException;
	void storeAll(long plantID, ArrayList<PlantProduct> plantProducts) throws ServerArchipelException;
}
