/*
 * Extends the generic persistence delegate for SupplierProduct with collections by
 * SelectionCriteria, a web lookup by product, a transport cost percentage returned as an int, and
 * two dated lookups of a supplier product with its price.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct> {

	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Returns the general PersistentObject type, so the caller casts the result to reach the
	 * product and price.
	 */
	PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException;
	SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException;
	ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException;
	int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Adds a finishing method and a currency to the ids and date taken by
	 * getSupplierProductAndPriceForDate, and returns a typed SupplierProduct.
	 */
	SupplierProduct getSupplierProductForPurchasePrice(long supplierID, long productID, long sizeDefinitionID, long finishingMethodID, long currencyID, Date date) throws ServerArchipelException;
}
