package obvatia.dal.billing;

import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDStop extends IPersistenceDelegate<Stop> {

	long create(Stop stop, boolean withLog) throws ServerArchipelException;
	Stop getMoveOutStop(long stopID) throws ServerArchipelException;
	void processScanBagTag(long bagTagID) throws ServerArchipelException;
	Stop getStopForCustomerForDate(long customerID, Date date) throws ServerArchipelException;

}
