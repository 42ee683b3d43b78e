/*
 * Loads all entries for a customer and a special charge.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialChargeTogDef {

	ArrayList loadAll(long customerID, long specialChargeID) throws ServerArchipelException;
}
