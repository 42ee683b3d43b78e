/*
 * Standalone load of the currency rows of one various invoice line.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineVariousCurrency {

	ArrayList loadAll(long invoiceLineVariousID) throws ServerArchipelException;

}
