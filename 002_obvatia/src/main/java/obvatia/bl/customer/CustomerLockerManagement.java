/*
 * Holds a customer's locker charging settings: two int flags that switch rent charging and service
 * charging, and the two prices those flags refer to. Flags and prices are independent fields, so a
 * price may be stored while its flag is 0.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLockerManagement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** whether the customer's lockers are charged a rent (0 not) and a service (0 not) */
	private int chargeRent;
	private int chargeService;

	public CustomerLockerManagement(long id) {
		super(id);
	}

	public CustomerLockerManagement() {
	}

	public int getChargeRent() {
		return chargeRent;
	}

	public int getChargeService() {
		return chargeService;
	}

	public void setChargeRent(int chargeRent) {
		this.chargeRent = chargeRent;
	}

	public void setChargeService(int chargeService) {
		this.chargeService = chargeService;
	}

	/** the rent of a locker per wearer and week, and the price of a service of the lockers (a delivery) */
	private double rentPrice;
	/**
	 * Like rentPrice, stored as a double with no range check, so a zero or negative value is kept
	 * as given.
	 */
	private double servicePrice;

	public double getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public double getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}
}
