package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	UniqueItemRoute determineDeliveryDateRouteClean(long id, long id1, long id2, long id3, int value, Date date, long id6, long id7, String text, boolean flag) throws ServerArchipelException;

	void updateUniqueItemsForCancelOrMoveStop(long id, boolean flag, long id2, long id3, Date date, boolean flag5) throws ServerArchipelException;

	void updateUniqueItemsForMoveStop(long id, int value, long id2, long id3, Date date) throws ServerArchipelException;
}
