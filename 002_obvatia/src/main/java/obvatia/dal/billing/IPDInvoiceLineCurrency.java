/*
 * Standalone query of invoice line currencies by selection criteria, as an untyped ArrayList.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDInvoiceLineCurrency {

	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;

}
