/*
 * Holds one finishing code row: a persistent object with its id from PersistentObject, a code
 * string and an active flag, set and read through plain accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class FinishingCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean isActive;

	public FinishingCode() {
	}

	public FinishingCode(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setActive(boolean Active) {
		this.isActive = Active;
	}
}
