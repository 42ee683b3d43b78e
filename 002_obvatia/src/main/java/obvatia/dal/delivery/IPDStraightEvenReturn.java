/*
 * Persistence delegate for StraightEvenReturn with reads of deliveries and pick-ups per route
 * control or customer and of soil count lines. It also updates records when a stop is cancelled or
 * moved or a delivery scheme changes.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	/**
	 * Returns a raw ArrayList, keyed by customer, stop, product, size and finID, an invoice date
	 * and a double pick-up quantity.
	 */
	ArrayList getAllDeliveriesAndPickUpsForRAImport(long customerID, long stopID, long prodID, long sizeID, long finID, Date invoiceDate, double pickUpQty) throws ServerArchipelException;

	void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList asr) throws ServerArchipelException;

	/**
	 * Takes the new and the old delivery scheme id together with the business unit, the product
	 * keys and a pick-up date.
	 */
	void updateOutstandingStraightEvenReturns(long businessUnitID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, long deliverySchemeID, long oldDeliverySchemeID, Date pickUpDate) throws ServerArchipelException;

	void updateRecordsForCancelStop(long stopID) throws ServerArchipelException;

	/**
	 * Moving takes the new stop and the original stop id; cancelling takes only the stop.
	 */
	void updateRecordsForMoveStop(long stopID, long originalStopID) throws ServerArchipelException;

	/**
	 * The straight even returns of the stops of the route control (of one stop, one customer when not -1; only those
	 * not yet returned when onlyOutstanding; of one pick-up date when given; cancelled stops only when
	 * withCancelledStops).
	 */
	ArrayList<DeliveryOrPickUp> getStraightEvenReturns(RouteControl routeControl, long stopID, long customerID, boolean onlyOutstanding, Date pickUpDate,
			boolean withCancelledStops) throws ServerArchipelException;

	/** The soil count lines counted on the route control's driving date at the distribution points of its stops' customers. */
	ArrayList<DeliveryOrPickUp> getSoilCountLines(RouteControl routeControl, long stopID, long customerID) throws ServerArchipelException;

	/** Saves the counted quantity of each soil count line of the list. */
	void storeSoilCountLines(ArrayList<DeliveryOrPickUp> deliveriesAndPickUps) throws ServerArchipelException;
}
