/*
 * Fetches a customer's product-list lines by handing the selection criteria, customer id, load
 * flags and date straight to the supplied delegate and returning its list unchanged, with no state
 * kept between calls.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Loads the product list of a customer for a grid that shows a chosen column. */
@Repository
public class ProductListPerCustomerPDHelper {

	/**
	 * The customer's product-list lines for the grid, as the delegate loads them; the session, visible column and row
	 * helper shape the grid's rows (the row helper reads the visible column from each line), not which lines come.
	 */
	public ArrayList getCollection(Session session, SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
			boolean loadFixedQuantity, Date date, boolean loadFixedQuantityPerDate, String visibleColumn, PDProductListPerCustomer pdProductListPerCustomer,
			ITableRowHelper tableRowHelper) throws ServerArchipelException {
		// The delegate's list is returned as is, with no filtering or copying here, and any
		// ServerArchipelException it throws reaches the caller unchanged.
		return pdProductListPerCustomer.getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, date, loadFixedQuantityPerDate);
	}

}
