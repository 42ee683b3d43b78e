package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SerialDevice}.
 */
public interface IPDSerialDevice extends IPersistenceDelegate<SerialDevice> {
}
