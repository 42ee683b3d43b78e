/*
 * Declares the persistence calls for ResidualValueScheme and adds one report query that takes
 * selection criteria and a customer id and returns an untyped list.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {

	ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException;
}
