/*
 * Extends the generic persistence delegate for ProductFinishingMethod with lists per product, a
 * web lookup by customer, size and language, a removal keyed by both ids, and child storage
 * through storeAll. There are three overloads of loadAll, and only the five-argument form declares
 * its element type.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductFinishingMethod extends IPersistenceDelegate<ProductFinishingMethod> {

	boolean existsFinMethodSize(long productID, long finishingMethodID) throws ServerArchipelException;
	ArrayList getAllProductFinishingMethods(long productID) throws ServerArchipelException;
	/**
	 * sizeStarID is passed next to sizeID, so the caller supplies both a concrete size and the
	 * star size id.
	 */
	ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, long sizeStarID) throws ServerArchipelException;
	ArrayList loadAll(long productID) throws ServerArchipelException;
	/**
	 * Adds flags for active entries and special charges to the product id, and still returns a raw
	 * list.
	 */
	ArrayList loadAll(long productID, boolean onlyActive, boolean withSpecialCharges) throws ServerArchipelException;
	/**
	 * This is the only loadAll overload with a declared element type, StandardDeliveryLine; it
	 * adds a price list customer id and a price list size definition id to the two flags.
	 */
	ArrayList<StandardDeliveryLine> loadAll(long productID, boolean onlyActive, boolean withSpecialCharges, long priceListCustomerID, long priceListSizeDefinitionID) throws ServerArchipelException;
	void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException;
	/**
	 * Takes a parent id and a raw children list, and the element type is left to the
	 * implementation.
	 */
	void storeAll(long parentID, ArrayList children) throws ServerArchipelException;

	/**
	 * The special charges (SpecialCharge with its id) tied to the product and finishing method for
	 * the charge type; the charges per delivered piece only when asked for.
	 */
	ArrayList loadRelatedSpecialCharges(long productID, long finishingMethodID, int chargeType, boolean perDeliveredPiece) throws ServerArchipelException;

	/** Every special charge of the charge type related to the product and finishing method, whether per delivered piece or not. */
	ArrayList loadRelatedSpecialCharges(long productID, long finishingMethodID, int chargeType) throws ServerArchipelException;
}
