/*
 * A persistent placement with a code and a description, plain strings that stay null until set;
 * the id constructor passes its id to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Placement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Placement() {
	}

	public Placement(long id) {
		super(id);
	}

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
