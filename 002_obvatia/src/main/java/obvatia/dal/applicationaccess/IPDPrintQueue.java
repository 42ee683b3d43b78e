package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PrintQueue}.
 */
public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {
}
