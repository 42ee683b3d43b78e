/*
 * A front end for generating and saving purchase requisitions that delegates the work to
 * PDPurchaseRequisition. Generation can report progress through a callback, and saving picks store
 * or create by the caller's flag.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Service;

/** Makes and saves the purchase requisitions of the stock rooms (PDPurchaseRequisition). */
@Service
public class PurchaseRequisitionProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;

	/**
	 * A requisition for what the grades of the stock definitions of the criteria are short of (reserved less stock,
	 * ordered and open requisitions), from their default suppliers; answers the number made.
	 */
	public Object generatePurchaseRequisitions(CallbackObject callbackObject, SelectionCriteria sc) throws ServerArchipelException {
		int made = pdPurchaseRequisition.generate(sc);
		// The callback is optional. With null the count is only returned; with an object it also
		// receives a message through a progress listener.
		if (callbackObject != null) {
			new ProxyCallbackProgressListener(callbackObject).setMessage(made + " purchase requisitions made");
		}
		// Boxed because the caller receives an Object.
		return Integer.valueOf(made);
	}

	/** Saves a requisition entered by hand: a new one (not an update) is created, else stored; it holds no prices to share. */
	public void saveManualPurchaseRequisition(PurchaseRequisition purchaseRequisition, boolean isUpdate, boolean updatePricesForOtherUsers) throws ServerArchipelException {
		// isUpdate alone decides between store and create.
		if (isUpdate) {
			pdPurchaseRequisition.store(purchaseRequisition);
		} else {
			pdPurchaseRequisition.create(purchaseRequisition);
		}
	}
}
