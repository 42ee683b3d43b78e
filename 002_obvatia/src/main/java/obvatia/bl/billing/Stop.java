/*
 * Holds one stop of a route control for billing: who is visited (customer, delivery point, contact
 * person), when, the delivery fee, the status and type codes, and links to a route stop and to two
 * other stops. It is a plain data holder. Values go in through setters and come back unchanged
 * through getters. Several fields have a setter but no getter in this class. Because a stop can
 * point at other stops, stops can form chains that code walking them has to follow. The nested
 * comparator orders stops by stop number.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;

public class Stop extends PersistentObject {

	/**
	 * The times are typed as plain Object, so any value is accepted and readers must cast to
	 * whatever type the writer stored.
	 */
	private Object arrivalTime;
	private ContactPerson contactPerson;
	private Customer customer;
	private double deliveryFee;
	private DeliveryPoint deliveryPoint;
	private Object departureTime;
	private boolean hasContact;
	/**
	 * Both fields point at other Stop objects. Nothing here keeps the two in step with each other
	 * or with the stops they name, and nothing stops a stop from pointing at itself.
	 */
	private Stop moveOutStop;
	private Stop moveToStop;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	private RouteStop routeStop;
	/**
	 * These are plain int codes, stored exactly as set; no setter checks a range.
	 */
	private int services;
	private int status;
	private int stopNumber;
	private int stopType;
	/**
	 * The lists are stored by reference, not copied, so later changes the caller makes to them
	 * show through this stop.
	 */
	private ArrayList travelMinutes;
	private ArrayList visitMinutes;

	/**
	 * Passes -1 as the id to PersistentObject, the same default every no-argument constructor in
	 * these billing classes uses.
	 */
	public Stop() {
		this(-1L);
	}

	public Stop(long id) {
		super(id);
	}

	public void setArrivalTime(Object arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setDepartureTime(Object departureTime) {
		this.departureTime = departureTime;
	}

	public void setHasContact(boolean hasContact) {
		this.hasContact = hasContact;
	}

	public Stop getMoveOutStop() {
		return moveOutStop;
	}

	public void setMoveOutStop(Stop moveOutStop) {
		this.moveOutStop = moveOutStop;
	}

	public Stop getMoveToStop() {
		return moveToStop;
	}

	public void setMoveToStop(Stop moveToStop) {
		this.moveToStop = moveToStop;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public int getServices() {
		return services;
	}

	public void setServices(int services) {
		this.services = services;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public void setTravelMinutes(ArrayList travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public void setVisitMinutes(ArrayList visitMinutes) {
		this.visitMinutes = visitMinutes;
	}

	/** Orders the stops of a route by their stop number. */
	public static class MyStopComparator implements Comparator<Stop>, Serializable {

		/**
		 * Because the comparator is Serializable, a collection sorted by it, such as a TreeSet,
		 * can be serialized together with the comparator.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Integer.compare avoids the overflow that subtracting two stop numbers could give. Stop
		 * numbers 3 and 7 give a negative result, so stop 3 sorts first. Equal numbers give 0, so
		 * a sorted set built with this comparator keeps only one stop per number.
		 */
		public int compare(Stop first, Stop second) {
			return Integer.compare(first.getStopNumber(), second.getStopNumber());
		}
	}

	public int getStopType() {
		return stopType;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}
}
