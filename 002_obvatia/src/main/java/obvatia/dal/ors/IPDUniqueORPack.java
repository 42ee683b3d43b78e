package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link UniqueORPack}.
 */
public interface IPDUniqueORPack extends IPersistenceDelegate<UniqueORPack> {
}
