/*
 * Declares persistence for AggSupplierProductSize, adding criteria-based collections and lookups
 * tied to back order lines and manual requests.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAggSupplierProductSize extends IPersistenceDelegate<AggSupplierProductSize> {

	ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;
	/**
	 * These two lookups take a back order id and a supplier id and return a single long rather
	 * than an object.
	 */
	long getAggSupplierProductSizeForBackOrderWOL(long boeID, long supplierID) throws ServerArchipelException;
	long getAggSupplierProductSizeForBackOrderWOLE(long boeID, long supplierID) throws ServerArchipelException;
	/**
	 * Takes the supplier product id together with a laundry product id and a laundry size id, and
	 * returns a List rather than an ArrayList.
	 */
	List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID) throws ServerArchipelException;
	ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException;
}
