/*
 * Holds a packing note's fields as plain values that are filled by setters and read back by
 * getters. DTOPackingNoteAssembler builds one from a PackingNote and stamps it with the caller's
 * language.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.sql.Date;

/** A packing note as it crosses to and from the client: its id, number, customer, delivery date and status. */
public class DTOPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ID, so an unset note reads as 0 rather than null.
	 */
	private long packingNoteID;
	private long noteNumber;
	/**
	 * Holds 0 when the source note had no customer, as the assembler writes it.
	 */
	private long customerID;
	/**
	 * A java.sql.Date, so it holds a calendar day and may be null.
	 */
	private Date deliveryDate;
	/**
	 * Holds null when the source note had no status.
	 */
	private String statusCode;
	private long languageID;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/** The language the note's texts are shown in. */
	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}
}
