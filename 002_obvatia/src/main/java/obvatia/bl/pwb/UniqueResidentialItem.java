package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * An item of a residential client, known by its own code.
 */
public class UniqueResidentialItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Client client;

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		setID(id);
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
}
