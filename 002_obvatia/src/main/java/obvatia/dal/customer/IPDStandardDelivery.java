/*
 * Persistence calls for StandardDelivery, extended with queries keyed on customer, distribution
 * point and sequence number. The getCollection overloads grow from a plain customer list to web
 * variants that take a web user id, a fromWeb flag and selection criteria. The first two return
 * typed lists and the last returns an untyped ArrayList. The other methods return single values,
 * such as a standard delivery id or a first product id, or update stored data for a customer.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	ArrayList getAllSequences(long distributionpoint_id) throws ServerArchipelException;
	List<StandardDelivery> getCollection(long customerID, boolean onlyActive) throws ServerArchipelException;
	List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID, int fromWeb) throws ServerArchipelException;
	ArrayList getCollection(long customerID, boolean onlyActive, boolean calculateFirstClean, long webUserID, int fromWeb, SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * The sequence is a byte here, while existsActiveStandardDeliveryLine takes an int.
	 */
	PersistentObject getDeliveryStandard(long distributionPointID, byte sequence) throws ServerArchipelException;
	long getDeliveryStandardForDistributionPoint(long distribPointID) throws ServerArchipelException;
	long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber) throws ServerArchipelException;
	int getStandardDeliveryAmountForIOL(long distributionPointID, int dayOfWeek, InternetOrderLine ioLine) throws ServerArchipelException;
	Object getStandardDeliveryMinInfoForWeb(long standardDeliveryID) throws ServerArchipelException;
	Object loadDetailsForConsumptionPoint(StandardDelivery standardDelivery, long customerID) throws ServerArchipelException;
	StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException;
	int noOfCPSameCombinedTransportationNr(long customerID, int combinedTransportationNr, long standardDeliveryID) throws ServerArchipelException;
	/**
	 * It returns nothing, so callers see only its effect on stored data.
	 */
	void updateSDForPlannedData(long customerID) throws ServerArchipelException;

	boolean existsActiveStandardDeliveryLine(long distributionPointID, int sequenceNumber) throws ServerArchipelException;
}
