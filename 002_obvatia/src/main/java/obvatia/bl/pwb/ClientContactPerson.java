/*
 * Persistent contact person of a client, holding an e-mail address and an int code for how
 * invoices are sent to it.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientContactPerson extends PersistentObject implements Serializable {

	/**
	 * Defaults to 0; no value range is enforced here.
	 */
	private int sendInvoiceBy;
	private String email;

	private static final long serialVersionUID = 1L;

	public ClientContactPerson() {
	}

	public ClientContactPerson(long id) {
		setID(id);
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
