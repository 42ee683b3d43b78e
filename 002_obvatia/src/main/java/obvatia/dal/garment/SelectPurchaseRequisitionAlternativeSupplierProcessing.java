package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SelectPurchaseRequisitionAlternativeSupplierProcessing {

	public Object selectPurchaseRequisitionAlternativeSupplier(CallbackObject callbackObject, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		throw new UnsupportedOperationException("SelectPurchaseRequisitionAlternativeSupplierProcessing.selectPurchaseRequisitionAlternativeSupplier");
	}
}
