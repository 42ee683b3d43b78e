package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.bl.session.Session;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerTablePDHelper {

	private CustomerDetailsTableRowHelper rowHelper;

	public ArrayList dynamicGetCollection(Session session, SelectionCriteria sc, boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO, boolean hasPRINTTRANSPORTLABELSINADV, boolean hasInternalCalc, boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPO) {
		throw new UnsupportedOperationException("CustomerTablePDHelper.dynamicGetCollection");
	}

	public void setRowHelper(CustomerDetailsTableRowHelper rowHelper) {
		this.rowHelper = rowHelper;
	}

}
