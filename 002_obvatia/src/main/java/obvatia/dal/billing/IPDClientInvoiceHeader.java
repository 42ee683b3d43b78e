/*
 * Standalone query of client invoice headers by selection criteria and an order column, with an
 * optional route control filter.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDClientInvoiceHeader {

	ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException;

}
