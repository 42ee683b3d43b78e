/*
 * Keeps a sequence number for a predefined contact note, stored as a String rather than a number.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PredefinedContactNotes extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * As a String it sorts as text, so "10" comes before "9".
	 */
	private String sequenceNumber;

	public PredefinedContactNotes(long id) {
		super(id);
	}

	public PredefinedContactNotes() {
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}


	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
