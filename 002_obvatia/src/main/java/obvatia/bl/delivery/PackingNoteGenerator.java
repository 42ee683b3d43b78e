/*
 * Builds and stores a new route control in one static step, using the data-access object that the
 * caller hands in.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** Makes the route control of a route and driving date for packing notes of a route that has none on that date yet. */
public class PackingNoteGenerator {

	/**
	 * The constructor is private, so the class is never instantiated and is used only through its
	 * static method.
	 */
	private PackingNoteGenerator() {
	}

	/**
	 * A new route control of the route on the driving date, in the plant, with the packing status given; logs
	 * that it was made when asked.
	 */
	public static RouteControl createNewRouteControl(Session session, IPDRouteControl pdRouteControl, Route route, Date drivingDate, Plant plant,
			int packingStatus, boolean logCreation) throws ServerArchipelException {
		// The object starts with ID -1, and the log below reads the ID only after create, so it
		// reports whatever ID create leaves on the object.
		RouteControl routeControl = new RouteControl(-1);
		routeControl.setRoute(route);
		routeControl.setDrivingDate(drivingDate);
		routeControl.setPlant(plant);
		routeControl.setPackingstatus(packingStatus);
		pdRouteControl.create(routeControl);
		if (logCreation) {
			// With a null session the user part is left out and the text ends with the driving
			// date.
			ExceptionHandlerServer.addToLogOnly("Route control " + routeControl.getID() + " created for route " + route.getRouteNumber() + " on "
					+ drivingDate + (session != null ? " by user " + session.getSysUserID() : ""));
		}
		return routeControl;
	}
}
