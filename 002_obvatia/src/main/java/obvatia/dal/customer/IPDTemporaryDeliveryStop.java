/*
 * Persistence calls for TemporaryDeliveryStop. It finds stops that overlap a customer's product,
 * size and finishing method within a date range, updates or removes those overlaps, and creates
 * stops automatically for non-business days. getOverlappingTemporaryDelStops returns an untyped
 * list. removeOverlappingTempStops and updateOverlappingTempDelStops each take an untyped list of
 * ids.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {

	ArrayList allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date startDate, Date endDate) throws ServerArchipelException;
	void createAutomaticTemporaryStopForCustomer(long customerID, int nonBusinessDay, boolean nonBusinessDayRemoved) throws ServerArchipelException;
	ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID, Date startDate, Date endDate) throws ServerArchipelException;
	void removeOverlappingTempStops(ArrayList overlappingTempDelStop_ids) throws ServerArchipelException;
	/** Whether a temporary delivery stop for rent holds the customer's product, size and finishing method on the date. */
	boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date date) throws ServerArchipelException;
	void updateOverlappingTempDelStops(ArrayList overlappingTempDelStop_ids, Date startDate, Date endDate) throws ServerArchipelException;
	/**
	 * Loads all stops of one line and takes the StandardDeliveryLine object rather than its id.
	 */
	ArrayList<TemporaryDeliveryStop> loadAllForStandardDeliveryLine(StandardDeliveryLine sdl) throws ServerArchipelException;
}
