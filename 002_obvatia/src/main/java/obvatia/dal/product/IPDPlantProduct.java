package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProduct {

	void deletePlantProduct(long plantID, long productID) throws ServerArchipelException;
	ArrayList loadAll(SelectionCriteria sc, long customerspecialchargeID) throws ServerArchipelException;
	ArrayList<Product> loadAllProducts(SelectionCriteria sc) throws ServerArchipelException;
	void storeAll(long contractID, ArrayList<PlantProduct> contracts) throws ServerArchipelException;
}
