/*
 * Answers supplier terms for purchase ordering and passes generated order differences on to
 * replenishment, delegating all the work to the injected persistence objects. The price lookup
 * derives a supplier id from the order line's header before asking for the active terms of the
 * line's product and size.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * A thin service over the price terms, ordering terms and purchase requisition persistence; its
 * only fields are those three references.
 */
@Service
public class PurchaseOrderProcessing {

	private PDPurchaseRequisition pdPurchaseRequisition;
	private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
	private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;

	/** The active ordering terms that the supplier product size takes (at the level it names); null when none. */
	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize aggSupplierProductSize) throws ServerArchipelException {
		return pdAggSupplierOrderingTerms.getActiveOrderingTermsForSupplierProductSize(aggSupplierProductSize.getID());
	}

	/**
	 * The active price terms of the supplier product size that supplies the line's product and size (of the order's
	 * supplier, where the line carries its order with one); null when none.
	 */
	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		PurchaseOrderHeader header = purchaseOrderLine.getPurchaseOrderHeader();
		// Without a header, or without a supplier on it, -1 is passed as the supplier id. The
		// line's product and size must be set.
		long supplierID = header != null && header.getSupplier() != null ? header.getSupplier().getID() : -1L;
		return pdAggSupplierPriceTerms.getActivePriceTermsForProductSize(purchaseOrderLine.getProduct().getID(),
				purchaseOrderLine.getSizeDefinition().getID(), supplierID);
	}

	/** What the generated purchase order orders beyond its requisitions counts as ordered for its stock room's stock too. */
	public void putGeneratedDiffPurchaseOrderQuantityOnReplenishment(long purchaseOrderID) throws ServerArchipelException {
		// Delegates entirely to PDPurchaseRequisition.putDifferenceOnReplenishment with the
		// order's id.
		pdPurchaseRequisition.putDifferenceOnReplenishment(purchaseOrderID);
	}
}
