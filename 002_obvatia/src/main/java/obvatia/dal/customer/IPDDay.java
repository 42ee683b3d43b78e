/*
 * Day persistence delegate that adds all days with full info, a plant's days with operating hours,
 * and its delivery days for order deadlines.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDay extends IPersistenceDelegate<Day> {

	ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException;
	List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException;
	List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException;
}
