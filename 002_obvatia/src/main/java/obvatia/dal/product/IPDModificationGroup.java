/*
 * Declares a single void load that takes the ModificationGroup to work on.
 */
package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.exceptions.ServerArchipelException;

public interface IPDModificationGroup {

	void load(ModificationGroup obj) throws ServerArchipelException;
}
