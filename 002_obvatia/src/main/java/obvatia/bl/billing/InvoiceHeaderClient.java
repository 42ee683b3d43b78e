/*
 * Holds one Client reference for an invoice and is serializable with it; the client is null until
 * set.
 */
package obvatia.bl.billing;

import java.io.Serializable;

import obvatia.bl.pwb.Client;

/**
 * The residential client that an invoice is made out to, as the invoice keeps it (with the
 * client's name and number at the time the invoice was made).
 */
public class InvoiceHeaderClient implements Serializable {

	private static final long serialVersionUID = 1L;

	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
}
