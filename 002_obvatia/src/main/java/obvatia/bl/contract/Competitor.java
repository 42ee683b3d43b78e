/*
 * Holds a competitor identified by its code. It is serializable so it can be written out with a
 * Contract that refers to it.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Competitor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public Competitor(long id) {
		super(id);
	}

	public Competitor() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
