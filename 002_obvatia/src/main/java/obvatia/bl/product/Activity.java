/*
 * Holds an activity's code and active flag without checks; the long constructor passes its ID to
 * PersistentObject, and the empty one leaves PersistentObject's default.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Activity extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;

	public Activity(long id) {
		super(id);
	}

	public Activity() {
	}

	public String getCode() {
		return code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
