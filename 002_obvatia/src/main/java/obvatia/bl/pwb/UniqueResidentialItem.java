/*
 * Persistent item of a residential client that ties a client, a product and an ID code together
 * with an active flag. All are plain bean properties with no checks.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

import java.io.Serializable;

/**
 * An item of a residential client, known by its own code.
 */
public class UniqueResidentialItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Client client;
	private String idCode;
	private Product product;
	/**
	 * Defaults to false, so a newly built item counts as inactive until setActive(true) is called.
	 * Client and product stay null until they are set.
	 */
	private boolean active;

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

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
