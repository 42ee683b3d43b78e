/*
 * Declares a waste-site collection query that takes untyped criteria and extends no delegate.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWasteSite {

	ArrayList getCollection(Object sc) throws ServerArchipelException;
}
