/*
 * A pass-through helper that hands invoice-cluster selection criteria to a PDCustomer supplied by
 * the caller.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Loads the customers for the table of an invoice cluster. */
@Repository
public class InvoiceClusterTablePDHelper {

	/** The customers that the criteria (on CUSTOMER) select, by number. */
	public ArrayList getDynamicCollection(SelectionCriteria sc, PDCustomer pdCustomer) throws ServerArchipelException {
		// Holds no delegate of its own, so pdCustomer must be non-null.
		return pdCustomer.getCollection(sc);
	}

}
