/*
 * A persistent emblem template with a code, a description, an owning customer, embroidery and rent
 * flags, and a raw list of its emblems. The list is stored and returned by reference, so changes a
 * caller makes through the getter show up in the template itself.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;
import java.util.ArrayList;

public class EmblemTemplate extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList, so element types are not checked. It stays null until setAllEmblems is
	 * called.
	 */
	private ArrayList allEmblems;
	private String code;
	private Customer customer;
	private String description;
	private boolean isEmbroidery;
	private boolean isRentEmblem;

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		super(id);
	}

	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public String getCode() {
		return code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEmbroidery() {
		return isEmbroidery;
	}

	public boolean isRentEmblem() {
		return isRentEmblem;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmbroidery(boolean Embroidery) {
		this.isEmbroidery = Embroidery;
	}

	public void setRentEmblem(boolean RentEmblem) {
		this.isRentEmblem = RentEmblem;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}
}
