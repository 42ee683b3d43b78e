package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class PurchaseOrderProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;

	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize aggSupplierProductSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseOrderProcessing.getAggSupplierOrderingTerm");
	}

	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseOrderProcessing.getAggSupplierPriceTerm");
	}

	/** What the generated purchase order orders beyond its requisitions counts as ordered for its stock room's stock too. */
	public void putGeneratedDiffPurchaseOrderQuantityOnReplenishment(long purchaseOrderID) throws ServerArchipelException {
		pdPurchaseRequisition.putDifferenceOnReplenishment(purchaseOrderID);
	}
}
