package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup> {

	ArrayList getCollectionForCustomer(long p0, long p1, long p2) throws ServerArchipelException;
	ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> p0, long p1, long p2) throws ServerArchipelException;
	ProductGroup getProductGroupForProduct(long p0) throws ServerArchipelException;
}
