/*
 * Pairs a route, typed Object, with a java.sql.Date; both are null with the no-argument
 * constructor and fixed by the other, since there are no setters.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * The next delivery of a customer: the route that delivers it (none where no route stop is found) and the day.
 */
public class DTORouteDeliveryDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed Object, so readers must cast it.
	 */
	private Object route;
	private Date firstDeliveryDate;

	public DTORouteDeliveryDateInfo() {
	}

	public DTORouteDeliveryDateInfo(Object route, Date firstDeliveryDate) {
		this.route = route;
		this.firstDeliveryDate = firstDeliveryDate;
	}

	public Object getRoute() {
		return route;
	}

	public Date getFirstDeliveryDate() {
		return firstDeliveryDate;
	}
}
