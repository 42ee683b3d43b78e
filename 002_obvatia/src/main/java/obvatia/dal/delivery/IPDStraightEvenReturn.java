package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	ArrayList getAllDeliveriesAndPickUpsForRAImport(long customerID, long stopID, long prodID, long sizeID, long finID, Date invoiceDate, double pickUpQty) throws ServerArchipelException;

	Object updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList asr) throws ServerArchipelException;

	void updateOutstandingStraightEvenReturns(long businessUnitID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, long deliverySchemeID, long oldDeliverySchemeID, Date pickUpDate) throws ServerArchipelException;

	void updateRecordsForCancelStop(long stopID) throws ServerArchipelException;

	void updateRecordsForMoveStop(long stopID, long iD) throws ServerArchipelException;
}
