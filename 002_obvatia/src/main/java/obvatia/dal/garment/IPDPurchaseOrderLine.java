/*
 * Persistence contract for purchase order lines, adding a check for lines not yet completed on a
 * header and a uniqueness check for one line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDPurchaseOrderLine extends IPersistenceDelegate<PurchaseOrderLine> {

	boolean existsLinesNotCompleted(long purchaseOrderHeaderID) throws ServerArchipelException;

	/**
	 * Internal and ordinary purchase orders have separate check-in reads, and both take
	 * showIncomplete and return DTOPurchaseOrderLine lists.
	 */
	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;

	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;

	boolean isPOlineUnique(long lineID) throws ServerArchipelException;
}
