/*
 * Serializable pair of a route's long ID and its int number, set and read through plain accessors;
 * both read 0 until set.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

/** A route found for a customer: its id and number. */
public class DTORoute implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;
	private int routeNumber;

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
}
