/*
 * A persistent cluster with a code and a description, both set and read directly with no check on
 * either.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

public class Cluster extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A DescriptionObject, not a String like the code.
	 */
	private DescriptionObject description;

	public Cluster(long id) {
		super(id);
	}

	public Cluster() {
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(DescriptionObject description) {
		this.description = description;
	}

}
