package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Service;

@Service
public class PurchaseRequisitionProcessing {

	public Object generatePurchaseRequisitions(CallbackObject callbackObject, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseRequisitionProcessing.generatePurchaseRequisitions");
	}

	public void saveManualPurchaseRequisition(PurchaseRequisition purchaseRequisition, boolean isUpdate, boolean updatePricesForOtherUsers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseRequisitionProcessing.saveManualPurchaseRequisition");
	}
}
