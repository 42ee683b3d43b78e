/*
 * Holds one stop on a route as a persistent record. It stores the customer and delivery point
 * served, two contact persons, a delivery fee, soil tickets, a stop number and type, active dates
 * and flags, and a link to another RouteStop. The class only stores what its setters give it.
 * Whether a stop is active is not worked out from its dates here but is kept in separate flags.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

import java.io.Serializable;
import java.sql.Date;

public class RouteStop extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The active date, the inactive date and the two active flags are independent fields, so a
	 * caller that changes one must keep the others in line itself.
	 */
	private Date activeDate;
	private ContactPerson contactPerson;
	private ContactPerson contactPerson2;
	private Customer customer;
	/**
	 * The fee is a double, so sums of fees carry binary rounding.
	 */
	private double deliveryFee;
	private DeliveryPoint deliveryPoint;
	private Date inactiveDate;
	private boolean isActive;
	private boolean isActiveFuture;
	/**
	 * Points to another RouteStop object, so stops can form a chain. The getter returns the object
	 * as set, or null if none.
	 */
	private RouteStop movedRouteStop;
	private Route route;
	private int soilTickets;
	/**
	 * The stop ID is kept apart from both the persisted ID passed to the constructor and
	 * stopNumber, and each of them is set on its own.
	 */
	private long stopID;
	private int stopNumber;
	private int stopType;

	public RouteStop() {
	}

	public RouteStop(long id) {
		super(id);
	}

	public Date getActiveDate() {
		return activeDate;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public Customer getCustomer() {
		return customer;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	public RouteStop getMovedRouteStop() {
		return movedRouteStop;
	}

	public Route getRoute() {
		return route;
	}

	public int getSoilTickets() {
		return soilTickets;
	}

	public long getStopID() {
		return stopID;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public int getStopType() {
		return stopType;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isActiveFuture() {
		return isActiveFuture;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}

	public void setInactiveDate(Date inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public ContactPerson getContactPerson2() {
		return contactPerson2;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setActiveFuture(boolean isActiveFuture) {
		this.isActiveFuture = isActiveFuture;
	}

	public void setMovedRouteStop(RouteStop movedRouteStop) {
		this.movedRouteStop = movedRouteStop;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}
}
