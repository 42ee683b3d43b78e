/*
 * Extends the generic persistence delegate for FinishingMethod with queries keyed by customer,
 * product, size and language ids, plus two single-id getters that take no arguments. Results come
 * back as a raw ArrayList, a typed ArrayList or a List, depending on the method.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod> {

	ArrayList getAllFinishingMethodsForConversion(long customerID, String customerField, long productID) throws ServerArchipelException;
	ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long webUserLanguageId) throws ServerArchipelException;
	long getFinishingMethodMinID() throws ServerArchipelException;
	long getFinishingMethodStarID() throws ServerArchipelException;
	/**
	 * The delivery date is a java.sql.Date, not a java.util.Date, and the distribution point and
	 * department ids come before it.
	 */
	ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate, long sizeDefinitionID) throws ServerArchipelException;
	List<FinishingMethod> getFinishingMethodsPerProduct(long customerID, long idProduct, long languageID) throws ServerArchipelException;
	/**
	 * Returns a plain Object, so the caller must know the concrete type before it can use the
	 * result.
	 */
	Object loadProductSizeFMDefined(FinishingMethod fm, long customerID, long prodID, long sizeID) throws ServerArchipelException;
}
