/*
 * Fetches the other-currency amounts of one various-charge invoice line. It filters
 * INVOICELINEVARIOUSCURRENCY on the line's id and leaves the query and the row mapping to
 * PDInvoiceLineCurrency.read, passing it the table name.
 */
package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The amounts of various-charge invoice lines in other currencies (INVOICELINEVARIOUSCURRENCY). */
@Repository
public class PDInvoiceLineVariousCurrency implements IPDInvoiceLineVariousCurrency {

	@Override
	public ArrayList loadAll(long invoiceLineVariousID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("INVOICELINEVARIOUS_ID", SelectionCriteria.EQUAL, invoiceLineVariousID, SelectionCriteria.AND);
		return PDInvoiceLineCurrency.read("INVOICELINEVARIOUSCURRENCY", sc);
	}
}
