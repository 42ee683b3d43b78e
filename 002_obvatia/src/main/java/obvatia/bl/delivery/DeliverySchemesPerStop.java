/*
 * Links one delivery scheme to a route stop on a day. Here the scheme is held as a string, while
 * the day and route stop are object references. All three are set and read through unchecked
 * accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;

import java.io.Serializable;

public class DeliverySchemesPerStop extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Day day;
	/**
	 * A String, not a DeliveryScheme object, unlike the scheme fields of the other delivery
	 * classes.
	 */
	private String deliveryscheme;
	private RouteStop routeStop;

	public DeliverySchemesPerStop() {
	}

	public DeliverySchemesPerStop(long id) {
		super(id);
	}

	public Day getDay() {
		return day;
	}

	public String getDeliveryscheme() {
		return deliveryscheme;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public void setDeliveryscheme(String deliveryscheme) {
		this.deliveryscheme = deliveryscheme;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}
}
