/*
 * Records a quantity for one wearer employment in a given week and year, with a sequence number,
 * as a persistent object separate from InvoiceLine; fields are stored and returned as given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;

public class InvoiceLineAddition extends PersistentObject {

	/**
	 * A double, so fractional quantities are kept; no sign or range check is made.
	 */
	private double quantity;
	private int sequenceNumber;
	private WearerEmployment wearerEmployment;
	private int week;
	private int year;

	public InvoiceLineAddition() {
		this(-1L);
	}

	public InvoiceLineAddition(long id) {
		super(id);
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}


}
