/*
 * Extends the generic persistence delegate for Supplier with combo lists, stock room lookups, a
 * supplier found by location code, and the external suppliers that have supplier products linked
 * to a laundry product and size in a stock room.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplier extends IPersistenceDelegate<Supplier> {

	ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
	List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) throws ServerArchipelException;
	Supplier getInternalSupplierForStockroomCode(String locationCode) throws ServerArchipelException;
	/**
	 * relatedType is a bare int whose values the implementation defines, and the result is a raw
	 * list.
	 */
	ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int relatedType) throws ServerArchipelException;
	/**
	 * Returns a StockRoomSupplier from the garment package, not a Supplier.
	 */
	StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;
	ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException;
}
