/*
 * Persistence contract for standard locations per size, adding removal of one size from a standard
 * location per product.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStandardLocationPerSize extends IPersistenceDelegate<StandardLocationPerSize> {

	void removeStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException;
}
