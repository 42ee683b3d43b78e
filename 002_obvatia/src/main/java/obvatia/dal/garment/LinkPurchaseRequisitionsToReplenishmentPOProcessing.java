/*
 * Delegates the linking to PDPurchaseRequisition and, when a callback is given, reports the result
 * as a progress message.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.List;

import org.springframework.stereotype.Service;

/** Puts purchase requisitions on the new replenishment purchase order of their stock room (PDPurchaseRequisition). */
@Service
public class LinkPurchaseRequisitionsToReplenishmentPOProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;

	/** Answers the number of requisitions put on a purchase order. */
	public Object linkPurchaseRequisitionsToReplenishmentPO(CallbackObject callbackObject, List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		// The count can be lower than the list size. With 3 of 5 linked, the message reads "3 of 5
		// purchase requisitions put on a purchase order".
		int linked = pdPurchaseRequisition.linkToReplenishmentPurchaseOrder(purchaseRequisitions);
		// Without a callback no message is sent, but the count is still returned.
		if (callbackObject != null) {
			new ProxyCallbackProgressListener(callbackObject).setMessage(linked + " of " + purchaseRequisitions.size() + " purchase requisitions put on a purchase order");
		}
		return Integer.valueOf(linked);
	}
}
