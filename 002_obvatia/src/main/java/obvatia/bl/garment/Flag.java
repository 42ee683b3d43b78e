/*
 * Carries one persisted flag as a plain bean: it can be built empty, from the id alone, or from
 * the id with the code, and every other field is set and read only through accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/** A flag that can be put on garments (FLAG): its code and description, its type and whether it is active. */
public class Flag extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * A plain int that nothing here checks for range; it stays 0 until setFlagType is called.
	 */
	private int flagType;
	private boolean active;

	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	/**
	 * Used where only the id and code are at hand; description, type and active then keep their
	 * defaults (null, 0, false).
	 */
	public Flag(long id, String code) {
		super(id);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getFlagType() {
		return flagType;
	}

	public boolean isActive() {
		return active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
