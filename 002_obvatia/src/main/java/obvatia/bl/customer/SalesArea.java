/*
 * A persistent sales area that carries only a code beyond the id it gets from PersistentObject.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SalesArea extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public SalesArea(long id) {
		super(id);
	}

	public SalesArea() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
