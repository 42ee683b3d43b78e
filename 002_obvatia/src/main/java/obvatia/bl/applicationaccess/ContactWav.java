/*
 * Holds a contact's recorded message as a single string under the contact's own id; nothing here
 * reads or checks what the string contains.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * The voice message recorded with a customer contact (same id as the contact).
 */
public class ContactWav extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contactWav;

	public ContactWav() {
	}

	public ContactWav(long id) {
		setID(id);
	}

	public String getContactWav() {
		return contactWav;
	}

	public void setContactWav(String contactWav) {
		this.contactWav = contactWav;
	}
}
