/*
 * A signal lights set with a code and a description, filled through the setters. The ID
 * constructor hands its ID to PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class SignalLightsSet extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public SignalLightsSet() {
	}

	public SignalLightsSet(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
