/*
 * Adds no fields or behaviour to PersistentObject; it only gives these records a type of their
 * own.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerEfficiencyCheck extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerEfficiencyCheck(long id) {
		super(id);
	}

	public CustomerEfficiencyCheck() {
	}

}
