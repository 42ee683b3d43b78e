package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductTransportArticle {

	boolean existsMaxCartTransportArticlesPerPlantProduct(long p0, long p1) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long p0, long p1) throws ServerArchipelException;
	void saveTransportArticlesPerPlantProduct(ArrayList p0) throws ServerArchipelException;
}
