package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	ArrayList getAllDeliveriesAndPickUpsForRAImport(long id, long id1, long id2, long id3, long id4, Date date, double amount) throws ServerArchipelException;

	Object updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList arrayList) throws ServerArchipelException;

	void updateOutstandingStraightEvenReturns(long id, long id1, long id2, long id3, long id4, long id5, long id6, Date date) throws ServerArchipelException;

	void updateRecordsForCancelStop(long id) throws ServerArchipelException;

	void updateRecordsForMoveStop(long id, long id1) throws ServerArchipelException;
}
