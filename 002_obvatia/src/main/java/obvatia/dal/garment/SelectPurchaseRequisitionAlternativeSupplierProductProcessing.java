package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class SelectPurchaseRequisitionAlternativeSupplierProductProcessing {

	public Object selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("SelectPurchaseRequisitionAlternativeSupplierProductProcessing.selectPurchaseRequisitionAlternativeSupplierProduct");
	}
}
