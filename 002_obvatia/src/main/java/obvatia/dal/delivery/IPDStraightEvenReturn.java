package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	ArrayList getAllDeliveriesAndPickUpsForRAImport(long iD, long id1, long prodID, long sizeID, long finID, Date date, double pickUpQty) throws ServerArchipelException;

	Object updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList asr) throws ServerArchipelException;

	void updateOutstandingStraightEvenReturns(long id, long iD, long id2, long id3, long id4, long id5, long oldDeliverySchemeID, Date date) throws ServerArchipelException;

	void updateRecordsForCancelStop(long stopID) throws ServerArchipelException;

	void updateRecordsForMoveStop(long stopID, long iD) throws ServerArchipelException;
}
