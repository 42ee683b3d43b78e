/*
 * Returns the default phone and fax definition rows for an ID, and the definition ID for a
 * country.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPhoneFaxDefinition {

	ArrayList getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException;
	long getPhoneFaxDefID(long countryID) throws ServerArchipelException;
}
