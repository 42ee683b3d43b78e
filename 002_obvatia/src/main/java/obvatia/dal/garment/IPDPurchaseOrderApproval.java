/*
 * Persistence contract for purchase order approvals, adding a read of approval DTOs chosen by
 * selection criteria.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

public interface IPDPurchaseOrderApproval extends IPersistenceDelegate<PurchaseOrderApproval> {

	List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;
}
