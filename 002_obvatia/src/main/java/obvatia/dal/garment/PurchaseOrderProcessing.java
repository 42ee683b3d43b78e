package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class PurchaseOrderProcessing {

	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize aggSupplierProductSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseOrderProcessing.getAggSupplierOrderingTerm");
	}

	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseOrderProcessing.getAggSupplierPriceTerm");
	}

	public void putGeneratedDiffPurchaseOrderQuantityOnReplenishment(long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("PurchaseOrderProcessing.putGeneratedDiffPurchaseOrderQuantityOnReplenishment");
	}
}
