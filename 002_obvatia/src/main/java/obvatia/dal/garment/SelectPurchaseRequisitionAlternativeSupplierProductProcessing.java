/*
 * Passes the requisition's id and the chosen supplier product size id to
 * PDPurchaseRequisition.selectSupplierProductSize; nothing is read back and null is always
 * answered.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/** Another supplier product size (and so its supplier) for a purchase requisition not on a purchase order yet. */
@Service
public class SelectPurchaseRequisitionAlternativeSupplierProductProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;

	public Object selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID) throws ServerArchipelException {
		pdPurchaseRequisition.selectSupplierProductSize(purchaseRequisition.getID(), aggSupplierProductSizeID);
		return null;
	}
}
