/*
 * Assigns a customer, identified by its numeric id, a Day and a list of routes for that day.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerDeliveryScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList that is null until set; the getter returns this same list, not a copy.
	 */
	private ArrayList allRoutes;
	private long customerID;
	private Day day;

	/**
	 * Passes the id on to PersistentObject.
	 */
	public CustomerDeliveryScheme(long id) {
		super(id);
	}

	public CustomerDeliveryScheme() {
	}

	public ArrayList getAllRoutes() {
		return allRoutes;
	}

	public Day getDay() {
		return day;
	}

	public void setAllRoutes(ArrayList allRoutes) {
		this.allRoutes = allRoutes;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDay(Day day) {
		this.day = day;
	}

}
