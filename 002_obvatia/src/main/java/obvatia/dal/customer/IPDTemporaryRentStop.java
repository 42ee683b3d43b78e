/*
 * Declares one rent-stop date query. Unlike its neighbours it extends no IPersistenceDelegate, so
 * it has no inherited calls.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTemporaryRentStop {

	ArrayList allDatesFortemporaryRentStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date startDate, Date endDate) throws ServerArchipelException;
}
