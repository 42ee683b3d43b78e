/*
 * Spring repository bean that loads the rows of the customer details table by passing the
 * selection criteria to the customer persistence delegate. The session and module flags are
 * accepted but never used here.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Loads the customers for the customer details table. */
@Repository
public class CustomerTablePDHelper {

	/**
	 * Set through setRowHelper and not read by any method shown here.
	 */
	private CustomerDetailsTableRowHelper rowHelper;

	private IPDCustomer pdCustomer;

	/**
	 * The customers that the criteria select, by number; the module flags choose the table's columns (the row
	 * helper's work), not the customers.
	 */
	public ArrayList dynamicGetCollection(Session session, SelectionCriteria sc, boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO, boolean hasPRINTTRANSPORTLABELSINADV, boolean hasInternalCalc, boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPO) throws ServerArchipelException {
		// Only the criteria reach the delegate, so any per-user limit must already be part of sc;
		// the list is returned as is.
		return pdCustomer.getCollection(sc);
	}

	public void setRowHelper(CustomerDetailsTableRowHelper rowHelper) {
		this.rowHelper = rowHelper;
	}

}
