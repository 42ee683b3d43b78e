package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoice headers of a customer's clients. Nothing in the code says what such a header holds (no class, no table,
 * no caller of BillingService.getAllClientInvoiceHeaders): its one method throws.
 */
@Repository
public class PDClientInvoiceHeader implements IPDClientInvoiceHeader {

	public ArrayList getCollection(SelectionCriteria sc, String orderBy, boolean withLines) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientInvoiceHeader.getCollection");
	}
}
