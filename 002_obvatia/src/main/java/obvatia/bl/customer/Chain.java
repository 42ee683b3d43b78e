/*
 * A persistent chain identified by a code string, with a plain setter and getter and no other
 * data.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Chain extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public Chain(long id) {
		super(id);
	}

	public Chain() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
