/*
 * Client subtype that adds one ClientCategory reference, which is null until set.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

/** A client that lives at the customer (a resident), with the category that it is invoiced under. */
public class ClientResident extends Client implements Serializable {

	private static final long serialVersionUID = 1L;

	private ClientCategory clientCategory;

	public ClientResident() {
	}

	public ClientResident(long id) {
		// Client's no-argument constructor runs first through the implicit super call, and setID
		// then assigns the id.
		setID(id);
	}

	public ClientCategory getClientCategory() {
		return clientCategory;
	}

	public void setClientCategory(ClientCategory clientCategory) {
		this.clientCategory = clientCategory;
	}
}
