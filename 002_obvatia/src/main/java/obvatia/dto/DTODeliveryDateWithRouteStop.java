/*
 * Collects a planned outgoing delivery: its date field, the planned route and stop by ID and
 * number, and a route stop ID, each set separately; unset fields stay 0.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTODeliveryDateWithRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a long, not a Date, so its unit comes from whoever sets it.
	 */
	private long lplannedOutDate;
	private long plannedOutRouteID;
	private long plannedOutRouteNumber;
	private long plannedOutStopID;
	private long plannedOutStopNumber;
	private long routeStopID;

	public void setLplannedOutDate(long lplannedOutDate) {
		this.lplannedOutDate = lplannedOutDate;
	}

	public void setPlannedOutRouteID(long plannedOutRouteID) {
		this.plannedOutRouteID = plannedOutRouteID;
	}

	public void setPlannedOutRouteNumber(long plannedOutRouteNumber) {
		this.plannedOutRouteNumber = plannedOutRouteNumber;
	}

	public void setPlannedOutStopID(long plannedOutStopID) {
		this.plannedOutStopID = plannedOutStopID;
	}

	public void setPlannedOutStopNumber(long plannedOutStopNumber) {
		this.plannedOutStopNumber = plannedOutStopNumber;
	}

	public void setRouteStopID(long routeStopID) {
		this.routeStopID = routeStopID;
	}
}
