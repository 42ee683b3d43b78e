package obvatia.dal.ors;

import obvatia.bl.ors.ProductORPack;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ProductORPack}.
 */
public interface IPDProductORPack extends IPersistenceDelegate<ProductORPack> {
}
