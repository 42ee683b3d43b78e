/*
 * Holds one call as a serializable value. The number is fixed at construction. Status, notes and
 * contact category can be changed later. Contact person, follow-up notes and voice message have no
 * setter here, so outside of serialization they keep their Java defaults of 0 or null.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/** A call that a driver notes at a stop, as a pocket PC uploads it: its number (a new call has one of 20 or more characters), status, contact and notes. */
public class CallXML implements Serializable {

	/**
	 * Fixed at 1 so that stored forms of this class stay readable after compatible changes; change
	 * it only when old serialized calls must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String callNumber;
	private String contactCategory;
	private int contactPerson;
	private String followUpNotes;
	private String notes;
	private int status;
	private String voiceMessage;

	public CallXML(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public String getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(String contactCategory) {
		this.contactCategory = contactCategory;
	}

	public int getContactPerson() {
		return contactPerson;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVoiceMessage() {
		return voiceMessage;
	}
}
