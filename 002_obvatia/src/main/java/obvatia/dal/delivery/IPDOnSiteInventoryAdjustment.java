/*
 * Persistence delegate for OnSiteInventoryAdjustment with lookups per product list line and date,
 * a per-cost-center invoice query, a bulk store and marking as invoiced.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	/**
	 * Looks up one adjustment for an id and a date.
	 */
	OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDP(long id, Date date) throws ServerArchipelException;

	/**
	 * Stores the whole raw list for one id and returns an Object whose type the caller must know.
	 */
	Object storeAllForProductListPerDistribPoint(ArrayList arrayList, long iD) throws ServerArchipelException;

	/**
	 * The on-site inventory adjustments of the customer's product, size and finishing method at each of the week ends
	 * (Date): one element per cost center and week end, an Object[] of the cost center id (Long), the week end (Date)
	 * and the quantity (Integer).
	 */
	ArrayList getOSIAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList weekEnds)
			throws ServerArchipelException;

	/** The quantity on site of the product list line on the date: the latest adjustment on or before it; 0 when none. */
	int getOnSiteInvQuantityPerPLPC(long plpcID, Date date) throws ServerArchipelException;

	/** Marks the adjustments ({@link OnSiteInventoryAdjustment}) as invoiced by the invoice. */
	void setLinesToInvoiced(ArrayList onSiteInventoryAdjustments, long invoiceHeaderID) throws ServerArchipelException;
}
