/*
 * Holds a code and a description for a customer cost specification, set through plain setters that
 * do no checks.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerCostSpecification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	/**
	 * Passes the id on to PersistentObject.
	 */
	public CustomerCostSpecification(long id) {
		super(id);
	}

	public CustomerCostSpecification() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
