/*
 * Holds one consignment note as plain data: a numeric note number, a date and the customer it
 * belongs to. All of these are set and read through unchecked accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;
import java.sql.Date;

/** A consignment note of a customer: its number and date (CONSIGNMENTNOTE). */
public class ConsignmentNote extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so a note whose number was never set reads 0 rather than null.
	 */
	private long noteNumber;
	private Date consignmentDate;
	private Customer customer;

	public ConsignmentNote() {
	}

	public ConsignmentNote(long id) {
		// Passes the id up to PersistentObject; the other fields stay unset.
		super(id);
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public Date getConsignmentDate() {
		return consignmentDate;
	}

	public void setConsignmentDate(Date consignmentDate) {
		this.consignmentDate = consignmentDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
