/*
 * Persistence contract for turnover forecast headers. It adds an existence check and creation for
 * their details, and the listing and bulk removal of a business unit's headers for a year between
 * two week numbers.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTurnoverForecastHeader extends IPersistenceDelegate<TurnoverForecastHeader> {

	/**
	 * Lets a caller test for a detail before creating it with createTurnoverForecastDetail.
	 */
	boolean alreadyExists(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException;
	long createTurnoverForecastDetail(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException;
	ArrayList getCollection(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException;
	void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException;

}
