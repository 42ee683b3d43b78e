/*
 * Stores a list of customer weight discount lines in one call.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerWeightDiscount {

	void storeAllCustomerWeightDiscounts(ArrayList lines) throws ServerArchipelException;
}
