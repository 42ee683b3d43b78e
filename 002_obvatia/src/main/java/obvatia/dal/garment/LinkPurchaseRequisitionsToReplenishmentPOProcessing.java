package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LinkPurchaseRequisitionsToReplenishmentPOProcessing {

	public Object linkPurchaseRequisitionsToReplenishmentPO(CallbackObject callbackObject, List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		throw new UnsupportedOperationException("LinkPurchaseRequisitionsToReplenishmentPOProcessing.linkPurchaseRequisitionsToReplenishmentPO");
	}
}
