/*
 * Extends DeliveryScheme with two lists, one of days and one of routes, for a weekly delivery
 * scheme.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerDeliverySchemePerWeek extends DeliveryScheme implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both raw lists start null and are shared with callers, because the getters and setters pass
	 * the same list objects around.
	 */
	private ArrayList allDays;
	private ArrayList allRoutes;

	public CustomerDeliverySchemePerWeek(long id) {
		super(id);
	}

	public CustomerDeliverySchemePerWeek() {
	}

	public ArrayList getAllDays() {
		return allDays;
	}

	public ArrayList getAllRoutes() {
		return allRoutes;
	}

	public void setAllRoutes(ArrayList allRoutes) {
		this.allRoutes = allRoutes;
	}

	public void setAllDays(ArrayList allDays) {
		this.allDays = allDays;
	}

}
