package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductFinishingMethod extends IPersistenceDelegate<ProductFinishingMethod> {

	boolean existsFinMethodSize(long prodID, long fmID) throws ServerArchipelException;
	ArrayList getAllProductFinishingMethods(long productID) throws ServerArchipelException;
	ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, long sizeStarID) throws ServerArchipelException;
	ArrayList loadAll(long customerID) throws ServerArchipelException;
	ArrayList loadAll(long customerID, boolean loadTaxes, boolean p2) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_SizeDefID) throws ServerArchipelException;
	void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException;
	void storeAll(long contractID, ArrayList contracts) throws ServerArchipelException;
}
