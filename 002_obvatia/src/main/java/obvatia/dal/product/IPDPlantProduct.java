package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProduct {

	void deletePlantProduct(long p0, long p1) throws ServerArchipelException;
	ArrayList loadAll(SelectionCriteria p0, long p1) throws ServerArchipelException;
	ArrayList<Product> loadAllProducts(SelectionCriteria p0) throws ServerArchipelException;
	void storeAll(long p0, ArrayList<PlantProduct> p1) throws ServerArchipelException;
}
