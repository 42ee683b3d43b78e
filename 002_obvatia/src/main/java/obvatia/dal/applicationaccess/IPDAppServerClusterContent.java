package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AppServerClusterContent}.
 */
public interface IPDAppServerClusterContent extends IPersistenceDelegate<AppServerClusterContent> {
}
