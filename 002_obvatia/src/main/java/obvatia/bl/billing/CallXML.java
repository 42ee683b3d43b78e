package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.delivery.Status;

public class CallXML {

	private String callNumber;
	private String contactCategory;
	private int contactPerson;
	private String followUpNotes;
	private String notes;
	private int status;
	private String voiceMessage;

	public String getCallNumber() {
		return callNumber;
	}

	public String getContactCategory() {
		return contactCategory;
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

	public int getStatus() {
		return status;
	}

	public String getVoiceMessage() {
		return voiceMessage;
	}


}
