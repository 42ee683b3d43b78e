/*
 * Persists Language and adds a lookup of the Language tied to one customer ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLanguage extends IPersistenceDelegate<Language> {

	Language getLanguageForCustomer(long custID) throws ServerArchipelException;
}
