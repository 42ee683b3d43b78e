/*
 * Persistence of product OR packs.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.ProductORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ProductORPack}.
 */
public interface IPDProductORPack extends IPersistenceDelegate<ProductORPack> {

	/**
	 * withContents chooses whether the pack's contents are loaded too.
	 */
	void loadInfo(ProductORPack pack, boolean withContents) throws ServerArchipelException;
}
