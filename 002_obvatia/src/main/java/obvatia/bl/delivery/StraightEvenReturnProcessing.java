/*
 * Reads and writes through two data-access fields: IPDStraightEvenReturn for the returns and soil
 * count lines, and IPDRouteControl for the route control's status column. Both kinds of record
 * come back as DeliveryOrPickUp, so one list carries them between the load and the save.
 */
package obvatia.bl.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * The deliveries and pick-ups of a route: its straight even returns and the soil count lines of its stops, loaded as
 * one list that a route import changes and then saves.
 */
@Service
public class StraightEvenReturnProcessing {

	private IPDStraightEvenReturn pdStraightEvenReturn;
	private IPDRouteControl pdRouteControl;

	/**
	 * The deliveries and pick-ups of the route control (of one stop or customer when not -1): its straight even returns
	 * when withStraightEvenReturns (only those not yet returned when onlyOutstanding, of one pick-up date when given, of
	 * cancelled stops too when withCancelledStops), and its soil count lines when withSoilCountLines.
	 */
	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(RouteControl routeControl, long stopID, long customerID, boolean withStraightEvenReturns,
			boolean withSoilCountLines, boolean onlyOutstanding, Date pickUpDate, boolean withCancelledStops) throws ServerArchipelException {
		ArrayList<DeliveryOrPickUp> deliveriesAndPickUps = new ArrayList<DeliveryOrPickUp>();
		if (withStraightEvenReturns) {
			// Straight even returns come first in the list and soil count lines after them. With
			// both flags false, the list is empty rather than null.
			deliveriesAndPickUps.addAll(pdStraightEvenReturn.getStraightEvenReturns(routeControl, stopID, customerID, onlyOutstanding, pickUpDate, withCancelledStops));
		}
		if (withSoilCountLines) {
			deliveriesAndPickUps.addAll(pdStraightEvenReturn.getSoilCountLines(routeControl, stopID, customerID));
		}
		return deliveriesAndPickUps;
	}

	/**
	 * Saves the changed deliveries and pick-ups of the route control, the counts of its soil count lines when
	 * storeSoilCountLines, and marks its straight even returns as processed when setStraightEvenReturnStatus.
	 */
	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps, boolean storeSoilCountLines,
			boolean setStraightEvenReturnStatus) throws ServerArchipelException {
		// The list is always saved first; the soil counts and the status follow only when flagged,
		// in this order.
		pdStraightEvenReturn.updateAllDeliveriesAndPickUps(routeControl, deliveriesAndPickUps);
		if (storeSoilCountLines) {
			pdStraightEvenReturn.storeSoilCountLines(deliveriesAndPickUps);
		}
		if (setStraightEvenReturnStatus) {
			// The status is set on the object as well as in its column, so the caller's route
			// control matches the stored value without a reload.
			routeControl.setStraightEvenReturnStatus(1);
			// Writes the value 1, typed as NUMERIC, into the STRAIGHTEVENRETURNSTATUS column of
			// the ROUTECONTROL row with this ID.
			pdRouteControl.updateColumn("ROUTECONTROL", "STRAIGHTEVENRETURNSTATUS", routeControl.getID(), Integer.valueOf(1), Types.NUMERIC);
		}
	}
}
