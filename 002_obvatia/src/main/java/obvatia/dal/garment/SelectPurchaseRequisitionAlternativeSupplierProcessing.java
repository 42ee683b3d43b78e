/*
 * Moves the given purchase requisitions to another supplier through
 * PDPurchaseRequisition.selectSupplier. It then reports the count and the supplier id to the
 * caller's progress listener when a callback is given.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.List;

import org.springframework.stereotype.Service;

/** Another supplier for purchase requisitions not on a purchase order yet. */
@Service
public class SelectPurchaseRequisitionAlternativeSupplierProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;

	public Object selectPurchaseRequisitionAlternativeSupplier(CallbackObject callbackObject, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		pdPurchaseRequisition.selectSupplier(purchaseRequisitions, supplier.getID());
		// Without a callback the change is still made but no message is sent; the method always
		// answers null.
		if (callbackObject != null) {
			new ProxyCallbackProgressListener(callbackObject).setMessage(purchaseRequisitions.size() + " purchase requisitions to supplier " + supplier.getID());
		}
		return null;
	}
}
