package obvatia.dal.pwb;

import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link UniqueResidentialItem}.
 */
public interface IPDUniqueResidentialItem extends IPersistenceDelegate<UniqueResidentialItem> {
}
