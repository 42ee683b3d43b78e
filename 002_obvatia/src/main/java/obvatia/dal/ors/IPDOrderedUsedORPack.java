package obvatia.dal.ors;

import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link OrderedUsedORPack}.
 */
public interface IPDOrderedUsedORPack extends IPersistenceDelegate<OrderedUsedORPack> {
}
