/*
 * Loads a customer's transport articles, gives the default one for an id, and checks whether any
 * of a list exists for a consumption point.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.TransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerTransportArticle {

	boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException;
	TransportArticle getDefaultCustomerTransportArticle(long customerID, long taID) throws ServerArchipelException;
	ArrayList loadAll(long customerID) throws ServerArchipelException;
}
