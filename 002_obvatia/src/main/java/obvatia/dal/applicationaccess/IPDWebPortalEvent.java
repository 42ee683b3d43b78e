package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link WebPortalEvent}.
 */
public interface IPDWebPortalEvent extends IPersistenceDelegate<WebPortalEvent> {
}
