package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AbsLog}.
 */
public interface IPDAbsLog extends IPersistenceDelegate<AbsLog> {
}
