package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Service;

@Service
public class PurchaseRequisitionProcessing {

	public Object generatePurchaseRequisitions(CallbackObject callbackObject, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseRequisitionProcessing.generatePurchaseRequisitions is not written yet");
	}

	public void saveManualPurchaseRequisition(PurchaseRequisition purchaseRequisition, boolean flag, boolean flag2) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseRequisitionProcessing.saveManualPurchaseRequisition is not written yet");
	}
}
