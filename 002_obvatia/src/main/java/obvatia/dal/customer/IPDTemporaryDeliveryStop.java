package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {

	ArrayList allDatesForTemporaryDeliveryStopForRent(long p0, long p1, long p2, long p3, long p4, Date p5, Date p6) throws ServerArchipelException;
	void createAutomaticTemporaryStopForCustomer(long p0, int p1, boolean p2) throws ServerArchipelException;
	ArrayList getOverlappingTemporaryDelStops(long p0, long p1, long p2, long p3, Date p4, Date p5) throws ServerArchipelException;
	void removeOverlappingTempStops(ArrayList p0) throws ServerArchipelException;
	/** Whether a temporary delivery stop for rent holds the customer's product, size and finishing method on the date. */
	boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int distributionPointID, Date date) throws ServerArchipelException;
	void updateOverlappingTempDelStops(ArrayList p0, Date p1, Date p2) throws ServerArchipelException;
}
