package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductSizeTranspArticle {

	boolean existsMaxCartTransportArticlesPerPlantProductSize(long p0, long p1, long p2) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long p0, long p1, long p2) throws ServerArchipelException;
	void saveTransportArticlesPerPlantProductSize(ArrayList p0) throws ServerArchipelException;
}
