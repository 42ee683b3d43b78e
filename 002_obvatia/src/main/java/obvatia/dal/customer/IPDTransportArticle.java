/*
 * Persistence calls for TransportArticle, with a lookup of the default transport article, returned
 * as a plain PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTransportArticle extends IPersistenceDelegate<TransportArticle> {

	PersistentObject getDefaultTransportArticle() throws ServerArchipelException;
}
