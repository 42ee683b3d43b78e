/*
 * A serializable persistent record that holds lastOutStop, a billing Stop, and the planned out
 * Route, RouteStop and date, each through plain accessors. The id constructor passes the id to
 * PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;

import java.io.Serializable;
import java.sql.Date;

public class UniqueItemRoute extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Stop lastOutStop;
	/**
	 * A java.sql.Date, the JDBC type for an SQL DATE column, rather than a plain java.util.Date.
	 */
	private Date plannedOutDate;
	private RouteStop plannedOutRS;
	private Route plannedOutRoute;

	public UniqueItemRoute() {
	}

	public UniqueItemRoute(long id) {
		super(id);
	}

	public Stop getLastOutStop() {
		return lastOutStop;
	}

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public RouteStop getPlannedOutRS() {
		return plannedOutRS;
	}

	public Route getPlannedOutRoute() {
		return plannedOutRoute;
	}

	public void setLastOutStop(Stop lastOutStop) {
		this.lastOutStop = lastOutStop;
	}

	public void setPlannedOutDate(Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public void setPlannedOutRS(RouteStop plannedOutRS) {
		this.plannedOutRS = plannedOutRS;
	}

	public void setPlannedOutRoute(Route plannedOutRoute) {
		this.plannedOutRoute = plannedOutRoute;
	}
}
