package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link InventoryCategoryProduct}.
 */
public interface IPDInventoryCategoryProduct extends IPersistenceDelegate<InventoryCategoryProduct> {

	/** The inventory categories used for invoicing the customer's clients, those of the customer's country included. */
	Hashtable getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID) throws ServerArchipelException;
}
