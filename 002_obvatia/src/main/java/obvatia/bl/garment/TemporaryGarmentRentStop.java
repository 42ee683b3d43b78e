/*
 * Holds a customer and a period, given as start and end week-year pairs plus a week count, all
 * stored as entered.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

public class TemporaryGarmentRentStop extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * numberWeeks is not derived from the start and end fields, and no setter keeps the three
	 * consistent.
	 */
	private int endWeek;
	/**
	 * Week and year are separate ints, so ordering two ends means comparing the year first: week
	 * 50 of one year comes before week 2 of the next.
	 */
	private int endYear;
	private int numberWeeks;
	private int startWeek;
	private int startYear;

	public TemporaryGarmentRentStop() {
	}

	public TemporaryGarmentRentStop(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public int getNumberWeeks() {
		return numberWeeks;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setNumberWeeks(int numberWeeks) {
		this.numberWeeks = numberWeeks;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}
}
