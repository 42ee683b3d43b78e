/*
 * Persistence of alternative products for a pack contents line.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PackContentsAlternative}.
 */
public interface IPDPackContentsAlternative extends IPersistenceDelegate<PackContentsAlternative> {

	/**
	 * Answers whether the pack contents line has alternatives.
	 */
	boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException;
}
