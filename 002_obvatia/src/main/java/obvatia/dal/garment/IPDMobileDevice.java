/*
 * Persistence contract for mobile devices, adding getLoadOffCycleCustomer, which answers a string
 * for a device id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMobileDevice extends IPersistenceDelegate<MobileDevice> {

	String getLoadOffCycleCustomer(long mobileDeviceID) throws ServerArchipelException;
}
