/*
 * Looks up postal code rows for a postal code String within one country ID.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPostalCode {

	ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException;
}
