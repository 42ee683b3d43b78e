package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductTransportArticle {

	boolean existsMaxCartTransportArticlesPerProduct(long p0) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long p0) throws ServerArchipelException;
	ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long p0, long p1) throws ServerArchipelException;
	void saveTransportArticlesPerProduct(ArrayList p0) throws ServerArchipelException;
}
