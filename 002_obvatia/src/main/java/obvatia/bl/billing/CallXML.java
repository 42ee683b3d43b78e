package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.delivery.Status;

public class CallXML {

	private String callNumber;
	private ContactCategory contactCategory;
	private ContactPerson contactPerson;
	private ArrayList followUpNotes;
	private ArrayList notes;
	private Status status;
	private String voiceMessage;

	public String getCallNumber() {
		return callNumber;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public ArrayList getFollowUpNotes() {
		return followUpNotes;
	}

	public ArrayList getNotes() {
		return notes;
	}

	public Status getStatus() {
		return status;
	}

	public String getVoiceMessage() {
		return voiceMessage;
	}


}
