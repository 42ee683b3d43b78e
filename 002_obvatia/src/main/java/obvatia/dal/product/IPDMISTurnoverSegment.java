/*
 * Declares one untyped query: a raw list for a criteria Object.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMISTurnoverSegment {

	ArrayList getCollection(Object sc) throws ServerArchipelException;
}
