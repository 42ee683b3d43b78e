/*
 * Feeds the products-in-service grid. initialize stores the price and rental-quantity flags on the
 * bean, and dynamicGetCollection, which must be called after it, reads them to decide whether to
 * reload the lines with prices.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * The products-in-service grid of a customer (ContractMgr.getProductsInServiceDataContainer): the lines of its product
 * list that the criteria select, with their prices when asked. initialize gives the flags of the grid that follows.
 */
@Repository
public class ProductInServiceTableHelper {

	private IPDProductListPerCustomer pdProductListPerCustomer;
	/**
	 * Both flags start false and keep the last initialize values for every later call on this
	 * bean.
	 */
	private boolean loadPrices;
	private boolean loadRentalQuantity;

	/** The product-list lines of the criteria; with loadPrices each with its prices (those of the lines' customer, the criteria naming one). */
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList lines = pdProductListPerCustomer.getCollection(sc);
		if (!loadPrices || lines.isEmpty()) {
			return lines;
		}
		// The customer comes from the first line, which is why an empty list returns early. The
		// priced query replaces the first result rather than merging with it.
		return pdProductListPerCustomer.getCollection(sc, ((ProductListPerCustomer) lines.get(0)).getCustomerID(), false, true, loadRentalQuantity, false);
	}

	/** The flags of the grid that follows: prices and rental quantities with its lines; the row helper and record-on-site shape the rows that the client makes. */
	public void initialize(ProductsInServiceTableRowHelper tableRowHelper, boolean loadPrices, boolean loadRentalQuantity, boolean recordOnSite) {
		this.loadPrices = loadPrices;
		this.loadRentalQuantity = loadRentalQuantity;
	}

}
