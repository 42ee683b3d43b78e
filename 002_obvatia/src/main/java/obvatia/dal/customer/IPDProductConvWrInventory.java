/*
 * Persists ProductConvWrInventory, and checks one product conversion for wearer inventory changes.
 * It also loads that conversion's rows with wearer details, filtered by customer selection,
 * customer, product and start date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConvWrInventory extends IPersistenceDelegate<ProductConvWrInventory> {

	boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException;
	ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerID, long productId, Date startDate) throws ServerArchipelException;
}
