/*
 * Declares lookups of alternative sizes by size definition id: two raw lists, one also keyed by
 * product id, and a boolean check of one size id against another.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAlternativeSizeDefinition {

	ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException;
	ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException;
	boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck) throws ServerArchipelException;
}
